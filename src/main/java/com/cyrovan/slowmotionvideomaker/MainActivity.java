/*
 * Shows a menu of eight video tools and runs the ad flow around them. A tap stores the chosen tool
 * in selectedAction, then shows a ready AdMob or Facebook interstitial, in the order set by
 * whichAdFirst. If neither is ready, or the activity is paused, the tap calls openVideoEditor() at
 * once. Otherwise the interstitial's close or dismiss callback calls openVideoEditor() later.
 * Banners go through refreshAds() (AdMob first) or reloadAds() (Facebook first), and each banner's
 * failure callback calls the other, limited by bannerFailures. The lifecycle methods set the
 * paused flag, and every tap handler reads it.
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
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrovan.slowmotionvideomaker.Help.AdHelper;
import com.cyrovan.slowmotionvideomaker.Help.Utils;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds this activity; it is the context for every ad object and every Utils instance created
     * here.
     */
    AppCompatActivity activity;
    private com.facebook.ads.AdView fbBannerAd;
    private InterstitialAd interstitialAd;
    AdView adView;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    /**
     * Loads that failed in a row, for the banners and for the Facebook interstitial. A second
     * failure stops the hand-over, so ads that can't load aren't asked for again and again; a
     * load that succeeds starts the count again.
     */
    int bannerFailures, fbInterstitialFailures;
    /**
     * Holds the Facebook banner view; adContainer holds the AdMob one. At most one of the two is
     * made visible by refreshAds() or reloadAds().
     */
    private LinearLayout bannerContainer;
    /**
     * Covers the banner to block taps. Its visibility comes from the Utils click checks, and it is
     * forced visible after any banner click.
     */
    private ImageView overlayImage;
    /**
     * True from onPause(), onStop() or onDestroy() until onResume(); while true, no tap handler
     * shows an interstitial.
     */
    boolean paused;
    AdHelper adHelper;
    Button compressButton;
    Button cutButton;
    Button extractImagesButton;
    Button extractAudioButton;
    Button fadeButton;
    Button increaseSpeedButton;
    Button decreaseSpeedButton;
    Button reverseButton;
    LinearLayout adContainer;
    /**
     * Tool code from 1 to 8, set by the button handlers before any ad is shown. openVideoEditor()
     * does nothing for 0 or any other value.
     */
    int selectedAction = 0;
    /**
     * Read from preferences, default 1. It picks the banner and interstitial loading order in
     * onCreate.
     */
    int displayAd;
    /**
     * With 1, the AdMob interstitial is tried before the Facebook one; with any other value,
     * Facebook goes first.
     */
    int whichAdFirst;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The same private preferences file supplies both displayad and whichAdFirst; a missing
        // key reads as 1.
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        paused = false;
        activity = this;
        adHelper = new AdHelper(getApplicationContext());
        // When false, nothing ad-related loads and the whole ad layout is hidden; the click
        // handlers then find both interstitial fields null and navigate directly.
        boolean showAd = adHelper.isAdEnabled();
        displayAd = prefs.getInt("displayad", 1);
        whichAdFirst = prefs.getInt("whichAdFirst", 1);
        adContainer = findViewById(R.id.adView);
        bannerContainer = findViewById(R.id.banner_container);
        overlayImage = findViewById(R.id.Image_overlayadview);
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes taps so they don't reach the ad underneath
            }
        });
        if (showAd) {
            // With 1, AdMob is preferred for both the banner and the interstitial, and the
            // Facebook interstitial loads only when no AdMob interstitial id exists. With 2, the
            // preference is reversed.
            switch (displayAd) {
                case 1:
                    refreshAds();
                    if (new Utils(activity).getAdmobInterstitialId() != null)
                        loadInterstitialAd();
                    else if (new Utils(activity).getFbInterstitialId() != null)
                        loadFbInterstitial();
                    break;
                case 2:
                    reloadAds();
                    if (new Utils(activity).getFbInterstitialId() != null)
                        loadFbInterstitial();
                    else if (new Utils(activity).getAdmobInterstitialId() != null)
                        loadInterstitialAd();
                    break;
                // Any other value calls both banner loaders in turn. Example: with both banner ids
                // set, refreshAds() loads AdMob, then reloadAds() destroys that AdView and loads
                // Facebook, so the Facebook banner ends up visible. Both interstitials load when
                // their ids exist.
                default:
                    refreshAds();
                    reloadAds();
                    if (new Utils(activity).getAdmobInterstitialId() != null)
                        loadInterstitialAd();
                    if (new Utils(activity).getFbInterstitialId() != null)
                        loadFbInterstitial();
                    break;
            }
        } else {
            // Without ads, the outer ad layout is removed entirely, so its space is freed as well
            // as its banners hidden.
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is blanked, so the toolbar shows only the up arrow set on the next lines.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow behaves like onBackPressed(): it opens HomeActivity and finishes this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        compressButton = findViewById(R.id.btn_compressVideo);
        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is stored before any ad is shown, because the close or dismiss
                // callback later reads it in openVideoEditor() to pick the tool.
                selectedAction = 1;
                if (whichAdFirst == 1) {
                    // The AdMob interstitial is shown only if it exists, its a() check returns
                    // true and the activity is not paused. Otherwise control falls to the Facebook
                    // check and then to direct navigation. Example: whichAdFirst is 1, the AdMob
                    // field is null and the Facebook b() check is true, so c() is called and the
                    // editor opens on dismiss.
                    if (interstitialAd != null && interstitialAd.a() && !paused) {
                        interstitialAd.b();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                            fbInterstitialAd.c();
                        } else {
                            openVideoEditor();
                        }
                    }
                } else {
                    // Mirror order: Facebook is tried first, then AdMob, then the editor opens
                    // with no ad.
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                        fbInterstitialAd.c();
                    } else {
                        if (interstitialAd != null && interstitialAd.a() && !paused) {
                            interstitialAd.b();
                        } else {
                            openVideoEditor();
                        }
                    }
                }
            }
        });

        cutButton = findViewById(R.id.btn_cutVideo);
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ad chain as the compress button, carrying action 2, which openVideoEditor()
                // maps to cutting.
                selectedAction = 2;
                if (whichAdFirst == 1) {
                    if (interstitialAd != null && interstitialAd.a() && !paused) {
                        interstitialAd.b();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                            fbInterstitialAd.c();
                        } else {
                            openVideoEditor();
                        }
                    }
                } else {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                        fbInterstitialAd.c();
                    } else {
                        if (interstitialAd != null && interstitialAd.a() && !paused) {
                            interstitialAd.b();
                        } else {
                            openVideoEditor();
                        }
                    }
                }
            }
        });

        extractImagesButton = findViewById(R.id.btn_extractImages);
        extractImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same chain with action 3, mapped to image extraction.
                selectedAction = 3;
                if (whichAdFirst == 1) {
                    if (interstitialAd != null && interstitialAd.a() && !paused) {
                        interstitialAd.b();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                            fbInterstitialAd.c();
                        } else {
                            openVideoEditor();
                        }
                    }
                } else {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                        fbInterstitialAd.c();
                    } else {
                        if (interstitialAd != null && interstitialAd.a() && !paused) {
                            interstitialAd.b();
                        } else {
                            openVideoEditor();
                        }
                    }
                }
            }
        });

        extractAudioButton = findViewById(R.id.btn_extractAudio);
        extractAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same chain with action 4, mapped to audio extraction; this button is hidden on
                // one platform level at the end of onCreate.
                selectedAction = 4;
                if (whichAdFirst == 1) {
                    if (interstitialAd != null && interstitialAd.a() && !paused) {
                        interstitialAd.b();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                            fbInterstitialAd.c();
                        } else {
                            openVideoEditor();
                        }
                    }
                } else {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                        fbInterstitialAd.c();
                    } else {
                        if (interstitialAd != null && interstitialAd.a() && !paused) {
                            interstitialAd.b();
                        } else {
                            openVideoEditor();
                        }
                    }
                }
            }
        });

        fadeButton = findViewById(R.id.btn_fadeEffect);
        fadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same chain with action 5, mapped to the fade effect.
                selectedAction = 5;
                if (whichAdFirst == 1) {
                    if (interstitialAd != null && interstitialAd.a() && !paused) {
                        interstitialAd.b();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                            fbInterstitialAd.c();
                        } else {
                            openVideoEditor();
                        }
                    }
                } else {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                        fbInterstitialAd.c();
                    } else {
                        if (interstitialAd != null && interstitialAd.a() && !paused) {
                            interstitialAd.b();
                        } else {
                            openVideoEditor();
                        }
                    }
                }
            }
        });

        increaseSpeedButton = findViewById(R.id.btn_increaseSpeed);
        increaseSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same chain with action 6, mapped to increasing speed.
                selectedAction = 6;
                if (whichAdFirst == 1) {
                    if (interstitialAd != null && interstitialAd.a() && !paused) {
                        interstitialAd.b();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                            fbInterstitialAd.c();
                        } else {
                            openVideoEditor();
                        }
                    }
                } else {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                        fbInterstitialAd.c();
                    } else {
                        if (interstitialAd != null && interstitialAd.a() && !paused) {
                            interstitialAd.b();
                        } else {
                            openVideoEditor();
                        }
                    }
                }
            }
        });

        decreaseSpeedButton = findViewById(R.id.btn_decreaseSpeed);
        decreaseSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same chain with action 7, mapped to decreasing speed.
                selectedAction = 7;
                if (whichAdFirst == 1) {
                    if (interstitialAd != null && interstitialAd.a() && !paused) {
                        interstitialAd.b();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                            fbInterstitialAd.c();
                        } else {
                            openVideoEditor();
                        }
                    }
                } else {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                        fbInterstitialAd.c();
                    } else {
                        if (interstitialAd != null && interstitialAd.a() && !paused) {
                            interstitialAd.b();
                        } else {
                            openVideoEditor();
                        }
                    }
                }
            }
        });

        reverseButton = findViewById(R.id.btn_reverseVideo);
        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same chain with action 8, mapped to reversing; 8 is the highest code
                // openVideoEditor() accepts.
                selectedAction = 8;
                if (whichAdFirst == 1) {
                    if (interstitialAd != null && interstitialAd.a() && !paused) {
                        interstitialAd.b();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                            fbInterstitialAd.c();
                        } else {
                            openVideoEditor();
                        }
                    }
                } else {
                    if (fbInterstitialAd != null && fbInterstitialAd.b() && !paused) {
                        fbInterstitialAd.c();
                    } else {
                        if (interstitialAd != null && interstitialAd.a() && !paused) {
                            interstitialAd.b();
                        } else {
                            openVideoEditor();
                        }
                    }
                }
            }
        });

        // The comparison is equality, so the audio button is hidden only on exactly the Jelly Bean
        // level and shown on every level above or below it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            extractAudioButton.setVisibility(View.GONE);
        } else extractAudioButton.setVisibility(View.VISIBLE);
    }

    /**
     * paused is set here too, so a click arriving during teardown cannot show an ad. The Facebook
     * banner reference is dropped after destroy() is called on it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
            fbBannerAd = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
            fbInterstitialAd = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting paused here stops a tap that arrives while the activity is leaving the
        // foreground from showing an interstitial.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag on resume re-enables interstitials for taps once the activity is back
        // in the foreground.
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // paused is set again on stop; onResume() is the only place here that clears it.
        paused = true;
    }

    private void loadInterstitialAd() {
        // A new instance replaces the field on each call, including the reload after every close,
        // so a tap always checks the latest one.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(new Utils(activity).getAdmobInterstitialId());
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadFbInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openVideoEditor();
                if (new Utils(activity).getAdmobInterstitialId() != null)
                    loadInterstitialAd();
            }

            @Override
            public void onAdClicked() {
                // Clicks are passed to Utils for recording; nothing else here reacts to them.
                new Utils(activity).recordAdmobInterstitialClick();
            }
        });
    }

    /**
     * Maps selectedAction to the position extra read by CreateVideoActivity. Example: 6 sends the
     * Increase Speed label. Any value outside 1 to 8 returns without starting anything.
     */
    private void openVideoEditor() {
        Intent intent;
        if (selectedAction == 1) {
            intent = new Intent(MainActivity.this, CreateVideoActivity.class);
            intent.putExtra("position", "Compress Video");
        } else if (selectedAction == 2) {
            intent = new Intent(MainActivity.this, CreateVideoActivity.class);
            intent.putExtra("position", "Cut Video");
        } else if (selectedAction == 3) {
            intent = new Intent(MainActivity.this, CreateVideoActivity.class);
            intent.putExtra("position", "Extract Images");
        } else if (selectedAction == 4) {
            intent = new Intent(MainActivity.this, CreateVideoActivity.class);
            intent.putExtra("position", "Extract Audio");
        } else if (selectedAction == 5) {
            intent = new Intent(MainActivity.this, CreateVideoActivity.class);
            intent.putExtra("position", "Fade Effect");
        } else if (selectedAction == 6) {
            intent = new Intent(MainActivity.this, CreateVideoActivity.class);
            intent.putExtra("position", "Increase Speed");
        } else if (selectedAction == 7) {
            intent = new Intent(MainActivity.this, CreateVideoActivity.class);
            intent.putExtra("position", "Decrease Speed");
        } else if (selectedAction == 8) {
            intent = new Intent(MainActivity.this, CreateVideoActivity.class);
            intent.putExtra("position", "Reverse Video");
        } else return;
        // This activity finishes after starting the editor, so the editor opens in its place.
        startActivity(intent);
        finish();
    }

    /**
     * Prefers an AdMob banner. Only one banner network stays alive at a time: the Facebook banner
     * is released before the AdMob one loads, and the AdMob view is released in the other branch.
     */
    void refreshAds() {
        if (new Utils(activity).getAdmobBannerId() != null) {
            if (fbBannerAd != null) {
                fbBannerAd.destroy();
                fbBannerAd = null;
            }
            loadAdmobBanner();
            // The Facebook container is hidden and the AdMob container shown, so only the banner
            // just loaded is visible.
            bannerContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            // The overlay is recomputed from the AdMob click check, since the Facebook check may
            // have set it before.
            updateAdmobOverlay();
        } else if (new Utils(activity).getFbBannerId() != null) {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            loadFbBannerAd();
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
     * The overlay is hidden when Utils allows Facebook banner clicks; otherwise it stays over the
     * banner.
     */
    void updateFbOverlay() {
        if (new Utils(activity).canClickFbBanner())
            overlayImage.setVisibility(View.GONE);
        else
            overlayImage.setVisibility(View.VISIBLE);
    }

    /**
     * The same rule applies to the AdMob banner, using its own click check in Utils.
     */
    void updateAdmobOverlay() {
        if (new Utils(activity).canClickAdmobBanner())
            overlayImage.setVisibility(View.GONE);
        else
            overlayImage.setVisibility(View.VISIBLE);
    }

    /**
     * Facebook-first counterpart of refreshAds(). The AdMob banner's failure callback calls it to
     * try Facebook next.
     */
    void reloadAds() {
        if (new Utils(activity).getFbBannerId() != null) {
            // Unlike refreshAds(), adView keeps its reference here after destroy(). The next
            // loadAdmobBanner() replaces it.
            if (adView != null) {
                adView.destroy();
            }
            updateFbOverlay();
            loadFbBannerAd();
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
        } else if (new Utils(activity).getAdmobBannerId() != null) {
            if (fbBannerAd != null) {
                fbBannerAd.destroy();
                fbBannerAd = null;
            }
            updateAdmobOverlay();
            loadAdmobBanner();
            bannerContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    public void loadAdmobBanner() {
        // Old views are cleared so the container only ever holds the AdView created next.
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        // A new AdView replaces the field on each call; callbacks from it update the shared
        // bannerFailures counter.
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(new Utils(activity).getAdmobBannerId());
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed AdMob banner hands over to reloadAds(), which loads a Facebook banner
                // when one is configured. The Facebook banner's error callback calls refreshAds(),
                // which prefers AdMob again; a second failure in a row hands over no more.
                if (++bannerFailures < 2) reloadAds();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A successful load resets the counter. Example: AdMob fails (count 1, reloadAds),
                // Facebook fails (count 2, nothing more). A later successful load returns the
                // count to 0, so the next failure can hand over again.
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
                // Once the banner has been opened, the overlay is shown over it regardless of the
                // canClickAdmobBanner() setting.
                overlayImage.setVisibility(View.VISIBLE);
                // After the overlay is raised, the click is passed to Utils for recording.
                new Utils(activity).recordAdmobBannerClick();
            }
        });
    }

    private void loadFbBannerAd() {
        // The previous Facebook banner is destroyed and dropped before the next one is created, so
        // only one is held.
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
            fbBannerAd = null;
        }
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        fbBannerAd = new com.facebook.ads.AdView(activity, new Utils(activity).getFbBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("YOUR_FB_TEST_DEVICE_HASH");
        bannerContainer.addView(fbBannerAd);
        fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                bannerFailures = 0;
                // The comparison matches only the banner currently in the field, so a load
                // callback from a replaced banner does not log as current. It still resets the
                // shared counter.
                if (ad == fbBannerAd) {
                    Log.e("FBDEMO", "onAdLoaded");
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (ad == fbBannerAd)
                    Log.e("FBDEMO", "Ad failed to load: " + error.getErrorMessage());
                // refreshAds() runs on an error, including one from a banner already replaced,
                // unless the banner before it failed too.
                if (++bannerFailures < 2) refreshAds();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A short toast is shown on every Facebook banner click, before the overlay is
                // raised.
                Toast.makeText(activity, "Ad Clicked", Toast.LENGTH_SHORT).show();
                // After a click, the overlay is shown regardless of the canClickFbBanner()
                // setting.
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(activity).recordFbBannerClick();
                Log.e("FBDEMO", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // A long toast is shown each time the Facebook banner logs an impression.
                Toast.makeText(activity, "Impression logged!", Toast.LENGTH_LONG).show();
                Log.e("FBDEMO", "onLoggingImpression");
            }
        });
        // loadAd() is called last, after the view is in the container and the listener is attached.
        fbBannerAd.loadAd();
    }

    /**
     * A new Facebook interstitial replaces the field on each call, whether the call comes from
     * onCreate, an AdMob failure, this listener's retry or a dismissal.
     */
    void loadFbInterstitial() {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(activity, new Utils(activity).getFbInterstitialId());
        AdSettings.addTestDevice("YOUR_FB_TEST_DEVICE_HASH");
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // A successful load resets the counter. Example: first error (count 1, reload),
                // second error (count 2, stop). A success after the first error brings the count
                // back to 0.
                fbInterstitialFailures = 0;
                Log.e("FBDEMO", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // An error starts a new load straight away, unless the load before failed too; the
                // failed instance is replaced by the new one.
                if (++fbInterstitialFailures < 2) loadFbInterstitial();
                Log.e("FBDEMO", "Interstitial ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                // The Facebook interstitial click is recorded through Utils, matching how the
                // other ad clicks are recorded.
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
                // Dismissal completes the navigation the tap postponed. Another interstitial is
                // then requested while a Facebook id is configured.
                openVideoEditor();
                if (new Utils(activity).getFbInterstitialId() != null)
                    loadFbInterstitial();
                Log.e("FBDEMO", "Interstitial ad dismissed.");
            }
        });

        // Loading starts only after the listener is attached, so every callback above can fire for
        // this instance.
        fbInterstitialAd.loadAd();

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
