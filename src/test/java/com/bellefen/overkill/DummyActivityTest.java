/*
 * Opens DummyActivity and checks that it shows the unlicensed text, that the email button launches
 * a chooser wrapping an ACTION_SEND to the support address from resources, and that close finishes
 * the activity.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The unlicensed screen explains itself, mails support and closes. */
@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {

    @Test
    public void showsTextMailsSupportAndCloses() {
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class).setup().get();
        assertEquals(dummy.getString(R.string.unlicensed_dialog_body),
                ((TextView) dummy.findViewById(R.id.menu_info)).getText().toString());

        dummy.findViewById(R.id.menu_email).performClick();
        // The chooser start may be posted, so the looper is idled before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(dummy).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // ACTION_CHOOSER carries the real intent in EXTRA_INTENT, so it is unwrapped to check its
        // action and recipients.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {dummy.getString(R.string.support_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        dummy.findViewById(R.id.menu_close).performClick();
        assertTrue(dummy.isFinishing());
    }
}
