/*
 * Launches MainActivity under Robolectric and checks that setup alone has prepared the SDK. It
 * then reads the consent dialog and clicks agree. Finally it checks that a second, different
 * dialog is showing with the other-login control, and that the game app id is com_xg_sldzz.
 */
package com.xg.sldzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.evsanex.sdk.JobTest;
import com.evsanex.sdk.R;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * How the app is started here: the host launches MainActivity with the SDK pointed at the
 * platform stand-in; this prints what comes up.
 */
public class MainActivityTest extends JobTest {

    @Test
    public void launchShowsConsentThenTheOneKeyPage() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(XgSdk.api);
        // setup() by itself must have copied MainActivity.WX_APP_ID into the SDK's Constants
        // before any dialog is touched.
        assertEquals(MainActivity.WX_APP_ID, Constants.WX_APP_ID);

        Dialog consent = dialog();
        String text = ((TextView) consent.findViewById(R.id.auth_desc)).getText().toString();
        System.out.println("[app] consent dialog: " + text);
        assertTrue(text.contains("《用户协议》与《隐私政策》"));

        // Agreeing must replace the dialog, so the next dialog() call is expected to return a
        // different instance that is showing.
        consent.findViewById(R.id.auth_agree).performClick();
        Dialog next = dialog();
        assertNotSame(consent, next);
        assertTrue(next.isShowing());
        assertNotNull(next.findViewById(R.id.other_login));
        System.out.println("[app] after agreeing: the one-key login page ("
                + ((TextView) next.findViewById(R.id.other_login)).getText() + ")");
        assertEquals("com_xg_sldzz", XgSdk.config.getGameAppId());
    }
}
