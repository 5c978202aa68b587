/*
 * Acts as a factory for guide page views: getView inflates activity_guide_image and sets its tip
 * image by page index. The returned layout, not the PageViewImage itself, is what GuideActivity
 * puts into its pager. The three constructors only keep the context for later inflation.
 */
package com.braroria.hpt.ui.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braroria.hpt.R;

/**
 * <p>
 * 图片页面类
 * </p>
 */
public class PageViewImage extends View {
    private Context        mContext    = null;
    private LayoutInflater mInflater   = null;
    private LinearLayout   mLayout     = null;
    private ImageView      mTipImg     = null;

    public PageViewImage(Context context) {
        super(context);
        mContext = context;
    }

    public PageViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public PageViewImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * 获取指定序号的View界面
     * 
     * @param pageIndex
     *            第几页
     * @return View
     */
    public View getView(int pageIndex) {
        // Each call inflates a new layout and overwrites mLayout and mTipImg, so only the most
        // recent page is held in these fields.
        mInflater = LayoutInflater.from(mContext);
        mLayout = (LinearLayout) mInflater.inflate(
                R.layout.activity_guide_image, null);
        // 设置
        mTipImg = (ImageView) mLayout.findViewById(R.id.imgTip);

        switch (pageIndex) {
        case GuideActivity.PAGE_ITEM_ONE:
            mTipImg.setImageResource(R.drawable.guide_1);
            break;
        case GuideActivity.PAGE_ITEM_TWO:
            mTipImg.setImageResource(R.drawable.guide_2);
            break;
        case GuideActivity.PAGE_ITEM_THREE:
            mTipImg.setImageResource(R.drawable.guide_3);
            break;
        // An index outside the three page constants leaves whatever image the layout file sets.
        default:
            break;
        }

        return mLayout;
    }
}
