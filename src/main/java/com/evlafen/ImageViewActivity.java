/*
 * Shows a list of image files in a full-screen swipeable pager and lets the user save a copy to
 * external storage, share it, send it to WhatsApp, or delete it. The launching intent supplies the
 * file list, the starting page and a mode that decides whether saving or deleting is offered. The
 * pager listener records the file on screen, and the click handlers act on that record. Google and
 * Facebook interstitials are shown on back presses and resumes, paced by counters in AdCounter
 * that both handlers read and reset. Two Firebase values, cached in shared preferences, decide
 * whether a banner loads and which interstitial network is tried first.
 */
package com.evlafen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class ImageViewActivity extends FragmentActivity {

    /**
     * Starting page from the intent, read as one-based because onCreate passes position-1 to the
     * pager.
     */
    int position;
    String path;
    ArrayList<String> filePaths;
    ImagePagerAdapter pageAdapter;
    CustomViewPager viewPager;
    /**
     * Written only by the pager's scroll callback and read by the click handlers, so each action
     * applies to the page the pager last reported.
     */
    int currentPosition;
    String currentFilePath;
    /**
     * 0 shows the save buttons and hides delete; any other value shows delete and hides save.
     */
    private int activityType;
    ImageView downloadIcon,shareIcon,whatsappIcon,deleteIcon;
    TextView downloadText,shareText,whatsappText,deleteText;
    /**
     * The listeners attached to these two references are kept in fields so onDestroy can detach
     * them.
     */
    DatabaseReference bannerKeyVal = FirebaseDatabase.getInstance().getReference("requestBannerAd");
    DatabaseReference fbKeyVal = FirebaseDatabase.getInstance().getReference("FBImageAdShow");
    ValueEventListener bannerKeyValListener, fbKeyValListener;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AdRequest bannerAdRequest;
    private AdView adView;
    /**
     * Read once in onCreate; a later Firebase change is only written to preferences, so it takes
     * effect the next time the activity is created.
     */
    private int fbAdEnabled;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_view);

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_image_original));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Loading a fresh ad after each close keeps one ready for the next back press or resume
        // check.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The Firebase listeners below write to this same file, which is how their values carry
        // over to later launches.
        prefs = getSharedPreferences("EvlaFenPref", Context.MODE_PRIVATE);
        fbAdEnabled = prefs.getInt("requestFBAdImage", 0);

        fbInterstitialAd = new com.facebook.ads.InterstitialAd(ImageViewActivity.this, "YOUR_FB_PLACEMENT_ID");
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbInterstitialAd.loadAd();

        adView = (AdView) findViewById(R.id.adView2);
        // The banner stays hidden until the listener's onAdLoaded() callback makes it visible.
        adView.setVisibility(View.GONE);
        bannerAdRequest = new AdRequest.Builder().build();

        // Each new value is saved to preferences and then read back, so the banner decision uses
        // the stored copy.
        bannerKeyValListener = bannerKeyVal.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An absent value requests no banner.
                Integer requestBannerAdKeyVal = dataSnapshot.getValue(Integer.class);
                if (requestBannerAdKeyVal == null) return;

                prefsEditor = prefs.edit();
                prefsEditor.putInt("requestBannerAdImage",requestBannerAdKeyVal);
                prefsEditor.commit();

                // For example, a remote value of 1 is stored as 1 and loadAd runs; a value of 0
                // stores 0, so the banner is never requested and stays hidden.
                int requestBannerAdPref = prefs.getInt("requestBannerAdImage",0);

                if(requestBannerAdPref!=0)
                    adView.loadAd(bannerAdRequest);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Only stores the value; fbAdEnabled keeps what onCreate read, so the network order
        // changes on the next launch.
        fbKeyValListener = fbKeyVal.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The stored value must be a number; an absent value gives null and changes
                // nothing.
                Integer requestFBAdKeyVal = dataSnapshot.getValue(Integer.class);
                if (requestFBAdKeyVal == null) return;

                prefsEditor = prefs.edit();
                prefsEditor.putInt("requestFBAdImage",requestFBAdKeyVal);
                prefsEditor.commit();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Set after the banner listener is registered, but before any banner can load, since
        // loading waits for a Firebase callback.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adView.setVisibility(View.VISIBLE);
            }
        });

        appContext = this.getApplicationContext();

        // Without extras filePaths stays null and the adapter is built with null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path");
            filePaths = extras.getStringArrayList("pathoffiles");
            position = extras.getInt("position");
            activityType = extras.getInt("activityType");
        }

        Log.v("ethittaa","@mainactivity");

        viewPager = (CustomViewPager) findViewById(R.id.viewpager_image2);

        viewPager.setClickable(true);
        pageAdapter = new ImagePagerAdapter(getSupportFragmentManager(),filePaths);
        viewPager.setAdapter(pageAdapter);

        Log.v("Position1",""+position);
        // An extra of 3 opens pager index 2.
        viewPager.setCurrentItem(position-1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPx) {
                // ViewPager passes the index of the leftmost visible page, so mid-swipe this
                // points at the page on the left until the next page settles.
                currentFilePath = filePaths.get(position);
                currentPosition = position;
                Log.v("Position2",""+position);
                Log.v("@viewpage", ""+position);
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        downloadIcon = (ImageView)findViewById(R.id.download_icon);
        downloadText = (TextView)findViewById(R.id.download_text);
        shareIcon = (ImageView)findViewById(R.id.share_icon);
        shareText  = (TextView)findViewById(R.id.share_text);
        whatsappIcon = (ImageView)findViewById(R.id.whatsapp_icon);
        whatsappText = (TextView)findViewById(R.id.whatsapp_text);
        deleteIcon = (ImageView)findViewById(R.id.delete_icon);
        deleteText = (TextView)findViewById(R.id.delete_text);

        // Saving and deleting are never offered together.
        if(activityType==0){
            deleteIcon.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            downloadText.setVisibility(View.GONE);
        }

        // Icon and label of each action share one listener, which tells them apart by view id.
        downloadIcon.setOnClickListener(clickListener);
        downloadText.setOnClickListener(clickListener);
        shareIcon.setOnClickListener(clickListener);
        shareText.setOnClickListener(clickListener);
        whatsappIcon.setOnClickListener(clickListener);
        whatsappText.setOnClickListener(clickListener);
        deleteIcon.setOnClickListener(clickListener);
        deleteText.setOnClickListener(clickListener);

    }

    /**
     * Creates missing parent folders and the target file, copies the whole source over it, then
     * asks the media scanner to index the copy. Exceptions from any step reach the caller; the
     * channels are closed either way.
     */
    public static void copyFile(File sourceFile, File destFile,Context context) throws IOException {
        if(!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies source.size() bytes starting at offset 0 of the destination, replacing any
            // earlier copy.
            destination.transferFrom(source, 0, source.size());
            // The scan is labelled image/png whatever the file's real type, so gallery apps can
            // list the new copy.
            MediaScannerConnection.scanFile(context,new String[] { destFile.getPath() },new String[] { "image/png" }, null);
            Log.v("pathhh",destFile.getPath());
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    //copy method, false when the copy failed
    public static boolean copyPath(String src, String dst, Context context) {
        try {
            File srcPath = new File(src);
            // The copy keeps the source's name inside dst, e.g. src /a/b.png and dst /x give
            // /x/b.png; a folder /a/d gives /x/d, and its children are copied into /x/d.
            File dstPath = new File(dst, srcPath.getName());
            if (srcPath.isDirectory()) {
                // If the listing comes back null, the length read throws inside the try and the
                // method returns false.
                String files [] = srcPath.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    copyPath(new File(srcPath, files[i]).getPath(), dstPath.getPath(),context);
                }
            } else {
                //dstPath is where to paste the file and srcPath is current location of file
                copyFile(srcPath,dstPath,context);
            }
        } catch(Exception e) {
            // Failures are printed and reported to the caller as false.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Each action reads currentFilePath, so it works on the file of the page the pager last
     * reported.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Uri uri;
            Intent intent;
            File file;

            switch(view.getId()) {
                case R.id.download_icon:
                    // copyPath catches its own exceptions and returns false for a failed copy.
                    boolean saved = copyPath(currentFilePath,Environment.getExternalStorageDirectory().getAbsolutePath()+"/EvlaFen",appContext);
                    Toast.makeText(getApplicationContext(), saved ? "Status saved succesfully" : "Something went wrong..please try again!!", Toast.LENGTH_SHORT).show();
                    break;
                // Same save as the icon case, with the same toast.
                case R.id.download_text:
                    boolean savedText = copyPath(currentFilePath,Environment.getExternalStorageDirectory().getAbsolutePath()+"/EvlaFen",appContext);
                    Toast.makeText(getApplicationContext(), savedText ? "Status saved succesfully" : "Something went wrong..please try again!!", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.share_icon:
                    intent = new Intent(Intent.ACTION_SEND);
                    file = new File(currentFilePath);

                    // Below Android N a plain file URI is sent; from N on, a content URI from
                    // FileProvider is used instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(file);
                    } else {
                        // FileProvider only resolves this authority if a provider with the same
                        // name is declared in the manifest and its paths cover the file.
                        uri = FileProvider.getUriForFile(ImageViewActivity.this, "com.evlafen.provider", file);
                    }

                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "Share with"));
                    break;
                case R.id.share_text:
                    intent = new Intent(Intent.ACTION_SEND);
                    file = new File(currentFilePath);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(file);
                    } else {
                        uri = FileProvider.getUriForFile(ImageViewActivity.this, "com.evlafen.provider", file);
                    }

                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "Share with"));
                    break;
                case R.id.whatsapp_icon:
                    Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                    File fileWhatsapp = new File(currentFilePath);
                    Uri uriWhatsapp;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uriWhatsapp = Uri.fromFile(fileWhatsapp);
                    } else {
                        uriWhatsapp = FileProvider.getUriForFile(ImageViewActivity.this, "com.evlafen.provider", fileWhatsapp);
                    }

                    whatsappIntent.setType("image/png");
                    // Restricting the intent to this package skips the chooser; if the package is
                    // missing, startActivity throws.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, uriWhatsapp);

                    try {
                        startActivity(whatsappIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast toast4 = Toast.makeText(getApplicationContext(), "WhatsApp have not been installed", Toast.LENGTH_LONG);
                        toast4.show();
                    }
                    break;
                // Same WhatsApp send as the icon case.
                case R.id.whatsapp_text:
                    Intent whatsappTextIntent = new Intent(android.content.Intent.ACTION_SEND);
                    File whatsappTextFile = new File(currentFilePath);
                    Uri whatsappTextUri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        whatsappTextUri = Uri.fromFile(whatsappTextFile);
                    } else {
                        whatsappTextUri  = FileProvider.getUriForFile(ImageViewActivity.this, "com.evlafen.provider", whatsappTextFile);
                    }

                    whatsappTextIntent.setType("image/png");
                    whatsappTextIntent.setPackage("com.whatsapp");
                    whatsappTextIntent.putExtra(Intent.EXTRA_STREAM, whatsappTextUri);

                    try {
                        startActivity(whatsappTextIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast toast4 = Toast.makeText(getApplicationContext(), "WhatsApp have not been installed", Toast.LENGTH_LONG);
                        toast4.show();
                    }
                    break;
                case R.id.delete_icon:
                    // The file is removed only when the user picks YES; NO and dismissing the
                    // dialog leave it in place.
                    new AlertDialog.Builder(ImageViewActivity.this)
                            .setTitle("Delete")
                            .setMessage("Are you sure that you want to permanently delete the Status?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The code treats -10 as a failed delete and any other value
                                    // as the number of items left.
                                    int remainingCount = pageAdapter.deleteItem(currentPosition);
                                    if(remainingCount!=-10) {
                                        Toast.makeText(appContext, "Status deleted succesfully", Toast.LENGTH_SHORT).show();
                                        Log.v("Position4", "" + remainingCount);
                                        if(remainingCount==0){
                                            // With nothing left, the activity closes through
                                            // onBackPressed, so this exit also counts toward the
                                            // back-press ad.
                                            ImageViewActivity.this.onBackPressed();
                                        }
                                    } else {
                                        Toast.makeText(appContext, "Something went wrong..please try again!!", Toast.LENGTH_SHORT).show();
                                    }
                                }})
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing, go back to screen
                                }
                            }).show();
                    // Logs the starting page from the intent, not the page that was deleted.
                    Log.v("Position3", ""+position);
                    break;
                case R.id.delete_text:
                    // Same confirmation and delete as the icon case.
                    new AlertDialog.Builder(ImageViewActivity.this)
                            .setTitle("Delete")
                            .setMessage("Are you sure that you want to permanently delete the Status?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    int remainingCount = pageAdapter.deleteItem(currentPosition);
                                    if(remainingCount!=-10) {
                                        Toast.makeText(appContext, "Status deleted succesfully", Toast.LENGTH_SHORT).show();
                                        Log.v("Position4", "" + remainingCount);
                                        if(remainingCount==0){
                                            ImageViewActivity.this.onBackPressed();
                                        }
                                    } else {
                                        Toast.makeText(appContext, "Something went wrong..please try again!!", Toast.LENGTH_SHORT).show();
                                    }
                                }})
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing, go back to screen
                                }
                            }).show();
                    break;
            }
        }
    };

    // Shows an interstitial on every third back press; the preferred network depends on fbAdEnabled
    @Override
    public void onBackPressed() {
        // The counter is static in AdCounter, so presses in other screens that use it count toward
        // the same cycle.
        AdCounter.backPressCount++;

        if(fbAdEnabled==0) {
            if (AdCounter.backPressCount % 3 == 0) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // Setting 4 means the next resume raises it to 5, so the resume check cannot
                    // fire again until the count reaches 8.
                    AdCounter.resumeCount = 4;
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated()) {
                    fbInterstitialAd.show();
                    AdCounter.resumeCount = 4;
                } else {
                    // Undoing the increment keeps the count on a multiple of 3 minus one, e.g. 3
                    // becomes 2 again, so the next press retries the ad.
                    AdCounter.backPressCount--;
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

            }
        } else {
            // Same cycle as above, but the Facebook ad is tried first.
            if (AdCounter.backPressCount % 3 == 0) {
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated()) {
                    fbInterstitialAd.show();
                    AdCounter.resumeCount = 4;
                } else if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    AdCounter.resumeCount = 4;
                } else {
                    AdCounter.backPressCount--;
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }

        Log.v("@imageviewactivity","onbackpressed");

        // Always runs, whether or not an ad was shown, so the back press is never swallowed.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook ad and detaches both Firebase listeners so their callbacks no
        // longer reach this destroyed activity.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        bannerKeyVal.removeEventListener(bannerKeyValListener);
        fbKeyVal.removeEventListener(fbKeyValListener);
        super.onDestroy();
    }

    // Shows an interstitial on every fourth resume; the preferred network depends on fbAdEnabled
    @Override
    protected void onResume() {
        // Static and shared like the back-press counter, so resumes of other screens that use it
        // count toward the same cycle.
        AdCounter.resumeCount++;

        if(fbAdEnabled==0) {
            if (AdCounter.resumeCount % 4 == 0) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // Setting 3 means the next back press raises it to 4, so the back-press ad
                    // waits until the count reaches 6.
                    AdCounter.backPressCount = 3;
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated()) {
                    fbInterstitialAd.show();
                    AdCounter.backPressCount = 3;
                } else {
                    // Unlike onBackPressed the count is not undone, so a missed ad waits for four
                    // more resumes.
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        } else {
            if (AdCounter.resumeCount % 4 == 0) {
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated()) {
                    fbInterstitialAd.show();
                    AdCounter.backPressCount = 3;
                } else if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    AdCounter.backPressCount = 3;
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }

        // Runs after the ad check, whether or not an ad was shown.
        super.onResume();
    }
}
