/*
 * Fragment that fetches the gifts for the typeid in its arguments and lists them. onCreateView
 * inflates gift_list, builds a GET request for the first page of 20 gifts and adds it to
 * MainApplication's Volley queue. The listeners pass their view updates through post, which sends
 * a HandlerMission to a main-looper handler. A non-empty answer gets a new MyGiftAdapter; an empty
 * answer or a failure shows the no-result view. LatestGiftFragment reuses all of this unchanged.
 */
package cn.lorvaria.diminshingassist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.diminshingassist.MainApplication;
import cn.lorvaria.diminshingassist.R;
import cn.lorvaria.diminshingassist.adapter.MyGiftAdapter;
import cn.lorvaria.diminshingassist.data.GiftData;
import cn.lorvaria.diminshingassist.util.DataTypeMap;
import cn.lorvaria.diminshingassist.util.MessageHandler;
import cn.lorvaria.diminshingassist.util.NetAddress;
import cn.lorvaria.diminshingassist.util.ToastUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * Gifts of the argument typeid (first 20), one row each by MyGiftAdapter.
 */
public class RecGiftFragment extends Fragment {

	private ListView listview;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	/**
	 * Created in onCreateView before the request is queued, so it already exists when either
	 * listener calls post.
	 */
	private Handler messageHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gift_list, container, false);
		listview = (ListView) view.findViewById(R.id.listview);
		proLoading = (ProgressBar) view.findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout) view.findViewById(R.id.news_none_result_layout);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// getArguments must be set before this runs, and a missing typeid reads as 0. With typeid
		// 3 the query part is "m=Gift&a=lists&typeid=3&page=1&pageSize=20".
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Gift&a=lists&typeid="
				+ getArguments().getInt("typeid") + "&page=1&pageSize=20";
		// With a null JSON body, this Volley constructor sends a GET.
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				final List<GiftData> gifts = NetAddress.getGiftData(response);
				post(new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						proLoading.setVisibility(View.GONE);
						if (gifts.isEmpty()) {
							layoutNoresult.setVisibility(View.VISIBLE);
						} else {
							// The adapter is set only when there are gifts, so on an empty answer
							// the list keeps no adapter and only the no-result view shows.
							listview.setAdapter(new MyGiftAdapter(getActivity(), gifts, listview));
						}
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				post(new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						proLoading.setVisibility(View.GONE);
						layoutNoresult.setVisibility(View.VISIBLE);
						ToastUtils.show(getActivity(), "请检查网络是否连接正常");
					}
				});
			}
		}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
		// Lets Volley store and reuse this answer through its queue cache.
		request.setShouldCache(true);
		MainApplication.queue.add(request);
		return view;
	}

	private void post(MessageHandler.HandlerMission mission) {
		Message msg = Message.obtain();
		msg.obj = mission;
		messageHandler.sendMessage(msg);
	}
}
