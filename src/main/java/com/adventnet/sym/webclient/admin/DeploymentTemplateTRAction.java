/*
 * Narrows the query builder's select query for deployment-template views before the base table
 * retriever runs. setCriteria picks criteria by the view's unique id, reading filter values from
 * the request and the logged-in user; any other view passes straight to the superclass. The
 * templates list limits rows by owning user and customer and also constrains its default-template
 * join, while the collection and window views filter by a template id passed as a request
 * parameter. The generated SQL is logged, and failures are rethrown unchecked.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.action.VulSystemViewTRAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Class to increase the functionality of querybuilder according to Desktop Central
 * 
 *
 */
public class DeploymentTemplateTRAction extends DCTableRetrieverAction
{

	private static String className = VulSystemViewTRAction.class.getName();
    private static  Logger out=Logger.getLogger(className);

	/**
	 * Set criteria Dynamically according to Desktop Central client view.xml
	 * @param selectQuery
	 * @param viewCtx 
	 */
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) 
	{
		out.log(Level.FINE,"Entered into DeploymentTemplateTRAction.setCriteria()"); //No I18N
		HttpServletRequest request = viewCtx.getRequest();
		Criteria crit = null;
		try
		{
			String viewName = viewCtx.getUniqueId();
			if(viewName.equals("templatesListView"))
			{
				Long user_id=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
				Long sysUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
				// Restricted users, those with RESTRICT_USER_TASKS but without Common_Write, see
				// only templates linked to themselves or to DC-SYSTEM-USER; the system-user clause
				// is dropped when that user is not found.
				if(!request.isUserInRole("Common_Write") && request.isUserInRole("RESTRICT_USER_TASKS"))
				{
					crit=new Criteria(Column.getColumn("UserToDeployTemplateRel","DC_USER_ID"),user_id,QueryConstants.EQUAL);
					if(sysUserID != null)
					{
						crit = crit.or(new Criteria(Column.getColumn("UserToDeployTemplateRel","DC_USER_ID"),sysUserID,QueryConstants.EQUAL));
					}
				}
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				// With a customer id, rows are further limited to that customer. With neither
				// restriction, crit stays null and no criteria are set here.
				if(customerID != null)
				{
					if(crit != null)
					{
						crit=crit.and(new Criteria(Column.getColumn("UserToDeployTemplateRel","CUSTOMER_ID"),customerID,QueryConstants.EQUAL)); //criterion for msp
					}else
					{
						crit=new Criteria(Column.getColumn("UserToDeployTemplateRel","CUSTOMER_ID"),customerID,QueryConstants.EQUAL); //criterion for msp
					}
				}
				selectQuery.setCriteria(crit);
				// Restrict the default template join to the current customer and user
				Iterator it = selectQuery.getJoins().iterator();
				while(it.hasNext())
				{
					Join join = (Join)it.next();
					String table = join.getReferencedTableAlias();
					// The alias match is case-insensitive. The join is rebuilt to match on
					// TEMPLATE_ID, keeping only UserToDefaultDeployTemplateRel rows for the
					// current customer and user.
					if(table.equalsIgnoreCase("UserToDefaultDeployTemplateRel"))
					{
						Criteria tempCrit = new Criteria(Column.getColumn("DeploymentTemplates","TEMPLATE_ID"),Column.getColumn("UserToDefaultDeployTemplateRel","TEMPLATE_ID"),QueryConstants.EQUAL);
						Criteria custCrit = new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
						Criteria userCrit = new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel","DC_USER_ID"),user_id,QueryConstants.EQUAL);
						join.setCriteria(((tempCrit.and(custCrit)).and(userCrit)));
					}
				}
				// The id comes from SYMClientUtil and is exposed to the view as the CurrentUser
				// request attribute.
				Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
				request.setAttribute("CurrentUser",userID);
			}else if(viewName.equals("tempToCollnListView"))
			{
				String templateId = request.getParameter("TEMPLATE_ID");
				String configId = request.getParameter("ConfigType");
				// A missing ConfigType means 0; values other than 0, 1 or 2 add no CONFIG_ID
				// filter, and a non-numeric one throws.
				int configType = configId == null ? 0 : Integer.parseInt(configId);
				// TEMPLATE_ID is required: Integer.valueOf throws on null or non-numeric input,
				// which surfaces as a RuntimeException.
				Criteria templateIdcrit=new Criteria(Column.getColumn("DeploymentTemplates","TEMPLATE_ID"),Integer.valueOf(templateId),QueryConstants.EQUAL);
				if(configType == 0)
				{
					templateIdcrit=templateIdcrit.and(new Criteria(Column.getColumn("ConfigData","CONFIG_ID"),new Integer[]{151,401,800,124,451,803,153},QueryConstants.IN));
				}else if(configType == 1)
				{
					templateIdcrit=templateIdcrit.and(new Criteria(Column.getColumn("ConfigData","CONFIG_ID"),new Integer[]{162,163,403,461,802,804},QueryConstants.IN));
				}else if(configType == 2)
				{
					templateIdcrit=templateIdcrit.and(new Criteria(Column.getColumn("ConfigData","CONFIG_ID"),new Integer[]{154,454,854},QueryConstants.IN));
				}
				// Exclude collections whose state is 2
				templateIdcrit=templateIdcrit.and(new Criteria(Column.getColumn("Collection","COLLECTION_STATE"),2,QueryConstants.NOT_EQUAL));
				selectQuery.setCriteria(templateIdcrit);
			}else if(viewName.equals("templateWindowDetails"))
			{
				String templateId = request.getParameter("tempId");
				if(templateId==null)
				{
					// Without tempId the query filters on template id -1 instead of failing.
					templateId="-1";
				}
				Criteria templateIdcrit=new Criteria(Column.getColumn("DeploymentTemplates","TEMPLATE_ID"),Integer.valueOf(templateId),QueryConstants.EQUAL);
				// Only rows with IS_REBOOT_WINDOW equal to 0 are kept.
				templateIdcrit=templateIdcrit.and(new Criteria(Column.getColumn("DepTemplateToExecWindow","IS_REBOOT_WINDOW"),Integer.valueOf(0),QueryConstants.EQUAL));
				selectQuery.setCriteria(templateIdcrit);
			}

			// The SQL is generated only for logging, from the query with the criteria set above.
			String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			out.log(Level.WARNING,"Query testing ----- "+sQuery); //No I18N
		}
		catch(Exception ex)
		{
			out.log(Level.WARNING,"Exception Occured while setting criteria ",ex); //No I18N
			throw new RuntimeException(ex);
		}
		// Outside the try, so it runs only when criteria setting succeeded, and it receives the
		// query with those criteria already applied.
		super.setCriteria(selectQuery, viewCtx);
		out.log(Level.FINE,"Finished DeploymentTemplateTRAction.setCriteria()"); //No I18N
	}

}
