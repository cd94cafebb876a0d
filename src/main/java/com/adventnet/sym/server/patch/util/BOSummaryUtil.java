/*
 * Recomputes patch summary tables for each branch office, and the related branch-office download
 * summaries for technicians and customers. Callers first queue work with the add methods. These
 * fill the instance sets, reassign patchIDArray (null means every patch) and record each
 * technician's offices in techIDBOMap. updateBOPatchSummary then consumes that state. Each queued
 * office either takes over the summary of a technician mapped only to it, or has its counts,
 * per-patch status and report rows computed in that order, because each step reads the table the
 * step before it wrote. Failed download rows, languages, metadata XML, pending requests and
 * download summaries follow.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Each instance holds one batch of queued work. updateBOPatchSummary never clears toCalcBOIDSet,
 * toCalcTechIDSet or toCalcCustIDSet, so a second call on the same instance repeats the work
 * already done. The static locks below are shared by every instance.
 */
public class BOSummaryUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchReportsLogger");
    private static final String SOURCE_CLASS = "BOSummaryUtil";
    /**
     * Deployment status compared with InstallPatchStatus.DEPLOY_STATUS_ID in the FAILED_SYSTEM
     * pass of updateTechScannedSystem. Only systems whose install row has this value are counted
     * there.
     */
    private static final int FAILED = 206;
    
    /**
     * Monitors for the three report fillers called by updatePatchReports. Because they are static,
     * they serialize those fillers across all instances. new Integer creates objects distinct from
     * the boxed-integer cache, so code that boxes 4, 5 or 6 through Integer.valueOf does not lock
     * the same monitor.
     */
    private static final Integer HEALTH_CALC_LOCK = new Integer(4);
    private static final Integer MANAGED_COMP_COUNT_LOCK = new Integer(5);
    private static final Integer PATCH_COUNT_LOCK = new Integer(6);

    /**
     * Branch offices whose summary updateBOPatchSummary will compute or clone. It is filled only
     * through addOrUpdateBOID, so offices queued by several add calls appear once.
     */
    private HashSet<Long> toCalcBOIDSet;
    /**
     * Technicians whose download summary is computed in the first pass of
     * updateBOPatchDownloadSummary, with patchIDArray as the patch filter. Filled by
     * addTechForBOSummary and addBOIDForDownloadSummary.
     */
    private HashSet<Long> toCalcTechIDSet;
    /**
     * Customers for that same first pass. In MSP mode each gets its own download summary.
     * Otherwise the set only has to be non-empty to start the pass, because the non-MSP branch
     * always uses defaultCustomerID.
     */
    private HashSet<Long> toCalcCustIDSet;
    /**
     * Patch filter for the summary run; null means every patch is recomputed. Every add method and
     * addTechForBOSummary assigns it, so the patch list of the last call wins for all queued
     * offices.
     */
    private Long[] patchIDArray;
    /**
     * Second-pass queues, filled only when addBOIDForDownloadSummary runs with isDownloadStatus
     * true. The second pass of updateBOPatchDownloadSummary uses toCalcDownloadPatchIDSet as its
     * patch filter.
     */
    private HashSet<Long> toCalcDownloadTechIDSet;
    private HashSet<Long> toCalcDownloadPatchIDSet;
    private HashSet<Long> toCalcDownloadCustIDSet;
    /**
     * Offices each technician covers. addTechForBOSummary always overwrites an entry, while
     * addTechForBODownloadSummary only adds one when the technician has none.
     * updateBOPatchDownloadSummary compares these sets to decide when one technician's rows can be
     * copied to another.
     */
    private HashMap<Long, HashSet<Long>> techIDBOMap;
    /**
     * Set only when the installation is not MSP, and stays null in MSP mode.
     */
    private Long defaultCustomerID = null;
    /**
     * Read once in the constructor, so an existing instance does not see a later change of the MSP
     * setting.
     */
    private final boolean isMSP;

    /**
     * Starts with empty queues and no patch filter. The MSP flag and the default customer are
     * looked up only here.
     */
    public BOSummaryUtil() {
        this.toCalcBOIDSet = new HashSet<Long>();
        this.toCalcTechIDSet = new HashSet<Long>();
        this.toCalcCustIDSet = new HashSet<Long>();
        this.patchIDArray = null;
        this.toCalcDownloadTechIDSet = new HashSet<Long>();
        this.toCalcDownloadPatchIDSet = new HashSet<Long>();
        this.toCalcDownloadCustIDSet = new HashSet<Long>();
        this.techIDBOMap = new HashMap<Long, HashSet<Long>>();
        isMSP = CustomerInfoUtil.getInstance().isMSP();
        if(!isMSP){
            defaultCustomerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
        }
    }

    /**
     * Merges into the office queue. addAll copies the elements, so later changes to the caller's
     * set do not alter the queue.
     */
    private void addOrUpdateBOID(HashSet<Long> boIDSet) {
        this.toCalcBOIDSet.addAll(boIDSet);
    }

    /**
     * Queues offices directly, without queuing any download summary work, and replaces
     * patchIDArray. boIDs must not be null, because Arrays.asList throws NullPointerException for
     * a null array.
     */
    public void addBranchOfficeForBOSummary(Long[] boIDs, Long[] patchIds) {
        this.patchIDArray = patchIds;
        HashSet<Long> boIDSet = new HashSet<Long>();
        boIDSet.addAll(Arrays.asList(boIDs));
        addOrUpdateBOID(boIDSet);
    }

    /**
     * Resolves the resources to their offices regardless of HAS_MASTERAGENT and queues those
     * offices. It then queues their technicians or customers through addBOIDForDownloadSummary
     * with isDownloadStatus false, which can queue more offices through addTechForBOSummary.
     */
    public void addResourcesForBOSummary(Long[] resources, Long[] patchIds) {
        this.patchIDArray = patchIds;
        HashSet<Long> boIDSet = getRemoteOfficeArrayForResources(resources,
                Boolean.FALSE);
        addOrUpdateBOID(boIDSet);
        
        // patchIds must be non-null on this path because Arrays.asList is applied to it, although
        // patchIDArray itself accepts null.
        HashSet<Long> patchIDSet = new HashSet<Long>();
        patchIDSet.addAll(Arrays.asList(patchIds));
        addBOIDForDownloadSummary(boIDSet, patchIDSet, false);
    }

    /**
     * Removes the pending summary requests for the given offices. A failure is only logged, so
     * callers carry on. updateBOPatchSummary calls this last, after every summary table for those
     * offices has been written.
     */
    public void deleteFromSummaryReqBO(Long[] boIDs) {
        try {
            SyMLogger.info(LOGGER, SOURCE_CLASS, "deleteFromSummaryReqBO",
                    "Deleting BOs: " + Arrays.toString(boIDs)
                            + " from SummaryReqBO table");
            SyMUtil.getPersistence().delete(
                    new Criteria(Column.getColumn("SummaryReqBO",
                            "BRANCH_OFFICE_ID"), boIDs, QueryConstants.IN));
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, "deleteFromSummaryReqBO",
                    "Exception when deleting BOs: " + Arrays.toString(boIDs)
                            + " from SummaryReqBO table", e);
        }
    }

    /**
     * Customers go into toCalcCustIDSet for the download pass. Every office of those customers is
     * queued for the summary, whether or not it has HAS_MASTERAGENT set.
     */
    public void addCustomersForBOSummary(Long[] customers, Long[] patchIds) {
        this.patchIDArray = patchIds;
        this.toCalcCustIDSet.addAll(Arrays.asList(customers));
        addOrUpdateBOID(this.getBOIDForCustomers(customers, Boolean.FALSE));
    }

    /**
     * Decides the technician's office scope in one of three ways: offices mapped directly to the
     * technician, offices holding members of the technician's custom groups, or all offices of the
     * default customer. The remote-office test runs first, so a technician mapped both ways is
     * handled by the remote-office branches. Any exception is logged and the technician is left
     * partly queued.
     */
    public void addTechForBOSummary(Long techID, Long[] patchIds) {
        String sourceMethod = "addTechForBOSummary";
        try {
            this.patchIDArray = patchIds;
            boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(techID);
            boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(techID);
            
            // Shortcut for a technician mapped to exactly one office. The technician summary is
            // copied onto that office at once and the office's request row is removed. The method
            // then returns without queuing the office or the technician.
            if(isTechMapWithRO){//Copy BO Summary from TechSummary
                Boolean isCloneableTech = isCloneableTechForBO(techID);
                if(isCloneableTech){
                    // The technician has exactly one mapping row, so this single-value lookup
                    // yields that office.
                    Long boID = (Long) DBUtil.getValueFromDB("UserRemoteOfficeMapping", "LOGIN_ID", techID, "BRANCH_OFFICE_ID");
                    copyBOSummaryForTech(techID, boID);       
                    deleteFromSummaryReqBO(new Long[]{boID});
                    // Records the single office so the download summary step still knows this
                    // technician's scope.
                    this.techIDBOMap.put(techID, new HashSet<Long>(Arrays.asList(boID)));
                    return;
                }                
            }

            // Reached when the technician maps to several offices or the clone check returned
            // false. All mapped offices are queued and the technician joins the download queue.
            if (isTechMapWithRO) {
                DataObject boDO = DBUtil.getDataObjectFromDB("UserRemoteOfficeMapping", "LOGIN_ID", techID);
                HashSet<Long> boSet = new HashSet<Long>();
                if ((boDO != null) && !boDO.isEmpty()) {                                       
                    Iterator iter = boDO.getRows("UserRemoteOfficeMapping");
                    while (iter.hasNext()) {
                        Row boRow = (Row) iter.next();
                        boSet.add((Long) boRow.get("BRANCH_OFFICE_ID"));
                    }
                }
                this.addOrUpdateBOID(boSet);
                this.techIDBOMap.put(techID, boSet);
                this.toCalcTechIDSet.add(techID);
            } else if (isTechMapWithCG) {
                SelectQuery query = new SelectQueryImpl(Table
                        .getTable("UserCustomGroupMapping"));
                Join groupJoin = new Join("UserCustomGroupMapping",
                        "CustomGroupMemberRel",
                        new String[] { "GROUP_RESOURCE_ID" },
                        new String[] { "GROUP_RESOURCE_ID" },
                        Join.INNER_JOIN);
                query.addJoin(groupJoin);
                query.addSelectColumn(Column.getColumn(null, "*"));
                query.setCriteria(new Criteria(Column.getColumn(
                        "UserCustomGroupMapping", "LOGIN_ID"), techID,
                        QueryConstants.EQUAL));
                DataObject resDO = DataAccess.get(query);
                HashSet<Long> resSet = new HashSet<Long>();
                if ((resDO != null) && !resDO.isEmpty()) {                                       
                    Iterator iter = resDO.getRows("CustomGroupMemberRel");
                    while (iter.hasNext()) {
                        Row boRow = (Row) iter.next();
                        resSet.add((Long) boRow.get("MEMBER_RESOURCE_ID"));
                    }                    
                }
                
                HashSet boIDSet = getRemoteOfficeArrayForResources(
                        resSet.toArray(new Long[resSet.size()]),
                        Boolean.FALSE);
                addOrUpdateBOID(boIDSet);
                this.toCalcTechIDSet.add(techID);
                this.techIDBOMap.put(techID, boIDSet);
            } else {
                // Technician with neither mapping: the scope is every office of the default
                // customer. The customer, not the technician, is queued for the download pass.
                HashSet<Long> boSet = getBOIDForCustomers(new Long[]{defaultCustomerID}, Boolean.FALSE);
                addOrUpdateBOID(boSet);
                this.techIDBOMap.put(techID, boSet);
                this.toCalcCustIDSet.add(defaultCustomerID);
            }
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, ex);
        }
    }
    
    /**
     * Finds who must see new download data for the offices. In MSP mode that is the offices'
     * customers. Otherwise it is the technicians that PatchSummaryUtil returns for the offices'
     * member resources and the two role names. isDownloadStatus picks the queues: true fills the
     * second-pass download queues, false fills the summary queues and re-enters
     * addTechForBOSummary for each technician.
     */
    public void addBOIDForDownloadSummary(HashSet<Long> boIDSet,
            HashSet<Long> patchIDSet, boolean isDownloadStatus) {
        String sourceMethod = "addBOIDForDownloadSummary";
        try {
            HashSet<Long> techIDSet = new HashSet<Long>();
            HashSet<Long> custIDSet = new HashSet<Long>();
            // In MSP mode techIDSet stays empty, so the per-technician loops below do nothing and
            // only customers are queued.
            if (isMSP) {
                custIDSet = getCustomersForBOIDs(boIDSet);
            } else {
                Criteria boIDCriteria = new Criteria(Column.getColumn(
                        "BranchMemberResourceRel", "BRANCH_OFFICE_ID"),
                        boIDSet.toArray(), QueryConstants.IN);
                DataObject boRelDO = DataAccess.get(
                        "BranchMemberResourceRel", boIDCriteria);
                if ((boRelDO != null) && !boRelDO.isEmpty()) {
                    ArrayList<Long> resourceList = new ArrayList<Long>();
                    Iterator iter = boRelDO
                            .getRows("BranchMemberResourceRel");
                    while (iter.hasNext()) {
                        Row boRelRow = (Row) iter.next();
                        resourceList
                                .add((Long) boRelRow.get("RESOURCE_ID"));
                    }
                    // Role names passed to PatchSummaryUtil together with the member resource IDs
                    // to select the technicians.
                    List<String> roleList = new ArrayList<String>();
                    roleList.add("PatchMgmt_Read");
                    roleList.add("Report_Read");
                    List techList = PatchSummaryUtil.getInstance()
                            .getLoginIDsForResourceIDs(
                                    resourceList.toArray(new Long[resourceList.size()]), roleList);
                    for (Object techID : techList){
                        techIDSet.add((Long) techID);
                    }
                }
            }
            // patchIDSet may be null on this path, and is then not added to the download patch
            // filter.
            if (isDownloadStatus) {
                this.toCalcDownloadTechIDSet.addAll(techIDSet);
                if (patchIDSet != null) {
                    this.toCalcDownloadPatchIDSet.addAll(patchIDSet);
                }
                toCalcDownloadCustIDSet.addAll(custIDSet);
                // Each technician is also queued and, when no scope is known yet, gets its office
                // scope recorded for the download pass.
                for (Long techID : techIDSet) {
                    addTechForBODownloadSummary(techID, patchIDSet);
                }
            } else {
                this.toCalcTechIDSet.addAll(techIDSet);
                this.toCalcCustIDSet.addAll(custIDSet);
                // Each addTechForBOSummary call reassigns patchIDArray, so a null patchIDSet here
                // switches the whole run to a full recomputation.
                for (Long techID : techIDSet) {
                    if (patchIDSet != null) {
                        addTechForBOSummary(techID, patchIDSet.toArray(new Long[patchIDSet.size()]));                        
                    } else {
                        addTechForBOSummary(techID, null);
                    }
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, ex);
        }
    }

    /**
     * Records the technician and patches for the second download pass. Only when the technician
     * has no scope yet does it work out the technician's offices, limited to those with
     * HAS_MASTERAGENT true. A scope already present, such as one recorded by addTechForBOSummary
     * without that filter, is kept.
     */
    private void addTechForBODownloadSummary(Long techID, HashSet<Long> patchIDSet) {
        String sourceMethod = "addTechForBODownloadSummary";
        try {
            this.toCalcDownloadTechIDSet.add(techID);
            this.toCalcDownloadPatchIDSet.addAll(patchIDSet);
            if(!techIDBOMap.containsKey(techID)){
                boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(techID);
                boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(techID);
                // Remote-office technicians: BranchOfficeDetails is joined to the technician's
                // mapping rows, keeping only offices with HAS_MASTERAGENT true.
                if(isTechMapWithRO){
                    SelectQuery sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
                    sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, 
                            new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                    Criteria crit = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), techID, QueryConstants.EQUAL);
                    crit = crit.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), true, QueryConstants.EQUAL));
                    sq.setCriteria(crit);
                    sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                    DataObject boDO = SyMUtil.getPersistence().get(sq);
                    HashSet<Long> boSet = new HashSet<Long>();
                    if ((boDO != null) && !boDO.isEmpty()) {                                       
                        Iterator iter = boDO.getRows("BranchOfficeDetails");
                        while (iter.hasNext()) {
                            Row boRow = (Row) iter.next();
                            boSet.add((Long) boRow.get("BRANCH_OFFICE_ID"));
                        }
                    }
                    this.techIDBOMap.put(techID, boSet);
                }else if(isTechMapWithCG){
                    SelectQuery query = new SelectQueryImpl(Table
                            .getTable("UserCustomGroupMapping"));
                    Join groupJoin = new Join("UserCustomGroupMapping",
                            "CustomGroupMemberRel",
                            new String[] { "GROUP_RESOURCE_ID" },
                            new String[] { "GROUP_RESOURCE_ID" },
                            Join.INNER_JOIN);
                    query.addJoin(groupJoin);
                    query.addSelectColumn(Column.getColumn(null, "*"));
                    query.setCriteria(new Criteria(Column.getColumn(
                            "UserCustomGroupMapping", "LOGIN_ID"), techID,
                            QueryConstants.EQUAL));
                    DataObject resDO = DataAccess.get(query);
                    HashSet<Long> resSet = new HashSet<Long>();
                    if ((resDO != null) && !resDO.isEmpty()) {                                       
                        Iterator iter = resDO.getRows("CustomGroupMemberRel");
                        while (iter.hasNext()) {
                            Row boRow = (Row) iter.next();
                            resSet.add((Long) boRow.get("MEMBER_RESOURCE_ID"));
                        }
                    }
                    HashSet boIDSet = getRemoteOfficeArrayForResources(
                            resSet.toArray(new Long[resSet.size()]),
                            Boolean.TRUE);
                    this.techIDBOMap.put(techID, boIDSet);
                }else{
                    // Looks the default customer up again instead of reading defaultCustomerID,
                    // which is null in MSP mode.
                    Long customerID= CustomerInfoUtil.getInstance().getDefaultCustomer();
                    HashSet<Long> boSet = getBOIDForCustomers(new Long[]{customerID}, Boolean.TRUE);
                    this.techIDBOMap.put(techID, boSet);
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, ex);
        }
    }

    /**
     * Runs the queued office summaries and then the download summaries. The order inside matters:
     * system counts feed patch status, patch status feeds the reports and the failure cleanup, and
     * language changes feed the language XML. The download summary runs even when no office is
     * queued.
     */
    public void updateBOPatchSummary() {
        String sourceMethod = "updateBOPatchSummary";
        // Snapshot of the queue, taken once and reused for every step below.
        Long[] boIDArray = toCalcBOIDSet.toArray(new Long[toCalcBOIDSet.size()]);
        ArrayList<Long> notSummaryGeneratedBo = new ArrayList<Long>();
        try {
            SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod, "BOSummary STARTS for BOIDs : "+Arrays.toString(boIDArray));
            if(toCalcBOIDSet.size() > 0){                
                for(Long boID: boIDArray){
                    // An office that has a technician mapped only to it takes that technician's
                    // summary. All other offices are collected for calculation.
                    Long techID = getClonableTechIDForBOID(boID);
                    if(techID != null){
                        cloneTechSummaryToBO(techID, boID);
                    }else{
                        notSummaryGeneratedBo.add(boID);
                    }
                }
                
                if(notSummaryGeneratedBo.size() > 0){
                    Long[] boIDs = notSummaryGeneratedBo.toArray(new Long[notSummaryGeneratedBo.size()]);
                    // patchIDArray may be null. updateAffectedSystemCount then rebuilds the counts
                    // for every patch of these offices.
                    updateAffectedSystemCount(boIDs, patchIDArray);
                    // Must follow updateAffectedSystemCount, because missing and installed patches
                    // are derived from the BOAffSystemCount rows it just wrote.
                    updateAffectedPatchStatus(boIDs);                    
                    // Runs after the status update, because updateAffectedPatchCount counts the
                    // BOAffPatchStatus rows written in the previous step.
                    updatePatchReports(boIDs);
                }
                
                // Runs for cloned and calculated offices alike, once BOAffPatchStatus is current.
                // The cleanup keeps failed rows only while the patch or one of its parent patches
                // is still missing there.
                for(Long boID:boIDArray){
                    cleanupFailureStatus(boID);
                }
                
                // Returns only the offices whose language set changed or whose language file is
                // absent, so the language XML is regenerated just for those.
                ArrayList<Long> langChangedBOID = updateBOToLanguageRel(boIDArray);
                if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                    generateBranchPatchesXML(boIDArray);
                    generateBranchLanguagesXML(langChangedBOID);
                }
                // Request rows are removed only after every step above. An exception thrown
                // earlier jumps to the catch and leaves them in place.
                deleteFromSummaryReqBO(boIDArray);
            }
            SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod, "BOSummary ENDS");
            // Download summaries read the BOAffPatchStatus rows written above, so they are
            // computed only after the office summaries.
            if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod, "BO Download Summary Starts");
                updateBOPatchDownloadSummary();
                SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod, "BO Download Summary Ends");
            }
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, ex);
        }
    }

    /**
     * Rebuilds BOAffSystemCount for the offices. Counts are gathered in memory, MISSING_SYSTEM is
     * derived, old rows matching the offices (and the patches, when given) are deleted, and the
     * new rows are written. With patchIds null the base query covers every qualifying patch
     * affecting the offices. Otherwise it is limited to those patches, and updateTechScannedSystem
     * adds the office filter.
     */
    public void updateAffectedSystemCount(Long[] branchOfficeID,
            Long[] patchIds) {
        String sourceMethod = "updateAffectedSystemCount";
        DataObject dataObject = null;
        HashMap detailsMap = new HashMap();
        try {
            String tableName = "BOAffSystemCount";
            Persistence persistence = SyMUtil.getPersistence();
            dataObject = persistence.constructDataObject();
            SelectQuery sq = null;
            if(patchIds == null){
                sq = getNotSupercededAffectedSupportedPatchList(branchOfficeID);
            } else {                
                sq = getNotSuperceededAndSupportedPatchQuery(patchIds);
            }
            // Keys read back by updateTechScannedSystem: the office IDs for its office filter and
            // the base query it extends.
            detailsMap.put("BO_ID", branchOfficeID);
            detailsMap.put("QUERY", sq);
            dataObject = updateTechScannedSystem(dataObject, detailsMap);

            //Missing system count is scanned minus installed
            Iterator iterator = dataObject.getRows("BOAffSystemCount");
            while (iterator.hasNext()) {
                Row affectedrow = (Row) iterator.next();
                Integer scanned = (Integer) affectedrow.get("SCANNED_SYSTEM");
                Integer installed = (Integer) affectedrow.get("INSTALLED_SYSTEM");
                // MISSING_SYSTEM is derived as scanned minus installed. Example: 10 scanned and 7
                // installed gives 3. If the installed count query returned no row for a patch,
                // the installed count is taken as 0.
                if (installed == null) {
                    installed = 0;
                    affectedrow.set("INSTALLED_SYSTEM", installed);
                }
                Integer missing = scanned.intValue() - installed.intValue();
                affectedrow.set("MISSING_SYSTEM", missing);
                dataObject.updateRow(affectedrow);
            }
            // The delete has the same scope as the recomputed data. With a patch list, only those
            // patches' rows are replaced and the office's other rows stay.
            Criteria deleteCriteria = new Criteria(Column
                    .getColumn(tableName, "BRANCH_OFFICE_ID"),
                    branchOfficeID, QueryConstants.IN);
            if (patchIds != null){
                deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn(
                        tableName, "PATCH_ID"), patchIds, QueryConstants.IN));
            }
            // removeOldData only logs a failure, so the new rows are written even if the old ones
            // could not be deleted.
            removeOldData(tableName, deleteCriteria);
            persistence.update(dataObject);
        } catch (DataAccessException ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, ex);
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        }
    }
    
    /**
     * Runs the base query three times on one SelectQuery, once per count column. Each pass groups
     * the distinct affected resources by customer, patch and office and merges the result into
     * systemDataObject. The first pass adds no status filter. The second requires
     * AffectedPatchStatus.STATUS_ID 201. The third requires 202 plus an InstallPatchStatus row
     * with deployment status FAILED.
     */
    private DataObject updateTechScannedSystem(DataObject systemDataObject, HashMap detailsMap) {
        String sourceMethod = "updateTechScannedSystem";
        SyMLogger.debug(LOGGER, SOURCE_CLASS, sourceMethod, "updateTechScannedSystem Starts");
        Criteria joinCriteria = null;
        // Initial value. While it stays 200, as on the SCANNED_SYSTEM pass, no STATUS_ID filter is
        // added.
        int criteriaStatus = 200;
        String[] columnList = { "SCANNED_SYSTEM", "INSTALLED_SYSTEM", "FAILED_SYSTEM" };
        SelectQuery selectQuery = (SelectQuery) detailsMap.get("QUERY");
        String tableName = "BOAffSystemCount";
        Long[] BO_ID = (Long[]) detailsMap.get("BO_ID");
        Connection conn = null;
        DataSet ds = null;
        Criteria baseCriteria = null;
		try{
	   		 RelationalAPI relapiadd = RelationalAPI.getInstance();
	         /*Join between affected patch table and managed computer table.*/
	         Join affectedPatchStatusJoin = new Join("AffectedPatchStatus", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },	Join.INNER_JOIN);
	         // These joins are added once, before the loop, and stay in place for all three
	         // passes.
	         selectQuery.addJoin(affectedPatchStatusJoin);
	
	         Join computerJoin = new Join("Resource", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },	Join.INNER_JOIN);
	         selectQuery.addJoin(computerJoin);
	
	         // A left join, so computers without a matching OSFamily row are still counted.
	         Join osFamilyJoin = new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" },	Join.LEFT_JOIN);
	         selectQuery.addJoin(osFamilyJoin);
	         
	         // The same SelectQuery is reused for all three counts. Joins and the first pass's criteria
	         // carry over to the later iterations, so the order of the columns matters.
	         // FAILED_SYSTEM is last, so its extra join does not narrow the earlier counts.
	         for(int i = 0; i < columnList.length; i++)
	         {
	        	 // A fresh scope criteria for each pass. The pass-specific filters are ANDed onto
	        	 // it, and the result is ANDed onto the criteria kept from the first pass.
	        	 Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
	        	 String columnAlias = columnList[i];
	        	 if(columnAlias.equalsIgnoreCase("MISSING_SYSTEM")){
	        		 criteriaStatus = 202;
	        	 }else if(columnAlias.equalsIgnoreCase("INSTALLED_SYSTEM")){
	        		 criteriaStatus = 201;
	        	 }else if(columnAlias.equalsIgnoreCase("FAILED_SYSTEM")){
	        		 criteriaStatus = 202;
	        	 }
	        	 // Added only on the last pass. This inner join keeps only affected rows that also
	        	 // have an install status for the same resource and patch.
	        	 if(columnAlias.equalsIgnoreCase("FAILED_SYSTEM")){
	        		 	 Criteria JoinCrit1 = new Criteria (Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"),Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL);
	        		 	 Criteria JoinCrit2 = new Criteria (Column.getColumn("AffectedPatchStatus", "PATCH_ID"),Column.getColumn("InstallPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
		            	 Join failedCountJoin = new Join("AffectedPatchStatus", "InstallPatchStatus", JoinCrit1.and(JoinCrit2), Join.INNER_JOIN);
		                 selectQuery.addJoin(failedCountJoin);
		             }	 
	        	 // Clears the previous pass's select columns, so each pass selects the same four
	        	 // columns in the same positions.
	        	 List cols = selectQuery.getSelectColumns();
	             for (int j = cols.size() - 1; j >= 0; j--) {
	                 selectQuery.removeSelectColumn((Column)cols.get(j));
	             }
		         
		         /*SelectColumn patchID*/
		         Column patchcolumn = Column.getColumn("Patch", "PATCHID");
		
		         /*SelectColumn Distinct count of resouceID*/
		         Column resourcecount = new Column("AffectedPatchStatus", "RESOURCE_ID", columnAlias);
		         // distinct and count turn the column into COUNT(DISTINCT RESOURCE_ID). The alias
		         // is set again on the result so the dataset column is named after the target
		         // column, which updateCustomerAffectedSystemCount reads back.
		         resourcecount = resourcecount.distinct();
		         resourcecount = resourcecount.count();
		         resourcecount.setColumnAlias(columnAlias);
		         	         
		         // Select order is customer, patch, count, office, giving positions 1 to 4.
		         // updateCustomerAffectedSystemCount reads these by index, so reordering the
		         // additions breaks that mapping.
		         Column customerCol = new Column("Resource", "CUSTOMER_ID");
                 selectQuery.addSelectColumn(customerCol);
                 
		         /* Group By customer, patch and branch office*/
		         selectQuery.addSelectColumn(patchcolumn);
		         selectQuery.addSelectColumn(resourcecount);
		         List list = new ArrayList();
		         list.add(customerCol);
		         list.add(patchcolumn);
		         
                 Criteria boCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), BO_ID, QueryConstants.IN);
		         // The office join is added only when the base query lacks
		         // BranchMemberResourceRel. The patch-list query has no such join, while the
		         // office query already has one. After the first pass this check also prevents a
		         // second copy.
		         if (!selectQuery.getTableList().contains(Table.getTable("BranchMemberResourceRel"))){
		             Join boJoin = new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },	Join.INNER_JOIN);
		             selectQuery.addJoin(boJoin);
		         }
                 Column grpByCol2 = new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
                 list.add(grpByCol2);
                 // The branch office filter is added once, on the first pass (no criteria kept
                 // yet). Later passes inherit it through the criteria kept from the first pass below.
                 if(baseCriteria == null){
		        	 scopeCriteria = scopeCriteria.and(boCriteria);
		         }
		        selectQuery.addSelectColumn(grpByCol2);
		        GroupByClause grp = new GroupByClause(list);
		        selectQuery.setGroupByClause(grp);
		        
		        /*Criteria for distinct count of resouceID*/
		        if (criteriaStatus != 200) {
		        	// Example: on the INSTALLED_SYSTEM pass this becomes STATUS_ID = 201, so only
		        	// resources whose affected status is 201 are counted.
		        	joinCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), criteriaStatus, QueryConstants.EQUAL);
		        	scopeCriteria = scopeCriteria.and(joinCriteria);
		        }
	        	if(columnAlias.equalsIgnoreCase("FAILED_SYSTEM")){
	        		Criteria failedCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), FAILED, QueryConstants.EQUAL);
	        		scopeCriteria = scopeCriteria.and(failedCrit);
	        	}
		         // The criteria are ANDed onto those of the first pass, so each later pass adds to
		         // the filters of the first pass only. The query passed in must already have criteria,
		         // or crit is null here.
		         Criteria crit = (baseCriteria != null) ? baseCriteria : selectQuery.getCriteria();
		         // The combined criteria go through PatchUtil.setLinuxCriteria before being set on
		         // the query.
		         selectQuery.setCriteria(PatchUtil.getInstance().setLinuxCriteria(crit.and(scopeCriteria)));
		         // Kept after the first pass, so it already holds the office filter. Starting
		         // later passes from the query's current criteria instead would carry the previous
		         // pass's STATUS_ID filter along, for example requiring both 201 and 202 on the
		         // last pass.
		         if (baseCriteria == null) {
		             baseCriteria = selectQuery.getCriteria();
		         }
		         SyMLogger.debug(LOGGER, SOURCE_CLASS, sourceMethod, "updateTechScannedSystem : query : "+ relapiadd.getSelectSQL(selectQuery));
		         // Each pass opens its own connection and closes it together with the dataset once
		         // the results are merged.
		         conn = relapiadd.getConnection();
		         ds = relapiadd.executeQuery(selectQuery, conn);
		         // Merges this pass's counts into the rows, keyed by patch and office, that
		         // earlier passes built.
		         systemDataObject = updateCustomerAffectedSystemCount(systemDataObject, ds, tableName);
		        							
		        if (ds != null) {
		            ds.close();
		        }
		        conn.close();
	        }
		}catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        } finally{
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, ee);
            }
        }
		return systemDataObject; 
    }
    
    /**
     * Builds the base query for a full recomputation: distinct patches that are not superseded,
     * have PMPatchType.STATUS 0 or 6, and affect resources belonging to the given offices. While
     * the query is built, the thread's skip-customer-filter flag is switched from "false" to
     * "true" and restored in finally. A flag that is null or holds any other value is left alone.
     */
    private SelectQuery getNotSupercededAffectedSupportedPatchList(Long[] branchOfficeID) {
        String sourceMethod = "getNotSupercededAffectedSupportedPatchList";
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        boolean flagSet = false;
        SelectQuery sq = null;
        try {
            if(skipCustomerFilter != null && skipCustomerFilter.equals("false")){
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                flagSet = true;
            }
            sq = new SelectQueryImpl(Table.getTable("Patch"));
            Join j = new Join("Patch", "AffectedPatchStatus", new String[] { "PATCHID" }, new String[] { "PATCH_ID" }, Join.INNER_JOIN);
            sq.addJoin(j);
            
            j = new Join("AffectedPatchStatus", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            sq.addJoin(j);
            
            j = new Join("Patch", "PMPatchType", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
            sq.addJoin(j);
            
            // Because BranchMemberResourceRel is joined here, updateTechScannedSystem does not add
            // its own office join.
            j = new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            sq.addJoin(j);

            Criteria c = new Criteria(new Column("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
            c = c.and(new Criteria(new Column("PMPatchType", "STATUS"), new Integer[] { 0, 6 }, QueryConstants.IN));
            c = c.and(new Criteria(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.IN));
            sq.setCriteria(c);
            sq.setDistinct(true);
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        } finally{
            if(flagSet){
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        }
        // Null when building the query threw; the error is only logged.
        return sq;
    }
 
    /**
     * Deletes matching rows directly through DataAccess. Any exception is logged and swallowed, so
     * callers cannot tell whether the delete happened.
     */
    public void removeOldData(String tableName, Criteria deleteCriteria) {
        String sourceMethod = "removeOldData";
        try {
            SyMLogger.debug(LOGGER, SOURCE_CLASS, "removeOldData", "tableName : "
                    + tableName);
            SyMLogger.debug(LOGGER, SOURCE_CLASS, "removeOldData", "deleteCriteria : "
                    + deleteCriteria);
            DataAccess.delete(tableName, deleteCriteria);
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        }
    }
     
    
    /**
     * Same patch filters as the office query but without any office join. A non-null patchIds
     * narrows it to those patches, and callers add the office restriction themselves.
     */
    public SelectQuery getNotSuperceededAndSupportedPatchQuery(Long[] patchIds) throws Exception {
        Criteria crit = new Criteria(new Column("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
        crit = crit.and(new Criteria(new Column("PMPatchType", "STATUS"), new Integer[] { 0, 6 }, QueryConstants.IN));
        SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Patch"));
        Join pmpatchJoin = new Join("Patch", "PMPatchType", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);

        selQuery.addJoin(pmpatchJoin);
        Join j = new Join("Patch", "AffectedPatchStatus", new String[] { "PATCHID" }, new String[] { "PATCH_ID" }, Join.INNER_JOIN);
        selQuery.addJoin(j);
        j = new Join("AffectedPatchStatus", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        selQuery.addJoin(j);
        if (patchIds != null) {
            Criteria patchCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), patchIds, QueryConstants.IN);
            crit = crit.and(patchCrit);
        }
        selQuery.setCriteria(crit);
        selQuery.setDistinct(true);
        return selQuery;
    }

    /**
     * Merges one pass's grouped counts into systemDataObject. The name of the dataset's third
     * column picks the target column, and each result row updates or creates the BOAffSystemCount
     * row for its patch and office. Example: the scanned pass yields patch 5, office 9, count 10,
     * creating that row with SCANNED_SYSTEM 10. The installed pass then yields 5, 9, 7 and sets
     * INSTALLED_SYSTEM to 7 on the same row.
     */
    private DataObject updateCustomerAffectedSystemCount(DataObject systemDataObject, DataSet dataSet, String tableName) {
        String sourceMethod = "updateCustomerAffectedSystemCount";
        Row patchRow = null;
        Row systemRow = null;
        Long patchID  = null;
        Long boID = null;
        Integer systemCount = 0;

        try {
            // A null DataObject is replaced by an empty one, so a first pass can start from
            // nothing.
            if (systemDataObject == null) {
                systemDataObject = SyMUtil.getPersistence().constructDataObject();
            }
            if (dataSet != null) {
                // Column 1 holds the customer and is not read. The target column name comes from
                // the alias of column 3.
                String columnName = dataSet.getColumnName(3);
                while (dataSet.next()) {
                    patchID = dataSet.getLong(2);
                    systemCount = dataSet.getInt(3);
                    boID = dataSet.getLong(4);
                    if (patchID != null) {
                        patchRow = new Row("BOAffSystemCount");
                        patchRow.set("PATCH_ID", patchID);                        
                        patchRow.set("BRANCH_OFFICE_ID", boID);
                        // Looked up by the patch and office values set on patchRow, so a later
                        // pass finds the row that an earlier pass added.
                        systemRow = systemDataObject.getRow(tableName, patchRow);
                        if (systemRow == null) {
                            systemRow = patchRow;
                            systemRow.set(columnName, systemCount);
                            systemDataObject.addRow(systemRow);
                        } else {
                            systemRow.set(columnName, systemCount);
                            systemDataObject.updateRow(systemRow);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        }
        return systemDataObject;
    }

    /**
     * For each office, splits the freshly written BOAffSystemCount rows into missing patches
     * (scanned differs from installed) and installed patches (equal counts). It then rewrites the
     * office's BOAffPatchStatus rows from those two sets.
     */
    private void updateAffectedPatchStatus(Long[] boIDs) {
        String sourceMethod = "updateAffectedPatchStatus";
        try {
            for(Long boID: boIDs){
                 HashSet<Long> missingPatches = getBOAffPatchesByStatus(boID, 202);
                 HashSet<Long> installedPatches = getBOAffPatchesByStatus(boID, 201);
                 addOrUpdateBOAffPatchStatus(boID, missingPatches, installedPatches);
            }
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        }
    }

    /**
     * Builds one empty BOPatchReports row per office in memory and lets the three fillers set
     * columns on those rows. All rows are persisted together at the end. An office absent from a
     * filler's query result keeps that filler's columns unset.
     */
    public void updatePatchReports(Long[] boID) {
        String sourceMethod = "updatePatchReports";
        try {
            DataObject patchReportDO = SyMUtil.getPersistence()
                    .constructDataObject();
            HashMap detailsMap = new HashMap();
            
            Row patchRepRow = null;
            detailsMap.put("TABLE_NAME", "BOPatchReports");
            detailsMap.put("BO_ID", boID);
            
            for (int i = 0; i < boID.length; i++) {
                patchRepRow = new Row("BOPatchReports");
                patchRepRow.set("BRANCH_OFFICE_ID", boID[i]);
                patchReportDO.addRow(patchRepRow);
            }
            // Must run first. Besides filling TOTAL_SYSTEMS, it deletes the offices' stored report
            // rows, so the final update writes the in-memory rows in their place.
            updateManagedComputersCount(patchReportDO, detailsMap);
            updateResourceHealthCount(patchReportDO, detailsMap);
            updateAffectedPatchCount(patchReportDO, detailsMap);
            SyMLogger.info(LOGGER, SOURCE_CLASS, SOURCE_CLASS,
                    "updatePatchReports : DO "+ patchReportDO);
            SyMUtil.getPersistence().update(patchReportDO);
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        }
    }

    /**
     * Counts distinct managed computers per office into TOTAL_SYSTEMS. The query has no office
     * filter, so it returns counts for every office the scope criteria allow. updatePatchReportRow
     * only touches rows present in patchReportDO, so counts for other offices are dropped.
     */
    public void updateManagedComputersCount(DataObject patchReportDO,
            HashMap detailsMap) {
        String sourceMethod = "updateManagedComputersCount";
        synchronized (MANAGED_COMP_COUNT_LOCK) {
            String tableName = detailsMap.get("TABLE_NAME").toString();
            Long[] boID = (Long[]) detailsMap.get("BO_ID");
            Criteria deleteCriteria = new Criteria(Column.getColumn("BOPatchReports", "BRANCH_OFFICE_ID"), 
                    boID, QueryConstants.IN);
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            Join resourceJoin = new Join("Resource", "ManagedComputer",
                    new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                    Join.INNER_JOIN);

            query.addJoin(resourceJoin);
            Join computerJoin = new Join("Resource", "Computer", new String[] { "RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);

            query.addJoin(computerJoin);
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" },
                    new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN);

            query.addJoin(osFamilyJoin);
            Join branchOfficeJoin = new Join("Resource", "BranchMemberResourceRel",
                    new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                    Join.INNER_JOIN);
            query.addJoin(branchOfficeJoin);

            // SoMUtil's scope criteria limit the count, and setLinuxCriteria is applied to them
            // before they are set on the query.
            Criteria cri = SoMUtil.getInstance().getScopeCriteria();
            Column selectCol = new Column("Resource", "RESOURCE_ID").distinct().count();
            Column grpByCol1 = new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
            List list = new ArrayList();
            list.add(grpByCol1);
            query.addSelectColumn(grpByCol1);
            query.addSelectColumn(selectCol);
            GroupByClause grp = new GroupByClause(list);
            query.setGroupByClause(grp);
            query.setCriteria(PatchUtil.getInstance().setLinuxCriteria(cri));
            // The stored report rows for these offices are deleted before the counts are read.
            // removeOldData logs a failure and continues.
            removeOldData(tableName, deleteCriteria);
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            try {
                relapi.getSelectSQL(query);
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                SyMLogger.debug(LOGGER, SOURCE_CLASS, "updateManagedComputersCount",
                        "CustomerPatchReportHandler : updateManagedComputersCount : query  : "
                                + relapi.getSelectSQL(query));
                while (ds.next()) {
                    HashMap arrgMap = new HashMap();
                    HashMap colList = new HashMap();
                    Criteria crit = null;
                    String columnName = "TOTAL_SYSTEMS";
                    // Column 1 is the office and column 2 the count, matching the select order
                    // above.
                    Long boId = (Long) ds.getValue(1);
                    Integer count = (Integer) ds.getValue(2);
                    crit = new Criteria(Column.getColumn("BOPatchReports",
                            "BRANCH_OFFICE_ID"), boId, QueryConstants.EQUAL);
                    colList.put(columnName, count);
                    arrgMap.put("COLUMN_LIST", colList);
                    arrgMap.put("TABLE_NAME", tableName);
                    arrgMap.put("CRITERIA", crit);
                    updatePatchReportRow(patchReportDO, arrgMap);
                }
            } catch (Exception e) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
            } finally {
                try {
                    if (ds != null) {
                        ds.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception e) {
                    SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
                }
            }
        }
    }

    /**
     * Counts distinct computers per office and health status into the four health columns of each
     * office's report row. The criteria first set with only the office filter is replaced below by
     * the scope criteria ANDed with that filter.
     */
    public void updateResourceHealthCount(DataObject patchReportDO, HashMap detailsMap) {
        String sourceMethod = "updateResourceHealthCount";
        synchronized (HEALTH_CALC_LOCK) {
            String tableName = detailsMap.get("TABLE_NAME").toString();
            Long[] boIDs = (Long[]) detailsMap.get("BO_ID");
            Long[] custID = (Long[]) detailsMap.get("CUST_ID");
            Connection conn = null;
            DataSet ds = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            Join resourceJoin1 = new Join("ManagedComputer", "PMResHealthStatus", 
                    new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            Join resourceJoin2 = new Join("ManagedComputer", "Resource",
                    new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                    Join.INNER_JOIN);
            
            query.addJoin(resourceJoin1);
            query.addJoin(resourceJoin2);
            Join computerJoin = new Join("Resource", "Computer", new String[] {
                    "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                    Join.INNER_JOIN);
            query.addJoin(computerJoin);

            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[] {
                    "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" },
                    Join.LEFT_JOIN);
            query.addJoin(osFamilyJoin);
            Join branchOfficeJoin = new Join("Resource", "BranchMemberResourceRel",
                    new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                    Join.INNER_JOIN);
            query.addJoin(branchOfficeJoin);

            Criteria boCrit = new Criteria(Column.getColumn("BranchMemberResourceRel",
                    "BRANCH_OFFICE_ID"), boIDs, QueryConstants.IN);
            query.setCriteria(boCrit);
            Criteria cri = SoMUtil.getInstance().getScopeCriteria();
            cri = cri.and(boCrit);
            Column selectCol = new Column("PMResHealthStatus", "RESOURCE_ID").distinct().count();
            Column grpByCol1 = new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
            Column grpByCol2 = new Column("PMResHealthStatus", "HEALTH_STATUS");

            List list = new ArrayList();
            list.add(grpByCol1);
            list.add(grpByCol2);
            query.addSelectColumn(grpByCol1);
            query.addSelectColumn(grpByCol2);
            query.addSelectColumn(selectCol);
            GroupByClause grp = new GroupByClause(list);
            query.setGroupByClause(grp);
            query.setCriteria(PatchUtil.getInstance().setLinuxCriteria(cri));
            RelationalAPI relapi = RelationalAPI.getInstance();
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                SyMLogger.debug(LOGGER, SOURCE_CLASS, sourceMethod,
                        "updateResourceHealthCount : query : " + relapi.getSelectSQL(query));

                while (ds.next()) {
                    HashMap arrgMap = new HashMap();
                    HashMap colList = new HashMap();
                    Long techid = null;
                    Criteria crit = null;
                    String columnName = null;
                    Long boId = (Long) ds.getValue(1);
                    Integer healthStatus = (Integer) ds.getValue(2);
                    Integer count = (Integer) ds.getValue(3);
                    crit = new Criteria(Column.getColumn("BOPatchReports", "BRANCH_OFFICE_ID"), boId, QueryConstants.EQUAL);
                    HashMap columnList = new HashMap();
                    // HEALTH_STATUS values 0 to 3 select the target column. For example, office 9
                    // with status 2 and count 4 sets MODERATE_VULNERABLE_COUNT to 4 on office 9's
                    // row.
                    columnList.put(0, "UNKNOWN_COUNT");
                    columnList.put(1, "HEALTHY_COUNT");
                    columnList.put(2, "MODERATE_VULNERABLE_COUNT");
                    columnList.put(3, "HIGHLY_VULNERABLE_COUNT");
                    columnName = (columnList.get(healthStatus)).toString();
                    if (columnName != null) {
                        colList.put(columnName, count);
                    }
                    arrgMap.put("COLUMN_LIST", colList);
                    arrgMap.put("TABLE_NAME", tableName);
                    arrgMap.put("CRITERIA", crit);
                    updatePatchReportRow(patchReportDO, arrgMap);
                }
            } catch (Exception e) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
            } finally {
                try {
                    if (ds != null) {
                        ds.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception e) {
                    SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
                }
            }
        }
    }

    /**
     * Reads each office's BOAffPatchStatus rows once and counts them in memory by status:
     * installed, missing plus partially installed, and status 204. It writes the three counts,
     * their sum as APPLICABLE_PATCHES, and one timestamp. Example: 12 installed, 5 missing and 2
     * with status 204 give APPLICABLE_PATCHES 19.
     */
    public void updateAffectedPatchCount(DataObject patchReportDO, HashMap detailsMap) {
        String sourceMethod = "updateAffectedPatchCount";
        try {
            synchronized (PATCH_COUNT_LOCK) {
                String tableName = detailsMap.get("TABLE_NAME").toString();
                Long[] boID = (Long[]) detailsMap.get("BO_ID");
                HashMap arrgMap = new HashMap();
                HashMap colList = new HashMap();
                Criteria cri = null;
                Criteria reportCriteria = null;
                DataObject dataObject = null;
                Persistence persistence = SyMUtil.getPersistence();
                // Captured once, so every office in this call gets the same REPORT_GENERATED_ON
                // value.
                String patch_summary_start_time = String.valueOf(System.currentTimeMillis());
                arrgMap.put("TABLE_NAME", tableName);
                // colList and arrgMap are reused across offices. Every key is written again in
                // each iteration and applied at once by updatePatchReportRow, so no value from the
                // previous office remains.
                for (int i = 0; i < boID.length; i++) {
                    int affectedPatches = 0;
                    cri = new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"), boID[i], QueryConstants.EQUAL);
                    dataObject = persistence.get("BOAffPatchStatus", cri);
                    Criteria criteria = new Criteria(Column.getColumn(
                            "BOAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED,
                            QueryConstants.EQUAL);
                    // Filters the rows already loaded for this office, so each count needs no
                    // further database read.
                    Iterator itr = dataObject.getRows("BOAffPatchStatus", criteria);
                    Integer size = DBUtil.getIteratorSize(itr);
                    colList.put("INSTALLED_PATCHES", size);
                    affectedPatches += size.intValue();

                    criteria = new Criteria(Column
                            .getColumn("BOAffPatchStatus", "STATUS_ID"),
                            StatusConstants.PATCH_MISSING, QueryConstants.EQUAL);
                    criteria = criteria.or(new Criteria(Column.getColumn("BOAffPatchStatus", "STATUS_ID"),
                            StatusConstants.PATCH_PARTIALLY_INSTALLED, QueryConstants.EQUAL));
                    itr = dataObject.getRows("BOAffPatchStatus", criteria);
                    size = DBUtil.getIteratorSize(itr);
                    colList.put("MISSING_PATCHES", size);
                    affectedPatches += size.intValue();

                    criteria = new Criteria(Column.getColumn("BOAffPatchStatus", "STATUS_ID"),
                            204, QueryConstants.EQUAL);
                    itr = dataObject.getRows("BOAffPatchStatus", criteria);
                    size = DBUtil.getIteratorSize(itr);
                    colList.put("UNKNOWN_PATCHES", size);
                    affectedPatches += size.intValue();
                    colList.put("APPLICABLE_PATCHES", affectedPatches);
                    colList.put("REPORT_GENERATED_ON", Long.parseLong(patch_summary_start_time));
                    
                    reportCriteria = new Criteria(Column.getColumn("BOPatchReports", "BRANCH_OFFICE_ID"), boID[i], QueryConstants.EQUAL);
                    arrgMap.put("COLUMN_LIST", colList);
                    arrgMap.put("CRITERIA", reportCriteria);
                    updatePatchReportRow(patchReportDO, arrgMap);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        }
    }

    /**
     * Sets each listed column on the row of tableName that matches the criteria. When
     * patchReportDO has no such row, the values are dropped without error.
     */
    private void updatePatchReportRow(DataObject patchReportDO, HashMap arrMap)
            throws Exception {
        Criteria cri = (Criteria) arrMap.get("CRITERIA");
        String tableName = (String) arrMap.get("TABLE_NAME");
        HashMap colList = (HashMap) arrMap.get("COLUMN_LIST");
        Iterator itrMap = colList.entrySet().iterator();
        while (itrMap.hasNext()) {
            Map.Entry colMap = (Map.Entry) itrMap.next();
            String colName = (String) colMap.getKey();
            Object colValue = colMap.getValue();

            Row res = patchReportDO.getRow(tableName, cri);
            if (res != null) {
                res.set(colName, colValue);
                patchReportDO.updateRow(res);
            }
           
        }
    }
    
    /**
     * Finds a technician whose summary can stand in for the office. First it collects the distinct
     * technicians mapped to the office that have TechAffPatchStatus rows; the inner join drops
     * those without. Of these it picks a technician whose mapping count is exactly 1. It returns
     * the first such technician the database gives, or null when none qualifies or a query fails.
     */
    public Long getClonableTechIDForBOID(Long boID){
        String sourceMethod = "getClonableTechIDForBOID";
        Long techID = null;
        Connection conn = null;
        DataSet ds = null;
        try {
           ArrayList<Long> techIds = new ArrayList<Long>();
           SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UserRemoteOfficeMapping"));
           Join join = new Join("UserRemoteOfficeMapping", "TechAffPatchStatus", new String[] {"LOGIN_ID"}, new String[] {"TECH_ID"}, Join.INNER_JOIN);
           selectQuery.addJoin(join);
           Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping","BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL);
           selectQuery.setCriteria(criteria);
           Column selColumn = new Column("UserRemoteOfficeMapping", "LOGIN_ID");
           selColumn = selColumn.distinct();
           selectQuery.addSelectColumn(selColumn);
           conn = RelationalAPI.getInstance().getConnection();
           ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            while(ds.next()){
               techIds.add((Long)ds.getValue(1));
            }
            
            if (ds != null) {
                ds.close();
            }
            conn.close();

            // Groups the mappings of the collected technicians by technician and keeps groups with
            // one office. Since each candidate is mapped to this office, a count of 1 means this
            // office is its only one.
            if (techIds != null && techIds.size() > 0) {
               selectQuery = new SelectQueryImpl(Table.getTable("UserRemoteOfficeMapping"));
               selectQuery.setCriteria(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), techIds.toArray(), QueryConstants.EQUAL));
               selColumn = new Column("UserRemoteOfficeMapping", "LOGIN_ID");
               selectQuery.addSelectColumn(selColumn);
               Column boCount = new Column("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID");
               boCount = boCount.count();
               Criteria countCrit = new Criteria(boCount, 1, QueryConstants.EQUAL);
               Column groupByCol = Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID");
               List groupColList = new ArrayList();
               groupColList.add(groupByCol);
               GroupByClause groupByClause = new GroupByClause(groupColList, countCrit);
               selectQuery.setGroupByClause(groupByClause);
               conn = RelationalAPI.getInstance().getConnection();
               ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);

               // Only the first qualifying row is used.
               if(ds.next()){
                   techID = (Long) ds.getValue("LOGIN_ID");
               }
           }                    
            
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
            }
        }
        return techID;
    }
    
    /**
     * True when the technician has exactly one office mapping. This is tested with a GROUP BY on
     * LOGIN_ID whose grouping condition requires a count of 1 and this technician. Any exception
     * gives false, which sends addTechForBOSummary down the calculated path.
     */
    public boolean isCloneableTechForBO(Long techID){
        Connection conn = null;
        DataSet ds = null;
        try {
           SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UserRemoteOfficeMapping"));
           Column techCol = Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID");
           selectQuery.addSelectColumn(techCol);
           Column boCount = new Column("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID");
           boCount = boCount.count();
           Criteria countCrit = new Criteria(boCount, 1, QueryConstants.EQUAL);
           Criteria techCrit = new Criteria(techCol, techID, QueryConstants.EQUAL);
           List groupColList = new ArrayList();
           groupColList.add(techCol);
           GroupByClause groupByClause = new GroupByClause(groupColList, countCrit.and(techCrit));
           selectQuery.setGroupByClause(groupByClause);
           conn = RelationalAPI.getInstance().getConnection();
           ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
           if(ds.next()){
               techID = (Long) ds.getValue("LOGIN_ID");
               return true;
           }
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, "isCloneableTechForBO", "Exception in isCloneableTechForBO", e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, "isCloneableTechForBO", "Exception in isCloneableTechForBO", e);
            }
        }
        return false;
    }
    
    /**
     * Builds a full single-office summary from a technician. It copies the counts, status and
     * reports, then runs the same follow-up steps that updateBOPatchSummary runs for queued
     * offices. Removing the request row is left to the caller.
     */
    public void copyBOSummaryForTech(Long techID, Long boID) {
        try {
            SyMLogger.info(LOGGER, SOURCE_CLASS, "copyBOSummaryForTech", "Cloning BO Summary for Tech: "+techID + ",BO: "+boID);
            cloneTechSummaryToBO(techID, boID);
            SyMLogger.info(LOGGER, SOURCE_CLASS, "copyBOSummaryForTech", "Failure Status Cleanup for BO: "+boID);
            cleanupFailureStatus(boID);
            SyMLogger.info(LOGGER, SOURCE_CLASS, "copyBOSummaryForTech", "Update BoToLang for BO: " +boID);
            ArrayList<Long> langChangedBOID = updateBOToLanguageRel(new Long[]{boID});
            if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                SyMLogger.info(LOGGER, SOURCE_CLASS, "copyBOSummaryForTech", "Generating XMLs for BO: " +boID);
                generateBranchPatchesXML(new Long[]{boID});
                generateBranchLanguagesXML(langChangedBOID);
                SyMLogger.info(LOGGER, SOURCE_CLASS, "copyBOSummaryForTech", "Generated XMLs for BO: " +boID);
            }
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, "copyBOSummaryForTech", "Exception in copyBOSummaryForTech", e);
        }
    }
    
    /**
     * Copies a technician's summary tables onto an office. TechAffSystemCount rows become
     * BOAffSystemCount rows. The technician's missing (including partially installed) and
     * installed patches become BOAffPatchStatus rows. TechnicianPatchReports rows become
     * BOPatchReports rows. The office's count and report rows are deleted only when the technician
     * has source rows, so with none the office keeps its old counts and reports.
     */
    public void cloneTechSummaryToBO(Long techID, Long boID){
        String sourceMethod = "cloneTechSummaryToBO";
        try {
            Criteria sysCountTechCriteria  = new Criteria(Column.getColumn("TechAffSystemCount", "TECH_ID"), techID, QueryConstants.EQUAL);
            DataObject techSysCountDO = DataAccess.get("TechAffSystemCount", sysCountTechCriteria);
            if(techSysCountDO != null && !techSysCountDO.isEmpty()){
                DataObject boSysCountDO = new WritableDataObject();
                Criteria sysCountBOCriteria  = new Criteria(Column.getColumn("BOAffSystemCount", "BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL);
                DataAccess.delete("BOAffSystemCount", sysCountBOCriteria);
                Iterator iterator = techSysCountDO.getRows("TechAffSystemCount");
                int count = 0;
                while(iterator.hasNext()){
                    // Flushes when more than 1000 rows are pending, so each batch holds at most
                    // 1001 rows. The final partial batch is written after the loop.
                    if(count > 1000){
                        DataAccess.add(boSysCountDO);
                        boSysCountDO = new WritableDataObject();
                        count = 0;
                    }                   
                    Row techSysCountRow = (Row) iterator.next();
                    Row boSysCountRow = new Row("BOAffSystemCount");
                    boSysCountRow.set("PATCH_ID", techSysCountRow.get("PATCH_ID"));
                    boSysCountRow.set("BRANCH_OFFICE_ID", boID);
                    boSysCountRow.set("TOTAL_SYSTEM", techSysCountRow.get("TOTAL_SYSTEM"));
                    boSysCountRow.set("SCANNED_SYSTEM", techSysCountRow.get("SCANNED_SYSTEM"));
                    boSysCountRow.set("NOTSCANNED_SYSTEM", techSysCountRow.get("NOTSCANNED_SYSTEM"));
                    boSysCountRow.set("MISSING_SYSTEM", techSysCountRow.get("MISSING_SYSTEM"));
                    boSysCountRow.set("INSTALLED_SYSTEM", techSysCountRow.get("INSTALLED_SYSTEM"));
                    boSysCountRow.set("FAILED_SYSTEM", techSysCountRow.get("FAILED_SYSTEM"));
                    
                    boSysCountDO.addRow(boSysCountRow);
                    count++;
                }
                DataAccess.add(boSysCountDO);
            }
            // 202 selects the technician's rows with that status or PATCH_PARTIALLY_INSTALLED. The
            // office status rows are rewritten even when the technician had no count rows.
            HashSet<Long> missingPatches = getTechAffPatchesByStatus(techID, 202);
            HashSet<Long> installedPatches = getTechAffPatchesByStatus(techID, 201);
            addOrUpdateBOAffPatchStatus(boID, missingPatches, installedPatches);
            
            DataObject boReportsDO = new WritableDataObject();
            Criteria reportsTechcriteria  = new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"), techID, QueryConstants.EQUAL);
            DataObject dataObject = DataAccess.get("TechnicianPatchReports", reportsTechcriteria);
            if(dataObject != null && !dataObject.isEmpty()){
                Criteria reportsBOCriteria  = new Criteria(Column.getColumn("BOPatchReports", "BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL);
                DataAccess.delete("BOPatchReports", reportsBOCriteria);
                Iterator iterator = dataObject.getRows("TechnicianPatchReports");
                while(iterator.hasNext()){
                    Row techRow = (Row) iterator.next();
                    Row boRow = new Row("BOPatchReports");
                    boRow.set("BRANCH_OFFICE_ID", boID);
                    boRow.set("SCANNED_SYSTEM_COUNT", techRow.get("SCANNED_SYSTEM_COUNT"));
                    boRow.set("UNSCANNED_SYSTEM_COUNT", techRow.get("UNSCANNED_SYSTEM_COUNT"));
                    boRow.set("SCAN_SUCCESS_COUNT", techRow.get("SCAN_SUCCESS_COUNT"));
                    boRow.set("SCAN_FAILURE_COUNT", techRow.get("SCAN_FAILURE_COUNT"));
                    boRow.set("TOTAL_SYSTEMS", techRow.get("TOTAL_SYSTEMS"));
                    boRow.set("APPLICABLE_PATCHES", techRow.get("APPLICABLE_PATCHES"));
                    boRow.set("INSTALLED_PATCHES", techRow.get("INSTALLED_PATCHES"));
                    boRow.set("MISSING_PATCHES", techRow.get("MISSING_PATCHES"));
                    boRow.set("UNKNOWN_PATCHES", techRow.get("UNKNOWN_PATCHES"));
                    boRow.set("MODERATE_VULNERABLE_COUNT", techRow.get("MODERATE_VULNERABLE_COUNT"));
                    boRow.set("HIGHLY_VULNERABLE_COUNT", techRow.get("HIGHLY_VULNERABLE_COUNT"));
                    boRow.set("HEALTHY_COUNT", techRow.get("HEALTHY_COUNT"));
                    boRow.set("UNKNOWN_COUNT", techRow.get("UNKNOWN_COUNT"));
                    boRow.set("REPORT_GENERATED_ON", techRow.get("REPORT_GENERATED_ON"));
                    
                    boReportsDO.addRow(boRow);
                }
                DataAccess.add(boReportsDO);
            }
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        }
    }
    
    /**
     * Returns the distinct offices that contain any of the given resources. With applyDSOnlyCrit
     * true, only offices with HAS_MASTERAGENT true are kept. A failed query is logged and yields
     * the offices read so far.
     */
    public HashSet<Long> getRemoteOfficeArrayForResources(Long[] resIDs,
            Boolean applyDSOnlyCrit) {
        String sourceMethod = "cloneTechSummaryToBO";
        Connection conn = null;
        DataSet ds = null;
        HashSet<Long> boIDSet = new HashSet<Long>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table
                    .getTable("BranchOfficeDetails"));
            selectQuery.addJoin(new Join("BranchOfficeDetails",
                    "BranchMemberResourceRel",
                    new String[] { "BRANCH_OFFICE_ID" },
                    new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
            Column column = new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID");
            column = column.distinct();
            Criteria criteria = new Criteria(Column.getColumn(
                    "BranchMemberResourceRel", "RESOURCE_ID"), resIDs,
                    QueryConstants.IN);
            if (applyDSOnlyCrit) {
                criteria = criteria
                        .and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"),
                                        Boolean.TRUE, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(column);
            
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            while (ds.next()) {
                boIDSet.add((Long) ds.getValue(1));
            }
        } catch (Exception e) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+sourceMethod, e);
            }
        }
        return boIDSet;
    }
    
    
    /**
     * Computes download summaries for the given technicians and customers. A technician whose
     * office set equals that of a technician already computed in this call gets a copy of that
     * technician's rows instead of a new calculation. Example: technicians 11 and 12 both cover
     * offices 3 and 4, so 11 is computed and 12 is cloned from it. Customers follow: each customer
     * in MSP mode, otherwise the default customer, whose rows are then copied to the users of the
     * All_Managed_Computer role.
     */
    private void updateBOPatchDownloadSummary(HashSet<Long> techIDSet,
            HashSet<Long> custIDSet, Long[] patchArray) throws Exception {
        String sourceMethod = "updateBOPatchDownloadSummary";

        SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod,
                "updateBOPatchDownloadSummary called for techIDs : " + techIDSet
                        + " | custIDSet : " + custIDSet + " | patchArray : "
                        + Arrays.toString(patchArray));
        // Technicians already handled in this call, with their office sets. It is local, so no
        // rows are reused across calls.
        HashMap<Long, HashSet<Long>> calcTechs = new HashMap<Long, HashSet<Long>>();

        for (Long techID : techIDSet) {
            // Technician rows are always computed under the default customer ID.
            Long custID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (!calcTechs.containsKey(techID)) {
                boolean cloned=false;
                HashSet<Long> boIDSet = this.techIDBOMap.get(techID);
                
                for(Map.Entry<Long, HashSet<Long>> techBO: calcTechs.entrySet()){
                    // HashSet.equals compares contents, so two technicians match only when they
                    // cover exactly the same offices.
                    if(techBO.getValue().equals(boIDSet)){
                        cloneTechBODownloadSummary(techID, techBO.getKey(), patchArray);
                        cloned = true;
                        break;
                    }                    
                }
                if(!cloned){
                    updateTechBODownloadSummary(techID, custID,
                            boIDSet.toArray(new Long[boIDSet.size()]),
                            patchArray);
                }
                // Recorded after computing or cloning, so later technicians in this call can be
                // cloned from this one.
                calcTechs.put(techID, boIDSet);
            }
        }
        if (this.isMSP) {
            for (Long custID : custIDSet) {
                updateCustomerBODownloadSummary(custID, patchArray);
            }
        } else {
            updateCustomerBODownloadSummary(defaultCustomerID, patchArray);
            // The users returned for this role receive a copy of the default customer's rows.
            ArrayList adminArray = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
            //Update the TechBODownloadSummary for the admin technician
            copyCustomerDownloadSummaryToTech(defaultCustomerID, adminArray);
        }
    }

    /**
     * Two passes: first the summary queues with patchIDArray, then the download queues with the
     * patches collected for them. After a full refresh (patchIDArray null), the first pass's
     * technicians and customers are removed from the download queues, since their rows already
     * cover every patch. Example: the first pass handles technician 11 with null patches while the
     * download queue holds 11 and 12, so the second pass only handles 12.
     */
    private void updateBOPatchDownloadSummary() throws Exception {
        if(!toCalcTechIDSet.isEmpty() || !toCalcCustIDSet.isEmpty()){
            updateBOPatchDownloadSummary(toCalcTechIDSet, toCalcCustIDSet, patchIDArray);
            if(patchIDArray == null){//If patchIDs is null, Refreshing all PatchSummary. So remove the calculated techIds and CustIds.
                toCalcDownloadTechIDSet.removeAll(toCalcTechIDSet);
                toCalcDownloadCustIDSet.removeAll(toCalcCustIDSet);
            }            
        }
        if(!toCalcDownloadTechIDSet.isEmpty() || !toCalcDownloadCustIDSet.isEmpty() || !toCalcDownloadPatchIDSet.isEmpty()){//Update the rest of the queue with the mentioned patches.
            Long[] patchArray = toCalcDownloadPatchIDSet.toArray(new Long[toCalcDownloadPatchIDSet.size()]);
            updateBOPatchDownloadSummary(toCalcDownloadTechIDSet, toCalcDownloadCustIDSet, patchArray);
        }
    }

    /**
     * Only the customer's offices with HAS_MASTERAGENT true are counted.
     */
    private void updateCustomerBODownloadSummary(Long custID,
                Long[] patchIDs) throws Exception {
        HashSet<Long> boIDSet = getBOIDForCustomers(new Long[]{custID}, Boolean.TRUE);
        Long[] boIds = boIDSet.toArray(new Long[boIDSet.size()]);
        updateCustBODownloadSummary(custID, boIds, patchIDs);
    }

    /**
     * Copies the customer's per-patch rows to each technician. A matching TechBODownloadSummary
     * row in the clone of existingTechDO is updated; otherwise a new row is added. Rows of these
     * technicians for patches the customer no longer has are then deleted, and the whole clone is
     * persisted.
     */
    private void addOrUpdateTechDownloadSummary(DataObject customerDO,
            DataObject existingTechDO, ArrayList techList) throws Exception {
        Iterator iter = customerDO.getRows("PatchBODownloadSummary");
        ArrayList newPatchList = new ArrayList();
        DataObject tobeUpdateDO = (DataObject) existingTechDO.clone();
        while (iter.hasNext()) {
            Row custRow = (Row) iter.next();
            for (Object techID : techList){       
                Long customerID = (Long) custRow.get("CUSTOMER_ID");
                Long patchID = (Long) custRow.get("PATCH_ID");
                // Each patch is added once per technician, so the list holds duplicates. The
                // NOT_IN below gives the same result either way.
                newPatchList.add(patchID);
                Criteria existsCrit = new Criteria(
                        Column.getColumn("TechBODownloadSummary", "TECH_ID"),
                        techID, QueryConstants.EQUAL);
                existsCrit = existsCrit.and(new Criteria(Column.getColumn(
                        "TechBODownloadSummary", "CUSTOMER_ID"), customerID,
                        QueryConstants.EQUAL));
                existsCrit = existsCrit.and(new Criteria(Column.getColumn(
                        "TechBODownloadSummary", "PATCH_ID"), patchID,
                        QueryConstants.EQUAL));
                Row existingRow = tobeUpdateDO.getRow(
                        "TechBODownloadSummary", existsCrit);
                if (existingRow != null) {
                    existingRow.set("TECH_ID", techID);
                    existingRow.set("CUSTOMER_ID", customerID);
                    existingRow.set("PATCH_ID", patchID);
                    existingRow.set("BO_TOTAL_COUNT",
                            custRow.get("BO_TOTAL_COUNT"));
                    existingRow.set("BO_SUCCESS_COUNT",
                            custRow.get("BO_SUCCESS_COUNT"));
                    existingRow.set("BO_FAILURE_COUNT",
                            custRow.get("BO_FAILURE_COUNT"));
                    existingRow.set("BO_YETTODOWNLOAD_COUNT",
                            custRow.get("BO_YETTODOWNLOAD_COUNT"));
                    tobeUpdateDO.updateRow(existingRow);
                } else {
                    Row techRow = new Row("TechBODownloadSummary");
                    techRow.set("TECH_ID", techID);
                    techRow.set("CUSTOMER_ID", customerID);
                    techRow.set("PATCH_ID", patchID);
                    techRow.set("BO_TOTAL_COUNT", custRow.get("BO_TOTAL_COUNT"));
                    techRow.set("BO_SUCCESS_COUNT", custRow.get("BO_SUCCESS_COUNT"));
                    techRow.set("BO_FAILURE_COUNT", custRow.get("BO_FAILURE_COUNT"));
                    techRow.set("BO_YETTODOWNLOAD_COUNT", custRow.get("BO_YETTODOWNLOAD_COUNT"));
                    tobeUpdateDO.addRow(techRow);
                }
            }
        }
        // Limited to the given technicians, so rows of other technicians are kept.
        Criteria deleteCriteria = new Criteria(Column.getColumn("TechBODownloadSummary", "PATCH_ID"),
                newPatchList.toArray(), QueryConstants.NOT_IN);
        deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("TechBODownloadSummary", "TECH_ID"), 
                techList.toArray(), QueryConstants.IN));
        SyMLogger.info(LOGGER, SOURCE_CLASS, "addOrUpdateTechDownloadSummary", "addOrUpdateTechDownloadSummary: Before delete! "+deleteCriteria.toString());
        tobeUpdateDO.deleteRows("TechBODownloadSummary", deleteCriteria);
        SyMLogger.info(LOGGER, SOURCE_CLASS, "addOrUpdateTechDownloadSummary", "addOrUpdateTechDownloadSummary: DO before Add or Update!");
        SyMLogger.debug(LOGGER, SOURCE_CLASS, "addOrUpdateTechDownloadSummary", tobeUpdateDO.toString());
        SyMUtil.getPersistence().update(tobeUpdateDO);
    }

    /**
     * Does nothing when the customer has no PatchBODownloadSummary rows. Otherwise it loads the
     * technicians' existing rows for that customer and passes both to
     * addOrUpdateTechDownloadSummary.
     */
    private void copyCustomerDownloadSummaryToTech(Long customerID, ArrayList techArray) throws Exception{
        String sourceMethod = "copyCustomerDownloadSummaryToTech";
        DataObject custDO = DBUtil.getDataObjectFromDB("PatchBODownloadSummary", "CUSTOMER_ID", customerID);
        if(custDO != null && !custDO.isEmpty()){
            Criteria criteria = new Criteria(Column.getColumn("TechBODownloadSummary", "TECH_ID"),
                    techArray.toArray(), QueryConstants.IN);
            criteria = criteria.and(new Criteria(Column.getColumn("TechBODownloadSummary", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            DataObject existingDObj = SyMUtil.getPersistence().get("TechBODownloadSummary", criteria);
            SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod, "Going to add/update data!");
            addOrUpdateTechDownloadSummary(custDO, existingDObj,techArray);
        }
    }

    /**
     * Copies calcTechID's TechBODownloadSummary rows to techID, limited to patchIDArray when it is
     * given. Each source row is retagged with techID and either updates techID's matching row or
     * is added. With patchIDArray null the copy is complete, so techID's rows for patches the
     * source lacks are deleted. Nothing happens when the source technician has no rows.
     */
    private void cloneTechBODownloadSummary(Long techID, Long calcTechID,
            Long[] patchIDArray) throws Exception {
        Criteria patchIDCriteria = new Criteria(Column.getColumn("TechBODownloadSummary", "PATCH_ID"),
                patchIDArray, QueryConstants.IN);
        Criteria calcTechCriteria = new Criteria(Column.getColumn("TechBODownloadSummary", "TECH_ID"),
                calcTechID, QueryConstants.EQUAL);
        if (patchIDArray != null) {
            calcTechCriteria = calcTechCriteria.and(patchIDCriteria);
        }
        DataObject toCloneDO = DataAccess.get("TechBODownloadSummary", calcTechCriteria);
        if(toCloneDO != null && !toCloneDO.isEmpty()){
            Criteria techCriteria = new Criteria(Column.getColumn("TechBODownloadSummary", "TECH_ID"),
                    techID, QueryConstants.EQUAL);            
            if (patchIDArray != null) {
                techCriteria = techCriteria.and(patchIDCriteria);
            }
            DataObject existingDO = SyMUtil.getPersistence().get("TechBODownloadSummary", 
                    techCriteria);
            DataObject toUpdateDO  = (DataObject) existingDO.clone();
            ArrayList newPatchList = new ArrayList();
            Iterator iter = toCloneDO.getRows("TechBODownloadSummary");
            while(iter.hasNext()){
                Row toCloneRow = (Row) iter.next();
                // Setting TECH_ID on the source row lets it serve as the lookup key for the target
                // technician's row below.
                toCloneRow.set("TECH_ID", techID);
                Row newRow = new Row("TechBODownloadSummary");
                newRow.setAll(toCloneRow.getValues());
                newPatchList.add(toCloneRow.get("PATCH_ID"));
                Row existingRow = toUpdateDO.getRow("TechBODownloadSummary", toCloneRow);
                if(existingRow != null){
                    toUpdateDO.updateRow(newRow);
                }else{
                    toUpdateDO.addRow(newRow);
                }
            }
            if(patchIDArray == null){//If PatchIDArray is null remove the old entries which are not present now
                Iterator existingIter = existingDO.getRows("TechBODownloadSummary");
                // Example: techID had patches 1, 2 and 3 and the source has 2, 3 and 4, so only
                // patch 1's row is deleted.
                Set existingPatchIDSet = DBUtil.getColumnValuesAsSet(existingIter, "PATCH_ID");
                existingPatchIDSet.removeAll(newPatchList);
                Criteria deleteCriteria = new Criteria(Column.getColumn("TechBODownloadSummary", "PATCH_ID"),
                        existingPatchIDSet.toArray(), QueryConstants.IN);
                deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("TechBODownloadSummary", "TECH_ID"), 
                        techID, QueryConstants.EQUAL));
                SyMLogger.info(LOGGER, SOURCE_CLASS,
                        "cloneTechBODownloadSummary",
                        "cloneTechBODownloadSummary: Before Delete! "+deleteCriteria.toString());
                toUpdateDO.deleteRows("TechBODownloadSummary", deleteCriteria);
            }
            SyMLogger.info(LOGGER, SOURCE_CLASS,
                    "cloneTechBODownloadSummary",
                    "cloneTechBODownloadSummary: Before Clone Update!");
            SyMLogger.debug(LOGGER, SOURCE_CLASS, "cloneTechBODownloadSummary", toUpdateDO.toString());
            SyMUtil.getPersistence().update(toUpdateDO);
       }
    }

    /**
     * Deletes the office's BODownloadStatus rows with status 223 for patches that need no download
     * any more. A failed patch keeps its rows while the office still misses it. If the office no
     * longer misses it, the rows stay while any parent patch from the dependency and
     * post-dependency lookups is still missing there. A patch that is neither missing nor has
     * parents loses its rows.
     */
    private void cleanupFailureStatus(Long boID) throws Exception {
        Criteria downloadFailedCriteria = new Criteria(Column.getColumn("BODownloadStatus", "STATUS_ID"),
                223, QueryConstants.EQUAL);
        Criteria criteria = new Criteria(Column.getColumn("BODownloadStatus", "BRANCH_OFFICE_ID"),
                boID, QueryConstants.EQUAL);
        criteria = criteria.and(downloadFailedCriteria);
        List failedPatchesList = DBUtil.getDistinctColumnValue("BODownloadStatus", "PATCHID", criteria);
        HashSet<Long> failedPatchesSet = new HashSet<Long>();
        for(Object patchID: failedPatchesList){
            // getDistinctColumnValue returns the values as strings, so each is parsed back into a
            // Long.
            failedPatchesSet.add(Long.valueOf((String) patchID));
        }
        for(Long patchID: failedPatchesSet){
            boolean deleteStatus = false;
            Criteria affBOIDCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"),
                    boID, QueryConstants.EQUAL);
            Criteria affMissingCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "STATUS_ID"),
                    StatusConstants.PATCH_MISSING, QueryConstants.EQUAL);
            Criteria affPatchCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "PATCH_ID"),
                    patchID, QueryConstants.EQUAL);            
            DataObject missDO = DataAccess.get("BOAffPatchStatus", 
                    affBOIDCriteria.and(affMissingCriteria).and(affPatchCriteria));
            if(missDO == null || missDO.isEmpty()){
                List parentList = EPMPatchUtil.getInstance().getActualPatchesForDependencyPatches(new Long[]{patchID});
                parentList.addAll(EPMPatchUtil.getInstance().getActualPatchesForPostDependencyPatches(new Long[]{patchID}));
                if(parentList != null && !parentList.isEmpty()){
                    Criteria patchCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "PATCH_ID"),
                            parentList.toArray(), QueryConstants.IN);
                    patchCriteria = patchCriteria.and(affBOIDCriteria).and(affMissingCriteria);
                    DataObject missingDO = DataAccess.get("BOAffPatchStatus", patchCriteria);
                    if(missingDO == null || missingDO.isEmpty()){
                        deleteStatus = true;
                    }
                }else{
                    deleteStatus = true;
                }
            }
            if(deleteStatus){
                Criteria deleteCriteria = new Criteria(Column.getColumn("BODownloadStatus", "PATCHID"), patchID, QueryConstants.EQUAL);
                deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("BODownloadStatus", "BRANCH_OFFICE_ID"),boID, QueryConstants.EQUAL));
                deleteCriteria = deleteCriteria.and(downloadFailedCriteria);
                DataAccess.delete("BODownloadStatus", deleteCriteria);
            }
        }
    }

    /**
     * Highest STATUS_ID among the office's BODownloadStatus rows for the patch, or null when there
     * are none. Example: rows with 221 and 223 give 223.
     */
    private Integer getDownloadStatus(Long patchID, Long boID) throws Exception{
        Integer downloadStatus = null;
        Criteria criteria = new Criteria(Column.getColumn("BODownloadStatus", "BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("BODownloadStatus", "PATCHID"),
                patchID, QueryConstants.EQUAL));
        DataObject statusDO = DataAccess.get("BODownloadStatus", criteria);
        if(statusDO != null && !statusDO.isEmpty()){
            Iterator iter = statusDO.getRows("BODownloadStatus");
            while(iter.hasNext()){
                Row statuRow = (Row) iter.next();
                Integer status = (Integer) statuRow.get("STATUS_ID");
                if(downloadStatus == null){
                    downloadStatus = status;
                }else{
                    if(status > downloadStatus){
                        downloadStatus = status;
                    }
                }
            }
        }
        return downloadStatus;
    }

    /**
     * Rebuilds the customer's PatchBODownloadSummary rows for the given patches over the given
     * offices, replacing the old rows for those patches. With patchIDs null, every patch in
     * BOAffPatchStatus for these offices is used.
     */
    private void updateCustBODownloadSummary(Long custID, Long[] boIds,
            Long[] patchIDs) throws Exception {
        String sourceMethod = "updateCustBODownloadSummary";
        Connection conn = null;
        DataSet ds = null;
        try {
            if (patchIDs == null) {// If patchIDs is null, take all the patches against the bos.
                HashSet<Long> patchIDSet = new HashSet<Long>();
                SelectQuery query = new SelectQueryImpl(Table.getTable("BOAffPatchStatus"));
                query.addSelectColumn(Column.getColumn("BOAffPatchStatus", "PATCH_ID"));
                query.setCriteria(new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"),boIds, QueryConstants.IN));
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null) {
                    while (ds.next()) {
                        patchIDSet.add((Long) ds.getValue(1));
                    }
                    ds.close();
                }
                conn.close();
                // The derived patch list also scopes the delete below, so only these patches' rows
                // are replaced.
                patchIDs = patchIDSet.toArray(new Long[patchIDSet.size()]);
            }
            DataObject custDO = new WritableDataObject();
            for (Long patchID : patchIDs) {
                HashSet<Long> missingBOSet = new HashSet<Long>();
                Criteria boAffCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "PATCH_ID"),
                        patchID, QueryConstants.EQUAL);
                boAffCriteria = boAffCriteria.and(new Criteria(Column.getColumn(
                        "BOAffPatchStatus", "STATUS_ID"),
                        StatusConstants.PATCH_MISSING, QueryConstants.EQUAL));
                boAffCriteria = boAffCriteria.and(new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"),
                        boIds, QueryConstants.IN));                
                // Offices where the patch is still missing. The values come back as strings and
                // are parsed back to Long.
                List missingList = DBUtil.getDistinctColumnValue("BOAffPatchStatus", "BRANCH_OFFICE_ID", boAffCriteria);
                for(Object boID: missingList){
                    missingBOSet.add(Long.valueOf((String) boID));
                }
                HashSet<Long> successBOSet = new HashSet<Long>();
                HashSet<Long> failedBOSet = new HashSet<Long>();
                // An office counts as success when its highest download status is 221 and as
                // failed when it is 223. Any other value, or no row, leaves it out of both.
                for(Long boID: boIds){
                    Integer downloadStatus = getDownloadStatus(patchID, boID);
                    if(downloadStatus != null){
                        if(downloadStatus == 221){
                            successBOSet.add(boID);
                        }else if(downloadStatus == 223){
                            failedBOSet.add(boID);
                        }
                    }
                }                 
                
                boolean isDependency = true;
                if(missingBOSet.size() > 0){
                    isDependency = false;
                }else{
                    List parentList = EPMPatchUtil.getInstance().getActualPatchesForDependencyPatches(new Long[]{patchID});
                    parentList.addAll(EPMPatchUtil.getInstance().getActualPatchesForPostDependencyPatches(new Long[]{patchID}));
                    if(parentList == null || parentList.isEmpty()){
                        isDependency = false;
                    }
                }
                // Example: missing offices {1, 2, 3}, success {2} and failed {4} give failed 1,
                // success 1 and yet-to-download 2 (offices 1 and 3). The failed and success counts
                // include offices that no longer miss the patch.
                int failedCount = failedBOSet.size();
                int successCount = successBOSet.size();
                missingBOSet.removeAll(failedBOSet);
                missingBOSet.removeAll(successBOSet);
                int ytaCount = missingBOSet.size();
                if(isDependency){
                    ytaCount = 0;
                }
                Row custRow = new Row("PatchBODownloadSummary");
                custRow.set("PATCH_ID", patchID);
                custRow.set("CUSTOMER_ID", custID);
                custRow.set("BO_SUCCESS_COUNT", successCount);
                custRow.set("BO_FAILURE_COUNT", failedCount);
                custRow.set("BO_YETTODOWNLOAD_COUNT", ytaCount);
                custDO.addRow(custRow);
            }
            // Old rows for exactly these patches are deleted before the new rows are added, so the
            // customer's rows for other patches stay.
            Criteria deleteCriteria = new Criteria(Column.getColumn("PatchBODownloadSummary", "CUSTOMER_ID"),
                    custID, QueryConstants.EQUAL);
            deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("PatchBODownloadSummary", "PATCH_ID"),
                    patchIDs, QueryConstants.IN));
            DataAccess.delete("PatchBODownloadSummary", deleteCriteria);
            DataAccess.add(custDO);
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                    "Exception in " + sourceMethod, ex);
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Same per-patch counting as updateCustBODownloadSummary. Here the results update or add the
     * technician's TechBODownloadSummary rows under custID, working on a clone of the existing
     * rows for those patches. Rows for other patches are neither deleted nor changed.
     */
    private void updateTechBODownloadSummary(Long techID, Long custID,
            Long[] boIds, Long[] patchIDs) throws Exception {
        String sourceMethod = "updateTechBODownloadSummary";
        Connection conn = null;
        DataSet ds = null;
        try {
            if (patchIDs == null) {// If patchIDs is null, take all the patches against the bos.
                HashSet<Long> patchIDSet = new HashSet<Long>();
                SelectQuery query = new SelectQueryImpl(Table.getTable("BOAffPatchStatus"));
                query.addSelectColumn(Column.getColumn("BOAffPatchStatus", "PATCH_ID"));
                query.setCriteria(new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"),boIds, QueryConstants.IN));
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null) {
                    while (ds.next()) {
                        patchIDSet.add((Long) ds.getValue(1));
                    }
                    ds.close();
                }
                conn.close();
                patchIDs = patchIDSet.toArray(new Long[patchIDSet.size()]);
            }
            Criteria existsCriteria = new Criteria(Column.getColumn("TechBODownloadSummary",
                    "CUSTOMER_ID"), custID, QueryConstants.EQUAL);
           existsCriteria = existsCriteria.and(new Criteria(Column.getColumn("TechBODownloadSummary", "TECH_ID"),
                   techID, QueryConstants.EQUAL));
           existsCriteria = existsCriteria.and(new Criteria(Column.getColumn("TechBODownloadSummary", "PATCH_ID"),
                patchIDs, QueryConstants.IN));           
           DataObject existingDO = SyMUtil.getPersistence().get("TechBODownloadSummary", existsCriteria);
           DataObject toUpdateDO  = (DataObject) existingDO.clone();
           for (Long patchID : patchIDs) {
               HashSet<Long> missingBOSet = new HashSet<Long>();
               Criteria boAffCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "PATCH_ID"),
                      patchID, QueryConstants.EQUAL);
               boAffCriteria = boAffCriteria.and(new Criteria(Column.getColumn("BOAffPatchStatus", "STATUS_ID"),
                      StatusConstants.PATCH_MISSING, QueryConstants.EQUAL));
               boAffCriteria = boAffCriteria.and(new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"),
                      boIds, QueryConstants.IN));
               List missingList = DBUtil.getDistinctColumnValue("BOAffPatchStatus", "BRANCH_OFFICE_ID",
                       boAffCriteria);
               for(Object boID: missingList){
                   missingBOSet.add(Long.valueOf((String) boID));
               }
               HashSet<Long> successBOSet = new HashSet<Long>();
               HashSet<Long> failedBOSet = new HashSet<Long>();
               for(Long boID: boIds){
                   Integer downloadStatus = getDownloadStatus(patchID, boID);
                   if(downloadStatus != null){
                       if(downloadStatus == 221){
                           successBOSet.add(boID);
                       }else if(downloadStatus == 223){
                           failedBOSet.add(boID);
                       }
                   }
                   
               }               
               boolean isDependency = true;
               if(missingBOSet.size() > 0){
                   isDependency = false;
               }else{
                   List parentList = EPMPatchUtil.getInstance().getActualPatchesForDependencyPatches(new Long[]{patchID});
                   parentList.addAll(EPMPatchUtil.getInstance().getActualPatchesForPostDependencyPatches(new Long[]{patchID}));
                   if(parentList == null || parentList.isEmpty()){
                       isDependency = false;
                   }
               }
               int failedCount = failedBOSet.size();
               int successCount = successBOSet.size();
               missingBOSet.removeAll(failedBOSet);
               missingBOSet.removeAll(successBOSet);
               int ytaCount = missingBOSet.size();
               if(isDependency){
                   ytaCount = 0;
               }
               Criteria existsCrit = new Criteria(Column.getColumn("TechBODownloadSummary", "TECH_ID"),
                       techID, QueryConstants.EQUAL);
               existsCrit = existsCrit.and(new Criteria(Column.getColumn("TechBODownloadSummary", "CUSTOMER_ID"),
                       custID, QueryConstants.EQUAL));
               existsCrit = existsCrit.and(new Criteria(Column.getColumn("TechBODownloadSummary", "PATCH_ID"),
                       patchID, QueryConstants.EQUAL));
               // The technician's existing row for this customer and patch in the clone, if any.
               // It is updated in place; otherwise a new row is added.
               Row existingRow = toUpdateDO.getRow("TechBODownloadSummary", existsCrit);
               if(existingRow != null){
                   existingRow.set("TECH_ID", techID);
                   existingRow.set("CUSTOMER_ID", custID);
                   existingRow.set("PATCH_ID", patchID);
                   existingRow.set("BO_SUCCESS_COUNT", successCount);
                   existingRow.set("BO_FAILURE_COUNT", failedCount);
                   existingRow.set("BO_YETTODOWNLOAD_COUNT", ytaCount);
                   toUpdateDO.updateRow(existingRow);
               }else {
                   Row techRow = new Row("TechBODownloadSummary");
                   techRow.set("TECH_ID", techID);
                   techRow.set("CUSTOMER_ID", custID);
                   techRow.set("PATCH_ID", patchID);
                   techRow.set("BO_SUCCESS_COUNT", successCount);
                   techRow.set("BO_FAILURE_COUNT", failedCount);
                   techRow.set("BO_YETTODOWNLOAD_COUNT", ytaCount);
                   toUpdateDO.addRow(techRow);
               }
           }            
           SyMLogger.info(LOGGER, SOURCE_CLASS, "updateTechBODownloadSummary", "updateTechBODownloadSummary: Before Update!");
           SyMUtil.getPersistence().update(toUpdateDO);
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                    "Exception in " + sourceMethod, ex);
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }
    

    /**
     * Offices of the given customers. A null customerIDs array drops the customer filter and
     * returns every office. applyDSOnlyCrit true keeps only offices with HAS_MASTERAGENT true. A
     * failure is logged and gives the offices collected so far.
     */
    public HashSet<Long> getBOIDForCustomers(Long[] customerIDs, Boolean applyDSOnlyCrit) {
        String sourceMethod = "getBOIDForCustomers";
        HashSet<Long> boSet = new HashSet<Long>();
        try {
            Criteria customerIdCriteria = null;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails","*"));
            if(customerIDs != null){
                customerIdCriteria = new Criteria(Column.getColumn(
                    "BranchOfficeDetails", "CUSTOMER_ID"), customerIDs, QueryConstants.IN);
                selectQuery.setCriteria(customerIdCriteria);
            }
            if(applyDSOnlyCrit){
                Criteria selQueryCrit = selectQuery.getCriteria();
                Criteria dsOnlyCrit = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"),
                        true, QueryConstants.EQUAL);
                if(selQueryCrit != null){
                    selQueryCrit = selQueryCrit.and(dsOnlyCrit);
                }else{
                    selQueryCrit = dsOnlyCrit;
                }
                selectQuery.setCriteria(selQueryCrit);
            }
            
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject!=null && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("BranchOfficeDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    boSet.add((Long) row.get("BRANCH_OFFICE_ID")) ;
                }
            }               
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                    "Exception in " + sourceMethod, ex);
        }
        return boSet;
    }
    
    /**
     * Classifies an office's patches from BOAffSystemCount. 202 returns patches whose scanned and
     * installed counts differ, 201 those where they are equal, and any other status an empty set.
     * Example: scanned 10 and installed 7 goes to 202. Scanned 4 and installed 4 goes to 201, and
     * so does scanned 0 and installed 0.
     */
    private HashSet<Long> getBOAffPatchesByStatus(Long boID, int status) {
        String sourceMethod = "getBOAffPatchesByStatus";
        HashSet<Long> patchSet = new HashSet<Long>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("BOAffSystemCount"));
        query.addSelectColumn(Column.getColumn("BOAffSystemCount", "PATCH_ID"));
        Criteria boCriteria = new Criteria(Column.getColumn("BOAffSystemCount", "BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL);
        Criteria statusCriteria;
        if (status == 202) {
            statusCriteria = new Criteria(Column.getColumn("BOAffSystemCount", "SCANNED_SYSTEM"),
                    Column.getColumn("BOAffSystemCount", "INSTALLED_SYSTEM"), QueryConstants.NOT_EQUAL);
        } else if (status == 201) {
            statusCriteria = new Criteria(Column.getColumn("BOAffSystemCount", "SCANNED_SYSTEM"),
                    Column.getColumn("BOAffSystemCount", "INSTALLED_SYSTEM"), QueryConstants.EQUAL);
        } else {
            return patchSet;
        }
        query.setCriteria(boCriteria.and(statusCriteria));
        Connection conn = null;
        DataSet dataSet = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                    patchSet.add((Long) dataSet.getValue(1));
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                    "Exception in " + sourceMethod, ex);
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "
                        + sourceMethod, ex);
            }
        }
        return patchSet;
    }

    /**
     * Reads the technician's patches with the given status. For 202, rows with
     * PATCH_PARTIALLY_INSTALLED are included too.
     */
    private HashSet<Long> getTechAffPatchesByStatus(Long techID, int status) {
        String sourceMethod = "getTechAffPatchesByStatus";
        HashSet<Long> patchSet = new HashSet<Long>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("TechAffPatchStatus"));
        query.addSelectColumn(Column.getColumn("TechAffPatchStatus", "PATCH_ID"));
        Criteria techCriteria = new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), techID, QueryConstants.EQUAL);
        Criteria statusCriteria = new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), status, QueryConstants.EQUAL);
        if (status == 202) {
            statusCriteria = statusCriteria.or(new Criteria(Column.getColumn(
                    "TechAffPatchStatus", "STATUS_ID"),
                    StatusConstants.PATCH_PARTIALLY_INSTALLED, QueryConstants.EQUAL));
        }
        query.setCriteria(techCriteria.and(statusCriteria));
        Connection conn = null;
        DataSet dataSet = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                    patchSet.add((Long) dataSet.getValue(1));
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                    "Exception in " + sourceMethod, ex);
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "
                        + sourceMethod, ex);
            }
        }
        return patchSet;
    }
    
    /**
     * Maps each patch the office currently has with PATCH_MISSING status to its STATUS_VERSION.
     * addOrUpdateBOAffPatchStatus reads it before deleting the rows, so versions of still-missing
     * patches can be kept.
     */
    private HashMap<Long, Long> getBOMissingPatchVersion(Long boID) {
        String sourceMethod = "getBOMissingPatchVersion";
        HashMap<Long, Long> versionMap = new HashMap<Long, Long>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("BOAffPatchStatus"));
        query.addSelectColumn(Column.getColumn("BOAffPatchStatus", "PATCH_ID"));
        query.addSelectColumn(Column.getColumn("BOAffPatchStatus", "STATUS_VERSION"));
        Criteria boIDCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL);
        Criteria statusCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_MISSING, QueryConstants.EQUAL);

        query.setCriteria(boIDCriteria.and(statusCriteria));
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            if (ds != null) {
                while (ds.next()) {
                    versionMap.put((Long) ds.getValue(1), (Long) ds.getValue(2));
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                    "Exception in " + sourceMethod, ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                        "Exception in " + sourceMethod, ex);
            }
        }
        return versionMap;
    }
    

    /**
     * Customers owning the given offices, each listed once.
     */
    private HashSet<Long> getCustomersForBOIDs(HashSet<Long> boIDSet) throws Exception {
        HashSet<Long> custIDSet = new HashSet<Long>();
        Criteria boIDCriteria = new Criteria(Column.getColumn(
                "BranchOfficeDetails", "BRANCH_OFFICE_ID"), boIDSet.toArray(), QueryConstants.IN);
        DataObject boCustDO = DataAccess.get("BranchOfficeDetails",
                boIDCriteria);
        if ((boCustDO != null) && !boCustDO.isEmpty()) {
            Iterator iter = boCustDO.getRows("BranchOfficeDetails");
            while (iter.hasNext()) {
                Row boRow = (Row) iter.next();
                custIDSet.add((Long)boRow.get("CUSTOMER_ID"));
            }
        }
        return custIDSet;
    }
    
    /**
     * Customer of one office, or null when the office has no BranchOfficeDetails row.
     */
    private Long getCustomerIDforBO(Long branchOfficeID) throws Exception {
        Long customerID = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"));
        query.setCriteria(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"),
                branchOfficeID, QueryConstants.EQUAL));

        DataObject dataObject = DataAccess.get(query);
        if (dataObject != null && !dataObject.isEmpty()) {            
            customerID = (Long) dataObject.getFirstValue("BranchOfficeDetails", "CUSTOMER_ID") ;           
        }
        return customerID;
    }
    
    /**
     * Keeps only the offices whose HAS_MASTERAGENT is true; only those get patch and language XML
     * files here.
     */
    private ArrayList<Long> getBranchIDWithDS(ArrayList branchOfficeIDArray) {
        String sourceMethod = "getBranchIDWithDS";
        ArrayList<Long> branchesWithDS = new ArrayList<Long>();
        try {
            SelectQuery query = new SelectQueryImpl(Table
                    .getTable("BranchOfficeDetails"));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            Criteria boCriteria = new Criteria(Column.getColumn(
                    "BranchOfficeDetails", "BRANCH_OFFICE_ID"),
                    branchOfficeIDArray.toArray(), QueryConstants.IN);
            Criteria dsCriteria = new Criteria(Column.getColumn(
                    "BranchOfficeDetails", "HAS_MASTERAGENT"), true,
                    QueryConstants.EQUAL);
            query.setCriteria(boCriteria.and(dsCriteria));
            DataObject branchOfficeDO = DataAccess.get(query);
            if (!branchOfficeDO.isEmpty()) {
                Iterator iter = branchOfficeDO.getRows("BranchOfficeDetails");
                while (iter.hasNext()) {
                    Row branchOfficeRow = (Row) iter.next();
                    Long branchOfficeID = (Long)branchOfficeRow
                            .get("BRANCH_OFFICE_ID");
                    branchesWithDS.add(branchOfficeID);
                }
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "
                    + sourceMethod, ex);
        }
        return branchesWithDS;
    }
    
    /**
     * For each office with HAS_MASTERAGENT true, collects its missing patches with their
     * STATUS_VERSION and, per patch, the product, platform and flavor rows. These are passed to
     * DCMetaDataUtil to write the office's patch XML. Afterwards each affected customer gets a new
     * BranchPatchesChanged timestamp and regenerated master metadata, once per customer however
     * many of its offices were processed.
     */
    public void generateBranchPatchesXML(Long[] branchOfficeIDArray) {
        String sourceMethod = "generateBranchPatchesXML";
        SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod,
                "generateBranchPatchesXML STARTS for boIDArray "
                        + Arrays.toString(branchOfficeIDArray));
        DataSet dataSet = null;
        Connection conn = null;
        DataSet dataSet2 = null;
        Connection conn2 = null; 
        try {
            DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
            HashSet<Long> customerIDSet = new HashSet<Long>();
            ArrayList<Long> branchesWithDS = getBranchIDWithDS(new ArrayList<Long>(
                    Arrays.asList(branchOfficeIDArray)));
            if (!branchesWithDS.isEmpty()) {
                for (Long branchOfficeID : branchesWithDS) {
                    Long customerID = getCustomerIDforBO(branchOfficeID);
                    customerIDSet.add(customerID);
                    DataObject fileDO = new WritableDataObject();
                    SelectQuery query = new SelectQueryImpl(
                            Table.getTable("BOAffPatchStatus"));
                    Criteria missingCriteria = new Criteria(
                            Column.getColumn("BOAffPatchStatus", "STATUS_ID"),
                            StatusConstants.PATCH_MISSING, QueryConstants.EQUAL);
                    
                    Criteria boCriteria = new Criteria(
                            Column.getColumn("BOAffPatchStatus",
                                    "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL);
                    query.setCriteria(boCriteria.and(missingCriteria));
                    query.addSelectColumn(Column.getColumn("BOAffPatchStatus", "PATCH_ID"));
                    query.addSelectColumn(Column.getColumn("BOAffPatchStatus",
                            "STATUS_VERSION"));
                    // Each office's queries use their own connections, which are closed before the
                    // next office.
                    conn = RelationalAPI.getInstance().getConnection();
                    dataSet = RelationalAPI.getInstance().executeQuery(query,
                            conn);
                    ArrayList<Long> patchIDList = new ArrayList<Long>();
                    if (dataSet != null) {
                        while (dataSet.next()) {
                            Row boAffRow = new Row("BOAffPatchStatus");
                            Long patchID = (Long) dataSet.getValue(1);
                            boAffRow.set("PATCH_ID", patchID);
                            patchIDList.add(patchID);
                            boAffRow.set("STATUS_VERSION", (Long) dataSet.getValue(2));
                            fileDO.addRow(boAffRow);
                        }
                        dataSet.close();
                    }
                    conn.close();
                    // The product query runs only when the office misses at least one patch.
                    // Otherwise the XML is written from a DataObject with no patch rows.
                    if(!patchIDList.isEmpty()){
                        SelectQuery selectQuery = new SelectQueryImpl(
                                Table.getTable("AffectedProduct"));
                        selectQuery.addJoin(new Join("AffectedProduct","ProductDetails",new String[]{"PRODUCTID"},
                                new String[]{"PRODUCTID"},Join.INNER_JOIN));
                        selectQuery.addJoin(new Join("ProductDetails","ProductToFlavor",new String[]{"PRODUCTID"},
                                new String[]{"PRODUCTID"},Join.INNER_JOIN));
                        selectQuery.setCriteria(new Criteria(Column.getColumn(
                                "AffectedProduct", "PATCHID"), patchIDList.toArray(),QueryConstants.IN));
                        Column col1 = Column.getColumn("AffectedProduct", "PATCHID");
                        Column col2 = Column.getColumn("ProductDetails", "PLATFORMID");
                        Column col3 = Column.getColumn("ProductToFlavor", "FLAVORID");
                        // Grouping by patch, platform and flavor with MAX(PRODUCTID) keeps one
                        // product per combination: the highest product ID.
                        Column col4 = Column.getColumn("AffectedProduct",
                                "PRODUCTID").maximum();
                        selectQuery.addSelectColumn(col1);
                        selectQuery.addSelectColumn(col2);
                        selectQuery.addSelectColumn(col3);
                        selectQuery.addSelectColumn(col4);
                        List columnList = new ArrayList();
                        columnList.add(col1);
                        columnList.add(col2);
                        columnList.add(col3);
                        GroupByClause grp = new GroupByClause(columnList);
                        selectQuery.setGroupByClause(grp);
                        conn2 = RelationalAPI.getInstance().getConnection();
                        dataSet2 = RelationalAPI.getInstance().executeQuery(selectQuery,conn2);
                        if(dataSet2 != null){
                            while(dataSet2.next()){
                                Long patchID = (Long)dataSet2.getValue(1);
                                Integer platformID = dataSet2.getInt(2);
                                Integer flavorID = dataSet2.getInt(3);
                                Integer productID = dataSet2.getInt(4);
                                
                                Row productRow = new Row("AffectedProduct");
                                productRow.set("PATCHID", patchID);
                                productRow.set("PRODUCTID", productID);
                                // findRow prevents duplicate rows when several patches share a
                                // product, platform or flavor.
                                if(fileDO.findRow(productRow) == null){
                                    fileDO.addRow(productRow);
                                }
                                
                                Row detailsRow = new Row("ProductDetails");
                                detailsRow.set("PRODUCTID", productID);
                                detailsRow.set("PLATFORMID", platformID);
                                if(fileDO.findRow(detailsRow) == null){
                                    fileDO.addRow(detailsRow);
                                }
                                
                                Row flavorRow = new Row("ProductToFlavor");
                                flavorRow.set("PRODUCTID", productID);
                                flavorRow.set("FLAVORID", flavorID);
                                if(fileDO.findRow(flavorRow) == null){
                                    fileDO.addRow(flavorRow);
                                }
                            }
                            dataSet2.close();
                        }
                        conn2.close();
                    }
                    Properties patchProps = new Properties();
                    patchProps.put("BRANCH_PATCHES_DO", fileDO);
                    patchProps.put("CUSTOMER_ID", customerID);
                    patchProps.put("BRANCH_OFFICE_ID", branchOfficeID);
                    dcMetaDataUtil.generateBranchPatchesXML(patchProps);
                }
                if (!customerIDSet.isEmpty()) {
                    for (Long customerID : customerIDSet) {
                        dcMetaDataUtil
                                .addOrUpdateMasterMetaDataParam(
                                        "BranchPatchesChanged", String
                                                .valueOf(System
                                                        .currentTimeMillis()),
                                        customerID);
                        dcMetaDataUtil.generateMasterMetaData(customerID);
                    }
                }
            }
            SyMLogger.info(LOGGER, SOURCE_CLASS, sourceMethod, "generateBranchPatchesXML ENDS");
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "
                    + sourceMethod, ex);
        } finally {            
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
                if (dataSet2 != null) {
                    dataSet2.close();
                }
                if (conn2 != null) {
                    conn2.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                        "Exception in " + sourceMethod, ex);
            }
        }
    }
    
    /**
     * Writes each HAS_MASTERAGENT office's BOToLanguageRel rows to its language XML, using an
     * empty DataObject when the office has none. It then stamps BranchLanguagesChanged and
     * regenerates master metadata once per affected customer.
     */
    public void generateBranchLanguagesXML(ArrayList<Long> branchOfficeIDArray) {
        String sourceMethod = "generateBranchLanguagesXML";        
        DataSet dataSet = null;
        Connection conn = null;
        
        try {
            DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
            ArrayList<Long> branchesWithDS = getBranchIDWithDS(branchOfficeIDArray);
            HashSet<Long> customerIDSet = new HashSet<Long>();
           
            if (!branchesWithDS.isEmpty()) {
                for (Long branchOfficeID : branchesWithDS) {
                    Long customerID = getCustomerIDforBO(branchOfficeID);
                    customerIDSet.add(customerID);                        
                    DataObject langDO = DBUtil.getDataObjectFromDB("BOToLanguageRel", "BRANCH_OFFICE_ID", branchOfficeID);
                    if(langDO == null){
                        langDO = new WritableDataObject();
                    }
                    
                    Properties langProps = new Properties();
                    langProps.put("BRANCH_LANGUAGES_DO", langDO);
                    langProps.put("CUSTOMER_ID", customerID);
                    langProps.put("BRANCH_OFFICE_ID", branchOfficeID);
                    dcMetaDataUtil.generateBranchLanguagesXML(langProps);
                }
                if (!customerIDSet.isEmpty()) {
                    for (Long customerID : customerIDSet) {
                        dcMetaDataUtil
                                .addOrUpdateMasterMetaDataParam(
                                        "BranchLanguagesChanged", String
                                                .valueOf(System
                                                        .currentTimeMillis()),
                                        customerID);
                        dcMetaDataUtil.generateMasterMetaData(customerID);
                    }
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "
                    + sourceMethod, ex);
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                        "Exception in " + sourceMethod, ex);
            }
        }
    }

    /**
     * Language IDs currently stored for the office; empty when there are none or the query fails.
     */
    private HashSet<Integer> getExistingBOLang(Long boID) {
        String sourceMethod = "getExistingBOLang";
        HashSet valueSet = new HashSet();
        Connection conn = null;
        DataSet dataSet = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("BOToLanguageRel"));
            query.addSelectColumn(Column.getColumn("BOToLanguageRel", "LANGUAGE_ID"));
            query.setCriteria(new Criteria(Column.getColumn("BOToLanguageRel", "BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL));

            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                    valueSet.add(dataSet.getInt(1));
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in " + sourceMethod, ex);
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod, "Exception in " + sourceMethod, ex);
            }
        }
        return valueSet;
    }

    /**
     * For each office, compares the stored languages with the distinct LANGUAGEID values of its
     * members that are managed and have PatchMgmtOSInfo rows. When they differ, the office's rows
     * are replaced by the new set and the office is reported as changed. When they are equal, the
     * office is reported only if DCMetaDataUtil says its language file does not exist. The
     * returned list drives generateBranchLanguagesXML.
     */
    private ArrayList updateBOToLanguageRel(Long[] branchOfficeIDArray)
            throws Exception {
        String sourceMethod = "updateBOToLanguageRel";
        Connection conn = null;
        DataSet dataSet = null;
        ArrayList changedBOList = new ArrayList<Long>();
        try {
            for (Long branchOfficeID : branchOfficeIDArray) {
                HashSet<Integer> oldBOLangSet = getExistingBOLang(branchOfficeID);
                HashSet<Integer> newBOLangSet = new HashSet<Integer>();
                SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
                query.addJoin(new Join("BranchMemberResourceRel",
                        "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" },
                        new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("BranchMemberResourceRel",
                        "ManagedComputer", new String[] { "RESOURCE_ID" },
                        new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

                query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo",
                        "LANGUAGEID").distinct());

                Criteria boIDCriteria = new Criteria(
                        Column.getColumn("BranchMemberResourceRel",
                                "BRANCH_OFFICE_ID"), branchOfficeID,
                        QueryConstants.EQUAL);

                Criteria managedCriteria = new Criteria(Column.getColumn(
                        "ManagedComputer", "MANAGED_STATUS"),
                        SoMUtil.MANAGED,
                        QueryConstants.EQUAL);
                query.setCriteria(boIDCriteria.and(managedCriteria));
                conn = RelationalAPI.getInstance().getConnection();
                dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
                if (dataSet != null) {
                    while (dataSet.next()) {
                        newBOLangSet.add(dataSet.getInt(1));
                    }
                    dataSet.close();
                }
                conn.close();
                if(!oldBOLangSet.equals(newBOLangSet)){
                    changedBOList.add(branchOfficeID);
                    // These set steps leave oldBOLangSet equal to the new set. Example: stored {1,
                    // 2} and current {2, 3}: old becomes {2}, new becomes {3}, and their union {2,
                    // 3} is written.
                    oldBOLangSet.retainAll(newBOLangSet);
                    newBOLangSet.removeAll(oldBOLangSet);
                    
                    Criteria langBOIDCriteria = new Criteria(
                            Column.getColumn("BOToLanguageRel",
                                    "BRANCH_OFFICE_ID"), branchOfficeID,
                            QueryConstants.EQUAL);
                    DataAccess.delete("BOToLanguageRel", langBOIDCriteria);
                    oldBOLangSet.addAll(newBOLangSet);
                    // When no managed member reports a language, the rows are deleted and none are
                    // added.
                    if (!oldBOLangSet.isEmpty()) {
                        DataObject boLangDO = new WritableDataObject();
                        for (Integer langID : oldBOLangSet) {
                            Row boLangRow = new Row("BOToLanguageRel");
                            boLangRow.set("BRANCH_OFFICE_ID", branchOfficeID);
                            boLangRow.set("LANGUAGE_ID",langID);
                            boLangDO.addRow(boLangRow);
                        }
                        DataAccess.add(boLangDO);
                    }
                }else{
                    Long customerId = getCustomerIDforBO(branchOfficeID);
                    boolean isFileExists = DCMetaDataUtil.getInstance().isBranchLanguageFileExists(branchOfficeID,customerId);
                    if(!isFileExists){
                        changedBOList.add(branchOfficeID);
                    }
                }               
            }            
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                    "Exception in " + sourceMethod, ex);
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return changedBOList;
    }

    /**
     * Rewrites the office's BOAffPatchStatus rows. All rows are deleted. Newly missing patches
     * then get status 202 with the current time as STATUS_VERSION, and installed patches get 201
     * with the current time. Patches that were missing before and are still missing get 202 with
     * their old version, so a missing patch's version only changes when it newly becomes missing.
     * With both sets empty, the rows are only deleted.
     */
    private void addOrUpdateBOAffPatchStatus(Long boID,
            HashSet<Long> missingPatches, HashSet<Long> installedPatches) {
        String sourceMethod = "updateBOToLanguageRel";
        try {
            Criteria affStatusBOCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"), 
                    boID, QueryConstants.EQUAL);
            // Read before the delete, since it is the only record of the old versions.
            HashMap<Long,Long> oldMissingVersionMap = getBOMissingPatchVersion(boID);
            DataAccess.delete("BOAffPatchStatus", affStatusBOCriteria);
            if((missingPatches.size() > 0) || (installedPatches.size() > 0)){
                // keySet is a view of the map, so retainAll also removes patches that are no
                // longer missing from oldMissingVersionMap. missingPatches, the caller's set, is
                // then reduced to the newly missing ones. Example: old {A, B} and now missing {B,
                // C}: the map keeps B and missingPatches keeps C.
                Set oldMissingPatches = oldMissingVersionMap.keySet();
                oldMissingPatches.retainAll(missingPatches);
                missingPatches.removeAll(oldMissingPatches);
                int count = 0;
                DataObject boStatusDO = new WritableDataObject();
                for(Long patchID: missingPatches){
                    // Batches flush when more than 1000 rows are pending. The counter runs across
                    // all three loops, so each batch holds at most 1001 rows.
                    if (count > 1000) {
                        DataAccess.add(boStatusDO);
                        boStatusDO = new WritableDataObject();
                        count = 0;
                    }
                    Row boStatusRow = new Row("BOAffPatchStatus");
                    boStatusRow.set("BRANCH_OFFICE_ID", boID);
                    boStatusRow.set("PATCH_ID", patchID);
                    boStatusRow.set("STATUS_ID", 202);
                    boStatusRow.set("STATUS_VERSION", System.currentTimeMillis());
                    
                    boStatusDO.addRow(boStatusRow);
                    count++;
                }
                for(Long patchID: installedPatches){
                    if (count > 1000) {
                        DataAccess.add(boStatusDO);
                        boStatusDO = new WritableDataObject();
                        count = 0;
                    }
                    Row boStatusRow = new Row("BOAffPatchStatus");
                    boStatusRow.set("BRANCH_OFFICE_ID", boID);
                    boStatusRow.set("PATCH_ID", patchID);
                    boStatusRow.set("STATUS_ID", 201);
                    boStatusRow.set("STATUS_VERSION", System.currentTimeMillis());
                    
                    boStatusDO.addRow(boStatusRow);
                    count++;
                }
                Iterator<Map.Entry<Long, Long>> missingEntry = oldMissingVersionMap.entrySet().iterator();
                while(missingEntry.hasNext()){
                    Map.Entry<Long, Long> entry = missingEntry.next();
                    if (count > 1000) {
                        DataAccess.add(boStatusDO);
                        boStatusDO = new WritableDataObject();
                        count = 0;
                    }
                    Row boStatusRow = new Row("BOAffPatchStatus");
                    boStatusRow.set("BRANCH_OFFICE_ID", boID);
                    boStatusRow.set("PATCH_ID", entry.getKey());
                    boStatusRow.set("STATUS_ID", 202);
                    boStatusRow.set("STATUS_VERSION", entry.getValue());
                    
                    boStatusDO.addRow(boStatusRow);
                    count++;
                }
                DataAccess.add(boStatusDO);
            }
        }  catch (Exception ex) {
            SyMLogger.error(LOGGER, SOURCE_CLASS, sourceMethod,
                    "Exception in " + sourceMethod, ex);
        }        
    }
}
