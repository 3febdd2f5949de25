/*
 * Drives the multi-select bar of the status and saved lists through real touch events and menu
 * picks, then checks titles, check marks, toasts, files on disk and started Intents. Each test
 * creates files and opens a screen. It starts a selection with longPress, grows or shrinks it with
 * tap, and picks an action with menu. StatusSelection.actionMode is the static handle that every
 * helper reads: it is non-null while a selection runs, and each finishing action is expected to
 * set it back to null. Dialog buttons go through click, and menu, click and longPress end with
 * idle before the next assertion.
 */
package com.evlafen;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.evlafen.StatusScreensTest.paths;
import static com.evlafen.StatusScreensTest.settle;
import static com.evlafen.StatusScreensTest.shown;
import static com.evlafen.StatusScreensTest.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: multi-select on the status lists (long press, taps, Save, Share, Delete). */
public class StatusSelectionTest extends AppTest {
    /**
     * Folder prefix for the home screen's statuses. It is joined to file names in file and paths
     * calls and rebuilt into provider URIs by uri.
     */
    private static final String WA = "WhatsApp/Media/.Statuses/";

    @Test
    public void longPressStartsSelectionAndSaveCopiesIntoEvlaFen() throws Exception {
        File a = file(WA + "a.jpg", 1000);
        File b = file(WA + "b.png", 2000);
        file(WA + "c.jpg", 3000);
        RecyclerView images = tab(start(MainActivity.class, new Intent(app, MainActivity.class)), 1);

        // The first pick must be a long press: with no bar open, a plain tap opens the file
        // instead, as the second test shows with c.gif.
        longPress(images, a.getPath());
        assertEquals("1 Item", title());
        tap(images, b.getPath());
        assertEquals("2 Items", title());
        // checked walks cells in child order, so b.png comes first because it is displayed first,
        // not because it was picked second.
        assertEquals(paths(WA, "b.png", "a.jpg"), checked(images));

        menu(R.id.action_save);
        assertEquals("2 Status saved succesfully", ShadowToast.getTextOfLatestToast());
        // Each copy must land in EvlaFen under its original name with identical bytes.
        for (File original : new File[]{a, b}) {
            File copy = new File(Environment.getExternalStorageDirectory(), "EvlaFen/" + original.getName());
            assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
        }
        // Saving ends the selection and clears every check mark, so a later long press starts
        // afresh.
        assertNull(StatusSelection.actionMode);
        assertEquals(Collections.emptyList(), checked(images));
    }

    @Test
    public void tapOnSelectedItemRemovesItAndTheLastRemovalEndsSelection() throws Exception {
        file(WA + "a.mp4", 1000);
        file(WA + "b.mp4", 2000);
        // A .gif is listed on the video tab, so tapping it later opens the video player.
        file(WA + "c.gif", 3000);
        AppCompatActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
        RecyclerView videos = tab(home, 0);
        String a = paths(WA, "a.mp4").get(0), b = paths(WA, "b.mp4").get(0), c = paths(WA, "c.gif").get(0);

        longPress(videos, a);
        tap(videos, b);
        // Tapping a selected cell deselects it: after long-pressing a, then tapping b and then a,
        // only b stays checked.
        tap(videos, a);
        assertEquals("1 Item", title());
        assertEquals(Collections.singletonList(b), checked(videos));
        // Removing the last picked item closes the bar rather than leaving an empty selection.
        tap(videos, b);
        assertNull(StatusSelection.actionMode);
        assertEquals(Collections.emptyList(), checked(videos));

        // With no selection open, the same kind of tap opens the file and passes its path as the
        // path extra.
        tap(videos, c);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(c, player.getStringExtra("path"));
    }

    @Test
    public void deleteAsksToConfirmThenDeletesAndTheListsRefresh() throws Exception {
        File a = file("EvlaFen/a.jpg", 1000);
        File b = file("EvlaFen/b.jpg", 2000);
        file("EvlaFen/c.png", 3000);
        file("EvlaFen/v.mp4", 3000);
        AppCompatActivity saved = start(SavedStatus.class, new Intent(app, SavedStatus.class));
        settle();
        RecyclerView images = tab(saved, 1);

        longPress(images, a.getPath());
        tap(images, b.getPath());
        // The saved screen's bar hides Save while keeping Delete.
        assertFalse(StatusSelection.actionMode.getMenu().findItem(R.id.action_save).isVisible());
        menu(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure that you want to permanently delete the selected 2 item(s)?",
                shadowOf(confirm).getMessage().toString());
        // Cancelling keeps the files and also the selection: the next menu call dereferences
        // actionMode and would throw if the selection had ended.
        click(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.exists() && b.exists());

        menu(R.id.action_delete);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("2 Files deleted succesfully", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists() || b.exists());
        assertNull(StatusSelection.actionMode);
        // Both tabs reload after a delete: the images tab keeps only c.png, and the untouched
        // videos tab still shows v.mp4.
        assertEquals(paths("EvlaFen/", "c.png"), shown(images));
        assertEquals(paths("EvlaFen/", "v.mp4"), shown(tab(saved, 0)));
    }

    @Test
    public void deleteRefreshesBothTabsOnHomeGbAndBusinessScreens() throws Exception {
        // Folders and screens pair up by index, so the home, GB and Business screens each read
        // their own folder.
        String[] folders = {WA, "GBWhatsApp/Media/.Statuses/", "WhatsApp Business/Media/.Statuses/"};
        List<Class<? extends AppCompatActivity>> screens = Arrays.asList(MainActivity.class, GBstatuses.class, BusinessStatus.class);
        for (int i = 0; i < folders.length; i++) {
            File video = file(folders[i] + "v.mp4", 1000);
            file(folders[i] + "i.jpg", 1000);
            // actionMode is static and shared by all three screens; each pass ends it with a
            // confirmed delete before the next screen starts a new selection.
            AppCompatActivity screen = start(screens.get(i), new Intent(app, screens.get(i)));
            RecyclerView videos = tab(screen, 0);

            longPress(videos, video.getPath());
            menu(R.id.action_delete);
            click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals("1 File deleted succesfully", ShadowToast.getTextOfLatestToast());
            assertEquals(Collections.emptyList(), shown(videos));
            // The empty-state view is found through the list's parent, so it must be a sibling of
            // the RecyclerView; emptying the list makes it visible.
            assertEquals(View.VISIBLE, ((View) videos.getParent()).findViewById(R.id.video_frag_empty).getVisibility());
            // Deleting the video must leave the images tab's i.jpg in place.
            assertEquals(paths(folders[i], "i.jpg"), shown(tab(screen, 1)));
        }
    }

    @Test
    public void saveCountsOnlyTheFilesCopied() throws Exception {
        File a = file(WA + "a.jpg", 1000);
        File b = file(WA + "b.jpg", 2000);
        RecyclerView images = tab(start(MainActivity.class, new Intent(app, MainActivity.class)), 1);

        longPress(images, a.getPath());
        tap(images, b.getPath());
        // b is removed after it was picked, so its copy fails and the toast counts 1 of the 2
        // selected files.
        assertTrue(b.delete());
        menu(R.id.action_save);
        assertEquals("1 Status saved succesfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOfAFileAlreadyGoneSaysSomethingWentWrong() throws Exception {
        File a = file("EvlaFen/a.jpg", 1000);
        AppCompatActivity saved = start(SavedStatus.class, new Intent(app, SavedStatus.class));
        settle();
        RecyclerView images = tab(saved, 1);

        longPress(images, a.getPath());
        menu(R.id.action_delete);
        // The file disappears between the dialog opening and the positive click, so the delete
        // itself fails.
        assertTrue(a.delete());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Something went wrong..please try again!!", ShadowToast.getTextOfLatestToast());
        // Even on failure the bar closes and the list reloads without the missing file.
        assertNull(StatusSelection.actionMode);
        assertEquals(Collections.emptyList(), shown(images));
    }

    @Test
    public void shareSendsTheSelectedFilesAndMissingWhatsAppShowsAToast() throws Exception {
        File a = file(WA + "a.jpg", 1000);
        File b = file(WA + "b.jpg", 2000);
        AppCompatActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
        RecyclerView images = tab(home, 1);

        longPress(images, a.getPath());
        tap(images, b.getPath());
        menu(R.id.action_share_whatsapp);
        Intent whatsApp = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // Streams follow the order of picking, a then b, not the display order, in which the newer
        // b comes first.
        assertEquals(Arrays.asList(uri(a), uri(b)), whatsApp.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertNull(StatusSelection.actionMode);

        // Sharing ended the selection, so this long press starts a new one that holds only b.
        longPress(images, b.getPath());
        menu(R.id.action_share_all);
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, all.getAction());
        // No package is set, so any app that handles ACTION_SEND_MULTIPLE may take this share.
        assertNull(all.getPackage());
        assertEquals(Collections.singletonList(uri(b)), all.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // From here Robolectric makes startActivity throw ActivityNotFoundException when no
        // activity resolves the Intent, which is how a missing WhatsApp is simulated.
        shadowOf(app).checkActivities(true);
        longPress(images, a.getPath());
        menu(R.id.action_share_whatsapp);
        assertEquals("WhatsApp have not been installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The failed share still closes the bar.
        assertNull(StatusSelection.actionMode);
    }

    private static Uri uri(File file) {
        // Expected provider URI: the authority, the external_files root, WA passed through
        // Uri.encode with "/" kept, and the raw file name. WA holds only letters, dots and
        // slashes, so encoding leaves it unchanged.
        return Uri.parse("content://com.evlafen.provider/external_files/" + Uri.encode(WA, "/") + file.getName());
    }

    private static String title() {
        // Valid only while a selection is open; when actionMode is null this throws
        // NullPointerException.
        return StatusSelection.actionMode.getTitle().toString();
    }

    /** Picks an entry of the multi-select bar's menu. */
    private static void menu(int id) {
        // performIdentifierAction runs the item's handler as if the user had picked it.
        StatusSelection.actionMode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The files whose cells show the check mark. */
    private static List<String> checked(RecyclerView list) {
        // Only attached children are visited, so cells scrolled out of view never count, and views
        // whose tag is not an ItemHolder are skipped.
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object holder = list.getChildAt(i).getTag();
            if (holder instanceof StatusAdapter.ItemHolder
                    && ((StatusAdapter.ItemHolder) holder).checkedIcon.getVisibility() == View.VISIBLE) {
                paths.add(((StatusAdapter.ItemHolder) holder).path);
            }
        }
        return paths;
    }

    private static void tap(RecyclerView list, String path) {
        tap(list, cell(list, path));
    }

    private static void longPress(RecyclerView list, String path) {
        View cell = cell(list, path);
        // Centre of the cell in the RecyclerView's coordinates, since getLeft and getTop are
        // relative to the parent; a cell at left 0 with width 300 gives x 150.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper past the long-press timeout, with 100 ms to spare, lets the
        // pending long-press callback fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The UP reuses the DOWN's downTime, so the two events form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View cell(RecyclerView list, String path) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            if (cell.getTag() instanceof StatusAdapter.ItemHolder && path.equals(((StatusAdapter.ItemHolder) cell.getTag()).path)) {
                return cell;
            }
        }
        // Fails with the missing path named instead of returning null, so a list that has not
        // loaded shows up clearly.
        throw new AssertionError(path + " is not shown");
    }
}
