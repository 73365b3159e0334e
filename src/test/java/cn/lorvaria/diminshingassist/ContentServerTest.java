package cn.lorvaria.diminshingassist;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import contentserver.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server filters and pages article lists by the parameters the screens send. */
public class ContentServerTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(0, new File("stubs/data/sample.json"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpURLConnection open(String query) throws Exception {
        return (HttpURLConnection) new URL(server.baseUrl() + query).openConnection();
    }

    private JSONObject lists(String params) throws Exception {
        HttpURLConnection c = open("m=Article&a=lists&" + params);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    private static List<String> aids(JSONObject answer) throws Exception {
        List<String> aids = new ArrayList<String>();
        JSONArray list = answer.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) aids.add(list.getJSONObject(i).getString("aid"));
        return aids;
    }

    @Test
    public void filtersByTypeidListsEnumKeywordOrdersByWeightAndPages() throws Exception {
        assertEquals(Arrays.asList("155", "156", "157", "158"), aids(lists("pageSize=20&page=1&typeid=37488,37952")));
        assertEquals(Arrays.asList("247", "248"), aids(lists("pageSize=20&page=1&arcenumid=5313")));
        String rainbow = URLEncoder.encode("彩虹糖", "UTF-8");
        assertEquals(Arrays.asList("197", "202", "207", "212"), aids(lists("pageSize=20&page=1&typeid=4930&keyword=" + rainbow)));
        assertEquals(0, lists("typeid=4930&keyword=" + URLEncoder.encode("没有", "UTF-8")).getJSONArray("list").length());
        assertEquals(Arrays.asList("192", "194", "191", "193"), aids(lists("pageSize=100&page=1&typeid=6938&order=weight")));

        JSONObject first = lists("pageSize=20&page=1&typeid=4930");
        assertTrue(first.getBoolean("next"));
        assertEquals(20, first.getJSONArray("list").length());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/pic/195.png",
                first.getJSONArray("list").getJSONObject(0).getString("litpic"));
        JSONObject last = lists("pageSize=20&page=2&typeid=4930");
        assertEquals(Arrays.asList("215", "216"), aids(last));
        assertFalse(last.getBoolean("next"));
        assertEquals(0, lists("pageSize=20&page=3&typeid=4930").getJSONArray("list").length());

        assertEquals(200, open("m=Article&a=detail&aid=195").getResponseCode());
        assertEquals(404, open("m=Article&a=detail&aid=999999").getResponseCode());
    }
}
