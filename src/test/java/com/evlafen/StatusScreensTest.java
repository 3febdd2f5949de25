/*
 * Opens each of the GB, Business and Saved screens directly and checks its title, its two tabs and
 * the files each tab lists. The same six files go into all four status folders, so a screen passes
 * only if it reads its own folder, keeps videos and images apart and orders them newest first. The
 * static helpers split the work: settle waits for background loads, tab finds the list on a pager
 * page, shown reads paths from row tags and paths builds the expected absolute paths under primary
 * external storage.
 */
package com.evlafen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Jobs 7, 8, 9: the GB, Business and Saved statuses screens, each with a Videos and an Images tab. */
public class StatusScreensTest extends AppTest {

    @Test
    public void eachScreenListsItsOwnFolderInVideosAndImagesTabs() throws Exception {
        // Filling the main status folder too proves the three screens ignore it.
        for (String folder : new String[]{"WhatsApp/Media/.Statuses/", "GBWhatsApp/Media/.Statuses/",
                "WhatsApp Business/Media/.Statuses/", "EvlaFen/"}) {
            file(folder + "old.mp4", 1000);
            file(folder + "new.gif", 2000);
            file(folder + "a.jpg", 1000);
            file(folder + "b.png", 3000);
            file(folder + "c.jpeg", 2000);
            file(folder + "note.txt", 4000);
        }
        checkScreen(GBstatuses.class, "GB Statuses", "GBWhatsApp/Media/.Statuses/");
        checkScreen(BusinessStatus.class, "Business Statuses", "WhatsApp Business/Media/.Statuses/");
        checkScreen(SavedStatus.class, "Saved Status", "EvlaFen/");
    }

    /** Opens the screen as the drawer does and reads both tabs, newest first. */
    private void checkScreen(Class<? extends AppCompatActivity> screen, String title, String folder) throws Exception {
        AppCompatActivity activity = start(screen, new Intent(app, screen));
        settle();
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("Videos", tabs.getTabAt(0).getText().toString());
        assertEquals("Images", tabs.getTabAt(1).getText().toString());
        // Videos are new.gif at 2000 then old.mp4 at 1000; images are b.png at 3000, c.jpeg at
        // 2000, a.jpg at 1000, and note.txt is in neither tab.
        assertEquals(paths(folder, "new.gif", "old.mp4"), shown(tab(activity, 0)));
        assertEquals(paths(folder, "b.png", "c.jpeg", "a.jpg"), shown(tab(activity, 1)));
    }

    static RecyclerView tab(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        RecyclerView videos = page.findViewById(R.id.recyclerView_video);
        // A page holds either the video list or the image list, so the image id is tried only when
        // the video one is absent.
        return videos != null ? videos : (RecyclerView) page.findViewById(R.id.recyclerView_image);
    }

    /** The files whose thumbnails the list shows, in order. */
    static List<String> shown(RecyclerView list) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object holder = list.getChildAt(i).getTag();
            // Rows without an ItemHolder tag are skipped, so only status rows are counted.
            if (holder instanceof StatusAdapter.ItemHolder) {
                paths.add(((StatusAdapter.ItemHolder) holder).path);
            }
        }
        return paths;
    }

    static List<String> paths(String folder, String... names) {
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(new File(Environment.getExternalStorageDirectory(), folder + name).getAbsolutePath());
        }
        return paths;
    }

    /** Lets the Saved screen's background loads finish and deliver their results. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this countdown runs only after
        // loads queued earlier have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // Background results are delivered through the main looper, so it is idled once the
        // background work is done.
        idle();
    }
}
