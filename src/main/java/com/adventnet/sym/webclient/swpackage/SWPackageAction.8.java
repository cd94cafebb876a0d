package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPredefPackageQry;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Struts dispatch actions for software packages. Most handlers write their answer straight to the
 * response and return null, so no forward is followed; exceptions are logged and swallowed,
 * leaving the body empty or partly written.
 */
public class SWPackageAction extends DispatchAction implements SDConstants {

	Logger out = Logger.getLogger("SWDeploymentLogger");
	
	/**
	 * Writes flags telling the page which copy options to turn off, as ";token;" pieces joined
	 * together. When HTTP_URL_OPTION is 1, every copy option is turned off and the script and root
	 * path checks are skipped.
	 */
	public ActionForward checkCopyEnable(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		try{
			String packageName = request.getParameter("packageName");
			String packageType = request.getParameter("packageType");
			out.log(Level.INFO,"Check to enable/disable copy file/folder option in package - "+packageName);
			try{
				DataObject dataObject;
				String responseString = "";
				String testContent = "";
				Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_NAME"), packageName, 0);
				dataObject = createSWDataObject(criteria);
				PrintWriter outBuff = response.getWriter();
				Row packageRow = dataObject.getRow("SWPackage");
				Integer enableHTTP = (Integer)packageRow.get("HTTP_URL_OPTION");
				if(enableHTTP.equals(1)){
					responseString= ";disableCopyFile;;disableCopyFolder;;disableAll;";
				}else{
						// The script check runs only when the packageType parameter is exactly
						// "MSI". If any pre or post install or uninstall command is non-empty,
						// copy file is turned off.
						if(packageType != null && packageType.equals("MSI")){
							boolean scriptConfigured = false;
							Row packageInstallRow = dataObject.getRow("SWPackageInstall");
							Row packageUninstallRow = dataObject.getRow("SWPackageUninstall");
							
							testContent = (String)packageInstallRow.get("PRE_INSTALL_CMD");
							if(!testContent.equals("")){
								scriptConfigured = true; 
							}
							
							testContent = (String)packageInstallRow.get("POST_INSTALL_CMD");
							if(!testContent.equals("")){
								scriptConfigured = true; 
							}
							
							testContent = (String)packageUninstallRow.get("PRE_UNINSTALL_CMD");
							if(!testContent.equals("")){
								scriptConfigured = true; 
							}
							
							testContent = (String)packageUninstallRow.get("POST_UNINSTALL_CMD");
							if(!testContent.equals("")){
								scriptConfigured = true; 
							}
							
							if(scriptConfigured){
								responseString = ";disableCopyFile;";
							}

						}
						//for checking whether root path is empty
						testContent = (String)packageRow.get("ROOT_PATH");
						if(testContent.equals("")){
							responseString = responseString + ";disableCopyFolder;";
						}
				}
				outBuff.print(responseString);
			}catch(Exception e){
				out.log(Level.WARNING,"Exception in checkCopyEnable...",e);
			}

		}catch(Exception e){
			out.log(Level.WARNING,"Exception in checkCopyEnable...",e);
		}
		return null;
	}

	
	/**
	 * Answers "requiresRunAs" or "notrequired" as plain text. A missing or non-numeric packageId
	 * ends in the catch block with an empty body.
	 */
	public ActionForward checkPkgRequiresRunAs(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response){
		String responseString="";
		try{
			PrintWriter outBuff = response.getWriter();
			Long packageId = Long.valueOf(request.getParameter("packageId"));
			boolean isRunAsRequired = SWPackageHandler.getInstance().checkPkgRequiresRunAs(packageId);
			
			if(isRunAsRequired){
				responseString="requiresRunAs";
			}
			else{
				responseString="notrequired";
			}
			
			outBuff.print(responseString);

		}catch(Exception e){
			out.log(Level.WARNING,"Exception in checkPkgRequiresRunAs....",e);
		}
		return null;
	}
	
	/**
	 * Checks the comma-separated package_ids in order and stops at the first package that has an
	 * appx file. In that case hasAppx is true. When none has one, hasAppx is false and every id
	 * has been rewritten in encoded form.
	 */
	public ActionForward checkPkgHasAppx(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response){
		String responseString="";
		try{
		    String[] packageIds = request.getParameter("package_ids").split(",");
		    Long platform = Long.valueOf(request.getParameter("platform"));
		    Long packageId;
		    String configType = request.getParameter("configType");
		    JSONObject pkgIdResponseJSON= new JSONObject();
			JSONArray  associatedpkgsArray	= new JSONArray();
			JSONObject jsonPerPkgObj  	= new JSONObject();
			for(int i=0; i<packageIds.length; i++){
			    packageId = Long.parseLong(packageIds[i]);
			    if(SWPackageHandler.getInstance().checkPkgHasAppxFile(packageId)){
					jsonPerPkgObj.put("hasAppx",true);
					break;
				} else {
					jsonPerPkgObj.put("hasAppx",false);
					// The id is written back into the same array, so pkgIdsToDeploy carries the
					// encoded form only for packages checked before the loop stopped.
					packageIds[i] = DMIAMEncoder.encodeJavaScript(packageId.toString());
				}
			}
			jsonPerPkgObj.put("pkgIdsToDeploy",packageIds);
			jsonPerPkgObj.put("platform",DMIAMEncoder.encodeJavaScript(platform.toString()));
			jsonPerPkgObj.put("configType",DMIAMEncoder.encodeJavaScript(configType));
			associatedpkgsArray.put(jsonPerPkgObj);
			pkgIdResponseJSON.put("associatedpkgsArray",associatedpkgsArray);
			response.getWriter().write(pkgIdResponseJSON.toString());
			return null;
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in checkPkgHasAppx....",e);
		}
		return null;
	}
	
	/**
	 * Echoes the request flags, each encoded for JavaScript, along with the all-customer status
	 * looked up for PACKAGE_ID. A flag missing from the request is put as null, which org.json
	 * leaves out of the object.
	 */
	public ActionForward chkIsAllCustomerPkg(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		String responseString="";
		try{
			 Long packageId = Long.valueOf(request.getParameter("PACKAGE_ID"));
			
			 String isSaveAs = request.getParameter("isSaveAs");
			 String isAllCustomerPkg = request.getParameter("isAllCustomerPkg");
			 String packageOS = request.getParameter("packageOS");
			 
			
			 String isAllCustPkg = SWPackageHandler.getInstance().checkIsAllCustPkg(packageId);
			 
			
			 JSONObject pkgIdResponseJSON= new JSONObject();
			 
			 pkgIdResponseJSON.put("packageId", packageId);
			 pkgIdResponseJSON.put("isSaveAs", isSaveAs != null ? DMIAMEncoder.encodeJavaScript(isSaveAs) : null);
			 pkgIdResponseJSON.put("isAllCustomerPkg", isAllCustomerPkg != null ? DMIAMEncoder.encodeJavaScript(isAllCustomerPkg) : null);
			 pkgIdResponseJSON.put("isAllCustPkg", isAllCustPkg);
			 pkgIdResponseJSON.put("packageOS", packageOS != null ? DMIAMEncoder.encodeJavaScript(packageOS) : null);
			 response.getWriter().write(pkgIdResponseJSON.toString());
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in chkIsAllCustomerPkg....",e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Answers with ";option,bool;" pairs for the package configuration page. It stays "error" when
	 * packageId is missing or empty, or when no package row is found.
	 */
	public ActionForward getPackageConfDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{
		try{
			String responseString = "error";
			PrintWriter outBuff = response.getWriter();
			
			String packageIdStr = request.getParameter("packageId");
			if(packageIdStr != null && !packageIdStr.equals("")){
				Long packageId = Long.valueOf(packageIdStr);
				DataObject dataObject;
				Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, 0);
				dataObject = createSWDataObject(criteria);
				out.log(Level.FINE,"DataObject for swPackage..."+dataObject);
				
				if(!dataObject.isEmpty()){
					Row packageRow = dataObject.getRow("SWPackage");
					Row packageInstallRow = dataObject.getRow("SWPackageInstall");
					Row packageUninstallRow = dataObject.getRow("SWPackageUninstall");
					String testContent;
				
					//check for package copy options
					Integer testContentInteger = (Integer)packageRow.get("HTTP_URL_OPTION");
					// When HTTP_URL_OPTION is 1, one hide-all token replaces the separate file and
					// folder flags.
					if(testContentInteger.equals(1)){
						responseString = ";hideAllCopyOptions,true;";
					}else{
						// The file option is false when any FilterComponentExpr row in category
						// 113 belongs to this package, and true otherwise.
						Criteria scriptEnabledCriteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CATEGORY_ID"), Integer.valueOf(113), 0);
						Iterator rows = dataObject.getRows("FilterComponentExpr", scriptEnabledCriteria);
						if(rows.hasNext()){
							responseString = ";file,false;";
						}else{
							responseString = ";file,true;";
						}
						
						Integer packType = (Integer)packageRow.get("PACKAGE_TYPE");
						String RootPathColumn="ROOT_PATH";
						// For PACKAGE_TYPE 2 the folder check reads PACKAGE_PATH instead of
						// ROOT_PATH.
						if(packType != null && packType.equals(2)) {
							RootPathColumn="PACKAGE_PATH";
						}
						
						testContent = (String)packageRow.get(RootPathColumn);
						if(testContent != null && !testContent.equals("")){
							responseString = responseString + ";folder,true;";
						}else{
							responseString = responseString + ";folder,false;";
						}

					}
					
				
					//install and uninstall options
					testContentInteger = (Integer)packageRow.get("PACKAGE_TYPE");
					// Install and uninstall flags are added only for PACKAGE_TYPE 2. They are true
					// when the extended install parameters or the uninstall command are non-empty.
					// The token is spelled "unstall" and must stay as written for whatever reads
					// it.
					if(testContentInteger.equals(2)){
						testContent = (String)packageInstallRow.get("INSTALL_CMD_PARAMS_EX");
						if(testContent != null && !testContent.equals("")){
							responseString = responseString + ";install,true;";
						}else{
							responseString = responseString + ";install,false;";
						}
						
						testContent = (String)packageUninstallRow.get("UNINSTALL_CMD");
						if(testContent != null && !testContent.equals("")){
							responseString = responseString + ";unstall,true;";
						}else{
							responseString = responseString + ";unstall,false;";
						}
					}
					
				}
				out.log(Level.FINE,"ResponseString in getPackageConfDetails..."+responseString);
			}
			outBuff.print(responseString);
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in getPackageConfDetails...",e);
		}
		return null;
	}
	
	/**
	 * Mac variant. Its left joins (type 1) keep the package row when it has no source URL or
	 * uninstall files, so those rows may be null.
	 */
	public ActionForward getMacPackageConfDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{
		try{
			String responseString = "error";
			PrintWriter outBuff = response.getWriter();
			
			String packageIdStr = request.getParameter("packageId");
			if(packageIdStr != null && !packageIdStr.equals("")){
				Long packageId = Long.valueOf(packageIdStr);
				
				Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, 0);
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
				Join packageInstallJoin = new Join("SWPackage", "SWPackageSourceURL", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 1);
				Join packageUninstallJoin = new Join("SWPackage", "SWPackageUninstall", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 1);
				Join swPackageUninstallFilePath = new Join("SWPackage", "SWUninstallFiles", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 1);
				selectQuery.addJoin(packageInstallJoin);
				selectQuery.addJoin(packageUninstallJoin);
				selectQuery.addJoin(swPackageUninstallFilePath);
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(new Column(null, "*"));
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
				
				if(!dataObject.isEmpty()){
					Row packageRow = dataObject.getRow("SWPackage");
					Row packageInstallRow = dataObject.getRow("SWPackageSourceURL");
					Row packageUninstallRow = dataObject.getRow("SWPackageUninstall");
					Row packageUninstallFilesRow = dataObject.getRow("SWUninstallFiles");
					String testContent;
					
					Integer testContentInteger = (Integer)packageRow.get("PACKAGE_TYPE");
					// Flags are produced only for PACKAGE_TYPE 3. Any other type leaves the
					// response as "error".
					if(testContentInteger.equals(3)){
						if(packageInstallRow != null){
							Integer testContentinstall = (Integer)packageInstallRow.get("PACKAGE_INSTALL_TYPE");
							// Install is true only when a source URL row exists and its
							// PACKAGE_INSTALL_TYPE is 0.
							if(testContentinstall.equals(0)){
								responseString = ";install,true;";
							}else{
								responseString = ";install,false;";
							}
						}else{
								responseString = ";install,false;";
						}
						
						testContent = (String)packageUninstallRow.get("UNINSTALL_CMD");
						// Uninstall is true when there is an uninstall command or at least one
						// uninstall file row. For example, an empty command with one file row
						// gives ";install,false;;unstall,true;".
						if((testContent != null && !testContent.equals("")) || (packageUninstallFilesRow != null)){
							responseString = responseString + ";unstall,true;";
						}else{
							responseString = responseString + ";unstall,false;";
						}						
					}									
				}
				out.log(Level.FINE,"ResponseString in getMacPackageConfDetails..."+responseString);
			}
			outBuff.print(responseString);
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in getMacPackageConfDetails...",e);
		}
		return null;
	}
	
	/**
	 * Linux variant, built with the same joins as the Mac one.
	 */
	public ActionForward getLinuxPackageConfDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{
		try{
			String responseString = "error";
			PrintWriter outBuff = response.getWriter();

			String packageIdStr = request.getParameter("packageId");
			if(packageIdStr != null && !packageIdStr.equals("")){
				Long packageId = Long.valueOf(packageIdStr);

				Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, 0);
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
				Join packageInstallJoin = new Join("SWPackage", "SWPackageSourceURL", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 1);
				Join packageUninstallJoin = new Join("SWPackage", "SWPackageUninstall", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 1);
				Join swPackageUninstallFilePath = new Join("SWPackage", "SWUninstallFiles", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, 1);
				selectQuery.addJoin(packageInstallJoin);
				selectQuery.addJoin(packageUninstallJoin);
				selectQuery.addJoin(swPackageUninstallFilePath);
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(new Column(null, "*"));
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

				if(!dataObject.isEmpty()){
					Row packageRow = dataObject.getRow("SWPackage");
					Row packageInstallRow = dataObject.getRow("SWPackageSourceURL");
					Row packageUninstallRow = dataObject.getRow("SWPackageUninstall");
					Row packageUninstallFilesRow = dataObject.getRow("SWUninstallFiles");
					String testContent;

					Integer testContentInteger = (Integer)packageRow.get("PACKAGE_TYPE");
					// Only PACKAGE_TYPE 4 or 8 produce flags. For these types every branch below
					// yields true, so the answer is always ";install,true;;unstall,true;".
					if(testContentInteger.equals(4)||testContentInteger.equals(8)){
						if(packageInstallRow != null){
							Integer testContentinstall = (Integer)packageInstallRow.get("PACKAGE_INSTALL_TYPE");
							if(testContentinstall.equals(0)){
								responseString = ";install,true;";
							}else{
								responseString = ";install,true;";
							}
						}else{
							responseString = ";install,true;";
						}

						testContent = (String)packageUninstallRow.get("UNINSTALL_CMD");
						if((testContent != null && !testContent.equals("")) || (packageUninstallFilesRow != null)){
							responseString = responseString + ";unstall,true;";
						}else{
							responseString = responseString + ";unstall,true;";
						}						
					}									
				}
				out.log(Level.FINE,"ResponseString in getLinuxPackageConfDetails..."+responseString);
			}
			outBuff.print(responseString);
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in getLinuxPackageConfDetails...",e);
		}
		return null;
	}
	
	//Returns the arguments of a predefined package template
	public ActionForward getSelectedPackArg(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception{		
		String searchId = request.getParameter("searchId");
		MSPWebClientUtil.getCustomerID(request);		
		try{
			SWPredefPackageQry qry = new SWPredefPackageQry();			
			DataObject dataObj = qry.searchPredefinedSWPack(Long.valueOf(searchId));	
			org.json.simple.JSONObject pkgArgs = new org.json.simple.JSONObject();
			JSONObject jsonPro =  new JSONObject();
			JSONArray jsonArray =  new JSONArray();		
			
			Row pkgrow = (Row) dataObj.getRows("PackageExtn").next();
			String packageName = pkgrow.get("PACKAGE_NAME").toString();
			int packageType = (Integer)pkgrow.get("EXTENSION");
			// The size is shown in readable units, so 2097152 bytes becomes "2 MB".
			String packageSize = FileUtils.byteCountToDisplaySize((Long)pkgrow.get("PACKAGE_SIZE"));
			
			Row pmrow = (Row) dataObj.getRows("PMPatchLocation").next();
			String patchLocationname = pmrow.get("PATCHNAME").toString();
			String patchLocationPath = pmrow.get("PATH").toString();	
			boolean isPackageAlreadyCreated = false;
			Row swPkgrow = dataObj.getRow("SWPackage");
			// A linked SWPackage row means a package was already made from this template.
			if(swPkgrow != null)
				isPackageAlreadyCreated = true;
			String installSwitch = "--";
			// installSwitch stays "--" for EXTENSION 1 and 2. For other types it is the executable
			// name and the switch value joined by a space, for example "setup.exe /s". Either part
			// may be empty when its table is absent.
			if(packageType != 2){
				String executablefile = "";
				if(dataObj.containsTable("PatchExecutableFile")){
					Row filerow = (Row) dataObj.getRows("PatchExecutableFile").next();
					executablefile = filerow.get("EXECUTABLEFILENAME").toString();
				}
				String switch_val = "";
				if(dataObj.containsTable("ISwitch")){
					Row switchrow = (Row) dataObj.getRows("ISwitch").next();
					switch_val = switchrow.get("VALUE").toString();
				}
				
			if(packageType != 1)
				installSwitch =  executablefile + " " + switch_val;					
			}
			
			jsonPro.put("packageName", packageName);
			jsonPro.put("installSwitch", installSwitch);
			jsonPro.put("patchLocationname", patchLocationname);
			jsonPro.put("patchLocationPath", patchLocationPath);
			jsonPro.put("isPackageAlreadyCreated", isPackageAlreadyCreated);
			jsonPro.put("packageSize", packageSize);
			jsonArray.put(jsonPro);
			pkgArgs.put("templatePkgArgs",jsonArray);
			response.getWriter().write(pkgArgs.toJSONString());
		}catch(Exception e){
			out.log(Level.WARNING,"getSelectedPackArg -> " +searchId, e);
		}
		return null;
	}
		
	/**
	 * Builds the tree array of predefined packages and forwards to the predefined packages view.
	 */
	public ActionForward getSWPackageList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		String arrayStr="";
		try{
			SWPredefPackageQry qry = new SWPredefPackageQry();			
			DataObject dataObj = qry.getPredefPks(null, 0);
			Row preDefRow;
			Iterator<?> iter = dataObj.getRows("PackageExtn");
			String pkName;
			Long pkId;
			while(iter.hasNext()){
				preDefRow = (Row)iter.next();
				pkId = (Long)preDefRow.get("PATCHID");
				pkName = (String)preDefRow.get("PACKAGE_NAME");
				
				//first entry gets no leading comma
				if(arrayStr.equalsIgnoreCase(""))
					arrayStr = "['"+pkId+":sw_pack','treeRoot','"+pkName+"']";
				else
					arrayStr = arrayStr + ",['"+pkId+":sw_pack','treeRoot','"+pkName+"']";
			}
			//set this in the request.
			request.setAttribute("packArray", arrayStr);
		}catch(Exception e){
			out.log(Level.WARNING,"While creating array for tree rendering -> " + arrayStr, e);
		}
		// Forwards to the view even when building the array failed. In that case packArray is not
		// set.
		return mapping.findForward("preDefPacks");
	}
	
	
	/**
	 * Writes the arguments of the selected package as XML.
	 */
	public ActionForward getArgForPkg(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		String packageId = request.getParameter("packageId");
		Long customerID = MSPWebClientUtil.getCustomerID(request);
		out.log(Level.INFO,"getArgForPkg -> customerID : "+customerID);
		try{
			if(packageId!=null){
				SWPredefPackageQry dataObj = new SWPredefPackageQry();
				DataObject dataObject = dataObj.getPackageArgs(Long.valueOf(packageId));
				String clearSharePath = request.getParameter("clearSharePath");
				String path = SWPackageHandler.getInstance().getSharePathValue(customerID);
				// clearSharePath=true blanks the path even when one is configured. Otherwise, when
				// no share path is configured, a placeholder the user must replace is put in its
				// place.
				if(clearSharePath != null && clearSharePath.equals("true")){
					path = "";
				}else if(path == null || path.equals("")){
					path = "[Enter shared path]";
				}
				//Replacing DBpath with share path				
				replaceSharedPath(dataObject, "ISwitch",path,customerID);
				replaceSharedPath(dataObject, "PatchUninstallDetails",path,customerID);
				ByteArrayOutputStream outNode = null;
				response.setContentType("text/xml");
				OutputStream outBuff = response.getOutputStream();
				// The XML root element is "datas". The content type must be set before the output
				// stream is written.
				Do2XmlConverter.transform(dataObject, outBuff, "datas");
			}
		}catch(Exception e){
			out.log(Level.WARNING,"Exception while getting aruments for : packageId -> " + packageId,e);
		}
		return null;
	}
	
	
	/**
	 * This function is used to get initial settings details for SW Deployment.
	 */
	public ActionForward initialSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Marks the tree element to highlight before forwarding to the settings view.
		request.setAttribute("selectedTreeElem", "swInitSettings");
		return mapping.findForward("initialSettings");
	}
}
