/*
 * Builds a horizontal tab strip with a sliding cursor underline, one tab per DictDef entry.
 * setParams must be called with an Activity and the entry list before the strip is used. On the
 * first call, initView reads the screen width, adds a tab for each entry through addNewTab and
 * getNewTab, sizes the cursor to one tab's width and selects tab 0. Tapping a tab goes through
 * TabOnClickListener to changeTabCursor, which recolours the text and animates the cursor, then
 * notifies the registered OnItemClickListener with the tab's index and entry.
 */
package com.newland.iot.swichlayout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.DictDef;

import java.util.ArrayList;
import java.util.List;

public class ScrollTabs extends LinearLayout {
    /**
     * Caps the divisor used for tab and cursor width, so with six tabs each one is still a quarter
     * of the screen wide.
     */
    private static final int MAX_TABS_NUM = 4;

    public class TabOnClickListener implements View.OnClickListener {


        private int index = 0;
        private DictDef tc;

        /**
         * The index passed in is tabsList.size() taken before the tab is added, so it matches the
         * tab's position in tabsList.
         */
        public TabOnClickListener(int index, DictDef tc) {
            this.index = index;
            this.tc = tc;
        }

        @Override
        public void onClick(View v) {

            // The cursor moves before the listener runs, so currentIndex already equals index
            // inside onItemClick.
            changeTabCursor(index);

            if (onItemClickListener != null) {

                onItemClickListener.onItemClick(index, tc);
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, DictDef tc);
    }


    private Activity mActivity;
    private View cursor;
    private int layoutWidth;
    private LinearLayout tabsLinearLayout;
    /**
     * changeTabCursor reads this as the animation's start position and as the tab whose colour it
     * resets, then overwrites it.
     */
    private int currentIndex = 0;
    /**
     * This strip's own tabs, created by initView.
     */
    private List<LinearLayout> tabsList = null;

    private boolean isFirstIn = true;

    private OnItemClickListener onItemClickListener;


    public ScrollTabs(Context context) {
        this(context, null);
    }

    public ScrollTabs(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public ScrollTabs(Context context, AttributeSet attrs) {
        super(context, attrs);


        //创建布局
        LinearLayout tabLinearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, this, true);
        //取出各个控件对象
        tabsLinearLayout = (LinearLayout) tabLinearLayout.findViewById(R.id.tabLayoutTabs);
        cursor = tabLinearLayout.findViewById(R.id.cursor);
    }

    private List<DictDef> lists;

    public void setParams(Activity activity, List<DictDef> tcs) {
        mActivity = activity;
        lists = tcs;

        // Only the first call builds tabs; later calls store the new activity and list but leave
        // the existing tabs as they are.
        if (isFirstIn) {
            initView();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取到设置的测量模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    }

    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width comes from the display rather than this view's measured size, so the tab layout
        // assumes the strip spans the full screen.
        layoutWidth = dm.widthPixels;

        Log.i("ScrollTabs", "ScrollTabs getMeasuredWidth" + layoutWidth);


        tabsList = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            addNewTab(lists.get(i));
        }

        //设置游标的宽度
        if (cursor != null && getTabs() > 0) {
            // With a 1080 px screen and 3 tabs, the cursor becomes 360 px wide and keeps its
            // existing height.
            FrameLayout.LayoutParams cursorParams = new FrameLayout.LayoutParams(layoutWidth / getTabs(), cursor.getLayoutParams().height);
            cursor.setLayoutParams(cursorParams);
        }

        if (isFirstIn) {
            // currentIndex is still 0 here, so the cursor animates from 0 to 0 and only the text
            // colours and widths change.
            changeTabCursor(0);
            isFirstIn = false;
        }
    }


    public void addNewTab(DictDef tc) {

        LinearLayout tabView = getNewTab(tc);
        //添加到布局中
        if (tabsLinearLayout != null) {
            tabsLinearLayout.addView(tabView);
        }

        tabsList.add(tabView);
    }

    public LinearLayout getNewTab(DictDef tc) {

        LinearLayout tabLinearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_tab, null);
        if (tabLinearLayout != null) {

            int index = tabsList.size();
            tabLinearLayout.setOnClickListener(new TabOnClickListener(index, tc));
            //取出标签文字控件
            TextView tvTabContent = (TextView) tabLinearLayout.findViewById(R.id.tvTabContent);
            if (tvTabContent != null) {
                tvTabContent.setText(tc.getentry_name());
            }
        }
        return tabLinearLayout;
    }


    public void changeTabCursor(int targetIndex) {

        // Positions are pixel offsets from the left edge: on 1080 px with 3 tabs, moving from tab
        // 0 to tab 2 animates from 0 to 720.
        int currentPostion = getMoveStep(currentIndex);
        int targetPostion = getMoveStep(targetIndex);

        //设置选项宽度，选中目标选项，取消当前选项
        for (int i = 0; i < tabsList.size(); i++) {
            LinearLayout tabView = tabsList.get(i);
            if (tabView != null) {
                // This expects the text view to be the first child of each inflated tab.
                TextView tvTabContent = (TextView) tabView.getChildAt(0);

                tvTabContent.setWidth(getTabWidth());

                // Only the target and the previously selected tab are recoloured; every other tab
                // keeps its current colour.
                if (i == targetIndex) {

                    tvTabContent.setTextColor(getResources().getColor(R.color.color_theme));
                } else if (i == currentIndex) {
                    tvTabContent.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }

        //设置动画
        TranslateAnimation animation = new TranslateAnimation(currentPostion, targetPostion, 0, 0); // 创建平移动画，从当前位置到目标位置。
        // TranslateAnimation does not move the view's layout, so fill-after keeps the cursor drawn
        // at the target, and the next animation starts from currentIndex's computed offset.
        animation.setFillAfter(true);
        animation.setDuration(300);
        if (cursor != null) {
            cursor.startAnimation(animation);//使用平移动画指定目标位置
        }

        currentIndex = targetIndex; //切换焦点
    }

    private int getMoveStep(int steps) {
        //获取到移动的距离
        int moveStep = 0;
        // Skipping index 0 also skips getTabWidth, which divides by the tab count and would throw
        // when there are no tabs.
        if (steps != 0) {
            moveStep = getTabWidth() * steps;
        }
        return moveStep;
    }

    private int getTabWidth() {
        //根据tab数量获取到tab宽度
        return layoutWidth / getTabs();
    }

    //tabs 数量
    private int getTabs() {
        // Same as min(tab count, 4).
        return (tabsList.size() <= MAX_TABS_NUM) ? tabsList.size() : MAX_TABS_NUM;
    }


    /**
     * Null is allowed; onClick checks for it before calling.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }


}
