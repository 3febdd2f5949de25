/*
 * Finds status videos and images, plus files saved in the app's own folder, and wraps each path in
 * a MediaItem. The constructor reads the storage choice saved by SettingsFragment and, for a
 * non-zero index, resolves that volume's root; if the volume or its status folder cannot be found,
 * the stored choice is reset to internal storage. Each load method lists one folder through
 * listVideoFiles or listImageFiles, newest first, and returns a fresh list that also replaces the
 * items field. Only loadStatusVideos and loadStatusImages follow the chosen volume; the other
 * loaders always read under the default external storage root.
 */
package com.evlafen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StatusFileFinder {

    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    private List<MediaItem> items;

    private Context context;

    /**
     * Root of the chosen volume; starts equal to externalStoragePath and is replaced only when the
     * constructor walks up from a non-primary volume.
     */
    private String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private int storageIndex;

    public StatusFileFinder(Context context){

        this.context = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference reads as "0"; text that does not parse is logged and leaves index
        // 0, internal storage.
        String storagePreference = sharedPreferences.getString("storage_Preference","0");

        storageIndex =0;
        try{
            storageIndex = Integer.parseInt(storagePreference);
        }
        catch (NumberFormatException e)
        {
            System.out.println("Could not parse " + e);
        }

        if(storageIndex>0)
        {
            boolean extStorage = false;
            // A single entry means only the primary volume exists, so a non-zero choice cannot be
            // honoured and falls through to the reset below.
            File[] storageDirs = context.getExternalFilesDirs(null);
            if(storageDirs.length!=1) {
                if (storageDirs.length - 1 >= storageIndex){

                    if(storageDirs[storageIndex] != null && storageDirs[storageIndex].exists())
                    {
                        // getExternalFilesDirs gives <volume>/Android/data/<app>/files, so four
                        // getParent steps reach the volume root: f1 is <app>, f2 data, f3 Android
                        // and f4 the volume.
                        File f1 = new File(storageDirs[storageIndex].getParent());
                        if(f1.exists()){
                            File f2 = new File(f1.getParent());
                            if(f2.exists()) {
                                File f3 = new File(f2.getParent());
                                if(f3.exists()){
                                    File f4 = new File(f3.getParent());
                                    if(f4.exists())
                                    {
                                        storageRoot = f4.getAbsolutePath();
                                        File statusFolder = new File(storageRoot+"/WhatsApp/Media/.Statuses");
                                        // A volume without the status folder resets the stored
                                        // choice for later finders, yet extStorage is still set,
                                        // so this instance keeps storageIndex and the volume root.
                                        if(!statusFolder.exists())
                                        {
                                            resetStorageToInternal();
                                        }
                                        extStorage = true;
                                    }
                                }
                            }
                        }

                    }

                }
            }
            // Any failed step above, such as an index past the end or a null entry, also resets
            // the choice to internal storage.
            if(!extStorage)
            {
                resetStorageToInternal();
            }
        }

    }

    //Lists and returns the video files present in directory
    private ArrayList<File> listVideoFiles(File file) {
        ArrayList<File>  arrayList = new ArrayList<File>();
        // listFiles returns null when the path is not a readable directory, e.g. no status folder
        // yet, which yields an empty list.
        File files[] = file.listFiles();

        if(files != null && files.length > 1)
        {
            //most recent top
            Arrays.sort(files, new Comparator<Object>() {
                public int compare(Object o1, Object o2) {
                    return Long.compare(((File) o2).lastModified(), ((File) o1).lastModified());
                }
            });
        }

        if (files != null) {

            for (File f : files) {
                // Suffix checks are case-sensitive, so a name ending in .MP4 is skipped.
                if(f.getName().endsWith(".mp4") || f.getName().endsWith(".gif"))
                {
                    if(!arrayList.contains(f))
                    {
                    arrayList.add(f);
                    }
                }
            }

        }
        return arrayList;

    }

    //Lists and returns the image files present in directory

    private ArrayList<File> listImageFiles(File file) {
        ArrayList<File>  arrayList = new ArrayList<File>();
        File files[] = file.listFiles();

        if(files != null && files.length > 1)
        {
            //most recent top
            Arrays.sort(files, new Comparator<Object>() {
                public int compare(Object o1, Object o2) {
                    return Long.compare(((File) o2).lastModified(), ((File) o1).lastModified());
                }
            });
        }

        if (files != null) {
            for (File f : files) {
                // Only lower-case suffixes match here as well.
                if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png") || f.getName().endsWith(".jpeg")) {
                    if (!arrayList.contains(f)) {
                        arrayList.add(f);
                    }
                }
            }

        }
        return arrayList;

    }

    private void resetStorageToInternal(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("storage_Preference","0");
        // commit() writes synchronously, so a finder created right after this reads "0" at once.
        sharedPreferencesEditor.commit();

        Toast.makeText(context,"WhatsApp Location changed back to Internal Storage",Toast.LENGTH_LONG).show();
    }

    //Loads Videos <List>(MediaItem must have path field) from appropriate location
    public List<MediaItem> loadStatusVideos() {
        // The items field gets a new list, so a list returned by an earlier load call is left as
        // it was.
        items = new ArrayList<>();

        ArrayList<File> list;

        // Index 0 reads under the default root; any other index reads under the root the
        // constructor resolved.
        if(storageIndex==0)
        {
            list = new ArrayList<File>(listVideoFiles(new File(externalStoragePath+"/WhatsApp/Media/.Statuses")));
        }
        else
        {
            list = new ArrayList<File>(listVideoFiles(new File(storageRoot+"/WhatsApp/Media/.Statuses")));
        }


        for (File file : list) {
            MediaItem item = new MediaItem();
            item.setPath(file.getAbsolutePath());
            items.add(item);
        }
        return items;
    }


    public List<MediaItem> loadStatusImages() {
        items = new ArrayList<>();

        ArrayList<File> list ;

        if(storageIndex==0)
        {
            list = new ArrayList<File>(listImageFiles(new File(externalStoragePath+"/WhatsApp/Media/.Statuses")));
        }
        else
        {
            list = new ArrayList<File>(listImageFiles(new File(storageRoot+"/WhatsApp/Media/.Statuses")));
        }

        for (File file : list) {
            MediaItem item = new MediaItem();
            item.setPath(file.getAbsolutePath());
            items.add(item);
        }
        return items;
    }

    public List<MediaItem> loadSavedVideos() {
        // Saved files are read from the EvlaFen folder under the default root, whatever storage
        // was chosen.
        String WHATSAPP_VIDEO_SAVED_LOCATION = externalStoragePath+"/EvlaFen";

        items = new ArrayList<>();

        ArrayList<File> list = new ArrayList<File>(listVideoFiles(new File(WHATSAPP_VIDEO_SAVED_LOCATION)));

        for (File file : list) {
            MediaItem item = new MediaItem();
            item.setPath(file.getAbsolutePath());
            items.add(item);
        }
        return items;
    }

    public List<MediaItem> loadSavedImages() {
        String WHATSAPP_IMAGE_SAVED_LOCATION = externalStoragePath+"/EvlaFen";

        items = new ArrayList<>();

        ArrayList<File> list = new ArrayList<File>(listImageFiles(new File(WHATSAPP_IMAGE_SAVED_LOCATION)));

        for (File file : list) {
            MediaItem item = new MediaItem();
            item.setPath(file.getAbsolutePath());
            items.add(item);
        }
        return items;
    }

    //For wa business

    public List<MediaItem> loadBusinessImageStatuses() {
        // The business and Gb loaders read fixed folder names under the default root and ignore
        // storageIndex.
        String WHATSAPP_IMAGE_STATUSES_LOCATION = externalStoragePath+"/WhatsApp Business/Media/.Statuses";

        items = new ArrayList<>();

        ArrayList<File> list = new ArrayList<File>(listImageFiles(new File(WHATSAPP_IMAGE_STATUSES_LOCATION)));

        for (File file : list) {
            MediaItem item = new MediaItem();
            item.setPath(file.getAbsolutePath());
            items.add(item);
        }
        return items;
    }

    //For gb wa (image)
    public List<MediaItem> loadGbImageStatuses() {
        String WHATSAPP_IMAGE_STATUSES_LOCATION = externalStoragePath+"/GBWhatsApp/Media/.Statuses";

        items = new ArrayList<>();

        ArrayList<File> list = new ArrayList<File>(listImageFiles(new File(WHATSAPP_IMAGE_STATUSES_LOCATION)));

        for (File file : list) {
            MediaItem item = new MediaItem();
            item.setPath(file.getAbsolutePath());
            items.add(item);
        }
        return items;
    }

    //for wa business videos
    public List<MediaItem> loadBusinessVideoStatuses() {
        String WHATSAPP_STATUSES_LOCATION = externalStoragePath+"/WhatsApp Business/Media/.Statuses";

        items = new ArrayList<>();

        ArrayList<File> list = new ArrayList<File>(listVideoFiles(new File(WHATSAPP_STATUSES_LOCATION)));

        for (File file : list) {
            MediaItem item = new MediaItem();
            item.setPath(file.getAbsolutePath());
            items.add(item);
        }
        return items;
    }

    //For GB WA Video Statuses

    public List<MediaItem> loadGbVideoStatuses() {
        String WHATSAPP_STATUSES_LOCATION = externalStoragePath+"/GBWhatsApp/Media/.Statuses";

        items = new ArrayList<>();

        ArrayList<File> list = new ArrayList<File>(listVideoFiles(new File(WHATSAPP_STATUSES_LOCATION)));

        for (File file : list) {
            MediaItem item = new MediaItem();
            item.setPath(file.getAbsolutePath());
            items.add(item);
        }
        return items;
    }
}
