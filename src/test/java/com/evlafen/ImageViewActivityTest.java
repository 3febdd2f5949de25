/*
 * Drives the image viewer, both through the lists that open it and through Intents built like
 * theirs, on files written with AppTest's helpers. Each test presses views, answers dialogs and
 * dispatches touch streams. It then checks the files on storage, the toasts shown, the Intents
 * started and the static ad counters. The static helpers below build key presses, a two-finger
 * pinch, a horizontal pager swipe with the frames that settle it, and a WhatsApp install; other
 * tests in the package can call them.
 */
package com.evlafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImageViewActivityTest extends AppTest {

    @Test
    public void tappedImageOpensSwipesSavesAndShares() throws Exception {
        // The later time puts new.jpg first, so the tap on the first cell opens it.
        file("WhatsApp/Media/.Statuses/old.jpg", 1000);
        File newer = file("WhatsApp/Media/.Statuses/new.jpg", 2000);
        File older = new File(newer.getParent(), "old.jpg");
        MainActivity main = start(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // Tab 1 is Images; the selection takes effect only after the looper runs.
        idle();
        ImageViewActivity viewer = openFirst(main, R.id.recyclerView_image, ImageViewActivity.class);
        View save = viewer.findViewById(R.id.download_icon);
        // A status from WhatsApp can be saved but not deleted.
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.delete_icon).getVisibility());

        save.performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "EvlaFen/new.jpg");
        // The copy lands in EvlaFen under the same name, with identical bytes.
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Status saved succesfully", ShadowToast.getTextOfLatestToast());

        // After the swipe the viewer shows old.jpg, which the shared URI below confirms.
        swipeLeft(viewer);

        // Icon and label run separate handlers; the label shares here, the icon sends to WhatsApp.
        viewer.findViewById(R.id.share_text).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a URI from the app's FileProvider authority, not as a file path.
        assertEquals(FileProvider.getUriForFile(app, "com.evlafen.provider", older), shared);

        // From here, a start with no matching activity fails as on a device, so the icon finds
        // WhatsApp missing.
        shadowOf(app).checkActivities(true);
        viewer.findViewById(R.id.whatsapp_icon).performClick();
        assertEquals("WhatsApp have not been installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        installWhatsApp(app, "image/*");
        viewer.findViewById(R.id.whatsapp_icon).performClick();
        Intent whatsapp = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(shared, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savedImageDeletesAfterConfirmAndClosesAfterTheLast() throws Exception {
        // b.jpg is newer, so it is the first cell and the page that opens.
        File first = file("EvlaFen/b.jpg", 2000);
        File second = file("EvlaFen/a.jpg", 1000);
        SavedStatus saved = start(SavedStatus.class, new Intent());
        ((TabLayout) saved.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        idle();
        ImageViewActivity viewer = openFirst(saved, R.id.recyclerView_image, ImageViewActivity.class);
        // Saved files show delete instead of save.
        assertEquals(View.GONE, viewer.findViewById(R.id.download_icon).getVisibility());

        viewer.findViewById(R.id.delete_icon).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure that you want to permanently delete the Status?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.exists());

        // The label opens the same confirmation as the icon.
        viewer.findViewById(R.id.delete_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(first.exists());
        assertEquals("Status deleted succesfully", ShadowToast.getTextOfLatestToast());
        // One file remains, so the viewer stays open.
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.delete_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteOfAFileAlreadyGoneSaysSoAndStays() throws Exception {
        File gone = file("EvlaFen/a.jpg", 1000);
        // Type 1 opens the viewer as the saved screen would, with delete shown.
        ImageViewActivity viewer = start(ImageViewActivity.class, viewerIntent(1, gone));
        // Removed after the viewer has loaded it, so only the delete itself meets the missing
        // file.
        gone.delete();

        viewer.findViewById(R.id.delete_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Something went wrong..please try again!!", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void saveOfAFileAlreadyGoneSaysSoAndAbsentRemoteSettingsAreSkipped() throws Exception {
        // An empty settings tree holds none of the keys the viewer reads, and the viewer must
        // still start and try the save.
        database("{}");
        File gone = file("WhatsApp/Media/.Statuses/a.jpg", 1000);
        ImageViewActivity viewer = start(ImageViewActivity.class, viewerIntent(0, gone));
        gone.delete();

        viewer.findViewById(R.id.download_icon).performClick();
        assertEquals("Something went wrong..please try again!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinchZoomStopsAt3xAndAZoomedImageDragsInsteadOfSwiping() throws Exception {
        File first = file("WhatsApp/Media/.Statuses/b.jpg", 2000);
        File second = file("WhatsApp/Media/.Statuses/a.jpg", 1000);
        // Two pages, so a drag taken by the pager would have somewhere to go.
        ImageViewActivity viewer = start(ImageViewActivity.class, viewerIntent(0, first, second));
        // The first fragment's root view is the page's TouchImageView.
        TouchImageView page = (TouchImageView) viewer.getSupportFragmentManager().getFragments().get(0).getView();
        float fitted = scale(page);

        int[] at = new int[2];
        page.getLocationInWindow(at);
        // Window coordinates are used because the pinch goes through the activity. The span grows
        // from 100 to 800, a factor of 8 that the zoom clamps to 3.
        pinch(viewer, at[0] + page.getWidth() / 2f, at[1] + page.getHeight() / 2f, 100, 800);
        assertEquals(3 * fitted, scale(page), 0.001f);

        float[] before = new float[9];
        page.getImageMatrix().getValues(before);
        swipeLeft(viewer);
        float[] after = new float[9];
        page.getImageMatrix().getValues(after);
        assertEquals(0, viewer.viewPager.getCurrentItem());
        // The pager stayed on page 0 and the image moved left instead, so the zoomed image took
        // the drag.
        assertTrue(after[Matrix.MTRANS_X] < before[Matrix.MTRANS_X]);
    }

    @Test
    public void bannerStaysHiddenAndMissedInterstitialsStepTheBackCountBack() throws Exception {
        database("{\"requestBannerAd\": 1, \"FBImageAdShow\": 1}");
        File image = file("WhatsApp/Media/.Statuses/a.jpg", 1000);
        // Google first (the flag reaches the preferences while this one runs): resume 3, back 3 -> 2.
        ImageViewActivity viewer = start(ImageViewActivity.class, viewerIntent(0, image));
        assertEquals(View.GONE, viewer.findViewById(R.id.adView2).getVisibility());
        assertEquals(3, AdCounter.resumeCount);
        pressBack(viewer);
        assertEquals(2, AdCounter.backPressCount);
        // Back still closes the viewer after the ad checks.
        assertTrue(viewer.isFinishing());

        // Facebook first: the fourth resume finds no ad and keeps its count; back 3 -> 2 again.
        viewer = start(ImageViewActivity.class, viewerIntent(0, image));
        assertEquals(4, AdCounter.resumeCount);
        pressBack(viewer);
        assertEquals(2, AdCounter.backPressCount);
        assertTrue(viewer.isFinishing());
    }

    static void pressBack(Activity activity) {
        // A full down-and-up pair, since an Activity acts on back when the key comes up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static float scale(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Fitting keeps the aspect ratio, so the x scale stands for the zoom.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers go down around (x, y) spanFrom apart and spread diagonally until spanTo apart. */
    static void pinch(Activity activity, float x, float y, float spanFrom, float spanTo) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1, x, y, spanFrom));
        // POINTER_DOWN with index 1 in the action's pointer bits adds the second finger.
        activity.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, spanFrom));
        for (int i = 1; i <= 20; i++) {
            // Twenty equal steps: with 100 and 800, the span is 135 after the first step and 800
            // after the last.
            activity.dispatchTouchEvent(fingers(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, 2, x, y, spanFrom + (spanTo - spanFrom) * i / 20));
        }
        // Lifting the second finger first ends the scale gesture before the final ACTION_UP.
        activity.dispatchTouchEvent(fingers(t, t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, spanTo));
        activity.dispatchTouchEvent(fingers(t, t + 230, MotionEvent.ACTION_UP, 1, x, y, spanTo));
        idle();
    }

    private static MotionEvent fingers(long down, long time, int action, int count, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        // Half the span along a 45° diagonal. For span 800, d = 400 / 1.414 ≈ 282.8, and the two
        // fingers end up 800 apart.
        float d = span / 2 / (float) Math.sqrt(2);
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - d : x + d;
            coords[i].y = i == 0 ? y - d : y + d;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The touchscreen source and the finger tool type make the events look like real finger
        // input.
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The Intent the lists build on a tap: 1-based position, the list's paths, 0 for statuses, 1 for saved. */
    static Intent viewerIntent(int activityType, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        // The first path doubles as the opened one, matching position 1; an empty file list throws
        // at paths.get(0).
        return new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("path", paths.get(0))
                .putStringArrayListExtra("pathoffiles", paths)
                .putExtra("position", 1)
                .putExtra("activityType", activityType);
    }

    static void installWhatsApp(Application app, String type) throws Exception {
        // Registers the activity, then gives it a SEND filter with the DEFAULT category, which
        // implicit starts need in order to resolve.
        ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /** A finger drags the pager from right to left, then the display draws frames until the page settles. */
    static void swipeLeft(ImageViewActivity viewer) {
        View pager = viewer.viewPager;
        long t = SystemClock.uptimeMillis();
        // Mid-height keeps the drag inside the page vertically.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 28 px take x from 300 to 20, a 280 px drag in 100 ms.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 28, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 20, y, 0));
        View root = viewer.getWindow().getDecorView();
        // A bitmap canvas the size of the window lets draw run, which calls computeScroll and so
        // advances the pager's scroll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty 16 ms frames give the settle animation close to a second of clock time.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }
}
