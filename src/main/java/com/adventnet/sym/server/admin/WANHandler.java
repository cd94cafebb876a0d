/*
 * Keeps a per-computer queue of pending branch-office work (patch scan, inventory scan, remote
 * desktop, log upload, move to another remote office) in one DataObject held in the server cache.
 * It also drives regeneration and packaging of remote-office agent installers.
 * doWANHandlingForDCOperation builds properties and calls updateResourceOperations, which marks
 * the resource's ResourceOperations flag row and adds the operation's payload rows.
 * getResourceOperations, getRDSData, getROMoveData and clearResourceOperations hand those rows
 * over or reset them. Every method that changes the cached DataObject loads it with
 * getResOperationDOFromCache, edits it and stores it back with setResOperationDOToCache while
 * holding RESOURCE_OPERATION_DO_LOCK, so concurrent callers cannot lose each other's edits. The
 * regeneration methods collect branch ids, stamp regeneration times, delegate MSI/MST work to the
 * branch agent handler, then refresh metadata and the MST-failure message.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.rds.RDSShadowUserSesHandler;
import com.adventnet.sym.server.toolsgateway.rds.RDSGatewayUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.ZipCreator;
import com.adventnet.sym.webclient.admin.som.BranchOfficeWebclientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class WANHandler
{   

    /**
     * Operation codes passed to updateResourceOperations. setOperationType stores the code itself
     * in the matching ResourceOperations flag column, so a flag holds its code while pending and
     * -1 once clearResourceOperations has reset it; e.g. a pending patch scan shows PATCH_SCAN =
     * 1.
     */
    public static final int PATCH_SCAN=1; 
    public static final int INVENTORY_SCAN=2;
    
    /**
     * Constant for the Remote Desktop Sharing operation, 
     * Constant value is 3, String value :REMOTE_DESKTOP_SHARING  
     */
    public static final int REMOTE_DESKTOP_SHARING=3; 
    
    /**
     * A constant to represent the operation
     * Upload the log files from the branch office to server 
     * Constant value is 4, String value :agent_log_upload
     */
    public static final int AGENT_LOG_UPLOAD=4;
    
    /**
     * Constant for the Agent Roaming. 
     * The agent is moved to other remote office.
     * Constant value is 5, String value : MOVE_AGENT_TO_REMOTEOFFICE
     */
    public static final int MOVE_AGENT_TO_OTHER_REMOTEOFFICE = 5;
    
    /**
     * Matches the string that the String overload of doWANHandlingForDCOperation maps to
     * AGENT_LOG_UPLOAD.
     */
    public static final String LOG_UPLOAD = "agent_log_upload";
    
    /**
     * Static monitor shared by every instance, including the one SharedExecutor builds with new.
     * It serialises each load-modify-store cycle on the cached resource-operations DataObject;
     * without it two threads could read the same cached copy and the later store would discard the
     * earlier changes.
     */
    private static final Integer RESOURCE_OPERATION_DO_LOCK  = new Integer (1);

    /**
     * Written into IS_TCP_ENABLED of the RCConnectionDetails row when RDSUtil reports the
     * my-computer gateway as enabled.
     */
    private static final int GATEWAY_SETTING_OLD_GATEWAY = 2; 
    
    /**
     * Written into IS_RTC_ENABLED of the RCConnectionDetails row when RDSUtil reports RTC as
     * enabled.
     */
    private static final int RTC_ENABLED = 1;

    /**
     * Lazily created shared instance. The class has no instance fields, so all shared state lives
     * in the cache and the static lock.
     */
    private static WANHandler wanHandler = null;  
    
    /**
     * Logs the queueing and hand-over of resource operations; the next logger covers agent MSI/MST
     * regeneration.
     */
    private static Logger logger = Logger.getLogger("WanAgentRequestLog");
    
    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
    
    
    /**
     * Synchronized so that concurrent first calls create only one WANHandler.
     */
    public static synchronized WANHandler getInstance()
    {
        if(wanHandler == null)
        {
            wanHandler = new WANHandler();
        }
        
        return wanHandler;
    }
    
    /**
     * Looks up an office by name alone. If several customers have offices with the same name,
     * getFirstValue returns the id from whichever row comes first. The customer-scoped overload
     * below avoids that. Returns null when no office matches.
     */
    public Long getBranchID(String branchName) throws DataAccessException,Exception
    {
        Long branchID = null; 
        Criteria criteria=new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"),branchName,QueryConstants.EQUAL,false);

        DataObject branchDetails=SyMUtil.getPersistence().get("BranchOfficeDetails",criteria);
        if(!branchDetails.isEmpty() && branchDetails.containsTable("BranchOfficeDetails")) {
            branchID = (Long) branchDetails.getFirstValue("BranchOfficeDetails","BRANCH_OFFICE_ID");
        } 
        return branchID; 
    }
    
    /**
     * Same lookup as the name-only overload, narrowed with an AND on CUSTOMER_ID so that offices
     * with the same name under different customers are kept apart.
     */
    public Long getBranchID(String branchName, Long customerId) throws DataAccessException,Exception 
    {
        logger.log(Level.INFO, "Inside getBranchID ... branchName : "+branchName+" customerId : "+customerId);
        Long branchID = null; 
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"),branchName,QueryConstants.EQUAL,false);
        Criteria custCrit = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
        criteria = criteria.and(custCrit);
        DataObject branchDetails=SyMUtil.getPersistence().get("BranchOfficeDetails",criteria);
        if( !branchDetails.isEmpty() && branchDetails.containsTable("BranchOfficeDetails")) {
            branchID = (Long) branchDetails.getFirstValue("BranchOfficeDetails","BRANCH_OFFICE_ID");
        } 
        return branchID; 
    }
    
    
    /**
     * Maps a computer to its office through BranchMemberResourceRel. Returns null for a resource
     * that belongs to no office; addOrUpdateRCSettings relies on this to skip branch performance
     * settings.
     */
    public Long getBranchID(Long resourceID) throws DataAccessException,Exception
    {
        Long branchID = null; 
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
        query.addSelectColumn(new Column(null, "*"));        
        Criteria criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        query.setCriteria(criteria);
        DataObject dataObject=SyMUtil.getPersistence().get(query);
        if(!dataObject.isEmpty() && dataObject.containsTable("BranchMemberResourceRel")) {
            branchID = (Long) dataObject.getFirstValue("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
            
        } 
        return branchID; 
    }
    
    /**
     * Returns membership and office rows only for resources whose office also has a
     * DisServerDetails row, because both joins are inner joins. Offices without a distribution
     * server drop out of the result.
     */
    public DataObject getDSROMemberDO(Long[] resourceIDs)throws DataAccessException
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
        query.addSelectColumn(new Column("BranchMemberResourceRel", "*"));
        query.addSelectColumn(new Column("BranchOfficeDetails","*"));

        query.addJoin(new Join("BranchMemberResourceRel","DisServerDetails",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("DisServerDetails","BranchOfficeDetails",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));

        Criteria criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceIDs, QueryConstants.IN);
        query.setCriteria(criteria);
        DataObject dataObject=SyMUtil.getPersistence().get(query);
        return dataObject;
    }
    
    /**
     * Like getDSROMemberDO but without the DisServerDetails join, so every member resource in the
     * IN list comes back with its office row.
     */
    public DataObject getROMemberDO(Long[] resourceIDs)throws DataAccessException
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
        query.addSelectColumn(new Column("BranchMemberResourceRel", "*"));
        query.addSelectColumn(new Column("BranchOfficeDetails","*"));
        query.addJoin(new Join("BranchMemberResourceRel","BranchOfficeDetails",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceIDs, QueryConstants.IN);
        query.setCriteria(criteria);
        DataObject dataObject=SyMUtil.getPersistence().get(query);
        return dataObject;
    }
    
    
    /**
     * True only when the resource is a member of an office whose name is not "Local Office". A
     * member of the local office, or a resource with no membership row at all, yields false.
     */
    public boolean isWANResourceID(Long resourceID) throws DataAccessException,Exception
    {
        boolean isWANResourceID = false;
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        query.addJoin(new Join("BranchOfficeDetails","BranchMemberResourceRel",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"},Join.INNER_JOIN));   
        Criteria crit=new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
        crit=crit.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"),"Local Office", QueryConstants.NOT_EQUAL, false));
        query.addSelectColumn(new Column(null, "*"));
        query.setCriteria(crit);
        DataObject dataObject=SyMUtil.getPersistence().get(query);
        if(!dataObject.isEmpty() && dataObject.containsTable("BranchMemberResourceRel"))
        {
            Object obj = dataObject.getFirstValue("BranchMemberResourceRel","RESOURCE_ID");
            if(obj!=null)
            {
                isWANResourceID = true;
            }
        }
        return isWANResourceID;
    }
    
    /**
     * Calls isWANResourceID once per element, which is one query each, and stops at the first
     * remote-office member. Elements must be Long or the cast throws. An empty list returns false.
     */
    public boolean containsWANResource(List resourceList) throws DataAccessException,Exception
    {
        boolean containsWANResourceId = false;
        for(int i=0;i<resourceList.size();i++)
        {
            boolean isWANResource = isWANResourceID((Long)resourceList.get(i));
            if(isWANResource)
            {
                containsWANResourceId = true;
                break;
            }
        }
        
        return containsWANResourceId;
    }
    
    /**
     * Numeric-operation entry point. CUSTOMER_ID is always put into the properties, so
     * addOrUpdateRCSettings reads the customer from here instead of resolving it from the
     * resource. The scan ids are only attached when taskId is non-null.
     */
    public void doWANHandlingForDCOperation(Long customerId, Long resourceId, Integer operationType,Long taskId, Long userID)throws DataAccessException,Exception
    {
        logger.log(Level.INFO, "Start of doWANHandling");
        Properties prop = new Properties();
        prop.put("CUSTOMER_ID", customerId);
        if(operationType.intValue() == WANHandler.INVENTORY_SCAN)
        {
            if(taskId!=null)
            {
                prop.put("AUDIT_ID",taskId);
            }
        }
        else if(operationType.intValue() == WANHandler.PATCH_SCAN)
        {
            if(taskId!=null)
            {
                prop.put("TASK_ID",taskId);
            } 
        }
        else if(operationType.intValue() == WANHandler.REMOTE_DESKTOP_SHARING){
            // For remote desktop the technician's user name is resolved from userID. It defaults
            // to an empty string so that TECH_NAME is always present for the prompt-message
            // substitution in addOrUpdateRCSettings.
            String techName = null;
            if(userID!=null){
                techName = RDSUtil.getInstance().getUserName(userID);
            }
            if(techName==null){
                techName="";
            }
            prop.put("TECH_NAME",techName);
        }
        
         
        // Any operation code is forwarded, including AGENT_LOG_UPLOAD and codes with no case
        // above. For those the properties carry only CUSTOMER_ID, and updateResourceOperations
        // adds no payload rows beyond the flag.
        this.updateResourceOperations(operationType,prop,resourceId);
        logger.log(Level.INFO, "updateResourceOperations is invoked for resourceID "+resourceId);
        logger.log(Level.INFO, "prop : "+prop);
        logger.log(Level.INFO, "operationType "+operationType);
        logger.log(Level.INFO,"End of doWANHandling");
    } 
    
    /**
     * String-operation entry point. Unlike the numeric overload, the properties stay null unless a
     * scan id is given or a move is requested. With null properties, addOrUpdateRCSettings
     * resolves the customer through CustomerInfoUtil and uses no technician name.
     */
    public void doWANHandlingForDCOperation(Long resourceId, String applicationType,Long taskId)throws DataAccessException,Exception
    {
        logger.log(Level.INFO, "Start of doWANHandling"); 
        Properties prop = null;
        int operationType = -1;
        
        // Converting the given value to corresponding Int value. 
        if(applicationType.equals("INVENTORY_SCAN"))
        {
            if(taskId!=null)
            {
                prop = new Properties();
                prop.put("AUDIT_ID",taskId);
            } 
            operationType = WANHandler.INVENTORY_SCAN; 
        }
        else if(applicationType.equals("PATCH_SCAN"))
        {
            if(taskId!=null)
            {
                prop = new Properties();
                prop.put("TASK_ID",taskId);
            } 
            operationType = WANHandler.PATCH_SCAN;
        }
        
        else if(applicationType.equals("REMOTE_DESKTOP_SHARING")){
            operationType = WANHandler.REMOTE_DESKTOP_SHARING ; 
        }
        else if(applicationType.equals("agent_log_upload")){
            operationType = WANHandler.AGENT_LOG_UPLOAD ;
        }
        else if(applicationType.equals("MOVE_AGENT_TO_REMOTEOFFICE")){
            operationType = WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE ;
            
            // For a move, taskId carries the target office id. getAgentBranchOfficeDetails pairs
            // it with the resource's current office, and its exceptions propagate, so nothing is
            // queued if either office cannot be read.
            prop = getAgentBranchOfficeDetails(resourceId,taskId);
        }
        
        // An unrecognised applicationType leaves operationType at -1, so the cache is not touched
        // and only a warning is logged.
        if(operationType != -1 ){
            this.updateResourceOperations(operationType,prop,resourceId);
            logger.log(Level.INFO, "updateResourceOperations is invoked for resourceID "+resourceId); 
            logger.log(Level.INFO, "prop : "+prop); 
            logger.log(Level.INFO, "operationType "+operationType);
        }
        else{
            logger.log(Level.WARNING, "No operation is specified, so updateResourceOperations is not invoked for resourceID "+resourceId);  
        }
        
        logger.log(Level.INFO,"End of doWANHandling"); 
    }
    
    /**
     * Collects the current and target remote office of the resource for the MoveToRemoteOffice table:
     * CURRENT_REMOTEOFFICE_ID, CURRENT_REMOTEOFFICE, TARGET_REMOTEOFFICE_ID, TARGET_REMOTEOFFICE
     */
    private Properties getAgentBranchOfficeDetails(Long resourceID,Long targetRemOfficeID) throws Exception{
        Properties prop = new Properties();
        
        try{
            // The query walks Resource to BranchMemberResourceRel to BranchOfficeDetails with
            // inner joins, so a resource without membership yields no BranchOfficeDetails row.
            // getRow then returns null and the following get throws into the catch below.
            Criteria criteria = new Criteria(new Column("Resource","RESOURCE_ID"),resourceID, QueryConstants.EQUAL);
            SelectQuery query = new SelectQueryImpl(new Table("Resource"));
            Join branchmemberrelJoin = new Join("Resource","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
            Join branchofficeJoin = new Join("BranchMemberResourceRel","BranchOfficeDetails",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN);
            query.addJoin(branchmemberrelJoin);
            query.addJoin(branchofficeJoin);
            query.setCriteria(criteria);
            query.addSelectColumn(new Column(null, "*"));
            // The generated SQL text is used only for the log line; the data comes from the
            // persistence get that follows.
            String query_out = RelationalAPI.getInstance().getSelectSQL(query);
            logger.log(Level.SEVERE,"getAgentBranchOfficeDetails(): QUERY: "+query_out);
            DataObject dataobject = SyMUtil.getPersistence().get(query);
            Row row = dataobject.getRow("BranchOfficeDetails");
            Long branchoffice_id = (Long)row.get("BRANCH_OFFICE_ID");
            String branchoffName = (String)row.get("BRANCH_OFFICE_NAME");
            
            //For Target Row
            Criteria crit = new Criteria(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"),targetRemOfficeID,QueryConstants.EQUAL);
            // The target office is read by primary key only to get its name. If the id does not
            // exist, branchRow is null and the name lookup throws.
            DataObject branchDo = SyMUtil.getPersistence().get("BranchOfficeDetails", crit);
            Row branchRow = branchDo.getRow("BranchOfficeDetails");
            
            prop.put("CURRENT_REMOTEOFFICE_ID",branchoffice_id);
            prop.put("CURRENT_REMOTEOFFICE",branchoffName);
            prop.put("TARGET_REMOTEOFFICE_ID",targetRemOfficeID);
             prop.put("TARGET_REMOTEOFFICE",branchRow.get("BRANCH_OFFICE_NAME"));
            
            logger.log(Level.INFO, "End of getAgentBranchOfficeDetails method....");
            return prop;
        }catch(Exception ex){
            logger.log(Level.INFO, "got Exception getAgentBranchOfficeDetails method....",ex);
            throw ex;
        }
    }
    
    
    /*     Property   Key         :CUSTOMER_ID
                     Value       :N
                     Description :CUSTOMER_ID, This property will be used for the remote desktop operation
    
              Property   Key  :TASK_ID
                     Value       :N
                     Description :TASK_ID, It is an optional property needs to be passed only in case of patch scan operation
    
              Property   Key  :AUDIT_ID
                     Value       :N
                     Description :AUDIT_ID, It is an optional property needs to be pased only in case of inventory scan opeartion
    */
    public void updateResourceOperations(int operationType,Properties props,Long resourceID)throws DataAccessException,Exception
    {
        // The whole load, flag update, payload update and store sequence runs inside one lock so
        // the cached DataObject is never written from a stale copy. AGENT_LOG_UPLOAD gets only its
        // flag, because no payload branch below handles it.
        logger.log(Level.INFO,"Start of updateResourceOperations");
        logger.log(Level.INFO,"operationType :"+operationType);
        logger.log(Level.INFO,"props :"+props);
        logger.log(Level.INFO,"resourceID :"+resourceID);
        
        // A null resourceID returns after a warning without touching the cache.
        if(resourceID != null )
        {
            synchronized(RESOURCE_OPERATION_DO_LOCK)
            {
                // Returns a fresh empty DataObject when nothing is cached yet. The store at the
                // end is what makes that new object visible to later readers.
                DataObject resourceOperationsDO = getResOperationDOFromCache();
            
                // The flag row is written first, but addOrUpdateResourceOperations skips it
                // silently when the computer name or namespace is empty. The payload branches
                // below still run in that case.
                resourceOperationsDO = addOrUpdateResourceOperations(resourceOperationsDO, resourceID,operationType);
            
                if(operationType == WANHandler.PATCH_SCAN) 
                {
                   resourceOperationsDO = addOrUpdatePatchGlobalParams(resourceOperationsDO, props);
                } 
                else if(operationType == WANHandler.REMOTE_DESKTOP_SHARING) 
                {
                    resourceOperationsDO = addOrUpdateRCSettings(resourceOperationsDO, resourceID,props);
                }
                else if(operationType == WANHandler.INVENTORY_SCAN) 
                {
                    resourceOperationsDO = addOrUpdateInvParams(resourceOperationsDO,resourceID,props);
                }
                else if(operationType == WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE)
                {
                    resourceOperationsDO = addOrUpdateMoveToRemoteOfficeTable(resourceOperationsDO,resourceID,props);
                }
                // Stores the edited DataObject back. Without this, a DataObject created because
                // the cache was empty would be lost, along with every change made above.
                setResOperationDOToCache(resourceOperationsDO);                
                
                logger.log(Level.INFO,"FINAL ResourceOperations DO :{0}",resourceOperationsDO);
            }
        } else
        {
            logger.log(Level.WARNING,"resourceID is null in updateResourceOperations in WANHandler, nothing to do!!!");
        }
        logger.log(Level.INFO,"End of updateResourceOperations");
    }
    
    
    /**
     * Copies the database's InvAuditToComputerRel row for this audit and resource into the cache.
     * It replaces any cached row for the same pair, so at most one row per audit/resource exists.
     * getResourceOperations later picks it up by resource alone.
     */
    private DataObject addOrUpdateInvParams(DataObject resourceOperationsDO, Long resourceID, Properties prop) throws Exception
    {
        logger.log(Level.INFO,"**** Start of addOrUpdateInvParams ****");
        
        // Builds a single multi-line log entry of the inputs; it has no effect on the data.
        String footer = "-----------------------------------------------------------";
        String resourceName = SoMUtil.getInstance().getComputerName(resourceID);
        String nameSpace = SoMUtil.getInstance().getNameSpaceForResourceID(resourceID);
        Long auditID = (prop != null) ? (Long) prop.get("AUDIT_ID") : null;
        
        String received = "RECEIVED DATA :\n";
        received += footer;
        received += "\n\tResourceID   : "+resourceID;
        received += "\n\tAuditID      : "+auditID;
        received += "\n\tResourceName : "+resourceName;
        received += "\n\tNameSpace    : "+nameSpace;
        received += "\n\tResOperDO    :\n\n"+resourceOperationsDO;
        received += footer;
        
        logger.log(Level.INFO,received);
        
        Criteria crit1 = new Criteria(Column.getColumn("InvAuditToComputerRel", "AUDIT_ID"), auditID, QueryConstants.EQUAL);
        Criteria crit2 = new Criteria(Column.getColumn("InvAuditToComputerRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        DataObject invAuditDO = SyMUtil.getPersistence().get("InvAuditToComputerRel", crit1.and(crit2));
        // When the database has no row for this audit and resource, the cache is left unchanged.
        // The flag row added earlier is still there, so getResourceOperations will find
        // INVENTORY_SCAN set but no inventory row to attach.
        if(!invAuditDO.isEmpty())
        {
        // invAuditDO was already fetched with both conditions, so filtering again on the audit id
        // alone still selects the same row.
        Row row = invAuditDO.getRow("InvAuditToComputerRel",crit1);    
        Row resOperDORow = resourceOperationsDO.getRow("InvAuditToComputerRel", crit1.and(crit2));
        if(resOperDORow!=null)
        {
            logger.log(Level.INFO,"Deleted Row [ResOperDO] : "+resOperDORow);
            resourceOperationsDO.deleteRow(resOperDORow);
        }
        logger.log(Level.INFO,"Added Row [ResOperDO]   : "+row);
        resourceOperationsDO.addRow(row);
        }
        
        logger.log(Level.INFO,"DO to return is :\n"+resourceOperationsDO);
        logger.log(Level.INFO,"**** End of addOrUpdateInvParams ****");
        return resourceOperationsDO;
    }
    
    /**
     * Keeps exactly one ResourceOperations row per RESOURCE_ID. An existing row gets only the
     * given flag set, so pending operations accumulate; e.g. a patch scan followed by remote
     * desktop leaves PATCH_SCAN = 1 and REMOTE_DESKTOP = 3 on the same row.
     */
    private DataObject addOrUpdateResourceOperations(DataObject resourceOperationsDO, Long resourceID, int operationType)throws DataAccessException,Exception
    {
        logger.log(Level.INFO,"***********    Start of addOrUpdateResourceOperations *************");
        logger.log(Level.INFO,"resourceOperationsDO : {0}",resourceOperationsDO);
        logger.log(Level.INFO,"resourceID :"+resourceID);
        logger.log(Level.INFO,"operationType :"+operationType);
        String resourceName = SoMUtil.getInstance().getComputerName(resourceID);
        String nameSpace = SoMUtil.getInstance().getNameSpaceForResourceID(resourceID);
        logger.log(Level.INFO,"resourceName :"+resourceName);
        logger.log(Level.INFO,"nameSpace :"+nameSpace);
        
        // The row also stores COMPUTER_NAME and DOMAIN_NAME. When SoMUtil returns null or empty
        // for either value, no row is created or updated for this resource.
        if(resourceName != null && !resourceName.equals("") && nameSpace != null && !nameSpace.equals("") )
        {
            Criteria crit = new Criteria(Column.getColumn("ResourceOperations", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            Row row = resourceOperationsDO.getRow("ResourceOperations", crit );
             
            logger.log(Level.INFO,"In resourceOperationsDO row for resourceName :"+resourceName+" and domainName :"+nameSpace+" is :"+row);
            
            if(row == null)
            {
                row = new Row("ResourceOperations");
                row.set("RESOURCE_ID", resourceID); 
                row.set("COMPUTER_NAME",resourceName);
                row.set("DOMAIN_NAME",nameSpace);
                row = setOperationType(row, operationType);
                
                resourceOperationsDO.addRow(row);
                logger.log(Level.INFO,"row added, DO is : {0}",resourceOperationsDO);
            }
            else
            {  
                row = setOperationType(row, operationType);
                
                resourceOperationsDO.updateRow(row);
                logger.log(Level.INFO,"row updated, DO is : {0}",resourceOperationsDO); 
            }
        }
        
        logger.log(Level.INFO,"**************  End of addOrUpdateResourceOperations  *************");
        return resourceOperationsDO;
    }
    
    /**
     * Keeps a single PatchGlobalParams row, keyed by the fixed OPERATION_ID 1, that is shared by
     * all resources. Each call overwrites its TASK_ID with the latest task, so the newest patch
     * task wins. Nothing changes when the properties or TASK_ID are missing.
     */
    private DataObject addOrUpdatePatchGlobalParams(DataObject resourceOperationsDO, Properties props) throws DataAccessException,Exception
    {
        logger.log(Level.INFO,"******************addOrUpdatePatchGlobalParams*********************");
        logger.log(Level.INFO,"resourceOperationsDO : {0}",resourceOperationsDO);
        logger.log(Level.INFO,"props :"+props);
        Long taskId = (props != null) ? (Long)props.get("TASK_ID") : null;
        logger.log(Level.INFO,"taskId :"+taskId);
        if(props != null && taskId != null )
        {
            // The constant 1 is only the key that makes this row unique; getResourceOperations
            // reads it without any criteria.
            Criteria criteria = new Criteria(Column.getColumn("PatchGlobalParams", "OPERATION_ID"), new Integer(1), QueryConstants.EQUAL);
            logger.log(Level.INFO,"criteria :"+criteria);
            Row paramsRow = resourceOperationsDO.getRow("PatchGlobalParams", criteria);
            logger.log(Level.INFO,"criteria :"+criteria);
            if(paramsRow!=null)
            {
               paramsRow.set("TASK_ID", taskId);
               resourceOperationsDO.updateRow(paramsRow);   
               logger.log(Level.INFO,"PatchGlobalParams row added in the DO :"+paramsRow);
            }
            else
            {
                paramsRow = new Row("PatchGlobalParams");
                paramsRow.set("OPERATION_ID", new Integer(1));
                paramsRow.set("TASK_ID", taskId);
                resourceOperationsDO.addRow(paramsRow);
                logger.log(Level.INFO,"PatchGlobalParams row updated in the DO :"+paramsRow);
            }
            // SCAN_TYPE is optional. The AgentParams lookup matches on PARAM_VALUE, not
            // PARAM_NAME, so a row with the same value blocks the add, while a different value
            // adds a second SCAN_TYPE row beside the first.
            Integer scanType=(Integer)props.get("SCAN_TYPE");
            if(scanType!=null)
            {
                Criteria crit = new Criteria(Column.getColumn("AgentParams", "PARAM_VALUE"), scanType, QueryConstants.EQUAL);
                Row paramRow = resourceOperationsDO.getRow("AgentParams", crit );
                if(paramRow == null)
                {
                    paramRow=new Row("AgentParams");
                    paramRow.set("PARAM_NAME", "SCAN_TYPE");
                    paramRow.set("PARAM_VALUE", scanType);
                    resourceOperationsDO.addRow(paramRow);
                }
            }
            logger.log(Level.INFO,"after PatchGlobalParams row added /updated in the DO :{0}",resourceOperationsDO);
        }
        return resourceOperationsDO;
    }
   
    /**
     * Rebuilds the remote-desktop payload for one resource from current settings. The tables for
     * connection details, customer settings, file transfer, screen recording, idle session,
     * exclusion and performance are kept at one row each, and each call replaces that row. History
     * and ongoing-meeting rows are keyed by RESOURCE_ID. getResourceOperations later reads
     * customer-scoped rows by CUSTOMER_ID.
     */
    private DataObject addOrUpdateRCSettings(DataObject resourceOperationsDO, Long resourceID, Properties prop) throws DataAccessException,Exception
    {
        logger.log(Level.INFO,"***********    Start of addOrUpdateRDSParams *************");
        
        logger.log(Level.INFO,"resourceID :"+resourceID);
        String resourceName = SoMUtil.getInstance().getComputerName(resourceID);
        String nameSpace = SoMUtil.getInstance().getNameSpaceForResourceID(resourceID);
        logger.log(Level.INFO,"resourceName :"+resourceName);
        logger.log(Level.INFO,"nameSpace :"+nameSpace);
        
        //Adding the RCConnectionDetails into the Response DO. 
        
        Long branchOfficeId = getBranchID(resourceID);
        // branchOfficeId is null for resources outside any office, which later skips the
        // RCPerformanceSettings lookup at the end.
        logger.log(Level.INFO,"branchOfficeId :"+branchOfficeId);
        Row rcConnectionDetailsRow = RDSUtil.getInstance().getRCConnectionDetailsRow();
        // NAT port overrides and the gateway and RTC flags are applied to the fetched row before
        // it is added, so the cache always holds the adjusted values.
        updateNATPorts(rcConnectionDetailsRow);
        if(RDSUtil.getInstance().isMyComputerGatewayEnabled()) {
            rcConnectionDetailsRow.set("IS_TCP_ENABLED", GATEWAY_SETTING_OLD_GATEWAY);
        }
        if(RDSUtil.getInstance().isRtcEnabled()) {
            rcConnectionDetailsRow.set("IS_RTC_ENABLED", RTC_ENABLED);
        }
        // containsTable followed by an unfiltered getRow removes the one existing row before the
        // new one is added. This keeps a single RCConnectionDetails row in the cache.
        if(resourceOperationsDO.containsTable("RCConnectionDetails")){
            Row rcConnectionDetailsDORow = resourceOperationsDO.getRow("RCConnectionDetails");
            resourceOperationsDO.deleteRow(rcConnectionDetailsDORow);
        }
        resourceOperationsDO.addRow(rcConnectionDetailsRow);
        
        
        // Uses CUSTOMER_ID from the properties whenever they exist. The numeric
        // doWANHandlingForDCOperation always supplies it; only a null properties object falls back
        // to resolving the customer from the resource.
        Long customerId = (prop != null) ? (Long) prop.get("CUSTOMER_ID") : CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
        Row rcSettingsRow = RDSUtil.getInstance().getRCSettingsRow(customerId);  
        String promptMsg = (String) rcSettingsRow.get("PROMPT_MESSAGE");
        String techName = (prop != null) ? (String) prop.get("TECH_NAME") : null;
        if(techName!=null){
            // If the prompt still equals the default localized message, the literal word
            // "Administrator" in it is replaced. Otherwise the $user_name$ placeholder is
            // replaced. E.g. "$user_name$ wants to connect" with TECH_NAME "tech1" becomes "tech1
            // wants to connect".
            if(promptMsg.equals(I18N.getMsg("dc.rc.rdsPrmptSettngsAction.message_desc"))) {
                promptMsg = promptMsg.replace("Administrator", techName);
            } else {
                promptMsg = promptMsg.replace("$user_name$", techName);   
            }
        }
        // The message is written back even when unchanged, so the cached RCSettings row always
        // reflects this call's substitution.
        rcSettingsRow.set("PROMPT_MESSAGE",promptMsg);
        // RCSettings is also kept to one row, so it holds only the customer from the most recent
        // call. getResourceOperations adds it only when its CUSTOMER_ID equals the customer
        // asking.
        if(resourceOperationsDO.containsTable("RCSettings")){
            Row rcSettingsDORow = resourceOperationsDO.getRow("RCSettings");
            resourceOperationsDO.deleteRow(rcSettingsDORow);
        }
        resourceOperationsDO.addRow(rcSettingsRow);
        
        
        // Adding the file transfer settings into DO 
        Row fileTransferSettingsRow = RDSUtil.getInstance().getFileTransferSettingsRow(customerId);
        if(resourceOperationsDO.containsTable("FileTransferSettings")){
            Row fileTransferSettingsDORow = resourceOperationsDO.getRow("FileTransferSettings");
            resourceOperationsDO.deleteRow(fileTransferSettingsDORow);
        }
        resourceOperationsDO.addRow(fileTransferSettingsRow);
        
        
        //Adding the screen recording settings of the customer into the DO
        Row rcScrRecSettingsRow = RDSUtil.getInstance().getRCScrRecSettingsRow(customerId);
        logger.log(Level.INFO,"In resourceOperationsDO : RCScrRecSettings row :"+rcScrRecSettingsRow);
        // The old screen-recording row is removed before the null check, so a customer with no
        // screen-recording settings leaves no such row in the cache.
        if(resourceOperationsDO.containsTable("RCScrRecSettings")){
            Row rcScrRecSettingsDORow = resourceOperationsDO.getRow("RCScrRecSettings");
            resourceOperationsDO.deleteRow(rcScrRecSettingsDORow);
        }
        if(rcScrRecSettingsRow!=null){
            resourceOperationsDO.addRow(rcScrRecSettingsRow);
        }     
        
        //Adding the idlescreensettings of the customer  
        Row rcIdleSessionSettingsRow = RDSUtil.getInstance().getIdleSessionDetailRow(customerId);
        logger.log(Level.INFO,"In resourceOperationsDO : RCIdleSettings row :"+rcIdleSessionSettingsRow);
        // Same pattern as screen recording: the previous idle-session row is always removed, and a
        // replacement is added only when RDSUtil returns one.
        if(resourceOperationsDO.containsTable("RCIdleSessionSettings")){
            Row rcIdleSessionDORow = resourceOperationsDO.getRow("RCIdleSessionSettings");
            resourceOperationsDO.deleteRow(rcIdleSessionDORow);
        }
        if(rcIdleSessionSettingsRow!=null){
            resourceOperationsDO.addRow(rcIdleSessionSettingsRow);
        }
        //Adding the RDSExcludeComputers table entry into the cached DO
        Criteria rdsExcludecriteria = new Criteria(Column.getColumn("RDSExcludeComputers", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        // Only a database exclusion entry for this resource replaces the cached
        // RDSExcludeComputers row. Without one, whatever exclusion row is already cached stays in
        // place.
        DataObject rdsExcludeComputersDO = SyMUtil.getPersistence().get("RDSExcludeComputers", rdsExcludecriteria);
        Row rdsexcludecomputerRow = rdsExcludeComputersDO.getRow("RDSExcludeComputers");
        logger.log(Level.INFO,"In resourceOperationsDO : RDSExcludeComputers row for resourceName :"+resourceName+" and domainName :"+nameSpace+" is :"+rdsexcludecomputerRow);
        if(rdsexcludecomputerRow!=null){  
            Row rdsExcludeCompDORow = resourceOperationsDO.getRow("RDSExcludeComputers");
            if(rdsExcludeCompDORow!=null)
            {
                logger.log(Level.INFO,"Deleting the RDSExcludeComputers row from resourceOperationsDO");
                resourceOperationsDO.deleteRow(rdsExcludeCompDORow);
            }
            resourceOperationsDO.addRow(rdsexcludecomputerRow);
        }
        
        // The history row carries whatever connection id RDSUtil has cached for this resource,
        // possibly null. It replaces any cached history row for the same RESOURCE_ID, so each
        // resource has at most one.
        String connectionIds = RDSUtil.getInstance().getRDSConnectionIdFromCache(resourceID);
        logger.log(Level.INFO,"In RCConnectionhistory cache:: for the resource id >>>> "+resourceID+" the Connection Id is >>> "+connectionIds);
        Row rcConnectionRow = new Row("RCHistoryConnection");
        rcConnectionRow.set("CONNECTION_ID", connectionIds);
        rcConnectionRow.set("RESOURCE_ID", resourceID);
        
        logger.log(Level.INFO,"In resourceOperationsDO : RCConnectionHistory row for resourceName :"+resourceName+" and domainName :"+nameSpace+" is :"+rcConnectionRow);
        if(rcConnectionRow!=null)
        {    
            Criteria crit = new Criteria(Column.getColumn("RCHistoryConnection", "RESOURCE_ID"), resourceID , QueryConstants.EQUAL);
            Row rcConnectionDORow = resourceOperationsDO.getRow("RCHistoryConnection",crit );
            if(rcConnectionDORow!=null)
            {
                logger.log(Level.INFO,"Deleting the RCConnectionHistory row from resourceOperationsDO for ResourceID - "+resourceID);
                resourceOperationsDO.deleteRow(rcConnectionDORow);
            }
            logger.log(Level.INFO,"In resourceOperationsDO : RCConnectionHistory row for resourceName :"+rcConnectionRow);
            resourceOperationsDO.addRow(rcConnectionRow);
        }
        
        // Ongoing-meeting rows are handled only when the computer name and namespace are known,
        // mirroring the check in addOrUpdateResourceOperations.
        if(resourceName != null && !resourceName.equals("") && nameSpace != null && !nameSpace.equals("") )
        {
           String tableName = "RCOnGoingMeetings";
            Criteria crit = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get(tableName, crit);
            Row row = dataObject.getRow(tableName, crit );
             
            logger.log(Level.INFO,"In resourceOperationsDO :"+tableName+" row for resourceName :"+resourceName+" and domainName :"+nameSpace+" is :"+row);
           
            if(row != null)
            {
              String originalMeetingKey  = (String)row.get("MEETING_KEY");
              // The meeting key is encoded with a fresh random id on each call. The encoded value
              // is set only on the in-memory row placed into the cache; the database row is not
              // updated here.
              String encodedMeetingKey = RDSGatewayUtil.getEncodedMeetingKey(originalMeetingKey, KeyGenerator.generateRandomID());
              row.set("MEETING_KEY", encodedMeetingKey);
              
              // The cached meeting row for this resource is replaced rather than duplicated, so at
              // most one per resource exists.
              Row doRow = resourceOperationsDO.getRow(tableName, crit);
              if(doRow!=null)
              {
                resourceOperationsDO.deleteRow(doRow);
                logger.log(Level.INFO,"row deleted{0}",doRow);
              }
                
              resourceOperationsDO.addRow(row);
              logger.log(Level.INFO,"row updated{0}",row); 
            }
        }
        
        if(branchOfficeId != null){
            // Performance settings are per office. The single cached RCPerformanceSettings row is
            // replaced only when the database has a row for this resource's office.
            Criteria rdsPerformanceCriteria = new Criteria(Column.getColumn("RCPerformanceSettings", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL);
            DataObject rdsPerformanceDO = SyMUtil.getPersistence().get("RCPerformanceSettings", rdsPerformanceCriteria); 
            Row rdsPerformanceRow = rdsPerformanceDO.getRow("RCPerformanceSettings");
            logger.log(Level.INFO,"In resourceOperationsDO : RCPerformanceSettings row for resourceName :"+resourceName+" and domainName :"+nameSpace+" is :"+rdsexcludecomputerRow);
            if(rdsPerformanceRow!=null)
            {
             Row rdsPerformanceDORow = resourceOperationsDO.getRow("RCPerformanceSettings");
             if(rdsPerformanceDORow!=null)
             {
                logger.log(Level.INFO,"Deleting the RDSExcludeComputers row from resourceOperationsDO");
                resourceOperationsDO.deleteRow(rdsPerformanceDORow);
             }
            resourceOperationsDO.addRow(rdsPerformanceRow);
            }
        }
        
        logger.log(Level.INFO,"after changing for RDS resourceOperationsDO : ",resourceOperationsDO);
        logger.log(Level.INFO,"**************  End of addOrUpdateRDSParams  *************");
        return resourceOperationsDO;
    }
    
    
    /**
     * Keeps one MoveToRemoteOffice row per resource, overwritten with the latest current and
     * target office and REQUEST_TIME in epoch seconds (e.g. 123456789 ms becomes 123456). The
     * properties are read before the null check, so this expects the map produced by
     * getAgentBranchOfficeDetails.
     */
    private DataObject addOrUpdateMoveToRemoteOfficeTable(DataObject resourceOperationsDO, Long resourceID, Properties props) throws DataAccessException, Exception
    {
        logger.log(Level.INFO, "******************addOrUpdateMoveToRemoteOfficeTable*********************");
        logger.log(Level.FINE, "resourceOperationsDO : {0}",resourceOperationsDO);
        logger.log(Level.INFO, "props :" + props);
        Long targetRemoteofficeID = (Long) props.get("TARGET_REMOTEOFFICE_ID");
        Long currentRemoteOfficeID = (Long) props.get("CURRENT_REMOTEOFFICE_ID");
        String targetRemoteOfficeName = (String) props.get("TARGET_REMOTEOFFICE");
        String currentRemoteOfficeName = (String) props.get("CURRENT_REMOTEOFFICE");
        
        logger.log(Level.INFO, "addOrUpdateMoveToRemoteOfficeTable(): target Remote office id :" + targetRemoteofficeID);

        if (props != null && resourceID != null)
        {
            Criteria criteria = new Criteria(Column.getColumn("MoveToRemoteOffice", "RESOURCE_ID"), new Long(resourceID), QueryConstants.EQUAL);
            logger.log(Level.INFO, "criteria :" + criteria);
            Row paramsRow = resourceOperationsDO.getRow("MoveToRemoteOffice", criteria);
            if (paramsRow != null)
            {
                paramsRow.set("CURRENT_REMOTEOFFICE_ID", currentRemoteOfficeID);
                paramsRow.set("TARGET_REMOTEOFFICE_ID", targetRemoteofficeID);
                paramsRow.set("CURRENT_REMOTEOFFICE", currentRemoteOfficeName);
                paramsRow.set("TARGET_REMOTEOFFICE", targetRemoteOfficeName);
                paramsRow.set("REQUEST_TIME",System.currentTimeMillis()/1000);
                resourceOperationsDO.updateRow(paramsRow);
                logger.log(Level.INFO, "addOrUpdateMoveToRemoteOfficeTable(): MoveToRemoteOffice row added in the DO :" + paramsRow);
            }else {
                paramsRow = new Row("MoveToRemoteOffice");
                paramsRow.set("RESOURCE_ID", resourceID);
                paramsRow.set("CURRENT_REMOTEOFFICE_ID", currentRemoteOfficeID);
                paramsRow.set("TARGET_REMOTEOFFICE_ID", targetRemoteofficeID);
                paramsRow.set("CURRENT_REMOTEOFFICE", currentRemoteOfficeName);
                paramsRow.set("TARGET_REMOTEOFFICE", targetRemoteOfficeName);
                paramsRow.set("REQUEST_TIME",System.currentTimeMillis()/1000);
                resourceOperationsDO.addRow(paramsRow);
                logger.log(Level.INFO, "addOrUpdateMoveToRemoteOfficeTable(): MoveToRemoteOffice row updated in the DO :" + paramsRow);
            }
                logger.log(Level.INFO, "addOrUpdateMoveToRemoteOfficeTable(): after MoveToRemoteOffice row added /updated in the DO :{0}", resourceOperationsDO);
        }

        return resourceOperationsDO;
    }   
    /**
     * Only for MSP setups. When the NAT configuration has any entries, the gateway and
     * file-transfer SSL ports in the connection row are replaced by the NAT values. Any failure is
     * logged and the row keeps its original ports.
     */
    private void updateNATPorts(Row rcConnectionDetailsRow) 
    {
        boolean isMsp  = CustomerInfoUtil.getInstance().isMSP();
        if(isMsp)
        {
            try {
                Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
                if(natProps.size()>0){
                    Integer natRdsPort = (Integer)natProps.get("NAT_RDS_HTTPS_PORT");
                    Integer natftPort = (Integer)natProps.get("NAT_FT_HTTPS_PORT");
                    logger.log(Level.WARNING, "RDS gate way port has been changed(NAT Ports) :- RDS Port : {0}  RDS_NAT_PORT :{1} ", new Object[]{rcConnectionDetailsRow.get("GATEWAY_SSL_PORT"), natRdsPort});

                    rcConnectionDetailsRow.set("GATEWAY_SSL_PORT",natRdsPort);
                    rcConnectionDetailsRow.set("FT_SSL_PORT",natftPort);
                }
            }catch(Exception e){
                logger.log(Level.WARNING, "updateNATPortForRDS : " , e);
            }
        }
    }
    
    /**
     * Removes the resource's office membership from the database immediately. Then, under the
     * lock, it drops the resource's flag row and ongoing-meeting rows from the cache. Other cached
     * payload rows, such as history or move rows, are not removed here.
     */
    public void deleteWANBranchMemberResourceRelDetails(Long resourceID)throws DataAccessException,Exception
    {
        Criteria criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        DataAccess.delete(criteria);
        
        String resourceName = SoMUtil.getInstance().getComputerName(resourceID);
        String nameSpace = SoMUtil.getInstance().getNameSpaceForResourceID(resourceID);
        logger.log(Level.INFO,"resourceName :"+resourceName);
        logger.log(Level.INFO,"nameSpace :"+nameSpace);
        
        // The cache cleanup needs a known computer name and namespace. When either is empty, only
        // the database delete above takes effect.
        if(resourceName != null && !resourceName.equals("") && nameSpace != null && !nameSpace.equals("") )
        {
            Criteria crit = new Criteria(Column.getColumn("ResourceOperations", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            Criteria criteria1 = new Criteria(Column.getColumn("RCOnGoingMeetings", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            synchronized(RESOURCE_OPERATION_DO_LOCK)
            {
                DataObject resourceOperationsDO = getResOperationDOFromCache();
                logger.log(Level.INFO,"resourceOperationsDO : {0}",resourceOperationsDO);
            
                resourceOperationsDO.deleteRows("ResourceOperations", crit);
                resourceOperationsDO.deleteRows("RCOnGoingMeetings",criteria1);
                logger.log(Level.INFO,"resourceOperationsDO after removing the ResourceOperations entries:"+resourceOperationsDO);
                setResOperationDOToCache(resourceOperationsDO); 
            }
        }
    }
    
    /**
     * Sets the flag column that matches the operation to the operation's own code, e.g.
     * REMOTE_DESKTOP_SHARING writes 3 into REMOTE_DESKTOP. Unknown codes return the row unchanged.
     */
    private Row setOperationType(Row resOpRow, int operationType){
        if(operationType == WANHandler.PATCH_SCAN )
        {
            resOpRow.set("PATCH_SCAN",new Integer(operationType));
        }else if(operationType == WANHandler.INVENTORY_SCAN){
            resOpRow.set("INVENTORY_SCAN",new Integer(operationType));
        }
        else if(operationType == WANHandler.REMOTE_DESKTOP_SHARING)
        {
            resOpRow.set("REMOTE_DESKTOP",new Integer(operationType));
        }
        else if(operationType==WANHandler.AGENT_LOG_UPLOAD){
            resOpRow.set("AGENT_LOG_UPLOAD",new Integer(operationType));
        }
       
        else if(operationType==WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE){
            resOpRow.set("MOVE_TO_OTHER_OFFICE",new Integer(operationType));
        }
        return resOpRow;
    }
    
    /**
     * Convenience overload for callers that know the computer by name. It returns null when any
     * input is null or empty; otherwise it resolves the resource id and delegates to the id-based
     * overload.
     */
    public DataObject getResourceOperations(String computerName, String nameSpace, Long customerID)throws DataAccessException,Exception
    {
        logger.log(Level.INFO,"******************Start of getResourceOperations*********************");
        logger.log(Level.INFO,"computerName : "+computerName);
        logger.log(Level.INFO,"nameSpace :"+nameSpace);
        logger.log(Level.INFO,"customerID : "+customerID);
        DataObject tempDO = null;
        if(computerName != null && !computerName.equals("") && nameSpace != null && !nameSpace.equals("") && customerID != null)
        {
            Long resourceID = SoMUtil.getInstance().getComputerResourceId(computerName, nameSpace, customerID);
            tempDO = getResourceOperations(resourceID, customerID);
        }        
        return tempDO;
    }
    
    /**
     * Consuming read. It copies the resource's flag row and the payload for each set flag into a
     * new DataObject, then deletes the flag row, so all pending operations are handed over in one
     * call. Settings shared by many resources (patch params, RC settings, connection details,
     * recording, idle, file transfer) are copied and stay cached. Per-resource rows, plus the
     * exclusion and performance rows, are removed from the cache. Returns null when nothing is
     * pending.
     */
    public DataObject getResourceOperations(Long resourceID, Long customerID)throws DataAccessException,Exception
    {
        logger.log(Level.INFO,"******************Start of getResourceOperations*********************");
        
        logger.log(Level.INFO,"resourceID : "+resourceID+" , customerID : "+customerID);
        
        DataObject tempDO  = null; 
        
        synchronized(RESOURCE_OPERATION_DO_LOCK)
        {
            DataObject resourceOperationsDO  = getResOperationDOFromCache() ; 
            if(resourceID != null)
            {
                Criteria crit = new Criteria(Column.getColumn("ResourceOperations", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                Row row = resourceOperationsDO.getRow("ResourceOperations", crit ); 
                
                if(row != null)
                {
                    tempDO = SyMUtil.getPersistence().constructDataObject();     
                    tempDO.addRow(row);
                    
                    // The flags are unboxed directly, so each flag column must hold a value; a
                    // pending patch scan shows 1 here.
                    int patchScan = (Integer) row.get("PATCH_SCAN");
                    if(patchScan!=-1 && patchScan==WANHandler.PATCH_SCAN){
                        Row patchParamsRow = resourceOperationsDO.getRow("PatchGlobalParams",(Criteria)null);
                        if(patchParamsRow!=null){
                            tempDO.addRow(patchParamsRow);
                        }
                    }
                    
                    int remoteDesktop = (Integer) row.get("REMOTE_DESKTOP");
                    if(remoteDesktop!=-1 && remoteDesktop==WANHandler.REMOTE_DESKTOP_SHARING){
                        Criteria custCrit = new Criteria(Column.getColumn("RCSettings", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
                        Row rdsSettingsRow = resourceOperationsDO.getRow("RCSettings",custCrit);
                        if(rdsSettingsRow!=null)
                        {
                            // When the cached connection map marks the session with IS_SDP_PROMPT
                            // "true", IS_PROMPT_ENABLED is set to 1 on the settings row before it
                            // is added to the response.
                            HashMap map = RDSUtil.getInstance().getConnectionIDfromCache(resourceID);
                            if(map != null)
                            {
                                String isSDPPromptUser = (String)map.get("IS_SDP_PROMPT");
                                if(isSDPPromptUser != null && isSDPPromptUser.equalsIgnoreCase("true"))
                                {
                                    rdsSettingsRow.set("IS_PROMPT_ENABLED", Integer.valueOf(1));
                                    logger.log(Level.INFO,"getResourceOperations() IS_PROMPT_ENABLED set as true for SDP_REMOTE_CONTROL : ");
                                }
                            }
                            tempDO.addRow(rdsSettingsRow);
                        }
                        Row rcConnRow =resourceOperationsDO.getRow("RCConnectionDetails",(Criteria)null); 
                        if(rcConnRow!=null){
                            tempDO.addRow(rcConnRow);
                        }  
                        Criteria customerCrit = new Criteria(Column.getColumn("RCScrRecSettings", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
                        Row rcScrRecSettingsRow =resourceOperationsDO.getRow("RCScrRecSettings",customerCrit); 
                        if(rcScrRecSettingsRow!=null){
                            tempDO.addRow(rcScrRecSettingsRow);
                        }
                        Criteria idlecrit = new Criteria(Column.getColumn("RCIdleSessionSettings", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
                        Row rcIdleSesSettingsRow =resourceOperationsDO.getRow("RCIdleSessionSettings",idlecrit); 
                        if(rcIdleSesSettingsRow!=null){
                            tempDO.addRow(rcIdleSesSettingsRow);
                        }
                        
                        Criteria fileTransferSettingCrit = new Criteria(Column.getColumn("FileTransferSettings", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
                        Row fileTransferSettingsRow =resourceOperationsDO.getRow("FileTransferSettings",fileTransferSettingCrit); 
                        if(fileTransferSettingsRow!=null){
                            tempDO.addRow(fileTransferSettingsRow);
                        }
                        
                        // The exclusion row is taken without filtering by resource, so whichever
                        // RDSExcludeComputers row is cached goes to this caller and is then
                        // removed.
                        Row rdsExcludeComputersRow =resourceOperationsDO.getRow("RDSExcludeComputers",(Criteria)null); 
                        if(rdsExcludeComputersRow!=null)
                        {  
                            logger.log(Level.INFO,"Adding RDSExcludeComputers row in temporary dataobject");
                            tempDO.addRow(rdsExcludeComputersRow);
                            
                            resourceOperationsDO.deleteRow(rdsExcludeComputersRow);
                            logger.log(Level.INFO,"Deleted the RDSExcludeComputers row from Existing ResourceOperationsDO");
                        }
                        Criteria resourceIDHistCrit = new Criteria(Column.getColumn("RCHistoryConnection", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL) ;  
                        Row rcConnectionRow =resourceOperationsDO.getRow("RCHistoryConnection",resourceIDHistCrit); 
                        if(rcConnectionRow!=null){  
                            logger.log(Level.INFO,"Adding RCHistoryConnection row in temporary dataobject");
                            tempDO.addRow(rcConnectionRow);
                            resourceOperationsDO.deleteRow(rcConnectionRow);
                            logger.log(Level.INFO,"Deleted the RCHistoryConnection row from Existing ResourceOperationsDO - {0}",rcConnectionRow);
                        }  
                        Criteria meetingcriteria = new Criteria(Column.getColumn("RCOnGoingMeetings", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
                        Row onGoingMeetingsRow = resourceOperationsDO.getRow("RCOnGoingMeetings",meetingcriteria);
                        if(onGoingMeetingsRow != null){
                            tempDO.addRow(onGoingMeetingsRow);
                            resourceOperationsDO.deleteRow(onGoingMeetingsRow);
                        }
                        Row rdsPerformanceRow =resourceOperationsDO.getRow("RCPerformanceSettings",(Criteria)null); 
                        if(rdsPerformanceRow!=null)
                        {  
                            logger.log(Level.INFO,"Adding RDSExcludeComputers row in temporary dataobject");
                            tempDO.addRow(rdsPerformanceRow);
                            resourceOperationsDO.deleteRow(rdsPerformanceRow);
                            logger.log(Level.INFO,"Deleted the RDSExcludeComputers row from Existing ResourceOperationsDO");
                        }

                        // For resources whose inventory OS type is 1, RDSShadowUserSesHandler may
                        // supply a shadow-user row, which is attached to the response only.
                        int osType = InvDBUtil.getInstance().getOperatingSystemType(resourceID);
                        RDSUtil.getInstance();
                        if(osType == 1)
                        {
                            RDSShadowUserSesHandler sesHandler = RDSShadowUserSesHandler.getInstance();
                            Row getRDSDummyRow = sesHandler.getShadowUserRow(resourceID);
                            if(getRDSDummyRow!=null)
                            {
                                tempDO.addRow(getRDSDummyRow);
                                logger.log(Level.INFO, "Attached Shadow Session Row - "+getRDSDummyRow);
                            }
                            
                        }
                    }
                    
                    // Only the inventory row for this resource is handed over and deleted; the
                    // database copy it came from is untouched.
                    int inventory = (Integer) row.get("INVENTORY_SCAN");
                    if(inventory!=-1 && inventory==WANHandler.INVENTORY_SCAN){
                        Criteria criteria = new Criteria(Column.getColumn("InvAuditToComputerRel", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
                        Row inventoryRow = resourceOperationsDO.getRow("InvAuditToComputerRel",criteria);
                        if(inventoryRow!=null){
                            tempDO.addRow(inventoryRow);
                            resourceOperationsDO.deleteRow(inventoryRow);
                        }
                    }                                   
                    
                    int moveToOffice = (Integer) row.get("MOVE_TO_OTHER_OFFICE");
                    if(moveToOffice!=-1 && moveToOffice==WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE){
                        Criteria criteria = new Criteria(Column.getColumn("MoveToRemoteOffice", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
                        Row moveToOfficeRow = resourceOperationsDO.getRow("MoveToRemoteOffice",criteria);
                        if(moveToOfficeRow!=null){
                            tempDO.addRow(moveToOfficeRow);
                            resourceOperationsDO.deleteRow(moveToOfficeRow);
                        }    
                    }
                    // Deleting the flag row ends every pending operation for the resource,
                    // including AGENT_LOG_UPLOAD, whose only trace is the flag in the returned
                    // row.
                    resourceOperationsDO.deleteRow(row);
                }
            }
            // Stored back even when resourceID was null or no row existed, so the cache is always
            // written at the end of the lock.
            setResOperationDOToCache(resourceOperationsDO);
        }
        logger.log(Level.FINE,"returning DO for the resourceid : {0} ",resourceID);
        logger.log(Level.FINE,"******************End of getResourceOperations*********************");
        logger.log(Level.INFO, " ->DataObject Used in RDS ---> "+tempDO);
        return tempDO;
    }
    
    /**
     * Remote-desktop-only consuming read. It returns settings, connection details, exclusion,
     * meeting and performance rows, but not the flag row itself. The flag row is deleted whether
     * or not REMOTE_DESKTOP was set, so the other pending flags for the resource go with it. When
     * a flag row exists, an empty DataObject comes back if the remote-desktop flag is off.
     */
    public DataObject getRDSData(Long resourceID, Long customerID)throws DataAccessException,Exception 
    {
        logger.log(Level.INFO,"******************Start of getRDSData *********************");
        
        logger.log(Level.INFO,"resourceID : {0} , customerID : {1}", new Object[]{resourceID,customerID});
        
        DataObject tempDO  = null; 
        
        synchronized(RESOURCE_OPERATION_DO_LOCK)
        {
            DataObject resourceOperationsDO  = getResOperationDOFromCache() ; 
            if(resourceID != null)
            {
                Criteria crit = new Criteria(Column.getColumn("ResourceOperations", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                Row row = resourceOperationsDO.getRow("ResourceOperations", crit ); 
                
                if(row != null)
                {
                    tempDO = SyMUtil.getPersistence().constructDataObject();     
                    
                    
                    int remoteDesktop = (Integer) row.get("REMOTE_DESKTOP");
                    if(remoteDesktop!=-1 && remoteDesktop==WANHandler.REMOTE_DESKTOP_SHARING){
                        Criteria custCrit = new Criteria(Column.getColumn("RCSettings", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
                        Row rdsSettingsRow = resourceOperationsDO.getRow("RCSettings",custCrit);
                        if(rdsSettingsRow!=null)
                        {
                            tempDO.addRow(rdsSettingsRow);
                        }
                        Row rcConnRow =resourceOperationsDO.getRow("RCConnectionDetails",(Criteria)null); 
                        if(rcConnRow!=null){
                            tempDO.addRow(rcConnRow);
                        }       
                        Row rdsExcludeComputersRow =resourceOperationsDO.getRow("RDSExcludeComputers",(Criteria)null); 
                        if(rdsExcludeComputersRow!=null)
                        {  
                            logger.log(Level.INFO,"Adding RDSExcludeComputers row in temporary dataobject");
                            tempDO.addRow(rdsExcludeComputersRow);
                            
                            resourceOperationsDO.deleteRow(rdsExcludeComputersRow);
                            logger.log(Level.INFO,"Deleted the RDSExcludeComputers row from Existing ResourceOperationsDO");
                        } 
                        
                        
                        Criteria meetingcriteria = new Criteria(Column.getColumn("RCOnGoingMeetings", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
                        Row onGoingMeetingsRow = resourceOperationsDO.getRow("RCOnGoingMeetings",meetingcriteria);
                        if(onGoingMeetingsRow != null){
                            tempDO.addRow(onGoingMeetingsRow);
                            resourceOperationsDO.deleteRow(onGoingMeetingsRow);
                        }
                        Row rdsPerformanceRow =resourceOperationsDO.getRow("RCPerformanceSettings",(Criteria)null); 
                        if(rdsPerformanceRow!=null)
                        {  
                            logger.log(Level.INFO,"Adding RDSExcludeComputers row in temporary dataobject");
                            tempDO.addRow(rdsPerformanceRow);
                            resourceOperationsDO.deleteRow(rdsPerformanceRow);
                            logger.log(Level.INFO,"Deleted the RDSExcludeComputers row from Existing ResourceOperationsDO");
                        }
                    }
                    resourceOperationsDO.deleteRow(row);
                }
                else
                {
                  logger.log(Level.INFO,"returning DO for the resourceid : {0} is null ",resourceID);  
                }
            }
            setResOperationDOToCache(resourceOperationsDO);
        }
        logger.log(Level.FINE,"returning DO for the resourceid : {0} ",resourceID);
        logger.log(Level.FINE,"******************End of getRDSData *********************");  
        return tempDO;
    }
    
    /**
     * Consuming read for remote-office moves. It returns the flag row plus the resource's
     * MoveToRemoteOffice row and deletes both from the cache. The cache is stored back only when a
     * flag row was found; otherwise the result is null.
     */
    public DataObject getROMoveData(Long resourceID)throws DataAccessException,Exception
    {
        logger.log(Level.INFO,"******************Start of getRDSData *********************");

        logger.log(Level.INFO, "resourceID : {0} ", new Object[]{resourceID});

        DataObject tempDO = null;

        synchronized (RESOURCE_OPERATION_DO_LOCK)
        {
            DataObject resourceOperationsDO = getResOperationDOFromCache();
            if (resourceID != null)
            {
                Criteria crit = new Criteria(Column.getColumn("ResourceOperations", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                Row row = resourceOperationsDO.getRow("ResourceOperations", crit);

                if (row != null)
                {
                    tempDO = SyMUtil.getPersistence().constructDataObject();
                    tempDO.addRow(row);
                    
                    int moveToOffice = (Integer) row.get("MOVE_TO_OTHER_OFFICE");
                    if (moveToOffice != -1 && moveToOffice == WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE)
                    {
                        Criteria criteria = new Criteria(Column.getColumn("MoveToRemoteOffice", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                        Row moveToOfficeRow = resourceOperationsDO.getRow("MoveToRemoteOffice", criteria);
                        if (moveToOfficeRow != null)
                        {
                            tempDO.addRow(moveToOfficeRow);
                            resourceOperationsDO.deleteRow(moveToOfficeRow);

                        }
                    }
                    resourceOperationsDO.deleteRow(row);

                    setResOperationDOToCache(resourceOperationsDO);
                }
            }
            
            logger.log(Level.FINE, "returning DO for the resourceid : {0} ", resourceID);
            logger.log(Level.FINE, "******************End of getROMoveData *********************");
            return tempDO;
        }
    }
    
    /**
     * Clears the given operation for every resource by passing a null id list.
     */
    public void clearResourceOperations(int operationType) throws DataAccessException,Exception
    {
        logger.log(Level.INFO,"************Start of clearResourceOperations with one argument*************");
        this.clearResourceOperations(operationType, null);
        logger.log(Level.INFO,"************End of clearResourceOperations with one argument****************");
    }
    
    /**
     * Resets one operation's flag to -1, either for every resource flagged with it (null list) or
     * only for the listed ids. It then deletes any flag row whose five flags are all -1.
     * AGENT_LOG_UPLOAD has no column mapping here, so for it only the store at the end happens.
     */
    public void clearResourceOperations(int operationType, List resourceIds)throws DataAccessException,Exception
    {
        logger.log(Level.INFO,"******************Start of clearResourceOperations*********************");
        logger.log(Level.INFO,"operationType : "+operationType);
        logger.log(Level.INFO,"resourceIds : "+resourceIds);
        
        String columnName = null;
        
        synchronized(RESOURCE_OPERATION_DO_LOCK)
        {
            DataObject resourceOperationsDO  = this.getResOperationDOFromCache();
            if(operationType == WANHandler.PATCH_SCAN)
            {
                columnName = "PATCH_SCAN";
            }
            else if(operationType == WANHandler.INVENTORY_SCAN)
            {
                columnName = "INVENTORY_SCAN";
            }
            else if(operationType == WANHandler.REMOTE_DESKTOP_SHARING)
            {
                columnName = "REMOTE_DESKTOP";
            }
            else if(operationType == WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE)
            {
                // This is the flag column that setOperationType writes for remote-office moves.
                columnName = "MOVE_TO_OTHER_OFFICE";
            }
            
            
            logger.log(Level.INFO,"columnName : "+columnName);
            if(columnName != null )
            {
                // Matches only rows whose flag still holds this operation's code; rows already
                // reset to -1 are skipped.
                Criteria crit = new Criteria(Column.getColumn("ResourceOperations", columnName),new Integer(operationType), QueryConstants.EQUAL);
                if(resourceIds == null)
                {
                    // With no id list, move operations are reset like the others, so their
                    // MoveToRemoteOffice rows and ManagedComputer remarks are left as they are.
                    Iterator it = resourceOperationsDO.getRows("ResourceOperations", crit);
                    if(it!=null)
                    {
                        while(it.hasNext())
                        {
                            Row resOpRow = (Row)it.next();
                            logger.log(Level.INFO,"Row resOpRow :"+resOpRow);
                            resOpRow.set(columnName,new Integer(-1));
                            resourceOperationsDO.updateRow(resOpRow);
                        }
                    }
                }
                else
                {
                    if(operationType == WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE)
                    {
                        // With an id list, moves also write a remark naming the target office into
                        // ManagedComputer and drop the cached MoveToRemoteOffice row. This runs
                        // within the lock already held here.
                        clearAgentMoveTask_Resource(resourceIds);
                    }else{
                        for(int i=0;i<resourceIds.size();i++)
                        {
                            // Each id is ANDed with the flag criteria, so an id whose flag is not
                            // set for this operation is ignored.
                            Criteria resourceCrit = crit.and(new Criteria(Column.getColumn("ResourceOperations", "RESOURCE_ID"),(Long)resourceIds.get(i),QueryConstants.EQUAL));
                            Row resOpRow = resourceOperationsDO.getRow("ResourceOperations",resourceCrit);
                            if(resOpRow!=null)
                            {
                                logger.log(Level.INFO,"Row resOpRow :"+resOpRow);
                                resOpRow.set(columnName,new Integer(-1));
                                resourceOperationsDO.updateRow(resOpRow);
                            }
                        }
                    }
                }
                
                // Drops rows with no pending work left; e.g. a row with only PATCH_SCAN = 1
                // disappears after its patch flag is cleared, while one that also has
                // REMOTE_DESKTOP = 3 stays.
                Criteria criteria = new Criteria(Column.getColumn("ResourceOperations", "PATCH_SCAN"),new Integer(-1),QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("ResourceOperations", "INVENTORY_SCAN"),new Integer(-1),QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("ResourceOperations", "REMOTE_DESKTOP"),new Integer(-1),QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("ResourceOperations", "AGENT_LOG_UPLOAD"),new Integer(-1),QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("ResourceOperations", "MOVE_TO_OTHER_OFFICE"),new Integer(-1),QueryConstants.EQUAL));
                resourceOperationsDO.deleteRows("ResourceOperations", criteria);
                
                // For remote desktop with explicit ids, the cached ongoing-meeting rows of those
                // resources are removed too.
                if(operationType == WANHandler.REMOTE_DESKTOP_SHARING && resourceIds != null){
                    for(int i=0;i<resourceIds.size();i++)
                    {
                        Criteria criteria1 = new Criteria(Column.getColumn("RCOnGoingMeetings", "RESOURCE_ID"), (Long)resourceIds.get(i), QueryConstants.EQUAL) ;
                        resourceOperationsDO.deleteRows("RCOnGoingMeetings",criteria1);
                    }
                }
                logger.log(Level.INFO,"After resetting the data for operationType :{0} the resourceOperationsDO is :{1}",new Object[]{columnName, resourceOperationsDO});
            
                logger.log(Level.INFO,"******************End of clearResourceOperations*********************");
            }
            setResOperationDOToCache(resourceOperationsDO);
        }
    }
    /**
     * Must run under RESOURCE_OPERATION_DO_LOCK, because it edits the cached DataObject and relies
     * on its caller to store it. For each listed resource with a pending move it resets the flag
     * first, then records the remark and removes the move row. Failures are logged and never
     * thrown.
     */
    private void clearAgentMoveTask_Resource(List resourceIds)
    {
        try{
             DataObject resourceOperationsDO  = this.getResOperationDOFromCache();
            for(int i=0;i<resourceIds.size();i++)
            {
                Long resourceid = (Long)resourceIds.get(i);
                
                Criteria crit = new Criteria(Column.getColumn("ResourceOperations", "RESOURCE_ID"),resourceid,QueryConstants.EQUAL);
                Row resOpRow = resourceOperationsDO.getRow("ResourceOperations",crit);
                if(resOpRow!=null)
                {
                    Integer agent_move =  (Integer)resOpRow.get("MOVE_TO_OTHER_OFFICE");
                    if(agent_move.intValue() == WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE)
                    {
                       
                        resOpRow.set("MOVE_TO_OTHER_OFFICE",new Integer(-1));
                        resourceOperationsDO.updateRow(resOpRow);
                        
                        // The inner try keeps one resource's failure, such as a missing
                        // MoveToRemoteOffice row, from stopping the loop. The flag for that
                        // resource has already been reset by then.
                        try{
                            Criteria criteria1 = new Criteria(Column.getColumn("MoveToRemoteOffice", "RESOURCE_ID"),resourceid,QueryConstants.EQUAL);
                            Row movetoofficeRow = resourceOperationsDO.getRow("MoveToRemoteOffice",criteria1);
                            String targetRemofficeName = (String) movetoofficeRow.get("TARGET_REMOTEOFFICE");
                            updateRemarksinManagedComputer(resourceid,targetRemofficeName);
                            resourceOperationsDO.deleteRow(movetoofficeRow);
                            logger.log(Level.INFO,"MoveToRemoteOffice table entries are removed from the memory to resource id:"+resourceid);
                            
                        }catch(Exception ex){
                            logger.log(Level.WARNING, "clearAgentMoveOP_Resource(): got Exception ",ex);
                        }
                    }
                }
            }
        }catch(Exception ex){
            logger.log(Level.WARNING, "clearAgentMoveOP_Resource(): Exception ",ex);
       }
    }
    
     /**
      * Stores the message key as REMARKS and the target office name as REMARKS_ARGS on the
      * computer's ManagedComputer row and persists it. A missing row or any error is only logged.
      */
     private void updateRemarksinManagedComputer(Long resourceid,String targetRemoteOffName){
             try{
                     SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
                     Criteria crit = new Criteria(new Column("ManagedComputer","RESOURCE_ID"),resourceid,QueryConstants.EQUAL);
                     query.setCriteria(crit);
                     query.addSelectColumn(new Column(null,"*"));
                     DataObject dataobj = SyMUtil.getPersistence().get(query);
                     if(!dataobj.isEmpty()){
                         Row row = dataobj.getRow("ManagedComputer");
                         String remarks = "dc.som.db.remarks.cannot_move_computer";
                         row.set("REMARKS",remarks);
                         row.set("REMARKS_ARGS",targetRemoteOffName);
                         dataobj.updateRow(row);
                         SyMUtil.getPersistence().update(dataobj);
                         logger.log(Level.INFO,"updateRemarksinManagedComputer(): REMARKS updated successfully for resourceid: "+resourceid);
                     }else{
                        logger.log(Level.INFO, "updateRemarksinManagedComputer(): No rows found for the resourceid"+resourceid);
                     }
             }catch(Exception ex){
                 logger.log(Level.WARNING, "updateRemarksinManagedComputer(): Exception ",ex);
             }
    }
    
    /**
     * Builds <client data parent dir>/agent; the MSI paths in getAgentMSIFilesToProperties and
     * createDynamicAgentZip are built under it.
     */
    public String getAgentDir() {
        String clientDataDir =  DCMetaDataUtil.getInstance().getClientDataParentDir();
        String fs = File.separator; 
        String masterAgentDir =  clientDataDir + fs + "agent"; 
        return masterAgentDir;
    }
    
    
    
    /**
     * Regenerates all offices of one customer. For non-MSP it first records a new global
     * regeneration time and passes that time down. For MSP it passes null, which makes
     * createAgentInstallProps pick the time and zero the per-office times.
     */
    public void modifyMSIPropertyForBranchOffice(boolean isModifyDSMSIs , Long customerId ) throws Exception {
        String[] branchIds = WANUtil.getInstance().getBranchIdsForCustomer(customerId);
        if(branchIds != null) {
            AgentUtil agentUtil = new AgentUtil();
            agentUtil.regenerateDSServerINFOXML(branchIds);
            if(!CustomerInfoUtil.getInstance().isMSP()){
                Long regenerationTime = System.currentTimeMillis();
                BranchOfficeUtil.updateAgentRegenerationTime(regenerationTime);   
                modifyMSIPropertyForBranchOffice(branchIds , isModifyDSMSIs , regenerationTime);
            }else {
                modifyMSIPropertyForBranchOffice(branchIds , isModifyDSMSIs , null);
            }
        }
    }
    
    /**
     * Regenerates every office returned by getBranchDataObject(null), which excludes Local Office
     * and any office lacking the rows its inner joins require. The global regeneration time is
     * updated only when at least one office is found. This path does not call
     * regenerateDSServerINFOXML.
     */
    public void modifyMSIPropertyForBranchOffice() throws Exception {
        Long regenerationTime = System.currentTimeMillis();
        DataObject dataObject = getBranchDataObject(null);
        Object[] branchIdObj = DBUtil.getColumnValues(dataObject.getRows("BranchOfficeDetails"), "BRANCH_OFFICE_ID");
        String[] branchIDs = new String[branchIdObj.length];
        if(branchIDs.length > 0 ){ 
            BranchOfficeUtil.updateAgentRegenerationTime(regenerationTime);
            for(int i = 0; i < branchIdObj.length ; i++) {
                branchIDs[i] = branchIdObj[i].toString();
            }
            modifyMSIPropertyForBranchOffice(branchIDs, true,regenerationTime);
        }
    }
    
    
    /**
     * Regenerates the given offices after rebuilding their DS info XML, passing a null time. It
     * always returns true, because failures inside regeneration are logged rather than thrown.
     */
    public boolean modifyMSIPropertyForBranchOffice(String[] branchIds) throws Exception{
        if(branchIds != null) {
            AgentUtil agentUtil = new AgentUtil();
            agentUtil.regenerateDSServerINFOXML(branchIds);
            modifyMSIPropertyForBranchOffice(branchIds, true,null);
        }
        
        return true;
    
    }
    
    /**
     * Common end point of the regeneration overloads. An empty or null id array is logged and
     * nothing runs. It returns true either way, so callers cannot detect failure from the result.
     */
    public boolean modifyMSIPropertyForBranchOffice(String[] branchIds , boolean isModifyDSMsts, Long regenerationTime) throws Exception { 
        mstCreationLogger.log(Level.INFO, "START All Remote Office AGENT Modification "); 
        if(branchIds != null  && branchIds.length > 0) {
               DCServerSpec dcServerSpec = new DCServerSpec(mstCreationLogger);
               createAgentInstallProps(branchIds,dcServerSpec, regenerationTime, isModifyDSMsts);
        }else {
            mstCreationLogger.log(Level.SEVERE, "No branchIds obtained. branchId obtained is "+branchIds);
        }
        mstCreationLogger.log(Level.INFO, " END All Remote Office AGENT Modification ");
        mstCreationLogger.log(Level.INFO, "------------------------------------------------------------------------------------------------------------------------");
        return true;
    }
    
    /**
     * Raises the regeneration-started alert before any work, with the current customer id as its
     * argument. It then refreshes checksum entries for the agent and distribution-server MSIs,
     * collects the distinct customers owning these offices, and delegates to the branch agent
     * handler. Exceptions are logged, not rethrown.
     */
    private void createAgentInstallProps(String[] branchIDs, DCServerSpec dcServerSpec, Long regenerationTime, boolean isModifyDSMsts) throws Exception {
        String remarksArgs = CustomerInfoUtil.getInstance().getCustomerId()+"";
        AlertsUtil.getInstance().addAlert(AlertConstants.AGENT_REGENERATION_STARTED, "desktopcentral.admin.som.branchOfficeRegeneration.started_in",remarksArgs);
        try{
            String agentDownloadURL=DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+"agent"+File.separator+AgentConstants.AGENTMSI;
            String dsDownloadURL=DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+"agent"+File.separator+AgentConstants.DISTRIBUTIONSERVERAGENTMSI;
            BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(agentDownloadURL);
            BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(dsDownloadURL);
            List customerIDList = DBUtil.getDistinctColumnValue("BranchOfficeDetails", "CUSTOMER_ID", new Criteria(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"),branchIDs, QueryConstants.IN));
            mstCreationLogger.info("Size "+branchIDs.length + " List of branchIDS to be regenerated "+ Arrays.asList(branchIDs) );
            // A null time means the caller did not set a global time. Per-office times are zeroed,
            // so getRegenerationInProgressJSON reports these offices as in progress against any
            // positive global time (e.g. 0 < 1000).
            if(regenerationTime == null){
                regenerationTime = System.currentTimeMillis();
                mstCreationLogger.info("Customer id/ BranchId passed agent regeneration, Regeneration Time "+ regenerationTime);
                resetRegenerationTimeForBranchIds(branchIDs);
            } 
            ApiFactory.getBranchAgentHandlerAPI().regenerationAgents(branchIDs,dcServerSpec,regenerationTime, isModifyDSMsts );
            // Runs only when regeneration returned normally, so metadata timestamps move only
            // after a completed hand-off.
            updateAndGenerateMetaData(customerIDList);
        }catch (Exception ex){
        mstCreationLogger.log(Level.SEVERE, "Exception in create mst using thread pool", ex);
        
        }
    }
     
    /**
     * Retries offices of one customer whose regeneration was interrupted. It reuses the existing
     * global time so the retried offices are stamped with the same time as the original run. It
     * then handles the LAN agent and refreshes the failure message.
     */
    public void regenerateAgentsForCustomerFailedBranches( boolean isModifyDSMSIs, Long customerId){
        mstCreationLogger.log(Level.INFO, "Invoking from Message Box, Regenerating agents for failed branches of customer id "+customerId);
        MSTLogHandler.getInstance().setSource("Failed branches Agent Regen"+customerId);
        try{
            Long existingAgentRegenTime = BranchOfficeUtil.getAgentRegenerationTime();
            String[] branchIds = WANUtil.getInstance().getRegenerationInterruptedBranchIds(customerId,existingAgentRegenTime);
            mstCreationLogger.log(Level.INFO, "No of failed branches "+branchIds.length);
            if(branchIds.length> 0){
                AgentUtil agentUtil = new AgentUtil();
                agentUtil.regenerateDSServerINFOXML(branchIds);
                modifyMSIPropertyForBranchOffice(branchIds, isModifyDSMSIs,existingAgentRegenTime);     
            }else {
                mstCreationLogger.log(Level.INFO, "There are no agent regeneration failed branches.");
            } 
            regenerateLANAgent(); //This is needed for handling the LANAgent regeneration
            handleMSTGenerationFailedMessage();
        }catch(Exception ex){
            mstCreationLogger.log(Level.SEVERE, "Exception in regeneration agents for customer "+customerId+" Failed branches ", ex);
        }
    }
    
    /**
     * All-customer retry. The office retry is skipped when no global regeneration time exists, but
     * the LAN agent check and message refresh still run.
     */
    public void regenerateAgentsForAllFailedBranches(){
        mstCreationLogger.log(Level.INFO, "Regenerating agents for all failed branches Enterprise edition");
        MSTLogHandler.getInstance().setSource("Failed branches Agent Regen");
        try{
            Long existingAgentRegenTime = BranchOfficeUtil.getAgentRegenerationTime();
            if(existingAgentRegenTime != null){
                String[] branchIds = WANUtil.getInstance().getRegenerationInterruptedBranchIds(null,existingAgentRegenTime); //passing null will get for all customer
                mstCreationLogger.log(Level.INFO, "No of failed branches "+branchIds.length);
                if(branchIds.length> 0){
                    AgentUtil agentUtil = new AgentUtil();
                    agentUtil.regenerateDSServerINFOXML(branchIds);
                    modifyMSIPropertyForBranchOffice(branchIds, true,existingAgentRegenTime);     
                }else {
                    mstCreationLogger.log(Level.INFO, "There are no agent regeneration failed since the last server start up");
                }
            }
            regenerateLANAgent(); //This is needed for handling the LANAgent regeneration
            handleMSTGenerationFailedMessage();
        }catch(Exception ex){
            mstCreationLogger.log(Level.SEVERE, "Exception in regeneration agents for all Failed branches ", ex);
        }
    }
    
    /**
     * Non-MSP only. The local office agent is rebuilt when its BranchAgentDetails AGENT_STATUS is
     * 2, the same value getRegenerationInProgressJSON treats as MST creation failed. Exceptions
     * are logged.
     */
    private void regenerateLANAgent(){
        try{
            if(!CustomerInfoUtil.getInstance().isMSP()){
                Criteria localOfficeCriteria = new Criteria(new Column("BranchOfficeDetails","BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.EQUAL);
                DataObject agentDataObject = WANUtil.getInstance().getBranchOfficeAgentDO(localOfficeCriteria);
                if(!agentDataObject.isEmpty()){
                    Row localOfficeStatusRow = agentDataObject.getRow("BranchAgentDetails");
                    if(localOfficeStatusRow != null){
                        Integer status = (Integer)localOfficeStatusRow.get("AGENT_STATUS");
                        if(status.intValue() == 2){
                            mstCreationLogger.log(Level.INFO, "Local Office Regeneration Started, coz the previous local office regeneration failed.");
                            AgentUtil agentUtil = new AgentUtil(); //:TODO need to have separate method for LAN Agent Modification.
                            agentUtil.ModifyLanAgent();
                        }
                    }
                }
            }
        }catch(Exception ex){
            mstCreationLogger.log(Level.SEVERE, "", ex);
        }
    }
    
    private void shutdownAndAwaitTermination(ExecutorService pool) {
        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(60, TimeUnit.SECONDS))
                    logger.log(Level.SEVERE,"Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
   }
    
    
   /**
    * Writes <clientDataDir>/<customerID>/agent/<branchID>/<branchID>_computernames.txt with one
    * computer name per line. E.g. "pc1,,pc2" becomes "pc1", newline, "pc2", because
    * StringTokenizer skips the empty token. A null list writes an empty file.
    */
   public String createComputerNamesFile(Long branchID, String computerNamesList,Long customerID)
   {
       String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir();
       String fs=File.separator;
       String agentDir=clientDataDir+fs+customerID+fs+"agent";
       String filePathCreated=agentDir+fs+branchID+File.separator+branchID+"_"+"computernames.txt";
                

       try
       {
           
            if(computerNamesList!=null && !computerNamesList.equals("")){
                StringTokenizer strToken=new StringTokenizer(computerNamesList, ",");
                computerNamesList="";
                String nxtToken;
                while(strToken.hasMoreTokens())
                {
                    nxtToken=strToken.nextToken();
                    if(nxtToken!=null && !nxtToken.equals("")){
                        if(computerNamesList.equals("")){ // For the first time assign nextElement
                            computerNamesList=nxtToken; 
                        }else{
                            // Uses the platform line separator, so the file's line endings follow
                            // the server's operating system.
                            computerNamesList=computerNamesList+System.getProperty("line.separator")+nxtToken;
                        }    
                    }
                }
            }
            try{
                if(computerNamesList==null){
                    computerNamesList="";
                }
                // A write failure is logged but the path is still returned; only an exception
                // outside this inner block makes the result an empty string.
                ApiFactory.getFileAccessAPI().writeFile(filePathCreated, computerNamesList.getBytes());
            }catch(Exception exe){
                logger.log(Level.WARNING,"Exception adding entries in  computernames file",exe);
            }
                     
          }catch(Exception e)
          {
              logger.log(Level.WARNING,"Exception while creating computerNames file........... ");            
              filePathCreated="";
          }  
          return filePathCreated;
   }
    
    /**
     * Builds the office installer zip in memory. MSP, SAS, or an office other than the local
     * office gets the direct-setup bundle, extracted to directsetup or, with a distribution
     * server, dssetup. Other offices get the local setup.bat and README under localsetup. The
     * agent MSI is always added last. Returns null on any failure.
     */
    public byte[] createDynamicAgentZip(String branchName, Long branchID, boolean hasDSServer, Long customerID){
        ZipCreator zipper = new ZipCreator();
        String fs=File.separator;  
        ByteArrayOutputStream streamToWriteZip = new ByteArrayOutputStream();
        ArrayList namePathArray = new ArrayList(); 
        
        boolean isMSP                       = CustomerInfoUtil.getInstance().isMSP();
        String clientDataDir                = DCMetaDataUtil.getInstance().getClientDataDir();
        String clientDataAgentDir           = clientDataDir+fs+customerID+fs+"agent";
        String agentDir                     = getAgentDir();
        String agentMSIFile                 = agentDir+fs+AgentConstants.AGENTMSI;
        String exeFile                      = System.getProperty("server.home")+fs+"bin"+fs+"RemCom.exe";
        
        AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();       
        String isMacEnabled               ="false";
        String isLinuxEnabled             ="false";
        // The Mac and Linux flags stay "false" when the settings lookup fails, so those agents are
        // simply left out of the bundle.
        try{
         isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID); 
         isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID); 
        }catch(Exception ex){logger.log(Level.SEVERE,"Exception in getting the mac enabled status from mac settings..",ex);}
        
        
                
        try {
            namePathArray.addAll(ApiFactory.getBranchAgentHandlerAPI().getAgentPropFiles(branchID, customerID, hasDSServer));
            String extractDir       = "localsetup"; 
            Long localOfficeID = null;
            // The local office id is looked up only outside MSP and SAS. When it comes back null
            // there, the condition below is false and the local setup bundle is built.
            if(!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.isSAS) {
                localOfficeID = BranchOfficeUtil.getLocalOfficeID();
            }
            
            // E.g. non-MSP, non-SAS with local office id 5: office 7 gets the direct-setup bundle,
            // while office 5 gets setup.bat and README.
            if( isMSP == true || ((localOfficeID!=null)&&(!branchID.equals(localOfficeID)) || CustomerInfoUtil.isSAS)){ 
               String computerFile                  = clientDataAgentDir+fs+branchID+fs+branchID+"_"+"computernames.txt";
                String macplistFile = ""; 
                
                // The Mac package is added only together with its plist; if the plist file is
                // missing, both are left out.
                if(isMacEnabled.equals("true")){
                  macplistFile = clientDataDir + fs+ customerID+fs+"agent"+ fs + branchID+ fs+ branchID +"_"+"serverinfo.plist";
                  File pListFile = new File(macplistFile);
                  if( pListFile.exists()){
                    namePathArray.add(macplistFile);
                    namePathArray.add(agentDir+fs+AgentConstants.MACAGENTPKG);
                   }
                  else
                    logger.log(Level.SEVERE,"Ignoring MAC Agent Bundling as PList isn't available"); 
                }
      
                if(isLinuxEnabled.equals("true")){
                    namePathArray.add(clientDataAgentDir+fs+branchID+fs+branchID+"_"+"serverinfo.json");
                    namePathArray.add(agentDir+fs+AgentConstants.LINUXAGENTBIN);
                }
                
                String setupFileDir             = agentDir+fs+"resources"+fs+"directsetup";
                    
                namePathArray.add(exeFile);
                // This path matches the file createComputerNamesFile writes for the same office
                // and customer.
                namePathArray.add(computerFile); 
                String remagentinstaller             = agentDir+fs+"resources"+fs+"dcremagentinstaller.exe";
                namePathArray.add(remagentinstaller);
                extractDir="directsetup";
                
                // With a distribution server, the DS MSI is added only if the file exists, and the
                // setup resources and extract folder switch to dssetup.
                if(hasDSServer){
                    String orgDcMasterAgentMSI = agentDir+fs+AgentConstants.DISTRIBUTIONSERVERAGENTMSI;
                    File file = new File(orgDcMasterAgentMSI);
                    if(file.exists())
                    {
                        namePathArray.add(orgDcMasterAgentMSI);
                    }                   
                    setupFileDir = agentDir+fs+"resources"+fs+"dssetup";
                    extractDir = "dssetup";
                }
                addFilesToArchivesList(setupFileDir,namePathArray);
            }
            else
            {
                namePathArray.add(agentDir+fs+"resources"+fs+"setup.bat");
                namePathArray.add(agentDir+fs+"resources"+fs+"README.html");
            }
            
            namePathArray.add(agentMSIFile);
            byte[] bytesToWrite = zipper.createFolderZip(extractDir, namePathArray, streamToWriteZip, false);
            
            return bytesToWrite;
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception while creating Archive........... ",e);
            return null;
        }
    }
    
      
    /**
     * Creates the directory first so that listing a missing folder still succeeds with no files.
     * Errors are only logged, leaving the list as it was.
     */
    private void addFilesToArchivesList(String dir,ArrayList namePathArray){
        try{
            ApiFactory.getFileAccessAPI().createDirectory(dir);
            ArrayList filesList = FileAccessUtil.getFilesListInFolder(dir);
            namePathArray.addAll(filesList);
        }catch (Exception e){
            logger.log(Level.INFO,"Exception  ", e);        
        }	
    }
    
    /**
     * Defaults isModifyDSMSIs to true.
     */
    public Properties getAgentMSIFilesToProperties(boolean hasDSServer) {
        return getAgentMSIFilesToProperties(hasDSServer,true);
    }
    
   /**
    * AGENTMSIPATH is always set. DSAGENTMSIPATH is added only when the office has a distribution
    * server and its MSIs are to be modified.
    */
   public Properties getAgentMSIFilesToProperties(boolean hasDSServer, boolean isModifyDSMSIs) {
        Properties msiProperties = new Properties();
        msiProperties.setProperty("AGENTMSIPATH", getAgentDir()+File.separator+AgentConstants.AGENTMSI );
        if(hasDSServer && isModifyDSMSIs) {
            msiProperties.setProperty("DSAGENTMSIPATH", getAgentDir()+File.separator+AgentConstants.DISTRIBUTIONSERVERAGENTMSI );
        }
        return msiProperties;
    }
    
    public String getCustomerClientDataTempDirPath(){
        return DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "client-data" + File.separator + "temp";
    }
    
    /**
     * Reads offices with left joins, so offices without members or policies are still returned,
     * using the read-only persistence. Returns null when the read fails.
     */
    private DataObject updateBranchOffDOInROPersistence() {
        final String sourceMethod = "updateBranchOffDOInROPersistence";
        logger.log(Level.INFO, sourceMethod + " --> Inside method ...");
        
        DataObject branchOfficeDO = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            selectQuery.addJoin(new Join("BranchOfficeDetails","BranchMemberResourceRel",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BranchOfficeDetails","AgentServerCommunicationDtl",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BranchOfficeDetails","PolicyToBranchOfficeRel",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("PolicyToBranchOfficeRel","ReplicationPolicyDetails",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"},Join.LEFT_JOIN));
            selectQuery.addSelectColumn(new Column(null, "*"));
            branchOfficeDO = SyMUtil.getReadOnlyPersistence().get(selectQuery);
            logger.log(Level.FINEST, sourceMethod + " --> branchOfficeDO : "+branchOfficeDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " --> Exception while getting branchofficeDO..", ex);
        }
        return branchOfficeDO;
    }
    
    /**
     * Maps office name to polling interval text, one entry per PolicyToBranchOfficeRel row; a
     * later row for the same name overwrites the earlier one. If the read returned null or a
     * lookup throws, the map holds whatever was added before the failure.
     */
    public HashMap getBranchPollingInvtMap() {  
        final String sourceMethod = "getBranchPollingInvtMap";
        logger.log(Level.FINE, sourceMethod + " --> Inside method ...");
        
        HashMap branchPollingInvtMap = new HashMap();
        DataObject branchOfficeDO = updateBranchOffDOInROPersistence();
        Row row = null;
        Iterator it = null;
        try{
            it = branchOfficeDO.getRows("PolicyToBranchOfficeRel");
            while(it.hasNext()){
                row = (Row) it.next();
                Long branchOfficeID = (Long)row.get("BRANCH_OFFICE_ID");
                Long policyID = (Long)row.get("POLICY_ID");
                Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),branchOfficeID,QueryConstants.EQUAL);
                String branchName = (String)branchOfficeDO.getValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME", crit);
                Criteria crit1 = new Criteria(Column.getColumn("ReplicationPolicyDetails","POLICY_ID"),policyID,QueryConstants.EQUAL);
                String pollingIntStr = branchOfficeDO.getValue("ReplicationPolicyDetails", "POLLING_INTERVAL", crit1 ).toString();
                branchPollingInvtMap.put(branchName,pollingIntStr);
            }
        }catch(Exception exp){
            logger.log(Level.WARNING, sourceMethod + " -->Exception occurred while getting the resourceList for ongoingmeetings",exp);
        }
        logger.log(Level.FINEST, sourceMethod + " --> branchPollingInvtMap : "+branchPollingInvtMap);  
        return branchPollingInvtMap;
    }
    
    /**
     * Counts cached flag rows that match the criteria, without taking RESOURCE_OPERATION_DO_LOCK.
     * Any error leaves the count reached so far, or 0.
     */
    public int getResourceOperationsDOSize(Criteria criteria){
    	int size = 0; 
    	try {
    	DataObject resourceOperationsDO = getResOperationDOFromCache();
    	Iterator itr =  resourceOperationsDO.getRows("ResourceOperations" ,criteria);
    	while(itr.hasNext())
    	{
    		size++;
    		itr.next();
    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return size;
    }
    
    /**
     * Copies the MSI to a unique file in the client-data temp folder. The name joins the current
     * milliseconds and the thread id, e.g. 1000 and thread 12 give 100012.msi. Returns null for a
     * missing source, a directory, a failed copy or any exception.
     */
    public String copyMSIToTempDirPath(String newDistributionServerMSIPath) {
    	mstCreationLogger.fine("Copying original msi to temp dir path started..");
    	String tempMSIFilePath = null;
    	FileAccessAPI fileAccessAPI = ApiFactory.getFileAccessAPI();
    	try {
    		if(!fileAccessAPI.isFileExists(newDistributionServerMSIPath) || fileAccessAPI.isDirectory(newDistributionServerMSIPath)) {
    			return null;
    		}
    		tempMSIFilePath = getCustomerClientDataTempDirPath() + File.separator + System.currentTimeMillis() + Thread.currentThread().getId() +".msi";
    		if(fileAccessAPI.copyFile(newDistributionServerMSIPath, tempMSIFilePath)) {
    			mstCreationLogger.info(tempMSIFilePath+" file copied successfully of size "+fileAccessAPI.getFileSize(tempMSIFilePath));
    			return tempMSIFilePath;
    		}
    		mstCreationLogger.fine("Copying original msi to temp dir path failed..");
    		return null;
    	}catch(Exception ex) {
    		mstCreationLogger.severe("Copying original msi to temp dir path failed..");
    		return null;
    	}
    	
    }
    
    /**
     * Excludes Local Office and optionally filters by id. The inner joins drop offices lacking
     * proxy, communication, agent or replication-policy rows. The distribution-server, resource,
     * customer and OSD-status joins are left joins. Returns null when the query fails.
     */
    public DataObject getBranchDataObject(String[] branchIDs) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        Join proxyJoin = new Join("BranchOfficeDetails","BranchOffProxyDetails",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"},Join.INNER_JOIN);
        Join commJoin = new Join("BranchOfficeDetails","AgentServerCommunicationDtl",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"},Join.INNER_JOIN);
        Join branchAgentJoin = new Join("BranchOfficeDetails", "BranchAgentDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
        Join masterAgentJoin =  new Join("BranchOfficeDetails","DisServerDetails",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"},Join.LEFT_JOIN);
        Join resourceJoin = new Join("DisServerDetails", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
        Join custJoin = new Join("BranchOfficeDetails", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.LEFT_JOIN);
        Join policyMapJoin = new Join("BranchOfficeDetails","PolicyToBranchOfficeRel",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN );
        Join policyJoin = new Join("PolicyToBranchOfficeRel","ReplicationPolicyDetails",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"},Join.INNER_JOIN);
        Join branchOfficeEnabledJoin = new Join("BranchOfficeDetails", "BranchOfficeStatusForOSD", new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);
        
        query.addJoin(proxyJoin);
        query.addJoin(commJoin);
        query.addJoin(policyMapJoin);
        query.addJoin(policyJoin);
        query.addJoin(masterAgentJoin);
        query.addJoin(resourceJoin);
        query.addJoin(branchAgentJoin);
        query.addJoin(custJoin);
        query.addJoin(branchOfficeEnabledJoin);
        
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL, false);
        if(branchIDs != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchIDs, QueryConstants.IN));
        }
        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));
        DataObject dataObject = null;
        try {
            dataObject = SyMUtil.getPersistence().get(query);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Getting the branch office data object failed..", ex);
        }
        return dataObject;
    }
    

  
    /**
     * Writes 0 into AGENT_REGENERATION_TIME for the given offices directly in the database;
     * failures are only logged.
     */
    private void resetRegenerationTimeForBranchIds(String[] branchIDs) {
        UpdateQuery updatequery = new UpdateQueryImpl("BranchAgentDetails");
        updatequery.setCriteria((new Criteria(new Column("BranchAgentDetails", "BRANCH_OFFICE_ID"), (Object) branchIDs, QueryConstants.IN)));
        updatequery.setUpdateColumn("AGENT_REGENERATION_TIME", Integer.valueOf(0));
        try {
            DataAccess.update(updatequery);
        } catch (DataAccessException ex) {
            mstCreationLogger.log(Level.SEVERE,"Exception in updating agent time stamp for branchIDList passed"+ (Object) branchIDs, ex);
        } catch (Exception ex) {
            mstCreationLogger.log(Level.SEVERE, "Exception in committing the regeneration time for branchid passed" + (Object) branchIDs, ex);
        }
    }
    
    /**
     * Stores the Boolean from isRemoteOfficeMstFailure as text in MST_CREATION_SUCCESS. When it is
     * true both MSI-modification messages are hidden, otherwise both are shown. In-progress is
     * always set to "false" last.
     */
    public void handleMSTGenerationFailedMessage() {
        Boolean isMstCreated = BranchOfficeUtil.isRemoteOfficeMstFailure();
        updateAgentMSTParameter("mst_creation_success", isMstCreated.toString());
        if (isMstCreated) {
            MessageProvider.getInstance().hideMessage("MSI_MODIFICATION_FAILED");
            MessageProvider.getInstance().hideMessage("MSI_MODIFICATION_FAILED_HOMEPAGE");
        } else {
            MessageProvider.getInstance().unhideMessage("MSI_MODIFICATION_FAILED");
            MessageProvider.getInstance().unhideMessage("MSI_MODIFICATION_FAILED_HOMEPAGE");
        }
        updateAgentMSTParameter("mst_creation_inprogress", "false");
    }
    
    /**
     * An office counts as in progress when its AGENT_REGENERATION_TIME is below the global time,
     * e.g. 500 < 900. It counts as failed when AGENT_STATUS is 2. Both stay false when the office
     * has no agent row.
     */
    public JSONObject getRegenerationInProgressJSON(Long branchId) throws Exception {
        JSONObject regenerationJSON = new JSONObject();
        boolean regenerationInProgress = false;
        boolean mstCreationFailed = false;

        Long globalAgentRegenTime = BranchOfficeUtil.getAgentRegenerationTime();
        Criteria branchIdCriteria = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
        DataObject agentDataObject = WANUtil.getInstance().getBranchOfficeAgentDO(branchIdCriteria);
        if (agentDataObject != null && !agentDataObject.isEmpty()) {
            Row branchOffAgentRow = agentDataObject.getRow("BranchAgentDetails");
            if (branchOffAgentRow != null) {
                Long agentRegenerationTime = (Long) branchOffAgentRow.get("AGENT_REGENERATION_TIME");
                regenerationInProgress = agentRegenerationTime < globalAgentRegenTime;
                mstCreationFailed = (((Integer) branchOffAgentRow.get("AGENT_STATUS")).intValue() == 2);
            }
        }
        regenerationJSON.put("regenerationProgress", regenerationInProgress);
        regenerationJSON.put("mstCreationFailed", mstCreationFailed);
        return regenerationJSON;
    }
    
    /**
     * Loads every AgentMstConfig row; the parameter accessors use only the first one. Returns null
     * when the query fails.
     */
    public DataObject getAgentMSTConfigDO() {
        DataObject globalsDO;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AgentMstConfig"));
            selectQuery.addSelectColumn(new Column("AgentMstConfig", "*"));
            globalsDO = SyMUtil.getPersistence().get(selectQuery);
            return globalsDO;
        } catch (DataAccessException ex) {
            mstCreationLogger.log(Level.SEVERE,"Exception in getting the agent regeneration time", ex);
            return null;
        }     
    }
    
    /**
     * Column names are upper-cased before lookup, so "no_of_threads" reads NO_OF_THREADS. Any
     * failure, including a null config DataObject, yields null.
     */
    public Object getAgentMSTParameter(String columnName) {
        try {
            DataObject globalsDO = getAgentMSTConfigDO();
            Row row = globalsDO.getRow("AgentMstConfig");
            return row.get(columnName.toUpperCase());
        }catch (DataAccessException ex) {
            mstCreationLogger.log(Level.SEVERE,"Exception in getting the AgentMSTConfig"+columnName, ex);
        } catch (Exception ex) {
            mstCreationLogger.log(Level.SEVERE,"Exception in Getting Agent MST Config Column"+columnName, ex);
        }
        return null;
    }
    
    /**
     * Sets the upper-cased column on the first AgentMstConfig row and persists it; errors are
     * logged and the change is dropped.
     */
    public void updateAgentMSTParameter(String columnName, Object columnValue) {
        DataObject globalsDO = getAgentMSTConfigDO();
        try{
            Row configRow = globalsDO.getRow("AgentMstConfig");
            configRow.set(columnName.toUpperCase(), columnValue);
            globalsDO.updateRow(configRow);
            SyMUtil.getPersistence().update(globalsDO);
        } catch (DataAccessException ex) {
            mstCreationLogger.log(Level.SEVERE,"Exception in updating columnValue"+columnValue, ex);
        } catch(Exception ex){
            mstCreationLogger.log(Level.SEVERE,"Exception in committing the changes for columnValue"+columnValue, ex);
        }
    }
    
    /**
     * Stamps DSInfoChanged in seconds, e.g. 1234567 ms gives "1234", first globally and then for
     * each customer. It regenerates metadata once at the end. Each customer id is parsed from its
     * string form.
     */
    private void updateAndGenerateMetaData(List customerIDList) throws SyMException {
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000L);
        mstCreationLogger.info(" Updating meta Data and master meta Data for customer IDs " + customerIDList + " with DSInfoChanged Time as " + currentTime);
        DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
        String mdParamName = "DSInfoChanged";
        metaDataUtil.addOrUpdateMetaDataParam(mdParamName, currentTime);
        Iterator customerIDIterator = customerIDList.iterator();
        while (customerIDIterator.hasNext()) {
            metaDataUtil.addOrUpdateMasterMetaDataParam("DSInfoChanged", currentTime, Long.parseLong(customerIDIterator.next().toString()));
        }
        metaDataUtil.generateMetaData();
    }
    
    /**
     * Wrapper stored in the cache under RESOURCE_OPERATIONS. As a non-static inner class it also
     * holds a reference to the WANHandler that created it.
     */
    class ResourceOperations{
        DataObject resourceOperationsDO = null;
        public ResourceOperations(DataObject resourceOperationsDO){
            this.resourceOperationsDO = resourceOperationsDO;
        }
    }
    
    /**
     * Returns the cached DataObject, or a new empty one when nothing is cached. Callers must store
     * it back with setResOperationDOToCache, or a newly created object and its changes are lost.
     */
    public DataObject getResOperationDOFromCache() throws Exception {
        DataObject resourceOperationsDO = SyMUtil.getPersistence().constructDataObject() ;
        Object resObj = ApiFactoryProvider.getCacheAccessAPI().getCache("RESOURCE_OPERATIONS", 2);
        if( resObj!=null ){
            ResourceOperations resOperObj = (ResourceOperations) resObj;
            resourceOperationsDO = resOperObj.resourceOperationsDO;
        }
        logger.log(Level.INFO,"In getResOpertnDOFromCache --> resourceOperationsDO : "+resourceOperationsDO);
        return resourceOperationsDO;
    }

    /**
     * Wraps the DataObject and puts it under the same key and argument that
     * getResOperationDOFromCache reads, replacing the previous entry.
     */
    private void setResOperationDOToCache(DataObject resourceOperationsDO) {
        logger.log(Level.INFO,"In setResOpertnDOFromCache --> resourceOperationsDO : "+resourceOperationsDO);
        ResourceOperations resOperObj = new ResourceOperations(resourceOperationsDO);
        ApiFactoryProvider.getCacheAccessAPI().putCache("RESOURCE_OPERATIONS", resOperObj, 2);
        
    }
    /**
     * Lazily created holder for one fixed-size thread pool used for MST regeneration work.
     */
    public static class SharedExecutor
    {
        private static SharedExecutor sharedExecutor = null;
        private ThreadPoolExecutor threadPool = null;
    	private SharedExecutor() {
    		// The thread count is read from NO_OF_THREADS once, when the holder is first created;
    		// later changes to that setting do not resize the pool held here.
    		int threadCount = (Integer) (new WANHandler()).getAgentMSTParameter("NO_OF_THREADS");
    		Logger.getLogger("MSTCreationLogger").info("Thread Count configured for Agent MST Regeneration "+threadCount);
            threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);
        }

        public static synchronized SharedExecutor getInstance() {
            if(sharedExecutor == null) {
                sharedExecutor = new SharedExecutor();
            }
            return sharedExecutor;
        }
        
        public ThreadPoolExecutor getThreadPoolExecutor() {
        	// Logs the core pool size on every call, then returns the same executor to each
        	// caller.
        	Logger.getLogger("MSTCreationLogger").info("Thread Pool Size "+String.valueOf(threadPool.getCorePoolSize()));
        	return threadPool;
        }
    }
}
