package download.free4kwallpaper.homelockpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.webkit.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TermsOfUseTest {
    @Test
    public void showsBundledTermsAndButtonCloses() throws Exception {
        TermsOfUse terms = Robolectric.buildActivity(TermsOfUse.class).setup().get();
        WebView page = terms.findViewById(R.id.webView);
        assertEquals("file:///android_asset/tou.html", shadowOf(page).getLastLoadedUrl());
        terms.getAssets().open("tou.html").close();
        terms.findViewById(R.id.tosBackButt).performClick();
        assertTrue(terms.isFinishing());
    }
}
