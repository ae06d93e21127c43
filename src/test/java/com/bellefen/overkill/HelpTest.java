/*
 * Drives the Help activity under Robolectric and checks its text and its two buttons. The test
 * builds the screen and compares the help text with the package's version name and string
 * resources. It then uses chooserTarget to click each button, drain the main looper and unwrap the
 * intent inside the chooser that the click started.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help text has its placeholders filled; site and email open choosers. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void fillsPlaceholdersAndOpensChoosers() throws Exception {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        String version = help.getPackageManager().getPackageInfo(help.getPackageName(), 0).versionName;
        // The version name is checked to be non-empty first, so a blank version cannot slip
        // through the text comparison below.
        assertFalse(version.isEmpty());
        String text = ((TextView) help.findViewById(R.id.menu_helptext)).getText().toString();
        assertEquals("Version " + version + "\n" + help.getString(R.string.company_name) + "\n\nWeb: "
                + help.getString(R.string.website_url) + "\nSupport: "
                + help.getString(R.string.support_email), text);

        // The site button must yield a view intent on the http form of the website, not the plain
        // website string shown in the text.
        Intent site = chooserTarget(help, R.id.menu_site);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(help.getString(R.string.website_url_http), site.getDataString());

        Intent mail = chooserTarget(help, R.id.menu_email);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {help.getString(R.string.support_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static Intent chooserTarget(Help help, int button) {
        help.findViewById(button).performClick();
        // Idling the main looper runs whatever the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT, and that inner intent is what the
        // caller checks.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
