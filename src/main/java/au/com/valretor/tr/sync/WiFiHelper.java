/*
 * Reports whether the device's wifi has finished connecting, through a lazily created single
 * instance behind one static method.
 */
package au.com.valretor.tr.sync;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import au.com.valretor.tr.App;

public class WiFiHelper
{
	private static WiFiHelper instance = null;
	
	private static WiFiHelper getInstance()
	{
		if (instance == null)
			instance = new WiFiHelper();

		return instance;
	}
	
	public static boolean isWiFiConnected()
	{
		return getInstance()._isWiFiConnected();
	}
	
	private WiFiHelper()
	{
	}
	
	private boolean _isWiFiConnected()
	{
		boolean wiFiConnected = false;
		
		WifiManager wifiManager
			= (WifiManager)App.context().getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
		
		SupplicantState supState = wifiInfo.getSupplicantState();
		
		// Only COMPLETED counts, so any earlier supplicant state, such as during association or
		// authentication, reads as not connected.
		if (supState == SupplicantState.COMPLETED)
			wiFiConnected = true;
		
		return wiFiConnected;
	}
}
