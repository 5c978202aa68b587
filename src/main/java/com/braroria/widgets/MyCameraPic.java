/*
 * Shows a live camera preview, takes one JPEG, scales it to the requested width and height, and
 * re-encodes it at the requested quality into a single file. The user can then save it, which
 * returns the path with RESULT_OK, or delete it to return to the preview, or cancel. The path,
 * size and quality come from the launching intent's extras or from defaults. The flag mIsPreview
 * is shared by initCamera, resetCamera and takePicture and records whether a preview is running.
 * The camera is opened by a delayed runnable after each resume and released in onPause.
 */
package com.braroria.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.utils.MyMsg;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MyCameraPic extends Activity implements SurfaceHolder.Callback {
    
    private static final String TAG = "MyCamera"; 
    /**
     * Static, so every instance of this activity shares it; holds the time in milliseconds of the
     * last click that isFastDoubleClick accepted.
     */
    private static long lastClickTime; //防止快速点击
    /**
     * True only between a successful startPreview in initCamera and the stopPreview in
     * resetCamera; takePicture refuses to shoot while it is false.
     */
    private boolean mIsPreview = false;
    /**
     * The file the JPEG is written to and the path returned under the "src" extra on save; each
     * new shot overwrites it.
     */
    private String mTempPicSrc = null;
    /**
     * Default target size passed to createScaledBitmap, which stretches to exactly these
     * dimensions without keeping the aspect ratio.
     */
    private int mPicWidth = 320;
    private int mPicHeight = 240;
    /**
     * JPEG quality for Bitmap.compress, where 0 is smallest and 100 is best.
     */
    private int mPicQuality = 65;
    
    private LinearLayout mSurLayout, mImgLayout;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private ImageView mImageView;
    private TextView mShootPic, mSavePic, mDeletePic, mCancel;
    private final Handler mHandler = new Handler();
    private Runnable mOpenCamera;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		// A missing card only shows a message and the activity carries on; getSDPath then returns
		// "", so the default path below becomes just "camera_temp.jpg".
		if(!checkSDCard()){
		    showMsg("存储卡不存在");
		  }
		Intent intent = getIntent();
		if (intent != null){
		    if(intent.hasExtra("src")){
		        mTempPicSrc = intent.getStringExtra("src");
			}
			// An absent or empty "src" falls back to the temp file, for example "/mnt/sdcard/" +
			// "camera_temp.jpg" when storage is mounted there.
			if(mTempPicSrc == null || mTempPicSrc.length() <= 0){
			    mTempPicSrc = getSDPath() + "camera_temp.jpg";
			}
			// The hasExtra checks keep the field defaults when the caller leaves out an extra.
			if(intent.hasExtra("width")){
			    mPicWidth = intent.getIntExtra("width", mPicWidth);
			}
			if(intent.hasExtra("height")){
			    mPicHeight = intent.getIntExtra("height", mPicHeight);
			}
			if(intent.hasExtra("quality")){
			    mPicQuality = intent.getIntExtra("quality", mPicQuality);
			}
		}
		// Both view lookups must finish before mOpenCamera can run, because it touches mShootPic;
		// onResume posts it only after onCreate has returned.
		setCameraPriview();
        setCamareControl();
        // The camera is opened 200 ms after each resume and released on pause. The shoot button is
        // enabled even if opening failed, in which case takePicture keeps it and takes nothing.
        mOpenCamera = new Runnable() {
            public void run() {
                initCamera();
                mShootPic.setEnabled(true);
            }
        };
	}
    
	@Override
	protected void onResume(){
	    super.onResume();
	    mHandler.postDelayed(mOpenCamera, 200);
	}
    
	@Override
	protected void onPause(){
	    // Removing the pending open stops the camera from being opened after the activity has
	    // paused. If it was never opened, mCamera is null and the release call throws; the catch
	    // only logs it.
	    mHandler.removeCallbacks(mOpenCamera);
	    try {
	        resetCamera();
			mCamera.release();   
			mCamera = null;
            } catch (Exception e) {
                Log.e(TAG, "onPause->" + e.getMessage());
            }
		super.onPause();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Registers this activity as the surface callback. PUSH_BUFFERS is the surface type that older
     * Android versions need for a camera preview.
     */
    private void setCameraPriview(){
        mImageView = (ImageView) findViewById(R.id.imgPriveiw);
        mSurLayout = (LinearLayout)findViewById(R.id.llSurfaceView);
        mImgLayout = (LinearLayout)findViewById(R.id.llImageView);
        mSurfaceView = (SurfaceView)findViewById(R.id.mSurfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    /**
     * All four buttons share one listener, which tells them apart by view id.
     */
    private void setCamareControl(){
        mShootPic = (TextView) findViewById(R.id.tvShoot);
        mSavePic = (TextView) findViewById(R.id.tvSave);
        mDeletePic = (TextView) findViewById(R.id.tvDelete);
        mCancel = (TextView) findViewById(R.id.tvCancel);
        
        mShootPic.setOnClickListener(mControlCameraClickListener);
        mSavePic.setOnClickListener(mControlCameraClickListener);
        mDeletePic.setOnClickListener(mControlCameraClickListener);
        mCancel.setOnClickListener(mControlCameraClickListener);
    }
    
    /**
     * Opens the camera only when none is open and no preview is running; Camera.open() opens the
     * first back-facing camera. If configuring or starting the preview fails, the camera is
     * released and set to null, so the next call tries a fresh open.
     */
    private void initCamera() {
        if(!mIsPreview){
            try {
                if(mCamera == null){
                    mCamera = Camera.open();
                }
            } catch (Exception e) {
                Log.e(TAG, "initCamera->open->" + e.getMessage());
            }
        }
        if(mCamera != null && !mIsPreview){
            try {  
                Log.i(TAG, "initCamera->inside the camera");  
                mCamera.setPreviewDisplay(mSurfaceHolder);   
                Camera.Parameters parameters = mCamera.getParameters();   
                //设置拍照格式为JPEG
                parameters.setPictureFormat(ImageFormat.JPEG);  
                mCamera.setParameters(parameters);  
                mCamera.setPreviewDisplay(mSurfaceHolder);     
                mCamera.startPreview();   
                mIsPreview = true;
                Log.i(TAG, "initCamera->startPreview");  
            } catch (Exception e) {
               mCamera.release();   
               mCamera = null;  
               Log.e(TAG, "initCamera->startPreview->" + e.getMessage()); 
            }  
        }      
    }
    
    /**
     * The capture is asynchronous: the result arrives later in jpegCallback, which does all the
     * saving and the switch of views.
     */
    private void takePicture() {
        if(mCamera != null && mIsPreview){
            mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);  
        }else{
            // 相机未就绪，未拍照，拍照按钮保留
            mShootPic.setVisibility(View.VISIBLE);
        }
    }
    
    //停止相机预览
    private void resetCamera(){
        // Does nothing unless a preview is running, so a second call in a row does not call
        // stopPreview again.
        if(mCamera != null && mIsPreview){
            mCamera.stopPreview();
            Log.i(TAG, "resetCamera->stopPreview");  
            mIsPreview = false;
        }
    }
    
    //快门按下的时候onShutter()被回调
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback(){  
        public void onShutter() {  
              
        }  
    };  
    //要保存原始数据时被回调  
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {  
        public void onPictureTaken(byte[] _data, Camera _camera) {  
              
        }  
    };  
    //对jpeg图像数据的返回，并保存为JPG图片  
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {    
        // Runs after the capture. With null or empty data nothing is decoded and the views stay as
        // they were.
        public void onPictureTaken(byte[] data, Camera camera) {    
            try { 
               if(data != null && data.length > 0){
                   Log.i(TAG, "准备获取照片"); 
                   BitmapFactory.Options opt = new BitmapFactory.Options();
                   // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a 320x240 result
                   // takes 153,600 bytes.
                   opt.inPreferredConfig = Bitmap.Config.RGB_565;
                   opt.inPurgeable = true;
                   opt.inInputShareable = true;
                   Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                   // If the data cannot be decoded, bm is null and this call throws. The catch
                   // below logs it and lets the user shoot again; no file is written.
                   bm = Bitmap.createScaledBitmap(bm, mPicWidth, mPicHeight, true);
                   Log.i(TAG, "Bitmap对象创建完成");  
                   File image = new File(mTempPicSrc);   
                   Log.i(TAG, "File对象创建完成");  
                   BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(image));     
                   // The finally closes the stream even if compress or flush throws; the outer
                   // catch then handles the error.
                   try {
                       bm.compress(Bitmap.CompressFormat.JPEG, mPicQuality, bos);    
                       bos.flush();  
                   } finally {
                       bos.close();    
                   }
                   Log.i(TAG, "BufferedOutputStream对象创建完成");  
                   mImageView.setImageBitmap(bm);  
                   Log.i(TAG, "ImageView预览完成");  
                   // The platform stops the preview after a capture while mIsPreview is still
                   // true, so it is stopped and started again here. That leaves the camera ready
                   // if the user deletes the picture.
                   resetCamera();
                   initCamera(); 
                   // Hides the preview and shows the still with Save and Delete; the shoot button
                   // stays hidden from the click until Delete brings it back.
                   mSurLayout.setVisibility(View.INVISIBLE);
                   mImgLayout.setVisibility(View.VISIBLE);
                   mSavePic.setVisibility(View.VISIBLE);
                   mDeletePic.setVisibility(View.VISIBLE);
               } 
            } catch (Exception e) {    
                Log.e(TAG, "onPictureTaken->" + e.getMessage());  
                // 未得到照片：重新预览并显示拍照按钮，可再次拍照
                resetCamera();
                initCamera();
                mShootPic.setVisibility(View.VISIBLE);
            } finally{
                Log.i(TAG, "完成获取照片");   
            }
        }  
    };  
    
    private final View.OnClickListener mControlCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that come within 800 ms of the last accepted one are dropped for all four
            // buttons.
            if (!isFastDoubleClick()) {
                int id = v.getId();
                if (mShootPic.getId() == id) {
                    try {
                        if (checkSDCard()) {
                            // Hidden before shooting so a second shot cannot start while the
                            // capture is under way; takePicture or jpegCallback shows it again if
                            // no picture results.
                            mShootPic.setVisibility(View.INVISIBLE);
                            takePicture();
                        } else {
                          showMsg("存储卡不存在");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "mControlCameraClickListener->mShootPic->" + e.getMessage());
                    }
                } else if (mSavePic.getId() == id) {
                   Intent intent = new Intent();  
                   intent.putExtra("src", mTempPicSrc);  
                   setResult(Activity.RESULT_OK, intent);
                   MyCameraPic.this.finish();
                }else if (mDeletePic.getId() == id) {
                    // Only switches the views back to the preview; the file stays on disk until
                    // the next shot overwrites it.
                    mSurLayout.setVisibility(View.VISIBLE);
                    mImgLayout.setVisibility(View.INVISIBLE);
                    mShootPic.setVisibility(View.VISIBLE);
                    mSavePic.setVisibility(View.INVISIBLE);
                    mDeletePic.setVisibility(View.INVISIBLE);
                }else if (mCancel.getId() == id) {
                    setResult(Activity.RESULT_CANCELED);
                    MyCameraPic.this.finish();
                }
            }
        } 
    };
    

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
       
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // Stops only the preview; the camera itself stays open until onPause releases it.
        resetCamera();    
    }
    
    private void showMsg(String msg) {
        MyMsg.toastS(msg);
    }
    
    /**
      * 检查是否存在SDCard
    */
    private boolean checkSDCard() {
        // Only MEDIA_MOUNTED counts as present; a card mounted read-only makes this return false.
        String flag = Environment.getExternalStorageState();
        if(flag.equals(Environment.MEDIA_MOUNTED)) {
          return true;  
        } else {
          return false;
        }
    }
    
    /**
     * 取得SDCard目录
     * @return String: SDCard的绝对路径
    */
    private String getSDPath() {
        // Returns "" when storage is not mounted; otherwise the path has a trailing "/" so a file
        // name can be added directly.
        if(!checkSDCard()){
          return "";
        }
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }
    
    /** 
      * 防止快速点击 
     */  
    private static final boolean isFastDoubleClick() {  
        // Example: an accepted click at 1000 ms and another at 1500 ms give timeD 500, so the
        // second is rejected and lastClickTime stays 1000; a click at 1900 ms then gives 900 and
        // is accepted. A timeD of zero or less is also accepted.
        long time = System.currentTimeMillis();  
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {  
            return true;  
        }  
        lastClickTime = time;  
        return false;  
    }  
    
}
