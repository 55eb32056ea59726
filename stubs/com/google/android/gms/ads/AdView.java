// Stand-in for the Google Mobile Ads SDK's AdView: no network; see README.
package com.google.android.gms.ads;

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
 * A banner. A load answers on the main thread after a short delay: an empty unit id fails,
 * any other shows a plain box saying "Ad"; tapping the box is a click. Nothing answers after
 * destroy().
 */
public class AdView extends FrameLayout {
    static final int LOAD_DELAY_MS = 100;
    static final int ERROR_INVALID_REQUEST = 1;

    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored, and an unset unit id or size throws nothing here, unlike the SDK,
     * whose loadAd throws IllegalStateException when either is missing; an empty id reaches
     * onAdFailedToLoad as code 1 after LOAD_DELAY_MS instead.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(ERROR_INVALID_REQUEST);
                    }
                    return;
                }
                showBox();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }, LOAD_DELAY_MS);
    }

    private void showBox() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int height = adSize != null ? adSize.height : 50;
        int width = adSize != null ? (int) (adSize.width * density) : LayoutParams.MATCH_PARENT;
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.BLACK);
        box.setBackgroundColor(Color.LTGRAY);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && listener != null) {
                    listener.onAdClicked();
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
