/*
 * Prepares and forwards the trash view of collections. It counts Collection rows whose
 * COLLECTION_STATE is 3 and records whether the user manages all computers. It stores the view's
 * column-trim status before applying the global trim, then picks the forward from the tab
 * parameters, setting the session's selected tab to match.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class TrashCollectionsAction extends DispatchAction {

    static String className = TrashCollectionsAction.class.getName();
    static Logger out = Logger.getLogger(TrashCollectionsAction.class.getName());

	public ActionForward showTrash(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		try{
         // A failed count is logged only at FINEST, so the page still renders, just without the
         // trashCount attribute.
         int trashCount_ = DBUtil.getRecordActualCount("Collection", "COLLECTION_STATE", new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 3, QueryConstants.EQUAL));	
         request.setAttribute("trashCount", trashCount_);
		}catch(Exception e){
			out.log(Level.FINEST,"Exception occured while getting trash count",e);	
		}
		
        Long loginID = SYMClientUtil.getLoginId(request);
        boolean isadminorAllManageComp = DCCoreUserHandler.isUserManagingAllComputers(loginID);
        request.setAttribute("isadminorAllManageComp", isadminorAllManageComp);

        String SW_TAB = request.getParameter("SW_TAB");
        String PATCH_TAB = request.getParameter("PATCH_TAB");
    	request.setAttribute("selectedTreeElem", "trashView");
    	// The trim status is read before globalViewTrim runs, so the attribute reflects the state
    	// before this request's trim.
    	request.setAttribute("isColumnsTrimmed", com.adventnet.sym.server.util.ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("TrashView"));
    	ModifyMCColumnTrimUtils.getInstance().globalViewTrim("TrashView");
    	
    	// SW_TAB takes precedence; the software-deployment view also needs the SD sync, enterprise
    	// edition and super-admin attributes.
    	if(SW_TAB!=null && !SW_TAB.equals("")){    		
    		
           SWPackageUtil.getInstance().setSDSyncParameters(request);
           SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
           request.setAttribute("SW_TAB", SW_TAB);
           request.setAttribute("isSuperAdmin", SYMClientUtil.isUserInAdminRole(request));
           request.getSession().setAttribute("selectedTab", "SWDeploy");
           return mapping.findForward("showTrashInSD");
       } else if (PATCH_TAB!=null && !PATCH_TAB.equals("")){
    	   
           request.setAttribute("PATCH_TAB",PATCH_TAB);        
           request.getSession().setAttribute("selectedTab", "PatchMgmt");
           request.setAttribute("selectedMainTree", "deployment");
           // Patch trash uses a separate forward on PMP builds.
           return mapping.findForward(CustomerInfoUtil.isPMP()?"showTrashInPatchPMP":"showTrashInPatch");
       }

       // With neither tab parameter, the default configurations trash view is shown.
       request.getSession().setAttribute("selectedTab", "Configurations");
       return mapping.findForward("showTrash");
    }
}
