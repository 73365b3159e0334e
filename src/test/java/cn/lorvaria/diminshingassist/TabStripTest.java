package cn.lorvaria.diminshingassist;

import static cn.lorvaria.diminshingassist.TabbedPagesTest.page;
import static cn.lorvaria.diminshingassist.TabbedPagesTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import cn.lorvaria.diminshingassist.view.JazzyViewPager;
import cn.lorvaria.diminshingassist.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PagerSlidingTabStrip and JazzyViewPager's Tablet effect, on VideoSlidePage (strip set up by setTabsValue). */
@RunWith(RobolectricTestRunner.class)
public class TabStripTest {

    /** Records the rectangles drawn ({left, top, right, bottom}, by colour) and the lines' colours. */
    private static class Recorder extends Canvas {
        final Map<Integer, float[]> rects = new HashMap<Integer, float[]>();
        final List<Integer> lines = new ArrayList<Integer>();

        @Override
        public void drawRect(float l, float t, float r, float b, Paint p) {
            rects.put(p.getColor(), new float[] { l, t, r, b });
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
            lines.add(p.getColor());
        }
    }

    private static Recorder draw(View v) {
        Recorder c = new Recorder();
        v.draw(c);
        return c;
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void stripFollowsThePagerAppliesItsSettersAndTabletTurnsThePages() throws Exception {
        TestServer.start();
        final VideoSlidePage a = Robolectric.buildActivity(VideoSlidePage.class).setup().get();
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) a.findViewById(R.id.tabs);
        final JazzyViewPager pager = (JazzyViewPager) a.findViewById(R.id.pager);
        TestServer.waitUntil(() -> tab(a, 1).getWidth() > 0 && pager.getChildCount() == 2);
        int brown = Color.parseColor("#ff94551D");
        float px16 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, a.getResources().getDisplayMetrics());
        int indicator = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, a.getResources().getDisplayMetrics());
        // Expand: equal shares of the width; text size, colours, no tab background; the selected tab is marked.
        assertEquals(strip.getWidth() / 2f, tab(a, 0).getWidth(), 1f);
        assertEquals(tab(a, 0).getWidth(), tab(a, 1).getWidth(), 1f);
        assertEquals((int) px16, tab(a, 1).getTextSize(), 0.01f);
        assertEquals(brown, tab(a, 0).getCurrentTextColor());
        assertEquals(Color.BLACK, tab(a, 1).getCurrentTextColor());
        assertNull(tab(a, 0).getBackground());

        Recorder c = draw(strip);
        float[] mark = c.rects.get(brown);
        assertEquals(tab(a, 0).getLeft(), mark[0], 1f);
        assertEquals(tab(a, 0).getRight(), mark[2], 1f);
        assertEquals(indicator, mark[3] - mark[1], 1f);
        assertTrue(c.rects.containsKey(0x1A000000)); // the default underline
        assertEquals(Integer.valueOf(0), c.lines.get(0)); // transparent divider

        // Swiping half a page moves the mark half way to the next tab, and Tablet turns both pages
        // about the edge where they meet; back at rest they are flat.
        View left = page(a, 0);
        View right = page(a, 1);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        mark = draw(strip).rects.get(brown);
        assertEquals((tab(a, 0).getLeft() + tab(a, 1).getLeft()) / 2f, mark[0], 2f);
        assertEquals(15f, left.getRotationY(), 1f);
        assertEquals(left.getWidth(), left.getPivotX(), 0.01f);
        assertEquals(-15f, right.getRotationY(), 1f);
        assertEquals(0f, right.getPivotX(), 0.01f);
        pager.fakeDragBy(pager.getWidth() / 2f);
        assertEquals(0f, left.getRotationY(), 0.01f);
        assertEquals(0f, right.getRotationY(), 0.01f);
        pager.endFakeDrag();

        // Tapping a tab shows its page and marks it.
        tab(a, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(brown, tab(a, 1).getCurrentTextColor());
        assertEquals(Color.BLACK, tab(a, 0).getCurrentTextColor());

        // The setters the other pages call: no underline, a 5 px indicator, a tab background.
        strip.setUnderlineHeight(0);
        strip.setIndicatorHeight(5);
        strip.setTabBackground(R.drawable.bottom_bg);
        c = draw(strip);
        assertFalse(c.rects.containsKey(0x1A000000));
        assertEquals(5, c.rects.get(brown)[3] - c.rects.get(brown)[1], 0.01f);
        assertEquals(R.drawable.bottom_bg, shadowOf(tab(a, 0).getBackground()).getCreatedFromResId());
    }
}
