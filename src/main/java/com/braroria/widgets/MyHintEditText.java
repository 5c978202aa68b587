/*
 * An EditText that draws its own label, the hint attribute plus a suffix, inside the left edge,
 * with a red asterisk when the field is marked not-null. It widens the left padding so typed text
 * starts after the label. In detail mode each draw turns off clicking and focus. It first saves
 * their previous values so that setIsDetail(false) can restore them. The label, suffix and both
 * flags come from styled XML attributes.
 */
package com.braroria.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.braroria.hpt.R;

public class MyHintEditText extends EditText {
    /**
     * can not be click
     */
    private static final int CLICK_ALL_CLICK = 1;
    /**
     * short can't be click
     */
    private static final int CLICK_SHORT_CLICK = 2;
    /**
     * long can't be click
     */
    private static final int CLICK_LONG_CLICK = 3;
    
    /**
     * Computed on this field's first draw from its own text size, then reused.
     */
    private int x = -1, y = -1;
    /**
     * Text size of the label's paint; set on the first draw to 0.9 of the field's own text size.
     */
    private float height = -1;
    private Paint mPaint;
    private String mHint, mSuffix;
    private boolean mIsNotNull, mIsDetail;
    /** Clickable, long-clickable, focusable and focusable in touch mode before detail mode turned them off. */
    private boolean[] mClickState;
    
    public MyHintEditText(Context context) {
        super(context);
        initPaint();
    }
    
    public MyHintEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    
    public MyHintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyHintEditText);
        // With the one-argument constructor mHint stays null and no label is drawn.
        mHint = a.getString(R.styleable.MyHintEditText_hint);
        // An empty hint turns off all label drawing in onDraw. A missing suffix defaults to a
        // full-width colon.
        if(mHint == null){
           mHint = "";
        }
        mSuffix = a.getString(R.styleable.MyHintEditText_suffix);
        if(mSuffix == null){
           mSuffix = "：";
        }
        mIsNotNull = a.getBoolean(R.styleable.MyHintEditText_not_null, false);
        mIsDetail = a.getBoolean(R.styleable.MyHintEditText_is_detail, false);
        a.recycle();
        initPaint();
    }
    
    private void initPaint(){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFakeBoldText(false);  
        mPaint.setDither(true);//防抖动
    }
    
    /**
     * Turning detail mode on only sets the flag; click and focus are turned off on the next draw,
     * and only when a label is present.
     */
    public void setIsDetail(boolean isDetail){
        if(!isDetail && mClickState != null){
            // 恢复详情模式关闭前的点击与焦点
            setClickable(mClickState[0]);
            setLongClickable(mClickState[1]);
            setFocusable(mClickState[2]);
            setFocusableInTouchMode(mClickState[3]);
            mClickState = null;
        }
        mIsDetail = isDetail;
    }
    
    public boolean getIsDetail(){
        return mIsDetail;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
       boolean saved = false;
       try {
                if(mHint != null && mHint.length() > 0){
                    if(mPaint == null){
                        initPaint();
                    }
                    String str = mHint + mSuffix;
                    
                    if(x == -1){
                        x = 10;
                    }
                    if(y == -1){
                        // y is the lesser of the baseline and textSize*1.4+3; for example, text
                        // size 30 gives 45, and a baseline of 40 gives y = 40.
                        y = (int)((getBaseline() > (getTextSize() * 1.4 + 3)) ? (getTextSize() * 1.4 + 3) : getBaseline());
                    }
                    if(height == -1){
                        // Example: a text size of 30 gives a label size of 27.
                        height = (float) (getTextSize() * 0.9); 
                    }
                    mPaint.setTextSize(height);
                    if(mIsNotNull && !mIsDetail){
                       mPaint.setColor(0xFFFF0000);
                       // The asterisk sits at x = 3, in the gap before the label, which starts at
                       // x = 10.
                       canvas.drawText("*", 3, y, mPaint);
                    }
                    mPaint.setColor(0xFF666666);
                    canvas.drawText(str, x, y, mPaint);
                    // Paired with the restore in the finally block; the flag makes sure restore is
                    // called only when this save ran.
                    canvas.save();
                    saved = true;
                    float strWidth = mPaint.measureText(str);
                    // Left padding is the label width plus 8.5, truncated to an int; a label 100
                    // px wide gives 108.
                    setPadding((int)(strWidth + 8.5), 2, 5, 2);
                    // Detail mode turns off clicking and focus on every draw, keeping what they
                    // were for setIsDetail(false) to restore.
                    if(mIsDetail){
                        if(mClickState == null){
                            mClickState = new boolean[]{isClickable(), isLongClickable(), isFocusable(), isFocusableInTouchMode()};
                        }
                        disableClick(CLICK_ALL_CLICK);
                        setFocusable(false);
                    }else{
                        // A field that has already lost focus also loses long click.
                        if(!isFocusable()){
                           disableClick(CLICK_LONG_CLICK);
                        }
                    }
                }
           
       } finally {  
           // Drawn in the finally block so the field's text still appears if drawing the label
           // throws.
           super.onDraw(canvas);  
           // 只恢复本方法保存过的画布状态
           if(saved){
               canvas.restore();
           }
       }
      
    }
    /**
     * 设置不可点击
     * @param type CLICK_ALL_CLICK = 1 不能点击;
     *             CLICK_SHORT_CLICK = 2 单击不可点击
     *             CLICK_LONG_CLICK = 3 长按不可点击
     */
    private void disableClick(int type){
           // Type values other than the three constants change nothing.
           if(CLICK_ALL_CLICK == type){
               setClickable(false);
               setLongClickable(false);
           }else if(CLICK_SHORT_CLICK == type){
               setClickable(false);
           }else if(CLICK_LONG_CLICK == type){
               setLongClickable(false);
           }
    }
    
}
