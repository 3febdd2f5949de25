/*
 * Shows a two-tab screen titled "Business Statuses". onCreate fills a pager with a VideoFragment
 * and a VideoListFragment, hides a banner ad until it loads, and locks the side drawer shut. The
 * options menu leads to back navigation, a how-to dialog, a store rating link, a text share
 * chooser and the settings screen. Permission results for request code 124 are checked against two
 * permissions, and each onResume tells the pager adapter that its data may have changed.
 */
package com.evlafen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessStatus extends android.support.v7.app.AppCompatActivity {


    /**
     * Request code checked in onRequestPermissionsResult; results with any other code only go to
     * super.
     */
    private final int permissionRequestCode = 124;

    android.support.v7.app.ActionBar actionBar;

    /**
     * These fields are static, so each onCreate replaces the fragment that every reader of them
     * sees. They become the pager's pages 0 and 1.
     */
    public static android.support.v4.app.Fragment videoFragment;
    public static android.support.v4.app.Fragment videoListFragment;
    TabPagerAdapter  pagerAdapter ;
    private AdView adView;
    private DrawerLayout drawerLayout;

    private Intent buildIntent(String urlPrefix) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("%s?id=%s", new Object[]{urlPrefix, getPackageName()})));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * Tries the market: link first. An ActivityNotFoundException switches to the https link, which
     * any app that opens it, such as a browser, may handle.
     */
    public void rateUs() {
        try {
            Intent intent = buildIntent("market://details");
            intent.setPackage("com.android.vending");
            Toast.makeText(this, "Thank You !!!", Toast.LENGTH_SHORT).show();
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = buildIntent("https://play.google.com/store/apps/details");
            Toast.makeText(this, "Thank You !!!", Toast.LENGTH_SHORT).show();
            startActivity(intent);
        }
    }

    public void showHowToDialog() {
        AlertDialog.Builder builder;
        // The Material light alert theme exists only from Lollipop on; older devices get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("HOW TO USE").setMessage("1 - Check the Desired Status or Story in Whatsapp\n\n2 - Come back to EvlaFen App, Click on any Video or Image to View\n\n3 - Simply click the SAVE or SHARE Button !!!!!!!\n\n Status is instantly Saved/Shared!!!\n\nNOTE: EvlaFen will only load the viewed statuses of your friends").setPositiveButton("OK!", new DialogInterface.OnClickListener() {
            // Empty on purpose: an AlertDialog's positive button dismisses the dialog by itself.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(R.drawable.hepl_icon_how_to).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_select_status_type);
        getSupportActionBar().setTitle("Business Statuses");
        adView = (AdView) findViewById(R.id.adView);
        // Stays GONE until the listener's onAdLoaded() callback makes it visible.
        adView.setVisibility(View.GONE);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });


        // Locked closed, the drawer can't be swiped open.
        drawerLayout = findViewById(R.id.activity_main);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ViewPager pager = findViewById(R.id.viewpager);

        // List order is page order: the video fragment is tab 0 and the list fragment tab 1, and
        // setCurrentItem(0) opens on the first. TabLayout then builds its tabs from the adapter
        // set on this pager.
        List<android.support.v4.app.Fragment> fragments = new ArrayList<>();

        videoFragment = new VideoFragment();
        videoListFragment = new VideoListFragment();

        fragments.add(videoFragment);
        fragments.add(videoListFragment);


        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        ((TabLayout) findViewById(R.id.sliding_tabs)).setupWithViewPager(pager);
        this.actionBar = getSupportActionBar();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // menu_home is made visible; onOptionsItemSelected turns it into a back press.
        menu.findItem(R.id.menu_home).setVisible(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true to consume the click; unknown ids fall through to super.
        switch (item.getItemId()) {
            case R.id.menu_home:
                onBackPressed();
                return true;
            case R.id.menu_how_to:
                showHowToDialog();
             return true;
            case R.id.menu_rate_us:
                rateUs();
                return true;
            case R.id.menu_share:
                // Sends plain text naming the app with a store link built from getPackageName().
                // Any exception while starting the chooser is caught, and the item still counts as
                // handled.
                try {
                    Intent i = new Intent("android.intent.action.SEND");
                    i.setType("text/plain");
                    i.putExtra("android.intent.extra.SUBJECT", "EvlaFen");
                    i.putExtra("android.intent.extra.TEXT", "\n*EvlaFen* \n\nSimply *ASSISTING* you to *DOWNLOAD*  all your friends WhatsApp status and *SHARE* them \n\n" +
                            "Download it for *FREE* from Google playstore: \n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n");
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
                Log.v("shareBUTTON", "ClikkilOooOoO");
                return true;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
           // The tabs' own requests are handed on to them.
           super.onRequestPermissionsResult(requestCode, permissions, grantResults);
           // Both watched permissions start as granted, so one missing from the result arrays
           // never raises the toast. Example: permissions [READ_EXTERNAL_STORAGE] with
           // grantResults [PERMISSION_DENIED] overwrite that entry with -1. That differs from
           // PERMISSION_GRANTED (0), so the toast shows.
           Map<String,Integer> perms = new HashMap<>();
        perms.put( "android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
        perms.put( "android.permission.CHANGE_NETWORK_STATE", PackageManager.PERMISSION_GRANTED);

        if( requestCode == permissionRequestCode ){

            // Pairs each permission with the result at the same index; the platform passes both
            // arrays in matching order.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (perms.get("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                    || perms.get("android.permission.CHANGE_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this,"Some Permission is Denied",Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, for example back from settings or the share
        // chooser. The call makes the pager re-query the positions of its pages.
        if(pagerAdapter != null){
            pagerAdapter.notifyDataSetChanged();
        }
        Log.v("datasetchangedd","FROm ONRESUME");


    }


}
