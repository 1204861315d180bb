/*
 * Checks under Robolectric that TermsOfUse loads its terms into its WebView from the bundled
 * tou.html asset, and that its back button finishes the activity.
 */
package download.free4kwallpaper.homelockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsOfUseTest {
    @Test
    public void showsBundledTermsAndButtonCloses() throws Exception {
        TermsOfUse terms = Robolectric.buildActivity(TermsOfUse.class).setup().get();
        WebView page = terms.findViewById(R.id.webView);
        assertEquals("file:///android_asset/tou.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws if tou.html is not bundled, so this proves the loaded URL
        // points at a real file.
        terms.getAssets().open("tou.html").close();
        terms.findViewById(R.id.tosBackButt).performClick();
        assertTrue(terms.isFinishing());
    }
}
