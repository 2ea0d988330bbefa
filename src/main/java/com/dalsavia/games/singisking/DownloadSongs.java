/*
 * Worker thread that streams a URL into a local file. run drives downloadSongs, which writes into
 * the cache directory and reports the outcome through DownloadUpdater; downloadSongsForTwoG writes
 * into the private "data" directory, reports through TwoGDownloadUpdater and returns the path.
 * With a nonzero bitrate, only the first 10 header bytes plus about ten seconds of audio are
 * saved; with zero, the whole stream is saved.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.util.Log;

import com.dalsavia.games.singisking.twogeecache.TriviaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadSongs extends Thread {
	private Context ctx; 
	/**
	 * Target file of the latest download started on this object; both download methods overwrite
	 * it.
	 */
	private File downloadingMediaFile; 
    private static int HIGH_BIT = (1 << 7);     // This is used to mask the bits for getting the tag size
	DownloadUpdater downloadListener ;
	TwoGDownloadUpdater twoGDownloadUpdater;
	
	String urlpath ;
	private int bitrate;
	 
	int dlndID  = 0;
	/**
	 * Takes its context from GameDataSingleton and has no URL, so it is only of use for
	 * downloadSongsForTwoG.
	 */
	public DownloadSongs() {
		this.ctx = GameDataSingleton.getInstance().context;
	}
	
	public DownloadSongs(DownloadUpdater dnldListener, String url, int Id, Context context){
		downloadListener =  dnldListener;
		urlpath = url;
		dlndID = Id;
		this.ctx = context;
	}
	
	public DownloadSongs(DownloadUpdater dnldListener, String url, int Id, Context context, int bitrate){
		downloadListener =  dnldListener;
		urlpath = url;
		dlndID = Id;
		this.ctx = context;
		this.bitrate = bitrate;
	}
	
	public void setTwoGDownloadUpdater(TwoGDownloadUpdater twoGDownloadUpdater) {
		this.twoGDownloadUpdater = twoGDownloadUpdater;
	}
	
	/**
	 * Any failure is reported with status false and a null path.
	 */
	public void run(){
		try {
				downloadSongs();
			} catch (Exception e) {
				e.printStackTrace();
				downloadListener.DownloadUpdate(dlndID, false, null);
			}
	}
	/**
	 * The stream is opened before the file is created, so a connection failure leaves no file
	 * behind.
	 */
	public void downloadSongs() throws IOException
	{
		InputStream istream  = getInputStream(urlpath);
		try {
		
		// The name follows the ID: ID 1 writes song0.dat, ID 2 writes song1.dat.
		downloadingMediaFile = new File(ctx.getCacheDir(),"song" + (dlndID-1) +".dat");
		
		FileOutputStream fostream = new FileOutputStream(downloadingMediaFile);
		
		// Readable by everyone, writable only by the owning app.
		downloadingMediaFile.setReadable(true, false);
		downloadingMediaFile.setWritable(true, true);
		
		// The nested finally blocks close both streams even when writing fails; writeFile has
		// already closed fostream on success, and closing a FileOutputStream twice does nothing.
		try {
			writeFile(istream, fostream);
		} finally {
			fostream.close();
		}
		} finally {
			istream.close();
		}
		Log.d("Downloading data", dlndID+ "");
		
		// On any exception above, run reports the download as failed instead.
		downloadListener.DownloadUpdate(dlndID, true, downloadingMediaFile.getAbsolutePath());
		
	}
	
	/**
	 * setTwoGDownloadUpdater must be called first, since writeFile reports through it.
	 * nextQuestionId must be a valid index into the trivia's questions, and the bitrate comes from
	 * that question's song.
	 */
	public String downloadSongsForTwoG(int nextQuestionId, String fileName, String url, TriviaItem triviaData) throws IOException
	{
		InputStream istream  = getInputStream(url);
		try {
		
		downloadingMediaFile = new File(ctx.getDir("data", ctx.MODE_PRIVATE),fileName+".tmg");
		
		FileOutputStream fostream = new FileOutputStream(downloadingMediaFile);
		
		downloadingMediaFile.setReadable(true, false);
		downloadingMediaFile.setWritable(true, true);
		
		try {
			writeFile(istream, fostream, triviaData.getTrivia().getQuestions()[nextQuestionId].getSong().getBitRate(), triviaData, nextQuestionId);
		} finally {
			fostream.close();
		}
		} finally {
			istream.close();
		}
		Log.d("Downloading data", fileName + "");
		
		return downloadingMediaFile.getAbsolutePath();
		
	}
	
	/**
	 * Calls the caller back at once with null rather than waiting for any download.
	 */
	public void register(OnDownloadComplete caller){
		caller.downloadCompleted(null);
	}

	/**
	 * connect() is called eagerly so network errors surface here as IOException.
	 */
	private InputStream getInputStream(String mediaUrl) throws IOException {
        URL url = new URL(mediaUrl);
        URLConnection connection = url.openConnection();
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        if (inputStream == null)
            Log.e(getClass().getName(), "Unable to create InputStream for mediaUrl:" + mediaUrl);
        
        return inputStream;
    }
	
	/**
	 * Reads an ID3-style synchsafe size, where each byte carries only its low 7 bits. For bytes
	 * 0x00 0x00 0x02 0x01 the result is (2 << 7) | 1 = 257. Returns null when fewer than four
	 * bytes remain from pos.
	 */
	public static Integer readSynchsafeInt (byte[] bytes, int pos) {
        // Has to be four bytes
        if (pos + 3 >= bytes. length)
            return (null);
 
        int idx = pos;
        int[] ints = { bytes [idx++] & 0xFF,
                bytes [idx++] & 0xFF,
                bytes [idx++] & 0xFF,
                bytes [idx++] & 0xFF };
 
        for (int i = 0; i < ints. length; ++i) {
            if ((ints [i] & HIGH_BIT) > 0 )
                ints [i] &= ~HIGH_BIT;
        }
 
        int realInt = ((ints [0] << 21) |
                (ints [1] << 14) |
                (ints [2] <<  7) |
                (ints [3] <<  0));
 
        return (new Integer (realInt));
    }
	
	private void writeFile(InputStream ist,FileOutputStream fos, int bitRate, TriviaItem triviaData, int nextQuesitonId) throws IOException
    {   
		int totalBytesRead = 0;
		// With bitRate 128, the limit is headersize + 128 * 1024 * 10 / 8 = headersize + 163840
		// bytes.
		if (bitRate != 0) {
			int headersize = 0;
			byte[] headerbuf = new byte[10];
			// The 10 header bytes are copied to the file whatever they contain; the size is kept
			// only when the file starts with "ID3".
			ist.read(headerbuf, 0, 10);
			fos.write(headerbuf);

			headersize = readSynchsafeInt(headerbuf, 6);

			if (headerbuf[0] != 'I')
				headersize = 0;
			if (headerbuf[1] != 'D')
				headersize = 0;
			if (headerbuf[2] != '3')
				headersize = 0;

			Log.d("Download Songs","Header size is :" + headersize);

			int timeInSec = 10;
			int bytesToDownload = (headersize + ((bitRate * 1024 * timeInSec) / 8)); // If
																						// not
																						// enough
																						// working
																						// then
																						// add
																						// 10
																						// sec.
																						// buffer

			byte[] buf = new byte[16384];

			while (true) {
				int numread = ist.read(buf);
				if (bitRate > 70) {
					bitRate = 150;
				}
				// The limit is checked before each write and counts only bytes after the header,
				// so the file can end up to one 16 KB read past it.
				if (numread == -1 || totalBytesRead >= bytesToDownload) {
					break;
				}
				fos.write(buf, 0, numread);
				totalBytesRead += numread;
			}
		} else {
			byte[] buffer = new byte[16384];

			for (;;) {
				int len = ist.read(buffer);
				if (len == -1) {
					break;
				}
				fos.write(buffer, 0, len);
				totalBytesRead += len;
			}
		}
		
		fos.flush();
		fos.close();
		Log.d("Download Songs","Total bytes read = " + totalBytesRead);
		// The trivia listener is told of success only after the file is flushed and closed.
		twoGDownloadUpdater.DownloadUpdate(nextQuesitonId, true, triviaData);
    } 
	
	/**
	 * Same logic as the trivia version, but it uses the bitrate field and reports nothing;
	 * downloadSongs sends the completion callback.
	 */
	private void writeFile(InputStream ist,FileOutputStream fos) throws IOException
    {   
		if (bitrate != 0) {
			int headersize = 0;
			byte[] headerbuf = new byte[10];
			ist.read(headerbuf, 0, 10);
			fos.write(headerbuf);

			headersize = readSynchsafeInt(headerbuf, 6);

			if (headerbuf[0] != 'I')
				headersize = 0;
			if (headerbuf[1] != 'D')
				headersize = 0;
			if (headerbuf[2] != '3')
				headersize = 0;

			Log.d("Download Songs","Header size is :" + headersize);

			int timeInSec = 10;
			int bytesToDownload = (headersize + ((bitrate * 1024 * timeInSec) / 8)); // If
																						// not
																						// enough
																						// working
																						// then
																						// add
																						// 10
																						// sec.
																						// buffer

			byte[] buf = new byte[16384];

			int totalBytesRead = 0;

			while (true) {
				int numread = ist.read(buf);
				if (bitrate > 70) {
					bitrate = 150;
				}
				if (numread == -1 || totalBytesRead >= bytesToDownload) {
					break;
				}
				fos.write(buf, 0, numread);
				totalBytesRead += numread;
			}
		} else {
			byte[] buffer = new byte[16384];
			int totalCount = 0;

			for (;;) {
				int len = ist.read(buffer);
				if (len == -1) {
					break;
				}
				fos.write(buffer, 0, len);
				totalCount += len;
			}
		}
		
		fos.flush();
		fos.close();
    } 
	
	/**
	 * Receives the question ID and trivia item once a trivia song file is written.
	 */
	public interface TwoGDownloadUpdater {
		public void DownloadUpdate(int id, boolean status, TriviaItem triviaData);

	}
}
