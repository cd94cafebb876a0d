/*
 * Base for the server settings page actions, which DispatchAction picks by method name. Each
 * product supplies how the common settings form is filled and saved, and how the collected
 * versions become display rows. This base marks the Admin tab and switches the silent update's
 * auto-approve. It also gathers the versions of the product, Java runtime, database, service
 * wrapper, web server, JSP, servlet API and Apache into one map, which the subclass's
 * getBuildVersionDetails turns into rows for the compVersions page.
 */
package com.me.devicemanagement.onpremise.webclient.admin;

import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateHandler;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * The general server settings page: each product fills and saves the common settings form;
 * this base shows the versions of the server's parts and turns the silent update's
 * auto-approve on or off.
 */
public abstract class ServerSettingsAction extends DispatchAction
{
    private static final Logger LOGGER = Logger.getLogger(ServerSettingsAction.class.getName());

    /**
     * Implemented by each product; it may throw, so any action calling it must handle failure.
     */
    protected abstract void setCommonServerSettingsDataInForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception;

    protected abstract void saveCommonServerSettingsData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception;

    /** Rows of (name key, version) the page lists, from the versions found. */
    protected abstract String[][] getBuildVersionDetails(HashMap serverVersionDetails, HttpServletRequest request);

    /**
     * The Admin tab is stored in the session and so stays selected on later pages, while the
     * serverSettings tree entry lasts for this request only.
     */
    protected void setAdminTab(HttpServletRequest request)
    {
        request.getSession().setAttribute("selectedTab", "Admin");
        request.setAttribute("selectedTreeElem", "serverSettings");
    }

    protected void setSilentUpdateSettings(Boolean autoApprove) throws Exception
    {
        // Boolean.TRUE.equals treats null as off, so a missing choice turns auto-approve off
        // instead of failing on unboxing. Turning it on goes through SilentUpdateHandler, while
        // turning it off only writes the SyM parameter.
        if (Boolean.TRUE.equals(autoApprove)) {
            new SilentUpdateHandler().enableAutoApprove();
        } else {
            SyMUtil.updateSyMParameter("SILENT_UPDATE_AUTO_APPROVE", "false");
        }
    }

    /** Puts the versions of the server's parts in the request ("versionsArr"). */
    public ActionForward showBuildVersionDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // The keys are the names getBuildVersionDetails reads; a property the product does not
        // define is stored as a null value under its key.
        HashMap<String, String> versions = new HashMap<String, String>();
        versions.put("dcServerVer", SyMUtil.getProductProperty("productversion"));
        versions.put("jreVer", System.getProperty("java.version"));
        Map db = DBUtil.getDBServerProperties();
        // String.valueOf turns a missing database property into the text "null", not a null value.
        versions.put("dbName", String.valueOf(db.get("db.product")));
        versions.put("dbVersion", String.valueOf(db.get("db.version")));
        versions.put("serviceWrapperVer", SyMUtil.getProductProperty("servicewrapperversion"));
        String serverInfo = getServlet().getServletContext().getServerInfo();
        versions.put("webServerVer", serverInfo);
        // When no JSP factory is registered, the JSP version is null instead of throwing.
        versions.put("jspVer", javax.servlet.jsp.JspFactory.getDefaultFactory() == null ? null : javax.servlet.jsp.JspFactory.getDefaultFactory().getEngineInfo().getSpecificationVersion());
        // Built as major.minor, so major 3 and minor 1 give "3.1".
        versions.put("servletVer", getServlet().getServletContext().getMajorVersion() + "." + getServlet().getServletContext().getMinorVersion());
        versions.put("apacheVer", SyMUtil.getProductProperty("apacheversion"));
        // A failing subclass only loses the versionsArr attribute; the page is still forwarded.
        try {
            request.setAttribute("versionsArr", getBuildVersionDetails(versions, request));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot list the versions", e);
        }
        return mapping.findForward("compVersions");
    }
}
