/*
 * Serves the inventory scan systems page and the requests the page makes to start a scan, check
 * for WAN resources, poll scan progress and stop a scan. showScanSystemsPage fills request
 * attributes through setFilterValues, setScanProgressStatus and setNavigationProps, then forwards
 * to a JSP. scanSystems and getScanProgress both end in writeScanProps, which writes the scan
 * counts to the response as an XML object. RemoteResourceUtil holds a shared inventory scan flag:
 * scanSystems sets it to FALSE before starting the task, and stopInventoryScan sets it to TRUE.
 * Every method except showScanSystemsPage writes its own reply and returns null, so Struts
 * forwards nowhere.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvScanTaskExecutor;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.inventory.InvStatusConstants;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.patch.util.PatchCacheUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class InvScanAction extends DispatchAction
{
	
	static String className = InvScanAction.class.getName();
	
	static Logger logger = Logger.getLogger(className);		
	
	// action for displaying the Inventory Scan Systems Page
	public ActionForward showScanSystemsPage(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		// If DB migration is unfinished, the page returns early to invDBMigrationStatus. Otherwise
		// it fills filter, scheduler, progress, navigation, filter-component, notification and
		// custom-group attributes and forwards to invScanSystemsPage. An exception in the first
		// try block is only logged, so the page still renders.
		logger.log(Level.INFO, "Inventory Management : Request for Inventory Scan Systems Page");
		
		// Setting the tab in the session as well as the request keeps it selected on later
		// requests in the same session.
		request.getSession().setAttribute("selectedTab", "Inventory");
		request.setAttribute("selectedTab", "Inventory");			
		
		//for Service Request count
	  	String CR_COUNT=String.valueOf(SYMReportUtil.getCRCount(request));
	  	request.setAttribute("CR_COUNT",CR_COUNT);

        // Declared outside the try so the scheduler and custom-group lookups below can use it; it
        // stays null if the try block throws before getLoginId runs.
        Long technicianID=null;
        
		try
		{
			Boolean showNotSupportedMsg=false;
			 //track the page click for trial users
		    ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Scan_Systems_Page");
			
		    //show the not supported OS version message if needed
		    if (PatchCacheUtil.getInstance().show2000OSNotsupportedMsg())
		    {
		    	showNotSupportedMsg=true;
		    }
		    
		    // The attribute is always set, to the string "true" or "false", so the page never sees
		    // it missing.
		    if(showNotSupportedMsg)
		    	request.setAttribute("showNotSupportedMsg", "true");
		    else
		    	request.setAttribute("showNotSupportedMsg", "false");

		    technicianID=SYMClientUtil.getLoginId(request);
		    request.setAttribute("showHPAlert", InvDBUtil.getInstance().getHPAlertStatus(technicianID));
		    
		    MSPWebClientUtil.setFirstCustomerIdInCookie(request, response);
		    
		    // Checked last in the block, so when migration is incomplete none of the attributes
		    // set after this try block reach the migration status page.
		    boolean isDBMigrationCompleted = InvDBUtil.getInstance().isDBMigrationCompleted();
		    request.setAttribute("dbMigrationCompleted",isDBMigrationCompleted);
			if(!isDBMigrationCompleted)
			{
				return mapping.findForward("invDBMigrationStatus");
			}
		}
		catch(Exception ex)
		{			
			logger.log(Level.SEVERE, "Inventory Management : Exception while getting db migration status", ex);
		}		
		
		// Runs even when the try block above threw, because its catch only logs.
		setFilterValues(request);		
		
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		
		String schedulerMsg= InvDBUtil.getInstance().setScanSchedulerInfo(technicianID, customerID);
		request.setAttribute("invSchedulerMsg", schedulerMsg);
		
		setScanProgressStatus(request);
		
		//setting the navigation properties
		setNavigationProps(request);
		
		// The same view number 2131 is stored as an Integer for toolID and as a String for
		// reportId, and setNavigationProps uses it to load the view title.
		request.setAttribute("toolID", 2131);
    	request.setAttribute("selectedTreeElem", "scanSystems");
		request.setAttribute("viewName","InvScanSystems");
		request.setAttribute("reportId", "2131");
		request.setAttribute("pageId", "1400");

		//For Advanced Save as Filter
		logger.log(Level.INFO, "Inventory Management : Advanced Save as Filter");
		DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
		
		request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("InvScanSystems"));
		
		//To set NS Message
		MessageProvider msgPro = MessageProvider.getInstance();
		try
		{						
			 String alertStr = DCApiFactoryProvider.getNotificationServiceAPI().getNSMessageAlerts();
			 // Hidden first so that NS_MESSAGE shows only when getNSMessageAlerts returns a
			 // non-null string. NS_PORT_NUMBER is set only in that case.
			 msgPro.hideMessage("NS_MESSAGE");
			 
			 if(alertStr != null) 
			 {					
				 msgPro.unhideMessage("NS_MESSAGE");
				 request.setAttribute("NS_MESSAGE_ALERT", alertStr);
				 request.setAttribute("NS_PORT_NUMBER", Integer.toString(DCApiFactoryProvider.getNotificationServiceAPI().getNSPort()));
			 }			 
			 
			 boolean invSDPStopped = SolutionUtil.getInstance().isSDPXMLPOSTStopped();
			 boolean sdpInvEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
			 
			 // SCAN_NOT_POSTED_SDP shows only when both checks are true. Either one false hides
			 // it.
			 if(invSDPStopped && sdpInvEnabled)
			 {
				 msgPro.unhideMessage("SCAN_NOT_POSTED_SDP");
			 }
			 else
			 {			 
				 msgPro.hideMessage("SCAN_NOT_POSTED_SDP");
			 }
			 
		}
		catch(Exception e)
		{			
			logger.log(Level.WARNING, "Exception while getting NS Server port details",e);
		}
		
		List customGpList=DCCoreUserHandler.getUserMappingCG(technicianID);
		// When the technician has no mapped custom groups, neither containsCG nor the list
		// attribute is set.
		if(customGpList!=null && customGpList.size()>0)
		{
			customGpList=InvDBUtil.getInstance().sortCustomGroupList(customGpList);
			request.setAttribute("containsCG","true");
			request.setAttribute("costomGroupList",customGpList);
		}	
		
		// Turned off only around this one getPropertiesList call and set back to true right after.
		msgPro.isAutoCloseCountFromBackEnd= false;
		Properties msgProperty = msgPro.getPropertiesList("INV_SCANPAGE_MSG", null, customerID, request);
		msgPro.isAutoCloseCountFromBackEnd = true;
		request.setAttribute("messageProperties",msgProperty);	
		
		return mapping.findForward("invScanSystemsPage");																																			
	}

	//action for scanning the specified systems
	public ActionForward scanSystems(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		// selectedSystems is a comma-separated list of resource IDs: "101,102" gives clientsList
		// [101, 102]. A non-numeric or empty entry makes new Long throw, the catch logs it, and no
		// body is written.
		String selectedSystems = request.getParameter("selectedSystems");
		Long technicianID=SYMClientUtil.getLoginId(request);
		
		logger.log(Level.INFO, "Inventory Management : Request for Inventory Scan Scan for systems : "+selectedSystems);
		
		try
		{
			Hashtable clientsHash = null;
			ArrayList clientsList = new ArrayList();
			List domainsList = new ArrayList();
			// With a null or empty selection, clientsHash stays null and is passed as null to
			// executeTaskNow. The event remark describes this case as a scan of all machines.
			if( selectedSystems != null  && !selectedSystems.equals("") )
			{								
				String[] systemsToScan = selectedSystems.split(",");
				int noOfSystems = systemsToScan.length;
				
				for( int i = 0; i < noOfSystems; i++ )
				{
					Long resID = new Long(systemsToScan[i]);
					clientsList.add(resID);					
				}
				
				// Domains are read only when systems are selected, and are passed along as plain
				// strings.
				String domains = request.getParameter("domains");
				if( domains != null  && !"".equals(domains) )
				{
					String[] selectedDomains = domains.split(",");
					for( int i = 0; i < selectedDomains.length; i++ )
					{
						String domain = selectedDomains[i];
						domainsList.add(domain);
					}
				}
				// getScanStatus maps each resource ID to an Integer. Only the IDs whose value is 1
				// go to updateFullScanStatus: {101=1, 102=0} gives resIDS [101]. The whole map,
				// not just those IDs, is passed to the task under CLIENTS.
				HashMap resourceMap=InvDBUtil.getInstance().getScanStatus(clientsList);
				ArrayList resIDS=new ArrayList();
				Set keys=resourceMap.keySet();
				Iterator keyIte=keys.iterator();
				if(keyIte!=null)
				{
					while(keyIte.hasNext())
					{
						Long resourceid=((Long)keyIte.next());
						if( ((Integer)resourceMap.get(resourceid)).intValue()==1)
						{
							resIDS.add(resourceid);
						}
					}
					
				}
				InvDBUtil.getInstance();
				InvDBUtil.updateFullScanStatus(resIDS);
				clientsHash = new Hashtable();
				clientsHash.put("CLIENTS",resourceMap);
				clientsHash.put("DOMAINS", domainsList);
				clientsHash.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
				clientsHash.put("TECHNICIAN_ID", technicianID);
			}
			else
			{
				String remarksArgs = "Inventory scan initiated for all the machines under inventory.";
				InvUtil.addEventLog(EventConstant.INVENTORY_SCAN_ALL_COMPUTES, MSPWebClientUtil.getCustomerID(request), remarksArgs, remarksArgs);
			}
			
			// Reset before the task starts so that a TRUE left by an earlier stopInventoryScan
			// does not carry over into this scan.
			RemoteResourceUtil.getInstance().setInvetoryScanStatus(Boolean.FALSE);
			
			logger.log(Level.INFO, "Inventory Management : going to initiate scan for clients "+clientsList+" under domains "+domainsList);
			
			// Recorded for the technician before the task runs.
			InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "SCAN_INITIATED", "true");

			InvScanTaskExecutor.executeTaskNow(clientsHash, CustomerInfoUtil.getInstance().getCustomerId(), technicianID);
			
			logger.log(Level.INFO,"Inventory Management : Inventory Data Fetching for"+clientsList+" successfully initiated!!!");		
			
			//wait before reading the scan results
			Thread.sleep(5000);
	
			writeScanProps(response, request);
		}
		catch(Exception exp)
		{									
			logger.log(Level.WARNING, "Inventory Management : Exception occured while initiating inventory scan ",exp);
		}		
		
		// Null tells Struts not to forward; the XML body, or nothing after an exception, is the
		// whole reply.
		return null;
	}
	
	public ActionForward checkWANResource(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		// Writes "true" or "false" as the plain response body. The answer is always false for MSP
		// setups or when isNIOEnabled returns true; only otherwise are the resources checked.
		logger.log(Level.INFO, "Inventory Management : checking for WAN resources in scan task before initiating scan");
		
		try
		{
			boolean containsWANResource=false;
			
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if(!isMSP)
			{
				boolean isNSEnabled=AgentRequestHandler.getInstance().isNIOEnabled();
				
				if(!isNSEnabled)
				{			
					String selectedSystems = request.getParameter("selectedSystems");
					List clientsList = new ArrayList();
					// Only null counts as no selection here. An empty string splits into one empty
					// entry, new Long throws, and the catch leaves the response without a body.
					if( selectedSystems != null)
					{								
						String[] systemsToScan = selectedSystems.split(",");
						int noOfSystems = systemsToScan.length;
						
						for( int i = 0; i < noOfSystems; i++ )
						{
							Long resID = new Long(systemsToScan[i]);
							clientsList.add(resID);					
						}								
					}
					else
					{						
						Long customerId = MSPWebClientUtil.getCustomerID(request);
						Criteria cCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL);						
						// With no selection, it checks every managed computer mapped to the
						// logged-in technician under the current customer ID.
						clientsList = SoMUtil.getInstance().getManagedComputerResourceIDsByTech(SYMClientUtil.getLoginId(request),CustomerInfoUtil.getInstance().getCustomerId());
					}		
					
					logger.log(Level.INFO, "Inventory Management : List of resources to check "+clientsList);
					
					containsWANResource = WANHandler.getInstance().containsWANResource(clientsList);
				}
			}		
			
			// Written even when the check was skipped, so the caller always gets a value unless an
			// exception occurred.
			response.getWriter().write(String.valueOf(containsWANResource));
		}
		catch(Exception exp)
		{									
			logger.log(Level.WARNING, "Inventory Management : Exception occured while checking for WAN resources ",exp);
		}		
		
		return null;
	}
	
	// setting periodic updates of scan progress status
	public ActionForward getScanProgress(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{	
		logger.log(Level.FINE, "Inventory Management : Action for getting Scan In Progress state");
		
		try
		{
			// Together with the 2000 ms sleep inside writeScanProps, each progress reply takes at
			// least about 4 seconds.
			Thread.sleep(2000);
			writeScanProps(response, request);		
		}
		catch(Exception exp)
		{			
			logger.log(Level.WARNING, "Inventory Management : Exception occured while retrieving scan Progress ",exp);
		}	
		
		return null;
	}

	// aborting the scan operations
	public ActionForward stopInventoryScan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		logger.log(Level.INFO, "Inventory Management : Request for Stopping current scan task");
		
		try
		{
			// Raises the shared flag that scanSystems resets to FALSE.
			RemoteResourceUtil.getInstance().setInvetoryScanStatus(Boolean.TRUE);
			
			// Matches on status only, so every InvClientScanStatus row still in progress is marked
			// failed, whichever resource or customer it belongs to.
			Criteria scanStatusCriteria =  new Criteria( Column.getColumn("InvClientScanStatus", "SCAN_STATUS"),Integer.valueOf(InvStatusConstants.SCAN_IN_PROGRESS), QueryConstants.EQUAL );
			
			InvUtil util = new InvUtil();
			util.updateScanStatusToFail( scanStatusCriteria );
			
			// Clears the pending on-demand inventory scan group event, after the status rows have
			// been updated.
			GroupEventNotifier.getInstance().clearAction(GroupEventNotifierConstants.INV_SCAN_ONDEMAND);						
						
			logger.log(Level.INFO, "*******Inventory Management : before invoking clearResourceOperations in stopInventoryScan*******");
			
			// Runs last; an exception in any earlier step skips it and the steps after that one.
			WANHandler.getInstance().clearResourceOperations(2);
			
			logger.log(Level.INFO, "*******Inventory Management : after invoking clearResourceOperations in stopInventoryScan********");
		}
		catch(Exception exp)
		{			
			logger.log(Level.WARNING, "Inventory Management : Exception occured while stopping inventory scan task ",exp);
		}			
		
		return null;
	}
	
	private void setFilterValues( HttpServletRequest request )
	{
		try
		{
			// Each filter parameter is echoed back only when it is non-empty, so the page keeps
			// its own default otherwise.
			String scanFilter = request.getParameter("scanFilter");
			if( scanFilter != null && !scanFilter.equals("") )
			{
				request.setAttribute("scanFilter", scanFilter);	
			}
			String domain = request.getParameter("domain");
			if( domain != null && !domain.equals("") )
			{
				request.setAttribute("domain", domain);	
			}
			String branch = request.getParameter("branch");
			if( branch != null && !branch.equals("") )
			{
				request.setAttribute("branch", branch);	
			}
			
			//setting the domain list
			Long technicianID=SYMClientUtil.getLoginId(request);
			List domNameList= new ArrayList();
			domNameList=DCCoreUserHandler.getUserMappingDomainName(technicianID);
			request.setAttribute("SOMObject",domNameList);
			
			//setting the branch offices
			request.setAttribute("localBranchId",WANHandler.getInstance().getBranchID("Local Office"));
			
			List branchNameList=DCCoreUserHandler.getUserMappingRO(technicianID);
			// containsBranches is always set to "true" or "false" unless an earlier step threw.
			// The sorted list is set only when it is non-empty.
			if(branchNameList != null && branchNameList.size() > 0 )
			{
				branchNameList=InvDBUtil.getInstance().sortBranchOfficeList(branchNameList);
				request.setAttribute("containsBranches","true");
				request.setAttribute("branchNameList",branchNameList);					
			}
			else
			{
				request.setAttribute("containsBranches","false");
			}			
		}
		catch( DataAccessException ex )
		{
			logger.log(Level.WARNING, "Inventory Management : DataAccessException while getting local branch office id : "+ex);
		}
		catch( Exception ex )
		{
			logger.log(Level.WARNING, "Inventory Management : Exception while getting local branch office id : " + ex);
		}

	}
	
	private void setNavigationProps( HttpServletRequest request )
	{
		try
		{
			// Two-step breadcrumb: Inventory home, then this page. It is stored in the servlet
			// context, which all sessions share, so the last request to set it wins.
			Vector navigationPath = new Vector();
			Properties prop = new Properties();
			
			prop.setProperty("pathName", I18N.getMsg("dc.common.INVENTORY", new Object[0]) );
			prop.setProperty("pathURL","/inventoryTab.do?actionToCall=showInventoryHomePage");
			prop.setProperty("pathParameter","");			
			navigationPath.add(prop);
			
			prop = new Properties();
			Hashtable titleparams = SYMReportUtil.getViewParams(2131);
			prop.setProperty("pathName", (String) titleparams.get("TITLE") );
			prop.setProperty("description", (String) titleparams.get("DESCRIPTION") );
			prop.setProperty("title", (String) titleparams.get("TITLE") );
			prop.setProperty("pathURL","/invScanSystems.do?actionToCall=showScanSystemsPage");
			prop.setProperty("helpLink",ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/scan_systems_for_inventory.html");
			
			String firstIndex = request.getParameter("index");
			String pageNumber = request.getParameter("page");
			String pageLength = request.getParameter("length");			
			
			String pathParameter = "";
			// All three paging parameters must be present. index=1, page=2, length=25 gives
			// "&index=1&page=2&length=25". Otherwise pathParameter stays empty and no paging
			// attributes are set.
			if( firstIndex != null && pageNumber != null && pageLength != null )
			{
				request.setAttribute("firstIndex", firstIndex);
				request.setAttribute("pageNumber", pageNumber);
				request.setAttribute("pageLength", pageLength);					
				pathParameter+= "&index="+firstIndex+"&page="+pageNumber+"&length="+pageLength;				
			}			
			prop.setProperty("pathParameter",pathParameter);
			navigationPath.add(prop);	
			getServlet().getServletContext().setAttribute("invNavigationPath",navigationPath);
			request.setAttribute("viewProps", titleparams);
		}
		catch(SyMException ex)
		{			
			logger.log(Level.WARNING, "Inventory Management : SyMException while setting navigation path for inventory scan systems page", ex);
		}
		catch(Exception ex)
		{			
			logger.log(Level.WARNING, "Inventory Management : Exception while setting navigation path for inventory scan systems page", ex);
		}
	}
	
	/**
	 * Page-load variant of the progress check. It passes null instead of a client list to
	 * getScanResult and does not catch failures itself.
	 */
	private void setScanProgressStatus( HttpServletRequest request )
	{		
		String inProgress = "false";		
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		Long technicianID = SYMClientUtil.getLoginId(request);		
		Hashtable scanInfoHash = InvDBUtil.getInstance().getScanResult(null,customerID, technicianID);		
					
		int inProgCount = (Integer) scanInfoHash.get("INPROGRESS_COUNT");			
		// scanInProgress becomes "true" when at least one resource is in progress.
		if( inProgCount > 0 )
		{
			inProgress = "true";
		}
		request.setAttribute("scanInProgress", inProgress);
		request.setAttribute("scanInfoHash",scanInfoHash);		
	}
	private void writeScanProps(HttpServletResponse response,HttpServletRequest request)throws SyMException
    {
        try
        {
        	// This sleep adds to the waits the callers already make before reaching here.
        	Thread.sleep(2000);
            Properties props = new Properties();
            String inProgress = "false";
    		
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
    		Long technicianID = SYMClientUtil.getLoginId(request);		
            
            String selectedSystems = request.getParameter("selectedSystems");
            
    		List clientsList = new ArrayList();
    		// Unlike scanSystems, empty entries are skipped: "101,,102" gives [101, 102] and ""
    		// gives an empty list rather than null.
    		if( selectedSystems != null)
    		{								
    			String[] systemsToScan = selectedSystems.split(",");
    			int noOfSystems = systemsToScan.length;
    			
    			for( int i = 0; i < noOfSystems; i++ )
    			{
    				if(!systemsToScan[i].equals("")){
    				Long resID = new Long(systemsToScan[i]);
    				clientsList.add(resID);
    				}
    			}								
    		}

    		Hashtable scanInfoHash = InvDBUtil.getInstance().getScanResult(clientsList,customerID, technicianID);
            
            int inProgCount = (Integer) scanInfoHash.get("INPROGRESS_COUNT");
    		if( inProgCount > 0 )
    		{
    			inProgress = "true";
    		}
    		// All values are stored as strings; inProgress is "true" only when INPROGRESS_COUNT is
    		// above zero.
    		props.put("inProgress", inProgress);
    		props.put("SUCCESS_COUNT", ((Integer) scanInfoHash.get("SUCCESS_COUNT")).toString());
    		props.put("FAILURE_COUNT", ((Integer) scanInfoHash.get("FAILURE_COUNT")).toString());
    		props.put("NOTDONE_COUNT", ((Integer) scanInfoHash.get("NOTDONE_COUNT")).toString());
    		props.put("INPROGRESS_COUNT", ((Integer) scanInfoHash.get("INPROGRESS_COUNT")).toString());
    		String resID = request.getParameter("resID");
    		// When a single resource ID is given, its status is reported as "success" only for
    		// SCAN_SUCCESS. Any other status, in progress included, is reported as "failed", with
    		// REMARKS_EN as the remarks.
    		if( resID != null )
    		{
    			Criteria  criteria =new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), new Long(resID), QueryConstants.EQUAL );
    			DataObject dobj = SyMUtil.getPersistence().get("InvClientScanStatus", criteria);
    			String StatusStr = "failed";
    			int scanStatus = (Integer)dobj.getFirstValue("InvClientScanStatus", "SCAN_STATUS");
    			if( scanStatus == InvStatusConstants.SCAN_SUCCESS )
    			{
    				StatusStr = "success";
    			}
        		String remarks = (String) dobj.getFirstValue("InvClientScanStatus", "REMARKS_EN");
        		props.put( "SCAN_REMARKS" , remarks);
    			props.put("SCAN_STATUS", StatusStr);
    		}
    		
    		SYMClientUtil.createXMLObject("invScanParams", props,response);
        }
        catch(Exception exp)
        {
            logger.log(Level.WARNING, "Inventory Management : Exception while writeInstallProps...",exp);
            // Any failure, including the sleep being interrupted, is rethrown as SyMException with
            // code 1002. Both callers catch and log it.
            throw new SyMException(1002,exp);
        }
    }
}
