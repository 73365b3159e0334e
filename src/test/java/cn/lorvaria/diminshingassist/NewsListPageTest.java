/*
 * Starts NewsListPage with a typeid and checks its XListView against TestServer: 20 rows with
 * loaded pictures, a footer load that brings 22 and removes the footer, and a pull-down that
 * returns to page 1 and adds the footer back. It then checks the detail and search intents and
 * ends on the failure path shared through DropDownListViewTest. The second test checks the empty
 * answer and then, with the server down, the no-result view and toast of each of the three list
 * screens, reusing the start helpers of GongluePageTest and ZhuBoFragmentTest.
 */
package cn.lorvaria.diminshingassist;

import static cn.lorvaria.diminshingassist.DropDownListViewTest.failedLoadsEndTheirIndicators;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.footer;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.header;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.pictureLoaded;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.row;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.rows;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.text;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.lorvaria.diminshingassist.view.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsListPageTest {

    @After
    public void tearDown() {
        // Stops the server after each test, so every test begins with its own start or unreachable
        // call.
        TestServer.stop();
    }

    /** As GudegFragmentone's layout_update tile starts it. */
    private static NewsListPage start(int typeid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListPage.class)
                .putExtra("typeid", typeid).putExtra("type", "typeid");
        return Robolectric.buildActivity(NewsListPage.class, intent).setup().get();
    }

    @Test
    public void listsPagesRefreshesAndOpensDetailAndSearch() throws Exception {
        TestServer.start();
        NewsListPage page = start(4930);
        XListView list = page.findViewById(R.id.listview);
        TestServer.waitUntil(() -> rows(list) == 20 && pictureLoaded(row(list, 1)));
        assertEquals("新版本活动公告 第22期", text(row(list, 1), R.id.tv_newsraiders_title));
        assertFalse(text(row(list, 1), R.id.tv_newsraiders_date).isEmpty());
        // The header shows a time in the form two digits, dash, two digits, then the rest.
        assertTrue(texts(header(list)).matches("下拉刷新 更新于\\d\\d-\\d\\d .*"));
        assertEquals("查看更多", texts(footer(list)));

        footer(list).performClick();            // onLoadMore: page 2 holds the last 2, then no more
        TestServer.waitUntil(() -> rows(list) == 22);
        // Unlike GongluePage, which keeps an end text, this screen removes the footer view once no
        // pages remain.
        assertEquals(0, list.getFooterViewsCount());

        list.onDropDown();                      // onRefresh: page 1 again, load more back on
        // Scrolls the list while it is empty between refresh and answer; the wait then shows the
        // answer still fills it.
        list.scrollListBy(200);                 // the emptied list scrolls before the answer comes
        TestServer.waitUntil(() -> rows(list) == 20 && list.getFooterViewsCount() == 1);
        assertTrue(texts(header(list)).startsWith("下拉刷新"));

        // Position 2 counts the header at 0, so this is the second data row, issue 21 with aid
        // 196.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("196", detail.getStringExtra("aid"));
        assertEquals("新版本活动公告 第21期", detail.getStringExtra("title"));
        assertTrue(detail.getStringExtra("litpic").endsWith("/pic/196.png"));

        for (int id : new int[] {R.id.btn_search, R.id.searched}) {
            page.findViewById(id).performClick();
            Intent search = shadowOf(page).getNextStartedActivity();
            assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
            // Both search controls pass the typeid and type extras the page was started with.
            assertEquals(4930, search.getIntExtra("typeid", 0));
            assertEquals("typeid", search.getStringExtra("type"));
        }

        // Runs last because it leaves the server unreachable.
        failedLoadsEndTheirIndicators(page, list);
    }

    @Test
    public void emptyAnswerAndUnreachableServerShowNoResult() throws Exception {
        TestServer.start();
        NewsListPage empty = start(999999);
        // An id with no data shows the no-result layout.
        TestServer.waitUntil(() -> empty.findViewById(R.id.news_none_result_layout).getVisibility() == View.VISIBLE);
        XListView list = empty.findViewById(R.id.listview);
        assertEquals(0, rows(list));
        // The empty list carries neither header nor footer.
        assertEquals(0, list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The empty answer shows no toast; only the error path below does.
        assertNull(ShadowToast.getTextOfLatestToast());

        TestServer.unreachable();               // the error path of each list screen
        // All three screens start with the server already down, so each first load fails.
        Activity[] screens = {start(4930), GongluePageTest.start(), ZhuBoFragmentTest.start()};
        int[] noResult = {R.id.news_none_result_layout, R.id.news_none_result_layout, R.id.news_none_result_layout_zhubo};
        for (int i = 0; i < screens.length; i++) {
            View view = screens[i].findViewById(noResult[i]);
            TestServer.waitUntil(() -> view.getVisibility() == View.VISIBLE);
        }
        // One toast per screen, three in total, all with the same text.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
    }
}
