/*
 * Exercises the home banner pager and the news list adapter inside a bare Robolectric activity,
 * checking what each shows and which detail screen a tap starts. Banners come from one shared
 * three-item list, and the detail intent must carry the aid, title and picture URL of the item
 * that was tapped. The looping banner test scrolls to a far page, lets the main looper lay it out,
 * then clicks the image on the page showing B. The news test fills a ListView, reads the rendered
 * rows and clicks them with and without a header row.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.ImagePagerAdapter;
import cn.lorvaria.diminshingassist.adapter.MyNewsAdapter;
import cn.lorvaria.diminshingassist.data.BannerData;
import cn.lorvaria.diminshingassist.data.NewsRaiders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RowsAndBannerTest {

    /**
     * Builds a banner whose picture URL is derived from its aid, so the litpic extra alone tells
     * which item was opened.
     */
    private static BannerData banner(String aid, String title) {
        BannerData b = new BannerData();
        b.setAid(aid);
        b.setTitle(title);
        b.setLitpic("http://127.0.0.1:1/pic/" + aid + ".png");
        return b;
    }

    /**
     * Order matters: both banner tests rely on positions mapping onto A, B, C by index.
     */
    private static final List<BannerData> BANNERS =
            Arrays.asList(banner("201", "A"), banner("202", "B"), banner("203", "C"));

    /**
     * Reads the banner title text from a page view built by the adapter.
     */
    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.tv_bannertitle)).getText().toString();
    }

    @Test
    public void loopingBannerTapOpensDetailOfShownItem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        host.setContentView(pager);
        pager.setAdapter(new ImagePagerAdapter(host, BANNERS).setInfiniteLoop(true));
        // In looping mode page 3001 maps to 3001 % 3 = 1, the second banner, so the page on screen
        // is B.
        pager.setCurrentItem(3001);
        // Runs pending main-looper work so the pager lays out its pages around the current item
        // before its children are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Neighbouring pages are children too, so the shown page is picked by its title rather
        // than by child index.
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title(pager.getChildAt(i)).equals("B")) shown = pager.getChildAt(i);
        }
        // The click goes to the image inside the page, and the detail intent is read from the host
        // activity's started activities.
        shown.findViewById(R.id.tuijian_header_img).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("202", detail.getStringExtra("aid"));
        assertEquals("B", detail.getStringExtra("title"));
        assertEquals("http://127.0.0.1:1/pic/202.png", detail.getStringExtra("litpic"));
    }

    @Test
    public void bannerPositionMapping() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        ImagePagerAdapter looping = new ImagePagerAdapter(host, BANNERS).setInfiniteLoop(true);
        // Looping mode reports Integer.MAX_VALUE pages, and each page index is reduced modulo the
        // three banners.
        assertEquals(Integer.MAX_VALUE, looping.getCount());
        // Worked cases: 0 gives A, 2 gives C, 3 wraps to 0 and gives A, 7 wraps to 1 and gives B,
        // and MAX_VALUE - 1 = 2147483646 = 3 × 715827882 wraps to 0 and gives A.
        int[] pages = {0, 2, 3, 7, Integer.MAX_VALUE - 1};
        String[] expected = {"A", "C", "A", "B", "A"};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(expected[i], title((View) looping.instantiateItem(pager, pages[i])));
        }
        // Without setInfiniteLoop the count is just the list size and positions index the list
        // directly.
        ImagePagerAdapter plain = new ImagePagerAdapter(host, BANNERS);
        assertEquals(3, plain.getCount());
        assertEquals("C", title((View) plain.instantiateItem(pager, 2)));
    }

    @Test
    public void newsRowsShowFriendlyTimeAndOpenDetail() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(host);
        host.setContentView(listView);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        List<NewsRaiders> news = new ArrayList<NewsRaiders>();
        // The first pubdate is 3 hours and 1 minute ago and should show as a count of hours; the
        // second is a fixed old date that should show as its day only.
        String[][] rows = {{"301", "新版本前瞻", f.format(new Date(System.currentTimeMillis() - 3 * 3600_000L - 60_000))},
                {"302", "老活动回顾", "2020-01-02 03:04:05"}};
        for (String[] r : rows) {
            NewsRaiders n = new NewsRaiders();
            n.setAid(r[0]);
            n.setTitle(r[1]);
            n.setLitpic("p" + r[0]);
            n.setPubdate(r[2]);
            news.add(n);
        }
        listView.setAdapter(new MyNewsAdapter(host, news, listView));
        // Lets the list lay out so both rows exist as children before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, listView.getChildCount());
        View first = listView.getChildAt(0);
        assertEquals("新版本前瞻", ((TextView) first.findViewById(R.id.tv_newsraiders_title)).getText().toString());
        // 3 h 1 min is expected to floor to 3 hours.
        assertEquals("3小时前", ((TextView) first.findViewById(R.id.tv_newsraiders_date)).getText().toString());
        assertEquals("2020-01-02", ((TextView) listView.getChildAt(1).findViewById(R.id.tv_newsraiders_date))
                .getText().toString());

        // Clicking position 1 must open the second article, aid 302, with its own title and
        // litpic.
        listView.performItemClick(listView.getChildAt(1), 1, listView.getItemIdAtPosition(1));
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("302", detail.getStringExtra("aid"));
        assertEquals("老活动回顾", detail.getStringExtra("title"));
        assertEquals("p302", detail.getStringExtra("litpic"));

        // With a header row: the header is ignored and row 1 is the first article.
        listView.addHeaderView(new TextView(host));
        // Once a header is added, position 0 is the header and starts nothing, while position 1 is
        // shifted back to the first article, aid 301.
        listView.performItemClick(null, 0, listView.getItemIdAtPosition(0));
        assertNull(shadowOf(host).getNextStartedActivity());
        listView.performItemClick(null, 1, listView.getItemIdAtPosition(1));
        assertEquals("301", shadowOf(host).getNextStartedActivity().getStringExtra("aid"));
    }
}
