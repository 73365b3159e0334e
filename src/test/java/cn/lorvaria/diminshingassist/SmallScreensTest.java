/*
 * Checks three plain screens: the web page screen that shows a given title and URL, the app
 * collection list fetched from the test server, and the about screen. The app collection test
 * starts the server, waits on the list or spinner to change, and tearDown stops the server after
 * each test. The web and about tests do not start the server and read their results straight after
 * setup.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void webPageShowsTitleAndLoadsUrl() {
        // Extras as GudegFragmentwo gives them on the jifeng channel.
        Intent in = new Intent().putExtra("webtitle", "游戏推荐").putExtra("weburl", "http://h5game.gfan.com/html.php?gid=7");
        // Both title and URL are passed as extras, and the screen shows the title and loads the
        // URL.
        GGWebActivity web = Robolectric.buildActivity(GGWebActivity.class, in).setup().get();
        assertEquals("游戏推荐", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = web.findViewById(R.id.webview);
        // Robolectric's WebView shadow records the URL it was asked to load instead of fetching
        // it.
        assertEquals("http://h5game.gfan.com/html.php?gid=7", shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.btn_back).performClick();
        // The back button finishes the activity.
        assertTrue(web.isFinishing());
    }

    @Test
    public void appCollectionListsAppsAndRowOpensDownloadUrl() throws Exception {
        TestServer.start();
        PhoneassistCollection apps = Robolectric.buildActivity(PhoneassistCollection.class).setup().get();
        ListView list = apps.findViewById(R.id.listview);
        // The list turns visible once loading ends, so that change is the signal that the data has
        // arrived.
        TestServer.waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, apps.findViewById(R.id.progress_list).getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        // getView is called directly so row 2's title and description can be read without laying
        // the list out.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("泡泡龙", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("射击泡泡", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());

        // Tapping row 2 opens an ACTION_VIEW intent whose data is the download URL for that app.
        list.performItemClick(row, 2, 2);
        Intent open = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://marketapi.example/index.php?m=android&a=download&aid=9&token=tk009",
                open.getDataString());

        TestServer.unreachable();               // a failed list stops the spinner and says so
        // A second screen is built while requests fail; only the spinner stopping and the network
        // toast are checked.
        PhoneassistCollection failed = Robolectric.buildActivity(PhoneassistCollection.class).setup().get();
        TestServer.waitUntil(() -> failed.findViewById(R.id.progress_list).getVisibility() == View.GONE);
        assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndCopiesAccount() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("消除助手 版本1.0",
                ((TextView) about.findViewById(R.id.about_us_dotaartifact_tv)).getText().toString());
        about.findViewById(R.id.btn_pref).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the account text in the clipboard as the first clip item and
        // confirms with a toast.
        assertEquals("example_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }
}
