/*
 * Declares one callback that receives a Hashtable describing a state change.
 */
package com.adventnet.sym.server.crawler;

import java.util.Hashtable;

public interface CRSChangeListener {
	
	public void stateChanged(Hashtable hash);

}
