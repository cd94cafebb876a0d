/*
 * Renders report tables that carry custom columns, adding HTML controls only when the page is not
 * an export and the user holds a write role. Header rendering looks up a description for dynamic
 * columns in the ColumnDetails table to show as a hover tooltip, and may add a bulk-upload icon.
 * Cell rendering wraps values in markup that shows an edit icon on hover, or a download link for
 * file columns. When exporting, empty PII custom columns are redacted using either a scheduled
 * report's setting or the global export settings. Both paths read the PRIMARY_KEY_COLUMN_NAMES
 * request attribute, which setTablePrimaryKeyInfoInRequest stores.
 */
package com.me.dconpremise.webclient.admin.customcolumn;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.export.ExportSettingsUtil;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;
import com.me.devicemanagement.onpremise.server.util.CustomColumnUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class CustomColumnTransformer extends DefaultTransformer {

    private Logger logger = Logger.getLogger(CustomColumnTransformer.class.getName());
    
    @Override
    public void renderHeader(TransformerContext tablecontext)
		    throws Exception {
	    	super.renderHeader(tablecontext);
		HashMap headerproperties = tablecontext.getRenderedAttributes();
	    	String columnname = tablecontext.getPropertyName();
	    	// Strips the table prefix before the lookup, so "Tbl.COL_A" becomes "COL_A"; with no
	    	// dot, indexOf gives -1, the start is 0, and the whole name is used.
	    	String description = getDescriptionForColumn(columnname.substring(columnname.indexOf(".") + 1, columnname.length()));
	    	String columnType = (String) tablecontext.getColumnConfigRow().get("COLUMN_TYPE");
	    	String actionName = (String) tablecontext.getColumnConfigRow().get("ACTIONNAME");
		String value = tablecontext.getDisplayName();

		HttpServletRequest requestobj = tablecontext.getRequest();
		// Null when no primary-key info was stored for this view; it is then embedded in the
		// onclick as the text null.
		String colNames = (String) tablecontext.getRequest().getAttribute("PRIMARY_KEY_COLUMN_NAMES");
		String isExportString = requestobj.getParameter("isExport");
		boolean isExport = false;

		String viewname = tablecontext.getViewContext().getUniqueId();
			
		actionName = actionName == null ? "" : actionName;
		// Any non-empty isExport parameter counts as an export, even a value such as "false".
		isExport = (isExportString != null && !isExportString.equals("")) ? true : isExport;

		// Summary views keep the plain header
		if(!viewname.equalsIgnoreCase("InvComputersSummary") && !viewname.equalsIgnoreCase("InvAllComputersSummary") && !viewname.equalsIgnoreCase("InvSWSummary"))
		{
			// No tooltip for exports or for columns without a dynamic ColumnDetails entry, since
			// getDescriptionForColumn returns null for both a missing row and a failed query.
			if(description != null && !isExport){
			// The description is HTML-escaped, then JavaScript-escaped to sit inside the
			// single-quoted overlib argument, then HTML-escaped again because the whole call sits
			// inside a double-quoted attribute.
			String descriptionArg = StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(description)));
			value = "<span onmouseover=\"return overlib('"+descriptionArg+"',"+
					" WIDTH , '100',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" onmouseout=\"return nd();\">"+value+"</span>";

			}
				
			// The bulk-upload icon needs a non-empty action name other than
			// modifyCustomColumnFile, so file columns and columns without an action never get it.
			if(!isExport && !actionName.equalsIgnoreCase("modifyCustomColumnFile") && isEditAllowed(tablecontext.getRequest()) && !actionName.equalsIgnoreCase("")){
				value = value + "&nbsp;"
			    + "<img border=\"0\" align=\"absmiddle\" src=\"/images/modify.png\" class=\"customColumnBulkUpload\" alt=\"Help\" style=\"cursor: pointer;width:12px !important;height:12px !important\" data-viewname=\""+viewname+"\"" + 
			      "onclick=\"showBulkUpload('"+columnname+"','"+colNames+"','"+columnType+"',event);\"" + "/>";
			}
		}
			// Always written, so summary views still get the plain display name taken at the
			// start.
			headerproperties.put("VALUE", value);
    }
    
    /**
     * Matches only rows that have this COLUMN_NAME and IS_DYNAMIC true, and returns COLUMN_DESC of
     * the first match; errors are logged and turned into null.
     */
    private String getDescriptionForColumn(String columnname){
    	try{
    		Criteria columnNameCri = new Criteria(Column.getColumn("ColumnDetails", "COLUMN_NAME"), columnname, QueryConstants.EQUAL);
            Criteria isDynamicCri = new Criteria(Column.getColumn("ColumnDetails", "IS_DYNAMIC"), true, QueryConstants.EQUAL);
            Criteria criteria = columnNameCri.and(isDynamicCri);
            DataObject dataObject = SyMUtil.getPersistence().get("ColumnDetails", criteria);
    		if(dataObject.isEmpty()){
    			return null;
    		}
    		Row row = dataObject.getFirstRow("ColumnDetails");
    		return (String) row.get("COLUMN_DESC");
    	}catch(Exception ex){
    		logger.log(Level.SEVERE,"Exception occurred while getting the descriptoin for the Column : "+columnname,ex);
    		return null;
    	}
    }
    
    @Override
    public void renderCell(TransformerContext tablecontext)
    	    throws Exception {
        HttpServletRequest requestObj = tablecontext.getRequest();
	super.renderCell(tablecontext);
	HashMap columnpropertyhash = tablecontext.getRenderedAttributes();
	Object dataob = tablecontext.getPropertyValue();
	String columnname = tablecontext.getPropertyName();
	// defaultText and columnAlias are fields inherited from DefaultTransformer; a null defaultText
	// falls back to "--".
	String data = getDefaultText();

    String viewname = tablecontext.getViewContext().getUniqueId();
	if (dataob != null) {
	    data = dataob.toString().trim();
	}
	// Whitespace-only values and a blank default text both end up as "--", which the file branch
	// below treats as having no file.
	if (data == null || (data.toString()).trim().length() == 0) {
	    data = "--";
	}
	int rowindx = tablecontext.getRowIndex();
	DataObject columnConfigDO = tablecontext.getColumnConfiguration();
	String actionName = (String) columnConfigDO.getFirstValue("ACColumnConfiguration","ACTIONNAME");
	String finaldata = data;
	// For example, reference id 7, row 3 and column 2 give "7_3_2"; it keeps element ids unique
	// per cell, so showEditIcon and hideEditIcon act on this cell's icon only.
	String rowindx_colindx = tablecontext.getViewContext().getReferenceId()+"_"+rowindx + "_" +tablecontext.getColumnIndex();
	String primaryColumnName = (String) tablecontext.getRequest().getAttribute("PRIMARY_KEY_COLUMN_NAMES");
	String columnType = (String) tablecontext.getColumnConfigRow().get("COLUMN_TYPE");
	// Joins row, column, alias, default text and the primary-key names with underscores into one
	// key that is passed to the client-side edit and download handlers.
	String index = rowindx+"_"+tablecontext.getColumnIndex()+"_"+columnAlias+"_"+defaultText+"_"+primaryColumnName;
	    
	boolean isExport = false;
	String isExportString = requestObj.getParameter("isExport");
	// The escaped text is replaced by the superclass's TRIMMED_VALUE when one exists, and that
	// value is used without escaping it again.
	String rowdata = StringEscapeUtils.escapeHtml(data);
	String trimmedData =(String) columnpropertyhash.get("TRIMMED_VALUE");
	actionName = actionName == null ? "" : actionName;
	if(trimmedData != null){
		rowdata = trimmedData;
	}
	    
    isExport = (isExportString!=null && !isExportString.equals("")) ?true:isExport;    

	// Edit markup is built only for non-export pages, users with a write role, and views other
	// than the three summary views.
	if(!isExport && isEditAllowed(tablecontext.getRequest()) && !viewname.equalsIgnoreCase("InvComputersSummary") && !viewname.equalsIgnoreCase("InvAllComputersSummary") && !viewname.equalsIgnoreCase("InvSWSummary")){
	    // Any other action name leaves finaldata as the plain trimmed data.
	    if(actionName.equalsIgnoreCase("modifyCustomColumnValue")){

        finaldata = "<div id=\"editCustColValue_"+rowindx_colindx+"\" style=\"white-space:nowrap;display: block;\" "+
        "onmouseover=\"showEditIcon('"+rowindx_colindx+"')\" onmouseout=\"hideEditIcon('"+rowindx_colindx+"')\">"+
        "<span>"+rowdata+"</span> &nbsp;&nbsp;<img style=\"visibility:hidden;\" "+
        "id=\"editCustColValueIcon_"+rowindx_colindx+"\" "+
        "onclick=\"editCustomColumnValue("+tablecontext.getViewContext().getReferenceId()+",'"+index+"','"+columnType+"')\" "+
        "src=\"/images/modify.png\" border=\"0\" class=\"cursorPointer\"  width=\"12\" height=\"12\" align=\"absmiddle\"></div>";
   
	}
        
	else if(actionName.equalsIgnoreCase("modifyCustomColumnFile")){
	finaldata = "<div id=\"modifyCustColFile_"+rowindx_colindx+"\" style=\"white-space:nowrap;display: block;\" "+
        "onmouseover=\"showEditIcon('"+rowindx_colindx+"')\" onmouseout=\"hideEditIcon('"+rowindx_colindx+"')\">";
		String anchorClose = "";
		// A download link is added only when a value exists; an empty cell shows "--" with just
		// the edit icon.
		if(!StringEscapeUtils.escapeHtml(data).equalsIgnoreCase("--")){
			String mouseOverEvents = "";
			if(trimmedData!=null){
				// For example, reference id 7, row 3 and column 2 give "r7r3c2"; the full text is
				// shown on hover only when the value was trimmed.
				String actionIndex = "r"+tablecontext.getViewContext().getReferenceId()+"r"+rowindx+"c"+tablecontext.getColumnIndex();
				mouseOverEvents = "onmouseover=\"javascript:showCompleteMessage('"+actionIndex+"');return false\" onmouseout=\"hideCustomMessage();return false;\"";
			}
			finaldata = finaldata + "<a class=\"cursorPointer\""+mouseOverEvents+" onclick=\"downloadCustomColumnFile("+tablecontext.getViewContext().getReferenceId()+",'"+index+"')\">";
			anchorClose = "</a>";

		}
        finaldata = finaldata + "<span>"+rowdata+"</span>"+anchorClose+" &nbsp;&nbsp;<img style=\"visibility:hidden;\" "+
        "id=\"editCustColValueIcon_"+rowindx_colindx+"\" "+
        "class=\"editCustomColumnFile cursorPointer\" data-viewname=\""+viewname+"\"onclick=\"editCustomColumnFile("+tablecontext.getViewContext().getReferenceId()+",'"+index+"')\" "+
        "src=\"/images/modify.png\" border=\"0\" class=\"cursorPointer\" width=\"12\" height=\"12\" align=\"absmiddle\"></div>";
     
	    }
	 
	 
	 
		// The markup goes into whichever key the superclass filled, TRIMMED_VALUE or VALUE, and
		// the other key is cleared so only one is rendered.
		if(trimmedData!=null){
			columnpropertyhash.put("TRIMMED_VALUE", finaldata);
			columnpropertyhash.put("VALUE", null);
		}
		else
		{
		    columnpropertyhash.put("TRIMMED_VALUE", null);
			columnpropertyhash.put("VALUE",finaldata);
		}
	}else if(isExport){
            // Redaction applies only when the raw value is null, so data here holds the default
            // text or "--".
            if(dataob==null && CustomColumnUtil.isPIICustomColumn(columnname)){
                    String schedule_id = null;
                    String task_id = null;
                    // Only the first scheduleID parameter is used, and it is resolved to a task id
                    // when it is not empty.
                    String [] schedule_rep_id=  requestObj.getParameterValues("scheduleID");
                    if(schedule_rep_id != null)
                        schedule_id = schedule_rep_id[0].toString();
                    if(schedule_id != null && !schedule_id.isEmpty())
                        task_id = ScheduleReportUtil.getTaskIdFromScheduleId(schedule_id);
                    String forced_type = null;

                    // Without a task the global export settings decide: an "enable" value of "0"
                    // falls back to the "default" entry, and "4" defers to the redact type stored
                    // for the current account.
                    if(task_id == null)
                    {
                        JSONObject export_redact_json = (JSONObject)ExportSettingsUtil.getExportConfiguration().get("fw_export_redact_type");
                        forced_type = export_redact_json.getString("enable");
                        if(forced_type.equals("0"))
                            forced_type = export_redact_json.getString("default");
                        if(forced_type.equals("4")){
                                Long user_id = WebClientUtil.getAccountId();
                                forced_type = ExportSettingsUtil.getUserSpecifiedRedactType(user_id);
                        }

                    }
                    else
                        forced_type  = ScheduleReportUtil.getRedactTypeFromTaskId(task_id);

                    // A switch on a null String throws NullPointerException, so null is mapped to
                    // "", which falls to default.
                    forced_type = forced_type == null ? "":forced_type;

                    // "2" blanks the value to "--" and "1" masks it as "*****"; any other value
                    // keeps the data.
                    switch(forced_type){

                        case "2"    : data = "--";
                                                           break;
                        case "1"    : data = "*****";
                                                           break;
                        default   : break;

                    }
            }
            // Export output is plain text with no HTML.
            columnpropertyhash.put("VALUE", data);
        }
	// LINK is cleared on every path, including views that got neither edit markup nor export
	// handling.
	columnpropertyhash.put("LINK", null);
    }
    
    
    private String getDefaultText(){
    	
    	if(defaultText == null) {
    		return "--";
    	}
    	
    	return defaultText;
    }
    /**
     * Returns true as soon as the user is in either SOM_Write or Inventory_Write, so set iteration
     * order does not change the result.
     */
    private boolean isEditAllowed(HttpServletRequest request)
    {
	   
    HashSet<String> roleList = new HashSet<String>();
    boolean isEditAllowed = false;
    roleList.add("SOM_Write");
    roleList.add("Inventory_Write");
    Iterator roleListIterator = roleList.iterator();
    while (roleListIterator.hasNext()) {
        isEditAllowed = request.isUserInRole((String) roleListIterator.next());
        if (isEditAllowed) {
            return isEditAllowed;
        }
    }
    return isEditAllowed;
    
    }
}
