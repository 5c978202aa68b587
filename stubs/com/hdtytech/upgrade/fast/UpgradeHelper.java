/*
 * A small stand-in for the in-house upgrade library (com.hdtytech.upgrade.fast), written for this
 * project because no registry serves it. detect() fetches the version text (reqType 1);
 * showUpgradeMsgBox() offers the new version and on yes downloads the package (reqType 2) and
 * hands it to the package installer. Work runs on a thread, the listener is called on the UI
 * thread.
 */
package com.hdtytech.upgrade.fast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.hdtytech.upgrade.fast.models.LastVersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpgradeHelper {
	private static final int REQ_DETECT = 1;
	private static final int REQ_DOWNLOAD = 2;
	private static final int TIMEOUT = 15000;

	private Context mContext;
	private OnUpgradeListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpgradeHelper(Context context) {
		mContext = context;
	}

	public void setOnUpgradeListener(OnUpgradeListener listener) {
		mListener = listener;
	}

	/** 检测新版本: onSuccess(1, text) or onFailed(1, msg), then onComplete(1). */
	public void detect(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = open(url).getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					notice(Notice.SUCCESS, REQ_DETECT, out.toString("UTF-8"));
				} catch (Exception e) {
					notice(Notice.FAILED, REQ_DETECT, "检测新版本失败：" + e.getMessage());
				}
				notice(Notice.COMPLETE, REQ_DETECT, null);
			}
		}).start();
	}

	/** Dotted numeric compare: > 0 when a is newer than b, 0 when equal. */
	public int cmpVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (va != vb) {
				return va - vb;
			}
		}
		return 0;
	}

	/** 提示升级: on yes the package at info.url is downloaded and installed. */
	public void showUpgradeMsgBox(final LastVersionInfo info) {
		new AlertDialog.Builder(mContext)
				.setTitle("软件升级")
				.setMessage("发现新版本 " + info.version + "，是否立即升级？")
				.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(info.url);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/** onSuccess(2) at the start, onProgress(2, "NN%"), onComplete(2), then the installer. */
	private void download(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				notice(Notice.SUCCESS, REQ_DOWNLOAD, url);
				File apk = null;
				try {
					File dir = mContext.getExternalCacheDir();
					if (dir == null) {
						dir = mContext.getFilesDir();
					}
					apk = new File(dir, "HPT.apk");
					URLConnection conn = open(url);
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					long done = 0;
					int last = -1;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						if (percent != last) {
							last = percent;
							notice(Notice.PROGRESS, REQ_DOWNLOAD, percent + "%");
						}
					}
					out.close();
					in.close();
				} catch (Exception e) {
					apk = null;
					notice(Notice.FAILED, REQ_DOWNLOAD, "下载安装包失败：" + e.getMessage());
				}
				notice(Notice.COMPLETE, REQ_DOWNLOAD, null);
				if (apk != null) {
					final Uri uri = Uri.fromFile(apk);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
				}
			}
		}).start();
	}

	private URLConnection open(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private enum Notice { SUCCESS, PROGRESS, FAILED, COMPLETE }

	/** 在 UI 线程回调 */
	private void notice(final Notice kind, final int reqType, final String res) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (kind) {
				case SUCCESS:
					mListener.onSuccess(reqType, res);
					break;
				case PROGRESS:
					mListener.onProgress(reqType, res);
					break;
				case FAILED:
					mListener.onFailed(reqType, res);
					break;
				case COMPLETE:
					mListener.onComplete(reqType);
					break;
				}
			}
		});
	}
}
