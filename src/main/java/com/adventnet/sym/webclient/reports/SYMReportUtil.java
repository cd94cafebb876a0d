/*
 * Builds the data behind report pages: persistence queries for configuration history and
 * summaries, JPEG charts drawn with JFreeChart or handed to GraphUtil, and hashtables of AD object
 * details flattened for display. Many public methods read request parameters and write their
 * results back as request or session attributes, so pages depend on the attribute names set here.
 * Report navigation and view lists are driven by integer category and view ids: getReportNameList
 * maps a category to the attribute that receives its view list, and getDefaultReportView maps a
 * category or view to its default view. Detail methods start from getHashtableFromDO, which
 * flattens a DataObject into Table.COLUMN keys, and getAdditionalDetails then adds lists chosen by
 * report constant. Failures are mostly logged and turned into empty results, null or SyMException.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.ADDataProvider;
import com.adventnet.sym.server.activedir.task.ADUpdateTaskExecutor;
import com.adventnet.sym.server.activedir.util.ADReportsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.FreeEditionHandler;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.graphs.util.GraphUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleEdge;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds only static helpers, and the private constructor stops instances. It extends the framework
 * class of the same simple name, so unqualified calls such as out, getViewParams, getViewList and
 * getReportParamter that are not declared here resolve against that parent.
 */
public class SYMReportUtil extends com.me.devicemanagement.framework.webclient.reports.SYMReportUtil {

    private SYMReportUtil() {
    }

    /**
     * Builds, but does not run, a query over configuration history. The join chain goes from
     * ConfigurationParams through ConfigData to both its collection and its applied history, then
     * to the resource the history was updated on; every join is inner, so a config data row
     * missing any link is dropped. Every argument is optional: null skips its filter, and
     * configCategory is also skipped when empty. Numeric arguments are parsed with new Long or new
     * Integer, so a non-numeric value throws NumberFormatException to the caller. No select
     * columns are added here, so the caller decides what is read.
     */
    public static SelectQuery getSelectQueryForHistoryData(String resourceId, String fromDate, String toDate, String configType, String configCategory) {

        String baseTableName = "ConfigurationParams";
        Table baseTable = Table.getTable(baseTableName);
        SelectQuery query = new SelectQueryImpl(baseTable);

        query.addJoin(new Join(baseTableName, "ConfigData", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "AppliedConfigHistory", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AppliedConfigHistory", "UpdatedConfigHistory", new String[]{"HISTORY_ID"}, new String[]{"HISTORY_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("UpdatedConfigHistory", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

        // Base filter shared with getSelectQueryForCfgSummary and getSelectQueryForConfigSummary:
        // only collections flagged IS_CONFIG_COLLECTION whose COLLECTION_STATE is 0 are kept.
        Criteria criteria = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), new Integer(0), QueryConstants.EQUAL));

        if (resourceId != null) {
            Column resIdCol = Column.getColumn("Resource", "RESOURCE_ID");
            Criteria resIdCri = new Criteria(resIdCol, new Long(resourceId), QueryConstants.EQUAL);
            criteria = criteria.and(resIdCri);
        }

        // Both bounds are inclusive and compare APPLIED_TIME with the parsed long, so fromDate
        // 1000 and toDate 2000 keep rows applied at exactly 1000 and at exactly 2000.
        if (fromDate != null) {
            Column fromTimeCol = Column.getColumn("AppliedConfigHistory", "APPLIED_TIME");
            Criteria fromTimeCri = new Criteria(fromTimeCol, new Long(fromDate), QueryConstants.GREATER_EQUAL);
            criteria = criteria.and(fromTimeCri);
        }

        if (toDate != null) {
            Column toTimeCol = Column.getColumn("AppliedConfigHistory", "APPLIED_TIME");
            Criteria toTimeCri = new Criteria(toTimeCol, new Long(toDate), QueryConstants.LESS_EQUAL);
            criteria = criteria.and(toTimeCri);
        }

        // CONFIG_TYPE is compared with LESS_EQUAL, so rows whose type is at most the parsed value
        // pass; an empty string here is not skipped and fails to parse.
        if (configType != null) {
            Column cTypeCol = Column.getColumn("ConfigData", "CONFIG_TYPE");
            Criteria cTypeCri = new Criteria(cTypeCol, new Integer(configType), QueryConstants.LESS_EQUAL);
            criteria = criteria.and(cTypeCri);
        }

        // configCategory filters on CONFIG_ID for equality; unlike the other arguments an empty
        // string is treated like null.
        if (configCategory != null && !configCategory.equals("")) {
            Column cTypeCol = Column.getColumn("ConfigData", "CONFIG_ID");
            Criteria cTypeCri = new Criteria(cTypeCol, new Integer(configCategory), QueryConstants.EQUAL);
            criteria = criteria.and(cTypeCri);
        }

        query.setCriteria(criteria);
        return query;
    }

    /**
     * Yields one row per resource: the query groups by Resource.RESOURCE_ID and wraps every
     * selected column in MAX, aliased back to its plain column name so callers read NAME,
     * APPLIED_TIME and the rest under familiar names. Because of the MAX, APPLIED_TIME is the
     * latest application time in the group, while SMALL_IMAGE_NAME and LABEL are the largest
     * values in the group and need not come from the same configuration as that time. No criteria
     * are set here; getSelectQueryForCfgSummary adds them.
     */
    private static SelectQuery getSelectQueryForCfgReport() {

        String baseTableName = "Resource";
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));

        query.addJoin(new Join(baseTableName, "UpdatedConfigHistory", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[]{"HISTORY_ID"}, new String[]{"HISTORY_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AppliedConfigHistory", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "ConfigurationParams", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        // The only left join: a resource with no ResToCfgSummary row still appears, with a null
        // TOTAL_CONFIG_COUNT, as long as the inner joins above find history for it.
        query.addJoin(new Join(baseTableName, "ResToCfgSummary", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

        Column resIDcol = new Column("Resource", "RESOURCE_ID").maximum();
        resIDcol.setColumnAlias("RESOURCE_ID");
        query.addSelectColumn(resIDcol);

        Column resNamecol = new Column("Resource", "NAME").maximum();
        resNamecol.setColumnAlias("NAME");
        query.addSelectColumn(resNamecol);

        Column domaincol = new Column("Resource", "DOMAIN_NETBIOS_NAME").maximum();
        domaincol.setColumnAlias("DOMAIN_NETBIOS_NAME");
        query.addSelectColumn(domaincol);

        Column configCntcol = new Column("ResToCfgSummary", "TOTAL_CONFIG_COUNT").maximum();
        configCntcol.setColumnAlias("TOTAL_CONFIG_COUNT");
        query.addSelectColumn(configCntcol);

        Column imgCol = new Column("ConfigurationParams", "SMALL_IMAGE_NAME").maximum();
        imgCol.setColumnAlias("SMALL_IMAGE_NAME");
        query.addSelectColumn(imgCol);
        Column labelcol = new Column("ConfigurationParams", "LABEL").maximum();
        labelcol.setColumnAlias("LABEL");
        query.addSelectColumn(labelcol);

        Column timeCol = new Column("AppliedConfigHistory", "APPLIED_TIME").maximum();
        timeCol.setColumnAlias("APPLIED_TIME");
        query.addSelectColumn(timeCol);

        List list = new ArrayList();
        Column groupByCol = Column.getColumn("Resource", "RESOURCE_ID");
        list.add(groupByCol);

        GroupByClause groupBy = new GroupByClause(list);
        query.setGroupByClause(groupBy);

        return query;
    }

    /**
     * Query shape used when one configuration is filtered. It starts from UpdatedConfigHistory
     * and, like getSelectQueryForCfgReport, yields one MAX-aggregated row per resource, but
     * selects the largest CONFIG_DATA_ID and the latest APPLIED_TIME instead of the summary count,
     * image and label. It joins neither ConfigurationParams nor ResToCfgSummary, so criteria
     * placed on it may only use Resource, AppliedConfigHistory, ConfigData and Collection columns.
     */
    private static SelectQuery getSelectQueryForCfgFilterReport() {

        String baseTableName = "UpdatedConfigHistory";
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));

        query.addJoin(new Join(baseTableName, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join(baseTableName, "AppliedConfigHistory", new String[]{"HISTORY_ID"}, new String[]{"HISTORY_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AppliedConfigHistory", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));

        Column resIDCol = new Column("Resource", "RESOURCE_ID").maximum();
        resIDCol.setColumnAlias("RESOURCE_ID");
        query.addSelectColumn(resIDCol);

        Column nameCol = new Column("Resource", "NAME").maximum();
        nameCol.setColumnAlias("NAME");
        query.addSelectColumn(nameCol);

        Column domaincol = new Column("Resource", "DOMAIN_NETBIOS_NAME").maximum();
        domaincol.setColumnAlias("DOMAIN_NETBIOS_NAME");
        query.addSelectColumn(domaincol);

        List list = new ArrayList();
        Column groupByCol = Column.getColumn("Resource", "RESOURCE_ID");
        list.add(groupByCol);

        GroupByClause groupBy = new GroupByClause(list);
        query.setGroupByClause(groupBy);

        Column selCol = new Column("UpdatedConfigHistory", "CONFIG_DATA_ID", "CONFIG_DATA_ID").maximum();
        selCol.setColumnAlias("CONFIG_DATA_ID");
        query.addSelectColumn(selCol);

        selCol = new Column("AppliedConfigHistory", "APPLIED_TIME", "APPLIED_TIME").maximum();
        selCol.setColumnAlias("APPLIED_TIME");
        query.addSelectColumn(selCol);

        return query;
    }

    /**
     * Picks the query shape by configType: a non-empty value selects the per-configuration
     * variant, otherwise the per-resource summary with counts and labels. The same criteria are
     * then applied to either shape, and every table they reference is joined in both. Null and
     * empty strings both mean no filter for the text arguments, a null resourceType means any
     * type, and a domainName of All means every domain. Non-numeric dates or configType raise
     * NumberFormatException.
     */
    public static SelectQuery getSelectQueryForCfgSummary(String resourceName, String fromDate, String toDate, String configType, Integer resourceType, String domainName) {
        SelectQuery query = null;
        if (configType != null && !(configType.equals(""))) {
            query = getSelectQueryForCfgFilterReport();
        } else {
            query = getSelectQueryForCfgReport();
        }

        Criteria criteria = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), new Integer(0), QueryConstants.EQUAL));

        // LIKE on Resource.NAME with the caller's pattern as given; the request overload wraps the
        // name as *name*, so input pc matches any name containing pc.
        if (resourceName != null && !resourceName.equals("")) {
            Column resIdCol = Column.getColumn("Resource", "NAME");
            Criteria resIdCri = new Criteria(resIdCol, resourceName, QueryConstants.LIKE);
            criteria = criteria.and(resIdCri);
        }

        if (resourceType != null) {
            Column resIdCol = Column.getColumn("Resource", "RESOURCE_TYPE");
            Criteria resIdCri = new Criteria(resIdCol, resourceType, QueryConstants.EQUAL);
            criteria = criteria.and(resIdCri);
        }

        if (fromDate != null && !fromDate.equals("")) {
            Column fromTimeCol = Column.getColumn("AppliedConfigHistory", "APPLIED_TIME");
            Criteria fromTimeCri = new Criteria(fromTimeCol, new Long(fromDate), QueryConstants.GREATER_EQUAL);
            criteria = criteria.and(fromTimeCri);
        }

        if (toDate != null && !toDate.equals("")) {
            Column toTimeCol = Column.getColumn("AppliedConfigHistory", "APPLIED_TIME");
            Criteria toTimeCri = new Criteria(toTimeCol, new Long(toDate), QueryConstants.LESS_EQUAL);
            criteria = criteria.and(toTimeCri);
        }

        // Here configType is a CONFIG_ID compared for equality, unlike the CONFIG_TYPE range test
        // in getSelectQueryForHistoryData.
        if (configType != null && !configType.equals("")) {
            Column cTypeCol = Column.getColumn("ConfigData", "CONFIG_ID");
            Criteria cTypeCri = new Criteria(cTypeCol, new Integer(configType), QueryConstants.EQUAL);
            criteria = criteria.and(cTypeCri);
        }

        if (domainName != null && !domainName.equals("") && !domainName.equals("All")) {
            Column domNameCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria domNameCri = new Criteria(domNameCol, domainName, QueryConstants.EQUAL);
            criteria = criteria.and(domNameCri);
        }

        query.setCriteria(criteria);

        return query;
    }

    /**
     * Builds a query over configuration types joined to ConfigTypeSummary, whose
     * RECENT_CONFIG_DATA_ID leads to a ConfigData row and from there to its collection. Only types
     * with a non-zero CONFIG_COUNT whose linked data sits in a config collection in state 0 are
     * kept. The left join to CollnToCustomerRel keeps collections that have no customer row, so
     * filters on that table added later can still see them. No select columns are set.
     */
    public static SelectQuery getSelectQueryForConfigSummary(Integer configId) {

        String baseTableName = "ConfigurationParams";
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));

        query.addJoin(new Join(baseTableName, "ConfigTypeSummary", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join(baseTableName, "Configuration", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigTypeSummary", "ConfigData", new String[]{"RECENT_CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));

        Criteria criteria = new Criteria(Column.getColumn("ConfigTypeSummary", "CONFIG_COUNT"), new Integer(0), QueryConstants.NOT_EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), new Integer(0), QueryConstants.EQUAL));

        query.setCriteria(criteria);
        return query;

    }

    /**
     * Reads RESOURCE_NAME, CONFIG, PERIOD and domainName from the request, echoes them back as
     * attributes for the filter form, turns PERIOD into a millisecond range and delegates to the
     * string overload. The attributes hold the user's values: resourceName without wildcards,
     * configType as All when no real value was given, timePeriod as All when PERIOD is missing.
     * Any exception while building the query, such as a non-numeric CONFIG, is logged and null is
     * returned, so callers must handle a null query.
     */
    public static SelectQuery getSelectQueryForCfgSummary(HttpServletRequest request, Integer resourceType) {
        String resourceName = request.getParameter("RESOURCE_NAME");
        request.setAttribute("resourceName", resourceName);
        // The asterisks make the LIKE filter a contains match; the unwrapped value was already
        // stored as the resourceName attribute.
        if (resourceName != null && !resourceName.equals("")) {
            resourceName = "*" + resourceName + "*";
        }

        String configType = request.getParameter("CONFIG");
        request.setAttribute("configType", "All");
        // A CONFIG of All or empty becomes null, which the string overload reads as no
        // configuration filter and answers with the per-resource query.
        if (configType != null && !configType.equals("All") && !configType.equals("")) {
            request.setAttribute("configType", configType);
        } else {
            configType = null;
        }

        String timePeriod = request.getParameter("PERIOD");
        String fromDate = null;
        String toDate = null;
        // All ranges end at the current instant except Yesterday; time keeps that instant while
        // the calendar is moved back to today's midnight by zeroing hour, minute and second.
        if (timePeriod != null) {
            request.setAttribute("timePeriod", timePeriod);
            Calendar calendar = Calendar.getInstance();
            long time = calendar.getTimeInMillis();

            // Resetting the calendar time to get the mid night time.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            if (timePeriod.equals("Today")) {
                toDate = String.valueOf(time);
                fromDate = String.valueOf(calendar.getTimeInMillis());
            } else if (timePeriod.equals("Yesterday")) {
                time = calendar.getTimeInMillis();
                toDate = String.valueOf(time);
                fromDate = String.valueOf(time - 24 * 60 * 60 * 1000l);
            } else if (timePeriod.equals("7days")) {
                toDate = String.valueOf(time);
                fromDate = String.valueOf(calendar.getTimeInMillis() - 6 * 24 * 60 * 60 * 1000l);
            } else if (timePeriod.equals("30days")) {
                toDate = String.valueOf(time);
                fromDate = String.valueOf(calendar.getTimeInMillis() - 15 * 24 * 60 * 60 * 1000l - 14 * 24 * 60 * 60 * 1000l);
            } else if (timePeriod.equals("Custom")) {
            }
        } else {
            request.setAttribute("timePeriod", "All");
        }

        // domainName is echoed only when non-empty but passed on as given; the string overload
        // ignores null, empty and All.
        String domainName = request.getParameter("domainName");
        if (domainName != null && !domainName.equals("")) {
            request.setAttribute("domainName", domainName);
        }

        SelectQuery query = null;
        try {
            query = getSelectQueryForCfgSummary(resourceName, fromDate, toDate, configType, resourceType, domainName);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while forming the select query for cofiguration reports :", e);
        }
        return query;
    }

    /**
     * Renders patch counts by severity as a JPEG into a new in-memory stream. Counts come from
     * PatchUtil.getSeverityCount(status) as strings parsed into Long; each severity is its own
     * series with one empty category, so the bars stand side by side and the legend names them
     * with their counts, e.g. Low (4). A null or empty chartType means severityBar, and a type
     * other than severityBar or severityPie returns an empty stream. Exceptions, including a
     * missing count key, are printed and the stream is returned as written so far.
     */
    public static ByteArrayOutputStream getPatchSeverityChart(String chartType, String status) {
        JFreeChart chart = null;
        ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
        if (chartType == null || chartType.equals("")) {
            chartType = "severityBar";
        }
        try {
            PatchUtil patchUtil = PatchUtil.getInstance();
            Properties prop = patchUtil.getSeverityCount(status);
            if (chartType.equals("severityBar")) {
                DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                dataset.addValue(new Long((String) prop.get("UNRATED_COUNT")), "Unrated (" + (String) prop.get("UNRATED_COUNT") + ")", "");
                dataset.addValue(new Long((String) prop.get("LOW_COUNT")), "Low (" + (String) prop.get("LOW_COUNT") + ")", "");
                dataset.addValue(new Long((String) prop.get("MODERATE_COUNT")), "Moderate (" + (String) prop.get("MODERATE_COUNT") + ")", "");
                dataset.addValue(new Long((String) prop.get("CRITICAL_COUNT")), "Critical (" + (String) prop.get("CRITICAL_COUNT") + ")", "");
                dataset.addValue(new Long((String) prop.get("IMPORTANT_COUNT")), "Important (" + (String) prop.get("IMPORTANT_COUNT") + ")", "");
                chart = ChartFactory.createBarChart3D("Network Report On Patch Status", "Patch Category", "Total Patches", dataset, PlotOrientation.VERTICAL, true, false, false);
                setBarChartProperties(chart);
                // Quality 1.0 is the highest JPEG quality; the bar version is written 300 wide by
                // 250 high and the pie version below 200 by 150.
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 300, 250, null);
            } else if (chartType.equals("severityPie")) {
                DefaultPieDataset dataset = new DefaultPieDataset();
                dataset.setValue("Unrated (" + (String) prop.get("UNRATED_COUNT") + ")", new Long((String) prop.get("UNRATED_COUNT")));
                dataset.setValue("Low (" + (String) prop.get("LOW_COUNT") + ")", new Long((String) prop.get("LOW_COUNT")));
                dataset.setValue("Moderate (" + (String) prop.get("MODERATE_COUNT") + ")", new Long((String) prop.get("MODERATE_COUNT")));
                dataset.setValue("Critical (" + (String) prop.get("CRITICAL_COUNT") + ")", new Long((String) prop.get("CRITICAL_COUNT")));
                dataset.setValue("Important (" + (String) prop.get("IMPORTANT_COUNT") + ")", new Long((String) prop.get("IMPORTANT_COUNT")));
                chart = ChartFactory.createPieChart3D("Network Report On Patch Status", dataset, true, true, false);
                setPieChatProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 200, 150, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgStream;
    }

    /**
     * Same pattern as getPatchSeverityChart for installed against missing patches, read from
     * PatchUtil.getPatchReportDetails(). A null or empty type means patchDetailsBar; the bar is
     * written 250 by 175 pixels and the pie 240 by 160. Unknown types give an empty stream and
     * failures are printed.
     */
    public static ByteArrayOutputStream getAppPatchChart(String chartType) {
        JFreeChart chart = null;
        ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
        if (chartType == null || chartType.equals("")) {
            chartType = "patchDetailsBar";
        }
        try {
            PatchUtil patchUtil = PatchUtil.getInstance();
            Properties prop = patchUtil.getPatchReportDetails();
            if (chartType.equals("patchDetailsBar")) {
                DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                dataset.addValue(new Long((String) prop.get("INSTALLED_PATCHES")), "Installed (" + (String) prop.get("INSTALLED_PATCHES") + ")", "");
                dataset.addValue(new Long((String) prop.get("MISSING_PATCHES")), "Missing (" + (String) prop.get("MISSING_PATCHES") + ")", "");
                chart = ChartFactory.createBarChart3D("Patch Status Summary", "Patch Category", "Total Patches", dataset, PlotOrientation.VERTICAL, true, false, false);
                setBarChartProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 250, 175, null);
            } else if (chartType.equals("patchDetailsPie")) {
                DefaultPieDataset dataset = new DefaultPieDataset();
                dataset.setValue("Installed (" + (String) prop.get("INSTALLED_PATCHES") + ")", new Long((String) prop.get("INSTALLED_PATCHES")));
                dataset.setValue("Missing (" + (String) prop.get("MISSING_PATCHES") + ")", new Long((String) prop.get("MISSING_PATCHES")));
                chart = ChartFactory.createPieChart3D("Patch Status Summary", dataset, true, true, false);
                setPieChatProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 240, 160, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgStream;
    }

    /**
     * Charts system health counts that the caller supplies in map as numeric strings.
     * UNKNOWN_COUNT is parsed before the chart type is examined, so a missing or non-numeric value
     * aborts with an empty stream even for an unknown chartType. A null or empty type means
     * vulReportHealthPie, and both shapes are written 260 by 180 pixels.
     */
    public static ByteArrayOutputStream getVulReportChart(String chartType, HashMap map) {
        JFreeChart chart = null;
        ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
        if (chartType == null || chartType.equals("")) {
            chartType = "vulReportHealthPie";
        }
        try {
            int unknownCount = Integer.parseInt((String) map.get("UNKNOWN_COUNT"));
            if (chartType.equals("vulReportHealthBar")) {
                DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                // The health-not-available series is added only for a non-zero count, so with 0
                // unknown systems the chart has three entries and the remaining series take the
                // colour slots one index earlier.
                if (unknownCount != 0) {
                    dataset.addValue(new Integer((String) map.get("UNKNOWN_COUNT")), "Health Not Available (" + (String) map.get("UNKNOWN_COUNT") + ")", "");
                }
                dataset.addValue(new Integer((String) map.get("HEALTHY_COUNT")), "Healthy (" + (String) map.get("HEALTHY_COUNT") + ")", "");
                dataset.addValue(new Integer((String) map.get("MODERATE_VULNERABLE_COUNT")), "Moderately Vulnerable (" + (String) map.get("MODERATE_VULNERABLE_COUNT") + ")", "");
                dataset.addValue(new Integer((String) map.get("HIGHLY_VULNERABLE_COUNT")), "Highly Vulnerable (" + (String) map.get("HIGHLY_VULNERABLE_COUNT") + ")", "");
                chart = ChartFactory.createBarChart3D("System Health Summary", "Health Status", "Total Systems", dataset, PlotOrientation.VERTICAL, true, false, false);
                setBarChartProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 260, 180, null);
            } else if (chartType.equals("vulReportHealthPie")) {
                DefaultPieDataset dataset = new DefaultPieDataset();
                if (unknownCount != 0) {
                    dataset.setValue("Health Not Available (" + (String) map.get("UNKNOWN_COUNT") + ")", new Integer((String) map.get("UNKNOWN_COUNT")));
                }
                dataset.setValue("Healthy (" + (String) map.get("HEALTHY_COUNT") + ")", new Integer((String) map.get("HEALTHY_COUNT")));
                dataset.setValue("Moderately Vulnerable (" + (String) map.get("MODERATE_VULNERABLE_COUNT") + ")", new Integer((String) map.get("MODERATE_VULNERABLE_COUNT")));
                dataset.setValue("Highly Vulnerable (" + (String) map.get("HIGHLY_VULNERABLE_COUNT") + ")", new Integer((String) map.get("HIGHLY_VULNERABLE_COUNT")));
                chart = ChartFactory.createPieChart3D("System Health Count Graph", dataset, true, true, false);
                setPieChatProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 260, 180, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgStream;
    }

    /**
     * Charts completed, running and scheduled task counts. Unlike the patch charts, the values
     * must already be Integer objects in hash; a missing key makes toString throw, which is caught
     * and printed, leaving an empty stream. Both shapes are 240 by 168 pixels and use the
     * writeChartAsJPEG overload without rendering info. A null or empty type means statusGraphPie.
     */
    public static ByteArrayOutputStream getTaskStatusChart(String chartType, Hashtable hash) {
        JFreeChart chart = null;
        ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
        if (chartType == null || chartType.equals("")) {
            chartType = "statusGraphPie";
        }
        try {
            if (chartType.equals("statusGraphBar")) {
                DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                dataset.addValue((Integer) hash.get("COMPLETED"), "Completed Task (" + ((Integer) hash.get("COMPLETED")).toString() + ")", "");
                dataset.addValue((Integer) hash.get("RUNNING"), "Running Task (" + ((Integer) hash.get("RUNNING")).toString() + ")", "");
                dataset.addValue((Integer) hash.get("SCHEDULED"), "Scheduled Task (" + ((Integer) hash.get("SCHEDULED")).toString() + ")", "");
                chart = ChartFactory.createBarChart3D("Task Status Count Graph", "Patch Status", "Total Patches", dataset, PlotOrientation.VERTICAL, true, false, false);
                setBarChartProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 240, 168);
            } else if (chartType.equals("statusGraphPie")) {
                DefaultPieDataset dataset = new DefaultPieDataset();
                dataset.setValue("Completed Task (" + ((Integer) hash.get("COMPLETED")).toString() + ")", (Integer) hash.get("COMPLETED"));
                dataset.setValue("Running Task (" + ((Integer) hash.get("RUNNING")).toString() + ")", (Integer) hash.get("RUNNING"));
                dataset.setValue("Scheduled Task (" + ((Integer) hash.get("SCHEDULED")).toString() + ")", (Integer) hash.get("SCHEDULED"));
                chart = ChartFactory.createPieChart3D("Task Status Count Graph", dataset, true, true, false);
                setPieChatProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 240, 168);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgStream;
    }

    /**
     * Charts six task-type counts taken as Integer values from hash, at 415 by 285 pixels,
     * defaulting to operationGraphPie. Labels are built by string concatenation, so each type name
     * is followed by its count in parentheses, e.g. Scan (3); the bar chart's six series match the
     * six colours set in setBarChartProperties.
     */
    public static ByteArrayOutputStream getTaskCountChart(String chartType, Hashtable hash) {
        JFreeChart chart = null;
        ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
        if (chartType == null || chartType.equals("")) {
            chartType = "operationGraphPie";
        }
        try {
            if (chartType.equals("operationGraphBar")) {
                DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                dataset.addValue((Integer) hash.get("SCAN"), "Scan (" + (Integer) hash.get("SCAN") + ")", "");
                dataset.addValue((Integer) hash.get("SCAN_DOWNLOAD"), "Scan and Download (" + (Integer) hash.get("SCAN_DOWNLOAD") + ")", "");
                dataset.addValue((Integer) hash.get("SCAN_DOWNLOAD_DEPLOY"), "Scan,Download & Deploy" + " (" + (Integer) hash.get("SCAN_DOWNLOAD_DEPLOY") + ")", "");
                dataset.addValue((Integer) hash.get("DOWNLOAD_DEPLOY"), "Download and Deploy (" + (Integer) hash.get("DOWNLOAD_DEPLOY") + ")", "");
                dataset.addValue((Integer) hash.get("DOWNLOAD"), "Download (" + (Integer) hash.get("DOWNLOAD") + ")", "");
                dataset.addValue((Integer) hash.get("UPDATEDB"), "Update Vulnerability Database" + " (" + (Integer) hash.get("UPDATEDB") + ")", "");
                chart = ChartFactory.createBarChart3D("Task Type Count Graph", "Task Type", "No. Of Tasks", dataset, PlotOrientation.VERTICAL, true, false, false);
                setBarChartProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 415, 285);
            } else if (chartType.equals("operationGraphPie")) {
                DefaultPieDataset dataset = new DefaultPieDataset();
                dataset.setValue("Scan" + " (" + (Integer) hash.get("SCAN") + ")", (Integer) hash.get("SCAN"));
                dataset.setValue("Scan and Download" + " (" + (Integer) hash.get("SCAN_DOWNLOAD") + ")", (Integer) hash.get("SCAN_DOWNLOAD"));
                dataset.setValue("Scan,Download & Deploy" + " (" + (Integer) hash.get("SCAN_DOWNLOAD_DEPLOY") + ")", (Integer) hash.get("SCAN_DOWNLOAD_DEPLOY"));
                dataset.setValue("Download and Deploy" + " (" + (Integer) hash.get("DOWNLOAD_DEPLOY") + ")", (Integer) hash.get("DOWNLOAD_DEPLOY"));
                dataset.setValue("Download" + " (" + (Integer) hash.get("DOWNLOAD") + ")", (Integer) hash.get("DOWNLOAD"));
                dataset.setValue("Update Vulnerability Database" + " (" + (Integer) hash.get("UPDATEDB") + ")", (Integer) hash.get("UPDATEDB"));
                chart = ChartFactory.createPieChart3D("Task Type Count Graph", dataset, true, true, false);
                setPieChatProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 415, 285);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgStream;
    }

    /**
     * Charts scan success, failure and not-scanned system counts from
     * PatchUtil.getPatchReportDetails(). UNSCANNED_SYSTEM_COUNT is parsed first and must be
     * numeric, and its Not Scanned entry is left out when it is 0. A null or empty type means
     * scanDetailsBar; the bar is 250 by 175 pixels and the pie 200 by 150.
     */
    public static ByteArrayOutputStream getScanDeviceChart(String chartType) {
        JFreeChart chart = null;
        ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
        if (chartType == null || chartType.equals("")) {
            chartType = "scanDetailsBar";
        }
        try {
            PatchUtil patchUtil = PatchUtil.getInstance();
            Properties prop = patchUtil.getPatchReportDetails();
            int notScanned = Integer.parseInt((String) prop.get("UNSCANNED_SYSTEM_COUNT"));

            if (chartType.equals("scanDetailsBar")) {
                DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                dataset.addValue(new Integer((String) prop.get("SCAN_SUCCESS_COUNT")), "Scan Success (" + (String) prop.get("SCAN_SUCCESS_COUNT") + ")", "");
                dataset.addValue(new Integer((String) prop.get("SCAN_FAILURE_COUNT")), "Scan Failure (" + (String) prop.get("SCAN_FAILURE_COUNT") + ")", "");
                if (notScanned != 0) {
                    dataset.addValue(new Integer((String) prop.get("UNSCANNED_SYSTEM_COUNT")), "Not Scanned (" + (String) prop.get("UNSCANNED_SYSTEM_COUNT") + ")", "");
                }
                chart = ChartFactory.createBarChart3D("Network Scan Graph", "Status", "Total Systems", dataset, PlotOrientation.VERTICAL, true, false, false);
                setBarChartProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 250, 175);
            } else if (chartType.equals("scanDetailsPie")) {
                DefaultPieDataset dataset = new DefaultPieDataset();
                dataset.setValue("Scan Success (" + (String) prop.get("SCAN_SUCCESS_COUNT") + ")", new Integer((String) prop.get("SCAN_SUCCESS_COUNT")));
                dataset.setValue("Scan Failure (" + (String) prop.get("SCAN_FAILURE_COUNT") + ")", new Integer((String) prop.get("SCAN_FAILURE_COUNT")));
                if (notScanned != 0) {
                    dataset.setValue("Not Scanned (" + (String) prop.get("UNSCANNED_SYSTEM_COUNT") + ")", new Integer((String) prop.get("UNSCANNED_SYSTEM_COUNT")));
                }
                chart = ChartFactory.createPieChart3D("Network Scan Graph", dataset, true, true, false);
                setPieChatProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 200, 150);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgStream;
    }

    /**
     * Charts the computers of a domain by operating system. Each named OS count is subtracted from
     * the domain total and the rest is shown as UnKnown: with a total of 50 and counts 5, 20, 10
     * and 5, UnKnown is 10. Every count is a separate ADDataProvider call, seven besides the
     * total, and the server bucket adds four of them together. A null or empty type means
     * verticalBar3D.
     */
    public static ByteArrayOutputStream getChart(String domainName, String chartType) {
        JFreeChart chart = null;
        ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
        if (chartType == null || chartType.equals("")) {
            chartType = "verticalBar3D";
        }
        try {
            Hashtable table = new Hashtable();
            int totalCount = ADDataProvider.getComputerCount(domainName, null);

            int count2000 = ADDataProvider.getComputerCount(domainName, "Windows 2000 Professional");
            totalCount -= count2000;
            int countXP = ADDataProvider.getComputerCount(domainName, "XP");
            totalCount -= countXP;
            int countVista = ADDataProvider.getComputerCount(domainName, "Vista");
            totalCount -= countVista;
            int countServer = ADDataProvider.getComputerCount(domainName, "Microsoft(R) Windows(R) Server 2003, Standard Edition")
                    + ADDataProvider.getComputerCount(domainName, "Microsoft(R) Windows(R) Server 2003, Enterprise Edition")
                    + ADDataProvider.getComputerCount(domainName, "Microsoft Windows 2000 Server")
                    + ADDataProvider.getComputerCount(domainName, "Microsoft Windows 2000 Advanced Server");
            totalCount -= countServer;

            if (chartType.equals("verticalBar3D")) {
                DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                dataset.addValue(count2000, "Windows 2000 (" + count2000 + ") ", "");
                dataset.addValue(countXP, "Windows XP (" + countXP + ") ", "");
                dataset.addValue(countVista, "Windows Vista (" + countVista + ") ", "");
                dataset.addValue(countServer, "Server OS (" + countServer + ") ", "");
                dataset.addValue(totalCount, "UnKnown (" + totalCount + ") ", "");
                chart = ChartFactory.createBarChart3D("Computer Report Based On OS", "Windows Operating System", "No. of Machines...", dataset, PlotOrientation.VERTICAL, true, false, false);
                setBarChartProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 300, 200);
            } else if (chartType.equals("pie3D")) {
                DefaultPieDataset dataset = new DefaultPieDataset();
                dataset.setValue("Windows 2000 (" + count2000 + ") ", count2000);
                dataset.setValue("Windows XP (" + countXP + ") ", countXP);
                dataset.setValue("Windows Vista (" + countVista + ") ", countVista);
                dataset.setValue("Server OS (" + countServer + ") ", countServer);
                dataset.setValue("UnKnown (" + totalCount + ") ", totalCount);
                chart = ChartFactory.createPieChart3D("Computer Report Based On OS", dataset, true, true, false);
                setPieChatProperties(chart);
                ChartUtilities.writeChartAsJPEG(imgStream, 1.0f, chart, 200, 150);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgStream;
    }

    /**
     * Delegates rendering to GraphUtil with a fixed graph name, XML descriptor path and data
     * producer class. The collection id reaches the producer only inside the parameter string
     * collectionID=<id>, e.g. collectionID=42, and no display properties are passed.
     */
    public static ByteArrayOutputStream getStatusChart(String chartType, String collectionID, HttpServletRequest request, int imgHeight, int imgWidth) {
        GraphUtil graphUtil = GraphUtil.getInstance();
        ByteArrayOutputStream imgStream = null;
        String graphName = "execution_status_summary";
        String graphXMLFile = "conf\\DesktopCentral\\graphs\\configurations\\execution_status_summary.xml";
        String graphGenClass = "com.adventnet.sym.webclient.graphs.data.ConfigGraphDataProducerImpl";
        imgStream = graphUtil.getGraphImageStream(graphName, graphXMLFile, graphGenClass, "collectionID=" + collectionID);
        return imgStream;
    }

    /**
     * Same GraphUtil delegation as getStatusChart with a tools descriptor, plus a displayProps map
     * carrying WIDTH, HEIGHT and TYPE so the caller's size and chart type reach the renderer.
     * imgHeight comes before imgWidth in the signature, which is easy to swap at call sites.
     */
    public static ByteArrayOutputStream getAnnouncementStatusChart(String chartType, String collectionID, HttpServletRequest request, int imgHeight, int imgWidth) {
        GraphUtil graphUtil = GraphUtil.getInstance();
        ByteArrayOutputStream imgStream = null;
        String graphName = "execution_status_Announcement";
        String graphXMLFile = "conf\\DesktopCentral\\graphs\\tools\\execution_status_Announcement.xml";
        String graphGenClass = "com.adventnet.sym.webclient.graphs.data.ConfigGraphDataProducerImpl";
        HashMap displayProps = new HashMap();
        displayProps.put("WIDTH", imgWidth);
        displayProps.put("HEIGHT", imgHeight);
        displayProps.put("TYPE", chartType);
        imgStream = graphUtil.getGraphImageStream(graphName, graphXMLFile, graphGenClass, "collectionID=" + collectionID, displayProps);
        return imgStream;
    }

    /**
     * Renders the system health graph through GraphUtil with the caller's width, height and type.
     * When the request carries criteriaJson its raw value is forwarded as criteriaJson=<value>;
     * otherwise the producer receives an empty parameter string.
     */
    public static ByteArrayOutputStream getAllManagedSysChart(String chartType, HttpServletRequest request, int imgHeight, int imgWidth) {
        GraphUtil graphUtil = GraphUtil.getInstance();
        ByteArrayOutputStream imgStream = null;
        String graphName = "system_health_summary";
        String graphXMLFile = "conf\\PatchManagement\\graphs\\system_health_summary.xml";
        String graphGenClass = "com.adventnet.sym.webclient.graphs.data.PatchGraphDataProducerImpl";
        HashMap displayProps = new HashMap();
        displayProps.put("WIDTH", imgWidth);
        displayProps.put("HEIGHT", imgHeight);
        displayProps.put("TYPE", chartType);
        String params = "";
        String param = request.getParameter("criteriaJson");
        if (param != null && param != "") {
            params = "criteriaJson=" + param;
        }
        imgStream = graphUtil.getGraphImageStream(graphName, graphXMLFile, graphGenClass, params, displayProps);
        return imgStream;
    }

    /**
     * Applies the shared pie styling to a chart made by createPieChart3D; the plot is cast to
     * PiePlot3D, so any other plot type throws ClassCastException. Several settings are written
     * twice and the later call wins: the background ends up white, the interior gap 0.2 and the
     * label generator CustomLabelGenerator. The legend is removed, leaving the section labels as
     * the only key to the sections.
     */
    private static void setPieChatProperties(JFreeChart chart) {
        chart.setAntiAlias(true);
        chart.setBorderPaint(new Color(0xffffff));
        chart.setBackgroundPaint(new Color(0xffffff));
        chart.setBackgroundPaint(Color.white);
        chart.getPlot().setBackgroundAlpha(0.2f);
        chart.getPlot().setForegroundAlpha(0.8f);
        PiePlot pPlot = (PiePlot) chart.getPlot();
        pPlot.setSectionOutlinePaint(null);
        pPlot.setOutlinePaint(Color.white);
        ((PiePlot3D) pPlot).setDepthFactor(0.12);
        ((PiePlot3D) pPlot).setForegroundAlpha(1.0f);
        // Twelve base colours: section i gets a gradient from the fixed 0xf5f5f5 colour into
        // colour i as its fill and the reverse gradient as its outline, so the section order in
        // each dataset decides its colour.
        Paint[] clrs = {new Color(254, 165, 0), new Color(0, 139, 26), new Color(255, 51, 51), new Color(0, 51, 204), new Color(255, 102, 0), new Color(147, 94, 255), new Color(112, 152, 220), new Color(208, 101, 30), new Color(31, 195, 189), new Color(218, 56, 151), new Color(0xb7bb3f), new Color(0xb289b2)
        };
        int length = 0;
        length = clrs != null ? clrs.length : 0;
        for (int i = 0; i < length; i++) {
            GradientPaint gp0 = new GradientPaint(0.0f, 0.0f, (Color) clrs[i], -1.0f, 250.0f, new Color(0xf5f5f5));
            GradientPaint gp1 = new GradientPaint(0.0f, 0.0f, new Color(0xf5f5f5), -1.0f, 50.0f, (Color) clrs[i]);
            ((PiePlot3D) pPlot).setSectionPaint(i, gp1);
            ((PiePlot3D) pPlot).setSectionOutlinePaint(i, gp0);
        }
        // Labels get white boxes, shadows and outlines against the white background, grey link
        // lines, Arial 11 and at most 0.20 of the plot width; an empty dataset shows Data not
        // available.
        pPlot.setStartAngle(271);
        pPlot.setInteriorGap(0.15);
        pPlot.setLabelGap(0.001);
        pPlot.setLabelOutlinePaint(new Color(0xffffff));
        pPlot.setLabelShadowPaint(new Color(0xffffff));
        pPlot.setLabelBackgroundPaint(new Color(0xffffff));
        pPlot.setLabelLinkPaint(new Color(0x9c9c9c));
        pPlot.setNoDataMessage("Data not available");
        pPlot.setMaximumLabelWidth(0.20);

        ((PiePlot3D) chart.getPlot()).setInteriorGap(0.2);
        pPlot.setLabelFont(new Font("Arial", Font.PLAIN, 11));

        pPlot.setLabelGenerator(null);
        ((PiePlot3D) chart.getPlot()).setLabelGenerator(new CustomLabelGenerator());
        chart.removeLegend();
    }

    /**
     * Section label generator for the pie charts here. generateSectionLabel casts the dataset to
     * DefaultPieDataset, which every pie chart in this class uses, so any other dataset class
     * would throw. A section whose value truncates to 0 gets a null label; otherwise the label is
     * the key followed by the integer value in parentheses, e.g. key K with value 7 gives K(7).
     */
    static class CustomLabelGenerator implements PieSectionLabelGenerator {

        public String generateSectionLabel(PieDataset dataset,
                Comparable key) {
            String result = null;
            if (((DefaultPieDataset) dataset).getValue(key).intValue() != 0) {
                result = "" + key + "(" + ((DefaultPieDataset) dataset).getValue(key).intValue() + ")";
            }
            return result;
        }

        /**
         * Returns no attributed label, so only the plain text from generateSectionLabel is
         * offered.
         */
        public AttributedString generateAttributedSectionLabel(PieDataset pieDataset, Comparable comparable) {
            return null;
        }
    }

    /**
     * Applies the shared bar styling to a chart from createBarChart3D. The six series colours are
     * fixed by index, so the order in which a caller adds series decides each bar's colour.
     * Integer tick units keep the count axis on whole numbers, and the legend moves to the right.
     * The upper bound read before the calls is written back and the lower bound pinned at 0, so
     * the value axis starts at zero.
     */
    private static void setBarChartProperties(JFreeChart chart) {
        CategoryPlot cPlot = chart.getCategoryPlot();
        chart.setBackgroundPaint(Color.white);
        cPlot.setBackgroundAlpha(0.5f);
        cPlot.setForegroundAlpha(0.8f);
        CategoryAxis domainAxis = cPlot.getDomainAxis();
        domainAxis.setCategoryMargin(0.08);
        cPlot.setRangeGridlinesVisible(true);
        CategoryItemRenderer ciRenderer = cPlot.getRenderer();
        ciRenderer.setSeriesPaint(0, new Color(254, 165, 0));
        ciRenderer.setSeriesPaint(1, new Color(0, 139, 26));
        ciRenderer.setSeriesPaint(2, new Color(0, 51, 204));
        ciRenderer.setSeriesPaint(3, new Color(255, 51, 51));
        ciRenderer.setSeriesPaint(4, new Color(112, 152, 220));
        ciRenderer.setSeriesPaint(5, new Color(147, 94, 255));
        NumberAxis rangeAxis = (NumberAxis) cPlot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        LegendTitle leg = chart.getLegend();
        leg.setPosition(RectangleEdge.RIGHT);
        ValueAxis rAxis = cPlot.getRangeAxis();
        double rmax = rAxis.getUpperBound();
        rAxis.setAutoRange(true);
        rAxis.setUpperBound(rmax);
        rAxis.setLowerBound(0);

    }

    /**
     * Summarises Row objects by RESOURCE_TYPE into four display strings under Users (type 2),
     * Computers (type 1), Groups (type 7) and Ous (type 6); rows of any other type are skipped.
     * Names of each type are joined with commas in iteration order; a joined string over 25
     * characters is cut to its first 24 and given ..., then the count is appended. For
     * alpha,bravo,charlie,delta,echo, 30 characters, Users becomes alpha,bravo,charlie,delt...
     * (5). A type with no rows maps to --. Every row needs a non-null Integer RESOURCE_TYPE for
     * the comparisons to unbox.
     */
    public static Hashtable getMembersHash(Iterator it) {
        Hashtable hash = new Hashtable();
        String userName = null;
        String computerName = null;
        String groupName = null;
        String ouName = null;
        int userCount = 0;
        int computerCount = 0;
        int groupCount = 0;
        int ouCount = 0;

        while (it.hasNext()) {
            Row row = (Row) it.next();
            Integer type = (Integer) row.get("RESOURCE_TYPE");
            if (type == 2) {
                if (userName == null) {
                    userName = (String) row.get("NAME");
                } else {
                    userName = userName + "," + (String) row.get("NAME");
                }
                userCount++;
            } else if (type == 1) {
                if (computerName == null) {
                    computerName = (String) row.get("NAME");
                } else {
                    computerName = computerName + "," + (String) row.get("NAME");
                }
                computerCount++;
            } else if (type == 7) {
                if (groupName == null) {
                    groupName = (String) row.get("NAME");
                } else {
                    groupName = groupName + "," + (String) row.get("NAME");
                }
                groupCount++;
            } else if (type == 6) {
                if (ouName == null) {
                    ouName = (String) row.get("NAME");
                } else {
                    ouName = ouName + "," + (String) row.get("NAME");
                }
                ouCount++;
            }
        }

        // The count was taken before truncation, so it covers all names even when most are cut
        // from the text.
        if (userName != null) {
            if (userName.length() > 25) {
                userName = userName.substring(0, 24) + "...";
            }
            userName = userName + " (" + userCount + ")";
            hash.put("Users", userName);
        } else {
            hash.put("Users", "--");
        }

        if (computerName != null) {
            if (computerName.length() > 25) {
                computerName = computerName.substring(0, 24) + "...";
            }
            computerName = computerName + " (" + computerCount + ")";
            hash.put("Computers", computerName);
        } else {
            hash.put("Computers", "--");
        }

        if (groupName != null) {
            if (groupName.length() > 25) {
                groupName = groupName.substring(0, 24) + "...";
            }
            groupName = groupName + " (" + groupCount + ")";
            hash.put("Groups", groupName);
        } else {
            hash.put("Groups", "--");
        }

        if (ouName != null) {
            if (ouName.length() > 25) {
                ouName = ouName.substring(0, 24) + "...";
            }
            ouName = ouName + " (" + ouCount + ")";
            hash.put("Ous", ouName);
        } else {
            hash.put("Ous", "--");
        }
        return hash;
    }

    /**
     * Returns the operation name the AD update control shows: UpdateInProgress while
     * ADUpdateTaskExecutor reports a running update, UpdateNow otherwise.
     */
    public static String getADUpdateStatus() {
        String operationName = "UpdateNow";

        if (ADUpdateTaskExecutor.isUpdateInProgress()) {
            operationName = "UpdateInProgress";
        }
        out.log(Level.FINEST, "Inside getADUpdateStatus method.., ADUpdateTaskExecutor.isUpdateInProgress " + ADUpdateTaskExecutor.isUpdateInProgress());
        return operationName;

    }

    /**
     * Looks up the DESCRIPTION for a GPO status id in GPOStatusDefn; an unknown id yields the
     * empty string rather than an error. Persistence failures become SyMException 1001 and any
     * other failure 1002, both after logging. getHashtableFromDO passes the result on to
     * I18N.getMsg, so there the description serves as a message key.
     */
    private static String getGPOStatus(int gpoStatus) throws SyMException {
        String desc = "";
        try {
            Criteria crit = new Criteria(Column.getColumn("GPOStatusDefn", "GPO_STATUS_ID"), new Integer(gpoStatus), QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("GPOStatusDefn", crit);
            if (!dataObject.isEmpty()) {
                desc = (String) dataObject.getFirstValue("GPOStatusDefn", "DESCRIPTION");
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting GPO status for status id "+gpoStatus, ex);
            throw new SyMException(1001, "DataAccessException while getting GPO status for status id "+gpoStatus, ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting GPO status for status id "+gpoStatus, ex);
            throw new SyMException(1002, "Exception while getting GPO status for status id "+gpoStatus, ex);
        }
        return desc;
    }

    /**
     * Fills page state for the AD update and patch scheduler panels. The properties from the
     * no-argument overload go into the session, not the request, through
     * convertPropertiesToRequestInfo. The AutoPatchScheduler execution details become the
     * schedulerDetails request attribute when available; if reading them throws, scheduler is set
     * to false and schedulerDetails is left unset, while a null result without an exception still
     * leaves scheduler true.
     */
    public static void setADUpdateOperationAndTime(HttpServletRequest request) {
        boolean scheduler = true;
        Properties prop = null;
        SchedulerUtil scheduleUtil = new SchedulerUtil();
        Properties properties = setADUpdateOperationAndTime();
        convertPropertiesToRequestInfo(properties, request);
        try {
            prop = scheduleUtil.executionTime("AutoPatchScheduler");
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception occured while generating the taskID : " + e.getMessage());
            scheduler = false;
        }
        if (prop != null) {
            request.setAttribute("schedulerDetails", prop);
        }
        request.setAttribute("scheduler", scheduler);

    }

    /**
     * Publishes the report view lists as request attributes: getViewList receives the
     * category-to-name map from getReportNameList and each entry it returns is stored under its
     * own key. Any failure is logged and swallowed, so the page simply lacks the attributes; the
     * declared SyMException never leaves this method.
     */
    public static void setViewList(HttpServletRequest request) throws SyMException {
        try {
            out.log(Level.INFO, "***Inside the set view List***");
            Hashtable reportID = getReportNameList();
            Map<String, LinkedHashMap> viewList = getViewList(reportID, null, viewListWithSubCategoryName());
            for (Map.Entry<String, LinkedHashMap> entry : viewList.entrySet()) {
                request.setAttribute(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while setViewList for Report..." , e);
        }
               
    }

    /**
     * Derives AD_UPDATE_STATUS from the last update time: with a recorded time it is COMPLETED and
     * lastADUpdateTime holds that time formatted by SYMClientUtil.getTimeString; without one it is
     * COMPLETED_WITH_FAILURE when ADUpdateTaskExecutor reports incomplete updates, else
     * NOT_STARTED. operationName comes from getADUpdateStatus. Every value is a string, which lets
     * convertPropertiesToRequestInfo read them with getProperty.
     */
    public static Properties setADUpdateOperationAndTime() {
        Properties properties = new Properties();

        Long lastUpdateTime = ADUpdateTaskExecutor.getLastUpdatedTime();
        out.log(Level.INFO, "setADUpdateOperationAndTime: lastUpdateTime: " + lastUpdateTime);
        if (lastUpdateTime == null) {
            boolean isADUpdateInComplete = ADUpdateTaskExecutor.isADUpdatesIncomplete();
            if (isADUpdateInComplete) {
                properties.put("AD_UPDATE_STATUS", "COMPLETED_WITH_FAILURE");
            } else {
                properties.put("AD_UPDATE_STATUS", "NOT_STARTED");
            }
        } else {
            properties.put("AD_UPDATE_STATUS", "COMPLETED");
        }
        if (lastUpdateTime != null) {
            properties.put("lastADUpdateTime", SYMClientUtil.getTimeString(lastUpdateTime.longValue()));
        }
        properties.put("operationName", SYMReportUtil.getADUpdateStatus());
        return properties;
    }

    /**
     * Appends two breadcrumb entries to navigationPath, each a Properties with pathName and
     * pathURL: first the default view of the category, then the selected view itself. Both URLs
     * add selectedTreeElem and reportCategory to the view's ACTION_URL. A SyMException passes
     * through after logging; other failures, such as an id with no mapping, whose null Integer
     * fails to unbox, become SyMException 1002.
     */
    public static void getNavigationPath(Integer reportCategory, Integer selectedTreeElem, Vector navigationPath) throws SyMException {
        try {

            Hashtable hash = getViewParams(selectedTreeElem);
            int reportCategConst = reportCategory.intValue();
            String title = "";
            String url = "";
            int reportToChange = 100;
            Hashtable defaultViewHash = getDefaultReportView();

            // The category's own default is used when getDefaultReportView has one; otherwise the
            // selected view's VIEW_ID is looked up in the same table. For reportCategory 1 the
            // first entry points to view 100; for a category missing from the table whose selected
            // view has VIEW_ID 12, it points to 200.
            if (defaultViewHash.get(reportCategConst) != null) {
                int defaultReportConst = (Integer) defaultViewHash.get(reportCategConst);
                reportToChange = defaultReportConst;
            } else {
                int reportConst = ((Integer) hash.get("VIEW_ID")).intValue();
                int defaultReportConst = (Integer) defaultViewHash.get(reportConst);
                reportToChange = defaultReportConst;
            }

            Hashtable reportHash = SYMReportUtil.getViewParams(reportToChange);
            url = (String) reportHash.get("ACTION_URL");
            // The first URL carries the default view as selectedTreeElem, e.g. ACTION_URL followed
            // by &selectedTreeElem=100&reportCategory=1, so following it opens that view under the
            // same category.
            url = url + "&selectedTreeElem=" + reportToChange + "&reportCategory=" + reportCategConst;
            title = (String) reportHash.get("REPORT_CATEGORY_NAME");
            Properties prop = new Properties();
            prop.setProperty("pathName", title);
            prop.setProperty("pathURL", url);
            navigationPath.add(prop);


            // The second entry uses the selected view's TITLE, while the first used the category
            // name of the default view.
            url = (String) hash.get("ACTION_URL");
            url = url + "&selectedTreeElem=" + selectedTreeElem.toString() + "&reportCategory=" + reportCategory.toString();
            title = (String) hash.get("TITLE");
            prop = new Properties();
            prop.setProperty("pathName", title);
            prop.setProperty("pathURL", url);
            navigationPath.add(prop);

        } catch (SyMException ex) {
            out.log(Level.WARNING, "SyMException in getting Navigation Path ", ex);
            throw ex;
        } catch (Exception ex) {
            out.log(Level.WARNING, "SyMException in getting Navigation Path ", ex);
            throw new SyMException(1002, ex);
        }
    }

    /**
     * Maps a report category id, or a view id when the category has no entry, to the view id
     * opened by default. Keys and values are autoboxed Integer, so lookups must use int or Integer
     * keys; a Long key never matches. Several keys share a target, e.g. 2 and 12 both lead to 200,
     * and some ids such as 4 and 7 map to themselves.
     */
    private static Hashtable getDefaultReportView() {
        Hashtable defaultViewHash = new Hashtable();
        defaultViewHash.put(1, 100);
        defaultViewHash.put(2, 200);
        defaultViewHash.put(3, 300);
        defaultViewHash.put(6, 600);
        defaultViewHash.put(10, 5);
        defaultViewHash.put(78, 700);
        defaultViewHash.put(179, 9080);
        defaultViewHash.put(79, 908);
        defaultViewHash.put(200, 1110);
        defaultViewHash.put(201, 2102);
        defaultViewHash.put(202, 2111);
        defaultViewHash.put(203, 2121);
        defaultViewHash.put(11, 100);
        defaultViewHash.put(40, 100);
        defaultViewHash.put(12, 200);
        defaultViewHash.put(13, 300);
        defaultViewHash.put(19, 300);
        defaultViewHash.put(16, 600);
        defaultViewHash.put(20, 700);
        defaultViewHash.put(30, 700);
        defaultViewHash.put(4, 4);
        defaultViewHash.put(14, 4);
        defaultViewHash.put(7, 7);
        defaultViewHash.put(17, 5);
        defaultViewHash.put(15, 5);
        defaultViewHash.put(40000, 40101);
        defaultViewHash.put(40010, 40101);

        return defaultViewHash;
    }

    /**
     * Entry point for a report list page. reportCategory and selectedTreeElem must both be integer
     * strings, or Integer.parseInt throws NumberFormatException before anything is set. It echoes
     * domainName, runs setReportParameters for the selected view, builds the navigationPath
     * attribute, then loads the domain list: AD reports get AD managed domains as request
     * attributes, others the login's domains as session attributes.
     */
    public static void setReportListParameters(HttpServletRequest request) throws SyMException {
        String reportCategory = request.getParameter("reportCategory");
        String selectedTreeElem = request.getParameter("selectedTreeElem");
        int reportConst = Integer.parseInt(selectedTreeElem);
        int reportCateg = Integer.parseInt(reportCategory);
        if (request.getParameter("domainName") != null) {
            request.setAttribute("domainName", request.getParameter("domainName"));
        }
        // setReportParameters runs first, so its attributes are in place even when
        // getNavigationPath throws a SyMException, which this method passes on.
        setReportParameters(request,new Integer(reportConst));
        Vector navigationPath = new Vector();
        getNavigationPath(new Integer(reportCateg), new Integer(reportConst), navigationPath);
        request.setAttribute("navigationPath", navigationPath);
        boolean isADReport = ADReportsUtil.isADReport(selectedTreeElem);
        if(isADReport) {
            SYMReportUtil.setADDomainList(request);
        }
        else {
            SYMReportUtil.setDomainList(request);
        }

    }

    /**
     * Counts ADUserLogonInfo records whose COMPUTER_RESOURCE_ID points to a Resource of customerID
     * and returns true when there is at least one. The query runs directly on a connection from
     * RelationalAPI, and both the connection and the DataSet are closed in finally. An
     * SQLException from the query is logged and answered with false; the other declared exceptions
     * propagate.
     */
    public static boolean userlogonRepCheck(Long customerID) throws DataAccessException, SQLException, QueryConstructionException {
        Boolean isOldRepHandlingReqd = Boolean.FALSE;
        Connection conn = null;
        DataSet resultDS = null;
        try {

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADUserLogonInfo"));
            Column countColumn = Column.getColumn("ADUserLogonInfo", "RECORD_ID").count();
            Join computerResourceJoin = new Join("ADUserLogonInfo", "Resource", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            countColumn.setColumnAlias("RECORD_COUNT");
            selectQuery.addJoin(computerResourceJoin);
            selectQuery.setCriteria(custCriteria);
            selectQuery.addSelectColumn(countColumn);

            conn = RelationalAPI.getInstance().getConnection();
            resultDS = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            // The count query yields one row; next() moves onto it and the first column is parsed
            // from its string form.
            if (resultDS != null) {
                resultDS.next();
                int count = Integer.parseInt(resultDS.getValue(1).toString());
                if (count > 0) {
                    isOldRepHandlingReqd = Boolean.TRUE;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(SYMReportUtil.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger(SYMReportUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (resultDS != null) {
                resultDS.close();
            }
        }
        return isOldRepHandlingReqd;
    }

    /**
     * Returns, as a Date, the LOGON_TIME of the ADUserLogonInfo record with the highest RECORD_ID
     * among records with a non-zero LOGON_TIME, but only when userlogonRepCheck finds records for
     * the customer; otherwise, or when no row qualifies, it returns null. Persistence and query
     * failures are logged and also give null. The elapsed time is logged at INFO on the normal
     * path.
     */
    public static Date getUserlogonRepUpdateDate(Long customerID) {
        Date userlogonRepUpdateDate = null;
        try {
            boolean isOldRepHandlingReqd = userlogonRepCheck(customerID);
            Long start = System.currentTimeMillis();
            if (isOldRepHandlingReqd) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADUserLogonInfo"));
                Column selectColumn = Column.getColumn("ADUserLogonInfo", "RECORD_ID");
                selectQuery.addSelectColumn(selectColumn);
                // The descending sort on RECORD_ID with Range(0, 1) keeps only the newest record
                // by id, which need not be the one with the latest logon time.
                SortColumn sortColumn = new SortColumn(selectColumn, false);
                selectQuery.addSortColumn(sortColumn);
                selectColumn = Column.getColumn("ADUserLogonInfo", "LOGON_TIME");
                selectQuery.addSelectColumn(selectColumn);
                Criteria crit = new Criteria(selectColumn, new Integer(0), QueryConstants.NOT_EQUAL);
                selectQuery.setCriteria(crit);
                selectQuery.setRange(new Range(0, 1));
                DataObject oldUserlogonInfoDO = SyMUtil.getPersistence().get(selectQuery);

                if (!oldUserlogonInfoDO.isEmpty()) {
                    Iterator iterator = oldUserlogonInfoDO.getRows("ADUserLogonInfo");
                    if (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        Long updateDate = Long.parseLong(row.get("LOGON_TIME").toString());
                        userlogonRepUpdateDate = new Date(updateDate);
                    }
                }
            }
            Logger.getLogger(SYMReportUtil.class.getName()).log(Level.INFO, "Time taken for getUserlogonRepUpdateDate : " + (System.currentTimeMillis() - start));
            return userlogonRepUpdateDate;
        } catch (DataAccessException ex) {
            Logger.getLogger(SYMReportUtil.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(SYMReportUtil.class.getName()).log(Level.SEVERE, null, ex);
        } catch (QueryConstructionException ex) {
            Logger.getLogger(SYMReportUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Sets the attributes shared by report pages: selectedTab in the session, then
     * selectedTreeElem, toolID, reportCategory, viewProps for reportConstant, the userlogon flag
     * and help tip, the AD view lists and the custom report list. reportCategory must parse as an
     * integer; a failure there, like any other, is logged at SEVERE and swallowed, leaving only
     * the attributes set before it.
     */
    public static void setReportParameters(HttpServletRequest request, Integer reportConstant) throws SyMException {
        try {
            request.getSession().setAttribute("selectedTab", "Reports");
            String reportCategory = request.getParameter("reportCategory");
            String selectedTreeElem = request.getParameter("selectedTreeElem");
           
            int reportCateg = Integer.parseInt(reportCategory);
            request.setAttribute("selectedTreeElem", selectedTreeElem);
            request.setAttribute("toolID", reportConstant.toString());
            request.setAttribute("reportCategory", new Integer(reportCateg));
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            Hashtable viewList = SYMReportUtil.getViewParams(reportConstant);
            request.setAttribute("viewProps",viewList);
            Boolean userlogonOldRepHandling = userlogonRepCheck(customerID);
            request.setAttribute("userlogonOldRepHandling", userlogonOldRepHandling);
            Date userlogonRepUpdateDate = getUserlogonRepUpdateDate(customerID);
            if (userlogonRepUpdateDate != null) {
                // The help tip fills the dc.rep.userlogon_helptip_content message with the newest
                // record's date as formatted by Date.toString.
                String helptipContent = I18N.getMsg("dc.rep.userlogon_helptip_content", new Object[]{userlogonRepUpdateDate.toString()});
                request.setAttribute("helptipContent", helptipContent);
            }
            setViewListForADReport(request);
            setCRViewList(request);           
        } catch (DataAccessException ex) {
            Logger.getLogger(SYMReportUtil.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(SYMReportUtil.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(SYMReportUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the custom report list: administrators get the full list, other users only the list
     * for their user id. In the CustomReport list any ACTIONURL containing the deleteQueryReport
     * action is replaced by the edit URL for the same DISPLAYVIEWNAME, so such entries open the
     * editor; other URLs are put back unchanged. The hashtables are changed in place and gathered
     * into a new list stored back under CustomReport.
     */
    public static LinkedHashMap getCRViewList(HttpServletRequest request) throws SyMException, Exception {
        LinkedHashMap reportHash = new LinkedHashMap();
        if (!(SYMClientUtil.isUserInAdminRole(request))) {
            reportHash = getCRViewList(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
        } else {
            reportHash = getCRViewList();
        }
        if (reportHash.size() > 0) {
            // Any non-empty result must hold an ArrayList under CustomReport for this loop to run.
            ArrayList list = (ArrayList) reportHash.get("CustomReport");
            ArrayList modifiedList = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                Hashtable hashtable = (Hashtable) list.get(i);
                String actionURL = (String) hashtable.get("ACTIONURL");
                String displayViewName = (String) hashtable.get("DISPLAYVIEWNAME");
                if ((actionURL.indexOf("queryReport.do?actionToCall=deleteQueryReport") != -1)) {
                    actionURL = "queryReport.do?actionToCall=editQueryReport&operationType=editReport&displaytype=showReport&viewname=" + displayViewName;
                    hashtable.put("ACTIONURL", actionURL);
                } else {
                    hashtable.put("ACTIONURL", actionURL);
                }
                modifiedList.add(hashtable);
            }
            reportHash.put("CustomReport", modifiedList);
        }
        return reportHash;
    }

    /**
     * Stores the custom report list as CUSTOMREPORT_LIST and sets SHOW_QUERY_REPORT to true for
     * everyone except non-admin users on an MSP setup. Failures are logged, and SHOW_QUERY_REPORT
     * stays unset when loading the list fails.
     */
    public static void setCRViewList(HttpServletRequest request) {
        try {
            request.setAttribute("CUSTOMREPORT_LIST", getCRViewList(request));
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // Non-admin MSP users return early, so they keep CUSTOMREPORT_LIST but never get
            // SHOW_QUERY_REPORT.
            if (isMSP && !com.me.devicemanagement.framework.webclient.common.SYMClientUtil.getInstance().isUserInAdminRole(request)) {
                return;
            }
            request.setAttribute("SHOW_QUERY_REPORT", "true");
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(SYMReportUtil.class.getName()).log(Level.SEVERE, null, e);
        }
    }
    /**
     * Returns the display hash for one resource: the flattened resource details from
     * getHashtableFromDO plus the lists that getAdditionalDetails adds for reportConst. A null
     * resourceID gives an empty hash without any query. Every failure is rethrown as SyMException
     * 1002, including SyMExceptions from the helpers, which end up wrapped.
     */
    public static Hashtable getDetailsAsHash(Long resourceID, int reportConst) throws SyMException {
        try {
            out.log(Level.INFO, "Inside getDetailsAsHash method, resourceID :" + resourceID);
            Hashtable objectHash = new Hashtable();

            if (resourceID != null) {

                DataObject dataObject = ResourceDataProvider.getResourceDetails(resourceID);
                out.log(Level.FINEST, "Inside getDetailsAsHash method, .. dataobject" + dataObject);
                objectHash = getHashtableFromDO(dataObject);
                objectHash = getAdditionalDetails(reportConst, resourceID, objectHash);
                out.log(Level.FINEST, "Inside getDetailsAsHash method, .. objecthash: " + objectHash);
            }
            return objectHash;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting computer details...", ex);
            throw new SyMException(1002, "Exception while getting computer details", ex);
        }
    }

    /**
     * Adds report-specific data to objectHash, always starting with PARENT from
     * getParentDetailsHash. Report 12 blanks the DHCP fields to -- unless IS_DHCP_ENABLED is true;
     * 11 and 40 add MEMBER_OF_GROUPS and a computed ADUserPWDInfo.DAYS_TO_PWD_EXPIRE; 20 adds GPO
     * containers; 19 and 13 add group membership and member counts; 15 turns DC status flags into
     * text; 30 adds GPO links and child counts; 16 and 18 add child counts only. Other constants
     * get just the parent.
     */
    private static Hashtable getAdditionalDetails(int reportConst, long resourceID, Hashtable objectHash) throws SyMException {
        objectHash = getParentDetailsHash(resourceID, objectHash);
        if (reportConst == 12) {
            objectHash = getParentDetailsHash(resourceID, objectHash);
            Boolean isDHCP = (Boolean) objectHash.get("IS_DHCP_ENABLED");
            if (isDHCP == null || !isDHCP.booleanValue()) {
                objectHash.put("DHCP_EXPIRED", "--");
                objectHash.put("DHCP_LEASE_OBTAINED", "--");
                objectHash.put("DHCP_SERVER", "--");
            }
        } else if (reportConst == 11 || reportConst == 40) {
            objectHash = getParentDetailsHash(resourceID, objectHash);
            List members = getMemberList(resourceID, null, "GroupsForMember");
            objectHash.put("MEMBER_OF_GROUPS", members);
            // Removing first and then putting replaces the flattened value with the days computed
            // by ADDataProvider, stored as an Integer.
            objectHash.remove("ADUserPWDInfo.DAYS_TO_PWD_EXPIRE");
            int daysToExpiry = ADDataProvider.getDaysToPWDExpiry(resourceID);
            objectHash.put("ADUserPWDInfo.DAYS_TO_PWD_EXPIRE", daysToExpiry);
        } else if (reportConst == 20) {
            objectHash = getGPODetailsHash(resourceID, objectHash);
        } else if (reportConst == 19) {
            List members = getMemberList(resourceID, null, "GroupsForMember");
            objectHash.put("MEMBER_OF_GROUPS", members);
            objectHash = getParentDetailsHash(resourceID, objectHash);
            objectHash = getGroupDetailsHash(resourceID, objectHash);
        } else if (reportConst == 13) {
            objectHash = getParentDetailsHash(resourceID, objectHash);
            objectHash = getGroupDetailsHash(resourceID, objectHash);
        } else if (reportConst == 15) {
            objectHash = getDCDetailsHash(resourceID, objectHash);
        } else if (reportConst == 30) {
            objectHash = getContainerGPODetailsHash(resourceID, objectHash);
            objectHash = getMemberCountInHash(objectHash, "getOUParent", resourceID);
        } else if (reportConst == 18 || reportConst == 16) {
            objectHash = getMemberCountInHash(objectHash, "getOUParent", resourceID);
        }
        return objectHash;
    }

    /**
     * Stores the parent object as PARENT, a hashtable of its NAME, RESOURCE_TYPE and RESOURCE_ID
     * taken from the Resource row of the PARENT lookup. When the result has no Resource table,
     * PARENT is left as it was. Persistence errors become SyMException 1001.
     */
    private static Hashtable getParentDetailsHash(long resourceID, Hashtable objectHash) throws SyMException {
        try {
            DataObject dataObject = ADDataProvider.getADObjects(resourceID, null, ADDataProvider.PARENT);
            if (dataObject.containsTable("Resource")) {
                Row row = dataObject.getRow("Resource");
                Hashtable hash = getRowAsHash(row);
                objectHash.put("PARENT", hash);
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting computer details...", ex);
            throw new SyMException(1001, "DataAccessException while getting computer details", ex);
        }
        return objectHash;
    }

    /**
     * Adds CONTAINERS_OF_GPO and ENFORCED_CONTAINERS_OF_GPO, each entry reduced by getRowAsHash to
     * name, type and id; both ADDataProvider lists must hold Row objects or the casts fail.
     */
    private static Hashtable getGPODetailsHash(Long resourceID, Hashtable objectHash) throws SyMException {
        List containers = ADDataProvider.getContainersForGPO(resourceID);
        out.log(Level.INFO, "Inside getGPODetailsHash...container size :" + containers.size());
        List containerList = new ArrayList();
        for (int i = 0; i < containers.size(); i++) {
            Row row = (Row) containers.get(i);
            Hashtable hash = getRowAsHash(row);
            containerList.add(hash);
        }
        objectHash.put("CONTAINERS_OF_GPO", containerList);
        List enforcedContainers = ADDataProvider.getEnforcedContainersForGPO(resourceID);
        containerList = new ArrayList();
        for (int i = 0; i < enforcedContainers.size(); i++) {
            Row row = (Row) enforcedContainers.get(i);
            Hashtable hash = getRowAsHash(row);
            containerList.add(hash);
        }
        objectHash.put("ENFORCED_CONTAINERS_OF_GPO", containerList);
        return objectHash;
    }

    /**
     * Adds the member lists and counts under the GroupMember relation and the groups of the
     * resource itself as MEMBER_OF_GROUPS. Any failure, including a SyMException from the helpers,
     * is wrapped in SyMException 1002.
     */
    private static Hashtable getGroupDetailsHash(Long resourceID, Hashtable objectHash) throws SyMException {
        try {
            objectHash = getMemberCountInHash(objectHash, "GroupMember", resourceID);
            List members = getMemberList(resourceID, null, "GroupsForMember");
            objectHash.put("MEMBER_OF_GROUPS", members);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting FSP details...", ex);
            throw new SyMException(1002, "Exception while getting FSP details", ex);
        }
        return objectHash;
    }

    /**
     * Fills six list and count pairs for one relation category: Members with no type filter, then
     * Users, Computers, Groups, FSPs and OUs for types 2, 1, 7, 11 and 6. Each pair costs one
     * getMemberList query, six in all, and each count is the size of its list.
     */
    private static Hashtable getMemberCountInHash(Hashtable objectHash, String category, long resourceID) throws SyMException {
        List members = getMemberList(resourceID, null, category);
        objectHash.put("Members", members);
        objectHash.put("MembersCount", members.size());

        members = getMemberList(resourceID, new Integer(2), category);
        objectHash.put("Users", members);
        objectHash.put("UsersCount", members.size());

        members = getMemberList(resourceID, new Integer(1), category);
        objectHash.put("Computers", members);
        objectHash.put("ComputersCount", members.size());

        members = getMemberList(resourceID, new Integer(7), category);
        objectHash.put("Groups", members);
        objectHash.put("GroupsCount", members.size());

        members = getMemberList(resourceID, new Integer(11), category);
        objectHash.put("FSPs", members);
        objectHash.put("FSPsCount", members.size());

        members = getMemberList(resourceID, new Integer(6), category);
        objectHash.put("OUs", members);
        objectHash.put("OUsCount", members.size());
        return objectHash;
    }

    /**
     * Builds GPOS_OF_CONTAINER for GPOs linked directly to a container and
     * INHERITED_GPOS_OF_CONTAINER for those from ADDataProvider's inherited list. IS_ENABLED and
     * NO_OVERRIDE become Yes or No strings, and GPO_STATUS the description from getGPOStatus, one
     * lookup per GPO. Each linked GPO needs an ADContainerGPOLink row in the same DataObject with
     * both flags non-null, or the unboxing fails and the whole call becomes SyMException 1002.
     */
    private static Hashtable getContainerGPODetailsHash(Long resourceID, Hashtable objectHash) throws SyMException {
        try {
            DataObject dataObject = ADDataProvider.getGPOsForADContainer(resourceID);
            Iterator iterator = dataObject.getRows("GroupPolicyObject");
            List members = new ArrayList();
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Hashtable hash = new Hashtable();
                hash.put("DISPLAY_NAME", row.get("DISPLAY_NAME"));
                Integer gpoStatus = (Integer) row.get("GPO_STATUS");
                hash.put("GPO_STATUS", getGPOStatus(gpoStatus));

                Long gpoResourceID = (Long) row.get("RESOURCE_ID");
                hash.put("RESOURCE_ID", gpoResourceID);
                // The link row is found in the already loaded DataObject by GPO_RESOURCE_ID, so no
                // extra query is made for it.
                Criteria criteria = new Criteria(Column.getColumn("ADContainerGPOLink", "GPO_RESOURCE_ID"), gpoResourceID, QueryConstants.EQUAL);
                Row containerGPOLinkRow = dataObject.getRow("ADContainerGPOLink", criteria);
                Boolean isEnabled = (Boolean) containerGPOLinkRow.get("IS_ENABLED");
                String enableStr = "No";
                if (isEnabled) {
                    enableStr = "Yes";
                }
                hash.put("IS_ENABLED", enableStr);
                isEnabled = (Boolean) containerGPOLinkRow.get("NO_OVERRIDE");
                enableStr = "No";
                if (isEnabled) {
                    enableStr = "Yes";
                }
                hash.put("NO_OVERRIDE", enableStr);
                members.add(hash);
            }
            objectHash.put("GPOS_OF_CONTAINER", members);

            List inheritedGPOs = ADDataProvider.getInheritedGPOsForContainer(resourceID);
            List gpoList = new ArrayList();
            for (int i = 0; i < inheritedGPOs.size(); i++) {
                // Each inherited entry is an Object[] with four rows in fixed positions: the GPO,
                // its link, the container's ADResource row and its Resource row; the casts depend
                // on that order.
                Object[] gpoRows = (Object[]) inheritedGPOs.get(i);
                Row gpoRow = (Row) gpoRows[0];
                Row gpoLinkRow = (Row) gpoRows[1];
                Row adResRow = (Row) gpoRows[2];
                Row resRow = (Row) gpoRows[3];
                Hashtable hash = new Hashtable();
                hash.put("CONTAINER_NAME", resRow.get("NAME"));
                hash.put("CONTAINER_TYPE", resRow.get("RESOURCE_TYPE"));
                hash.put("CONTAINER_RESOURCE_ID", adResRow.get("RESOURCE_ID"));
                hash.put("DISPLAY_NAME", gpoRow.get("DISPLAY_NAME"));
                hash.put("GPO_STATUS", getGPOStatus((Integer) gpoRow.get("GPO_STATUS")));
                hash.put("GPO_RESOURCE_ID", gpoRow.get("RESOURCE_ID"));
                Boolean isEnabled = (Boolean) gpoLinkRow.get("IS_ENABLED");
                String enableStr = "No";
                if (isEnabled) {
                    enableStr = "Yes";
                }
                hash.put("IS_ENABLED", enableStr);
                isEnabled = (Boolean) gpoLinkRow.get("NO_OVERRIDE");
                enableStr = "No";
                if (isEnabled) {
                    enableStr = "Yes";
                }
                hash.put("NO_OVERRIDE", enableStr);
                gpoList.add(hash);
            }
            objectHash.put("INHERITED_GPOS_OF_CONTAINER", gpoList);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting gpo details...", ex);
            throw new SyMException(1002, "Exception while getting gpo details", ex);
        }
        return objectHash;
    }

    /**
     * Replaces six boolean DC flags in objectHash with localised text through addStatusToHash: the
     * four service flags become the running or stopped message, AD_WRITE_STATUS enabled or
     * disabled, and IS_GC_EXISTS available or not available. Failures, such as a flag that is not
     * a Boolean, become SyMException 1002.
     */
    private static Hashtable getDCDetailsHash(Long resourceID, Hashtable objectHash) throws SyMException {
        try {
            String runningStatus[] = {I18N.getMsg("dc.common.RUNNING"), I18N.getMsg("dc.common.STOPPED")};
            String enableStatus[] = {I18N.getMsg("dc.common.ENABLED"), I18N.getMsg("dc.common.DISABLED")};
            String availableStatus[] = {I18N.getMsg("dc.common.AVAILABLE"), I18N.getMsg("dc.common.NOT_AVAILABLE")};
            objectHash = addStatusToHash(objectHash, "KDC_STATUS", runningStatus);
            objectHash = addStatusToHash(objectHash, "TIME_SERVICE_STATUS", runningStatus);
            objectHash = addStatusToHash(objectHash, "FRS_STATUS", runningStatus);
            objectHash = addStatusToHash(objectHash, "DIR_SERVICE_STATUS", runningStatus);
            objectHash = addStatusToHash(objectHash, "AD_WRITE_STATUS", enableStatus);
            objectHash = addStatusToHash(objectHash, "IS_GC_EXISTS", availableStatus);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting DC details...", ex);
            throw new SyMException(1002, "Exception while getting DC details", ex);
        }
        return objectHash;
    }

    /**
     * Overwrites Key with Value[0] when its entry is Boolean true and with Value[1] otherwise, so
     * a missing or false entry reads as the negative text; KDC_STATUS true becomes the RUNNING
     * message. Value needs two elements, and a non-Boolean entry throws ClassCastException.
     */
    private static Hashtable addStatusToHash(Hashtable objectHash, String Key, String Value[]) {
        Boolean status = (Boolean) objectHash.get(Key);
        if (status != null && status.booleanValue()) {
            objectHash.put(Key, Value[0]);
        } else {
            objectHash.put(Key, Value[1]);
        }
        return objectHash;
    }

    /**
     * Maps category to an ADDataProvider lookup: GroupsForMember uses GROUPS_FOR_MEMBER,
     * GroupMember and any unrecognised name use GROUP_MEMBER, getOUParent uses CHILDREN, and
     * OUForGPO uses getADContainersForGPO. type narrows only the lookups that receive it;
     * GroupsForMember and OUForGPO ignore it. Each Resource row becomes a name, type and id
     * hashtable, and a result without a Resource table gives an empty list. Persistence errors
     * become SyMException 1001, others 1002.
     */
    private static List getMemberList(Long resourceID, Integer type, String category) throws SyMException {
        out.log(Level.INFO, "Inside getMemberList method.., resourceID : " + resourceID + ", type : " + type + ", category : " + category);
        List members = new ArrayList();
        try {
            DataObject dataObject = null;
            if (category.equals("GroupsForMember")) {
                dataObject = ADDataProvider.getADObjects(resourceID, null, ADDataProvider.GROUPS_FOR_MEMBER);
            } else if (category.equals("GroupMember")) {
                dataObject = ADDataProvider.getADObjects(resourceID, type, ADDataProvider.GROUP_MEMBER);
            } else if (category.equals("getOUParent")) {
                dataObject = ADDataProvider.getADObjects(resourceID, type, ADDataProvider.CHILDREN);
            } else if (category.equals("OUForGPO")) {
                dataObject = ADDataProvider.getADContainersForGPO(resourceID, null);
            } else {
                dataObject = ADDataProvider.getADObjects(resourceID, type, ADDataProvider.GROUP_MEMBER);
            }
            out.log(Level.INFO, "Inside getMemberList method.., dataObject : " + dataObject);
            if (!dataObject.isEmpty() && dataObject.containsTable("Resource")) {
                Iterator iterator = dataObject.getRows("Resource");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Hashtable hash = getRowAsHash(row);
                    members.add(hash);
                }
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting member list.", ex);
            throw new SyMException(1001, "Exception while getting Groups for member.", ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting Groups for member.", ex);
            throw new SyMException(1002, "Exception while getting Groups for member.", ex);
        }
        out.log(Level.INFO, "Inside getMemberList method.., member size : " + members.size());
        return members;
    }

    /**
     * Copies NAME, RESOURCE_TYPE and RESOURCE_ID from a row. Hashtable refuses null values, so a
     * row with any of these null makes put throw NullPointerException.
     */
    private static Hashtable getRowAsHash(Row row) {
        Hashtable hash = new Hashtable();
        hash.put("NAME", row.get("NAME"));
        hash.put("RESOURCE_TYPE", row.get("RESOURCE_TYPE"));
        hash.put("RESOURCE_ID", row.get("RESOURCE_ID"));
        return hash;
    }

    /**
     * Combines the site's flattened resource details with SITE_DC, a list of single-entry maps
     * from each DC's RESOURCE_ID to its NAME, and SITE_SUBNET, maps whose SUBNET, SUBNET_MASK and
     * SUBNET_TYPE come from SUBNET_ID, SUBNET_MASK and SUBNET_CLASS. The matching _COUNT keys hold
     * the list sizes. Every failure becomes SyMException 1002.
     */
    public static Hashtable getSiteDetails(Long resourceID) throws SyMException {
        try {
            DataObject dataObject = ResourceDataProvider.getResourceDetails(resourceID);
            Hashtable siteHash = getHashtableFromDO(dataObject);
            DataObject dcDataObject = ADDataProvider.getADObjects(resourceID, null, ADDataProvider.AD_DC);
            Iterator it = dcDataObject.getRows("Resource");
            List dcNameList = new ArrayList();
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Hashtable dcHash = new Hashtable();
                dcHash.put(row.get("RESOURCE_ID"), row.get("NAME"));
                dcNameList.add(dcHash);
            }
            siteHash.put("SITE_DC", dcNameList);
            siteHash.put("SITE_DC_COUNT", dcNameList.size());
            dcDataObject = ADDataProvider.getADObjects(resourceID, null, ADDataProvider.SUBNETS_FOR_SITE);
            it = dcDataObject.getRows("ADSubnet");
            List subnetList = new ArrayList();
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Hashtable subnetHash = new Hashtable();
                subnetHash.put("SUBNET", row.get("SUBNET_ID"));
                subnetHash.put("SUBNET_MASK", row.get("SUBNET_MASK"));
                subnetHash.put("SUBNET_TYPE", row.get("SUBNET_CLASS"));
                subnetList.add(subnetHash);
            }
            siteHash.put("SITE_SUBNET", subnetList);
            siteHash.put("SITE_SUBNET_COUNT", subnetList.size());
            return siteHash;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting site details...", ex);
            throw new SyMException(1002, "Exception while getting FSP details", ex);
        }
    }

    /**
     * Flattens a DataObject into a Hashtable keyed Table.COLUMN from the first row of each table
     * only, e.g. the NAME of the Resource row becomes Resource.NAME. Time columns are formatted,
     * flag columns become localised yes or no, GPO_STATUS becomes a translated description, and
     * everything else is copied with null shown as --, since a Hashtable cannot hold null.
     * DataAccessException becomes SyMException 1001, a SyMException is rethrown as is and anything
     * else becomes 1002.
     */
    private static Hashtable getHashtableFromDO(DataObject dataObject) throws SyMException {
        try {
            Hashtable doHash = new Hashtable();
            List tableList = dataObject.getTableNames();
            for (int i = 0; i < tableList.size(); i++) {
                String tableName = (String) tableList.get(i);
                String hashkey = tableName + ".";
                Row row = dataObject.getFirstRow(tableName);
                List columnList = row.getColumns();
                for (int j = 0; j < columnList.size(); j++) {
                    String columnName = (String) columnList.get(j);
                    // These time columns must hold non-null Long values, which Utils.getEventTime
                    // formats; an ACCOUNT_EXPIRY_DATE of -1 shows the never-expire message
                    // instead.
                    if (columnName.equals("CREATION_TIME") || columnName.equals("MODIFIED_TIME") || columnName.equals("LAST_LOGON") || columnName.equals("DHCP_EXPIRED") || columnName.equals("DHCP_LEASE_OBTAINED") || columnName.equals("LOCKOUT_TIME") || columnName.equals("BAD_PWD_TIME") || columnName.equals("PWD_LAST_SET_DATE") || columnName.equals("ACCOUNT_EXPIRY_DATE")) {
                        long value = (Long) row.get(columnName);
                        String lastLogin = Utils.getEventTime(value);
                        if (value == -1 && columnName.equals("ACCOUNT_EXPIRY_DATE")) {
                            lastLogin = I18N.getMsg("dc.rep.userreport.never_expire");
                        }
                        if (lastLogin != null) {
                            // A formatted time equal to this fixed string is shown as the
                            // not-logged-in message for LAST_LOGON and as -- for every other time
                            // column.
                            if (lastLogin.equals("Jan 01,1970 05:30:00 AM")) {
                                if (columnName.equals("LAST_LOGON")) {
                                    lastLogin = I18N.getMsg("dc.rep.userreport.user_not_login_yet");
                                } else {
                                    lastLogin = "--";
                                }
                            }
                        }
                        String key = hashkey + columnName;
                        
                        doHash.put(key, lastLogin);
                    } else if (columnName.equals("IS_LOCKED") || columnName.equals("IS_DISABLED") || columnName.equals("IS_PWD_REQUIRED") || columnName.equals("IS_PWD_NEVER_EXPIRES") || columnName.equals("IS_PWD_EXPIRED") || columnName.equals("IS_PWD_CANT_CHANGE") || columnName.equals("IS_DIALIN")) {
                        boolean value = (Boolean) row.get(columnName);
                        String key = hashkey + columnName;
                        if (value) {
                            doHash.put(key, I18N.getMsg("dc.common.YES"));
                        } else {
                            doHash.put(key, I18N.getMsg("dc.common.NO"));
                        }
                    } else if (columnName.equals("GPO_STATUS")) {
                        String key = hashkey + columnName;
                        doHash.put(key, I18N.getMsg(getGPOStatus((Integer) row.get(columnName))));
                    } else {
                        Object obj = row.get(columnName);
                        String key = hashkey + columnName;
                        if (obj != null) {
                            doHash.put(key, obj);
                        } else {
                            doHash.put(key, "--");
                        }
                    }
                }
            }
            if(dataObject.containsTable("ADUser")) {
                String isPswdNeverExpire = (String) doHash.get("IS_PWD_NEVER_EXPIRES");
                if(isPswdNeverExpire != null && !isPswdNeverExpire.equals("") && isPswdNeverExpire.equals("Yes")) {
                    doHash.put("ADUser.DAYS_TO_PWD_EXPIRE", "--");
                }
            }
            return doHash;
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while creating hash from dataObject...", exp);
            throw new SyMException(1001, exp);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while creating hash from dataObject...", exp);
            throw exp;
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while creating hash from dataObject...", exp);
            throw new SyMException(1002, exp);
        }
    }

    /**
     * Without a domain, aggregates the container that reportConst selects across all domains
     * through getAllContainerDetails; with a domain, finds that domain's container with
     * getResourceID and returns its details as report 18, which adds child counts. When no
     * container matches, getDetailsAsHash gets null and the result is empty. Failures are logged
     * and return the hash built so far.
     */
    public static Hashtable getContainerDetailsHash(int reportConst, String domainName) {
        Hashtable objectHash = new Hashtable();
        try {
            out.log(Level.FINEST, "Inside getContainerDetailsHash method, reportConst :" + reportConst);
            int resourceType = 9;
            if (domainName == null || (domainName != null && domainName.equals(""))) {
                objectHash = getAllContainerDetails(reportConst, objectHash);
            } else {
                Long resourceID = getResourceID(reportConst, domainName);
                objectHash = SYMReportUtil.getDetailsAsHash(resourceID, 18);
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting computer details...", ex);
        }
        return objectHash;
    }

    /**
     * Loads the member relations of the type 9 resource whose name reportConst picks: 800 and 801
     * select Users, 802 Computers and 803 Builtin. type adds an inner join to ADUser, ADGroup or
     * ADComputer, so only members of that kind remain; any other type keeps all relations. The
     * name filter does not include the domain, so containers of that name in every domain are
     * matched. Persistence errors are logged and give null.
     */
    private static DataObject getBuiltInContainerMembersDO(int reportConst, String type) {
        DataObject resDO = null;
        try {
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));

            query.addJoin(new Join(baseTableName, "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ADResource", "ADContainer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // ADContainerRel is joined on PARENT_RESOURCE_ID, so its rows are those whose parent
            // is the container, and getCount counts them.
            query.addJoin(new Join("ADContainer", "ADContainerRel", new String[]{"RESOURCE_ID"}, new String[]{"PARENT_RESOURCE_ID"}, Join.INNER_JOIN));
            if (type.equals("Users")) {
                query.addJoin(new Join("ADContainerRel", "ADUser", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            }
            if (type.equals("Groups")) {
                query.addJoin(new Join("ADContainerRel", "ADGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            }
            if (type.equals("Computers")) {
                query.addJoin(new Join("ADContainerRel", "ADComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            }
            query.addSelectColumn(Column.getColumn(null, "*"));

            Column resCol = Column.getColumn("Resource", "RESOURCE_TYPE");
            Criteria criteria = new Criteria(resCol, new Integer(9), QueryConstants.EQUAL);
            Criteria crit = null;
            if (reportConst == 800 || reportConst == 801) {
                crit = new Criteria(Column.getColumn("Resource", "NAME"), "Users", QueryConstants.EQUAL);
            }
            if (reportConst == 803) {
                crit = new Criteria(Column.getColumn("Resource", "NAME"), "Builtin", QueryConstants.EQUAL);
            }
            if (reportConst == 802) {
                crit = new Criteria(Column.getColumn("Resource", "NAME"), "Computers", QueryConstants.EQUAL);
            }
            criteria = criteria.and(crit);
            query.setCriteria(criteria);
            resDO = SyMUtil.getPersistence().get(query);
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while getting builtin container count...", exp);
        }
        return resDO;
    }

    /**
     * Fills the container hash for the all-domains view: placeholder domain, time and location
     * values, a Resource.NAME chosen by reportConst, the member counts from
     * getContainerMemberCount, and empty FSP and OU entries that share one empty list. Constants
     * other than 800 to 803 leave Resource.NAME unset.
     */
    public static Hashtable getAllContainerDetails(int reportConst, Hashtable objectHash) throws SyMException {
        DataObject dataObject = null;
        objectHash.put("Resource.DOMAIN_NETBIOS_NAME", "All Domains");
        objectHash.put("ADResource.MODIFIED_TIME", "--");
        objectHash.put("ADResource.CREATION_TIME", "--");
        objectHash.put("ADContainer.LOCATION", "--");

        List members = new ArrayList();
        int userCount = 0;
        int compCount = 0;
        int groupCount = 0;

        if (reportConst == 800 || reportConst == 801) {
            objectHash.put("Resource.NAME", "Users");
        } else if (reportConst == 802) {
            objectHash.put("Resource.NAME", "Computers");
        } else if (reportConst == 803) {
            objectHash.put("Resource.NAME", "BuiltIn");
        }
        objectHash = getContainerMemberCount(objectHash, reportConst);

        objectHash.put("FSPs", members);
        objectHash.put("FSPsCount", 0);
        objectHash.put("OUs", members);
        objectHash.put("OUsCount", 0);

        return objectHash;
    }

    /**
     * Counts users, computers and groups under the selected containers with three queries and
     * stores each count with a list of that many placeholder hashtables, so list size and count
     * agree; Members holds the sum. With 3 users, 2 computers and 1 group, Members gets 6
     * placeholders and MembersCount 6.
     */
    private static Hashtable getContainerMemberCount(Hashtable objectHash, int reportConst) {
        DataObject dataObject = null;
        List members = new ArrayList();
        int userCount = 0;
        int compCount = 0;
        int groupCount = 0;

        dataObject = getBuiltInContainerMembersDO(reportConst, "Users");
        userCount = getCount(dataObject);
        for (int i = 0; i < userCount; i++) {
            Hashtable dummy = new Hashtable();
            dummy.put("aa", "bb");
            members.add(dummy);
        }
        objectHash.put("Users", members);
        objectHash.put("UsersCount", userCount);

        dataObject = getBuiltInContainerMembersDO(reportConst, "Computers");
        compCount = getCount(dataObject);
        members = new ArrayList();
        for (int i = 0; i < compCount; i++) {
            Hashtable dummy = new Hashtable();
            dummy.put("aa", "bb");
            members.add(dummy);
        }
        objectHash.put("Computers", members);
        objectHash.put("ComputersCount", compCount);

        dataObject = getBuiltInContainerMembersDO(reportConst, "Groups");
        groupCount = getCount(dataObject);
        members = new ArrayList();
        for (int i = 0; i < groupCount; i++) {
            Hashtable dummy = new Hashtable();
            dummy.put("aa", "bb");
            members.add(dummy);
        }
        objectHash.put("Groups", members);
        objectHash.put("GroupsCount", groupCount);

        int memberCount = userCount + compCount + groupCount;
        members = new ArrayList();
        for (int i = 0; i < memberCount; i++) {
            Hashtable dummy = new Hashtable();
            dummy.put("aa", "bb");
            members.add(dummy);
        }
        objectHash.put("Members", members);
        objectHash.put("MembersCount", memberCount);
        return objectHash;
    }

    /**
     * Counts the ADContainerRel rows of the loaded DataObject by walking its iterator; an empty
     * DataObject gives 0, and after a DataAccessException the count reached so far is returned.
     */
    private static int getCount(DataObject dataObject) {
        int count = 0;
        try {
            if (!dataObject.isEmpty()) {
                Iterator rows = dataObject.getRows("ADContainerRel");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    count++;
                }
            }
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while creating hash for builtin container details...", exp);
        }
        return count;
    }

    // Getting resource id depending on domain name and report constant
    public static Long getResourceID(int reportConst, String domainName) {
        // Filters type 9 resources by DOMAIN_NETBIOS_NAME and by the container name that
        // reportConst selects (800 and 801 Users, 802 Computers, 803 Builtin) and returns the
        // first RESOURCE_ID found, or null when none matches or the lookup fails.
        Long resid = null;
        Criteria crit1 = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(9), QueryConstants.EQUAL);
        Criteria crit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
        crit1 = crit1.and(crit);

        Criteria crit2 = null;
        if (reportConst == 800 || reportConst == 801) {
            crit2 = new Criteria(Column.getColumn("Resource", "NAME"), "Users", QueryConstants.EQUAL);
        }
        if (reportConst == 803) {
            crit2 = new Criteria(Column.getColumn("Resource", "NAME"), "Builtin", QueryConstants.EQUAL);
        }
        if (reportConst == 802) {
            crit2 = new Criteria(Column.getColumn("Resource", "NAME"), "Computers", QueryConstants.EQUAL);
        }
        crit1 = crit1.and(crit2);

        try {
            DataObject dataObject = SyMUtil.getPersistence().get("Resource", crit1);
            out.log(Level.FINEST, "Inside getResourceID method..,\nDataObject : " + dataObject);

            if (!dataObject.isEmpty()) {
                resid = (Long) dataObject.getFirstValue("Resource", "RESOURCE_ID");
            }
        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Caught exception while getting resource id for container", ex);
        } catch (Exception ex2) {
            out.log(Level.SEVERE, "Caught exception while getting resource id for container ", ex2);
        }

        return resid;
    }

    /**
     * Stores the domains available to the logged-in user in the session as domainList, with
     * domainListSize 0 when the list is null. reportCategory, when present, must be an integer
     * string or parseInt throws.
     */
    public static void setDomainList(HttpServletRequest request) throws SyMException {
        int reportCateg = 0;
        String reportCategory = request.getParameter("reportCategory");
        if (reportCategory != null) {
            reportCateg = Integer.parseInt(reportCategory);
        }
        Long loginID = SYMClientUtil.getLoginId(request);
        List domainList = DCCoreUserHandler.getLoginBasedDomains(loginID);
        int domainListSize = 0;
        if (domainList != null) {
            domainListSize = domainList.size();
        }
        request.getSession().setAttribute("domainListSize", domainListSize);
        request.getSession().setAttribute("domainList", domainList);
    }

    /**
     * Puts the AD managed domain names into request attributes, unlike setDomainList which uses
     * the session, so this list lasts only for the current request while a session value set by
     * setDomainList can remain.
     */
    public static void setADDomainList(HttpServletRequest request) throws SyMException {
        List domainList = null;
        domainList = SoMADUtil.getInstance().getADManagedDomainNames();
        int domainListSize = 0;
        if (domainList != null) {
            domainListSize = domainList.size();
        }
        request.setAttribute("domainListSize", domainListSize);

        request.setAttribute("domainList", domainList);
    }

    /**
     * Reads RESOURCE_ID from the request, which must be a numeric string, and when an ADDomainInfo
     * row exists copies PDC_NAME and six counts into request attributes as strings, logging each.
     * All six count columns must be non-null or toString throws. No attributes are set when the
     * row is missing.
     */
    public static void getDomainInfo(HttpServletRequest request) throws Exception {
        String primaryDc;
        Long resourceID = new Long(request.getParameter("RESOURCE_ID"));
        Row domainInfo = getADDomainInfoRow(resourceID);
        out.log(Level.FINEST, "Domain information row :" + domainInfo);
        if (domainInfo != null) {
            Integer container;
            primaryDc = (String) domainInfo.get("PDC_NAME");
            request.setAttribute("primaryDc", primaryDc);
            out.log(Level.INFO, "Primary Domain Controller :" + primaryDc);
            container = (Integer) domainInfo.get("OU_COUNT");
            request.setAttribute("containerCount", container.toString());
            out.log(Level.INFO, "No. of Organizational Units :" + container);
            container = (Integer) domainInfo.get("COMPUTER_COUNT");
            request.setAttribute("computerCount", container.toString());
            out.log(Level.INFO, "No. of Computers :" + container);
            container = (Integer) domainInfo.get("USER_COUNT");
            request.setAttribute("ADUserCount", container.toString());
            out.log(Level.INFO, "No. of Users :" + container);
            container = (Integer) domainInfo.get("PRINTER_COUNT");
            request.setAttribute("printerCount", container.toString());
            out.log(Level.INFO, "No. of Printers :" + container);
            container = (Integer) domainInfo.get("GROUP_COUNT");
            request.setAttribute("groupCount", container.toString());
            out.log(Level.INFO, "No. of Groups :" + container);
            container = (Integer) domainInfo.get("GPO_COUNT");
            request.setAttribute("gpoCount", container.toString());
            out.log(Level.INFO, "No. of Gpos :" + container);
        }
    }

    /**
     * Returns the ADDomainInfo row from the resource details, or null when the details are empty
     * or the lookup fails.
     */
    private static Row getADDomainInfoRow(Long resourceID) {
        Row domainInfoRow = null;
        try {
            DataObject dataObject = ResourceDataProvider.getResourceDetails(resourceID);
            if (!dataObject.isEmpty()) {
                domainInfoRow = dataObject.getRow("ADDomainInfo");
            }

        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Caught exception while getting domain info", ex);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while creating hash from dataObject...", exp);
        }
        return domainInfoRow;
    }

    /**
     * Copies every property into the request's session under its own name, so the values outlive
     * the request; null or empty properties change nothing.
     */
    private static void convertPropertiesToRequestInfo(Properties properties, HttpServletRequest request) {
        String attrName = "";
        if (properties != null && properties.size() > 0) {
            Enumeration enume = properties.propertyNames();
            while (enume.hasMoreElements()) {
                attrName = (String) enume.nextElement();
                request.getSession().setAttribute(attrName, properties.getProperty(attrName));
            }
        }
    }

    /**
     * Returns DOMAIN_NETBIOS_NAME of the resource with this id, or null when it does not exist or
     * the query fails.
     */
    public static String getDomainName(Long resourceID) {
        String domainName = null;
        try {
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addSelectColumn(Column.getColumn(null, "*"));

            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), new Long(resourceID), QueryConstants.EQUAL);
            query.setCriteria(criteria);
            DataObject resDO = SyMUtil.getPersistence().get(query);
            if (!resDO.isEmpty()) {
                Row row = resDO.getFirstRow("Resource");
                domainName = (String) row.get("DOMAIN_NETBIOS_NAME");
            }
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while getting domain-netbios name...", exp);
        }
        return domainName;
    }

    /**
     * Collects at most five custom reports whose QUERY is empty, walking every list in the custom
     * report map in key order and keeping VIEWNAME, DISPLAYVIEWNAME and ACTIONURL. The inner loop
     * stops once five are held, while the outer loop still visits the remaining keys. The list
     * becomes CRLIST and its size is returned; after an exception CRLIST stays unset and the
     * number collected so far is returned.
     */
    public static int getCRCount(HttpServletRequest request) {
        LinkedHashMap list1 = null;
        ArrayList repList = null;
        Hashtable reports = null;
        String query = null;
        ArrayList crListValue = new ArrayList();

        try {
            list1 = getCRViewList(request);
            for (Iterator itr = list1.keySet().iterator(); itr.hasNext();) {
                repList = (ArrayList) list1.get(itr.next());
                for (int j = 0; j < repList.size() && crListValue.size() < 5; j++) {
                    reports = (Hashtable) repList.get(j);
                    query = (String) reports.get("QUERY");
                    Hashtable list = new Hashtable();
                    if (query.equalsIgnoreCase("")) {
                        out.log(Level.INFO, "Getting reportlist for custom report");
                        list.put("VIEWNAME", (String) reports.get("VIEWNAME"));
                        list.put("DISPLAYVIEWNAME", (String) reports.get("DISPLAYVIEWNAME"));
                        list.put("ACTIONURL", (String) reports.get("ACTIONURL"));
                        crListValue.add(list);
                    }
                }
            }
            request.setAttribute("CRLIST", crListValue);
        } catch (Exception e) {
            out.log(Level.WARNING, "Caught exception while getting ReportList For Query or custom report " +e);
        }
        return crListValue.size();
    }

    /**
     * Maps each report category id to the request attribute name that receives its view list in
     * getViewListForADReport; setViewListForADReport derives its category set from the same map.
     */
    public static Hashtable getReportNameList() {
        Hashtable reportName = new Hashtable();
        reportName.put(1, "USER_LIST");
        reportName.put(2, "COMPUTER_LIST");
        reportName.put(3, "GROUP_LIST");
        reportName.put(78, "GPO_LIST");
        reportName.put(6, "OU_LIST");
        reportName.put(10, "DOMAIN_LIST");
        reportName.put(179, "COMMON_USER_LOGON_TRACKING_LIST");
        reportName.put(79, "USER_LOGON_TRACKING_LIST");        
        reportName.put(12101, "POWER_TRACKING_LIST");
        reportName.put(200, "INVENTORY_LIST");
        reportName.put(40000, "MDM_LIST");
        reportName.put(1500, "USB_LIST");
        return reportName;
    }
    
    
    /**
     * Builds the category set from getReportNameList and, when it is non-empty, fills the view
     * list attributes through getViewListForADReport. Failures are logged at SEVERE and swallowed,
     * so a report page still renders without the lists.
     */
    public static void setViewListForADReport(HttpServletRequest request) throws SyMException{
        try {            
            Hashtable reportID = getReportNameList();  
            if(reportID != null && !reportID.isEmpty()){
                HashSet<Integer> categoryList = getReportCategoryList(reportID);
                if(categoryList != null && !categoryList.isEmpty()){
                    getViewListForADReport(categoryList,reportID,request);
                }                
            }
        } catch (Exception e) {
            out.log(Level.SEVERE,"Exception occurred while setting the report list..",e);
        }
    }
    
   /**
    * For each category, loads its sub-categories in ORDER_OF_DISPLAY order and, under each
    * translated sub-category name, a list of view hashtables holding every ViewParams column with
    * TITLE translated. One query fetches all categories and the loops then filter the loaded
    * DataObject in memory. Each category's map is stored as the request attribute named in
    * reportIDList. Sub-categories with no remaining views are left out. Every failure becomes
    * SyMException 1001.
    */
   public static void getViewListForADReport(HashSet<Integer> reportCategoryList, Hashtable reportIDList, HttpServletRequest request) throws SyMException {
        ArrayList<Integer> freeEdnList = DCReportsProductInvokerImpl.FREE_EDN_REPORTS;
        out.log(Level.INFO, "Free Edn List :" +freeEdnList.toString());
        // Record counts are read only when the IsADCountQueryDisabled parameter is missing or
        // false; any other value, such as true, turns them off.
        String isCountQueryDisabled = getReportParamter("IsADCountQueryDisabled");
        try {           
            Criteria criteria = null;
            if (reportCategoryList != null) {
                criteria = new Criteria(Column.getColumn("ReportCategory", "CATEGORY_ID"), reportCategoryList.toArray(), QueryConstants.IN);
            }
            SelectQuery query = getViewQuery(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject != null && !dataObject.isEmpty()) {
                boolean isFreeEdition =FreeEditionHandler.getInstance().isFreeEdition();
                for (Integer reportCategory : reportCategoryList) {
                    LinkedHashMap categoryHash = new LinkedHashMap();
                        Criteria reportCategoryCriteria = new Criteria(Column.getColumn("ReportSubCategory", "CATEGORY_ID"), reportCategory, QueryConstants.EQUAL);
                        // The sort fixes the order in which the filtered iterator returns
                        // sub-category rows, so they appear in ORDER_OF_DISPLAY order.
                        dataObject.sortRows("ReportSubCategory", new SortColumn[]{
                                    new SortColumn(Column.getColumn("ReportSubCategory", "ORDER_OF_DISPLAY"), true)
                                });
                        Iterator subCategoryItr = dataObject.getRows("ReportSubCategory", reportCategoryCriteria);
                        while (subCategoryItr.hasNext()) {
                            Row subCategoryRow = (Row) subCategoryItr.next();
                            String subCatName = (String) subCategoryRow.get("SUB_CATEGORY_NAME");
                            subCatName = I18N.getMsg(subCatName, new Object[0]);
                            Integer catID = (Integer) subCategoryRow.get("CATEGORY_ID");
                            Integer subCatId = (Integer) subCategoryRow.get("SUB_CATEGORY_ID");

                            Criteria viewParamsCriteria = new Criteria(Column.getColumn("ViewParams", "SUB_CATEGORY_ID"), subCatId, QueryConstants.EQUAL);
                            Iterator viewParamsItr = dataObject.getRows("ViewParams", viewParamsCriteria);

                            ArrayList list = new ArrayList();
                            while (viewParamsItr.hasNext()) {
                                Row row = (Row) viewParamsItr.next();
                                if (row != null) {
                                    Hashtable subCategoryHash = new Hashtable();
                                    List columns = row.getColumns();
                                    int noOfColumns = columns.size();
                                    for (int i = 0; i < noOfColumns; i++) {
                                        String columnName = (String) columns.get(i);
                                        Object columnValue = row.get(columnName);
                                        // TITLE is stored translated, but the 27-character test
                                        // uses the untranslated key, so TITLE_TO_DISPLAY follows
                                        // the key length; a 30-character key sets it even when its
                                        // translation is short.
                                        if (columnName.equals("TITLE")) {
                                            columnValue = I18N.getMsg((String) columnValue, new Object[0]);
                                            String title = (String) row.get(columnName);
                                            if (title.length() > 27) {
                                                subCategoryHash.put("TITLE_TO_DISPLAY", "true");
                                            }
                                        }
                                        subCategoryHash.put(columnName, columnValue);
                                    }
                                    subCategoryHash.put("REPORT_CATEGORY", catID);
                                    out.log(Level.FINE,"COUNT CRIT :"+subCategoryHash.get("VIEW_ID"));
                                    if (isCountQueryDisabled == null || isCountQueryDisabled.equalsIgnoreCase("false")) {
                                        // The count comes from the ViewSummary row already loaded
                                        // for the view; a missing or negative count leaves
                                        // RECORD_COUNT out.
                                        Criteria countCrit = new Criteria(Column.getColumn("ViewSummary", "VIEW_ID"), subCategoryHash.get("VIEW_ID"), QueryConstants.EQUAL);
                                        Integer recordCount = (Integer) dataObject.getValue("ViewSummary", "RECORD_COUNT", countCrit);
                                        // For category 2, users without the All_Managed_Computer
                                        // role get a count recomputed by ADReportsUtil instead of
                                        // the stored one.
                                        if(catID == 2){
                                            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                                            boolean isUserManageAllComputer= DMUserHandler.isUserInRole(loginID,"All_Managed_Computer");
                                            if(isUserManageAllComputer != true){
                                                recordCount = new ADReportsUtil().getRecordCount(subCategoryHash.get("VIEW_ID"));
                                            }
                                        }
                                        if (recordCount != null && recordCount >= 0) {
                                            subCategoryHash.put("RECORD_COUNT", recordCount);
                                            }
                                    }
                                    Integer viewID =(Integer) subCategoryHash.get("VIEW_ID");
                                    String showReport = "true";
                                    // In the free edition a view keeps its place but has
                                    // SHOW_REPORT false unless its id is in FREE_EDN_REPORTS.
                                    if(isFreeEdition && !freeEdnList.contains(viewID)){
                                        showReport = "false";
                                        }
                                    subCategoryHash.put("SHOW_REPORT", showReport);
                                    // In sub-category 1101, views 1133 and 1200 are dropped from
                                    // the list unless the request user has the role tested beside
                                    // each.
                                    if (subCatId == 1101) {
                                        if ((viewID.intValue() == 1133 &&
                                                !request.isUserInRole("PhbtSW_Epr") )|| (viewID.intValue() == 1200 &&
                                                !request.isUserInRole("SWMtr_Epr"))) {
                                            continue;
                                        }
                                    }
                                    list.add(subCategoryHash);
                                }
                            }
                            if(list.size()>0){
                                categoryHash.put(subCatName, list);
                          }
                      }
                        // The attribute name is looked up in reportIDList by category id, so every
                        // category in the set needs a name there.
                        String reportName=(String)reportIDList.get(reportCategory);
                        request.setAttribute(reportName, categoryHash);
                        out.log(Level.FINE,"Report category hash :\t"+reportName+"\tcategoryHash :"+categoryHash);
               }
           }            
        } catch (DataAccessException ex) {
            out.log(Level.INFO, "DataAccessException while getting the view list :", ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            out.log(Level.INFO, "Exception while getting the view list :", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Increments the usage counter for parameter only when the report can have data: a user logon
     * report with user logon enabled for the customer, or an AD report once AD is synced. Errors
     * are logged and never reach the caller.
     */
    public static void increementReportUsageCount(String parameter,Long customerID){
        try {
            if ((ADReportsUtil.isUserLogonReport(parameter) && UserLogonUtil.getInstance().isUserLogonEnabled(customerID))  || 
                    (ADReportsUtil.isADReport(parameter) && ADReportsUtil.isADSynced())) {
                increementParameterValue(parameter);
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception occurred while increementing the report usage count...", e);
        }
    }

    public static String getServerNATURL() {
        String serverNATURL = null;
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("DCServerNATInfo", (Criteria) null);
            if (dataObject != null && !dataObject.isEmpty()) {
                String protocolType = "https://";
                String serverName = (String) dataObject.getFirstRow("DCServerNATInfo").get("NAT_ADDRESS");
                String portNumber = dataObject.getFirstRow("DCServerNATInfo").get("NAT_HTTPS_PORT").toString();
                serverNATURL = protocolType + serverName + ":" + portNumber;
            }

        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting DC NAT Server Name...", ex);
        }
        return serverNATURL;
    }

    /**
     * JSON counterpart of getViewListForADReport for a single category: returns sub-category name
     * to JSONArray of view objects instead of setting request attributes. It applies the same
     * title translation, record count rule and free-edition flag, but does not sort
     * sub-categories, recompute counts per user or drop views by role. Failures become
     * SyMException 1001.
     */
    public static LinkedHashMap getReportDetailsByCategory(int categoryID) throws SyMException {
        List  freeEdnList = DCReportsProductInvokerImpl.FREE_EDN_REPORTS;
        out.log(Level.FINE, "Free Edn List :" +freeEdnList.toString());
        LinkedHashMap categoryHash = new LinkedHashMap();

        String isCountQueryDisabled = getReportParamter("IsADCountQueryDisabled");
        try {
            Criteria criteria = null;
            // The query is limited to categoryID, and the sub-category rows are then filtered on
            // the same CATEGORY_ID.
            criteria = new Criteria(Column.getColumn("ReportCategory", "CATEGORY_ID"), categoryID, QueryConstants.EQUAL);
            SelectQuery query = getViewQuery(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject != null && !dataObject.isEmpty()) {
                boolean isFreeEdition =FreeEditionHandler.getInstance().isFreeEdition();
                Criteria reportCategoryCriteria = new Criteria(Column.getColumn("ReportSubCategory", "CATEGORY_ID"), Integer.valueOf(categoryID), QueryConstants.EQUAL);
                Iterator subCategoryItr = dataObject.getRows("ReportSubCategory", reportCategoryCriteria);                
                while (subCategoryItr.hasNext()) {
                    Row subCategoryRow = (Row) subCategoryItr.next();
                    String subCatName = (String) subCategoryRow.get("SUB_CATEGORY_NAME");
                    subCatName = I18N.getMsg(subCatName, new Object[0]);
                    Integer catID = (Integer) subCategoryRow.get("CATEGORY_ID");
                    Integer subCatId = (Integer) subCategoryRow.get("SUB_CATEGORY_ID");

                    Criteria viewParamsCriteria = new Criteria(Column.getColumn("ViewParams", "SUB_CATEGORY_ID"), subCatId, QueryConstants.EQUAL);
                    Iterator viewParamsItr = dataObject.getRows("ViewParams", viewParamsCriteria);

                    JSONArray list = new JSONArray();
                    while (viewParamsItr.hasNext()) {
                        Row row = (Row) viewParamsItr.next();
                        if (row != null) {
                            JSONObject subCategoryHash = new JSONObject();
                            List columns = row.getColumns();
                            int noOfColumns = columns.size();
                            for (int i = 0; i < noOfColumns; i++) {
                                String columnName = (String) columns.get(i);
                                Object columnValue = row.get(columnName);
                                if (columnName.equals("TITLE")) {
                                    columnValue = I18N.getMsg((String) columnValue, new Object[0]);
                                    String title = (String) row.get(columnName);
                                    if (title.length() > 27) {
                                        subCategoryHash.put("TITLE_TO_DISPLAY", "true");
                                    }
                                }
                                subCategoryHash.put(columnName, columnValue);
                            }
                            subCategoryHash.put("REPORT_CATEGORY", catID);
                            if (isCountQueryDisabled == null || isCountQueryDisabled.equalsIgnoreCase("false")) {
                                Criteria countCrit = new Criteria(Column.getColumn("ViewSummary", "VIEW_ID"), subCategoryHash.get("VIEW_ID"), QueryConstants.EQUAL);
                                Integer recordCount = (Integer) dataObject.getValue("ViewSummary", "RECORD_COUNT", countCrit);
                                if (recordCount != null && recordCount >= 0) {
                                    subCategoryHash.put("RECORD_COUNT", recordCount);
                                }
                            }
                                Integer viewID =(Integer) subCategoryHash.get("VIEW_ID");
                                String showReport = "true";
                                if(isFreeEdition && !freeEdnList.contains(viewID)){
                                    showReport = "false";
                                }                                                
                            subCategoryHash.put("SHOW_REPORT", showReport);
                            list.add(subCategoryHash);
                        }
                    }
                        if(list.size()>0){
                        categoryHash.put(subCatName, list);
                      }
                }
            }
        } catch (DataAccessException ex) {
            out.log(Level.INFO, "DataAccessException while getting the view list :", ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            out.log(Level.INFO, "Exception while getting the view list :", ex);
            throw new SyMException(1001, ex);
        }
        return categoryHash;
    }

    /**
     * Returns the view parameters for viewID; outside SAS mode the DESCRIPTION value is passed
     * through the report API's updateDynamicValues and stored back. Replacing the value of an
     * existing key leaves the key set unchanged, so the loop over it is not disturbed.
     */
    public static Hashtable getViewParamHash(Integer viewID) throws SyMException {
        Hashtable viewParams = getViewParams(viewID);
        if(!CustomerInfoUtil.getInstance().isSAS()) {
            for (Object key : viewParams.keySet()) {
                if (key.equals("DESCRIPTION")) {
                    Object columnValue = viewParams.get("DESCRIPTION");
                    columnValue = DCApiFactoryProvider.getReportAPI().updateDynamicValues((String) columnValue);
                    viewParams.put(key, columnValue);
                }
            }
        }
        return viewParams;
    }

    /**
     * Persists the PowerStatusTracking setting as ENABLED or DISABLED in the customer parameters
     * and in the metadata, then regenerates the metadata. The previous state is read first so an
     * event is logged only on a real change; two calls with true log once. Any error is logged and
     * the remaining steps are skipped.
     */
    public static void togglePowerReport(boolean trackPowerStatus, String userName, Long customerId) {
        try {
            String mdParamName = "PowerStatusTracking";
            String mdParamValue = trackPowerStatus ? "ENABLED" : "DISABLED";
            String remarks = trackPowerStatus ? "dc.rep.powerreport.enabled" : "dc.rep.powerreport.disabled";
            int eventConstant = trackPowerStatus ? EventConstant.POWER_REPORT_ENABLED : EventConstant.POWER_REPORT_DISABLED;
            // Read before the update; read afterwards it would always equal trackPowerStatus and
            // no event would ever be logged.
            Boolean previousPowerReportState = isPowerReportEnabled(customerId);
            CustomerParamsHandler.getInstance().addOrUpdateParameter(mdParamName,mdParamValue,customerId);
            DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(mdParamName,mdParamValue,customerId);
            DCMetaDataUtil.getInstance().generateMetaData(customerId);
            if (previousPowerReportState != trackPowerStatus) {
                DCEventLogUtil.getInstance().addEvent(eventConstant, userName, null, remarks, "", true, customerId);
            }
        }catch(Exception ex) {
            out.log(Level.SEVERE,"Exception while updating PowerStatusTracking", ex);
        }
    }

    /**
     * A missing parameter counts as enabled, so a customer who never toggled the report has it on;
     * ENABLED in any letter case is on and any other value off. An error while reading returns
     * false.
     */
    public static boolean isPowerReportEnabled(Long customerId) {
        try {
            String powerReportStatus = CustomerParamsHandler.getInstance().getParameterValue("PowerStatusTracking", customerId);
            return (powerReportStatus == null || powerReportStatus.equalsIgnoreCase("ENABLED")) ? true : false;
        }catch(Exception ex) {
            return false;
        }
    }
    
    /**
     * True only when CRSaveViewDetails has a row with both this CRSAVEVIEW_ID and the current
     * user's id from the auth API; an empty result or an error gives false.
     */
    public static Boolean customReportBelongsToUser(Long crViewID, HttpServletRequest request) {
        Boolean crBelongsToUser = false;
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Criteria customCriteria = new Criteria(new Column("CRSaveViewDetails", "CRSAVEVIEW_ID"), crViewID, QueryConstants.EQUAL);
            Criteria userCriteria = new Criteria(new Column("CRSaveViewDetails", "USER_ID"), userID, QueryConstants.EQUAL);
            DataObject taskDO = SyMUtil.getPersistence().get("CRSaveViewDetails", customCriteria.and(userCriteria));
            if (taskDO == null || taskDO.isEmpty()) {
                return crBelongsToUser;
            } else {
                return true;
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Exception when checking Custom Report and User Relation " + e);
        }
        return crBelongsToUser;
    }
    
    /**
     * Returns the first CRSaveViewDetails row whose CRVIEWNAME equals viewName, read through
     * DataAccess directly, or null when the lookup throws.
     */
    public static Row getCRDetailsFromViewName(String viewName) {
        Row crViewRow = null;
        try {
            SelectQuery qu = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
            qu.addSelectColumn(Column.getColumn(null, "*"));
            Criteria cri = new Criteria(Column.getColumn("CRSaveViewDetails", "CRVIEWNAME"), viewName, QueryConstants.EQUAL);
            qu.setCriteria(cri);
            DataObject dobj = DataAccess.get(qu);
            crViewRow = dobj.getFirstRow("CRSaveViewDetails");            
        } catch (Exception e) {
            out.log(Level.INFO, "Exception when getting CRDetails from viewName " + e);
        }
        return crViewRow;
    }
    
    /**
     * Returns the VIEW_ID of the first ViewParams row with this VIEW_NAME, or null when none
     * exists or the lookup fails.
     */
    public static Integer getViewID(String viewName) {
        Integer viewID = null;
        try {
            Criteria viewCriteria = new Criteria(new Column("ViewParams", "VIEW_NAME"), viewName, QueryConstants.EQUAL);
            DataObject viewDO = (SyMUtil.getPersistence()).get("ViewParams", viewCriteria);
            if (viewDO != null && !viewDO.isEmpty()) {
                Row viewRow = viewDO.getFirstRow("ViewParams");
                viewID = (Integer) viewRow.get("VIEW_ID");
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Exception while getting ViewDetails for ViewName", e);
        }
        return viewID;
    }
}
