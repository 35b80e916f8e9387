/*
 * Runs off the main thread to fetch an audio file. Given a JSON object with an "audio" URL and a
 * "title", it queues a DownloadManager request that saves into the app's file directory, unless
 * the file already exists. The result is the download id from enqueue, or null when nothing is
 * queued. The optional callback hears onStart when a download is queued and onComplete when there
 * is nothing to fetch. It hears onError when the JSON has no audio URL or any step throws.
 */
package com.belbelio.edu.eslconversation.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.belbelio.edu.eslconversation.R;
import com.belbelio.edu.eslconversation.database.KEYConstants;
import com.belbelio.edu.eslconversation.listener.CallbackListener;
import com.belbelio.edu.eslconversation.util.FileUtils;

import java.io.File;

import org.json.JSONObject;

public class DownloadTask extends AsyncTask<JSONObject, Integer, Long> implements KEYConstants {

	private Context context;
	private CallbackListener.DownloadCallback downloadCallback;
	private boolean visible;
	private static final String TAG = "DownloadTask";

	public DownloadTask(Context context, CallbackListener.DownloadCallback downloadCallback, boolean visible) {
		this.context = context;
		this.downloadCallback = downloadCallback;
		this.visible = visible;
	}

	@Override
	protected Long doInBackground(JSONObject... params) {
		try {
			JSONObject jsonObject;
			// With no arguments there is nothing to download, so the task counts as complete and
			// returns null.
			if (params == null || params.length == 0) {
				if (downloadCallback != null) downloadCallback.onComplete();
			} else if ((jsonObject = params[0]).has("audio")) {
				String url = jsonObject.getString("audio");
				if (FileUtils.fileExists(context, url) == false) {
					Uri uri = Uri.parse(url);
					Uri localUri = Uri.fromFile(new File(FileUtils.getFileDir(context) + "/" + FileUtils.fileName(url)));

					DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(uri);

					// allowScanningByMediaScanner and setNotificationVisibility need API 11, and
					// visible chooses between a shown and a hidden system notification.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(visible ? DownloadManager.Request.VISIBILITY_VISIBLE : DownloadManager.Request.VISIBILITY_HIDDEN);
					}

					// A missing "title" throws JSONException, which is caught below and reported
					// as an error.
					request.setAllowedOverRoaming(false).setTitle(jsonObject.getString("title"))
							.setDescription(context.getString(R.string.app_name)).setDestinationUri(localUri);
					// Allow the download over both mobile and Wi-Fi networks.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

					// onStart fires before enqueue, so if enqueue throws the callback sees onStart
					// followed by onError.
					if (downloadCallback != null) downloadCallback.onStart();

					return mgr.enqueue(request);
				} else {
					if (downloadCallback != null) downloadCallback.onComplete();
				}
			} else {
				if (downloadCallback != null) downloadCallback.onError();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (downloadCallback != null) downloadCallback.onError();
		}
		return null;
	}

}
