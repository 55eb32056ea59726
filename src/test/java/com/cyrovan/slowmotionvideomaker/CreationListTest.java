/*
 * Drives the saved-results screens against files written straight into the app's storage folder.
 * Each test saves files, opens CompressVideoActivity or a subclass with a "position" folder name,
 * then reads the list rows or taps one. Tapping a video or sound row opens a dialog with a
 * VideoView, a play/pause button, a seek bar, share and cancel, checked through Robolectric's
 * ShadowVideoView. The screen field keeps the last opened activity so helpers and the share test
 * can reach it.
 */
package com.cyrovan.slowmotionvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The My Creations lists (CompressVideo, ExtractPicture, ExtractAudio) and the play dialog. */
@RunWith(RobolectricTestRunner.class)
public class CreationListTest {

    /**
     * Set by open(); playFirst and the share test read the list and the started intents from it.
     */
    private CompressVideoActivity screen;

    @Test
    public void listShowsTheFilesOfItsFolder() throws Exception {
        // The file in another tool's folder checks that the list shows only its own folder.
        save("CompressVideo/a.mp4");
        save("CompressVideo/b.mp4");
        save("CutVideo/other.mp4");
        CompressVideoActivity activity = open(CompressVideoActivity.class, "CompressVideo");
        assertEquals(setOf("a.mp4", "b.mp4"), rowTexts(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.novideoimage).getVisibility());
    }

    @Test
    public void emptyFolderShowsTheEmptyImage() {
        CompressVideoActivity activity = open(CompressVideoActivity.class, "Reverse Video");
        assertEquals(0, list(activity).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideoimage).getVisibility());
    }

    @Test
    public void playButtonSwapsBetweenPauseAndPlay() throws Exception {
        Dialog dialog = playFirst(CompressVideoActivity.class, "FadeVideo", "FadeVideo/a.mp4");
        ShadowVideoView video = shadowOf((VideoView) dialog.findViewById(R.id.videoView));
        ImageView button = dialog.findViewById(R.id.img_pauseplay);
        // Playback starts as soon as the dialog opens.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        button.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // The button's icon is checked by the drawable resource it was made from.
        assertEquals(R.drawable.playerplay, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.playerpause, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void seekBarFollowsPlaybackAndSeeksOnUserChange() throws Exception {
        Dialog dialog = playFirst(CompressVideoActivity.class, "Speed Video", "Speed Video/a.mp4");
        VideoView videoView = dialog.findViewById(R.id.videoView);
        SeekBar seekBar = dialog.findViewById(R.id.seekBar);
        // The shadow plays no media, so the test sets a 10 s duration and fires the prepared
        // callback by hand; the bar's max then equals the duration in ms.
        shadowOf(videoView).setDuration(10000);
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(10000, seekBar.getMax());
        videoView.seekTo(3000);
        // A second of main-looper time lets posted updates copy the video's 3000 ms position into
        // the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3000, seekBar.getProgress());
        // A D-pad right key moves the bar as a user change, which must seek the video to the bar's
        // new value.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertNotEquals(3000, seekBar.getProgress());
        assertEquals(seekBar.getProgress(), videoView.getCurrentPosition());
    }

    @Test
    public void seekBarFollowsAgainWhenPlayResumesAfterPause() throws Exception {
        Dialog dialog = playFirst(CompressVideoActivity.class, "Speed Video", "Speed Video/a.mp4");
        VideoView videoView = dialog.findViewById(R.id.videoView);
        ImageView button = dialog.findViewById(R.id.img_pauseplay);
        shadowOf(videoView).setDuration(10000);
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Pause, let 2 s pass, then resume; a later seek to 4000 ms shows the bar is following
        // again.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.performClick();
        videoView.seekTo(4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4000, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        Dialog dialog = playFirst(CompressVideoActivity.class, "CutVideo", "CutVideo/clip.mp4");
        dialog.findViewById(R.id.btn_classic_share).performClick();
        // The chooser wraps an ACTION_SEND intent whose stream is a content URI from the app's
        // provider authority, not a file path.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.cyrovan.slowmotionvideomaker.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Slow Motion Video Maker/CutVideo/clip.mp4"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesThePlayDialog() throws Exception {
        Dialog dialog = playFirst(CompressVideoActivity.class, "Slowmotion Video", "Slowmotion Video/a.mp4");
        dialog.findViewById(R.id.btn_classic_cancle).performClick();
        assertFalse(dialog.isShowing());
        // Closing also leaves the video paused.
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) dialog.findViewById(R.id.videoView)).getCurrentVideoState());
    }

    @Test
    public void backAndUpGoToMyCreation() {
        // The check shared from NavigationTest, applied to the list screen.
        NavigationTest.assertBackAndUpGo(CompressVideoActivity.class, MyCreationActivity.class);
    }

    @Test
    public void extractPictureListsFoldersAndOpensOneInPreview() throws Exception {
        save("ExtractPicture/run1/1.jpg");
        // ExtractPictureActivity lists one row per run folder, and a tap hands that folder's path
        // to PreviewImageActivity.
        CompressVideoActivity activity = open(ExtractPictureActivity.class, "ExtractPicture");
        assertEquals(setOf("run1"), rowTexts(activity));
        list(activity).performItemClick(null, 0, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(file("ExtractPicture/run1").getAbsolutePath(), preview.getStringExtra("filepath"));
    }

    @Test
    public void extractAudioListsSoundsAndPlaysOne() throws Exception {
        File sound = save("Extract Audio/song.mp3");
        Dialog dialog = playFirst(ExtractAudioActivity.class, "Extract Audio", "Extract Audio/song.mp3");
        ShadowVideoView player = shadowOf((VideoView) dialog.findViewById(R.id.videoView));
        // Sounds play through the same VideoView, with the file's absolute path as its URI.
        assertEquals(sound.getAbsolutePath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    private static File file(String relative) {
        return new File(Environment.getExternalStorageDirectory(), "Slow Motion Video Maker/" + relative);
    }

    private static File save(String relative) throws Exception {
        File f = file(relative);
        f.getParentFile().mkdirs();
        // A file that is already present counts as saved.
        assertTrue(f.createNewFile() || f.exists());
        return f;
    }

    private <T extends CompressVideoActivity> T open(Class<T> type, String folder) {
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("position", folder)).setup().get();
        // Idled so work the screen posts while loading has run before any rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        screen = activity;
        return activity;
    }

    private static ListView list(CompressVideoActivity activity) {
        return activity.findViewById(R.id.listview);
    }

    private static Set<String> rowTexts(CompressVideoActivity activity) {
        ListView list = list(activity);
        Set<String> texts = new HashSet<>();
        // Only child views, the rows laid out on screen, are read; each row is a TextView holding
        // one name.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static Set<String> setOf(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    /** Saves one file in the folder, opens the screen and taps the row: returns the shown play dialog. */
    private Dialog playFirst(Class<? extends CompressVideoActivity> type, String folder, String relative) throws Exception {
        // Saved before open, so the file is already there when the screen reads its folder.
        save(relative);
        // Clicks row 0 with its own child view, as a user tap would.
        list(open(type, folder)).performItemClick(list(screen).getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
