/*
 * Resolves the launcher activity through the package manager rather than naming it, builds it with
 * setup() so it is created, resumed and laid out, then walks its decor view and draws it into a
 * bitmap; the NATIVE graphics mode lets that drawing produce real pixels.
 */
package com.cyrovan.slowmotionvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: launches the manifest's launcher activity inside the app's Application
 * under Robolectric, prints what the screen shows and writes target/home-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // next line then throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        // isShown is true only if the view and every ancestor are VISIBLE and attached to a
        // window.
        System.out.println("Ad area: " + (activity.findViewById(R.id.adLAyout).isShown() ? "shown" : "hidden"));

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the decor view already
        // measured by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; the target folder must already exist or
        // FileOutputStream throws.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden texts and
        // buttons are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        // A Button is a TextView, so it prints through its label above; this line catches
        // clickable images and layouts that have an id, as NO_ID is -1.
        if (view.isClickable() && !(view instanceof TextView) && view.getId() > 0) {
            System.out.println(indent + "[button " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so the printed tree stays flat.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
