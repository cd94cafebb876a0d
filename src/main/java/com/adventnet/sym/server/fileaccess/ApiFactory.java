/*
 * Supplies server-side services: persistence, EPM data access and a table view manager are looked
 * up through BeanUtil on every call. The branch agent handler is instead created once by
 * reflection and cached in a static field, with the SAS flag from CustomerInfoUtil choosing its
 * class. Lookup failures in the first two methods are logged and yield null. The table model
 * method wraps every failure in a SyMException, and the handler method lets its exceptions
 * propagate.
 */
package com.adventnet.sym.server.fileaccess;

import com.adventnet.customview.CustomViewException;
import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.BranchAgentHandlerAPI;
import com.adventnet.sym.server.patch.epm.EPMDataAccess;
import com.adventnet.sym.server.taskengine.ThreadAccessAPI;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

public class ApiFactory extends ApiFactoryProvider {

    private static ThreadAccessAPI threadAccessAPI = null;

    private static BranchAgentHandlerAPI branchAgentHandlerAPI = null;

    private static Logger logger = Logger.getLogger(ApiFactory.class.getName());
	
	/**
	 * Returns null when the SAS check or the lookup throws, so callers must handle a missing
	 * persistence.
	 */
	public static Persistence getEPMPersistence() {
        Persistence persistence = null;
        try {
            if (persistence == null) {
                boolean isSAS = CustomerInfoUtil.getInstance().isSAS();
                if (isSAS) {
                    persistence = (Persistence) BeanUtil.lookup("Persistence");
                } else {
                    persistence = (Persistence) BeanUtil.lookup("Persistence");
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in ApiFactory.getEPMPersistence : ", ex);
        }
        return persistence;
    }
    /**
     * Follows the same lookup pattern as getEPMPersistence: a failure is logged and null is
     * returned.
     */
    public static EPMDataAccess getEPMDataAccess() {
        EPMDataAccess empDataAccess = null;
        try {
            if (empDataAccess == null) {
                boolean isSAS = CustomerInfoUtil.getInstance().isSAS();
                if (isSAS) {
                    empDataAccess = (EPMDataAccess) BeanUtil.lookup("EPMDataAccess");
                } else {
                    empDataAccess = (EPMDataAccess) BeanUtil.lookup("EPMDataAccess");
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in EPMDataAccess : ", ex);
        }
        return empDataAccess;
    }

	/**
	 * Fetches a table model for the query through the TableViewManager bean; every failure,
	 * including a missing bean, surfaces as SyMException with the original cause attached.
	 */
	public static TableNavigatorModel getEPMTableNavigatorModel(SelectQuery selectQuery) throws SyMException {
        CustomViewManager manager = null;
        try {
            boolean isSAS = CustomerInfoUtil.getInstance().isSAS();
            if (isSAS) {
                manager = (CustomViewManager) BeanUtil.lookup("TableViewManager");
            } else {
                manager = (CustomViewManager) BeanUtil.lookup("TableViewManager");
            }
            /* If sort column is not set then setting the first Select column as sort column
             */
            if(selectQuery.getSortColumns().isEmpty())
            {
                // Changes the caller's query in place: a query selecting columns A and B with no
                // sort order ends up sorted on A, and a query with no select columns stays
                // unsorted.
                List selectColumnsList = selectQuery.getSelectColumns();
                if(selectColumnsList.size()>0)
                {
                    SortColumn sort = new SortColumn((Column)selectColumnsList.get(0), true);
                    selectQuery.addSortColumn(sort);
                }
            }
            CustomViewRequest cvReq = new CustomViewRequest(selectQuery);
            ViewData vData = manager.getData(cvReq);
            // The view data's model is cast to TableNavigatorModel, so a different model type
            // throws and is rethrown as SyMException.
            TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
            return(tableModel);
        } catch (NamingException exp) {
            logger.log(Level.WARNING, "NamingException while getting table model...", exp);
            throw new SyMException(1001, exp);

        } catch (CustomViewException exp) {
            logger.log(Level.WARNING, "CustomViewException while getting table model...", exp);
            throw new SyMException(1001, exp);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting table model...", exp);
            throw new SyMException(1001, exp);
        }
    }
	
	public static BranchAgentHandlerAPI getBranchAgentHandlerAPI() throws Exception {
        // The handler is created on the first call and reused afterwards, so the SAS flag is read
        // only once per process; reflection errors propagate to the caller.
        if (branchAgentHandlerAPI == null) {
            if (!CustomerInfoUtil.getInstance().isSAS()) {
                branchAgentHandlerAPI = (BranchAgentHandlerAPI) Class.forName("com.me.dconpremise.server.agent.DCPremiseBranchAgentHandler").newInstance();
            } else {
                branchAgentHandlerAPI = (BranchAgentHandlerAPI) Class.forName("com.adventnet.sym.server.agent.DCBranchAgentHandlerImpl").newInstance();
            }
        }
        return branchAgentHandlerAPI;
    }
}
