/*
 * Struts dispatch action behind the event-log settings screen and its module filters.
 * updateEventSettings saves the log-retention day count and records an audit event for the change,
 * while showEventSettings reads that stored value back into the request for the "eventSettings"
 * view. getEventModuleList and getSubModuleList query the EventCode table and return a pair of
 * parallel lists: distinct module (or sub-module) names, and their localized labels at the same
 * indexes. getEventModuleList gets its rows from getEventCodeDOForModuleCriteria, which joins the
 * three EventLogUtil criteria that are not null.
 */
package com.me.devicemanagement.framework.webclient.audit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class EventViewerAction extends DispatchAction {

    String className = EventViewerAction.class.getName();
    Logger log = Logger.getLogger(className);

    /**
     * Returns null on every path, so Struts treats the response as already handled and forwards
     * nowhere.
     */
    public ActionForward updateEventSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String noOfDays = request.getParameter("noOfDays");
            // A missing or empty "noOfDays" leaves the stored setting untouched and logs no event.
            if (noOfDays != null && !noOfDays.equals("")) {
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                // The parameter is stored before the event is added, so if the update throws, no
                // audit entry is written and the exception is only printed.
                SyMUtil.updateSyMParameter("maintain_event_log", noOfDays);
                // Logs event code 4001 with the message key "dm.event.history.change", using the
                // new day count as its argument and tagging it with the caller's login name and
                // customer id.
                DCEventLogUtil.getInstance().addEvent(4001, loginName, null, "dm.event.history.change", noOfDays, false, CustomerInfoUtil.getInstance().getCustomerId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ActionForward showEventSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String noOfDays = SyMUtil.getSyMParameter("maintain_event_log");
            request.setAttribute("noOfDays", noOfDays);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapping.findForward("eventSettings");
    }

    /**
     * Returns a two-element list: index 0 holds the distinct EVENT_MODULE names and index 1 holds
     * their translated labels. Rows for modules A, A, B yield [A, B] and two labels, each taken
     * from the first row seen for that module.
     */
    protected List getEventModuleList() {
        List moduleList = new ArrayList();
        List modulename = new ArrayList();
        List i18nModuleName = new ArrayList();
        Criteria licenseCrit = EventLogUtil.getInstance().getLicenseCriteriaForEventCode();
        Criteria desktopModuleCri = EventLogUtil.getInstance().getDesktopModuleCriteriaForEventCode();
        Criteria osdModuleCri = EventLogUtil.getInstance().getOSDModuleCriteriaForEventCode();
        // The result is null if the query failed; the dereference inside the try is then caught
        // and logged, and both inner lists come back empty.
        DataObject resultDO = this.getEventCodeDOForModuleCriteria(desktopModuleCri, licenseCrit, osdModuleCri);
        try {
            Iterator resRows = resultDO.getRows("EventCode");
            while (resRows.hasNext()) {
                Row resRow = (Row) resRows.next();
                String domainName = (String) resRow.get("EVENT_MODULE");
                if (!modulename.contains(domainName)) {
                    modulename.add(domainName);
                    String i18nName = (String) resRow.get("EVENT_MODULE_LABEL");
                    // Each label is added only when its module is new, which keeps the label list
                    // aligned index-for-index with the name list.
                    i18nModuleName.add(I18N.getMsg(i18nName, new Object[]{}));
                }
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Caught exception while exception while getting event module list", ex);
        }
        moduleList.add(modulename);
        moduleList.add(i18nModuleName);
        return moduleList;
    }

    /**
     * Looks only at rows of the given module whose CONTAIN_SUB_MODULE is true. If no row matches,
     * it returns a single empty list instead of the name/label pair, so callers must check the
     * size before reading index 1.
     */
    protected List getSubModuleList(String moduleName) throws DataAccessException {
        List subModuleList = new ArrayList();
        List subLableList = new ArrayList();
        List summary = new ArrayList();
        Criteria modCriteria = new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), moduleName, QueryConstants.EQUAL);
        Criteria subModCriteria = new Criteria(Column.getColumn("EventCode", "CONTAIN_SUB_MODULE"), Boolean.valueOf(true), QueryConstants.EQUAL);
        Criteria cri = modCriteria.and(subModCriteria);
        SelectQuery selectQuery = new SelectQueryImpl(new Table("EventCode"));
        selectQuery.setCriteria(cri);
        // All columns are selected because SUB_MODULE and SUB_MODULE_LABEL are read below.
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        DataObject resultDO = SyMUtil.getPersistence().get(selectQuery);
        if (resultDO.isEmpty()) {
            return subModuleList;
        }
        try {
            Iterator resRows = resultDO.getRows("EventCode");
            while (resRows.hasNext()) {
                Row resRow = (Row) resRows.next();
                String subModule = (String) resRow.get("SUB_MODULE");
                // Deduplicates sub-module names, keeping the label from the first row of each name
                // so the two lists stay aligned.
                if (!subModuleList.contains(subModule)) {
                    String subLable = (String) resRow.get("SUB_MODULE_LABEL");
                    subModuleList.add(subModule);
                    subLableList.add(I18N.getMsg(subLable, new Object[]{}));
                }
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Caught exception while exception while getting event sub module list", ex);
        }
        summary.add(subModuleList);
        summary.add(subLableList);
        return summary;
    }

    /**
     * Joins whichever criteria are not null with AND, in desktop, license, OSD order. For example,
     * a null desktop criterion with license L and OSD O gives L.and(O). Returns null if the query
     * throws.
     */
    private DataObject getEventCodeDOForModuleCriteria(Criteria desktopModuleCri, Criteria licenseCrit, Criteria osdModuleCri) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("EventCode"));
        Criteria crit = null;
        if (desktopModuleCri != null) {
            crit = desktopModuleCri;
        }
        if (licenseCrit != null) {
            if (crit != null) {
                crit = crit.and(licenseCrit);
            } else {
                crit = licenseCrit;
            }
        }
        if (osdModuleCri != null) {
            if (crit != null) {
                crit = crit.and(osdModuleCri);
            } else {
                crit = osdModuleCri;
            }
        }

        query.setCriteria(crit);
        Column event_ID_Column = Column.getColumn("EventCode", "EVENT_ID");
        Column event_Module_Column = Column.getColumn("EventCode", "EVENT_MODULE");
        Column event_module_lable = Column.getColumn("EventCode", "EVENT_MODULE_LABEL");
        query.addSelectColumn(event_ID_Column);
        query.addSelectColumn(event_Module_Column);
        query.addSelectColumn(event_module_lable);

        // Sorts ascending by module so the deduplicated module list comes out in module-name
        // order.
        SortColumn sortCol = new SortColumn(event_Module_Column, true);
        query.addSortColumn(sortCol);
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Caught exception while getting event module list ", ex);
        }
        return resultDO;
    }
}
