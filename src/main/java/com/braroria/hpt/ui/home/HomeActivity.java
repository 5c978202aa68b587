/*
 * Hosts three tabbed pages (home, app, setting) in a ViewPager; each page class builds its view in
 * initView. The home page is initialized at once, and the other two only the first time they are
 * selected, tracked by the mIsInit flags. Tab clicks move the pager, and page selection updates
 * the tab highlight. On create a background UpgradeIp task reports through handler; a non-blank
 * "url" starts version detection. Restart or an OK result for either request code refreshes the
 * home page. Back asks for confirmation, and destroying the activity ends the process.
 */
package com.braroria.hpt.ui.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.hpt.R;
import com.braroria.hpt.net.com.UpgradeIp;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MySharedPreferences;
import com.hdtytech.upgrade.fast.OnUpgradeListener;
import com.hdtytech.upgrade.fast.UpgradeHelper;
import com.hdtytech.upgrade.fast.models.LastVersionInfo;
import com.hdtytech.upgrade.fast.utils.MyJson;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 首页界面.
 * </p>
 */
public class HomeActivity extends Activity {

	/** 底部菜单 -首页*/
	private static final int TAB_ITEM_HOME = 0;
	/** 底部菜单 -应用*/
	private static final int TAB_ITEM_APP = 1;
	/** 底部菜单 -设置*/
	private static final int TAB_ITEM_SETTING = 2;
	
	/** 请求码 */
	public static final int   REQ_CODE_BATCH_UPLOAD_ORDER = 1;
	/**
	 * Request codes whose OK results make onActivityResult refresh the home page.
	 */
	public static final int   REQ_CODE_BATCH_UPLOAD_PASSENGER = 2;
	
	// 底部菜单
	private TextView     mTabHome    = null;
	private TextView     mTabApp     = null;
	private TextView     mTabSetting = null;
	// Logo
	private ImageView    mLogo       = null;
	// 底部菜单背后的指示View
	private View         mTabViewHome    = null;
	private View         mTabViewApp     = null;
	private View         mTabViewSetting = null;
	
	// 所有可滑动的页面
	private ViewPager                        mViewPager            = null;
	// 分页Adapter
	private HomePagerAdapter                mHomePagerAdapter     = null;
	// ViewPage页面保存的页
	private List<View>                       mListViews            = null;
	
	// 首页里的三个界面
	private PageViewHome     mPageViewHome     = null;
	private PageViewApp      mPageViewApp      = null;
	private PageViewSetting  mPageViewSetting  = null;
	
	// 各页面是否已初始化
	private boolean          mIsInitHome = false;
	private boolean          mIsInitApp = false;
	private boolean          mIsInitSetting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		initView();
		
		// 检测是否有新版本
        new Thread(new UpgradeIp(handler)).start();
	}
	
	@Override
	protected void onRestart() {
		// Refreshes the home page whenever the activity comes back from being stopped.
		refreshView();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process once the activity is destroyed, after the framework teardown in
		// super.
		System.exit(0);
	}
    
    /**
     * 检测应用新版本    
     */
    private UpgradeHelper upgradeHelper = null;
    private ProgressDialog progressDlg = null;
    
    /**
     * Only messages with what == 0 are used; a missing, empty or whitespace-only "url" is ignored.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == 0) {
    			Bundle bundle = msg.getData();
    			String upgradeUrl = bundle.getString("url");
    			if((upgradeUrl!=null)&&(!"".equals(upgradeUrl.trim()))) {
    				initUpgradeHelper(upgradeUrl);
    			}
    		}
    	}
    };
    
    private void initUpgradeHelper(String upgradeUrl) {
    	// The helper and its listener are created once; later messages reuse them and only call
    	// detect again.
    	if(upgradeHelper == null) {
            upgradeHelper = new UpgradeHelper(this);
            upgradeHelper.setOnUpgradeListener(new OnUpgradeListener() {
				@Override
				public void onSuccess(int reqType, String res) {
					// 2: 下载请求
					if(reqType == 2) {
						// Per the comment, type 2 is the download request; the dialog starts at 0%
						// and onProgress updates the text.
						progressDlg.setMessage("正在下载[" + "0%" + "]...");
                        progressDlg.show();
					} else {
						try {
							LastVersionInfo info = MyJson.fromJson(res, LastVersionInfo.class);
							
							String version = MyApp.getVersion();
							// 新版本高于本地版本且高于已提示过的版本时，提示升级
							if((upgradeHelper.cmpVersions(info.version, version) > 0)&&(upgradeHelper.cmpVersions(info.version, MySharedPreferences.getString("upgradeversion", version)) > 0)) {
								MySharedPreferences.setString("upgradeversion", info.version);
								upgradeHelper.showUpgradeMsgBox(info);
							}
						} catch (Exception x) {
							// A parse failure or missing field only prints the stack trace; no
							// prompt appears.
							x.printStackTrace();
						}
					}
				}				
				
				@Override
				public void onProgress(int reqType, String res) {
					if(reqType == 2) {
						progressDlg.setMessage("正在下载[" + res + "]...");
					}
				}
				
				@Override
				public void onFailed(int reqType, String errMsg) {}
				
				@Override
				public void onComplete(int reqType) {
					if((progressDlg != null)&&(progressDlg.isShowing())) {
						// hide() keeps the dialog object for reuse by later downloads.
						progressDlg.hide();
					}
				}
			});
    	}
        // The version file name is appended to the reported base URL.
        upgradeHelper.detect(upgradeUrl + "/HPT.txt");
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出
			exitView();
		} else {
			b = super.onKeyUp(keyCode, event);
		}
		
		return b;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results other than RESULT_OK, and unknown request codes, are ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQ_CODE_BATCH_UPLOAD_ORDER:
				// 返回批量上传，刷新界面
				refreshView();
				break;
			case REQ_CODE_BATCH_UPLOAD_PASSENGER:
				refreshView();
				break;
			}
		}
	}
	
	/**
     * 监听分页状态
     */
    private class PagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int pos) {
			// Highlights the matching tab and lazily initializes that page the first time it is
			// selected.
			if (pos == TAB_ITEM_HOME) {
				setTabItemState(mTabHome);
				if (!mIsInitHome) {
					mPageViewHome.initView();
					mIsInitHome = true;
				}
			} else if (TAB_ITEM_APP == pos) {
				setTabItemState(mTabApp);
				if (!mIsInitApp) {
					mPageViewApp.initView();
					mIsInitApp = true;
				}
			} else if (TAB_ITEM_SETTING == pos) {
				setTabItemState(mTabSetting);
				if (!mIsInitSetting) {
					mPageViewSetting.initView();
					mIsInitSetting = true;
				}
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}
    
    /**
     * 控件初始化
     */
    private void initView() {
    	
    	// The logo shares the tab listener, but its id matches none of the three tabs, so that
    	// listener takes no action for it.
    	mLogo = (ImageView)findViewById(R.id.imgLogo);
    	// 监听处理
    	mLogo.setOnClickListener(mTabItemClickListener);
    	
		mTabHome       = (TextView)findViewById(R.id.tvPage1);
		mTabApp        = (TextView)findViewById(R.id.tvPage2);
		mTabSetting    = (TextView)findViewById(R.id.tvPage3);
		
		mTabViewHome      = findViewById(R.id.vPage1);
		mTabViewApp       = findViewById(R.id.vPage2);
		mTabViewSetting   = findViewById(R.id.vPage3);
		
		// 监听处理
		mTabHome.setOnClickListener(mTabItemClickListener);
		mTabApp.setOnClickListener(mTabItemClickListener);
		mTabSetting.setOnClickListener(mTabItemClickListener);
		
		// 页面使用
		mListViews = new ArrayList<View>();
		// Assigns the page object to its field and adds its view in one step; list order must
		// match the TAB_ITEM indexes.
		mListViews.add((mPageViewHome    = new PageViewHome(this)).getView());
		mListViews.add((mPageViewApp     = new PageViewApp(this)).getView());
		mListViews.add((mPageViewSetting = new PageViewSetting(this)).getView());
		
		mHomePagerAdapter = new HomePagerAdapter();
		
		// 界面控件绑定
        mViewPager = (ViewPager)findViewById(R.id.pager);
        // Equal to the page count, so all three pages stay attached during swipes.
        mViewPager.setOffscreenPageLimit(mListViews.size());
        mViewPager.setAdapter(mHomePagerAdapter);
        mViewPager.setOnPageChangeListener(new PagerChangeListener());
        
        // onPageSelected is not fired for the initial page, so the home page is initialized and
        // marked here.
        mPageViewHome.initView();
        mIsInitHome = true;
        // 默认首页
        setTabItemState(mTabHome);
        
        // Created before the upgrade thread starts in onCreate, so the upgrade callbacks find it
        // set.
        progressDlg = new ProgressDialog(this);
	}
    
    /**
     * 退出视图
     */
    private void exitView() {
    	// finish() runs only on confirmation; the null listener means cancelling just closes the
    	// dialog.
    	MyMsg.confirm(this, "确定要退出程序吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
    	}, null);
    }
    
    /**
     * 刷新视图
     */
    private void refreshView() {
    	// Skips the refresh if the home page object is missing or not yet initialized.
    	if (null != mPageViewHome && mIsInitHome) {
    		mPageViewHome.refreshView();
    	}
    }
    
    /**
     * 底部菜单监听处理
     */
    private View.OnClickListener  mTabItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int    id = v.getId();
			
			if (mTabHome.getId() == id) {
				// 页一
				mViewPager.setCurrentItem(TAB_ITEM_HOME);
			} else if (mTabApp.getId() == id) {
				// 页二
				mViewPager.setCurrentItem(TAB_ITEM_APP);
			} else if (mTabSetting.getId() == id) {
				// 页三
				mViewPager.setCurrentItem(TAB_ITEM_SETTING);
			}
		}
	};
    
    /**
     * 设置底部菜单状态
     * 
     * @param v
     */
    private void setTabItemState(TextView v) {
    	// Clears all six selection states first, so exactly one tab and its indicator end up
    	// selected.
    	mTabHome.setSelected(false);
    	mTabApp.setSelected(false);
    	mTabSetting.setSelected(false);
    	mTabViewHome.setSelected(false);
    	mTabViewApp.setSelected(false);
    	mTabViewSetting.setSelected(false);
    	
    	if (mTabHome.getId() == v.getId()) {
    		// 页一
    		mTabHome.setSelected(true);
    		mTabViewHome.setSelected(true);
    	} else if (mTabApp.getId() == v.getId()) {
    		// 页二
    		mTabApp.setSelected(true);
    		mTabViewApp.setSelected(true);
    	} else if (mTabSetting.getId() == v.getId()) {
    		// 页三
    		mTabSetting.setSelected(true);
    		mTabViewSetting.setSelected(true);
    	}
    }

	/**
     * ViewPage Adapter
     */
    private class HomePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(mListViews.get(position), 0);
            // The cached view is its own key; isViewFromObject compares by identity.
            return mListViews.get(position);
        }
        
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity match works because instantiateItem returns the very view it added.
            return arg0 == arg1;
        }
    }
}
