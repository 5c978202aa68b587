/*
 * Shows a three-page swipeable usage guide and then opens the home screen. All three page views
 * are built once by PageViewImage and kept in mListViews, which the pager adapter serves by
 * position. Each page change calls setPageItemState: pages one and two show a loading image, and
 * only page three shows the start buttons. Back jumps to page three instead of leaving. Either
 * button stores a boolean under "is_show_guide", then starts HomeActivity and finishes this
 * activity.
 */
package com.braroria.hpt.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braroria.hpt.R;
import com.braroria.hpt.ui.home.HomeActivity;
import com.braroria.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 使用指南界面.
 * </p>
 */
public class GuideActivity extends Activity {

    /** 页索引 -页一 */
    public static final int PAGE_ITEM_ONE = 0;
    /** 页索引 -页二*/
    public static final int PAGE_ITEM_TWO = 1;
    /** 页索引 -页三*/
    public static final int PAGE_ITEM_THREE = 2;

    // 所有支持滑动的页面
    private ViewPager      mViewPager            = null;
    // 分页Adapter
    private GuidePagerAdapter   mGuidePagerAdapter     = null;
    // ViewPage页面保存的页
    private List<View>     mListViews            = null;

    // 启动Layout布局
    private LinearLayout   mStartLayout          = null;
    // Loading页面
    private ImageView mLoading               = null;
    // 立即体验
    private Button         mStartUse             = null;
    // 下次不再提示
    private Button         mNextNoTip            = null;

    private Context        mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mContext = this;
        initView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Starts as true so the back key counts as consumed; super is skipped for it, so the
        // default back handling never finishes the guide.
        boolean b = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 跳到最后一页
            mViewPager.setCurrentItem(PAGE_ITEM_THREE);
        } else {
            b = super.onKeyUp(keyCode, event);
        }

        return b;
    }

    /**
     * 监听处理
     */
    private final View.OnClickListener mBtnClickListener = new View.OnClickListener() {
                                                        public void onClick(View v) {
                                                            int id = v.getId();

                                                            // Both buttons share this listener, so the view id
                                                            // tells which one was tapped.
                                                            if (id == mStartUse
                                                                    .getId()) {
                                                                // 立即体验
                                                                MySharedPreferences
                                                                        .setBoolean(
                                                                                "is_show_guide",
                                                                                true);
                                                            } else if (id == mNextNoTip
                                                                    .getId()) {
                                                                // 下次再用
                                                                MySharedPreferences
                                                                        .setBoolean(
                                                                                "is_show_guide",
                                                                                false);
                                                            }

                                                            // Runs after either branch, so both buttons leave
                                                            // the guide once the preference is written.
                                                            exitView();
                                                        }
                                                    };

    /**
     * 监听分页状态
     */
    private class PagerChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageSelected(int position) {
            setPageItemState(position);
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // 页面使用
        mListViews = new ArrayList<View>();
        // Each page gets its own PageViewImage, and getView inflates a fresh layout per call, so
        // the three list entries are distinct view objects.
        mListViews.add(new PageViewImage(this).getView(PAGE_ITEM_ONE));
        mListViews.add(new PageViewImage(this).getView(PAGE_ITEM_TWO));
        mListViews.add(new PageViewImage(this).getView(PAGE_ITEM_THREE));

        mGuidePagerAdapter = new GuidePagerAdapter();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The limit equals the page count (3), so every page stays within range of the current one
        // and is kept attached rather than destroyed while swiping.
        mViewPager.setOffscreenPageLimit(mListViews.size());
        mViewPager.setAdapter(mGuidePagerAdapter);
        // onPageSelected does not fire for the initial page 0, so until the first swipe the start
        // layout and loading image keep the visibility set in activity_guide.
        mViewPager.setOnPageChangeListener(new PagerChangeListener());

        // 界面控件绑定
        mStartLayout = (LinearLayout) findViewById(R.id.llStart);
        mLoading = (ImageView) findViewById(R.id.imgLoading);
        mStartUse = (Button) findViewById(R.id.btnStartUse);
        mNextNoTip = (Button) findViewById(R.id.btnNextNoTip);
        // 监听处理
        mStartUse.setOnClickListener(mBtnClickListener);
        mNextNoTip.setOnClickListener(mBtnClickListener);
    }

    /**
     * 退出视图
     */
    private void exitView() {
        // The home screen is started before finish() so the guide is replaced rather than
        // returning to an empty back stack.
        startActivity(new Intent(mContext, HomeActivity.class));
        finish();
    }

    /**
     * 设置界面状态
     * 
     * @param pageIndex
     */
    private void setPageItemState(int pageIndex) {
        // Resets to the pages-one-and-two state first, so swiping back from page three hides the
        // buttons again.
        mStartLayout.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);

        switch (pageIndex) {
        case PAGE_ITEM_ONE:
            // 第一个界面
            mLoading.setImageResource(R.drawable.guide_loading1);
            break;
        case PAGE_ITEM_TWO:
            // 第二个界面
            mLoading.setImageResource(R.drawable.guide_loading2);
            break;
        // On the last page the buttons replace the loading image; any other index keeps the reset
        // state.
        case PAGE_ITEM_THREE:
            // 第三个界面
            mStartLayout.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * ViewPage Adapter
     */
    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(mListViews.get(position), 0);
            // The cached view itself is the page key, which isViewFromObject compares by identity.
            return mListViews.get(position);
        }

        /**
         * Removes the same cached view. Instantiating that position again re-adds the same object,
         * so page contents are never rebuilt.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
