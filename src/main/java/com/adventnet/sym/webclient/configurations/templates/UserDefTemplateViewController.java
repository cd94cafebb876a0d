/*
 * Extends the user-defined template table's query and filters its rows. fetchAndCacheSelectQuery
 * joins each collection to its highest config data id, then to ConfigData, Configuration and
 * ConfigurationParams, adding the Configuration.CONFIG_ID and ConfigurationParams.LABEL columns
 * that TemplateTransformer reads, and sorts by collection modified time, newest first. setCriteria
 * narrows rows by the configType and publishParam request parameters and by the user's read roles,
 * then hands the query to the parent's setCriteria.
 */
package com.adventnet.sym.webclient.configurations.templates;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserDefTemplateViewController extends DCTableRetrieverAction {
	private Logger logger = Logger.getLogger(TemplateSqlViewController.class.getName());

	/**
	 * The extra joins are added only while the query holds no subquery, so a query that already
	 * carries the derived table is returned unchanged rather than joined twice.
	 */
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
		if (!selectQuery.containsSubQuery()) {
			try {

				Table dcuserCollectionMapping = Table.getTable("DCUsersCollectionMapping");
				// Sub query giving the highest config data id for each collection
				SelectQuery subSQ = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
				subSQ.addSelectColumn(Column.getColumn("CfgDataToCollection","COLLECTION_ID"));
				// MAX grouped by collection keeps one row per collection, e.g. collection 5 with
				// config data 10 and 12 yields (5, 12); the inner join with ConfigData drops links
				// with no config data row.
				Column column_config_data = Column.getColumn("CfgDataToCollection","CONFIG_DATA_ID", "CONFIG_DATA_ID").maximum();
				column_config_data.setColumnAlias("CONFIG_DATA_ID");
				subSQ.addSelectColumn(column_config_data);
				subSQ.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" },
						new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));

				List list = new ArrayList();
				Column groupByCol = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
				list.add(groupByCol);
				GroupByClause groupBy = new GroupByClause(list);
				subSQ.setGroupByClause(groupBy);
				
				// The derived table's columns are selected under aliases such as
				// CfgDataToCollection.COLLECTION_ID so rows can be read by those names.
				DerivedTable dtab = new DerivedTable("CfgDataToCollection", subSQ);
				// false makes the sort descending.
				SortColumn sortcolumn = new SortColumn(Column.getColumn("Collection", "MODIFIED_TIME"), false);
				selectQuery.addSortColumn(sortcolumn);
				logger.log(Level.FINE, "Main Query Before Join ---- :" + RelationalAPI.getInstance().getSelectSQL(selectQuery));
				selectQuery.addSelectColumn(Column.getColumn(dtab.getTableAlias(), "COLLECTION_ID", "CfgDataToCollection.COLLECTION_ID"));
				selectQuery.addSelectColumn(Column.getColumn(dtab.getTableAlias(), "CONFIG_DATA_ID", "CfgDataToCollection.CONFIG_DATA_ID"));
				// These are all inner joins, so a collection with no config data, configuration or
				// parameters row drops out of the list.
				selectQuery.addJoin(new Join(dcuserCollectionMapping, dtab, new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
				Table tableConfigData = Table.getTable("ConfigData");
				selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID", "ConfigData.CONFIG_DATA_ID"));
				selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_TYPE", "ConfigData.CONFIG_TYPE"));
				selectQuery.addJoin(new Join(dtab, tableConfigData, new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
				selectQuery.addSelectColumn(Column.getColumn("Configuration", "CONFIG_ID", "Configuration.CONFIG_ID"));
				selectQuery.addJoin(new Join("ConfigData","Configuration", new String[] { "CONFIG_ID" },
						new String[] { "CONFIG_ID" }, Join.INNER_JOIN));
				selectQuery.addSelectColumn(Column.getColumn("ConfigurationParams", "CONFIG_ID", "ConfigurationParams.CONFIG_ID"));
				selectQuery.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME", "ConfigurationParams.SMALL_IMAGE_NAME"));
				selectQuery.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL", "ConfigurationParams.LABEL"));
		        selectQuery.addJoin(new Join("ConfigData","ConfigurationParams", new String[] { "CONFIG_ID" },
		                    new String[] { "CONFIG_ID" }, Join.INNER_JOIN));
				logger.log(Level.FINE, "Complete Main Query ---- :" + RelationalAPI.getInstance().getSelectSQL(selectQuery));
			} catch (Exception e) {
				// The query is still returned, possibly with only some of the joins and columns
				// added.
				logger.log(Level.WARNING, "Exception while dynamic join ---- :", e);
			}
		}

		return selectQuery;
	}

	public void setCriteria(SelectQuery selectQuery, com.adventnet.client.view.web.ViewContext viewCtx) {
		HttpServletRequest request = viewCtx.getRequest();
		try {
			viewCtx.getUniqueId();
			Criteria criteria = selectQuery.getCriteria();
			String configType = request.getParameter("configType");
			// configType is a colon-separated id list, e.g. "151:124" becomes CONFIG_ID IN (151,
			// 124); empty or All adds nothing, and one non-numeric part skips the whole filter.
			if (configType != null && !configType.equals("") && !configType.equals("All")) {
				try {
				String[] categArray = configType.split(":");
				Integer configIDArray[] = new Integer[categArray.length];
				for (int i = 0; i < categArray.length; i++) {
					configIDArray[i] = Integer.parseInt(categArray[i]);
				}
				Criteria configTypeCriteria = new Criteria(Column.getColumn("Configuration", "CONFIG_ID"), configIDArray, QueryConstants.IN);
				criteria = criteria.and(configTypeCriteria);
				} catch (NumberFormatException nfe) {
					logger.log(Level.WARNING, "Invalid configType parameter ", nfe);
				}
			}
			String publishedTemplate = request.getParameter("publishParam");
			if (publishedTemplate != null) {
				// publishParam 1 keeps templates with an SDPMappedDCTemplate mapping and 2 keeps
				// those without; other values add no filter.
				if (publishedTemplate.equalsIgnoreCase("1")) {
					Criteria pubcriteria = new Criteria(
							Column.getColumn("SDPMappedDCTemplate", "TEMPLATE_ID"), null,
							QueryConstants.NOT_EQUAL);
					criteria = criteria.and(pubcriteria);
				} else if (publishedTemplate.equalsIgnoreCase("2")) {
					Criteria criteria2 = new Criteria(
							Column.getColumn("SDPMappedDCTemplate", "TEMPLATE_ID"), null,
							QueryConstants.EQUAL);
					criteria = criteria.and(criteria2);
				}

			}
			boolean patchRead = request.isUserInRole("PatchMgmt_Read");
    		boolean sdRead = request.isUserInRole("SWDeploy_Read");
			Column collectionColumn = Column.getColumn("Configuration", "CONFIG_ID");
    		// Without PatchMgmt_Read the patch config ids are excluded, and without SWDeploy_Read
    		// the deployment ids, the same groups TemplateTransformer checks against the write
    		// roles.
    		if(!patchRead){
	    		Criteria excludePatchConfCrit = new Criteria(collectionColumn,
	                    new Integer[] {151, 401, 152, 153, 800},
	                    QueryConstants.NOT_IN);
	    		criteria = 	criteria.and(excludePatchConfCrit);
    		}
    		if(!sdRead){
    			Criteria excludeSDConfCrit = new Criteria(collectionColumn,
           			new Integer[] {124, 451, 803},
           					QueryConstants.NOT_IN);
               criteria = 	criteria.and(excludeSDConfCrit);
    		}
			if (criteria != null) {
				selectQuery.setCriteria(criteria);
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception Occured while setting criteria ", ex);
		}

		// The parent's setCriteria runs last, even after an exception in the filters above.
		super.setCriteria(selectQuery, viewCtx);
	}

}
