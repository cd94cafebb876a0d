/*
 * Narrows a table view of declined patches that affect resources, using filters taken from the
 * view request, and then hands the query to the parent class's setCriteria. It first rewrites the
 * conditions of any Collection and UninstallPatchRel joins already on the query. It then ANDs
 * together criteria for resource, superseded state, patch status, type, platform, vendor,
 * severity, affected status, product, service pack and language, and sets them on the query as one
 * criterion. Any exception is logged and skips the rest of the filtering, but the parent call
 * still runs.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.patch.epm.EPMConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class ResDeclinePatchTRAction extends DCTableRetrieverAction {
    static String className = ResDeclinePatchTRAction.class.getName();
    static Logger out = Logger.getLogger(className);

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){
	out.log(Level.FINE,"Entered into ResDeclinePatchTRAction.setCriteria()");
	HttpServletRequest request = viewCtx.getRequest();
	String resId	   = request.getParameter("resourceId");
        String patchStatus = request.getParameter("patchStatus");
        String patchType   = request.getParameter("patchType");
        String productId   = request.getParameter("productId");
        String servicePackId = request.getParameter("servicePackId");
        String severity     = request.getParameter("severity");
        // With no languageId parameter the language filter below matches languages 0 and 1.
        String langId = "1";
        if(request.getParameter("languageId") != null){
    	    langId = request.getParameter("languageId");
        }

        Criteria crit = null,resCrit = null;
        try{
        Iterator it  = selectQuery.getJoins().iterator();
        while(it.hasNext()){
	    Join join   = (Join)it.next();
	    String table = join.getReferencedTableAlias();
	    if(table.equalsIgnoreCase("Collection")){
		// The Collection join is matched on COLLECTION_ID and also requires a non-null
		// InstallPatchStatus collection, so only rows that have an install status join to a
		// collection.
		Criteria joinCrit = new Criteria(Column.getColumn("InstallPatchStatus", "COLLECTION_ID"),Column.getColumn("Collection", "COLLECTION_ID"),QueryConstants.EQUAL);
		Criteria statusCrit = new Criteria(Column.getColumn("InstallPatchStatus", "COLLECTION_ID"),null,QueryConstants.NOT_EQUAL);
		join.setCriteria(joinCrit.and(statusCrit));
 	    }
	    else if(table.equalsIgnoreCase("UninstallPatchRel")){
	    Criteria patchCriteria = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"),Column.getColumn("UninstallPatchRel", "PATCHID"),QueryConstants.EQUAL);
	    Criteria languageCriteria = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"),Column.getColumn("UninstallPatchRel", "LANGUAGEID"),QueryConstants.EQUAL);
	    // The UninstallPatchRel join is limited to UNINSTALL_FOR values 1 and 3, on top of
	    // matching patch and language.
	    Criteria uninstallTypeCriteria = new Criteria(Column.getColumn("UninstallPatchRel", "UNINSTALL_FOR"),new long[]{1L,3L},QueryConstants.IN);
	    join.setCriteria(patchCriteria.and(languageCriteria).and(uninstallTypeCriteria));
	    }
    }
	    Long custId=CustomerInfoUtil.getInstance().getCustomerId();
        if(custId==null){
            // When no customer is in context it is looked up from resourceId; a missing or
            // non-numeric resourceId throws here, which the catch below turns into no filtering at
            // all.
            custId=CustomerInfoUtil.getInstance().getCustomerIDForResID(Long.valueOf(resId));
        }

        out.log(Level.FINE,"resId : "+resId+" , patchStatus : "+patchStatus+", patchType : "+patchType+", productId : "+productId +" , servicepackId : "+servicePackId+", serverity : "+severity);
        // Empty and "-1" mean no resource was chosen, so no resource criterion is added.
        if((resId != null) && (!resId.equals("")) && (!(resId.equals("-1")))){
        Column resColumn = Column.getColumn("DeclinedAffPatchStatus", "RESOURCE_ID");
        resCrit = new Criteria(resColumn, resId, QueryConstants.EQUAL);

        crit = resCrit;
        Criteria resToMSCrit = new Criteria(Column.getColumn("ResourceToMSSoftware", "RESOURCE_ID"),Long.valueOf(resId),QueryConstants.EQUAL);
        crit = crit.and(resToMSCrit);
        }
        Criteria patchCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"),0,QueryConstants.EQUAL);
        Criteria crit2 = new Criteria(Column.getColumn("PMPatchType","STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN);
        // With no resource chosen, crit is only the not-superseded check; the supported patch type
        // criterion is added only alongside a resource filter.
        crit = (crit == null)? patchCrit:crit.and(patchCrit).and(crit2);
    if((patchStatus != null) && (!patchStatus.equals("")) && (!patchStatus.equals("-1"))){
	    int patchStatusId = StatusConstants.PATCH_INSTALLED;
        // Any status other than "Missing" is treated as installed.
        if(patchStatus.equals("Missing")){
	       patchStatusId  = StatusConstants.PATCH_MISSING;
        }
        Column statusColumn = Column.getColumn("DeclinedAffPatchStatus", "STATUS_ID");
        Criteria statusCrit = new Criteria(statusColumn, patchStatusId, QueryConstants.EQUAL);
        crit = crit.and(statusCrit);
	}

    if((patchType != null) && (!patchType.equals("")) && (!patchType.equals("-1"))){
         Column patchTypeColumn = Column.getColumn("PMPatchType", "TYPE");
         Criteria patchTypeCrit = null;
         // A non-numeric patchType throws here and ends the filtering through the catch.
         int type = Integer.parseInt(patchType);
	    // type 0 applies no patch type filter
	    if(type != 0){
	    // Type 1 excludes the TP_UPDATE_ARRAY types and any other non-zero type keeps only them,
	    // so the two choices split the patches into complementary sets.
	    if(type == 1){
	       patchTypeCrit = new Criteria(patchTypeColumn, EPMConstants.TP_UPDATE_ARRAY,QueryConstants.NOT_IN);
	    }
	    else{
	       patchTypeCrit = new Criteria(patchTypeColumn, EPMConstants.TP_UPDATE_ARRAY,QueryConstants.IN);
	    }

        crit = crit.and(patchTypeCrit);
	    }

    }

    String platFormId = request.getParameter("platFormId");
    if((platFormId != null) && (!platFormId.equals("")) && (!platFormId.equals("-1"))){
		Column platformColumn = Column.getColumn("Platform", "PLATFORM_ID");
        Criteria platformCrit = new Criteria(platformColumn, platFormId, QueryConstants.EQUAL);
        crit = crit.and(platformCrit);
    }

    String vendorName = request.getParameter("vendorName");
    if((vendorName != null) && (!vendorName.equals("")) && (!vendorName.equals("-1"))){
		Column vendorColumn = Column.getColumn("Vendor", "NAME");
        Criteria vendorCrit = new Criteria(vendorColumn, vendorName, QueryConstants.EQUAL);
        crit = crit.and(vendorCrit);
    }

    // Unlike the other filters, an empty severity string is not skipped, so it is compared against
    // SEVERITYID as given.
    if((severity != null) && (!severity.equals("-1"))){
         Column severityColumn = Column.getColumn("Patch", "SEVERITYID");
         Criteria severityCrit = new Criteria(severityColumn, severity, QueryConstants.EQUAL);
         crit = crit.and(severityCrit);
     }


	Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"),1,QueryConstants.EQUAL);
	crit = crit.and(affCrit);

	if((productId != null) && (!productId.equals("")) && (!productId.equals("-1"))){
        Criteria crt1 = new Criteria(Column.getColumn("Product", "PRODUCTID"),productId,QueryConstants.EQUAL);
	crit = crit.and(crt1);
	}

    if((servicePackId != null) && (!servicePackId.equals("-1"))&&(!servicePackId.equals(""))){
		// The MSServicePack inner join is added only when a service pack is chosen, so views
		// without that filter skip the join.
		Join joinE = new Join("PatchApplicableDetails","MSServicePack",new String[]{"SERVICEPACKID"},new String[]{"SERVICEPACKID"},Join.INNER_JOIN);
		selectQuery.addJoin(joinE);
        Criteria crt2 = new Criteria(Column.getColumn("MSServicePack", "SERVICEPACKID"),servicePackId,QueryConstants.EQUAL);
	Criteria crt3 = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"),1,QueryConstants.EQUAL);
	crit = crit.and(crt2).and(crt3);
	}

    // The language list always holds 0 and the requested language; for example, languageId 3 gives
    // LANGUAGEID IN (0, 3).
    Integer [] langIds = new Integer[2];
    langIds[0] = 0;
    langIds[1] = Integer.parseInt(langId);

    Criteria langidCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"),langIds,QueryConstants.IN);
    crit = crit.and(langidCrit);


        // Every criterion built above is set in one call, so an exception earlier leaves the
        // query's criteria as they were, though join changes already made stay in place.
        selectQuery.setCriteria(crit);
        // Distinct removes duplicate rows that the joins can produce for one patch.
        selectQuery.setDistinct(true);
        // The SQL is generated only so it can be logged.
        String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        out.log(Level.INFO,"Query  testing  ----- "+sQuery);
        }
        catch(Exception ex){
            out.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
        }

        // The parent runs whether or not building the criteria succeeded.
        super.setCriteria(selectQuery, viewCtx);
	out.log(Level.FINE,"Finished ResDeclinePatchTRAction.setCriteria()");
    }
}
