/*
 * Boots the app under Robolectric and follows the launch path. It checks that the Application
 * object is an AppController and that the package's launcher intent names HomeActivity. That
 * activity, started from the same intent, must run inside the AppController with its two main
 * buttons shown and the ad layout hidden.
 */
package com.cyrovan.slowmotionvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyrovan.slowmotionvideomaker.Help.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsHomeInsideAppController() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        // setup() drives create, start and resume, so the visibility checks below see the screen
        // after layout.
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        assertTrue(home.getApplication() instanceof AppController);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_createvideo).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_allcreation).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.adLAyout).getVisibility());
    }
}
