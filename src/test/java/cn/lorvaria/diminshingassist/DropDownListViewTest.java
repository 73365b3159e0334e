/*
 * Drives a DropDownListView inside a Robolectric activity with synthetic touch events and clicks,
 * then reads its header and footer back through the list's adapter to check which texts each state
 * shows. The first test covers the pull gesture: it is off until the drop-down style is set, a
 * short pull springs back, and a release past the distance fires exactly one refresh, with no
 * second one while loading. The second test covers the bottom control: one load at a time, and an
 * end state once no more pages are set. The static helpers below are imported by the screen tests
 * to count rows, read header and footer texts and check loaded pictures.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.view.DropDownListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** DropDownListView's own rules: the pull-down gesture and header states, the bottom control's states. */
@RunWith(RobolectricTestRunner.class)
public class DropDownListViewTest {

    @Test
    public void pullDownPastThresholdRefreshesOnRelease() {
        DropDownListView list = shownList();
        // A one-element array, so the lambda can count calls; a local int cannot be changed from
        // inside it.
        int[] refreshes = {0};
        list.setOnDropDownListener(() -> refreshes[0]++);
        // With the drop-down style off the list adds no header, so even a 280-pixel drag has
        // nothing to pull.
        drag(list, 300, true);                 // header off: no pull
        assertEquals(0, list.getHeaderViewsCount());
        list.setDropDownStyle(true);
        // Runs the queued main-looper work so the header added by setDropDownStyle is in place
        // before the next drag.
        idle();
        // The header keeps its first text, so this short pull neither refreshed nor armed a
        // refresh.
        drag(list, 80, true);                  // short of the threshold: springs back
        assertEquals(0, refreshes[0]);
        assertEquals("下拉刷新", texts(header(list)));

        // With release false the finger stays down at y 300, so the armed header text can be read
        // before the up.
        drag(list, 300, false);                // past the threshold
        assertEquals("松开刷新", texts(header(list)));
        // The up is sent by hand at the same point to close the held gesture; this release is what
        // fires the listener.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 300, 0));
        assertEquals(1, refreshes[0]);
        assertEquals("加载中...", texts(header(list)));
        drag(list, 300, true);                 // no second pull while loading
        assertEquals(1, refreshes[0]);

        // The passed text is shown after the header's first text, and texts joins both with a
        // space; the height of 0 after idle shows the header collapsed again.
        list.onDropDownComplete("更新于12-17 04:00:00");
        idle();
        assertEquals("下拉刷新 更新于12-17 04:00:00", texts(header(list)));
        assertEquals(0, header(list).getHeight());
    }

    @Test
    public void bottomControlLoadsOnceAtATimeAndEndsWithoutMore() {
        DropDownListView list = shownList();
        int[] loads = {0};
        // Each click that starts a load increments the counter, so a second click ignored while
        // loading leaves it at 1.
        list.setOnBottomListener(v -> loads[0]++);
        // No footer exists until setOnBottomStyle(true) adds it.
        assertEquals(0, list.getFooterViewsCount());
        list.setOnBottomStyle(true);
        assertEquals("查看更多", texts(footer(list)));
        footer(list).performClick();
        footer(list).performClick();           // still loading: ignored
        assertEquals(1, loads[0]);
        assertEquals("加载中...", texts(footer(list)));
        list.onBottomComplete();
        assertEquals("查看更多", texts(footer(list)));
        // setHasMore(false) only shows its end text at the next onBottomComplete; after that a
        // click starts no load.
        list.setHasMore(false);
        list.onBottomComplete();
        assertEquals("已全部加载", texts(footer(list)));
        footer(list).performClick();
        assertEquals(1, loads[0]);
        // Turning the style off removes the footer view again.
        list.setOnBottomStyle(false);
        assertEquals(0, list.getFooterViewsCount());
    }

    /**
     * Builds and sets up a plain Activity, gives the list a three-row ArrayAdapter, makes the list
     * its content view and idles so the list is laid out before any touch.
     */
    private static DropDownListView shownList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropDownListView list = new DropDownListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        activity.setContentView(list);
        idle();
        return list;
    }

    /** Down at the top, move down to y, then up unless release is false. */
    private static void drag(View list, float y, boolean release) {
        // All events share the time t; the gesture goes down at y 20, moves to 40, then to y, and
        // lifts at y.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {20, 40, y, y};
        // With release false only the first three events are sent, leaving the gesture open for a
        // later ACTION_UP.
        for (int i = 0; i < (release ? 4 : 3); i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- helpers shared by the list screen tests ---

    /** The texts of the visible TextViews under v, joined by spaces. */
    static String texts(View v) {
        // A view that is not VISIBLE counts as empty, so hidden texts never appear in the result.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder all = new StringBuilder();
        // The ViewGroup check sits in the loop condition, so a plain View that is neither text nor
        // group just yields "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            // Empty child texts add no separator: children "a", "" and "b" give "a b".
            if (!t.isEmpty()) all.append(all.length() > 0 ? " " : "").append(t);
        }
        return all.toString();
    }

    static int rows(ListView list) {
        // Counts data rows only: an adapter of 22 items with one header and one footer gives 20.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View header(ListView list) {
        // Once a header is added, ListView's adapter wraps the data with header views first, so
        // position 0 is the header.
        return list.getAdapter().getView(0, null, list);
    }

    static View footer(ListView list) {
        // The wrapping adapter puts footer views last, so the final position is the footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /**
     * With the server down, a footer tap and then a pull-down fail: each ends its loading, and the shown rows
     * keep the no-result view away until the pull-down empties the list.
     */
    static void failedLoadsEndTheirIndicators(Activity page, DropDownListView list) {
        // Each failure is waited for by its toast: the first ends the footer load, the second the
        // pull-down.
        TestServer.unreachable();
        footer(list).performClick();
        TestServer.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("查看更多", texts(footer(list)));
        // The rows still shown keep the no-result layout hidden after the failed footer load.
        assertEquals(View.GONE, page.findViewById(R.id.news_none_result_layout).getVisibility());
        list.onDropDown();
        TestServer.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(texts(header(list)).startsWith("下拉刷新"));
    }

    /** The shown view of the list's position. */
    static View row(ListView list, int position) {
        // ListView children hold only the rows on screen, so the position is offset by the first
        // visible one; getChildAt gives null when the row is off screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether the row's picture (iv_icon) is one loaded through IMAGE_CACHE, not the layout's own. */
    static boolean pictureLoaded(View row) {
        // A row that is off screen has no picture yet.
        if (row == null) return false;
        Drawable shown = ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable();
        // A fresh placeholder drawable shares its bitmap with the one the layout set, so a
        // different bitmap means another picture replaced it.
        Drawable own = row.getContext().getDrawable(R.drawable.placeholder);
        return shown instanceof BitmapDrawable
                && ((BitmapDrawable) shown).getBitmap() != ((BitmapDrawable) own).getBitmap();
    }
}
