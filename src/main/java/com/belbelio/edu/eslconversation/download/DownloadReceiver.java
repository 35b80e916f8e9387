/*
 * Handles a download-finished broadcast by asking the system DownloadManager for the status of the
 * download whose id the intent carries, then reports the outcome to the callback given at
 * construction. A successful download calls onComplete. A failed one with a listed reason is
 * removed from the manager and reported through onError. Any exception while querying is also
 * reported through onError.
 */
package com.belbelio.edu.eslconversation.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belbelio.edu.eslconversation.listener.CallbackListener;

public class DownloadReceiver extends BroadcastReceiver {

	private CallbackListener.DownloadCallback downloadCallback;

	public DownloadReceiver(CallbackListener.DownloadCallback downloadCallback) {
		this.downloadCallback = downloadCallback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        try {
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Query q = new DownloadManager.Query();
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            q.setFilterById(downloadId);

            Cursor c = mgr.query(q);
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // Only the first row is read, and if the query returns no rows no callback fires.
            if (c.moveToFirst()) {
                int status = c.getInt(columnIndex);
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					downloadCallback.onComplete();
				} else if (status == DownloadManager.STATUS_FAILED) {
					int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
					// Failure reasons not listed here, such as a plain HTTP status code, fall
					// through without removing the download or calling any callback.
					switch (reason) {
						// Drop the failed download and report the error.
						case DownloadManager.ERROR_UNKNOWN:
						case DownloadManager.ERROR_CANNOT_RESUME:
						case DownloadManager.ERROR_DEVICE_NOT_FOUND:
						case DownloadManager.ERROR_FILE_ERROR:
						case DownloadManager.ERROR_HTTP_DATA_ERROR:
						case DownloadManager.ERROR_INSUFFICIENT_SPACE:
						case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
						case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
							long failedDownloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
							mgr.remove(failedDownloadId);
							downloadCallback.onError();
							break;
					}
				}
            }
            c.close();
        } catch (Exception e) {
            downloadCallback.onError();
			e.printStackTrace();
        }
    }
}
