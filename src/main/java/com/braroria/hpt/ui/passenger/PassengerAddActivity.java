/*
 * Registers one passenger against a scheduled trip on a two-page swipe form: the first page holds
 * the trip, stations, departure date and time and escort, and the second holds the passenger. Each
 * field is filled by launching a picker, the camera, a card reader or a card-recognition app with
 * its own request code, and onActivityResult sends each answer back to the right page widget. On
 * save, validate checks both pages in order, then AddTask builds a PassengerInfo on the UI thread
 * and stores it in the background. The shared Passenger object supplies the record id and photo
 * file paths and performs the save. Leaving returns how many passengers were saved.
 */
package com.braroria.hpt.ui.passenger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braroria.hpt.R;
import com.braroria.hpt.common.CardIdActivity;
import com.braroria.hpt.common.DateTimeHourActivity;
import com.braroria.hpt.common.DateTimeYearActivity;
import com.braroria.hpt.common.DicListActivity;
import com.braroria.hpt.common.OrderDicListActivity;
import com.braroria.hpt.common.RouteListActivity;
import com.braroria.hpt.common.SuiteDicListActivity;
import com.braroria.hpt.common.TextFormat;
import com.braroria.hpt.impl.Order;
import com.braroria.hpt.impl.Passenger;
import com.braroria.hpt.impl.Setting;
import com.braroria.hpt.impl.Station;
import com.braroria.hpt.model.IDCard;
import com.braroria.hpt.model.OrderInfo;
import com.braroria.hpt.model.PassengerInfo;
import com.braroria.utils.AESUtil;
import com.braroria.utils.MD5Utils;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyPinYin;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MySharedPreferences;
import com.braroria.utils.MyText;

import java.util.ArrayList;
import java.util.List;

public class PassengerAddActivity extends Activity 
{
	/**
	 * Request codes let onActivityResult tell which launched screen is answering; each value must
	 * stay unique, because the switch dispatches on it alone.
	 */
	private static final int REQ_CODE_ORDER          = 1;
	private static final int REQ_CODE_START_STATION  = 2;
	private static final int REQ_CODE_END_STATION    = 3;
	private static final int REQ_CODE_CARDID         = 4;
	private static final int REQ_CODE_NATION         = 5;
	private static final int REQ_CODE_CAMERA         = 6;
	private static final int REQ_CODE_READCARD       = 7;
	private static final int REQ_CODE_ORDER_DATE     = 8;
	private static final int REQ_CODE_ORDER_TIME     = 9;
	private static final int REQ_CODE_SEX            = 10;
	private static final int REQ_CODE_BIRTH_DATE     = 11;
	private static final int REQ_CODE_NATIONALITY    = 12;
	private static final int REQ_CODE_CARDTYPE_FOREIGN = 13;
	private static final int REQ_CODE_SUITE          = 14;
	private static final int REQ_CODE_RECOGCARD      = 15;

	
	/**
	 * Page indices into mListViews, which initView fills with the trip page first and the
	 * passenger page second; setCurrentItem and onPageSelected rely on that order.
	 */
	private static final int TAB_ITEM_ORDER = 0;
	private static final int TAB_ITEM_PASSENGER = 1;
	
	private TextView mTabOrder = null;
	private TextView mTabPassenger = null;
	
	private View mTabViewOrder = null;
	private View mTabViewPassenger = null;
	
	private ViewPager mViewPager = null;
	private PassengerAddPagerAdapter mPassengerAddPagerAdapter = null;
	/**
	 * Holds both page views in the same order as the TAB_ITEM indices; the pager adapter serves
	 * pages straight from this list.
	 */
	private List<View> mListViews = null;
	
	private Context mContext;
	private Button mBack;
    private Button mSave;
	private TextView mTitle;
	private PageViewOrder mPageViewOrder = null;
	private PageViewPassenger mPageViewPassenger = null;
	/**
	 * Guards that each page's initView runs at most once; initView sets both to true after
	 * initialising the pages itself.
	 */
	private boolean mIsInitOrder = false;
	private boolean mIsInitPassenger = false;
	/**
	 * Shared passenger object: camera, card-reader and recognition results write the photo to its
	 * destination path, and AddTask reads its id and photo path and calls its save method.
	 */
	private Passenger mObj;
	
	/**
	 * Becomes true after the first successful save and makes exitView answer RESULT_OK instead of
	 * RESULT_CANCELED.
	 */
	private boolean mIsResultRefresh = false;
	/**
	 * Counts successful saves in this session; it is returned to the caller as the "rownum" extra.
	 */
	private int mAddCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_add);
		
		// Created before initView so the photo paths and id are ready before any picker or camera
		// result can arrive.
		mObj = new Passenger();
		
		mContext = this;
		initView();
	}
	
	@Override 
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// The back key is consumed here and routed through exitView, so the caller always gets the
    	// result code and save count instead of a plain cancel.
    	boolean result = true;
    	if ( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		exitView();
    	} 
    	else 
    	{
    		result = super.onKeyUp(keyCode, event);
    	}
    	
    	return result;
    }
	
	/**
	 * Each case reads the extras its picker returns ("value", "date", "cardid" or "idcard") and
	 * writes them into the matching page field. Only RESULT_OK answers are handled, plus the
	 * retake answer from the recognition app.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The recognition app answers 1 to ask for a retake.
		if ( RESULT_OK == resultCode || (REQ_CODE_RECOGCARD == requestCode && resultCode == 1) )
		{
			// 提取选择的结果值
			switch( requestCode )
			{
			case REQ_CODE_ORDER: //选择班次
			{
				// The picker returns id and name joined by a space, for example "K12 Morning run";
				// the text before the space becomes the order id and the rest becomes the name.
				String value = data.getExtras().getString("value");
				
				String orderId = MyText.getBeforeSpaceStr(value);
				String orderName = MyText.getAfterSpaceStr(value);
				
				// Choosing a trip overwrites both stations and the departure time with the trip's
				// defaults. Stations are written as "id name", so the save step can later take the
				// id back out from before the space.
				OrderInfo info = new Order().getOrderDetail(orderId);
				
				mPageViewOrder.mEdtOrderId.setText(orderId);
				mPageViewOrder.mEdtOrderName.setText(orderName);
				
				mPageViewOrder.mEdtStartStation.setText(info.getOrder_Start_ID() + " " + info.getOrder_Start_Name());
				mPageViewOrder.mEdtEndStation.setText(info.getOrder_End_ID() + " " + info.getOrder_End_Name());
				mPageViewOrder.mEdtOrderTime.setText(TextFormat.getStartTime(info.getOrder_Start_Time()));
			}
				break;
				
			case REQ_CODE_START_STATION: //选择上车站
				mPageViewOrder.mEdtStartStation.setText(data.getExtras().getString("value"));
				break;
				
			case REQ_CODE_END_STATION: //选择目的站
				mPageViewOrder.mEdtEndStation.setText(data.getExtras().getString("value"));
				break; 
				
			case REQ_CODE_CARDID: //选择证件号码
			{
				String cardId = data.getExtras().getString("cardid");
				mPageViewPassenger.mEdtCardId.setText(cardId);
				// The first six characters of the chosen id number are passed to getRegionNameById
				// to prefill the address field; the user can still edit it afterwards.
				mPageViewPassenger.mEdtRegionAddress.setText(TextFormat.getRegionNameById(cardId.substring(0,6)));
			}
				break; 
				
			case REQ_CODE_NATION: //选择民族
				mPageViewPassenger.mEdtNation.setText(data.getExtras().getString("value"));
				break;
				
			case REQ_CODE_CAMERA: //拍照
				if ( resultCode == RESULT_OK )
				{
					// The camera wrote to the temporary path; the photo is compressed into the
					// destination path with parameter 40 and the temporary file is removed, so
					// only the destination file is kept with the record.
					String src = mObj.getPhotoTempPathFile(); //临时文件地址
					String des = mObj.getPhotoDestinationPathFile(); //目标文件地址
					
					// 压缩图片到目标文件
					MyCamera.compressPhotoToD1(src, des, 40);
					// 删除临时文件
					MyFile.deleteFile(src);

					// 显示到界面
					mPageViewPassenger.mPhoto.setImageBitmap(BitmapFactory.decodeFile(des));
					
					// The visible delete button doubles as the "photo present" flag read by
					// validate and shootOrDelete.
					mPageViewPassenger.mDeletePhoto.setVisibility(View.VISIBLE);
				}
				break;
			
				
			case REQ_CODE_READCARD: //读二代证卡
			{
				// The card reader returns a JSON IDCard in the "idcard" extra; nothing changes
				// when the extra is missing or blank, unlike closeOcr, which clears the fields in
				// that case.
				String idcardJson = data.getStringExtra("idcard");
				if ( idcardJson != null && idcardJson.trim().length() > 0 )
				{
					Gson gson = new Gson();
					IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
					
					if ( idcard != null )
					{
						mPageViewPassenger.mEdtCardId.setText(idcard.id);
						mPageViewPassenger.mEdtName.setText(idcard.name);
						mPageViewPassenger.mEdtNation.setText(idcard.nationCode + " " + idcard.nation);
						mPageViewPassenger.mEdtRegionAddress.setText(idcard.address);
						
						mPageViewPassenger.mCardIdStartDate = idcard.startDate;
						mPageViewPassenger.mCardIdEndDate = idcard.endDate;
						mPageViewPassenger.mCardIdSendOrg = idcard.organ;
						
						// The photo is decoded before the move, because moveFile takes the file
						// away from photoPath; the destination path is the one used on save.
						if ( MyFile.isExistFile(idcard.photoPath) )
						{
							mPageViewPassenger.mPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
							MyFile.moveFile(idcard.photoPath, mObj.getPhotoDestinationPathFile());
							
							mPageViewPassenger.mDeletePhoto.setVisibility(View.VISIBLE);
						}
					}
				}
			}
				break;
				
			case REQ_CODE_ORDER_DATE: //选择发车日期
			{
				mPageViewOrder.mEdtOrderDate.setText(data.getExtras().getString("date"));
			}
				break;
				
			case REQ_CODE_ORDER_TIME: //选择发车时间
			{
				// Turns the picker's "HH:mm" into the form shown on screen, for example "08:30"
				// becomes "08点30分"; AddTask strips both characters again and sends "0830".
				String time = data.getExtras().getString("date").replace(":", "点");
				mPageViewOrder.mEdtOrderTime.setText(time + "分");
			}
				break;
			
			case REQ_CODE_SEX: //选择性别
			{
				mPageViewPassenger.mEdtSex.setText(data.getExtras().getString("value"));
			}
				break;
				
			case REQ_CODE_BIRTH_DATE: //选择出生日期
			{
				String time = data.getExtras().getString("date");
				mPageViewPassenger.mEdtBirthDate.setText(time);
			}
				break;
			case REQ_CODE_NATIONALITY: //选择国籍
			{
				mPageViewPassenger.mEdtNationality.setText(data.getExtras().getString("value"));
			}
				break;
			case REQ_CODE_CARDTYPE_FOREIGN: //选择证件类型
			{
				mPageViewPassenger.mEdtCardType.setText(data.getExtras().getString("value"));
			}
				break;
				
			case REQ_CODE_SUITE: //选择随车人员
			{
				String value = data.getExtras().getString("value");

				// The escort picker returns name and phone joined by a space; the part before the
				// space fills the name and the rest fills the phone.
				String name = MyText.getBeforeSpaceStr(value);
				String tel = MyText.getAfterSpaceStr(value);

				mPageViewOrder.mEdtSuiteName.setText(name);
				mPageViewOrder.mEdtSuiteTel.setText(tel);
			}
				break;
				
			case REQ_CODE_RECOGCARD: //证件识别返回
			{
				// An answer of 1 from the recognition app means retake, so it is relaunched at
				// once; any other accepted answer is RESULT_OK and is parsed.
				if ( resultCode == 1 )
	            {
					// 重新拍照
					openOcr();
	            }
	            else
	            {
	            	closeOcr(data);
	            }
			}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Fills the passenger page from a recognition result. A missing, blank or unparseable payload
	 * wipes every card field and the stored photo, so nothing from an earlier scan is left over.
	 */
	private void closeOcr(Intent data)
	{
		String idcardJson = data.getStringExtra("idcard");
		if ( idcardJson != null && idcardJson.trim().length() > 0 )
		{
			Gson gson = new Gson();
			IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
			
			if ( idcard == null )
			{
				cleanIDCardInfo();
			}
			else
			{
				String name = "";
				String cardid = "";
				
				try {
					// Name and id arrive encrypted and are decrypted with a key derived from a
					// fixed string. If decryption throws, a value not yet assigned stays empty and
					// is still written to the form, where validate will then reject it.
					name = AESUtil.Decrypt(idcard.name,  MD5Utils.encrypt16("CertificateRecognition"));
					cardid = AESUtil.Decrypt(idcard.id,  MD5Utils.encrypt16("CertificateRecognition"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mPageViewPassenger.mEdtCardId.setText(cardid);
				mPageViewPassenger.mEdtName.setText(name);
				mPageViewPassenger.mEdtNation.setText(idcard.nationCode + " " + idcard.nation);
				mPageViewPassenger.mEdtRegionAddress.setText(idcard.address);
				
				mPageViewPassenger.mCardIdStartDate = idcard.startDate;
				mPageViewPassenger.mCardIdEndDate = idcard.endDate;
				mPageViewPassenger.mCardIdSendOrg = idcard.organ;
				
				// Same order as in the card-reader case: show the image first, then move the file
				// to the destination path used on save.
				if ( MyFile.isExistFile(idcard.photoPath) )
				{
					mPageViewPassenger.mPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
					MyFile.moveFile(idcard.photoPath, mObj.getPhotoDestinationPathFile());
					
					mPageViewPassenger.mDeletePhoto.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			cleanIDCardInfo();
		}
	}
	
	/**
	 * Resets every card-derived field and the stored destination photo, and hides the delete
	 * button so that validate sees no photo.
	 */
	private void cleanIDCardInfo()
	{
		mPageViewPassenger.mEdtCardId.setText("");
		mPageViewPassenger.mEdtName.setText("");
		mPageViewPassenger.mEdtNation.setText("");
		mPageViewPassenger.mEdtRegionAddress.setText("");
		
		mPageViewPassenger.mCardIdStartDate = "";
		mPageViewPassenger.mCardIdEndDate = "";
		mPageViewPassenger.mCardIdSendOrg = "";
		
		mPageViewPassenger.mPhoto.setImageResource(R.drawable.bg_photo_normal);
		MyFile.deleteFile(mObj.getPhotoDestinationPathFile());
		
		mPageViewPassenger.mDeletePhoto.setVisibility(View.GONE);
	}
	
	/**
	 * Binds the title-bar buttons and tabs, builds both page objects and then the pager. Both
	 * pages are initialised here with mIsAdd set, so their widgets exist before any result or
	 * click arrives.
	 */
	private void initView()
	{
		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.tvTitle);

		mSave = (Button) findViewById(R.id.btnMore);

		mBack.setOnClickListener(mOnClickListener);
		mTitle.setText(R.string.title_activity_passenger_add);
		mSave.setText(R.string.btn_title_save);
		mSave.setOnClickListener(mOnClickListener);
		
		mTabOrder = (TextView)findViewById(R.id.tvPage1);
		mTabPassenger = (TextView)findViewById(R.id.tvPage2);
		
		mTabViewOrder = findViewById(R.id.vPage1);
		mTabViewPassenger = findViewById(R.id.vPage2);
		
		mTabOrder.setOnClickListener(mTabItemClickListener);
		mTabPassenger.setOnClickListener(mTabItemClickListener);
		
		mListViews = new ArrayList<View>();
		
	    mPageViewOrder = new PageViewOrder(this);
	    mListViews.add(mPageViewOrder.getView());
	    mPageViewPassenger = new PageViewPassenger(this);
		mListViews.add(mPageViewPassenger.getView());
	    
	    mPassengerAddPagerAdapter = new PassengerAddPagerAdapter();
	    
	    mViewPager = (ViewPager) findViewById(R.id.pager);
	    // The offscreen limit equals the page count, so neither page is destroyed while swiping
	    // and typed values survive page changes.
	    mViewPager.setOffscreenPageLimit(mListViews.size());
	    mViewPager.setAdapter(mPassengerAddPagerAdapter);
	    mViewPager.setOnPageChangeListener(new PagerChangeListener());
		
		// 第一页初始化
	    mPageViewOrder.mIsAdd = true;
	    mPageViewOrder.initView(mPageViewOrderClickListener);
		mIsInitOrder = true;	
		setTabItemState(mTabOrder);
		// 第二页初始化
		mPageViewPassenger.mIsAdd = true;
	    mPageViewPassenger.initView(mPageViewPassengerClickListener);
		mIsInitPassenger = true;
	}
	
	/**
	 * Reports RESULT_OK only if at least one save succeeded, and always includes the number of
	 * saves.
	 */
	private void exitView()
	{
		Intent intent = new Intent();
		intent.putExtra("rownum", mAddCount);
		setResult(mIsResultRefresh ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * Checks the trip page first and stops at the first empty or conflicting field. On failure it
	 * switches to the page that holds the problem and shows a toast. The passenger checks run only
	 * when the trip page passes, and which set runs depends on the passenger type (local or
	 * foreign).
	 */
	private boolean validate()
	{
        boolean result = true;
        String msg = "";
        
        if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtOrderId.getText().toString())) 
        {
        	msg = "请选择班次";
        	result = false;
        } 
        else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtStartStation.getText().toString())) 
        {
        	msg = "请选择乘车站";
        	result = false;
        } 
        else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtEndStation.getText().toString())) 
        {
        	msg = "请选择目的站";
        	result = false;
        } 
        else if (mPageViewOrder.mEdtStartStation.getText().toString().equals(mPageViewOrder.mEdtEndStation.getText().toString()))
        {
        	// The comparison is on the full "id name" text, so choosing the same station twice
        	// fails here, while an empty station is caught by the checks above.
        	msg = "乘车站与目的站不能相同";
        	result = false;
        	
        }
        else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtOrderDate.getText().toString())) 
        {
        	msg = "请选择发车日期";
        	result = false;
        }
        else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtOrderTime.getText().toString())) 
        {
        	msg = "请选择发车时间";
        	result = false;
        }
        else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtSuiteName.getText().toString())) 
        {
        	msg = "请选择随车人员";
        	result = false;
        }
        
        // When a trip field fails, the user is sent to the trip page; later failures send them to
        // the passenger page.
        if ( !result )
        {	
        	mViewPager.setCurrentItem(TAB_ITEM_ORDER);
        	MyMsg.toastS(msg);
        }
        else
        {
        	// Local passengers need id number, name, ethnicity, address and a photo. Sex and birth
        	// date are not asked for, because AddTask derives them from the id number.
        	if ( mPageViewPassenger.getPersonType() == PageViewPassenger.PERSON_TYPE_LOCAL )
            {
            	if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtCardId.getText().toString())) 
                {
                	msg = "请填写身份证号码";
                	result = false;
                } 
                else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtName.getText().toString())) 
                {
                	msg = "请填写姓名";
                	result = false;
                } 
                else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtNation.getText().toString())) 
                {
                	msg = "请选择民族";
                	result = false;
                } 
                else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtRegionAddress.getText().toString())) 
                {
                	msg = "请填写户籍地详址";
                	result = false;
                }
				else if (mPageViewPassenger.mDeletePhoto.getVisibility() != View.VISIBLE)
				{
					msg = "乘客照片不能为空";
                	result = false;
				}
            	
                // Returns early so that the foreign check below cannot overwrite msg or move to
                // another page.
                if ( !result )
                {
                	mViewPager.setCurrentItem(TAB_ITEM_PASSENGER);
                	MyMsg.toastS(msg);
                	return result;
                }
            }
            
            // Foreign passengers need Latin-only names and card number, plus sex, birth date,
            // nationality, card type and a photo; any Chinese characters in a name or number are
            // rejected.
            if ( mPageViewPassenger.getPersonType() == PageViewPassenger.PERSON_TYPE_FOREIGN )
            {
            	if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtFirstName.getText().toString())) 
            	{
            		msg = "请填写英文姓";
                	result = false;
            	}
                else if ( MyText.containChinese(mPageViewPassenger.mEdtFirstName.getText().toString()) )
                {
                	msg = "英文姓不能填写汉字";
                	result = false;
                }
            	else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtSecondName.getText().toString())) 
                {
                	msg = "请填写英文名";
                	result = false;
                }
            	else if ( MyText.containChinese(mPageViewPassenger.mEdtSecondName.getText().toString()) )
                {
                	msg = "英文名不能填写汉字";
                	result = false;
                }
            	else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtSex.getText().toString())) 
                {
                	msg = "请选择性别";
                	result = false;
                }
                else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtBirthDate.getText().toString())) 
                {
                	msg = "请选择出生日期";
                	result = false;
                } 
                else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtNationality.getText().toString())) 
                {
                	msg = "请选择国籍";
                	result = false;
                } 
                else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtCardType.getText().toString())) 
                {
                	msg = "请选择证件类型";
                	result = false;
                } 
            	else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtCardNum.getText().toString())) 
                {
                	msg = "请填写证件号码";
                	result = false;
                } 
                else if ( MyText.containChinese(mPageViewPassenger.mEdtCardNum.getText().toString()) )
                {
                	msg = "证件号码不能填写汉字";
                	result = false;
                }
                else if (mPageViewPassenger.mDeletePhoto.getVisibility() != View.VISIBLE)
				{
					msg = "乘客照片不能为空";
                	result = false;
				}
            	
                // Unlike the local branch, this one does not return; control falls through to the
                // shared return of result.
                if ( !result )
                {
                	mViewPager.setCurrentItem(TAB_ITEM_PASSENGER);
                	MyMsg.toastS(msg);
                }
            }
        }
        
        return result;
	}
	
	/**
	 * The photo view is a toggle: with the delete button hidden it starts the camera, otherwise it
	 * asks before deleting the current photo.
	 */
	private void shootOrDelete()
	{
		// 删除按钮隐藏，表示尚未拍照
		if ( View.GONE == mPageViewPassenger.mDeletePhoto.getVisibility() )
		{
			shootPhoto();
		}
		else
		{
			//弹出对话框询问删除
			deletePhoto();
		}
	}
	
	/**
	 * Needs external storage, because the camera writes to the temporary path; without it the user
	 * is told and nothing is launched.
	 */
	private void shootPhoto()
	{
		if ( !MyDevice.isHasSD() )
		{
			MyMsg.info(this, "请插入存储卡");
			return;
		}
		
		// 临时拍照文件，含路径
		String tempPhoto = mObj.getPhotoTempPathFile();
		// The old temporary file is removed first, so that a leftover from an earlier shot is not
		// compressed if the camera writes nothing new.
		MyFile.deleteFile(tempPhoto);

		// 拍照
		startActivityForResult(MyCamera.getIntent(tempPhoto), REQ_CODE_CAMERA); 
	}
	
	/**
	 * Only the first listener does anything: it restores the placeholder image, deletes the
	 * destination file and hides the delete button. No handler is passed for the other choice,
	 * which leaves the photo as it is.
	 */
	private void deletePhoto()
	{	
		MyMsg.confirm(mContext, "确定要删除照片吗？", new DialogInterface.OnClickListener() 
		{	
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				mPageViewPassenger.mPhoto.setImageResource(R.drawable.bg_photo_normal);
				MyFile.deleteFile(mObj.getPhotoDestinationPathFile()); 
				mPageViewPassenger.mDeletePhoto.setVisibility(View.GONE);
			}
		}, null, "否", "是");
	}
	
	/**
	 * Handles back and save in the title bar. Save starts an AddTask only when validate passes,
	 * and the fast-click check stops a quick second tap from starting another one.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			// 实现防抖动
            if ( MyClickUtils.isFastDoubleClick() )
            {
                return;
            }
            
            // Buttons are matched by comparing view ids, not view references.
            final int id = view.getId();
            if ( id == mBack.getId() ) 
    		{
    			exitView();
    		} 
            else if ( id == mSave.getId() )
            {
            	if ( validate() )
            	{
            		new AddTask().execute();
            	}
            }
		}
	};
	
	/**
	 * Tab clicks only move the pager; onPageSelected then updates the tab highlight, so both
	 * swipes and clicks go through the same path.
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			final int id = v.getId();
			if ( mTabOrder.getId() == id )
			{
				mViewPager.setCurrentItem(TAB_ITEM_ORDER);
			}
			else if ( mTabPassenger.getId() == id )
			{
				mViewPager.setCurrentItem(TAB_ITEM_PASSENGER);
			}
		}	
	};
	
	/**
	 * Opens the picker for whichever trip-page field was tapped. The debounce stops double taps
	 * from opening two pickers that would each return a result.
	 */
	private View.OnClickListener mPageViewOrderClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			// 实现防抖动
            if ( MyClickUtils.isFastDoubleClick() )
            {
                return;
            }
            
            final int id = view.getId();
            if ( mPageViewOrder.mEdtOrderName.getId() == id )
            {
				Intent intent = new Intent(mContext, OrderDicListActivity.class);
				startActivityForResult(intent, REQ_CODE_ORDER);
            }
            else if ( mPageViewOrder.mEdtStartStation.getId() == id )
            {
            	// Station lists are routes of the chosen trip and need its id as the "id" extra,
            	// so the stations cannot be picked before the trip is chosen.
            	String orderId = mPageViewOrder.mEdtOrderId.getText().toString();
                if ( MyText.strIsNullOrEmpty(orderId) )
                {
                	MyMsg.toastS("请先选择班次名称");
                }
                else
                {
                	Intent intent = new Intent(mContext, RouteListActivity.class);
    				intent.putExtra("id", orderId);
    				startActivityForResult(intent, REQ_CODE_START_STATION);
                }
            }
            else if ( mPageViewOrder.mEdtEndStation.getId() == id )
            {
            	String orderId = mPageViewOrder.mEdtOrderId.getText().toString();
                if ( MyText.strIsNullOrEmpty(orderId) )
                {
                	MyMsg.toastS("请先选择班次名称");
                }
                else
                {
                	Intent intent = new Intent(mContext, RouteListActivity.class);
    				intent.putExtra("id", orderId);
    				startActivityForResult(intent, REQ_CODE_END_STATION);
                }
            }
            else if ( mPageViewOrder.mEdtOrderDate.getId() == id )
            {
            	startActivityForResult(new Intent(mContext, DateTimeYearActivity.class), REQ_CODE_ORDER_DATE);
            }
            else if ( mPageViewOrder.mEdtOrderTime.getId() == id )
            {
            	startActivityForResult(new Intent(mContext, DateTimeHourActivity.class), REQ_CODE_ORDER_TIME);
            }
            else if ( mPageViewOrder.mEdtSuiteName.getId() == id )
            {
            	startActivityForResult(new Intent(mContext, SuiteDicListActivity.class), REQ_CODE_SUITE);
            }
            
		}
	};
	
	/**
	 * Opens the picker, camera, card reader or recognition app for whichever passenger-page field
	 * was tapped; most fields open a DicListActivity with the dictionary table name and a title.
	 */
	private View.OnClickListener mPageViewPassengerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			// 实现防抖动
            if ( MyClickUtils.isFastDoubleClick() )
            {
                return;
            }
            
            final int id = view.getId();
            // The current id text is passed in as "cardid", so the entry screen starts from what
            // is already typed.
            if ( mPageViewPassenger.mEdtCardId.getId() == id ) //弹出数字软键盘
            {
				Intent intent = new Intent(mContext, CardIdActivity.class);
				intent.putExtra("cardid", mPageViewPassenger.mEdtCardId.getText().toString());
				startActivityForResult(intent, REQ_CODE_CARDID);
            }
            else if ( mPageViewPassenger.mEdtNation.getId() == id ) //弹出列表
            {
            	Intent intent = new Intent(mContext, DicListActivity.class);
				intent.putExtra("table", "T_Nation");
				intent.putExtra("title", "民族");
				startActivityForResult(intent, REQ_CODE_NATION);
            }
            else if ( mPageViewPassenger.mPhoto.getId() == id ) //拍照或删除
            {
            	shootOrDelete();
            }
            else if ( mPageViewPassenger.mReadCardId.getId() == id ) //读二代证
            {
            	// The reader is reached through an implicit action; if no app handles it,
            	// startActivityForResult throws and the user is told that the reader is not
            	// installed.
            	try
				{
					//启用Intent的方式获取
					Intent intentReadCard = new Intent("com.braroria.action.CVR");
					startActivityForResult(intentReadCard, REQ_CODE_READCARD);
				}
				catch (Exception e)
				{
					//提示未安装读卡器
					MyMsg.info(mContext, "未安装读卡器");
				}
            }
            else if ( mPageViewPassenger.mRecogCardId.getId() == id ) //识别证件
            {
            	openOcr();
            }
            else if ( mPageViewPassenger.mEdtSex.getId() == id ) //弹出列表
            {
            	Intent intent = new Intent(mContext, DicListActivity.class);
				intent.putExtra("table", "T_Sex");
				intent.putExtra("title", "性别");
				startActivityForResult(intent, REQ_CODE_SEX);
            }
            else if ( mPageViewPassenger.mEdtBirthDate.getId() == id )
            {
            	startActivityForResult(new Intent(mContext, DateTimeYearActivity.class), REQ_CODE_BIRTH_DATE);
            }
            else if ( mPageViewPassenger.mEdtNationality.getId() == id ) //弹出列表
            {
            	Intent intent = new Intent(mContext, DicListActivity.class);
				intent.putExtra("table", "T_Country");
				intent.putExtra("title", "国籍");
				startActivityForResult(intent, REQ_CODE_NATIONALITY);
            }
            else if ( mPageViewPassenger.mEdtCardType.getId() == id ) //弹出列表
            {
            	Intent intent = new Intent(mContext, DicListActivity.class);
				intent.putExtra("table", "T_CardType_Foreign");
				intent.putExtra("title", "证件类型");
				startActivityForResult(intent, REQ_CODE_CARDTYPE_FOREIGN);
            }
		}
	};
	
	/**
	 * Clears the selected state on both tabs and their indicator views, then selects only the pair
	 * that matches v, so exactly one tab shows as active.
	 */
	private void setTabItemState(TextView v)
	{
		mTabOrder.setSelected(false);
		mTabPassenger.setSelected(false);
		
		mTabViewOrder.setSelected(false);
		mTabViewPassenger.setSelected(false);
		
		if ( mTabOrder.getId() == v.getId() )
		{
			mTabOrder.setSelected(true);
			mTabViewOrder.setSelected(true);
		}
		else if ( mTabPassenger.getId() == v.getId() )
		{
			mTabPassenger.setSelected(true);
			mTabViewPassenger.setSelected(true);
		}
	}
	
	/**
	 * Serves the two prebuilt page views; each page object is the View itself, which is why
	 * isViewFromObject compares by identity.
	 */
	private class PassengerAddPagerAdapter extends PagerAdapter 
	{
	    public int getCount() 
	    {
	      return mListViews.size();
	    }

	    /**
	     * Adds the cached view for this position to the pager and returns it as the page key.
	     */
	    public Object instantiateItem(View collection, int position) 
	    {
	      ((ViewPager) collection).addView(mListViews.get(position), 0);
	      return mListViews.get(position);
	    }

	    /**
	     * Removes the view only from the pager; it stays in mListViews so it can be added again
	     * with its contents intact.
	     */
	    @Override
	    public void destroyItem(View collection, int position, Object view) 
	    {
	      ((ViewPager) collection).removeView(mListViews.get(position));
	    }

	    /**
	     * Identity check: a page matches only when the view is the same object that
	     * instantiateItem returned.
	     */
	    @Override
	    public boolean isViewFromObject(View view, Object object) 
	    {
	      return view == object;
	    }
	}
	
	/**
	 * Only page selection matters here; the scroll callbacks are left empty.
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener 
	{
	    @Override
	    public void onPageScrollStateChanged(int arg0) {}
	    
	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {}

	    /**
	     * Highlights the tab for the selected page and, if that page has not been initialised yet,
	     * initialises it with its click listener.
	     */
	    @Override
	    public void onPageSelected(int arg)
	    {	    	
	    	if ( TAB_ITEM_ORDER == arg )
	    	{
	    		setTabItemState(mTabOrder);
	    		if ( !mIsInitOrder )
	    		{
	    			mPageViewOrder.initView(mPageViewOrderClickListener);
	    			mIsInitOrder = true;
	    		}
	    	}
	    	else if ( TAB_ITEM_PASSENGER == arg ) 
	    	{
	    		setTabItemState(mTabPassenger);
	    		if ( !mIsInitPassenger )
	    		{
	    			mPageViewPassenger.initView(mPageViewPassengerClickListener);
	    			mIsInitPassenger = true;
	    		}
	    	}
	    }
	}
	
	/**
	 * Launches the recognition app through an implicit action. The same method serves the first
	 * scan and every retake after a result code of 1; a missing app is reported instead of
	 * crashing.
	 */
	protected void openOcr() 
	{
		try
		{
			//启用Intent的方式获取
			Intent intentReadCard = new Intent("com.braroria.action.CI");
			// Sends "save" as false with the request to the recognition app.
			intentReadCard.putExtra("save", false);
			startActivityForResult(intentReadCard, REQ_CODE_RECOGCARD);
		}
		catch (Exception e)
		{
			//提示未安装证件识别
			MyMsg.info(mContext, "未安装证件识别");
		}
	}
	
	/** 添加乘客异步任务 */
	private final class AddTask extends AsyncTask<Void, Void, Void> 
	{
		/**
		 * Progress dialog created in the constructor, shown in onPreExecute and closed and
		 * released in onPostExecute.
		 */
		private MyProgressDlg progress = null;
		private PassengerInfo info = null;
		private boolean resultAdd = false;
		
		/**
		 * The dialog is built here with an empty message; onPreExecute sets the real text before
		 * showing it.
		 */
		public AddTask()
		{
			//初始化加载层
			progress = new MyProgressDlg(mContext, "");
		}
		
		/**
		 * Reads every form field here, on the UI thread, into a new PassengerInfo, so
		 * doInBackground never touches widgets. Trip data, company id, vehicle code, registration
		 * time and the run time to the destination are set for every passenger, followed by the
		 * fields for the passenger type.
		 */
		@Override
		protected void onPreExecute()
		{
			progress.setMessage("正在保存信息...");
			progress.show();
			
			// 参数准备
			info = new PassengerInfo();

			// 主键
			String id = mObj.getPassengerId();
			// 班次号
			String orderId = mPageViewOrder.mEdtOrderId.getText().toString();
			// 公司号
			String companyNum = MySharedPreferences.getString("company_id");
			// 车辆自编号
			String carNum = new Setting().getCarDetail().getCarCode();
			// 乘车人照片路径
			String photoPath = mObj.getPhotoDestinationPathFile();
			
			// The record id and photo path come from mObj, so the photo saved from the camera or a
			// card scan is linked through the destination path.
			info.setId(id);
			info.setOrderId(orderId);
			info.setCompanyNum(companyNum);
			info.setCarNum(carNum);
			info.setPhoto_Path(photoPath);

			// 上车站
			String stationStart = MyText.getBeforeSpaceStr(mPageViewOrder.mEdtStartStation.getText().toString());
			// 目的站
			String stationEnd = MyText.getBeforeSpaceStr(mPageViewOrder.mEdtEndStation.getText().toString());
			// 上车日期
			String orderDate = MyDateTime.toShort(mPageViewOrder.mEdtOrderDate.getText().toString());
			// 上车时间
			String orderTime = mPageViewOrder.mEdtOrderTime.getText().toString().replace("点", "").replace("分", "");
			// 随车人员
			String suiteName = mPageViewOrder.mEdtSuiteName.getText().toString();
			// 随车人电话
			String suiteTel = mPageViewOrder.mEdtSuiteTel.getText().toString();
			
			// Stations keep only the text before the space, the id, and the time has 点 and 分
			// removed, for example "08点30分" becomes "0830".
			info.setStation_Start(stationStart);
			info.setStation_Dest(stationEnd);
			info.setOrder_Date(orderDate);
			info.setOrder_Time(orderTime);
			info.setSuite_Name(suiteName);
			info.setSuite_Tel(suiteTel);
			
			// 登记时间
			String regTime = MyDateTime.getNowShort(true);
			// 在目的站的间隔时间
			String timeSpanDest = new Station().getRunTime(orderId, stationEnd);
			
			// The run time to the destination is looked up for the trip and the destination
			// station id taken above.
			info.setReg_Time(regTime);
			info.setTimeSpan_Dest(timeSpanDest);
			
			// Local passengers are sent with isForeign "0"; the type is asked again below instead
			// of using an else branch.
			if ( mPageViewPassenger.getPersonType() == PageViewPassenger.PERSON_TYPE_LOCAL )
            {
				// 是否是港澳台和外国人
				String isForeign = "0";
				
				// 姓名
				String name = mPageViewPassenger.mEdtName.getText().toString();
				// 拼音姓名
				String namePY = MyPinYin.ToPinYin(name);

				// 身份证号码
				String cardId = mPageViewPassenger.mEdtCardId.getText().toString();
				// 如果为15位转换为18位
				if ( cardId.length() == 15 )
				{
					// A 15-character id is widened to 18 characters first, so that both the stored
					// id and the parse below work on the 18-character form.
					cardId = MyIDCard.toCardId18(cardId);
				}
				// Sex, birth date and region are taken from the parsed id, not from form fields;
				// sex keeps only the part before the space.
				MyIDCard.ParseResult cardInfo = MyIDCard.parser(cardId);
				
				// 性别
				String sex = MyText.getBeforeSpaceStr(cardInfo.sex);
				// 民族
				String nation = MyText.getBeforeSpaceStr(mPageViewPassenger.mEdtNation.getText().toString());
				// 出生日期
				String birthDate = cardInfo.birthday;
				// 户籍地地址
				String region = cardInfo.region;
				// 户籍地详址
				String regionAddress = mPageViewPassenger.mEdtRegionAddress.getText().toString();
				// 身份证有效期起
				String cardIdStartDate = mPageViewPassenger.mCardIdStartDate;
				// 身份证有效期止
				String cardIdEndDate = mPageViewPassenger.mCardIdEndDate;
				// 身份证签发机关
				String cardIdSendOrg = mPageViewPassenger.mCardIdSendOrg;
				
				// The card validity dates and issuing authority come from fields filled by the
				// card reader or recognition app; cleanIDCardInfo sets them to empty strings.
				info.setIsForeign(isForeign);
				info.setCardId(cardId);
				info.setName(name);
				info.setNamePY(namePY);
				info.setSex(sex);
				info.setNation(nation);
				info.setBirthDate(birthDate);
				info.setRegion(region);
				info.setRegion_Address(regionAddress);
				info.setCardId_SDate(cardIdStartDate);
				info.setCardId_EDate(cardIdEndDate);
				info.setCardId_SendOrg(cardIdSendOrg);
            }
			
			// Foreign passengers are sent with isForeign "1"; names and card number are
			// upper-cased, and sex, nationality and card type keep only their code before the
			// space.
			if ( mPageViewPassenger.getPersonType() == PageViewPassenger.PERSON_TYPE_FOREIGN )
            {
				// 是否是港澳台和外国人
				String isForeign = "1";
				// 性别
				String sex = MyText.getBeforeSpaceStr(mPageViewPassenger.mEdtSex.getText().toString());
				// 出生日期
				String birthDate = MyDateTime.toShort(mPageViewPassenger.mEdtBirthDate.getText().toString());
				// 英文姓
				String firstName = mPageViewPassenger.mEdtFirstName.getText().toString().toUpperCase();
				// 英文名
				String secondName = mPageViewPassenger.mEdtSecondName.getText().toString().toUpperCase();
				// 国籍
				String nationality = MyText.getBeforeSpaceStr(mPageViewPassenger.mEdtNationality.getText().toString());
				// 证件类型
				String cardType = MyText.getBeforeSpaceStr(mPageViewPassenger.mEdtCardType.getText().toString());
				// 证件号码
				String cardNum = mPageViewPassenger.mEdtCardNum.getText().toString().toUpperCase();
				
				info.setIsForeign(isForeign);
				info.setSex(sex);
				info.setBirthDate(birthDate);
				info.setFirstName(firstName);
				info.setSecondName(secondName);
				info.setNationality(nationality);
				info.setCardType(cardType);
				info.setCardNum(cardNum);
            }
		}
		
		/**
		 * Runs only the save, off the UI thread; the outcome is kept in resultAdd for
		 * onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) 
		{
			resultAdd = mObj.addPassengerInfo(info);	
			return null;
		}
		
		/**
		 * Runs on the UI thread after the save: closes the dialog, and on success updates the
		 * values exitView returns and asks whether to go on.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			progress.close();
			progress = null;
			
			// A failed save changes neither the counter nor the refresh flag; only the message
			// toast below is shown.
			if ( resultAdd )
			{
				mIsResultRefresh = true;
				mAddCount++;
				
				// One choice clears just the passenger page and stays on the same trip; the other
				// clears both pages and goes back to the trip page.
				MyMsg.confirm(mContext, "继续为该班次登记乘客吗？", new DialogInterface.OnClickListener() 
				{	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// 清空乘客信息
						mViewPager.setCurrentItem(TAB_ITEM_PASSENGER);
						// The trip page is left filled, so the next passenger is registered on the
						// same trip.
						mPageViewPassenger.initData();
					}
				}, new DialogInterface.OnClickListener() 
				{	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						mViewPager.setCurrentItem(TAB_ITEM_ORDER);
						mPageViewOrder.initData();
						mPageViewPassenger.initData();
					}
				}, "不，稍后再说", "是，继续登记");
			}
			
			// The message from the save is shown whether it succeeded or failed.
			MyMsg.toastS(mObj.getMsg());
			
			// The built record is released once the save has finished.
			info = null;
		}
	}
}
