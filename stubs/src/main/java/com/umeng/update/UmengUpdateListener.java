// Stand-in for the Umeng update SDK (update check listener); own code written from the app's callers.
package com.umeng.update;

/**
 * Result of UmengUpdateAgent.update: status 0 = an update, 1 = no update, 3 = time-out.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
