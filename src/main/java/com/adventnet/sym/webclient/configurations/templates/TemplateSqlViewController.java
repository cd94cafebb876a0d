/*
 * Builds the SCRITERIA SQL filter for a template list from the request's tagName parameter and
 * joins it to the criteria the parent controller returns; any other variable passes through, with
 * null turned into an empty string.
 */
package com.adventnet.sym.webclient.configurations.templates;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TemplateSqlViewController extends DCSqlViewController{
	private Logger logger = Logger.getLogger(TemplateSqlViewController.class.getName());
	
    public String getVariableValue(ViewContext viewCtx,String variableName)
    {
    	String scrit =  super.getVariableValue(viewCtx,variableName);
        if(variableName.equals("SCRITERIA")){
            String crit=null;
        	String tagName = viewCtx.getRequest().getParameter("tagName");
        	if(tagName == null)
        		tagName = "";
           	// Single quotes are doubled so the tag stays inside the SQL literal, e.g. O'Neil
           	// becomes tag_name = 'O''Neil'.
           	crit = " tag_name = '"+tagName.replace("'", "''")+"'";
            if ((scrit != null)) {
            	if(tagName.equals(""))
            		crit =scrit;
                else
                	crit = crit+" and "+scrit;
            }
           	/* 
           	 * Reinitializing the second condition and added to avoid if tag name = All.
           	 */
           	if(viewCtx.getRequest().getParameter("tagName") == null || tagName.equals("All"))
           		crit = scrit;
           	// Reaching here, crit is null when tagName is absent or All and the parent returned no
           	// criteria.
           	logger.log(Level.INFO, "Criteria :"+crit);
        	return crit;  
        }
        if (scrit == null) { 
        	scrit = "";
        }
        return scrit;
    }
   
	
}
