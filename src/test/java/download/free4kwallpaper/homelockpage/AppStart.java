/*
 * Runs the real launch path under Robolectric. AppHost starts the stub server, SplashScreen is
 * built and waited on until MyPref holds a live title, and the clock is advanced five seconds. The
 * intent the splash then started is used to build Home, which is waited on until its category list
 * and slide pager have data. Each category row is bound off screen so its text can be printed.
 * AppHost.stop runs in finally, so the server is shut down even when a wait times out.
 */
package download.free4kwallpaper.homelockpage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, with Robolectric as its host: SplashScreen, its 5 seconds,
 * then the Home it opens, and prints what Home shows. Run by the README's start command; its name
 * keeps surefire from picking it up among the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.start();
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            System.out.println("SplashScreen started");
            // A non-empty live_title is the sign that the splash has stored its data; the clock is
            // only moved on after that.
            AppHost.waitFor(() -> !splash.getSharedPreferences("MyPref", 0).getString("live_title", "").isEmpty());
            // Advances the main looper's clock by 5 s so that delayed posts due by then run,
            // including the splash's start of the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("SplashScreen opened " + next.getComponent().getShortClassName());

            // Building Home from the splash's own intent gives it whatever extras SplashScreen put
            // there.
            Home home = Robolectric.buildActivity(Home.class, next).setup().get();
            RecyclerView categories = home.findViewById(R.id.hCategoriesListView);
            ViewPager slides = home.findViewById(R.id.hWallOfTheDaySlide);
            // Both the list and the pager fill from answers arriving on other threads, so this
            // waits for more than one row and at least one slide.
            AppHost.waitFor(() -> categories.getAdapter().getItemCount() > 1 && slides.getAdapter().getCount() > 0);
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) categories.getAdapter();
            System.out.println("Home shows " + adapter.getItemCount() + " rows:");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Rows are created and bound straight from the adapter, since the RecyclerView
                // need not have laid all of them out.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(categories, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                System.out.println("  " + texts(holder.itemView).trim());
            }
            System.out.println("Wall of the day: " + slides.getAdapter().getCount() + " slides");
        } finally {
            AppHost.stop();
        }
    }

    /**
     * Depth-first walk that appends each TextView's text plus a space; for example a group holding
     * TextViews "A" and "B" gives "A B ", which the caller trims.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
