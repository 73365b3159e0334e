/*
 * Shows a list of apps fetched in one request and, when an item is tapped, hands its download link
 * to whatever app can view it. onCreate looks up views, sets listeners and starts the request. The
 * response fills appItemList on the network callback, then a HandlerMission sent to
 * messageHandler, which is built on the main looper, attaches a new adapter and swaps the progress
 * bar for the list. Item clicks read appItemList by position, so the list and the adapter must
 * keep the same order.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.lorvaria.diminshingassist.adapter.PhoneassistAdatper;
import cn.lorvaria.diminshingassist.data.AppListItemData;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.lorvaria.diminshingassist.util.MessageHandler;
import cn.lorvaria.diminshingassist.util.NetAddress;
import cn.lorvaria.diminshingassist.util.ToastUtils;
import cn.lorvaria.diminshingassist.view.DropDownListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneassistCollection extends Activity {
    private RequestQueue mQueue;
    private DropDownListView listView;
    private ImageView btn_back;
    private Handler messageHandler;
    private ProgressBar proLoading;
    /**
     * Server flag for further pages, read from each response; a response without it keeps the
     * previous value.
     */
    private  boolean next = true;
    private boolean isStatus = true;

    /**
     * Backing list shared by the adapter and the click handler.
     */
    private List<AppListItemData> appItemList = new ArrayList<AppListItemData>() ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoneassistcollection);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        findview();
        initView();
        initData();
    }

    private void findview() {
        listView = (DropDownListView) findViewById(R.id.listview);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        proLoading = (ProgressBar) findViewById(R.id.progress_list);
    }


    private void initView(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The clicked position indexes appItemList directly, and that item's id and token
                // form the download URL.
                AppListItemData appinfo = appItemList.get(position);
                String url =getDownloadUrl(appinfo.getId(),appinfo.getToken());
                Uri uri = Uri.parse(url);
                // ACTION_VIEW hands the URL to whichever app handles it; no download happens
                // inside this activity.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });


    }
    /**
     * Appends id and token as the aid and token query parameters of a fixed download address. For
     * example, id 42 and token abc end the URL with &aid=42&token=abc.
     */
    public  String getDownloadUrl(int id, String token)
    {
        return   "http://marketapi.example/index.php?m=android&a=download"+
                "&aid="+id+
                "&token="+token;
    }
    private void initData() {
        getNetData();
    }


    private void getNetData() {
        // Requests type 31116 with up to 40 items per page, passed to NetAddress as name and value
        // pairs.
        String url = NetAddress.getsubZhuanji(new String[][]{new String[]{"typeid", "31116"}, new String[]{"pageSize", "40"}});
        mQueue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                   next = response.getBoolean("next");
                } catch (JSONException e) {
                    // A missing or non-boolean next field is only logged; the app list below is
                    // still parsed.
                    e.printStackTrace();
                }
                 // Items are appended, so each response adds to what the list already holds.
                 appItemList.addAll(NetAddress.getAppList(response, getApplicationContext()));
                Message message = Message.obtain();
                message.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        // A new adapter is built on each response rather than an old one being
                        // updated.
                        PhoneassistAdatper phoneassistAdatper=new PhoneassistAdatper(PhoneassistCollection.this,appItemList);
                        listView.setAdapter(phoneassistAdatper);
                        listView.setVisibility(View.VISIBLE);
                        proLoading.setVisibility(View.GONE);
                    }
                };
                messageHandler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            // On error the progress bar goes and a toast asks to check the network.
            @Override
            public void onErrorResponse(VolleyError error) {
                proLoading.setVisibility(View.GONE);
                ToastUtils.show(PhoneassistCollection.this, "请检查网络是否连接正常");
            }
        }));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);//百度统计
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);//百度统计
    }
}
