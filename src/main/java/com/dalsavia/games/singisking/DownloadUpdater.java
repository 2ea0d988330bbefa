/*
 * Callback through which a DownloadSongs thread reports an ID, success and file path.
 */
package com.dalsavia.games.singisking;

public interface DownloadUpdater {
	public void DownloadUpdate( int id,boolean status, String path);
}
