/*
 * Subclasses inherit freshDevice, which runs before every test and resets files, permissions and
 * static fields. They also inherit helpers that write status files, start activities and send
 * touches. The helpers that act on the UI end by draining the main looper, so work the app posted
 * has run before a test asserts. Remote settings come from a JSON file that database names through
 * a system property, and offline removes that property after each test.
 */
package com.evlafen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one emulated external storage for the whole run (StatusFileFinder keeps
 * its path in a static field), emptied before each test, the storage permission granted, and the
 * app's static state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created by the first test and reused after, so the path never changes once set.
     */
    private static File storage;

    protected Application app;

    @Before
    public void freshDevice() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("evlafen-storage").toFile();
        }
        // The folder is set as external storage before it is emptied, so every test sees the same
        // path.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // delete removes the folder itself too, hence the mkdirs right after.
        delete(storage);
        storage.mkdirs();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These statics outlive a test within the run, so each is set back to what a fresh process
        // would start with.
        StatusSelection.selectedPaths.clear();
        StatusSelection.selectionMode = false;
        StatusSelection.actionMode = null;
        AdCounter.backPressCount = 2;
        AdCounter.resumeCount = 2;
        // The field is private, so reflection sets it; null works as the target because the field
        // is static.
        Field rateDialogShown = MainActivity.class.getDeclaredField("rateDialogShown");
        rateDialogShown.setAccessible(true);
        rateDialogShown.setInt(null, 0);
        for (Class<?> tab : new Class<?>[]{GalleryFragment2.class, ImageListFragment.class, GalleryFragment3.class,
                GalleryFragment.class, VideoFragment.class, VideoListFragment.class, VideoGalleryFragment.class,
                AsyncGalleryFragment.class}) {
            // Each tab's Bundle is emptied in place, not replaced, so every listed class must
            // already hold one in savedState.
            Field scrollState = tab.getDeclaredField("savedState");
            scrollState.setAccessible(true);
            ((Bundle) scrollState.get(null)).clear();
        }
    }

    @After
    public void offline() {
        // Without this, a later test would still read the previous test's database file.
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
    }

    /** Remote settings: the database's JSON tree, answered from then on until the test ends. */
    protected static void database(String json) throws IOException {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        // A second call points at a new file, which is how a test changes the settings partway
        // through.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
    }

    /** A finger's tap on the middle of child, sent through parent as the screen would. */
    protected static void tap(View parent, View child) {
        // Child bounds are relative to the parent, so the centre is given in the parent's
        // coordinates.
        tap(parent, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    /** A finger's tap at (x, y) of parent. */
    protected static void tap(View parent, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, read as a tap; the idle lets the click it
        // posts run.
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the first status cell of a list (row 0 is the header) and starts the screen it asks for. */
    protected static <T extends Activity> T openFirst(Activity screen, int listId, Class<T> type) {
        View list = screen.findViewById(listId);
        tap(list, ((ViewGroup) list).getChildAt(1));
        return start(type, shadowOf(screen).getNextStartedActivity());
    }

    /** Installs an app whose activity (packageName, className) handles intent. */
    protected void installHandler(Intent intent, String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Writes a file under external storage, e.g. file("WhatsApp/Media/.Statuses/a.jpg", 1000). */
    protected static File file(String path, long lastModified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file holds its own path, so file contents differ and a copy can be matched byte
            // for byte.
            out.write(path.getBytes("UTF-8"));
        }
        // Set after the stream closes, since the write would move the time again.
        file.setLastModified(lastModified);
        return file;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible in order.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, so a file ends the recursion and is then deleted
        // itself.
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }
}
