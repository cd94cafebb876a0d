/*
 * Filters a table view's query to AgentContact rows last contacted at or before the
 * VirtualIPBindedTime value read from conf/fos_user.conf under the server.home system property.
 * Each setCriteria call reads the file again and ANDs that condition with whatever criteria the
 * query already has. It sets the result on the query and only then delegates to the parent
 * setCriteria. If reading or parsing throws, the exception is logged at SEVERE before the query is
 * changed, and the parent is not called.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FosViewTableRetrieverAction extends DCTableRetrieverAction   {
    
    private Logger logger;
    
    /**
     * Creates a new instance of FosViewTableRetrieverAction
     */
    public FosViewTableRetrieverAction() {
        logger = Logger.getLogger(FosViewTableRetrieverAction.class.getName());
        
    }
    
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)  {
        try {
            logger.log(Level.FINEST, "Comes inside setCriteria method");
            viewCtx.getRequest();
            
            String userProperty = System.getProperty("server.home") + File.separator + "conf"  + File.separator + "fos_user.conf";
            Properties fosProps = FileAccessUtil.readProperties(userProperty);
            
            // An absent or non-numeric value makes parseLong throw, so no filter is added and the
            // parent call is skipped.
            Long virtualIPBoundTime	= Long.parseLong(fosProps.getProperty("VirtualIPBindedTime"));
            
            
            // Get the selectquery object, fetch the existing criteria and add the new criteria..
            Criteria criteria = selectQuery.getCriteria();
            
            // Example: a bound time of 500 keeps agents whose LAST_CONTACT_TIME is 500 or less.
            Criteria lastcontacttimeCriteria =
                    new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME") , virtualIPBoundTime ,
                        QueryConstants.LESS_EQUAL);
            
            // A null existing criteria is replaced rather than ANDed, since there is nothing to
            // combine with.
            if(criteria !=  null) {
                
                criteria = criteria.and(lastcontacttimeCriteria);
            }
            else {
                criteria =  lastcontacttimeCriteria;
            }
            selectQuery.setCriteria(criteria);
            
            // Delegation happens last, so the parent works on the query that already carries the
            // time filter.
            super.setCriteria(selectQuery,viewCtx);
        
        } catch (Exception ex) {
            Logger.getLogger(FosViewTableRetrieverAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
