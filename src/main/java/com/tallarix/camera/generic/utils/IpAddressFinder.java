/*
 * Builds this machine's address strings by resolving its own canonical host name, and caches them
 * in a static field guarded by the class lock. Routable addresses come first, then link-local,
 * then loopback.
 */
package com.tallarix.camera.generic.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Fetches the IP addresses for the current system.
 *
 */
public class IpAddressFinder {

	private static String[] ipAddressList = null;
	
	private IpAddressFinder() {}
	
	/**
	 * Public IP addresses are returned ahead of link local and loopback address
	 * @return List of IPs for the current system
	 */
	public static synchronized String[] getPublicIpAddresses() {
		// A null or empty cache forces a new lookup, so an earlier failure is retried on the next
		// call.
		if (ipAddressList == null || ipAddressList.length == 0){
			try {
				InetAddress localhost = InetAddress.getLocalHost();
				InetAddress[] listOfIps = InetAddress.getAllByName(localhost.getCanonicalHostName());
				ArrayList<InetAddress> addresses = new ArrayList<InetAddress>();
				ArrayList<InetAddress> linkLocal = new ArrayList<InetAddress>();
				ArrayList<InetAddress> loopback = new ArrayList<InetAddress>();
				
				if (listOfIps != null){
					// The array is sized to all resolved addresses, and the loops below fill it
					// exactly because each address lands in one list. For example, resolving
					// loopback L, routable R and link-local K yields [R, K, L].
					ipAddressList = new String[listOfIps.length];
					for (int i=0; i<listOfIps.length; i++){
						if (listOfIps[i].isLinkLocalAddress()){
							linkLocal.add(listOfIps[i]);
						}
						else if (listOfIps[i].isLoopbackAddress()){
							loopback.add(listOfIps[i]);
						}
						else{
							addresses.add(listOfIps[i]);
						}
					}
					int index = 0;
					for (int i=0; i<addresses.size(); i++){
						ipAddressList[index] = addresses.get(i).getHostAddress();
						index++;
					}
					for (int i=0; i<linkLocal.size(); i++){
						ipAddressList[index] = linkLocal.get(i).getHostAddress();
						index++;
					}
					for (int i=0; i<loopback.size(); i++){
						ipAddressList[index] = loopback.get(i).getHostAddress();
						index++;
					}
                }

			} catch (UnknownHostException e) {
				// In the event of an error finding host.
				// The address list will be set back to empty.
				ipAddressList = new String[0];
			} 
		}

		// Callers receive the cached array itself, so all of them share one instance.
		return ipAddressList;

	}
}
