/*
 * Finds the launcher class through the package manager, so the test follows whatever activity the
 * manifest marks as launcher instead of naming one. It then walks the window's view tree depth
 * first and prints each visible text view's text and each number picker's selected label.
 */
package com.dalridex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: launches the manifest's launcher activity under Robolectric, through the
 * real MyApplication, and prints the texts of the views that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks that setup posted and that are due at the current clock. Stub ad answers
        // a second away are not reached.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) view;
            // The displayed values are indexed from the minimum: with minimum 1 and value 3, the
            // label at index 2 prints. This requires displayed values to have been set on the
            // picker.
            System.out.println("  [" + picker.getDisplayedValues()[picker.getValue() - picker.getMinValue()] + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
