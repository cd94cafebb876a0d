/*
 * Stores primary-key info in the request for views that have custom columns enabled. It stores the
 * base entity as VIEW_TABLE_NAME, and the column alias wrapped in "#@#$#" markers as
 * PRIMARY_KEY_COLUMN_NAMES, which the cell and header renderers then read. Failures are logged and
 * not rethrown, so rendering carries on without these attributes.
 */
package com.me.dconpremise.webclient.admin.customcolumn;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.sym.webclient.admin.customcolumn.DCCustomColumnHandler;
import com.me.devicemanagement.onpremise.server.util.CustomColumnUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DCOnPremiseCustomColumnHandlerImpl implements  DCCustomColumnHandler {
    
    private static Logger logger = Logger.getLogger(DCOnPremiseCustomColumnHandlerImpl.class.getName());
    
    
    @Override
    public void setTablePrimaryKeyInfoInRequest(ViewContext viewCtx) throws MetaDataException{
        try{
            String viewName = viewCtx.getUniqueId();
            if( CustomColumnUtil.isCustomColumnEnabledForView(viewName) ){
                String baseEntity = CustomColumnUtil.getBaseEntityWithViewName( viewName);
                // For example, the alias "X" becomes "#@#$#X#@#$#", so each name is bounded by the
                // marker on both sides.
                StringBuffer columnNames = new StringBuffer("#@#$#");
                String columnNameAlias = CustomColumnUtil.getColumnNameAlias( baseEntity , viewName);
                HttpServletRequest request = viewCtx.getRequest();
		columnNames.append(columnNameAlias+"#@#$#");
		request.setAttribute("VIEW_TABLE_NAME",baseEntity);
                request.setAttribute("PRIMARY_KEY_COLUMN_NAMES", columnNames.toString());
            }
        }   
        catch(Exception e){
            // The exception is appended to the message as text, so no stack trace is logged.
            logger.log(Level.SEVERE,"Exception while setting primary key info in request:"+e);
        }
        
    }
        
}
