/*
 * Splash screen that asks the application to load a start-page advertisement. Whether the callback
 * reports success or failure, it moves on to StartPage and closes itself.
 */
package cn.lorvaria.diminshingassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvaria.diminshingassist.util.WecInterface;

import com.baidu.mobstat.StatService;

/**
 * 闪屏页
 */
public class TransitionActivity extends Activity{

    /**
     * Ensures StartPage is launched at most once. onDestroy also clears it, so a callback that
     * arrives after the splash is destroyed does nothing.
     */
    private boolean isgoing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        getImageAdForNet ();
    }

    private void getImageAdForNet() {
        MainApplication.gApp.intadvertisementstartpage(new WecInterface() {
            @Override
            public void success() {
                jump();
            }
            @Override
            public void failed() {
                jump();
            }
        });
    }

    private void jump() {
        if(isgoing){
            isgoing = false ;
            Intent intent = new Intent(TransitionActivity.this, StartPage.class);
            // CLEAR_TOP removes any activities above an existing StartPage in the task.
            // overridePendingTransition, called right after startActivity, applies the show and
            // exit animations to this switch.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.show, R.anim.exit);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isgoing = false ;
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
