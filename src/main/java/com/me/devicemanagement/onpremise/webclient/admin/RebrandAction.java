package com.me.devicemanagement.onpremise.webclient.admin;

import com.me.devicemanagement.framework.webclient.admin.DMRebrandAction;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Rebranding of the web console: the logo (stored for each console theme as
 * images/&lt;theme&gt;/rebranded-logo.gif under the web application, which the reset deletes), the address the
 * logo links to (SyM parameter HOME_URL) and the copyright; products add the agent's branding.
 */
public class RebrandAction extends DMRebrandAction
{
    protected static Logger logger = Logger.getLogger(RebrandAction.class.getName());
    /**
     * The logo is written once per entry; a theme added here is written on every save.
     */
    private static final String[] THEMES = {"blue", "green", "sdp-blue", "dm-default"};
    /** The logo's file in each theme's images, the name the reset deletes. */
    private static final String LOGO_NAME = "rebranded-logo.gif";

    private static String webappDir()
    {
        return SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral";
    }

    /** Puts the present branding in the request and shows the page. */
    public ActionForward showRebrandPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        request.setAttribute("HOME_URL", SyMUtil.getSyMParameter("HOME_URL"));
        request.setAttribute("COPYRIGHT_TEXT", SyMUtil.getSyMParameter("COPYRIGHT_TEXT"));
        request.setAttribute("REBRANDED_LOGO", SyMUtil.getSyMParameter("REBRANDED_LOGO"));
        request.setAttribute("commDetails", getRebrandCommDetails());
        // Keeps the Admin tab selected in the console.
        request.getSession().setAttribute("selectedTab", "Admin");
        return mapping.findForward("rebrandPage");
    }

    public ActionForward editRebrand(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // Fills the same attributes as the view page but goes to the edit forward.
        showRebrandPage(mapping, form, request, response);
        return mapping.findForward("editRebrand");
    }

    /** Saves the logo (DC_LOGO) and link (HOME_URL) of the form. */
    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        saveWebConsoleBranding(form, request);
        // The page is built after saving so it shows the new values.
        return showRebrandPage(mapping, form, request, response);
    }

    public ActionForward saveWebConsoleMSP(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        saveWebConsoleBranding(form, request);
        // No forward, so nothing is rendered; the outcome stays only in the request attributes.
        return null;
    }

    private void saveWebConsoleBranding(ActionForm form, HttpServletRequest request)
    {
        try {
            org.apache.struts.action.DynaActionForm dyna = (org.apache.struts.action.DynaActionForm) form;
            FormFile logo = (FormFile) dyna.get("DC_LOGO");
            // An empty file name means no logo was chosen. The logo is written only after
            // validateImage accepts it.
            if (logo != null && !logo.getFileName().isEmpty() && validateImage(logo, request)) {
                boolean saved = true;
                for (int i = 0; i < THEMES.length; i++) {
                    // &= does not short-circuit, so every theme is tried even after a failure.
                    // Files already written stay, but REBRANDED_LOGO is recorded only when all
                    // themes succeed.
                    saved &= saveImageForEveryTheme(logo, i);
                }
                if (saved) {
                    updateRebrandProperties(logo, request);
                }
            }
            // The link is saved even when the logo was skipped or failed. A missing field becomes
            // the text "null", which the URL check rejects.
            updateUrlForRebrandedImage(String.valueOf(dyna.get("HOME_URL")).trim(), request);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Web console branding not saved", e);
            // Any exception, including a form that is not a DynaActionForm, reports Failed.
            request.setAttribute("RESULT", "Failed");
        }
    }

    /** Stores the logo for the theme of that index. */
    protected boolean saveImageForEveryTheme(FormFile logo, int themeIndex)
    {
        String dir = webappDir() + File.separator + "images" + File.separator + THEMES[themeIndex];
        // The mkdirs result is not checked; a folder that cannot be made shows up as a failed
        // save.
        new File(dir).mkdirs();
        return saveRebrandImage(logo, dir, LOGO_NAME);
    }

    /** Notes the new logo (SyM parameter REBRANDED_LOGO) and shows it in this session. */
    protected void updateRebrandProperties(FormFile logo, HttpServletRequest request)
    {
        // The name is fixed, so every save overwrites the same files and only one logo is kept.
        SyMUtil.updateSyMParameter("REBRANDED_LOGO", LOGO_NAME);
        request.getSession().setAttribute("rebrandedLogo", LOGO_NAME);
        request.setAttribute("RESULT", "Success");
    }

    /** Stores the address the logo links to; true when it changed. */
    protected boolean updateUrlForRebrandedImage(String url, HttpServletRequest request)
    {
        String current = SyMUtil.getSyMParameter("HOME_URL");
        // Empty or unchanged input keeps the stored link, so it cannot be cleared here.
        if (url == null || url.isEmpty() || url.equals(current)) {
            return false;
        }
        // Only absolute http or https addresses, scheme in any case, with no whitespace, quotes or
        // angle brackets; a value starting "ftp:" or holding a space is rejected.
        if (!url.matches("(?i)https?://[^\\s\"'<>]+")) {
            request.setAttribute("STATUS_MSG", "Invalid URL");
            return false;
        }
        SyMUtil.updateSyMParameter("HOME_URL", url);
        return true;
    }
}
