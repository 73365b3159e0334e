/*
 * Hosts the two tab adapters in a BaseActivity laid out like the screens and checks each tab's
 * grid or gift list. It then hosts each tab fragment kind directly to check its empty-answer and
 * error paths, and the one-request-at-a-time paging of the grid fragments. TestServer is started
 * before and stopped after each test. Helpers from TabbedPagesTest read tabs, pages and cells;
 * helpers from GridPagesTest drag grids and record requests.
 */
package cn.lorvaria.diminshingassist;

import static cn.lorvaria.diminshingassist.TabbedPagesTest.cells;
import static cn.lorvaria.diminshingassist.TabbedPagesTest.page;
import static cn.lorvaria.diminshingassist.TabbedPagesTest.tab;
import static cn.lorvaria.diminshingassist.TabbedPagesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.lorvaria.diminshingassist.adapter.PagerSlidingTabChallengedapter;
import cn.lorvaria.diminshingassist.adapter.PagerSlidingTabGiftdapter;
import cn.lorvaria.diminshingassist.fragment.FrushFragment;
import cn.lorvaria.diminshingassist.fragment.GongPCFragment;
import cn.lorvaria.diminshingassist.fragment.GongYXFragment;
import cn.lorvaria.diminshingassist.fragment.GongzhuFragment;
import cn.lorvaria.diminshingassist.fragment.RecGiftFragment;
import cn.lorvaria.diminshingassist.fragment.VideoListFragment;
import cn.lorvaria.diminshingassist.view.JazzyViewPager;
import cn.lorvaria.diminshingassist.view.PagerSlidingTabStrip;

import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The two adapters no screen hosts, hosted as the screens host theirs; the tab fragments' empty and error paths and paging. */
@RunWith(RobolectricTestRunner.class)
public class PagerAdaptersTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test, so a test that wants the server down calls
        // TestServer.unreachable() after this.
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** A BaseActivity with a tab strip over a Tablet JazzyViewPager showing the adapter, as the screens do. */
    private static FragmentActivity host(boolean gifts) {
        FragmentActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(a);
        tabs.setId(R.id.tabs);
        JazzyViewPager pager = new JazzyViewPager(a);
        pager.setId(R.id.pager);
        // -1 is MATCH_PARENT; the strip gets 100 pixels and the pager takes the remaining height
        // through weight 1 with a height of 0.
        root.addView(tabs, new LinearLayout.LayoutParams(-1, 100));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1f));
        a.setContentView(root);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        pager.setAdapter(gifts ? new PagerSlidingTabGiftdapter(a.getSupportFragmentManager())
                : new PagerSlidingTabChallengedapter(a.getSupportFragmentManager()));
        // The strip reads its tabs from the pager, so the adapter is set first.
        tabs.setViewPager(pager);
        // Keeps the second page's fragment alive beside the first, so both load without a swipe.
        pager.setOffscreenPageLimit(2);
        return a;
    }

    /** Each gift row as "title card number". */
    private static List<String> gifts(View page) {
        List<String> rows = texts(page, R.id.listview, R.id.my_gift_item_name_tv);
        for (int i = 0; i < rows.size(); i++)
            rows.set(i, rows.get(i) + " " + texts(page, R.id.listview, R.id.my_gift_item_validity_tv).get(i));
        return rows;
    }

    @Test
    public void challengeAdapterShowsTwoGongzhuGrids() {
        final FragmentActivity a = host(false);
        TestServer.waitUntil(() -> cells(page(a, 0)).size() == 2 && cells(page(a, 1)).size() == 2);
        assertEquals("其他图鉴", tab(a, 1).getText().toString());
        assertEquals("装备图鉴 第1期", cells(page(a, 0)).get(0));
        assertEquals("其他图鉴 第2期", cells(page(a, 1)).get(1));
    }

    @Test
    public void giftAdapterShowsRecommendedAndLatestGifts() {
        final FragmentActivity a = host(true);
        TestServer.waitUntil(() -> gifts(page(a, 0)).size() == 4 && gifts(page(a, 1)).size() == 4);
        assertEquals("最新礼包", tab(a, 1).getText().toString());
        assertEquals("热门礼包1 GIFT-4277001", gifts(page(a, 0)).get(0));
        assertEquals("新手礼包4 GIFT-4365004", gifts(page(a, 1)).get(3));
    }

    private static Fragment arg(Fragment f, String key, Object value) {
        Bundle b = new Bundle();
        // Integers go in with putInt; any other value is cast to String.
        if (value instanceof Integer) b.putInt(key, (Integer) value); else b.putString(key, (String) value);
        f.setArguments(b);
        return f;
    }

    /** Each tab fragment kind, for an id the data has nothing for, in one BaseActivity. */
    private static Fragment[] hostFragments() {
        // GongPCFragment and GongYXFragment take a whole filter string as arcenumid, so the
        // unknown id is written inside it.
        return host(arg(new VideoListFragment(), "sid", 999999), arg(new GongPCFragment(), "arcenumid", "arcenumid=999999"),
                arg(new GongYXFragment(), "arcenumid", "typeid=999999"), arg(new FrushFragment(), "typeid", 999999),
                arg(new RecGiftFragment(), "typeid", 999999));
    }

    private static Fragment[] host(Fragment... f) {
        FragmentActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LinearLayout root = new LinearLayout(a);
        // One LinearLayout with the pager id holds all the fragments added below.
        root.setId(R.id.pager);
        a.setContentView(root);
        FragmentTransaction t = a.getSupportFragmentManager().beginTransaction();
        for (Fragment each : f) t.add(R.id.pager, each);
        t.commit();
        // Runs the commit at once, so each fragment's getView is set when this returns.
        a.getSupportFragmentManager().executePendingTransactions();
        return f;
    }

    private static int shown(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility();
    }

    private static boolean noResult(Fragment f) {
        // FrushFragment and RecGiftFragment use the list layout's ids; the other kinds use the
        // grid layout's.
        boolean list = f instanceof FrushFragment || f instanceof RecGiftFragment;
        return shown(f, list ? R.id.news_none_result_layout : R.id.tongyong_none_result_layout) == View.VISIBLE
                && shown(f, list ? R.id.progress_list : R.id.loading_tishi) == View.GONE;
    }

    @Test
    public void emptyAnswersTakeEachFragmentsNoResultPath() {
        final Fragment[] f = hostFragments();
        // f[3], the FrushFragment, is checked only for its hidden spinner, since an empty answer
        // shows no no-result view there.
        TestServer.waitUntil(() -> noResult(f[0]) && noResult(f[1]) && noResult(f[2]) && noResult(f[4])
                && shown(f[3], R.id.progress_list) == View.GONE);
        // The first three are the grid fragments, and none of them shows a cell.
        for (int i = 0; i < 3; i++) assertTrue(cells(f[i].getView()).isEmpty());
        // FrushFragment keeps an empty last page ("next" false) as an empty list, without a no-result view.
        assertEquals(View.GONE, shown(f[3], R.id.news_none_result_layout));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerTakesEachFragmentsErrorPath() {
        TestServer.unreachable();
        final Fragment[] f = hostFragments();
        TestServer.waitUntil(() -> noResult(f[0]) && noResult(f[1]) && noResult(f[2]) && noResult(f[3]) && noResult(f[4]));
        // FrushFragment and RecGiftFragment tell the user about the network.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
    }

    /** Waits for this many cells and shows the last one. */
    private static void showLastCell(GridView grid, int count) {
        TestServer.waitUntil(() -> grid.getCount() == count && grid.getChildCount() > 0);
        // setSelection brings the last cell on screen; the second wait holds until layout shows
        // it, so the drag starts at the end.
        grid.setSelection(count - 1);
        TestServer.waitUntil(() -> grid.getLastVisiblePosition() == count - 1);
    }

    /** Drags to the last cell: the next page follows. */
    private static void pagesOn(GridView grid, int count) {
        GridPagesTest.dragToLastCell(grid);
        TestServer.waitUntil(() -> grid.getCount() == count);
    }

    @Test
    public void gridFragmentsAskForOnePageAtATimeAgainAfterAFailureAndGoOnWithTheirSearch() throws Exception {
        Fragment[] f = { arg(new GongPCFragment(), "arcenumid", "typeid=4930"), arg(new VideoListFragment(), "sid", 31214),
                arg(new GongYXFragment(), "arcenumid", "order=weight") };
        // Cell counts per fragment before and after paging: GongYXFragment starts with 101 and
        // reaches 169.
        int[] first = {20, 20, 101}, all = {22, 22, 169};
        List<String> requests = GridPagesTest.recordRequests();
        for (int i = 0; i < f.length; i++) {
            // Each fragment is hosted in its own BaseActivity.
            host(f[i]);
            GridView grid = f[i].getView().findViewById(R.id.grid_tongyong);
            showLastCell(grid, first[i]);
            GridPagesTest.dragTwiceWhileUnreachable(grid);
            // The failed page is asked for again with the server back, bringing the full count.
            pagesOn(grid, all[i]);
        }

        // GongzhuFragment: a keyword with a space goes out encoded, and its paging starts again at page 2 with it.
        GridView grid = f[1].getView().findViewById(R.id.grid_tongyong);
        ((GongzhuFragment) f[1]).initData("高分技巧 第");
        // The new keyword's first page fills 20 cells, and paging adds 2 more.
        showLastCell(grid, 20);
        pagesOn(grid, 22);
        // URLEncoder writes the space as "+" and the other characters as UTF-8 percent codes,
        // matching the request's tail.
        String page2 = "&page=2&keyword=" + URLEncoder.encode("高分技巧 第", "UTF-8");
        assertTrue(requests.stream().anyMatch(u -> u.endsWith(page2)));
        ((GongzhuFragment) f[1]).initData("没有这个词");
        // A keyword with no match empties the grid, leaving no cell views.
        TestServer.waitUntil(() -> grid.getCount() == 0 && grid.getChildCount() == 0);

        // GongYXFragment: paging repeats the filter of the shown first page, from page 2.
        GridView yx = f[2].getView().findViewById(R.id.grid_tongyong);
        // The keyword is encoded here, because initData receives the whole filter string.
        String filter = "order=weight&keyword=" + URLEncoder.encode("第", "UTF-8");
        ((GongYXFragment) f[2]).initData(filter);
        showLastCell(yx, 101);
        // Page 2 adds 62 cells to the first 101, giving 163.
        pagesOn(yx, 163);
        // Page 2 keeps pageSize 101 and the same filter, with page=2 at the end.
        assertTrue(requests.stream().anyMatch(u -> u.endsWith("pageSize=101&" + filter + "&page=2")));
    }
}
