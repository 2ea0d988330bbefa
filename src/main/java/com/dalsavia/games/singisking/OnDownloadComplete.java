/*
 * Callback for a finished download; DataFile pairs the remote URL path with its local file path.
 */
package com.dalsavia.games.singisking;

public interface OnDownloadComplete {
	public class DataFile {
		String urlPath;
		String localPath;
		
		DataFile(String urlPath, String localPath) {
			this.urlPath = urlPath;
			this.localPath = localPath;
		}
	}
	public void downloadCompleted(DataFile files);
}
