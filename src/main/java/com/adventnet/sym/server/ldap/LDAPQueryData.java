/*
 * Describes one LDAP query within a request: its query ID from LDAPQueryConstants, the domain
 * Properties it runs against, an optional filter and a search GUID. The query ID can be set only
 * through the constructor.
 */
package com.adventnet.sym.server.ldap;

import java.util.Properties;

public class LDAPQueryData implements Cloneable{

	private int ldapQueryId = -1;
	private LDAPFilter ldapFilter = null;
	private Properties domainProps = null;
	private String searchGUID = null;
	
	public LDAPQueryData(int queryID){
		this.ldapQueryId = queryID;
	}
	
	public Properties getDomainProps() {
		return domainProps;
	}
	
	@Override
	public String toString() {
		// RESOURCE_ID is cast to Long, so it must be stored as a Long in the Properties; without
		// Properties the domain prints as null.
		Long domainID = (domainProps!=null)?(Long)domainProps.get("RESOURCE_ID"):null;
		return "LDAPQuery ID :="+ldapQueryId+"\nDomain ID :="+domainID+"\nLDAPFilter:={"+getLdapFilter()+"}\n";
	}
	public LDAPFilter getLdapFilter() {
		return ldapFilter;
	}

	public void setLdapFilter(LDAPFilter ldapFilter) {
		this.ldapFilter = ldapFilter;
	}
	
	public void setDomainProps(Properties domainProps) {
		this.domainProps = domainProps;
	}
	
	public String getSearchGUID() {
		return searchGUID;
	}
	
	public void setSearchGUID(String searchGUID) {
		this.searchGUID = searchGUID;
	}
	
	/**
	 * super.clone already copies every field, so the copies below change nothing except the
	 * filter. The clone shares the same domain Properties object and starts with no filter.
	 */
	public Object clone() throws CloneNotSupportedException{
		LDAPQueryData cloneQuery = (LDAPQueryData)super.clone();
		cloneQuery.ldapQueryId = ldapQueryId;
		cloneQuery.domainProps = domainProps;
		cloneQuery.searchGUID = searchGUID;
		cloneQuery.ldapFilter = null; //set this explicitly to null
		return cloneQuery;
	}

	public int getLdapQueryId() {
		return ldapQueryId;
	}
	
}
