/*
 * Backs the admin screens for terms-of-use documents as a Struts dispatch action, where each
 * public method is one request handler. The page handlers (addOrModifyTerms, saveTermsDetails,
 * listMDMTerms) set the same tab and tree attributes and forward to a named view. The other
 * handlers write directly to the response (file bytes or short text) and return null. All terms
 * data goes through the MDMTermsHandler singleton, scoped by the customer ID taken from the
 * request. Every handler catches Exception and only logs it, so a failure still returns the usual
 * forward or null.
 */
package com.adventnet.sym.server.mdm.terms;

import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.mdm.server.deploy.MDMMetaDataUtil;
import com.me.mdm.webclient.formbean.FormBeanHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.JSONArray;
import org.json.JSONObject;

public class MDMTermsAction extends DispatchAction {

    /**
     * Public instance field writing to the shared "MDMLogger" logger; every handler logs its
     * caught exception here at SEVERE.
     */
    public Logger logger = Logger.getLogger("MDMLogger");

    /**
     * Prepares the add or edit form: when a termsID parameter is present the stored terms are
     * loaded for editing, otherwise a default name is proposed.
     */
    public ActionForward addOrModifyTerms(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            // The standalone MDM product places this page under the Admin tab; any other build
            // places it under the MDM tab. The same block is repeated in each page handler.
            if (DMApplicationHandler.isMdmProduct()) {
                request.setAttribute("selectedTab", "Admin");
                request.setAttribute("selectedTabKey", "dc.admin.common.ADMIN");
                request.setAttribute("selectedTabURL", "/adminPage.do?actionToCall=showAdminTab");
            } else {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            }
            request.setAttribute("selectedTreeElem", "termsofuse");

            // Copies every locale key and value into one JSON object and passes it to the page as
            // a string.
            Properties props = SyMUtil.getLocalesProperties();
            Enumeration e = props.propertyNames();
            JSONObject localesjson = new JSONObject();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                localesjson.put(key, props.getProperty(key));
            }
            request.setAttribute("LOCALES", localesjson.toString());

            if (request.getParameter("termsID") != null) {
                // Long.valueOf throws NumberFormatException on a non-numeric termsID; the catch
                // logs it and the view is still forwarded, with only the attributes set so far.
                Long termsID = Long.valueOf(request.getParameter("termsID"));
                JSONObject json = MDMTermsHandler.getInstance().getTermsDetails(termsID, MSPWebClientUtil.getCustomerID(request));
                // The handler's result holds the record under the key "0", which is read here and
                // written back after editing.
                JSONObject termsjson = (JSONObject) json.get("0");
                JSONArray docids = (JSONArray) termsjson.get("DOC_IDS");
                // Turns the document IDs from numbers into strings, e.g. [12, 15] becomes ["12",
                // "15"], and puts them back into the same record before it is serialised.
                List<String> docIDs = new ArrayList<String>(docids.length());
                for (int i = 0; i < docids.length(); i++) {
                    Long docid = docids.getLong(i);
                    docIDs.add(String.valueOf(docid));
                }
                termsjson.put("DOC_IDS", docIDs);
                 json.put("0", termsjson);
                request.setAttribute("editTerms", true);
                request.setAttribute("termsjson", json.toString());
            } else {
                request.setAttribute("editTerms", false);
                // Counts TermsOfUse rows with a null Criteria and adds one for the suggested name,
                // e.g. a count of 3 gives "MyTerms4".
                int termscount = DBUtil.getRecordActualCount("TermsOfUse", "TERMS_ID", (Criteria) null);
                request.setAttribute("termsName", "MyTerms" + String.valueOf(termscount + 1));
            }
        } catch (final Exception exp) {
            logger.log(Level.SEVERE, "Exception in addOrModifyTerms", exp);
        }
        return mapping.findForward("addOrModifyTerms");
    } 

    /**
     * Saves a new or edited terms record from the submitted form, logs an event on success, and
     * then renders the list page.
     */
    public ActionForward saveTermsDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        DynaActionForm dynaForm = (DynaActionForm) form;
        try {
            if (DMApplicationHandler.isMdmProduct()) {
                request.setAttribute("selectedTab", "Admin");
                request.setAttribute("selectedTabKey", "dc.admin.common.ADMIN");
                request.setAttribute("selectedTabURL", "/adminPage.do?actionToCall=showAdminTab");
            } else {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            }
            request.setAttribute("selectedTreeElem", "termsofuse");

            JSONObject json = FormBeanHandler.dynaFormToJSON(dynaForm, request);
            // For INPUT_TYPE 1 only, it works out which languages need an uploaded file read from
            // the request. Example: selected "en,fr,de", before edit "en,fr", edited "fr" gives
            // [de] after removing the earlier languages, then [de, fr] after adding the edited
            // ones.
            if (json.getInt("INPUT_TYPE") == 1) {
                String selectedLang = (String) json.get("TERMS_LANGUAGES");
                String editedLang = (String) json.get("EDITED_LANG");
                List<String> lang = new ArrayList<String>();
                lang.addAll(Arrays.asList(selectedLang.split(",")));
                // Drops empty and single-space tokens, such as those produced by a leading or
                // doubled comma, so they never become DOC_UPLOAD_ field names.
                lang.removeAll(Arrays.asList("", " "));
                List<String> editedLangList = new ArrayList<String>();
                editedLangList.addAll(Arrays.asList(editedLang.split(",")));
                editedLangList.removeAll(Arrays.asList("", " "));
                // When the key is absent, the default "" splits to a single empty token, so the
                // removeAll below removes no real language.
                String langBeforeEdit = json.optString("TERMS_LANGUAGES_BEFORE_EDIT", "");
                List<String> langBeforeEditList = new ArrayList<String>();
                langBeforeEditList.addAll(Arrays.asList(langBeforeEdit.split(",")));
                lang.removeAll(langBeforeEditList);
                lang.addAll(editedLangList);
                for (int i = 0; i < lang.size(); i++) {
                    if (!lang.get(i).trim().isEmpty()) {
                        // Each language's file comes from the form field DOC_UPLOAD_<lang> and is
                        // stored under that same key in the JSON passed to the handler.
                        FormFile file = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "DOC_UPLOAD_" + lang.get(i));
                        json.put("DOC_UPLOAD_" + lang.get(i), file);
                    }
                }
            } 
            json.put("CUSTOMER_ID", MSPWebClientUtil.getCustomerID(request));
            // Only a return value of 1 sets the success flags and writes the event log; any other
            // value goes straight to the list page with no message.
            int success = MDMTermsHandler.getInstance().savetermsDetails(json);
            if (success == 1) {
                String sEventLogRemarks = "";
                // A submitted TERMS_ID of -1 marks a new record, which selects the "added" flags
                // and remarks; any other ID is treated as a modification.
                if (json.getLong("TERMS_ID") == -1L) {
                    request.setAttribute("termsSavedSuccess", true);
                    request.setAttribute("termsname", json.getString("TERMS_NAME"));
                    sEventLogRemarks="mdm.terms.actionlog.added";
                } else {
                    request.setAttribute("termsmodifiedSuccess", true);
                    request.setAttribute("termsname", json.getString("TERMS_NAME"));
                    sEventLogRemarks="mdm.terms.actionlog.modified";
                }
                String applyterms = json.getString("APPLY_TERMS");
                String groupname = "";
                // APPLY_TERMS is matched case-insensitively against three fixed labels. Any other
                // value leaves groupname empty, so the remarks arguments end in a bare "@@@".
                if (applyterms.equalsIgnoreCase("All Devices")) {
                    groupname = I18N.getMsg("mdm.terms.all_managed");
                } else if (applyterms.equalsIgnoreCase("Corporate Devices")) {
                    groupname = I18N.getMsg("dc.mdm.device_mgmt.corporate_devices");
                } else if (applyterms.equalsIgnoreCase("Personal Devices")) {
                    groupname = I18N.getMsg("mdm.terms.personal");
                }
                // The "@@@" separator joins the terms name and the localized group, e.g.
                // "MyTerms4@@@" followed by the personal-devices label.
                String remarksArgs = json.getString("TERMS_NAME")+"@@@"+groupname;
                  // Event 2069 is recorded against the logged-in user and the request's customer,
                  // using the remarks key chosen above.
                  MDMEventLogHandler.getInstance().MDMEventLogEntry(2069,
                                                         null,
                                                         DMUserHandler.getDCUser(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()),
                                                         sEventLogRemarks,
                                                          remarksArgs,
                                                          MSPWebClientUtil.getCustomerID(request));
            }
        } catch (final Exception exp) {
            logger.log(Level.SEVERE, "Exception while adding terms details", exp);
        }
        // Runs even after an exception, so the user always lands on the list page; listMDMTerms
        // sets the tab attributes again.
        return listMDMTerms(mapping, form, request, response);
    } 

    /**
     * Loads all terms of the request's customer for the list view. Unlike addOrModifyTerms, it
     * stores the JSONObject itself rather than its string form.
     */
    public ActionForward listMDMTerms(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            if (DMApplicationHandler.isMdmProduct()) {
                request.setAttribute("selectedTab", "Admin");
                request.setAttribute("selectedTabKey", "dc.admin.common.ADMIN");
                request.setAttribute("selectedTabURL", "/adminPage.do?actionToCall=showAdminTab");
            } else {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            }
            request.setAttribute("selectedTreeElem", "termsofuse");
            JSONObject json = MDMTermsHandler.getInstance().getTerms(MSPWebClientUtil.getCustomerID(request));
            request.setAttribute("termsjson", json);
        } catch (final Exception exp) {
            logger.log(Level.SEVERE, "Exception while listing terms details", exp);
        }
        return mapping.findForward("listMDMTerms");
    }

    public ActionForward downloadFiles(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        BufferedOutputStream buffOut = null;
        try {
            // Any value of the "sample" parameter, even an empty one, serves the bundled sample
            // PDF instead of a stored document.
            if(request.getParameter("sample") != null){
                return  downloadSampleFile(mapping, form, request, response);
            }
            else{
                Long termsID = Long.valueOf(request.getParameter("termsID"));
            String lang = request.getParameter("lang");
            JSONObject json = MDMTermsHandler.getInstance().getTermsDetails(termsID , MSPWebClientUtil.getCustomerID(request));
            JSONObject termsjson = (JSONObject) json.get("0");
            JSONArray docPaths = (JSONArray) termsjson.get("DOC_PATHS");
            // LANGUAGES and DOC_PATHS are read as parallel lists, so a language's position in the
            // comma list picks its file path. An empty or unknown lang leaves the index at -1,
            // getString(-1) then throws, the catch logs it, and no bytes are written.
            int index = -1;
            if (!lang.equalsIgnoreCase("")) {
                ArrayList<String> languages = new ArrayList<String>(Arrays.asList(termsjson.getString("LANGUAGES").split(",")));
                index = languages.indexOf(lang);
            }
            response.setContentType("text/html");
            // The extension is the text after the last dot, e.g. ".../terms_en.pdf" gives "pdf"
            // and the file name TermsOfUse_en.pdf. The content type stays text/html for every
            // extension.
            String type = docPaths.getString(index).substring(docPaths.getString(index).lastIndexOf('.') + 1);
            response.setHeader("Content-Disposition", "attachment; filename=TermsOfUse_" + lang + "." + type);
            String path = docPaths.getString(index);
            buffOut = new BufferedOutputStream(response.getOutputStream());
            // In SAS mode the stored path's first character is dropped and its slashes become the
            // platform separator. Otherwise the path is appended to the client data parent
            // directory.
            if (CustomerInfoUtil.getInstance().isSAS()) {
                path = path.substring(1).replace('/', File.separatorChar);
            } else {
                path = MDMMetaDataUtil.getInstance().getClientDataParentDir() + path;
            }
            // The file is read whole into memory and written in one call before the flush.
            byte[] b = ApiFactoryProvider.getFileAccessAPI().readFileContentAsArray(path);
            buffOut.write(b);
            buffOut.flush();
            }
        } catch (final Exception exp) {
            logger.log(Level.SEVERE, "Exception while getting terms files", exp);
        } finally {
            // The stream is closed in finally so the response output is released on both success
            // and failure; buffOut is still null if the failure came before it was opened.
            try {
                if (buffOut != null) {
                    buffOut.close();
                }
            } catch (final Exception e) {
                logger.log(Level.SEVERE, "Exception while closing streams", e);
            }
        }
        // Returning null tells Struts the response has already been written and no view should be
        // forwarded.
        return null;
    }

    /**
     * Deletes one terms record and answers in plain text: the URI-encoded name of the removed
     * terms, or "remove_failed" when the handler returns an empty name.
     */
    public ActionForward removeTerms(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try{
            Long termsID = Long.valueOf(request.getParameter("termsID"));
            String termsname = MDMTermsHandler.getInstance().removeTerms(termsID, MSPWebClientUtil.getCustomerID(request));
            if(!termsname.equalsIgnoreCase("")){
                response.getWriter().write(MDMUtil.getInstance().encodeURIComponentEquivalent(termsname));
            }else{
                response.getWriter().write("remove_failed");
            }
        }catch (final Exception exp) {
            logger.log(Level.SEVERE, "Exception while remove terms", exp);
        } 
        return null;
    }

    /**
     * Streams the fixed file html/terms_sample.pdf under the client data parent directory as an
     * attachment named TermsOfUse_Sample.pdf.
     */
    public ActionForward downloadSampleFile(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response){
         BufferedOutputStream buffOut = null;
         try {
                response.setContentType("application/pdf");
                response.setHeader("Content-Disposition", "attachment; filename=TermsOfUse_Sample.pdf");
                String path = File.separatorChar + "html" + File.separatorChar + "terms_sample.pdf";
                String filepath = MDMMetaDataUtil.getInstance().getClientDataParentDir() + path;    
                buffOut = new BufferedOutputStream(response.getOutputStream());
                File file = new File(filepath);  
                byte[] b = Files.readAllBytes(file.toPath());
                buffOut.write(b);
                buffOut.flush();
            } catch (final Exception exp) {
                logger.log(Level.SEVERE, "Exception while download sample file", exp);
            } finally {
                try {
                    // Unlike downloadFiles there is no null check here, so when the stream was
                    // never opened the close call throws and the inner catch logs it.
                    buffOut.close();
                } catch (final Exception e) {
                    logger.log(Level.SEVERE, "Exception while closing streams", e);
                }
            }
         return null;
    }

    /**
     * Reports as plain text whether other terms already cover the chosen device group, so the page
     * can decide whether to save.
     */
    public ActionForward checkIfTermsExist(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
       try{
            Long termsID = Long.valueOf(request.getParameter("termsID"));
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // String.valueOf turns a missing APPLY_TERMS parameter into the text "null" rather
            // than a null reference.
            String applyfor = String.valueOf(request.getParameter("APPLY_TERMS"));
            JSONObject json = MDMTermsHandler.getInstance().checkIfTermsExistForOwnedBy(termsID,applyfor,customerId);
            int success = json.getInt("success");
            // A success of -1 means a conflict. The exists codes 3, 2 and 1 map to the
            // all-managed, personal and corporate labels, giving e.g.
            // "termsalreadyexists,<label>"; any other code writes an empty response.
            if (success == -1) {
                int exists = json.getInt("exists");
                if (exists == 3) {
                    response.getWriter().write("termsalreadyexists,"+I18N.getMsg("mdm.terms.all_managed"));
                }else if(exists == 2){
                    response.getWriter().write("termsalreadyexists,"+I18N.getMsg("mdm.terms.personal"));
                }else if(exists == 1){
                    response.getWriter().write("termsalreadyexists,"+I18N.getMsg("dc.mdm.device_mgmt.corporate_devices"));
                }
            }else{
                // Any success value other than -1 tells the page to go ahead with saving.
                response.getWriter().write("save");
            }
        }catch (final Exception exp) {
            logger.log(Level.SEVERE, "Exception while checking if terms exist for owned by", exp);
        } 
        return null;
    }
}
