/*
 * Starts each grid screen with its intent extras and checks it against TestServer: the first page
 * of cells, paging when a drag shows the last cell, taps that open NewsDetailActivity, search
 * controls that open SearchPage, and empty or failed answers. waitForCells waits for cells that
 * are laid out, and dragToLastCell makes the touch sequence that the screens page on.
 * recordRequests listens on MainApplication.queue, which lets dragTwiceWhileUnreachable count the
 * page requests sent while the server is down. PagerAdaptersTest reuses dragToLastCell,
 * dragTwiceWhileUnreachable and recordRequests.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.util.DataTypeMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The grid screens (jobs 6, 7, 13, 15, 16, 19) started with their extras against the stand-in content
 * server: first page, paging when a drag shows the last cell, taps, search, empty answers and errors.
 */
@RunWith(RobolectricTestRunner.class)
public class GridPagesTest {

    @After
    public void tearDown() {
        // Stops the server after each test, so every test begins with its own start or unreachable
        // call.
        TestServer.stop();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras).setup().get();
    }

    /** Waits until the grid is shown with this many items and has laid out its cells. */
    private static void waitForCells(GridView grid, int count) {
        // getChildCount above 0 is needed because the count can reach its total before layout
        // makes cell views, and cellTitle and dragToLastCell read those views.
        TestServer.waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == count && grid.getChildCount() > 0);
    }

    private static String cellTitle(GridView grid, int child) {
        // The index is of on-screen children, so it matches the position only while the grid shows
        // its first row.
        return ((TextView) grid.getChildAt(child).findViewById(R.id.tv_title)).getText().toString();
    }

    private static int visibility(Activity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    /**
     * Drags the grid slowly with a finger on its lowest cell until its last cell shows, then lifts it:
     * the grid reports SCROLL_STATE_TOUCH_SCROLL and SCROLL_STATE_IDLE to its OnScrollListener as on a device.
     */
    static void dragToLastCell(GridView grid) {
        // Starts on the last attached child, the lowest cell on screen, so the finger has room to
        // move up.
        View cell = grid.getChildAt(grid.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        // The touch point is the centre of that cell.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // At least two moves are made (i < 2), so the grid goes into touch scrolling even when the
        // last cell already shows; it stops once the last position is visible, or after 200 steps
        // of 10 pixels, which is 2000 pixels.
        for (int i = 0; i < 200 && (i < 2 || grid.getLastVisiblePosition() < grid.getCount() - 1); i++) {
            y -= 10;
            // Each move goes 10 pixels up, 500 ms after the last one, so the drag reads as slow.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t += 500, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // A last move at the same point, 500 ms later, leaves no recent motion before the up, so
        // lifting does not start a fling.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t += 500, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Drags to the last cell twice while the server is down: only one page request goes out while one is
     * in flight. The server is then back, and the caller's next drag asks for the failed page again.
     */
    static void dragTwiceWhileUnreachable(GridView grid) throws InterruptedException {
        // Saved before TestServer.unreachable() and assigned back at the end of the method.
        String server = DataTypeMap.NetHeadURL.NEW_COLLETC_URL;
        // Recording starts before the drags, so the failed request is seen.
        List<String> requests = recordRequests();
        TestServer.unreachable();
        dragToLastCell(grid);
        // The second drag comes while the first request is still out; the screen must not send
        // another one.
        dragToLastCell(grid);
        // Only URLs containing m=Article are counted, so other requests finishing on the same
        // queue are left out.
        TestServer.waitUntil(() -> requests.stream().anyMatch(u -> u.contains("m=Article")));
        // The sleep and the trivial wait give time for any second page request to finish and be
        // recorded before the count.
        Thread.sleep(300);
        TestServer.waitUntil(() -> true);
        assertEquals(1, requests.stream().filter(u -> u.contains("m=Article")).count());
        DataTypeMap.NetHeadURL.NEW_COLLETC_URL = server;
    }

    /** Taps the cell and checks the detail screen it opens; title null where the screen passes only the aid. */
    private static void assertTapOpensDetail(Activity page, GridView grid, int position, String aid, String title) {
        // Passes the on-screen child with the position, as a real tap would.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(aid, detail.getStringExtra("aid"));
        assertEquals(title, detail.getStringExtra("title"));
        // Where the title is null the screen passes only the aid, so no litpic extra is expected;
        // otherwise the picture URL ends with /pic/<aid>.png, for example /pic/156.png.
        assertTrue(title == null ? !detail.hasExtra("litpic") : detail.getStringExtra("litpic").endsWith("/pic/" + aid + ".png"));
    }

    /** Clicks the view and returns the SearchPage intent it started. */
    private static Intent searchFrom(Activity page, int viewId) {
        page.findViewById(viewId).performClick();
        // The shadow returns the next intent the page started, so each call reads one click's
        // intent.
        Intent search = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
        return search;
    }

    /** The URLs of the requests the screen's code sends, as the queue finishes them. */
    static List<String> recordRequests() {
        // A copy-on-write list lets the test stream over the URLs while the listener adds to them,
        // without a ConcurrentModificationException.
        List<String> urls = new CopyOnWriteArrayList<>();
        MainApplication.queue.addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    @Test
    public void armplayPageShowsPagesOfItsTypeidOpensDetailAndSearch() throws Exception {
        TestServer.start();
        // ArmplayPage takes the typeid as a whole "typeid=31214" string, yet its search intent
        // carries 31214 as an int.
        ArmplayPage page = start(ArmplayPage.class, new Intent().putExtra("typeid", "typeid=31214"));
        GridView grid = page.findViewById(R.id.grid_tongyong);
        waitForCells(grid, 20);
        assertEquals("高分技巧 第1篇", cellTitle(grid, 0));
        // The loading strip stays visible while more pages can come; once page 2 brings the total
        // to 22 it is gone.
        assertEquals(View.VISIBLE, visibility(page, R.id.layout_loading));
        ImageView picture = grid.getChildAt(0).findViewById(R.id.iv_icon);
        BitmapDrawable placeholder = (BitmapDrawable) page.getDrawable(R.drawable.placeholder);
        // Waits until the first cell's bitmap is no longer the placeholder's, which means the
        // loaded picture replaced it.
        TestServer.waitUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != placeholder.getBitmap());
        assertTapOpensDetail(page, grid, 0, "223", null);
        for (int control : new int[] {R.id.btn_search, R.id.searched}) {
            Intent search = searchFrom(page, control);
            // Both search controls pass the same three extras.
            assertEquals(31214, search.getIntExtra("typeid", 0));
            assertEquals("typeid", search.getStringExtra("type"));
            assertEquals(1, search.getIntExtra("no_key_word", 0));
        }

        // The failed page is requested once; the next drag, with the server back, gets the two
        // remaining cells.
        dragTwiceWhileUnreachable(grid);
        dragToLastCell(grid);
        TestServer.waitUntil(() -> grid.getCount() == 22);
        assertEquals(View.GONE, visibility(page, R.id.layout_loading));
    }

    @Test
    public void armplayPageShowsNoResultForAnEmptyAnswerAndAnUnreachableServer() throws Exception {
        TestServer.start();
        // An id with no data gets an empty answer, which shows the no-result layout and hides the
        // loading hint and the grid.
        ArmplayPage empty = start(ArmplayPage.class, new Intent().putExtra("typeid", "typeid=999999"));
        TestServer.waitUntil(() -> visibility(empty, R.id.tongyong_none_result_layout) == View.VISIBLE);
        assertEquals(View.GONE, visibility(empty, R.id.loading_tishi));
        assertEquals(View.GONE, visibility(empty, R.id.grid_tongyong));

        TestServer.unreachable();
        // With the server down before start, the first request fails and ends in the same
        // no-result layout.
        ArmplayPage failed = start(ArmplayPage.class, new Intent().putExtra("typeid", "typeid=31214"));
        TestServer.waitUntil(() -> visibility(failed, R.id.tongyong_none_result_layout) == View.VISIBLE);
        assertEquals(View.GONE, visibility(failed, R.id.loading_tishi));
    }

    @Test
    public void guankaPageShowsItsIdsByWeightPagesOnOpensDetailAndSearch() throws Exception {
        TestServer.start();
        List<String> requests = recordRequests();
        // The title selects the order: with this one the cells come by weight, while with the
        // title used for the second screen below they come by date.
        GuankaPage page = start(GuankaPage.class, new Intent().putExtra("idsstr", "37488,37952").putExtra("title", "801-900"));
        GridView grid = page.findViewById(R.id.grid_tongyong);
        waitForCells(grid, 4);
        // The spinner is hidden once the cells show.
        assertEquals(View.GONE, visibility(page, R.id.progress_list));
        String[] byWeight = {"第852关 三星攻略", "第802关 三星攻略", "第851关 三星攻略", "第801关 三星攻略"};
        for (int i = 0; i < 4; i++) {
            assertEquals(byWeight[i], cellTitle(grid, i));
        }
        assertTapOpensDetail(page, grid, 0, "156", "第852关 三星攻略");
        for (int control : new int[] {R.id.btn_search, R.id.searched}) {
            Intent search = searchFrom(page, control);
            // The search typeid is 6938, not one of the ids passed in idsstr.
            assertEquals(6938, search.getIntExtra("typeid", 0));
            assertEquals("typeid", search.getStringExtra("type"));
            assertEquals(1, search.getIntExtra("no_key_word", 0));
        }

        dragTwiceWhileUnreachable(grid);
        // Cleared, so only the request of the next drag is matched.
        requests.clear();
        dragToLastCell(grid);
        // The retried page 2 asks for pageSize 100 with the ids and weight order; it adds no
        // cells, so the count stays 4.
        TestServer.waitUntil(() -> requests.stream().anyMatch(u -> u.endsWith("pageSize=100&page=2&typeid=37488,37952&order=weight")));
        assertEquals(4, grid.getCount());

        GuankaPage over1000 = start(GuankaPage.class, new Intent().putExtra("idsstr", "37488,37952").putExtra("title", "1000关以上"));
        GridView newest = over1000.findViewById(R.id.grid_tongyong);
        waitForCells(newest, 4);
        String[] byDate = {"第851关 三星攻略", "第852关 三星攻略", "第801关 三星攻略", "第802关 三星攻略"};
        for (int i = 0; i < 4; i++) {
            assertEquals(byDate[i], cellTitle(newest, i));
        }
    }

    @Test
    public void guankaPageOnlyHidesTheSpinnerWhenTheServerIsUnreachable() {
        TestServer.unreachable();
        // With the server down only the spinner goes away; neither the no-result layout nor the
        // grid is shown.
        GuankaPage page = start(GuankaPage.class, new Intent().putExtra("idsstr", "6938").putExtra("title", "1-500关"));
        TestServer.waitUntil(() -> visibility(page, R.id.progress_list) == View.GONE);
        assertEquals(View.GONE, visibility(page, R.id.tongyong_none_result_layout));
        assertEquals(View.GONE, visibility(page, R.id.grid_tongyong));
    }

    @Test
    public void armtesePageShowsItsTitleAndPagesOfSid() throws Exception {
        TestServer.start();
        // sid is an int extra here, and the title extra goes straight into tv_title.
        ArmtesePage page = start(ArmtesePage.class, new Intent().putExtra("sid", 4930).putExtra("title", "活动公告"));
        assertEquals("活动公告", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = page.findViewById(R.id.grid_tongyong);
        waitForCells(grid, 20);
        assertEquals("新版本活动公告 第22期", cellTitle(grid, 0));
        dragTwiceWhileUnreachable(grid);
        dragToLastCell(grid);
        TestServer.waitUntil(() -> grid.getCount() == 22);
        assertEquals(View.GONE, visibility(page, R.id.layout_loading));
    }

    @Test
    public void guankaListPageFillsTenGridsFromFivePagesOfEachTypeAndLabelsThemFromN() throws Exception {
        TestServer.start();
        List<String> requests = recordRequests();
        // n sets the labels: grid k covers n*100 + (k-1)*10 + 1 to n*100 + k*10, so with n 19 grid
        // 6 is 1951-1960.
        GuankaListPage page = start(GuankaListPage.class, new Intent().putExtra("typeid", 44521)
                .putExtra("typeid2", 4930).putExtra("title", "1901-2000关").putExtra("n", 19));
        assertEquals("1901-2000关", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        int[] labels = {R.id.gkname1, R.id.gkname6, R.id.gkname10};
        String[] ranges = {"1901-1910关", "1951-1960关", "1991-2000关"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(ranges[i], ((TextView) page.findViewById(labels[i])).getText().toString());
        }
        // All ten grids are checked only after ten article requests have finished.
        TestServer.waitUntil(() -> requests.stream().filter(u -> u.contains("m=Article")).count() == 10);
        int[] grids = {R.id.grid_tongyong1, R.id.grid_tongyong2, R.id.grid_tongyong3, R.id.grid_tongyong4, R.id.grid_tongyong5,
                R.id.grid_tongyong6, R.id.grid_tongyong7, R.id.grid_tongyong8, R.id.grid_tongyong9, R.id.grid_tongyong10};
        // A grid with no cells is GONE: grid 3 gets 0 and is hidden, grid 2 gets 2 and is shown.
        int[] counts = {10, 2, 0, 0, 0, 10, 10, 2, 0, 0};
        for (int i = 0; i < grids.length; i++) {
            GridView grid = page.findViewById(grids[i]);
            assertEquals("grid " + (i + 1), counts[i] > 0 ? View.VISIBLE : View.GONE, grid.getVisibility());
            assertEquals("grid " + (i + 1), counts[i], grid.getCount());
        }
        GridView second = page.findViewById(R.id.grid_tongyong2);
        // Waits for the two cell views, because layout follows the count change.
        TestServer.waitUntil(() -> second.getChildCount() == 2);
        assertEquals("第1961关 三星攻略", cellTitle(second, 0));
        assertTapOpensDetail(page, second, 0, "111", "第1961关 三星攻略");
        Intent search = searchFrom(page, R.id.btn_search);
        assertEquals(44521, search.getIntExtra("typeid", 0));
        // This screen's search passes no "type" extra, unlike the other grid screens.
        assertNull(search.getStringExtra("type"));
    }

    @Test
    public void hunterPagePagesOnAndTypingReloadsWithTheKeyword() throws Exception {
        TestServer.start();
        HunterPage page = start(HunterPage.class, new Intent().putExtra("sid", 4930).putExtra("title", "道具猎人"));
        assertEquals("道具猎人", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = page.findViewById(R.id.grid_tongyong);
        waitForCells(grid, 20);
        assertEquals("新版本活动公告 第22期", cellTitle(grid, 0));
        // HunterPage passes the title and picture with the aid, unlike ArmplayPage.
        assertTapOpensDetail(page, grid, 0, "195", "新版本活动公告 第22期");
        dragTwiceWhileUnreachable(grid);
        dragToLastCell(grid);
        TestServer.waitUntil(() -> grid.getCount() == 22);

        EditText box = page.findViewById(R.id.et_search);
        // Typing reloads the grid with the keyword; four cells match it.
        box.setText("彩虹糖");
        waitForCells(grid, 4);
        assertEquals("彩虹糖道具用法 第20期", cellTitle(grid, 0));
        assertEquals(View.GONE, visibility(page, R.id.tongyong_none_result_layout));

        // A keyword with no match shows the no-result layout and hides the loading hint.
        box.setText("没有这个词");
        TestServer.waitUntil(() -> visibility(page, R.id.tongyong_none_result_layout) == View.VISIBLE);
        assertEquals(View.GONE, visibility(page, R.id.loading_tishi));
        // The grid shows the empty answer: no stale cell stays to be drawn or dragged.
        TestServer.waitUntil(() -> grid.getCount() == 0 && grid.getChildCount() == 0);

        // Typed quickly, only the last text's answer is listed; a new keyword starts its own paging at page 2.
        box.setText("彩虹糖");
        // Set before the answer for the first text arrives; 20 cells then show for the last text,
        // not the 4 of the earlier keyword.
        box.setText("第");
        waitForCells(grid, 20);
        // Paging continues with the new keyword from page 2, adding its remaining 2 cells.
        dragToLastCell(grid);
        TestServer.waitUntil(() -> grid.getCount() == 22);
    }

    @Test
    public void videoListPageShowsPagesOfSidOpensDetailAndSearchAndNoResultForAnEmptySid() throws Exception {
        TestServer.start();
        VideoListPage page = start(VideoListPage.class, new Intent().putExtra("sid", 31214).putExtra("title", "视频"));
        // This screen's view ids carry a _videos suffix.
        GridView grid = page.findViewById(R.id.grid_tongyong_videos);
        waitForCells(grid, 20);
        assertEquals("高分技巧 第1篇", cellTitle(grid, 0));
        assertEquals(View.VISIBLE, visibility(page, R.id.layout_loading_videos));
        // Position 1 is the second cell, aid 224.
        assertTapOpensDetail(page, grid, 1, "224", "高分技巧 第2篇");
        for (int control : new int[] {R.id.btn_search, R.id.searched}) {
            Intent search = searchFrom(page, control);
            assertEquals(31214, search.getIntExtra("typeid", 0));
            assertEquals("typeid", search.getStringExtra("type"));
        }
        dragTwiceWhileUnreachable(grid);
        dragToLastCell(grid);
        TestServer.waitUntil(() -> grid.getCount() == 22);
        assertEquals(View.GONE, visibility(page, R.id.layout_loading_videos));

        // An sid with no data ends in the no-result layout with the loading hint hidden.
        VideoListPage empty = start(VideoListPage.class, new Intent().putExtra("sid", 999999).putExtra("title", "视频"));
        TestServer.waitUntil(() -> visibility(empty, R.id.tongyong_none_result_layout_videos) == View.VISIBLE);
        assertEquals(View.GONE, visibility(empty, R.id.loading_tishi_videos));
    }
}
