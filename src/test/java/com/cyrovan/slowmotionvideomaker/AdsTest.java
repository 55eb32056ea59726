/*
 * Runs the real screens under Robolectric and varies only the "myprefadmob" preferences between
 * cases. setIds clears them and writes the four ids plus displayad and whichAdFirst. launch starts
 * a screen and runs the main looper briefly so the ad loads can answer. Assertions then read view
 * visibility, the started intents, and the stored click times. An empty id string makes that ad
 * fail to load, and a removed id means that ad has nothing to load.
 */
package com.cyrovan.slowmotionvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Ads on every screen, through the screens' own code; the ad SDKs are the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final long HOUR = 60L * 60 * 1000;
    /**
     * Every screen here must carry adLAyout, adView, banner_container and Image_overlayadview in
     * its layout.
     */
    private static final Class<?>[] BANNER_SCREENS = {HomeActivity.class, MainActivity.class,
            MyCreationActivity.class, CompressVideoActivity.class, PreviewActivity.class, PreviewImageActivity.class};
    /** Every navigating tap: screen, button, target screen, its "position" extra. */
    private static final Object[][] TAPS = {
            {HomeActivity.class, R.id.btn_createvideo, MainActivity.class, null},
            {HomeActivity.class, R.id.btn_allcreation, MyCreationActivity.class, null},
            {PreviewActivity.class, R.id.btn_allcreation, MyCreationActivity.class, null},
            {MainActivity.class, R.id.btn_compressVideo, CreateVideoActivity.class, "Compress Video"},
            {MainActivity.class, R.id.btn_cutVideo, CreateVideoActivity.class, "Cut Video"},
            {MainActivity.class, R.id.btn_extractImages, CreateVideoActivity.class, "Extract Images"},
            {MainActivity.class, R.id.btn_extractAudio, CreateVideoActivity.class, "Extract Audio"},
            {MainActivity.class, R.id.btn_fadeEffect, CreateVideoActivity.class, "Fade Effect"},
            {MainActivity.class, R.id.btn_increaseSpeed, CreateVideoActivity.class, "Increase Speed"},
            {MainActivity.class, R.id.btn_decreaseSpeed, CreateVideoActivity.class, "Decrease Speed"},
            {MainActivity.class, R.id.btn_reverseVideo, CreateVideoActivity.class, "Reverse Video"},
            {MyCreationActivity.class, R.id.btn_compressVideo, CompressVideoActivity.class, "CompressVideo"},
            {MyCreationActivity.class, R.id.btn_cutVideo, CompressVideoActivity.class, "CutVideo"},
            {MyCreationActivity.class, R.id.btn_extractImages, ExtractPictureActivity.class, "ExtractPicture"},
            {MyCreationActivity.class, R.id.btn_extractAudio, ExtractAudioActivity.class, "Extract Audio"},
            {MyCreationActivity.class, R.id.btn_fadeEffect, CompressVideoActivity.class, "FadeVideo"},
            {MyCreationActivity.class, R.id.btn_increaseSpeed, CompressVideoActivity.class, "Speed Video"},
            {MyCreationActivity.class, R.id.btn_decreaseSpeed, CompressVideoActivity.class, "Slowmotion Video"},
            {MyCreationActivity.class, R.id.btn_reverseVideo, CompressVideoActivity.class, "Reverse Video"},
    };

    @Test
    public void noAdIdHidesTheAdAreaOnEveryScreen() {
        for (Class<?> screen : BANNER_SCREENS) {
            // No preferences are written in this test, so every id is missing.
            assertEquals(name(screen), View.GONE, visibility(launch(screen).get(), R.id.adLAyout));
        }
    }

    @Test
    public void adsOffHideTheAdAreaAndLoadNothing() {
        for (Class<?> screen : BANNER_SCREENS) {
            // Called per screen because setIds clears first. The false adEnabled flag must win
            // even though all ids are set.
            setIds(1, 1).putBoolean("adEnabled", false).commit();
            Activity a = launch(screen).get();
            assertEquals(name(screen), View.GONE, visibility(a, R.id.adLAyout));
            // No children in either container means no banner of either network was even added.
            assertEquals(name(screen), 0, ((ViewGroup) a.findViewById(R.id.adView)).getChildCount());
            assertEquals(name(screen), 0, ((ViewGroup) a.findViewById(R.id.banner_container)).getChildCount());
        }
    }

    @Test
    public void displayadChoosesTheBannerNetwork() {
        for (Class<?> screen : BANNER_SCREENS) {
            for (int displayad = 1; displayad <= 3; displayad++) {
                // Each pass starts from cleared preferences with whichAdFirst at 1, so only
                // displayad differs between passes.
                setIds(displayad, 1).commit();
                // 1: AdMob; 2: Facebook; other: both routines run, the second (Facebook first) is left.
                assertBannerShown(launch(screen).get(), displayad == 1 ? R.id.adView : R.id.banner_container);
            }
        }
    }

    @Test
    public void aBannerThatFailsToLoadHandsOverToTheOtherNetwork() {
        for (Class<?> screen : BANNER_SCREENS) {
            // First, displayad 1 with an empty admobBannerId must end on the other container. Then
            // displayad 2 with an empty fbBannerId must end on adView.
            setIds(1, 1).putString("admobBannerId", "").commit();
            assertBannerShown(launch(screen).get(), R.id.banner_container);
            setIds(2, 1).putString("fbBannerId", "").commit();
            assertBannerShown(launch(screen).get(), R.id.adView);
        }
    }

    @Test
    public void theFacebookBannerTurnsOnItsOwnIdOnEveryScreen() {
        for (Class<?> screen : BANNER_SCREENS) {
            // Only fbBannerId is left as a banner id, and removing fbInterstitialId shows the
            // banner does not depend on that id.
            setIds(1, 1).remove("admobBannerId").remove("fbInterstitialId").commit();
            assertBannerShown(launch(screen).get(), R.id.banner_container);
            // With neither banner id nothing can show, so the area is hidden even though both
            // interstitial ids remain.
            setIds(1, 1).remove("admobBannerId").remove("fbBannerId").commit();
            assertEquals(name(screen), View.GONE, visibility(launch(screen).get(), R.id.adLAyout));
        }
    }

    @Test
    public void whenEveryAdFailsToLoadTheScreenStopsAskingAgain() {
        for (Class<?> screen : BANNER_SCREENS) {
            // With displayad 3 and all four ids empty, every load fails.
            setIds(3, 1).putString("admobBannerId", "").putString("admobInterstitialId", "")
                    .putString("fbBannerId", "").putString("fbInterstitialId", "").commit();
            launch(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // ZERO here means no task is waiting, so no retry has been scheduled after two seconds
            // of looper time.
            assertEquals(name(screen), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void aTapShowsTheInterstitialThatWhichAdFirstSaysThenClosingItNavigates() {
        for (Object[] tap : TAPS) {
            // displayad 3 loads both interstitials, so only whichAdFirst decides.
            setIds(3, 1).commit();
            // With whichAdFirst 1 the ad shown records admobInterstitialClick, and with 2 it
            // records fbInterstitialClick.
            tapThroughAd(tap, "admobInterstitialClick");
            setIds(3, 2).commit();
            tapThroughAd(tap, "fbInterstitialClick");
        }
    }

    @Test
    public void aFailedAdmobInterstitialFallsBackToFacebook() {
        // Entries 0, 2, 3 and 11 are one tap each from HomeActivity, PreviewActivity, MainActivity
        // and MyCreationActivity.
        for (Object[] tap : new Object[][] {TAPS[0], TAPS[2], TAPS[3], TAPS[11]}) {
            // With displayad 1 and an empty admobInterstitialId, the ad that still shows must be
            // the one that records fbInterstitialClick.
            setIds(1, 1).putString("admobInterstitialId", "").commit();
            tapThroughAd(tap, "fbInterstitialClick");
        }
    }

    @Test
    public void withNoAdLoadedOrThePausedScreenATapNavigatesAtOnce() {
        for (Object[] tap : TAPS) {
            // First case: the preferences are cleared, so nothing loaded, and the tap must
            // navigate with no dialog.
            prefs().edit().clear().commit();
            Activity a = launch((Class<?>) tap[0]).get();
            a.findViewById((Integer) tap[1]).performClick();
            assertNull(name(tap[0]), shownDialog());
            assertNavigated(a, tap);

            setIds(3, 1).commit();
            ActivityController<?> c = launch((Class<?>) tap[0]);
            // Second case: the ads are set, but the screen is paused before the tap, which must
            // still navigate with no dialog.
            c.pause();
            a = (Activity) c.get();
            a.findViewById((Integer) tap[1]).performClick();
            assertNull(name(tap[0]), shownDialog());
            assertNavigated(a, tap);
        }
    }

    @Test
    public void aTappedBannerStaysCoveredForADayOnItsOwnNetworkOnly() {
        for (Class<?> screen : BANNER_SCREENS) {
            for (int net = 1; net <= 2; net++) {
                // Network 1 checks adView and admobBannerClick; network 2 checks banner_container
                // and fbBannerClick.
                String key = net == 1 ? "admobBannerClick" : "fbBannerClick";
                String what = name(screen) + " " + key;
                setIds(net, 1).commit();
                Activity a = launch(screen).get();
                assertEquals(what, View.GONE, visibility(a, R.id.Image_overlayadview));
                ((ViewGroup) a.findViewById(net == 1 ? R.id.adView : R.id.banner_container)).getChildAt(0).performClick();
                assertEquals(what, View.VISIBLE, visibility(a, R.id.Image_overlayadview));
                // Checked to within an hour rather than exactly, since the click and this check
                // read the clock at different moments.
                assertTrue(what, Math.abs(System.currentTimeMillis() - prefs().getLong(key, 0)) < HOUR);
                // Opened again: this network's banner is covered, the other network's is not.
                assertEquals(what, View.VISIBLE, visibility(launch(screen).get(), R.id.Image_overlayadview));
                // 3 - net turns 1 into 2 and 2 into 1, so the next launch shows the other
                // network's banner, which has no click and so no overlay.
                prefs().edit().putInt("displayad", 3 - net).commit();
                assertEquals(what, View.GONE, visibility(launch(screen).get(), R.id.Image_overlayadview));
                // 23 hours after the click it is still covered, 25 hours after it is not.
                prefs().edit().putInt("displayad", net).putLong(key, System.currentTimeMillis() - 23 * HOUR).commit();
                assertEquals(what, View.VISIBLE, visibility(launch(screen).get(), R.id.Image_overlayadview));
                prefs().edit().putLong(key, System.currentTimeMillis() - 25 * HOUR).commit();
                assertEquals(what, View.GONE, visibility(launch(screen).get(), R.id.Image_overlayadview));
            }
        }
    }

    // --- helpers ---

    /** Taps the button once the ads have loaded: an ad shows first, tapping it records the click. */
    private void tapThroughAd(Object[] tap, String clickKey) {
        Activity a = launch((Class<?>) tap[0]).get();
        a.findViewById((Integer) tap[1]).performClick();
        Dialog ad = shownDialog();
        assertNotNull(name(tap[0]), ad);
        // No screen may start while the ad is still open.
        assertNull(name(tap[0]), shadowOf(a).getNextStartedActivity());
        // The ad dialog is searched for views reading "Ad" and "Close". Clicking "Ad" must store
        // clickKey.
        find(ad.getWindow().getDecorView(), "Ad").performClick();
        assertTrue(name(tap[0]) + " " + clickKey, prefs().contains(clickKey));
        find(ad.getWindow().getDecorView(), "Close").performClick();
        assertFalse(ad.isShowing());
        // Closing the ad is what starts the target screen.
        assertNavigated(a, tap);
    }

    private static void assertNavigated(Activity a, Object[] tap) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees only later
        // starts.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(name(tap[0]), next);
        assertEquals(name(tap[0]), ((Class<?>) tap[2]).getName(), next.getComponent().getClassName());
        // tap[3] is null for taps that send no extra, and the intent must then have none.
        assertEquals(name(tap[0]), tap[3], next.getStringExtra("position"));
    }

    private static void assertBannerShown(Activity a, int shown) {
        // The container not expected must be hidden. In the shown one, the first child's first
        // child must be a TextView reading "Ad".
        int other = shown == R.id.adView ? R.id.banner_container : R.id.adView;
        String what = name(a.getClass());
        assertEquals(what, View.VISIBLE, visibility(a, R.id.adLAyout));
        assertEquals(what, View.VISIBLE, visibility(a, shown));
        assertEquals(what, View.GONE, visibility(a, other));
        ViewGroup banner = (ViewGroup) ((ViewGroup) a.findViewById(shown)).getChildAt(0);
        assertEquals(what, "Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myprefadmob", 0);
    }

    /** Clears the ad preferences and sets all four ids, "displayad" and "whichAdFirst". */
    private static SharedPreferences.Editor setIds(int displayad, int whichAdFirst) {
        // commit writes at once, so the next launch reads the cleared state. The editor returned
        // lets a test add or remove keys before its own commit.
        prefs().edit().clear().commit();
        return prefs().edit().putString("admobBannerId", "ab").putString("admobInterstitialId", "ai")
                .putString("fbBannerId", "fb").putString("fbInterstitialId", "fi")
                .putInt("displayad", displayad).putInt("whichAdFirst", whichAdFirst);
    }

    /** Starts a screen with the extras it needs and lets the ad loads answer. */
    private static ActivityController<? extends Activity> launch(Class<?> screen) {
        // PreviewImageActivity gets an existing, empty image folder. Every other screen gets a
        // video path, and all get "CompressVideo" as position.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        dir.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("filepath", screen == PreviewImageActivity.class ? dir.getPath() : "/sdcard/v.mp4")
                .putExtra("position", "CompressVideo");
        ActivityController<? extends Activity> c =
                Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
        // 200 ms of looper time lets callbacks posted by the ad loads run before the test looks at
        // the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return c;
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog may return a dialog already closed, so only one that is showing counts.
        return d != null && d.isShowing() ? d : null;
    }

    private static View find(View v, String text) {
        // Depth-first search for the first TextView, buttons included, whose text matches exactly;
        // null if there is none.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String name(Object screen) {
        // Used for assertion messages. Callers pass a screen class or a TAPS entry's first
        // element.
        return ((Class<?>) screen).getSimpleName();
    }
}
