/*
 * Renders the header and cell markup of a configuration listing table by writing into the
 * rendered-attribute map of the transformer context, under keys such as VALUE, TRIMMED_VALUE,
 * ACTUAL_VALUE and TOOLTIP_VALUE. renderHeader and renderCell first call the superclass, then
 * branch on the column's property name and overwrite entries only for the columns they know. The
 * isExport request parameter switches output between HTML (links, images, checkboxes) and plain
 * text. Request roles and request attributes such as adminUserList, excludeROCGUserID and
 * excludecollID decide which checkboxes and action codes a row gets. getStatusDescription supplies
 * status tooltips, and setColumnValue trims remark text.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ScriptLogUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Each render method calls the matching RolecheckerTransformer method before anything else, so
 * whatever the base class writes is already in the map when the entries below are replaced.
 */
public class ViewConfigColumnTransformer extends RolecheckerTransformer {

									/**
									 * One logger per instance. renderCell uses it to record the
									 * remarks branch and any exception thrown while rendering.
									 */
									private Logger logger=Logger.getLogger(ViewConfigColumnTransformer.class.getName());
    
    /**
     * Header rendering lets exceptions propagate (throws Exception), whereas renderCell catches
     * and logs them. Columns other than the two tested here keep the header the superclass
     * produced.
     */
    public void renderHeader(TransformerContext context) throws Exception{
        super.renderHeader(context);
       HashMap map=context.getRenderedAttributes();
	
	DataObject dataObject=context.getColumnConfiguration();
	String colName=context.getPropertyName();
	HttpServletRequest request=context.getRequest();
	// Only the presence of isExport is tested here, so any value, even "false", counts as export.
	// renderCell's remarks branch additionally compares it with "true".
	String isExport=request.getParameter("isExport");
	if(colName.equals("Collection.COLLECTION_ID")){
		if(isExport!=null){
			map.put("VALUE","");
		}
	}
	else if(colName.equals("CfgDataToCollection.COLLECTION_ID"))
	{
		// The empty default clears the header cell when the select-all checkbox is not allowed,
		// for example during export or for a user without any of the three write roles.
		String checkAll="";
		if((isExport==null)&&(request.isUserInRole("Configurations_Write")||request.isUserInRole("PatchMgmt_Write")||request.isUserInRole("SWDeploy_Write"))){
			checkAll="<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.form,this.checked)\">";
		}
		map.put("VALUE",checkAll);
		
	} 
	
	    }
    /**
     * The whole body sits in one try block: a ClassCastException or NullPointerException from
     * unboxing an associated value ends rendering for that cell, leaving the map as it was at that
     * point. Remarks columns are matched first; every other column falls through to the large else
     * block.
     */
    public void renderCell(TransformerContext context){
	try{
		super.renderCell(context);
		HashMap map=context.getRenderedAttributes();
		Object cellValue=context.getPropertyValue();
		String columnalais=context.getPropertyName();
		// The view's row index is zero-based, so one is added. The result is sent as rowID in the
		// status detail URLs.
		int rowID=context.getRowIndex()+1;
		HttpServletRequest request=context.getRequest();
		String isExport=request.getParameter("isExport");
		// This outer test ignores case but the inner tests use equals. A differently cased alias
		// such as "C2R.REMARKS" therefore enters this branch, matches neither inner case, and
		// never reaches the else block for other columns.
		if("c2r.remarks".equalsIgnoreCase(columnalais) || "AppliedConfigHistory.REMARKS".equalsIgnoreCase(columnalais))
		{
		if(columnalais.equals("c2r.remarks"))
		{
			request=context.getRequest();
			// statusId is unboxed into installStatus and resourceId into a primitive long, so a
			// null in either raises NullPointerException, which the outer catch logs.
			String arguments=(String)context.getAssociatedPropertyValue("c2r.remarks_args");
			Integer statusId=(Integer)context.getAssociatedPropertyValue("csd.status_id");
			long resourceId=(Long)context.getAssociatedPropertyValue("resource.resource_id");
			int installStatus=statusId;
			String value=cellValue.toString();
			// value is the text shown in full. valueToTrim starts as the same text and is the
			// source of the truncated form built further down.
			value=I18NUtil.transformRemarks(value,arguments);
			String valueToTrim=value;
			// -1 marks a missing contact or boot time. These values are passed unchanged into the
			// viewRemarksYetApply JavaScript call.
			long lastContactTime=-1L;
			if(context.getAssociatedPropertyValue("ac.last_contact_time")!=null){
				lastContactTime=(Long)context.getAssociatedPropertyValue("ac.last_contact_time");
			}
			long lastBootTime=-1L;
			if(context.getAssociatedPropertyValue("ac.last_bootup_time")!=null){
				lastBootTime=(Long)context.getAssociatedPropertyValue("ac.last_bootup_time");
			}
			if(statusId!=null){
				String showYetToApplyMsg=request.getParameter("showYetToApplyMsg");
				// The link replaces empty or "--" remarks only when the request sets
				// showYetToApplyMsg=true and the status is 12. valueToTrim becomes the plain
				// label, so the trimmed form shows "View Details" and not the anchor markup.
				if((value==null||value.equals("--")||value.equals(""))&&showYetToApplyMsg!=null&&showYetToApplyMsg.equals("true")&&installStatus==12){
					String staticMessage="View Details";
					valueToTrim=staticMessage;
					value="<a style=\"color: blue;\" href=\"javascript:viewRemarksYetApply('"+lastContactTime+"','"+lastBootTime+"','"+resourceId+"');\">"+valueToTrim+"</a>";
				}
			}
			// Holds optional HTML appended after the remark text; it stays null when no help or
			// log link applies.
			String appendLog=null;
			Integer config_id=(Integer)context.getAssociatedPropertyValue("configdata.config_id");
			// For config ids other than 121, 415 and 815, only config 136 with status 16 or 7 can
			// get a help link. Those three ids instead get ScriptLogUtil's log link for status 16,
			// 6 or 7. config_id is unboxed, so a null id ends in the catch.
			if(config_id.intValue()!=121 && config_id.intValue()!=415 && config_id.intValue()!=815){
				if(config_id.intValue()==136 && statusId!=null && (statusId.intValue()==16 || statusId.intValue()==7)){
					// Matches the raw message key in cellValue, not the text returned by
					// transformRemarks.
					if(cellValue.equals("dc.db.agent.filebackup.connection_failed")){
						appendLog=" <a href=\"https://www.vendor.example/products/desktop-central/folder-backup-configuration-common-issues.html#connection-failed-to-share\" target=\"_blank\">"+I18N.getMsg("dc.ssl.intermediate.learn.more", new Object[0])+"</a>";
					}
					else if(cellValue.equals("dc.db.agent.filebackup.access_denied")){
						appendLog=" <a href=\"https://www.vendor.example/products/desktop-central/folder-backup-configuration-common-issues.html#access-denied\" target=\"_blank\">"+I18N.getMsg("dc.ssl.intermediate.learn.more", new Object[0])+"</a>";
					}
					else if(cellValue.equals("dc.db.agent.filebackup.insufficient_disk_pace")){
						appendLog=" <a href=\"https://www.vendor.example/products/desktop-central/folder-backup-configuration-common-issues.html#insufficient-storage\" target=\"_blank\">"+I18N.getMsg("dc.ssl.intermediate.learn.more", new Object[0])+"</a>";
					}
				}
			}
			else if(statusId!=null && (statusId.intValue()==16 || statusId.intValue()==6 || statusId.intValue()==7)){
				Long collectionId=(Long)context.getAssociatedPropertyValue("c2r.collection_id");
				appendLog=ScriptLogUtil.getViewLogHTML(collectionId, resourceId);
			}
			// Fixed truncation at 25 characters: a 30-character remark becomes its first 25
			// characters plus "...", 28 in total. Shorter text is kept as it is.
			int dataLen=valueToTrim.length();
			String trimdata=valueToTrim;
			if(dataLen>25){
				trimdata=valueToTrim.substring(0,25)+"...";
			}
			// For statuses 7 and 16 the trimmed text is shown in red. When a link will be
			// appended, quotes and "<" are first replaced with the numeric entities &#34; and
			// &#60;.
			if(statusId!=null && (installStatus==7 || installStatus==16)){
				if(appendLog!=null){
					trimdata=trimdata.replaceAll("[\"]","&#34;");
					trimdata=trimdata.replaceAll("[<]","&#60;");
				}
				trimdata="<span class=\"bodytextred\" >"+trimdata+"</span>";
			}
			// Whether TRIMMED_VALUE is already set decides the layout. If it is unset, the full
			// value plus any link goes into VALUE. If it is set, the trimmed text goes into
			// TRIMMED_VALUE and the full text into ACTUAL_VALUE.
			String trimmedVal=(String)map.get("TRIMMED_VALUE");
			if(trimmedVal==null){
				if(appendLog==null){
					map.put("VALUE",value);
				}
				else{
					map.put("VALUE",value+appendLog);
				}
			}
			else{
				if(appendLog!=null){
					// Statuses 7 and 16 were already escaped above, so this step covers only the
					// other statuses and escapes the text exactly once before the link is
					// appended.
					if(installStatus!=7 && installStatus!=16){
						trimdata=trimdata.replaceAll("[\"]","&#34;");
						trimdata=trimdata.replaceAll("[<]","&#60;");
					}
					trimdata=trimdata+appendLog;
				}
				map.put("TRIMMED_VALUE", trimdata);
				// Export turns the four HTML entities back into characters. &amp; is handled last
				// so that "&amp;lt;" becomes "&lt;" and not "<".
				if(isExport!=null && isExport.equalsIgnoreCase("true")){
					value=value.replaceAll("(&gt;)",">");
					value=value.replaceAll("(&lt;)","<");
					value=value.replaceAll("(&quot;)","\"");
					value=value.replaceAll("(&amp;)","&");
					map.put("ACTUAL_VALUE", value);
				}
				else{
					// The "&" replacement runs last and also rewrites the ampersands of the
					// entities inserted just before it. A quote therefore ends up as &amp;#34;.
					value=value.replaceAll("[\"]","&#34;");
					value=value.replaceAll("[<]","&#38#60;");
					// String.replace works on literal text, not a regex, so every backslash is
					// simply doubled.
					value=value.replace("\\","\\\\");
					value=value.replace("&","&amp;");
					map.put("ACTUAL_VALUE", value);
				}
			}
		}
		else if(columnalais != null && columnalais.equals("AppliedConfigHistory.REMARKS"))
		{
			logger.log(Level.INFO,"remarks AppliedConfigHistory.REMARKS:");
				// setColumnValue fills VALUE, TRIMMED_VALUE and ACTUAL_VALUE from the column's
				// TRIM_LENGTH and the arguments column. The VALUE it leaves is the base for the
				// log link below.
				map=setColumnValue(context, "AppliedConfigHistory.REMARKS_ARGS");
				String value=(String)map.get("VALUE");
				// KB rendering and log links are added only outside export; during export the
				// setColumnValue output stands.
				if(isExport == null)
				{
					boolean isErr = false;
					Integer status = (Integer)context.getAssociatedPropertyValue("AppliedConfigHistory.STATUS");
					if(status != null)
					{
						int installStatus=status.intValue();
						if(installStatus == 7)
						{
							isErr=true;
						}	
						// isErr is true only for status 7. A null status skips the KB rendering
						// altogether.
						SYMClientUtil.renderRemarksWithKB(context, map, cellValue, isErr);
					}
					String appendLog=null;
					// Here the log link applies only to config ids 121, 415 and 815 with status
					// 16, 6 or 7, read through the ConfigurationParams and AppliedConfigHistory
					// columns.
					if(status != null && (status.intValue() == 16 || status.intValue() == 6 || status.intValue() == 7))
					{
						Integer config_id=(Integer)context.getAssociatedPropertyValue("ConfigurationParams.CONFIG_ID");
						if(config_id.intValue() == 121 || config_id.intValue() == 415 || config_id.intValue() == 815 ){
								Long collectionId = (Long)context.getAssociatedPropertyValue("CfgDataToCollection.COLLECTION_ID");
								Long resourceId = (Long)context.getAssociatedPropertyValue("AppliedConfigHistory.RESOURCE_ID");
								appendLog = ScriptLogUtil.getViewLogHTML(collectionId, resourceId);
						}
					}
					String actualVal = (String)map.get("ACTUAL_VALUE");
					String trimmedVal = (String)map.get("TRIMMED_VALUE");
					if(appendLog != null)
					{ 
						// If TRIM_LENGTH was set, setColumnValue left VALUE as "", so this length
						// test fails and VALUE becomes just the log link. Without TRIM_LENGTH, a
						// 40-character remark gives its first 25 characters plus "..." plus the
						// link in TRIMMED_VALUE, and VALUE is cleared.
						if(value.length() > 25)
						{
							trimmedVal = value.substring(0, 25)+ "..." +appendLog;
							map.put("TRIMMED_VALUE", trimmedVal);
							map.put("ACTUAL_VALUE", value);
							map.put("VALUE","");
						}
						else{
							map.put("VALUE",value+appendLog);
						}
					}

				}

		}
		}

	else{
		// buildnumber is appended as the cid query parameter of every image URL below.
		// String.valueOf turns a missing selectedTab into the text "null", so the later role check
		// is then made against "null_Write".
		String buildnumber=(String)request.getSession().getAttribute("buildnumber");
		request.getLocale();
		ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
		String selectedTab=String.valueOf(request.getSession().getAttribute("selectedTab"));
		String swTab = request.getParameter("SW_TAB");
		if(swTab == null){
			swTab = "";
		} 
		String patchTab = request.getParameter("PATCH_TAB");
		if(patchTab == null){
			patchTab = "";
		} 
		String reportModule = request.getParameter("reportModule");
		if(reportModule == null){
			reportModule = "";
		} 
		
		// The three request parameters are HTML-encoded once here, before they are concatenated
		// into the detail and status URLs.
		swTab = IAMEncoder.encodeHTML(swTab);
		patchTab = IAMEncoder.encodeHTML(patchTab);
		reportModule = IAMEncoder.encodeHTML(reportModule);
		// Only rows whose cell value is non-null get a checkbox. In export, or for users without
		// the three write roles, the cell is set to "".
		if(columnalais.equals("CfgDataToCollection.COLLECTION_ID")) {
			String colval="";
			if((isExport==null)&&(request.isUserInRole("Configurations_Write")||request.isUserInRole("PatchMgmt_Write")||request.isUserInRole("SWDeploy_Write"))){
				// The collection id is unboxed here, so a row without Collection.COLLECTION_ID
				// ends in the catch block.
				long collection_id=(Long)context.getAssociatedPropertyValue("Collection.COLLECTION_ID");
				Boolean isAdmin=request.isUserInRole("All_Managed_Computer");
				Long user_ID=(Long)context.getAssociatedPropertyValue("AaaUser.USER_ID");
				if(cellValue!=null){
				ArrayList adminUserList=(ArrayList)request.getAttribute("adminUserList");
				ArrayList excludeROCGUserID=(ArrayList)request.getAttribute("excludeROCGUserID");
				ArrayList excludecollID=(ArrayList)request.getAttribute("excludecollID");
				// A user with the All_Managed_Computer role always gets a working checkbox. Anyone
				// else needs all three request lists present and none of them containing this user
				// or collection; a missing list makes the test false and yields the disabled
				// checkbox.
				if(isAdmin||(((adminUserList!=null)&&!adminUserList.contains(user_ID)) && ((excludeROCGUserID!=null)&&!excludeROCGUserID.contains(user_ID)) && ((excludecollID!=null)&&!excludecollID.contains(collection_id)))){
					colval="<input type=\"checkbox\" value=\""+collection_id+"\" name=\"object_list\" onclick=\"javascript:selectObject(this.form,this.checked)\">";
				}
				else{
					colval="<input type=\"checkbox\" disabled=\"true\" name=\"object_list_disable\" >";
				 }
				}
				}
				map.put("VALUE",colval);
		}
		else if(columnalais.equals("Collection.COLLECTION_NAME")){
			String dtlLinkStr="";
			// Only the HTML mode writes to the map. Trimming needs both a name longer than 25
			// characters and the global trim setting.
			if(isExport==null){
				Long collectionID=(Long)context.getAssociatedPropertyValue("Collection.COLLECTION_ID");
				Long user_ID=(Long)context.getAssociatedPropertyValue("AaaUser.USER_ID");
				if(cellValue!=null){
					String originalData=(String)cellValue;
					boolean globalSettings=CollectionUtil.globalSettingsTrimColumnStatus();
					if((cellValue.toString().length() > 25)&&globalSettings){
						// The cut is at 24 characters: a 30-character name becomes 24 plus "...",
						// 27 in total. That length still exceeds 25, so the check below sends the
						// link to TRIMMED_VALUE.
						cellValue=cellValue.toString().substring(0,24)+"...";
					}
					String url="configDetails.do?actionToCall=viewCollectionDetails&ACTION_SOURCE=ConfigurationsView&collectionID="+collectionID+"&&SW_TAB="+swTab+"&PATCH_TAB="+patchTab+"&reportModule="+reportModule+"&dc_user_id="+user_ID;
					// The visible name is HTML-encoded; the link target carries the collection and
					// user ids and the already-encoded tab parameters.
					dtlLinkStr=dtlLinkStr+"<a href=\""+url+"\">"+IAMEncoder.encodeHTML((String)cellValue)+"</a>";
					if((cellValue.toString().length() > 25)&&globalSettings){
						map.put("TRIMMED_VALUE", dtlLinkStr);
					}
					else{
						map.put("TRIMMED_VALUE", "");
						map.put("VALUE",dtlLinkStr);
					}
				}
			}
			else{
				dtlLinkStr=dtlLinkStr+I18N.getMsg(cellValue.toString(),new Object[0]);
			}
		}
		else if(columnalais.equals("ConfigData.CONFIG_TYPE")){
			if(cellValue!=null){
			String type="";
			// In HTML mode, types 1 and 2 get their own icons and any other type an empty cell. In
			// export, 1 gives "Computer" and every other value gives "User".
			int configType=(Integer)cellValue;
			if(isExport==null){
				if(configType==1){
					type="<img src=\"/images/browser_computer.png?cid="+buildnumber+"\" width=\"16\" height=\"16\" align=\"absmiddle\" alt=\""+"Computer Configuration"+"\" title=\""+"Computer Configuration"+"\">";
				}
				else if(configType==2){
					type="<img src=\"/images/browser_user.png?cid="+buildnumber+"\" width=\"16\" height=\"16\" align=\"absmiddle\" alt=\""+"User Configuration"+"\" title=\""+"User Configuration"+"\">";
				}
			}
			else{
				if(configType==1){
					type="Computer";
				}
				else{
					type="User";
				}
			}
			map.put("VALUE",type);
		      }
		}

		else if(columnalais.equals("ConfigurationParams.LABEL"))
		{
			boolean isSingleConfig=(Boolean)context.getAssociatedPropertyValue("Collection.IS_SINGLE_CONFIG");
			String configImage=(String)context.getAssociatedPropertyValue("ConfigurationParams.SMALL_IMAGE_NAME");
			// The label is translated before the null check, so a null label ends in the catch
			// block instead of reaching the branch below.
			cellValue = I18N.getMsg(cellValue.toString(), new Object[0]);
			String Collection = I18N.getMsg("dc.menu.collection", new Object[0]);
			if(cellValue!=null)
			{   		  
				String type="";
				if(isExport==null){
					// A multi-configuration collection shows the generic translated collection
					// label with a fixed icon. A single configuration shows its own translated
					// label and its own SMALL_IMAGE_NAME icon.
					if(isSingleConfig==false){
						type="<img src=\"/images/collection_small.png?cid="+buildnumber+"\" width=\"20\" height=\"20\" vspace=\"0\" align=\"absmiddle\">&nbsp;"+Collection;
					}
					else{
						type="<img src=\""+configImage+"?cid="+buildnumber+"\" width=\"20\" height=\"20\" vspace=\"0\" align=\"absmiddle\">&nbsp;"+cellValue;
					}
				}
				else{
					if(isSingleConfig==false){
						type=Collection;
					}
					else{
						type=(String)cellValue;
					}
				}
				
				map.put("VALUE",type);
			      }

		}
		else if(columnalais.equals("OSPlatformType.OS_PLATFORM_NAME")){
			if(isExport==null){
				String value=cellValue.toString();
				// Windows is the default icon. "Mac" and "Linux" are matched without regard to
				// case. In export the superclass value is left in place.
				String imgName = "/images/windows.png";

				if(value.equalsIgnoreCase("Mac")){
					imgName = "/images/mac_icon.png";
				}
				else if(value.equalsIgnoreCase("Linux")){
					imgName = "/images/linux_icon.png";
				}
				value = "<img src='"+imgName+"?cid="+buildnumber+"'>&nbsp;"+value;
				map.put("VALUE",value);
			}
		}
			
		else if(columnalais.equals("StatusLabel")){
			String statusStr="";
			if(isExport==null){
				// The status cell is an icon plus a translated label. Statuses 1, 9 and 25 get
				// plain text; 13 and 14 link to download details; 15 adds a help link; all other
				// statuses link to status details.
				String statusImage=(String)context.getAssociatedPropertyValue("StatusImage");
				int statusID=(Integer)context.getAssociatedPropertyValue("ConfigStatusDefn.STATUS_ID");
				Long collectionID=(Long)context.getAssociatedPropertyValue("Collection.COLLECTION_ID");
				Long user_ID=(Long)context.getAssociatedPropertyValue("AaaUser.USER_ID");
				if(context.getViewContext().getUniqueId().equals("HometabConfigurationsView")){
					// On the home tab view the user id comes from the user-to-collection mapping
					// column instead of AaaUser.
					user_ID = (Long)context.getAssociatedPropertyValue("DCUsersCollectionMapping.DC_USER_ID");
				}
				// Missing request attributes default to "" so the query strings below never
				// contain "null".
				String selectedTreeElem = "";
				if(request.getAttribute("selectedTreeElem") != null){
					selectedTreeElem = (String)request.getAttribute("selectedTreeElem");
				}
				String selectedOption = "";
				if(request.getAttribute("selectedOption") != null){
					selectedOption = (String)request.getAttribute("selectedOption");
				}
				String configName = "";
				if(request.getAttribute("configName") != null){
					configName = (String)request.getAttribute("configName");
				}
				String configType = "";
				if(request.getAttribute("configType") != null){
					configType = (String)request.getAttribute("configType");
				}
				if(cellValue!=null){
					cellValue = I18N.getMsg(cellValue.toString(), new Object[0]);
					statusStr="<img src=\""+statusImage+"?cid="+buildnumber+"\" width=\"13\" height=\"13\" align=\"absmiddle\">&nbsp;";
					int confType=(Integer)context.getAssociatedPropertyValue("ConfigData.CONFIG_TYPE");
					int configID=(Integer)context.getAssociatedPropertyValue("Configuration.CONFIG_ID");
					// The tooltip comes from getStatusDescription unless the row has a status
					// count description other than "--", which takes precedence.
					String statusDesc=getStatusDescription(statusID,(String)cellValue,confType,configID);
					String statusCountDesc=(String)context.getAssociatedPropertyValue("CollectionStatusSummary.STATUS_COUNT_DESC");
					if(statusCountDesc != null && !statusCountDesc.equals("--") ){
						statusDesc = statusCountDesc;
					}
					if(statusID==1 || statusID==9 ||statusID==25){
						statusStr=statusStr+cellValue;
					}
					else {
						if(statusID==14 ||statusID==13){
							 String url="/configUtilAction.do?actionToCall=showDownloadDetails&collectionID="+collectionID+"&selectedTreeElem="+selectedTreeElem+"&rowID="+rowID+"&reportModule="+reportModule+"&selectedOption="+IAMEncoder.encodeJavaScript(selectedOption)+"&CONFIG_NAME="+configName+"&CONFIG_TYPE="+configType+"&PATCH_TAB="+patchTab+"&dc_user_id="+user_ID;
						   
						    statusStr=statusStr+ "<a href=\""+url+"\" title=\""+statusDesc+"\" alt=\""+statusDesc+"\">"+cellValue+"</a>";
						    if(PatchUtil.getInstance().isDSDirectDownloadEnabled())
						    {
						    	// With direct download enabled, the whole cell is reduced to the
						    	// translated label, without the icon or the link.
						    	statusStr=cellValue+"";
						    }
						}
						else if(statusID==15){
							// The help link adds the product tracking code and the cached
							// DID_STRING value as query parameters.
							String kbURL="http://www.vendor.example/products/desktop-central/patch_configuration_failure.html?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING");
							String url="/configUtilAction.do?actionToCall=showDownloadDetails&collectionID="+collectionID+"&selectedTreeElem="+selectedTreeElem+"&rowID="+rowID+"&reportModule="+reportModule+"&selectedOption="+IAMEncoder.encodeJavaScript(selectedOption)+"&CONFIG_NAME="+configName+"&CONFIG_TYPE="+configType+"&PATCH_TAB="+patchTab+"&dc_user_id="+user_ID;
							  statusStr=statusStr+ "<a href=\""+url+"\"  title=\""+statusDesc+"\" alt=\""+statusDesc+"\">"+cellValue+"</a>"
							  			   +"&nbsp;<a href=\""+kbURL+"\" style=\"color: rgb(0, 0, 204);\" target=\"_blank\" >"+I18N.getMsg("dc.common.READ_KB", new Object[0])+"</a>";
							  if(PatchUtil.getInstance().isDSDirectDownloadEnabled())
							  {
							    statusStr=cellValue+"";
							  }
						}
						else
						{
						String url="/configUtilAction.do?actionToCall=showStatusDetails&collectionID="+collectionID+"&selectedTreeElem="+selectedTreeElem+"&rowID="+rowID+"&reportModule="+reportModule+"&selectedOption="+IAMEncoder.encodeJavaScript(selectedOption)+"&CONFIG_NAME="+configName+"&CONFIG_TYPE="+configType+"&SW_TAB="+swTab+"&PATCH_TAB="+patchTab+"&dc_user_id="+user_ID;
						statusStr=statusStr+"<a href=\""+url+"\" title=\""+statusDesc+"\" alt=\""+statusDesc+"\">"+cellValue+"</a>";
					}
				}
					
				}
			}
			else{
				statusStr=statusStr+I18N.getMsg(cellValue.toString(), new Object[0]);
			}
			map.put("VALUE",statusStr);
		      }
		else if(columnalais.equals("Collection.COLLECTION_ID")){
			// The cell becomes an action-menu link whose first argument is a comma-separated list
			// of action codes. The list is "NotAuthorized" when the role does not fit the
			// configuration kind, and empty when the user lacks the "<selectedTab>_Write" role.
			String actionStr="";
			if(isExport==null){
				HttpServletRequest servletRequest=request;
				Long user_ID=(Long)context.getAssociatedPropertyValue("AaaUser.USER_ID");
				Boolean isAdmin=request.isUserInRole("All_Managed_Computer");
				Long collectionID=(Long)context.getAssociatedPropertyValue("Collection.COLLECTION_ID");
				int statusID=(Integer)context.getAssociatedPropertyValue("ConfigStatusDefn.STATUS_ID");
				boolean isSingleConfig=(Boolean)context.getAssociatedPropertyValue("Collection.IS_SINGLE_CONFIG");
				int configID=(Integer)context.getAssociatedPropertyValue("Configuration.CONFIG_ID");
				int configType=(Integer)context.getAssociatedPropertyValue("ConfigData.CONFIG_TYPE");
				boolean patchWrite = request.isUserInRole("PatchMgmt_Write");
				boolean sdWrite = request.isUserInRole("SWDeploy_Write");
				boolean configWrite = request.isUserInRole("Configurations_Write");
				// Config ids are grouped into sdConfig and patchConfig sets; every other id counts
				// as notPatchSDConfig, and id 110 gets its own check under PMP.
				boolean sdConfig = configID == 124 || configID == 451 || configID == 803;
				boolean patchConfig = configID == 151 || configID == 153 || configID == 401 || configID == 152 || configID == 800;
				boolean notPatchSDConfig = false;
				if(!sdConfig && !patchConfig){
					notPatchSDConfig = true;
				}
				boolean isRegistryConfig = configID == 110;
				Boolean isPMP = CustomerInfoUtil.isPMP();
				if(cellValue!=null){
				// Each kind of configuration needs its own write role. General configurations are
				// exempt from that check under PMP, where the registry configuration needs the
				// patch write role instead.
				if((patchConfig && !patchWrite) || (sdConfig&& !sdWrite) || (notPatchSDConfig && !configWrite && !isPMP) || (isRegistryConfig && isPMP && !patchWrite)) 
				{
					actionStr = "NotAuthorized";	
				}
				else if(request.isUserInRole(selectedTab+"_Write"))
				{	
					// comma separated action codes handed to collnAction
					ArrayList adminUserList=(ArrayList)request.getAttribute("adminUserList");
					ArrayList excludeROCGUserID=(ArrayList)request.getAttribute("excludeROCGUserID");
					ArrayList excludecollID=(ArrayList)request.getAttribute("excludecollID");
					// This is the same admin and list test as the checkbox column; a row that
					// fails it gets only code 8.
					if(!(isAdmin||(((adminUserList!=null)&&!adminUserList.contains(user_ID)) && ((excludeROCGUserID!=null)&&!excludeROCGUserID.contains(user_ID)) && ((excludecollID!=null)&&!excludecollID.contains(collectionID))))){
						actionStr=actionStr+",8";
					}
					else{
					  // The trash view gets the fixed list ",6,7,0" no matter what the status is.
					  if(context.getViewContext().getUniqueId().equalsIgnoreCase("TrashView")){
							actionStr=actionStr+",6";
							actionStr=actionStr+",7";
							actionStr=actionStr+",0";
					  }
					  else{
					     	boolean modify= false;
					     	HttpSession session = request.getSession();
					     	String productType = (String)session.getAttribute("productType");
					     	String swPackage = (String)session.getAttribute("SoftwarePackage");
					     	if((swPackage != null && !swPackage.equals("false")) || (configID != 124 && configID != 451)){
					     		if(productType != null && productType.equals("Standard") && (configID == 151 || configID == 153 || configID == 401 || configID == 152 || configID == 800)){
					     			modify= true;
					     		}else{
					     			modify = true;
					     		}
					     	}else{
					     		modify = true;
					     	}
					     	if(modify){
					     		actionStr=actionStr+",1";
					     	}
					     	// Example for a non-PMP single-configuration row with status 1 and the
					     	// Configurations_Write role: ",1" then ",4", ",2", ",9", ",0", giving
					     	// ",1,4,2,9,0" with its leading comma.
					     	if(statusID==3 || statusID==10 || statusID==2 || statusID==16 || statusID==4 || statusID==11)
						{
							actionStr=actionStr+",3";
						}
						else if(statusID==1)
						{
							actionStr=actionStr+",4";
						}
						else if(statusID==5)
						{
							actionStr=actionStr+",5";
						}	
					    actionStr=actionStr+",2";
					    if(!isPMP && isSingleConfig && configWrite){
					    	actionStr=actionStr+","+"9";
					     }
					    actionStr=actionStr+",0";
					    }
					
				}
					
					// The action list, collection id, config id and config type go into the
					// collnAction call. The hidden input configname_<collectionID> carries the
					// HTML-encoded collection name, or the text "null" when the name is missing.
					actionStr="<a href=\"javascript:collnAction('"+actionStr+"','"+collectionID+"','"+configID+"','"+configType+"')\"><img src=\"/images/action_dropdown.png?cid="+buildnumber+"\" width=\"20\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\"></a>"; 
					String config_name =(String)context.getAssociatedPropertyValue("Collection.COLLECTION_NAME");
					   actionStr +="<input type=\"hidden\" id=\"configname_"+collectionID+"\" value=\""+(config_name == null ? null : IAMEncoder.encodeHTML(config_name))+"\" />";	
				}
				
				   
			}
			}
			// In export the action cell stays "".
			map.put("VALUE",actionStr);
		}
		
	}
	
	}catch(Exception ex){
		// Errors are logged instead of rethrown, so the table keeps rendering the remaining cells.
		logger.log(Level.WARNING,"Exception occured while rendering cell value ",ex);
	}
     }
	/**
	 * Maps a status id to English tooltip text, varied by config type (1 versus anything else)
	 * and, for statuses 13 to 15, by whether the config id is 151, 401 or 800. Any other status
	 * returns statusName unchanged. Each unbraced inner if has its own else, so every following
	 * else if attaches to the outer status test.
	 */
	private String getStatusDescription(int statusID,String statusName,int configType,int configID){
		String statusDesc=statusName;
		if(statusID==2)
			if(configType==1)
				statusDesc="Configuration will be applied during the next system startup";
			else		
				statusDesc="Configuration will be applied during next user logon";
		else if(statusID==3 || statusID==10)
			if(configType==1)
				statusDesc="Configuration has been applied in one or more computers";
			else
				statusDesc="Configuration has been applied for one or more users";
		else if(statusID==4 || statusID==11)
			if(configType==1)
				statusDesc="Configuration has been successfully applied in all computers";		
			else
				statusDesc="Configuration has been successfully applied to all users";
		else if(statusID==13){
			if(configID==151 || configID==401 || configID==800)
				statusDesc="Patch download is in progress from selected vendor website";
			else
				statusDesc="Service pack download is in progress from selected vendor website";		
		} 
		else if(statusID==14){
			if(configID==151 || configID==401 || configID==800)
				statusDesc="All the patches have been successfully downloaded";
			else
				statusDesc="All the service packs have been successfully downloaded";		
		}
		else if(statusID==15){
			if(configID==151 || configID==401 || configID==800)
				statusDesc="One or more patches could not be downloaded";
			else
				statusDesc="One or more service packs could not be downloaded";		
		}
		return statusDesc;
	}

/**
 * With TRIM_LENGTH set, the transformed text is cut to that length plus "..." in TRIMMED_VALUE and
 * VALUE is cleared. For example, a limit of 10 and 14 characters gives 10 characters plus "...".
 * Without it, the full text goes into VALUE and TOOLTIP_VALUE and TRIMMED_VALUE is "".
 * ACTUAL_VALUE always gets the full text, and MESSAGE_DISPLAYER is set to customShowMessage. The
 * method returns the context's map.
 */
public HashMap setColumnValue(TransformerContext context,String argsColumn){
				HashMap map=context.getRenderedAttributes();
    				Row row=context.getColumnConfigRow();
    				String data=(String)context.getPropertyValue();
				String arguments = (String)context.getAssociatedPropertyValue(argsColumn);
    
    				String trimdata="";
				if(row.get("TRIM_LENGTH")!=null){
					int colTrimlength=(Integer)row.get("TRIM_LENGTH");
					data = I18NUtil.transformRemarks(data,arguments);
					// Text of exactly TRIM_LENGTH characters is not trimmed. A null result from
					// transformRemarks is stored as is in TRIMMED_VALUE.
					if((data!=null)&&(data.length()>colTrimlength)){
						trimdata=data.substring(0, colTrimlength) + "...";
						map.put("TRIMMED_VALUE", trimdata);
					}
					else{
						map.put("TRIMMED_VALUE", data);
					}
					map.put("VALUE","");
				}	
				else{	
					data = I18NUtil.transformRemarks(data,arguments);	
					map.put("VALUE",data);
					map.put("TOOLTIP_VALUE",data);
					map.put("TRIMMED_VALUE", "");
					
				}
				map.put("ACTUAL_VALUE", data);
				map.put("MESSAGE_DISPLAYER", "customShowMessage");
				return map;
	}
}
