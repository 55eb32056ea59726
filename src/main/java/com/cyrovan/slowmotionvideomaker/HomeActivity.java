/*
 * Shows the app's home screen: two buttons that lead to the video maker and to the saved
 * creations, a toolbar menu with share, rate, more-apps and privacy entries, and banner and
 * interstitial ads from AdMob and Facebook Audience Network. Saved preferences choose which
 * network is tried first, and Utils supplies the ad unit ids. When one network's banner fails to
 * load, the code hands over to the other, with a shared failure count that caps the retries. A
 * button tap stores its destination in pendingTarget and shows a loaded interstitial first; the
 * dismiss callback, or an immediate call when no ad is ready, then opens that screen through
 * openPendingTarget.
 */
package com.cyrovan.slowmotionvideomaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrovan.slowmotionvideomaker.Help.AdHelper;
import com.cyrovan.slowmotionvideomaker.Help.Utils;

public class HomeActivity extends AppCompatActivity {

    /**
     * The activity itself, set at the start of onCreate before any ad or Utils call uses it; the
     * ad listeners reach back through it to make toasts and Utils objects.
     */
    AppCompatActivity context;

    LinearLayout admobContainer;
    private LinearLayout fbBannerContainer;

    AdHelper adManager;
    /**
     * False only between onResume and onPause, onStop or onDestroy. Buttons check it so an
     * interstitial is never shown while the screen is not in front.
     */
    boolean isInBackground;
    private com.facebook.ads.AdView fbBannerView;
    AdView admobBanner;
    /**
     * Both interstitials stay null until their load method runs, so every show path checks for
     * null before isLoaded or isAdLoaded.
     */
    private InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Loads that failed in a row, for the banners and for the Facebook interstitial. A second
     * failure stops the hand-over, so ads that can't load aren't asked for again and again; a
     * load that succeeds starts the count again.
     */
    int bannerFailures, fbInterstitialFailures;

    /**
     * displayAdMode and adFirst come from the "displayad" and "whichAdFirst" preferences, with 1
     * when unset. pendingTarget is 0 for no destination, 1 for MainActivity and 2 for
     * MyCreationActivity.
     */
    int displayAdMode, adFirst,  pendingTarget = 0;
    SharedPreferences prefs;

    /**
     * Sits over the banner area. When visible it takes the taps, so the banner beneath cannot be
     * clicked.
     */
    private android.widget.ImageView overlayImage;
    ImageView menuButton, createVideoButton, allCreationButton;

    /**
     * Replaces the Facebook banner: it destroys the old view, clears the container, builds a new
     * 50dp banner from the id in Utils, attaches a listener and starts the load.
     */
    private void loadFacebookBanner() {

        // The old banner is destroyed before the new one is made, so its callbacks stop and the
        // container never holds two banners.
        if (fbBannerView != null) {
            fbBannerView.destroy();
            fbBannerView = null;
        }
        if (fbBannerContainer.getChildCount() > 0) {
            fbBannerContainer.removeAllViews();
        }
        fbBannerView = new com.facebook.ads.AdView(context, new Utils(context).getFbBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        fbBannerContainer.addView(fbBannerView);
        fbBannerView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Any successful load resets the shared count, so the next failure of either
                // network may hand over again.
                bannerFailures = 0;
                if (ad == fbBannerView) {
                    Log.e("FBDEMO", "onAdLoaded");
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (ad == fbBannerView) {
                    Log.e("FBDEMO", "Ad failed to load: " + error.getErrorMessage());
                }
                // A failure goes through refreshBannerAds, whatever ad the callback came from,
                // unless the banner before it failed too. That switches to AdMob when an AdMob
                // banner id exists; otherwise it builds and loads a new Facebook banner.
                if (++bannerFailures < 2) refreshBannerAds();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // After a click the overlay covers the banner and Utils records the click. From
                // then on updateOverlayForFacebook reads that record to decide whether the overlay
                // stays.
                Toast.makeText(context, "Ad Clicked", Toast.LENGTH_SHORT)
                        .show();
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(context).recordFbBannerClick();

                Log.e("FBDEMO", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(context, "Impression logged!",
                        Toast.LENGTH_LONG).show();
                Log.e("FBDEMO", "onLoggingImpression");
            }
        });
        fbBannerView.loadAd();
    }

    /**
     * Builds a new AdMob interstitial each time, because an AdMob interstitial can be loaded and
     * shown only once.
     */
    private void loadAdmobInterstitial() {

        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdUnitId(new Utils(context).getAdmobInterstitialId());
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // On failure it falls back to a Facebook interstitial. That one's own error
                // handler caps its retries, so this fallback cannot loop on its own.
                loadFacebookInterstitial();
            }

            @Override
            public void onAdClicked() {
                new Utils(context).recordAdmobInterstitialClick();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The pending screen opens first; a fresh interstitial is then requested so the
                // next button tap has one ready.
                openPendingTarget();
                if (new Utils(context).getAdmobInterstitialId() != null)
                    loadAdmobInterstitial();
            }
        });
    }

    /**
     * With pendingTarget at 0 nothing happens, so an ad closed without a button tap leaves the
     * user here. For 1 or 2 the new screen starts and this activity finishes, so it is not left
     * under the new screen.
     */
    private void openPendingTarget() {
        Intent intent;
        if (pendingTarget == 1) {
            intent = new Intent(HomeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (pendingTarget == 2) {
            intent = new Intent(HomeActivity.this, MyCreationActivity.class);
            startActivity(intent);
            finish();
        } else return;
    }

    /**
     * Non-cancelable dialog: the user must choose a button. "Share Now" sends the app's store link
     * as plain text through a chooser.
     */
    public void showShareDialog() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomeActivity.this);
        builder.setTitle("Share");
        builder.setMessage("Hi, Take a Minute to Share This Application.")
                .setCancelable(false)
                .setPositiveButton("Share Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent("android.intent.action.SEND");
                        i.setType("text/plain");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        i.putExtra("android.intent.extra.SUBJECT", " ");
                        i.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + getPackageName());
                        i.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.app_name));
                        startActivity(Intent.createChooser(i, "Share link!"));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Opens the app's store page in whatever app handles the view intent; the dialog closes either
     * way.
     */
    public void showRateDialog() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomeActivity.this);
        builder.setTitle("Rate Us");
        builder.setMessage("Hi, Take a Minute to Rate This Application and Help to Improve More New Features.")
                .setCancelable(false)
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(myIntent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Opens the developer's store page listing; both buttons dismiss the dialog.
     */
    public void showMoreAppsDialog() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(" More Application ");
        builder.setMessage("Hi, Take a Minute to View More Application.")
                .setCancelable(false)
                .setPositiveButton("Watch Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
                        Intent myAppLinks = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(myAppLinks);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Chooses the banner with AdMob first. With an AdMob id, the Facebook banner is destroyed and
     * the AdMob container shown. With only a Facebook id, the reverse happens. With neither, the
     * whole ad area is hidden. For example, with both ids set, AdMob is always used here; Facebook
     * comes in only through showBannerAd.
     */
    void refreshBannerAds() {

        if (new Utils(context).getAdmobBannerId() != null) {
            if (fbBannerView != null) {
                fbBannerView.destroy();
                fbBannerView = null;
            }
            loadAdmobBanner();
            fbBannerContainer.setVisibility(View.GONE);
            admobContainer.setVisibility(View.VISIBLE);
            // The overlay is set after the banner starts loading, based on whether Utils still
            // allows AdMob banner clicks.
            updateOverlayForAdmob();


        } else if (new Utils(context).getFbBannerId() != null) {
            if (admobBanner != null) {
                admobBanner.destroy();
                admobBanner = null;
            }
            loadFacebookBanner();
            admobContainer.setVisibility(View.GONE);
            fbBannerContainer.setVisibility(View.VISIBLE);
            updateOverlayForFacebook();


        } else {
            admobContainer.setVisibility(View.GONE);
            fbBannerContainer.setVisibility(View.GONE);
            // With no banner id at all, the outer ad layout is hidden too, so no empty strip is
            // left.
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the overlay only while Utils reports that AdMob banner clicks are still allowed;
     * otherwise the banner stays covered.
     */
    void updateOverlayForAdmob() {
        if (new Utils(context).canClickAdmobBanner()) {
            overlayImage.setVisibility(View.GONE);
        } else {
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomeActivity.this);
        builder.setTitle("Exit");
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Views must be looked up before the ad branch below, because refreshBannerAds and
        // showBannerAd touch the containers and the overlay at once.
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        isInBackground = false;
        context = this;
        adManager = new AdHelper(getApplicationContext());
        boolean isAdsEnabled = adManager.isAdEnabled();
        displayAdMode = prefs.getInt("displayad", 1);
        adFirst = prefs.getInt("whichAdFirst", 1);

        admobContainer = findViewById(R.id.adView);
        fbBannerContainer = findViewById(R.id.banner_container);
        overlayImage = findViewById(R.id.Image_overlayadview);
        // Swallows touches so the ad underneath can't be clicked again
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        if (isAdsEnabled) {

            // Mode 1 favours AdMob: AdMob banner first, and the AdMob interstitial, or the
            // Facebook one only when no AdMob interstitial id exists.
            if (displayAdMode == 1) {
                refreshBannerAds();
                if (new Utils(context).getAdmobInterstitialId() != null) {
                    loadAdmobInterstitial();
                } else if (new Utils(context).getFbInterstitialId() != null) {
                    loadFacebookInterstitial();
                }
            } else if (displayAdMode != 2) {
                //default
                refreshBannerAds();
                showBannerAd();
                if (new Utils(context).getAdmobInterstitialId() != null) {
                    loadAdmobInterstitial();
                }
                if (new Utils(context).getFbInterstitialId() != null) {
                    loadFacebookInterstitial();
                }
            } else {
                // Mode 2 favours Facebook for the banner and for the interstitial, falling back to
                // AdMob only when no Facebook interstitial id exists.
                showBannerAd();
                if (new Utils(context).getFbInterstitialId() != null) {
                    loadFacebookInterstitial();
                } else if (new Utils(context).getAdmobInterstitialId() != null) {
                    loadAdmobInterstitial();
                }
            }
        } else {
            // With ads turned off by AdHelper, nothing is loaded and the ad layout is hidden.
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }


        android.support.v7.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        createVideoButton = findViewById(R.id.btn_createvideo);
        createVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The destination is stored before any ad is shown, because the ad's dismiss
                // callback reads it to know which screen to open.
                pendingTarget = 1;
                // With adFirst of 1, a loaded AdMob interstitial wins over a loaded Facebook one;
                // any other value reverses the order. If neither is loaded, or the screen is not
                // in front, the target opens at once with no ad.
                if (adFirst == 1){
                    if (admobInterstitial != null && admobInterstitial.isLoaded() && !isInBackground) {
                        admobInterstitial.show();
                    } else if (fbInterstitial != null && fbInterstitial.isAdLoaded() && !isInBackground) {
                        fbInterstitial.show();
                    } else
                        openPendingTarget();
                } else {
                    if (fbInterstitial != null && fbInterstitial.isAdLoaded() && !isInBackground) {
                        fbInterstitial.show();
                    } else if (admobInterstitial != null && admobInterstitial.isLoaded() && !isInBackground) {
                        admobInterstitial.show();
                    } else
                        openPendingTarget();
                }
            }
        });
        allCreationButton = findViewById(R.id.btn_allcreation);
        allCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the create button, but with target 2 so the creations screen opens
                // after the ad.
                pendingTarget = 2;
                if (adFirst == 1){
                    if (admobInterstitial != null && admobInterstitial.isLoaded() && !isInBackground) {
                        admobInterstitial.show();
                    } else if (fbInterstitial != null && fbInterstitial.isAdLoaded() && !isInBackground) {
                        fbInterstitial.show();
                    } else
                        openPendingTarget();
                } else {
                    if (fbInterstitial != null && fbInterstitial.isAdLoaded() && !isInBackground) {
                        fbInterstitial.show();
                    } else if (admobInterstitial != null && admobInterstitial.isLoaded() && !isInBackground) {
                        admobInterstitial.show();
                    } else
                        openPendingTarget();
                }
            }
        });
        menuButton = findViewById(R.id.img_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(HomeActivity.this, menuButton);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.main_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Items are matched by their shown titles, so changing a title in the menu
                        // resource silently stops its action.
                        if (item.getTitle().equals("Share")) {
                            showShareDialog();
                        } else if (item.getTitle().equals("Rate Us")) {
                            showRateDialog();
                        } else if (item.getTitle().equals("More App")) {
                            showMoreAppsDialog();
                        } else if (item.getTitle().equals("Privacy Policy")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://www.freeprivacypolicy.com/privacy/view/2a268f9e6dcdd68cbcbb6983cc343183"));
                            startActivity(intent);
                        }

                        // Returns true for every item, so even unmatched titles count as handled.
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInBackground = true;
        if (fbBannerView != null) {
            fbBannerView.destroy();
            fbBannerView = null;
        }
        if (admobBanner != null) {
            admobBanner.destroy();
            admobBanner = null;
        }
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInBackground = true;
    }

    /**
     * Same rule as updateOverlayForAdmob, but using the Facebook banner's click allowance from
     * Utils.
     */
    void updateOverlayForFacebook() {
        if (new Utils(context).canClickFbBanner()) {
            overlayImage.setVisibility(View.GONE);
        } else {
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Banner picker with Facebook first, the mirror of refreshBannerAds. Here the overlay is set
     * before the new banner starts loading. For example, with both ids set, Facebook is always
     * used here.
     */
    void showBannerAd() {
        if (new Utils(context).getFbBannerId() != null) {
            // The AdMob banner is destroyed so it stops loading and refreshing while its container
            // is hidden.
            if (admobBanner != null) admobBanner.destroy();
            updateOverlayForFacebook();
            loadFacebookBanner();
            admobContainer.setVisibility(View.GONE);
            fbBannerContainer.setVisibility(View.VISIBLE);

        } else if (new Utils(context).getAdmobBannerId() != null) {
            if (fbBannerView != null) {
                fbBannerView.destroy();
                fbBannerView = null;
            }
            updateOverlayForAdmob();
            loadAdmobBanner();
            fbBannerContainer.setVisibility(View.GONE);
            admobContainer.setVisibility(View.VISIBLE);
        } else {
            admobContainer.setVisibility(View.GONE);
            fbBannerContainer.setVisibility(View.GONE);
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new standard-size AdMob banner in the cleared container and loads it with the test
     * devices registered in the request.
     */
    public void loadAdmobBanner() {
        if (admobContainer.getChildCount() > 0) {
            admobContainer.removeAllViews();
        }
        admobBanner = new AdView(context);
        admobBanner.setAdSize(AdSize.BANNER);
        admobBanner.setAdUnitId(new Utils(context).getAdmobBannerId());
        admobContainer.addView(admobBanner);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build();
        admobBanner.loadAd(adRequest);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // An AdMob banner failure hands over to showBannerAd, unless the banner before it
                // failed too. That switches to Facebook when a Facebook banner id exists;
                // otherwise it loads another AdMob banner.
                if (++bannerFailures < 2) showBannerAd();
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
                // As with the Facebook banner, a click covers the banner and is recorded, so
                // updateOverlayForAdmob keeps it covered while Utils disallows further clicks.
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(context).recordAdmobBannerClick();
            }
        });
    }

    /**
     * Builds and loads a new Facebook interstitial from the id in Utils, replacing whatever
     * fbInterstitial held before.
     */
    void loadFacebookInterstitial() {
        fbInterstitial = new com.facebook.ads.InterstitialAd(context, new Utils(context).getFbInterstitialId());
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");

        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("FBDEMO", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Opens the pending screen, then requests a new interstitial if an id still
                // exists, because a shown Facebook interstitial cannot be shown again.
                openPendingTarget();
                if (new Utils(context).getFbInterstitialId() != null)
                    loadFacebookInterstitial();
                Log.e("FBDEMO", "Interstitial ad dismissed.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("FBDEMO", "Interstitial ad impression logged!");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                fbInterstitialFailures = 0;
                Log.e("FBDEMO", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback: one more load, unless the one before failed too
                if (++fbInterstitialFailures < 2) loadFacebookInterstitial();
                Log.e("FBDEMO", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                // The click is only recorded and logged; navigation waits for the dismiss
                // callback.
                new Utils(context).recordFbInterstitialClick();
                Log.e("FBDEMO", "Interstitial ad clicked!");
            }
        });

        fbInterstitial.loadAd();
    }
}
