/*
 * Records agent status reports as ManagedComputer rows, keeps each domain's HAS_MANAGED_COMPUTERS
 * flag in step with its managed-computer count, and reports each change to registered listeners by
 * operation code. One shared instance holds the listener list and a per-customer, per-domain cache
 * of that flag, which is read before the database and written right after it. A report flows from
 * updateManagedComputerAgentStatus into addOrUpdateManagedComputer, which runs the license checks,
 * merges the report through constructManagedComputerRow and stores the row; events then fire and
 * agents.conf is rewritten. License helpers decide whether one more managed computer fits and,
 * when it does not, show banners and send alert mails.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.agent.AgentStatusTracker;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.dc.server.license.DCLicenseImplMSP;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.status.StatusConstants;

public class SoMHandler extends DomainHandler{
    /**
     * Operation codes accepted by invokeSoMListeners; each one selects one listener callback.
     * Codes 102, 103, 107, 112 and 115 are not declared here but are still routed, to the domain
     * listeners instead.
     */
    static final int COMPUTERS_ADDED  = 100;
    static final int COMPUTERS_DELETED =  101;
    static final int COMPUTERS_AGENT_STATUS_CHANGED  = 104;
    static final int FIRST_COMPUTER_ADDED    = 105;
    static final int ALL_COMPUTERS_DELETED   = 106; 
    static final int COMPUTER_DUPLICATED    = 108; 
    static final int COMPUTET_AGENT_MOVED = 109;
    static final int COMPUTER_MANAGED = 110;
    static final int COMPUTER_NOT_MANAGED = 111;
    public static final int COMPUTER_RENAMED = 113;
    
    /**
     * Lazily created shared instance; getInstance is synchronized, so concurrent first calls still
     * create only one.
     */
    private static SoMHandler somHandler = null;
    
    private Logger somLogger = Logger.getLogger("SoMLogger");
    private Logger remoteOfcLogger = Logger.getLogger("RemoteOfficeMgmtLogger");
    private String className  = SoMHandler.class.getName();
    
    /**
     * Listeners in registration order; each one is also registered with the DomainHandler instance
     * so it receives domain events as well.
     */
    private List somListenerList = new ArrayList(5);
    /**
     * Cache of the HAS_MANAGED_COMPUTERS flag: the outer key is the customer ID, the inner key is
     * the lowercased domain NetBIOS name, and the value is a Boolean. Every read and write goes
     * through a synchronized block on hasManagedComputersHashInAccess.
     */
    private HashMap<Long, HashMap> hasManagedComputersHash = new HashMap<Long, HashMap>();
    /**
     * Monitor object for hasManagedComputersHash; it is never reassigned, which keeps every block
     * locking on the same object.
     */
    private Integer hasManagedComputersHashInAccess = new Integer(1);
    /**
     * Static lock taken around the persistence add and update calls on ManagedComputer rows in
     * this class, so those writes from different threads run one at a time.
     */
    private static final Integer MANAGED_COMPUTER_TABLE_LOCK = new Integer(1);
   
    private static String sourceClass = "SoMHandler";
    
    private SoMHandler(){
    }
    
    // Factory Method
    public static synchronized SoMHandler getInstance(){
        if(somHandler == null){
            somHandler = new SoMHandler();
        }
        return somHandler;
    }
    
    /**
     * Registers the listener in both places; a listener added twice is called twice by
     * invokeSoMListeners, because ArrayList keeps duplicates.
     */
    public void addSoMListener(SoMListener listener){
        somListenerList.add(listener);
        DomainHandler.getInstance().addDomainListener(listener);
    }
    
    /**
     * Removes one occurrence from this list and from the domain listeners; a listener that was
     * never added leaves this list unchanged.
     */
    public void removeSoMListener(SoMListener listener){
        somListenerList.remove(listener);
        DomainHandler.getInstance().removeDomainListener(listener);
    }
    
    /**
     * Dispatches one event array to the callback that matches operation, calling listeners in
     * registration order on the caller's thread. No listener call is wrapped in a try, so an
     * exception from one listener stops the remaining ones and reaches the caller. An operation
     * code matching no branch is dropped without a log. For example, COMPUTERS_DELETED (101) calls
     * computersDeleted on each listener, while 112 goes to DomainHandler.invokeDomainListeners.
     */
    public void invokeSoMListeners(SoMEvent[] somEventArr, int operation){
        SoMListener listener = null;
        // The size is read once before dispatch, so listeners added during dispatch are not called
        // in this round.
        int l = somListenerList.size();
        if(operation == COMPUTERS_ADDED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.computersAdded(somEventArr);
            }
        }
        else if(operation == COMPUTERS_DELETED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.computersDeleted(somEventArr);
            }
        }
        else if(operation == COMPUTERS_AGENT_STATUS_CHANGED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.computersAgentStatusChanged(somEventArr);
            }
        }
        else if(operation == FIRST_COMPUTER_ADDED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.firstComputerAdded(somEventArr);
            }
        }
        else if(operation == ALL_COMPUTERS_DELETED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.allComputersDeleted(somEventArr);
            }
        }
        else if(operation == COMPUTER_DUPLICATED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.computerDuplicated(somEventArr);
            }
        }
        else if(operation == COMPUTET_AGENT_MOVED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.computerAgentMoved(somEventArr);
            }
        }
        else if(operation == COMPUTER_MANAGED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.computersManaged(somEventArr);
            }
        }
        else if(operation == COMPUTER_NOT_MANAGED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.computersNotManaged(somEventArr);
            }
        }
        else if(operation == COMPUTER_RENAMED){
            for(int s = 0; s < l; s++){
                listener = (SoMListener)somListenerList.get(s);
                listener.computerRenamed(somEventArr);
            }
        }
        // domain level operations are passed on to the domain listeners
        else if(operation == 102 ||
                operation == 103 ||
                operation == 107 ||
                operation == 112 ||
                operation == 115){
           // Domain-level codes are passed through unchanged together with the same event array.
           DomainHandler.getInstance().invokeDomainListeners(somEventArr, operation);
        }
    }
    
    /**
     * Wraps any failure, including one from building the list, in a SyMException with code 1002
     * after logging at SEVERE, so the caller never receives a partial list.
     */
    public List getManagedDomains(Criteria crit) throws SyMException{
        List managedDomains = new ArrayList();
        try{
            DataObject resultDO = getManagedDomainsDO(crit);
            managedDomains = constructManagedDomainsFromDO(resultDO);
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while retrieving all managed domain details from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return managedDomains;
    }
    
    public List getAllManagedDomains() throws SyMException{
        return getAllManagedDomains(null);
    }
    
    /**
     * Delegates to SoMADUtil; the no-argument overload passes null criteria.
     */
    public List getAllManagedDomains(Criteria criteria) throws SyMException{
       return SoMADUtil.getInstance().getAllManagedDomains(criteria);
    }
    
    /**
     * Restricts the result to ManagedDomain rows whose HAS_MANAGED_COMPUTERS column is true, so
     * domains without managed computers are left out.
     */
    public List getRealManagedDomains() throws SyMException{
        List managedDomains = new ArrayList();
        try{
           Column hasMCCol = Column.getColumn("ManagedDomain" , "HAS_MANAGED_COMPUTERS");
           Criteria hasMCCri = new Criteria(hasMCCol , Boolean.TRUE, QueryConstants.EQUAL);
           DataObject resultDO = getManagedDomainsDO(hasMCCri);
           managedDomains = constructManagedDomainsFromDO(resultDO);
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while retrieving all managed domain details from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return managedDomains;
    }
    
    private List constructManagedDomainsFromDO(DataObject inputDO) throws Exception{
        return SoMADUtil.getInstance().constructManagedDomainsFromDO(inputDO);
    }
    
    /**
     * Uses the login of the current request context; the overload below builds the query.
     */
    public Long[] getManagedDomainResIdsWithSoMComputers() throws SyMException, Exception{
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        return getManagedDomainResIdsWithSoMComputers(loginID);
    }
    
    /**
     * Returns the distinct ManagedDomain resource IDs of the current customer that contain at
     * least one ManagedComputer row. Users without the All_Managed_Computer role see only domains
     * holding computers mapped to their login in UserResourceMapping. No match gives an empty
     * array; any failure is logged and rethrown as SyMException 1002.
     */
    public Long[] getManagedDomainResIdsWithSoMComputers(Long loginID) throws SyMException, Exception{
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
        query.addSelectColumn(new Column("ManagedDomain", "RESOURCE_ID").distinct());
   
        query.addJoin(new Join("ManagedDomain","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},"ManagedDomain","ManagedDomainResource",Join.INNER_JOIN));        
        // This self-join links the domain's Resource row (alias ManagedDomainResource) to the
        // computer Resource rows whose DOMAIN_NETBIOS_NAME equals the domain's NAME; those rows
        // keep the alias Resource used by the later joins and criteria.
        query.addJoin(new Join("Resource","Resource",new String[] {"NAME"},new String[] {"DOMAIN_NETBIOS_NAME"},"ManagedDomainResource","Resource",Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // The customer scope comes from CustomerInfoUtil, not from loginID.
        query.setCriteria(new Criteria(Column.getColumn("Resource","CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL ));
        
        // Holders of the All_Managed_Computer role skip the per-user mapping and see every
        // qualifying domain of the customer.
        boolean isAdmin = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        if(!isAdmin){
           query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
           Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
           // The user filter is ANDed onto the customer filter set above, so both apply.
           query.setCriteria(query.getCriteria().and(userCriteria));
        }
        
        Connection conn = null;
        DataSet ds = null;
        try{
            List resIdList = new ArrayList();
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query,conn);
            // Column 1 is the single distinct RESOURCE_ID selected; the array cast below needs
            // each value to be a Long.
            while(ds.next()){
                Object resId = ds.getValue(1);
                resIdList.add(resId);
            }
            ds.close();
            Long[] resIds = (Long[]) resIdList.toArray(new Long[resIdList.size()]);
            return resIds;            
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while retrieving managed domain resource ids from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        finally{
            // The connection and data set are closed here whatever the outcome; errors while
            // closing are ignored.
            try{
                if(conn != null){
                    conn.close();
                }
                if(ds != null){
                    ds.close();
                }
            }catch(Exception e){
            }
        }
    }
    
    /**
     * Works in two steps: find the domain IDs with computers for the current login, then load
     * those domains' details with an IN criterion. Any failure is logged and an empty list is
     * returned instead of an exception.
     */
    public List getDomainsHavingComputersInSoM(){
        List managedDomains = new ArrayList();
        try{
           Long[] resIds = getManagedDomainResIdsWithSoMComputers();
           somLogger.log(Level.FINEST,"Managed Domains Resids for which SoM Computers Exist" +resIds);
           DataObject resultDO = getManagedDomainsDO(new Criteria(new Column("ManagedDomain", "RESOURCE_ID"), resIds, QueryConstants.IN));
           managedDomains = constructManagedDomainsFromDO(resultDO);
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while retrieving domains having computers in SoM DB: ", ex);
        }
        return managedDomains;
    }
    
    /**
     * Reads IS_AD_DOMAIN from the first ManagedDomain row found for the NetBIOS name and customer.
     * When no row matches the result stays false; query failures become SyMException 1002 without
     * a log line here.
     */
    public boolean isADDomain(String domainNetBIOSName, Long customerID) throws SyMException{
        boolean isAD = false;
        try{
            Column dnameCol = Column.getColumn("Resource" , "DOMAIN_NETBIOS_NAME");
            Criteria dnameCri = new Criteria(dnameCol , domainNetBIOSName, QueryConstants.EQUAL, false);
            Column cusIdCol = Column.getColumn("Resource", "CUSTOMER_ID");
            Criteria cusCri = new Criteria(cusIdCol , customerID, QueryConstants.EQUAL);
            dnameCri = dnameCri.and(cusCri);
           
            DataObject resultDO = getManagedDomainsDO(dnameCri);
            // An empty result leaves the default false; when several rows match only the first is
            // read.
            if(!resultDO.isEmpty()){
		        Boolean boolVal = (Boolean) resultDO.getFirstValue("ManagedDomain", "IS_AD_DOMAIN");
                    	isAD = boolVal.booleanValue();
            }
        }
        catch(Exception ex){
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return isAD;
    }
    
    /**
     * Same lookup keyed by the Resource ID; here failures are logged and false is returned rather
     * than thrown.
     */
    public boolean isADDomain(long resourceID){
        boolean isAD = false;
        try{
            Column resCol = Column.getColumn("Resource" , "RESOURCE_ID");
            Criteria resCri = new Criteria(resCol , Long.valueOf(resourceID), QueryConstants.EQUAL);
            DataObject resultDO = getManagedDomainsDO(resCri);
            if(!resultDO.isEmpty()){
		        Boolean boolVal = (Boolean) resultDO.getFirstValue("ManagedDomain", "IS_AD_DOMAIN");
                    	isAD = boolVal.booleanValue();
            }
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while getting isADDomain value ", ex);
        }
        return isAD;
    }
    
    /**
     * Deletes the ManagedDomain row of the named domain only when its HAS_MANAGED_COMPUTERS flag
     * is false, then fires operation 103 with the domain's resource ID, which invokeSoMListeners
     * forwards to the domain listeners. When the flag is true a SyMException is thrown; when the
     * flag is absent from the properties nothing is deleted and the call returns quietly.
     */
    public void deleteManagedDomain(String domainName) throws SyMException{
        try{
            Properties domainProps = getManagedDomainInfo(domainName);
            Boolean hasManagedComps = (Boolean) domainProps.get("HAS_MANAGED_COMPUTERS");
            if(hasManagedComps != null){
                if(hasManagedComps.booleanValue()){
                    somLogger.log(Level.WARNING, "Cannot delete a managed domain which has managed computers: "+domainName);
                    // This exception is caught by the catch below, logged again and rethrown as a
                    // new SyMException 1002 carrying the same message.
                    throw new SyMException(1002, "Cannot delete a managed domain which has managed computers: " + domainName, null);
                }
                else{
                    Row mdRow = new Row("ManagedDomain");
                    // Only RESOURCE_ID is set on the row, so it serves as the key for the delete.
                    mdRow.set("RESOURCE_ID", domainProps.get("RESOURCE_ID"));

                    DataAccess.delete(mdRow);
                    SoMEvent[] somEventArr  = new SoMEvent[1];
                    SoMEvent somEvent = new SoMEvent((Long)domainProps.get("RESOURCE_ID"));
                    somEventArr[0] = somEvent;
                    invokeSoMListeners(somEventArr , 103);
                }
            }
        }
        catch(Exception ex){
            somLogger.log(Level.WARNING, "Caught exception while deleting a managed domain: "+domainName, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
   
    public Properties getManagedDomainInfo(String domainName) throws SyMException{
        return SoMADUtil.getInstance().getManagedDomainInfo(domainName);
    }
    
    /**
     * Looks up a Resource of RESOURCE_TYPE 5 by NAME and customer and returns what getDomainInfo
     * gives for that criterion; failures become SyMException 1002 with the customer and domain
     * logged.
     */
    public Properties getDomainInfoForCustomer(String domainName, Long customerId) throws SyMException{
        try{
            Column dnameCol = Column.getColumn("Resource" , "NAME");
            Criteria criteria = new Criteria(dnameCol , domainName, QueryConstants.EQUAL, false);
            Column typeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
            criteria = criteria.and(new Criteria(typeCol, new Integer(5), QueryConstants.EQUAL));
            Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            criteria = criteria.and(custCri);
            return getDomainInfo(criteria);
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while retrieving domain details from DB for customerId: " + customerId + " Domain: " + domainName, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    
    /**
     * Builds the name condition through ResourceDataProvider.getDomainCriteria, adds RESOURCE_TYPE
     * 5 and the customer, and returns the first Resource row from getDomainsDO converted to
     * Properties.
     */
    public Properties getDomainResPropsForCustomer(String domainName, Long customerId) throws SyMException{
        try{
            Criteria criteria = ResourceDataProvider.getDomainCriteria(domainName);
            Column typeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
            criteria = criteria.and(new Criteria(typeCol, new Integer(5), QueryConstants.EQUAL));
            Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            criteria = criteria.and(custCri);
            
            DataObject domainDO = getDomainsDO(criteria);
            return SyMUtil.constructRowToProps(domainDO.getRow("Resource"));
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while retrieving domain resource row from DB for customerId: " + customerId + " Domain: " + domainName, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    
    /**
     * Recomputes the flag for every managed domain in turn, from each domain's live
     * managed-computer count.
     */
    public void updateHasManagedComputers() throws SyMException{
        List managedDomains = SoMHandler.getInstance().getAllManagedDomains();
        for(int i=0; i<managedDomains.size(); i++){
            Properties domainProps = (Properties) managedDomains.get(i);
            updateHasManagedComputersForDomain(domainProps);
        }
    }
    
    /**
     * Same recomputation limited to one branch office's domains; getBOManagedDomains only returns
     * domains whose flag is already true, so only those are recomputed here, and a null or -1 ID
     * covers every branch office.
     */
    public void updateHasManagedComputers(Long branchOfficeID) throws Exception{
        List managedDomains = SoMHandler.getInstance().getBranchOfficeManagedDomains(branchOfficeID);
        for(int i=0; i<managedDomains.size(); i++){
            Properties domainProps = (Properties) managedDomains.get(i);
            updateHasManagedComputersForDomain(domainProps);
        }
    }
    
    
    /**
     * Sets the flag to true when SoMUtil counts at least one managed computer in the domain for
     * its customer, else false; a count of 3 gives true and 0 gives false. Domains not found by
     * isDomainDetailsAvailableInDB are skipped with a warning and no write.
     */
    public void updateHasManagedComputersForDomain(Properties domainProps) throws SyMException{
        String domainName = (String) domainProps.get("DOMAIN_NETBIOS_NAME");
        Long customerId = (Long) domainProps.get("CUSTOMER_ID");
        
        if(isDomainDetailsAvailableInDB(domainName,customerId)){            
            int count = SoMUtil.getInstance().getManagedComputersCount(customerId, domainName);
            boolean hasManagedComputers = false;
            if(count > 0){
                hasManagedComputers = true;
            }
            updateHasManagedComputersForDomain(domainProps, hasManagedComputers);
            }
        else{
            somLogger.log(Level.WARNING, "In SoMHandler, updateHasManagedComputersForDomain method, HAS_MANAGED_COMPUTERS is not updated for domain "+domainName+" because the domain details are not available in DB");
        }
    }
    
    
    /**
     * Both branches pass the value on to updateHasManagedComputers(String, Boolean, Long); the
     * cache lookup here only decides whether the extra INFO line is logged. Any exception is
     * logged, not thrown.
     */
    public void updateHasManagedComputersForDomain(Properties domainProps, boolean hasManagedComputers) throws SyMException{
        String domainName = (String) domainProps.get("DOMAIN_NETBIOS_NAME");
        Long customerId = (Long) domainProps.get("CUSTOMER_ID");
        Boolean hasManInHash = getHasManagedComputersFromHash(domainName,customerId);
        try{    
            
            if(hasManInHash==null){
                somLogger.log(Level.INFO, domainName+" not found in hash..Updating in hash.");
                updateHasManagedComputers(domainName, Boolean.valueOf(hasManagedComputers),customerId);                
            }
            else{
                    updateHasManagedComputers(domainName, Boolean.valueOf(hasManagedComputers),customerId);
                }
            }
        catch(Exception ex){
            // A copy of the properties is logged with PASSWORD removed, leaving the caller's
            // properties untouched.
            Properties logProperties = new Properties();
            logProperties.putAll(domainProps);
            logProperties.remove("PASSWORD");
            somLogger.log(Level.SEVERE, "Exception in update has managed computers for domain "+logProperties, ex);
        }
    }
    
    /**
     * Entry point for one agent status report. It fills AGENT_EXECUTED_ON, records retry remarks
     * and install metrics, stores the row through addOrUpdateManagedComputer, fires
     * COMPUTERS_AGENT_STATUS_CHANGED and, when this looks like the customer's first managed
     * computer, FIRST_COMPUTER_ADDED, and finally rewrites agents.conf. When the store step
     * returns null, for example because the license limit is reached, it returns null at once with
     * no events and no agents.conf update.
     */
    public DataObject updateManagedComputerAgentStatus(Properties props) throws SyMException{
        somLogger.log(Level.INFO, "Updating the Managed Computer Agent Status for resource id "+props.get("RESOURCE_ID"));
        Object timeVal = props.get("AGENT_INSTALLED_ON");
        Long customerId = (Long)props.get("CUSTOMER_ID");
        // A report carrying AGENT_INSTALLED_ON also gets AGENT_EXECUTED_ON set to the last contact
        // time, or to the current time when none was sent; constructManagedComputerRow copies it
        // and then sets AGENT_EXECUTED_ON again from a String AGENT_INSTALLED_ON.
        if(timeVal != null){
            Long lastContactTime = (Long) props.get("LAST_CONTACT_TIME");
                if(lastContactTime == null){
                    lastContactTime = new Long(System.currentTimeMillis());
                }
                
            props.put("AGENT_EXECUTED_ON", lastContactTime);
        }
        Object installationStatusObj = props.get("INSTALLATION_STATUS");
        if(installationStatusObj != null){
            // The status may arrive as a String or a number; String.valueOf then parseInt accepts
            // both, and a non-numeric value throws NumberFormatException out of this method.
            int installationStatus = Integer.parseInt(String.valueOf(installationStatusObj));
            if(installationStatus == SoMUtil.INSTALL_FAILED){
                List agentRetryResIds = AgentStatusTracker.getInstance().getResourceIdsForUserId(DMUserHandler.getDCSystemUserId());
                String installSource = (String)props.get("INSTALL_SOURCE");
                // Retry remarks are written when the resource is in the system user's retry list
                // from AgentStatusTracker, or when the report itself gives Retry as its install
                // source.
                if((agentRetryResIds!=null && agentRetryResIds.contains(props.get("RESOURCE_ID"))) || (installSource!=null && installSource.equals("Retry"))){
                    new AgentUtil().updateRetryExpiryRemarks(props, 1);
                }
            }
            // Install metrics count only resources tracked by AgentStatusTracker: each tracked
            // report adds one to PushAgentInstall, and an INSTALLED one also adds one to
            // PushAgentInstSuccess.
            if(AgentStatusTracker.getInstance().isResourceIdExist(props.get("RESOURCE_ID"))){
                METrackParamManager.incrementMETrackParams("PushAgentInstall");
                if(installationStatus == SoMUtil.INSTALLED){
                    METrackParamManager.incrementMETrackParams("PushAgentInstSuccess");
                }
           }
        }
        // The props passed on already hold the AGENT_EXECUTED_ON value added above.
        DataObject resultDO = addOrUpdateManagedComputer(props);
        if(resultDO == null){
            return null;
        }
        try{
            SoMEvent[] somEventArr  = new SoMEvent[1];

            // The event uses the RESOURCE_ID actually stored, which can differ from the reported
            // one when addOrUpdateManagedComputer resolved it again by name.
            SoMEvent somEvent = new SoMEvent((Long)resultDO.getFirstValue("ManagedComputer", "RESOURCE_ID"),customerId);
            somEvent.resourceProperties = props; 
            somEventArr[0] = somEvent;
            invokeSoMListeners(somEventArr , COMPUTERS_AGENT_STATUS_CHANGED);
            // Counts computers in MANAGED scope for this customer after the write. A count of 1
            // means this computer is the first, so FIRST_COMPUTER_ADDED fires. In the free edition
            // a count above 1 is checked again against the number of INSTALLED managed computers,
            // and exactly one installed also fires it; 4 managed with 1 installed fires, 4 managed
            // with 2 installed does not.
            int totalSoMCount = SoMUtil.getInstance().getSOMTargetStatusCount(null, new Integer(SoMUtil.MANAGED),null,null,customerId,null,null,null);
            somLogger.log(Level.INFO, "After adding/updating computer, Total managed computer count:"+totalSoMCount+" of customer id "+customerId);
            if(totalSoMCount == 1){
                invokeSoMListeners(somEventArr , FIRST_COMPUTER_ADDED);
            }
            else if(totalSoMCount > 1 && FreeEditionHandler.getInstance().isFreeEdition()){
                int installCompCount = SoMUtil.getInstance().getSOMTargetStatusCount(Integer.valueOf(SoMUtil.INSTALLED), Integer.valueOf(SoMUtil.MANAGED), null);
                if(installCompCount == 1){
                    invokeSoMListeners(somEventArr , FIRST_COMPUTER_ADDED);
                }
            }
        }
        catch(Exception ex){
            // Listener and count failures are logged without the exception and do not stop the
            // agents.conf update or the return of resultDO.
            somLogger.log(Level.WARNING, "Caught exception while invoking som listeners on agent status update with details: "+props);
        }
        // agents.conf is refreshed after every stored report, whether the row was added or
        // updated.
        updateAgentsConf();
        return resultDO;
    }
    
    /**
     * Writes NO_OF_AGENTS, the number of managed computers with installed agents, to
     * conf/agents.conf under the installation directory, or deletes the file when that number is
     * 0. The method is synchronized on the handler so two status updates cannot write the file at
     * once. Errors are logged, never thrown.
     */
    private synchronized void updateAgentsConf(){
        ByteArrayOutputStream outStream = null;
        try{
            int installed = SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(SoMUtil.INSTALLED), new Integer(SoMUtil.MANAGED), null);
            String fileName = SyMUtil.getInstallationDir()+File.separator+"conf"+File.separator+"agents.conf";
            if(installed > 0){
                java.util.Properties props = new Properties();
                props.setProperty("NO_OF_AGENTS", String.valueOf(installed));
                outStream = new ByteArrayOutputStream();
                // Properties.store writes the comment line, a timestamp comment and the single
                // key, for example NO_OF_AGENTS=12.
                props.store(outStream, "Agents Installation Details");
                ApiFactory.getFileAccessAPI().writeFile(fileName, outStream.toByteArray());
            }
            else if(ApiFactory.getFileAccessAPI().isFileExists(fileName)){
                ApiFactory.getFileAccessAPI().deleteFile(fileName);
            }
        }
        catch(Exception ex){
            somLogger.log(Level.WARNING, "Caught exception while performing delete/update of agents.txt", ex);
        }
        finally{
            try{
                if(outStream != null){
                    outStream.close();
                }
            }
            catch(IOException e1){
                somLogger.log(Level.WARNING, "Exception while closing stream", e1);
            }
        }
    }
    
    
    /**
     * Inserts or updates the ManagedComputer row described by props and returns the stored
     * DataObject, or null when nothing is stored. Null comes back when a new computer would exceed
     * the license, when a new row has no INSTALLATION_STATUS, or when an update would move a
     * computer into managed scope past the license. Besides the row it updates computer info, the
     * service-tag mapping, live status, the managed-computer XML and listener events. Any
     * exception is logged with the props and rethrown as SyMException 1002.
     */
    public DataObject addOrUpdateManagedComputer(Properties props) throws SyMException{
        somLogger.log(Level.INFO, "addOrUpdateManagedComputer Properties obtained: "+props);
        DataObject resultDO = null;
        try{
            Long computerResId = (Long)props.get("RESOURCE_ID");
            Long customerId = (Long)props.get("CUSTOMER_ID");
            Long time = (Long)props.get("LAST_CONTACT_TIME");
            somLogger.log(Level.INFO,"LAST_CONTACT_TIME in addOrUpdateManagedComputer : "+time);
			// The contact time drives every timestamp set below; when the agent sent none, the
			// current time is used.
			if(time == null) {
                time = System.currentTimeMillis();
            }
            props.put("STATUS_UPDATED_TIME",time);
            Row mcRow = new Row("ManagedComputer");
            mcRow.set("RESOURCE_ID", computerResId);
            // The first lookup uses the RESOURCE_ID reported by the agent.
            resultDO = SyMUtil.getPersistence().get("ManagedComputer", mcRow);
            if(resultDO.isEmpty()){
                 // The resource name comes from the Resource row of the reported ID.
                 String resourceName = ResourceDataProvider.getResourceName(computerResId);
                 String name = (String) props.get("FULL_NAME");
                    // When no row exists and the reported FULL_NAME does not start with that
                    // resource's name, the reported ID is taken as wrong: the ID is looked up by
                    // name, domain and customer and the row is read again. A report with ID 501
                    // whose resource is named PC-A but with FULL_NAME PC-B is looked up again as
                    // PC-B.
                    if(name != null && !name.startsWith(resourceName)){
                        computerResId = SoMUtil.getInstance().getComputerResourceId(name,(String)props.get("DOMAIN_NETBIOS_NAME"),customerId);
                        somLogger.log(Level.INFO,"Resource id obtained from agent is incorrect, hence obtaining from DB "+computerResId);
                        mcRow.set("RESOURCE_ID", computerResId);
                        resultDO = SyMUtil.getPersistence().get("ManagedComputer", mcRow);
                    }
                    // Set whenever the first lookup found nothing, even if the second one finds a
                    // row; in the update branch this makes XML generation non-optional.
                    props.put("GENERATE_XML_OPTIONAL", Boolean.FALSE);
            }
            DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            // The license type is read once and reused by the add check and by the free-edition
            // rule on update.
            String licenseType = dcLicenseHandler.getLicenseType();
            
            // Checked again because the second lookup may have filled resultDO.
            if(resultDO.isEmpty()){
                somLogger.log(Level.INFO, "Adding the managed computer res id "+computerResId);
                // The license is checked before any row is built; an exceeded limit returns null
                // and nothing is stored.
                if(isLicenseExceed(licenseType, props)){
                    return null;
                }
                
                // ADDED_TIME and MODIFIED_TIME both equal the contact time for a new row;
                // ADDED_TIME is set again just before the insert.
                props.put("ADDED_TIME", time);
                props.put("MODIFIED_TIME", time);
                mcRow = constructManagedComputerRow(mcRow, props);
                // prevGUID is null for a new row, so setGUIDInManagedComputerRow always asks
                // SoMUtil for the computer's GUID here.
                mcRow = setGUIDInManagedComputerRow(mcRow,null,props);
                Integer installstatus =(Integer) mcRow.get("INSTALLATION_STATUS");
                Long installTime = (Long) mcRow.get("AGENT_INSTALLED_ON");
                // A new row without INSTALLATION_STATUS is refused, because the status drives the
                // timestamps and MANAGED_STATUS.
                if(installstatus==null){
                    somLogger.log(Level.SEVERE, "Installation status not obtained, hence not adding the computer of resource id "+computerResId);
                    return null;
                }
                // The installed timestamp is stamped with the contact time when it is unset or -1
                // and the agent reports status 22, or when it is 0 regardless of status. A null
                // installTime with a status other than 22 is left unset.
                if (((installTime ==null || installTime == -1)&& installstatus == SoMUtil.INSTALLED)|| (installTime != null && installTime == 0)) {
                    mcRow.set("AGENT_INSTALLED_ON", time);
                    }               
                Long executedTime =(Long) mcRow.get("AGENT_EXECUTED_ON");
                // An executed time of 0 is stamped with the contact time, as is an unset or -1
                // value when the status is not 21.
                if (((executedTime ==null || executedTime == -1)&& installstatus != SoMUtil.YET_TO_INSTALL)|| (executedTime != null && executedTime == 0)) {                    
                    mcRow.set("AGENT_EXECUTED_ON", time);                    
                    }  
                Long uninstalledTime =(Long) mcRow.get("AGENT_UNINSTALLED_ON");
                // A zero uninstall or upgrade time is replaced by the contact time; other values,
                // including -1 and null, are kept.
                if(uninstalledTime!=null && uninstalledTime == 0 ){
                    mcRow.set("AGENT_UNINSTALLED_ON", time);
                }
                Long updatedTime =(Long) mcRow.get("AGENT_UPGRADED_ON");
                if(updatedTime!=null && updatedTime==0){
                    mcRow.set("AGENT_UPGRADED_ON", time);
                }
                String fullNameInDB = (String) mcRow.get("FULL_NAME");
                // FULL_NAME falls back to the reported NAME, uppercased, when the row has none or
                // holds the placeholder "--".
                if(fullNameInDB==null || fullNameInDB.equals("--")){
                    String name = (String) props.get("NAME");
                    if(name!= null){
                        mcRow.set("FULL_NAME",name.toUpperCase());
                    }
                }
                // A reported FQDN_NAME is stored uppercased, replacing any value already in the
                // row.
                String fqdnName = (String) props.get("FQDN_NAME");
                if(fqdnName!= null){
                    mcRow.set("FQDN_NAME",fqdnName.toUpperCase());
                }
                mcRow.set("ADDED_TIME",time);
                resultDO.addRow(mcRow);
                 // The insert is serialized with the other ManagedComputer writes in this class
                 // through the shared static lock.
                 synchronized (MANAGED_COMPUTER_TABLE_LOCK) {
                            resultDO = SyMUtil.getPersistence().add(resultDO);
                        }
                // Computer details are passed on only when the report carries OS_NAME.
                if(props.getProperty("OS_NAME")!=null){
                AgentStatusUpdator.getInstance().addOrUpdateComputerInfo((Long) resultDO.getFirstValue("ManagedComputer", "RESOURCE_ID"),props);
                }
                // A non-empty ServiceTag is stored only for Windows 10 computers, which
                // addorUpdateResToDeviceMapping checks itself.
                String serviceTagStr = (String) props.get("ServiceTag");
                if(serviceTagStr!=null && !serviceTagStr.isEmpty()){
                addorUpdateResToDeviceMapping((Long) resultDO.getFirstValue("ManagedComputer", "RESOURCE_ID"),serviceTagStr);
                }
                SoMEvent[] somEventArr  = new SoMEvent[1];
                SoMEvent somEvent = new SoMEvent(computerResId,customerId);
                somEventArr[0] = somEvent;
                // COMPUTERS_ADDED fires once the row exists; updateManagedComputerAgentStatus then
                // fires COMPUTERS_AGENT_STATUS_CHANGED for the same computer.
                getInstance().invokeSoMListeners(somEventArr , COMPUTERS_ADDED);
                
                List resourceList = new ArrayList();
                resourceList.add(computerResId);
                somLogger.log(Level.FINEST, "Adding new computers to resourceLiveStatus table");
                // The new computer is also added to the resource live-status extension table.
                SoMUtil.getInstance().addOrUpdateResourcesToResourceLiveExt(resourceList);
                
                boolean optional = false;
                // For a new row the XML is always generated as non-optional, and the SoM
                // properties file is rewritten afterwards.
                SoMUtil.getInstance().generateManagedComputerXML(props, resultDO, optional, customerId);
                SoMUtil.writeSoMPropsInFile();                
            }
            else{
                somLogger.log(Level.INFO, "Updating the managed computer res id "+computerResId);
                // The stored row is the base, so fields absent from props keep their stored
                // values.
                mcRow = resultDO.getRow("ManagedComputer");
                // props gets the stored RESOURCE_ID so later steps and events use the ID actually
                // in the table.
                props.put("RESOURCE_ID", (Long) mcRow.get("RESOURCE_ID"));
                // MANAGED_STATUS is read before and after merging props to detect a scope change;
                // constructManagedComputerRow sets it from the installation status on every call.
                Integer scopeBeforeUpdate = (Integer) mcRow.get("MANAGED_STATUS");
                mcRow = constructManagedComputerRow(mcRow, props);
                Integer scopeAfterUpdate = (Integer) mcRow.get("MANAGED_STATUS");
                
                //the free edition always keeps the computer managed
                if(licenseType.equals("F")){
                    // scopeAfterUpdate is forced to 61 as well, so a free-edition row whose stored
                    // scope was 62 goes through the license check and the COMPUTER_MANAGED event
                    // below.
                    scopeAfterUpdate = 61;
                    mcRow.set("MANAGED_STATUS",Integer.valueOf(SoMUtil.MANAGED));
                }
                // The stored GUID is passed as the previous value; a new GUID is fetched only when
                // it is missing, a placeholder, or differs from the reported one.
                String guid = (String)mcRow.get("GUID");
                mcRow = setGUIDInManagedComputerRow(mcRow,guid,props);
                // The status is unboxed to int here, so the merged row must hold an
                // INSTALLATION_STATUS.
                int installstatus = (Integer) mcRow.get("INSTALLATION_STATUS");
                Long installTime = (Long) mcRow.get("AGENT_INSTALLED_ON");
                // The same installed-time rule as the add branch; a null AGENT_INSTALLED_ON with a
                // status other than 22 is left unset here too.
                if (((installTime == null || installTime == -1) && installstatus == SoMUtil.INSTALLED)|| (installTime != null && installTime == 0)) {
                    mcRow.set("AGENT_INSTALLED_ON", time);
                    }               
                Long executedTime = (Long) mcRow.get("AGENT_EXECUTED_ON");
                // An executed time of 0 is stamped with the contact time, as is an unset or -1
                // value when the status is not 21.
                if (((executedTime == null || executedTime == -1) && installstatus != SoMUtil.YET_TO_INSTALL)|| (executedTime != null && executedTime == 0)) {                    
                    mcRow.set("AGENT_EXECUTED_ON", time);                    
                    }
                Long uninstalledTime = (Long) mcRow.get("AGENT_UNINSTALLED_ON");
                if(uninstalledTime!=null && uninstalledTime == 0 ){
                    mcRow.set("AGENT_UNINSTALLED_ON", time);
                }
                Long updatedTime = (Long) mcRow.get("AGENT_UPGRADED_ON");
                if(updatedTime!=null && updatedTime==0){
                    mcRow.set("AGENT_UPGRADED_ON", time);
                }
                String fullNameInDB = (String) mcRow.get("FULL_NAME");
                if(fullNameInDB==null || fullNameInDB.equals("--")){
                    String name = (String) props.get("NAME");
                    if(name!= null){
                        mcRow.set("FULL_NAME",name.toUpperCase());
                    }
                }
                String fqdnName = (String) props.get("FQDN_NAME");
                if(fqdnName!= null){
                    mcRow.set("FQDN_NAME",fqdnName.toUpperCase());
                }
                // Only MODIFIED_TIME is stamped on update; ADDED_TIME keeps its stored value
                // unless props carried one.
                mcRow.set("MODIFIED_TIME",time);
                resultDO.updateRow(mcRow);
                
                //when the computer moves from not managed to managed, update the scope only when licence limit is not reached
                synchronized (MANAGED_COMPUTER_TABLE_LOCK) {
                    // The license check runs only for a move from 62 to 61; when it fails,
                    // resultDO becomes null, the row is not saved, and the refusal is recorded
                    // through UpdateMCRemarksForLicenseLimit. Every other update is saved as
                    // merged.
                    if(scopeBeforeUpdate == 62 && scopeAfterUpdate == 61 && isLicenseExceed(licenseType, props)){
                        resultDO =null;
                        UpdateMCRemarksForLicenseLimit(props);
                    } else{
                        // Saved under the same static lock as the license check, so no other
                        // ManagedComputer write in this class runs between the check and the save.
                        resultDO = SyMUtil.getPersistence().update(resultDO);
                    }
                }
                // A refused move returns null, so updateManagedComputerAgentStatus fires no events
                // for it.
                if(resultDO == null){
                    return resultDO;
                }
                // As on insert, computer details go on only when the report carries OS_NAME.
                if(props.getProperty("OS_NAME")!=null){
                AgentStatusUpdator.getInstance().addOrUpdateComputerInfo((Long) resultDO.getFirstValue("ManagedComputer", "RESOURCE_ID"),props);
                }
                String serviceTagStr = (String) props.get("ServiceTag");
                if(serviceTagStr!=null && !serviceTagStr.isEmpty()) {
                addorUpdateResToDeviceMapping((Long) resultDO.getFirstValue("ManagedComputer", "RESOURCE_ID"),serviceTagStr);
                }
                // A move from 62 to 61, which the log describes as not managed to managed, fires
                // COMPUTER_MANAGED; the reverse move fires COMPUTER_NOT_MANAGED. Both events carry
                // the full props. Any other pair, including an unchanged scope, fires neither.
                if(scopeBeforeUpdate == 62 && scopeAfterUpdate == 61){
                    somLogger.log(Level.INFO,"Prev Scope Status for Resource ID "+computerResId+" was Not managed, Now updating with Managed By DC.");
                    
                    SoMEvent[] somEventArr  = new SoMEvent[1];
                    SoMEvent somEvent = new SoMEvent(computerResId,customerId);
                    somEvent.resourceProperties = props;
                    somEventArr[0] = somEvent;
                    
                    somLogger.log(Level.INFO,"Invoking the SoM Computer Managed Listeners ");
                    
                    getInstance().invokeSoMListeners(somEventArr , COMPUTER_MANAGED);
                    }
                else if(scopeBeforeUpdate == 61 && scopeAfterUpdate == 62){
                    somLogger.log(Level.INFO,"Prev Scope Status for Resource ID "+computerResId+" was managed, Now updating with Not Managed By DC.");
                    
                    SoMEvent[] somEventArr  = new SoMEvent[1];
                    SoMEvent somEvent = new SoMEvent(computerResId,customerId);
                    somEvent.resourceProperties = props;
                    somEventArr[0] = somEvent;
                    
                    somLogger.log(Level.INFO,"Invoking the SoM Computer Not Managed Listeners ");
                    
                    getInstance().invokeSoMListeners(somEventArr , COMPUTER_NOT_MANAGED);
                }
                // XML generation is optional on update unless GENERATE_XML_OPTIONAL says
                // otherwise; it is false when the first lookup by the reported ID found no row.
                boolean optional = true;
                Boolean generateXmlBool = (Boolean)props.get("GENERATE_XML_OPTIONAL");
                if(generateXmlBool != null){
                    optional = generateXmlBool.booleanValue();
                }
                SoMUtil.getInstance().generateManagedComputerXML(props, resultDO, optional, customerId);
            }
            somLogger.log(Level.INFO, "After Add / Update Managed Computer Row: "+resultDO.getRow("ManagedComputer"));
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while add/update of managed computer details. Given props: "+props, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Copies each present value from props into mcRow and leaves the rest as they are, converting
     * String values to Integer or Long where the column needs it. INSTALLATION_STATUS is read as a
     * String and defaults to 0 when absent; that number also decides MANAGED_STATUS, AGENT_VERSION
     * and the upgrade and install handling. Later steps override earlier ones: for an INSTALLED
     * report with AGENT_INSTALLED_ON "1000", AGENT_INSTALLED_ON and AGENT_EXECUTED_ON both become
     * 1000 and the uninstall and upgrade times are reset to -1.
     */
    private Row constructManagedComputerRow(Row mcRow, Properties props) throws Exception{
        Long resourceID = (Long) props.get("RESOURCE_ID"); 
        if(resourceID != null){
            mcRow.set("RESOURCE_ID" , resourceID);
        }
        Long addedTime = (Long) props.get("ADDED_TIME"); 
        if(addedTime != null){
            mcRow.set("ADDED_TIME" , addedTime);
        }
        Long modifiedTime = (Long) props.get("MODIFIED_TIME"); 
        if(modifiedTime != null){
            mcRow.set("MODIFIED_TIME" , modifiedTime);
        }
        Long statusUpdatedTime = (Long) props.get("STATUS_UPDATED_TIME"); 
        if(statusUpdatedTime != null){
            mcRow.set("STATUS_UPDATED_TIME" , statusUpdatedTime);
        }
        
        String installStatus = (String) props.get("INSTALLATION_STATUS"); 
        int installorUninstallStatus = 0;
        if(installStatus != null){
            // A non-numeric status string throws NumberFormatException, which ends the whole add
            // or update.
            installorUninstallStatus = new Integer(installStatus).intValue();
            mcRow.set("INSTALLATION_STATUS" , Integer.valueOf(installorUninstallStatus));
        }
        String upgradedTime = (String) props.get("AGENT_UPGRADED_ON");
        if(upgradedTime != null){
            mcRow.set("AGENT_UPGRADED_ON" , Long.valueOf(Long.parseLong(upgradedTime)));
        }
        String agentCurrentStatus =(String) props.get("AGENT_STATUS");
        String agentVersion = (String) props.get("AGENT_VERSION");
        // An AGENT_STATUS sent by the agent wins. Without one, a reported version that differs
        // from a real stored version (not "--") is treated as an upgrade: AGENT_STATUS becomes 32
        // when installed, 33 when the install failed, and stays otherwise, while AGENT_UPGRADED_ON
        // becomes the reported upgrade time or now.
        if(agentCurrentStatus!=null){
            mcRow.set("AGENT_STATUS" , Integer.valueOf(Integer.parseInt(agentCurrentStatus)));
        }else{
            // The stored version is compared before it can be overwritten further down.
            String currentAgentVersion = (String) mcRow.get("AGENT_VERSION");
            if(agentVersion !=null && currentAgentVersion!=null && !currentAgentVersion.equals("--") && !currentAgentVersion.equals(agentVersion) ){
                if(installorUninstallStatus==SoMUtil.INSTALLED){
                    mcRow.set("AGENT_STATUS" , Integer.valueOf(32));
                }else if(installorUninstallStatus==SoMUtil.INSTALL_FAILED) {
                    mcRow.set("AGENT_STATUS" , Integer.valueOf(33));
                }
                mcRow.set("AGENT_UPGRADED_ON" , Long.valueOf(upgradedTime==null?System.currentTimeMillis():Long.parseLong(upgradedTime)));
            }
        }
        // The stored version is replaced only for INSTALLED reports, so an INSTALL_FAILED report
        // keeps the stored version while AGENT_STATUS may have been set to 33 above.
        if(agentVersion != null && installorUninstallStatus == SoMUtil.INSTALLED){
           mcRow.set("AGENT_VERSION" , agentVersion);
        }
        String remarks =  (String) props.get("REMARKS");
        if(remarks != null){
            // Remarks are split into key and arguments by setRemarksAndArug.
            mcRow =  setRemarksAndArug(remarks, mcRow);
        }
        String agentDir = (String) props.get("AGENT_INSTALLDIR");
        if(agentDir != null){
            mcRow.set("AGENT_INSTALLED_DIR" , agentDir);
        }
        // MANAGED_STATUS is recomputed from the installation status on every call, using 0 when no
        // status was reported.
        setManagedStatusForSoMCompRow(mcRow,installorUninstallStatus);
        String guid = (String) props.get("GUID"); 
        if(guid != null){
            mcRow.set("GUID" , guid);
        }
        // A reported FULL_NAME is uppercased, so the later "--" fallback in
        // addOrUpdateManagedComputer sees a real value and keeps it.
        String fullName = (String) props.get("FULL_NAME");
        if(fullName != null){
            mcRow.set("FULL_NAME",fullName.toUpperCase());
        }
        String uuid = (String) props.get("UUID");
        if(uuid != null){
            mcRow.set("UUID", uuid);
        }
        String uninstalledTime = (String) props.get("AGENT_UNINSTALLED_ON");
        if(uninstalledTime != null){
            mcRow.set("AGENT_UNINSTALLED_ON" , Long.valueOf(Long.parseLong(uninstalledTime)));
        }
        // AGENT_EXECUTED_ON arrives as a Long, set by updateManagedComputerAgentStatus, unlike the
        // String time fields around it.
        Long executedTime = (Long) props.get("AGENT_EXECUTED_ON");
        if(executedTime!=null){
            mcRow.set("AGENT_EXECUTED_ON", executedTime);
            }
        String installed = (String) props.get("AGENT_INSTALLED_ON");
        // A String AGENT_INSTALLED_ON always becomes the executed time; it becomes the install
        // time, and resets the uninstall and upgrade times to -1, only for an INSTALLED report.
        if(installed!=null){
            Long installedTime = Long.parseLong(installed);
            if(installorUninstallStatus == SoMUtil.INSTALLED){
                mcRow.set("AGENT_INSTALLED_ON", installedTime);
                mcRow.set("AGENT_UNINSTALLED_ON", Long.valueOf(-1));
                mcRow.set("AGENT_UPGRADED_ON", Long.valueOf(-1));
                }
            mcRow.set("AGENT_EXECUTED_ON", installedTime);
            }
        return mcRow;
    }
    
    /**
     * Logs the main domain properties between two banner lines; the user name is logged but no
     * password field is read.
     */
    private void logDomainInfo(String sourceMethod, Properties props,String action){
        SyMLogger.info(somLogger, sourceClass, sourceMethod, "**************"+action+" DOMAIN DETAILS*******");
        SyMLogger.info(somLogger, sourceClass, sourceMethod, "Domain Name :" + props.get("DOMAIN_NETBIOS_NAME"));
        SyMLogger.info(somLogger, sourceClass, sourceMethod, "User Name :" + props.get("USER_NAME"));
        SyMLogger.info(somLogger, sourceClass, sourceMethod, "Has managed computers :" + props.get("HAS_MANAGED_COMPUTERS"));
        SyMLogger.info(somLogger, sourceClass, sourceMethod, "Is AD Domain :" + props.get("IS_AD_DOMAIN"));
        SyMLogger.info(somLogger, sourceClass, sourceMethod, "Domain Controller Name :" + props.get("DC_NAME"));
        SyMLogger.info(somLogger, sourceClass, sourceMethod, "AD Domain Name :" + props.get("AD_DOMAIN_NAME"));
        SyMLogger.info(somLogger, sourceClass, sourceMethod, "DNS Suffix :" + props.get("DNS_SUFFIX"));
        SyMLogger.info(somLogger, sourceClass, sourceMethod, "**************"+action+" DOMAIN DETAILS*******");
    }
    
    /**
     * Fills GUID from SoMUtil.getComputerGUID, by name, domain and customer, when the stored GUID
     * is null, "--" or "--NA--", or when props carries a real GUID different from it. When the
     * lookup returns null the row keeps the GUID it had, for example one copied from props. Errors
     * are logged and the row is returned as it stands.
     */
    private Row setGUIDInManagedComputerRow(Row mcRow , String prevGUID,Properties prop){
        try{
            String computerName = (String) prop.get("NAME");
            String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
            Long customerId = (Long) prop.get("CUSTOMER_ID");
            String guidFromProps = (String)prop.get("GUID");
            // A GUID of "--" from props never counts as a change.
            boolean isGuidChanged = (guidFromProps!=null && !guidFromProps.equals("--") && !guidFromProps.equals(prevGUID))?true:false;
            if(prevGUID==null || prevGUID.equals("--") || prevGUID.equals("--NA--") || isGuidChanged){
                String compGUID = SoMUtil.getInstance().getComputerGUID(computerName, domainName,customerId);
                if(compGUID !=null){
                    somLogger.log(Level.INFO,"Guid obtained from Native is "+compGUID);
                    mcRow.set("GUID", compGUID);
                }
            }
        }
        catch(Exception ex){
            somLogger.log(Level.WARNING, "Exception while updating GUID column of ManagedComputer table while agent status update", ex);
        }
        return mcRow;
    }
    
   /**
    * Sets HAS_MANAGED_COMPUTERS directly in the database through an UpdateQuery on the domain's
    * resource ID, found from the domain name and customer; it does not touch the in-memory cache.
    */
   private void updateExecuteQueryForHasManagedComp(String domainName, Boolean hasManComp, Long customerID) throws DataAccessException, SyMException, Exception{
        somLogger.log(Level.INFO, "********updateExecuteQueryForHasManagedComp****START**********");
        Long resID = SoMUtil.getInstance().getResourceIDForDomain(domainName,customerID);
        UpdateQuery query = new UpdateQueryImpl("ManagedDomain");
        Criteria crit = new Criteria(Column.getColumn("ManagedDomain","RESOURCE_ID"),resID,QueryConstants.EQUAL);
        query.setCriteria(crit);
        query.setUpdateColumn("HAS_MANAGED_COMPUTERS",hasManComp);
        somLogger.log(Level.FINEST, "UpdateQuery:"+query);
        SyMUtil.getPersistence().update(query);
        somLogger.log(Level.INFO, "********updateExecuteQueryForHasManagedComp****END**********");
    } 
   
   /**
    * Returns the cached flag, or null when the customer or the domain has no entry; the name is
    * lowercased first, so CORP and corp share one entry.
    */
   private Boolean getHasManagedComputersFromHash(String domainName , Long customerID){
        Boolean memHasManComp = null;
        synchronized (hasManagedComputersHashInAccess) {
                    HashMap customerHasManagedHash = hasManagedComputersHash.get(customerID);
                    if(customerHasManagedHash!=null){
                            memHasManComp = (Boolean) customerHasManagedHash.get(domainName.toLowerCase());
                        }
                }

        return memHasManComp;
    } 
   
   /**
    * Creates the customer's inner map on first use, then stores the flag under the lowercased
    * domain name, replacing any earlier value.
    */
   public void updateHasManagedComputersInHash(String domainName , Long customerID, Boolean hasManagedComputers){
        synchronized (hasManagedComputersHashInAccess) {
                    HashMap customerHasManagedHash = hasManagedComputersHash.get(customerID);
                    if(customerHasManagedHash==null){
                        customerHasManagedHash = new HashMap();
                        hasManagedComputersHash.put(customerID, customerHasManagedHash);
                    }
                    customerHasManagedHash.put(domainName.toLowerCase(), hasManagedComputers);
                    somLogger.log(Level.INFO, "updateHasManagedComputers attribute is updated in memory for domain: "+domainName+" with value: "+hasManagedComputers);
                }
    }
   
   /**
    * Removes and returns the cached flag, or null when none was cached; an emptied inner map is
    * left in place.
    */
   public Boolean removeHasManagedComputersFromHash(String domainName, Long customerID){
       Boolean retVal = null;
       synchronized (hasManagedComputersHashInAccess) {
            HashMap customerHasManagedHash = hasManagedComputersHash.get(customerID);
            if(customerHasManagedHash!=null){
                retVal = (Boolean)customerHasManagedHash.remove(domainName.toLowerCase());
            }
            somLogger.log(Level.INFO, "updateHasManagedComputers attribute is removed from memory for domain: "+domainName+" Value exists: "+retVal);
        }
        return retVal;
    }
   
   /**
    * Writes the flag only when it differs from the current value. The current value comes from the
    * cache or, on a miss, from the database through SoMUtil, which then fills the cache. When it
    * differs, the database and cache are updated and the domain listeners get 112 for true or 115
    * for false, with the domain's properties attached. A cached false with a new true updates the
    * row, caches true and fires 112; a value equal to the cached one does nothing.
    */
   public void updateHasManagedComputers(String domainName, Boolean hasManagedComputers , Long customerID) throws Exception{
        somLogger.log(Level.INFO, "updateHasManagedComputers() invoked for customerID : "+customerID+" domainName: "+domainName+" with value: "+hasManagedComputers);
        Boolean memHasManComp = getHasManagedComputersFromHash(domainName, customerID);
                if(memHasManComp==null){
                    // fetching from db                                                           
                    Boolean hasManComp = SoMUtil.getInstance().getHasManagedComputersForDomain(domainName);
                    // updating in memory
                    if(hasManComp!=null){
                        updateHasManagedComputersInHash(domainName, customerID, hasManComp);
                        memHasManComp = hasManComp;
                        }
                    }
                // A value still unknown after the database read means the domain was not found, so
                // nothing is written and a warning is logged.
                if(memHasManComp!=null){
                    if(!memHasManComp.equals(hasManagedComputers)){
                        // The database is written before the cache, so a failed write throws
                        // before the cache changes.
                        updateExecuteQueryForHasManagedComp(domainName, hasManagedComputers,customerID);
                        updateHasManagedComputersInHash(domainName, customerID, hasManagedComputers);
                        // The flag is unboxed here and picks the event code.
                        if(hasManagedComputers){
                            SoMEvent[] somEventArr  = new SoMEvent[1];
                            Properties domainInfo = getDomainInfo(domainName);
                            // When getDomainInfo returns null the flag is still updated but no
                            // event fires.
                            if(domainInfo != null){
                                SoMEvent somEvent = new SoMEvent((Long)domainInfo.get("RESOURCE_ID"),customerID);
                                somEvent.resourceProperties = domainInfo;
                                somEventArr[0] = somEvent;
                                somLogger.log(Level.INFO, "Invoking domains managed listener with domain resource id "+somEvent);
                                invokeSoMListeners(somEventArr , 112);
                            }
                        }
                        else{
                            SoMEvent[] somEventArr  = new SoMEvent[1];
                            Properties domainInfo = getDomainInfo(domainName);
                            if(domainInfo != null){
                                SoMEvent somEvent = new SoMEvent((Long)domainInfo.get("RESOURCE_ID"),customerID);
                                somEvent.resourceProperties = domainInfo;
                                somEventArr[0] = somEvent;
                                somLogger.log(Level.INFO, "Invoking domains not managed listener with domain resource id "+somEvent);
                                invokeSoMListeners(somEventArr , 115);
                            }
                        }
                        somLogger.log(Level.INFO, "updateHasManagedComputers attribute is updated in DB for customerID : "+customerID+" domain: "+domainName+" with value: "+hasManagedComputers);
                    }
                }
                else{
                    somLogger.log(Level.WARNING, "Unable to update updateHasManagedComputers attribute in DB for domain: "+domainName+" with value: "+hasManagedComputers+" Reason: Domain may not exist in DB.");
                }
    }
   
   /**
    * Returns SERVER_IPADDR from the first DCServerIPDetected row, or null when the table is empty;
    * failures become SyMException 1002.
    */
   public String getDCServerIPDetected() throws SyMException{
        String ipAddress = null;
        try{
                DataObject resultDO = SyMUtil.getPersistence().get("DCServerIPDetected", (Criteria)null);
                somLogger.log(Level.FINEST,"getDCServerIPDetected resultDO : "+resultDO);
                if(!resultDO.isEmpty()){
                    ipAddress = (String)resultDO.getFirstValue("DCServerIPDetected","SERVER_IPADDR");
                    somLogger.log(Level.INFO,"getDCServerIPDetected ipAddress : "+ipAddress);
                }
            }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while getting ipAddress from DCServerIPDetected details. ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        somLogger.log(Level.INFO,"getDCServerIPDetected returning IP : "+ipAddress);
        return ipAddress;
    }
   
   /**
    * Keeps the table to one row: adds a row when it is empty, otherwise updates the first row
    * read. A null IP leaves SERVER_IPADDR as it was, or unset in a new row.
    */
   public DataObject addOrUpdateDCServerIPDetected(String ipAddress) throws SyMException{
        DataObject resultDO = null;
        try{
            resultDO = SyMUtil.getPersistence().get("DCServerIPDetected", (Criteria)null);
            if(resultDO.isEmpty())
            {
                 Row row = new Row("DCServerIPDetected");
                 constructDCServerIPDetectedRow(row,ipAddress);

                 resultDO.addRow(row);
                resultDO = SyMUtil.getPersistence().add(resultDO);
            }
            else
            {
                Row row = resultDO.getRow("DCServerIPDetected");
                constructDCServerIPDetectedRow(row,ipAddress);
                resultDO.updateRow(row);
                resultDO = SyMUtil.getPersistence().update(resultDO);
            }
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while add/update of DCServerIPDetected details. Given IP: "+ipAddress, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }
   
   private Row constructDCServerIPDetectedRow(Row row, String ipAddress) throws Exception{
        if(ipAddress != null){
            row.set("SERVER_IPADDR" , ipAddress);
        }
        return row;
    } 
    
    /**
     * Sets FULL_NAME of an existing ManagedComputer row exactly as given, without the uppercasing
     * applied in addOrUpdateManagedComputer, and returns the updated row. Null arguments or a
     * missing row give null; failures become SyMException 1001. No COMPUTER_RENAMED event is fired
     * here.
     */
    public Row renameManagedComputerFullName(Long resourceId, String fullName) throws SyMException{
        String sourceMethod = "renameManagedComputerFullName";
        Row resultRow = null;
        if(resourceId == null || fullName == null){
            return resultRow;
        }
        try{
            Row managedCompRow = new Row("ManagedComputer");
            managedCompRow.set("RESOURCE_ID", resourceId);
            DataObject resultDO = SyMUtil.getPersistence().get("ManagedComputer", managedCompRow);
            if(!resultDO.isEmpty()){
                managedCompRow = resultDO.getRow("ManagedComputer");
                somLogger.log(Level.INFO, "Renaming ManagedComputer with new name: " + fullName + "\t for ManagedComputer row: "+managedCompRow);
                managedCompRow.set("FULL_NAME", fullName);
                resultDO.updateRow(managedCompRow);
                // The update runs under the same static lock as the other ManagedComputer writes.
                synchronized (MANAGED_COMPUTER_TABLE_LOCK) {
                    resultDO = SyMUtil.getPersistence().update(resultDO);
                }
                resultRow = resultDO.getRow("ManagedComputer");
                somLogger.log(Level.INFO, "Renaming ManagedComputer with new name: " + fullName+" "+"is success!!!");
            }
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while renaming managedcomputer with resourceId: "+resourceId+"\t new name: "+fullName, ex);
            throw new SyMException(1001, ex);
        }
        return resultRow;
    }
    
    /**
     * A null or -1 branch office ID means no branch filter, so domains of every branch office are
     * returned; failures become SyMException 1002.
     */
    public List getBranchOfficeManagedDomains(Long branchOfficeID) throws Exception {
        List managedDomains = new ArrayList();
        try{
            Criteria hasMCCri = null;
            if(branchOfficeID!=null && branchOfficeID.longValue() != -1L ){
                Column hasMCCol = Column.getColumn("BranchToDomainRel", "BRANCH_OFFICE_ID");
                hasMCCri = new Criteria(hasMCCol , branchOfficeID, QueryConstants.EQUAL);
            }
            DataObject resultDO = getBOManagedDomains(hasMCCri);
            managedDomains = constructManagedDomainsFromDO(resultDO);
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while retrieving all managed domain details from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return managedDomains;
    }
    
    /**
     * Reads BranchToDomainRel joined to Resource and ManagedDomain, always limited to domains
     * whose HAS_MANAGED_COMPUTERS is true, ANDed with the caller's criterion when one is given,
     * and sorted by Resource NAME.
     */
    private DataObject getBOManagedDomains(Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
        query.addJoin(new Join("BranchToDomainRel", "Resource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("Resource","ManagedDomain",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
        Column hasMCCol = Column.getColumn("ManagedDomain" , "HAS_MANAGED_COMPUTERS");
        Criteria hasMCCri = new Criteria(hasMCCol , Boolean.valueOf(true), QueryConstants.EQUAL);
        if(criteria !=null){
                hasMCCri = criteria.and(hasMCCri);
            }
        query.setCriteria(hasMCCri);
        query.addSelectColumn(new Column(null, "*"));
        SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
        query.addSortColumn(sortCol);
        DataObject resultDO = null;
        try{
            resultDO = SyMUtil.getPersistence().get(query);
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, "Caught exception while retrieving managed domain details from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * True when any branch office mapped to a Resource named domainOrWg is a remote-office branch
     * by isRemoteOfficedBranch; the loop stops at the first one. No mapping, or an exception from
     * the query (printed), gives false.
     */
    public boolean hasRemoteOffice(String domainOrWg){
        boolean hasremoteOffice = false;
        try {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
        query.addJoin(new Join("BranchToDomainRel", "Resource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
        Column domainNameCol = Column.getColumn("Resource", "NAME");
       
        query.addSelectColumn(new Column(null, "*"));
        Criteria domNamecrit = new Criteria(domainNameCol, domainOrWg , QueryConstants.EQUAL);
        
        query.setCriteria(domNamecrit);
        DataObject resultDO = SyMUtil.getPersistence().get(query);
        if(!resultDO.isEmpty()){
            Iterator brRows = resultDO.getRows("BranchToDomainRel");
            while (brRows.hasNext()) {
                Row brRow = (Row)brRows.next();
                Long brOfficeId = (Long)brRow.get("BRANCH_OFFICE_ID");
                // Each mapped branch is checked with its own query until one has a master agent.
                boolean hasMasterAgent = isRemoteOfficedBranch(brOfficeId);
                if(hasMasterAgent){
                    hasremoteOffice= true;
                    break;
                }
            }
        }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return hasremoteOffice;
    }

    /**
     * Reads HAS_MASTERAGENT for the branch office; no row gives false, while a failed read counts
     * as true.
     */
    public static boolean isRemoteOfficedBranch(Long branchOfficeId) {
        boolean hasMasterAgent = false;
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL);
        try {
            DataObject dobj = SyMUtil.getPersistence().get("BranchOfficeDetails", criteria);
            if(!dobj.isEmpty()){
                hasMasterAgent = (Boolean)dobj.getFirstValue("BranchOfficeDetails", "HAS_MASTERAGENT");
            }
        } catch (Exception ex) {
            hasMasterAgent = true;
        }
        return hasMasterAgent;
        
    }
    /**
     * Splits an i18n remark into key and arguments with I18NUtil. The key goes to REMARKS; the
     * arguments go to REMARKS_ARGS unless they are missing or NO_I18N, in which case REMARKS_ARGS
     * is set to null so arguments from an earlier remark do not remain. Parse errors are printed
     * and the row is returned as it stood.
     */
    private Row setRemarksAndArug(String remarks,Row mcRow){
      try {
                    String[] remark = I18NUtil.parseI18NString(remarks);
                    mcRow.set("REMARKS", remark[0]);
                    // Only a two-part result with real arguments keeps a value in REMARKS_ARGS.
                    if (remark.length == 2 && remark[1] != null && !remark[1].equals("NO_I18N")) {
                        mcRow.set("REMARKS_ARGS", remark[1]);
                    } else {
                        mcRow.set("REMARKS_ARGS", null);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
     return mcRow;
    }
    
    
    /**
     * Shows the license-limit banner only when asked and the licensed computer count is not the
     * string "0"; otherwise hides it.
     */
    public void hideShowLicenseMessage(boolean isShowMessage) {
        if (isShowMessage && !"0".equals(new DCLicenseImpl().getNoOfComutersManaged())) {
            MessageProvider.getInstance().unhideMessage("DC_LICENSE_LIMIT_REACHED_WRITE");
        } else {
            MessageProvider.getInstance().hideMessage("DC_LICENSE_LIMIT_REACHED_WRITE");
        }
        return;
    }
    
    /**
     * Same rule for the server-license banner, using the licensed server count.
     */
    public void hideShowServerLicenseMessage(boolean isShowMessage) {
        if (isShowMessage && !"0".equals(new DCLicenseImpl().getNoOfServersLicense())) {
            MessageProvider.getInstance().unhideMessage("DC_SERVERS_LICENSE_LIMIT_REACHED_WRITE");
        } else {
            MessageProvider.getInstance().hideMessage("DC_SERVERS_LICENSE_LIMIT_REACHED_WRITE");
        }
        return;
    }
    
      /**
       * Shows or hides the allocated-limit banner for one customer only.
       */
      public void hideShowAllocatedLimitMsg (boolean isShowMessage, long customerID) {
        if (isShowMessage){
            MessageProvider.getInstance().unhideMessage("MSP_ALLOCATED_LIMIT_REACHED_WRITE", Long.valueOf(customerID));
        } else {
            MessageProvider.getInstance().hideMessage("MSP_ALLOCATED_LIMIT_REACHED_WRITE", Long.valueOf(customerID));
        }
        return;
    }
    /**
     * Fires COMPUTET_AGENT_MOVED for one resource with the given properties attached; the event
     * carries no customer ID.
     */
    public void invokeMoveAgentListener(Long resourceId,Properties prop){
        String methodName = "invokeMoveAgentListener";
        SyMLogger.debug(remoteOfcLogger, className, methodName, "SoM Listener for Agent move started for resource id"+resourceId);
            SoMEvent somEvent = new SoMEvent(resourceId);
            somEvent.resourceProperties = prop;
            SoMEvent[] somEventArr  = new SoMEvent[1];
            somEventArr[0] =  somEvent;                       
            invokeSoMListeners(somEventArr,SoMHandler.COMPUTET_AGENT_MOVED);
            SyMLogger.debug(remoteOfcLogger, className, methodName, "SoM Listener for Agent move Ended");
    }
    
     /**
      * The four StatusConstants values for installation failure, uninstalled, yet to install and
      * not installed map to NOT_MANAGED_BY_DC; every other value maps to SoMUtil.MANAGED.
      */
     private void setManagedStatusForSoMCompRow(Row mcRow, int installOrUninstallStatus) {
        if (installOrUninstallStatus == StatusConstants.AGENT_INSTALLATION_FAILURE
                || installOrUninstallStatus == StatusConstants.AGENT_UNINSTALLED
                || installOrUninstallStatus == StatusConstants.AGENT_YET_TO_INSTALL
                || installOrUninstallStatus == StatusConstants.AGENT_NOT_INSTALLED) {
            mcRow.set("MANAGED_STATUS", new Integer(StatusConstants.NOT_MANAGED_BY_DC));
        } else {
            mcRow.set("MANAGED_STATUS", new Integer(SoMUtil.MANAGED));
        }
    }
         
    /**
     * Decides whether one more managed computer would break the license, showing the matching
     * banner when it would. MSP setups defer to the per-customer check. Otherwise, when the
     * license has a server property and props describe a server, only server limits apply: the
     * adjusted managed-server count against the server license, and in the free edition all SoM
     * servers against the free limit. Other computers fail on the total-machine limit or, in the
     * free edition, the free computer limit.
     */
    private boolean isLicenseExceed(String licenseType, Properties props) throws SyMException{
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if(isMSP){
            // Precondition: props carries CUSTOMER_ID as a Long.
            long customerID = (Long)props.get("CUSTOMER_ID");            
            return isLicenseExceed(licenseType,customerID);
        }
        
        somLogger.log(Level.INFO, "isLicenseExceed : OS_NAME : "+(String)props.get("OS_NAME"));
        somLogger.log(Level.INFO, "isLicenseExceed : isServer : "+ isServer((String)props.get("OS_NAME"),Boolean.valueOf((String) props.get("IS_SERVER_OS"))));
        
        // Without the server property on the license, servers go through the computer checks below
        // like any other computer.
        boolean serverPropertyPresent = DCLicenseHandler.getInstance().isServerPropertyPresent();
        if (serverPropertyPresent && isServer((String)props.get("OS_NAME"),Boolean.valueOf((String) props.get("IS_SERVER_OS")))) {
            somLogger.log(Level.INFO, "isLicenseExceed : OS_NAME - "+(String)props.get("OS_NAME"));
            int managedServerCount = SoMUtil.getInstance().getManagedServersCount((String) null);
            // The raw server count is adjusted by SoMUtil before the comparison.
            managedServerCount = SoMUtil.getInstance().getComputerAdjustedServerCount(managedServerCount);
            somLogger.log(Level.INFO, "isLicenseExceed : managedServerCount : "+managedServerCount);
            
            if(DCLicenseHandler.getInstance().isServerLicenseReached(managedServerCount)){
                hideShowServerLicenseMessage(true);
                somLogger.log(Level.WARNING, "isLicenseExceed : Unable to Add managed Server as license limit reached : "+props);
                return true;
            }
            if (licenseType.equals("F") && SoMUtil.getInstance().getAllSoMServersCount()>=FreeEditionHandler.getInstance().getFreeEditionServers()) {
                hideShowServerLicenseMessage(true);
                somLogger.log(Level.WARNING, "isLicenseExceed : Unable to Add managed Server as license limit reached : "+props);
                return true;
            }
            // A server that passes both server checks is admitted without the computer checks
            // below.
            return false;
        }
        int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(Boolean.FALSE);
        somLogger.log(Level.INFO, "isLicenseExceed : managedCompCount : "+managedCompCount);
        
        // Java precedence reads this as (machine limit reached and MAC address not already
        // deployed) or (free edition and free limit met), so a deployed MAC address only helps
        // against the first part.
        if ((DCLicenseHandler.getInstance().isTotalMachineLicenseReached(managedCompCount)) && (!SoMUtil.getInstance().isDeployedMacAddress(props.getProperty("MAC_ADDRESS")))
                || (licenseType.equals("F") && SoMUtil.getInstance().getAllSoMComputersCount(serverPropertyPresent) >= FreeEditionHandler.getInstance().getFreeEditionComputers())) {
            hideShowLicenseMessage(true);
            somLogger.log(Level.WARNING, "Unable to Add managed computer as license limit reached : "+props);
            return true;
        }
        return false;
    }
    /**
     * True when the OS name contains "server" in any case or the flag is true; "Windows Server"
     * gives true. A missing IS_SERVER_OS string reaches here as false through Boolean.valueOf.
     */
    private boolean isServer(String  osName,Boolean isServerOs) {
         if(osName != null){
             return osName.toLowerCase().contains("server") || isServerOs;
         }
         return isServerOs;
    }
    
    /**
     * Per-customer check for MSP setups. The limit is exceeded when the customer's managed count
     * reaches its allocation; when no computers remain in the overall license and either the
     * customer's allocation is 0 or no customer has unused allocation; or, in the free edition,
     * when all SoM computers meet the free limit. An exception is logged and the flag found so far
     * is returned.
     */
    private boolean isLicenseExceed(String  licenseType,long customerID)
    {
        int managedCompCount = 0;
        boolean isLicenseLimitExceed = false;
        try{
            managedCompCount = CustomerInfoUtil.getInstance().getManagedComputersCount(customerID,(Criteria) null);
            DCLicenseImplMSP dcl = new DCLicenseImplMSP();        
            if(dcl.isComputerLicenseReached(managedCompCount,customerID)){
                hideShowAllocatedLimitMsg(true,customerID);
                // The customer's admins and the customer are mailed on every call that finds the
                // allocation reached.
                sendMailToUsersForCust(customerID);
                sendMailToCustomer(customerID,AlertConstants.ALLOCATED_LIMIT_REACHED);
                isLicenseLimitExceed= true;
                //log an event when the computer limit of the customer is reached
                   String customerName = (String)DBUtil.getValueFromDB("CustomerInfo", "CUSTOMER_ID", customerID, "CUSTOMER_NAME");
                   String i18n = "dc.webclient.som.comp_limit_reached";
                   Object remarksArgs =  customerName;
                   // The event is logged only outside the free edition.
                   if(!licenseType.equalsIgnoreCase("F")){
                       DCEventLogUtil.getInstance().addEvent(222,"DC-SYSTEM-USER",null,i18n,remarksArgs,true,Long.valueOf(customerID));
                       }

            }
            // getRemainingCmptrs gives -1 for an unlimited allocation and for T or F licenses, so
            // only an exact 0 takes this branch.
            int remainingCmptrs = getRemainingCmptrs(licenseType,customerID);
            boolean hasUnusedCompLicense = hasUnmanagedComputers();
            if(remainingCmptrs == 0){
                // The allocation is read again as a number; 0 counts as exceeded.
                int noOfAllocatedComp = (Integer)DBUtil.getValueFromDB("ComputerLimitToCustomerMapping", "CUSTOMER_ID", (Object)customerID, "NO_OF_COMPUTERS");
                if(noOfAllocatedComp == 0){
                    hideShowAllocatedLimitMsg(true,customerID);
                    sendMailToUsersForCust(customerID);
                    isLicenseLimitExceed = true;
                    somLogger.log(Level.WARNING, "Unable to add managed computer as allocated limit reached : "+customerID);
                }
                // When no customer at all has more allocated than managed, the add is refused too.
                if (!hasUnusedCompLicense) {
                    hideShowLicenseMessage(true);
                    isLicenseLimitExceed = true;
                    somLogger.log(Level.WARNING, "Unable to Add managed computer as license limit reached : "+customerID);
                }
            }
            else if((licenseType.equals("F") && SoMUtil.getInstance().getAllSoMComputersCount((String) null) >= FreeEditionHandler.getInstance().getFreeEditionComputers())){
                // In the free edition this check runs only when remainingCmptrs is not 0.
                hideShowLicenseMessage(true);
                isLicenseLimitExceed = true;
                somLogger.log(Level.WARNING, "Unable to Add managed computer as license limit reached : "+customerID);
            }
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Caught exception in isLicenseExceed() "+customerID,ex);
        }
        return isLicenseLimitExceed;
    }
    
    
   
    /**
     * True when at least one customer has more computers allocated than managed; an unlimited
     * allocation counts as 0 allocated. An allocation entry under key -1 overrides every
     * customer's own entry. Allocated "10" with managed 8 gives true at once; "unlimited" with
     * managed 3 never does. Errors are logged and false is returned.
     */
    public boolean hasUnmanagedComputers(){
        boolean hasUnusedCompLicense =false;
        try{
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            DCLicenseImplMSP dclMSP = new DCLicenseImplMSP();
            // Allocations are strings per customer ID, such as "25" or "unlimited".
            Map allocatedCompCustomerMapping = dclMSP.getNoOfComputersAllocated();
            // Managed counts per customer ID; a customer missing from the map counts as 0.
            Map managedItemCustomerMapping = CustomerInfoUtil.getInstance().getManagedComputersCount();
            if(customerIds != null && customerIds.length > 0){
                for(Long customerId : customerIds){
                    int allocated = 0;
                    String allocatedComp = (String)(allocatedCompCustomerMapping.containsKey(-1L)? allocatedCompCustomerMapping.get(-1L) : allocatedCompCustomerMapping.get(customerId));
                    if(!allocatedComp.equalsIgnoreCase("unlimited")){
                        allocated = Integer.valueOf(allocatedComp);
                    }
                    int managed = 0;
                    if(!managedItemCustomerMapping.isEmpty() && managedItemCustomerMapping.containsKey(customerId)){
                        managed = (Integer)managedItemCustomerMapping.get(customerId);
                    }
                    if(allocated > managed){
                        hasUnusedCompLicense = true;
                        break;
                    }
                }
            }
        }
        catch(Exception ex){
            somLogger.log(Level.WARNING, "Caught exception while checking whether other customers have unused computer license "+ex);
        }
        return hasUnusedCompLicense;
    }
    // This is called when computer limit is reached for a particular customer
         public void sendMailToUsersForCust(Long customerID) {
        // Mails each Administrator and Customer Administrator contact of the customer, reusing one
        // property set and overwriting $user_emailid$ and $desc$ per row. Administrators get the
        // buy-license text when the allocation is 0; otherwise a T license gets the raise-limit
        // link, no remaining computers the buy link, anything else both. Customer administrators
        // are told to contact their administrator. An allocation of 0 picks
        // UNLIMITED_LICENSE_LIMIT_REACHED_MAIL_TO_ADMIN, any other
        // COMPUTER_LIMIT_REACHED_MAIL_TO_ADMIN. An empty customer record sends nothing.
        Connection connection=null;
        DataSet  ds=null;
        try{
              AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil();
              Properties emailProp = new Properties();
              Properties customerProp = CustomerInfoUtil.getInstance().getCustomerDetails(customerID);
              DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
              String licenseType = dcLicenseHandler.getLicenseType();
              // Link to the customer edit page, used in the raise-limit text.
              String editCustomerURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL() + "/" +   "cmInfo.do?actionToCall=editCustomer&customerID="+ customerID;
              
              if(!customerProp.isEmpty()){
                    // The allocation read once here selects the mail template for every recipient
                    // below.
                    int allocatedLimit = (Integer)DBUtil.getValueFromDB("ComputerLimitToCustomerMapping", "CUSTOMER_ID", customerID, "NO_OF_COMPUTERS");
                    String customerName = (String) customerProp.get("CUSTOMER_NAME");
                    emailProp.put("$customerName$", customerName);
                
                    //RoleId's for Admin and Customer Admin
                    Long adminRoleID = 0L;
                    // Role IDs stay 0 when a role name is not found, and then match no row.
                    String adminRole = DMUserHandler.getRoleID("Administrator");
                    if(adminRole!=null){
                        adminRoleID = Long.valueOf(adminRole);
                    }
                    Long custAdminRoleID = 0L;
                    String custAdminRole = DMUserHandler.getRoleID("Customer Administrator");
                    if(custAdminRole!=null){
                        custAdminRoleID = Long.valueOf(custAdminRole);
                    }
                    SelectQuery query=getAdminContactForCustomer(customerID);
                    connection=RelationalAPI.getInstance().getConnection();
                    ds=RelationalAPI.getInstance().executeQuery(query, connection);
                    
                    while (ds.next())
                    {
                        Long userRole= (Long)ds.getValue("UM_ROLE_ID");
                        String emailID= (String)ds.getValue("EMAILID");
                        emailProp.put("$user_emailid$", emailID);
                        String emailDesc="";
                        String storeUrl = I18N.getMsg(ProductUrlLoader.getInstance().getValue("store_url"));
                        String didValue = SyMUtil.getDIDValue();
                        // The store link carries the did value as a query parameter.
                        storeUrl = storeUrl + "?did=" + didValue;
                        String buyLicense = I18N.getMsg("desktopcentral.admin.buy_additional_license", new Object[] { storeUrl });
                        if(userRole.equals(adminRoleID) && allocatedLimit==0){
                             emailDesc= buyLicense;
                             emailProp.put("$desc$", emailDesc);
                             mailGenerator.sendMail(AlertConstants.UNLIMITED_LICENSE_LIMIT_REACHED_MAIL_TO_ADMIN, "SoM", customerID, emailProp);
                        }
                        else if(userRole.equals(adminRoleID) && allocatedLimit!=0){ 
                             int remainingCmptrs = getRemainingCmptrs(licenseType,customerID);
                             // For a T license administrators always get the raise-limit text,
                             // whatever remains.
                             if(licenseType.equalsIgnoreCase("T")){
                                 emailDesc= I18N.getMsg("desktopcentral.admin.increase_computer_limit", new Object[] { editCustomerURL });
                             }
                             else if(remainingCmptrs == 0){
                                  emailDesc= buyLicense;
                             }
                             else{ 
                                  emailDesc= I18N.getMsg("desktopcentral.admin.increase_computer_limit", new Object[] { editCustomerURL }) + " or "+buyLicense;
                             }
                             emailProp.put("$desc$", emailDesc);
                             mailGenerator.sendMail(AlertConstants.COMPUTER_LIMIT_REACHED_MAIL_TO_ADMIN, "SoM", customerID, emailProp);
                        }
                        else if(userRole.equals(custAdminRoleID) && allocatedLimit==0){
                            emailDesc= I18N.getMsg("desktopcentral.admin.customer.contact_your_administrator");
                            emailProp.put("$desc$", emailDesc);
                            mailGenerator.sendMail(AlertConstants.UNLIMITED_LICENSE_LIMIT_REACHED_MAIL_TO_ADMIN, "SoM", customerID, emailProp);
                        }
                        else if(userRole.equals(custAdminRoleID) && allocatedLimit!=0) {
                            emailDesc= I18N.getMsg("desktopcentral.admin.customer.contact_your_administrator");
                            emailProp.put("$desc$", emailDesc);
                            mailGenerator.sendMail(AlertConstants.COMPUTER_LIMIT_REACHED_MAIL_TO_ADMIN, "SoM", customerID, emailProp);
                        }
                    }
                    // Only the connection is closed in finally; the data set is closed here after
                    // the loop.
                    ds.close();
              }
           } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Caught exception while sending mail to administrators "+ex);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
    }
         /**
          * Sends the given alert to the customer's own email address with its allocated limit as
          * $allocatedLimit$; errors are logged, not thrown.
          */
         public void sendMailToCustomer(Long customerID,Long alertsConstant){
            try{
                AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil();
                Properties emailProp = new Properties();
                //Sending mail to the corresponding Customer
                String customerEmail = (String)DBUtil.getValueFromDB("CustomerInfo", "CUSTOMER_ID", customerID, "CUSTOMER_EMAIL");
                emailProp.put("$user_emailid$", customerEmail);
                //Sending allocated limit in mail
                int allocatedLimit = (Integer)DBUtil.getValueFromDB("ComputerLimitToCustomerMapping", "CUSTOMER_ID", customerID, "NO_OF_COMPUTERS");
                emailProp.put("$allocatedLimit$", allocatedLimit);
                //Sending mail to the corresponding customer
                mailGenerator.sendMail(alertsConstant, "SoM", customerID, emailProp);
                somLogger.log(Level.INFO, "Sending mail to the corresponding customer as computer limit reached");
                } catch (Exception e) {
                  somLogger.log(Level.WARNING, "Caught exception while sending mail to customer "+e);
                }
        }
         /**
          * Returns how many licensed computers are not yet allocated to other customers, or -1
          * when this customer's allocation is unlimited, when the license type is T or F, or on
          * error. An unlimited total license counts as 0. A total of 200 with 120 allocated to
          * other customers gives 80; with 230 allocated it gives -30.
          */
         public int getRemainingCmptrs(String licenseType, long customerID){
    	    DCLicenseImplMSP dcl = new DCLicenseImplMSP();
            int remainingCmptrs = -1;
            int noOfAllocatedCmptrs = -1;
    	    int totalAllocatedComp = 0;
            try{
	            String allocatedCmptrs = dcl.getNoOfComputersAllocated(Long.valueOf(customerID));
	            // An unlimited allocation keeps -1 and skips the calculation.
	            if (!allocatedCmptrs.equalsIgnoreCase("unlimited")) {
            		noOfAllocatedCmptrs = Integer.valueOf(allocatedCmptrs);
            	}
     
		        if(noOfAllocatedCmptrs !=-1){
		            Column column = new Column("ComputerLimitToCustomerMapping", "CUSTOMER_ID");
                                // NOT_EQUAL leaves this customer's own allocation out of the
                                // total.
                                Criteria criteria = new Criteria(column, Long.valueOf(customerID), QueryConstants.NOT_EQUAL);
		            totalAllocatedComp = new  DCLicenseImplMSP().getTotalComputersAllocated(criteria);

                	// T and F licenses skip the calculation and return -1.
                	if (!licenseType.equalsIgnoreCase("T") && !licenseType.equalsIgnoreCase("F")) {
       			        int totalNoOfCmptrs = 0;
        			    String totalCmptrs = LicenseProvider.getInstance().getNoOfComutersManaged();
        			    // An unlimited total license leaves the total at 0, so the result is zero
        			    // or negative.
        			    if (!totalCmptrs.equals("unlimited")) {
            				totalNoOfCmptrs = Integer.valueOf(totalCmptrs);
        			    }
      			        
        			    remainingCmptrs = totalNoOfCmptrs - totalAllocatedComp;
                    	}
             	    }
	     }
	     catch(Exception e){
                 somLogger.log(Level.INFO, "Exception while calculating remaining systems "+e);
	     }
	    
	    return remainingCmptrs;
    }
    
    
    
         /**
          * Builds a query over the contact, user, login and role-mapping tables for logins that
          * belong to the customer and hold the Administrator or Customer Administrator role,
          * selecting all columns. A role whose ID is not found is left out of the IN list. Errors
          * are logged and the query is returned as built so far.
          */
         public SelectQuery getAdminContactForCustomer(long customerID){
       
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaContactInfo"));
        
        try{
            query.addJoin(new Join("AaaContactInfo","AaaUserContactInfo", new String[] {"CONTACTINFO_ID"}, new String[] {"CONTACTINFO_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("AaaUserContactInfo","AaaUser", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("AaaUser","AaaLogin", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("AaaLogin","UsersRoleMapping", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, Join.INNER_JOIN));

            query.addSelectColumn(Column.getColumn(null, "*"));
            ArrayList adminRoles = new ArrayList();
            Long adminRoleID = 0L;
            String adminRole = DMUserHandler.getRoleID("Administrator");
            if(adminRole!=null){
                adminRoleID = Long.valueOf(adminRole);
                adminRoles.add(adminRoleID);
            }
            Long custAdminRoleID = 0L;
            String custAdminRole = DMUserHandler.getRoleID("Customer Administrator");
            if(custAdminRole!=null){
                custAdminRoleID = Long.valueOf(custAdminRole);
                adminRoles.add(custAdminRoleID);
            }
            ArrayList userList = CustomerInfoUtil.getInstance().getUsersForCustomer(customerID);
            
            Criteria userCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), userList.toArray(), QueryConstants.IN);
            Criteria adminCriteria = new Criteria(Column.getColumn("UsersRoleMapping","UM_ROLE_ID"), adminRoles.toArray(),QueryConstants.IN);
            query.setCriteria(userCriteria.and(adminCriteria));
        } catch(Exception e){
            somLogger.log(Level.WARNING, "EXCEPTION IS:"+e.getMessage());
        }
        
        return query;
    }
    
     /**
      * For each resource ID with a DisServerDetails row, finds other computer Resource rows
      * (RESOURCE_TYPE 1) with the same name, domain and customer, and sets the DisServerDetails
      * RESOURCE_ID to any such row whose ID is not itself in the list. A failure for one ID is
      * logged and the loop moves on.
      */
     public void checkAndChangeDuplicateFKReferenceForDS(List resourceIdList,DataObject resourceDO){
        somLogger.log(Level.INFO,"Inside checkAndChangeDuplicateFKReferenceForDS");
        for(int i=0;i<resourceIdList.size();i++){
                Long resourceId = (Long)resourceIdList.get(i);
                
                Criteria dsIdCrit = new Criteria(Column.getColumn("DisServerDetails", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                DataObject dataObject = null;
                try{
                    dataObject = SyMUtil.getPersistence().get("DisServerDetails", dsIdCrit);
                    // Resources without a DisServerDetails row need no change.
                    if(dataObject!=null && !dataObject.isEmpty()){
                        somLogger.log(Level.INFO, "A entry in ds exists for the duplicated resource:"+resourceId+"hence going to change the fk to actual resource");
                        Column nameCol = Column.getColumn("Resource" , "NAME");
                        Column domainCol = Column.getColumn("Resource" , "DOMAIN_NETBIOS_NAME");
                        Column resIdCol = Column.getColumn("Resource" , "RESOURCE_ID");
                        Column custCol = Column.getColumn("Resource", "CUSTOMER_ID");
                        Column resTypeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
                        
                        Criteria resIdCriteria = new Criteria(resIdCol,resourceId,QueryConstants.EQUAL);
                        
                        // The duplicate's name, domain and customer come from the passed
                        // DataObject, which must hold its Resource row, not from a fresh query.
                        Row duplicateResRow =  resourceDO.getRow("Resource",resIdCriteria );
                        
                        String duplicateResName = (String)duplicateResRow.get("NAME");
                        String duplicateResDomain = (String)duplicateResRow.get("DOMAIN_NETBIOS_NAME");
                        Long duplicateResCust = (Long)duplicateResRow.get("CUSTOMER_ID");
                        Criteria nameCriteria = new Criteria(nameCol, duplicateResName, QueryConstants.EQUAL, Boolean.FALSE);
                        Criteria domainCriteria = new Criteria(domainCol, duplicateResDomain, QueryConstants.EQUAL, Boolean.FALSE);
                        Criteria custCriteria = new Criteria(custCol, duplicateResCust, QueryConstants.EQUAL, Boolean.FALSE);
                        // Leaves the duplicate itself out of the match.
                        Criteria duplicateResCrit = new Criteria(resIdCol, resourceId, QueryConstants.NOT_EQUAL, Boolean.FALSE);
                        Criteria resourceTypeCriteria = new Criteria(resTypeCol, Integer.valueOf(1), QueryConstants.EQUAL, Boolean.FALSE);

                        nameCriteria = nameCriteria.and(domainCriteria).and(duplicateResCrit).and(custCriteria).and(resourceTypeCriteria);
                        
                        DataObject originalResDo = SyMUtil.getPersistence().get("Resource", nameCriteria);
                        if(originalResDo != null && !originalResDo.isEmpty()) {
                            Iterator originalResItr = originalResDo.getRows("Resource");
                            while(originalResItr.hasNext()) {
                                Row originalResRow = (Row)originalResItr.next();
                                Long originalResId = (Long)originalResRow.get("RESOURCE_ID");
                                // IDs in the list are never used as the target.
                                if(!resourceIdList.contains(originalResId)) {
                                    UpdateQuery dsIDUpdate = new UpdateQueryImpl("DisServerDetails");
                                    somLogger.log(Level.INFO, "Actual Resource Id is:"+originalResId);
                                    dsIDUpdate.setCriteria(dsIdCrit);
                                    dsIDUpdate.setUpdateColumn("RESOURCE_ID",originalResId);
                                    SyMUtil.getPersistence().update(dsIDUpdate);
                                }
                            }
                        }
                    }
                }catch(Exception ex){
                    somLogger.log(Level.WARNING, "EXCEPTION while checkAndChangeDuplicateFKReferenceForDS:"+ex.getMessage());
                }
             }
    
     }
    /**
     * Stores the service tag in ComputerToDeviceMapping, updating the existing row or adding one,
     * only for computers whose OS_NAME matches Windows 10; other computers are only logged.
     * Database errors are logged, not thrown.
     */
    public void addorUpdateResToDeviceMapping(Long resourceID, String serviceTag) {        
        if(isWin10Machine(resourceID)){
            Row resToDevRow = new Row("ComputerToDeviceMapping");
            resToDevRow.set("RESOURCE_ID", resourceID);
            try {
                DataObject resDevDO = SyMUtil.getPersistence().get("ComputerToDeviceMapping", resToDevRow);
                // An existing mapping gets its SERVICETAG replaced; otherwise a new row keyed by
                // RESOURCE_ID is added.
                if(resDevDO != null && !resDevDO.isEmpty()){
                    Row existingRow = resDevDO.getFirstRow("ComputerToDeviceMapping");
                    existingRow.set("SERVICETAG", serviceTag);
                    resDevDO.updateRow(existingRow);
                    SyMUtil.getPersistence().update(resDevDO);
                }else{
                    resToDevRow.set("SERVICETAG", serviceTag);
                    resDevDO.addRow(resToDevRow);
                    SyMUtil.getPersistence().add(resDevDO);
                }
            } catch (DataAccessException ex) {
                somLogger.log(Level.SEVERE, "Updating ServiceTag for device mapping throws exception ->", ex);
            }
        }else{
            somLogger.log(Level.SEVERE, "Resource {0} is not windows 10 machine", resourceID);
        }
    }
    
    /**
     * Matches OS_NAME against the LIKE pattern *Windows 10* for the resource; any error gives
     * false.
     */
    private Boolean isWin10Machine(Long resId){
        try {
            Criteria resCri = new Criteria(Column.getColumn("Computer","RESOURCE_ID"), resId,QueryConstants.EQUAL);
            Criteria osCri = new Criteria(Column.getColumn("Computer","OS_NAME"),"*Windows 10*", QueryConstants.LIKE, false);
                        
            DataObject dataObj = DataAccess.get("Computer", resCri.and(osCri));
            if(!dataObj.isEmpty()){
                return true;
            }
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception in isWin10Machine ",ex);
        }
        return false;
    }
    
    /**
     * Records a license-limit refusal on the computer through AgentStatusUpdator: status 29, the
     * license-limit remark key, executed time 0, source SERVER and error code 60020, keyed by
     * name, domain, customer and resource ID. Only SyMException is caught and logged.
     */
    public void UpdateMCRemarksForLicenseLimit(Properties props){
        try {
            Properties agentProp = new Properties();
            agentProp.put("NAME", props.get("NAME"));
            agentProp.put("DOMAIN_NETBIOS_NAME", props.get("DOMAIN_NETBIOS_NAME"));
            agentProp.put("CUSTOMER_ID", props.get("CUSTOMER_ID"));
            agentProp.put("INSTALLATION_STATUS", String.valueOf(29));
            agentProp.put("REMARKS", "[i18n]dc.som.db.remarks.Licence_Limit_Reached[/i18n]");
            agentProp.put("AGENT_EXECUTED_ON", 0L);
            agentProp.put("UPDATE_SOURCE", "SERVER");
            agentProp.put("ERROR_CODE",String.valueOf(60020));
            // RESOURCE_ID is copied so the status update targets the same computer that was
            // refused.
            agentProp.put("RESOURCE_ID", props.get("RESOURCE_ID"));
            somLogger.log(Level.INFO, "agentProp -> "+agentProp);
            AgentStatusUpdator.getInstance().updateStatusFromServer(agentProp);
        } catch (SyMException ex) {
            somLogger.log(Level.SEVERE, "Updating licence limit remarks throws exception ->", ex);
        }
    }
}
