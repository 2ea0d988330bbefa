/*
 * Bound service whose binder hands same-process clients this service instance; it holds no
 * download logic.
 */
package com.dalsavia.games.singisking;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DownloadService extends Service {

	private final IBinder mBinder = new DownloadBinder();

	public class DownloadBinder extends Binder {
		/**
		 * Lets a client that bound locally reach the service object directly.
		 */
		DownloadService getService() {
			return DownloadService.this;
		}
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}
