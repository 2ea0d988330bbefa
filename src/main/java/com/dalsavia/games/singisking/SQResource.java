/*
 * Gives shared access to app-wide resources: a lazily created database handle and two device
 * network queries. getDb builds the SQDb from SQDatabase once and hands the same reference to
 * every later caller. getNetworkStatus classifies the active connection using the context held by
 * GameDataSingleton, and getLocalIpAddress scans the device's network interfaces for an address.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SQResource {

    // Wrapper class to return static resources within one place
    protected SQResource() {}

    /**
     * Volatile so that a thread reading it outside the lock sees a fully published reference.
     */
    private static volatile SQDb db = null;

    /**
     * Double-checked locking: once db is set, the fast path returns without locking; otherwise
     * only the first thread to enter the lock calls SQDatabase.getInstance.
     */
    public static SQDb getDb() {
    	if(db!=null) return db;
    	synchronized(SQResource.class) {
    		if (db==null) {
    			db = SQDatabase.getInstance();
    		}
    	}
        return db;
    }

	public static int getNetworkStatus(){
		//returns 0 for Mobile data connecton
	    //returns 1 for Wifi connection
		//returns -1 for other connections
	    Context ctx = GameDataSingleton.getInstance().context;
		// Needs GameDataSingleton's context to be set before the first call.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network, and it falls through to -1.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI){
		    return 1;
		}else if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
		    return 0;
		}else{
		    return -1;
		}

    }
	/**
	 * Get IP address from first non-loopback address of any interface
	 * @return address or null
	 */
	public static String getLocalIpAddress(){
	    try {
	        // Returns the first non-loopback address in enumeration order, or null if there is
	        // none or a SocketException is thrown.
	        for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = (NetworkInterface) en.nextElement();
	            for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                	String ip = inetAddress.getHostAddress();
	                    Log.i("IpAddress", "***** IP="+ ip);
	                    return ip;

	                }
	            }
	        }
	    } catch (SocketException ex) {
	        Log.e("IpAddress", ex.toString());
	    }
	    return null;
	}

}
