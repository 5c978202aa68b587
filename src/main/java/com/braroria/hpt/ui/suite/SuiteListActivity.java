/*
 * Shows a paged list of person records loaded through a Suite object, with a filter dialog, a
 * popup menu and screens to view, edit, add and delete entries. Every reload goes through
 * MyOnRefreshListener.onNoticeBindList, which hands an operation flag and a row count to
 * MyListView; onBindList then turns that flag into a start row and page size, fetches rows through
 * getSuiteList and redraws the adapter. The fields mStartRowIndex, mPageSize and mQuerySql carry
 * the paging window and filter between these calls, and mListViewData is the one list read by the
 * adapter, the context menu and the paging logic. Results from the add and edit screens and the
 * end of a delete feed back into the same reload path with their own flags.
 */
package com.braroria.hpt.ui.suite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.impl.Suite;
import com.braroria.hpt.ui.order.OrderPopupMenu;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuiteListActivity extends Activity {

    /**
     * Request codes let onActivityResult tell a return from the edit screen apart from one from
     * the add screen.
     */
    private static final int REQ_CODE_EDIT_INFO = 0;
    private static final int REQ_CODE_ADD_INFO = 1;
    /**
     * Context menu item ids start at Menu.FIRST and are matched again in onContextItemSelected.
     */
    private static final int LIST_CONTEXT_MENU_DETAIL = Menu.FIRST;
    private static final int LIST_CONTEXT_MENU_EDIT = Menu.FIRST + 1;
    private static final int LIST_CONTEXT_MENU_DELETE = Menu.FIRST + 2;

    private Button mBack;
    private TextView mTitle;
    private Button mMore;
    private MyListView mListView;
    private MyListViewAdapter mListViewAdapter;
    private TextView mTxtListMsg;
    private MyOnRefreshListener mListViewRefreshListener;
    private Handler mListViewRefreshHandler;
    /**
     * Rows as column-name maps (F_PersonId, F_Name, F_TEL); the adapter holds this same list
     * object, so it is cleared and refilled in place rather than replaced.
     */
    private List<Map<String, String>> mListViewData;
    private Context mContext;
    private OrderPopupMenu mMoreView;
    private Suite mObj;
    private AlertDialog mAlertDlgQuery;
    private View mQueryView;
    private EditText mEdtName;
    private EditText mEdtTel;
    /**
     * Filter text handed to getSuiteList as its condition; the first load builds it before any
     * fetch uses it.
     */
    private String mQuerySql;
    /**
     * A condition that is true for every row, so each filter can be appended with a leading AND.
     */
    private final static String mDefaultSql = "1=1";
    /**
     * Offset and row count for the next getSuiteList call, set by onBindList from the operation
     * flag.
     */
    private int mStartRowIndex;
    private int mPageSize;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suite_list);

        // mListViewData and mContext must exist before initView, which gives the list to the
        // adapter and uses the context to inflate the query view; initView in turn must run before
        // the first load because it creates the refresh listener.
        mObj = new Suite();
        mListViewData = new ArrayList<Map<String, String>>();
        mContext = this;

        initView();

        // The first load runs as a refresh, which clears the query fields and builds the initial
        // filter from them.
        mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_REFRESH);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Back key is handled on key up and routed through exitView so the caller receives
        // RESULT_OK; returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitView();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only accepted results reload the list; any other result code leaves the rows as shown.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_CODE_EDIT_INFO:
                    mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_EDIT);
                    break;
                case REQ_CODE_ADD_INFO:
                    // The add screen reports how many rows it added under the extra "rownum", read
                    // as 0 if absent.
                    int addRownum = data.getIntExtra("rownum", 0);
                    mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_ADD, addRownum);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single placeholder item gives the options menu something to open; the real choices
        // live in the popup that onMenuOpened toggles.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Pressing the menu key toggles the popup, closing it if it is already open.
        if (mMoreView.isShowing()) {
            mMoreView.dismiss();
        } else {
            mMoreView.showPopupMenu();
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // 获取菜单信息
        int position = contextMenuInfo.position - 1;
        // The list position is one ahead of the data index, so position 1 maps to entry 0 of
        // mListViewData; the header shows that row's F_Name.
        menu.setHeaderTitle(mListViewData.get(position).get("F_Name"));

        // The order values 0 to 2 fix the display order of detail, edit and delete.
        menu.add(0, LIST_CONTEXT_MENU_DETAIL, 0, "查看详情");
        menu.add(0, LIST_CONTEXT_MENU_EDIT, 1, "编辑信息");
        menu.add(0, LIST_CONTEXT_MENU_DELETE, 2, "删除信息");

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 获取菜单信息
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // 获取主键
        String id = ((TextView) contextMenuInfo.targetView
                .findViewById(R.id.txtId)).getText().toString();
        // The key and name are read from the long-pressed row view, where the adapter put
        // F_PersonId and F_Name, not from mListViewData.
        String name = ((TextView) contextMenuInfo.targetView
                .findViewById(R.id.txtName)).getText().toString();

        // Without a key none of the three actions can run, so handling ends with false.
        if (null == id || id.length() <= 0)
            return false;

        Intent intent = null;

        // Detail opens without a result; edit waits for one so onActivityResult can reload; delete
        // only starts DeleteTask after the user confirms the dialog.
        switch (item.getItemId()) {
            case LIST_CONTEXT_MENU_DETAIL:
                intent = new Intent(mContext, SuiteDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case LIST_CONTEXT_MENU_EDIT:
                intent = new Intent(mContext, SuiteEditActivity.class);
                intent.putExtra("id", id);
                startActivityForResult(intent, REQ_CODE_EDIT_INFO);
                break;
            case LIST_CONTEXT_MENU_DELETE:
                MyMsg.confirm(mContext, "确定删除随车人员" + name + "吗？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The captured key is passed to the task, which deletes in the
                                // background and then reloads.
                                new DeleteTask().execute(id);
                            }
                        });
                break;
        }

        return super.onContextItemSelected(item);
    }

    private void initView() {
        mBack = (Button) findViewById(R.id.btnBack);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mMore = (Button) findViewById(R.id.btnMore);

        // Back and More share one click listener that tells them apart by view id.
        mBack.setOnClickListener(mOnClickListener);

        mTitle.setText(R.string.title_activity_suite_manage);

        mMore.setText(R.string.btn_title_more);
        mMore.setOnClickListener(mOnClickListener);

        mTxtListMsg = (TextView) findViewById(R.id.txtListMsg);

        mListView = (MyListView) findViewById(R.id.listView);
        mListViewRefreshHandler = new Handler();
        mListViewAdapter = new MyListViewAdapter(this, mListViewData);
        mListViewRefreshListener = new MyOnRefreshListener();
        // Registering the list for a context menu makes a long press on a row open the detail,
        // edit and delete menu.
        registerForContextMenu(mListView);
        // The refresh listener set here receives the list's refresh and load-more events, which
        // both funnel into onNoticeBindList.
        mListView.setAdapter(mListViewAdapter, mListViewRefreshHandler);
        mListView.setonRefreshListener(mListViewRefreshListener);
        mListView.setOnItemClickListener(new MyListItemOnClickListener());
        mListView.setFastScrollEnabled(true);

        // The query view is inflated once and reused each time the dialog is shown, so typed
        // filter text stays between openings until cleared.
        mQueryView = LayoutInflater.from(mContext).inflate(
                R.layout.activity_suite_query, null);

        mEdtName = (EditText) mQueryView.findViewById(R.id.edtName);
        mEdtTel = (EditText) mQueryView.findViewById(R.id.edtTel);

        mAlertDlgQuery = new AlertDialog.Builder(this).create();
        mAlertDlgQuery.setTitle(R.string.lab_dialog_title_query);
        mAlertDlgQuery.setView(mQueryView, 0, 0, 0, 0);
        mAlertDlgQuery.setButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyMsg.controlDialog(dialog, true);
                    }
                });
        mAlertDlgQuery.setButton2(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK reloads with the query flag, which rebuilds the filter from the two
                        // fields and starts again from row 0.
                        mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_QUERY);
                        MyMsg.controlDialog(dialog, true);
                    }
                });
        // Clear empties both fields and passes false to controlDialog, where Cancel and OK pass
        // true.
        mAlertDlgQuery.setButton3(getString(R.string.btn_clear),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearQuery();
                        MyMsg.controlDialog(dialog, false);
                    }
                });

        mMoreView = new OrderPopupMenu(mContext);
        mMoreView.setView(mMore, mPopupMenuClickListener);
        // The popup's batch upload entry is hidden on this screen, so its click branch below does
        // nothing.
        mMoreView.mBatchUpload.setVisibility(View.GONE);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == mBack.getId()) {
                exitView();
            } else if (id == mMore.getId()) {
                mMoreView.showPopupMenu();
            }
        }
    };

    private final View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == mMoreView.mQuery.getId()) {
                mAlertDlgQuery.show();
                MyMsg.setAlertDialogLayout(mAlertDlgQuery);
            } else if (id == mMoreView.mBatchUpload.getId()) {
                // batch upload is hidden here, nothing to do
            } else if (id == mMoreView.mAdd.getId()) {
                Intent intent = new Intent(mContext, SuiteAddActivity.class);
                startActivityForResult(intent, REQ_CODE_ADD_INFO);
            }
            // The popup is hidden after any of its entries is clicked, including the empty batch
            // upload branch.
            mMoreView.hidePopupMenu();
        }
    };

    /**
     * Because data is the same object as mListViewData, clearing and refilling that list and then
     * calling notifyDataSetChanged is enough to redraw the rows.
     */
    private final class MyListViewAdapter extends BaseAdapter {
        Context context;
        List<Map<String, String>> data;

        public MyListViewAdapter(Context context, List<Map<String, String>> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItemView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_suite, null);
            TextView txtPersonId = (TextView) listItemView
                    .findViewById(R.id.txtId);
            TextView txtPersonName = (TextView) listItemView
                    .findViewById(R.id.txtName);
            TextView txtPersonTel = (TextView) listItemView
                    .findViewById(R.id.txtTel);

            // txtId carries F_PersonId and is where the item click and the context menu read the
            // record key; the phone label is built by string concatenation, so a missing F_TEL
            // shows the prefix followed by null.
            String personId = data.get(position).get("F_PersonId");
            String personName = data.get(position).get("F_Name");
            String personTel = "联系电话 " + data.get(position).get("F_TEL");

            txtPersonId.setText(personId);
            txtPersonName.setText(personName);
            txtPersonTel.setText(personTel);

            return listItemView;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; callers take the record key from txtId instead.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }
    }

    private final class MyListItemOnClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Opens the detail screen for the clicked row's key; no result is requested, so
            // returning from it does not reload the list.
            Intent intent = new Intent(mContext, SuiteDetailActivity.class);
            intent.putExtra("id",
                    ((TextView) view.findViewById(R.id.txtId)).getText()
                            .toString());
            startActivity(intent);
        }
    }

    private void exitView() {
        // RESULT_OK with no intent data is returned whether the user pressed the Back button or
        // the Back key.
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    private final class MyOnRefreshListener implements
            MyListView.OnUpdateListListener {

        /**
         * Flags that need no row count pass 0.
         */
        public void onNoticeBindList(int operFlag) {
            onNoticeBindList(operFlag, 0);
        }

        public void onNoticeBindList(int operFlag, int rownum) {
            // The progress indicator starts here and onBindList stops it in its finally block.
            mListView.startProgressDialog();

            // Flag and row count travel to MyListView.bindList in a Bundle under the keys operFlag
            // and rownum.
            Bundle data = new Bundle();
            data.putInt("operFlag", operFlag);
            data.putInt("rownum", rownum);
            mListView.bindList(data);
        }

        @Override
        public void onRefresh() {
            // A pull refresh uses the same flag as the first load, so it also clears the query
            // fields and drops any filter.
            onNoticeBindList(MyConstant.LIST_REFRESH);
        }

        @Override
        public void onLoadMore() {
            onNoticeBindList(MyConstant.LIST_LOAD_MORE);
        }

        @Override
        public void onBindList(int operFlag, int rownum) {
            // Every branch except load more clears mListViewData so the fetch replaces the rows;
            // load more keeps them and appends the new page.
            try {
                if (MyConstant.LIST_REFRESH == operFlag) {
                    // The fields are cleared before query() reads them, so a refresh fetches
                    // without name or phone filters.
                    clearQuery();
                    mStartRowIndex = 0;
                    mPageSize = MyConstant.LIST_PAGE_SIZE;
                    mQuerySql = query();
                    mListViewData.clear();
                } else if (MyConstant.LIST_LOAD_MORE == operFlag) {
                    // Load more starts after the rows already shown and appends to them. With 120
                    // rows shown, the start index is 120 and the page size is 50, as for a
                    // fresh page.
                    mStartRowIndex = mListViewData.size();
                    mPageSize = MyConstant.LIST_PAGE_SIZE;
                } else if (MyConstant.LIST_ADD == operFlag) {
                    mStartRowIndex = 0;
                    // The add reload refetches what was shown plus the added rows from the top: 30
                    // shown and rownum 1 gives a page size of 31.
                    mPageSize = mListViewData.size() + rownum;
                    mListViewData.clear();
                } else if (MyConstant.LIST_EDIT == operFlag) {
                    mStartRowIndex = 0;
                    // Edit refetches the same count from row 0, so the edited row shows its new
                    // values without changing how many rows are visible.
                    mPageSize = mListViewData.size();
                    mListViewData.clear();
                } else if (MyConstant.LIST_DELETE == operFlag) {
                    mStartRowIndex = 0;
                    // A successful delete passes rownum 1, so 30 shown becomes 29; if the
                    // subtraction would go below zero, as with 0 shown and rownum 1, a full page
                    // is fetched instead.
                    mPageSize = mListViewData.size() - rownum >= 0 ? mListViewData
                            .size() - rownum : MyConstant.LIST_PAGE_SIZE;
                    mListViewData.clear();
                } else if (MyConstant.LIST_QUERY == operFlag) {
                    mStartRowIndex = 0;
                    mPageSize = MyConstant.LIST_PAGE_SIZE;
                    mQuerySql = query();
                    mListViewData.clear();
                } else if (MyConstant.LIST_UPLOAD == operFlag) {
                    mStartRowIndex = 0;
                    // Upload refetches the same number of rows from the top, like edit.
                    mPageSize = mListViewData.size();
                    mListViewData.clear();
                }

                // Only flags 1 and 6 rebuild mQuerySql from the dialog fields. The other flags
                // keep the query last submitted, whatever is typed in the dialog since.
                List<Map<String, String>> list = mObj.getSuiteList(mQuerySql,
                        null, mStartRowIndex, mPageSize);
                // A null or empty result adds nothing; for every flag but load more the list was
                // already cleared, so the screen then shows zero rows.
                if (null != list && list.size() > 0) {
                    if (MyConstant.LIST_LOAD_MORE == operFlag) {
                        for (Map<String, String> data : list) {
                            mListViewData.add(data);
                        }
                    } else {
                        mListViewData.addAll(list);
                    }
                }

                // The count label shows the size after the merge, for example 31 after an add that
                // reloaded 31 rows.
                mTxtListMsg.setText(String.format(
                        getString(R.string.lab_list_count),
                        mListViewData.size()));
                mListViewAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();

                // Only refresh and query move the selection back to the top; the other flags leave
                // it as it was.
                if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag) {
                    mListView.setSelectionFromTop(0, 0);
                }
            } finally {
                // The finally block ends the progress dialog even if the fetch or the UI updates
                // throw.
                mListView.finishProgressDialog();
            }
        }
    }

    private void clearQuery() {
        // Both fields are set from a string resource; query() adds a filter for a field only when
        // strIsNullOrEmpty returns false for its text.
        mEdtName.setText(R.string.lab_empty);
        mEdtTel.setText(R.string.lab_empty);
    }

    private String query() {
        String queryName = mEdtName.getText().toString();
        String queryTel = mEdtTel.getText().toString();

        // Starting from the default, each non-empty field adds a LIKE clause: name O'Neil and no
        // phone give 1=1 AND F_Name LIKE '%O''Neil%', and both fields filled give two clauses
        // joined by AND. The result is also stored in mQuerySql, which callers assign again from
        // the return value.
        mQuerySql = mDefaultSql;
        // single quotes are doubled so user input stays inside the LIKE literal
        if (!MyText.strIsNullOrEmpty(queryName))
            mQuerySql += " AND F_Name LIKE '%" + queryName.replace("'", "''") + "%'";
        if (!MyText.strIsNullOrEmpty(queryTel))
            mQuerySql += " AND F_Tel LIKE '%" + queryTel.replace("'", "''") + "%'";

        return mQuerySql;
    }

    /**
     * Deletes one record by key off the UI thread, then reloads the list and shows the message
     * held by the Suite object.
     */
    private final class DeleteTask extends AsyncTask<String, Void, Void> {
        private MyProgressDlg progress = null;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background step finishes.
         */
        private boolean resultDelete = false;

        public DeleteTask() {
            progress = new MyProgressDlg(mContext, "");
        }

        @Override
        protected void onPreExecute() {
            progress.setMessage("正在删除信息...");
            progress.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the key passed to execute from the delete confirmation.
            resultDelete = mObj.deleteSuiteInfo(params[0].toString());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progress.close();
            // The dialog is closed before the reload, which shows its own progress indicator.
            progress = null;

            // A successful delete passes rownum 1 so the reload fetches one row fewer; a failed
            // one passes 0 and refetches the same count.
            mListViewRefreshListener.onNoticeBindList(MyConstant.LIST_DELETE, resultDelete ? 1 : 0);

            // The toast shows whatever message the Suite object holds after the delete, for
            // success or failure alike.
            MyMsg.toastS(mObj.getMsg());
        }
    };
}
