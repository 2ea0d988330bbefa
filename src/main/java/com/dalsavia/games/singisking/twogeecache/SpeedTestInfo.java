/*
 * Measures download speed by reading a file from a fixed URL one byte at a time on an AsyncTask
 * worker thread, then reporting the rate through the SpeedResult callback passed to the
 * constructor. startSpeedTest starts the task. The task times the byte loop, turns the byte count
 * and elapsed milliseconds into bytes per second, kilobits and megabits in calculate, and hands
 * the result to onSpeedResultComplete. If the URL or the stream fails, the callback gets an
 * all-zero SpeedInfo instead. The callback runs on the background thread, not the UI thread.
 */
package com.dalsavia.games.singisking.twogeecache;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class SpeedTestInfo{
	
	private  DecimalFormat mDecimalFormater;
	private static final String TAG = SpeedTestInfo.class.getSimpleName();
	/**
	 * Equal to 1/128, so a bytes-per-second value is multiplied by 8 and divided by 1024 to give
	 * kilobits.
	 */
	private static final double BYTE_TO_KILOBIT = 0.0078125;
	/**
	 * Equal to 1/1024, turning kilobits into megabits.
	 */
	private static final double KILOBIT_TO_MEGABIT = 0.0009765625;
	private static final double EDGE_THRESHOLD = 56.0;
	private static final int UPDATE_THRESHOLD = 300;
	//1 mb size file
	private static final int EXPECTED_SIZE_IN_BYTES = 1024*1024;
	/**
	 * Must be non-null, because doInBackground calls it on every outcome without a check.
	 */
	SpeedResult speedResult = null;

	
	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;

	public SpeedTestInfo(SpeedResult speedResult) {
		super();
		this.speedResult = speedResult;
	}
	
	/**
	 * Each call creates and runs a new task, so overlapping calls run overlapping downloads.
	 */
	public  void startSpeedTest(){
		new GetSpeedTestResult().execute("");
	}
	
	
	
	
	private class GetSpeedTestResult extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			int percentComplete = 0;
			InputStream input = null;
			try{
				int bytesIn = 0;
				String downloadFileUrl = "http://speedtest.example/dummy.txt";
				long startCon = System.currentTimeMillis();
				URL url = new URL(downloadFileUrl);
				
				URLConnection con = url.openConnection();
				con.setUseCaches(false);
				long connectionTime = System.currentTimeMillis() - startCon;
				
				input = con.getInputStream();
				// The start time is taken after getInputStream, so connection setup and the wait
				// for the response are not in the download time.
				long start = System.currentTimeMillis();
				
				// Progress checkpoints are taken every UPDATE_THRESHOLD milliseconds.
				long currentUpdateTime = System.currentTimeMillis();
				long lastUpdateTime = currentUpdateTime;
				long ellapsedMillis = 0;
				
				int count = 0;
				while(true){
					int b = input.read();
					if(b == -1)
						break;
					bytesIn++;
					count++;
					// About every 300 ms a checkpoint resets lastUpdateTime and computes the
					// progress against a 1 MiB file; for example, 524288 bytes read gives 50.
					if(ellapsedMillis>=UPDATE_THRESHOLD){
						percentComplete = (int) ((((double)bytesIn/(double)EXPECTED_SIZE_IN_BYTES))*100.0);
						lastUpdateTime = System.currentTimeMillis();
						count = 0;
					
					}
					currentUpdateTime = System.currentTimeMillis();
					ellapsedMillis = currentUpdateTime - lastUpdateTime;
				}
				
				long downloadTime = (System.currentTimeMillis() - start);
				// A download measured at 0 ms is counted as 1 ms, so the division in calculate
				// never divides by zero.
				if(downloadTime==0)
					downloadTime = 1;
				//update status to complete
				speedResult.onSpeedResultComplete(calculate(downloadTime, bytesIn));
				
				
			}catch (MalformedURLException e) {
				// MalformedURLException is a subclass of IOException, so it must be caught first.
				// On either failure the complete callback gets a rate of 0.
				Log.e(TAG,e.getMessage());
				speedResult.onSpeedResultComplete(new SpeedInfo());
			}catch (IOException e) {
				Log.e(TAG,e.getMessage());
				speedResult.onSpeedResultComplete(new SpeedInfo());
			}finally{
				try{
						
					if(input != null)
						input.close();
				}catch (IOException e) {
				}
				
			}
			
			return null;
		}
		
	}
	
	
	
	/**
	 * Returns 0 below 56 kbps and 1 otherwise; for example, 40.0 gives 0 and 56.0 gives 1.
	 */
	private int networkType(double kbps){
		int type = 1;
		if(kbps<EDGE_THRESHOLD){
			type = 0;
		}
		return type;
	}
	
	
	private SpeedInfo calculate(final long ellapsedTime, final long sizeInbytes)
	{
		SpeedInfo speedInfo = new SpeedInfo();
		// The multiply runs before the division, so the rate is truncated only to whole bytes per
		// second. For example, 1048576 bytes in 2000 ms gives 1048576000 / 2000 = 524288 B/s, then
		// 4096 kilobits and 4 megabits.
		final long bytespersecond = sizeInbytes * 1000 / ellapsedTime;
		final double kilobits = bytespersecond * BYTE_TO_KILOBIT;
		final double megabits = kilobits *KILOBIT_TO_MEGABIT;

		speedInfo.downspeed = bytespersecond;
		speedInfo.kilobits = kilobits;
		speedInfo.megabits = megabits;

		return speedInfo;

	}
	
	public static interface SpeedResult{
		
		public void onSpeedResultUpdate(SpeedInfo speedInfo);
		public void onSpeedResultComplete(SpeedInfo speedInfo);
		
		
		
	}
	
	/**
	 * Every field starts at zero, and the failure paths report exactly those zeros; downspeed
	 * holds bytes per second.
	 */
	public static class SpeedInfo{
		
		public double kilobits = 0.0;
		public double megabits = 0.0;
		public double downspeed = 0.00;
		
		
	}

}
