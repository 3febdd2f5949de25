/*
 * Holds the app-wide multi-select state in static fields, together with the ActionMode callback
 * that acts on the selected files. setContext must be called before the action mode starts,
 * because the menu setup, dialogs, toasts, copies and share intents all use that context. Delete,
 * Save and both Share actions read selectedPaths, then finish the action mode, clear the selection
 * and refresh the gallery adapters or fragments so their check marks disappear. copyFiles and
 * copyFile back the Save action: they copy single files or whole folders and ask the media scanner
 * to index each copy.
 */
package com.evlafen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class StatusSelection {
    /**
     * Shared with StatusAdapter, which shows a row's check mark only when that row's path is in
     * this list; after clearing it, the adapters must be notified or they keep showing the old
     * marks.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static ActionMode actionMode;
    /**
     * Reset to false by every action below and again by onDestroyActionMode.
     */
    public static boolean selectionMode = false;
    /**
     * Set to the menu built in onCreateActionMode.
     */
    public static Menu menu;
    /**
     * Decides which menu items are shown and which fragments Delete refreshes. The callback
     * handles the values 0, 1, 2 and 3, and the value 1 hides Save.
     */
    public static int mediaType = 0;
    /**
     * Kept for the static callback and set only through setContext. Until it is set, the
     * preference read, dialogs, toasts and intents receive null.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Copies src to dst in one channel transfer, then asks the media scanner to index dst. Missing
     * parent folders and dst itself are created first. An existing dst is truncated when it is
     * opened for writing, so its old content is replaced. An IOException from opening or
     * transferring reaches the caller only after the finally block has closed whichever channels
     * were opened.
     */
    public static void copyFile(File src, File dst, Context ctxt) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }

        String[] mimeTypes;

        String[] scanPaths;
        if (!dst.exists()) {
            dst.createNewFile();
        }

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0L, inChannel.size());
            // The scan type is chosen by extension, and the check is case-sensitive: "a.jpg" is
            // scanned as image/png, while "a.JPG" or any other name is scanned as video/mp4.
            if (src.getPath().endsWith(".jpg") || src.getPath().endsWith(".png") || src.getPath().endsWith(".jpeg")) {
                scanPaths = new String[1];
                mimeTypes = new String[1];
                scanPaths[0] = dst.getPath();
                mimeTypes[0] = "image/png";
            } else {
                scanPaths = new String[1];
                mimeTypes = new String[1];
                scanPaths[0] = dst.getPath();
                mimeTypes[0] = "video/mp4";
            }

            // Scanning runs asynchronously with no callback here, so the copy may appear in the
            // gallery only after this method returns.
            MediaScannerConnection.scanFile(ctxt, scanPaths, mimeTypes, null);

            Log.v("pathhh", dst.getPath());
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }

            if (outChannel != null) {
                outChannel.close();
            }

        }

    }

    /**
     * Copies a file, or a folder recursively, into destDir under its own name. For example, folder
     * "a" holding "b.jpg" copied into "/x" gives "/x/a/b.jpg". Each level catches its own
     * exceptions, so a failed entry is printed and its siblings are still copied. The result is
     * false when this level failed.
     */
    public static boolean copyFiles(String sourcePath, String destDir, Context context) {
        int count;
        try {
            File src = new File(sourcePath);
            File dst = new File(destDir, src.getName());
            if (src.isDirectory()) {
                // list() can return null for a folder it cannot read; the exception this causes is
                // caught below and makes this level return false. An empty folder copies nothing
                // and creates no folder at the destination.
                String[] names = src.list();
                count = names.length;

                for (int i = 0; i < count; ++i) {
                    String name = names[i];
                    copyFiles((new File(src, name)).getPath(), dst.getPath(), context);
                }
            } else {
                copyFile(src, dst, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Callback for the multi-select action mode. It works only through the static fields above,
     * and actionMode must already hold the running mode before an action is clicked, because each
     * action calls actionMode.finish().
     */
    public static ActionMode.Callback actionCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu1) {
            MenuItem deleteItem;
            MenuItem saveItem;

            MenuInflater menuInflater = mode.getMenuInflater();
            // The inflated menu is also stored in the static menu field.
            menuInflater.inflate(R.menu.menu_multi_select, menu1);
            menu = menu1;
            saveItem = menu1.findItem(R.id.action_save);
            // Save is hidden only when mediaType is 1 and shown for every other value.
            if (mediaType == 1) {
                saveItem.setVisible(false);
            } else {
                saveItem.setVisible(true);
            }

            // The preference is stored as a string. A value that does not parse leaves storageIndex at 0,
            // which keeps Delete visible.
            String storagePreference = PreferenceManager.getDefaultSharedPreferences(context).getString("storage_Preference", "0");

            int storageIndex = 0;
            try {
                storageIndex = Integer.parseInt(storagePreference);
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }

            deleteItem = menu1.findItem(R.id.action_delete);
            // Delete is hidden only when mediaType is 0 and the preference parses to a non-zero
            // number. For example, preference "1" with mediaType 0 hides it, while the same
            // preference with mediaType 2 shows it.
            if (storageIndex == 0 || mediaType != 0) {
                deleteItem.setVisible(true);
            } else {
                deleteItem.setVisible(false);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ArrayList<Uri> files = new ArrayList<>();
            // A one-element array, because the dialog listener is an inner class and can capture
            // only effectively final locals; the array lets the listener increment the count.
            int[] deletedFilesCount = {0};

            switch (item.getItemId()) {
                case R.id.action_delete:
                    // The dialog is asynchronous: this case returns true at once, and deleting,
                    // finishing and refreshing happen only when YES is pressed. NO does nothing,
                    // so the selection and the action mode stay as they were.
                    new AlertDialog.Builder(context)
                            .setTitle("Delete")
                            .setMessage("Are you sure that you want to permanently delete the selected " +
                                    selectedPaths.size() + " item(s)?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // Paths are read when YES is pressed. Each path is
                                            // logged whether or not its delete succeeded, but only
                                            // successful deletes are counted.
                                            for (int i = 0; i < selectedPaths.size(); i++) {

                                                File fdelete = new File(selectedPaths.get(i));
                                                boolean deletedFile = fdelete.delete();
                                                Log.v("deletedFile", selectedPaths.get(i));

                                                if (deletedFile) {
                                                    deletedFilesCount[0] += 1;
                                                }
                                            }

                                            // Example: 3 selected paths with 2 deleted gives "2
                                            // Files deleted succesfully"; a count of 1 gives the
                                            // singular text and 0 gives the error text.
                                            Toast.makeText(context,
                                                    (deletedFilesCount[0] == 0) ? "Something went wrong..please try again!!" :
                                                            (deletedFilesCount[0] == 1) ? deletedFilesCount[0] + " File deleted succesfully" :
                                                                    deletedFilesCount[0] + " Files deleted succesfully", Toast.LENGTH_SHORT).show();

                                            // finish() leads the framework to call
                                            // onDestroyActionMode, which also clears the selection
                                            // and notifies the adapters; the next two lines reset
                                            // the same state here as well.
                                            actionMode.finish();
                                            selectionMode = false;
                                            selectedPaths.clear();

                                            // Each media type has two fragments. The first is
                                            // paused and resumed right away when its adapter
                                            // exists. The second is paused here and resumed after
                                            // the branches. When the second adapter is null, or
                                            // mediaType is not 0 to 3, the listener returns early
                                            // and that second fragment is not resumed.
                                            android.support.v4.app.Fragment fragment = null;
                                            if (mediaType == 0) {

                                                if (ImageListFragment.imageAdapter != null) {
                                                    MainActivity.savedTab.onPause();
                                                    MainActivity.savedTab.onResume();
                                                }
                                                if (GalleryFragment2.galleryAdapter != null) {
                                                    MainActivity.statusesTab.onPause();
                                                    fragment = MainActivity.statusesTab;
                                                } else {
                                                    return;
                                                }
                                            } else if (mediaType == 2) {

                                                if (VideoListFragment.imageAdapter != null) {
                                                    BusinessStatus.videoListFragment.onPause();
                                                    BusinessStatus.videoListFragment.onResume();
                                                }

                                                if (VideoFragment.adapter != null) {
                                                    BusinessStatus.videoFragment.onPause();
                                                    fragment = BusinessStatus.videoFragment;
                                                } else {
                                                    return;
                                                }
                                            } else if (mediaType == 3) {

                                                if (GalleryFragment.adapter != null) {
                                                    GBstatuses.galleryFragment.onPause();
                                                    GBstatuses.galleryFragment.onResume();
                                                }

                                                if (GalleryFragment3.adapter != null) {
                                                    GBstatuses.galleryFragment3.onPause();
                                                    fragment = GBstatuses.galleryFragment3;
                                                } else {
                                                    return;
                                                }
                                            } else if (mediaType == 1) {

                                                if (AsyncGalleryFragment.adapter != null) {
                                                    SavedStatus.savedTab.onPause();
                                                    SavedStatus.savedTab.onResume();
                                                }
                                                if (VideoGalleryFragment.adapter != null) {
                                                    SavedStatus.statusesTab.onPause();
                                                    fragment = SavedStatus.statusesTab;
                                                } else {
                                                    return;
                                                }
                                            } else {
                                                return;
                                            }
                                            // Reached only after one of the four branches has set
                                            // fragment, so it is non-null here.
                                            fragment.onResume();
                                        }
                                    }

                            )
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }

                            ).show();
                    return true;
                // The copies run one after another on the thread that delivers the menu click, so
                // this case returns only after every selected path has been copied or has failed.
                case R.id.action_save:
                    int savedFilesCount = 0;

                    for (int i = 0; i < selectedPaths.size(); i++) {
                        // Each selected path is copied into the EvlaFen folder at the root of
                        // external storage under its own name, overwriting any file of the same
                        // name.
                        if (StatusSelection.copyFiles(selectedPaths.get(i), Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "EvlaFen", context)) {
                            savedFilesCount++;
                        }
                    }

                    // The count is the number of finished copies, and none shows the error text.
                    Toast.makeText(context, (savedFilesCount == 0) ? "Something went wrong..please try again!!" :
                            savedFilesCount + " Status saved succesfully", Toast.LENGTH_SHORT).show();

                    // Same reset as Delete: finish the mode, clear the selection, and notify every
                    // adapter whose field is non-null, so check marks are redrawn from the now
                    // empty list.
                    actionMode.finish();
                    selectionMode = false;
                    selectedPaths.clear();

                    if (ImageListFragment.imageAdapter != null) {
                        ImageListFragment.imageAdapter.notifyDataSetChanged();
                    }
                    if (GalleryFragment2.galleryAdapter != null) {
                        GalleryFragment2.galleryAdapter.notifyDataSetChanged();
                    }
                    if (AsyncGalleryFragment.adapter != null) {
                        AsyncGalleryFragment.adapter.notifyDataSetChanged();
                    }
                    if (VideoGalleryFragment.adapter != null) {
                        VideoGalleryFragment.adapter.notifyDataSetChanged();
                    }
                    if (VideoListFragment.imageAdapter != null) {
                        VideoListFragment.imageAdapter.notifyDataSetChanged();
                    }
                    if (VideoFragment.adapter != null) {
                        VideoFragment.adapter.notifyDataSetChanged();
                    }
                    if (GalleryFragment.adapter != null) {
                        GalleryFragment.adapter.notifyDataSetChanged();
                    }
                    if (GalleryFragment3.adapter != null) {
                        GalleryFragment3.adapter.notifyDataSetChanged();
                    }


                    return true;
                case R.id.action_share_whatsapp:

                    // From Android 7.0, file URIs may not be handed to other apps, so this branch
                    // wraps each path in a content URI from the FileProvider whose authority is
                    // the package name plus ".provider", and grants the receiver read access.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                        Intent intent4 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
                        // an activity. setFlags replaces any earlier flags, so the read grant is
                        // added afterwards with addFlags.
                        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        for (int j = 0; j < selectedPaths.size(); j++) {
                            File mediaFile = new File(selectedPaths.get(j));
                            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                                    .getPackageName() + ".provider", mediaFile);
                            files.add(uri);
                        }
                        // Every item is sent with the type image/png, whatever its extension.
                        intent4.setType("image/png");
                        // Limiting the intent to the WhatsApp package makes startActivity throw
                        // ActivityNotFoundException when that app is absent, and the catch turns
                        // this into a toast.
                        intent4.setPackage("com.whatsapp");
                        intent4.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent4.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

                        try {
                            context.startActivity(intent4);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(context, "WhatsApp have not been installed", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Older versions send plain file URIs and set neither task nor grant
                        // flags.
                        Intent intent4 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent4.setType("image/png");
                        intent4.setPackage("com.whatsapp");
                        for (int j = 0; j < selectedPaths.size(); j++) {
                            File mediaFile = new File(selectedPaths.get(j));
                            Uri uri = Uri.fromFile(mediaFile);
                            files.add(uri);
                        }
                        intent4.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

                        try {
                            context.startActivity(intent4);
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(context, "WhatsApp have not been installed", Toast.LENGTH_LONG).show();
                        }
                    }

                    // Runs whether or not the share started, so a failed share also ends the
                    // selection.
                    actionMode.finish();
                    selectionMode = false;
                    selectedPaths.clear();

                    if (ImageListFragment.imageAdapter != null) {
                        ImageListFragment.imageAdapter.notifyDataSetChanged();
                    }
                    if (GalleryFragment2.galleryAdapter != null) {
                        GalleryFragment2.galleryAdapter.notifyDataSetChanged();
                    }
                    if (AsyncGalleryFragment.adapter != null) {
                        AsyncGalleryFragment.adapter.notifyDataSetChanged();
                    }
                    if (VideoGalleryFragment.adapter != null) {
                        VideoGalleryFragment.adapter.notifyDataSetChanged();
                    }
                    if (VideoListFragment.imageAdapter != null) {
                        VideoListFragment.imageAdapter.notifyDataSetChanged();
                    }
                    if (VideoFragment.adapter != null) {
                        VideoFragment.adapter.notifyDataSetChanged();
                    }
                    if (GalleryFragment.adapter != null) {
                        GalleryFragment.adapter.notifyDataSetChanged();
                    }
                    if (GalleryFragment3.adapter != null) {
                        GalleryFragment3.adapter.notifyDataSetChanged();
                    }

                    return true;
                case R.id.action_share_all:

                    // Works like the WhatsApp share but sets no package, so any app accepting
                    // ACTION_SEND_MULTIPLE of image/png can receive the files; the failure toast
                    // uses the same text.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                        Intent intent4 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        for (int j = 0; j < selectedPaths.size(); j++) {
                            File mediaFile = new File(selectedPaths.get(j));
                            Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext()
                                    .getPackageName() + ".provider", mediaFile);
                            files.add(photoURI);
                        }
                        intent4.setType("image/png");
                        intent4.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent4.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

                        try {
                            context.startActivity(intent4);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(context, "WhatsApp have not been installed", Toast.LENGTH_LONG).show();
                        }

                    } else {

                        Intent intent4 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent4.setType("image/png");

                        for (int j = 0; j < selectedPaths.size(); j++) {
                            File mediaFile = new File(selectedPaths.get(j));
                            Uri uri = Uri.fromFile(mediaFile);
                            files.add(uri);
                        }
                        intent4.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

                        try {
                            context.startActivity(intent4);
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(context, "WhatsApp have not been installed", Toast.LENGTH_LONG).show();
                        }
                    }


                    actionMode.finish();
                    selectionMode = false;
                    selectedPaths.clear();

                    if (ImageListFragment.imageAdapter != null) {
                        ImageListFragment.imageAdapter.notifyDataSetChanged();
                    }
                    if (GalleryFragment2.galleryAdapter != null) {
                        GalleryFragment2.galleryAdapter.notifyDataSetChanged();
                    }
                    if (AsyncGalleryFragment.adapter != null) {
                        AsyncGalleryFragment.adapter.notifyDataSetChanged();
                    }
                    if (VideoGalleryFragment.adapter != null) {
                        VideoGalleryFragment.adapter.notifyDataSetChanged();
                    }
                    if (VideoListFragment.imageAdapter != null) {
                        VideoListFragment.imageAdapter.notifyDataSetChanged();
                    }
                    if (VideoFragment.adapter != null) {
                        VideoFragment.adapter.notifyDataSetChanged();
                    }
                    if (GalleryFragment.adapter != null) {
                        GalleryFragment.adapter.notifyDataSetChanged();
                    }
                    if (GalleryFragment3.adapter != null) {
                        GalleryFragment3.adapter.notifyDataSetChanged();
                    }

                    return true;
            }
            // Any other menu id is reported as not handled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;
            selectedPaths.clear();

            if (ImageListFragment.imageAdapter != null) {
                ImageListFragment.imageAdapter.notifyDataSetChanged();
            }
            if (GalleryFragment2.galleryAdapter != null) {
                GalleryFragment2.galleryAdapter.notifyDataSetChanged();
            }
            if (AsyncGalleryFragment.adapter != null) {
                AsyncGalleryFragment.adapter.notifyDataSetChanged();
            }
            if (VideoGalleryFragment.adapter != null) {
                VideoGalleryFragment.adapter.notifyDataSetChanged();
            }
            if (VideoListFragment.imageAdapter != null) {
                VideoListFragment.imageAdapter.notifyDataSetChanged();
            }
            if (VideoFragment.adapter != null) {
                VideoFragment.adapter.notifyDataSetChanged();
            }
            if (GalleryFragment.adapter != null) {
                GalleryFragment.adapter.notifyDataSetChanged();
            }
            if (GalleryFragment3.adapter != null) {
                GalleryFragment3.adapter.notifyDataSetChanged();
            }

        }
    };
}
