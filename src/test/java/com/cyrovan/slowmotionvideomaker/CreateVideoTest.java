/*
 * Runs each CreateVideoActivity tool end to end. makeClips builds small input videos once with the
 * bundled ffmpeg. Each test picks one through the faked system picker, presses start and polls
 * until the preview screen opens. The output is then judged with ffprobe and single-frame ffmpeg
 * decodes: duration, stream layout and mean frame colour, which the red-then-blue clip makes easy
 * to place in time. Outputs must land, new, in their tool's folder under the app's storage root,
 * and refused inputs must start and write nothing.
 */
package com.cyrovan.slowmotionvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.ffmpeg.ffprobe;
import org.bytedeco.javacpp.Loader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The eight tools of CreateVideoActivity, run with the bundled ffmpeg on clips made here. */
@RunWith(RobolectricTestRunner.class)
public class CreateVideoTest {
    /**
     * Temp folder holding both clips; removeClips deletes its files and then the folder itself.
     */
    private static File dir;
    /** 4 s, 320x240, 10 fps: red for 2 s, then blue for 2 s; a sine tone all along. */
    private static File clip;
    /** 2 s, 640x480 test pattern at high quality, with a tone: big enough for Compress Video. */
    private static File bigClip;

    @BeforeClass
    public static void makeClips() throws Exception {
        dir = Files.createTempDirectory("clips").toFile();
        clip = new File(dir, "in.mp4");
        bigClip = new File(dir, "big.mp4");
        // Two 2 s colour sources are joined by the concat filter into one 4 s video stream and
        // mapped with the sine as audio; -shortest ends the file with its shorter stream, so both
        // last about 4 s.
        exec(ffmpeg.class, "-v", "error", "-y",
                "-f", "lavfi", "-i", "color=red:size=320x240:rate=10:duration=2",
                "-f", "lavfi", "-i", "color=blue:size=320x240:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=duration=4",
                "-filter_complex", "[0:v][1:v]concat=n=2:v=1:a=0[v]", "-map", "[v]", "-map", "2:a",
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", clip.getPath());
        // -q:v 2 keeps the mpeg4 quality high, so a half-size re-encode has to come out smaller.
        exec(ffmpeg.class, "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=duration=2", "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac",
                "-shortest", bigClip.getPath());
    }

    @AfterClass
    public static void removeClips() {
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    @Test
    public void compressVideoIsSmallerAtHalfSizeWithSound() throws Exception {
        File out = run("Compress Video", bigClip, "CompressVideo");
        assertTrue(out.length() + " < " + bigClip.length(), out.length() < bigClip.length());
        // 640x480 halved is 320x240; the expected second line holds only the audio stream's type.
        assertEquals("video,320,240\naudio", probe(out, "stream=codec_type,width,height"));
    }

    @Test
    public void cutVideoKeepsFromStartToEndSecond() throws Exception {
        CreateVideoActivity activity = pickVideo("Cut Video", clip);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_cutTime).getVisibility());
        // Seconds 1 to 3 of the clip are one red second and one blue second, so the cut lasts
        // about 2 s, starts red and ends blue.
        setRange(activity, "1", "3");
        File out = start(activity, "CutVideo", PreviewActivity.class);
        assertEquals(2.0, seconds(out, "v"), 0.25);
        assertColour(out, 0, 253, 0, 0);    // from second 1: still red
        assertColour(out, 1.9, 0, 0, 254);  // to second 3: blue
    }

    @Test
    public void cutVideoWithEmptyOrReversedRangeRunsNothing() {
        CreateVideoActivity activity = pickVideo("Cut Video", clip);
        // Empty start, empty end, equal ends and a reversed range; each must be refused with a
        // toast.
        String[][] ranges = {{"", "3"}, {"1", ""}, {"3", "3"}, {"3", "1"}};
        for (String[] range : ranges) {
            // Cleared on each pass so assertRanNothing sees this range's toast, not one left from
            // an earlier pass.
            ShadowToast.reset();
            setRange(activity, range[0], range[1]);
            activity.findViewById(R.id.btn_start).performClick();
            assertRanNothing(activity);
        }
    }

    @Test
    public void startWithoutVideoShowsToastAndRunsNothing() {
        CreateVideoActivity activity = open("Reverse Video");
        // Reverse Video keeps the time fields hidden, unlike Cut Video.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_cutTime).getVisibility());
        activity.findViewById(R.id.btn_start).performClick();
        assertRanNothing(activity);
    }

    @Test
    public void extractImagesMakesNewFolderOfOneImagePerSecond() throws Exception {
        // Extract Images previews through PreviewImageActivity, and its "filepath" is a new folder
        // rather than a file.
        File out = start(pickVideo("Extract Images", clip), "ExtractPicture", PreviewImageActivity.class);
        String[] names = out.list();
        Arrays.sort(names);
        // A 4 s clip at one image per second may give 4 or 5 images; after sorting by name, the
        // first must be red and the last blue.
        assertTrue(Arrays.toString(names), names.length == 4 || names.length == 5);
        assertColour(new File(out, names[0]), 0, 253, 0, 0);
        assertColour(new File(out, names[names.length - 1]), 0, 0, 0, 254);
    }

    @Test
    public void extractAudioGivesMp3WithSoundOnlyUnderNewNameEachRun() throws Exception {
        // Two runs into the same folder: start() proves each file new, and the second must not
        // reuse the first one's name.
        File first = run("Extract Audio", clip, "Extract Audio");
        File second = run("Extract Audio", clip, "Extract Audio");
        assertNotEquals(first, second);
        assertTrue(first.isFile());
        assertTrue(second.getName().endsWith(".mp3"));
        assertEquals("mp3", probe(second, "format=format_name"));
        assertEquals("audio", probe(second, "stream=codec_type"));
        assertEquals(4.0, seconds(second, "a"), 0.2);
    }

    @Test
    public void fadeEffectStartsAndEndsDark() throws Exception {
        // The first and last frames must be near black, with no channel mean above 40, while the
        // frame at 2 s keeps a channel above 200.
        File out = run("Fade Effect", clip, "FadeVideo");
        assertTrue(maxChannel(out, 0) < 40);
        assertTrue(maxChannel(out, 2) > 200);
        assertTrue(maxChannel(out, 3.9) < 40);
    }

    @Test
    public void increaseSpeedHalvesPictureAndSound() throws Exception {
        // Double speed turns the 4 s clip into about 2 s, for both the picture and the sound.
        File out = run("Increase Speed", clip, "Speed Video");
        assertEquals(2.0, seconds(out, "v"), 0.25);
        assertEquals(2.0, seconds(out, "a"), 0.25);
    }

    @Test
    public void decreaseSpeedDoublesPictureAndSound() throws Exception {
        // Half speed stretches both streams of the 4 s clip to about 8 s.
        File out = run("Decrease Speed", clip, "Slowmotion Video");
        assertEquals(8.0, seconds(out, "v"), 0.3);
        assertEquals(8.0, seconds(out, "a"), 0.3);
    }

    @Test
    public void reverseVideoStartsBlueAndEndsRed() throws Exception {
        // Reversed, the clip starts on its blue half and ends on its red half, at the same size
        // and with sound kept.
        File out = run("Reverse Video", clip, "Reverse Video");
        assertColour(out, 0, 0, 0, 254);
        assertColour(out, 3.9, 253, 0, 0);
        assertEquals("video,320,240\naudio", probe(out, "stream=codec_type,width,height"));
    }

    // --- helpers ---

    private static File root() {
        // Root folder the app writes under, on external storage; each tool's folder argument below
        // names a subfolder of it.
        return new File(Environment.getExternalStorageDirectory(), "Slow Motion Video Maker");
    }

    private static CreateVideoActivity open(String tool) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateVideoActivity.class)
                .putExtra("position", tool);
        return Robolectric.buildActivity(CreateVideoActivity.class, intent).setup().get();
    }

    /** Opens the tool and picks the video as the system picker returns it. */
    private static CreateVideoActivity pickVideo(String tool, File video) {
        CreateVideoActivity activity = open(tool);
        activity.findViewById(R.id.btn_selectVideo).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A start for a result also lands in the list of plain starts; it is popped here so
        // start() does not take it for the preview.
        shadowOf(activity).getNextStartedActivity(); // the same start, in the list of all starts
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // Delivers a file URI as the picker's OK result, as if the user had chosen this video.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        return activity;
    }

    private static File run(String tool, File video, String folder) throws Exception {
        return start(pickVideo(tool, video), folder, PreviewActivity.class);
    }

    /**
     * Presses the run button, waits for the preview to open and returns its "filepath": new, in
     * its tool's folder.
     */
    private static File start(Activity activity, String folder, Class<?> preview) throws Exception {
        // Listed before the run so the returned file can be proven new; the listing is null when
        // the folder does not exist yet.
        File[] before = new File(root(), folder).listFiles();
        activity.findViewById(R.id.btn_start).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        long deadline = System.currentTimeMillis() + 60_000;
        Intent next;
        // Polls every 50 ms, idling the main looper so posted work can finish; any toast fails the
        // run at once, and 60 s without a started screen fails it too.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            assertNull("run failed", ShadowToast.getTextOfLatestToast());
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On success the progress dialog is closed and the tool screen finishes behind the
        // preview.
        assertFalse(progress.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(preview.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("filepath"));
        assertEquals(new File(root(), folder), out.getParentFile());
        assertTrue(out.exists());
        if (before != null) assertFalse(Arrays.asList(before).contains(out));
        return out;
    }

    private static void setRange(Activity activity, String start, String end) {
        ((EditText) activity.findViewById(R.id.edt_startTime)).setText(start);
        ((EditText) activity.findViewById(R.id.edt_endTime)).setText(end);
    }

    /**
     * A refused run shows a toast, opens no progress dialog, starts nothing even after queued work
     * runs, stays open and creates no app folder.
     */
    private static void assertRanNothing(Activity activity) {
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(root().exists());
    }

    /** Runs a bundled program to its end and returns what it wrote to stdout. */
    static byte[] exec(Class<?> program, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // Loader.load extracts the bundled executable for this platform and returns its path.
        command.add(Loader.load(program));
        command.addAll(Arrays.asList(args));
        // Errors go straight to the test's stderr; stdout is piped and read to its end before
        // waitFor, so a full pipe cannot stall the program.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return out;
    }

    private static String probe(File file, String entries) throws Exception {
        // -of csv=p=0 prints each section's values comma-separated without the section name, one
        // line per stream; trim drops the final newline.
        return new String(exec(ffprobe.class, "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
                file.getPath())).trim();
    }

    /** The duration in seconds of the first video ("v") or audio ("a") stream. */
    private static double seconds(File file, String stream) throws Exception {
        return Double.parseDouble(new String(exec(ffprobe.class, "-v", "error", "-select_streams", stream + ":0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", file.getPath())).trim());
    }

    /** The mean red, green and blue of the frame at the given second. */
    private static double[] meanColour(File file, double second) throws Exception {
        // -ss before -i seeks to the given second, then one frame goes to stdout as raw rgb24,
        // three bytes per pixel.
        byte[] rgb = exec(ffmpeg.class, "-v", "error", "-ss", String.valueOf(second), "-i", file.getPath(),
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        assertTrue(rgb.length > 0);
        double[] mean = new double[3];
        // Each byte adds value*3/length to its channel, which averages over length/3 pixels: a
        // 320x240 frame gives 230400 bytes, so each byte weighs 1/76800.
        for (int i = 0; i < rgb.length; i++) mean[i % 3] += (rgb[i] & 0xff) * 3.0 / rgb.length;
        return mean;
    }

    private static void assertColour(File file, double second, int r, int g, int b) throws Exception {
        double[] mean = meanColour(file, second);
        assertEquals(r, mean[0], 20);
        assertEquals(g, mean[1], 20);
        assertEquals(b, mean[2], 20);
    }

    private static double maxChannel(File file, double second) throws Exception {
        double[] mean = meanColour(file, second);
        // The brightest channel's mean, so a near-black frame scores low whatever its hue.
        return Math.max(mean[0], Math.max(mean[1], mean[2]));
    }
}
