/*
 * Checks the home screen's two tile menus: each tile flips in, shows its label, plays a press
 * animation and then opens its screen with the expected extras. The TILES table drives the main
 * test with one row per tile, and assertOpens compares each started intent against a row's target
 * class and key/value extras. Animations are stepped by hand: open pauses the Choreographer and
 * idle advances the main looper 10 ms at a time, so each assertion sees a known frame. A second
 * test sets the app's channel meta-data and reopens the screen to check the first menu's title and
 * where tile 700 leads.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    /** Each tile: id, the word on it, the screen it opens, then the extras (key, value; of an array extra its first entry). */
    private static final Object[][] TILES = {
        {R.id.layout_zxgx, "最新更新", NewsListPage.class, "typeid", 4930, "type", "typeid"},
        {R.id.layout_1000, "1501-2000关", ZhuBoFragment.class, "names", "1951-2000", "datas", 44521},
        {R.id.layout_101_200, "501-1000关", ZhuBoFragment.class, "names", "951-1000", "datas", 38598},
        {R.id.layout_201_300, "1001-1500关", ZhuBoFragment.class, "names", "1451-1500", "datas", 42895},
        {R.id.layout_1151, "视频攻略", VideoSlidePage.class},
        {R.id.layout_1201_1250, "1-500关", ZhuBoFragment.class, "names", "451-500", "datas", 31228},
        {R.id.layout_501_600, "特殊攻略", ArmplayPage.class, "typeid", "typeid=31212"},
        {R.id.layout_1401_1450, "玩法攻略", ArmplayPage.class, "typeid", "typeid=31214"},
        {R.id.layout_1451_1500, "隐藏关卡", NewsListPage.class, "typeid", 39292, "title", "隐藏关卡", "type", "typeid"},
        {R.id.layout_1, "玩法攻略", ArmplayPage.class, "typeid", "typeid=31214"},
        {R.id.layout_1_500, "1-500关", GuankaPage.class, "idsstr", "6938", "title", "1-500关"},
        {R.id.layout_zaw, "特殊攻略", ArmplayPage.class, "typeid", "typeid=31212"},
        {R.id.layout_401_500, "高手视频", VideoSlidePage.class},
        {R.id.layout_800, "801-900关", GuankaPage.class, "idsstr", "37488,37952", "title", "801-900"},
        {R.id.layout_900, "901-1000关", GuankaPage.class, "idsstr", "38252,38598", "title", "901-1000"},
        {R.id.layout_9, "隐藏关卡", NewsListPage.class, "typeid", 39292, "title", "隐藏关卡", "type", "typeid"},
        {R.id.layout_601_700, "601-700关", GuankaPage.class, "idsstr", "33614,34808", "title", "601-700关"},
        {R.id.layout_700, "701-800关", GuankaPage.class, "idsstr", "35316,36786", "title", "701-800关"},
    };

    private static StartPage open() {
        // With frames paused, animators advance only as idle moves the looper clock, so rotation
        // and scale can be asserted at chosen times.
        ShadowChoreographer.setPaused(true); // animations move only with the looper's clock
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        // idle(20) is two 10 ms steps: enough for the first layout but not for the flip.
        idle(20); // first frame: the menus are laid out and their tiles turned away
        // A rotation of 90 means edge-on, checked on the first and last tiles of the table.
        assertEquals(90f, page.findViewById(R.id.layout_zxgx).getRotationY(), 0f); // the menus flip in
        assertEquals(90f, page.findViewById(R.id.layout_700).getRotationY(), 0f);
        // 700 ms more lets the flips finish; the main test then expects every tile at rotation 0.
        idle(700);
        return page;
    }

    /** Runs the main looper's clock on in frame-sized steps (one long jump would skip the animation frames). */
    private static void idle(long ms) {
        // Steps are whole 10 ms frames, so idle(60) runs six steps and idle(15) rounds up to two.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Taps the tile, lets its press animation run, and gives the intent it started. */
    private static Intent tap(Activity page, int id) {
        View tile = page.findViewById(id);
        tile.performClick();
        // At 60 ms the tile is still pressed (scale below 1) and no screen has opened yet, so the
        // intent waits for the press to end.
        idle(60);
        assertTrue(tile.getScaleX() < 1f); // pressed in
        assertNull(shadowOf(page).getNextStartedActivity()); // the screen opens after the press
        // 200 ms more completes the press: the scale is back to exactly 1 and the intent has been
        // started.
        idle(200);
        assertEquals(1f, tile.getScaleX(), 0f);
        return shadowOf(page).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> target, Object... extras) {
        assertEquals(target.getName(), intent.getComponent().getClassName());
        // Extras are read as key/value pairs, so their count is expected to be even.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = intent.getExtras().get((String) extras[i]);
            // Array extras, such as ZhuBoFragment's names and datas, must hold ten entries, and
            // only their first entry is compared.
            if (value.getClass().isArray()) {
                assertEquals(10, Array.getLength(value)); // ten ranges, names and ids side by side
            }
            // The key is the failure message; a value of the wrong boxed type, such as String
            // "4930" against int 4930, fails equals.
            assertEquals((String) extras[i], extras[i + 1], value.getClass().isArray() ? Array.get(value, 0) : value);
        }
    }

    private static String title(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBothMenusAndEveryTileOpensItsScreen() {
        StartPage page = open();
        assertEquals("攻略大全", title(page, R.id.tv_title));
        ArrayList<View> second = new ArrayList<>();
        // The second menu's heading is found by its text, and exactly one match means it appears
        // once.
        page.findViewById(R.id.menu_two).findViewsWithText(second, "关卡攻略", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, second.size());
        for (Object[] tile : TILES) {
            ViewGroup view = page.findViewById((Integer) tile[0]);
            String word = ((TextView) view.getChildAt(0)).getText().toString();
            assertEquals(tile[1], word);
            assertEquals(word, View.VISIBLE, view.getVisibility());
            assertEquals(word, 0f, view.getRotationY(), 0f); // flipped in
            // Columns after the third are the extras: a ZhuBoFragment row of 7 items gives 4
            // extras, or two pairs, and a VideoSlidePage row of 3 gives none.
            Object[] extras = new Object[tile.length - 3];
            System.arraycopy(tile, 3, extras, 0, extras.length);
            assertOpens(tap(page, (Integer) tile[0]), (Class<?>) tile[2], extras);
        }
    }

    @Test
    public void channelRetitlesFirstMenuAndRedirectsTile700() {
        // The package's meta-data is replaced by a Bundle the test keeps, so each later putString
        // changes what the next opened page reads.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Bundle meta = new Bundle();
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = meta;

        // This channel value retitles the first menu and sends tile 700 to the app collection,
        // with no extras checked.
        meta.putString("UMENG_CHANNEL", "lenovo");
        StartPage page = open();
        assertEquals("游戏推荐", title(page, R.id.tv_title));
        assertOpens(tap(page, R.id.layout_700), PhoneassistCollection.class);

        // The second value keeps that title but sends tile 700 to the web page with a title and
        // URL.
        meta.putString("UMENG_CHANNEL", "jifeng");
        page = open();
        assertEquals("游戏推荐", title(page, R.id.tv_title));
        assertOpens(tap(page, R.id.layout_700), GGWebActivity.class,
                "webtitle", "游戏推荐", "weburl", "http://h5game.gfan.com/html.php?gid=7");

        // Any other value restores the default title and tile 700's own level-range screen.
        meta.putString("UMENG_CHANNEL", "other");
        page = open();
        assertEquals("攻略大全", title(page, R.id.tv_title));
        assertOpens(tap(page, R.id.layout_700), GuankaPage.class, "idsstr", "35316,36786", "title", "701-800关");
    }
}
