/*
 * Drives the LiveWallpapers grid screen. open() builds it with the CategoryInfo extra that Home
 * sends, and tapCell is shared with LiveWallEditorTest to get the editor's launch intent. The
 * tests check the header, the three-column grid sorted by position, the intent a tap starts, the
 * empty grid when the server is down, and how LiveWallInfo orders at the int extremes.
 */
package download.free4kwallpaper.homelockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import download.free4kwallpaper.homelockpage.model.CategoryInfo;
import download.free4kwallpaper.homelockpage.model.LiveWallInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpapersTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Only title and description are set on the category; the grid's entries come from the stub
     * server.
     */
    static LiveWallpapers open(String description) {
        CategoryInfo cat = new CategoryInfo();
        cat.setTitle("Live Wallpapers");
        cat.setDescription(description);
        return Robolectric.buildActivity(LiveWallpapers.class, new Intent().putExtra("catInfo", cat)).setup().get();
    }

    /** Opens the grid as Home does and taps cell i; returns the intent it starts. */
    static Intent tapCell(int i) {
        LiveWallpapers screen = open("");
        GridView grid = screen.findViewById(R.id.wWallpapersGridView);
        // Waits for both the adapter count and the laid-out children, because getChildAt needs the
        // rows to exist before a cell can be tapped.
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        grid.getChildAt(i).findViewById(R.id.cwWallImage).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void showsHeaderAndSortedGridAndOpensEditorOnTap() {
        LiveWallpapers screen = open("Moving walls");
        assertEquals("Live Wallpapers", ((TextView) screen.findViewById(R.id.wCatNameTxt)).getText().toString());
        TextView desc = screen.findViewById(R.id.wCatDescriptionTxt);
        assertEquals("Moving walls", desc.getText().toString());
        assertEquals(View.VISIBLE, desc.getVisibility());

        GridView grid = screen.findViewById(R.id.wWallpapersGridView);
        AppHost.waitFor(() -> grid.getChildCount() == 3);
        assertEquals(3, grid.getNumColumns());
        String[] colours = {"green", "red", "blue"};   // positions 1, 2, 3
        for (int i = 0; i < 3; i++) {
            assertTrue(((LiveWallInfo) grid.getAdapter().getItem(i)).getOriginal().endsWith("/videos/" + colours[i] + ".mp4"));
        }

        grid.getChildAt(2).findViewById(R.id.cwWallImage).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveWallEditor.class.getName(), next.getComponent().getClassName());
        // The tapped position goes out as wallIndex, together with the whole sorted list.
        assertEquals(2, next.getIntExtra("wallIndex", -1));
        List<LiveWallInfo> walls = (ArrayList<LiveWallInfo>) next.getSerializableExtra("wallsArray");
        assertEquals(3, walls.size());
        assertTrue(walls.get(2).getOriginal().endsWith("/videos/blue.mp4"));
        assertTrue(walls.get(2).getThumbnail().endsWith("/images/blue.png"));
    }

    @Test
    public void noDescriptionHidesItAndFailedReadLeavesGridEmpty() {
        // With the server stopped the list fetch fails, and the screen has to cope with an empty
        // result.
        AppHost.server.stop();
        LiveWallpapers screen = open("");
        assertEquals(View.GONE, screen.findViewById(R.id.wCatDescriptionTxt).getVisibility());
        GridView grid = screen.findViewById(R.id.wWallpapersGridView);
        // The "error:" log under wallpaper_dev shows the failure was handled, so the count check
        // that follows is not racing the request.
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("wallpaper_dev").stream().anyMatch(l -> l.msg.startsWith("error:")));
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void ordersByPositionEvenAtTheIntLimits() {
        Gson gson = new Gson();
        List<LiveWallInfo> walls = new ArrayList<>();
        // The extremes catch a comparator that subtracts positions: 2147483647 - (-2147483648)
        // wraps to -1 in int arithmetic and would put the largest first. Each entry's original
        // repeats its position, so the order can be read back.
        for (String p : new String[]{"2147483647", "-2147483648", "0", "-5"}) {
            walls.add(gson.fromJson("{\"original\":\"" + p + "\",\"position\":" + p + "}", LiveWallInfo.class));
        }
        Collections.sort(walls);
        List<String> order = new ArrayList<>();
        for (LiveWallInfo w : walls) {
            order.add(w.getOriginal());
        }
        assertEquals(Arrays.asList("-2147483648", "-5", "0", "2147483647"), order);
    }
}
