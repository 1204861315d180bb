/*
 * Drives paging from one Runnable posted on a main-thread Handler. startAutoScroll sets the flag
 * and schedules the Runnable; each run advances one page and schedules itself again;
 * stopAutoScroll or detaching from the window removes the pending run. dispatchTouchEvent stops
 * the loop on a finger down and restarts it on up or cancel, but only when that touch did the
 * stopping, so a scroll stopped by code stays stopped. The interval and cycle settings are read at
 * each scheduling or page step, so changes apply from the next one.
 */
package download.free4kwallpaper.homelockpage.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that moves to the next page every interval while auto scroll runs. With cycle on,
 * the last page is followed by the first; a touch can pause it until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Delay in milliseconds between page steps, read on every post, so a new value applies from
     * the next scheduling.
     */
    private long interval = 1500;
    private boolean isCycle = true;
    private boolean stopScrollWhenTouch = true;
    /**
     * Tells dispatchTouchEvent whether a loop is running, so a finger down pauses only a loop that
     * is actually running.
     */
    private boolean isAutoScroll = false;
    /**
     * Set only when a touch paused the loop, so lifting the finger restarts a loop that touch
     * stopped and never one stopped by code.
     */
    private boolean isStopByTouch = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper and schedules itself again after each step, so it repeats every
     * interval until it is removed.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            sendScroll();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScroll();
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * Removing before posting keeps at most one run pending, so repeated starts never stack up and
     * speed the paging.
     */
    private void sendScroll() {
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or only one page there is nothing to move to, but the task still
        // schedules itself again, so paging begins once pages arrive.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else if (isCycle) {
            setCurrentItem(0, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            // A down pauses only a running loop, and isStopByTouch records that this touch caused
            // the pause.
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }
        // Events always reach the pager, so manual swiping works while auto scroll is paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending run is dropped so the main-looper Handler stops paging a detached view;
        // isAutoScroll is left unchanged.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
