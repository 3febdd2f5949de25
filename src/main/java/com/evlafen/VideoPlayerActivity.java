/*
 * Plays a list of video files full screen from the item named in the launch extras, and lets the
 * user move between items, share one, send it to WhatsApp, and either copy it to an EvlaFen folder
 * or delete it. The position and currentPath fields are the shared state: next/previous, the
 * completion listener and the delete dialog move them, and the share, copy and delete actions read
 * them. Back presses and resumes bump AdCounter and show an AdMob or Facebook interstitial, in an
 * order set by a flag that a Firebase listener mirrors into preferences.
 */
package com.evlafen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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

public class VideoPlayerActivity extends AppCompatActivity {
    /**
     * Zero-based index of the playing item in paths; each navigation step moves it, then rolls it
     * back if it leaves the range 0 to size-1.
     */
    int position;
    /**
     * Video file paths from the launch extras; the delete actions remove entries from this list in
     * place.
     */
    ArrayList<String> paths;
    MediaController mediaController;
    Context context;
    VideoView videoView;
    /**
     * URI string of the first video played; later videos are played from paths instead.
     */
    String path;
    /**
     * Each action has an icon and a text view, and both trigger the same work through
     * clickListener.
     */
    ImageView downloadIcon,shareIcon,whatsappIcon,deleteIcon;
    TextView downloadText,shareText,whatsappText,deleteText;
    LinearLayout anchorLayout;
    /**
     * File path of the video on screen, kept equal to paths.get(position) by each navigation step;
     * share, WhatsApp and copy read it.
     */
    String currentPath;
    /**
     * 0 shows the download controls and hides delete; any other value does the reverse.
     */
    private int activityType;

    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Copy of the requestFBAdVideo preference taken in onCreate; 0 means AdMob is tried first, any
     * other value means Facebook first.
     */
    private int fbAdVideoRequest;
    /**
     * Realtime Database node holding that flag; the listener attached in onCreate mirrors it into
     * preferences and onDestroy detaches it.
     */
    DatabaseReference fbAdShowRef=FirebaseDatabase.getInstance().getReference("FBVideoAdShow");
    ValueEventListener adShowListener;


    @Override
    public void onBackPressed() {

        // Counts toward an ad every third press. From the starting value 2 the first press makes 3
        // and tries to show an ad; a shown ad sets resumeCount to 4, so the next resume makes 5
        // and does not show a second one.
        AdCounter.backPressCount++;
        // Only the order of the two networks differs between the branches; the counting and the
        // fallback are the same.
        if(fbAdVideoRequest==0){
        if(AdCounter.backPressCount%3==0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                AdCounter.resumeCount=4;
            } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()
                    && !fbInterstitialAd.isAdInvalidated()) {
                fbInterstitialAd.show();
                AdCounter.resumeCount=4;
            } else {
                // Undoing the increment keeps the count just below a multiple of 3, so the next
                // press tries again: 3 drops to 2 and the next press makes 3 once more.
                AdCounter.backPressCount--;
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }}else{
            if(AdCounter.backPressCount%3==0) {
                 if(fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()
                        && !fbInterstitialAd.isAdInvalidated()){
                    fbInterstitialAd.show();
                     AdCounter.resumeCount=4;
                }else if(interstitialAd.isLoaded()){
                     interstitialAd.show();
                     AdCounter.resumeCount=4;
                }else{
                     AdCounter.backPressCount--;
                    Log.d("TAG", "The interstitial wasn't loaded yet.");

                }
                }
        }
        Log.v("@VideoPlayerActivity","onbackpressed");
        // Runs whether or not an ad was shown, so the activity still closes behind the
        // interstitial.
        super.onBackPressed();
    }



    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_video_player);
        // Loading starts at once so the ad may be ready by the first back press or resume.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_video_original));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The listener's onAdClosed callback issues a fresh load on the same InterstitialAd object each
        // time it fires.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
        context = this;
        prefs= getSharedPreferences("EvlaFenPref", Context.MODE_PRIVATE);
        // Read only here, so a value written later by the Firebase listener takes effect the next
        // time this activity is created.
        fbAdVideoRequest = prefs.getInt("requestFBAdVideo",0);
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this,"YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        // Every callback is empty, so the Facebook ad is not reloaded after being shown or after a
        // load error; only the loadAd call below requests it.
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

        // Remote flag deciding whether the Facebook interstitial is tried first
        adShowListener = fbAdShowRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // commit writes synchronously, so the value is on disk before the listener
                // returns. An absent value changes nothing.
                Integer showFbInterstitial = dataSnapshot.getValue(Integer.class);
                if (showFbInterstitial == null) return;
                prefsEditor = prefs.edit();
                prefsEditor.putInt("requestFBAdVideo",showFbInterstitial);
                prefsEditor.commit();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path");
            paths = extras.getStringArrayList("pathoffiles");
            // The launch position is one-based: a value of 1 selects paths.get(0).
            position = extras.getInt("position")-1;
            Log.v("posotion 1",""+position);
            currentPath = paths.get(position);
            activityType = extras.getInt("activityType");
        }
        downloadIcon = (ImageView) findViewById(R.id.download_icon_video);
        downloadText = (TextView)findViewById(R.id.download_text_video);
        shareIcon = (ImageView) findViewById(R.id.share_icon_video);
        shareText = (TextView) findViewById(R.id.share_text_video);
        whatsappIcon = (ImageView) findViewById(R.id.whatsapp_icon_video);
        whatsappText = (TextView) findViewById(R.id.whatsapp_text_video);
        anchorLayout = (LinearLayout) findViewById(R.id.video_view_anchor);
        deleteIcon = (ImageView)findViewById(R.id.delete_icon_video);
        deleteText = (TextView)findViewById(R.id.delete_text_video);
        if(activityType == 0) {
            deleteIcon.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.VISIBLE);
        }else{
            deleteIcon.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            downloadText.setVisibility(View.GONE);
        }
        // clickListener is a field initialiser, so it already exists when onCreate assigns it
        // here; one listener serves every control and dispatches on the view id.
        downloadIcon.setOnClickListener(clickListener);
        downloadText.setOnClickListener(clickListener);
        shareIcon.setOnClickListener(clickListener);
        shareText.setOnClickListener(clickListener);
        whatsappIcon.setOnClickListener(clickListener);
        whatsappText.setOnClickListener(clickListener);
        deleteIcon.setOnClickListener(clickListener);
        deleteText.setOnClickListener(clickListener);
        mediaController= new MediaController(this);
        videoView = (VideoView) findViewById(R.id.videoview2);
        // The first video comes from the path extra, not from paths.get(position).
        Uri uri= Uri.parse(path);
        videoView.setVideoURI(uri);
        // The first listener is next and the second previous. Each moves position, plays the item
        // there and shows the controller for 5000 ms; past either end it steps back and stays put,
        // e.g. with 3 paths, next at position 2 makes 3, fails the size check and returns to 2.
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("posotion 2",""+position);
                VideoPlayerActivity.this.position++;
                Log.v("posotion 3",""+position);
                if(VideoPlayerActivity.this.position < paths.size()){
                    currentPath = paths.get(VideoPlayerActivity.this.position);
                    Uri uri = Uri.parse(paths.get(VideoPlayerActivity.this.position));
                    videoView.setVideoURI(uri);
                    mediaController.show(5000);
                    videoView.start();
                    Log.v("posotion 4",""+position);
                }else{
                    VideoPlayerActivity.this.position--;
                    currentPath = paths.get(VideoPlayerActivity.this.position);
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At position 0 this makes -1, fails the check and is restored to 0 without
                // restarting playback.
                VideoPlayerActivity.this.position--;
                if(position >=0){
                    currentPath = paths.get(VideoPlayerActivity.this.position);
                    Uri uri = Uri.parse(paths.get(VideoPlayerActivity.this.position));
                    videoView.setVideoURI(uri);
                    mediaController.show(5000);
                    videoView.start();
                }else{
                    VideoPlayerActivity.this.position++;
                    currentPath = paths.get(VideoPlayerActivity.this.position);
                }
            }
        });
        // Anchoring to the layout places the controller over that view; tapping the anchor also
        // toggles it through clickListener.
        mediaController.setAnchorView(findViewById(R.id.video_view_anchor));
        videoView.setMediaController(mediaController);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Toggles the controller on each touch event delivered; returning false leaves the
                // event unconsumed so VideoView's own touch handling still runs.
                if(mediaController != null){
                    if(mediaController.isShowing()){
                        mediaController.hide();
                    }else{
                        mediaController.show(5000);
                    }
                }
                return false;
            }
        });
        anchorLayout.setOnClickListener(clickListener);
        videoView.start();
        // When a video ends the next one plays on its own; after the last one position stays on it
        // and nothing restarts.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
              VideoPlayerActivity.this.position++;
                Log.v("posotion 3",""+position);
                if(VideoPlayerActivity.this.position < paths.size()){
                    currentPath = paths.get(VideoPlayerActivity.this.position);
                    Uri uri = Uri.parse(paths.get(position));
                    videoView.setVideoURI(uri);
                    videoView.start();
                    Log.v("posotion 4",""+position);
                }else{
                    VideoPlayerActivity.this.position--;
                    currentPath = paths.get(VideoPlayerActivity.this.position);
                }

            }
        });
    }

    /**
     * Dispatches on view id; the icon and text cases for one action do the same work.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.v("clikkitttaaaa","download icon");
            switch (view.getId()){
                case R.id.share_icon_video:
                    // Pausing first stops the video playing on behind the chooser.
                    videoView.pause();
                    Intent share;
                    share = new Intent(android.content.Intent.ACTION_SEND);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setType("video/*");
                        android.net.Uri videoUri = FileProvider.getUriForFile(VideoPlayerActivity.this, "com.evlafen.provider", new File(currentPath));
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(share, "Share with"));
                    } else {
                        share.setType("video/*");
                        Uri uri = Uri.fromFile(new File(currentPath));
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, "Share with"));
                    }
                    break;
                case R.id.share_text_video:
                    videoView.pause();
                    Intent share2;
                    share2 = new Intent(android.content.Intent.ACTION_SEND);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share2.setType("video/*");
                        Uri videoUri = FileProvider.getUriForFile(VideoPlayerActivity.this, "com.evlafen.provider", new File(currentPath));
                        share2.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(share2, "Share with"));
                    } else {
                        share2.setType("video/*");
                        Uri uri = Uri.fromFile(new File(currentPath));
                        share2.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share2, "Share with"));
                    }
                    break;
                case R.id.whatsapp_icon_video:
                    videoView.pause();
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    File originalfile = new File(currentPath);
                    Uri whatsPathUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        whatsPathUri = FileProvider.getUriForFile(VideoPlayerActivity.this, "com.evlafen.provider", originalfile);
                    } else {
                        whatsPathUri = Uri.fromFile(originalfile);
                    }
                    whatsappIntent.setType("video/*");
                    // Limiting the intent to the WhatsApp package makes startActivity throw
                    // ActivityNotFoundException when it is not installed, which the catch turns
                    // into a toast.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM,whatsPathUri);
                    try{
                        startActivity(whatsappIntent);
                        break;
                    }catch (ActivityNotFoundException e){
                        Toast toast1 = Toast.makeText(getApplicationContext(),"WhatsApp have not been installed",Toast.LENGTH_LONG);
                        toast1.show();
                    }
                    break;
                case R.id.whatsapp_text_video:
                    videoView.pause();
                    Intent whatsappIntent2 = new Intent(Intent.ACTION_SEND);
                    File originalfile2 = new File(currentPath);
                    Uri whatsPathUri2;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        whatsPathUri2 = FileProvider.getUriForFile(VideoPlayerActivity.this, "com.evlafen.provider", originalfile2);
                    } else {
                        whatsPathUri2 = Uri.fromFile(originalfile2);
                    }
                    whatsappIntent2.setType("video/*");
                    whatsappIntent2.setPackage("com.whatsapp");
                    whatsappIntent2.putExtra(Intent.EXTRA_STREAM,whatsPathUri2);
                    try{
                        startActivity(whatsappIntent2);
                        break;
                    }catch (ActivityNotFoundException e){
                        Toast toast1 = Toast.makeText(getApplicationContext(),"WhatsApp have not been installed",Toast.LENGTH_LONG);
                        toast1.show();
                    }
                    break;
                case R.id.download_icon_video:
                    // Copies into EvlaFen on external storage, keeping the file name. copyPath
                    // catches its own exceptions and returns false for a failed copy.
                    boolean saved = copyPath(currentPath,Environment.getExternalStorageDirectory().getAbsolutePath()+"/EvlaFen",context);
                    Toast.makeText(context,saved ? "Status saved succesfully" : "Something went wrong..please try again!!", Toast.LENGTH_SHORT).show();
                    Log.v("clikkitttaaaa","download icon");
                    break;
                // Same copy as the icon case, with the toast built from the application context.
                case R.id.download_text_video:
                    boolean savedText = copyPath(currentPath,Environment.getExternalStorageDirectory().getAbsolutePath()+"/EvlaFen",context);
                    Toast toast2 = Toast.makeText(getApplicationContext(),savedText ? "Status saved succesfully" : "Something went wrong..please try again!!",Toast.LENGTH_SHORT);
                    toast2.show();
                    break;
                // Same show/hide toggle as the video's touch listener, with a 5000 ms timeout.
                case R.id.video_view_anchor:
                    if(mediaController != null){
                        if(mediaController.isShowing()){
                            mediaController.hide();
                        }else{
                            mediaController.show(5000);
                        }
                    }
                    break;
                case R.id.delete_icon_video:
                    new AlertDialog.Builder(VideoPlayerActivity.this).setTitle("Delete")
                            .setMessage("Are you sure that you want to permanently delete the Status?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    // position here is the activity's field, so the dialog acts on
                                    // whichever item is showing when YES is pressed.
                                    File fileToBeDeleted = new File(paths.get(position));
                                    // If the delete fails nothing changes: the list, position and
                                    // playback stay as they were.
                                    if (fileToBeDeleted.delete()) {
                                        // remove(int) removes by index, so the next item slides
                                        // into position; if the last item went, position steps
                                        // back, e.g. deleting index 2 of 3 leaves size 2 and
                                        // position 1.
                                        paths.remove(position);
                                        // When the list empties, onBackPressed closes the player,
                                        // and that call also counts toward the back-press ad.
                                        if (paths.size() != 0) {
                                            if (position == paths.size())
                                                position--;
                                            currentPath = paths.get(position);
                                            Uri uri = Uri.parse(paths.get(position));
                                            videoView.setVideoURI(uri);
                                            videoView.start();
                                        } else
                                            onBackPressed();
                                    }
                                }

                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                    break;
                case R.id.delete_text_video:
                    new AlertDialog.Builder(VideoPlayerActivity.this).setTitle("Delete")
                            .setMessage("Are you sure that you want to permanently delete the Status?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same deletion and repositioning as the icon case.
                                    File fileToBeDeleted = new File(paths.get(position));
                                    if(fileToBeDeleted.delete()) {
                                        paths.remove(position);
                                        if(paths.size()!=0) {
                                            if (position == paths.size())
                                                position--;
                                            currentPath = paths.get(position);
                                            Uri uri = Uri.parse(paths.get(position));
                                            videoView.setVideoURI(uri);
                                            videoView.start();
                                        }else
                                            onBackPressed();
                                    }
                                }

                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    break;
            }
        }
    };
    /**
     * Counts toward an ad every fourth resume, with network order set by fbAdVideoRequest.
     * resumeCount starts at 2, so the first resume makes 3 and the second makes 4 and tries to
     * show one. A shown ad sets backPressCount to 3, so the next back press makes 4 and shows
     * nothing. Unlike onBackPressed, a resume with no ad loaded keeps the count.
     */
    protected void onResume() {
        AdCounter.resumeCount++;
        if (fbAdVideoRequest == 0) {
            if(AdCounter.resumeCount%4==0) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    AdCounter.backPressCount=3;
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()
                        && !fbInterstitialAd.isAdInvalidated()) {
                    fbInterstitialAd.show();
                    AdCounter.backPressCount=3;
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }else {
            if(AdCounter.resumeCount%4==0) {
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()
                        && !fbInterstitialAd.isAdInvalidated()) {
                    fbInterstitialAd.show();
                    AdCounter.backPressCount=3;
                } else if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    AdCounter.backPressCount=3;
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }
        // Moves playback to 1 ms each time the activity comes back to the front.
        videoView.seekTo(1);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener registered in onCreate so it stops writing preferences on behalf
        // of a destroyed activity.
        fbAdShowRef.removeEventListener(adShowListener);
        super.onDestroy();
    }
    /**
     * Copies src into dst under the same name. A directory is copied recursively as a subfolder of
     * dst. Any exception is caught and printed, and the result is false.
     */
    public static boolean copyPath(String src, String dst, Context context) {
        try {
            File srcPath = new File(src);
            // The destination keeps the source's name: copying /a/b.mp4 to /x/EvlaFen gives
            // /x/EvlaFen/b.mp4.
            File dstPath = new File(dst, srcPath.getName());

            // A directory /a/d with child c is copied by calling copyPath with /a/d/c and
            // /x/EvlaFen/d, recreating d under dst.
            if (srcPath.isDirectory()) {
                String files[] = srcPath.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    copyPath(new File(srcPath, files[i]).getPath(), dstPath.getPath(), context);
                }
            } else {
                copyFile(srcPath, dstPath, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies one file's bytes into destFile, creating missing parent folders, then asks the media
     * scanner to index the copy as video/mp4. IOExceptions reach the caller, and copyPath turns
     * them into false.
     */
    public static void copyFile(File sourceFile, File destFile, Context context)
            throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        // FileOutputStream truncates an existing file, so an earlier copy with the same name is
        // overwritten.
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Transfers from position 0 up to the source size at the moment of the call.
            destination.transferFrom(source, 0, source.size());
            // Registers the new file with the media store so gallery apps can list it; the null
            // callback means the scan is not awaited.
            MediaScannerConnection.scanFile(context,new String[]{destFile.getPath()},new String[]{"video/mp4"},null);
            Log.v("pathhh",destFile.getPath());
        } finally {
            // Closing each channel also closes its stream, and the finally block closes both even
            // when the copy throws.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
}
