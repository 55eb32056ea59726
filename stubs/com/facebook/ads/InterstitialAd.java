// Stand-in for the Facebook Audience Network SDK's InterstitialAd: no network; see README.
package com.facebook.ads;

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
 * A full-screen ad. A load answers on the main thread after a short delay: an empty placement
 * id fails, any other loads. show() opens a plain dialog saying "Ad" with a Close button;
 * tapping "Ad" is a click, Close is the dismissal. An ad is shown once. Nothing answers after
 * destroy().
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Only the placement id decides the outcome here; no network answer or fill error is ever
     * reported.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onError(InterstitialAd.this,
                                new AdError(AdView.ERROR_NO_PLACEMENT, "No placement id"));
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        }, AdView.LOAD_DELAY_MS);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** isAdLoaded() and show() under the short names that the tools' buttons call. */
    public boolean b() {
        return isAdLoaded();
    }

    /**
     * Returns nothing and silently does nothing when no ad is loaded, where the SDK's show()
     * returns a boolean telling whether it showed.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // A non-cancelable Dialog takes the place of the SDK's full-screen ad screen, so only the
        // Close button dismisses it and reaches onInterstitialDismissed.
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
                    listener.onAdClicked(InterstitialAd.this);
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
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        layout.addView(body);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
        if (listener != null) {
            // Called right after the dialog opens; onLoggingImpression never follows here, unlike
            // the SDK.
            listener.onInterstitialDisplayed(InterstitialAd.this);
        }
    }

    public void c() {
        show();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
