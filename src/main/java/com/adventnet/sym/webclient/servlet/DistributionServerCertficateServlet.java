/*
 * Returns a distribution server's certificate and private key for the customerID and
 * remoteOfficeID parameters. Both files are read from
 * server-data/ds-certs/<customerID>/<remoteOfficeID> under the server.home system property. Each
 * file's text is encrypted through the crypto API, and the body sends the certificate first and
 * the key second, joined by one comma. If either ID fails the path check or either file is
 * missing, the response is 404. GET is forwarded to POST, and both are synchronized.
 */
package com.adventnet.sym.webclient.servlet;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DistributionServerCertficateServlet extends HttpServlet{

private Logger logger = Logger.getLogger("DistributionServerCertficateServlet");
	
	public synchronized void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        this.doPost(req, res);
    }
	
	public synchronized void doPost(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {

		String remoteOfficeID=req.getParameter("remoteOfficeID");
		String customerID=req.getParameter("customerID");
		String directoryToGetCertificate = null;
		try{
	    	// If server.home or a parameter is unset, string concatenation puts the text "null"
	    	// into the path instead of throwing.
	    	directoryToGetCertificate = System.getProperty("server.home") + 
	    				File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + 
	    				"server-data" + File.separator + "ds-certs" + File.separator + customerID+ File.separator + remoteOfficeID; 
	    	
		}
		catch(Exception e){
			logger.log(Level.WARNING,"Exception occured while getting serverHome "+e);		
		}
    	String serverCrtPath = directoryToGetCertificate + File.separator + "server.crt";
    	String serverKeyPath = directoryToGetCertificate + File.separator + "server.key";
    	String serverCertificateContent = null;
    	String serverKeyContent = null;
    	
    	File serverCertificate=new File(serverCrtPath);
    	File serverKey= new File(serverKeyPath);
    	// Both IDs are checked before anything is read, and both files must exist; otherwise
    	// nothing is sent but the 404.
    	if(isSafePathPart(customerID) && isSafePathPart(remoteOfficeID) && serverCertificate.exists() && serverKey.exists()){
	    	serverCertificateContent = ApiFactoryProvider.getCryptoAPI().encrypt(readFile(serverCertificate), 8);
	    	serverKeyContent = ApiFactoryProvider.getCryptoAPI().encrypt(readFile(serverKey), 8);
			// The length is the two encrypted strings plus one for the comma; for example, 100 and
			// 200 characters give 301.
			response.setContentLength(serverCertificateContent.length()+serverKeyContent.length()+1);
	    	PrintWriter writer=response.getWriter();
	    	writer.print(serverCertificateContent+","+serverKeyContent);
	    	writer.flush();
	        writer.close();
    	}
    	else{
    		logger.log(Level.WARNING, "File Not Found");
    		response.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found");
    	}
	}

	// Request values become directory names, so they must not leave the ds-certs folder
	private boolean isSafePathPart(String part) {
		// Rejects any value that contains .., / or \; for example, 12 passes and ../12 fails,
		// while a null value passes.
		return part == null || !(part.contains("..") || part.contains("/") || part.contains("\\"));
	}
		
	private String readFile(File crtFilePath ) throws IOException {
		FileReader freader=new FileReader(crtFilePath);
		int read=0;
		char[] chBuf=new char[500];
		StringBuilder strBuilder=new StringBuilder();
		// Reads up to 500 characters at a time until read returns -1, appending only the count
		// actually read.
		while((read=freader.read(chBuf)) > -1 ) {
			strBuilder.append(chBuf, 0, read);
		}
		freader.close();
		return strBuilder.toString();
	}
}
