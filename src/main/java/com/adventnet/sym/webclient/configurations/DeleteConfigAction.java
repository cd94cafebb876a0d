/*
 * Struts dispatch handlers for the configuration trash: move selected collections to the trash,
 * permanently delete selected ones, or empty the trash for the current customer. Each handler
 * writes a localized text or HTML message straight to the response and returns null, so no forward
 * is followed. Collections are checked against the logged-in customer through CollnToCustomerRel
 * before they are reported. Each handler then refreshes the cached IS_TRASH_LIMIT_EXCEEDED flag.
 * Any exception is logged and answered with a short failure string.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DeleteConfigAction extends DispatchAction
{
    /**
     * General progress logger; configActionLog below gets one audit line per permanently deleted
     * collection and per empty-trash action.
     */
    private static Logger out = Logger.getLogger("ConfigLogger");
    private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");

    /**
     * A null customer id means no customer scoping, so every collection passes. Otherwise the
     * owning CUSTOMER_ID is read and compared as text, which avoids numeric type mismatches. A
     * collection with no row there returns false.
     */
    private static boolean isCollectionOfCustomer(Long collnId, Long customerId) throws Exception
    {
        if(customerId == null)
        {
            return true;
        }
        Object collnCustomerId = DBUtil.getValueFromDB("CollnToCustomerRel", "COLLECTION_ID", collnId, "CUSTOMER_ID");
        return collnCustomerId != null && customerId.toString().equals(collnCustomerId.toString());
    }

	public ActionForward moveToTrash(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	{
        try
        {
	        String collectionIDStr = request.getParameter("collectionIDs");
            // A missing parameter throws NullPointerException here. A non-numeric id throws at
            // Long.valueOf before the handler runs. Either way the catch writes the failure text.
            String[] collectionIDArr = collectionIDStr.split(",");
            out.log(Level.INFO, "MoveToTrash invoked for CollectionIds "+collectionIDStr);
            
            int arrLen = collectionIDArr.length;
            String collectionName = "";
            ArrayList<Long> collnIds = new ArrayList<Long>(arrLen);
            Long loggedInCustomerId = CustomerInfoUtil.getInstance().getCustomerId();
            for(int i=0; i<arrLen; i++)
            {
                Long collnId = Long.valueOf(collectionIDArr[i]);
                // Collections of other customers are dropped with only a warning; the request
                // continues with the rest.
                if(!isCollectionOfCustomer(collnId, loggedInCustomerId))
                {
                    out.log(Level.WARNING, "Collection " + collnId + " does not belong to customer " + loggedInCustomerId + ". Skipping it.");
                    continue;
                }
                if( !SWPackageUtil.getInstance().isPrePostCollection(collnId) ) //pre/post collections are not moved to trash
                {
                    collnIds.add(collnId);
                }
            }

            Properties props = new Properties();
            props.put("collectionIds", collnIds);

            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            props.put("userID",userID);
            ConfigRequestHandler crh = new ConfigRequestHandler();
            // Hands the filtered ids and the acting user to ConfigRequestHandler under request
            // code 9. Names are read from Collection only after this call.
            props = crh.handleRequest(9,props);

            for (Long collnID : collnIds) {
                collectionName += DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collnID, "COLLECTION_NAME") + ", ";
            }
            // Every name is followed by ", ", so cutting at the last comma drops the trailing
            // separator: "A, B, " becomes "A, B". With an empty list, lastIndexOf returns -1 and
            // substring throws. The catch then writes the failure text after the trash request has
            // already run.
            collectionName = collectionName.substring(0,collectionName.lastIndexOf(","));
            
            // Caps the list at 100 characters: a 130-character list becomes its first 100
            // characters plus "...".
            if(collectionName.length() > 100)
            {
                collectionName = collectionName.substring(0, 100)+"...";
            }
            
            out.log(Level.INFO, "collectionName: "+collectionName);
            
            String infoMessage = collectionName;
            
            // Singular or plural wording follows the number of submitted ids, not the number left
            // after filtering.
            if(arrLen == 1)
            {
            	infoMessage = I18N.getMsg("dc.conf.conf_util.has_trashed",new Object[]{DMIAMEncoder.encodeHTML(infoMessage)});
            }
            else
            {
            	infoMessage = I18N.getMsg("dc.conf.conf_util.hav_trashed",new Object[]{DMIAMEncoder.encodeHTML(infoMessage)});
            }
            
            response.getWriter().write(infoMessage);

            out.log(Level.INFO,"Collections moved to trash successfully.");

            out.log(Level.INFO,"Updating ConfigTypeSummary and ResToCfgSummary tables after moving to Trash.");
            // The summary tables are updated after the success text is written. An exception here
            // still appends the failure text to the same response.
            ConfigUtil.updateConfigTypeSummaryForTrash(collnIds);
            ConfigUtil.updateResToConfigSummaryForTrash(collnIds);
            out.log(Level.INFO,"Updated ConfigTypeSummary and ResToCfgSummary tables.");
            
            Boolean isTrashLimitExceeded = (Boolean) ApiFactory.getCacheAccessAPI().getCache("IS_TRASH_LIMIT_EXCEEDED", 2);
            
            // A cached true is kept as is. A missing or false value is recomputed for the
            // request's customer and cached.
            if(isTrashLimitExceeded==null || !isTrashLimitExceeded)
            {
                // The customer id here comes from the request through MSPWebClientUtil, not from
                // CustomerInfoUtil as above.
                Long customerId = MSPWebClientUtil.getCustomerID(request);
                isTrashLimitExceeded = CollectionUtil.isTrashLimitExceeded(customerId);
                ApiFactory.getCacheAccessAPI().putCache("IS_TRASH_LIMIT_EXCEEDED", isTrashLimitExceeded, 2);
            }
        }
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while deleting a configuration...", exp);
            try {
            	response.getWriter().write("Failure while deleting configurations.");
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception while writing in response. ", ex);
            }
        }
		return null;
	}
	
	public ActionForward removeConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	{
        try
        {
	        // Despite the singular name, the parameter holds a comma-separated id list, parsed
	        // like moveToTrash's.
	        String collectionIDStr = request.getParameter("collectionID");
            out.log(Level.INFO,"###### Delete from trash invoked for Colln Ids: "+collectionIDStr);
            String[] collectionIDArr = collectionIDStr.split(",");
            int arrLen = collectionIDArr.length;
            Long[] collnArray = new Long[arrLen];
            for(int i=0; i<arrLen; i++){
            	collnArray[i]=Long.valueOf(collectionIDArr[i]);
            }
            
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // Matches only rows owned by the current customer whose id is in the submitted list,
            // so other customers' ids are not marked. The IN values are the raw string ids.
            Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), 
                                            customerId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), //No I18N
                                    collectionIDArr, QueryConstants.IN));
            // Marking happens before the loop, so the names and statuses below are read from
            // collections already marked.
            CollectionUtil.markAsPermanentlyDeleted(criteria);
            
            StringBuilder responseStringBuilder = new StringBuilder();
            String deletedBy = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            
            // The ownership check is repeated so only this customer's collections get an event
            // entry, an audit line and a place in the response.
            for(Long collnID: collnArray){
                if(!isCollectionOfCustomer(collnID, customerId))
                {
                    out.log(Level.WARNING, "Collection " + collnID + " does not belong to customer " + customerId + ". Skipping it.");
                    continue;
                }
                String collectionName = (String) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", 
                    collnID, "COLLECTION_NAME");
                String status = CollectionUtil.getConfigurationStatusDefn(collnID);
                // The event arguments are joined with "@@@": name, id, then the localized status
                // text.
                DCEventLogUtil.getInstance().addEvent(
                    EventConstant.CONFIG_DELETE_SUCCESS,
                    deletedBy,
                    null,
                    "dc.config.common.CONFIG_DELETED",
                    (collectionName + "@@@" + collnID + "@@@" + I18N.getMsg(status, new Object[]{})),
                    false, customerId);
            	configActionLog.log(Level.INFO, collectionName+" Deleted Permanently by "+deletedBy+". Colln Status:"+status+" Colln ID:"+collnID);

                responseStringBuilder.append(collectionName).append(", ");
            }
            CollectionUtil.showOrHideAutoTrashAlertMsg(customerId);
            String responseString = responseStringBuilder.toString();
            
            // Same trailing-separator trim as in moveToTrash. If every id was skipped, the builder
            // is empty, substring throws, and "Failure" is written even though the marking already
            // ran.
            responseString = responseString.substring(0, responseString.lastIndexOf(","));
            if(responseString.length() > 100)
            {
                responseString = responseString.substring(0, 100)+"...";
            }
            // Wording again follows the submitted count; the names are HTML-encoded before the
            // localized suffix is added.
            if(arrLen == 1){
            	responseString = DMIAMEncoder.encodeHTML(responseString) + " " + I18N.getMsg("dc.conf.conf_util.has_del",new Object[]{});
            }else{
            	responseString = DMIAMEncoder.encodeHTML(responseString) + " " + I18N.getMsg("dc.conf.conf_util.hav_del",new Object[]{});
            }
            
            response.getWriter().write(responseString);
            out.log(Level.INFO,"Collections successfully marked as removed.");
            Boolean isTrashLimitExceeded = (Boolean) ApiFactory.getCacheAccessAPI().getCache("IS_TRASH_LIMIT_EXCEEDED", 2);
            // Recomputed only when the cached flag is missing or true; a cached false is left
            // alone.
            if (isTrashLimitExceeded==null || isTrashLimitExceeded == true)
            {
                isTrashLimitExceeded = CollectionUtil.isTrashLimitExceeded(customerId);
                ApiFactory.getCacheAccessAPI().putCache("IS_TRASH_LIMIT_EXCEEDED", isTrashLimitExceeded, 2);
            }
        }
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while removing collection from trash...", exp);
            try {
            	response.getWriter().write("Failure");
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception while writing in response. ", ex);
            }
        }
		return null;
	}
	
	public ActionForward emptyTrash(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	{
	   try
       {
            String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            out.log(Level.INFO,"###### "+loginName+" invoked the empty trash."); //No I18N

            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // Selects every configuration collection of the current customer, with no id list, and
            // marks them all in one call.
            Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), 
                                            customerId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), //No I18N
                                    Boolean.TRUE, QueryConstants.EQUAL));

            CollectionUtil.markAsPermanentlyDeleted(criteria);
            // Hides the TRASH_DELETE_MSG banner for this customer once the trash is emptied.
            MessageProvider.getInstance().hideMessage("TRASH_DELETE_MSG", customerId);
            out.log(Level.INFO,"Trash has been emptied successfully."); //No I18N
            DCEventLogUtil.getInstance().addEvent(EventConstant.CONFIG_DELETE_SUCCESS, loginName, null, "dc.config.conf_util.empty_trash", loginName, false, customerId);
            configActionLog.log(Level.INFO,"Trash has been emptied successfully by "+loginName);
            response.getWriter().write(I18N.getMsg("dc.conf.conf_util.empty_trash_success",new Object[]{}));
            Boolean isTrashLimitExceeded = (Boolean) ApiFactory.getCacheAccessAPI().getCache("IS_TRASH_LIMIT_EXCEEDED", 2);
            
            // Sets the flag to false directly, without calling isTrashLimitExceeded.
            if(isTrashLimitExceeded==null || isTrashLimitExceeded)
            {
                ApiFactory.getCacheAccessAPI().putCache("IS_TRASH_LIMIT_EXCEEDED", Boolean.FALSE, 2);
            }
       }
       catch (Exception e) {
           out.log(Level.WARNING, "Exception while cleanup trash...", e);
           try {
        	   response.getWriter().write("Failure");
           } catch (Exception ex) {
               out.log(Level.WARNING, "Exception while writing in response. ", ex);
           }
       }
        return null;
	}
	
}
