/*
 * Robolectric tests that open NewsDetailActivity against TestServer. The first follows an article
 * through its video list into the full-screen player. The second checks an article without videos
 * and then a server that cannot be reached. Each test waits until the condition it needs holds
 * before asserting.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailAndVideosTest {

    @After
    public void tearDown() {
        // Stops the server after every test, so each test begins with its own start or unreachable
        // setup.
        TestServer.stop();
    }

    private static NewsDetailActivity open(String aid, String title) {
        // setup() carries the activity through create, start and resume, so its loading has begun
        // when open returns.
        Intent in = new Intent().putExtra("aid", aid).putExtra("title", title).putExtra("litpic", "x.png");
        return Robolectric.buildActivity(NewsDetailActivity.class, in).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void articleWithVideosOpensListThenPlaysTheTappedOne() throws Exception {
        TestServer.start();
        NewsDetailActivity detail = open("253", "第88关 视频攻略");
        TestServer.waitUntil(() -> !text(detail, R.id.tv_body).isEmpty());
        assertEquals("第88关 视频攻略", text(detail, R.id.tv_title));
        assertEquals("第88关通关视频", text(detail, R.id.tv_body));
        assertEquals(View.GONE, detail.findViewById(R.id.progress_list).getVisibility());
        View videos = detail.findViewById(R.id.btn_videos);
        assertEquals(View.VISIBLE, videos.getVisibility());

        videos.performClick();
        // Robolectric only records the intent a click would start; the test builds the next
        // activity from that intent itself.
        Intent toList = shadowOf(detail).getNextStartedActivity();
        assertEquals(VidoListActivity.class.getName(), toList.getComponent().getClassName());
        VidoListActivity list = Robolectric.buildActivity(VidoListActivity.class, toList).setup().get();
        ListView lv = list.findViewById(R.id.list);
        assertEquals(2, lv.getAdapter().getCount());
        // Items of the list adapter are the video URL strings themselves.
        String second = (String) lv.getAdapter().getItem(1);
        assertTrue(second, second.endsWith("/video/2.mp4"));
        assertEquals("视频 2", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_title))
                .getText().toString());

        // Position 1 is the second video, so the player should get the same URL that was read
        // above.
        lv.performItemClick(null, 1, 1);
        Intent toPlayer = shadowOf(list).getNextStartedActivity();
        assertEquals(FullScreenVideo.class.getName(), toPlayer.getComponent().getClassName());
        assertEquals(second, toPlayer.getStringExtra("url"));
        FullScreenVideo player = Robolectric.buildActivity(FullScreenVideo.class, toPlayer).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(second, shadowOf(video).getVideoURIString());

        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void articleWithoutVideosHidesTheControlAndUnreachableServerToasts() throws Exception {
        TestServer.start();
        NewsDetailActivity plain = open("101", "第1951关 三星攻略");
        TestServer.waitUntil(() -> !text(plain, R.id.tv_body).isEmpty());
        assertEquals(View.GONE, plain.findViewById(R.id.btn_videos).getVisibility());
        // videoList is a static field of the activity, so this checks what the most recent article
        // load left in it.
        assertTrue(NewsDetailActivity.videoList.isEmpty());

        TestServer.unreachable();
        // This is the same article that had videos in the first test; with no answer from the
        // server, the videos control stays hidden, and the title still comes from the intent.
        NewsDetailActivity offline = open("253", "第88关 视频攻略");
        TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.findViewById(R.id.progress_list).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.btn_videos).getVisibility());
        assertEquals("第88关 视频攻略", text(offline, R.id.tv_title));
    }
}
