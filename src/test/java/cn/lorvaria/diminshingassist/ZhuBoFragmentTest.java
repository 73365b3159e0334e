/*
 * Robolectric test of the ZhuBoFragment activity, started with ten level ranges and their typeids.
 * It first waits for the first range's rows and pictures to load, then pages on through the list
 * footer, including one attempt while the server is unreachable. It then switches ranges, first
 * with a failing server and then with two quick clicks, and finally checks the detail and search
 * intents. The row and footer helpers come from DropDownListViewTest, and request recording comes
 * from GridPagesTest.
 */
package cn.lorvaria.diminshingassist;

import static cn.lorvaria.diminshingassist.DropDownListViewTest.footer;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.pictureLoaded;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.row;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.rows;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.text;
import static cn.lorvaria.diminshingassist.DropDownListViewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.util.DataTypeMap;

import cn.lorvaria.diminshingassist.view.DropDownListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhuBoFragmentTest {

    /**
     * The server is started inside the test, and this teardown stops both it and the app's request
     * queue.
     */
    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** As GudegFragmentone's layout_1000 tile starts it. */
    static ZhuBoFragment start() {
        // names and datas are read by position: range n shows names[n] and loads typeid datas[n].
        // For example, position 3 is "1801-1850", which loads 44527.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhuBoFragment.class)
                .putExtra("names", new String[] {"1951-2000", "1901-1950", "1851-1900", "1801-1850", "1751-1800",
                        "1701-1750", "1651-1700", "1601-1650", "1551-1600", "1501-1550"})
                .putExtra("datas", new int[] {44521, 44523, 44525, 44527, 44529, 44531, 44533, 44535, 44537, 44539});
        return Robolectric.buildActivity(ZhuBoFragment.class, intent).setup().get();
    }

    /**
     * A range counts as marked when its name is white. getChildAt counts on-screen children, so it
     * matches the adapter position only while the range list is not scrolled.
     */
    private static boolean marked(ListView ranges, int position) {
        return ((TextView) ranges.getChildAt(position).findViewById(R.id.tv_name)).getCurrentTextColor() == Color.WHITE;
    }

    @Test
    public void listsFirstRangePagesOnAndReloadsTheChosenRange() throws Exception {
        TestServer.start();
        ZhuBoFragment page = start();
        DropDownListView list = page.findViewById(R.id.listview_zhubo);
        ListView ranges = page.findViewById(R.id.lift_btn);
        TestServer.waitUntil(() -> rows(list) == 10 && pictureLoaded(row(list, 0)));
        assertEquals("第1951关 三星攻略", text(row(list, 0), R.id.tv_newsraiders_title));
        assertFalse(text(row(list, 0), R.id.tv_newsraiders_date).isEmpty());
        assertEquals(View.GONE, page.findViewById(R.id.progress_list_zhubo).getVisibility());
        assertEquals("1801-1850", text(ranges.getChildAt(3), R.id.tv_name));
        assertTrue(marked(ranges, 0) && !marked(ranges, 3));

        assertEquals("查看更多", texts(footer(list)));
        String server = DataTypeMap.NetHeadURL.NEW_COLLETC_URL;
        View noResult = page.findViewById(R.id.news_none_result_layout_zhubo);
        // When a page fails, one toast is shown, the footer offers the same page again, the rows
        // already loaded stay, and the no-result layout stays hidden.
        TestServer.unreachable();               // a failed page is offered again, the rows stay
        footer(list).performClick();
        TestServer.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("查看更多", texts(footer(list)));
        assertEquals(View.GONE, noResult.getVisibility());
        // Restores the server URL saved before the failing attempt, so the same footer click now
        // loads page 2.
        DataTypeMap.NetHeadURL.NEW_COLLETC_URL = server;
        footer(list).performClick();            // page 2 of 44521: the last 2
        TestServer.waitUntil(() -> rows(list) == 12);
        assertEquals("已全部加载", texts(footer(list)));

        // A failed change of range shows the no-result layout, which stays until a range loads.
        TestServer.unreachable();               // a failed range shows no result until a range loads
        ranges.performItemClick(ranges.getChildAt(1), 1, 1);
        TestServer.waitUntil(() -> noResult.getVisibility() == View.VISIBLE);
        DataTypeMap.NetHeadURL.NEW_COLLETC_URL = server;
        List<String> requests = GridPagesTest.recordRequests();
        // The test asks for range 1, then range 3 at once, and waits until both Article requests
        // have been sent. Only range 3's two rows and marker may then show, so the answer for the
        // earlier choice must not replace the later one.
        ranges.performItemClick(ranges.getChildAt(1), 1, 1);   // 1901-1950, left at once for
        ranges.performItemClick(ranges.getChildAt(3), 3, 3);   // 1801-1850: typeid 44527
        TestServer.waitUntil(() -> requests.stream().filter(u -> u.contains("m=Article")).count() == 2);
        TestServer.waitUntil(() -> rows(list) == 2 && marked(ranges, 3) && !marked(ranges, 0));
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals("第1801关 三星攻略", text(row(list, 0), R.id.tv_newsraiders_title));

        // Position 1 opens the second row, level 1802, and its aid goes into the detail intent.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("118", detail.getStringExtra("aid"));
        assertEquals("第1802关 三星攻略", detail.getStringExtra("title"));

        page.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
        // Unlike the tabbed pages, this typeid goes out as a String extra.
        assertEquals("438822", search.getStringExtra("typeid"));
        assertEquals("typeid", search.getStringExtra("type"));
    }
}
