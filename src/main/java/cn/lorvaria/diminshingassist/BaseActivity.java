package cn.lorvaria.diminshingassist;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the screens that host support fragments (tabs and pagers).
 */
public class BaseActivity extends FragmentActivity {
}
