/*
 * Starts GongluePage with the extras its onCreate reads and checks it against TestServer. The test
 * follows the list from 20 rows, through a footer load that brings 22 and the end text, to a
 * pull-down that returns to page 1 and offers more again. It then checks the detail intent of a
 * tapped row and ends on the failure path shared through DropDownListViewTest.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.lorvaria.diminshingassist.view.DropDownListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GongluePageTest {

    @After
    public void tearDown() {
        // Stops the server after each test, so every test begins with its own start or unreachable
        // call.
        TestServer.stop();
    }

    /** No screen starts it: started by intent with the extras its onCreate reads. */
    static GongluePage start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GongluePage.class)
                .putExtra("typeid", 4930).putExtra("title", "活动公告");
        return Robolectric.buildActivity(GongluePage.class, intent).setup().get();
    }

    @Test
    public void listsPagesOnFromTheBottomAndRefreshesOnPullDown() throws Exception {
        TestServer.start();
        GongluePage page = start();
        DropDownListView list = page.findViewById(R.id.listview);
        // Waits for both the row count and the second row's picture; position 1 is the first data
        // row, since the header takes 0.
        TestServer.waitUntil(() -> rows(list) == 20 && pictureLoaded(row(list, 1)));
        assertEquals("活动公告", text(page.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("公告22", text(row(list, 1), R.id.tv_newsraiders_title));
        assertEquals("第22期活动内容与奖励", text(row(list, 1), R.id.tv_newsraiders_des));
        // The header shows a time in the form two digits, dash, two digits, then the rest.
        assertTrue(texts(header(list)).matches("下拉刷新 更新于\\d\\d-\\d\\d .*"));

        assertEquals("查看更多", texts(footer(list)));
        // Only two rows come with page 2, so the footer switches to its end text.
        footer(list).performClick();            // page 2: the last 2 join the first 20
        TestServer.waitUntil(() -> rows(list) == 22);
        assertEquals("已全部加载", texts(footer(list)));

        list.onDropDown();                      // page 1 again, "more" offered again
        // Waits for the footer text as well as the count, since the refresh resets "more"
        // separately from the rows.
        TestServer.waitUntil(() -> rows(list) == 20 && texts(footer(list)).equals("查看更多"));
        assertTrue(texts(header(list)).startsWith("下拉刷新"));

        // Position 3 counts the header at 0, so this is the third data row, issue 20 with aid 197.
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("197", detail.getStringExtra("aid"));
        assertEquals("彩虹糖道具用法 第20期", detail.getStringExtra("title"));
        assertTrue(detail.getStringExtra("litpic").endsWith("/pic/197.png"));

        // Runs last because it leaves the server unreachable.
        failedLoadsEndTheirIndicators(page, list);
    }
}
