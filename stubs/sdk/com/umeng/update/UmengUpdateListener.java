// Stand-in for the Umeng SDK (no registry serves it): result of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
