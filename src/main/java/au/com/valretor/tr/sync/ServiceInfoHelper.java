/*
 * Turns a discovered service's TXT bytes into a trimmed string, or null when the info or its bytes
 * are missing or empty.
 */
package au.com.valretor.tr.sync;

import javax.jmdns.ServiceInfo;

public class ServiceInfoHelper {
	
	public static String getDataID(final ServiceInfo info) {
		
		String result = null;
		
		if (info != null) {
			
			byte[] textBytes = info.getTextBytes();
		
			if(textBytes != null && textBytes.length != 0)
			{
				result = new String(textBytes).trim();
			}
		}
		
		return result;
	}

}
