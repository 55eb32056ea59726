/*
 * Shows every file in the folder named by the "filepath" extra as a four-column grid, and opens a
 * tapped file in a dialog with share and cancel buttons. It also runs one banner slot that
 * switches between AdMob and Facebook. onCreate picks the starting network from the "displayad"
 * preference. Each network's failure listener calls the chooser that prefers the other network,
 * and bannerFailures ends the back-and-forth after two failures in a row. overlayImage covers the
 * banner after any click, or whenever Utils reports that clicks on that network aren't allowed.
 * Back and the toolbar arrow go to MainActivity, and the home icon goes to HomeActivity.
 */
package com.cyrovan.slowmotionvideomaker;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cyrovan.slowmotionvideomaker.Help.AdHelper;
import com.cyrovan.slowmotionvideomaker.Help.Utils;
import com.cyrovan.slowmotionvideomaker.adapter.ImageAdapter;

import java.io.File;
import java.util.ArrayList;

public class PreviewImageActivity extends AppCompatActivity {
    AdHelper adConfig;
    AdView adMobView;

    AppCompatActivity activity;

    ImageAdapter imageAdapter;
    boolean paused;
    RecyclerView recyclerView;

    /**
     * Sits over the banner area; its visibility is what blocks or allows banner taps.
     */
    private ImageView overlayImage;
    ImageView homeButton;
    int whichAdFirst;

    /**
     * Read from the "displayad" preference with a default of 1. The value 1 runs showPreferredAd,
     * 2 runs fallbackAd, and any other value runs both in that order.
     */
    int displayAdMode;

    /**
     * Holds the AdMob view, while bannerContainer holds the Facebook view; only one of the two is
     * visible after either chooser runs.
     */
    LinearLayout adContainer;
    private LinearLayout bannerContainer;
    SharedPreferences prefs;

    private com.facebook.ads.AdView fbAdView;
    /**
     * Banner loads that failed in a row. A second failure stops the hand-over between the
     * networks, so banners that can't load aren't asked for again and again; a banner that loads
     * starts the count again.
     */
    int bannerFailures;

    /**
     * i is an adapter position and indexes the static ImageAdapter.imagePaths list. The dialog
     * can't be cancelled by back or by tapping outside, so only the share and cancel buttons close
     * it.
     */
    private void showImageDialog(final int i) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_griditem);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The window is resized after show(), starting from a copy of its current attributes so
        // only width, height and gravity change.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        ImageView imageView = dialog.findViewById(R.id.image_main_classics);
        ImageView shareButton = dialog.findViewById(R.id.btn_classic_share);
        ImageView cancelButton = dialog.findViewById(R.id.btn_classic_cancle);
        // Decodes the whole file on the UI thread; decodeFile returns null for a file it can't
        // decode, which leaves the image view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(ImageAdapter.imagePaths.get(i)));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/png");
                intent.putExtra("android.intent.extra.SUBJECT", PreviewImageActivity.this.getResources().getString(R.string.app_name));
                File file = new File(ImageAdapter.imagePaths.get(i));
                // The authority is the package name plus ".provider". FileProvider needs a
                // provider declared with that authority whose paths cover the file, or
                // getUriForFile throws IllegalArgumentException.
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(PreviewImageActivity.this, PreviewImageActivity.this.getApplicationContext().getPackageName() + ".provider", file));
                PreviewImageActivity.this.startActivity(Intent.createChooser(intent, "Share Image"));
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Empties bannerContainer before adding the new Facebook view, so the container only ever
     * holds one banner. A load error hands control to showPreferredAd, unless the banner before it
     * failed too.
     */
    private void loadFacebookAd() {
        // The previous Facebook view is destroyed before a new one is built, so a repeat call
        // doesn't leave the old one loading.
        if (this.fbAdView != null) {
            this.fbAdView.destroy();
            this.fbAdView = null;
        }
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        this.fbAdView = new com.facebook.ads.AdView(this.activity, new Utils(this.activity).getFbBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        // The view goes into the container before loadAd, so a banner that arrives already has its
        // place in the layout.
        bannerContainer.addView(this.fbAdView);

        this.fbAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // A success resets the shared counter, so a later failure on either network can
                // hand over again.
                bannerFailures = 0;
                // The comparison only confirms the callback came from the current view; it gates
                // the log line and nothing else.
                if (ad == fbAdView) {
                    Log.e("FBDEMO", "onAdLoaded");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (ad == fbAdView) {
                    Log.e("FBDEMO", "Ad failed to load: " + adError.getErrorMessage());
                }
                // Worked trace with both ids set and the counter at 0: the Facebook error makes it
                // 1, so showPreferredAd loads AdMob; if AdMob fails too it becomes 2, the test
                // fails, and no further load is requested.
                if (++bannerFailures < 2) showPreferredAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(activity, "Ad Clicked", Toast.LENGTH_SHORT).show();
                // The overlay goes up at once on a click, and the click is recorded through Utils
                // for later canClickFbBanner checks.
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(activity).recordFbBannerClick();

                Log.e("FBDEMO", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(activity, "Impression logged!",
                        Toast.LENGTH_LONG).show();
                Log.e("FBDEMO", "onLoggingImpression");
            }
        });

        // Request an ad
        this.fbAdView.loadAd();
    }


    /**
     * Prefers AdMob when Utils has an AdMob banner id, otherwise Facebook; with neither id it
     * hides both containers and the outer ad layout. With only a Facebook id, a Facebook failure
     * calls back into here and reloads Facebook, and bannerFailures stops that on the second
     * failure.
     */
    void showPreferredAd() {
        if (new Utils(activity).getAdmobBannerId() != null) {
            // The Facebook view is released before the AdMob banner replaces it in the visible
            // slot.
            if (this.fbAdView != null) {
                this.fbAdView.destroy();
                this.fbAdView = null;
            }
            loadAdMobBanner();
            bannerContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            // The overlay is set after the AdMob container is shown, so its state matches AdMob's
            // click allowance and not Facebook's.
            refreshAdMobOverlay();
        } else if (new Utils(activity).getFbBannerId() != null) {
            if (adMobView != null) {
                adMobView.destroy();
                adMobView = null;
            }
            loadFacebookAd();
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            refreshFbOverlay();
        } else {
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            findViewById(R.id.adLAyout).setVisibility(View.GONE);
        }
    }

    /**
     * The overlay is hidden when Utils allows a Facebook banner click and shown otherwise, which
     * blocks taps on the banner.
     */
    void refreshFbOverlay() {
        if (new Utils(activity).canClickFbBanner()) {
            overlayImage.setVisibility(View.GONE);
        } else {
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same rule as refreshFbOverlay, using AdMob's click allowance.
     */
    void refreshAdMobOverlay() {
        if (new Utils(activity).canClickAdmobBanner()) {
            overlayImage.setVisibility(View.GONE);
        } else {
            overlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same choice as showPreferredAd in reverse order, Facebook first. It is also AdMob's failure
     * handler, so a failed AdMob load moves to Facebook whenever a Facebook placement id exists,
     * unless the banner before it failed too.
     */
    void fallbackAd() {
        if(new Utils(activity).getFbBannerId() != null) {
            if (adMobView != null) {
                adMobView.destroy();
            }
            refreshFbOverlay();
            loadFacebookAd();
            adContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
        } else if (new Utils(activity).getAdmobBannerId() != null) {
            if (fbAdView != null) {
                fbAdView.destroy();
                fbAdView = null;
            }
            refreshAdMobOverlay();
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
     * The container is emptied first so it holds a single AdMob view. The ad size and unit id are
     * set before loadAd, as the Mobile Ads SDK requires.
     */
    public void loadAdMobBanner() {
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }

        adMobView = new AdView(activity);
        adMobView.setAdSize(AdSize.BANNER);
        adMobView.setAdUnitId(new Utils(activity).getAdmobBannerId());
        adContainer.addView(adMobView);

        AdRequest request = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6E88759F51C3D37559B9E56BE5EC5068")
                .build();

        adMobView.loadAd(request);

        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The failure counter is shared with the Facebook listener. Counting 0→1 here
                // calls fallbackAd, which loads Facebook when it has an id; a further failure from
                // either network makes it 2 and stops the hand-over.
                if (++bannerFailures < 2) fallbackAd();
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
                // A click raises the overlay and records the click, which canClickAdmobBanner
                // later consults.
                overlayImage.setVisibility(View.VISIBLE);
                new Utils(activity).recordAdmobBannerClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and finishes this screen instead of returning to whatever
        // launched it.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_previewimage);
        // The same "myprefadmob" file supplies both the display mode and whichAdFirst.
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        paused = false;
        activity = this;
        adConfig = new AdHelper(getApplicationContext());
        boolean showAd = adConfig.isAdEnabled();

        displayAdMode = prefs.getInt("displayad", 1);
        whichAdFirst = prefs.getInt("whichAdFirst", 1);

        adContainer = findViewById(R.id.adView);
        bannerContainer = findViewById(R.id.banner_container);
        overlayImage = findViewById(R.id.Image_overlayadview);
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows taps on the overlay.
            }
        });

        // With ads disabled, neither chooser runs and the whole ad layout is hidden.
        if (showAd) {
            if (displayAdMode == 1) {
                showPreferredAd();
            } else if (displayAdMode == 2) {
                fallbackAd();
            } else {
                showPreferredAd();
                // With both ids set, showPreferredAd starts AdMob and fallbackAd then destroys
                // that view and loads Facebook. The container visibility left in place is
                // fallbackAd's.
                fallbackAd();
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
            public void onClick(View view) {
                Intent intent = new Intent(PreviewImageActivity.this, MainActivity.class);
                PreviewImageActivity.this.startActivity(intent);
                PreviewImageActivity.this.finish();
            }
        });
        homeButton = findViewById(R.id.img_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreviewImageActivity.this, HomeActivity.class);
                PreviewImageActivity.this.startActivity(intent);
                PreviewImageActivity.this.finish();
            }
        });
        TextView textView = findViewById(R.id.tvInstruction);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // The extra must name an existing directory, because its listFiles result is iterated
        // directly. Every entry becomes a grid item, in whatever order the file system returns.
        String stringExtra = getIntent().getStringExtra("filepath");
        ArrayList<String> arrayList = new ArrayList<>();
        File file = new File(stringExtra);
        textView.setText("Images stored at path " + stringExtra);
        for (File entry : file.listFiles()) {
            arrayList.add(entry.getAbsolutePath());
        }
        this.imageAdapter = new ImageAdapter(arrayList);
        this.recyclerView.setAdapter(this.imageAdapter);
        this.imageAdapter.setOnItemClickListener(new ImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The clicked position is passed on unchanged, and showImageDialog resolves it
                // against ImageAdapter.imagePaths.
                PreviewImageActivity.this.showImageDialog(i);
            }
        });
    }

    /**
     * paused is true from onPause until the next onResume; both banner views are released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
        // Each view is destroyed and its field cleared, so nothing holds a released banner after
        // the activity is gone.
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
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }
}
