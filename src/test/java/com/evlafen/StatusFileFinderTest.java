/*
 * Checks how status files are found across storage volumes and folders, and how the storage choice
 * made in Settings steers that search. A Robolectric shadow appends test volumes to
 * getExternalFilesDirs, volume() creates one under a temporary folder and registers its app files
 * dir, and write() places files relative to that volume's root with a chosen modification time.
 * Tests either pick a volume through the Settings dialog or write the storage preference directly,
 * then read results through MainActivity's grids or StatusFileFinder's loaders. The secondary list
 * is static, so it is cleared before every test.
 */
package com.evlafen;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 14 (storage choice) and the finder's folders, filters and order. */
@Config(shadows = StatusFileFinderTest.Volumes.class)
public class StatusFileFinderTest extends AppTest {

    /**
     * Robolectric's getExternalFilesDirs(null) gives the primary volume only (ShadowEnvironment's
     * addExternalDir does not reach it); this adds the test's secondary volumes after it.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class Volumes extends ShadowContextImpl {
        /**
         * Static because Robolectric creates the shadow instances itself; tests fill it before the
         * code under test asks for volumes, and a null entry stands for a volume that is not
         * available.
         */
        static List<File> secondary = new ArrayList<>();

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The primary directory stays first, so position 0 always means internal storage, and
            // secondary ones follow in the order added.
            List<File> dirs = new ArrayList<>(Arrays.asList(super.getExternalFilesDirs(type)));
            dirs.addAll(secondary);
            return dirs.toArray(new File[0]);
        }
    }

    @Rule
    public TemporaryFolder cards = new TemporaryFolder();

    @Before
    public void primaryOnly() {
        // Without this, volumes registered by an earlier test would still be listed.
        Volumes.secondary.clear();
    }

    /** A secondary volume root with the app's files dir <root>/Android/data/com.evlafen/files. */
    private File volume() throws IOException {
        // Status folders are written under the returned root, not the files dir, so the finder has
        // to reach the volume root from its files dir by stepping up past
        // Android/data/com.evlafen/files.
        File root = cards.newFolder();
        File files = new File(root, "Android/data/com.evlafen/files");
        files.mkdirs();
        Volumes.secondary.add(files);
        return root;
    }

    private static void write(File root, String path, long lastModified) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Modification times set the expected order, since loaders list newest first.
        file.setLastModified(lastModified);
    }

    /** Opens Settings from the home menu, taps Storage location and picks the entry at index. */
    private static List<String> chooseStorage(int index) {
        SettingsActivity settings = SettingsTest.openSettings();
        SettingsTest.tap(settings, "Storage location");
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString());
        }
        // getChildAt needs the row to be laid out, so index must be a visible row; idle lets the
        // click's posted work finish before the preference is read.
        list.performItemClick(list.getChildAt(index), index, index);
        idle();
        return labels;
    }

    /** Number of status cells the home screen's grid shows. */
    private static int cells(MainActivity main, int gridId) {
        RecyclerView grid = main.findViewById(gridId);
        int cells = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only attached children holding a media_img_bck view count as status cells.
            if (grid.getChildAt(i).findViewById(R.id.media_img_bck) != null) cells++;
        }
        return cells;
    }

    private String storagePreference() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("storage_Preference", null);
    }

    @Test
    public void statusesFromTheChosenSecondaryVolume() throws Exception {
        File card = volume();
        write(card, "WhatsApp/Media/.Statuses/v.mp4", 1000);
        write(card, "WhatsApp/Media/.Statuses/a.jpg", 1000);

        // Index 1 is the first secondary volume, and the stored preference is its position in
        // getExternalFilesDirs, here "1".
        assertEquals(Arrays.asList("Internal Storage", "External Storage"), chooseStorage(1));
        assertEquals("1", storagePreference());

        MainActivity main = start(MainActivity.class, null);
        // One .mp4 and one .jpg on the card give one cell in each grid, read from the card rather
        // than primary storage.
        assertEquals(1, cells(main, R.id.recyclerView_video));
        assertEquals(1, cells(main, R.id.recyclerView_image));
    }

    @Test
    public void noStatusFolderOnTheVolumeGoesBackToInternal() throws Exception {
        volume();
        file("WhatsApp/Media/.Statuses/a.jpg", 1000);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("storage_Preference", "1").commit();

        start(MainActivity.class, null);
        // Falling back rewrites the preference to "0", so the second start reads primary storage
        // without another toast.
        assertEquals("WhatsApp Location changed back to Internal Storage", ShadowToast.getTextOfLatestToast());
        assertEquals("0", storagePreference());

        int toasts = ShadowToast.shownToastCount();
        MainActivity main = start(MainActivity.class, null);
        assertEquals(1, cells(main, R.id.recyclerView_image));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private static List<String> names(List<MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaItem item : items) names.add(new File(item.getPath()).getName());
        return names;
    }

    @Test
    public void eachFolderItsKindNewestFirst() throws Exception {
        file("WhatsApp/Media/.Statuses/old.mp4", 1000);
        file("WhatsApp/Media/.Statuses/new.gif", 3000);
        file("WhatsApp/Media/.Statuses/mid.mp4", 2000);
        file("WhatsApp/Media/.Statuses/a.jpg", 1000);
        file("WhatsApp/Media/.Statuses/b.png", 3000);
        file("WhatsApp/Media/.Statuses/c.jpeg", 2000);
        file("WhatsApp/Media/.Statuses/notes.txt", 4000);
        file("GBWhatsApp/Media/.Statuses/g.mp4", 1000);
        file("GBWhatsApp/Media/.Statuses/g.jpg", 1000);
        file("WhatsApp Business/Media/.Statuses/w.gif", 1000);
        file("WhatsApp Business/Media/.Statuses/w.png", 1000);
        file("EvlaFen/s.mp4", 1000);
        file("EvlaFen/s.jpeg", 1000);

        StatusFileFinder finder = new StatusFileFinder(app);
        // A .gif counts as a video: new.gif at 3000, mid.mp4 at 2000, old.mp4 at 1000.
        assertEquals(Arrays.asList("new.gif", "mid.mp4", "old.mp4"), names(finder.loadStatusVideos()));
        // Images are .jpg, .png and .jpeg, newest first: b.png at 3000, c.jpeg at 2000, a.jpg at
        // 1000; notes.txt is in neither list.
        assertEquals(Arrays.asList("b.png", "c.jpeg", "a.jpg"), names(finder.loadStatusImages()));
        // Each other loader reads only its own folder, so files in the main status folder never
        // appear here.
        assertEquals(Arrays.asList("g.mp4"), names(finder.loadGbVideoStatuses()));
        assertEquals(Arrays.asList("g.jpg"), names(finder.loadGbImageStatuses()));
        assertEquals(Arrays.asList("w.gif"), names(finder.loadBusinessVideoStatuses()));
        assertEquals(Arrays.asList("w.png"), names(finder.loadBusinessImageStatuses()));
        assertEquals(Arrays.asList("s.mp4"), names(finder.loadSavedVideos()));
        assertEquals(Arrays.asList("s.jpeg"), names(finder.loadSavedImages()));
    }

    @Test
    public void moreThanTwoVolumesListedByPathAndAnUnavailableOneLeftOut() throws Exception {
        volume();
        // The shadow now returns primary, first volume, null, third volume, at positions 0 to 3.
        Volumes.secondary.add(null);
        File third = volume();
        write(third, "WhatsApp/Media/.Statuses/t.png", 1000);

        // The null volume gets no label, so the dialog lists three entries and index 2 is the
        // third volume, labelled by its files dir path rather than a fixed name.
        List<String> labels = chooseStorage(2);
        assertEquals(3, labels.size());
        assertEquals(new File(third, "Android/data/com.evlafen/files").getAbsolutePath(), labels.get(2));
        // The preference keeps the volume's position in the full array, counting the null slot, so
        // list index 2 is stored as "3".
        assertEquals("3", storagePreference());
        assertEquals(new File(third, "WhatsApp/Media/.Statuses/t.png").getAbsolutePath(),
                new StatusFileFinder(app).loadStatusImages().get(0).getPath());
    }

    @Test
    public void noSuchVolumeOrNoNumberReadsPrimary() throws Exception {
        File card = volume();
        write(card, "WhatsApp/Media/.Statuses/card.jpg", 1000);
        file("WhatsApp/Media/.Statuses/a.jpg", 1000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Only positions 0 and 1 exist, so "2" points past the end; the finder reads primary
        // storage, shows the fallback toast and resets the preference.
        prefs.edit().putString("storage_Preference", "2").commit();
        assertEquals(Arrays.asList("a.jpg"), names(new StatusFileFinder(app).loadStatusImages()));
        assertEquals("WhatsApp Location changed back to Internal Storage", ShadowToast.getTextOfLatestToast());
        assertEquals("0", storagePreference());

        // A value that is not a number also reads primary storage, but without a toast.
        prefs.edit().putString("storage_Preference", "SD card").commit();
        int toasts = ShadowToast.shownToastCount();
        assertEquals(Arrays.asList("a.jpg"), names(new StatusFileFinder(app).loadStatusImages()));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
