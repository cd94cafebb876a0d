/*
 * Wraps the inherited processRequest in a public method that returns its status string unchanged.
 */
package com.me.mdm.onpremise.winaccess;

import com.me.mdm.webclient.directory.AddDomainAction;

import java.util.HashMap;

public class AddDomainActionAPI extends AddDomainAction {
	public String processRequestAPI(HashMap domainDetails){
		return processRequest(domainDetails);
	}
}
