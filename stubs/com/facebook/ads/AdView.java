// Stand-in for the Facebook Audience Network SDK's AdView: no network; see README.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner. A load answers on the main thread after a short delay: an empty placement id fails,
 * any other shows a plain box saying "Ad"; tapping the box is a click. Nothing answers after
 * destroy().
 */
public class AdView extends FrameLayout implements Ad {
    static final int LOAD_DELAY_MS = 100;
    static final int ERROR_NO_PLACEMENT = 1001;

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No request goes out, and onLoggingImpression never fires here, unlike the SDK, which calls
     * it once a banner has been seen.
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
                        listener.onError(AdView.this, new AdError(ERROR_NO_PLACEMENT, "No placement id"));
                    }
                    return;
                }
                showBox();
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        }, LOAD_DELAY_MS);
    }

    private void showBox() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int height = adSize != null ? adSize.height : 50;
        int width = adSize != null && adSize.width > 0
                ? (int) (adSize.width * density) : LayoutParams.MATCH_PARENT;
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.BLACK);
        box.setBackgroundColor(Color.LTGRAY);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && listener != null) {
                    listener.onAdClicked(AdView.this);
                }
            }
        };
        box.setOnClickListener(click);
        setOnClickListener(click);
        addView(box, new LayoutParams(width, (int) (height * density)));
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        setOnClickListener(null);
    }
}
