/*
 * Checks the video player as the status and saved lists open it. The tests cover which file plays
 * first, stepping with the controller's next and previous buttons and on playback completion, and
 * the save, share, WhatsApp and delete actions with their toasts, dialogs and closing. Each test
 * opens the player from a list through openFirst or tap, or directly with the Intent that
 * playerIntent builds. The last tests pass JSON to database and read AdCounter's static counts;
 * both ad networks here never fill an ad, so back presses only move the counts and finish.
 */
package com.evlafen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerActivityTest extends AppTest {

    @Test
    public void tappedVideoPlaysStepsOnAndSavesAndShares() throws Exception {
        File older = file("WhatsApp/Media/.Statuses/old.mp4", 1000);
        File newer = file("WhatsApp/Media/.Statuses/new.mp4", 2000);
        MainActivity main = start(MainActivity.class, new Intent());
        VideoPlayerActivity player = openFirst(main, R.id.recyclerView_video, VideoPlayerActivity.class);
        ShadowVideoView video = shadowOf(player.videoView);
        // The first cell is the newer file, and it plays first.
        assertEquals(newer.getPath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Delete is hidden when the player comes from the status list.
        assertEquals(View.GONE, player.findViewById(R.id.delete_icon_video).getVisibility());

        // On a device VideoView hands itself to its controller once the player opens the file.
        player.mediaController.setMediaPlayer(player.videoView);
        // next and prev are the framework's own ids for the controller's arrow buttons, looked up
        // by name through the system Resources.
        View next = player.mediaController.findViewById(Resources.getSystem().getIdentifier("next", "id", "android"));
        View previous = player.mediaController.findViewById(Resources.getSystem().getIdentifier("prev", "id", "android"));
        // The list is new then old: next moves to old, and the previous clicks below end back on
        // new.
        next.performClick();
        assertEquals(older.getPath(), video.getVideoURIString());
        next.performClick(); // past either end the player stays where it is
        previous.performClick();
        assertEquals(newer.getPath(), video.getVideoURIString());
        previous.performClick();
        // Finishing playback also advances, from new to old; at the last video a second completion
        // leaves old playing.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(older.getPath(), video.getVideoURIString());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(older.getPath(), video.getVideoURIString());

        // Save copies the video now playing, old.mp4, not the one the player opened with.
        player.findViewById(R.id.download_icon_video).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "EvlaFen/old.mp4");
        assertArrayEquals(Files.readAllBytes(older.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Status saved succesfully", ShadowToast.getTextOfLatestToast());

        // Icon and label run separate handlers; the label shares here, the icon sends to WhatsApp.
        player.findViewById(R.id.share_text_video).performClick();
        // The started Intent is a chooser whose EXTRA_INTENT holds the ACTION_SEND, as
        // Intent.createChooser builds it.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI of the playing file under the app's provider
        // authority.
        assertEquals(FileProvider.getUriForFile(app, "com.evlafen.provider", older), shared);

        // From here an Intent that no activity resolves makes startActivity throw, so the WhatsApp
        // share reports the missing app and starts nothing.
        shadowOf(app).checkActivities(true);
        player.findViewById(R.id.whatsapp_icon_video).performClick();
        assertEquals("WhatsApp have not been installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());

        // Once installWhatsApp has run, the same click starts an Intent aimed at com.whatsapp that
        // carries the URI the chooser shared.
        ImageViewActivityTest.installWhatsApp(app, "video/*");
        player.findViewById(R.id.whatsapp_icon_video).performClick();
        Intent whatsapp = shadowOf(player).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(shared, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapAtTheTopEdgeOfTheListOpensTheNewestVideo() throws Exception {
        file("WhatsApp/Media/.Statuses/old.mp4", 1000);
        File newer = file("WhatsApp/Media/.Statuses/new.mp4", 2000);
        MainActivity main = start(MainActivity.class, new Intent());
        ViewGroup list = main.findViewById(R.id.recyclerView_video);
        // The point is one pixel inside the second child's left edge, at y 0, the list's top edge.
        tap(list, list.getChildAt(1).getLeft() + 1, 0);
        // The Intent the list started is replayed to build the player.
        VideoPlayerActivity player = start(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(newer.getPath(), shadowOf(player.videoView).getVideoURIString());
    }

    @Test
    public void savedVideoDeletesAfterConfirmAndClosesAfterTheLast() throws Exception {
        File first = file("EvlaFen/b.mp4", 2000);
        File second = file("EvlaFen/a.mp4", 1000);
        SavedStatus saved = start(SavedStatus.class, new Intent());
        VideoPlayerActivity player = openFirst(saved, R.id.recyclerView_video, VideoPlayerActivity.class);
        // b.mp4 is newer, so it opened first, and on the saved screen Save is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.download_icon_video).getVisibility());

        player.findViewById(R.id.delete_icon_video).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure that you want to permanently delete the Status?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.exists());

        // The text label triggers the same confirmed delete as the icon.
        player.findViewById(R.id.delete_text_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(first.exists());
        // After a delete the player moves on to the remaining file instead of closing.
        assertEquals(second.getPath(), shadowOf(player.videoView).getVideoURIString());
        assertFalse(player.isFinishing());

        player.findViewById(R.id.delete_icon_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.exists());
        // Deleting the only remaining video finishes the activity.
        assertTrue(player.isFinishing());
    }

    @Test
    public void deleteOfAFileAlreadyGoneKeepsThePlayerOpen() throws Exception {
        File gone = file("EvlaFen/a.mp4", 1000);
        VideoPlayerActivity player = start(VideoPlayerActivity.class, playerIntent(gone));
        // The file is removed after the player opened, so the confirmed delete fails.
        gone.delete();

        player.findViewById(R.id.delete_icon_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A failed delete leaves the player open.
        assertFalse(player.isFinishing());
    }

    @Test
    public void saveOfAFileAlreadyGoneSaysSoAndAnAbsentRemoteSettingIsSkipped() throws Exception {
        // In an empty JSON tree DatabaseReference.valueAt finds no key on any path and answers a
        // null value, the absent setting this test expects to be skipped.
        database("{}");
        File gone = file("WhatsApp/Media/.Statuses/a.mp4", 1000);
        VideoPlayerActivity player = openFirst(start(MainActivity.class, new Intent()), R.id.recyclerView_video,
                VideoPlayerActivity.class);
        // The file goes before Save is clicked, so the copy fails and the error toast shows.
        gone.delete();

        player.findViewById(R.id.download_text_video).performClick();
        assertEquals("Something went wrong..please try again!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missedInterstitialsStepTheBackCountBackWhicheverNetworkIsFirst() throws Exception {
        database("{\"FBVideoAdShow\": 1}");
        File video = file("EvlaFen/a.mp4", 1000);
        // Google first (the flag reaches the preferences while this one runs): resume 3, back 3 -> 2.
        VideoPlayerActivity player = start(VideoPlayerActivity.class, playerIntent(video));
        assertEquals(3, AdCounter.resumeCount);
        ImageViewActivityTest.pressBack(player);
        assertEquals(2, AdCounter.backPressCount);
        // Neither ad network ever reports a loaded ad here, so back finishes the player directly.
        assertTrue(player.isFinishing());

        // Facebook first: the fourth resume finds no ad and keeps its count; back 3 -> 2 again.
        player = start(VideoPlayerActivity.class, playerIntent(video));
        assertEquals(4, AdCounter.resumeCount);
        ImageViewActivityTest.pressBack(player);
        assertEquals(2, AdCounter.backPressCount);
        assertTrue(player.isFinishing());
    }

    /** The Intent the saved list builds on a tap of its first video (1-based position, 1 = saved). */
    private static Intent playerIntent(File video) {
        // Only one path is listed, so the player has no other video to step to.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(video.getPath());
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("path", video.getPath())
                .putStringArrayListExtra("pathoffiles", paths)
                .putExtra("position", 1)
                .putExtra("activityType", 1);
    }
}
