/*
 * Lets the user pick a video, checks the input of the chosen tool, and then hands the work to a
 * worker thread. That thread copies the video into the cache, runs the ffmpeg command that
 * buildCommand builds for the tool, and checks that something was written. The tool name is read
 * once in onCreate. It decides whether the cut-time fields show, the button label, the output path
 * from outputFor, the command, and which preview screen opens. The worker reports back through
 * runOnUiThread to finishRun, which ignores the result once onDestroy has set destroyed. A run is
 * possible only after a successful pick.
 */
package com.cyrovan.slowmotionvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Runs the tool named by the "position" extra (one of the eight MainActivity sends) on a video the
 * user picks, with the ffmpeg program of org.bytedeco:ffmpeg, saves the result under
 * "Slow Motion Video Maker" in the folder MyCreationActivity lists for that tool, and opens its
 * preview.
 */
public class CreateVideoActivity extends AppCompatActivity {
    private static final String TAG = "CreateVideoActivity";
    /**
     * Request code that onActivityResult matches, so that only the video picker's answer sets
     * videoUri.
     */
    private static final int PICK_VIDEO = 1;

    /**
     * Tool name from the "position" extra, never null after onCreate. The empty string matches no
     * tool, so outputFor gives null and a run ends with the unknown-tool message.
     */
    String position;
    /**
     * Content URI of the picked video. It stays null until a pick succeeds, and startTool refuses
     * to run while it is null.
     */
    Uri videoUri;
    VideoView videoView;
    LinearLayout cutLayout;
    EditText startTimeText;
    EditText endTimeText;
    /**
     * Created anew by each startTool call and dismissed by finishRun or onDestroy, whichever comes
     * first.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onDestroy so that a worker finishing after the screen has gone neither touches its
     * views nor starts a preview.
     */
    boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createvideo);
        position = getIntent().getStringExtra("position");
        // A missing extra becomes the empty string, so the equals checks and the switch in
        // outputFor never see null.
        if (position == null) position = "";

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation always starts MainActivity afresh and closes this screen, the same as the
        // back key in onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateVideoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        videoView = findViewById(R.id.videoView);
        cutLayout = findViewById(R.id.layout_cutTime);
        startTimeText = findViewById(R.id.edt_startTime);
        endTimeText = findViewById(R.id.edt_endTime);
        // Only Cut Video asks for times. For every other tool the fields stay hidden and their
        // text is never read.
        cutLayout.setVisibility("Cut Video".equals(position) ? View.VISIBLE : View.GONE);

        Button selectButton = findViewById(R.id.btn_selectVideo);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker lets the user choose a video from any provider, and its answer
                // arrives in onActivityResult under PICK_VIDEO.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO);
            }
        });

        Button startButton = findViewById(R.id.btn_start);
        // With no tool the button keeps the label from the layout.
        if (!position.isEmpty()) startButton.setText(position);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTool();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, leaves the earlier choice in place.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            videoUri = data.getData();
            // Playback starts at once as a preview; startTool pauses it before a run.
            videoView.setVideoURI(videoUri);
            videoView.start();
        }
    }

    /** Checks the input, then runs the tool on a worker thread behind a progress dialog. */
    void startTool() {
        if (videoUri == null) {
            Toast.makeText(this, "Please select a video first", Toast.LENGTH_SHORT).show();
            return;
        }
        String start = null;
        String end = null;
        // Cut times are whole seconds. Start 5 and end 12 pass. End 5 after start 12, equal
        // values, empty fields, or "1.5" fail either the parse or the comparison and stop here.
        if ("Cut Video".equals(position)) {
            start = startTimeText.getText().toString().trim();
            end = endTimeText.getText().toString().trim();
            boolean valid;
            try {
                valid = Long.parseLong(end) > Long.parseLong(start);
            } catch (NumberFormatException e) {
                valid = false;
            }
            if (!valid) {
                Toast.makeText(this, "Enter a start second and a later end second", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        videoView.pause();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // The worker cannot be stopped, so the dialog cannot be cancelled either; it stays until
        // finishRun or onDestroy dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The anonymous Runnable needs final copies. Both stay null for every tool except Cut
        // Video.
        final String startSecond = start;
        final String endSecond = end;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both the output path and the whole ffmpeg run are worked out off the main
                // thread; only the result travels back.
                final File output = outputFor(position);
                final String error = createOutput(output, startSecond, endSecond);
                // Views and toasts may only be touched on the main thread, hence the hop before
                // finishRun.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishRun(output, error);
                    }
                });
            }
        }).start();
    }

    /** On the main thread: opens the result's preview, or tells the user the run failed. */
    void finishRun(File output, String error) {
        // Once the screen is gone the result is dropped. A file the run already wrote stays on
        // storage.
        if (destroyed) return;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            return;
        }
        // Extract Images yields a folder of pictures, so its path goes to PreviewImageActivity.
        // Every other result goes to PreviewActivity, and both receive it under "filepath".
        Class<?> preview = "Extract Images".equals(position) ? PreviewImageActivity.class : PreviewActivity.class;
        Intent intent = new Intent(this, preview);
        intent.putExtra("filepath", output.getAbsolutePath());
        startActivity(intent);
        finish();
    }

    /**
     * The new file (or, for Extract Images, the new folder) a run of the tool writes, or null for
     * an unknown tool.
     */
    static File outputFor(String tool) {
        // Every tool writes below one folder in the root of external storage, each into its own
        // subfolder there.
        File root = new File(Environment.getExternalStorageDirectory(), "Slow Motion Video Maker");
        String name = "Video_" + System.currentTimeMillis() + ".mp4";
        switch (tool) {
            case "Compress Video":
                return new File(new File(root, "CompressVideo"), name);
            case "Cut Video":
                return new File(new File(root, "CutVideo"), name);
            // Here the returned File is a folder with no extension. createOutput creates it, and
            // ffmpeg fills it with numbered PNG files.
            case "Extract Images":
                return new File(new File(root, "ExtractPicture"), "Images_" + System.currentTimeMillis());
            case "Extract Audio":
                return new File(new File(root, "Extract Audio"), "Audio_" + System.currentTimeMillis() + ".mp3");
            case "Fade Effect":
                return new File(new File(root, "FadeVideo"), name);
            case "Increase Speed":
                return new File(new File(root, "Speed Video"), name);
            case "Decrease Speed":
                return new File(new File(root, "Slowmotion Video"), name);
            case "Reverse Video":
                return new File(new File(root, "Reverse Video"), name);
            // An unknown or empty name gives null, which createOutput turns into the unknown-tool
            // message.
            default:
                return null;
        }
    }

    /**
     * Worker thread: copies the picked video to the cache and runs ffmpeg on it into output.
     * Returns null on success, else the message to show; a failed run leaves no output behind.
     */
    String createOutput(File output, String start, String end) {
        // This check comes before the copy, so an unknown tool does no file work at all.
        if (output == null) return "Unknown tool: " + position;
        // The picked URI may be a provider stream rather than a plain path, so its bytes go to a
        // cache file that ffmpeg can open. The finally block deletes that file on every path,
        // including the early returns.
        File input = new File(getCacheDir(), "input_" + System.currentTimeMillis());
        try {
            copyVideo(videoUri, input);
            // Stays 0 for tools that do not need the length; buildCommand reads it only for Fade
            // Effect.
            double duration = 0;
            // Cut Video probes only to reject a start at or after the end. For a 10.4 second
            // video, start 10 passes (10 < 10.4) and start 11 is refused. start was already
            // checked as a long in startTool, so parseLong cannot fail here.
            if ("Fade Effect".equals(position) || "Cut Video".equals(position)) {
                duration = probeDuration(input.getAbsolutePath());
                if (start != null && Long.parseLong(start) >= duration) {
                    return "The start second is past the end of the video";
                }
            }
            // The image pattern points inside this folder, so the folder itself must exist before
            // ffmpeg runs. The other tools need only the parent folder.
            if ("Extract Images".equals(position)) {
                output.mkdirs();
            } else {
                output.getParentFile().mkdirs();
            }
            // Loader.load returns the path of the ffmpeg executable bundled for this device.
            String ffmpeg = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
            List<String> command = buildCommand(ffmpeg, position, input.getAbsolutePath(),
                    output.getAbsolutePath(), duration, start, end);
            StringBuilder log = new StringBuilder();
            // ffmpeg's messages collect in log, and they reach the system log only when the run
            // fails.
            int exitCode = runProgram(command, log);
            // A zero exit code alone is not enough: an empty file or an empty image folder also
            // counts as failure and is removed.
            if (exitCode != 0 || !hasOutput(output)) {
                Log.e(TAG, "ffmpeg exit code " + exitCode + ": " + log);
                deleteOutput(output);
                return "Could not process this video";
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "run failed", e);
            deleteOutput(output);
            return "Could not process this video";
        } finally {
            input.delete();
        }
    }

    /**
     * The ffmpeg command line for one tool. duration (seconds) is used by Fade Effect only; start
     * and end (whole seconds) by Cut Video only. output is the folder for Extract Images.
     */
    static List<String> buildCommand(String ffmpeg, String tool, String input, String output,
                                     double duration, String start, String end) {
        // Shared head of every command. -nostdin keeps ffmpeg from reading the console input, -v
        // error limits the log to errors, and -y overwrites without asking, since no one could
        // answer a prompt.
        List<String> command = new ArrayList<>(Arrays.asList(
                ffmpeg, "-nostdin", "-hide_banner", "-v", "error", "-y", "-i", input));
        if ("Extract Images".equals(tool)) {
            // One frame per second from the first video stream, numbered with three digits
            // starting at img_001.png.
            command.addAll(Arrays.asList("-map", "0:v:0", "-vf", "fps=1",
                    new File(output, "img_%03d.png").getPath()));
            return command;
        }
        if ("Extract Audio".equals(tool)) {
            // -vn drops the video, and the audio is encoded as MP3 at variable-bitrate quality 4.
            command.addAll(Arrays.asList("-vn", "-c:a", "libmp3lame", "-q:a", "4", output));
            return command;
        }
        // -q:v for the mpeg4 encoder, where a lower number means better quality and larger files.
        // Cut Video uses 2, Compress Video 10, and the rest 3.
        String quality = "3";
        switch (tool) {
            case "Compress Video":
                // Halves width and height and rounds each down to an even number. 1920x1080
                // becomes 960x540, and 1918x1078 becomes 958x538 (trunc(1078/4)=269, times 2).
                command.addAll(Arrays.asList("-vf", "scale=trunc(iw/4)*2:trunc(ih/4)*2"));
                quality = "10";
                break;
            case "Cut Video":
                // Placed after -i, these are output options that keep the span from start to end
                // second. For example, 5 to 12 gives 7 seconds.
                command.addAll(Arrays.asList("-ss", start, "-to", end));
                quality = "2";
                break;
            case "Fade Effect":
                // The fade-out starts one second before the end, but never below 0. A 10.4 second
                // video gives 9.400, and a 0.6 second video gives 0.000. Locale.US keeps a point
                // as the decimal mark, which the filter text needs even on devices that use
                // commas.
                String fadeOut = String.format(Locale.US, "%.3f", Math.max(0, duration - 1));
                command.addAll(Arrays.asList(
                        "-vf", "fade=t=in:st=0:d=1,fade=t=out:st=" + fadeOut + ":d=1",
                        "-af", "afade=t=in:st=0:d=1,afade=t=out:st=" + fadeOut + ":d=1"));
                break;
            case "Increase Speed":
                // Halving the timestamps doubles the speed, and atempo=2.0 keeps the sound in
                // step, so a 10 second video becomes 5 seconds.
                command.addAll(Arrays.asList("-vf", "setpts=0.5*PTS", "-af", "atempo=2.0"));
                break;
            case "Decrease Speed":
                // Doubled timestamps and half tempo stretch a 10 second video to 20 seconds.
                command.addAll(Arrays.asList("-vf", "setpts=2.0*PTS", "-af", "atempo=0.5"));
                break;
            case "Reverse Video":
                // ffmpeg's reverse and areverse filters hold the whole stream in memory before
                // writing it out.
                command.addAll(Arrays.asList("-vf", "reverse", "-af", "areverse"));
                break;
            default:
                // Extract Images and Extract Audio returned above, so this is reached only for a
                // name outputFor does not know either.
                throw new IllegalArgumentException("Unknown tool: " + tool);
        }
        // The first video stream and, if there is one, the first audio stream.
        command.addAll(Arrays.asList("-map", "0:v:0", "-map", "0:a:0?",
                "-c:v", "mpeg4", "-q:v", quality, "-c:a", "aac", output));
        return command;
    }

    /** Runs a program to its end, collecting its output (stdout and stderr); returns its exit code. */
    static int runProgram(List<String> command, StringBuilder output) throws IOException, InterruptedException {
        // Merging stderr into stdout lets one reader drain everything. Reading to the end before
        // waitFor keeps the child process from stalling on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return process.waitFor();
    }

    /** The length in seconds of a media file, read with the bundled ffprobe. */
    static double probeDuration(String input) throws IOException, InterruptedException {
        String ffprobe = Loader.load(org.bytedeco.ffmpeg.ffprobe.class);
        StringBuilder output = new StringBuilder();
        // With these options ffprobe prints only the number of seconds, for example 10.400000,
        // which parseDouble reads once the newline is trimmed.
        int exitCode = runProgram(Arrays.asList(ffprobe, "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", input), output);
        if (exitCode != 0) throw new IOException("ffprobe exit code " + exitCode + ": " + output);
        // If ffprobe prints no number, the NumberFormatException ends up in createOutput's catch
        // and becomes the generic message.
        return Double.parseDouble(output.toString().trim());
    }

    private void copyVideo(Uri uri, File target) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        // openInputStream can return null, and turning that into an IOException sends it down
        // createOutput's failure path.
        if (in == null) throw new IOException("Cannot open " + uri);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                // Copies in 64 KiB chunks. A read may return fewer bytes than the buffer holds,
                // and -1 only at the end of the stream.
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close the file before the source stream, even when the
                // copy throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * A folder counts only with at least one entry, and a file only when it is not empty. A path
     * that does not exist is neither, so it fails.
     */
    private static boolean hasOutput(File output) {
        if (output.isDirectory()) {
            String[] names = output.list();
            return names != null && names.length > 0;
        }
        return output.isFile() && output.length() > 0;
    }

    /**
     * Files directly inside a folder go first, because File.delete cannot remove a folder that is
     * not empty. Subfolders are not walked. For a plain file, listFiles gives null and only the
     * file is deleted.
     */
    private static void deleteOutput(File output) {
        if (output == null) return;
        File[] files = output.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
        output.delete();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Set before the dialog goes, so a finishRun already queued on the main thread returns at
        // once.
        destroyed = true;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }
}
