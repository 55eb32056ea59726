/*
 * Drives PreviewActivity and PreviewImageActivity under Robolectric against real media made by
 * ffmpeg. Before each test, makeFiles writes a 1.5-second video and three one-frame PNGs under the
 * emulated external storage, and open() starts an activity with that location in its "filepath"
 * extra. The tests then click views or press back and check, through the Robolectric shadows, the
 * video URI, the seek bar range, the started intents and whether the activity is finishing. Shares
 * are checked by assertShared, which reads the chooser the activity last started and queries the
 * app's FileProvider to prove the content Uri leads back to the same file.
 */
package com.cyrovan.slowmotionvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cyrovan.slowmotionvideomaker.CreateVideoTest.exec;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.ffmpeg.ffprobe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The result screens: PreviewActivity plays a video, PreviewImageActivity shows a folder of images. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Must match the authority the app declares for its FileProvider; assertShared compares every
     * shared Uri's authority with it.
     */
    private static final String PROVIDER = "com.cyrovan.slowmotionvideomaker.provider";
    private File video;
    private File images;

    @Before
    public void makeFiles() throws Exception {
        // FileProvider keeps its roots in a static cache, but Robolectric gives each test a new
        // external storage folder: forget the roots of earlier tests.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so only reflection reaches it; getDeclaredField throws
        // NoSuchFieldException if FileProvider has no field of that name.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        // All media sits in the app's folder in external storage, the same place the activities
        // are pointed at through the filepath extra.
        File root = new File(Environment.getExternalStorageDirectory(), "Slow Motion Video Maker");
        video = new File(root, "CutVideo/Video_1.mp4");
        images = new File(root, "ExtractPicture/Images_1");
        // mkdirs returns false for a folder that already exists, so this holds only on a fresh
        // storage folder; the && also skips making the images folder if the video folder fails.
        assertTrue(video.getParentFile().mkdirs() && images.mkdirs());
        // The lavfi color source gives 1.5 s at 10 frames per second, so 15 red 160x120 frames
        // encoded as MPEG-4; -y overwrites any old file and -v error keeps the log quiet.
        exec(ffmpeg.class, "-v", "error", "-y", "-f", "lavfi", "-i", "color=red:size=160x120:rate=10:duration=1.5",
                "-c:v", "mpeg4", video.getPath());
        for (int i = 1; i <= 3; i++) { // told apart by their widths: 10, 20 and 30 pixels
            // -frames:v 1 stops after one frame, so each PNG is a single still image, all 20
            // pixels high.
            exec(ffmpeg.class, "-v", "error", "-y", "-f", "lavfi", "-i", "color=green:size=" + 10 * i + "x20",
                    "-frames:v", "1", new File(images, "img_" + i + ".png").getPath());
        }
    }

    @Test
    public void previewPlaysTheVideoWithSeekBarOverItsLength() throws Exception {
        PreviewActivity activity = open(PreviewActivity.class, video);
        assertEquals(View.GONE, activity.findViewById(R.id.adLAyout).getVisibility());
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(video.getPath(), player.getVideoURIString());
        // START is the state the shadow enters on start(), so playback must already have been
        // started during setup.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // ffprobe prints the container duration in seconds as bare text; times 1000 and rounded it
        // gives milliseconds, e.g. "1.500000" becomes 1500.
        int lengthMs = (int) Math.round(1000 * Double.parseDouble(new String(exec(ffprobe.class, "-v", "error",
                "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath())).trim()));
        // Allows 100 ms either way, as the encoded length may differ a little from the requested
        // 1.5 s.
        assertEquals(1500, lengthMs, 100);
        // The shadow never decodes the file, so its duration is set by hand and onPrepared is
        // fired manually; the seek bar max is expected to be sized inside that callback.
        player.setDuration(lengthMs);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(lengthMs, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
    }

    @Test
    public void previewSharesTheVideoThroughFileProvider() throws Exception {
        PreviewActivity activity = open(PreviewActivity.class, video);
        // The share button must start the chooser at once; assertShared takes it from the shadow's
        // record of started activities.
        activity.findViewById(R.id.btn_share).performClick();
        assertShared(activity, "video/mp4", video);
    }

    @Test
    public void previewButtonsNavigateAtOnce() {
        // A fresh activity for each button, since one click already finishes the activity and uses
        // up its started intent.
        PreviewActivity activity = open(PreviewActivity.class, video);
        activity.findViewById(R.id.btn_allcreation).performClick();
        assertOpened(activity, MyCreationActivity.class);

        activity = open(PreviewActivity.class, video);
        activity.findViewById(R.id.img_home).performClick();
        assertOpened(activity, HomeActivity.class);

        activity = open(PreviewActivity.class, video);
        // Back must start MainActivity and finish, which assertOpened checks just as for a click.
        activity.onBackPressed();
        assertOpened(activity, MainActivity.class);
    }

    @Test
    public void previewImageShowsGridAndImageDialogThatSharesOrCancels() throws Exception {
        PreviewImageActivity activity = open(PreviewImageActivity.class, images);
        assertEquals(View.GONE, activity.findViewById(R.id.adLAyout).getVisibility());
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The item count matches the three PNGs; a child count of 3 shows setup() also laid every
        // cell out as a view, which the clicks below need.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, grid.getChildCount());

        // Cell order is not assumed: the shown bitmap's width is read here and mapped back to the
        // file by width / 10 in the share check, e.g. 20 gives img_2.png.
        View cell = grid.getChildAt(1);
        int width = imageWidth((ImageView) cell);
        cell.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must show the same image as the tapped cell, compared again by width.
        assertEquals(width, imageWidth(dialog.findViewById(R.id.image_main_classics)));
        dialog.findViewById(R.id.btn_classic_share).performClick();
        // Sharing must dismiss the dialog as well as start the chooser.
        assertFalse(dialog.isShowing());
        assertShared(activity, "image/png", new File(images, "img_" + width / 10 + ".png"));

        grid.getChildAt(2).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_classic_cancle).performClick();
        assertFalse(dialog.isShowing());
        // The share's chooser was already taken off the record by assertShared, so null here means
        // Cancel started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void previewImageButtonsNavigateAtOnce() {
        PreviewImageActivity activity = open(PreviewImageActivity.class, images);
        activity.findViewById(R.id.img_home).performClick();
        assertOpened(activity, HomeActivity.class);

        activity = open(PreviewImageActivity.class, images);
        activity.onBackPressed();
        assertOpened(activity, MainActivity.class);
    }

    // --- helpers ---

    private static <T extends Activity> T open(Class<T> type, File path) {
        // Both activities read the media location from the "filepath" extra as an absolute path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("filepath", path.getAbsolutePath());
        // setup() runs create, start and resume and makes the activity visible, so its views are
        // attached and laid out before get() returns it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertOpened(Activity activity, Class<?> next) {
        // idle() runs only main-looper tasks already due, without moving the clock, so a
        // navigation posted with a delay would fail here; hence "at once" in the test names.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity gives null when nothing was started, and getComponent then throws
        // NullPointerException, failing the test.
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static int imageWidth(ImageView view) {
        // Throws ClassCastException when the view holds anything but a BitmapDrawable, and
        // NullPointerException when it holds no drawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /**
     * The chooser started last wraps an ACTION_SEND of that type whose stream is the file, as a
     * content Uri of the app's FileProvider that the provider itself resolves to that file.
     */
    private static void assertShared(Activity activity, String type, File file) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(PROVIDER, stream.getAuthority());
        // relativize leaves the part under external storage, e.g. Slow Motion Video
        // Maker/CutVideo/Video_1.mp4, decoded by getPath just as Uri.getPath decodes the stream's
        // path, so the spaces compare equal.
        String relative = Environment.getExternalStorageDirectory().toURI().relativize(file.toURI()).getPath();
        assertEquals("/external_files/" + relative, stream.getPath());
        // The query makes FileProvider map the Uri back to a file; its display name and byte
        // length must match the file made in makeFiles.
        try (Cursor cursor = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
