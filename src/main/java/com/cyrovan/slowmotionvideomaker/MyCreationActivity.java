/*
 * Presents a menu of eight video tools and can hand control to an AdMob or FB interstitial before
 * opening the chosen tool's screen. onCreate reads two ints from the "myprefadmob" preferences.
 * displayad picks which banner chooser runs (refreshAds, fallbackAdSelection or both) and which
 * interstitials load, and whichAdFirst picks which interstitial provider each click checks first.
 * Each button stores its number in selectedOption, and openSelectedActivity reads that number
 * later, either at once or from an interstitial's dismiss or close listener, so the number must be
 * set before any ad call. Banner load failures bounce between the two choosers until the shared
 * bannerFailures count stops them, and the paused flag keeps interstitials out of every click made
 * while the activity is not resumed.
 */
package com.cyrovan.slowmotionvideomaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrovan.slowmotionvideomaker.Help.AdHelper;
import com.cyrovan.slowmotionvideomaker.Help.Utils;

public class MyCreationActivity extends AppCompatActivity
{
    /**
     * AdMob interstitial, replaced by a new instance each time loadGoogleInterstitial runs, which
     * includes after every close, so the click handlers always see the most recently requested
     * one.
     */
    private InterstitialAd interstitialAd;
    AppCompatActivity activity;
    Button compressVideoButton;
    Button cutVideoButton;
    Button extractImagesButton;
    Button extractAudioButton;
    Button fadeEffectButton;
    Button increaseSpeedButton;
    Button decreaseSpeedButton;
    Button reverseVideoButton;
    /**
     * Tool chosen by the last click, 1 to 8 in button order. It is 0 until a click, and
     * openSelectedActivity does nothing for any value outside 1 to 8.
     */
    int selectedOption = 0;
    /**
     * Holds the AdMob banner. Only one of this and bannerContainer is made visible by the
     * choosers.
     */
    LinearLayout adContainer;
    /**
     * Holds the FB banner view built by loadFbBannerAd.
     */
    private LinearLayout bannerContainer;
    /**
     * FB interstitial, rebuilt by loadFbInterstitial on start, after each dismiss, after its own
     * first error and after an AdMob interstitial failure.
     */
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    AdView googleBannerAd;
    private com.facebook.ads.AdView fbBannerAd;
    /**
     * Loads that failed in a row, for the banners and for the Facebook interstitial. A second
     * failure stops the hand-over, so ads that can't load aren't asked for again and again; a
     * load that succeeds starts the count again.
     */
    int bannerFailures, fbInterstitialFailures;
    /**
     * Consulted once in onCreate to decide whether any ad code runs at all.
     */
    AdHelper adSettings;
    private ImageView overlayImage;
    /**
     * True after onPause, onStop or onDestroy, and false after onCreate or onResume. Every
     * interstitial branch in the click handlers requires it to be false, so a click handled while
     * not resumed falls through to openSelectedActivity.
     */
    boolean paused;
    /**
     * Read from displayad with a default of 1. Value 1 uses refreshAds and prefers the AdMob
     * interstitial, value 2 uses fallbackAdSelection and prefers FB, and any other value runs both
     * choosers and loads both interstitials.
     */
    int displayAdMode;
    /**
     * Read from whichAdFirst with a default of 1. Value 1 makes clicks check the AdMob
     * interstitial first; any other value checks FB first.
     */
    int adOrder;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);

        // Missing keys default to 1, so with neither key stored the screen behaves as mode 1 with
        // AdMob checked first.
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        paused = false;
        activity = this;
        adSettings = new AdHelper(getApplicationContext());
        boolean showAds = adSettings.isAdEnabled();
        displayAdMode = prefs.getInt("displayad", 1);
        adOrder = prefs.getInt("whichAdFirst", 1);
        adContainer = findViewById(R.id.adView);
        bannerContainer = findViewById(R.id.banner_container);
        overlayImage = findViewById(R.id.Image_overlayadview);
        // The empty listener makes the overlay consume taps on itself and do nothing with them.
        // Its visibility is driven by the updateOverlay methods and the banner click listeners.
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if (showAds)
        {
            switch (displayAdMode)
            {
                // Mode 1 takes the banner from refreshAds, so AdMob is preferred. It loads the
                // AdMob interstitial when that id exists, and the FB interstitial only when the
                // AdMob id is null and the FB id is not.
                case 1:
                    refreshAds();
                    if (new Utils(activity).getAdmobInterstitialId() == null)
                    {
                        if (new Utils(activity).getFbInterstitialId() != null)
                        {
                            loadFbInterstitial();
                        }
                    }
                    else
                    {
                        loadGoogleInterstitial();
                    }
                    break;

                // Mode 2 takes the banner from fallbackAdSelection, so FB is preferred. It loads
                // the FB interstitial when that id exists and otherwise the AdMob one, so at most
                // one interstitial is requested here.
                case 2:
                    fallbackAdSelection();
                    if (new Utils(activity).getFbInterstitialId() != null)
                    {
                        loadFbInterstitial();
                    }
                    else if (new Utils(activity).getAdmobInterstitialId() != null)
                    {
                        loadGoogleInterstitial();
                    }
                    break;

                // Any other mode runs both choosers in turn. When an FB banner id exists,
                // fallbackAdSelection destroys the AdMob banner refreshAds just built and shows
                // the FB container, so FB ends up in the visible slot. Both interstitials are
                // requested when their ids exist.
                default:
                    refreshAds();
                    fallbackAdSelection();
                    if (new Utils(activity).getAdmobInterstitialId() != null)
                    {
                        loadGoogleInterstitial();
                    }
                    if (new Utils(activity).getFbInterstitialId() != null)
                    {
                        loadFbInterstitial();
                    }
            }
        }
        else
        {
            // With ads off no ad object is created, so every interstitial field stays null and
            // each click goes straight to openSelectedActivity.
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }

        // Toolbar setup
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow behaves like onBackPressed: it starts HomeActivity and finishes this
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(MyCreationActivity.this, HomeActivity.class);
                startActivity(homeIntent);
                finish();
            }
        });

        // Button initialization with ad logic
        compressVideoButton = findViewById(R.id.btn_compressVideo);
        compressVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before any ad call because the AdMob close listener and the FB dismiss
                // listener read it later to open the tool.
                selectedOption = 1;
                if (adOrder == 1)
                {
                    // When this branch is taken the handler does not open the tool itself;
                    // openSelectedActivity then runs only from that interstitial's listener.
                    if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
                else
                {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
            }
        });

        cutVideoButton = findViewById(R.id.btn_cutVideo);
        cutVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tool 2 opens CompressVideoActivity with position "CutVideo".
                selectedOption = 2;
                if (adOrder == 1)
                {
                    if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
                else
                {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
            }
        });

        extractImagesButton = findViewById(R.id.btn_extractImages);
        extractImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tool 3 is one of only two that open a screen other than CompressVideoActivity:
                // ExtractPictureActivity.
                selectedOption = 3;
                if (adOrder == 1)
                {
                    if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
                else
                {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
            }
        });

        extractAudioButton = findViewById(R.id.btn_extractAudio);
        extractAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tool 4 opens ExtractAudioActivity. On API 16 this button is hidden at the end of
                // onCreate, so it cannot be clicked there.
                selectedOption = 4;
                if (adOrder == 1)
                {
                    if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
                else
                {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
            }
        });

        fadeEffectButton = findViewById(R.id.btn_fadeEffect);
        fadeEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tool 5 opens CompressVideoActivity with position "FadeVideo".
                selectedOption = 5;
                if (adOrder == 1)
                {
                    if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
                else
                {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
            }
        });

        increaseSpeedButton = findViewById(R.id.btn_increaseSpeed);
        increaseSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tool 6 opens CompressVideoActivity with position "Speed Video".
                selectedOption = 6;
                if (adOrder == 1)
                {
                    if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
                else
                {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
            }
        });

        decreaseSpeedButton = findViewById(R.id.btn_decreaseSpeed);
        decreaseSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tool 7 opens CompressVideoActivity with position "Slowmotion Video".
                selectedOption = 7;
                if (adOrder == 1)
                {
                    if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
                else
                {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
            }
        });

        reverseVideoButton = findViewById(R.id.btn_reverseVideo);
        reverseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tool 8 opens CompressVideoActivity with position "Reverse Video".
                selectedOption = 8;
                if (adOrder == 1)
                {
                    if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
                else
                {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused)
                    {
                        fbInterstitialAd.c();
                    }
                    else if (interstitialAd != null && interstitialAd.a() && !paused)
                    {
                        interstitialAd.b();
                    }
                    else
                    {
                        openSelectedActivity();
                    }
                }
            }
        });

        // Audio extraction is hidden on API level 16
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
        {
            extractAudioButton.setVisibility(View.GONE);
        }
        else
        {
            // Set explicitly on every other API level, so the button's state doesn't depend on the
            // layout default.
            extractAudioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps selectedOption to a target screen and a "position" extra. Six of the eight tools share
     * CompressVideoActivity and differ only in that string, so editing a string changes what that
     * screen receives. For example, selectedOption 7 starts CompressVideoActivity with position
     * "Slowmotion Video".
     */
    private void openSelectedActivity()
    {
        Intent intent;
        String position;
        
        if (selectedOption == 1)
        {
            intent = new Intent(this, CompressVideoActivity.class);
            position = "CompressVideo";
        }
        else if (selectedOption == 2)
        {
            intent = new Intent(this, CompressVideoActivity.class);
            position = "CutVideo";
        }
        else if (selectedOption == 3)
        {
            intent = new Intent(this, ExtractPictureActivity.class);
            position = "ExtractPicture";
        }
        else if (selectedOption == 4)
        {
            intent = new Intent(this, ExtractAudioActivity.class);
            position = "Extract Audio";
        }
        else if (selectedOption == 5)
        {
            intent = new Intent(this, CompressVideoActivity.class);
            position = "FadeVideo";
        }
        else if (selectedOption == 6)
        {
            intent = new Intent(this, CompressVideoActivity.class);
            position = "Speed Video";
        }
        else if (selectedOption == 7)
        {
            intent = new Intent(this, CompressVideoActivity.class);
            position = "Slowmotion Video";
        }
        else if (selectedOption == 8)
        {
            intent = new Intent(this, CompressVideoActivity.class);
            position = "Reverse Video";
        }
        else
        {
            // For 0 or any value outside 1 to 8 there is no intent and no finish, so the activity
            // stays open.
            return;
        }
        
        intent.putExtra("position", position);
        startActivity(intent);
        // This screen finishes after starting the tool, so the tool screen replaces it rather than
        // stacking on it.
        finish();
    }

    /**
     * Builds a new FB interstitial for the id from Utils, replacing whatever fbInterstitialAd
     * held, then attaches the listener and starts the load. The listener must be set before loadAd
     * so the load callbacks reach it.
     */
    void loadFbInterstitial()
    {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(activity, new Utils(activity).getFbInterstitialId());
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");

        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // A successful load resets the count, so the next error gets one retry again.
                fbInterstitialFailures = 0;
                Log.e("FBDEMO", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Records the click through Utils.
                new Utils(activity).recordFbInterstitialClick();
                Log.e("FBDEMO", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("FBDEMO", "Interstitial ad impression logged!");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("FBDEMO", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The chosen tool opens here, once the ad is dismissed, and a fresh interstitial
                // is requested afterwards when the FB id still exists.
                openSelectedActivity();
                if (new Utils(activity).getFbInterstitialId() != null)
                {
                    loadFbInterstitial();
                }
                Log.e("FBDEMO", "Interstitial ad dismissed.");
            }

            // A failed load starts another load at once, unless the load before failed too.
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Worked case: the first error takes the count from 0 to 1, and 1 < 2 reloads. A
                // second consecutive error takes it to 2 and stops.
                if (++fbInterstitialFailures < 2) loadFbInterstitial();
                Log.e("FBDEMO", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }
        });

        fbInterstitialAd.loadAd();
    }

    /**
     * Replaces any FB banner with a new one in bannerContainer and loads it. The old view is
     * destroyed and the container emptied first, so the container holds only the new banner.
     */
    private void loadFbBannerAd()
    {
        if (fbBannerAd != null)
        {
            fbBannerAd.destroy();
            fbBannerAd = null;
        }
        
        if (bannerContainer.getChildCount() > 0)
        {
            bannerContainer.removeAllViews();
        }
        
        // Uses the 50-dp-high FB banner size with the banner id from Utils.
        fbBannerAd = new com.facebook.ads.AdView(activity, new Utils(activity).getFbBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        bannerContainer.addView(fbBannerAd);
        
        fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // This counter is shared with the AdMob banner listener, so an FB success also
                // restores the retry for the next AdMob failure.
                bannerFailures = 0;
                if (ad == fbBannerAd) {
                    Log.e("FBDEMO", "onAdLoaded");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A toast is shown on every banner click.
                Toast.makeText(activity, "Ad Clicked", Toast.LENGTH_SHORT).show();
                // After a click the overlay becomes visible. Only a later refreshAds or
                // fallbackAdSelection call re-evaluates it.
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(activity).recordFbBannerClick();
                Log.e("FBDEMO", "onAdClicked");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                if (ad == fbBannerAd) {
                    Log.e("FBDEMO", "Ad failed to load: " + adError.getErrorMessage());
                }
                // On failure, banner selection is redone through refreshAds, unless the banner
                // before it failed too. That prefers the AdMob banner when its id exists, so an FB
                // failure can switch providers.
                if (++bannerFailures < 2) refreshAds();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // A toast is shown each time an impression is logged.
                Toast.makeText(activity, "Impression logged!", Toast.LENGTH_LONG).show();
                Log.e("FBDEMO", "onLoggingImpression");
            }
        });

        fbBannerAd.loadAd();
    }

    /**
     * Builds a new AdMob banner of the standard size in adContainer with the id from Utils,
     * requests an ad with test devices registered, and attaches its listener. Earlier children are
     * removed first, so adContainer holds only this banner.
     */
    public void loadGoogleBannerAd()
    {
        if (adContainer.getChildCount() > 0)
        {
            adContainer.removeAllViews();
        }
        
        googleBannerAd = new AdView(activity);
        googleBannerAd.setAdSize(AdSize.BANNER);
        googleBannerAd.setAdUnitId(new Utils(activity).getAdmobBannerId());
        adContainer.addView(googleBannerAd);
        
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6E88759F51C3D37559B9E56BE5EC5068")
                .build();
        
        googleBannerAd.loadAd(adRequest);
        googleBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed AdMob banner falls back through fallbackAdSelection, which tries the FB
                // banner first, unless the banner before it failed too.
                if (++bannerFailures < 2) fallbackAdSelection();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Resets the shared count, which also gives the FB banner path its retry back.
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
                // The overlay is shown from the onAdClicked() callback, covering the banner area.
                overlayImage.setVisibility(View.VISIBLE);
                // Records the click through Utils after the overlay is shown.
                new Utils(activity).recordAdmobBannerClick();
            }
        });
    }

    /**
     * Prefers the AdMob banner when its id is non-null. Otherwise it takes the FB branch, which is
     * gated on getFbBannerId. Before either loads, the other provider's banner is torn down.
     * With neither id present, the whole ad layout is hidden.
     */
    void refreshAds()
    {
        if (new Utils(activity).getAdmobBannerId() != null)
        {
            if (fbBannerAd != null)
            {
                fbBannerAd.destroy();
                fbBannerAd = null;
            }
            loadGoogleBannerAd();
            // Only one banner container is visible at a time. The overlay is then set from the
            // AdMob click check in Utils.
            bannerContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            updateOverlayForGoogleAd();
        }
        else if (new Utils(activity).getFbBannerId() != null)
        {
            if (googleBannerAd != null)
            {
                googleBannerAd.destroy();
                googleBannerAd = null;
            }
            loadFbBannerAd();
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            updateOverlayForFbAd();
        }
        else
        {
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the overlay when canClickAdmobBanner returns true and shows it otherwise. A banner
     * click shows it again until the next chooser call runs this.
     */
    void updateOverlayForGoogleAd()
    {
        boolean isHidden = new Utils(activity).canClickAdmobBanner();
        if (isHidden)
        {
            overlayImage.setVisibility(View.GONE);
        }
        else
        {
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as updateOverlayForGoogleAd, using canClickFbBanner.
     */
    void updateOverlayForFbAd()
    {
        boolean isHidden = new Utils(activity).canClickFbBanner();
        if (isHidden)
        {
            overlayImage.setVisibility(View.GONE);
        }
        else
        {
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses like refreshAds but checks the FB id first. Example: an AdMob banner error takes the
     * count from 0 to 1 and calls this, which loads FB when its id exists. If FB then errors, the
     * count goes from 1 to 2, refreshAds is not called, and the slot stays as it is.
     */
    void fallbackAdSelection()
    {
        if (new Utils(activity).getFbBannerId() != null)
        {
            if (googleBannerAd != null)
            {
                googleBannerAd.destroy();
            }
            // Here the overlay is set before the banner loads, the reverse of refreshAds. Both
            // steps only touch visibility, so the order doesn't change the result.
            updateOverlayForFbAd();
            loadFbBannerAd();
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
        }
        else if (new Utils(activity).getAdmobBannerId() != null)
        {
            if (fbBannerAd != null)
            {
                fbBannerAd.destroy();
                fbBannerAd = null;
            }
            updateOverlayForGoogleAd();
            loadGoogleBannerAd();
            bannerContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new AdMob interstitial for the id from Utils and requests an ad. Its close
     * listener opens the chosen tool and requests another.
     */
    private void loadGoogleInterstitial()
    {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(new Utils(activity).getAdmobInterstitialId());
        
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6E88759F51C3D37559B9E56BE5EC5068")
                .build();
        
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                new Utils(activity).recordAdmobInterstitialClick();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Each AdMob failure hands over once to loadFbInterstitial. No failure count is
                // kept on this path.
                loadFbInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The chosen tool opens here, once the ad is closed, and the next interstitial is
                // requested afterwards when the AdMob id still exists.
                openSelectedActivity();
                if (new Utils(activity).getAdmobInterstitialId() != null)
                {
                    loadGoogleInterstitial();
                }
            }
        });
    }

    /**
     * Marks the screen paused, then destroys the FB banner, the AdMob banner and the FB
     * interstitial, nulling each so any later null checks see them as gone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        paused = true;
        if (fbBannerAd != null)
        {
            fbBannerAd.destroy();
            fbBannerAd = null;
        }
        if (googleBannerAd != null)
        {
            googleBannerAd.destroy();
            googleBannerAd = null;
        }
        if (fbInterstitialAd != null)
        {
            fbInterstitialAd.destroy();
            fbInterstitialAd = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Blocks interstitials for clicks handled from now until onResume.
        paused = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The only place, besides onCreate, that lets interstitials be used again.
        paused = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Keeps paused true through the stopped state.
        paused = true;
    }

    @Override
    public void onBackPressed()
    {
        // Back starts a new HomeActivity and finishes this screen instead of returning to whatever
        // was below it.
        Intent intent = new Intent(MyCreationActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
