/*
 * Reads and writes per-customer agent branding (brand text, agent icon path, rebranded flag,
 * modification time) in the DCRebrand table and exposes it to pages as request attributes.
 * getRebrandDataObject builds the shared query. In MSP mode it inner-joins CustomerInfo so that
 * each row can carry a customer name. Reads go through getRebrandParameter and
 * getTableAsListOfMaps. Writes go through updateRebrandParameter, which inserts a row of defaults
 * when none matches. Uploading an icon saves the file, records its web path and regenerates the
 * agent settings XMLs, while a reset copies the default image back and rewrites the row to
 * defaults.
 */
package com.adventnet.sym.webclient.admin;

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
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.admin.DMRebrandAction;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class DCCoreRebrandAction extends DMRebrandAction
{
    private static Logger logger = Logger.getLogger(DCCoreRebrandAction.class.getName());
    
    /**
     * Static and shared by all instances, and assigned only in the constructor, so both defaults
     * stay null until an instance has been built and are overwritten by each later construction.
     */
    public static String defaultBrandText;
    public static String defaultAgentIconPath;
    
    public DCCoreRebrandAction()
    {
        defaultBrandText = DCLicenseHandler.getInstance().getProductName();
        defaultAgentIconPath = "/images/rebrand.gif";
    }
    
    /**
     * In MSP mode this stores every customer's record as a list of maps under "customerList".
     * Otherwise it stores BRAND_TEXT and AGENT_LOGO_PATH for the single row. On any exception the
     * attributes are left unset and the error is only logged.
     */
    public void setAgentAttributes(HttpServletRequest request){
        DataObject dataObj  =null;
        if(CustomerInfoUtil.getInstance().isMSP()){
            try{
                dataObj = getRebrandDataObject(true, null);
                if (dataObj != null && !dataObj.isEmpty()) {
                    List recordList = getTableAsListOfMaps(dataObj);
                    request.setAttribute("customerList", recordList);
                } 
            }
            catch(Exception e){
                logger.log(Level.INFO, "Exception while get rebrandText");
            }
        }
        else
        {
            try
            { 
                dataObj = getRebrandDataObject(false, null);
                if (dataObj != null && !dataObj.isEmpty()) 
                {    
                   
                    // A null row falls back to the static defaults; when the data object is empty,
                    // only AGENT_LOGO_PATH is set in the else branch and BRAND_TEXT stays unset.
                    Row r = dataObj.getRow("DCRebrand");

                    request.setAttribute("BRAND_TEXT", ( r != null)?r.get("BRAND_TEXT"):defaultBrandText );
                    request.setAttribute("AGENT_LOGO_PATH", ( r != null)?r.get("ICON_PATH"):defaultAgentIconPath );
                }
                else
                {
                    request.setAttribute("AGENT_LOGO_PATH", defaultAgentIconPath );                    
                }
           }
           catch (DataAccessException ex)
           {
                logger.log(Level.SEVERE, "Exception in getting the rebrand data object.", ex);
           }
           catch (Exception ex)
           {
                logger.log(Level.SEVERE, "Exception in getting the rebrand data object for enterprise.", ex);
           }
        }
    }
    
    /**
     * Returns false when validateImage rejects the file or the save fails, and in both cases no
     * database row changes and no XMLs are regenerated. The file is written under the customer's
     * client data directory, but the value stored is a web path.
     */
    public boolean validateAndUploadAgentImage(FormFile agentLogo,Long customerIdLong,HttpServletRequest request) throws Exception 
    {
        boolean validationStatus = validateImage(agentLogo,request);
        if(validationStatus)
        {
            String directory = DCMetaDataUtil.getInstance().getClientDataDir(customerIdLong);
            directory += File.separator+"images";
            
            boolean isSaved = saveRebrandImage(agentLogo, directory, "rebranded-agent-logo.gif");
            if(isSaved)
            {
                // Rebuilds the location relative to the web root. For customer 5 this yields
                // "/client-data/5/images/rebranded-agent-logo.gif" once separators are replaced by
                // forward slashes.
                directory = File.separator + "client-data"+ File.separator+ customerIdLong+File.separator+"images";
                String webUrlForIcon = (directory+File.separator+"rebranded-agent-logo.gif").replace(File.separator, "/");
                // The boolean returned here is not checked, so the XMLs are regenerated and true
                // is returned whatever the update result.
                updateRebrandColumn("ICON_PATH",webUrlForIcon,customerIdLong);

                AgentSettingsUtil agerntSettingsUtil = new AgentSettingsUtil();
                agerntSettingsUtil.generateAgentSettingsXMLs(customerIdLong);
                
                return true;
            }
        }
        return false;
    }
    
    public String getRebrandColumn(String columnName,Long customerId)
    {
        return getRebrandParameter(columnName, new Criteria(new Column("DCRebrand","CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
    }
    
    /**
     * Returns the named column from the first matching row, "" when no row matches, or null when
     * any exception is caught, including a ClassCastException from the String cast on a non-string
     * column.
     */
    private String getRebrandParameter(String columnName,Criteria criteria)
    {
        String columnValue=null;
        try
        {
            DataObject rebrandDO = getRebrandDataObject(CustomerInfoUtil.getInstance().isMSP(), criteria);
            
            if (!rebrandDO.isEmpty())
            {
                Row rebrandRow = rebrandDO.getFirstRow("DCRebrand");
                 columnValue = (String)rebrandRow.get(columnName);

            }
            else
            {
                 columnValue = "";
            }
            logger.log(Level.FINER,"Parameter from DB:- param name: "+columnName+"  param value: "+columnValue);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception in getting the Rebrand taxt for agent", ex);
        }
        return columnValue;
    }
    
    public boolean updateRebrandColumn(String columnName,String columnValue,Long customerId)
    {
        return updateRebrandParameter(columnName, columnValue, new Criteria(new Column("DCRebrand","CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
    }

    /**
     * Acts as an upsert and returns true only when the persistence update finishes; a
     * DataAccessException yields false. In MSP mode the data object also holds the joined
     * CustomerInfo rows and is passed whole to update.
     */
    private boolean updateRebrandParameter(String columnName,String columnValue, Criteria criteria)
    {
        boolean result=false;
        try
        {
            DataObject rebrandDO = getRebrandDataObject(CustomerInfoUtil.getInstance().isMSP(),criteria);
            if(rebrandDO.isEmpty())
            {
                // A new row starts from the default icon and brand text, so setting only
                // BRAND_TEXT for a customer with no row still gives it the default icon path.
                Row rebrandRow = new Row("DCRebrand");
                rebrandRow.set("ICON_PATH", defaultAgentIconPath);
                rebrandRow.set("BRAND_TEXT", defaultBrandText);
                
                // Set after the defaults so the requested column wins, e.g. "ICON_PATH" overrides
                // the default icon path just set above.
                rebrandRow.set(columnName, columnValue);
                rebrandRow.set("IS_REBRANDED",true);
                // CUSTOMER_ID comes from the criteria's value, or from the current customer when
                // no criteria is given.
                rebrandRow.set("CUSTOMER_ID",(criteria == null)?CustomerInfoUtil.getInstance().getCustomerId():criteria.getValue());
                rebrandRow.set("MODIFIEDTIME",System.currentTimeMillis()/1000);
                rebrandDO.addRow(rebrandRow);
            }
            else
            {
                Row rebrandRow = rebrandDO.getFirstRow("DCRebrand");
                rebrandRow.set(columnName, columnValue);
                rebrandRow.set("IS_REBRANDED",true);
                // On an existing row MODIFIEDTIME is refreshed only for icon changes; brand text
                // edits leave it unchanged.
                if(columnName.equalsIgnoreCase("ICON_PATH")){
                    rebrandRow.set("MODIFIEDTIME",System.currentTimeMillis()/1000);
                }
                rebrandDO.updateRow(rebrandRow);
            }
            SyMUtil.getPersistence().update(rebrandDO);
            result=true;
            logger.log(Level.FINER,"Parameter updated in DB:- param name: "+columnName+"  param value: "+columnValue);
        }
        catch (DataAccessException ex)
        {
            logger.log(Level.SEVERE, "Exception in updating the Rebrand icon for agent", ex);
        }
        return result;
    }
    
    /**
     * Selects every DCRebrand column. With isMSP it also selects every CustomerInfo column through
     * an inner join on CUSTOMER_ID, so rebrand rows without a matching customer are dropped. A
     * null criteria returns all rows.
     */
    public DataObject getRebrandDataObject(boolean isMSP, Criteria criteria) throws DataAccessException
    {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCRebrand"));
        selectQuery.addSelectColumn(new Column("DCRebrand", "*"));
        if (isMSP) {
            selectQuery.addSelectColumn(new Column("CustomerInfo", "*"));
            selectQuery.addJoin(new Join("DCRebrand", "CustomerInfo",
                    new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
        }
        if(criteria != null){
            selectQuery.setCriteria(criteria);
        }
        return DataAccess.get(selectQuery);

    }
    
    /**
     * Turns each DCRebrand row into a map from column name to value, and adds CUSTOMER_NAME when
     * CustomerInfo was joined. Returns null, not an empty list, on a DataAccessException.
     */
    public List getTableAsListOfMaps(DataObject rebrandDataObject){
        try{
            Iterator rowIterator = rebrandDataObject.getRows("DCRebrand");
            List recordList = new ArrayList();
            while (rowIterator.hasNext()) {
                Row row = (Row) rowIterator.next();
                HashMap rowMap = new HashMap();
                List columnList = row.getColumns();
                for (int j = 0; j < columnList.size(); j++) {
                    String columnName = (String) columnList.get(j);
                    Object obj = row.get(columnName);
                    // Null columns are skipped, so the map lacks the key rather than mapping it to
                    // null.
                    if (row.get(columnName) != null) {
                        // The stored icon path is passed to the file access API as a server path
                        // with no auth token, and the URL it builds replaces the raw path in the
                        // map.
                        if(columnName.equalsIgnoreCase("ICON_PATH")){
                            HashMap hm = new HashMap();
                            hm.put("path",obj );
                            hm.put("IS_SERVER", true);
                            hm.put("IS_AUTHTOKEN", false);
                            obj = ApiFactoryProvider.getFileAccessAPI().constructFileURL(hm);
                        }
                        rowMap.put(columnName, obj);
                    }
                }
                if (rebrandDataObject.containsTable("CustomerInfo"))
                {
                    // Looks up the CustomerInfo row linked to this rebrand row by the join.
                    rowMap.put("CUSTOMER_NAME", rebrandDataObject.getRow("CustomerInfo", row).get("CUSTOMER_NAME"));
                }
                recordList.add(rowMap);
            }
            return recordList;
        }
        catch(DataAccessException ex){
            logger.log(Level.SEVERE, "Exception in getting the table as list of maps", ex);
        }
        return null;
    }
    
    /**
     * Acts only when the "customerId" parameter is present, passing the raw string as the criteria
     * value and always using the MSP join.
     */
    public void setCustomerMap(HttpServletRequest request)
    {
        String customerId = request.getParameter("customerId");
        try{
            if(customerId != null){
                List rebrandMap = getTableAsListOfMaps(getRebrandDataObject(true,new Criteria(new Column("DCRebrand","CUSTOMER_ID"),customerId,QueryConstants.EQUAL)));
                request.setAttribute("customerMap", rebrandMap);
            }
        }
        catch(Exception ex){
            logger.log(Level.SEVERE,"Exception in getting the rebrand for customerid" + customerId , ex);
        }
    }
    
    /**
     * Does nothing in demo mode. It resets the customer's icon file and DCRebrand row to defaults,
     * then writes a localized message straight to the response, and it returns null in every case.
     * Any exception, such as a NumberFormatException from a non-numeric "customerID", is logged,
     * and nothing is written.
     */
    public ActionForward resetAgentRebrand(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String customerId = request.getParameter("customerID");
        try{
            if(!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
            {            
                Long customerIdLong = null;
                // A missing, empty or whitespace-only parameter falls back to the current
                // customer.
                if(customerId != null && !customerId.trim().equalsIgnoreCase("")){
                    customerIdLong =  Long.parseLong(customerId);
                }
                else{
                    customerIdLong = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
                }

                String path = DMWebClientCommonUtil.getWebappsContextPath(request);
                String destinationPath = path +"client-data"+File.separator+customerIdLong+File.separator+"images"+File.separator+"rebranded-agent-logo.gif";
                // The uploaded logo is deleted first so the default image can be copied to the
                // same path.
                ApiFactoryProvider.getFileAccessAPI().deleteFile(destinationPath);

                String srcPath = path +"images"+File.separator+"rebrand.gif";
                ApiFactoryProvider.getFileAccessAPI().copyFile(srcPath, destinationPath);

                // The update touches only rows that already match the customer; unlike
                // updateRebrandParameter, it inserts nothing when no row exists.
                UpdateQuery updateQuery = new UpdateQueryImpl("DCRebrand");
                Criteria criteria = new Criteria(new Column("DCRebrand", "CUSTOMER_ID"), customerIdLong,QueryConstants.EQUAL);
                updateQuery.setCriteria(criteria);
                updateQuery.setUpdateColumn("ICON_PATH",defaultAgentIconPath);
                updateQuery.setUpdateColumn("BRAND_TEXT",defaultBrandText);
                updateQuery.setUpdateColumn("MODIFIEDTIME",System.currentTimeMillis());
                SyMUtil.getPersistence().update(updateQuery);

                // The skip-customer-filter flag is set on the current thread before XML generation
                // and the customer name lookup, and it is not cleared here.
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                AgentSettingsUtil agerntSettingsUtil = new AgentSettingsUtil();
                agerntSettingsUtil.generateAgentSettingsXMLs(customerIdLong);
                String customerName = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerName(customerIdLong);
                response.getWriter().print(I18N.getMsg("dc.admin.reset.rebranding.msp_agent",new Object[]{customerName}));
                // Logs event 121 with the same message key and customer name that were written to
                // the response.
                DCEventLogUtil.getInstance().addEvent(121, SYMClientUtil.getCurrentlyLoggedInUserName(request),
                    null, "dc.admin.reset.rebranding.msp_agent", customerName, false, customerIdLong);
            }
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Exception while resetting rebrand for agent", e);
        }
        return null;            
     
    }
    
}
