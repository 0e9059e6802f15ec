/*
 * Checks the consent dialog of XgSdk.permissionAuthorize under Robolectric. Its text carries two
 * link spans, and the second opens the privacy URL. Each button stores its answer under
 * "permissionAuthorize" in the login preferences and reports it once to the callback. A stored
 * agreement makes the next call answer true at once, without a new dialog.
 */
package com.evsanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evsanex.sdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Consent through XgSdk.permissionAuthorize. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Boolean> answers = new ArrayList<>();

    private Dialog ask() {
        // answers::add records every boolean the callback receives, so the list size counts the
        // calls.
        XgSdk.permissionAuthorize(activity, "https://agree.invalid/", "https://privacy.invalid/", "", "", answers::add);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeIsStoredReportedAndSkipsTheNextDialog() {
        Dialog dialog = ask();
        TextView desc = dialog.findViewById(R.id.auth_desc);
        assertTrue(desc.getText().toString().contains("《用户协议》与《隐私政策》"));
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The span at index 1 must be the privacy link for the next assertion to hold.
        links[1].onClick(desc);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://privacy.invalid/", opened.getDataString());

        dialog.findViewById(R.id.auth_agree).performClick();
        assertEquals("true", Utils.getLocalLoginData(activity, "permissionAuthorize"));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertFalse(dialog.isShowing());

        ask();
        // The latest dialog is still the first one, so the second call created no dialog, yet it
        // still reported true.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(2, answers.size());
        assertTrue(answers.get(1));
    }

    @Test
    public void disagreeIsStoredAndReportedAsFalse() {
        ask().findViewById(R.id.auth_disagree).performClick();
        assertEquals("false", Utils.getLocalLoginData(activity, "permissionAuthorize"));
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
        // Disagreeing opens no page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
