// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no network; see README.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen ad. A load answers on the main thread after a short delay: an empty unit id
 * fails, any other loads. show() opens a plain dialog saying "Ad" with a Close button; tapping
 * "Ad" is a click, Close is the close. An ad is shown once.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored, and an unset unit id throws nothing, unlike the SDK, which throws
     * IllegalStateException; here it fails through the listener with code 1 instead.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(AdView.ERROR_INVALID_REQUEST);
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }, AdView.LOAD_DELAY_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** isLoaded() and show() under the short names that the tools' buttons call. */
    public boolean a() {
        return isLoaded();
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // A non-cancelable Dialog takes the place of the SDK's full-screen ad screen, so only
        // Close dismisses it and calls onAdClosed; no onAdOpened follows show().
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView body = new TextView(context);
        body.setText("Ad");
        body.setGravity(Gravity.CENTER);
        body.setMinHeight((int) (200 * context.getResources().getDisplayMetrics().density));
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        layout.addView(body);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
    }

    public void b() {
        show();
    }
}
