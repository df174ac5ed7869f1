/*
 * Serves as the base for pages hosted in HomeActivity: the constructor inflates base_pager and
 * binds its title bar and content frame, and subclasses put their own views into flContent. The
 * title-bar helpers set the left button to either back, which finishes the activity, or menu,
 * which toggles the sliding menu. They set the right button to hidden or save, and save calls the
 * abstract setText("save", ""). The menu helpers cast mActivity to HomeActivity, so they work only
 * when the page is hosted by one.
 */
package com.newland.iot.core.base;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.HomeActivity;

/**
 * 
 *	菜单详情页的基类
 */
public abstract class BaseHomePager {
    public Activity mActivity;
    public TextView tvTitle;
    public FrameLayout flContent;
    public ImageButton btnMenu;//左侧ImageButton
    public ImageButton btnRight;//最右侧ImageButton
    public TextView tvMenuWord;//左侧按钮上的文字
    public TextView tvRightWord;//右侧按钮上的文字

    /*-- 用于---setTitleLeftBtn(type)：
                BACK_BUTTON（返回）
                LEFT_MENU_BUTTON（侧边栏）-------*/

    //返回按钮
  	 public  static final int BACK_BUTTON = 0;
  	 //侧边栏按钮
  	 public  static final int LEFT_MENU_BUTTON = 1;

    /*-- 用于---setTitleRightBtn(type)：
                RIGHT_MENU_BUTTON_GONE（隐藏按钮）
                RIGHT_MENU_BUTTON_SAVE（保存按钮）---*/

    //隐藏按钮
    public  static final int RIGHT_MENU_BUTTON_GONE = 10;
  	 //保存按钮
  	 public  static final int RIGHT_MENU_BUTTON_SAVE = 11;

    public View mRootView;// 当前页面的布局对象

    /**
     * initViews runs inside the constructor, so an override in a subclass executes before that
     * subclass's own field initializers have run.
     */
    public BaseHomePager(Activity activity) {
        mActivity = activity;
        initViews();
    }

    // 初始化当前页面的布局
    public void initViews() {
        // The layout is inflated with no parent, so mRootView is not attached anywhere until it is
        // added elsewhere.
        mRootView = View.inflate(mActivity, R.layout.base_pager, null);
        tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        flContent = (FrameLayout) mRootView.findViewById(R.id.fl_content);
        btnMenu = (ImageButton) mRootView.findViewById(R.id.btn_menu);
        btnRight = (ImageButton) mRootView.findViewById(R.id.tv_to_scan);
        tvMenuWord = (TextView) mRootView.findViewById(R.id.tv_menu_word);
        tvRightWord = (TextView) mRootView.findViewById(R.id.tv_right_word);
    }

    // 子页面需要初始化自己的数据, 可以重写此方法
    public void initData() {

    }

    protected void toggleSlidingMenu() {
        HomeActivity mainUi = (HomeActivity) mActivity;
        SlidingMenu slidingMenu = mainUi.getSlidingMenu();
        slidingMenu.toggle();
    }

    protected void setTitleLeftBtn(int type) {
        // Any value other than the two constants matches no case and leaves the button unchanged.
        switch (type) {
            case BACK_BUTTON://返回
                btnMenu.setImageResource(R.drawable.btn_back_selector);
                tvMenuWord.setText("返回");
                btnMenu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back finishes the whole host activity, not just this page.
                        mActivity.finish();
                    }
                });
                break;

            case LEFT_MENU_BUTTON://左侧图标
                btnMenu.setImageResource(R.drawable.menu_info_selector);
                tvMenuWord.setText("菜单");
                btnMenu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 打开或者关闭侧边栏
                        toggleSlidingMenu();
                    }
                });
                break;
        }

    }

    /**
     * 抽象方法，用于在保存【状态】下设置记录
     * @param tag，order
     */
    public abstract void setText(String tag, String order);

    /**
     * 设置右侧按钮的状态、样式、监听
     * @param type，隐藏时右侧按钮不可见，保存时显示保存按钮
     * RIGHT_MENU_BUTTON_GONE，RIGHT_MENU_BUTTON_SAVE
     */
    protected void setTitleRightBtn(int type) {
        switch (type) {
            // Only the image button is hidden; tvRightWord keeps any text set earlier.
            case RIGHT_MENU_BUTTON_GONE://隐藏
                btnRight.setVisibility(View.GONE);
                break;

            case RIGHT_MENU_BUTTON_SAVE://保存
                // Visibility is set back explicitly because an earlier GONE call may have hidden
                // the button.
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setImageResource(R.drawable.btn_save_selector);
                tvRightWord.setText("保存");
                // 设置监听
                btnRight.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every press calls the subclass's setText with tag "save" and an empty
                        // order.
                        setText("save", "");
                    }
                });
                break;
        }

    }

    //开启或者关闭侧边栏
    public void setSlidingMenuEnable(boolean enable) {
        // TOUCHMODE_FULLSCREEN lets a swipe anywhere on the content open the menu, while
        // TOUCHMODE_NONE turns swipe opening off.
        HomeActivity mainUi = (HomeActivity) mActivity;
        SlidingMenu slidingMenu = mainUi.getSlidingMenu();
        if (enable) {
            // 开启菜单
            slidingMenu
                    .setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            // 关闭菜单
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

}
