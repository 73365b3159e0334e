/*
 * Lists video addresses taken from the static NewsDetailActivity.videoList and plays the tapped
 * one full screen. onCreate inflates the layout, then loadview finds the views before loadlisten
 * binds the adapter and handlers, so that order must hold. Only the Baidu statistics session is
 * tracked, opened in onResume and closed in onPause.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.diminshingassist.adapter.VideoListAdapter;

import com.baidu.mobstat.StatService;

public class VidoListActivity extends Activity {
	private ListView ls;
	private ImageView bk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		loadview();
		loadlisten();
	}

	private void loadview() {
		ls = (ListView) findViewById(R.id.list);
		bk = (ImageView) findViewById(R.id.btn_back);
	}

	private void loadlisten() {
		bk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VidoListActivity.this.finish();
			}
		});
		// The rows come from a static field of another activity, so whatever it holds at this
		// moment is what the list shows; the adapter gets the application context.
		ls.setAdapter(new VideoListAdapter(VidoListActivity.this
				.getApplicationContext(), NewsDetailActivity.videoList));
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast expects each adapter item to be a String holding the video address,
				// which is passed on under the "url" extra.
				String url = (String) ls.getItemAtPosition(position);
				Intent in = new Intent(VidoListActivity.this
						.getApplicationContext(), FullScreenVideo.class);
				in.putExtra("url", url);
				VidoListActivity.this.startActivity(in);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
