package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.agent.DSStatusUpdator;
import com.adventnet.sym.server.agent.LinuxAgentHandler;
import com.adventnet.sym.server.agent.MacAgentHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.distributionserver.DSStatusTracker;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.security.DMCookieUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

public class BranchOfficeConf extends DispatchAction
{
	String className = BranchOfficeConf.class.getName();
	private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
	private static Logger out = Logger.getLogger("RemoteOfficeMgmtLogger");
	private static Logger agentInstallLogger = Logger.getLogger("AgentInstallerLogger");
	
	public ActionForward addorUpdateDefaultRemoteOffice(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean status = false;
		Properties prop=new Properties();
		try {
			Boolean isEnableDefaultRO=Boolean.valueOf(request.getParameter("enableStatus"));
			String branchIdString = request.getParameter("defaultRemoteOfficeID");
			out.logp(Level.INFO, className, "addRemoteOfficeBoundary", "Adding following scope properties: "+prop);
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			status = BranchOfficeUtil.addOrUpdateDefautBranchOffie(customerID, isEnableDefaultRO, branchIdString);
			if(status){
				BranchOfficeUtil.generateBranchBoundaryXML(customerID);
			}
		} catch (Exception e) {
			out.logp(Level.INFO, className, "addRemoteOfficeBoundary","Exception while adding ation view log"+e);
		}
		response.getWriter().write(String.valueOf(status));
		return null;
	}	
	/*
	 * Method to generate the zip file for the agent that will be downloaded from the UI
	 */
	public ActionForward downloadAgentZip(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String methodName = "downloadAgentZip";
		OutputStream out = response.getOutputStream();
		ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoM", "Download_Agent");
		response.setHeader("Pragma", "public");
		response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		response.setHeader("Expires", "0");
		response.setHeader("Cache-Control", "public");
		response.setHeader("Content-Description:","File Transfer");
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Transfer-Encoding", "binary");

		//Setting cookie for file download
		Cookie cookie = DMCookieUtil.generateDMCookies(request, "fileDownloadToken", request.getParameter("fileDownloadToken"));
		cookie.setMaxAge(600);
		response.addCookie(cookie);
		try
		{
			String branchIdString = request.getParameter("branch_id");
			if(branchIdString!= null && !branchIdString.equals(""))
			{
				long branchId = Long.parseLong(branchIdString);
				Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),branchId,0);
				DataObject branchDO = BranchOfficeUtil.createBODataObject(criteria);
				Row branchRow = branchDO.getRow("BranchOfficeDetails");
				String branchName = (String)branchRow.get("BRANCH_OFFICE_NAME");
				response.setHeader("Content-Disposition", "attachment; filename="+ branchName.replaceAll("[^A-Za-z0-9]","") + ".zip");
				out.write(WANHandler.getInstance().createDynamicAgentZip(branchName, (Long)branchRow.get("BRANCH_OFFICE_ID"), (Boolean)branchRow.get("HAS_MASTERAGENT"), (Long)branchRow.get("CUSTOMER_ID")));
			}
			else
			{
				String macAgentParam = request.getParameter("mac_agent");
				String linuxAgentParam = request.getParameter("linux_agent");
				if(macAgentParam!= null && macAgentParam.equalsIgnoreCase("true"))
				{
					MacAgentHandler macAgentHandler = new MacAgentHandler(); 
					response.setHeader("Content-Disposition", "attachment; filename="+ AgentConstants.MACAGENTZIP);
					out.write(macAgentHandler.createMacAgentZip(String.valueOf(CustomerInfoUtil.getInstance().getCustomerId())));
					
				}else if(linuxAgentParam!=null && linuxAgentParam.equalsIgnoreCase("true")){
					LinuxAgentHandler linuxAgentHandler = new LinuxAgentHandler(); 
					response.setHeader("Content-Disposition", "attachment; filename="+ AgentConstants.LINUXAGENTZIP);
					out.write(linuxAgentHandler.createLinuxAgentZip(String.valueOf(CustomerInfoUtil.getInstance().getCustomerId())));
				}
			}
			out.flush();
			out.close();
			return null;
		}

		catch (DataAccessException ex)
		{
			mstCreationLogger.logp(Level.SEVERE,className, methodName, "Exception while retrieving the Branch office data object",ex );
		}
		catch (ClassCastException ex)
		{
			mstCreationLogger.logp(Level.SEVERE, className, methodName, "Exception in creating the agent zip file, one of the column valule inbranch office details is not of String/boolean", ex);
		}
		catch (NumberFormatException ex)
		{
			mstCreationLogger.logp(Level.SEVERE, className, methodName, " Branch id is not of type long..", ex);
		}
		return null;
	}
	public ActionForward isPlistReady(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			String branchIdString = request.getParameter("branch_id");
			String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir();
			String fs = File.separator;
			String pListPath = clientDataDir+fs+customerID+fs+"agent"+fs+"serverinfo.plist";
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("AGENT_TYPE", "LAN");
			if(branchIdString!= null && !branchIdString.equals(""))
			{
				long branchId = Long.parseLong(branchIdString);
				String branchName = request.getParameter("branchName");
				Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),branchId,0);
				DataObject branchDO = null;

				branchDO = BranchOfficeUtil.createBODataObject(criteria);
				Row branchRow = branchDO.getRow("BranchOfficeDetails");
				customerID = (Long) branchRow.get("CUSTOMER_ID");
				pListPath = clientDataDir+fs+customerID+fs+"agent"+fs+branchId+fs+branchId+"_"+"serverinfo.plist";
				responseJSON.put("BRANCH_ID", branchId);
				responseJSON.put("AGENT_TYPE", "WAN");
				responseJSON.put("BRANCH_NAME", DMIAMEncoder.encodeJavaScript(branchName));
			}
			File pListFile = new File(pListPath);
			SYMClientUtil.writeJsonFormattedResponse(response);
			responseJSON.put("STATUS", pListFile.exists());
			response.getWriter().write(responseJSON.toString());
		}
		catch(Exception e){
			agentInstallLogger.log(Level.SEVERE, "Exeception in isPListReady", e);
		}
		return null;
	}
	private void setSelectTabParam(HttpServletRequest request){
		try{
			boolean isAdmin=  ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Common_Write");
			boolean isSomWrite = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("SOM_Write");
			boolean isCustomerAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("CA_Write");
			
			if (!isAdmin && !isCustomerAdmin &&  (isSomWrite) ) {
				request.getSession().setAttribute("selectedTab","Home");
				request.setAttribute("disableTreeNavigation",true);
				request.setAttribute("disableAdminBackTab",true);
			}		
			else{
				request.getSession().setAttribute("selectedTab","Admin");
			}
			
			if(CustomerInfoUtil.isPMPProduct()){
				request.setAttribute("disableTreeNavigation",false);
				request.setAttribute("selectedTab","Home");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * This method adds the selected members of Domain to branch selected computer.
	 */
	public ActionForward addBranchMembers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Object uniqueServiceID =request.getParameter("uniqueServiceID");
		SyMLogger.info(out, "addBranchMembers", "ParameterMap provided to Add Branch Member is..", request.getParameterMap().toString());
		SyMLogger.info(out, "addBranchMembers", "Service id obtained is ", String.valueOf(uniqueServiceID));
		Properties props =new SoMWebClientUtil().getAddedComputerPropsFromRequest(request);
		int addedComp = -1;
		if(!props.isEmpty())
		{
			uniqueServiceID = uniqueServiceID!= null && !uniqueServiceID.equals("-1")?Long.parseLong((String)uniqueServiceID):System.currentTimeMillis();
			addedComp=WANUtil.getInstance().populateBranchSelectedComputers(props, (Long)uniqueServiceID);
		}
		else
		{
			SyMLogger.warning(out, "addBranchMembers", "No computers added through addBranchMembers", props.toString());
		}

		JSONObject outputJSON=new JSONObject();
		outputJSON.put("uniqueServiceID", DMIAMEncoder.encodeHTMLAttribute(String.valueOf(uniqueServiceID)));
		outputJSON.put("addedCompCount", addedComp);
		response.getWriter().print(outputJSON);
		return null;
	}
	/**
	 * In this method we just evaluate the selected resource if its SOM managed computer or not.
	 * The result is returned as a flag so that the front end can ask the user before the deletion.
	 */
	public ActionForward preDeleteBranchSelectedComputer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Object selectedCompID =request.getParameter("selectedCompID");
		boolean selectedCompManaged=false;
		JSONObject outputJSON=new JSONObject();
		if(selectedCompID!=null){
			DataObject branchSelDO =SyMUtil.getPersistenceLite().get("BranchSelectedComputer",new Criteria(Column.getColumn("BranchSelectedComputer","SELECTED_COMPUTER_ID"),selectedCompID,0));
			if(!branchSelDO.isEmpty()){
				Row branchSelRow =branchSelDO.getRow("BranchSelectedComputer");
				String compName = (String) branchSelRow.get("COMPUTER_NAME");
				String domainName = (String) branchSelRow.get("CONTAINER_NAME");
				selectedCompManaged=!SoMUtil.getInstance().getAllSoMComputer(new Criteria(Column.getColumn("Resource","NAME"),compName,0).and(new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,0))).isEmpty();
			}
		}
		outputJSON.put("selectedCompManaged", selectedCompManaged);
		outputJSON.put("selectedCompID", selectedCompID);
		response.getWriter().print(outputJSON);
		return null;
	}
	
	public ActionForward deleteBranchSelectedComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Object uniqueServiceID = request.getParameter("uniqueServiceID");
		Object selectedCompID = request.getParameter("selectedCompID");
		if(uniqueServiceID!=null && !uniqueServiceID.equals("-1"))
		{
			uniqueServiceID=Long.parseLong(String.valueOf(uniqueServiceID));
			// also removes entries of services at least one day (in ms) older than this one
			SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("BranchSelectedComputer","SERVICE_ID"),uniqueServiceID,0).or(new Criteria(Column.getColumn("BranchSelectedComputer","SERVICE_ID"),((Long)uniqueServiceID-86400000L),6)));
		}
		if(selectedCompID!=null)
		{
			SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("BranchSelectedComputer","SELECTED_COMPUTER_ID"),selectedCompID,0));
		}
		return null;
	}
	
	public ActionForward installDS(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		agentInstallLogger.log(Level.INFO,"install DS start...");
		try
		{
			Object branchId =request.getParameter("branchId");
			if(branchId==null)
			{
				response.getWriter().write("branchId not obtained");
				return null;
			}
			branchId = Long.parseLong((String)branchId);
			agentInstallLogger.log(Level.INFO,"Initiating DS Installation for Branch ID "+branchId);

			int firewallAndDCoMStatus =  SoMUtil.getInstance().getFirewallAndDCoMStatus();
			JSONObject outputJSON=new JSONObject();
			if(firewallAndDCoMStatus != -1){
				outputJSON.put("isSuccess", false);
				outputJSON.put("isDCoMDisabled", true);
				String key = null;
				switch(firewallAndDCoMStatus){
			    case 0:
			        key="dc.som.cfrmDSInstall.DCOM_disabled";
			        break;
			    case 1: 
			    	key="dc.som.cfrmDSInstall.PORT_BLOCK_SERVER";
			    	outputJSON.put("resParams",ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
			    	break;
			    case 2: 
			    	key="dc.som.cfrmDSInstall.PORT_DCOM_Disabled";
			    	outputJSON.put("resParams",ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
			    	break;
				}
				if(key!=null){
					outputJSON.put("firewallMsg", key);
				}
			}
			else{
				String userName =SYMClientUtil.getCurrentlyLoggedInUserName(request);
				Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
				SoMUtil.getInstance().startDSInstallation((Long) branchId,userID, userName);
				DataObject dsDO = DSStatusUpdator.getInstance().getDSDataObject(new Criteria(Column.getColumn("DisServerDetails","BRANCH_OFFICE_ID"),branchId,0));
				if(!dsDO.isEmpty())
				{
					dsDO.set("DisServerDetails","REMARKS",null);
					dsDO.set("DisServerDetails","ERROR_CODE",new Integer(1));
					SyMUtil.getPersistenceLite().update(dsDO);
				}
				outputJSON.put("isSuccess",true);
			}
			response.getWriter().print(outputJSON);
		}
		catch (Exception ex)
		{
			agentInstallLogger.log(Level.WARNING, "Exception in installAgent of SoM", ex);
		}
		agentInstallLogger.log(Level.INFO,"install ds end...");
		return null;	
	}
	
	public ActionForward trackInstallDSProgress(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			JSONObject outputJSON=new JSONObject();
			outputJSON.put("installInProgress", !DSStatusTracker.getInstance().getInProgressBranchIds().isEmpty());
			response.getWriter().print(outputJSON);
		}
		catch (Exception ex)
		{
			agentInstallLogger.log(Level.WARNING, "Exception in installAgent of SoM", ex);
		}
		return null;	
	}

	public ActionForward enableDCoM(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		JSONObject outputJSON=new JSONObject();
		String errormsg=null; 
		try{
			int firewallAndDCoMStatus =  SoMUtil.getInstance().getFirewallAndDCoMStatus();
			boolean configureStatus =  SoMUtil.getInstance().configureFireWallAndDCoMSettings(String.valueOf(firewallAndDCoMStatus));
			if(!configureStatus){
				errormsg =SYMClientUtil.getErrorMsg(firewallAndDCoMStatus);
			}
		}
		catch (Exception e) {
			SyMLogger.getSoMLogger().log(Level.SEVERE, "Exception in fetching firewall and dcom status " + e);
		}
		if(errormsg!=null){
			outputJSON.put("isSuccess",false);
			outputJSON.put("errorMsg",errormsg);
		}else{
			outputJSON.put("isSuccess",true);
		}
		response.getWriter().print(outputJSON);
		return null;
	}

	public ActionForward trackBOMemberAddProgress(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		JSONObject outputJSON=new JSONObject();
		outputJSON.put("addInProgress", false);
		try
		{
			Object uniqueServiceID = request.getParameter("uniqueServiceID");
			if(uniqueServiceID!=null && !uniqueServiceID.equals("-1"))
			{
				uniqueServiceID=Long.parseLong(String.valueOf(uniqueServiceID));
				@SuppressWarnings("unchecked")
				List<Long> inProgressRequests= (ArrayList<Long>)ApiFactoryProvider.getCacheAccessAPI().getCache("RO_INPROGRESS_ADD_REQUESTS", 2);
				if(inProgressRequests!=null && inProgressRequests.contains(uniqueServiceID))
				{
					outputJSON.put("addInProgress", true);
				}
			}
		}
		catch (Exception ex)
		{
			agentInstallLogger.log(Level.WARNING, "Exception in installAgent of SoM", ex);
		}
		response.getWriter().print(outputJSON);
		return null;	
	}
	
	public void setAttributeForRemoteOffice(HttpServletRequest request){
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		request.setAttribute("customerId", customerID);
		ArrayList branchOfficeList = new ArrayList();
		BranchOfficeConf branchConf = new BranchOfficeConf();
		if(customerID != null){
			branchOfficeList= branchConf.getAllBranches(customerID);
			request.setAttribute("branchListOfCust", branchOfficeList);
		}
	}
}
