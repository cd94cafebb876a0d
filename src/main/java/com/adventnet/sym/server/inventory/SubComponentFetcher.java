/*
 * Defines the operations on one resource's sub-component values: reading and updating them as JSON
 * arrays, fetching them for an agent, and deleting them by class ID.
 */
package com.adventnet.sym.server.inventory;

import java.util.List;

import org.json.JSONArray;

public interface SubComponentFetcher {	
	
	public JSONArray getSubComponentValues(Long resId);
	
	public boolean updateSubComponentValues(Long resId, JSONArray additionalValues);
	
	public JSONArray getSubComponentForAgent(Long resId, boolean toCollector);
	
	public boolean deleteExcludedSubComponents(Long resId, List classIds);
	
}
