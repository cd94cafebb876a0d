package com.adventnet.sym.webclient.jreport;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.PDFDataUtil;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRImageRenderer;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Responsible for initiating actions for exporting report details in the requested format. The methods in this class are dispatched by struts according to the request parameter.
 *
 */
public class ExportAction extends DispatchAction {

	/**
	 * Used only to name the logger below.
	 */
	String className = ExportAction.class.getName();
	/**
	 * Logger shared by every method; updatePrintAction declares a local PrintWriter also called
	 * out, so it reaches this field as this.out.
	 */
	Logger out = Logger.getLogger(className);

	/**
	 * Entry point into exporting details as pdf
	 * 
	 */
	public ActionForward exportPdf(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// The outer try also catches a NumberFormatException from a non-numeric toolID and sends
		// it to the same configFailure forward.
		try {
			String toolID = request.getParameter("toolID");// Report ID
			String reportType = request.getParameter("reportType");// Report Type: pdf/csv/txt..etc
			// -1 is the "no report" sentinel: without toolID, exportDetails does nothing and the
			// action returns null with an empty response.
			int reportID = -1;
			if (toolID != null) {
				reportID = (Integer.parseInt(toolID));
			}
			if (reportType == null) {
				reportType = "pdf";
			}
			try {
				// Any exception, checked or runtime, is wrapped in SyMException code 1002 and
				// turned by handleException into the configFailure forward.
				exportDetails(request, response, reportID, reportType);
			} catch (Exception ex) {
				out.log(Level.WARNING, "Exception while exporting :", ex);
				return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
			}
		} catch (Exception ex) {
			out.log(Level.WARNING, "Exception while exporting :", ex);
			return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
		}
		// A null forward means Struts renders no view, because the generator has already written
		// the response.
		return null;
	}

	/**
	 * Method responsible for spooling the drill-down images to the response stream.
	 * 
	 */
	public ActionForward exportImage(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		try {
			// The images map is read from the session under IMAGES_MAP; without it the method
			// returns null and writes nothing.
			Map imagesMap = (Map) request.getSession().getAttribute("IMAGES_MAP");
			if (imagesMap == null) {
				return null;
			}
			String imageName = request.getParameter("image");
			if (imageName == null) {
				return null;
			}
			// The value stored under the image name is cast to byte[] and written unchanged.
			byte[] imageData = (byte[]) imagesMap.get(imageName);
			try {
				// The exact content length is set before the body is written; closing the stream
				// then ends the response.
				response.setContentLength(imageData.length);
				ServletOutputStream ouputStream = response.getOutputStream();
				ouputStream.write(imageData, 0, imageData.length);
				ouputStream.flush();
				ouputStream.close();
			} catch (IOException ioex) {
				// Only IOException is handled here; other exceptions fall through to the outer
				// catch with the same forward.
				out.log(Level.WARNING, "Exception in setting image data to outputstream :" + ioex);
				return SYMClientUtil.handleException(new SyMException(1002, ioex), request, mapping, "configFailure");
			}
		} catch (Exception e) {
			out.log(Level.WARNING, "Exception while redirecting the response :", e);
			return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
		}
		return null;
	}

	/**
	 * Wraps the data inside html for print action.
	 * 
	 */
	public ActionForward exportPrint(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		try {
			// Parsed as in exportPdf, but the format defaults to html instead of pdf.
			String toolID = request.getParameter("toolID");
			String reportType = request.getParameter("reportType");
			int reportID = -1;
			if (toolID != null) {
				reportID = (Integer.parseInt(toolID));
			}
			if (reportType == null) {
				reportType = "html";
			}
			try {
				// The print-button page is written to the response before exportDetails runs, so
				// it comes before the report content; with no toolID only that page is sent.
				updatePrintAction(response);
				exportDetails(request, response, reportID, reportType);
			} catch (SyMException e) {
				out.log(Level.WARNING, "Exception while printing i.e, exporting to html :", e);
				return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
			}
		} catch (Exception e) {
			out.log(Level.WARNING, "Exception while printing i.e, exporting to html :", e);
			return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
		}
		return null;
	}

	/**
	 * Common method for spooling the content for the requested export format
	 * 
	 * @param request Servlet Request object
	 * @param response  Servlet Response object
	 * @param reportID Report ID which is used to provide an ID to all the reports.
	 * @param reportType Formats like csv/html/pdf/txt
	 */
	private void exportDetails(HttpServletRequest request, HttpServletResponse response , int reportID , String reportType) throws SyMException {
		// Reports are built only for a real ID; -1 returns without writing anything.
		if(reportID != -1)
		{
			try {
				HttpSession session = request.getSession();
				// Entries added to this request parameter map below reach ReportExporter when the
				// provider is created.
				HashMap map = SYMClientUtil.getParameterMap(request);
				// ID 51 adds userID only when the session view is "myview" and USER_ID is set;
				// otherwise no userID key is added.
				if(reportID == 51 ) { // my view 
					String viewname=(String)session.getAttribute("selectcfgview");//caller view of the report, e.g. my view
					if(viewname!=null && viewname.equals("myview") && session.getAttribute("USER_ID")!=null)
					{	
						map.put("userID",session.getAttribute("USER_ID"));
					}	
				}	
				else if(reportID == 52){
					// Path under the web root, e.g. root "/app/" gives
					// "/app/jasper/configParameter.jasper"; IDs 52 and 14 use the same key with
					// different files.
					String configParameterFile = request.getSession().getServletContext().getRealPath("/") + "jasper" + File.separator + "configParameter.jasper";
					map.put("configParameterFile",configParameterFile);
				}
				else if(reportID == 14){
					String configParameterFile = request.getSession().getServletContext().getRealPath("/") + "jasper" + File.separator + "subnetComputers.jasper";
					map.put("configParameterFile",configParameterFile);
				}
				// The request's customer ID goes to the provider and is reused below to find the
				// logo.
				Long customerId=MSPWebClientUtil.getCustomerID(request);
				map.put("customerId", customerId);
				// The provider must exist before any report param is added, because every later
				// step writes into its getReportParams map.
				ReportDataProvider dataProvider = ReportExporter.getInstance().getReportDataProvider(reportID, map,request);
				// Sets the report design file name
				dataProvider.setDesignFileName( PDFDataUtil.getDesignFileName(reportID));
				out.log(Level.FINEST, "The HashMap in the request is :", map);
				// resourceName is passed on as RESOURCE_NAME.
				if(map.containsKey("resourceName")){
					dataProvider.getReportParams().put("RESOURCE_NAME",map.get("resourceName"));
				}
				if (map.containsKey("selectedOption")){
					String confList=(String)map.get("selectedOption");
					if(confList==null)confList="All";
					// "NotYetDeployed" becomes "Drafted Configurations"; any other value gets "
					// Configurations" appended, e.g. "Deployed" gives "Deployed Configurations".
					if(confList.equals("NotYetDeployed"))dataProvider.getReportParams().put("CONFIG_TYPE","Drafted Configurations"); 
					else  dataProvider.getReportParams().put("CONFIG_TYPE", map.get("selectedOption")+" Configurations");	
				}
				// This runs after the selectedOption step, so a CONFIG_TYPE request parameter
				// overwrites the title set from selectedOption.
				if(map.containsKey("CONFIG_TYPE")){
					String confList=(String)map.get("CONFIG_TYPE");
					dataProvider.getReportParams().put("CONFIG_TYPE", confList+" Configurations");	
				}	
				//adding agentScopeType and agent scopeValue for apps per computer report
				if( (reportID==41) || (reportID == 410) ) {
					// IDs 41 and 410 copy both scope values from the request; a missing one is
					// stored as null.
					dataProvider.getReportParams().put("agentScopeType",map.get("agentScopeType"));
					dataProvider.getReportParams().put("agentScopeValue",map.get("agentScopeValue")); 
				}	
				// Reports that carry chart images
				if ((reportID == 2) || (reportID == 53)||(reportID==52)||(reportID==61)||(reportID==64)||(reportID==65)||(reportID==62)||(reportID==69)||(reportID==68)||(reportID==76)||(reportID==77)) {
					String chartType = request.getParameter("chartType");
					ByteArrayOutputStream compImgStream = null;
					ByteArrayOutputStream patchImgStream =null;
					try {
						if (reportID == 2) {
							String domainName = request.getParameter("domainName");	
							compImgStream = SYMReportUtil.getChart(domainName, chartType);
						} else if ((reportID == 53)||(reportID==52) ) {
							// The status comes from params the provider already filled; for "Yet
							// To Deploy" or "Incomplte" no chart is built, so no computer image
							// param is set.
							String status = (String)dataProvider.getReportParams().get("collectionStatusName");
							if(!(status.equals("Yet To Deploy") || status.equals("Incomplte"))) {
								compImgStream = SYMReportUtil.getStatusChart(chartType, (String) map.get("collectionID"), request, 200, 300);
							}
						} else if (reportID == 61 ){ 
							// For ID 61 the patch properties are merged into the params before the
							// health bar chart is built, because that chart reads the same params
							// map.
							compImgStream = SYMReportUtil.getAppPatchChart("patchDetailsPie");
							PatchUtil patchutil = PatchUtil.getInstance();
							Properties prop= patchutil.getPatchReportDetails();   
							dataProvider.getReportParams().putAll(prop);
							patchImgStream=SYMReportUtil.getVulReportChart("vulReportHealthBar",(HashMap)dataProvider.getReportParams());
						} else if (reportID == 69 || reportID == 62 ||reportID == 68 || reportID == 70 ){
							// The status passed to the severity chart follows the ID: 69 Partial,
							// 62 Missing, 68 Installed.
							String status = null;
							if(reportID == 69)
								status = "Partial";
							else if(reportID == 62)
								status = "Missing";
							else if(reportID == 68)
								status = "Installed";
							else if(reportID == 70)
								status = "Unknown";
							compImgStream = SYMReportUtil.getPatchSeverityChart(chartType,status); 
						} else if (reportID == 64 ){
							compImgStream = SYMReportUtil.getScanDeviceChart(chartType); 
						} else if (reportID == 77){
							TaskUtil taskutil = new TaskUtil();
							// The task counts are fetched once and shared by the status pie and
							// the count bar chart.
							Hashtable taskCounts = taskutil.getTaskCount();
							compImgStream=SYMReportUtil.getTaskStatusChart("statusGraphPie",taskCounts);
							patchImgStream=SYMReportUtil.getTaskCountChart("operationGraphBar",taskCounts);
						} else if (reportID == 65 || reportID == 76 ){
							PatchUtil patchutil = PatchUtil.getInstance();
							Properties prop= patchutil.getPatchReportDetails();
							// The missing count is moved to a new key and both raw counts are
							// removed, e.g. MISSING_PATCHES "12" becomes MISSING_PATCH_COUNT "12".
							String missing=(String) prop.get("MISSING_PATCHES");
							prop.remove("INSTALLED_PATCHES");
							prop.remove("MISSING_PATCHES");
							prop.put("MISSING_PATCH_COUNT",missing);
							dataProvider.getReportParams().putAll(prop);
							SchedulerUtil scheduleUtil=new SchedulerUtil();
							// The AutoPatchScheduler execution-time properties are merged next, so
							// both sets are in the params before any chart reads them.
							prop=scheduleUtil.executionTime("AutoPatchScheduler");
							dataProvider.getReportParams().putAll(prop);
							// ID 65 gets both images (pie plus health bar); ID 76 gets only
							// PATCH_REPORT_IMAGE, built as a health pie.
							if(reportID == 65 ){
								compImgStream = SYMReportUtil.getAppPatchChart("patchDetailsPie");	
								patchImgStream=SYMReportUtil.getVulReportChart("vulReportHealthBar",(HashMap)dataProvider.getReportParams());
							}else if (reportID == 76){
								patchImgStream=SYMReportUtil.getVulReportChart("vulReportHealthPie",(HashMap)dataProvider.getReportParams());
							}	
						}
						if (compImgStream != null) {	
							String paramName = "COMPUTER_REPORT_IMAGE";
							// writeFileInReport closes each stream after converting it.
							writeFileInReport(dataProvider, paramName, compImgStream);
						}
						if (patchImgStream != null) {	
							String paramName = "PATCH_REPORT_IMAGE";
							writeFileInReport(dataProvider, paramName, patchImgStream);
						}
					} catch (Exception e) {
						out.log(Level.WARNING, "Exception while setting COMPUTER_REPORT_IMAGE report parameter:", e);
						// Any chart failure aborts the whole export as SyMException code 1001.
						throw new SyMException(1001, "Exception while setting COMPUTER_REPORT_IMAGE report parameter", e);
					}
				} // end of chart report condition
				if (reportID==5)
				{
					// ID 5 gets two design file paths under the web root jasper folder, one per
					// key.
					String basepath = request.getSession().getServletContext().getRealPath("/") + "jasper"+ File.separator + "domainController.jasper";
					dataProvider.getReportParams().put("domaincontrollerfile",basepath);
					basepath = request.getSession().getServletContext().getRealPath("/") + "jasper"+ File.separator + "domainMembers.jasper";
					dataProvider.getReportParams().put("domainmembersfile",basepath);			
				}
				
				//patch
				if(reportID == 62 || reportID == 68 || reportID == 69 || reportID ==61){
					PatchUtil patchUtil = PatchUtil.getInstance();
					Properties prop= patchUtil.getPatchReportDetails();			
					dataProvider.getReportParams().putAll(prop);
					
					SchedulerUtil scheduleUtil=new SchedulerUtil();
					prop=scheduleUtil.executionTime("AutoPatchScheduler");
					dataProvider.getReportParams().putAll(prop);
					
					//patch details
					if(reportID == 62){
						// Fixed title and description strings for the report header, chosen by ID.
						dataProvider.getReportParams().put("PATCH_TYPE","Missing Patches");
						dataProvider.getReportParams().put("PATCH_DESC","Detailed information about missing patches in your Network. You can install the patch in multiple systems or the vice versa.");		
					} else if(reportID == 68){
						dataProvider.getReportParams().put("PATCH_TYPE","Installed Patches");
						dataProvider.getReportParams().put("PATCH_DESC","Detailed information about patches that are installed in your Network.");
					} else if(reportID == 69 ){
						dataProvider.getReportParams().put("PATCH_TYPE","Partial Patches");
						dataProvider.getReportParams().put("PATCH_DESC","Detailed information about the patches that are Partial in your Network.");
					}	
				} 
				// A separate chain from the one above, so these IDs get titles without the patch
				// and scheduler merge.
				if(reportID == 63 ){
					dataProvider.getReportParams().put("PATCH_TYPE","Latest Patches");
					dataProvider.getReportParams().put("PATCH_DESC","Detailed information about the latest patches released by Microsoft Corporation.");
				} else if( reportID == 67 ){
					dataProvider.getReportParams().put("PATCH_TYPE","Microsoft Patches");  
					dataProvider.getReportParams().put("PATCH_DESC","Detailed information about the patches that are supported by Desktop Central.");
				} else if( reportID == 73 ){
					dataProvider.getReportParams().put("PATCH_TYPE","Healthy Systems");  
					dataProvider.getReportParams().put("PATCH_DESC","Detailed information about the healthy systems that are managed by Desktop Central .The system is termed healthy when upto date patches are installed.");
				} else if( reportID == 74  ){
					dataProvider.getReportParams().put("PATCH_TYPE","Vulnerable Systems");  
					dataProvider.getReportParams().put("PATCH_DESC","Detailed information about the vulnerable systems that are managed by Desktop Central.The system is termed vulnerable when the patches installed is between 30% and 100%.");
				} else if( reportID == 75 ){
					dataProvider.getReportParams().put("PATCH_TYPE","Highly Vulnerable Systems");  
					dataProvider.getReportParams().put("PATCH_DESC","Detailed information about the highly vulnerable systems that are managed by Desktop Central. The system is termed highly vulnerable when any of the patches that are rated as critical or important is not installed.");
				} else if( reportID == 65 ){
					dataProvider.getReportParams().put("PATCH_TYPE","All Managed Systems");  
					dataProvider.getReportParams().put("PATCH_DESC","Detailed information about the patch status of the systems managed by Desktop Central.");
				} else if( reportID == 76 ){
					dataProvider.getReportParams().put("PATCH_TYPE","Vulnerable System Report");  
					dataProvider.getReportParams().put("PATCH_DESC","View the vulnerable systems in the network.");
				}
				if(reportID == 64 ){
					// ID 64 needs only the scheduler execution times, not the patch details.
					SchedulerUtil scheduleUtil=new SchedulerUtil();
					Properties prop=scheduleUtil.executionTime("AutoPatchScheduler");
					dataProvider.getReportParams().putAll(prop);
				} 
				if(reportID == 66){
					// ID 66 gets the appSummary design file path.
					String basepath = request.getSession().getServletContext().getRealPath("/") + "jasper" + File.separator + "appSummary.jasper";
					dataProvider.getReportParams().put("appSummaryFileName",basepath);
				}
				//Theme from the user account settings
				Long userID=SYMClientUtil.getCurrentlyLoggedInUserID(request);
				Row row=SyMUtil.getUserAccountSettings(userID);
				// The theme comes from the THEME column of the user's account settings, with
				// "sdp-blue" when there is no settings row.
				String theme="sdp-blue";
				if(row!=null)
				{
					theme=(String)row.get("THEME"); 
				} 
				InputStream streamToReadImg = null;
				try{
					// The logo path depends on the customer; its file size sets the buffer length
					// before the bytes are read through the file access API.
					String imageUrl = CustomerInfoUtil.getInstance().getLogoPath(customerId);
					Long length = ApiFactory.getFileAccessAPI().getFileSize(imageUrl);
					//Opening a read stream on the logo file
					streamToReadImg = ApiFactory.getFileAccessAPI().readFile(imageUrl);
					byte[] imgBytes = new byte[length.intValue()];
					streamToReadImg.read(imgBytes);
					// The bytes are copied into a ByteArrayOutputStream because writeFileInReport
					// takes that type; a missing or unreadable logo aborts the export with code
					// 1001.
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					stream.write(imgBytes);
					if(stream != null) {
						String paramName = "LOGO_LOCATION";
						writeFileInReport(dataProvider, paramName, stream);
					}
				} 
				catch (Exception e) {
					out.log(Level.WARNING, "Exception while setting LOGO_LOCATION image parameter :", e);
					throw new SyMException(1001, "Exception while setting LOGO_LOCATION image parameter :", e);
				}
				finally{
					try {
						// The read stream is closed on every path; a failure to close is only
						// logged, so it does not hide the result.
						if(streamToReadImg!=null)streamToReadImg.close();
					}
					catch (IOException ie) {
						out.log(Level.WARNING,"Exception while closing the stream",ie);
					}
				}
				// Generation date shown in the exported report
				try{
					Date date = new Date(); 
					// Month abbreviation, day without zero padding and four-digit year, in the
					// default locale.
					SimpleDateFormat dt = new SimpleDateFormat("MMM d, yyyy");
					String formatString=dt.format(date);
					dataProvider.getReportParams().put("GEN_DATE",formatString);
				}
				catch(Exception e)
				{
					out.log(Level.WARNING,"Exception occured while generating the date format which is used to render in export reports ",e);
					throw new SyMException(1001, "Exception occured while generating the date format which is used to render in export reports",e);
				}
				// To get the Customer Name
				try{
					// CUSTOMER_NAME is set only in MSP mode with a non-null customer ID from
					// CustomerInfoUtil rather than from the request; otherwise it is the empty
					// string.
					boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
					if(isMSP){
						Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
						if(customerID != null){
							String customerName = CustomerInfoUtil.getInstance().getCustomerNameFromID(customerID);
							dataProvider.getReportParams().put("CUSTOMER_NAME",customerName);
						}else{
							dataProvider.getReportParams().put("CUSTOMER_NAME","");
						}
					}else{
						dataProvider.getReportParams().put("CUSTOMER_NAME","");
					}
				}
				catch(Exception e)
				{
					out.log(Level.WARNING,"Exception occured while generating the Customer Name  format which is used to render in export reports ",e);
					throw new SyMException(1001, "Exception occured while generating the date format which is used to render in export reports",e);
				}
				// To get the CopyRight 
				try{
					String copyrightStr = PDFUtil.getCopyrightString();
					dataProvider.getReportParams().put("COPYRIGHT_TEXT",copyrightStr);
				}
				catch(Exception e){
					out.log(Level.WARNING,"Exception occured while generating the date format which is used to render in export reports ",e);
					throw new SyMException(1001, "Exception occured while generating the date format which is used to render in export reports",e);
				}
				out.log(Level.FINEST, "The report parameters map is :" + dataProvider.getReportParams());
				// All params must be in place before this call, which renders the design in
				// reportType and writes it to the response.
				ReportGenerator.getInstance().generateReport(dataProvider,reportType, request, response);

			}catch (DataAccessException dae) {
				out.log(Level.WARNING, "Exception in exportDetails", dae);
				throw new SyMException(1001, "Exception in exportDetails", dae);
			}
			catch(SyMException e){
				out.log(Level.WARNING,"Exception in exportDetails",e);
				throw e;
			}
		}// invalid report id: do nothing
	}//end of exportDetails()

	/**
	 * Writes html with a script to print the page when the user clicks the print button.
	 * 
	 * @param response HttpServletResponse
	 */
	private void updatePrintAction(HttpServletResponse response) {
		// Builds a standalone page with a Print button; printThis calls window.print after 200 ms
		// only where window.print exists, and loading resizes the window with one branch per
		// browser name.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html>");
		buffer.append("<head>");
		buffer.append("<link href=\"styles/green/newstyle.css\" rel=\"stylesheet\" type=\"text/css\">");
		buffer.append("<script type=\"text/javascript\" language=\"JavaScript\">");
		buffer.append("function winclose() \n");
		buffer.append("{ \n");
		buffer.append("window.close() \n");
		buffer.append("} \n");
		buffer.append("function printThis() \n");
		buffer.append("{ \n");
		buffer.append("var usertype=navigator.userAgent.toLowerCase();");
		buffer.append("if(window.print)"); //No i18n
		buffer.append("{ \n");
		buffer.append("setTimeout('window.print();',200);");
		buffer.append("} \n");
		buffer.append("} \n");
		buffer.append("function loading(){");

		buffer.append("if(navigator.appName == 'Microsoft Internet Explorer'){");
		buffer.append("window.screenX=450;");
		buffer.append("window.resizeTo(230,290);");
		buffer.append("return;");
		buffer.append("} \n");
		buffer.append("window.resizeTo(230,220);");
		buffer.append("window.screenX=450;");
		buffer.append("window.screenY=250;");
		buffer.append("self.menubar.visible=false;");
		buffer.append("self.toolbar.visible=false;");
		buffer.append("self.locationbar.visible=false;");
		buffer.append("self.personalbar.visible=false;");
		buffer.append("self.scrollbars.visible=false;");
		buffer.append("self.statusbar.visible=false;");
		buffer.append("} \n");
		buffer.append("</script>");
		buffer.append("</head>");
		buffer.append("<body>");
		buffer.append("<table width=\"595\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\">");
		buffer.append("<tr> <td width=415 ></td> <td align=\"center\" > <input onclick=\"printThis()\" class=\"buttonnew\" value=\"Print this Page\" type=\"button\"> </td> </tr>");
		buffer.append("</table>");
		buffer.append("</body>");
		buffer.append("</html>");
		try {
			// The writer is neither flushed nor closed here, so the report output can follow on
			// the same response.
			PrintWriter out = response.getWriter();
			out.write(buffer.toString());
		} catch (Exception e) {
			// A write failure is only logged, and the export goes on without the print page.
			this.out.log(Level.WARNING, "Exception while writing the html buffer content to the response :", e);
		}
	}

	/**Writes images (graphs) to the data provider after converting the stream to byte array.
	 * 
	 * @param dataProvider Contains the report Parameters/data for the Report generation.
	 * @param paramName Parameter name for the image.
	 * @param imgStream Stream holding the image bytes; closed after use.
	 * @throws SyMException Wrapper for all the exception in the application
	 */
	private void writeFileInReport(ReportDataProvider dataProvider, String paramName, ByteArrayOutputStream imgStream) throws SyMException {
		try {
			try {
				// The bytes are wrapped in a JRImageRenderer and stored under paramName, replacing
				// any earlier value for that key.
				byte[] imgBytes = imgStream.toByteArray();
				JRImageRenderer imageRenderer = JRImageRenderer.getInstance(imgBytes);
				dataProvider.getReportParams().put(paramName, imageRenderer);
			} catch (Exception e) {
				out.log(Level.WARNING, "Exception while writing file in the dataProvider:",e);
				throw new SyMException(1001, "Exception while writing file in the dataProvider",e);
			}
		} finally {
			// The finally block runs whether or not wrapping succeeded; a SyMException from close
			// would replace one thrown in the try block.
			try {
				if (imgStream != null)
					imgStream.close();
			} catch (IOException ioe) {
				out.log(Level.WARNING, "Exception while closing the stream :" ,ioe);
				throw new SyMException(1001, "Exception while closing the stream ",ioe);
			}
		}
	}

}
