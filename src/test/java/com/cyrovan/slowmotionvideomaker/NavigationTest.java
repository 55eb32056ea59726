/*
 * Checks the routes between screens under Robolectric: each tap or back press must start one next
 * activity and finish the current one, which assertStarted reads from the shadow's list of started
 * activities. HomeActivity's menu is a popup whose items are found by title; Share, Rate Us and
 * More App first ask in an alert dialog, so tapMenuThenPositive confirms before reading the
 * started intent. The BUTTONS table is shared by the Main and MyCreation tests, with each index
 * matching a tool name or a folder.
 */
package com.cyrovan.slowmotionvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Routing between Home, Main and MyCreation (no ad ids set, so every tap navigates at once). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The store page that both the share text and the rate link must equal exactly.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.cyrovan.slowmotionvideomaker";
    /**
     * Order matters: index i here matches tools[i], screens[i] and folders[i] in the tests below.
     */
    private static final int[] BUTTONS = {R.id.btn_compressVideo, R.id.btn_cutVideo, R.id.btn_extractImages,
            R.id.btn_extractAudio, R.id.btn_fadeEffect, R.id.btn_increaseSpeed, R.id.btn_decreaseSpeed, R.id.btn_reverseVideo};

    @Test
    public void homeButtonsOpenMainAndMyCreation() {
        assertOpens(HomeActivity.class, R.id.btn_createvideo, MainActivity.class);
        assertOpens(HomeActivity.class, R.id.btn_allcreation, MyCreationActivity.class);
    }

    @Test
    public void homeMenuShareSendsStoreLinkChooser() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent chooser = tapMenuThenPositive(home, "Share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeMenuRateAndMoreAppOpenStorePages() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent rate = tapMenuThenPositive(home, "Rate Us");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        Intent more = tapMenuThenPositive(home, "More App");
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the prefix of the developer page link is checked.
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void homeMenuPrivacyPolicyOpensItsPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Privacy Policy opens its page directly, with no confirm dialog.
        clickPopupItem(home, "Privacy Policy");
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://"));
    }

    @Test
    public void homeBackAsksBeforeExit() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(dialog).getMessage().toString());
        // The negative button only closes the dialog; a second back press followed by the positive
        // button finishes Home.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void mainButtonsOpenCreateVideoWithToolName() {
        String[] tools = {"Compress Video", "Cut Video", "Extract Images", "Extract Audio", "Fade Effect",
                "Increase Speed", "Decrease Speed", "Reverse Video"};
        for (int i = 0; i < BUTTONS.length; i++) {
            Intent next = assertOpens(MainActivity.class, BUTTONS[i], CreateVideoActivity.class);
            // The tool's title travels as the "position" extra that CreateVideoActivity reads.
            assertEquals(tools[i], next.getStringExtra("position"));
        }
    }

    @Test
    public void myCreationButtonsOpenTheirLists() {
        // Video lists open CompressVideoActivity, while extracted images and audio have their own
        // screens; the folder extra tells each screen which folder to show.
        Class<?>[] screens = {CompressVideoActivity.class, CompressVideoActivity.class, ExtractPictureActivity.class,
                ExtractAudioActivity.class, CompressVideoActivity.class, CompressVideoActivity.class,
                CompressVideoActivity.class, CompressVideoActivity.class};
        String[] folders = {"CompressVideo", "CutVideo", "ExtractPicture", "Extract Audio", "FadeVideo",
                "Speed Video", "Slowmotion Video", "Reverse Video"};
        for (int i = 0; i < BUTTONS.length; i++) {
            Intent next = assertOpens(MyCreationActivity.class, BUTTONS[i], screens[i]);
            assertEquals(folders[i], next.getStringExtra("position"));
        }
    }

    @Test
    public void mainBackAndUpGoHome() {
        assertBackAndUpGo(MainActivity.class, HomeActivity.class);
    }

    @Test
    public void myCreationBackAndUpGoHome() {
        assertBackAndUpGo(MyCreationActivity.class, HomeActivity.class);
    }

    /** Shared with CreationListTest: back, then the toolbar's up button, each start target and finish. */
    static void assertBackAndUpGo(Class<? extends Activity> screen, Class<?> target) {
        // Separate instances for back and for up, since each check leaves its activity finishing.
        Activity back = Robolectric.buildActivity(screen).setup().get();
        back.onBackPressed();
        assertStarted(back, target);
        Activity up = Robolectric.buildActivity(screen).setup().get();
        Toolbar toolbar = up.findViewById(R.id.toolbar);
        ArrayList<View> found = new ArrayList<>();
        // The up button is found by matching the toolbar's navigation content description, then
        // clicked.
        toolbar.findViewsWithText(found, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertStarted(up, target);
    }

    private static Intent assertOpens(Class<? extends Activity> screen, int button, Class<?> target) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(button).performClick();
        // Idled so clicks that post their navigation have run before the started list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return assertStarted(activity, target);
    }

    private static Intent assertStarted(Activity activity, Class<?> target) {
        // Pops the oldest started intent, so each call consumes exactly one start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next;
    }

    /** Opens HomeActivity's own popup menu and clicks the item with this title in the shown list. */
    private static void clickPopupItem(HomeActivity home, String title) {
        home.findViewById(R.id.img_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu shows as a popup window whose content is a ListView of MenuItems.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // contentEquals compares against the title as a CharSequence, which need not be a
            // String.
            if (title.contentEquals(((MenuItem) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the missing title named, rather than with a null intent later.
        throw new AssertionError("no menu item " + title);
    }

    private static Intent tapMenuThenPositive(HomeActivity home, String title) {
        clickPopupItem(home, title);
        // Share, Rate Us and More App confirm in an alert first; the positive button lets the
        // intent start.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return shadowOf(home).getNextStartedActivity();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
