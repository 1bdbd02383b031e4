package com.ellarel.android.framework.interfaces;

import com.ellarel.android.framework.domain.RemoteAccessResult;

/**
 * Answers of RemoteAccess, always delivered on the main thread.
 */
public interface RemoteAccessCallbackInterface {

	/** url is the very String the caller passed to remoteGet / remoteAccess. */
	void onRemoteAccessResult(String url, RemoteAccessResult result);

	/** storagePath is the local file, or null when the download failed. */
	void onRemoteAccessFile(String url, String fileId, String storagePath);
}
