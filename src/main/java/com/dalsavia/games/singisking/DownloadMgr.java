/*
 * Runs downloads on background threads, keeps each running one under a numeric ID and records
 * finished ones by URL. Callers queue URLs with their bitrates through addPendingDownloads, which
 * starts the head of the queue; each completion callback (DownloadUpdate) from a worker thread
 * drops the running entry, stores and reports a successful result, then starts the next queued
 * item, so a batch runs as a chain. Every method that touches the shared maps and lists locks this
 * single instance. setAppContext must be called before any download starts, because each worker
 * writes into that context's cache directory.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.util.Log;

import com.dalsavia.games.singisking.OnDownloadComplete.DataFile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadMgr implements DownloadUpdater{

	/**
	 * Lazily created single instance, handed out by getInstance.
	 */
	private static DownloadMgr dnldMgr = null;
	private Context context;
	/**
	 * Last ID handed out; it is raised before each start, so the first download of a run gets ID
	 * 1.
	 */
	private int downloadID = 0;
	/**
	 * Downloads still running, keyed by ID; an entry is removed once its worker reports back.
	 */
	HashMap<Integer, DataDownload> hash = null;
	/**
	 * Finished downloads keyed by URL; a URL downloaded twice replaces its earlier entry.
	 */
	HashMap<String, DataFile> dnldDone = null;
	/**
	 * pendingList and bitrateList run in parallel: the same index holds the URL and bitrate of one
	 * queued download.
	 */
	ArrayList<String> pendingList;
	ArrayList<Integer> bitrateList;
	/**
	 * Fallback listener, held weakly so it does not keep its owner alive.
	 */
	private WeakReference<OnDownloadComplete> dnldListener;
	
	/**
	 * Record of one running download: its URL, its own listener and its worker thread.
	 */
	private class DataDownload{
		String url;
		WeakReference<OnDownloadComplete> dnldInstanceListener;
		Thread dataDownloader; 
		
		DataDownload( String inUrl,WeakReference<OnDownloadComplete> inDnldInstanceListener, Thread inDataDownloader){
			url = inUrl;
			dnldInstanceListener = inDnldInstanceListener;
			dataDownloader = inDataDownloader;
		}
	}
	
	/**
	 * Passing null detaches the fallback listener.
	 */
	public void attachListener(OnDownloadComplete dnldUpdater ){
		if(dnldUpdater == null){
			dnldListener = null;
			return;
		}
		dnldListener =new WeakReference<OnDownloadComplete>( dnldUpdater);
	}
	
	void setAppContext(Context Ctx){
		context = Ctx;
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DownloadMgr getInstance()
	{
		if( dnldMgr == null )
			dnldMgr = new DownloadMgr();
		return dnldMgr;
	}
	private DownloadMgr(){
		
		hash = new HashMap<Integer, DataDownload>();
		dnldDone = new HashMap<String, DataFile>();
		pendingList = new ArrayList<String>();
		bitrateList = new ArrayList<Integer>();
	}
	
	/**
	 * Counts distinct URLs that finished successfully; failed downloads are never added.
	 */
	synchronized int GetTotalDonwlod(){
		return dnldDone.size();
	}
	
	synchronized boolean IsDonwloadComplete(String url){
		if( dnldDone.get(url) == null){
			return false;
		}
		
		return true;
	}
	
	public synchronized DataFile getDataFile(String key)
	{
		return dnldDone.get(key);
	}
	
	/**
	 * bitrates needs at least as many entries as strlist, or the copy loop throws. A null strlist
	 * queues and starts nothing. Only one item is started here; e.g. for three URLs the second and
	 * third start from the completions of the first and second.
	 */
	synchronized void addPendingDownloads(String[] strlist, int[] bitrates){
		// Numbering restarts with each batch when no download is in flight, so the first queued
		// download gets ID 1 again and writes song0.dat.
		if(hash.isEmpty())
			downloadID = 0;
		if(strlist != null){
			for(int i = 0; i < strlist.length; i++){
				pendingList.add(strlist[i]);
				bitrateList.add(bitrates[i]);
			}
			startPendingDownload();
		}
	}
	
	/**
	 * Returns the new ID, or -1 if creating or starting the worker throws; the ID counter has
	 * already advanced by then.
	 */
	synchronized int StartDownload( String url,  OnDownloadComplete downloadListener){
		
		try{
		
			Log.d("StartDownload: ", url);
			
			downloadID++;
			
			Thread dnld = new DownloadSongs( this , url, downloadID,context);
	
			WeakReference<OnDownloadComplete> listener = new WeakReference<OnDownloadComplete>(downloadListener); 
			
			DataDownload dataDnld = new DataDownload(url, listener, dnld);
			
			// Stored before the thread starts; the worker's callback locks this same monitor, so
			// it cannot run until this method returns.
			hash.put(downloadID, dataDnld);
			
			dnld.start();
			
			Log.d("Download started ID: ", ""+downloadID);
			
		} catch( Exception e){
			e.printStackTrace();
			return -1;
		}
		return downloadID;
	}
	
	/**
	 * Same as the other StartDownload, but the bitrate is passed on to the worker, which then
	 * saves only the tag header plus about ten seconds of audio.
	 */
	synchronized int StartDownload( String url, int bitrate, OnDownloadComplete downloadListener){
		
		try{
		
			Log.d("StartDownload: ", url);
			
			downloadID++;
			
			Thread dnld = new DownloadSongs( this , url, downloadID,context,bitrate );
	
			WeakReference<OnDownloadComplete> listener = new WeakReference<OnDownloadComplete>(downloadListener); 
			
			DataDownload dataDnld = new DataDownload(url, listener, dnld);
			
			hash.put(downloadID, dataDnld);
			
			dnld.start();
			
			Log.d("Download started ID: ", ""+downloadID);
			
		} catch( Exception e){
			e.printStackTrace();
			return -1;
		}
		return downloadID;
	}
	
	@Override
	public synchronized void DownloadUpdate(int id, boolean status, String path) {

		Log.d("DownloadDone: ", ""+id + " " + hash.get(id));
		
		if( hash.get(id) != null){
			DataDownload dd = hash.get(id);
			hash.remove(id);
			// A failed download is neither kept nor reported; it only moves the queue on.
			if (!status) {
				startPendingDownload();
				return;
			}
			
			DataFile dfile = new DataFile(dd.url,path);
			dnldDone.put(dd.url, dfile);
			Log.d("DownloadDone: ", id + "Url:"+ dfile.urlPath+"Local"+dfile.localPath);
			
			// The download's own listener is used first and the fallback listener only when it is
			// missing or collected. Queued downloads are started with a null listener, so their
			// WeakReference yields null and the fallback receives them.
			OnDownloadComplete listener = null;
			if(dd.dnldInstanceListener != null){
				listener = dd.dnldInstanceListener.get();
				if(listener == null){
					if(dnldListener !=null)
						listener = dnldListener.get();
				}
			}else{
				if(dnldListener !=null)
						listener = dnldListener.get();
			}	
			
			if( listener != null)
				listener.downloadCompleted(dfile);
			
		} 
		startPendingDownload();
	}
	
	
	/**
	 * Takes the head of both parallel lists; returns the new ID, or -1 when the queue is empty.
	 */
	synchronized int startPendingDownload(){
		if( pendingList.size() > 0){
			int retValue = StartDownload( pendingList.get(0), bitrateList.get(0), null);
			pendingList.remove(0);
			bitrateList.remove(0);
			return retValue;
		}
		return -1;
	}
	
}
