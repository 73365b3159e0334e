/*
 * Shows an about screen with the app's version name and a button that copies a fixed account
 * string to the clipboard and then confirms it with a toast. onCreate inflates the layout, and
 * initView reads the version from the PackageManager and wires both buttons. The lifecycle methods
 * pair analytics page start and end calls under one page name, and register and release the
 * activity with AppManager.
 */
package cn.lorvaria.diminshingassist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.util.AppManager;
import cn.lorvaria.diminshingassist.util.ToastUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {

    private ImageView btn_back;
    private TextView tv_version;
    private Button btn_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On KitKat and later the status bar is made translucent; the flag is added before
        // setContentView so the window is created with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        initView();
        AppManager.getAppManager().addActivity(this);
    }

    private void initView() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        tv_version = (TextView) findViewById(R.id.about_us_dotaartifact_tv);
        btn_pref = (Button) findViewById(R.id.btn_pref);

        PackageManager manager = this.getPackageManager();
        String version = null;
        try {
            // Flag 0 asks for no extra package details, since only versionName is read; if the
            // lookup fails the stack trace is printed and version stays null.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_version.setText(getString(R.string.phone_game_helper) + version);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_pref.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                // ClipData and android.content.ClipboardManager exist from Honeycomb on; older
                // devices fall back to the legacy android.text.ClipboardManager, which only takes
                // plain text, and the TargetApi annotation covers the guarded branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("cardNo", "example_account");
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText("example_account");
                }
                ToastUtils.show(AboutActivity.this, "已复制到剪贴板");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The page start here and the page end in onPause use the same name so the analytics calls
        // can be paired.
        MobclickAgent.onPageStart("AboutUsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("AboutUsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

}
