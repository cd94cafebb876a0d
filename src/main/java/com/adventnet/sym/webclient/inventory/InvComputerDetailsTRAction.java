/*
 * Builds the filter for an inventory report query from HTTP request parameters, then hands the
 * query to the parent retriever. setCriteria finds a resource id and builds an AND chain of
 * equality filters for the computer, usage, installing user, access type, software type and
 * category. For the USB usage view it also adds device, manufacturer and time-range filters, then
 * stores the chain on the query. A separate block for the InvUserSpecificSW view builds its own
 * chain from a software id and from domain, custom-group and architecture filters. When nothing
 * throws, setSoftwareFamilyCriteria runs last and adds a family filter for two views; the parent's
 * setCriteria runs after the try in every case.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.webclient.common.DCDurationFilter;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvComputerDetailsTRAction extends DCViewRetrieverAction {

    /**
     * Static, so every instance shares one logger, named by the fully qualified class name.
     */
    static String className = InvComputerDetailsTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    /**
     * Order matters here. The parameter filters are stored on the query before
     * setSoftwareFamilyCriteria reads them back, and super.setCriteria runs last so the parent
     * sees the finished criteria. Any exception, such as a NumberFormatException from a
     * non-numeric parameter, is logged and skips the remaining steps, but the parent call still
     * happens.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        logger.log(Level.FINE, "Inventory Management : Entered into InvComputerDetailsTRAction.setCriteria()");

        try {
            HttpServletRequest request = viewCtx.getRequest();
            String viewName = viewCtx.getUniqueId();
            // The resource id comes from RESOURCE_ID, or from resourceID on the InvSWDetailslive
            // view even when that is absent; resID is the fallback whenever the chosen value is
            // null. Example: on InvSWDetailslive with RESOURCE_ID=5, no resourceID and resID=7,
            // the id is 7.
            String resource = request.getParameter("RESOURCE_ID");

            if (viewName.equals("InvSWDetailslive")) {
                resource = request.getParameter("resourceID");
            }

            if (resource == null) {
                resource = request.getParameter("resID");
            }

            // With no resource parameter at all, this whole block is skipped and none of these
            // filters are applied.
            if (resource != null) {
                long resourceID = Long.parseLong(resource);
                Column col = null;

                // The USB usage view filters on the Resource table's id; every other view filters
                // installed software by computer id.
                if (viewName.equalsIgnoreCase("InvUSBUsageView")) {
                    col = Column.getColumn("Resource", "RESOURCE_ID");
                } else {
                    col = Column.getColumn("InvSWInstalled", "COMPUTER_ID");
                }
                Criteria criteria = new Criteria(col, resourceID, QueryConstants.EQUAL);

                String usage = request.getParameter("usage");
                // Here and in the checks below, the literal all means no filter. Any other value
                // must parse as a number, or the exception aborts the rest of the criteria.
                if (usage != null && !("all".equals(usage))) {
                    int swUsageID = Integer.parseInt(usage);
                    Criteria usageCrit = new Criteria(Column.getColumn("InvSWInstalled", "SW_USAGE_ID"), swUsageID, QueryConstants.EQUAL);
                    criteria = criteria.and(usageCrit);
                }

                //to get installed soft to a user
                String installedUser = request.getParameter("installedUser");
                if (installedUser != null && !installedUser.equalsIgnoreCase("all")) {
                    logger.log(Level.INFO, "check if filter is for system or users");
                    long userComponentID = Long.parseLong(installedUser);
                    // The value -1 does not pick one user. Instead it excludes rows whose
                    // InvSWInstalled.COMPONENT_ID appears among the SW_INSTALLED_ID values stored
                    // in InvSWInstalledToUserRel, which are read from the database each time this
                    // branch runs.
                    if (userComponentID != -1) {
                        Criteria userComponent = new Criteria(Column.getColumn("InvSWInstalledToUserRel", "USER_COMPONENT_ID"), userComponentID, QueryConstants.EQUAL);
                        criteria = criteria.and(userComponent);
                    } else {
                        List idList = InvDBUtil.getColumnValuesAsList("InvSWInstalledToUserRel", "SW_INSTALLED_ID");
                        Criteria anotherCriteria = new Criteria(Column.getColumn("InvSWInstalled", "COMPONENT_ID"), idList.toArray(), QueryConstants.NOT_IN);
                        criteria = criteria.and(anotherCriteria);
                    }
                }

                // The shared helper takes the chain built so far and returns the chain that the
                // following steps keep extending.
                criteria = InvReportsUtil.getInstance().getSoftwareCriteria(request, criteria);

                // These two views also get DISTINCT rows and read the architecture from
                // osArchitecture; the InvUserSpecificSW block reads it from architecture instead.
                if (viewName.equalsIgnoreCase("InvSWDetails") || viewName.equalsIgnoreCase("InvMetroAppDetails")) {
                    selectQuery.setDistinct(true);
                    String architecture = request.getParameter("osArchitecture");
                    if (architecture != null && !("all".equals(architecture))) {
                        Criteria swArchitectureCrit = new Criteria(Column.getColumn("InvSWExtn", "ARCHITECTURE"), architecture, QueryConstants.EQUAL, false);
                        criteria = criteria.and(swArchitectureCrit);
                    }
                }

                String accessTypeStr = request.getParameter("accessType");
                Boolean isScheduleReport = false;
                // Boolean.parseBoolean is true only for the text true in any case, so a missing or
                // different value counts as not scheduled, and the access-type filter is then
                // considered.
                isScheduleReport = Boolean.parseBoolean(request.getParameter("isScheduledReport"));
                if (isScheduleReport == null || isScheduleReport == false) {
                    logger.log(Level.INFO, "Inventory Management : Access type is to be added:{0}", accessTypeStr);
                    if (accessTypeStr != null && !("all".equals(accessTypeStr))) {
                        int accessType = Integer.parseInt(accessTypeStr);
                        Criteria accessTypeCrit = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), new Integer(accessType), QueryConstants.EQUAL);
                        criteria = criteria.and(accessTypeCrit);
                    }
                }

                // The software type is read from swType for InvSWDetails and InvMetroAppDetails
                // and from type for every other view. These view comparisons are exact-case.
                String type = (!"InvSWDetails".equals(viewName) && !"InvMetroAppDetails".equals(viewName)) ? request.getParameter("type") : request.getParameter("swType");
                if (type != null && !("all".equals(type))) {
                    int swType = Integer.parseInt(type);
                    // Type 3 on the exact InvSWDetails view does not filter SW_TYPE. It requires a
                    // non-null licence link in InvSWLicToResourceRel for the same resource.
                    // Example: swType=3 with resource 5 gives LICENSE_DETAILS_ID != null AND
                    // RESOURCE_ID = 5, while swType=3 on InvMetroAppDetails gives SW_TYPE = 3.
                    if (swType == 3 && "InvSWDetails".equals(viewName)) {
                        Criteria swTypeCrit = new Criteria(Column.getColumn("InvSWLicToResourceRel", "LICENSE_DETAILS_ID"), null, QueryConstants.NOT_EQUAL).and(new Criteria(Column.getColumn("InvSWLicToResourceRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
                        criteria = criteria.and(swTypeCrit);
                    } else {
                        Criteria swTypeCrit = new Criteria(Column.getColumn("InvSW", "SW_TYPE"), new Integer(swType), QueryConstants.EQUAL);
                        criteria = criteria.and(swTypeCrit);
                    }
                }

                String swCategoryStr = request.getParameter("category");
                if (swCategoryStr != null && !("all".equals(swCategoryStr))) {
                    Criteria categoryCrit = null;
                    // notAssigned matches rows whose category id is null; any other value except
                    // all is parsed as a Long id.
                    if ("notAssigned".equals(swCategoryStr)) {
                        categoryCrit = new Criteria(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"), null, QueryConstants.EQUAL);
                    } else {
                        Long categoryID = new Long(swCategoryStr);
                        categoryCrit = new Criteria(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"), categoryID, QueryConstants.EQUAL);
                    }
                    criteria = criteria.and(categoryCrit);
                }

                if (viewName.equalsIgnoreCase("InvUSBUsageView")) {
                    String deviceType = request.getParameter("deviceFilter");
                    if (deviceType != null && !("all".equals(deviceType))) {
                        Criteria deviceCrit = new Criteria(Column.getColumn("InvUSBDeviceTypes", "DEVICE_TYPE"), deviceType, QueryConstants.EQUAL);
                        criteria = criteria.and(deviceCrit);
                    }

                    String manuType = request.getParameter("MANUFACTURER_FILTER");
                    if (manuType != null && !("all".equals(manuType))) {
                        Criteria manufactCrit = new Criteria(Column.getColumn("InvUSBDeviceDetails", "DEVICE_MANUFACTURER"), manuType, QueryConstants.EQUAL);
                        criteria = criteria.and(manufactCrit);
                    }

                    DCDurationFilter durationFilter = new DCDurationFilter();
                    String preDefined = request.getParameter("preDefined");
                    String filterYear = request.getParameter("filterYear");
                    String fromDate = request.getParameter("fromDate");
                    String toDate = request.getParameter("toDate");

                    String filterDuration = null;

                    // Only one duration source is used, in this order of precedence: preDefined,
                    // then filterYear with filterMonth, then fromDate and toDate together. A
                    // preDefined of all adds no duration even if a year or dates are also sent. A
                    // year of all or allValue, or a year sent without a month, also adds none.
                    if (preDefined != null) {
                        if (!preDefined.equalsIgnoreCase("all")) {
                            filterDuration = durationFilter.lastSelectedValue(preDefined);
                        }
                    } else if (filterYear != null) {
                        if (!filterYear.equalsIgnoreCase("all") && !filterYear.equalsIgnoreCase("allValue")) {
                            String filterMonth = request.getParameter("filterMonth");
                            if (filterMonth != null) {
                                filterDuration = durationFilter.monthyear(Integer.parseInt(filterYear), Integer.parseInt(filterMonth));
                            }
                        }
                    } else if ((fromDate != null) && (toDate != null)) {
                        filterDuration = durationFilter.customDate(fromDate, toDate);
                    }

                    if (filterDuration != null) {
                        // The duration string is split on commas, and the pieces become the
                        // BETWEEN bounds on DEVICE_INSERTED_TIME.
                        String[] duration = filterDuration.split(",");
                        Criteria durationCriteria = new Criteria(Column.getColumn("InvUSBDeviceEvents", "DEVICE_INSERTED_TIME"), duration, QueryConstants.BETWEEN);
                        criteria = criteria.and(durationCriteria);
                    }

                }
                selectQuery.setCriteria(criteria);
                // The logged SQL shows the query at this point, before setSoftwareFamilyCriteria
                // adds its filter.
                logger.log(Level.INFO, "Inventory Management : Inventory Computer Details : Software report Query : " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
            }
            // This view starts a fresh chain from null. If a resource parameter was also sent,
            // both blocks run, and this block sets its criteria on the query afterwards.
            if (viewName.equalsIgnoreCase("InvUserSpecificSW")) {
                selectQuery.setDistinct(true);
                String swIDStr = request.getParameter("swID");
                Criteria criteria = null;
                // String.valueOf turns a missing parameter into the text null, so an absent swID
                // and the literal null both leave out the software-id filter.
                if (!("null".equalsIgnoreCase(String.valueOf(swIDStr)))) {
                    long swID = Long.parseLong(swIDStr);
                    criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
                }

                Criteria domainCrit = InvReportsUtil.getInstance().getDomainAndBranchCriteria(request);
                // Each optional piece is ANDed onto the chain when one exists, or becomes the
                // chain while it is still null, so a null is never passed to and().
                if (criteria != null && domainCrit != null) {
                    criteria = criteria.and(domainCrit);
                } else if (criteria == null && domainCrit != null) {
                    criteria = domainCrit;
                }

                Criteria cgCriteria = InvReportsUtil.getInstance().getCustomGroupCriteria(request);
                if (criteria != null && cgCriteria != null) {
                    criteria = criteria.and(cgCriteria);
                } else if (criteria == null && cgCriteria != null) {
                    criteria = cgCriteria;
                }

                criteria = InvReportsUtil.getInstance().getSoftwareCriteria(request, criteria);
                criteria = getSWArchitectureCriteria(request, criteria);

                // If every piece came back null, the query keeps whatever criteria it already had.
                if (criteria != null) {
                    selectQuery.setCriteria(criteria);
                }
            }
            setSoftwareFamilyCriteria(viewName, selectQuery);
            logger.log(Level.FINE, "Inventory Management : Finished Executing InvComputerDetailsTRAction.setCriteria()");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while setting criteria for inventory software detail report : ", ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }

    /**
     * Reads the criteria already on the query and ANDs a SW_FAMILY equality: 1 for InvSWDetails
     * and 3 for InvMetroAppDetails, with the view name matched ignoring case. For any other view
     * it writes the same criteria back unchanged.
     */
    private void setSoftwareFamilyCriteria(String viewName, SelectQuery selectQuery) {
        Criteria criteria = selectQuery.getCriteria();
        if ("InvSWDetails".equalsIgnoreCase(viewName)) {
            Criteria familyCri = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), Integer.valueOf(1), QueryConstants.EQUAL);
            if (criteria != null) {
                criteria = criteria.and(familyCri);
            } else {
                criteria = familyCri;
            }
        } else if ("InvMetroAppDetails".equalsIgnoreCase(viewName)) {
            Criteria familyCri = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), Integer.valueOf(3), QueryConstants.EQUAL);
            if (criteria != null) {
                criteria = criteria.and(familyCri);
            } else {
                criteria = familyCri;
            }
        }
        selectQuery.setCriteria(criteria);
    }

    /**
     * Reads the architecture parameter and ANDs the same four-argument architecture equality used
     * for osArchitecture, starting a new chain when the given one is null. When the parameter is
     * all or absent, the input is returned unchanged, null included.
     */
    private Criteria getSWArchitectureCriteria(HttpServletRequest request, Criteria criteria) throws Exception {
        String architecture = request.getParameter("architecture");
        if (architecture != null && !("all".equals(architecture))) {
            Criteria swArchitectureCrit = new Criteria(Column.getColumn("InvSWExtn", "ARCHITECTURE"), architecture, QueryConstants.EQUAL, false);
            if (criteria != null) {
                criteria = criteria.and(swArchitectureCrit);
            } else {
                criteria = swArchitectureCrit;
            }
        }
        return criteria;
    }
}
