/*
 * Contract for warranty lookups: build a post path, fetch a response for given tag info, and parse
 * dates from it.
 */
package com.adventnet.sym.server.inventory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public interface InvWarrantyScan {		
	 	String getPostPath(Properties proxyParams, ArrayList managedComps);
	 	StringBuilder getResponse(String strURL, Properties proxyParams, String tagInfo, ArrayList managedComps);
	 	Hashtable parseDates(StringBuilder xmlString);
}
