/*
 * Drives MyAccount, the signed-in user's profile screen, against the stub backend. The first test
 * checks the user header, the liked-wallpapers grid, opening one entry in WallEditor, and the
 * options dialog's edit and logout items. The second starts with no likes, records a like for w2,
 * sets XServerSDK.mustReload and restarts the activity. It then fires two overlapping loads. ids
 * reads each grid item's ID_id so the lists can be compared as strings.
 */
package download.free4kwallpaper.homelockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import download.free4kwallpaper.homelockpage.model.Urls;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void showsTheUserAndLikedWallpapersOpensOneAndOffersEditAndLogout() throws Exception {
        // User u1 is expected to show as alice / Alice Moreau, with liked wallpapers w3 and w1.
        AppHost.signIn("u1");
        MyAccount a = Robolectric.buildActivity(MyAccount.class).setup().get();
        GridView grid = a.findViewById(R.id.maWallsGridView);
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals("alice Alice Moreau", ((TextView) a.findViewById(R.id.maUsernameTxt)).getText() + " "
                + ((TextView) a.findViewById(R.id.maFullnameTxt)).getText());
        // Order, w3 before w1, and the four-column layout are joined into one string so that a
        // failure shows both.
        assertEquals("[w3, w1] 4", ids(grid) + " " + grid.getNumColumns());
        assertEquals(View.GONE, a.findViewById(R.id.maNoResultsTxt).getVisibility());

        grid.getChildAt(1).findViewById(R.id.cwWallImage).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WallEditor.class.getName(), open.getComponent().getClassName());
        List<String> urls = new ArrayList<>();
        for (Urls u : (ArrayList<Urls>) open.getSerializableExtra("wallsArray")) {
            // Strips the server prefix so that only the file names are compared.
            urls.add(u.getFull().replace(AppHost.server.url() + "/images/", ""));
        }
        // Tapping cell 1 passes wallIndex 1 with the whole list, so WallEditor opens red.png, the
        // second entry.
        assertEquals("[blue.png, red.png] 1", urls + " " + open.getIntExtra("wallIndex", -1));
        WallEditor editor = Robolectric.buildActivity(WallEditor.class, open).setup().get();
        // mCurrentThumnailUrl is spelled as the field in WallEditor.
        assertEquals(AppHost.server.url() + "/images/red.png", ReflectionHelpers.getField(editor, "mCurrentThumnailUrl"));

        a.findViewById(R.id.maOptionsButt).performClick();
        // Options item 0 is expected to open EditProfile, and item 1 to log out.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(EditProfile.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.maOptionsButt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Logout must remove the current user from MyPref and send the user back to Home.
        assertFalse(a.getSharedPreferences("MyPref", 0).contains(XServerSDK.CURRENT_USER));
        assertEquals(Home.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsNoResultsUntilALikeArrivesAndListsEachLikedWallpaperOnce() throws Exception {
        AppHost.signIn("u3");
        // w5's likedBy is set to an empty list before the screen loads; u3's screen is then
        // expected to show the no-results text.
        Xs.save("Wallpapers", "w5", "likedBy", "[]");
        ActivityController<MyAccount> c = Robolectric.buildActivity(MyAccount.class).setup();
        MyAccount a = c.get();
        View noResults = a.findViewById(R.id.maNoResultsTxt);
        GridView grid = a.findViewById(R.id.maWallsGridView);
        AppHost.waitFor(() -> noResults.getVisibility() == View.VISIBLE);

        // u3 likes w2 elsewhere; the screen that did so asks MyAccount to reload
        Xs.save("Wallpapers", "w2", "likedBy", "[\"u2\",\"u3\"]");
        // The flag is set before the restart so that the resume path reloads the liked list.
        XServerSDK.mustReload = true;
        c.pause().stop().restart().start().resume();
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("[w2]", ids(grid).toString());
        assertEquals(View.GONE, noResults.getVisibility());

        // two loads at once: both answers fill the same list
        ListAdapter first = grid.getAdapter();
        a.queryLikedWalls();
        a.queryLikedWalls();
        Thread.sleep(1000); // both answers are on the main looper before it runs either
        AppHost.waitFor(() -> grid.getAdapter() != first);
        // Still one item: the second answer must replace the first rather than add to it, or w2
        // would appear twice.
        assertEquals(1, grid.getAdapter().getCount());
    }

    private static List<String> ids(GridView grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((JSON) grid.getAdapter().getItem(i)).key("ID_id").stringValue());
        }
        return ids;
    }
}
