/*
 * Lists the video files in one folder under external storage, plays a tapped one in a looping
 * dialog with a seek bar and sharing, and shows one banner from AdMob or Facebook. onCreate must
 * run before onResume, because it reads folderName and creates videoItems and listView, and
 * onResume's loadVideos uses them. chooseAd tries AdMob first and showNextAd tries Facebook first;
 * each load-failure listener calls the other chooser, and bannerFailures ends that exchange.
 * overlayImage is shared by both networks and covers the banner when Utils says it may not be
 * clicked.
 */
package com.cyrovan.slowmotionvideomaker;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cyrovan.slowmotionvideomaker.Help.AdHelper;
import com.cyrovan.slowmotionvideomaker.Help.Utils;
import com.cyrovan.slowmotionvideomaker.adapter.VideoListAdapter;
import com.cyrovan.slowmotionvideomaker.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class CompressVideoActivity extends AppCompatActivity {
    /**
     * Set by every loadVideos call to external storage + "/Slow Motion Video Maker/" + folderName,
     * whether or not that directory exists.
     */
    public static File folder;
    /**
     * Taken from the "position" intent extra in onCreate; if the extra is missing the path ends in
     * "null".
     */
    public static String folderName;
    AppCompatActivity activity;
    boolean isPaused;
    LinearLayout adContainer;
    int displayAd, whichAdFirst;
    AdView adMobView;
    SharedPreferences prefs;
    AdHelper helper;
    VideoListAdapter adapter;
    private ArrayList<VideoItem> videoItems;
    ImageView emptyImage;
    ListView listView;
    private File[] videoFiles;
    VideoView videoView;
    SeekBar seekBar;
    private LinearLayout bannerContainer;
    private com.facebook.ads.AdView fbAdView;
    private ImageView overlayImage;
    /**
     * Banner loads that failed in a row. A second failure stops the hand-over between the
     * networks, so banners that can't load aren't asked for again and again; a banner that loads
     * starts the count again.
     */
    int bannerFailures;
    /**
     * Reschedules itself every second only while the video is playing; once playback stops it
     * stops posting, and the play button starts it again.
     */
    private Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
            }
            if (videoView.isPlaying()) {
                seekBar.postDelayed(seekUpdater, 1000);
            }
        }
    };

    /**
     * The dialog plays videoItems[i]; i is a list position, and it matches videoItems because the
     * adapter is built on that same list.
     */
    private void playVideo(final int i) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_videoplay);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Starts from the shown window's own attributes so only width, height and gravity change,
        // making the dialog full width and centred.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        videoView = dialog.findViewById(R.id.videoView);
        seekBar = dialog.findViewById(R.id.seekBar);
        final ImageView playPauseButton;
        ImageView shareButton = dialog.findViewById(R.id.btn_classic_share);
        ImageView cancelButton = dialog.findViewById(R.id.btn_classic_cancle);
        playPauseButton = dialog.findViewById(R.id.img_pauseplay);
        videoView.setVideoURI(Uri.parse(videoItems.get(i).getPath()));
        // VideoView keeps the start request until the media is prepared, so calling it before the
        // prepared listener is set still plays.
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                // Duration and position are both in milliseconds, so progress can go straight to
                // seekTo; a 90 s clip gives a max of 90000, moved by about 1000 per tick.
                seekBar.setMax(videoView.getDuration());
                seekBar.postDelayed(seekUpdater, 1000);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seekUpdater's own setProgress also fires this listener; without the check the
                // video would seek to its current position every second.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.playerplay);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.playerpause);
                    // Drops a pending tick first, so repeated pause and play taps leave at most
                    // one seekUpdater chain running.
                    seekBar.removeCallbacks(seekUpdater);
                    seekBar.postDelayed(seekUpdater, 1000);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.pause();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                File file = new File(videoItems.get(i).getPath());
                // The file path is shared as a content URI under the authority package name +
                // ".provider"; getUriForFile throws if no provider with that authority covers the
                // file.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(CompressVideoActivity.this,
                        CompressVideoActivity.this.getApplicationContext().getPackageName() + ".provider", file));
                startActivity(Intent.createChooser(shareIntent, "Share Video"));
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                dialog.dismiss();
            }
        });
    }

    /**
     * Destroys any earlier Facebook banner and empties the container, so only one banner view is
     * ever attached; the id comes from Utils on each call.
     */
    private void loadFacebookAd() {
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        fbAdView = new com.facebook.ads.AdView(activity, new Utils(activity).getFbBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        bannerContainer.addView(fbAdView);
        fbAdView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // Callbacks from a replaced banner are not logged, but a failure still falls
                // through to chooseAd, unless the banner before it failed too.
                bannerFailures = 0;
                if (ad == fbAdView) {
                    Log.e("FBDEMO", "onAdLoaded");
                }
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                if (ad == fbAdView) {
                    Log.e("FBDEMO", "Ad failed to load: " + adError.getErrorMessage());
                }
                // After a Facebook failure chooseAd runs, which prefers AdMob when its banner id
                // is set, unless the banner before it failed too.
                if (++bannerFailures < 2) chooseAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(activity, "Ad Clicked", Toast.LENGTH_SHORT).show();
                // The overlay is raised at once so a second tap can't reach the banner;
                // updateFbOverlay decides again on the next chooser call.
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(activity).recordFbBannerClick();
                Log.e("FBDEMO", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(activity, "Impression logged!", Toast.LENGTH_LONG).show();
                Log.e("FBDEMO", "onLoggingImpression");
            }
        });
        fbAdView.loadAd();
    }

    /**
     * Rebuilds the list from scratch with one VideoItem per entry in the folder; if the folder is
     * not a directory the list stays empty and emptyImage shows.
     */
    public void loadVideos() {
        // Runs on every resume, so without clearing, each return to the screen would list every
        // file again.
        videoItems.clear();
        folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + "Slow Motion Video Maker" + "/" + folderName);
        if (folder.isDirectory()) {
            videoFiles = folder.listFiles();
            for (int i = 0; i < videoFiles.length; i++) {
                String path = videoFiles[i].getAbsolutePath();
                VideoItem videoItem = new VideoItem();
                videoItem.setPath(path);
                videoItems.add(videoItem);
            }
        }
        adapter = new VideoListAdapter(this, videoItems);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyImage);
    }

    /**
     * Prefers AdMob, falls back to Facebook, and hides the whole ad layout when neither id is set.
     * With both ids set: AdMob fails (count 1), showNextAd loads Facebook; if that fails (count
     * 2), nothing more is loaded until a banner succeeds.
     */
    void chooseAd() {
        Utils utils = new Utils(activity);

        if (utils.getAdmobBannerId() != null) {
            if (fbAdView != null) {
                fbAdView.destroy();
                fbAdView = null;
            }
            loadAdMobBanner();
            // Only one container is visible at a time, matching which network was just asked to
            // load.
            bannerContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            updateOverlay();
        } else if (new Utils(activity).getFbBannerId() != null) {
            if (adMobView != null) {
                adMobView.destroy();
                adMobView = null;
            }
            loadFacebookAd();
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            updateFbOverlay();
        } else {
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    /**
     * When Utils says the AdMob banner may not be clicked, the overlay covers it and its empty
     * click listener absorbs taps.
     */
    void updateOverlay() {
        if (new Utils(activity).canClickAdmobBanner()) {
            overlayImage.setVisibility(View.GONE);
        } else {
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    void updateFbOverlay() {
        if (new Utils(activity).canClickFbBanner()) {
            overlayImage.setVisibility(View.GONE);
        } else {
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same three outcomes as chooseAd but with Facebook tried first; AdMob's load-failure listener
     * calls it.
     */
    void showNextAd() {
        Utils utils = new Utils(activity);

        if (utils.getFbBannerId() != null) {
            if (adMobView != null) {
                adMobView.destroy();
            }
            updateFbOverlay();
            loadFacebookAd();
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
        } else if (new Utils(activity).getAdmobBannerId() != null) {
            if (fbAdView != null) {
                fbAdView.destroy();
                fbAdView = null;
            }
            updateOverlay();
            loadAdMobBanner();
            bannerContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MyCreationActivity and finishes, so Back lands on that screen rather than
        // whatever was below in the task.
        Intent intent = new Intent(CompressVideoActivity.this, MyCreationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress);

        // Both ad settings default to 1 when never saved, so by default chooseAd picks AdMob
        // first.
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        isPaused = false;
        activity = this;
        helper = new AdHelper(getApplicationContext());
        boolean adEnable = helper.isAdEnabled();
        displayAd = prefs.getInt("displayad", 1);
        whichAdFirst = prefs.getInt("whichAdFirst", 1);
        adContainer = findViewById(R.id.adView);
        bannerContainer = findViewById(R.id.banner_container);

        // Must be found before the ad choice below, since chooseAd and showNextAd call the overlay
        // updates, which use it.
        overlayImage = findViewById(R.id.Image_overlayadview);
        // Consumes taps so the ad underneath the overlay cannot be clicked
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // displayAd 1 runs chooseAd (AdMob first), 2 runs showNextAd (Facebook first); any other
        // value runs chooseAd and then showNextAd, and the second call decides which banner stays.
        if (adEnable) {
            if (displayAd == 1) {
                chooseAd();
            } else {
                if (displayAd != 2) {
                    chooseAd();
                }
                showNextAd();
            }
        } else {
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompressVideoActivity.this, MyCreationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Read here because loadVideos, which builds the folder path from it, first runs in
        // onResume, after onCreate.
        folderName = getIntent().getStringExtra("position");
        videoItems = new ArrayList<>();
        listView = findViewById(R.id.listview);
        emptyImage = findViewById(R.id.novideoimage);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                playVideo(position);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPaused = true;
        // Both banners are destroyed and cleared here, releasing whichever network's view is still
        // attached.
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
        if (adMobView != null) {
            adMobView.destroy();
            adMobView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Reloading on each resume picks up files added or removed while the screen was away.
        loadVideos();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    /**
     * Builds a fresh AdMob banner each call after emptying adContainer; chooseAd and showNextAd
     * call it only once the AdMob id is non-null.
     */
    public void loadAdMobBanner() {
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        adMobView = new AdView(activity);
        adMobView.setAdSize(AdSize.BANNER);
        adMobView.setAdUnitId(new Utils(activity).getAdmobBannerId());
        adContainer.addView(adMobView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6E88759F51C3D37559B9E56BE5EC5068")
                .build();
        adMobView.loadAd(adRequest);
        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // An error code here switches to showNextAd, which tries the Facebook banner
                // first, unless the banner before it failed too.
                if (++bannerFailures < 2) showNextAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerFailures = 0;
                Log.e("GGGGGg->>", "onAdLoaded");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("GGGGGg->>", "onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Raised at once after a click and the click recorded, so the same banner can't be
                // tapped again; updateOverlay reconsiders on the next chooser call.
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(activity).recordAdmobBannerClick();
            }
        });
    }
}
