/*
 * Receives a log archive posted by an agent or a distribution server and writes the raw request
 * body to a file under the server home directory. The request parameters identify the sender: a
 * computer is checked against its managed resource record, and a branch office id against the
 * BranchOfficeDetails table. The target directory and file are resolved canonically and must stay
 * inside the logs base before anything is created or written. After a complete write, the matching
 * upload counter is incremented and the sender is removed from the pending list.
 */
package com.adventnet.sym.webclient.statusupdate;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgentLogUploadServlet extends GenericServlet {
    
	private Logger logger = Logger.getLogger(AgentLogUploadServlet.class.getName());
    
	public void doPost(HttpServletRequest request,HttpServletResponse response) {
    
		Reader reader = null;
		PrintWriter printWriter = null;
		try {
			String computerName = request.getParameter("computerName");
			String domName = request.getParameter("domainName");
			String customerIdStr = request.getParameter("customerId");
			request.getParameter("resourceid");
			String fileName = request.getParameter("filename");
			Long managedResourceID = null;
			String branchId = request.getParameter("branchofficeid");
			
			// The lookup only runs when all three values are present; a non-numeric customerId
			// throws NumberFormatException, which the outer catch logs.
			if (computerName != null && domName != null && customerIdStr != null) {
			
				Long customerID = new Long(customerIdStr);
				managedResourceID = SoMUtil.getInstance().getManagedCompResourceId(computerName, domName, customerID);
			
			}
			
			printWriter = response.getWriter();
			
        
			// Validate if the computer is managed, or for a distribution server that its branch office exists. If not dont allow the user to upload logs
			if (branchId == null ? managedResourceID == null : DBUtil.getValueFromDB("BranchOfficeDetails", "BRANCH_OFFICE_ID", Long.valueOf(branchId), "BRANCH_OFFICE_ID") == null) {
				
				// In this branch nothing is written to the response, so the client gets the
				// container's default status.
				logger.log(Level.WARNING,"The agent logs are received from unmanaged computer(s) : computerName {0} , domainName {1} ",new Object[]{computerName,domName});
				
			}
			else {
				// Example: computer PC1 in domain CORP for customer 5 stores to
				// <server.home>/agent-logs/5/CORP/PC1; a distribution server uses ds-logs instead.
				String baseDir    = System.getProperty("server.home");
				String wanDir = "agent-logs";
				if(branchId!=null) {
					wanDir = "ds-logs";
				}
				String localDirToStore = baseDir+File.separator+wanDir+File.separator+customerIdStr+File.separator+domName+File.separator+computerName;
				File logsBase = new File(baseDir+File.separator+wanDir);
				File file = new File(localDirToStore);
				// The containment check runs before mkdirs so that no directory is created outside
				// the base when the parameters contain separators or dot segments.
				if (!isInsideFolder(logsBase, file)) {
					logger.log(Level.WARNING,"AgentLogUploadServlet : Going to reject the log directory {0}",localDirToStore);
					response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
					return;
				}
				if(!file.exists()){
					file.mkdirs();
				}
				logger.log(Level.WARNING,"absolute Dir {0} ",new Object[]{localDirToStore});
				fileName = fileName.toLowerCase();
				// The name is lowercased first, so the helper sees the zip|7z extension in any
				// case the client sent.
				if ((fileName != null) && FileUploadUtil.hasVulnerabilityInFileName(fileName,"zip|7z")){
					logger.log(Level.WARNING,"AgentLogUploadServlet : Going to reject the file upload {0}",fileName);
					response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
					return;
				}
				String absoluteFileName = localDirToStore+File.separator+fileName;
				// The directory was already checked; this second check catches a file name whose
				// own separators or dot segments resolve out of the base.
				if (!isInsideFolder(logsBase, new File(absoluteFileName))) {
					logger.log(Level.WARNING,"AgentLogUploadServlet : Going to reject the file upload {0}",fileName);
					response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
					return;
				}
				logger.log(Level.WARNING,"absolute File Name {0} ",new Object[]{fileName});
				
				InputStream in = null;
            	FileOutputStream fout = null;
            	try {
					in = request.getInputStream();
					fout = new FileOutputStream(absoluteFileName);
					int i;
					byte[] bytes = new byte[10000];
					// read returns -1 at end of stream, and only the i bytes actually read are
					// written, since the last chunk is usually partial.
					while ((i = in.read(bytes)) != -1) {
						fout.write(bytes,0,i);
					}
					fout.flush();
				} catch (Exception e1) {
					e1.printStackTrace();
					// Returning here skips the counter updates below; the finally block still
					// closes both streams.
					return;
				} finally {
					if(fout!=null) {
						fout.close();
					}
					if(in!=null) {
						in.close();
					}
				}
				
            	// The branch id is parsed again with parseLong, matching the Long.valueOf used in
            	// the earlier validation.
            	if(branchId!=null)
            	{
					DCApiFactoryProvider.getSupportFileCreationAPI().incrementDSLogUploadCount();
					DCApiFactoryProvider.getSupportFileCreationAPI().removeDSFromList(Long.parseLong(branchId));
            	}else
            	{
					DCApiFactoryProvider.getSupportFileCreationAPI().incrementAgentLogUploadCount();
					// The pending-list key has the form domain\computer, for example CORP\PC1.
					DCApiFactoryProvider.getSupportFileCreationAPI().removeComputerFromList(domName+"\\"+computerName);
            	}
			}

		} 
		catch (Exception e) {
			logger.log( Level.WARNING,"Exception   ", e );
		}
		finally {
			if(reader != null) {
					try {
						reader.close();
					}catch(Exception ex) {
						ex.fillInStackTrace();
					}
			}
		}
	}
	
	/**
	 * Compares canonical paths, which resolve dot segments and links, and requires the base plus a
	 * separator as prefix. For example, base /srv/agent-logs does not contain /srv/agent-logs2/x.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Routes every request, whatever its method, to doPost; the casts assume the container passes
	 * HTTP request and response objects.
	 */
	public void service( ServletRequest req, ServletResponse res ) {

		this.doPost(((HttpServletRequest)req),(HttpServletResponse)res);

	}

}
