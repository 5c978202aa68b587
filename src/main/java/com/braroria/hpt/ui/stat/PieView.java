/*
 * Draws a filled pie splitting a total count into a not-uploaded wedge and an uploaded wedge;
 * setStatNum stores the counts and drawPie invalidates the view so the next onDraw uses them.
 */
package com.braroria.hpt.ui.stat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.braroria.hpt.R;

public class PieView extends View {
	private Path mCircle;
	private Paint mPaint;
	private int mTotaltNum = 0;
	private int mNoUpload = 0;

	public PieView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		mCircle = new Path();
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.stat_total));
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		if (mTotaltNum <= 0) {
			super.onDraw(canvas);
		} else {
			int totalNum = this.mTotaltNum;
			int noUploadNum = this.mNoUpload;
			int uploadNum = totalNum - noUploadNum;

			int width = this.getWidth();
			int height = this.getHeight();
			int cirleX = width / 2;
			int cirleY = height / 2;
			// Half the shorter side keeps the circle inside the view, e.g. 300x200 gives center
			// (150,100) and radius 100.
			int minValue = width > height ? height : width;
			int radius = minValue / 2;
			this.mCircle.reset();
			this.mCircle.addCircle(cirleX, cirleY, radius, Path.Direction.CW);
			mPaint.setColor(getResources().getColor(R.color.stat_total));
			// The full circle in the total colour is painted first and shows wherever the wedges
			// don't reach.
			canvas.drawPath(mCircle, mPaint);

			RectF arcRect = new RectF();
			Rect arcR1 = new Rect(cirleX - radius, cirleY - radius, cirleX
					+ radius, cirleY + radius);
			arcRect.set(arcR1);

			mPaint.setColor(getResources().getColor(R.color.stat_noupload));
			// Integer division truncates: total 7 with 2 not uploaded gives 720/7 = 102 and 1800/7
			// = 257, leaving 1 degree of base circle.
			int noUploadRingAngle = (360 * noUploadNum) / totalNum;
			// Starts at angle 0, the 3 o'clock position, sweeping clockwise; the uploaded wedge
			// starts where this one ends.
			canvas.drawArc(arcRect, 0, noUploadRingAngle, true, mPaint);

			mPaint.setColor(getResources().getColor(R.color.stat_uploaded));
			int uploadRingAngle = (360 * uploadNum) / totalNum;
			canvas.drawArc(arcRect, noUploadRingAngle, uploadRingAngle, true,
					mPaint);
		}
	}

	public void setStatNum(int totalNum, int noUpload) {
		this.mTotaltNum = totalNum;
		this.mNoUpload = noUpload;
	}

	public void drawPie() {
		this.invalidate();
	}
}
