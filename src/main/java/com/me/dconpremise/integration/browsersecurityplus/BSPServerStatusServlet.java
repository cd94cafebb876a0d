/*
 * Answers GET requests with the JSON from BSPIntegUtil.checkBSPServerStatus, which probes the
 * configured BSP server for reachability and for acceptance of the auth key.
 */
package com.me.dconpremise.integration.browsersecurityplus;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BSPServerStatusServlet extends HttpServlet {

	private Logger logger = Logger.getLogger("BSPIntegrationLogger");
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// The HTTP status is always 200, and the probe result is carried in the body.
		response.setStatus(HttpServletResponse.SC_OK);
		response.setHeader("Content-Type", "application/json;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter pout = response.getWriter();
		String responseBody = "";
		try{
			responseBody = String.valueOf(BSPIntegUtil.getInstance().checkBSPServerStatus());				
		}catch(Exception e){
			logger.log(Level.SEVERE,"exception occured while getting the integrated status of the bsp server : {0}",e);
		}finally{
			// The finally block writes and closes the response on both the success and exception
			// paths.
			pout.print(responseBody);
			pout.close();
		}		
	}
}
