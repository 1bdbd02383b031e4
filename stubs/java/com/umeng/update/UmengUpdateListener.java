// Stand-in for the Umeng update SDK's listener: the status of a check, with the update if one was found.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
