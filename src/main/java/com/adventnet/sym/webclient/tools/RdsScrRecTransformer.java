/*
 * Renders the remote-session history table, including the screen-recording column.
 * checkIfColumnRendererable hides the recording file-size column from users without the
 * RDSScrRec_Epr role, and hides the branch-office column in RAP mode. renderCell lets the
 * superclass render first, then replaces the cell VALUE for three columns. The file-size cell
 * becomes a download link, a plain size, or a status message, depending on the recording status
 * and on export mode. The confirmation-status cell is treated as a message key. The duration cell
 * is reformatted as HH:MM:SS from the start and end timestamps.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RdsScrRecTransformer extends NewViewRolecheckerTransformer 
{
    private static Logger logger = Logger.getLogger("RDSLogger");       
     
    /**
     * The role and RAP checks run before the superclass check, and either can hide a column on its
     * own.
     */
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception 
    {
    	ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request=viewCtx.getRequest();
        String columnalais=tableContext.getPropertyName();
        // The role check covers only the FILE_SIZE column. Other columns fall through to the later
        // checks.
        Boolean isUserInScrRecRole=request.isUserInRole("RDSScrRec_Epr");
        if (isUserInScrRecRole != null && !isUserInScrRecRole &&  (columnalais.equalsIgnoreCase("RCHistoryConnection.FILE_SIZE")))
        {    	
        	 return false;
        }
        if(CustomerInfoUtil.getInstance().isRAP()){
        	if (columnalais.equalsIgnoreCase("BranchOfficeDetails.BRANCH_OFFICE_NAME"))
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }
    /**
     * Any exception while building a cell is logged and swallowed, so the cell keeps the
     * superclass value.
     */
    public void renderCell(TransformerContext tableContext) {
		try {
			super.renderCell(tableContext);
			String uniqueId = tableContext.getViewContext().getUniqueId();
			logger.log(Level.FINE,"RdsScrRecTransformer : The View Name is : " + uniqueId);
			tableContext.getRequest();
			tableContext.getPropertyValue();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			String columnalais = tableContext.getPropertyName();
			HttpServletRequest request1 = tableContext.getRequest();
			String isExport=request1.getParameter("isExport");
			logger.log(Level.FINE,"RdsScrRecTransformer : Columnalais : " + isExport);
			 if(columnalais.equals("RCHistoryConnection.FILE_SIZE"))
			{
				String authentication="";
				// Defaults to the localized "not available" text. It is replaced only when a
				// recording exists or the status is a known message code.
				String link=I18N.getMsg("dc.common.NOT_AVAILABLE",new Object[0]);
				String videoPath=null;
				String computerName = null;
				Long resourceId = null;
				String canonicalPath=null;
				String filesize=null;
				Integer videoStatus = null;
				Long fileSize = null;
				Long customerId = null;
				Long connectionId=null;
				videoPath=(String) tableContext.getAssociatedPropertyValue("RCHistoryConnection.FILE_PATH");
				computerName=(String) tableContext.getAssociatedPropertyValue("RCHistoryResource.COMPUTER_NAME");
				resourceId=(Long) tableContext.getAssociatedPropertyValue("RCHistoryResource.RESOURCE_ID");
				videoStatus=(Integer) tableContext.getAssociatedPropertyValue("RCHistoryConnection.FILE_STATUS");
				fileSize=(Long) tableContext.getAssociatedPropertyValue("RCHistoryConnection.FILE_SIZE");
				customerId=(Long) tableContext.getAssociatedPropertyValue("RCHistoryResource.CUSTOMER_ID");
				connectionId=(Long) tableContext.getAssociatedPropertyValue("RCHistoryConnection.CONNECTION_ID");
				// The authentication flag stays an empty string when the column value is null.
				// Otherwise it is passed as text to the openAviFile call.
				if (tableContext.getAssociatedPropertyValue("RCScrRecSettings.IS_AUTHENTICATION_ENABLED") != null) {
                    authentication = tableContext.getAssociatedPropertyValue("RCScrRecSettings.IS_AUTHENTICATION_ENABLED").toString();
                }
				logger.log(Level.FINE,"RdsScrRecTransformer : Branch Name Value is :" + videoStatus);
				// A link is built only for a real path (not null and not "--") and a status of 0.
				if(videoPath!=null && !videoPath.equalsIgnoreCase("--") && videoStatus==0){
				File videoFilePath = new File(videoPath);
				canonicalPath=videoFilePath.getCanonicalPath().toString();
				logger.log(Level.FINE,"RdsScrRecTransformer : Branch Name Value is :" + videoPath);
				// The canonical path is URL-encoded because it is inserted into a JavaScript
				// string in the mouseover handler.
				canonicalPath=URLEncoder.encode(canonicalPath);
				String videoPathtest = videoPath.substring(videoPath.lastIndexOf("\\"));
				// Bytes are turned into megabytes shown with at most two decimals. Example:
				// 1,572,864 bytes give 1.5 and show as "1.5", and 5,242,880 bytes show as "5".
				double videoFileSize = (double)fileSize / (1024 * 1024);
                DecimalFormat df = new DecimalFormat("#.##");
                filesize=df.format(videoFileSize);
				videoPathtest=URLEncoder.encode(videoPathtest);
				// Outside export the cell holds clickable HTML keyed by the connection id. In an
				// export it holds only the size number.
				if(isExport==null){
				link="<span id=\""+connectionId+"openAviMsg\"><a href=\"#"+connectionId+"openAviMsg\"  onClick=\"javascript:openAviFile('"+customerId+"','"+connectionId+"','"+resourceId+"','"+authentication+"');\" onmouseover=\"javascript:showPathMessage('"+canonicalPath+"','"+connectionId+"')\" onmouseout=\"hideCustomMessage()\">"+I18N.getMsg("dc.rc.rdsScrRecTrans.download_mb",new Object[]{filesize})+"</a></span>";
				}
				else{
				link=filesize;
				}
				}
				// These status checks run after the link step, so status 3010 (an error link) or 3
				// (a collecting-data message) replaces any earlier value.
				if(videoStatus==3010){
					link="<a href=\" http://www.vendor.example/products/video-recording-disk-space-error.html? \" target=\"_blank\"><font color=\"blue\">"+I18N.getMsg("dc.rc.rdsScrRecTrans.diskspace_err",new Object[0])+"</font></a>"; 
				}
				else if(videoStatus==3){
					link=I18N.getMsg("dc.rc.rdsScrRecTrans.collectingData",new Object[0]);
				}
				columnProperties.put("VALUE", link);
			}
			else if (columnalais.equals("RCHistoryResource.USER_CONFIRMATION_STATUS")) {
				// The stored status text is used directly as an I18N message key.
				String confirmationStatus= (String) tableContext.getAssociatedPropertyValue("RCHistoryResource.USER_CONFIRMATION_STATUS");
				columnProperties.put("VALUE", I18N.getMsg(confirmationStatus, new Object[0]));
			}
			// This is a separate if, not part of the chain above, but it matches a different
			// column name, so at most one branch runs for a cell.
			if(columnalais.equals("RCHistoryViewer.TIME_DURATION"))
			{
				String colValue= tableContext.getAssociatedPropertyValue("RCHistoryViewer.TIME_DURATION").toString();
				Long startTime=(Long) tableContext.getAssociatedPropertyValue("RCHistoryViewer.START_TIME");
				Long endTime=(Long) tableContext.getAssociatedPropertyValue("RCHistoryViewer.END_TIME");
				long timeDuration=0;
				// The difference in milliseconds becomes whole seconds. A zero or negative
				// difference gives 0, which shows as "00:00:00".
				long timeDiff=endTime-startTime;
				if (timeDiff>0) {
					timeDuration = timeDiff/1000;
				}
				Long value=timeDuration;
				// Example: a difference of 3,725,000 ms is 3725 s, which is 1 hour with 125 s left
				// over, so 2 minutes and 5 seconds, shown as "01:02:05".
				int hours = (int) (value / 3600);
				int remainder = (int) (value % 3600);
				int minutes = remainder / 60;
				int seconds = remainder % 60;
				colValue=  "" + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
				columnProperties.put("VALUE",colValue);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"RdsScrRecTransformer -> Exception occured while rendering cell value ..  " + ex);
		}
	}
}
