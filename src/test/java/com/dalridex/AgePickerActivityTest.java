/*
 * Robolectric tests of the age screen: a chosen age is saved and leads to Home, the unchanged
 * placeholder does nothing, a stored age skips the screen, and the policy text holds one link. The
 * tests read the same preferences file the screen writes. Each test starts from a fresh
 * application, so no saved age carries over between them.
 */
package com.dalridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgePickerActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("bb7_ringtones", Context.MODE_PRIVATE);

    @Test
    public void aRealBandIsSavedAndOpensHome() {
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();
        NumberPicker picker = activity.findViewById(R.id.agePicker);
        // The picker starts on its placeholder entry; displayed values are indexed from value
        // minus one, so the picker's values start at 1.
        assertEquals("- -", picker.getDisplayedValues()[picker.getValue() - 1]);

        // Picker value 5 must store age 18; only this one mapping is checked.
        picker.setValue(5);
        activity.findViewById(R.id.btnIAgree).performClick();

        assertEquals(18, prefs.getInt("userAge", -1));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Home is started and the age screen finishes, so back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlaceholderSavesNothingAndStays() {
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();
        activity.findViewById(R.id.btnIAgree).performClick();

        assertFalse(prefs.contains("userAge"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aStoredAgeGoesStraightToHome() {
        // commit writes synchronously, so the age is stored before the activity is built.
        prefs.edit().putInt("userAge", 26).commit();
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();

        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyAndTermsLinkOpensThePolicy() {
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();
        TextView description = activity.findViewById(R.id.txtPolicyAgreementDescription);
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one clickable span, covering exactly the privacy-and-terms text.
        assertEquals(1, links.length);
        String linked = text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString();
        assertEquals(activity.getString(R.string.txt_privacy_and_terms), linked);

        // Calling onClick directly runs the span's action without simulating a touch.
        links[0].onClick(description);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.privacyPolicyUrl), opened.getDataString());
    }
}
