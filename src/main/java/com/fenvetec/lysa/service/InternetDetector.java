/*
 * Reports whether the device has an available, connected network of the mobile or Wi-Fi type. It
 * asks the system connectivity service through the activity passed to getInstance.
 */
package com.fenvetec.lysa.service;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetDetector {
	private Activity mActivity;
	
	private InternetDetector(Activity a){
		this.mActivity = a;
	}
	private InternetDetector(){}
	
	/**
	 * Builds a new instance on every call.
	 */
	public static InternetDetector getInstance(Activity a){
		return new InternetDetector(a);
	}
	
	public boolean isOnline() {
	    boolean isConnected = false;
	    ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A null value means there is no active network, so the result is false.
	    if (netInfo != null)
	    {
	        int netType = netInfo.getType();
	        // Any other network type reports false even when it is connected.
	        if (netInfo.isAvailable() && 
	            netInfo.isConnected() && 
	            (netType == ConnectivityManager.TYPE_MOBILE || netType == ConnectivityManager.TYPE_WIFI))
	        {
	            isConnected = true;
	        }
	    }
	    return isConnected;
	}
}
