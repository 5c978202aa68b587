/*
 * Lets the user add a stop to an order's route. The user picks an order and a station from two
 * list screens and types a run time in hours and minutes. After the input passes validation, a
 * background task saves it as a StationInfo through Station.addRouteInfo. Each change to the order
 * id reloads the sliding drawer's list with that order's detail rows. On exit the caller gets the
 * number of successful saves, plus RESULT_OK once at least one save has succeeded.
 */
package com.braroria.hpt.ui.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.common.OrderDicListActivity;
import com.braroria.hpt.common.StationDicListActivity;
import com.braroria.hpt.impl.Order;
import com.braroria.hpt.impl.Station;
import com.braroria.hpt.model.StationInfo;
import com.braroria.hpt.ui.order.OrderSlidingListAdapter;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyPinYin;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.widgets.MyHintEditText;

import java.util.List;
import java.util.Map;

/**
 * 功能：站点添加
 */
public class StationAddActivity extends Activity {

    /**
     * Request codes that onActivityResult uses to tell whether the returned value is an order pick
     * or a station pick.
     */
    private static final int REQ_CODE_ORDER = 1;
    private static final int REQ_CODE_STATION = 2;
    private Context mContext;
    private Station mStationObj;
    private Order mOrderObj;
    private Button mBack;
    private TextView mTitle;
    private Button mSave;
    private EditText mEdtOrderId;
    private MyHintEditText mEdtOrderName;
    private EditText mEdtStationName;
    private EditText mEdtOrder_RunTime_Hour;
    private EditText mEdtOrder_RunTime_Minuter;
    private SlidingDrawer mDrawer;
    private Button mDrawerHandle;
    private ScrollView mContent;
    private ListView mListView;

    private List<Map<String, String>> mListViewData;
    private OrderSlidingListAdapter mListViewAdapter;
    /**
     * Becomes true after the first successful save and is never reset, so exitView then reports
     * RESULT_OK instead of RESULT_CANCELED.
     */
    private boolean mIsResultRefresh = false;
    /**
     * Counts successful saves in this screen's lifetime; exitView returns it to the caller as the
     * "rownum" extra.
     */
    private int mAddCount = 0;
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks for which MyClickUtils.isFastDoubleClick returns true are ignored, so a quick
            // double tap cannot start two saves or open two pickers.
            if (!MyClickUtils.isFastDoubleClick()) {
                int id = v.getId();
                if (id == mBack.getId()) {
                    exitView();
                } else if (id == mSave.getId()) {
                    // AddTask starts only after validation, because its onPreExecute parses the
                    // hour and minute fields and expects them to be filled.
                    if (validate())
                        new AddTask().execute();
                } else if (id == mEdtOrderName.getId()) {
                    Intent intent = new Intent(mContext,
                            OrderDicListActivity.class);
                    startActivityForResult(intent, REQ_CODE_ORDER);
                } else if (id == mEdtStationName.getId()) {
                    Intent intent = new Intent(mContext,
                            StationDicListActivity.class);
                    startActivityForResult(intent, REQ_CODE_STATION);
                }
            }
        }
    };
    private final TextWatcher mOrderIdTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Fires on every change to the order id, including the setText calls in onCreate,
            // onActivityResult and AddTask.onPostExecute, so each of those reloads the drawer
            // list.
            loadListView();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private final SlidingDrawer.OnDrawerOpenListener mDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
        @Override
        public void onDrawerOpened() {
            // The form is hidden while the drawer is open so the list does not show over it.
            mContent.setVisibility(View.INVISIBLE);
        }
    };
    private final SlidingDrawer.OnDrawerCloseListener mDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
        @Override
        public void onDrawerClosed() {
            // Scrolls the list back to its first row on close, so the next open starts at the top.
            mListView.setSelectionFromTop(0, 0);
            mContent.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_add);

        mStationObj = new Station();
        mOrderObj = new Order();
        mContext = this;
        initView();

        // When started with an "id" extra, the order is prefilled. Because initView has already
        // attached the text watcher, setting the id here also loads that order's list.
        if (getIntent() != null && getIntent().hasExtra("id")) {
            mEdtOrderId.setText(getIntent().getExtras().getString("id"));
            mEdtOrderName.setText(getIntent().getExtras().getString("name"));
            mDrawerHandle
                    .setText(mEdtOrderName.getText() + " " + "行程");
            mEdtOrderName.setIsDetail(true);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up through exitView, so the result and count are always set
        // before the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitView();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_CODE_ORDER:
                    // The picked order arrives as one string. MyText.getBeforeSpaceStr fills the
                    // id field and getAfterSpaceStr fills the name, and setting the id reloads the
                    // list.
                    String value = data.getExtras().getString("value");
                    mEdtOrderId.setText(MyText.getBeforeSpaceStr(value));
                    mEdtOrderName.setText(MyText.getAfterSpaceStr(value));
                    mDrawerHandle
                            .setText(mEdtOrderName.getText() + " " + "行程");
                    break;
                case REQ_CODE_STATION:
                    // The station value is kept whole here. AddTask later splits it into route id
                    // and route name with the same before-space and after-space helpers.
                    mEdtStationName
                            .setText(data.getExtras().getString("value"));
                    break;
                default:
                    break;
            }
        }

    }

    private void initView() {
        mBack = (Button) findViewById(R.id.btnBack);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mSave = (Button) findViewById(R.id.btnMore);
        mBack.setOnClickListener(mOnClickListener);
        mTitle.setText(R.string.title_activity_station_add);
        mSave.setText(R.string.btn_title_save);
        mSave.setOnClickListener(mOnClickListener);
        // 内容
        mEdtOrderId = (EditText) findViewById(R.id.edtOrderId);
        mEdtOrderName = (MyHintEditText) findViewById(R.id.edtOrderName);
        mEdtStationName = (EditText) findViewById(R.id.edtStationName);
        mEdtOrder_RunTime_Hour = (EditText) findViewById(R.id.edtRunTimeHour);
        mEdtOrder_RunTime_Minuter = (EditText) findViewById(R.id.edtRunTimeMinuter);
        mEdtOrderId.addTextChangedListener(mOrderIdTextWatcher);
        mEdtOrderName.setOnClickListener(mOnClickListener);
        mEdtStationName.setOnClickListener(mOnClickListener);
        // Run time starts at 0 hours and 0 minutes, which validate rejects until at least one of
        // them is nonzero.
        mEdtOrder_RunTime_Hour.setText("0");
        mEdtOrder_RunTime_Minuter.setText("0");
        // Listview
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setFastScrollEnabled(false);
        // 隐藏抽屉
        mDrawer = (SlidingDrawer) findViewById(R.id.sdContent);
        mDrawerHandle = (Button) findViewById(R.id.btnDrawerHandle);
        mContent = (ScrollView) findViewById(R.id.svInfo);
        mDrawer.setOnDrawerOpenListener(mDrawerOpenListener);
        mDrawer.setOnDrawerCloseListener(mDrawerCloseListener);
        mDrawerHandle.setText("班次行程");

        mContent.smoothScrollTo(0, 20);
    }

    private void exitView() {
        Intent intent = new Intent();
        intent.putExtra("rownum", mAddCount);
        // The intent always carries "rownum", even when the result code is RESULT_CANCELED.
        setResult(mIsResultRefresh ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        finish();
    }

    private boolean validate() {
        // Checks run in order and stop at the first failure, whose message is toasted. For
        // example, 0 hours and 30 minutes passes, 0 and 60 fails the minute range, and 0 and 0
        // fails the last check.
        boolean validate = true;
        String msg = "";
        if (MyText.strIsNullOrEmpty(mEdtOrderName.getText().toString())) {
            msg = "请选择班次";
            validate = false;
        } else if (MyText.strIsNullOrEmpty(mEdtStationName.getText().toString())) {
            msg = "请选择站点";
            validate = false;
        } else if (MyText.strIsNullOrEmpty(mEdtOrder_RunTime_Hour.getText()
                .toString())) {
            msg = "请选择运行时长-小时";
            validate = false;
        } else if (Integer.parseInt(mEdtOrder_RunTime_Hour.getText()
                .toString()) < 0) {
            msg = "运行时长-小时范围为0~999";
            validate = false;
        } else if (MyText.strIsNullOrEmpty(mEdtOrder_RunTime_Minuter.getText()
                .toString())) {
            msg = "请选择运行时长-分钟";
            validate = false;
        } else if (Integer.parseInt(mEdtOrder_RunTime_Minuter.getText()
                .toString()) < 0
                || Integer.parseInt(mEdtOrder_RunTime_Minuter.getText()
                .toString()) > 59) {
            msg = "运行时长-分钟范围为0~59";
            validate = false;
        } else if (Integer.parseInt(mEdtOrder_RunTime_Hour.getText()
                .toString()) == 0
                && Integer.parseInt(mEdtOrder_RunTime_Minuter.getText()
                .toString()) == 0) {
            msg = "运行时长-小时与分钟不能全部为0";
            validate = false;
        }
        if (!validate)
            MyMsg.toastS(msg);
        return validate;
    }

    private void loadListView() {
        // Builds a new adapter on each call from the detail rows for the current order id. The
        // lookup runs on the calling thread, here the UI thread.
        mListViewData = mOrderObj.getOrderListDetail(mEdtOrderId.getText()
                .toString());
        mListViewAdapter = new OrderSlidingListAdapter(mContext, mListViewData);
        mListView.setAdapter(mListViewAdapter);
    }

    /**
     * Saving happens in three stages. onPreExecute builds the record from the form on the UI
     * thread, doInBackground saves it, and onPostExecute resets the form and reports the outcome.
     */
    private final class AddTask extends AsyncTask<Void, Void, Void> {

        private MyProgressDlg progress = null;
        private StationInfo info = null;
        private boolean resultAdd = false;

        public AddTask() {
            progress = new MyProgressDlg(mContext, "");
        }

        @Override
        protected void onPreExecute() {
            progress.setMessage("正在保存信息...");
            progress.show();
            String orderId = mEdtOrderId.getText().toString();
            // The route number comes from mStationObj for the chosen order id before the record is
            // built.
            String routeNum = mStationObj.getRouteNum(orderId);
            String routeId = MyText.getBeforeSpaceStr(mEdtStationName
                    .getText().toString());
            String routeName = MyText.getAfterSpaceStr(mEdtStationName
                    .getText().toString());
            // The uppercased first-letter pinyin of the station name is stored next to the name
            // itself.
            String routeName_PY = MyPinYin.ToFirstPinYin(routeName)
                    .toUpperCase();
            // Joins hours and minutes with a dot after parseInt drops leading zeros. For example,
            // 1 hour and "05" minutes gives "1.5", and 1 hour and 50 minutes gives "1.50".
            String runTimeLen = Integer.parseInt(mEdtOrder_RunTime_Hour
                    .getText().toString())
                    + "."
                    + Integer.parseInt(mEdtOrder_RunTime_Minuter.getText()
                    .toString());
            // 实体
            info = new StationInfo();
            info.setOrderId(orderId);
            info.setRouteNum(routeNum);
            info.setRouteId(routeId);
            info.setRouteName(routeName);
            info.setRouteName_PY(routeName_PY);
            info.setRunTimeLen(runTimeLen);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the save itself runs off the UI thread; its boolean result is read in
            // onPostExecute.
            resultAdd = mStationObj.addRouteInfo(info);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is closed whether or not the save succeeded.
            progress.close();
            progress = null;
            if (resultAdd) {
                mIsResultRefresh = true;
                mAddCount++;
                // Setting the name and id fields to their own text keeps the order selected.
                // Resetting the id also fires the text watcher, so the drawer list reloads with
                // the new stop.
                mEdtOrderName.setText(mEdtOrderName.getText());
                mEdtOrderId.setText(mEdtOrderId.getText());
                // Only the station and run time are cleared, so the user can add another stop to
                // the same order right away.
                mEdtStationName.setText(R.string.lab_empty);
                mEdtOrder_RunTime_Hour.setText("0");
                mEdtOrder_RunTime_Minuter.setText("0");
            }
            info = null;
            // The message from mStationObj is toasted after every attempt, both success and
            // failure.
            MyMsg.toastS(mStationObj.getMsg());
        }
    }

}
