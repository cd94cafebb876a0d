/*
 * Limits the excluded-USB-device table query to rows whose device name equals the resolved
 * deviceName and whose login ID is the current user's ID, then passes the query on to the parent
 * retriever. getStateValue looks for the device name in the request parameter, then a request
 * attribute, then the view's saved state, and stores any value it finds back into the view state
 * so later renders of the view keep the filter.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class USBAddExcludeDeviceViewController extends DCTableRetrieverAction{
    private Logger logger = Logger.getLogger(ViewConfigTableRetrieverAction.class.getName());
    
    private String getStateValue(ViewContext viewCtx, String key){
        String value =  viewCtx.getRequest().getParameter(key);
        
        if(value==null){
            value =  (String)viewCtx.getRequest().getAttribute(key);
        }
        
        if( value == null){
            value = (String) viewCtx.getStateParameter(key);
        }       
        if(value !=null)
        viewCtx.setStateParameter(key, value);
        
        return value;
    }
    
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){
        try{
            String deviceName = getStateValue(viewCtx, "deviceName");
            
            Criteria criteria1 = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "DEVICENAME"),deviceName,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria1);
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Criteria criteria2 = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "LOGIN_ID"), userID, QueryConstants.EQUAL);
            // criteria1 is replaced by the AND of both conditions and set again, so the final
            // query carries both filters.
            criteria1 = criteria1.and(criteria2);
            selectQuery.setCriteria(criteria1);
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception occured while setting criteria for group report  ", ex);
        }
        super.setCriteria(selectQuery,viewCtx);
      
    }
}
