/*
 * Edits one existing passenger record, loaded by the "id" extra of the launching intent. Trip
 * details and personal details sit on two pages of a ViewPager. Most fields are filled by starting
 * a picker activity with its own request code, and onActivityResult writes the returned value into
 * the matching field. Many fields hold "code name" text, which initData builds and EditTask splits
 * back into its code. Save runs validate and then EditTask, which builds a PassengerInfo on the UI
 * thread and calls mObj.editPassengerInfo in the background. mObj is the shared Passenger helper
 * for loading, photo paths, saving and the result message. mIsResultRefresh tells exitView whether
 * the caller should refresh its list.
 */
package com.braroria.hpt.ui.passenger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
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
import com.braroria.widgets.MyCameraPic;

import java.util.ArrayList;
import java.util.List;

public class PassengerEditActivity extends Activity {

    /** 当前activity的上下文 */
    private Context mContext;
    /** 乘客Id */
    private String mPassengerId;
    /** 乘客操作对象 */
    private Passenger mObj;
    /** 返回按钮 */
    private Button mBack;
    /** 标题 */
    private TextView mTitle;
    /** 保存按钮 */
    private Button mSave;

    /** Tab项：行程信息 */
    private final int TAB_ITEM_ORDER = 0;
    /** Tab项：乘客信息 */
    private final int TAB_ITEM_PASSENGER = 1;
    /** 请求码：行程名称 */
    private final int REQ_CODE_ORDER = 1;
    /** 请求码：始发站 */
    private final int REQ_CODE_START_STATION = 2;
    /** 请求码：目的站 */
    private final int REQ_CODE_END_STATION = 3;
    /** 请求码：身份证号码 */
    private final int REQ_CODE_CARDID = 4;
    /** 请求码：民族 */
    private final int REQ_CODE_NATION = 5;
    /** 请求码：拍照 */
    private final int REQ_CODE_CAMERA = 6;
    /** 请求码：自动读卡 */
    private final int REQ_CODE_READCARD = 7;
    /** 请求码：发车日期 */
    private final int REQ_CODE_ORDER_DATE = 8;
    /** 请求码：发车时间 */
    private final int REQ_CODE_ORDER_TIME = 9;
    /** 请求码：性别 */
    private final int REQ_CODE_SEX = 10;
    /** 请求码：出生年月 */
    private final int REQ_CODE_BIRTH_DATE = 11;
    /** 请求码：国籍 */
    private final int REQ_CODE_NATIONALITY = 12;
    /** 请求码：证件类型 T_CardType_Foreign */
    private final int REQ_CODE_CARDTYPE_FOREIGN = 13;
    /** 请求码：随车人员 */
    private final int REQ_CODE_SUITE = 14;

    /**
     * Tab titles. mTabItemClickListener and setTabItemState tell them apart by comparing view ids.
     */
    private TextView mTabOrder = null; // 页卡：行程信息-标题
    private TextView mTabPassenger = null; // 页卡：乘客信息-标题

    /**
     * Underline views under the titles; setTabItemState selects each one together with its title.
     */
    private View mTabViewOrder = null; // 页卡：行程信息-标线
    private View mTabViewPassenger = null; // 页卡：乘客信息-标线

    /**
     * Pager showing mListViews. Page 0 is the trip page and page 1 the passenger page, matching
     * TAB_ITEM_ORDER and TAB_ITEM_PASSENGER.
     */
    private ViewPager mViewPager = null; // 页卡内容
    /**
     * Adapter that reads mListViews directly, so the list must be filled before setAdapter is
     * called in initView.
     */
    private PassengerAddPagerAdapter mPassengerAddPagerAdapter = null; // 滑动适配器
    /**
     * Filled in initView in a fixed order, trip page first and passenger page second. That order
     * is what makes the TAB_ITEM_* constants valid page indexes.
     */
    private List<View> mListViews = null; // 各个页卡

    /**
     * Page view helpers whose public edit fields this activity reads and writes directly, both
     * when loading and when saving.
     */
    private PageViewOrder mPageViewOrder = null; // 页卡视图—行程信息
    private PageViewPassenger mPageViewPassenger = null; // 页卡视图—乘客信息

    /**
     * Guards that keep a page's initView from running twice. initView sets both flags to true
     * after initialising both pages, so the lazy branch in onPageSelected does not call initView
     * again.
     */
    private boolean mIsInitOrder = false; // 页卡控件初始化是否完成—行程信息
    private boolean mIsInitPassenger = false; // 页卡控件初始化是否完成—乘客信息
    
    /** 返回结果是否需要刷新列表 */
    private boolean mIsResultRefresh = false;

    /**
     * 控件点击事件
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Drops a quick second tap, so one double tap cannot start two save tasks or finish
            // the screen twice.
            if (MyClickUtils.isFastDoubleClick()) {
                return;
            }
            int id = arg0.getId();
            if (id == mBack.getId()) {// 点击返回按钮
                exitView();
            } else if (id == mSave.getId()) {// 保存按钮
                // On failure validate already shows the message and switches to the page with the
                // problem field. A new EditTask is built for each save because an AsyncTask
                // instance can run only once.
                if (validate()) {
                    new EditTask().execute();
                }
            }
        }
    };

    /**
     * 页卡适配器
     */
    private class PassengerAddPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Always two pages, the ones added in initView.
            return mListViews.size();
        }

        /**
         * Adds the prebuilt page view itself and returns that view as the page key, which
         * isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        /**
         * Takes the view off the pager. With the offscreen limit set to the page count in
         * initView, neither page falls outside the kept range while swiping.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * @Fields mTabItemClickListener : Tab点击事件
     */
    private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Maps the tapped title to its page index. setCurrentItem fires onPageSelected when
            // the page changes, and that updates the tab highlight.
            int id = arg0.getId();
            if (mTabOrder.getId() == id) {
                mViewPager.setCurrentItem(TAB_ITEM_ORDER);
            } else if (mTabPassenger.getId() == id) {
                mViewPager.setCurrentItem(TAB_ITEM_PASSENGER);
            }
        }
    };

    /**
     * 页面切换监听器
     */
    private class PagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Highlights the matching tab and, on first selection only, binds that page's click
            // listener through its initView.
            if (arg0 == TAB_ITEM_ORDER) {
                setTabItemState(mTabOrder);
                if (!mIsInitOrder) {
                    mPageViewOrder.initView(mPageViewOrderClickListener);
                    mIsInitOrder = true;
                }
            } else if (TAB_ITEM_PASSENGER == arg0) {// 乘客信息
                setTabItemState(mTabPassenger);
                if (!mIsInitPassenger) {
                    mPageViewPassenger.initView(mPageViewPassengerClickListener);
                    mIsInitPassenger = true;
                }
            }
        }
    }

    /**
     * 子视图Page1：事件监听器—行程信息
     */
    private View.OnClickListener mPageViewOrderClickListener = new View.OnClickListener() {
        // Click handling for the trip page. Each field starts a picker under its own request code,
        // and onActivityResult writes the answer back.
        @Override
        public void onClick(View arg0) {
            if (MyClickUtils.isFastDoubleClick()) {
                return;
            }
            int id = arg0.getId();
            // The order picker returns "id name" text. onActivityResult splits it and prefills
            // stations and time from the order details.
            if (mPageViewOrder.mEdtOrderName.getId() == id) {
                Intent intent = new Intent(mContext, OrderDicListActivity.class);
                startActivityForResult(intent, REQ_CODE_ORDER);
            } else if (mPageViewOrder.mEdtStartStation.getId() == id) {
                String orderId = mPageViewOrder.mEdtOrderId.getText().toString();
                if (MyText.strIsNullOrEmpty(orderId)) {
                    MyMsg.toastS("请先选择班次名称");
                } else {
                    Intent intent = new Intent(mContext, RouteListActivity.class);
                    intent.putExtra("id", orderId);
                    startActivityForResult(intent, REQ_CODE_START_STATION);
                }
            } else if (mPageViewOrder.mEdtEndStation.getId() == id) {
                String orderId = mPageViewOrder.mEdtOrderId.getText().toString();
                if (MyText.strIsNullOrEmpty(orderId)) {
                    MyMsg.toastS("请先选择班次名称");
                } else {
                    Intent intent = new Intent(mContext, RouteListActivity.class);
                    intent.putExtra("id", orderId);
                    startActivityForResult(intent, REQ_CODE_END_STATION);
                }
            } else if (mPageViewOrder.mEdtOrderDate.getId() == id) {// 发车日期
                startActivityForResult(new Intent(mContext, DateTimeYearActivity.class), REQ_CODE_ORDER_DATE);
            } else if (mPageViewOrder.mEdtOrderTime.getId() == id) {// 发车时间
                startActivityForResult(new Intent(mContext, DateTimeHourActivity.class), REQ_CODE_ORDER_TIME);
            } else if (mPageViewOrder.mEdtSuiteName.getId() == id) {// 随车人员
                startActivityForResult(new Intent(mContext, SuiteDicListActivity.class), REQ_CODE_SUITE);
            }
        }
    };

    /**
     * 子视图Page2：事件监听器—乘客信息
     */
    private View.OnClickListener mPageViewPassengerClickListener = new View.OnClickListener() {
        // Click handling for the passenger page, in the same request-code pattern as the trip
        // page.
        @Override
        public void onClick(View arg0) {
            if (MyClickUtils.isFastDoubleClick()) {
                return;
            }
            int id = arg0.getId();
            if (mPageViewPassenger.mEdtCardId.getId() == id) {// 身份证号码
                Intent intent = new Intent(mContext, CardIdActivity.class);
                // Passes the current card id so the card entry screen can start from it; the
                // result comes back under the "cardid" extra.
                intent.putExtra("cardid", mPageViewPassenger.mEdtCardId.getText().toString());
                startActivityForResult(intent, REQ_CODE_CARDID);
            } else if (mPageViewPassenger.mEdtNation.getId() == id) {// 民族
                // DicListActivity is one generic dictionary picker; the "table" extra selects the
                // list and "title" labels it. The same pattern serves sex, nationality and card
                // type below.
                Intent intent = new Intent(mContext, DicListActivity.class);
                intent.putExtra("table", "T_Nation");
                intent.putExtra("title", "民族");
                startActivityForResult(intent, REQ_CODE_NATION);
            } else if (mPageViewPassenger.mPhoto.getId() == id) {// 拍照
                // The same photo view either takes a new photo or deletes the current one,
                // depending on whether the delete control is shown.
                shootOrDelete();
            } else if (mPageViewPassenger.mReadCardId.getId() == id) {// 自动读取身份证按钮
                try {
                    // Implicit intent with a custom action. startActivityForResult throws when no
                    // installed app handles it, and the catch turns that into an information
                    // message.
                    Intent intentReadCard = new Intent("com.braroria.action.CVR");
                    startActivityForResult(intentReadCard, REQ_CODE_READCARD);
                } catch (Exception e) {
                    MyMsg.info(mContext, "未安装读卡器");
                }
            } else if (mPageViewPassenger.mEdtSex.getId() == id) {// 性别
                Intent intent = new Intent(mContext, DicListActivity.class);
                intent.putExtra("table", "T_Sex");
                intent.putExtra("title", "性别");
                startActivityForResult(intent, REQ_CODE_SEX);
            } else if (mPageViewPassenger.mEdtBirthDate.getId() == id) {// 出生年月
                // Reuses the date picker used for the departure date; only the request code routes
                // the result to the birth date field.
                startActivityForResult(new Intent(mContext, DateTimeYearActivity.class), REQ_CODE_BIRTH_DATE);
            } else if (mPageViewPassenger.mEdtNationality.getId() == id) {// 国籍
                Intent intent = new Intent(mContext, DicListActivity.class);
                intent.putExtra("table", "T_Country");
                intent.putExtra("title", "国籍");
                startActivityForResult(intent, REQ_CODE_NATIONALITY);
            } else if (mPageViewPassenger.mEdtCardType.getId() == id) {// 证件类型
                Intent intent = new Intent(mContext, DicListActivity.class);
                intent.putExtra("table", "T_CardType_Foreign");
                intent.putExtra("title", "证件类型");
                startActivityForResult(intent, REQ_CODE_CARDTYPE_FOREIGN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_add);

        // mObj must exist before initView and initData, because initData loads the record through
        // it.
        mObj = new Passenger();
        mContext = this;
        // The intent must carry an "id" extra. getExtras() returns null when the intent has no
        // extras at all, so this line needs at least one.
        mPassengerId = this.getIntent().getExtras().getString("id");
        // initView creates and initialises both pages before initData writes the loaded values
        // into their fields.
        initView();
        initData();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is routed through exitView so the result code reports whether a save succeeded.
        // Returning true consumes the key; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitView();
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers are applied. A cancelled picker leaves every field as it was.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_CODE_ORDER: // 行程名称
                    String value = data.getExtras().getString("value");
                    // The picker value is split with the MyText helpers into the leading order id
                    // and the trailing order name.
                    String orderId = MyText.getBeforeSpaceStr(value);
                    String orderName = MyText.getAfterSpaceStr(value);
                    // Order details supply default stations and start time. Choosing an order
                    // overwrites any stations or time picked earlier.
                    OrderInfo info = new Order().getOrderDetail(orderId);
                    mPageViewOrder.mEdtOrderId.setText(orderId);
                    mPageViewOrder.mEdtOrderName.setText(orderName);
                    // Stations are stored as "id name", the same form initData builds and EditTask
                    // reduces to its id part.
                    mPageViewOrder.mEdtStartStation.setText(info.getOrder_Start_ID() + " " + info.getOrder_Start_Name());
                    mPageViewOrder.mEdtEndStation.setText(info.getOrder_End_ID() + " " + info.getOrder_End_Name());
                    mPageViewOrder.mEdtOrderTime.setText(TextFormat.getStartTime(info.getOrder_Start_Time()));
                    break;
                case REQ_CODE_START_STATION: // 始发站
                    mPageViewOrder.mEdtStartStation.setText(data.getExtras().getString("value"));
                    break;
                case REQ_CODE_END_STATION: // 目的站
                    mPageViewOrder.mEdtEndStation.setText(data.getExtras().getString("value"));
                    break;
                case REQ_CODE_CARDID: // 身份证号码
                    String cardId = data.getExtras().getString("cardid");
                    mPageViewPassenger.mEdtCardId.setText(cardId);
                    // The first six characters of the card number are looked up as a region to
                    // prefill the address. substring(0, 6) needs a returned number at least six
                    // characters long.
                    mPageViewPassenger.mEdtRegionAddress.setText(TextFormat.getRegionNameById(cardId.substring(0, 6)));
                    break;
                case REQ_CODE_NATION: // 民族
                    mPageViewPassenger.mEdtNation.setText(data.getExtras().getString("value"));
                    break;
                case REQ_CODE_CAMERA: // 拍照
                    // The camera screen answers with the "src" path it was given. The photo is
                    // copied to the record's fixed destination and the temporary file is removed.
                    // The preview is decoded from the copy.
                    if (data.hasExtra("src")) {
                        String src = data.getStringExtra("src");
                        String des = mObj.getPhotoDestinationPathFile();
                        MyFile.copyFile(src, des);
                        MyFile.deleteFile(src);
                        mPageViewPassenger.mPhoto.setImageBitmap(BitmapFactory.decodeFile(des));
                        // The visible delete control is how validate and shootOrDelete know that a
                        // photo is present.
                        mPageViewPassenger.mDeletePhoto.setVisibility(View.VISIBLE);
                    }
                    break;
                case REQ_CODE_READCARD: // 自动读取身份证按钮
                    String idcardJson = data.getStringExtra("idcard");
                    // A null or blank JSON payload is ignored, and all fields are left unchanged.
                    if (idcardJson != null && idcardJson.trim().length() > 0) {
                        Gson gson = new Gson();
                        IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
                        if (idcard != null) {
                            mPageViewPassenger.mEdtCardId.setText(idcard.id);
                            mPageViewPassenger.mEdtName.setText(idcard.name);
                            // Nation is written in the same "code name" form the nation picker
                            // returns, so EditTask can take its code the same way.
                            mPageViewPassenger.mEdtNation.setText(idcard.nationCode + " " + idcard.nation);
                            mPageViewPassenger.mEdtRegionAddress.setText(idcard.address);

                            // Card validity dates and issuing office are not shown on screen. In
                            // this activity they are set only here, and EditTask copies them into
                            // the saved record.
                            mPageViewPassenger.mCardIdStartDate = idcard.startDate;
                            mPageViewPassenger.mCardIdEndDate = idcard.endDate;
                            mPageViewPassenger.mCardIdSendOrg = idcard.organ;

                            // The card photo is decoded for the preview before it is moved,
                            // because after the move the source path no longer holds the file.
                            if (MyFile.isExistFile(idcard.photoPath)) {
                                mPageViewPassenger.mPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
                                MyFile.moveFile(idcard.photoPath, mObj.getPhotoDestinationPathFile());
                                mPageViewPassenger.mDeletePhoto.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case REQ_CODE_ORDER_DATE: // 发车日期
                    mPageViewOrder.mEdtOrderDate.setText(data.getExtras().getString("date"));
                    break;
                case REQ_CODE_ORDER_TIME: // 发车时间
                    // For a returned value such as "08:30", the colon becomes 点 and 分 is appended,
                    // giving "08点30分". EditTask strips both characters when saving, storing
                    // "0830".
                    mPageViewOrder.mEdtOrderTime
                            .setText(data.getExtras().getString("date").replace(":", "点") + "分");
                    break;
                case REQ_CODE_SEX: // 性别
                    mPageViewPassenger.mEdtSex.setText(data.getExtras().getString("value"));
                    break;
                case REQ_CODE_BIRTH_DATE: // 出生年月
                    mPageViewPassenger.mEdtBirthDate.setText(data.getExtras().getString("date"));
                    break;
                case REQ_CODE_NATIONALITY: // 国籍
                    mPageViewPassenger.mEdtNationality.setText(data.getExtras().getString("value"));
                    break;
                case REQ_CODE_CARDTYPE_FOREIGN: // 证件类型
                    mPageViewPassenger.mEdtCardType.setText(data.getExtras().getString("value"));
                    break;
                case REQ_CODE_SUITE: // 随车人员
                    // The value is split into name and phone, both shown on the trip page.
                    String suite = data.getExtras().getString("value");
                    String name = MyText.getBeforeSpaceStr(suite);
                    String tel = MyText.getAfterSpaceStr(suite);
                    mPageViewOrder.mEdtSuiteName.setText(name);
                    mPageViewOrder.mEdtSuiteTel.setText(tel);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mBack = (Button) findViewById(R.id.btnBack);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        // The title bar's right-hand button is reused as the save button.
        mSave = (Button) findViewById(R.id.btnMore);

        mBack.setOnClickListener(mOnClickListener);

        mTitle.setText(R.string.title_activity_passenger_edit);

        mSave.setText(R.string.btn_title_save);
        mSave.setOnClickListener(mOnClickListener);

        mTabOrder = (TextView) findViewById(R.id.tvPage1);
        mTabPassenger = (TextView) findViewById(R.id.tvPage2);

        mTabViewOrder = findViewById(R.id.vPage1);
        mTabViewPassenger = findViewById(R.id.vPage2);

        mTabOrder.setOnClickListener(mTabItemClickListener);
        mTabPassenger.setOnClickListener(mTabItemClickListener);

        mListViews = new ArrayList<View>();

        // Pages are added in the order the TAB_ITEM_* indexes expect.
        mPageViewOrder = new PageViewOrder(this);// 页卡视图—行程信息
        mListViews.add(mPageViewOrder.getView());
        mPageViewPassenger = new PageViewPassenger(this);// 页卡视图—乘客信息
        mListViews.add(mPageViewPassenger.getView());

        mPassengerAddPagerAdapter = new PassengerAddPagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The limit equals the page count, so both pages stay attached and keep their entered
        // values while the user swipes.
        mViewPager.setOffscreenPageLimit(mListViews.size());
        mViewPager.setAdapter(mPassengerAddPagerAdapter);
        mViewPager.setOnPageChangeListener(new PagerChangeListener());

        // mIsEdit is set before the page's initView runs, so the flag is already in place when the
        // page initialises.
        mPageViewOrder.mIsEdit = true;
        // Both pages are initialised here, not lazily, because initData fills fields on both pages
        // right after this and validate reads both.
        mPageViewOrder.initView(mPageViewOrderClickListener);// 初始化行程信息
        mIsInitOrder = true;

        // The pager starts on page 0 without calling onPageSelected, so the first highlight is set
        // by hand.
        setTabItemState(mTabOrder);// 设置tab项的选中状态

        mPageViewPassenger.mIsEdit = true;
        mPageViewPassenger.initView(mPageViewPassengerClickListener);// 初始化乘客信息
        mIsInitPassenger = true;

    }

    /**
     * 退出界面
     */
    private void exitView() {
        // Reports RESULT_OK only if at least one save succeeded while the screen was open, and
        // sends no data back.
        setResult(mIsResultRefresh ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        finish();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // If the record cannot be loaded, the form stays empty and validation will demand every
        // field.
        PassengerInfo info = mObj.getPassengerDetail(mPassengerId);
        if (info != null) {
            mPageViewOrder.mEdtOrderId.setText(info.getOrderId());
            // Order name and station names are looked up from the stored codes to rebuild the
            // "code name" display text that EditTask later splits.
            mPageViewOrder.mEdtOrderName.setText(TextFormat.getOrderSimpleName(info.getOrderId()));
            mPageViewOrder.mEdtStartStation
                    .setText(info.getStation_Start() + " " + TextFormat.getStationName(info.getStation_Start()));
            mPageViewOrder.mEdtEndStation
                    .setText(info.getStation_Dest() + " " + TextFormat.getStationName(info.getStation_Dest()));
            // Stored dates are converted with MyDateTime.toLong for display; EditTask converts
            // them back with toShort.
            mPageViewOrder.mEdtOrderDate.setText(MyDateTime.toLong(info.getOrder_Date()));
            mPageViewOrder.mEdtOrderTime.setText(TextFormat.getStartTime(info.getOrder_Time()));
            mPageViewOrder.mEdtCarNum.setText(info.getCarNum());
            mPageViewOrder.mEdtSuiteName.setText(info.getSuite_Name());
            mPageViewOrder.mEdtSuiteTel.setText(info.getSuite_Tel());

            // "0" selects the first radio button and fills the resident card fields, and "1"
            // selects the second and fills the foreign-passport fields. Any other value leaves
            // both the radio group and these fields untouched.
            if ("0".equals(info.getIsForeign())) {// 中国人
                ((RadioButton) mPageViewPassenger.mRbtPersonType.getChildAt(0)).setChecked(true);
                mPageViewPassenger.mEdtCardId.setText(info.getCardId());
                mPageViewPassenger.mEdtName.setText(info.getName());
                mPageViewPassenger.mEdtNation.setText(info.getNation() + " "
                        + TextFormat.getDicName(info.getNation(), "T_Nation"));
                mPageViewPassenger.mEdtRegionAddress.setText(info.getRegion_Address());
            } else if ("1".equals(info.getIsForeign())) {// 外国人
                ((RadioButton) mPageViewPassenger.mRbtPersonType.getChildAt(1)).setChecked(true);
                mPageViewPassenger.mEdtFirstName.setText(info.getFirstName());
                mPageViewPassenger.mEdtSecondName.setText(info.getSecondName());
                mPageViewPassenger.mEdtSex
                        .setText(info.getSex() + " " + TextFormat.getDicName(info.getSex(), "T_Sex"));
                mPageViewPassenger.mEdtBirthDate.setText(MyDateTime.toLong(info.getBirthDate()));
                mPageViewPassenger.mEdtNationality.setText(
                        info.getNationality() + " " + TextFormat.getDicName(info.getNationality(), "T_Country"));
                mPageViewPassenger.mEdtCardType
                        .setText(info.getCardType() + " " + TextFormat.getDicName(info.getCardType(), "T_CardType_Foreign"));
                mPageViewPassenger.mEdtCardNum.setText(info.getCardNum());
            }
            // The preview is reset to the default image first, so an empty result from getPhoto
            // leaves a placeholder shown. getIsUpload() must not be null, because equals is called
            // on it.
            mPageViewPassenger.mPhoto.setImageResource(R.drawable.photo_default);
            Bitmap bt = mObj.getPhoto(info.getId(),info.getIsUpload().equals("1"));
            // Only a bitmap with positive height counts as a photo, and only then is the delete
            // control shown, which marks the photo as present.
            if (bt != null && bt.getHeight() > 0) {
                mPageViewPassenger.mPhoto.setImageBitmap(bt);
                mPageViewPassenger.mDeletePhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 验证数据有效性
     */
    private boolean validate() {
        // Checks run in a fixed order, and only the first failure is reported. Trip fields are
        // checked first and then passenger fields for the chosen person type; each failure
        // switches to the page that holds the field.
        boolean validate = true;
        String msg = "";
        if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtOrderId.getText().toString())) {
            msg = "请选择班次";
            validate = false;
        } else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtStartStation.getText().toString())) {
            msg = "请选择乘车站";
            validate = false;
        } else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtEndStation.getText().toString())) {
            msg = "请选择目的站";
            validate = false;
        }  else if (mPageViewOrder.mEdtStartStation.getText().toString().equals(mPageViewOrder.mEdtEndStation.getText().toString())) {
            msg = "乘车站与目的站不能相同";
            validate = false;
        } else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtOrderDate.getText().toString())) {
            msg = "请选择发车日期";
            validate = false;
        } else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtOrderTime.getText().toString())) {
            msg = "请选择发车时间";
            validate = false;
        }else if (MyText.strIsNullOrEmpty(mPageViewOrder.mEdtSuiteName.getText().toString())) {
            msg = "请选择随车人员";
            validate = false;
        }

        if (!validate) {
            mViewPager.setCurrentItem(TAB_ITEM_ORDER);
            MyMsg.toastS(msg);
        } else {
            // For residents, a photo counts as present only while the delete control is visible.
            if (mPageViewPassenger.getPersonType() == PageViewPassenger.PERSON_TYPE_LOCAL) {// 中国人
                if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtCardId.getText().toString())) {
                    msg = "请填写身份证号码";
                    validate = false;
                } else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtName.getText().toString())) {
                    msg = "请填写姓名";
                    validate = false;
                } else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtNation.getText().toString())) {
                    msg = "请选择民族";
                    validate = false;
                } else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtRegionAddress.getText().toString())) {
                    msg = "请填写户籍地详址";
                    validate = false;
                } else if (mPageViewPassenger.mDeletePhoto.getVisibility() != View.VISIBLE) {
                    msg = "乘客照片不能为空";
                    validate = false;
                }

                if (!validate) {
                    mViewPager.setCurrentItem(TAB_ITEM_PASSENGER);
                    MyMsg.toastS(msg);
                    // Returns at once so the toast and the page switch from this block are not
                    // followed by the foreign checks.
                    return validate;
                }
            }

            // Foreign names and card number are rejected if they contain Chinese characters,
            // because EditTask saves them uppercased as Latin text.
            if (mPageViewPassenger.getPersonType() == PageViewPassenger.PERSON_TYPE_FOREIGN) {// 外国人
                if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtFirstName.getText().toString())) {
                    msg = "请填写英文姓";
                    validate = false;
                } else if (MyText.containChinese(mPageViewPassenger.mEdtFirstName.getText().toString())) {
                    msg = "英文姓不能填写汉字";
                    validate = false;
                } else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtSecondName.getText().toString())) {
                    msg = "请填写英文名";
                    validate = false;
                } else if (MyText.containChinese(mPageViewPassenger.mEdtSecondName.getText().toString())) {
                    msg = "英文名不能填写汉字";
                    validate = false;
                } else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtSex.getText().toString())) {
                    msg = "请选择性别";
                    validate = false;
                } else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtBirthDate.getText().toString())) {
                    msg = "请选择出生日期";
                    validate = false;
                } else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtNationality.getText().toString())) {
                    msg = "请选择国籍";
                    validate = false;
                } else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtCardType.getText().toString())) {
                    msg = "请选择证件类型";
                    validate = false;
                } else if (MyText.strIsNullOrEmpty(mPageViewPassenger.mEdtCardNum.getText().toString())) {
                    msg = "请填写证件号码";
                    validate = false;
                } else if (MyText.containChinese(mPageViewPassenger.mEdtCardNum.getText().toString())) {
                    msg = "证件号码不能填写汉字";
                    validate = false;
                } else if (mPageViewPassenger.mDeletePhoto.getVisibility() != View.VISIBLE) {
                    msg = "乘客照片不能为空";
                    validate = false;
                }

                if (!validate) {
                    mViewPager.setCurrentItem(TAB_ITEM_PASSENGER);
                    MyMsg.toastS(msg);
                }
            }
        }

        // True only when every trip check passes and every check for the chosen person type
        // passes. If getPersonType matches neither constant, only the trip checks apply.
        return validate;
    }

    /**
     * 保存数据
     */
    private final class EditTask extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog is created in the constructor on the UI thread. onPreExecute builds info from
         * the views, also on the UI thread. doInBackground only saves, and onPostExecute reports
         * the result.
         */
        private MyProgressDlg progress = null;
        private PassengerInfo info = null;
        private boolean resultEdit = false;

        public EditTask() {
            progress = new MyProgressDlg(mContext, "");
        }

        @Override
        protected void onPreExecute() {
            progress.setMessage("正在保存信息...");
            progress.show();

            info = new PassengerInfo();
            // Reuses the loaded passenger id, so the save updates this record rather than adding a
            // new one.
            String id = mPassengerId;
            String orderId = mPageViewOrder.mEdtOrderId.getText().toString();
            String companyNum = MySharedPreferences.getString("company_id");
            // The car number comes from Setting().getCarDetail(), not from the car number field
            // that initData filled.
            String carNum = new Setting().getCarDetail().getCarCode();
            // This is the same fixed destination file that the camera and card reader write and
            // that deletePhoto removes.
            String photoPath = mObj.getPhotoDestinationPathFile();
            info.setId(id);
            info.setOrderId(orderId);
            info.setCompanyNum(companyNum);
            info.setCarNum(carNum);
            info.setPhoto_Path(photoPath);

            // Only the code part of each "code name" station field is saved.
            String stationStart = MyText.getBeforeSpaceStr(mPageViewOrder.mEdtStartStation.getText().toString());
            String stationEnd = MyText.getBeforeSpaceStr(mPageViewOrder.mEdtEndStation.getText().toString());
            String orderDate = MyDateTime.toShort(mPageViewOrder.mEdtOrderDate.getText().toString());
            // Reverses the display format: "08点30分" becomes "0830".
            String orderTime = mPageViewOrder.mEdtOrderTime.getText().toString().replace("点", "").replace("分", "");
            String suiteName = mPageViewOrder.mEdtSuiteName.getText().toString();
            String suiteTel = mPageViewOrder.mEdtSuiteTel.getText().toString();
            info.setStation_Start(stationStart);
            info.setStation_Dest(stationEnd);
            info.setOrder_Date(orderDate);
            info.setOrder_Time(orderTime);
            info.setSuite_Name(suiteName);
            info.setSuite_Tel(suiteTel);

            String regTime = MyDateTime.getNowShort(true);
            // The run time to the destination is looked up from the order id and the destination
            // station code.
            String timeSpanDest = new Station().getRunTime(orderId, stationEnd);
            info.setReg_Time(regTime);
            info.setTimeSpan_Dest(timeSpanDest);

            if (mPageViewPassenger.getPersonType() == PageViewPassenger.PERSON_TYPE_LOCAL) {// 中国人
                String isForeign = "0";
                String cardId = mPageViewPassenger.mEdtCardId.getText().toString();
                String name = mPageViewPassenger.mEdtName.getText().toString();
                // A pinyin form of the name is saved alongside the name itself.
                String namePY = MyPinYin.ToPinYin(name);

                // 从身份证获取
                MyIDCard.ParseResult cardInfo = MyIDCard.parser(cardId);
                String sex = MyText.getBeforeSpaceStr(cardInfo.sex);
                String nation = MyText.getBeforeSpaceStr(mPageViewPassenger.mEdtNation.getText().toString());
                String birthDate = cardInfo.birthday;
                String region = cardInfo.region;
                String regionAddress = mPageViewPassenger.mEdtRegionAddress.getText().toString();

                // 身份证校验信息
                String cardIdStartDate = mPageViewPassenger.mCardIdStartDate;
                String cardIdEndDate = mPageViewPassenger.mCardIdEndDate;
                String cardIdSendOrg = mPageViewPassenger.mCardIdSendOrg;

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

            if (mPageViewPassenger.getPersonType() == PageViewPassenger.PERSON_TYPE_FOREIGN) {// 外国人
                String isForeign = "1";

                String sex = MyText.getBeforeSpaceStr(mPageViewPassenger.mEdtSex.getText().toString());
                String birthDate = MyDateTime.toShort(mPageViewPassenger.mEdtBirthDate.getText().toString());
                // Names and card number are saved in upper case whatever case was typed.
                String firstName = mPageViewPassenger.mEdtFirstName.getText().toString().toUpperCase();
                String secondName = mPageViewPassenger.mEdtSecondName.getText().toString().toUpperCase();
                String nationality = MyText.getBeforeSpaceStr(mPageViewPassenger.mEdtNationality.getText().toString());
                String cardType = MyText.getBeforeSpaceStr(mPageViewPassenger.mEdtCardType.getText().toString());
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

        @Override
        protected Void doInBackground(Void... params) {
            // Only the save runs off the UI thread; every view read happened in onPreExecute.
            resultEdit = mObj.editPassengerInfo(info);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The message from mObj is shown whether the save succeeded or failed. The screen
            // stays open, and only success sets the refresh flag that exitView later reports.
            progress.close();
            progress = null;
            if (resultEdit) {
                mIsResultRefresh = true;
            }
            MyMsg.toastS(mObj.getMsg());
            info = null;
        }
    }

    /**
     * 拍摄或删除
     */
    private void shootOrDelete() {
        // Only GONE means there is no photo yet. Any other visibility of the delete control leads
        // to the delete path.
        if (View.GONE == mPageViewPassenger.mDeletePhoto.getVisibility()) {
            shootPhoto();
        } else {
            deletePhoto();
        }
    }

    /**
     * 拍摄
     */
    private void shootPhoto() {
        // Needs external storage. The old temporary file is deleted first so that a file left from
        // an earlier attempt is not taken as the new photo.
        if (!MyDevice.isHasSD()) {
            MyMsg.info(this, "请插入存储卡");
        } else {
            String tempPhoto = mObj.getPhotoTempPathFile();
            MyFile.deleteFile(tempPhoto);
            Intent intent = new Intent(mContext, MyCameraPic.class);
            intent.putExtra("src", tempPhoto);
            startActivityForResult(intent, REQ_CODE_CAMERA);
        }
    }

    /**
     * 删除
     */
    private void deletePhoto() {
        // Only the confirm handler deletes; the other button does nothing.
        MyMsg.confirm(mContext, "确定要删除照片吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPageViewPassenger.mPhoto.setImageResource(R.drawable.bg_photo_normal);
                // Deleting the destination file and hiding the delete control together mark the
                // photo as absent, so validate will then ask for a new one.
                MyFile.deleteFile(mObj.getPhotoDestinationPathFile());
                mPageViewPassenger.mDeletePhoto.setVisibility(View.GONE);
            }
        }, null, "否", "是");
    }

    /**
     * 设置tab项的选中状态
     * 
     * @param v
     *            选中的tab
     */
    private void setTabItemState(TextView v) {
        // All four tab views are cleared first, then the pair matching the given view is selected.
        // A view matching neither tab leaves nothing selected.
        mTabOrder.setSelected(false);
        mTabPassenger.setSelected(false);
        mTabViewOrder.setSelected(false);
        mTabViewPassenger.setSelected(false);
        if (mTabOrder.getId() == v.getId()) {
            mTabOrder.setSelected(true);
            mTabViewOrder.setSelected(true);
        } else if (mTabPassenger.getId() == v.getId()) {
            mTabPassenger.setSelected(true);
            mTabViewPassenger.setSelected(true);
        }
    }

}
