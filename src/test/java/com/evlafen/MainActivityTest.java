/*
 * Starts MainActivity through its launch Intent on the storage, permissions and settings that
 * AppTest prepares. It then checks what the home screen, and the screens it opens, show and start.
 * Launches within one test share the preferences file, so counters such as SessionNumber carry
 * from one launch to the next. AppTest resets static state only between tests, and several tests
 * use this to check what a later launch does. Helpers find drawer entries among NavigationView's
 * laid-out rows, drive the drawer's slide, and assert menus and store Intents.
 */
package com.evlafen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen (jobs 1-6): tabs, storage permission, remote settings, rate dialog, menus, drawer. */
public class MainActivityTest extends AppTest {
    /**
     * The app's own store page; assertStore also requires the Play Store package on the Intent.
     */
    private static final String STORE = "market://details?id=com.evlafen";

    @Test
    public void homeListsWhatsAppStatusesInVideosAndImagesTabs() throws Exception {
        // Two video files (mp4, gif) and three images (jpg, png, jpeg), so each tab has content.
        file("WhatsApp/Media/.Statuses/a.mp4", 1000);
        file("WhatsApp/Media/.Statuses/b.gif", 2000);
        file("WhatsApp/Media/.Statuses/c.jpg", 3000);
        file("WhatsApp/Media/.Statuses/d.png", 4000);
        file("WhatsApp/Media/.Statuses/e.jpeg", 5000);

        MainActivity home = launch();

        assertEquals("EvlaFen", home.getSupportActionBar().getTitle());
        DrawerLayout drawer = home.findViewById(R.id.activity_main);
        // The toolbar's home button opens the drawer; slide finishes its animation before the
        // check.
        shadowOf(home).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Images", tabs.getTabAt(1).getText());
        assertEquals(2, cells(home, R.id.recyclerView_video));
        assertEquals(3, cells(home, R.id.recyclerView_image));
        assertEquals(View.GONE, home.findViewById(R.id.video_frag_empty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.image_frag_empty).getVisibility());
        // Launching creates the app's EvlaFen folder on storage.
        assertTrue(new File(storage(), "EvlaFen").isDirectory());
        // The first launch counts 1 from an absent value.
        assertEquals(1, prefs().getInt("SessionNumber", 0));
    }

    @Test
    public void homeShowsTheEmptyImageWithoutStatuses() {
        MainActivity home = launch();

        // An empty list still has its header row, so cells gives 0.
        assertEquals(0, cells(home, R.id.recyclerView_video));
        assertEquals(0, cells(home, R.id.recyclerView_image));
        assertEquals(View.VISIBLE, home.findViewById(R.id.video_frag_empty).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.image_frag_empty).getVisibility());
    }

    @Test
    public void launchCounterGrowsFromZeroAndStaysAtMinusOne() {
        launch();
        launch();
        assertEquals(2, prefs().getInt("SessionNumber", 0));

        // -1 marks the counter as stopped, and later launches leave it there.
        prefs().edit().putInt("SessionNumber", -1).commit();
        launch();
        assertEquals(-1, prefs().getInt("SessionNumber", 0));
    }

    @Test
    public void storagePermissionIsAskedOnLaunchAndRemoteSettingsWait() throws Exception {
        file("WhatsApp/Media/.Statuses/a.mp4", 1000);
        file("WhatsApp/Media/.Statuses/c.jpg", 3000);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        database("{\"versionCode\":8,\"adShow\":1,\"adShowTitle\":\"Our Games\","
                + "\"adShowPackageName\":\"com.example.games\",\"rateDialougeShow\":1}");

        // Built by hand rather than through launch, so the same controller can pause and resume
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        MainActivity home = controller.get();

        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // The mask keeps the low 16 bits, which hold the code the activity passed.
        assertEquals(124, shadowOf(home).getLastRequestedPermission().requestCode & 0xffff);
        // Only the system request appears; no dialog is shown on this launch, though settings are
        // set.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resuming with the permission granted loads both lists without a new launch.
        controller.resume();
        idle();
        assertEquals(1, cells(home, R.id.recyclerView_video));
        assertEquals(1, cells(home, R.id.recyclerView_image));
        // A later launch still lacks the advertisement entry, so the settings were not stored
        // during the launch that waited.
        assertNull(drawerEntry(launch(), R.id.navigation_advertisement));
    }

    @Test
    public void withoutThePermissionNoListLoadsAndALaunchAfterADenialShowsTheRationale() throws Exception {
        file("WhatsApp/Media/.Statuses/a.mp4", 1000);
        file("WhatsApp/Media/.Statuses/c.jpg", 3000);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        // Without the permission, neither list gets an adapter.
        assertNull(((RecyclerView) first.get().findViewById(R.id.recyclerView_video)).getAdapter());
        assertNull(((RecyclerView) first.get().findViewById(R.id.recyclerView_image)).getAdapter());
        // Reports a denial directly, as the system would after its dialog.
        first.get().onRequestPermissionsResult(124, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        first.pause().stop().destroy();

        // Set after the first denial, as the system reports once the user has said no, so the next
        // launch explains before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        launch();
        assertEquals("Permission necessary", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void rationaleDialogAfterADenialAsksFromItsButton() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        MainActivity home = launch();

        // With the rationale due, the launch shows the dialog instead of requesting.
        assertNull(shadowOf(home).getLastRequestedPermission());
        android.support.v7.app.AlertDialog rationale =
                (android.support.v7.app.AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Permission necessary",
                ((TextView) rationale.findViewById(R.id.alertTitle)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The request comes only from the dialog's button.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deniedPermissionReportedToHomeShowsAToast() {
        MainActivity home = launch();

        // Only a denied result toasts; a granted one for the same code is silent.
        home.onRequestPermissionsResult(124, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());

        home.onRequestPermissionsResult(124, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteAdvertisementEntryShowsFromTheNextLaunchAndStaysOffline() throws Exception {
        database("{\"versionCode\":8,\"adShow\":1,\"adShowTitle\":\"Our Games\","
                + "\"adShowPackageName\":\"com.example.games\",\"rateDialougeShow\":0}");
        // The settings fetched on this launch show only from the next launch on.
        assertNull(drawerEntry(launch(), R.id.navigation_advertisement));

        MainActivity home = launch();
        NavigationMenuItemView entry = drawerEntry(home, R.id.navigation_advertisement);
        assertEquals("Our Games", entryText(entry));
        entry.performClick();
        idle();
        // The entry opens the store page of the package the settings name.
        assertStore("market://details?id=com.example.games", shadowOf(home).getNextStartedActivity());
        assertEquals("Thank You !!!", ShadowToast.getTextOfLatestToast());

        // Offline, the entry still comes from what the earlier launch stored.
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
        assertEquals("Our Games", entryText(drawerEntry(launch(), R.id.navigation_advertisement)));

        // A tree without the keys keeps the stored entry rather than clearing it.
        database("{}");
        assertNotNull(drawerEntry(launch(), R.id.navigation_advertisement));
    }

    @Test
    public void updateDialogOnEveryThirdDayOnceThatDay() throws Exception {
        database("{\"versionCode\":9,\"adShow\":0,\"adShowTitle\":\"\","
                + "\"adShowPackageName\":\"\",\"rateDialougeShow\":0}");

        // The day is injected rather than read from the calendar, so the test behaves the same on
        // any date.
        MainActivity home = launchOnDay(9);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(update).getTitle());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStore(STORE, shadowOf(home).getNextStartedActivity());

        // A second launch on day 9 and one on day 10 add no dialog, so the count stays 1.
        launchOnDay(9);
        launchOnDay(10);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        database("{\"versionCode\":8,\"adShow\":0,\"adShowTitle\":\"\","
                + "\"adShowPackageName\":\"\",\"rateDialougeShow\":0}");
        // With versionCode lowered to 8, day 12 shows no dialog either.
        launchOnDay(12);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogOnBackAfter71LaunchesRateNow() throws Exception {
        database("{\"versionCode\":8,\"adShow\":0,\"adShowTitle\":\"\","
                + "\"adShowPackageName\":\"\",\"rateDialougeShow\":1}");
        // The launch raises 70 to 71, past 70, so back shows the rate dialog.
        prefs().edit().putInt("SessionNumber", 70).commit();
        MainActivity home = launch();

        home.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share Your LOVE with us", shadowOf(rate).getTitle());
        // Back opens the dialog instead of closing the screen.
        assertFalse(home.isFinishing());
        assertEquals("MAY BE LATER", rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("NEVER", rate.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        assertEquals("RATE NOW", rate.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Rating stops the counter at -1, then opens the store and closes home.
        assertEquals(-1, prefs().getInt("SessionNumber", 0));
        assertStore(STORE, shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateDialogNeedsTheRemoteFlagAndMoreThan70LaunchesAndShowsOncePerProcess() throws Exception {
        database("{\"versionCode\":8,\"adShow\":0,\"adShowTitle\":\"\","
                + "\"adShowPackageName\":\"\",\"rateDialougeShow\":0}");
        // 80 launches would be enough, so only the flag's 0 keeps the dialog away.
        prefs().edit().putInt("SessionNumber", 80).commit();
        assertBackFinishesWithoutDialog(launch());

        database("{\"versionCode\":8,\"adShow\":0,\"adShowTitle\":\"\","
                + "\"adShowPackageName\":\"\",\"rateDialougeShow\":1}");
        // 69 becomes 70 on launch, which is not more than 70, so no dialog appears.
        prefs().edit().putInt("SessionNumber", 69).commit();
        assertBackFinishesWithoutDialog(launch());

        // This launch makes 71 and shows the dialog.
        MainActivity home = launch();
        home.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // MAY BE LATER sets the counter back to 30 instead of stopping it.
        assertEquals(30, prefs().getInt("SessionNumber", 0));
        assertTrue(home.isFinishing());

        // There are enough launches again, but the dialog has already shown in this process, a
        // flag AppTest clears only between tests.
        prefs().edit().putInt("SessionNumber", 80).commit();
        assertBackFinishesWithoutDialog(launch());
    }

    @Test
    public void rateDialogNeverStopsTheLaunchCounter() throws Exception {
        database("{\"versionCode\":8,\"adShow\":0,\"adShowTitle\":\"\","
                + "\"adShowPackageName\":\"\",\"rateDialougeShow\":1}");
        // 75 becomes 76 on launch, past 70.
        prefs().edit().putInt("SessionNumber", 75).commit();
        MainActivity home = launch();

        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        // NEVER stops the counter like RATE NOW but opens no store.
        assertEquals(-1, prefs().getInt("SessionNumber", 0));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
    }

    @Test
    public void optionsMenuOnHome() {
        MainActivity home = launch();

        assertMenu(home, false);
    }

    @Test
    public void optionsMenuOnTheThreeStatusScreensAndHomeGoesBack() {
        MainActivity home = launch();
        int[] entries = {R.id.navigation_gb_statuses, R.id.navigation_Business_statuses,
                R.id.navigation_saved_statuses};

        for (int entry : entries) {
            AppCompatActivity screen = openFromDrawer(home, entry);
            assertMenu(screen, true);
            shadowOf(screen).clickMenuItem(R.id.menu_home);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void rateUsWithoutTheStoreAppOpensTheStorePageInABrowser() {
        MainActivity home = launch();
        // The screens are opened first, while starts are not yet checked against installed
        // activities.
        List<AppCompatActivity> screens = Arrays.asList(home, openFromDrawer(home, R.id.navigation_gb_statuses),
                openFromDrawer(home, R.id.navigation_Business_statuses), openFromDrawer(home, R.id.navigation_saved_statuses));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evlafen"));
        installHandler(web, "com.browser", "com.browser.Browser");
        // With checking on, the store Intent pinned to the Play Store package finds no activity,
        // so the fallback runs.
        shadowOf(app).checkActivities(true);

        for (AppCompatActivity screen : screens) {
            shadowOf(screen).clickMenuItem(R.id.menu_rate_us);
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(web.getDataString(), started.getDataString());
            // The web Intent names no package, so any browser can take it.
            assertNull(started.getPackage());
        }
    }

    @Test
    public void drawerOpensGbBusinessAndSavedStatuses() {
        MainActivity home = launch();

        assertEquals("GB Statuses", openFromDrawer(home, R.id.navigation_gb_statuses)
                .getSupportActionBar().getTitle());
        // The GB and Business screens toast when their app is missing; Saved Status does not, so
        // there are two toasts in total.
        assertEquals("GB WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals("Business Statuses", openFromDrawer(home, R.id.navigation_Business_statuses)
                .getSupportActionBar().getTitle());
        assertEquals("WhatsApp Business is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals("Saved Status", openFromDrawer(home, R.id.navigation_saved_statuses)
                .getSupportActionBar().getTitle());
        assertEquals(2, ShadowToast.shownToastCount());

        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        // With the business app installed, its screen opens without a toast.
        shadowOf(app.getPackageManager()).installPackage(business);
        openFromDrawer(home, R.id.navigation_Business_statuses);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private MainActivity launch() {
        // The launch Intent resolves to the app's launcher activity, as a tap on its icon would.
        return start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Launches home as if the calendar showed the given day of month (MainActivity reads it in onCreate). */
    private MainActivity launchOnDay(int day) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
        // Set after create and before start, so code from onStart on sees the chosen day.
        controller.get().currentDay = day;
        // postCreate gets no saved state, as on a fresh start.
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller.get();
    }

    /** Lets the drawer's slide run to its end (Robolectric draws no frames, which would call computeScroll). */
    private static void slide(DrawerLayout drawer) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once the clock has moved a second, a single computeScroll puts the drawer at its final
        // position.
        drawer.computeScroll();
        idle();
    }

    private SharedPreferences prefs() {
        // The app's preferences file, read directly to check the counters the activity stores.
        return app.getSharedPreferences("EvlaFenPref", 0);
    }

    private static File storage() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    /** Grid cells of a tab; the grid's first row is a header. */
    private static int cells(Activity activity, int recyclerId) {
        // An adapter is required; a list left without one for lack of permission throws here.
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount() - 1;
    }

    private static NavigationMenuItemView drawerEntry(Activity activity, int id) {
        // NavigationView's first child is the RecyclerView of menu rows; only rows already laid
        // out can be found.
        RecyclerView list = (RecyclerView) ((NavigationView) activity.findViewById(R.id.nv)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof NavigationMenuItemView
                    && ((NavigationMenuItemView) child).getItemData().getItemId() == id) {
                return (NavigationMenuItemView) child;
            }
        }
        // Null means the entry is absent or not laid out, which tests use to assert that an entry
        // is hidden.
        return null;
    }

    private static String entryText(NavigationMenuItemView entry) {
        return ((TextView) entry.findViewById(R.id.design_menu_item_text)).getText().toString();
    }

    private static AppCompatActivity openFromDrawer(MainActivity home, int id) {
        // The entry must exist; a missing one throws before any click.
        drawerEntry(home, id).performClick();
        idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The started Intent names the screen's class, which is then built as a real activity.
        return (AppCompatActivity) start(classOf(intent), intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class the Intent names but the test cannot load fails the test.
            throw new AssertionError(e);
        }
    }

    /** The four entries everywhere, Home only on the sub-screens; each entry does its part. */
    private static void assertMenu(AppCompatActivity screen, boolean homeShown) {
        // The menu is read from the activity's toolbar, and only visible items are compared, in
        // order.
        Menu menu = ((Toolbar) screen.findViewById(R.id.action_bar)).getMenu();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i).getTitle().toString());
            }
        }
        assertEquals(homeShown ? Arrays.asList("Home", "How to use", "Rate us", "Share app", "Settings")
                : Arrays.asList("How to use", "Rate us", "Share app", "Settings"), shown);

        // Counting dialogs before and after checks that How to use adds exactly one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(screen).clickMenuItem(R.id.menu_how_to);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("HOW TO USE", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(screen).clickMenuItem(R.id.menu_rate_us);
        assertStore(STORE, shadowOf(screen).getNextStartedActivity());

        // Share goes through a chooser whose inner SEND carries the store link in its text.
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.evlafen"));

        shadowOf(screen).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertStore(String uri, Intent intent) {
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
        // The store Intent is pinned to the Play Store app, so without that app the start fails
        // and the screens fall back to the web page.
        assertEquals("com.android.vending", intent.getPackage());
    }

    private static void assertBackFinishesWithoutDialog(MainActivity home) {
        // Compares the latest dialog before and after back; they are the same object, or both
        // null, when back shows nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
