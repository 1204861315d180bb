/*
 * Exercises the Comments screen against seeded server rows, opening it with a wallpaper row passed
 * as JSON in the "object" extra. Results are read back from the list's laid-out children as
 * "author: comment" strings. Each test signs in u1 first and uses AppHost.waitFor so answers from
 * other threads reach the main looper before anything is asserted. The h1000dp qualifier gives a
 * tall screen, so every row can be laid out at once for rows() to see.
 */
package download.free4kwallpaper.homelockpage;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CommentsTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * The two seeded comments on w1, in the order the list shows them.
     */
    static final String BOB = "bob: Love these colours!", CHLOE = "chloe: Parfait pour mon écran.";
    Comments a;
    ListView list;
    EditText text;
    Button send;

    @Before
    public void setUp() throws Exception {
        AppHost.signIn("u1");
    }

    @Test
    public void listsSendsAndReportsAWallpapersComments() throws Exception {
        open(Xs.row("Wallpapers", "w1"));
        AppHost.waitFor(() -> rows().equals(asList(CHLOE, BOB)));
        AppHost.waitFor(() -> avatar(0) && avatar(1)); // Glide loaded both authors' pictures
        // The send button stays hidden while the field is empty; typing text below makes it
        // visible.
        assertEquals(View.INVISIBLE, send.getVisibility());

        text.setText("So bright");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        AppHost.waitFor(() -> rows().equals(asList("alice: So bright", CHLOE, BOB)));
        assertEquals("", text.getText().toString());
        // w1 started with two comments, so one send raises its count to 3.
        assertEquals(3, Xs.row("Wallpapers", "w1").getInt("comments"));
        JSONObject sent = Xs.rows("Comments").getJSONObject(0);
        // The saved row points at the signed-in user u1 and the opened wallpaper w1, and its
        // reportedBy starts as an empty array.
        assertEquals("u1 w1 So bright []", sent.getString("userPointer") + " " + sent.getString("wallPointer")
                + " " + sent.getString("comment") + " " + sent.getJSONArray("reportedBy"));
        // A successful send sets XServerSDK.mustReload; AppHost.stop clears it again for the next
        // test.
        assertTrue(XServerSDK.mustReload);

        // Child 1 is chloe's comment, c2; reporting it adds u1 to its reportedBy and removes it
        // from the list.
        list.getChildAt(1).findViewById(R.id.ccReportButt).performClick();
        Button report = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Report Comment", report.getText().toString());
        report.performClick();
        AppHost.waitFor(() -> rows().equals(asList("alice: So bright", BOB)));
        assertEquals("[\"u1\"]", Xs.row("Comments", "c2").getJSONArray("reportedBy").toString());
        assertTrue(Xs.alert().startsWith("Thanks for reporting"));
    }

    @Test
    public void showsEachCommentOnce() throws Exception {
        open(Xs.row("Wallpapers", "w4"));
        AppHost.waitFor(() -> rows().equals(asList("chloe: Buy followers at spam.example")));
        // two loads at once, as two quick sends give: both answers fill the same list
        ListAdapter first = list.getAdapter();
        a.queryComments();
        a.queryComments();
        Thread.sleep(1000); // both answers are on the main looper before it runs either
        // A new adapter object is the sign that a load's answer has been applied.
        AppHost.waitFor(() -> list.getAdapter() != first);
        // One row, not two: the second answer must not add to the rows the first one produced.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void everySendAddsOneToTheCount() throws Exception {
        open(Xs.row("Wallpapers", "w1"));
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        text.setText("One");
        send.performClick();
        AppHost.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.INVISIBLE, send.getVisibility());

        text.setText("Two");
        send.performClick();
        AppHost.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Two", Xs.rows("Comments").getJSONObject(0).getString("comment"));
        assertEquals(4, Xs.row("Wallpapers", "w1").getInt("comments"));
    }

    @Test
    public void aFailedCountUpdateShowsTheServersErrorAndKeepsTheComment() throws Exception {
        // the wallpaper's row is gone from the server: the comment saves, the count update gets a 404
        open(Xs.row("Wallpapers", "w2").put("ID_id", "w9"));
        // Waits until a dialog has been shown and closed again, which marks that the opening load
        // has finished.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        text.setText("Hello");
        send.performClick();
        AppHost.waitFor(() -> "Object not found".equals(Xs.alert()));
        assertEquals("w9", Xs.rows("Comments").getJSONObject(0).getString("wallPointer"));
        // The failed count update leaves mustReload false, unlike the full send in the first test.
        assertFalse(XServerSDK.mustReload);
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnCommentAndAnEmptyReloadEmptiesTheList() throws Exception {
        Xs.save("Comments", "c1", "userPointer", "u9"); // bob's comment now has no author to find
        open(Xs.row("Wallpapers", "w1"));
        // An author that cannot be found leaves both text fields empty, so bob's row reads ": ".
        AppHost.waitFor(() -> rows().equals(asList(CHLOE, ": ")));
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(0, null, list); // chloe's author is being looked up
        adapter.getView(1, row, list);             // when the row is reused for bob's comment
        // Lets chloe's author lookup answer arrive; the assertion then checks that the late answer
        // did not write into the row, which now shows bob's empty comment.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) row.findViewById(R.id.ccCommentTxt)).getText().toString());

        // the wallpaper's comments move elsewhere: the reload finds none and lays out no rows
        Xs.save("Comments", "c1", "wallPointer", "w2");
        Xs.save("Comments", "c2", "wallPointer", "w2");
        a.queryComments();
        long t = SystemClock.uptimeMillis(); // the list is dragged while the reload runs
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        // Waits for the latest dialog to close, then gives the list 100 ms to lay itself out
        // again.
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // No children remain: the empty answer clears every row, even while the list is being
        // dragged.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void sendingBeforeTheUserIsKnownSendsNothing() throws Exception {
        // u9 has no user row, so the screen never learns who the current user is.
        AppHost.signIn("u9");
        open(Xs.row("Wallpapers", "w1"));
        text.setText("Hi");
        send.performClick();
        assertEquals("Something went wrong. Try again", Xs.alert());
        // The 5 seeded comments are still 5, so nothing was saved.
        assertEquals(5, Xs.rows("Comments").length());
    }

    private void open(JSONObject wallpaper) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Comments.class)
                .putExtra("object", wallpaper.toString());
        a = Robolectric.buildActivity(Comments.class, intent).setup().get();
        list = a.findViewById(R.id.cCommentsListView);
        text = a.findViewById(R.id.cCommentTxt);
        send = a.findViewById(R.id.cSendCommentButt);
    }

    /** The shown rows as "author: comment". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.ccUsernameTxt)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.ccCommentTxt)).getText());
        }
        return rows;
    }

    /**
     * A null drawable means the avatar picture has not loaded yet.
     */
    private boolean avatar(int row) {
        return ((ImageView) list.getChildAt(row).findViewById(R.id.ccAvatarImg)).getDrawable() != null;
    }
}
