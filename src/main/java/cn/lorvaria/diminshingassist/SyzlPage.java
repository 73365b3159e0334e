/*
 * Hosts a tabbed JazzyViewPager fed by PagerSlidingTabSYZldapter, plus a dropdown PopupWindow of
 * ten entries that steer the second page. onCreate builds the adapter, binds views and creates the
 * popup, and only then wires the listeners in initClick, because those listeners reach into both
 * the popup's content view and the pager. Tapping tv_hotGift jumps to page 0. Tapping tv_newGift
 * toggles the popup, and each popup entry moves to page 1 and asks a GongYXFragment to load a
 * typeid query. A page-change listener swaps the bottom_bg backgrounds of the two tab views, using
 * currentItem as the previously selected page.
 */
package cn.lorvaria.diminshingassist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.diminshingassist.adapter.PagerSlidingTabSYZldapter;
import cn.lorvaria.diminshingassist.fragment.GongYXFragment;
import cn.lorvaria.diminshingassist.view.JazzyViewPager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 手游资料界面
 */
public class SyzlPage extends BaseActivity {

    private ImageView ivBack;
    private JazzyViewPager viewPager;
    private PagerSlidingTabSYZldapter adapter;
    private TextView tv_hotGift;
    private RelativeLayout tv_newGift;

    /**
     * Holds the position selected before the latest page change. It starts at 0 to match
     * setCurrentItem(0) in initView, and onPageSelected reads it before overwriting it.
     */
    private int currentItem = 0 ;

    /**
     * Dropdown anchored under tv_newGift. It is built in onCreate before initClick, which both
     * shows it and dismisses it from each of its ten entries.
     */
    private PopupWindow pop ;

    /**
     * Content view of pop, inflated from guankawindow; its children guanka1 to guanka10 receive
     * the click listeners.
     */
    private View window ;

    private ImageView iv_line;

    private ImageView guanka;


    private DisplayMetrics dm;
    private ImageView btn_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.syzl_list);
        // The adapter must exist before initView runs, because initView hands it to the pager.
        adapter = new PagerSlidingTabSYZldapter(getSupportFragmentManager());
        initView();

        window = View.inflate (this,R.layout.guankawindow,null);
        iv_line = (ImageView) window.findViewById(R.id.iv_line);
        int width = this.getResources().getDisplayMetrics().widthPixels;
        // The width is a third of the screen in whole pixels, from integer math width*2/6: a 1080
        // px screen gives 2160/6 = 360 px. The height wraps the inflated content.
        pop = new PopupWindow(window ,width*2/6 ,WindowManager.LayoutParams.WRAP_CONTENT , false);

        pop.setOutsideTouchable(true);
        // 设置这个透明背景才可以点击屏幕消失
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        // A focusable popup takes key input, so Back closes the popup before the key reaches the
        // activity.
        pop.setFocusable(true);

        // Keeps the soft keyboard hidden when the page opens, and resizes the window rather than
        // panning it when the keyboard does appear.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must run after the popup is built, since the listeners look up views inside window and
        // call pop.
        initClick();
    }

    private void initView() {
        dm = getResources().getDisplayMetrics();

        viewPager= (JazzyViewPager) findViewById(R.id.pager);
        ivBack = (ImageView) findViewById(R.id.btn_back);

        btn_search = (ImageView) findViewById(R.id.btn_search);

        guanka = (ImageView) findViewById(R.id.guanka);

        viewPager.setTransitionEffect( JazzyViewPager.TransitionEffect.Tablet);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // tear their fragments down.
        viewPager.setOffscreenPageLimit(2);

        tv_hotGift = (TextView) findViewById(R.id.tv_tab_hot);
        tv_newGift = (RelativeLayout) findViewById(R.id.tv_tab_new);

    }

    private void initClick() {

        // Each of the ten entries runs the same three steps with a different typeid query: show
        // page 1, close the popup, then call initData on the object that adapter.getItem(1)
        // returns. The cast requires position 1 of the adapter to yield a GongYXFragment; anything
        // else throws ClassCastException.
        window.findViewById(R.id.guanka1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=6939");
            }
        });
        window.findViewById(R.id.guanka2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=6940");
            }
        });
        window.findViewById(R.id.guanka3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=6941");
            }
        });
        window.findViewById(R.id.guanka4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=6942");
            }
        });
        window.findViewById(R.id.guanka5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=30338");
            }
        });
        window.findViewById(R.id.guanka6).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=30340");
            }
        });
        window.findViewById(R.id.guanka7).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=30342");
            }
        });
        window.findViewById(R.id.guanka8).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=30344");
            }
        });
        window.findViewById(R.id.guanka9).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=30472");
            }
        });
        window.findViewById(R.id.guanka10).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
                pop.dismiss();
                GongYXFragment fragment = (GongYXFragment) adapter.getItem(1);
                fragment.initData("typeid=31228");
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // SearchPage receives a typeid chosen by the visible page: 4932 on page 0 and 6938
                // on any other page. It also always receives the fixed type value "typeid".
                Intent intent = new Intent(SyzlPage.this, SearchPage.class);
                if(viewPager.getCurrentItem()==0){
                    intent.putExtra("typeid", 4932);
                }else{
                    intent.putExtra("typeid", 6938);
                }
                intent.putExtra("type","typeid");
                startActivity(intent);
            }
        });



        tv_hotGift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        tv_newGift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // The same view toggles the popup, so a second tap closes it. showAsDropDown
                // places the popup below the tapped view, shifted 20 px to the right.
                if (pop.isShowing()) {
                    pop.dismiss();
                }else{
                    pop.showAsDropDown(v, 20, 0);
                }
            }
        });

        viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                
                // Only positions 0 and 1 repaint the tabs. The target tab gets bottom_bg, and the
                // other tab is made transparent only when currentItem shows it was the previously
                // selected one. Example: moving from 1 to 0 clears tv_newGift and paints
                // tv_hotGift. Any other position leaves both backgrounds unchanged but still
                // updates currentItem.
                switch (arg0) {
                case 0:
                    if(currentItem==1){
                        tv_newGift.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                    tv_hotGift.setBackgroundResource(R.drawable.bottom_bg);
                    break;
                case 1:
                    if(currentItem==0){
                        tv_hotGift.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                    tv_newGift.setBackgroundResource(R.drawable.bottom_bg);
                    break;

                default:
                    break;
                }

                // Recorded after the switch so that the next call can tell which tab to clear.
                currentItem = arg0 ;
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
                
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // Each analytics call here mirrors one in onResume under the same page tag.
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("KZTJPage");
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart("KZTJPage");
        MobclickAgent.onResume(this);
    }
}
