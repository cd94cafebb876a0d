/*
 * Serves the patch upload screens as a Struts dispatch action. uploadInfo loads the details for a
 * patch and language pair into request attributes and forwards to the uploadInfo view.
 * uploadRequired answers in JSON whether the patch is in the missing-upload list for one language.
 * processUploadData copies the posted file into the configured store directory, checks its
 * checksum, records the upload, starts a patch task and writes event-log entries. Each handler
 * catches every exception and only logs it, so a failure gives the forward or a partly written
 * response instead of an error.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.task.PatchTaskExecutor;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.json.JSONObject;

public class UploadPatchAction extends DispatchAction
{
    private static Logger logger = Logger.getLogger(UploadPatchAction.class.getName());

    public ActionForward uploadInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            // A missing or non-numeric PATCHID or LANGUAGEID throws here; the catch below logs it
            // and the page is still forwarded, without the attributes.
            Long patchId = Long.parseLong(request.getParameter("PATCHID"));
            Long languageId = Long.parseLong(request.getParameter("LANGUAGEID"));
            HashMap patchInfo = PatchUtil.getInstance().getPatchDetailsFromPatchAndLanguageId(patchId, languageId);
            request.setAttribute("language_id", languageId);
            request.setAttribute("patchInfo", patchInfo);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception in rendering uploadInfo page.", ex);
        }
        return mapping.findForward("uploadInfo");
    }

    public ActionForward uploadRequired(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            Long patchId = Long.parseLong(request.getParameter("PATCHID"));
            // The language id is parsed as an Integer, so the list passed on holds one Integer
            // element.
            Integer languageId = Integer.parseInt(request.getParameter("LANGUAGEID"));
            ArrayList languageList = new ArrayList();
            languageList.add(languageId);
            ArrayList patches = PatchUtil.getInstance().getMissingUploadPatch(languageList);
            JSONObject obj = new JSONObject();
            // contains compares with equals, so a match needs the returned list to hold a Long
            // equal to patchId.
            if(patches.contains(patchId))
            {
                obj.put("isRequired", true);
            }
            else{
                obj.put("isRequired", false);
            }
            response.setContentType("application/json");
            response.getWriter().write(obj.toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception in validating the if patch upload is required.", ex);
        }
        // Returning null tells Struts the response has already been written. If an exception is
        // thrown, nothing is written.
        return null;
    }

    public ActionForward processUploadData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            // The content type is set first, so even an exception path leaves a JSON-typed,
            // possibly empty, response.
            response.setContentType("application/json");
            DynaActionForm dynaForm = (DynaActionForm) form;
            Long patchId = (Long) dynaForm.get("PATCH_ID");
            String patchName = (String) dynaForm.get("NAME");
            // This unboxes the Integer form field; a null value throws NullPointerException, which
            // the outer catch logs.
            int languageId = (Integer) dynaForm.get("LANGUAGE_ID") ;
            logger.log(Level.INFO, "Initiated the upload patch for patchid-" + patchId + ", patchname-" + patchName +", languageid-"+languageId);
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            String remarkArgs = patchId + "@@@" + owner;
            // The initiated event is logged before the file is examined, so it is written even for
            // uploads that later fail.
            DCEventLogUtil.getInstance().addEvent(EventConstant.PATCH_UPLOAD_INITIATED, owner, null, "dc.patch.common.PATCH_UPLOAD_INITIATED", remarkArgs, true, customerID);
            // The stored name is the patch id and the submitted name joined by a dash, e.g. patch
            // 101 named a.msu becomes 101-a.msu.
            String fileName = patchId + "-" + patchName;
            FormFile patchFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "PATCH_FILE");
            String storePath = SyMUtil.getSyMParameter("storedir");
            // The && short-circuits, so the file is copied only when the name resolves inside
            // storePath. A name such as ../x resolves outside and yields false, then 405, with no
            // copy made.
            boolean storeFile = isInsideFolder(storePath, fileName) && new FileUploadUtil().copyFileToServer(patchFile.getInputStream(), fileName, storePath);
            JSONObject obj = new JSONObject();
            if (storeFile)
            {
                    
                String filePath = storePath + File.separator + fileName;
                // The checksum is computed on the stored copy at storePath/fileName, e.g.
                // /store/101-a.msu, not on the request stream.
                boolean checkSumValidation = EPMPatchUtil.getInstance().validateCheckSumForUploadPatch(patchId, languageId, filePath);
                if (checkSumValidation)
                {
                    // The upload is recorded only after the checksum passes, and before the patch
                    // task that works on it is started.
                    PatchUtil.getInstance().addUploadedPatch(patchId,languageId);

                    // These properties configure the PatchTaskExecutor for this single patch id,
                    // run at once by executeNow under the current login name.
                    Properties prop = new Properties();
                    prop.put("operationType", new Integer(3));
                    prop.put("downloadAgain", "false");
                    prop.put("isUpload", new Integer(1));
                    ArrayList patches = new ArrayList();
                    patches.add(patchId);
                    prop.put("patches", patches);
                    String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    prop.put("userName", userName);
                    PatchTaskExecutor scheduler = new PatchTaskExecutor(prop);
                    scheduler.executeNow();
                    response.setStatus(HttpServletResponse.SC_OK);
                    obj.put("status", I18N.getMsg("dc.patch.uploaded_successfully"));
                    // The success event is logged only after the task has been started and the
                    // status message set.
                    DCEventLogUtil.getInstance().addEvent(EventConstant.PATCH_UPLOAD_SUCCESS, owner, null, "dc.patch.common.PATCH_UPLOAD", remarkArgs, true, customerID);

                }
                else
                {
                        // A file that fails the checksum is removed from the store, so no
                        // unverified copy is left behind.
                        PatchUtil.getInstance().deleteUploadedPatch(filePath);
                        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                        obj.put("status", I18N.getMsg("dc.patch.upload_failed_invalid_file"));
                }
            }
            else
            {
                response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                obj.put("status", I18N.getMsg("dc.patch.upload_failed"));
            }
            response.getWriter().write(obj.toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception in uploading patch.", ex);
        }
        return null;
    }

    /**
     * Resolves both paths canonically, which removes .. segments and symbolic links. It accepts
     * only a target strictly below the base. Path.startsWith compares whole name elements, so
     * /store2/x is not inside /store.
     */
    private static boolean isInsideFolder(String folder, String name) throws IOException
    {
        // A null or empty folder falls back to the current working directory.
        File base = new File(folder == null || folder.isEmpty() ? "." : folder).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        // A name that resolves to the base itself, such as an empty name or ".", is rejected. An
        // IOException from canonicalisation reaches the caller's catch.
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }
}
