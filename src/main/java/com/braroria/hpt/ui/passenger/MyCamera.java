package com.braroria.hpt.ui.passenger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.braroria.utils.MyApp;
import com.braroria.widgets.MyCameraPic;

import java.io.FileOutputStream;

/**
 * 旅客拍照: opens the app's own camera screen and shrinks the photo to D1 size.
 */
public class MyCamera {
	private static final String TAG = "MyCamera";
	/** D1 尺寸 */
	private static final int D1_WIDTH = 704;
	private static final int D1_HEIGHT = 576;

	/**
	 * 拍照 Intent, the camera screen writes the picture to path.
	 */
	public static Intent getIntent(String path) {
		Intent intent = new Intent(MyApp.getContext(), MyCameraPic.class);
		intent.putExtra("src", path);
		return intent;
	}

	/**
	 * 压缩图片: decodes src, scales it down to fit 704x576 keeping its aspect ratio, and saves it
	 * to des as JPEG at quality.
	 */
	public static void compressPhotoToD1(String src, String des, int quality) {
		try {
			Bitmap bm = BitmapFactory.decodeFile(src);
			float scale = Math.min((float) D1_WIDTH / bm.getWidth(), (float) D1_HEIGHT / bm.getHeight());
			if (scale < 1) {
				bm = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale), true);
			}
			FileOutputStream out = new FileOutputStream(des);
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "compressPhotoToD1->" + e.getMessage());
		}
	}
}
