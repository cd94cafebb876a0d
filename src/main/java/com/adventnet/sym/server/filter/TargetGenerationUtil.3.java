package com.adventnet.sym.server.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetGenerationUtil {
    
    private static Logger out=Logger.getLogger("ConfigLogger");

    /**
     * Maps each domain id to its resource NAME for domains with managed computers. The id is
     * AD_DOMAIN_NAME for AD domains and NAME otherwise. A repeated id keeps the last row read.
     */
    public  HashMap<String,String> getAllManagedDomainsHash() throws SyMException {
            HashMap<String,String> domainsHash = new HashMap();
            SelectQuery query= new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource","ManagedDomain",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
            query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
            query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
            query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
            query.addSelectColumn(new Column("Resource","NAME"));
            Criteria hasManagedComputersCriteria = null;
            Column managedComputerCol = Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS");
            hasManagedComputersCriteria = new Criteria(managedComputerCol,true,QueryConstants.EQUAL);
            query.setCriteria(hasManagedComputersCriteria);
            DataObject resultDO = null;
            try {
                resultDO = SyMUtil.getPersistence().get(query);
                if(!resultDO.isEmpty()){
                    Iterator managedDomains = resultDO.getRows("Resource");
                    while(managedDomains.hasNext()){
                    Row row = (Row) managedDomains.next();
                    Long resourceID = (Long)row.get("RESOURCE_ID");
                    String domainName = (String)row.get("NAME");
                    String id="";
                     // Rows of both tables come back in one DataObject, so each Resource row is
                     // paired with its ManagedDomain row by RESOURCE_ID.
                     Row managedDomain = resultDO.getRow("ManagedDomain",new Criteria(new Column("ManagedDomain","RESOURCE_ID"),resourceID,QueryConstants.EQUAL));
                    boolean isADDomain = (boolean)managedDomain.get("IS_AD_DOMAIN");
                    if(isADDomain){
                        // String.valueOf turns a null AD_DOMAIN_NAME into the key "null" rather
                        // than failing.
                        id = String.valueOf(managedDomain.get("AD_DOMAIN_NAME"));
                    } else {
                        id = domainName;
                    }
                    domainsHash.put(id, domainName);
                    }
                }
            } catch (Exception ex) {
                // Every failure, including a null IS_AD_DOMAIN unboxing, surfaces as SyMException
                // 1002. fillInStackTrace replaces ex's trace with the current one before ex is
                // passed as cause.
                throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
            }

            return domainsHash;
    }

    /**
     * Same keying as the no-argument form, but also limited to domains whose resource NAME is in
     * domainList.
     */
    public  HashMap<String,String> getAllManagedDomainsHash(ArrayList domainList) throws SyMException {
            HashMap<String,String> domainsHash = new HashMap();
            SelectQuery query= new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource","ManagedDomain",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
            query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
            query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
            query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
            query.addSelectColumn(new Column("Resource","NAME"));
            Criteria hasManagedComputersCriteria = null;
            Criteria domainNameCriteria = null;
            Column managedComputerCol = Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS");
            Column domainNameCol = Column.getColumn("Resource","NAME");
            hasManagedComputersCriteria = new Criteria(managedComputerCol,true,QueryConstants.EQUAL);
            domainNameCriteria = new Criteria(domainNameCol, domainList.toArray(), QueryConstants.IN,false);
            query.setCriteria(hasManagedComputersCriteria.and(domainNameCriteria));
            DataObject resultDO = null;
            try {
                resultDO = SyMUtil.getPersistence().get(query);
                if(!resultDO.isEmpty()){
                    Iterator managedDomains = resultDO.getRows("Resource");
                    while(managedDomains.hasNext()){
                    Row row = (Row) managedDomains.next();
                    Long resourceID = (Long)row.get("RESOURCE_ID");
                    String domainName = (String)row.get("NAME");
                    String id="";
                     Row managedDomain = resultDO.getRow("ManagedDomain",new Criteria(new Column("ManagedDomain","RESOURCE_ID"),resourceID,QueryConstants.EQUAL));
                    boolean isADDomain = (boolean)managedDomain.get("IS_AD_DOMAIN");
                    if(isADDomain){
                        id = String.valueOf(managedDomain.get("AD_DOMAIN_NAME"));
                    } else {
                        id = domainName;
                    }
                    domainsHash.put(id, domainName);
                    }
                }
            } catch (Exception ex) {
                throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
            }

            return domainsHash;
    }

   /**
    * Returns AD_DOMAIN_NAME values, not a map, for AD domains with managed computers. Duplicates
    * are kept, and a null name is added as "null".
    */
   public ArrayList<String> getADDomainsHash() throws SyMException {
            ArrayList<String> adDomainsList = new ArrayList();
            SelectQuery query= new SelectQueryImpl(Table.getTable("ManagedDomain"));
            query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
            query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
            query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
            Criteria hasManagedComputersCriteria = null;
            Column managedComputerCol = Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS");
            hasManagedComputersCriteria = new Criteria(managedComputerCol,true,QueryConstants.EQUAL);
            Criteria adDomainCriteria = new Criteria(new Column("ManagedDomain","IS_AD_DOMAIN"),true,QueryConstants.EQUAL);
            hasManagedComputersCriteria = hasManagedComputersCriteria.and(adDomainCriteria);
            query.setCriteria(hasManagedComputersCriteria);
            
            DataObject resultDO = null;
            try {
                resultDO = SyMUtil.getPersistence().get(query);
                if(!resultDO.isEmpty()){
                    Iterator managedDomains = resultDO.getRows("ManagedDomain");
                    while(managedDomains.hasNext()){
                    Row row = (Row) managedDomains.next();
                    String domainName = String.valueOf(row.get("AD_DOMAIN_NAME"));
                    adDomainsList.add(domainName);
                    }
                }
            } catch (Exception ex) {
               throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
            }

            return adDomainsList;
    }
   
   /**
    * Returns the resource NAME of each domain tied to the named branch office; the list is empty
    * when none match.
    */
   private ArrayList getDomainsListForRO(String roName) throws SyMException, DataAccessException{
       ArrayList domainsList = new ArrayList();
       Column boCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
       Criteria roNameCriteria = new Criteria(boCol, roName, QueryConstants.EQUAL);
       DataObject roToDomainDO = WANUtil.getInstance().getBranchDomainDO(roNameCriteria);
       Iterator domainIter = null;
       if (!roToDomainDO.isEmpty()) {
           domainIter = roToDomainDO.getRows("Resource");
           while (domainIter.hasNext()) {
               Row domainRow = (Row) domainIter.next();              
               domainsList.add(domainRow.get("NAME"));
           }
       }    
       return domainsList;
   }
   
   /**
    * Keys and values are stringified BRANCH_OFFICE_ID and BRANCH_OFFICE_NAME. Any failure is
    * logged and rethrown as SyMException 1002.
    */
   private HashMap<String,String> getROListForDomain(String domainName) throws SyMException, DataAccessException{
       HashMap<String,String> boList = new HashMap();
       SelectQuery query = domainROMappingQuery();
       Column domainCol = Column.getColumn("Resource", "NAME");
       Column boCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
       Criteria roNameCriteria = new Criteria(domainCol, domainName, QueryConstants.EQUAL,false);
       // The criteria and name columns are added here because domainROMappingQuery carries only
       // the join keys.
       query.setCriteria(roNameCriteria);
       query.addSelectColumn(domainCol);
       query.addSelectColumn(boCol);
       DataObject roToDomainDO = null;
       try {
           roToDomainDO = SyMUtil.getPersistence().get(query);
           RelationalAPI.getInstance().getSelectSQL(query);
           Iterator boIter = null;
           if (!roToDomainDO.isEmpty()) {
               boIter = roToDomainDO.getRows("BranchOfficeDetails");
               while (boIter.hasNext()) {
                   Row boRow = (Row) boIter.next();
                   boList.put(String.valueOf(boRow.get("BRANCH_OFFICE_ID")), String.valueOf(boRow.get("BRANCH_OFFICE_NAME")));
               }
           }
       } catch (Exception ex) {
           out.log(Level.SEVERE, "Caught exception while retrieving getting branchtodomainrel DO..", ex);
           throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
       }
       return boList;
   }
   
   /**
    * All joins are inner, so only branch offices linked to a domain that has a ManagedDomain row
    * are returned.
    */
   private SelectQuery domainROMappingQuery(){
       SelectQuery query= new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
       query.addJoin(new Join("BranchToDomainRel","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
       query.addJoin(new Join("BranchToDomainRel","BranchOfficeDetails",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));
       query.addJoin(new Join("BranchToDomainRel","ManagedDomain",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
       query.addSelectColumn(new Column("BranchToDomainRel","BRANCH_OFFICE_ID"));
       query.addSelectColumn(new Column("BranchToDomainRel","RESOURCE_ID"));
       query.addSelectColumn(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"));
       query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
       query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
       return query;
   }
   
   /**
    * Returns the IS_AD_DOMAIN of the last matching row. It returns false when nothing matches, or
    * on any exception, which is logged and not rethrown.
    */
   public boolean isADDomain(String domainName){
        boolean isAD =false;
        SelectQuery query= new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource","ManagedDomain",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
        query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
        query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
        query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
        query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
        query.addSelectColumn(new Column("Resource","NAME"));
        Criteria domainNameCrit = null;
        Column domainNameCol = Column.getColumn("Resource","NAME");
        domainNameCrit = new Criteria(domainNameCol,domainName,QueryConstants.EQUAL,false);
        query.setCriteria(domainNameCrit);
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            if(!resultDO.isEmpty()){
                Iterator managedDomains = resultDO.getRows("ManagedDomain");
                while(managedDomains.hasNext()){
                Row row = (Row) managedDomains.next();
                // A null IS_AD_DOMAIN throws on unboxing here, which the catch below turns into
                // false.
                isAD = (boolean)row.get("IS_AD_DOMAIN");
                
                }
            }
        } catch (Exception ex) {
          out.log(Level.SEVERE,"Caught exception while getting isADDomain value ",ex);  
        }
        
        return isAD;
       
   }
   
   /**
    * targetsList comes from getTargetNames for the login and platform; targetMapping depends only
    * on configType.
    */
   public static JSONObject getTargetTypesList(Long loginID,String configType, int platFormID) throws JSONException,DataAccessException{
         JSONObject targetTypesList = new JSONObject();
         targetTypesList.put("targetsList",getTargetNames(configType,loginID,platFormID));
         targetTypesList.put("targetMapping",getTargetMapping(configType)); 
         return targetTypesList;
    }
   
    /**
     * A null creator id means the branch-office scope is not narrowed by the collection's creator.
     */
    public static JSONObject uiDataForTargetDefinition(Long loginID,String configType, Integer platFormID) throws SyMException, DataAccessException, JSONException{
        return uiDataForTargetDefinition(loginID,configType,null,platFormID);
    }
     
    /**
     * Scope 0 adds no branch restriction, 2 limits to the login's branch offices and 1 only flags
     * custom-group mapping. Each check unboxes loginScope, so a null scope throws
     * NullPointerException.
     */
    public static JSONObject uiDataForTargetDefinition(Long loginID,String configType, Long collCreatedTechId,Integer platFormID) throws SyMException, DataAccessException, JSONException{
        JSONObject targetValuesList = new JSONObject();
        Criteria rbcaCri = null;
        List roInScope = null;
        List domainsInScope = null;
        Long loginScope = getLoginScope(loginID);
        boolean techMappedWithCG = false;
        if(loginScope != 0){
            if(loginScope == 2){ // scope restricted to branch offices
                domainsInScope = new ArrayList<String>();
                roInScope = getROInScope(loginID);
                rbcaCri = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),roInScope.toArray(),QueryConstants.IN);
                // The creator's branch offices are ANDed with the login's, so only offices in both
                // lists remain. If the creator has none, only the login's offices apply.
                if(collCreatedTechId != null){ // also limit to the branch offices of the collection's creator
                    List createdTechRos = getROInScope(collCreatedTechId);
                    if(!createdTechRos.isEmpty()){
                        rbcaCri= rbcaCri.and(new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),createdTechRos.toArray(),QueryConstants.IN));
                    }
                }
            }else if(loginScope == 1){ // scope restricted to custom groups
                techMappedWithCG = true;
            }
        }
       
        // Every path filters on HAS_MANAGED_COMPUTERS, so domains without managed computers never
        // reach the UI lists.
        if(rbcaCri != null) {
            rbcaCri = rbcaCri.and(new Criteria(Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS"),true,QueryConstants.EQUAL));
        }
            else {
            rbcaCri = new Criteria(Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS"),true,QueryConstants.EQUAL);
        }
        DataObject branchDomainDetails = getBranchDomainAndPolicyDO(rbcaCri);
        Iterator domainsIter = null;
        Iterator branchOfficesIter = null;
        Iterator<Row> branchOfficeDomainIter = null; 
        Row domainRow = null;
        Row branchRow = null;
        Row branchToDomainRow = null;
        JSONArray branchOfficeDomainMapping = new JSONArray();
        JSONArray domainsList = new JSONArray();
        JSONArray branchOfficesList = new JSONArray();
        if(!branchDomainDetails.isEmpty()){
            domainsIter = branchDomainDetails.getRows("ManagedDomain");
            while(domainsIter.hasNext()){
                domainRow = (Row) domainsIter.next();                   
                JSONObject domainDetails = new JSONObject();
                Long domainResourceID = (Long)domainRow.get("RESOURCE_ID");
                Criteria domainNameCriteria = new Criteria(new Column("Resource","RESOURCE_ID"),domainResourceID,QueryConstants.EQUAL);
                // Expects a Resource row for every ManagedDomain row in the DataObject; next() on
                // an empty result throws instead of skipping the domain.
                Row resourceRow = (Row) branchDomainDetails.getRows("Resource", domainNameCriteria).next();
                String domain = (String)resourceRow.get("NAME");
                domainDetails.put("domainName",resourceRow.get("NAME"));

                // domainsInScope is created only for scope 2. For other scopes it stays null and
                // is passed to cgBrowseValues as null.
                if(loginScope == 2) {
                    domainsInScope.add(domain);
                }
                Boolean isAdDomain = (Boolean)domainRow.get("IS_AD_DOMAIN");
                domainDetails.put("isADDomain",isAdDomain);
                // Same id rule as getAllManagedDomainsHash: AD domains are keyed by
                // AD_DOMAIN_NAME, others by resource NAME. A null IS_AD_DOMAIN throws on unboxing.
                if(isAdDomain){
                    domainDetails.put("id",domainRow.get("AD_DOMAIN_NAME"));
                }else
                {
                    domainDetails.put("id",resourceRow.get("NAME"));                    
                }
                domainsList.put(domainDetails);
            }
            branchOfficesIter = branchDomainDetails.getRows("BranchOfficeDetails");
            while(branchOfficesIter.hasNext()){
                branchRow = (Row) branchOfficesIter.next();
                JSONObject branchDetails = new JSONObject();
                branchDetails.put("branchID",branchRow.get("BRANCH_OFFICE_ID"));
                branchDetails.put("branchName",branchRow.get("BRANCH_OFFICE_NAME"));
                // Defaults to true, so a branch with no policy relation or no matching policy row
                // counts as having reached its replication window.
                Boolean isRWReached = Boolean.TRUE;
                Row polToBrRel = new Row("PolicyToBranchOfficeRel");
                polToBrRel.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
                polToBrRel = branchDomainDetails.getRow("PolicyToBranchOfficeRel", polToBrRel);
                if(polToBrRel != null){
                    Row policyRow = new Row("ReplicationPolicyDetails");
                    policyRow.set("POLICY_ID", polToBrRel.get("POLICY_ID"));
                    policyRow = branchDomainDetails.getRow("ReplicationPolicyDetails",policyRow);
                    if(policyRow != null){
                        String dayOfWeek = (String)policyRow.get("REP_DAYS_OF_WEEK");
                        String windowStartTime = (String)policyRow.get("REP_WINDOW_START_TIME");
                        String windowEndTime = (String)policyRow.get("REP_WINDOW_END_TIME");
                        Integer replicationInterval = (Integer)policyRow.get("POLLING_INTERVAL");
                        isRWReached = isRepWindowReached(dayOfWeek,windowStartTime,windowEndTime,replicationInterval);
                    }
                }
                branchDetails.put("isRWReached",isRWReached);
                branchOfficesList.put(branchDetails);
            }
            branchOfficeDomainIter = branchDomainDetails.getRows("BranchToDomainRel");
            while (branchOfficeDomainIter.hasNext()) {
            branchToDomainRow = (Row) branchOfficeDomainIter.next();
            JSONObject roDomainMapping = new JSONObject();
            roDomainMapping.put("branchID",branchToDomainRow.get("BRANCH_OFFICE_ID"));
              Row resourceRow = branchDomainDetails.getRow("Resource",new Criteria(new Column("Resource","RESOURCE_ID"),branchToDomainRow.get("RESOURCE_ID"),QueryConstants.EQUAL));
               // The mapping takes the Resource row's DOMAIN_NETBIOS_NAME, while domainsList takes
               // NAME, so the two domain strings come from different columns.
               roDomainMapping.put("domainName",resourceRow.get("DOMAIN_NETBIOS_NAME"));             
               branchOfficeDomainMapping.put(roDomainMapping);
           }
        }
        targetValuesList.put("techMappedWithCG",techMappedWithCG);
        // domainsListForCGTech is present in the result only for custom-group scoped logins;
        // techMappedWithCG is always present.
        if(techMappedWithCG) {
            HashMap domainsListForCGTech  = getDomainsListForCGTech(loginID);
            targetValuesList.put("domainsListForCGTech",domainsListForCGTech);
            }
        targetValuesList.put("branchOfficesList",branchOfficesList);
        targetValuesList.put("domainsList",domainsList);  
        targetValuesList.put("branchOfficeDomainMapping",branchOfficeDomainMapping);
        targetValuesList.put("predefinedTargetValues",getTargetValues(platFormID));
        targetValuesList.put("cgBrowseList",cgBrowseValues(loginID,configType,domainsInScope,collCreatedTechId));
        targetValuesList.put("minLengthForSearch",getMinLengthForSearchText());
        return targetValuesList;
    }
}
