/*
 * Keeps the AD update scope and the "ADUpdateScheduler" job in step with domain lifecycle events.
 * Each handler reads DOMAIN_NETBIOS_NAME and, where needed, IS_AD_DOMAIN from the event's
 * resourceProperties. Enabling a domain goes through addDomainToSync and disabling through
 * removeDomainFromSync. After each change, both ask isADDomainSyncEmpty whether any domain is
 * still flagged, then switch the stored IS_SCHEDULER_ENABLE setting and the scheduler state
 * together. An update for a domain not found with scheduled updates enabled in ADDomainToSync
 * wipes that table and re-adds every AD-managed domain. Persistence errors are logged and never
 * rethrown to the caller.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.activedir.ADUpdateScopeProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.DomainListener;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.onpremise.server.util.SoMADUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPSoMADListenerImpl implements DomainListener{

    private static Logger somLogger = Logger.getLogger("SoMLogger");
    
    @Override
    public void domainsAdded(SoMEvent[] somEventArr) {
        // Events are handled in array order; each one can change the scheduler state before the
        // next is read.
        for (int s = 0; s < somEventArr.length; s++) {
            SoMEvent e=somEventArr[s];
            Properties domainProps = e.resourceProperties;
            // The return leaves the whole method, so events after one with null properties in the
            // same array are not processed.
            if(domainProps==null){
                SyMLogger.warning(somLogger, "SoMAdSyncListener","domainsAdded","SoMEvent.resourceProperties is set as null "+e);
                return;
            }
            String isADDomain = domainProps.getProperty("IS_AD_DOMAIN");
            // IS_AD_DOMAIN must be exactly the string "true"; null, "TRUE" or any other value
            // skips both the scope change and the scheduler check.
            if(isADDomain!=null && isADDomain.equals("true")){
                String domainName = (String) domainProps.get("DOMAIN_NETBIOS_NAME");
                if (domainName != null) {
                    addDomainToSync(domainName);
                }
				// This reads the stored setting rather than the live job, so the scheduler is
				// switched on even when the domain name was null and no domain was added.
				if(!isADSyncSchedulerEnabled())
					{
					enableOrDisableADScheduler(Boolean.TRUE);
					}
            }
        }
    }
	
	private Boolean isADSyncSchedulerEnabled()
		{
		return (SyMUtil.getADSchedulersettings("IS_SCHEDULER_ENABLE"));
		
		}
	
	/**
	 * The stored setting is written before the job state, and the two always get the same value;
	 * the Boolean is unboxed in the test, so it must not be null.
	 */
	private void enableOrDisableADScheduler(Boolean value)
		{
		SyMUtil.updateADSchedulersettings("IS_SCHEDULER_ENABLE", value);
		if(value)
			{
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE.booleanValue(), "ADUpdateScheduler");
			}
		else
			{
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(), "ADUpdateScheduler");
			}
		}

    @Override
    public void domainsDeleted(SoMEvent[] somEventArr) {
        // Removal happens for any named domain, whatever its IS_AD_DOMAIN value.
        for (int s = 0; s < somEventArr.length; s++) {
            SoMEvent e=somEventArr[s];
            Long resourceId=e.resourceID;
            Properties domainProps = e.resourceProperties;
            if(domainProps==null){
                SyMLogger.warning(somLogger, "SoMAdSyncListener","domainsDeleted","SoMEvent.resourceProperties is set as null for resourceId: "+resourceId+" for the somevent: "+e);
                return;
            }
            String domainName = domainProps.getProperty("DOMAIN_NETBIOS_NAME");
            if (domainName != null) {
                removeDomainFromSync(domainName);
            }
        }
    }
    
    @Override
    public void domainsUpdated(SoMEvent[] somEventArr) {
        for (int s = 0; s < somEventArr.length; s++) {
            SoMEvent e=somEventArr[s];
            Long resourceId=e.resourceID;
            Properties domainProps = e.resourceProperties;
            if(domainProps==null){
                SyMLogger.warning(somLogger, "SoMAdSyncListener","domainsUpdated","SoMEvent.resourceProperties is set as null for resourceId: "+resourceId+" for the somevent: "+e);
                return;
            }
            String domainName = domainProps.getProperty("DOMAIN_NETBIOS_NAME");
            String isADDomain = domainProps.getProperty("IS_AD_DOMAIN");
            if (domainName != null) {
                // A failed lookup reports the domain as present, so a database error skips the
                // rebuild and only the IS_AD_DOMAIN "false" branch can act.
                if(!isPresentInADDomainSync(domainName)){
                    // The table is emptied first so the rebuild starts from nothing. For example,
                    // if "SALES" has no enabled row, every row goes and each name from the managed
                    // AD list is added back.
                    truncateDomainSync();
                    addAllDomainToSync();
                }else if(isADDomain!=null && isADDomain.equals("false")){
                    removeDomainFromSync(domainName);
                }
            }
        }
    }
    
    @Override
    public void domainsManaged(SoMEvent[] somEventArr) {
        // Unlike domainsAdded, no separate scheduler check is made here; scheduling is handled
        // only inside addDomainToSync.
        for (int s = 0; s < somEventArr.length; s++) {
            SoMEvent e=somEventArr[s];
            Long resourceId=e.resourceID;
            Properties domainProps = e.resourceProperties;
            if(domainProps==null){
                SyMLogger.warning(somLogger, "SoMAdSyncListener","domainsManaged","SoMEvent.resourceProperties is set as null for resourceId: "+resourceId+" for the somevent: "+e);
                return;
            }
            String domainName = domainProps.getProperty("DOMAIN_NETBIOS_NAME");
            String isADDomain = domainProps.getProperty("IS_AD_DOMAIN");
            // Only domains flagged as AD are added here, and only when they are not already
            // enabled for sync.
            if(domainName!=null && isADDomain!=null && isADDomain.equals("true") && !isPresentInADDomainSync(domainName)){
                addDomainToSync(domainName);
            }
        }
    }
    
    @Override
    public void domainsNotManaged(SoMEvent[] somEventArr) {
        for (int s = 0; s < somEventArr.length; s++) {
            SoMEvent e=somEventArr[s];
            Long resourceId=e.resourceID;
            Properties domainProps = e.resourceProperties;
            if(domainProps==null){
                SyMLogger.warning(somLogger, "SoMAdSyncListener","domainsNotManaged","SoMEvent.resourceProperties is set as null for resourceId: "+resourceId+" for the somevent: "+e);
                return;
            }
            String domainName = domainProps.getProperty("DOMAIN_NETBIOS_NAME");
            if (domainName != null) {
                removeDomainFromSync(domainName);
            }
        }
    }
    
    /**
     * The domain is flagged for scheduled update with the fixed value 5001. The emptiness check
     * then normally finds at least this domain and enables the scheduler. A failed lookup also
     * counts as non-empty, so the scheduler is enabled in that case too.
     */
    private void addDomainToSync(String domainName) {
        try {
            ADUpdateScopeProvider.getInstance().addOrUpdateADUpdateScope(domainName, 5001, true);
            if(!isADDomainSyncEmpty()){ //there are domains to sync, so enable the scheduler
                enableOrDisableADScheduler(Boolean.TRUE);
            }
        } catch (SyMException ex) {
            Logger.getLogger(PMPSoMADListenerImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * The scheduler is disabled only when the lookup succeeds and finds no domain left with the
     * flag set. On a lookup error it is left as it was.
     */
    private void removeDomainFromSync(String domainName) {
        try {
            ADUpdateScopeProvider.getInstance().addOrUpdateADUpdateScope(domainName, 5001, false);
            if(isADDomainSyncEmpty()){ //no domains left to sync, so disable the scheduler
                enableOrDisableADScheduler(Boolean.FALSE);
            }
        } catch (SyMException ex) {
            Logger.getLogger(PMPSoMADListenerImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * TRUE is returned only when the query succeeds and yields an empty list. Any exception falls
     * through to FALSE, which callers treat as "domains remain".
     */
    private Boolean isADDomainSyncEmpty() {
        try {
            List domainsToSync = ADUpdateScopeProvider.getInstance().getDomainNamesFromADUpdateScope(Boolean.TRUE);
            if(domainsToSync.isEmpty())
                return Boolean.TRUE;
        } catch (SyMException ex) {
            Logger.getLogger(PMPSoMADListenerImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        return Boolean.FALSE;
    }
    
    private void truncateDomainSync() {
            try {
                // A delete query with no criteria removes every row of the table. The scheduler
                // setting is not touched here.
                DeleteQuery dquery = new DeleteQueryImpl("ADDomainToSync");
                SyMUtil.getPersistence().delete(dquery);
            } catch (DataAccessException ex) {
                Logger.getLogger(PMPSoMADListenerImpl.class.getName()).log(Level.SEVERE, null, ex);
            }
    }
    
    private void addAllDomainToSync() {
            try {
                // Each name goes through addDomainToSync, which repeats the emptiness query and
                // may re-enable the scheduler once per domain. Any exception ends the loop,
                // leaving only the domains added so far after the earlier truncation.
                List<String> domainNames = SoMADUtil.getInstance().getADManagedDomainNames();
                for(int i=0;i<domainNames.size();i++){
                    addDomainToSync(domainNames.get(i));
                }
            } catch (Exception ex) {
                Logger.getLogger(PMPSoMADListenerImpl.class.getName()).log(Level.SEVERE, null, ex);
            }
    }
    
    private Boolean isPresentInADDomainSync(String domainName) {
        // Starts as TRUE, so a query failure reports the domain as present.
        Boolean isPresent = Boolean.TRUE;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ADDomainToSync"));
            Criteria domainCrit = new Criteria(Column.getColumn("ADDomainToSync", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
            Criteria schCrit = new Criteria(Column.getColumn("ADDomainToSync", "IS_SCH_UPDATE_ENABLED"), Boolean.valueOf(true), QueryConstants.EQUAL);
            // A match needs both the name and IS_SCH_UPDATE_ENABLED true. A row whose flag is
            // false counts as absent.
            selectQuery.setCriteria(domainCrit.and(schCrit));
            selectQuery.addSelectColumn(new Column("ADDomainToSync", "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject.isEmpty()) {
                isPresent = Boolean.FALSE;
            }
        } catch (DataAccessException ex) {
            Logger.getLogger(PMPSoMADListenerImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        return isPresent;
    }
}
