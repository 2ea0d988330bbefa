package com.dalsavia.games.singisking;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves one URL to one file (created or overwritten). Set both before execute; the execute
 * arguments are not used. Nobody waits for it, so a failure is logged and leaves no file.
 */
public class DownloadFile extends AsyncTask<String, Void, Void> {

	private String url;
	private String dest;

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Absolute path of the file to write.
	 */
	public void setDest(String dest) {
		this.dest = dest;
	}

	@Override
	protected Void doInBackground(String... params) {
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			Log.d("DownloadFile", "Saved " + url + " to " + dest);
		} catch (Exception e) {
			e.printStackTrace();
			new File(dest).delete();
		}
		return null;
	}
}
