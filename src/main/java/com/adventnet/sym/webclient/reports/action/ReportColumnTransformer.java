/*
 * Adjusts how report table cells are displayed. checkIfColumnRendererable hides the remote-desktop
 * column in MSP setups and for users without the Tool_RDS_Write role. renderCell lets the
 * superclass fill the rendered attribute map first, then rewrites its "VALUE", "TRIMMED_VALUE",
 * "ACTUAL_VALUE" and "LINK" entries according to the column alias. Each branch reads other columns
 * of the same row through getAssociatedPropertyValue, along with request parameters, and builds
 * HTML whose query values pass through encodeParam and whose displayed text is HTML-encoded. Any
 * exception inside renderCell is logged, and the attribute map keeps whatever it held when the
 * exception was thrown.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

/**
 * Columns this class does not handle are left to RolecheckerTransformer, and renderCell calls the
 * superclass first, so every branch below edits a map that the superclass has already populated.
 */
public class ReportColumnTransformer extends RolecheckerTransformer{

	/**
	 * Per-instance logger, used for FINEST tracing of cell values and for WARNING when rendering a
	 * cell fails.
	 */
	private Logger logger = Logger.getLogger(ReportColumnTransformer.class.getName());
	
	
	/**
	 * Only the "ach.remarks" alias is vetoed here, when the product runs as MSP or the user lacks
	 * Tool_RDS_Write. Even when neither applies, the superclass still makes the final decision.
	 */
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception{
		String columnalais = tableContext.getPropertyName();
		HttpServletRequest request = tableContext.getRequest();
		if(columnalais.equals("ach.remarks")){
			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if(isMSP){
				return false;
			}
			if(!request.isUserInRole("Tool_RDS_Write")){
        	
				return false;
			}
		}
		return super.checkIfColumnRendererable(tableContext);
	}

        public void renderCell(TransformerContext tableContext)
        {
		   try{
			// Must run first: TRIMMED_VALUE and LINK, which are read or removed below, come from
			// the superclass rendering.
			super.renderCell(tableContext);
        	HashMap columnProperties = tableContext.getRenderedAttributes();
        	Object data = tableContext.getPropertyValue();
        	String columnalais = tableContext.getPropertyName();

			// Integer counts: a count of 0 loses its LINK entry so zero is not clickable, and for
			// example 5 is written to VALUE as plain 5.
			if(data != null)
			{
				logger.log(Level.FINEST,"Transforms Count Columns Unlinks if value is zero : " +data);
				if (data instanceof  Integer)
				{
					int count = ((Integer)data).intValue();
					if(count==0)
					{
						columnProperties.remove("LINK");
					}
					else
					{
						columnProperties.put("VALUE",count);
					}
				}
			}
			else
			{
				// getDataType().isInstance(0) autoboxes 0 to Integer, so only integer-typed
				// columns take this path. A null cell is then shown as an unlinked 0, and data
				// becomes non-null for every later branch.
				if(tableContext instanceof TableTransformerContext && ((TableTransformerContext)tableContext).getDataType().isInstance(0)){
				data = new Integer(0);
				columnProperties.remove("LINK");
				columnProperties.put("VALUE",0);			}
			}
			if(columnalais == null){
				System.out.println("column alias is null for view " + tableContext.getViewContext().getUniqueId());
			}
			// Device-name column, which links each row to a collection or configuration status
			// page for that target.
			if(columnalais.equals("resource.name"))
			{	
				   

				HttpServletRequest request = tableContext.getRequest();
				String view = request.getParameter("collectionDetails.viewName");
				String apdModule  = request.getParameter("apdModule");
				String rowID  = request.getParameter("rowID");
				String selectedTab = request.getParameter("selectedTab");
				String patchTab = request.getParameter("PATCH_TAB");
				String swTab =  request.getParameter("SW_TAB");
				String reportModule = request.getParameter("reportModule");
				String dcuserid = request.getParameter("dc_user_id");
				// Missing tab and module parameters become empty strings so the query carries
				// empty values. rowID and dc_user_id are not defaulted; encodeParam keeps them
				// null, and string concatenation then writes them as the text null.
				if(patchTab==null){
					patchTab ="";
				}
				if(reportModule == null){
					reportModule = "";
				}
				if(swTab == null){
					swTab ="";
				}
				if(apdModule == null){
					apdModule = "";
				}
				if(selectedTab == null){
					selectedTab ="";
				}
				// Each parameter is URL-encoded before it is spliced into an href. For example, "a
				// b&c" becomes "a+b%26c", so it cannot add query fields of its own.
				patchTab = encodeParam(patchTab);
				reportModule = encodeParam(reportModule);
				swTab = encodeParam(swTab);
				apdModule = encodeParam(apdModule);
				selectedTab = encodeParam(selectedTab);
				rowID = encodeParam(rowID);
				dcuserid = encodeParam(dcuserid);
				// These unboxing casts need the associated columns to be present with exactly
				// these types. A null or another type throws, and the outer catch logs it,
				// skipping the rest of this cell.
				long resourceID = (Long)tableContext.getAssociatedPropertyValue("resource.resource_id");
				long collectionID = (Long)tableContext.getAssociatedPropertyValue("c2r.collection_id");
				int configID = (Integer)tableContext.getAssociatedPropertyValue("configdata.config_id");
				boolean isSingleConfig = (Boolean) tableContext.getAssociatedPropertyValue("Collection.IS_SINGLE_CONFIG");
				String isExport = request.getParameter("isExport");
				int resourceType = (Integer) tableContext.getAssociatedPropertyValue("resource.resource_type");

				if(data != null){

						String value = (String)data;
					    int dataLen = value.length();

					    // Names longer than 25 characters show the superclass's TRIMMED_VALUE
					    // instead. A 30-character name, for example, displays the trimmed text
					    // while the full name stays elsewhere in the map.
					    if(dataLen > 25)
					    {
						    value = (String)columnProperties.get("TRIMMED_VALUE");
					    }

						// Links are built and VALUE is replaced only when isExport is absent. On
						// export the superclass VALUE stays unchanged.
						if(isExport == null){

							int type = (Integer)tableContext.getAssociatedPropertyValue("csd.status_id");
							// Encoding happens after trimming and before wrapping, so the visible
							// text of the anchor is always escaped.
							value = DMIAMEncoder.encodeHTML(value);
						// Collections that are not single-configuration link to the
						// collection-level status page, carrying every tab parameter.
						if(!isSingleConfig){ 

							value = "<a href=\"/configUtilAction.do?actionToCall=getCollectionStatusDetailsForTarget&resourceID="+resourceID+"&collectionID="+collectionID+"&PATCH_TAB="+patchTab+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&apdModule="+apdModule+"&reportModule="+reportModule+"&SW_TAB="+swTab+"&selectedTab="+selectedTab+"\""+">"+value+"</a>";
							
						}
						else{
							// apdModule is "" when it was missing, so this checks for a real
							// module. Collections whose name ends in "_Scan" keep the escaped text
							// with no link.
							if(apdModule != null && !apdModule.equals("")){
								String collName = ConfigUtil.getCollectionName(collectionID);
								if(!collName.endsWith("_Scan")){
								value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=patch&resourceID="+resourceID+"&selectedTab="+selectedTab+"&apdModule="+apdModule+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&collectionID="+collectionID+"\">"+value+"</a>";
								}
							}else{
								// configID decides the configType in the link: patch, sw or mac.
								// Any other configID leaves the escaped text unlinked.
								if(configID == ConfigConstants.PATCH_INSTALL || configID == ConfigConstants.MAC_PATCH_INSTALL||configID == ConfigConstants.PATCH_UNINSTALL ||configID == ConfigConstants.LINUX_PATCH_INSTALL ){		
									
								value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=patch&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&collectionID="+collectionID+"&PATCH_TAB="+patchTab+"&reportModule="+reportModule+"\">"+value+"</a>";
									}
									
									else if(configID == ConfigConstants.WINDOWS_INSTALLER || configID == ConfigConstants.MAC_INSTALLER||configID == ConfigConstants.LINUX_INSTALLER){
		
										value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=sw&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&collectionID="+collectionID+"&SW_TAB="+swTab+"&reportModule="+reportModule+"\">"+value+"</a>";
										
									}
								else if(configID == ConfigConstants.LOGINITEMS||configID == ConfigConstants.FONTS || configID == ConfigConstants.NETWORK_MOUNTS||configID == ConfigConstants.WEBCLIPS_OSX){
									
									value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=mac&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&collectionID="+collectionID+"&reportModule="+reportModule+"\">"+value+"</a>";
										
								}
							}
						}
							// The computer-name column is recognised by comparing its display name
							// with the localized "dc.common.COMP_NAME" message, and
							// SYMClientUtil.renderResourceAction then renders it. Every other
							// column simply gets the built value in VALUE.
							String displayName = tableContext.getDisplayName();
							if(displayName.equals(I18N.getMsg("dc.common.COMP_NAME",new Object[]{}))){
								
								SYMClientUtil.renderResourceAction(tableContext , columnProperties , data ,String.valueOf(resourceID) , value);
							}
							else{
								
								columnProperties.put("VALUE",value);
                            }
                        }

				}
			}
			// The role is checked again here, so the connect icon is only emitted for
			// Tool_RDS_Write users. The visibility check above only controls whether the column
			// appears at all.
			if(columnalais.equals("ach.remarks"))
			{
				HttpServletRequest request = tableContext.getRequest();
				if(request.isUserInRole("Tool_RDS_Write"))
				{
					long resourceID =  ((Long)tableContext.getAssociatedPropertyValue("resource.resource_id")).intValue();
					int resourceType = (Integer)tableContext.getAssociatedPropertyValue("resource.resource_type");
					String domainName =(String)tableContext.getAssociatedPropertyValue("resource.domain_netbios_name");
					String name = (String)data;
					// The name passed to the connect script comes from ach.computer_name for type
					// 2, from resource.name for type 1, and otherwise from the cell's own data.
					if(resourceType == 2){

					name = (String)tableContext.getAssociatedPropertyValue("ach.computer_name");
					}
					else if(resourceType == 1){
						name = (String)tableContext.getAssociatedPropertyValue("resource.name");
					}
					// JavaScript-encoded because the name is placed inside a single-quoted
					// argument of the href's javascript: call.
					name = DMIAMEncoder.encodeJavaScript(name);
					boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();

					// The span id is built from the resource id plus "connStatusDiv".
					// getRDSConnection receives the name, the demo-mode flag as the text true or
					// false, and the resource id.
					String value = "<span id=\""+resourceID+"connStatusDiv\"><a href=\"javascript:getRDSConnection('" + name + "','" + isDemoMode + "','" +resourceID + "')\">" + "<img width=\"20\" hspace=\"6\" height=\"20\" border=\"0\" align=\"absmiddle\" title=\"Connect Remotely\" alt=\"Connect Remotely\" name=\"rds\" src=\"/images/remoteDesktopSmall.gif\"/></a></span>";
					columnProperties.put("VALUE", value);
				}
			}
			// The cell's own value only gates this branch. The text shown is the localized message
			// keyed by the row's ach.retry_status.
			if (columnalais.equals("ach.last_retry_attempt") && (data != null)) {
		           
		            String retryStatus = (String) tableContext.getAssociatedPropertyValue("ach.retry_status");
		            columnProperties.put("VALUE", I18N.getMsg(retryStatus, new Object[]{}));
		        }
			if (columnalais.equals("Resource.RESOURCE_TYPE") && (data != null)) {
		           
		            String type = getADResourceType(data);
		            columnProperties.put("VALUE",type);
		        }
			// Boolean AD flags become the localized true or false labels. data.equals(true)
			// compares with Boolean.TRUE, so any non-Boolean value, such as Integer 1, shows the
			// false label. A null cell keeps the superclass VALUE.
			if (columnalais.equals("ADUser.IS_DIALIN")|| columnalais.equals("ADUserPWDInfo.IS_PWD_EXPIRED") || columnalais.equals("ADUserPWDInfo.IS_PWD_REQUIRED") || columnalais.equals("ADUserPWDInfo.IS_PWD_NEVER_EXPIRES") || columnalais.equals("ADUserPWDInfo.IS_PWD_CANT_CHANGE")  || columnalais.equals("ADUserPWDInfo.IS_LOCKED") || columnalais.equals("ADUser.IS_DISABLED") || columnalais.equals("ADComputer.IS_DISABLED")) {
		           
				String type = "";
				if (data != null) {
		                    type = I18N.getMsg("dc.conf.usrmgm_det.false", new Object[]{});
		                    if (data.equals(true)) {
		                        type = I18N.getMsg("dc.conf.usrmgm_det.true", new Object[]{});
		                    }
		                    columnProperties.put("VALUE",type);
		                }

            }
			// Shows the days left before password expiry, computed from this column's maximum age
			// and the row's last-set time.
			if (columnalais.equals("ADDomainPWDInfo.MAX_PWD_AGE") && (data != null)) {
		           
		            long pwdLastSetTime = (Long)tableContext.getAssociatedPropertyValue("ADUserPWDInfo.PWD_LAST_SET_DATE");
				    String days = "";
		            days = getDaysToPWDExpiry(data, pwdLastSetTime);
		                columnProperties.put("VALUE",days);
		            
		        }
		  	
			   // Comma-separated domain controller names become one entry each, joined with " , ".
			   // For example, "DC1,DC2" yields two anchors. split does not trim, so "DC1, DC2"
			   // keeps a leading space in the second name.
			   if(columnalais.equals("dc_name") && data != null){
					HttpServletRequest request = tableContext.getRequest();
					String selectedTreeElem = request.getParameter("selectedTreeElem");
					String reportCategory = request.getParameter("reportCategory");
					String reportConst = request.getParameter("reportConst");
					String exportType = request.getParameter("exportType");
					selectedTreeElem = encodeParam(selectedTreeElem);
					reportCategory = encodeParam(reportCategory);
					String link = "";
					String [] dcNameArr = ((String)data).split(",");
					String action= "";
					 for (int i=0; i<dcNameArr.length; i++)
					    {
						    String domainName =(String)tableContext.getAssociatedPropertyValue("resource.domain_netbios_name");  
						    String dcName = dcNameArr[i];
						    System.out.println("exportType "+exportType);
						    // A pdf export and any other non-null exportType both produce the bare
						    // name. Only a request without exportType gets links.
						    if(exportType != null && "pdf".equals(exportType)){
						    	link =dcName;
						    	System.out.println("Generate PDF is "+link);
						    }else if(exportType == null){
							// The name and domain are URL-encoded for the query and HTML-encoded
							// for the visible text.
							link = "<a href=\"reportTab.do?actionToCall=getDetails&selectedTreeElem=" + selectedTreeElem + "&reportCategory="+reportCategory+"&reportConst=12&name="+encodeParam(dcName)+"&type=1&domainName="+encodeParam(domainName)+"\">"+DMIAMEncoder.encodeHTML(dcName)+"</a>";
						    }
						    else {
							link = dcName;
						    }
							// The first entry starts the result and each later one is appended
							// after " , ".
							if(i==0){
							action = link;
							} else
							action = action+" , "+link;
							}
						columnProperties.put("VALUE",action);
				}
			   
			   // Status-label column: a localized status text with a status image and a
			   // status-specific link. apdModule and selectedTab are not defaulted here, so they
			   // can stay null.
			   if(columnalais.equals("csd.label")){
					HttpServletRequest request = tableContext.getRequest();
					String apdModule  = request.getParameter("apdModule");
					String selectedTab = request.getParameter("selectedTab");
					String rowID  = request.getParameter("rowID");
					String patchTab = request.getParameter("PATCH_TAB");
					String swTab =  request.getParameter("SW_TAB");
					String reportModule = request.getParameter("reportModule");
					String dcuserid = request.getParameter("dc_user_id");
					if(patchTab==null){
						patchTab ="";
					}
					if(swTab == null){
						swTab ="";
					}
					if(reportModule == null){
						reportModule = "";
					}
					apdModule = encodeParam(apdModule);
					selectedTab = encodeParam(selectedTab);
					rowID = encodeParam(rowID);
					patchTab = encodeParam(patchTab);
					swTab = encodeParam(swTab);
					reportModule = encodeParam(reportModule);
					dcuserid = encodeParam(dcuserid);
					long resourceID = (Long)tableContext.getAssociatedPropertyValue("resource.resource_id");
					long collectionID = (Long)tableContext.getAssociatedPropertyValue("c2r.collection_id");
					int configID = (Integer)tableContext.getAssociatedPropertyValue("configdata.config_id");
					String imgName = (String)tableContext.getAssociatedPropertyValue("csd.image_name");
					boolean isSingleConfig = (Boolean) tableContext.getAssociatedPropertyValue("Collection.IS_SINGLE_CONFIG");
					String isExport = request.getParameter("isExport");

					if(data != null){
						
	
						// The stored value is used as an I18N message key, and its translation is
						// what gets displayed.
						String value =I18N.getMsg(data.toString(),new Object[]{});

                        int statusId = (Integer)tableContext.getAssociatedPropertyValue("csd.status_id");

						// On export only the translated label is stored, with no image or link.
						if(isExport == null){

						// The image path from csd.image_name is made root-relative with a leading
						// "/".
						String img = "<img src='/"+imgName+"' class='vAlignTBot' width='15' height='15'>&nbsp;</img>";

						if(!isSingleConfig){

							value = "<a href=\"/configUtilAction.do?actionToCall=getCollectionStatusDetailsForTarget&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&reportModule="+reportModule+"&collectionID="+collectionID+"&status="+statusId+"\""+">"+value+"</a>";

						}
						else{
							if(apdModule != null && !apdModule.equals("")){
								String collName = ConfigUtil.getCollectionName(collectionID);
								if(!collName.endsWith("_Scan")){
									// Statuses 3 and 10 leave out the status parameter from the
									// link. Every other status passes status=statusId.
									if(statusId==3 || statusId==10){

										value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=patch&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&selectedTab="+selectedTab+"&reportModule="+reportModule+"&apdModule="+apdModule+"&collectionID="+collectionID+"\">"+value+"</a>";
									}else{
										value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=patch&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&selectedTab="+selectedTab+"&reportModule="+reportModule+"&apdModule="+apdModule+"&status="+statusId+"&collectionID="+collectionID+"\">"+value+"</a>";
									}
								}
							}else{
							if(configID == ConfigConstants.PATCH_INSTALL || configID == ConfigConstants.MAC_PATCH_INSTALL||configID == ConfigConstants.LINUX_PATCH_INSTALL){


									if(statusId==3 || statusId==10){

										value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=patch&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&collectionID="+collectionID+"&PATCH_TAB="+patchTab+"&reportModule="+reportModule+"\">"+value+"</a>";
									}else{
										value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=patch&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&collectionID="+collectionID+"&status="+statusId+"&PATCH_TAB="+patchTab+"&reportModule="+reportModule+"\">"+value+"</a>";
									}


								}else if(configID == ConfigConstants.WINDOWS_INSTALLER || configID == ConfigConstants.MAC_INSTALLER||configID == ConfigConstants.LINUX_INSTALLER){
									

									value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=sw&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&collectionID="+collectionID+"&reportModule="+reportModule+"&status="+statusId+"&SW_TAB="+swTab+"\">"+value+"</a>";
									

								}
							else if(configID == ConfigConstants.LOGINITEMS||configID == ConfigConstants.FONTS || configID == ConfigConstants.NETWORK_MOUNTS||configID == ConfigConstants.WEBCLIPS_OSX){
								

								value = "<a href=\"/configUtilAction.do?actionToCall=getStatusDetailsForTarget&configType=mac&resourceID="+resourceID+"&dc_user_id="+dcuserid+"&rowID="+rowID+"&collectionID="+collectionID+"&reportModule="+reportModule+"\">"+value+"</a>";
								
							}
						}
						}
						// The status image is placed before the label, whether or not a link was
						// built.
						value = img +  value;
                    }
					// VALUE is written only when data is non-null. A null label keeps the
					// superclass VALUE.
					columnProperties.put("VALUE",value);

                }
			}
			// Remarks column: the remark key and its arguments are expanded by
			// I18NUtil.transformRemarks. data.toString() requires the cell to be non-null.
			if(columnalais.equals("c2r.remarks") )
			{
				   

				   HttpServletRequest request = tableContext.getRequest();
				   String arguments = (String) tableContext.getAssociatedPropertyValue("c2r.remarks_args");
				  Integer statusId=(Integer)tableContext.getAssociatedPropertyValue("csd.status_id");
				  long resourceId = (Long) tableContext.getAssociatedPropertyValue("resource.resource_id");
                 int installStatus=statusId;
				 String value = data.toString();
				   value=I18NUtil.transformRemarks(value, arguments); 
				    String valueToTrim=value;
					// A missing last-contact or boot time is passed to the page script as -1.
					long lastContactTime=-1;
					if(tableContext.getAssociatedPropertyValue("ac.last_contact_time")!=null){
						lastContactTime=(Long)tableContext.getAssociatedPropertyValue("ac.last_contact_time");
					}
					long lastBootTime=-1;
					if(tableContext.getAssociatedPropertyValue("ac.last_bootup_time")!=null){
					lastBootTime=(Long)tableContext.getAssociatedPropertyValue("ac.last_bootup_time");
					}
					if(statusId!= null){
						String showYetToApplyMsg=request.getParameter("showYetToApplyMsg");
					// An empty or "--" remark is replaced by a "View Details" link only when
					// showYetToApplyMsg is "true" and the status is 12. valueToTrim keeps the
					// plain words so trimming measures visible text, not the HTML.
					if(value == null || value.equals("--") || value.equals("") ){
                      if(showYetToApplyMsg != null && showYetToApplyMsg.equals("true") && installStatus==12){
						 String staticMessage="View Details";
						 valueToTrim = staticMessage;
						 value = "<a style=\"color: blue;\" href=\"javascript:viewRemarksYetApply('"+lastContactTime+"','"+lastBootTime+"','"+resourceId+"');\">"+valueToTrim+"</a>";
                      }
					}
					}
				   int dataLen = valueToTrim.length();
				   String trimdata = valueToTrim;
				   // Texts longer than 25 characters are cut to 25 plus "...". A 30-character
				   // remark, for example, becomes 28 characters.
				   if(dataLen > 25)
				   {
					  trimdata = valueToTrim.substring(0,25) + "...";
				   }
				   if(statusId!= null){
				   // Statuses 7 and 16 show the trimmed text wrapped in a red span.
				   if(installStatus == 7 || installStatus == 16){
                          trimdata=  "<span class=\"bodytextred\" >" + trimdata + "</span>";
					   }
					   }
				   String trimmedVal = (String)columnProperties.get("TRIMMED_VALUE");
				 // Without a superclass TRIMMED_VALUE, the full value goes to VALUE, with no
				 // trimming and no red span. Otherwise TRIMMED_VALUE is replaced and the full text
				 // goes to ACTUAL_VALUE.
				 if(trimmedVal == null)
				   columnProperties.put("VALUE",value);
				 else
				 {
					 columnProperties.put("TRIMMED_VALUE",trimdata);
                     String isExport = request.getParameter("isExport");
					 if(isExport != null && isExport.equalsIgnoreCase("true"))
					 {
                         columnProperties.put("ACTUAL_VALUE",value);
					 }
					else
					{
                         // Outside export, each double quote becomes &#34; and each single
                         // backslash becomes two &#92; entities. For example, a"b\c becomes
                         // a&#34;b&#92;&#92;c.
                         value= value.replaceAll("[\"]", "&#34;");
                         value= value.replaceAll("[\\\\]", "&#92;&#92;");
                         columnProperties.put("ACTUAL_VALUE",value);
					}
				 }
			}      
                        // The lockout time arrives either as a Timestamp or as a Long in epoch
                        // milliseconds. Export uses Utils.getTime, and screen display uses
                        // Utils.getEventTime.
                        if("ADUserPWDInfo.LOCKOUT_TIME".equals(columnalais)){

                            HttpServletRequest request = tableContext.getRequest();
                            String isExport = request.getParameter("isExport");

                            if(data instanceof Timestamp )
                            {
                                
                                if(isExport != null && isExport.equalsIgnoreCase("true")){
                                    columnProperties.put("VALUE",Utils.getTime(((Timestamp)data).getTime()));
                                }else{
                                    columnProperties.put("VALUE",Utils.getEventTime((Timestamp)data));
                                }
                            }else{
                                // Zero or negative millisecond values are shown as "--".
                                if ((Long)data <= 0L) {
                                    columnProperties.put("VALUE","--");
                                } else {
                                    String time = "--";
                                    if(isExport != null && isExport.equalsIgnoreCase("true")){
                                      time = Utils.getTime((Long)data);
                                    }else{
                                      time = Utils.getEventTime((Long)data);
                                    }
                                    columnProperties.put("VALUE",time);
                                }                                
                            }
                        }
	   }catch(Exception ex)
	   {
		   logger.log(Level.WARNING,"Exception occured while rendering cell value ",ex);

	   }
 	}
	/**
	 * null passes through unchanged. Otherwise the value is URL-encoded as UTF-8, a charset every
	 * Java runtime supports, so the declared exception is never thrown in practice.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Maps the codes 1 to 12 and 111 to fixed English names, not I18N lookups. Any other code
	 * returns an empty string, and a non-Integer argument throws ClassCastException.
	 */
	public String getADResourceType(Object value) {
        int data = (Integer)value;
        String Type = "";
        if(data == 1)
        Type = "Computer"; 
        else if(data == 2)
        Type = "User";
        else if(data == 3)
        Type = "Domain Controller";     
        else if(data == 4)
        Type = "Site";
        else if(data == 5)
            Type = "Domain";
        else if(data == 6)
            Type = "Organization Unit";
        else if(data == 7)
            Type = "Group";
        else if(data == 8)
            Type = "Printer";
        else if(data == 9)
            Type = "Container";
        else if(data == 10)
            Type = "Subnet";
        else if(data == 11)
            Type = "Foreign Security Principal";
        else if(data == 12)
            Type = "Group Policy Object";
        else if(data == 111)
            Type = "Unknown";
            
        return Type;
    }
    
    /**
     * Subtracts the whole days elapsed since pwdLastSetDate (epoch milliseconds, 86400000 per day,
     * truncated by integer division) from maxPwdAge, which is taken as days. For example, 42 with
     * a password set 10.5 days ago gives "32". A password set 50 days ago gives "-8".
     */
    public String getDaysToPWDExpiry(Object data, long pwdLastSetDate) {
       
        logger.log(Level.FINEST,"Inside getDaysToPWDExpiry method.., maxPwdAge : "+data+" pwdLastSetDate : "+pwdLastSetDate);
        
        String days = "";
        long maxPwdAge = (Long)data;
        long currentTime = System.currentTimeMillis();
        
        long calculation = maxPwdAge - ((currentTime-pwdLastSetDate)/86400000);
        int cal = (int) calculation;
        
        days = String.valueOf(cal);
         return days;
        }    
}
