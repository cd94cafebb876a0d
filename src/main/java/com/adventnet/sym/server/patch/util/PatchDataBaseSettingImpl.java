/*
 * Reads the patch database settings and turns them into query filters on the DomainExceptionList
 * table, keyed by the URLTYPE codes declared below. getPatchDataBaseSetting loads six enable
 * flags. getDomainExceptionListCri(JSONObject) turns the Windows and Mac flags into an OR of
 * URLTYPE matches and uses isMacEnabledSetup to gate the Mac types. The three-argument
 * getDomainExceptionListCri chains those two calls for the patch module, or uses a single type for
 * inventory and MDM. getDomainExceptionList and getSupportedDomainIdList run the queries.
 * setDomainExceptionListViewCriteria sets filters on list views from request parameters, and no
 * mutable state is shared between calls.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.PatchDataBaseSettingAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PatchDataBaseSettingImpl implements PatchDataBaseSettingAPI {

    /**
     * Codes stored in the URLTYPE column: 1 to 4 are the patch types (Windows and Mac, OS and
     * third party), 11 is inventory and 21 is MDM.
     */
    public static final int WIN_OS_TYPE  = 1; 
    public static final int WIN_TP_TYPE  = 2; 
    public static final int MAC_OS_TYPE  = 3; 
    public static final int MAC_TP_TYPE  = 4; 
    public static final int INV_TYPE     = 11;
    public static final int MDM_TYPE     = 21;
    
    /**
     * Only used to log the generated SQL at FINE level in setDomainExceptionListViewCriteria.
     */
    private static Logger out = Logger.getLogger(PatchDataBaseSettingImpl.class.getName());
    
    @Override
    public JSONObject getPatchDataBaseSetting() {
        
        JSONObject updatesData = new JSONObject();
        
        try{
            // A null criteria fetches every row of the table, but only the first row is read
            // below.
            Criteria cri = null;
            Persistence persistence = SyMUtil.getPersistence();
          
            // These defaults are what callers get when no settings row exists yet.
            boolean isWinOSUpdateEnabled=Boolean.TRUE;
            boolean isWinTPUpdateEnabled=Boolean.TRUE;
            boolean isMacOSUpdateEnabled=Boolean.TRUE;
            boolean isMacTPUpdateEnabled=Boolean.TRUE;
            boolean isLinuxOSUpdateEnabled=Boolean.TRUE;
            boolean isLinuxTPUpdateEnabled=Boolean.TRUE;
            
            DataObject dataObject = persistence.get("PatchDBSettings", cri);
            
            if (!dataObject.isEmpty()) {
                
                Row row = dataObject.getFirstRow("PatchDBSettings");
                isWinOSUpdateEnabled=(Boolean) row.get("ENABLE_WIN_OS_UPDATES");
                isWinTPUpdateEnabled=(Boolean) row.get("ENABLE_WIN_TP_UPDATES");
                isMacOSUpdateEnabled=(Boolean) row.get("ENABLE_MAC_OS_UPDATES");
                isMacTPUpdateEnabled=(Boolean) row.get("ENABLE_MAC_TP_UPDATES");
                isLinuxOSUpdateEnabled=(Boolean) row.get("ENABLE_LINUX_OS_UPDATES");
                isLinuxTPUpdateEnabled=(Boolean) row.get("ENABLE_LINUX_TP_UPDATES");
                
            }
            
            updatesData.put("ENABLE_WIN_OS_UPDATES",isWinOSUpdateEnabled);
            updatesData.put("ENABLE_WIN_TP_UPDATES",isWinTPUpdateEnabled);
            updatesData.put("ENABLE_MAC_OS_UPDATES",isMacOSUpdateEnabled);
            updatesData.put("ENABLE_MAC_TP_UPDATES",isMacTPUpdateEnabled);
            updatesData.put("ENABLE_LINUX_OS_UPDATES",isLinuxOSUpdateEnabled);
            updatesData.put("ENABLE_LINUX_TP_UPDATES",isLinuxTPUpdateEnabled);
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        return updatesData ;

    }
    
    @Override
    public Criteria getDomainExceptionListCri(final JSONObject patchDBSettingObj){
        Criteria domainCrit = null;
        // Resolved before the try, and the Mac types below are added only when this is exactly the
        // string "true".
        String isMacEnabled = isMacEnabledSetup();
        try{
            // optBoolean yields false for a missing or non-boolean key, so an empty settings
            // object enables nothing.
            boolean isWinOSUpdateEnabled = patchDBSettingObj.optBoolean("ENABLE_WIN_OS_UPDATES");
            boolean isWinTPUpdateEnabled = patchDBSettingObj.optBoolean("ENABLE_WIN_TP_UPDATES");
            boolean isMacOSUpdateEnabled = patchDBSettingObj.optBoolean("ENABLE_MAC_OS_UPDATES");
            boolean isMacTPUpdateEnabled = patchDBSettingObj.optBoolean("ENABLE_MAC_TP_UPDATES");

            if (isWinOSUpdateEnabled) {   //WIN -OS Enabled
                domainCrit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), WIN_OS_TYPE, QueryConstants.EQUAL);
            }

            if (isWinTPUpdateEnabled ) {//WIN-TP Enabled
                // The first enabled type starts the chain, and each later one is ORed onto it.
                if(domainCrit != null){
                    domainCrit = domainCrit.or(new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), WIN_TP_TYPE, QueryConstants.EQUAL));
                }else{
                    domainCrit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), WIN_TP_TYPE, QueryConstants.EQUAL);
                }
            }

            if (isMacOSUpdateEnabled && "true".equals(isMacEnabled) ) { //MAC-OS Enabled
                if(domainCrit != null){
                    domainCrit = domainCrit.or(new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), MAC_OS_TYPE, QueryConstants.EQUAL));
                }else{
                    domainCrit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), MAC_OS_TYPE, QueryConstants.EQUAL);
                }
            }

            if (isMacTPUpdateEnabled && "true".equals(isMacEnabled)) {//MAC -TP Enabled
                if(domainCrit != null){
                    domainCrit = domainCrit.or(new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), MAC_TP_TYPE, QueryConstants.EQUAL));
                }else{
                    domainCrit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), MAC_TP_TYPE, QueryConstants.EQUAL);
                }
            }
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
        return domainCrit;
    }
    
    @Override
    public List getDomainExceptionList(Criteria crit, String urlType) {
        List domainsList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DomainExceptionList"));
            
            if(urlType.equals("patch")){
                // For "patch", the two inner joins keep only URLs linked through
                // ProductToDomainURLRel to a product that also appears in ResourceToMSSoftware.
                Join productJoin = new Join("DomainExceptionList", "ProductToDomainURLRel",new String[]{"URLID"}, new String[]{"URLID"}, Join.INNER_JOIN);
                selectQuery.addJoin(productJoin);
                
                Join resourceJoin = new Join("ProductToDomainURLRel", "ResourceToMSSoftware",new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
                selectQuery.addJoin(resourceJoin);
            }
            
            if (crit != null) {
                selectQuery.setCriteria(crit);
            }
            // The joins repeat a URL once per matching product or resource row, and distinct
            // collapses those repeats.
            selectQuery.setDistinct(Boolean.TRUE);
            selectQuery.addSelectColumn(Column.getColumn("DomainExceptionList", "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

            if (!dataObject.isEmpty()) {

                Iterator iterate = dataObject.getRows("DomainExceptionList");
                while (iterate.hasNext()) {
                    Properties domainProp = new Properties();
                    Row domainRow = (Row) iterate.next();
                    // URLID and URLTYPE are stored as strings because Properties consumers expect
                    // string values. Other columns are stored as they come, and a null value is
                    // left out because Properties cannot hold it.
                    domainProp.put("URLID", String.valueOf(domainRow.get("URLID")));
                    if (domainRow.get("VENDORNAME") != null) domainProp.put("VENDORNAME", domainRow.get("VENDORNAME"));
                    if (domainRow.get("URLDOMAIN") != null) domainProp.put("URLDOMAIN", domainRow.get("URLDOMAIN"));
                    domainProp.put("URLTYPE", String.valueOf(domainRow.get("URLTYPE")));
                    if (domainRow.get("REMARKS") != null) domainProp.put("REMARKS", domainRow.get("REMARKS"));
                    if (domainRow.get("VERSION") != null) domainProp.put("VERSION", domainRow.get("VERSION"));
                    domainsList.add(domainProp);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return domainsList;
    }

    @Override
    public Long[] getSupportedDomainIdList(String urlType){
        try {            
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DomainExceptionList"));

            if(urlType.equals("patch")){
                Join productJoin = new Join("DomainExceptionList", "ProductToDomainURLRel", new String[]{"URLID"}, new String[]{"URLID"}, Join.INNER_JOIN);
                selectQuery.addJoin(productJoin);

                Join resourceJoin = new Join("ProductToDomainURLRel", "ResourceToMSSoftware",new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
                selectQuery.addJoin(resourceJoin);
            }
            Column colmn1 = new Column("DomainExceptionList", "URLID");
            selectQuery.addSelectColumn(colmn1);
            
            // URLID not null is the base condition, and each module-specific filter is ANDed onto
            // it.
            Criteria nullcrit = new Criteria(Column.getColumn("DomainExceptionList", "URLID"), null, QueryConstants.NOT_EQUAL);
            
            if(urlType.equals("patch")){
                Long customerId       = CustomerInfoUtil.getInstance().getCustomerId();
                Boolean isMSP         = CustomerInfoUtil.getInstance().isMSP();
                // An MSP setup, or one with no current customer, keeps the Mac types. Otherwise
                // they are excluded unless the customer's cached Mac setting is exactly "true".
                if(customerId != null && !isMSP ){
                    AgentSettingsUtil agentSettingsUtil  = new AgentSettingsUtil();
                    String isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerId);

                    if(!"true".equals(isMacEnabled)){
                        Criteria macCrit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), new Integer[]{MAC_OS_TYPE, MAC_TP_TYPE}, QueryConstants.NOT_IN);
                        nullcrit = nullcrit.and(macCrit);
                    }
                }
            }else{
                Criteria crit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), new Integer[]{INV_TYPE, MDM_TYPE}, QueryConstants.IN); //For modules other than patch, only inventory and MDM URL types are included
                nullcrit = nullcrit.and(crit);
            }
            selectQuery.setCriteria(nullcrit);
            DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
            if(dataObj.isEmpty()){
                return null;
            }
            Iterator iterate = dataObj.getRows("DomainExceptionList");
            List<Long> domainsList =new ArrayList<>();
            while (iterate.hasNext()){
                Row domainRow= (Row)iterate.next();
                // Going through String.valueOf lets any numeric column type parse to a long.
                long urlId=Long.parseLong(String.valueOf(domainRow.get("URLID")));
                domainsList.add(urlId);
            }
            if(domainsList.size()<=0){
                return null;
            }
            Long[] domainsListAry=domainsList.toArray(new Long[domainsList.size()]);
            return domainsListAry;
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
        return null;
    }
    
    @Override
    public void performActionAfterDomainValidation(){
    }
    
    @Override
    public void updateDBSync() {
        // The operation type goes to the executor as the string "5" under the "operationType" key,
        // and any failure from executeNow is only printed.
        String opType = new String(Integer.toString(5));
        Properties prop = new Properties();
        prop.put("operationType", opType);
        //Calling DCTaskExecutor.java to initiate and perform the necessary database operations.
        DCTaskExecutor scheduler = new DCTaskExecutor();
        try {
            scheduler.executeNow(prop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public Criteria getDomainExceptionListCri(String urlType,Boolean isDBUpdateValidation,Long[] urlList){
        Criteria domainCrit = null;
        Criteria versionCrit = null;
        try{
            if(isDBUpdateValidation && urlList !=null){ //Excludes the given URL ids
                versionCrit = new Criteria(Column.getColumn("DomainExceptionList", "URLID"), urlList, QueryConstants.NOT_IN);
            }
            if("patch".equals(urlType)){ //for Patch Module
                // For patch, the stored flags are read fresh on each call, and the filter is built
                // from them through the JSONObject overload.
                JSONObject patchDBSettingObj = this.getPatchDataBaseSetting();
                domainCrit = this.getDomainExceptionListCri(patchDBSettingObj);
            }
            else if("inventory".equals(urlType)){
                domainCrit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), INV_TYPE, QueryConstants.EQUAL); 
            }
            else if("mdm".equals(urlType)){
                domainCrit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), MDM_TYPE, QueryConstants.EQUAL); 
            } 
            if(domainCrit!=null && versionCrit!=null){
                domainCrit = domainCrit.and(versionCrit);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return domainCrit;
    }

    @Override
    public String isMacEnabledSetup(){
        String isMacEnabled = "true";
        try{
            Long customerId        = CustomerInfoUtil.getInstance().getCustomerId();
            Boolean isMSP          = CustomerInfoUtil.getInstance().isMSP();
            if(customerId != null && !isMSP ){
                com.adventnet.sym.server.util.AgentSettingsUtil agentSettingsUtil  = new AgentSettingsUtil();
                isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerId);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return isMacEnabled;
    }

    @Override
    public void setDomainExceptionListViewCriteria(SelectQuery selectQuery,ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String urlType = request.getParameter("urlType");
        String pageType = request.getParameter("pageType");
        try{
            if(viewCtx.getUniqueId().equalsIgnoreCase("domainExceptionListView")){
                if(urlType != null ){
                    if(urlType.equals("patch")){
                        // Mac types are hidden only when this is exactly "false", so any other
                        // value shows all four patch types.
                        String metainfo = ApiFactoryProvider.getPatchDBAPI().isMacEnabledSetup();
                        Criteria crit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), new Integer[]{WIN_OS_TYPE, WIN_TP_TYPE, MAC_OS_TYPE, MAC_TP_TYPE}, QueryConstants.IN);
                        if("false".equals(metainfo)){ //MAC
                            crit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), new Integer[]{WIN_OS_TYPE, WIN_TP_TYPE}, QueryConstants.IN);
                        }
                        selectQuery.setCriteria(crit);
                    }
                    else if(urlType.equals("inventory")){
                        Criteria crit =  new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), INV_TYPE, QueryConstants.EQUAL);
                        selectQuery.setCriteria(crit);

                    }
                    else if(urlType.equals("mdm")){
                        Criteria crit =  new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), MDM_TYPE, QueryConstants.EQUAL);
                        selectQuery.setCriteria(crit);
                    }
                }
            }
            if(viewCtx.getUniqueId().equalsIgnoreCase("dcdomainExceptionListView")){
                if(urlType != null ){
                    if(urlType.equals("patch")){
                        // For this view the patch filter is built by the DC util API from the
                        // stored settings and targets the DCDomainExceptionList table.
                        JSONObject patchDBSettingObj = PatchDBHandler.getInstance().getPatchDataBaseSetting();
                        Criteria crit = com.me.dc.server.factory.DCApiFactoryProvider.getDCUtilAccessAPI().getPatchDBSettingsCrit(patchDBSettingObj);
                        // On the failedDomains page the type filter is narrowed to STATUS values
                        // 2, 3 and 4, and the same pattern repeats for inventory and MDM below.
                        if( pageType != null && pageType.equals("failedDomains")){
                            Criteria crit1 = new Criteria(Column.getColumn("DCDomainExceptionList", "STATUS"), new Integer[]{2,4,3}, QueryConstants.IN);
                            selectQuery.setCriteria(crit.and(crit1));
                        }else{
                            selectQuery.setCriteria(crit);
                        }
                    }
                    else if(urlType.equals("inventory")){
                        Criteria crit =  new Criteria(Column.getColumn("DCDomainExceptionList", "URLTYPE"), INV_TYPE, QueryConstants.EQUAL);
                        if( pageType != null && pageType.equals("failedDomains")){
                            Criteria crit1 = new Criteria(Column.getColumn("DCDomainExceptionList", "STATUS"), new Integer[]{2,4,3}, QueryConstants.IN);
                            selectQuery.setCriteria(crit.and(crit1));
                        }else{
                            selectQuery.setCriteria(crit);
                        }

                    }
                    else if(urlType.equals("mdm")){
                        Criteria crit =  new Criteria(Column.getColumn("DCDomainExceptionList", "URLTYPE"), MDM_TYPE, QueryConstants.EQUAL);
                         if( pageType != null && pageType.equals("failedDomains")){
                            Criteria crit1 = new Criteria(Column.getColumn("DCDomainExceptionList", "STATUS"), new Integer[]{2,4,3}, QueryConstants.IN);
                            selectQuery.setCriteria(crit.and(crit1));
                        }else{
                            selectQuery.setCriteria(crit);
                        }
                    }
                }
            }
            if(viewCtx.getUniqueId().equalsIgnoreCase("dsdomainExceptionListView")){
                if(urlType != null ){
                    if(urlType.equals("patchScan")){
                        // This view filters on DSDomainExceptionList with the fixed URLTYPE 101.
                        Criteria urlTypeCri =  new Criteria(Column.getColumn("DSDomainExceptionList", "URLTYPE"), 101, QueryConstants.EQUAL);
                        String branchId=request.getParameter("branchId");
                        // A missing branchId becomes -1, meaning no branch filter. A non-numeric
                        // one throws before setCriteria, so the query keeps its earlier criteria.
                        long branchID=(branchId!=null)? (Long.valueOf(branchId)):-1;
                        if(branchID!=-1){
                            Criteria branchCri = new Criteria(Column.getColumn("DSDomainExceptionList", "BRANCH_OFFICE_ID"),branchID, QueryConstants.EQUAL);
                            urlTypeCri=urlTypeCri.and(branchCri);
                        }
                        selectQuery.setCriteria(urlTypeCri);
                    }
                }
            }
            // The SQL is generated only for the debug log line, and the query itself is not run
            // here.
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.FINE, "Query ==> " + sQuery);
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
}
