package com.me.dconpremise.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.webclient.admin.DCCoreRebrandAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.webclient.admin.DMRebrandAction;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.admin.RebrandAction;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class DCRebrandAction extends RebrandAction {
  /*
   * Default brand text and agent icon path of the distribution.
   */

  public static String defaultBrandText;
  /**
   * Both static fields are reassigned by every constructor call, so they hold whatever the latest
   * instance set.
   */
  public static String defaultAgentIconPath;

  /**
   * Theme folder names under the client images directory. Logo saving passes an index into this
   * array, and resetting deletes rebranded-logo.gif from each folder.
   */
  private static final String[] THEMES = { "blue", "green", "sdp-blue", "dm-default" };

  public DCRebrandAction() {
    DCRebrandAction.defaultBrandText = DCLicenseHandler.getInstance().getProductName();
    DCRebrandAction.defaultAgentIconPath = "/images/rebrand.gif";
  }

  @Override
  public ActionForward showRebrandPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    logger.log(Level.INFO, "Enterd into Rebrand Action");
    // A 20-character alphanumeric salt from SecureRandom. A new one replaces the session copy on
    // every render, so only the most recently rendered form can pass the check.
    String salt = RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
    request.getSession().setAttribute("rebrandPageCsrfPreventionSalt", salt); 
    ActionForward forwardToReturn = super.showRebrandPage(mapping, form, request, response);
    (new DCCoreRebrandAction()).setAgentAttributes(request);
    return forwardToReturn;
  }

  public ActionForward saveAgentMSP(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    try {
        String csrfPreventionSaltFromSession = (String) request.getSession().getAttribute("rebrandPageCsrfPreventionSalt");
        String csrfPreventionSaltFromRequest = request.getParameter("rebrandPageCsrfPreventionSalt");
        // A missing salt on either side, or any difference, rejects the request with 403 before
        // anything is saved. An exception thrown inside this check is only logged, and processing
        // continues.
        if (csrfPreventionSaltFromSession == null || csrfPreventionSaltFromRequest == null || !csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)) {
            logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
            return null;
        }
    } catch (Exception e) {
        logger.log(Level.WARNING, "Problem while saving settings in RebrandAction :", e);
    }
    // B R A N D I N G
    DynaActionForm dynaForm = (DynaActionForm) form;
    boolean agentLogoRebranded = false;
    boolean agentCompanyRebranded = false;
    String customerId = request.getParameter("customerId");
    Long customerIdLong = null;
    try {
      FormFile agentLogo = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "AGENT_LOGO");
      String brandText = (String) dynaForm.get("BRAND_TEXT");
      // A blank or missing customerId parameter falls back to the current customer. A non-numeric
      // value throws NumberFormatException, which the outer catch logs, and no response text is
      // written.
      if ((customerId != null) && !customerId.trim().equalsIgnoreCase("")) {
        customerIdLong = Long.parseLong(customerId);
      } else {
        customerIdLong = CustomerInfoUtil.getInstance().getCustomerId();
      }
      // AGENT BRANDING
      if ((agentLogo != null) && !agentLogo.getFileName().equals("")) {
        agentLogoRebranded = (new DCCoreRebrandAction()).validateAndUploadAgentImage(agentLogo, customerIdLong, request);
        // On a failed upload, the status message set on the request is written as "error
        // <message>" and the brand text is left untouched.
        if (!agentLogoRebranded) {
          String result = "error " + request.getAttribute("STATUS_MSG");
          response.getWriter().println(result);
          return null;
        }
      }

      // AGENT NAME REBRANDING
      if (brandText != null) {
        String existingText = (new DCCoreRebrandAction()).getRebrandColumn("BRAND_TEXT", customerIdLong);
        // The text is written only when it differs from the stored value or the stored value is
        // the empty literal.
        if (((existingText) == ("")) || ((existingText != null) && !existingText.equals(brandText))) {
          agentCompanyRebranded = (new DCCoreRebrandAction()).updateRebrandColumn("BRAND_TEXT", brandText, customerIdLong);
          // The customer filter is switched off on this thread before regenerating the agent
          // settings XMLs for customerIdLong.
          CustomerInfoThreadLocal.setSkipCustomerFilter("true");
          new AgentSettingsUtil();
          AgentSettingsUtil.generateAgentSettingsXMLs(customerIdLong);
        }
      }
      // The event is logged only if the logo or the text actually changed. The success line below
      // is written in either case.
      if (agentCompanyRebranded || agentLogoRebranded) {
        DCEventLogUtil.getInstance().addEvent(121, SYMClientUtil.getCurrentlyLoggedInUserName(request), null, "dc.admin.rebranding.msp.agent", CustomerInfoUtil.getInstance().getCustomerName(customerIdLong), false, CustomerInfoUtil.getInstance().getCustomerId());
      }
      response.getWriter().println("success "+I18N.getMsg("dc.admin.rebranding.change_applied_successfully"));
    }
    catch (Exception ex) {
      logger.log(Level.SEVERE, "Exception in updating agent msp ", ex);
    }
    return null;
  }

  /**
   * Returns true if the logo or the home URL changed. Failures are reported through the RESULT and
   * STATUS_MSG request attributes rather than by throwing.
   */
  public boolean webconsoleRebrandingEnterPrise(ActionForm form, HttpServletRequest request) {
    logger.log(Level.INFO, "Save Webconsole Rebrandning Page #######");
    boolean webconsoleRebrandLogoChanged = false;
    boolean websiteRebrandingChanged = false;
    String failedMsg = "";

    try {
      failedMsg = I18N.getMsg("dc.admin.rebranding.apply_failed");
      DynaActionForm dynaForm = (DynaActionForm) form;
      FormFile dcLogo = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "DC_LOGO");
      String webUrl = ((String) dynaForm.get("HOME_URL")).trim();
      /*
       * Save ProductImage
       */

      if ((dcLogo != null) && !dcLogo.getFileName().equals("")) {
        logger.log(Level.INFO, "logoName ####### " + dcLogo.getFileName());
        boolean saveProdImg = true;

        // An invalid image stops here with false, so the home URL below is not updated in that
        // request.
        if (!DMRebrandAction.validateImage(dcLogo, request)) {
          return false;
        }

        for (int i = 0; i < THEMES.length; i++) {
          // saveProdImg keeps only the result of the call for the last theme index.
          saveProdImg = saveImageForEveryTheme(dcLogo, i);
        }

        if (saveProdImg) {
          updateRebrandProperties(dcLogo, request);
          webconsoleRebrandLogoChanged = true;
        }

        else {
          request.setAttribute("RESULT", "Failed");
          request.setAttribute("STATUS_MSG", I18N.getMsg("dc.admin.rebranding.failed_to_change_band_image"));
        }
      }

      // The URL update runs whether or not a logo was uploaded.
      websiteRebrandingChanged = updateUrlForRebrandedImage(webUrl, request);

    }

    catch (Exception e) {
      logger.log(Level.WARNING, "Problem while saving settings in RebrandAction :", e);
      request.setAttribute("STATUS_MSG", failedMsg);
      request.setAttribute("RESULT", "Failed");
    }
    logger.log(Level.INFO, "S A V E   R E B R A N D I N G  P A G E ####### END");
    return webconsoleRebrandLogoChanged || websiteRebrandingChanged;
  }

  /**
   * Returns true when the request must be rejected, that is when either salt is missing or they
   * differ. Callers send 403 on true.
   */
  public boolean checkOfrCSRF(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
	  String csrfPreventionSaltFromSession = (String) request.getSession().getAttribute("rebrandPageCsrfPreventionSalt");
	  String csrfPreventionSaltFromRequest = request.getParameter("rebrandPageCsrfPreventionSalt");
	  return csrfPreventionSaltFromSession == null || csrfPreventionSaltFromRequest == null || !csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest);
  }

  @Override
  public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try {
      if(checkOfrCSRF(mapping, form, request, response)) {
        logger.log(Level.INFO,"CSRF attack. Going to reject the request.");
        response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
        return null;
      }
      boolean webconsoleRebranding = webconsoleRebrandingEnterPrise(form, request);
      // Both parts run on every save, so a rejected logo does not stop the agent settings from
      // being applied.
      boolean agentRebranding = agentRebrandingEnterprise(form, request);

      if (webconsoleRebranding || agentRebranding) {
        String i18nKey = null;
        Object i18nArgument = null;
        if (webconsoleRebranding && agentRebranding) {
          i18nKey = "dc.admin.rebranding.enterprise.agent_webconsole";
        }
        else if (webconsoleRebranding) {
          i18nKey = "dc.admin.rebranding.enterprise.webconsole";
        }
        else {
          i18nKey = "dc.admin.rebranding.enterprise.agent";
        }
        // i18nArgument is always null here; the key alone tells which parts changed.
        DCEventLogUtil.getInstance().addEvent(121, SYMClientUtil.getCurrentlyLoggedInUserName(request), null, i18nKey, i18nArgument, false, CustomerInfoUtil.getInstance().getCustomerId());
      }
    } catch (Exception e) {
        logger.log(Level.WARNING, "Exception while rebranding ", e);
    }
    // The page is rendered again in every case except the 403, which also issues a fresh salt for
    // the next submit.
    return showRebrandPage(mapping, form, request, response);
  }

  public boolean agentRebrandingEnterprise(ActionForm form, HttpServletRequest request) {
    DynaActionForm dynaForm = (DynaActionForm) form;

    // B R A N D I N G
    boolean agentIconRebranding = false;
    boolean brandTextRebranding = false;
    Long customerIdLong = CustomerInfoUtil.getInstance().getCustomerId();
    String failedMsg = "";

    try {
      failedMsg = I18N.getMsg("dc.admin.rebranding.apply_failed");
      FormFile agentLogo = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "AGENT_LOGO");

      // AGENT BRANDING
      if ((agentLogo != null) && !agentLogo.getFileName().equals("")) {
        agentIconRebranding = (new DCCoreRebrandAction()).validateAndUploadAgentImage(agentLogo, customerIdLong, request);
      }

      // AGENT NAME REBRANDING
      String brandText = (String) dynaForm.get("BRAND_TEXT");

      if (brandText != null) {
        // Brand text is limited to 50 characters. Example: a 51-character text sets an Error
        // result and leaves the stored text unchanged, while 50 characters proceeds.
        if (brandText.length() > 50) {
          request.setAttribute("RESULT", "Error");
          request.setAttribute("STATUS_MSG", I18N.getMsg("dc.admin.rebranding.agent_icon_text_length"));
        }

        else {
          String existingText = (new DCCoreRebrandAction()).getRebrandColumn("BRAND_TEXT", customerIdLong);

          // A non-empty text replaces an empty stored value, and any text replaces a different
          // non-null stored value. An identical text causes no write and no XML regeneration.
          if (((!brandText.equals("")) && existingText.equals("")) || ((existingText != null) && !existingText.equals(brandText))) {
            brandTextRebranding = (new DCCoreRebrandAction()).updateRebrandColumn("BRAND_TEXT", brandText, customerIdLong);
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            new AgentSettingsUtil();
            AgentSettingsUtil.generateAgentSettingsXMLs(customerIdLong);
          }
        }
      }
    }

    catch (Exception ex) {
      logger.log(Level.WARNING, "Problem while saving settings in RebrandAction :", ex);
      request.setAttribute("STATUS_MSG", failedMsg);
      request.setAttribute("RESULT", "Failed");
    }

    return (agentIconRebranding || brandTextRebranding);
  }

  @Override
  public ActionForward editRebrand(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    ActionForward forwardToReturn = super.editRebrand(mapping, form, request, response);
    (new DCCoreRebrandAction()).setCustomerMap(request);
    return forwardToReturn;
  }

  public ActionForward resetRebrand(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try
    {
      // In demo mode nothing is reset and no response text is written.
      if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
      {
        int index = THEMES.length;
        SyMUtil.updateSyMParameter("IS_REBRANDED", "false");
        SyMUtil.deleteSyMParameter("HOME_URL");
        SyMUtil.deleteSyMParameter("COPYRIGHT_TEXT");
        // Only MSP setups have their communication details cleared, done by passing an empty map.
        if (com.me.dconpremise.server.admin.CustomerInfoUtil.getInstance().isMSP()) {
          DMRebrandAction.setRebrandCommDetails(new HashMap());
        }
        // index starts at THEMES.length (4), so the loop deletes the logo from THEMES[3] down to
        // THEMES[0], one file per theme.
        while (index > 0)
        {
          String file = DCMetaDataUtil.getInstance().getClientDataParentDir();
          file = file + File.separator + "images" + File.separator + 
            THEMES[(index - 1)] + File.separator + "rebranded-logo.gif";
          ApiFactoryProvider.getFileAccessAPI().deleteFile(file);
          index--;
        }
        // The servlet-context flag is reset too, so pages that read it see the default branding
        // without a restart.
        request.getServletContext().setAttribute("IS_REBRANDED", "false");
      
        response.getWriter().print(I18N.getMsg("dc.admin.reset.rebranding.webconsole"));
        DCEventLogUtil.getInstance().addEvent(121, 
          SYMClientUtil.getCurrentlyLoggedInUserName(request), null, 
          "dc.admin.reset.rebranding.webconsole", null, false);
      }
    }
    catch (Exception e)
    {
      logger.log(Level.WARNING, "Exception while resetting rebrand ", e);
    }
    return null;
  }

  public ActionForward resetAgentRebrand(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    return (new DCCoreRebrandAction()).resetAgentRebrand(mapping, form, request, response);
  }

  @SuppressWarnings("resource")
  @Override
  public ActionForward saveWebConsoleMSP(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    DynaActionForm dynaForm = (DynaActionForm) form;
    boolean webconsoleImageRebranded = false;
    boolean webconsoleWeblinkRebranded = false;
    boolean webconsoleCopyrightsRebranded = false;
    boolean status = true;
    // HOME_URL is read and trimmed before the try block, so a missing value throws out of this
    // method instead of being logged.
    String webUrl = ((String) dynaForm.get("HOME_URL")).trim(); // trim added to
    // eliminate
    // trailing and
    // leading spaces.
    try {
      if (checkOfrCSRF(mapping, form, request, response)) {
        logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
        response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
        return null;
      }
      FormFile dcLogo = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "DC_LOGO");
      /*
       * Save ProductImage
       */

      if ((dcLogo != null) && !dcLogo.getFileName().equals("")) {
        logger.log(Level.INFO, "logoName ####### " + dcLogo.getFileName());
        boolean saveProdImg = false;
        for (int i = 0; i < THEMES.length; i++) {
          // The image is validated again for each theme. saveProdImg ends as the result of the
          // last iteration and stays false if validation failed for that one.
          if (DMRebrandAction.validateImage(dcLogo, request)) {
            saveProdImg = saveImageForEveryTheme(dcLogo, i);
          }
        }
        if (saveProdImg) {
          updateRebrandProperties(dcLogo, request);
          webconsoleImageRebranded = true;
        } else {
          status = false;
        }
      }
      if (!status) {
        String result = "error " + request.getAttribute("STATUS_MSG");
        response.getWriter().println(result);
        return null;
      }
      String text = (String) dynaForm.get("COPYRIGHT_TEXT");
      logger.log(Level.INFO,"Copyright text ::{0} updated", new Object[]{text});
      webconsoleCopyrightsRebranded = updateCopyrights(text);

      webconsoleWeblinkRebranded = updateUrlForRebrandedImage(webUrl, request);

      // setRebrandCommDetails is the first operand so that it always runs. Placed after the flags,
      // the || short-circuit would skip it whenever any of them were true.
      if (DMRebrandAction.setRebrandCommDetails(dynaForm.getMap()) || webconsoleImageRebranded
          || webconsoleCopyrightsRebranded || webconsoleWeblinkRebranded) {
        DCEventLogUtil.getInstance().addEvent(121, SYMClientUtil.getCurrentlyLoggedInUserName(request), null,
            "dc.admin.rebranding.enterprise.webconsole", null, false);
        response.getWriter().println("success "+I18N.getMsg("dc.admin.rebranding.change_applied_successfully"));
      } else {
        response.getWriter().println(I18N.getMsg("dc.rc.rccontent.no_changes"));
      }

    } catch (Exception ex) {
      logger.log(Level.SEVERE, "Exception in updating the rebrand for web console msp", ex);
    }
    return null;
  }

  protected boolean updateCopyrights(String text) throws Exception {
    if ((text != null) && !text.equals("")) {
      String existingText = com.me.devicemanagement.framework.server.util.SyMUtil.getSyMParameter("COPYRIGHT_TEXT");
      if ((existingText != null) && (existingText.equals(text))) {
        return false;
      }
      com.me.devicemanagement.framework.server.util.SyMUtil.updateSyMParameter("COPYRIGHT_TEXT", text);
      logger.log(Level.INFO,"Text updated " + text);
      return true;
    }
    return false;
  }

}
