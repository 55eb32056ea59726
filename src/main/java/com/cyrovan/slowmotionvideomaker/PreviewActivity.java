/*
 * Plays a finished video on a loop with a seek bar, lets the user share it or move on to the saved
 * creations, and fills the screen's ad area. In onCreate, the stored display mode decides which
 * banner chooser runs and which interstitials load. The banner listeners hand failures back and
 * forth between the AdMob and Facebook choosers, and both share one failure counter. The creations
 * button sets a pending flag and then either shows an interstitial or navigates at once. When an
 * interstitial closes, it calls openCreationIfPending, which performs the navigation. The
 * lifecycle callbacks keep isPaused and the playback position in step, and the button checks
 * isPaused before showing an ad.
 */
package com.cyrovan.slowmotionvideomaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.cyrovan.slowmotionvideomaker.Help.AdHelper;
import com.cyrovan.slowmotionvideomaker.Help.Utils;

import java.io.File;

public class PreviewActivity  extends AppCompatActivity {

    /**
     * Facebook interstitial built by loadFbInterstitial, replaced by a fresh one after each
     * dismissal or retry, and released in onDestroy.
     */
    private InterstitialAd interstitialAd;
    /**
     * AdMob interstitial, rebuilt by loadAdMobInterstitial after each close.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Covers the banner after a banner click, or whenever Utils reports that the banner can't be
     * clicked; its empty click listener makes it take the taps meant for the banner.
     */
    private ImageView overlayImage;

    private VideoView videoView;
    ImageView homeButton;
    private SeekBar seekBar;
    Button shareButton;
    Button allCreationButton;
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume.
     */
    private int savedPosition;
    /**
     * True from onPause, onStop or onDestroy until the next onResume; while it is true the
     * creations button shows no interstitial.
     */
    boolean isPaused;
    SharedPreferences prefs;
    AdHelper adPreferences;
    AppCompatActivity activityContext;
    /**
     * Read from "displayad", default 1: 1 loads AdMob first, 2 loads Facebook first, and any other
     * value loads both.
     */
    int displayAdMode;
    /**
     * Read from "whichAdFirst", default 1: 1 tries the AdMob interstitial first on the creations
     * button, and any other value tries Facebook first.
     */
    int adOrder;
    /**
     * Taken from the "filepath" extra; it is parsed as a URI for playback and opened as a File for
     * sharing.
     */
    String filePath;
    LinearLayout adContainer;

    /**
     * Stays 0 until the creations button sets it to 1, so an interstitial closed at any other time
     * doesn't leave the screen.
     */
    int openCreationPending = 0;

    /**
     * AdMob banner currently placed in adContainer, or null.
     */
    com.google.android.gms.ads.AdView bannerAd;


    // === Facebook banner state ===
    private AdView fbBannerAd;
    /**
     * Holds the Facebook banner, while adContainer holds the AdMob one; the choosers show only one
     * of the two.
     */
    private LinearLayout bannerContainer;
    /**
     * Loads that failed in a row, for the banners and for the Facebook interstitial. A second
     * failure stops the hand-over, so ads that can't load aren't asked for again and again; a
     * load that succeeds starts the count again.
     */
    int bannerFailures, fbInterstitialFailures;

    /**
     * Destroys any earlier Facebook banner and empties its container before building the next one,
     * so one Facebook banner view exists at a time.
     */
    private void loadFbBanner() {
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
            fbBannerAd = null;
        }
        if (bannerContainer.getChildCount() > 0) bannerContainer.removeAllViews();

        fbBannerAd = new AdView(
                activityContext,
                new Utils(activityContext).getFbBannerId(),
                com.facebook.ads.AdSize.BANNER_HEIGHT_50
        );
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        // The view is added before loadAd, so it fills in place once the ad arrives.
        bannerContainer.addView(fbBannerAd);

        // Listener
        fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            // Example: with bannerFailures at 0, a failure makes it 1, and since 1 < 2
            // loadFirstAvailableAd runs; if that banner also fails the count reaches 2 and nothing
            // more loads until some banner succeeds and resets it to 0.
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                if (ad == fbBannerAd) {
                    Log.e("FBDEMO", "Ad failed to load: " + adError.getErrorMessage());
                }
                // A failed Facebook banner hands over to the AdMob-first chooser, unless the banner
                // before it failed too.
                if (++bannerFailures < 2) loadFirstAvailableAd(); // fall back to the first available banner
            }
            @Override public void onAdLoaded(Ad ad) {
                // Banner loaded
                bannerFailures = 0;
                if (ad == fbBannerAd) {
                    Log.e("FBDEMO", "onAdLoaded");
                }
            }
            @Override public void onAdClicked(Ad ad) {
                // Banner clicked
                Toast.makeText(activityContext, "Ad Clicked", Toast.LENGTH_SHORT).show();
                // Once clicked, the banner is covered and the click is recorded with Utils.
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(activityContext).recordFbBannerClick();
                Log.e("FBDEMO", "onAdClicked");
            }
            @Override public void onLoggingImpression(Ad ad) {
                // Impression logged
                Toast.makeText(activityContext, "Impression logged!", Toast.LENGTH_LONG).show();
                Log.e("FBDEMO", "onLoggingImpression");
            }
        });

        fbBannerAd.loadAd();
    }


    /**
     * Builds a new AdMob interstitial with the id from Utils and requests an ad at once. A failed
     * load starts a Facebook interstitial load instead. A close first performs any pending
     * navigation, then loads the next ad.
     */
    private void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(activityContext);
        adMobInterstitial.setAdUnitId(new Utils(activityContext).getAdmobInterstitialId());
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")  // your test device
                .addTestDevice("6E88759F51C3D37559B9E56BE5EC5068")
                .build();
        adMobInterstitial.loadAd(adRequest);


        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                loadFbInterstitial();// try the next option
            }

            @Override
            public void onAdClosed() {
                // Ad closed
                super.onAdClosed();
                // Runs before the reload; if the button set the flag, this activity finishes here.
                openCreationIfPending();
                if (new Utils(activityContext).getAdmobInterstitialId() != null) {
                    loadAdMobInterstitial();
                }
            }

            @Override
            public void onAdClicked() {
                new Utils(activityContext).recordAdmobInterstitialClick();
                if (adMobInterstitial != null) {
                }
            }
        });
    }

    /**
     * Called directly by the creations button when no interstitial is shown, and by the close
     * callbacks of both interstitials; it starts MyCreationActivity and finishes this screen only
     * when the flag is 1.
     */
    private void openCreationIfPending() {
        if (openCreationPending == 1) {
            Intent i = new Intent(this, MyCreationActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Uses the AdMob banner when its id is set. Otherwise, when the Facebook banner id is set, it
     * uses a Facebook banner. Otherwise the whole ad area is hidden. The banner of the
     * other network is dropped first so only one is referenced.
     */
    void loadFirstAvailableAd() {
        if (new Utils(activityContext).getAdmobBannerId() != null) {
            if (fbBannerAd != null) {
                fbBannerAd.destroy();
                fbBannerAd = null;
            }
            loadAdMobBanner();
            // Only the AdMob container stays visible, and the overlay follows canClickAdmobBanner.
            bannerContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            updateOverlayVisibility();
        } else if (new Utils(activityContext).getFbBannerId() != null) {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
            loadFbBanner();
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            updateOverlayVisibilityFb();
        } else {
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            // With neither banner id set, the whole ad layout is hidden.
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the overlay when Utils allows AdMob banner clicks, and shows it otherwise, blocking
     * taps on the banner.
     */
    void updateOverlayVisibility() {
        overlayImage.setVisibility(new Utils(activityContext).canClickAdmobBanner() ? View.GONE : View.VISIBLE);
    }

    void updateOverlayVisibilityFb() {
        overlayImage.setVisibility(new Utils(activityContext).canClickFbBanner() ? View.GONE : View.VISIBLE);
    }

    /**
     * Mirror of loadFirstAvailableAd with Facebook checked first: Facebook banner if its id is
     * set, else AdMob, else the ad area is hidden. Here the overlay state is set before the banner
     * loads.
     */
    void showBannerOrFallback() {
        if (new Utils(activityContext).getFbBannerId() != null) {
            if (bannerAd != null) bannerAd.destroy();
            updateOverlayVisibilityFb();
            loadFbBanner();
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
        } else if (new Utils(activityContext).getAdmobBannerId() != null) {
            if (fbBannerAd != null) {
                fbBannerAd.destroy();
                fbBannerAd = null;
            }
            updateOverlayVisibility();
            loadAdMobBanner();
            bannerContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    /**
     * Empties adContainer, adds a new AdMob banner and loads it. On failure, showBannerOrFallback
     * runs, so with a Facebook id set Facebook takes over. With only the AdMob id set, the same
     * AdMob banner is tried once more before the shared counter reaches 2.
     */
    public void loadAdMobBanner() {
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }

        bannerAd = new com.google.android.gms.ads.AdView(activityContext);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(new Utils(activityContext).getAdmobBannerId());
        adContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")  // your test device
                .addTestDevice("6E88759F51C3D37559B9E56BE5EC5068")
                .build();
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed AdMob banner hands over to the Facebook-first chooser, unless the banner
                // before it failed too.
                if (++bannerFailures < 2) showBannerOrFallback();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A success restarts the failure count for both networks.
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
                // A click covers the banner and records the click with Utils.
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(activityContext).recordAdmobBannerClick();
            }
        });
    }

    /**
     * Back leads to MainActivity and closes this screen, instead of returning to whatever screen
     * came before.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        isPaused = false;
        activityContext = this;
        adPreferences = new AdHelper(getApplicationContext());
        // When ads are disabled, no ad is loaded and the ad layout is hidden further down.
        boolean show = adPreferences.isAdEnabled();

        displayAdMode = prefs.getInt("displayad", 1);
        adOrder = prefs.getInt("whichAdFirst", 1);

        adContainer = findViewById(R.id.adView);
        bannerContainer = findViewById(R.id.banner_container);
        overlayImage =findViewById(R.id.Image_overlayadview);

        // The listener does nothing, but having one makes the overlay take taps that would
        // otherwise reach the banner.
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        if (show) {
            if (displayAdMode == 1) {
                // Banner, then one interstitial: AdMob first, Facebook otherwise
                loadFirstAvailableAd();
                // Interstitial: AdMob when its id is set, otherwise Facebook when its id is set,
                // otherwise none.
                if (new Utils(activityContext).getAdmobInterstitialId() == null) {
                    if (new Utils(activityContext).getFbInterstitialId() != null) {
                        loadFbInterstitial();
                    }
                } else {
                    loadAdMobInterstitial();
                }
            } else if (displayAdMode == 2) {
                // Banner with fallback, then one interstitial: Facebook first, AdMob otherwise
                showBannerOrFallback();

                // Facebook interstitial is preferred here, AdMob only without a Facebook id.
                if (new Utils(activityContext).getFbInterstitialId() != null) {
                    loadFbInterstitial();
                } else if (new Utils(activityContext).getAdmobInterstitialId() != null) {
                    loadAdMobInterstitial();
                }

            } else {
                // Both: first load a banner (with fallback), then also load interstitial
                loadFirstAvailableAd();
                // Runs after loadFirstAvailableAd, so it decides the final banner: with both ids
                // set, the AdMob banner just loaded is destroyed and the Facebook banner is shown.
                showBannerOrFallback();
                // Both interstitials may load; adOrder decides which one the creations button
                // tries first.
                if (new Utils(activityContext).getAdmobInterstitialId() != null) loadAdMobInterstitial();
                if (new Utils(activityContext).getFbInterstitialId() != null) loadFbInterstitial();
            }
        } else {
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Empty title, so only the navigation icon shows in the toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up leads to MainActivity, the same as back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(PreviewActivity.this, MainActivity.class);
                startActivity(myIntent);
                finish();
            }
        });

        homeButton = findViewById(R.id.img_home);
        // Opens HomeActivity and closes this screen.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(PreviewActivity.this, HomeActivity.class);
                startActivity(myIntent);
                finish();            }
        });


        videoView = findViewById(R.id.videoView);
        seekBar = findViewById(R.id.seekBar);

        shareButton = findViewById(R.id.btn_share);
        allCreationButton = findViewById(R.id.btn_allcreation);
        TextView tvInstruction = findViewById(R.id.tvInstruction);

        filePath = getIntent().getStringExtra("filepath");
        tvInstruction.setText("Video stored at path "+filePath);
        // Playback starts right away; the seek bar is sized and tracked only once the video is
        // prepared.
        videoView.setVideoURI(Uri.parse(filePath));
        videoView.start();


        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                File file = new File(filePath);
                // Shares a content URI from the FileProvider with authority package name plus
                // ".provider", instead of a file path; FileProvider throws if no provider with
                // that authority covers the file.
                Uri contentUri = FileProvider.getUriForFile(PreviewActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Share Video"));
            }
        });


        allCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set first, so whichever interstitial is shown navigates when it closes.
                openCreationPending = 1;

                // With adOrder 1, AdMob is tried before Facebook, and otherwise the order is
                // reversed; when the screen is paused or neither ad qualifies, the navigation
                // happens at once.
                if (adOrder == 1) {
                    if (adMobInterstitial != null && adMobInterstitial.a() && !isPaused) {
                        adMobInterstitial.b();
                    } else if (interstitialAd != null && interstitialAd.b() && !isPaused) {
                        interstitialAd.c();
                    } else {
                        openCreationIfPending();
                    }
                } else {
                    if (interstitialAd != null && interstitialAd.b() && !isPaused) {
                        interstitialAd.c();
                    } else if (adMobInterstitial != null && adMobInterstitial.a() && !isPaused) {
                        adMobInterstitial.b();
                    } else {
                        openCreationIfPending();
                    }
                }
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek bar's range is the duration in milliseconds, for example 12000 for a 12
                // second clip; the first progress update comes 1000 ms later.
                mp.setLooping(true);  // Loop the video
                seekBar.setMax(videoView.getDuration());
                seekBar.postDelayed(progressUpdater, 1000);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the progress updater's own setProgress calls would
                // otherwise seek the video again.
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marked paused first, then the banners and the Facebook interstitial are released.
        isPaused = true;
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
            fbBannerAd = null;
        }
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Copies the current position into the seek bar every 1000 ms, and posts itself again only
     * while the video is playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
            }
            if (videoView.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // The position is read before pausing, so onResume can seek back to it.
        savedPosition = videoView.getCurrentPosition();  // Save current position
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // On the first resume savedPosition is still 0, so playback starts from the beginning.
        videoView.seekTo(savedPosition);  // Seek to saved position
        videoView.start();
    }


    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    /**
     * Builds a new Facebook interstitial each call, replacing the earlier reference, and loads it.
     * After a dismissal it performs any pending navigation, then loads the next ad. After an error
     * it retries once.
     */
    void loadFbInterstitial() {

        interstitialAd = new InterstitialAd(activityContext, new Utils(activityContext).getFbInterstitialId());
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("FBDEMO", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                openCreationIfPending();

                // The next ad is loaded only while a Facebook interstitial id is set.
                if (new Utils(activityContext).getFbInterstitialId() != null) {
                    loadFbInterstitial();
                }

                Log.e("FBDEMO", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Example: a first error raises the count from 0 to 1 and a new load starts; if
                // that one also fails the count reaches 2 and loading stops until a later success
                // resets it.
                if (++fbInterstitialFailures < 2) loadFbInterstitial();
                // Ad error callback: one more load, unless the one before failed too
                Log.e("FBDEMO", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                fbInterstitialFailures = 0;
                Log.e("FBDEMO", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                new Utils(activityContext).recordFbInterstitialClick();
                Log.e("FBDEMO", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("FBDEMO", "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();
    }
}
