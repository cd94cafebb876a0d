/*
 * Renders table cells whose stored value is a message key, turning it into localized text and, for
 * several remark columns, adding knowledge-base or how-to links. renderCell lets the parent render
 * first, then runs a chain of independent checks on the column alias and view name, so one cell
 * can pass through more than one block. Many blocks read sibling columns of the same row with
 * getAssociatedPropertyValue, derive an error flag from status codes, and write into the shared
 * rendered-attributes map. setColumnValue is the common step that localizes a key with its
 * argument column and fills the value keys. The isExport request parameter switches several blocks
 * to plain localized text, and checkIfColumnRendererable hides the remarks column for the
 * Inventory location.
 */
package com.adventnet.sym.webclient.i18n;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;
import com.adventnet.sym.server.agent.AgentStatusUpdateConstants;

/**
 * This class is used to make the Product Internationalisation
 * We have put the logic to convert the message keys to messages in different languages.
 *
 */

public class I18NTransformer extends NewViewRolecheckerTransformer{
	static String className = I18NTransformer.class.getName();
	/**
	 * One logger is shared by all instances; renderCell logs at FINE on entry and at WARNING when
	 * rendering fails.
	 */
	static Logger logger = Logger.getLogger(className);

	/**
	 * Only logs, then leaves header rendering to the parent.
	 */
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception{
		logger.log(Level.FINE, "Entered into I18NTransformer.renderHeader()");
		super.renderHeader(tableContext);
	}

	/*
	 * This function is used to convert the message key to message value
	 * Here we retrieve the message key and its arguments for the column and convert them
	 * @param TransformerContext tableContext - TransformerContext of column
	 * @return void
	 */
	@Override
	public void renderCell(TransformerContext tableContext) {
		logger.log(Level.FINE, "Entered into I18NTransformer.renderCell()");
		// Fetched before the try so the catch can still blank VALUE; blocks below reassign it from
		// setColumnValue, which returns the map from getRenderedAttributes.
		HashMap columnProperties = tableContext.getRenderedAttributes();
		try{
			// The parent renders first, so any key written below replaces what it put in the map.
			super.renderCell(tableContext);
			ViewContext viewCtx = tableContext.getViewContext();
			HttpServletRequest request = viewCtx.getRequest();
			String viewName = viewCtx.getUniqueId();
			String columnAlias = tableContext.getPropertyName(); //No I18N
			String displayColumn = tableContext.getDisplayName();
			
			// The raw property value is kept as is; branches that need text cast it themselves.
			Object data = "";
			// Kept as Object because later blocks expect a String, a Timestamp or a Long depending
			// on the column.
			data = tableContext.getPropertyValue();
			// Null means an on-screen render; most blocks treat any non-null value as export,
			// while the applied-time block checks for "true".
			String isExport=request.getParameter("isExport");
			if((columnAlias != null) && (columnAlias.equalsIgnoreCase("c2r.remarks")) ){
				columnProperties=setColumnValue(tableContext, "c2r.remarks_args"); //No I18N
			}
			
			// The two view checks are separate, so a view matching neither leaves only the
			// parent's output; an INFO line is logged for every such cell.
			if((columnAlias != null) && columnAlias.equals("AppliedConfigHistory.REMARKS")){ //No I18N

				logger.log(Level.INFO, "remarks AppliedConfigHistory.REMARKS:"); //No I18N
				// In this view only status 7 sets the error flag, whereas the two status views
				// below also accept 16.
				if((viewName != null) && viewName.equalsIgnoreCase("CollectionStatusDetailView") ){
					columnProperties=setColumnValue(tableContext, "AppliedConfigHistory.REMARKS_ARGS"); //No I18N
					// On export the plain text from setColumnValue is kept and no link markup is
					// added.
					if(isExport == null){
						boolean isErr = false;
						Integer status = (Integer)tableContext.getAssociatedPropertyValue("AppliedConfigHistory.STATUS"); //No I18N
						if(status != null){
							int installStatus =status.intValue();
							if(installStatus == 7){
								isErr = true;
							}
						}
						SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
					}
				}
				if((viewName != null) && (viewName.equalsIgnoreCase("swStatusView") || viewName.equalsIgnoreCase("SpiceworksSwStatusView")) ){
					
					columnProperties=setColumnValue(tableContext, "AppliedConfigHistory.REMARKS_ARGS"); //No I18N
					if(isExport == null){
						boolean isErr = false;
						Integer status = (Integer)tableContext.getAssociatedPropertyValue("AppliedConfigHistory.STATUS"); //No I18N
						if(status != null){
							int installStatus =status.intValue();
							if(installStatus == 7 || installStatus == 16){
								isErr = true;
							}
						}
						SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
					}
				}
			
			}
			
			/**
			 * Handle for BODownloadStatus remarks.
			 */
			if((columnAlias != null) && (columnAlias.equalsIgnoreCase("BODownloadStatus.REMARKS"))) { //No I18N
				
				// On screen the remark is localized with its arguments and then rendered with
				// either a how-to link or the KB helper.
				if(isExport == null) {
					columnProperties=setColumnValue(tableContext, "BODownloadStatus.REMARKS_ARGS"); //No I18N
					Integer downloadStatusId = (Integer)tableContext.getAssociatedPropertyValue("BODownloadStatus.STATUS_ID"); //No I18N
					boolean isErr = false;
					if(downloadStatusId != null && downloadStatusId.intValue() == 223) {
						isErr = true;
					}
					// String.valueOf turns a missing value into the text "null", which is why that
					// literal is compared.
					String kbURL = String.valueOf(tableContext.getAssociatedPropertyValue("UploadPatchList.HOWTOURL")); //No I18N
					if(kbURL != null && !kbURL.equals("null") && !kbURL.equals("")) { //No I18N
						// The getInstance result is discarded; when a how-to URL exists the remark
						// is rendered with the error flag passed as true, whatever isErr holds.
						PatchUtil.getInstance();
						PatchUtil.renderRemarksWithHowToURL(tableContext, columnProperties, data, true);
					}
					else{
						SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
					}
				} else {
					// Export path: the key is localized without arguments and only ACTUAL_VALUE is
					// replaced.
					String value = (String) data;
					if(value != null && !value.equals("")) {
						value = I18N.getMsg(value);
						columnProperties.put("ACTUAL_VALUE", value);
					}
				}
				
			}
			
			/**
			 * Handle for remarks under the "bds" alias.
			 */
			if((columnAlias != null) && (columnAlias.equalsIgnoreCase("bds.REMARKS"))) { //No I18N
				
				// Same flow as the BODownloadStatus block, reading the bds-aliased status and
				// argument columns.
				if(isExport == null) {
					columnProperties=setColumnValue(tableContext, "bds.REMARKS_ARGS"); //No I18N
					Integer downloadStatusId = (Integer)tableContext.getAssociatedPropertyValue("bds.STATUS_ID"); //No I18N
					boolean isErr = false;
					if(downloadStatusId != null && downloadStatusId.intValue() == 223) {
						isErr = true;
					}
					String kbURL = String.valueOf(tableContext.getAssociatedPropertyValue("UploadPatchList.HOWTOURL")); //No I18N
					if(kbURL != null && !kbURL.equals("null") && !kbURL.equals("")) { //No I18N
						PatchUtil.getInstance();
						PatchUtil.renderRemarksWithHowToURL(tableContext, columnProperties, data, true);
					}
					else{
						SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
					}
				} else {
					String value = (String) data;
					if(value != null && !value.equals("")) {
						value = I18N.getMsg(value);
						columnProperties.put("ACTUAL_VALUE", value);
					}
				}
				
			}
			
			/**
			 *Handle for Remarks in the target and config detail views
			 */
			if( viewName != null && (viewName.equalsIgnoreCase("patchTargetDetailsView") || 
					viewName.equalsIgnoreCase("fontsTargetDetailsView") || 
					viewName.equalsIgnoreCase("loginitemsTargetDetailsView") || 
					viewName.equalsIgnoreCase("networksharesTargetDetailsView") || 
					viewName.equalsIgnoreCase("webclipsTargetDetailsView") || 
					viewName.equalsIgnoreCase("patchConfigDetaildView"))){
				
				// There is no export check here, so these detail views get KB rendering on export
				// too; statuses 7 and 16 set the error flag.
				if(columnAlias != null && columnAlias.equalsIgnoreCase("AppliedConfigHistory.REMARKS")){
					columnProperties=setColumnValue(tableContext, "AppliedConfigHistory.REMARKS_ARGS"); //No I18N
					Integer status = (Integer)tableContext.getAssociatedPropertyValue("AppliedConfigHistory.STATUS"); //No I18N
					boolean isErr = false;
					if(status != null && (status.intValue() == 7 || status.intValue() == 16)){ 
						isErr = true;
					}
					SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
				}
			}
			/**
			 * I18N for AppliedConfigHistory.RETRY_STATUS
			 */
			if(columnAlias != null && columnAlias.equalsIgnoreCase("AppliedConfigHistory.RETRY_STATUS")) { //No I18N
				// The column is passed as its own argument column, then VALUE is overwritten with
				// the key localized without arguments; the generic block further down matches this
				// alias again.
				columnProperties=setColumnValue(tableContext, "AppliedConfigHistory.RETRY_STATUS"); //No I18N
				columnProperties.put("VALUE",I18N.getMsg((String) data));
			}
			
			/**
			 * Render FileStoreLocation remarks.
			 */
			if((columnAlias != null) && columnAlias.equalsIgnoreCase("FileStoreLocation.REMARKS")){ //No I18N
				Object dataObject = data;
				// The String cast runs before the export check, so a non-string value throws here
				// and the catch blanks VALUE.
				String value = (String) data;
				if(isExport == null) {
					boolean isErr = false;
					Integer status = (Integer)tableContext.getAssociatedPropertyValue("FileStoreLocation.STATUS_ID"); //No I18N
					// status is unboxed for the comparison, which is safe because the null test
					// runs first.
					if(status != null && status == 223){ 
						isErr = true;
					}
					columnProperties=setColumnValue(tableContext, "FileStoreLocation.REMARKS_ARGS"); //No I18N
	                SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, dataObject, isErr);
				} else {
					if(value != null && !value.equals("")) {
						String args = null;
						// On export the argument column is passed as the single message argument;
						// when it is missing, that argument is null.
						String remarks_args = (String)tableContext.getAssociatedPropertyValue("FileStoreLocation.REMARKS_ARGS"); //No I18N
						if(remarks_args != null) {
							args = remarks_args;
						}
						String actualValue = I18N.getMsg(value, new Object[]{args});
						columnProperties.put("ACTUAL_VALUE", actualValue);
					}
				}
			}
			
			if((columnAlias != null) && columnAlias.equalsIgnoreCase("PatchStoreLocation.REMARKS")){ //No I18N
				Object remarksData = data;
				String remarksText = (String) data;
				if(isExport == null) {
					boolean isErr = false;
					Integer status = null;
					// Both status columns are read; PatchDownloadHistory.STATUS_ID is read second
					// and so wins when both are present.
					if(tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID") != null) { //No I18N
						status = (Integer)tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID");
					}
					if(tableContext.getAssociatedPropertyValue("PatchDownloadHistory.STATUS_ID") != null) { //No I18N
						status = (Integer)tableContext.getAssociatedPropertyValue("PatchDownloadHistory.STATUS_ID");
					}
					// Defaults to 0 so intValue is safe when the collection status column is
					// absent.
					Integer collectionStatus = 0;
					if((tableContext.getAssociatedPropertyValue("CollectionStatus.STATUS") != null)) { //No I18N
						collectionStatus = (Integer)tableContext.getAssociatedPropertyValue("CollectionStatus.STATUS"); //No I18N
					}
					// Example: collection status 13 with status 223 replaces data with the
					// in-progress message, blanks VALUE and TOOLTIP_VALUE, and puts the message in
					// TRIMMED_VALUE and ACTUAL_VALUE; any other pair uses setColumnValue.
					if(collectionStatus.intValue() == 13 && status != null && status.intValue() == 223) { //No I18N
						data = I18N.getMsg("dc.patch.apd.patch_download_inprogress");
						isErr = false;
						columnProperties.put("VALUE", ""); //No I18N
						columnProperties.put("TOOLTIP_VALUE", ""); //No I18N
						columnProperties.put("TRIMMED_VALUE", data); //No I18N
						columnProperties.put("ACTUAL_VALUE", data); //No I18N
						columnProperties.put("MESSAGE_DISPLAYER", "customShowMessage"); //No I18N
					} else {
						columnProperties=setColumnValue(tableContext, "PatchStoreLocation.REMARKS_ARGS"); //No I18N
					}
					// Runs after the branch above, so with status 223 isErr ends up true even in
					// the in-progress case, and the replaced data is what gets linked.
					if(status != null && status.intValue() == 223) {
						isErr = true;
						String kbURL = String.valueOf(tableContext.getAssociatedPropertyValue("UploadPatchList.HOWTOURL")); //No I18N
						if(kbURL != null && !kbURL.equals("null") && !kbURL.equals("")){ //No I18N
							PatchUtil.getInstance();
							PatchUtil.renderRemarksWithHowToURL(tableContext, columnProperties, data, true);
						}
						else{
							SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
						}
					}
				} else {
					// Export path: the key is localized without arguments into ACTUAL_VALUE.
					if(remarksText != null && !remarksText.equals("")) {
						String value = I18N.getMsg(remarksText);
						columnProperties.put("ACTUAL_VALUE", value);
					}
				}
			}
			
			// No export check here; the KB helper runs for both on-screen and export renders.
			if(columnAlias != null && (columnAlias.equalsIgnoreCase("PackageDownloadStatus.REMARKS"))) { //No I18N
				Integer collectionStatus = 0;
				if((tableContext.getAssociatedPropertyValue("CollectionStatus.STATUS") != null)) { //No I18N
					collectionStatus = (Integer)tableContext.getAssociatedPropertyValue("CollectionStatus.STATUS"); //No I18N
				}
				boolean isErr = false;
				
				Integer status = (Integer)tableContext.getAssociatedPropertyValue("PackageDownloadStatus.STATUS_ID"); //No I18N
				if(status != null && status.intValue() == 223) {
					isErr = true;
				}
				// Example: collection status 13 with status 223 shows the in-progress message and
				// resets isErr to false, though status 223 set it true just above.
				if(collectionStatus.intValue() == 13 && status != null && status.intValue() == 223) { //No I18N
					data = I18N.getMsg("dc.patch.apd.patch_download_inprogress");
					isErr = false;
					columnProperties.put("VALUE", ""); //No I18N
					columnProperties.put("TOOLTIP_VALUE", ""); //No I18N
					columnProperties.put("TRIMMED_VALUE", data); //No I18N
					columnProperties.put("ACTUAL_VALUE", data); //No I18N
					columnProperties.put("MESSAGE_DISPLAYER", "customShowMessage"); //No I18N
				} else {
					columnProperties=setColumnValue(tableContext, "PackageDownloadStatus.REMARKS_ARGS"); //No I18N
				}
				SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
			}
			
			if(columnAlias != null && (columnAlias.equalsIgnoreCase("PatchDownloadHistory.REMARKS"))) { //No I18N
				columnProperties=setColumnValue(tableContext, "PatchDownloadHistory.REMARKS_ARGS"); //No I18N
			}
			/**
			 *Handle for Language Displaying.
			 */
			if((I18N.getMsg("dc.common.LANGUAGE")).equals(displayColumn) ){

				if(data != null){
					// The returned map is ignored; setColumnValue has already written into the
					// rendered attributes.
					setColumnValue(tableContext,columnAlias);
				}
				
			}
			
			 if(columnAlias != null && columnAlias.equalsIgnoreCase("ScanCollnToResources.REMARKS")) {
				String scanRemarks = (String)tableContext.getAssociatedPropertyValue("ScanCollnToResources.REMARKS_ARGS"); //No I18N
				// The status is unboxed without a null test, so a missing status throws and the
				// catch blanks VALUE.
				Integer statusId = (Integer) tableContext.getAssociatedPropertyValue("ScanCollnToResources.STATUS"); //No I18N
				int installStatus = statusId.intValue();
				String showYetToScanRemark =request.getParameter("showYetToScanRemark"); //No I18N
				// The link is shown only on screen, for status 12, when the request asks for it
				// and the stored arguments are null, empty or "--".
				if(isExport == null && installStatus == 12 && showYetToScanRemark!=null 
						&& showYetToScanRemark.equals("true") 
						&& (scanRemarks==null||scanRemarks.equals("")||scanRemarks.equals("--"))){ //No I18N
					String resourceId=tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID").toString();
					String lastContactTime= tableContext.getAssociatedPropertyValue("AgentContact.LAST_CONTACT_TIME").toString();
					String staticMessage = "View Details"; //No I18N
					final String message = staticMessage;
					// Builds an anchor calling the page script viewRemarksYetToScan with the last
					// contact time and resource id as quoted arguments; the label is a fixed,
					// unlocalized string.
					scanRemarks = "<a style=\"color: blue;\" href=\"javascript:viewRemarksYetToScan('"+lastContactTime+"'"+","+"'"+resourceId+"');\">"+message+ "</a>"; //No i18N
					columnProperties.put("VALUE",scanRemarks);
				}
				else{
					columnProperties = setColumnValue(tableContext,"ScanCollnToResources.REMARKS_ARGS");
				}
			}
			
			if(columnAlias != null && columnAlias.equalsIgnoreCase("SCTR.REMARKS")) { //No I18N
				setColumnValue(tableContext,"SCTR.REMARKS_ARGS");
			}
			
			// Arguments are applied first; on screen, deploy status 206 sets the error flag for
			// the KB helper.
			if(columnAlias != null && columnAlias.equalsIgnoreCase("InstallPatchStatus.REMARKS")){ //No I18N
				columnProperties=setColumnValue(tableContext, "InstallPatchStatus.REMARKS_ARGS"); //No I18N
				if(isExport == null) {
					Integer depStatus = (Integer)tableContext.getAssociatedPropertyValue("InstallPatchStatus.DEPLOY_STATUS_ID"); //No I18N
					boolean isErr = false;
					if(depStatus != null && depStatus.intValue() == 206) { //No I18N
						isErr = true;
					}
					SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
				}
			}
			
			// Unlike the earlier checks, this one does not test for null, so a null alias throws
			// here and the catch blanks VALUE.
			if(columnAlias.equals("ManagedComputer.REMARKS")) { //No I18N
				String remarkArg = (String)tableContext.getAssociatedPropertyValue("ManagedComputer.REMARKS_ARGS"); //No I18N
				// The argument column is itself treated as a message key and localized before
				// being used as the remark's argument.
				remarkArg = I18N.getMsg(remarkArg);
				
				if(isExport == null) {
					boolean isErr = false;
					Integer status = (Integer)tableContext.getAssociatedPropertyValue("ManagedComputer.INSTALLATION_STATUS"); //No I18N
					if(status != null){
						int installStatus =status.intValue();
						// An installation or uninstallation failure sets the error flag; otherwise
						// it is set only when AGENT_STATUS equals the upgrade-failure code, and a
						// null installation status leaves it false.
						if(!(installStatus==StatusConstants.AGENT_INSTALLATION_FAILURE || 
								installStatus==StatusConstants.AGENT_UNINSTALLATION_FAILURE)){
							Integer upgradeStatus = (Integer)tableContext.getAssociatedPropertyValue("ManagedComputer.AGENT_STATUS"); //No I18N
							isErr = upgradeStatus != null && upgradeStatus.intValue() == StatusConstants.AGENT_UPGRADE_FAILURE;
						}
						else
							isErr = true;
					}
					// A missing operation type falls back to the default constant; only the
					// upgrade-error-refresh type passes FALSE as the helper's last argument.
					int operationType = tableContext.getAssociatedPropertyValue("ManagedComputerToErrCode.OPERATION_TYPE") != null ? (Integer)tableContext.getAssociatedPropertyValue("ManagedComputerToErrCode.OPERATION_TYPE"): AgentStatusUpdateConstants.AGENT_OPERATION_TYPE_DEFAULT;
					if (operationType != AgentStatusUpdateConstants.AGENT_UPGRADE_ERROR_REFRESH) {
						SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, remarkArg,isErr,Boolean.TRUE);
					} else {
						SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, remarkArg,isErr,Boolean.FALSE);
					}
				} else {
					// Export path: the raw key is localized with the already localized argument
					// and written to VALUE.
					String val = I18N.getMsg(data.toString(), new Object[]{remarkArg});
					columnProperties.put("VALUE",val); //No I18N
				}
			}
			
			// Case-sensitive match; the raw value is localized without arguments and replaces
			// VALUE.
			if(columnAlias.equals("AppliedConfigHistory.RETRY_STATUS") || columnAlias.equals("GPOStatusDefn.DESCRIPTION") || columnAlias.equals("gpo_status") || columnAlias.equals("DisServerDetails.REMARKS")) { //No I18N
				String val = I18N.getMsg(data.toString());
				columnProperties.put("VALUE",val); //No I18N
			}
			// Time values arrive as a Timestamp or as a Long; any other type throws on the Long
			// cast and the catch blanks VALUE.
			if("c2r.agent_applied_time".equals(columnAlias) && data != null){ //No I18N
				if(data instanceof Timestamp) {
					if(isExport != null && isExport.equalsIgnoreCase("true")){
						columnProperties.put("VALUE", Utils.getTime(((Timestamp)data).getTime())); //No I18N
					}
					else{
						columnProperties.put("VALUE", Utils.getEventTime((Timestamp)data)); //No I18N
					}
				}
				else{
					// Zero or negative times display as "--".
					if ((Long)data <= 0L) {
						columnProperties.put("VALUE","--");
					} else {
						String time = "--";
						// Both paths call the same formatter, so the export flag has no effect for
						// Long values.
						if(isExport != null && isExport.equalsIgnoreCase("true")){
							time = Utils.getEventTime((Long)data); //No I18N
						}
						else{
							time = Utils.getEventTime((Long)data); //No I18N
						}
						columnProperties.put("VALUE", time); //No I18N
					}
				}
			}
		}
		catch(Exception ex) {
			// The exception is appended to the message rather than logged as a throwable, so no
			// stack trace is written; only VALUE is blanked, other keys keep what earlier steps
			// set.
			logger.log(Level.WARNING,"Exception occured while rendering cell value for Remarks - Column Alias = "+tableContext.getPropertyName()+ex); //No I18N
			columnProperties.put("VALUE", ""); //No I18N
		}
	}

	/*
	 * This function is used to determine whether the column is renderable or not
	 * The column is restricted not to be shown in inventory page for the column Remarks
	 * @param tableContext
	 * @return boolean
	 */
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String displyColumn = tableContext.getDisplayName(); //No I18N
		String viewLocation = request.getParameter("viewLocation");
		// Only the Inventory location hides the column, and only when its header equals the
		// localized remarks label; every other case defers to the parent.
		if( viewLocation != null && "Inventory".equals(viewLocation)){
			if(displyColumn.equals(I18N.getMsg("dc.common.REMARKS"))) { //No I18N
				return false;
			}
			else{
				return super.checkIfColumnRendererable(tableContext);
			}
	
		}else{
			return super.checkIfColumnRendererable(tableContext);
		}
	}
	
	/**
	 * This function is for trimming the column
	 * @param tableContext
	 * @param argsColumn column holding the remark arguments
	 * @return HashMap
	 */
	public HashMap setColumnValue(TransformerContext tableContext,String argsColumn){
		// Reads the cell value and the named argument column as Strings and localizes them through
		// transformRemarks before choosing which keys hold the text.
		HashMap columnProperties = tableContext.getRenderedAttributes();
		Row configRow = tableContext.getColumnConfigRow();
		String data = (String) tableContext.getPropertyValue();
		String arguments = (String) tableContext.getAssociatedPropertyValue(argsColumn);

		// With a trim length, the full text goes to TRIMMED_VALUE, cut when longer, and VALUE is
		// blanked; TOOLTIP_VALUE is not set in this branch.
		if(configRow.get("TRIM_LENGTH") != null) { //No I18N
			String  trimdata="";
			int colTrimlength = (Integer)configRow.get("TRIM_LENGTH"); //No I18N
			data = I18NUtil.transformRemarks(data,arguments);
			if(data != null && data.length()>colTrimlength){
				// Example: a trim length of 10 with a 15-character text stores the first 10
				// characters plus "...", 13 characters in all.
				trimdata = data.substring(0,colTrimlength)+"...";
				columnProperties.put("TRIMMED_VALUE", trimdata);
			}
			else{   columnProperties.put("TRIMMED_VALUE", data); }
			columnProperties.put("VALUE", "");
		}
		else{
			// Without a trim length the text fills VALUE and TOOLTIP_VALUE, and TRIMMED_VALUE is
			// blanked.
			data = I18NUtil.transformRemarks(data,arguments);
			columnProperties.put("VALUE", data);
			columnProperties.put("TOOLTIP_VALUE", data); //No I18N
			columnProperties.put("TRIMMED_VALUE", "");
		}
		// ACTUAL_VALUE always holds the full localized text in both branches.
		columnProperties.put("ACTUAL_VALUE", data); //No I18N
		columnProperties.put("MESSAGE_DISPLAYER", "customShowMessage"); //No I18N
		return columnProperties;
	}
}
