/*
 * Connects local logins to the Zendesk integration through the persistence layer. It finds the
 * login mapped to a Zendesk user id, looks up or creates a login's API key for a service type,
 * checks whether a login is active, and removes a login's Zendesk mapping. Each method builds a
 * SelectQuery, runs it and reads the first matching row. Errors are logged and give an empty or
 * null result instead of being thrown. fetchAPIKeyForTech creates a missing key only after
 * isUserActiveForLoginIdCriteria confirms the login is active.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.onpremise.server.admin.DMZendeskAPI;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCZendeskImpl implements DMZendeskAPI {

    private static Logger logger = Logger.getLogger(DCZendeskImpl.class.getName());
    
    /**
     * This method is used to get the DC User maapped with ZendeskUser with Zendesk User id
     */
    @Override
    public Properties getUserMappedToZendesk(Long zendeskUser) {
        Properties dcUserProps = new Properties();
        SelectQuery sq = null;
        try {
            sq = new SelectQueryImpl( Table.getTable("DCZendeskUserMapping"));
            sq.addSelectColumn(Column.getColumn(null, "*"));
            //DCZendeskUserMapping - AaaLogin
            sq.addJoin(new Join("DCZendeskUserMapping", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
            sq.setCriteria(new Criteria(Column.getColumn("DCZendeskUserMapping","ZENDESK_USER_ID"),zendeskUser , QueryConstants.EQUAL));

            DataObject dobj = DataAccess.get(sq);
            
            if (!dobj.isEmpty()) {
            	// The inner join drops mappings whose login row no longer exists, so data comes
            	// from the joined AaaLogin row. If several mappings match, only the first AaaLogin
            	// row is read.
            	Row zendeskUsersRow = dobj.getFirstRow("AaaLogin");
            	dcUserProps.put("loginName", zendeskUsersRow.get("NAME"));
            	// DOMAINNAME and LOGIN_ID are stored only when non-null, so callers must treat a
            	// missing key as unset. An empty Properties means no mapping was found or the
            	// query failed.
            	if(zendeskUsersRow.get("DOMAINNAME") != null) {
            		dcUserProps.put("domainName", zendeskUsersRow.get("DOMAINNAME"));
            	}
            	if(zendeskUsersRow.get("LOGIN_ID") != null) {
            		dcUserProps.put("userLoginId", zendeskUsersRow.get("LOGIN_ID"));
            	}
           }
        } catch (Exception ex) {
    	   logger.log(Level.WARNING, "Exception while getting DC User details mapped with Zendesk User:",ex);
        }

        return dcUserProps;
    }

	/**
	 * Returns the stored key for this login and service type. If there is none and the login is
	 * active, DMUserHandler is asked to add or update the login's key, and this method calls
	 * itself to read the key back. It returns null for an inactive login or after an exception.
	 */
	@Override
	public String fetchAPIKeyForTech(Long loginId, final int serviceType) {
		String apiKey = null;
		try {
	   		SelectQuery apiKeyDetailsSelect = new SelectQueryImpl(Table.getTable("APIKeyDetails"));
			apiKeyDetailsSelect.addSelectColumn(Column.getColumn("APIKeyDetails", "LOGIN_ID"));
			apiKeyDetailsSelect.addSelectColumn(Column.getColumn("APIKeyDetails", "APIKEY"));
			apiKeyDetailsSelect.addSelectColumn(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"));
			
			Criteria loginIdCrit = new Criteria(Column.getColumn("APIKeyDetails", "LOGIN_ID"), loginId, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
			Criteria serviceTypeCrit = new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), serviceType, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
			Criteria apiKeyCrit = loginIdCrit.and(serviceTypeCrit);
			
			apiKeyDetailsSelect.setCriteria(apiKeyCrit);
			DataObject apiKeyDO = SyMUtil.getPersistence().get(apiKeyDetailsSelect);
			if (apiKeyDO != null && !apiKeyDO.isEmpty()) {
				Row apiKeyDetails = apiKeyDO.getFirstRow("APIKeyDetails");
				apiKey = (String)apiKeyDetails.get("APIKEY");
			}
			else {
					// The check is keyed on AaaLogin.LOGIN_ID because
					// isUserActiveForLoginIdCriteria queries AaaLogin joined to AaaUserStatus.
					Criteria techIdCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
					if(isUserActiveForLoginIdCriteria(techIdCriteria)) {
						DMUserHandler.addOrUpdateAPIKeyForLoginId(loginId);
						apiKey = this.fetchAPIKeyForTech(loginId,serviceType);
					}
			}
		}catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception while collecting api key details via API: ",ex);
		}
		return apiKey;
	}
	
	/**
	 * Returns true when at least one AaaLogin row matches the given criteria and its AaaUserStatus
	 * row, joined by USER_ID, has STATUS ACTIVE. A null criteria checks only for some active user.
	 * A query failure is logged and yields false.
	 */
	public boolean isUserActiveForLoginIdCriteria(Criteria criteria) {
		SelectQuery userDetailsSelect = new SelectQueryImpl(Table.getTable("AaaLogin"));
		 
		Join userStatusJoin = new Join("AaaLogin", "AaaUserStatus", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN);
		userDetailsSelect.addJoin(userStatusJoin);
 	   
		Criteria activeCriteria = new Criteria(Column.getColumn("AaaUserStatus", "STATUS"), "ACTIVE", QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
		  
		// Any criteria passed in can refer only to AaaLogin or AaaUserStatus columns, because no
		// other tables are in this query.
		criteria = criteria != null ? criteria.and(activeCriteria) : activeCriteria;
 	   
		userDetailsSelect.setCriteria(criteria);
		userDetailsSelect.addSelectColumn(Column.getColumn(null, "*"));
		try {
			 DataObject userDetailsDo = SyMUtil.getPersistence().get(userDetailsSelect);
			 return (userDetailsDo != null && !userDetailsDo.isEmpty());
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Exception in isUserInActiveState : ", e);
		}
		return Boolean.FALSE;
	}

	/**
	 * Removes every DCZendeskUserMapping row for the login. The select runs first so no delete is
	 * issued when nothing matches. Failures are logged, not rethrown.
	 */
	@Override
	public void deleteZendeskUserMappingForAdmin(final Long loginId) {
		SelectQuery selectQuery = null;
		try {
			selectQuery = new SelectQueryImpl(Table.getTable("DCZendeskUserMapping"));
			selectQuery.addSelectColumn(Column.getColumn(null, "*"));
			selectQuery.setCriteria(new Criteria(Column.getColumn("DCZendeskUserMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
	
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				// The delete uses the same LOGIN_ID condition as the select, so all mapping rows
				// for the login go, not just the first.
				Criteria criteria = new Criteria(new Column("DCZendeskUserMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
				SyMUtil.getPersistence().delete(criteria);
			}
		}
		catch(Exception ex) {
			logger.log(Level.WARNING, "Exception while deleting Zendesk User details for Admin User: ",ex);
		}
	
	}
}
