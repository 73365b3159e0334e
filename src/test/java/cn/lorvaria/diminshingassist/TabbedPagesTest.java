/*
 * Robolectric tests for four tabbed activities, each run against a local content server that is
 * started before and stopped after every test. Each test builds an activity and polls the main
 * looper until the pager's fragment pages have filled from the server's sample data. It then
 * checks the cell texts, the intents that item clicks and search buttons start, and how tabs
 * switch, plus the range popup on SyzlPage and the search box on YingxionPage. The static helpers
 * find a page's view by its fragment tag, rebuild adapter rows to read their texts, and check the
 * next started activity.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tabbed screens: VideoSlidePage, PracticalinfoPage, SyzlPage (and its range popup), YingxionPage. */
@RunWith(RobolectricTestRunner.class)
public class TabbedPagesTest {

    /**
     * Starting the server here means every activity built in a test sends its requests to a live
     * server on a free port.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Stops both the server and the app's request queue, so the next test starts with neither left
     * over from this one.
     */
    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The view of the page at this position of the pager R.id.pager (FragmentPagerAdapter's tag). */
    static View page(FragmentActivity a, int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>". A page
        // the pager has not created yet has no fragment under that tag, so this call then throws
        // instead of returning null.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** The text of view textId in each row/cell of the list (header/footer rows skipped). */
    static List<String> texts(View page, int listId, int textId) {
        // The list or grid is cast to AdapterView, so this works for both kinds of page.
        AdapterView<?> list = (AdapterView<?>) page.findViewById(listId);
        Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        // A null adapter yields an empty list instead of failing, so waitUntil simply keeps
        // polling until data arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView, so rows that are off screen or not yet
            // laid out are counted too. Rows without textId, such as headers and footers, return
            // null and are skipped.
            TextView t = (TextView) adapter.getView(i, null, list).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static List<String> cells(View page) {
        return texts(page, R.id.grid_tongyong, R.id.tv_title);
    }

    /**
     * Relies on the tabs view holding one ViewGroup whose children are one TextView per tab, in
     * tab order.
     */
    static TextView tab(FragmentActivity a, int i) {
        return (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
    }

    static Intent next(FragmentActivity a, Class<?> expected) {
        // Each call takes one intent off the shadow's queue, so consecutive clicks are checked in
        // the order they happened. If no activity was started, the returned intent is null and the
        // next line throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static int current(FragmentActivity a) {
        return ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void videoSlidePageShowsBothVideoTabsOpensDetailAndSearch() {
        final VideoSlidePage a = Robolectric.buildActivity(VideoSlidePage.class).setup().get();
        TestServer.waitUntil(() -> cells(page(a, 0)).size() == 3 && cells(page(a, 1)).size() == 2);
        assertEquals("综合视频 彩虹糖连消", cells(page(a, 0)).get(0));
        assertEquals("隐藏关卡 视频攻略 第1关", cells(page(a, 1)).get(0));
        ((AdapterView<?>) page(a, 1).findViewById(R.id.grid_tongyong)).performItemClick(null, 1, 1);
        Intent detail = next(a, NewsDetailActivity.class);
        assertEquals("259", detail.getStringExtra("aid"));
        assertEquals("隐藏关卡 视频攻略 第2关", detail.getStringExtra("title"));

        // The search button and the search box both open SearchPage with the same typeid.
        for (int id : new int[] { R.id.btn_search, R.id.searched }) {
            a.findViewById(id).performClick();
            Intent search = next(a, SearchPage.class);
            assertEquals(4933, search.getIntExtra("typeid", 0));
            assertEquals("typeid", search.getStringExtra("type"));
        }
    }

    @Test
    public void practicalinfoPageShowsThreeArcenumTabsAndSearchesTheShownOne() {
        final PracticalinfoPage a = Robolectric.buildActivity(PracticalinfoPage.class,
                new Intent(RuntimeEnvironment.getApplication(), PracticalinfoPage.class).putExtra("title", "实用资料")).setup().get();
        // The sum only reaches 6 once all three tabs have loaded, so the test never reads a page
        // that is still empty.
        TestServer.waitUntil(() -> cells(page(a, 2)).size() + cells(page(a, 1)).size() + cells(page(a, 0)).size() == 6);
        assertEquals("实用资料", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("基础攻略 第1讲", cells(page(a, 0)).get(0));
        assertEquals("系统玩法 第3讲", cells(page(a, 1)).get(0));
        assertEquals("进阶攻略 第5讲", cells(page(a, 2)).get(0));

        // The loop visits i = 2, then i = 0, and skips tab 1. Going from the last tab back to the
        // first shows that search follows the tab on screen: i = 2 expects 5315 and i = 0 expects
        // 5201.
        for (int i = 2; i >= 0; i -= 2) {
            tab(a, i).performClick();
            a.findViewById(R.id.btn_search).performClick();
            Intent search = next(a, SearchPage.class);
            assertEquals(new int[] { 5201, 5313, 5315 }[i], search.getIntExtra("typeid", 0));
            assertEquals("arcenumid", search.getStringExtra("type"));
        }

        // The title extra is optional.
        PracticalinfoPage plain = Robolectric.buildActivity(PracticalinfoPage.class).setup().get();
        assertEquals("", ((TextView) plain.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void syzlPageTabsRangePopupAndSearch() {
        final SyzlPage a = Robolectric.buildActivity(SyzlPage.class).setup().get();
        // Tab 0 is a list whose title view is tv_newsraiders_title, while tab 1 is a grid read
        // through cells.
        TestServer.waitUntil(() -> texts(page(a, 0), R.id.listview, R.id.tv_newsraiders_title).size() == 6
                && cells(page(a, 1)).size() == 2);
        assertEquals("基础攻略 第1讲", texts(page(a, 0), R.id.listview, R.id.tv_newsraiders_title).get(0));
        assertEquals("第1关 三星攻略", cells(page(a, 1)).get(0));
        a.findViewById(R.id.btn_search).performClick();
        assertEquals(4932, next(a, SearchPage.class).getIntExtra("typeid", 0));

        View hot = a.findViewById(R.id.tv_tab_hot);
        View range = a.findViewById(R.id.tv_tab_new);
        range.performClick();
        // The popup is fetched only once, and every later check uses this same instance, so the
        // range button must reuse one PopupWindow each time.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        range.performClick();
        assertFalse(pop.isShowing());
        int[] ids = { R.id.guanka1, R.id.guanka2, R.id.guanka3, R.id.guanka4, R.id.guanka5, R.id.guanka6,
                R.id.guanka7, R.id.guanka8, R.id.guanka9, R.id.guanka10 };
        // Walks from the last range button down to the first. Each choice hides the popup, moves
        // the pager to tab 1, and reloads two cells whose first level is i*50+1: i = 9 gives level
        // 451 and i = 0 gives level 1.
        for (int i = ids.length - 1; i >= 0; i--) {
            range.performClick();
            pop.getContentView().findViewById(ids[i]).performClick();
            assertFalse(pop.isShowing());
            assertEquals(1, current(a));
            final String first = "第" + (i * 50 + 1) + "关 三星攻略";
            // The previous range also showed two cells, so waiting on the size alone would not
            // prove that the reload happened. The test waits for the new first title instead.
            TestServer.waitUntil(() -> cells(page(a, 1)).contains(first));
            assertEquals(2, cells(page(a, 1)).size());
            // Checked on the first pass only. Clicking hot returns to tab 0, and the next
            // iteration's range click brings the pager back to tab 1.
            if (i == ids.length - 1) {
                // Arriving on tab 2 marks it and clears tab 1; going back does the reverse.
                assertEquals(R.drawable.bottom_bg, shadowOf(range.getBackground()).getCreatedFromResId());
                // The cleared tab's background is a ColorDrawable with colour 0, which is fully
                // transparent.
                assertEquals(0, ((ColorDrawable) hot.getBackground()).getColor());
                a.findViewById(R.id.btn_search).performClick();
                Intent search = next(a, SearchPage.class);
                assertEquals(6938, search.getIntExtra("typeid", 0));
                assertEquals("typeid", search.getStringExtra("type"));
                hot.performClick();
                assertEquals(0, current(a));
                assertEquals(R.drawable.bottom_bg, shadowOf(hot.getBackground()).getCreatedFromResId());
                assertEquals(0, ((ColorDrawable) range.getBackground()).getColor());
            }
        }
    }

    @Test
    public void yingxionPageTabsListTheirOwnItemsTypingFiltersTheShownTabAndTheHintStepsAsideOnFocus() {
        final YingxionPage a = Robolectric.buildActivity(YingxionPage.class).setup().get();
        TestServer.waitUntil(() -> cells(page(a, 0)).size() == 2 && cells(page(a, 1)).size() == 2);
        assertEquals("装备 第1期", cells(page(a, 0)).get(0));
        assertEquals("灵宠 第1期", cells(page(a, 1)).get(0));
        assertEquals("灵宠", tab(a, 1).getText().toString());

        EditText searched = (EditText) a.findViewById(R.id.searched);
        // The assertion confirms the box can take focus. Focus moves the hint text into the tag
        // and empties the hint, and clearing focus puts the hint back from the tag.
        assertTrue(searched.requestFocus());
        assertEquals("", searched.getHint().toString());
        assertEquals("请输入搜索关键字", searched.getTag());
        searched.clearFocus();
        assertEquals("请输入搜索关键字", searched.getHint().toString());

        // Typing filters the shown tab within its own items; an empty box lists them all again.
        searched.setText("第2");
        TestServer.waitUntil(() -> cells(page(a, 0)).size() == 1);
        assertEquals("装备 第2期", cells(page(a, 0)).get(0));
        assertEquals(2, cells(page(a, 1)).size());
        tab(a, 1).performClick();
        assertEquals(1, current(a));
        searched.setText("第1");
        TestServer.waitUntil(() -> cells(page(a, 1)).size() == 1);
        assertEquals("灵宠 第1期", cells(page(a, 1)).get(0));
        // An empty box lists every item of the tab again, so tab 1 goes back to two cells.
        searched.setText("");
        TestServer.waitUntil(() -> cells(page(a, 1)).size() == 2);
    }
}
