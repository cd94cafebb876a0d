/*
 * Groups an ordered list of LDAPQueryData under one request ID. The list starts empty rather than
 * null, and queries keep the order in which they were added.
 */
package com.adventnet.sym.server.ldap;

import java.util.LinkedList;
import java.util.List;

public class LDAPRequestData {
	
	private int ldapRequestId = -1;
	private List<LDAPQueryData> ldapQueryList = null;
	
	public LDAPRequestData(int ldapReqID) {
		ldapRequestId = ldapReqID;
		ldapQueryList = new LinkedList<LDAPQueryData>();
	}
	
	/**
	 * Returns the internal list itself, so changes a caller makes to it change this request.
	 */
	public List<LDAPQueryData> getLdapQueryList() {
		return ldapQueryList;
	}
	
	public void addLDAPQueryData(LDAPQueryData ldapQueryData){
		ldapQueryList.add(ldapQueryData);
	}
	@Override
	public String toString() {
		return "LDAPRequestID :="+ldapRequestId+" LDAP Query List:="+ldapQueryList;
	}

	public int getLdapRequestId() {
		return ldapRequestId;
	}
	
}
