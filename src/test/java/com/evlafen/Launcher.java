/*
 * Runs the app's real launch path once with no assertions, reporting what a user would see instead
 * of checking it. The counts come from each tab's RecyclerView adapter, and the drawer lines from
 * NavigationView's menu. Both are read after the main looper has drained, so loaded lists are in
 * place.
 */
package com.evlafen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, the host here: copies the files of the folder that the property
 * "statuses" names into WhatsApp/Media/.Statuses, grants the storage permission, starts the launcher
 * activity and prints what the home screen shows. Run: mvn -B test -Dtest=Launcher -Dstatuses=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        String folder = System.getProperty("statuses");
        // With no property, or a path that is not a readable folder, there is nothing to copy and
        // the app starts with an empty status folder.
        File[] files = folder == null ? null : new File(folder).listFiles();
        for (File file : files == null ? new File[0] : files) {
            // An existing file of the same name is overwritten instead of failing the copy.
            Files.copy(file.toPath(), new File(statuses, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The launcher activity is found from the manifest, so the run follows whatever activity
        // the app declares as its entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(type, launch).setup().get();
        // Draining the looper lets posted loading finish before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            RecyclerView.Adapter<?> list = findList(pages.getItem(i)).getAdapter();
            int items = 0;
            // Only view type 1 counts, so header rows and other non-status cells are left out; a
            // tab with no adapter reports 0.
            for (int position = 0; list != null && position < list.getItemCount(); position++) {
                items += list.getItemViewType(position) == 1 ? 1 : 0;
            }
            System.out.println("Tab " + tabs.getTabAt(i).getText() + ": " + items + " items");
        }
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nv)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            // Hidden entries are skipped, so the output lists only what the drawer shows.
            if (drawer.getItem(i).isVisible()) {
                System.out.println("Drawer: " + drawer.getItem(i).getTitle());
            }
        }
    }

    private static RecyclerView findList(Fragment fragment) {
        // A tab holds either the video list or the image list; the image one is used when the
        // video id is absent.
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_video);
        return list != null ? list : (RecyclerView) fragment.getView().findViewById(R.id.recyclerView_image);
    }
}
