/*
 * A small stand-in for the in-house upgrade library (com.hdtytech.upgrade.fast), written for this
 * project because no registry serves it. reqType 1 is the version check, 2 the package download.
 */
package com.hdtytech.upgrade.fast;

public interface OnUpgradeListener {
	/** 1: res is the version text; 2: the download has started */
	void onSuccess(int reqType, String res);

	/** 2: res is the percentage downloaded, e.g. "35%" */
	void onProgress(int reqType, String res);

	void onFailed(int reqType, String errMsg);

	void onComplete(int reqType);
}
