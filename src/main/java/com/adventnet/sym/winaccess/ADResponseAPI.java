/*
 * Callback that receives each chunk of bulk AD results as an ADQueueList.
 */
package com.adventnet.sym.winaccess;

import com.adventnet.sym.server.activedir.ADQueueList;

public interface ADResponseAPI {
	
public void handleADResponse(ADQueueList adQueueList);
}
