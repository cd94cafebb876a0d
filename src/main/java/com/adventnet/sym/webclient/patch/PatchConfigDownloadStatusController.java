/*
 * Feeds the download-status SQL views. It logs the query built by the superclass at INFO level and
 * resolves the collectionID variable from the request.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PatchConfigDownloadStatusController extends DCSqlViewController {
		
	private static String className=PatchConfigDownloadStatusController.class.getName();
	private static Logger logger=Logger.getLogger(className);
	public PatchConfigDownloadStatusController() {
		super();
	}
	
	@Override
	public String getSQLString(ViewContext viewContext) throws Exception {
		String sQuery = super.getSQLString(viewContext);
		logger.log(Level.INFO,"PatchConfigDownloadStatusController Query  ---- "+sQuery);
		return sQuery;
	}
	
	    @Override
	public String getVariableValue(ViewContext viewContext,String variableName) {
		
		HttpServletRequest request= viewContext.getRequest();
		String collectionID = request.getParameter("collectionID");	
		String crit=super.getVariableValue(viewContext,variableName);
		if(variableName.equals("collectionID"))
		{
		    if(collectionID!=null && !collectionID.equals("-1")){
		        try {
		            return String.valueOf(Long.parseLong(collectionID.trim()));
		        } catch (NumberFormatException e) {
		            logger.log(Level.WARNING,"Invalid collectionID value in request");
		            return "0";
		        }
		    }
			return "0";
		}
		return crit;
	}
	
}
