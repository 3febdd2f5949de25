/*
 * Shows a second two-tab screen on the same layout as the main activity, with the navigation
 * drawer locked closed so the pager and options menu are its only navigation. onCreate hides the
 * banner ad until it loads and fills the pager with a VideoGalleryFragment tab followed by an
 * AsyncGalleryFragment tab; onResume asks the adapter to refresh each time the screen returns. The
 * options menu matches the main activity's, except that its home item is visible and acts as Back.
 */
package com.evlafen;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavedStatus extends AppCompatActivity {
    /**
     * Static and separate from MainActivity's fields of the same names; each onCreate here
     * replaces them.
     */
    public static Fragment statusesTab, savedTab;
    /**
     * Request code that onRequestPermissionsResult matches before reading the results.
     */
    private final int permissionRequestCode = 124;
    private DrawerLayout drawerLayout;
    ActionBar actionBar;
    TabPagerAdapter pagerAdapter;
    /**
     * Same as MainActivity's version: appends this app's package name as the id query to baseUrl
     * and adds flags so the store page opens as its own task and is not kept in history.
     */
    private Intent buildPackageIntent(String baseUrl) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", baseUrl, getPackageName())));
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
     * Tries the market: scheme, then falls back to https on ActivityNotFoundException. Only the
     * first is pinned to com.android.vending, so a browser can open the second.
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
     * Shows the same usage dialog as MainActivity, with the material light alert theme on Lollipop
     * and later and an OK button that only dismisses it.
     */
    public void showHowToUse(){


        AlertDialog.Builder dialog;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        else {
            dialog = new AlertDialog.Builder(this);
        }
        dialog.setTitle("HOW TO USE").setMessage("1 - Check the Desired Status or Story in Whatsapp\n\n2 - Come back to EvlaFen App, Click on any Video or Image to View\n\n3 - Simply click the SAVE or SHARE Button !!!!!!!\n\n Status is instantly Saved/Shared!!!\n\nNOTE: EvlaFen will only load the viewed statuses of your friends").setPositiveButton("OK!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
                .setIcon(R.drawable.hepl_icon_how_to)
                .show();

    }
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_select_status_type);
        // The layout is shared with MainActivity; the title marks which screen is shown.
        getSupportActionBar().setTitle("Saved Status");
        adView = (AdView) findViewById(R.id.adView);
        // Hidden until onAdLoaded makes it visible, so a failed load leaves no gap.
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
         drawerLayout = findViewById(R.id.activity_main);
        // The layout contains the drawer, but locked closed it cannot be opened by swiping on this
        // screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ViewPager viewPager = findViewById(R.id.viewpager);
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Pager order follows list order: VideoGalleryFragment first, AsyncGalleryFragment second.
        statusesTab = new VideoGalleryFragment();
        savedTab = new AsyncGalleryFragment();
        fragments.add(statusesTab);
        fragments.add(savedTab);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        TabLayout tabs = findViewById(R.id.sliding_tabs);
        tabs.setupWithViewPager(viewPager);
        actionBar = getSupportActionBar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_home);
        // Unlike MainActivity, the home item is visible here and returns to the previous screen
        // through onBackPressed.
        menuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_home:
                onBackPressed();
                return true;
            case R.id.menu_how_to:
                showHowToUse();
                return true;
            case R.id.menu_rate_us:
                openPlayStore();
                return true;
            case R.id.menu_share:
                // Sends a text with this app's store link through a chooser; exceptions while
                // launching are caught and the item still counts as handled.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "EvlaFen");
                    intent.putExtra(
                            Intent.EXTRA_TEXT,
                            "\n*EvlaFen* \n\nSimply *ASSISTING* you to *DOWNLOAD*  all your friends WhatsApp status and *SHARE* them \n\nDownload it for *FREE* from Google playstore: \n\nhttps://play.google.com/store/apps/details?id="
                                    + this.getPackageName() + " \n\n");
                    startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception e) {
                }

                Log.v("shareBUTTON", "ClikkilOooOoO");
                return true;
            case R.id.settings:
                Intent intent =  new Intent(SavedStatus.this, SettingsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The tabs' own requests are handed on to them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Both entries start as granted and only permissions present in the results overwrite
            // them, so an empty result array, as when a request is interrupted, shows no toast,
            // while a denied READ_EXTERNAL_STORAGE result shows it.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Initial
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                    PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CHANGE_NETWORK_STATE,
                    PackageManager.PERMISSION_GRANTED);
            // Fill with results
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || perms.get(Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Some Permission is Denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Notify the adapter that data set has changed
         */
        if (pagerAdapter != null) {
            // Lets the pager refresh its pages whenever the screen comes back to the front.
            pagerAdapter.notifyDataSetChanged();
        }
        Log.v("datasetchangedd", "FROm ONRESUME");
    }

}
