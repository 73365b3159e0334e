/*
 * Drives the search screen through its keyword box and button against the test server, checking
 * results, the no-result panel, toasts and row clicks. Each test starts the server, and tearDown
 * stops it. Results arrive in the background, so assertions wait with TestServer.waitUntil on the
 * list or panel state before reading it. The screen is opened with the extras its different
 * callers send: an int typeid, a String typeid, and no type extra.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, even one whose assertion failed, so no test leaves the
        // server running for the next.
        TestServer.stop();
    }

    /** Opened as ArmplayPage opens it. */
    private static SearchPage open() {
        // Here typeid is an Integer extra; the last test covers a String typeid.
        Intent in = new Intent().putExtra("typeid", 31214).putExtra("no_key_word", 1).putExtra("type", "typeid");
        return Robolectric.buildActivity(SearchPage.class, in).setup().get();
    }

    /**
     * Types the keyword and presses the search button as a user would; nothing waits here, so
     * callers wait for results themselves.
     */
    private static void search(SearchPage page, String keyword) {
        ((EditText) page.findViewById(R.id.et_search)).setText(keyword);
        page.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void keywordListsMatchesOfTheTypeAndRowsOpenDetail() throws Exception {
        TestServer.start();
        SearchPage page = open();
        ListView list = page.findViewById(R.id.listview);
        search(page, "第2");
        // The search runs in the background, so rows are counted only once the adapter has filled.
        TestServer.waitUntil(() -> list.getAdapter().getCount() > 0);
        // Four matches for this keyword within the type, with the first titled as below; the
        // counts come from the test server's data.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("高分技巧 第2篇", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_newsraiders_title)).getText().toString());
        // While there are matches, the no-result panel stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.news_none_result_layout).getVisibility());

        // With no header, position 0 is the first result, aid 224.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("224", detail.getStringExtra("aid"));
        assertEquals("高分技巧 第2篇", detail.getStringExtra("title"));
    }

    @Test
    public void emptyKeywordRefusedNoMatchAndUnreachableShowNoResult() throws Exception {
        TestServer.start();
        SearchPage page = open();
        View none = page.findViewById(R.id.news_none_result_layout);
        // A blank keyword is refused with a toast before any request, so the spinner never shows.
        search(page, "  ");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.progress_list).getVisibility());

        // A keyword that matches nothing ends with an empty adapter and the no-result panel shown.
        search(page, "没有这种标题");
        TestServer.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount());

        // From here on, requests to the server fail.
        TestServer.unreachable();
        search(page, "第2");
        // The new search hides the panel left from the last one at once; after the request fails,
        // the panel shows again with the network toast and the spinner is gone.
        assertEquals(View.GONE, none.getVisibility());
        TestServer.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.progress_list).getVisibility());
    }

    @Test
    public void aStringTypeidAndAnAbsentTypeSearchTheCallersTypeid() throws Exception {
        // A String typeid and a missing type extra must both still search by the typeid given; the
        // counts 1 and 12 follow from the server's data for each typeid.
        TestServer.start();
        // As ZhuBoFragment sends it: typeid as a String.
        SearchPage zhubo = Robolectric.buildActivity(SearchPage.class,
                new Intent().putExtra("typeid", "438822").putExtra("type", "typeid")).setup().get();
        ListView list = zhubo.findViewById(R.id.listview);
        search(zhubo, "第1期");
        TestServer.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // As GuankaListPage sends it: no type.
        SearchPage guanka = Robolectric.buildActivity(SearchPage.class, new Intent().putExtra("typeid", 44521)).setup().get();
        ListView rows = guanka.findViewById(R.id.listview);
        search(guanka, "三星攻略");
        TestServer.waitUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(12, rows.getAdapter().getCount());
    }
}
