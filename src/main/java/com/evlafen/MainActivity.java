/*
 * Hosts the app's home screen: a two-tab pager, a navigation drawer that launches sibling
 * activities, a banner ad, and an options menu with help, rate, share and settings. In onCreate it
 * first checks storage permission, and only when that is already granted attaches five Firebase
 * value listeners whose callbacks copy remote settings into the private EvlaFenPref preferences.
 * Those cached values then drive later behaviour: the update dialog, the drawer's advertisement
 * item and the store page it opens, and the rate dialog that onBackPressed may offer once the
 * session counter advanced in onCreate passes 70. onDestroy detaches the listeners again.
 */
package com.evlafen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main activity consist of two tabs and a navigation drawer.
 */

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so they hold the tabs built by the most recent onCreate of any MainActivity
     * instance; SavedStatus keeps its own fields with the same names.
     */
    public static Fragment statusesTab, savedTab;
    /**
     * Request code 124 links the request sent from checkStoragePermission to the check in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    ActionBar actionBar;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Each reference names a top-level key in the default Firebase database; nothing is read until
     * a listener is attached in onCreate.
     */
    DatabaseReference versionConfig = FirebaseDatabase.getInstance().getReference("versionCode");
    DatabaseReference adShowConfig = FirebaseDatabase.getInstance().getReference("adShow");
    /*database reference for show title*/
    DatabaseReference adShowTitleConfig = FirebaseDatabase.getInstance().getReference("adShowTitle");
    /*database reference for show package name*/
    DatabaseReference adPackageConfig = FirebaseDatabase.getInstance().getReference("adShowPackageName");
    /*database reference for rate us dialoge*/
    DatabaseReference rateUsConfig = FirebaseDatabase.getInstance().getReference("rateDialougeShow");
    /* the listeners on the references above, removed again in onDestroy */
    ValueEventListener versionListener, adShowListener, rateUsListener, adPackageListener, adShowTitleListener;
    /**
     * Static, so once onBackPressed sets it to 1 the rate dialog is not offered again until the
     * process ends, even by a new instance of this activity.
     */
    private static int rateDialogShown = 0;
    TabPagerAdapter pagerAdapter;

    private Intent buildPackageIntent(String packageName) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", packageName, getPackageName())));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        return storeIntent;
    }

    /**
     * Like buildPackageIntent, but the target comes from the adShowPackageName value cached by the
     * Firebase listener instead of this app's package name.
     */
    private Intent buildStoreIntent(String packageName) {
        Intent storeIntent;
        String adPackage = prefs.getString("adShowPackageName", "https://play.google.com/store/apps/developer?id=ExampleDeveloper");
        if ("https://play.google.com/store/apps/developer?id=ExampleDeveloper".equals(adPackage)) {
            storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adPackage));
        } else {
            storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", packageName, adPackage)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        return storeIntent;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false; any package it finds gives true.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Tries the market: scheme first and falls back to the https address only on
     * ActivityNotFoundException. Only the first is pinned to com.android.vending through
     * setPackage, so a browser can open the second.
     */
    public void openPlayStore() {
        try {
            Intent storeIntent = buildPackageIntent("market://details");
            storeIntent.setPackage("com.android.vending");
            Toast.makeText(this, "Thank You !!!", Toast.LENGTH_SHORT).show();
            startActivity(storeIntent);
        } catch (ActivityNotFoundException anfe) {

            Intent webIntent = buildPackageIntent("https://play.google.com/store/apps/details");

            Toast.makeText(this, "Thank You !!!", Toast.LENGTH_SHORT).show();
            startActivity(webIntent);
        }
    }

    /**
     * Same market-then-https fallback as openPlayStore, but for the page chosen by
     * buildStoreIntent; only the market intent is restricted to com.android.vending, so the https
     * one can open in a browser.
     */
    public void openAdvertisementStore() {
        try {
            Intent adStoreIntent = buildStoreIntent("market://details");

            adStoreIntent.setPackage("com.android.vending");
            Toast.makeText(this, "Thank You !!!", Toast.LENGTH_SHORT).show();
            startActivity(adStoreIntent);
        } catch (ActivityNotFoundException anfe) {

            Intent webIntent = buildStoreIntent("https://play.google.com/store/apps/details");
            Toast.makeText(this, "Thank You !!!", Toast.LENGTH_SHORT).show();
            startActivity(webIntent);
        }
    }
    private AdView adView;

    /**
     * Day of month, 1 to 31, read once in onCreate; the update dialog compares it with the stored
     * LastShowDate.
     */
    int currentDay;

    /**
     * Check if storage permission is granted or not from user.
     * 
     * @return True if permission is already granted otherwise it send request
     *         for permission to user.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        // Below Android M storage permission is granted at install time, so the method returns
        // true there without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the user has denied before, a cancelable dialog explains the need first and
            // only its positive button sends the request; cancelling it sends nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Permission necessary");
                alertBuilder
                        .setMessage("Storage permission is necessary to access WhatsApp statuses!!!");
                alertBuilder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                ActivityCompat
                                        .requestPermissions(
                                                MainActivity.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                permissionRequestCode);
                            }
                        });

                android.support.v7.app.AlertDialog alert = alertBuilder.create();
                alert.show();

            } else {
                // The request uses code 124, and its answer arrives asynchronously after this
                // method has already returned.
                ActivityCompat
                        .requestPermissions(
                                MainActivity.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                permissionRequestCode);

            }
            // False means the answer is still pending, so onCreate attaches no Firebase listeners
            // in this run; they are attached by a later onCreate once the permission is held.
            return false;
        } else {
            return true;
        }
    }
    /**
     * Method which show how to use dialog
     */
    public void showHowToUse(){


        AlertDialog.Builder dialog;
        // On Lollipop and later the material light alert theme is applied; older systems use the
        // default dialog theme.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        else {
            dialog = new AlertDialog.Builder(this);
        }
        dialog.setTitle("HOW TO USE").setMessage("1 - Check the Desired Status or Story in Whatsapp\n\n2 - Come back to EvlaFen App, Click on any Video or Image to View\n\n3 - Simply click the SAVE or SHARE Button !!!!!!!\n\n Status is instantly Saved/Shared!!!\n\nNOTE: EvlaFen will only load the viewed statuses of your friends").setPositiveButton("OK!", new DialogInterface.OnClickListener() {
            // The OK button only dismisses the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
                .setIcon(R.drawable.hepl_icon_how_to)
                .show();

    }
    /**
     * Back leaves normally unless all of these hold: the rate dialog has not been shown in this
     * process, the cached rateUsShowCode is 1, and SessionNumber is above 70. For example
     * SessionNumber 71 with rateUsShowCode 1 shows the dialog once, while -1 never does, since
     * onCreate only increments non-negative values and -1 therefore stays -1.
     */
    @Override
    public void onBackPressed() {
        if(rateDialogShown==1 || (prefs.getInt("rateUsShowCode", 0) != 1)|| prefs.getInt("SessionNumber",0)<=0 || prefs.getInt("SessionNumber",0)<=70){
            super.onBackPressed();
        }

        else {
            // Set before the dialog shows, so if it is dismissed without pressing a button, the
            // next Back exits normally.
            rateDialogShown = 1;
            AlertDialog.Builder dialog;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                dialog = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else{
                dialog = new AlertDialog.Builder(this);
            }

            dialog.setTitle("Share Your LOVE with us").setMessage("We need your valuable support.RATE US with 5 STAR if you enjoy Our services.It won't take more than a minute.THANK YOU for your support!").setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // RATE NOW stores -1, which stops the session counter and keeps the dialog
                    // from being offered again, then opens the store and completes the back
                    // action.
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("SessionNumber",-1);
                    prefsEditor.commit();
                    openPlayStore();
                    MainActivity.super.onBackPressed();
                }
            }).setNegativeButton("MAY BE LATER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    prefsEditor = prefs.edit();
                    // MAY BE LATER resets the counter to 30, so the dialog becomes eligible again
                    // after 41 more onCreate runs bring it from 30 to 71.
                    prefsEditor.putInt("SessionNumber",30);
                    prefsEditor.commit();
                    MainActivity.super.onBackPressed();
                }
            }).setNeutralButton("NEVER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefsEditor = prefs.edit();
                    // NEVER stores -1 like RATE NOW, but leaves without opening the store.
                    prefsEditor.putInt("SessionNumber",-1);
                    prefsEditor.commit();
                    MainActivity.super.onBackPressed();
                }
            })
                    .setIcon(R.drawable.love_icon)
                    .show();
        }

    }
    /**
     * Version code of this build, set to 8 in onCreate and compared with the remote versionCode
     * value.
     */
    private int appVersionCode;
    /**
     * prefs must be assigned before the listeners, the session counter and the drawer settings
     * read it, which is why it is loaded right after the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_select_status_type);

        /** Add title to the action bar */
        getSupportActionBar().setTitle("EvlaFen");

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        prefs = getSharedPreferences(
                "EvlaFenPref", MODE_PRIVATE);

        adView = findViewById(R.id.adView);
        // The banner stays hidden until onAdLoaded, so a failed load leaves no empty space in the
        // layout.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        /* control update dialog */

        appVersionCode = 8;

        Calendar calendar = Calendar.getInstance();
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        drawerLayout = findViewById(R.id.activity_main);
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.Open,R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toggle icon to the drawer's current state; the toggle also
        // receives action bar presses through onOptionsItemSelected.
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        navigationView = findViewById(R.id.nv);
        navigationView.setVisibility(View.VISIBLE);
        // Home is marked checked here and again in onResume, because the other drawer entries open
        // separate activities rather than changing this screen.
        navigationView.setCheckedItem(R.id.navigation_home);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                switch(item.getItemId()){
                    case R.id.navigation_home:
                        if(drawerLayout.isDrawerOpen(Gravity.START)){
                            drawerLayout.closeDrawer(Gravity.START);
                        }
                        return true;
                    case R.id.navigation_gb_statuses:
                        // Before leaving for another screen, StatusSelection's action mode is
                        // finished, selectionMode turned off and selectedPaths cleared, so no
                        // selection carries over.
                        if(StatusSelection.actionMode != null){
                            StatusSelection.actionMode.finish();
                            StatusSelection.selectionMode = false;
                            StatusSelection.selectedPaths.clear();

                        }
                        boolean gbInstalled = isPackageInstalled("com.gbwhatsapp");
                        // A missing app only produces a toast; GBstatuses still opens.
                        if(!gbInstalled){
                            Toast.makeText(MainActivity.this,"GB WhatsApp is not installed", Toast.LENGTH_SHORT).show();
                        }
                        intent = new Intent(MainActivity.this,GBstatuses.class);
                        startActivity(intent);
                        return true;
                    case R.id.navigation_Business_statuses:
                        if(StatusSelection.actionMode != null){
                            StatusSelection.actionMode.finish();
                            StatusSelection.selectionMode = false;
                            StatusSelection.selectedPaths.clear();

                        }
                        boolean businessInstalled = isPackageInstalled("com.whatsapp.w4b");
                        // As with GB WhatsApp, a missing app only produces a toast and
                        // BusinessStatus still opens.
                        if(!businessInstalled){
                            Toast.makeText(MainActivity.this,"WhatsApp Business is not installed", Toast.LENGTH_SHORT).show();
                        }
                        intent = new Intent(MainActivity.this,BusinessStatus.class);
                        startActivity(intent);
                        return true;
                    case R.id.navigation_saved_statuses:
                        if(StatusSelection.actionMode != null){
                            StatusSelection.actionMode.finish();
                            StatusSelection.selectionMode = false;
                            StatusSelection.selectedPaths.clear();

                        }
                        intent = new Intent(MainActivity.this,SavedStatus.class);
                        startActivity(intent);
                        return true;
                    case R.id.navigation_advertisement:
                        // The store opens in its own task, so the drawer is closed and Home
                        // checked again here to leave this screen as it was.
                        openAdvertisementStore();
                        if(drawerLayout.isDrawerOpen(Gravity.START)){
                            drawerLayout.closeDrawer(Gravity.START);
                        }
                        if(navigationView!= null){
                            navigationView.setCheckedItem(R.id.navigation_home);
                        }
                        return true;
                    // Any other item is reported as handled and does nothing.
                    default:
                        return true;
                }

            }
        });
        PreferenceManager
                .getDefaultSharedPreferences(this);

        ViewPager viewPager = findViewById(R.id.viewpager);
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Tab order follows list order: the statuses tab first, then the saved tab.
        statusesTab = GalleryFragment2.newInstance();
        savedTab = new ImageListFragment();
        fragments.add(statusesTab);
        fragments.add(savedTab);
        // The permission check runs before the listeners; when it returns false the request or
        // explanation dialog proceeds on its own and none of the five listeners is attached in
        // this run.
        boolean permission = checkStoragePermission();
        if(permission)
    {versionListener = versionConfig.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int versionCode;
                // addValueEventListener stays attached until onDestroy, so this runs again on every
                // remote change, not just once. An absent value changes nothing.
                Object versionValue = dataSnapshot.getValue(Integer.class);
                if (versionValue == null) return;

                versionCode = (((Integer)versionValue).intValue());
                prefsEditor = prefs.edit();
                // The fetched code is written and then read back, so updatedVersionCode equals
                // versionCode at this point.
                prefsEditor.putInt("VERSIONcode",versionCode);
                prefsEditor.commit();
                int updatedVersionCode = prefs.getInt("VERSIONcode",0);
                int lastDisplayDay = prefs.getInt("LastShowDate",0);
                // The dialog shows only when the remote code exceeds 8, the day of month is a
                // multiple of 3, and it was not already shown today. For example remote 9 on day
                // 12 with LastShowDate 9 shows it and stores 12, so a further remote change on day
                // 12 stays silent.
                if(appVersionCode < updatedVersionCode && currentDay%3==0 && (lastDisplayDay!= currentDay)) {
                    // LastShowDate is stored before the dialog appears, so the once-a-day rule
                    // holds whichever button the user presses.
                    prefsEditor.putInt("LastShowDate",currentDay);
                    prefsEditor.commit();
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Update available")
                            .setMessage("New version of this application available...click UPDATE to upgrade now? ")
                            .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // UPDATE opens this app's store page; Remind Later only closes
                                    // the dialog.
                                    openPlayStore();
                                }
                            })
                            .setNegativeButton("Remind Later", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }if(permission)
    {adShowListener = adShowConfig.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int adShowCode;
                // A missing adShow value returns early and keeps the previously cached code.
                Object adShowValue = dataSnapshot.getValue(Integer.class);
                if (adShowValue == null) return;

                adShowCode = (((Integer)adShowValue).intValue());
                prefsEditor = prefs.edit();
                // adShowCode 1 makes the advertisement drawer item visible, read when onCreate
                // runs again.
                prefsEditor.putInt("adShowCode",adShowCode);
                prefsEditor.commit();
            }


            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }if(permission) {
            rateUsListener = rateUsConfig.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    int rateUsCode;
                    Object rateUsValue = dataSnapshot.getValue(Integer.class);
                    if (rateUsValue == null) return;

                    rateUsCode = (((Integer) rateUsValue).intValue());
                    prefsEditor = prefs.edit();
                    // rateUsShowCode 1 is one of the conditions onBackPressed needs before it
                    // offers the rate dialog.
                    prefsEditor.putInt("rateUsShowCode", rateUsCode);
                    prefsEditor.commit();
                }


                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }if(permission) {
            adPackageListener = adPackageConfig.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String packageName;
                    Object packageValue = dataSnapshot.getValue(String.class);

                    packageName = ((String)packageValue);
                    prefsEditor = prefs.edit();
                    // buildStoreIntent reads this cached string when the advertisement item is
                    // chosen.
                    prefsEditor.putString("adShowPackageName", packageName);
                    prefsEditor.commit();
                }


                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }if(permission) {
            adShowTitleListener = adShowTitleConfig.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String adTitle;
                    Object adTitleValue = dataSnapshot.getValue(String.class);

                    adTitle = (((String) adTitleValue));
                    prefsEditor = prefs.edit();
                    // The cached title becomes the advertisement item's label on a later onCreate;
                    // until one is cached the label is Try Our New Apps.
                    prefsEditor.putString("adShowTitle", adTitle);
                    prefsEditor.commit();
                }


                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }
        // Counts this onCreate as one session, so the first run on an empty prefs file stores 1; a
        // negative value, written by RATE NOW or NEVER, is left unchanged.
        if((prefs.getInt("SessionNumber",0) >=0)) {
            int sess = prefs.getInt("SessionNumber", 0);
            prefsEditor = prefs.edit();
            prefsEditor.putInt("SessionNumber", (sess + 1));
            prefsEditor.commit();
        }
        // Reads the cached adShowCode, so a value the listener stores after this point reaches the
        // menu only on a later onCreate; any value other than 1 hides the item.
        if(prefs.getInt("adShowCode",0)==1){
            if(navigationView!=null) {
                navigationView.getMenu().findItem(R.id.navigation_advertisement).setVisible(true);
            }
        }else{
            if(navigationView!=null){
                navigationView.getMenu().findItem(R.id.navigation_advertisement).setVisible(false);
            }
        }
        if(navigationView!=null){
            navigationView.getMenu().findItem(R.id.navigation_advertisement).setTitle(prefs.getString("adShowTitle","Try Our New Apps"));
        }
        // Creates the EvlaFen folder at the root of external storage, with any missing parents,
        // when it does not exist yet.
        File appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/EvlaFen");
        if(!appFolder.exists()){
            appFolder.mkdirs();
        }
        // The adapter receives the two-tab list built above, and setupWithViewPager creates the
        // tabs from its pages.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        TabLayout tabs = findViewById(R.id.sliding_tabs);
        tabs.setupWithViewPager(viewPager);
        actionBar = getSupportActionBar();

    }

    /**
     * The menu resource is shared with SavedStatus; the home item is hidden here and shown there.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_home);
        menuItem.setVisible(false);
        return true;
    }

    /**
     * The drawer toggle sees each item first, so a press on the action bar's home button opens or
     * closes the drawer before the switch runs. menu_home and menu_how_to break out of the switch
     * and reach the final return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(drawerToggle.onOptionsItemSelected(item)){
            return true;
        }else

        switch (item.getItemId()) {
            case R.id.menu_home:
                break;
            case R.id.menu_how_to:
                showHowToUse();
                break;
            case R.id.menu_rate_us:
                openPlayStore();
                return true;
            case R.id.menu_share:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "EvlaFen");
                    intent.putExtra(
                            Intent.EXTRA_TEXT,
                            "\n*EvlaFen* \n\nSimply *ASSISTING* you to *DOWNLOAD*  all your friends WhatsApp status and *SHARE* them \n\nDownload it for *FREE* from Google playstore: \n\nhttps://play.google.com/store/apps/details?id="
                                    + this.getPackageName() + " \n\n");
                    // The chooser lets the user pick the target app; any exception while launching
                    // is caught and the item still counts as handled.
                    startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception e) {
                }

                Log.v("shareBUTTON", "ClikkilOooOoO");
                return true;
            case R.id.settings:
                Intent intent =  new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // The tabs' own requests are handed on to them; only code 124 is handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Both storage permissions start as granted and only those present in the results are
            // overwritten. With permissions {WRITE} and results {DENIED} the WRITE entry becomes
            // denied and the toast shows; an empty result array, as when the request is
            // interrupted, leaves both granted and shows nothing.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Initial
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                    PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    PackageManager.PERMISSION_GRANTED);
            // Fill with results
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Some Permission is Denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs after onCreate and again each time the user returns from a screen opened through the
     * drawer, the menu or the store.
     */
    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Notify the adapter that data set has changed
         */
        if (pagerAdapter != null) {
            // Makes the pager query its adapter again whenever this screen comes back to the
            // front.
            pagerAdapter.notifyDataSetChanged();
        }
        // The drawer is closed and Home re-checked so a return from a drawer destination shows the
        // home state.
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
        }
        if(navigationView!= null) {
            navigationView.setCheckedItem(R.id.navigation_home);
        }
        Log.v("datasetchangedd", "FROm ONRESUME");
    }

    @Override
    protected void onDestroy() {
        // The listeners are attached together, and only with the permission (see onCreate).
        if (versionListener != null) {
            // Removing the listeners stops callbacks that would keep writing prefs and building
            // dialogs for this destroyed activity.
            versionConfig.removeEventListener(versionListener);
            adShowConfig.removeEventListener(adShowListener);
            rateUsConfig.removeEventListener(rateUsListener);
            adPackageConfig.removeEventListener(adPackageListener);
            adShowTitleConfig.removeEventListener(adShowTitleListener);
        }
        super.onDestroy();
    }

}
