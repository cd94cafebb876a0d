/*
 * Static helpers behind Struts configuration wizards. A session list of step Properties and a
 * currentStepNo counter drive next, back, traverse and finish. A session DynaActionForm holds, for
 * each configuration name, an array of forms: slot 0 is the form being edited and later slots are
 * the entries already added. addToList, modifyFromList, updateToList, deleteFromList and
 * reOrderList rebuild or edit those arrays and keep the companion _COUNT, _CHANGED and
 * _CHANGE_COUNT properties in step, so modifyFromList must run before updateToList to record the
 * row being edited. Launcher uploads are copied into timestamped folders under the JVM temp
 * directory. deleteFromList, updateToList and deleteTempFileIfExist delete a file by name only
 * after a canonical-path check that it lies inside that directory.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationAction;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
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
import org.apache.struts.upload.FormFile;
import org.json.JSONObject;

public class DCActionsUtil {
    static String className = DCActionsUtil.class.getName();
    /**
     * Shared logger; wizard tracing is mostly at FINEST, while addToList logs the form name and
     * rejected entries at INFO.
     */
    static Logger out = Logger.getLogger(className);

    /**
     * Read once when the class loads and kept as the text "true" or "false"; forwardToSameConfig
     * copies it into the request, so a demo-mode change made while running is not picked up here.
     */
    static String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
    /**
     * Private because every member of the class is static and it is used only through those static
     * methods.
     */
    private DCActionsUtil() {
        //constructor of DCActionsUtil
    }

    /**
     * This method is used to retrieve the next listed element
     *
     * @param ActionMapping
     * @param HttpServletRequest
     * @return ActionForward
     * @throws Exception
     *
     */
    public static ActionForward next(ActionMapping mapping, HttpServletRequest request) throws Exception {
        // Both configList and currentStepNo must already be in the session, since a missing
        // counter fails on unboxing. The counter is advanced before the lookup: with four steps
        // and currentStepNo 2, the counter becomes 3 and the fourth entry is shown. Calling next
        // at the last step makes get throw after the counter has already moved.
        final List configList = (List) request.getSession().getAttribute("configList");
        final int currentStepNo = ((Integer) request.getSession().getAttribute("currentStepNo")).intValue() ;
        request.getSession().setAttribute("currentStepNo", Integer.valueOf(currentStepNo + 1));
        final Properties cfgParams = (Properties) configList.get(currentStepNo + 1);
        setParams(request, cfgParams);
        // The step's NAME is both the forward name and the key for the extra work below, so a step
        // without NAME fails at the first equals.
        String configName=cfgParams.getProperty("NAME");
        // Only the appearance step needs font messages, looked up per customer under the
        // DISPLAY_CONFIG_PAGE key.
        if(configName.equals("APPEARANCE_AND_PERSONALIZATION")){
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			MessageProvider msgProv = MessageProvider.getInstance();
			java.util.Properties fontMsgProperty = null;
			fontMsgProperty = msgProv.getPropertiesList("DISPLAY_CONFIG_PAGE", null, customerId, request);
			request.setAttribute("fontMessageProperties", fontMsgProperty);
		}
        // Every step except the target step counts as a trial-user click, recorded under
        // COLLECTION_ plus the step name, e.g. COLLECTION_SERVICE.
        if(!configName.equals("target")){
        	ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Configuration","COLLECTION_"+configName);
        }
        return mapping.findForward(configName);
    }

    /**
     * This method is used to retrieve the prev listed element
     *
     * @param ActionMapping
     * @param HttpServletRequest
     * @return ActionForward
     * @throws Exception
     *
     */
    public static ActionForward back(ActionMapping mapping, HttpServletRequest request) throws Exception {
        // Mirror of next: the counter drops by one before the lookup, so calling back from step 0
        // sets the counter to -1 and get(-1) throws.
        final List configList = (List) request.getSession().getAttribute("configList");
        final int currentStepNo = ((Integer) request.getSession().getAttribute("currentStepNo")).intValue();
        request.getSession().setAttribute("currentStepNo", Integer.valueOf(currentStepNo - 1));
        final Properties cfgParams = (Properties) configList.get(currentStepNo - 1);
        setParams(request, cfgParams);
        out.log(Level.FINEST, "In back Forwarding to : " + cfgParams.getProperty("NAME"));
        return mapping.findForward(cfgParams.getProperty("NAME"));
    }

    /**
     * This Method is used to traverse to a already added config based on the
     * parameter passed.
     *
     * @param ActionMapping
     * @param HttpServletRequest
     * @return ActionForward
     * @throws Exception
     */
    public static ActionForward traverse(ActionMapping mapping, HttpServletRequest request) throws Exception {
        // Finds the step by its NAME instead of moving by one. The loop has no break, so when two
        // entries share a name, the last match sets currentStepNo.
        final String currentStepName = request.getParameter("currentStepName");
        final List configList = (List) request.getSession().getAttribute("configList");
        Properties configParams = null;
        for (int i = 0; i < configList.size(); i++) {
            final Properties cfgParams = (Properties) configList.get(i);
            if (currentStepName.equals(cfgParams.getProperty("NAME"))) {
                configParams = cfgParams;
                request.getSession().setAttribute("currentStepNo", new Integer(i));
            }
        }
        // If no entry matched, configParams stays null, setParams does nothing and currentStepNo
        // keeps its old value, yet the forward below still uses the requested name.
        setParams(request, configParams);
        out.log(Level.FINEST, "In travers Forwarding to : " + currentStepName);
        return mapping.findForward(currentStepName);
    }

    /**
     * This method is used to redirect to summary page, once the configuations
     * has been created in "configList"
     *
     * @param ActionMapping
     * @param HttpServletRequest
     * @return ActionForward
     * @throws Exception
     */

    public static ActionForward finish(ActionMapping mapping, HttpServletRequest request) throws Exception {
        // Parks the counter on the last entry, e.g. five entries give 4, so next and back move
        // from there; an empty list gives -1.
        final List configList = (List) request.getSession().getAttribute("configList");
        final int size = configList.size();
        request.getSession().setAttribute("currentStepNo", Integer.valueOf(size - 1));
        return mapping.findForward("summary");
    }

    /**
     * This method is used to makes add/delete a configuration based on the
     * configName is passed as parameter.
     *
     * @param ActionMapping
     * @param HttpServletRequest
     * @param HttpServletResponse
     * @throws SyMException
     * @throws Exception
     */
    public static void changeConfig(final ActionMapping mapping, final HttpServletRequest request,
            final HttpServletResponse response, int index) throws SyMException, Exception {
        try {

            // configName picks the base Properties through its configuration id; edits below go to
            // the clone rather than to the object getConfigurationParams returned.
            final String configName = request.getParameter("configName");
            final List configList = (List) request.getSession().getAttribute("configList");
            final Properties cfgParams = ConfigUtil
                    .getConfigurationParams(new Integer(SYMConfigUtil.getConfigID(configName)));
            out.log(Level.FINEST, "cfgParams :" + cfgParams);
            final Properties configParams = (Properties) cfgParams.clone();
            String name = (String) configParams.get("LABEL");
            String originalName = name;
            configParams.setProperty("ORIGINAL_LABEL", originalName);
            // Labels longer than 15 characters are cut for display: a 20-character label keeps its
            // first 15 characters plus "...", while the full text is kept in ORIGINAL_LABEL.
            if (name.length() > 15) {
                name = name.substring(0, 15) + "...";
            }
            configParams.setProperty("LABEL", name);
            configParams.setProperty("NAME", configName);
            out.log(Level.FINEST, "configParams :" + configParams);

            final DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession()
                    .getAttribute("MULTIPLE_CONFIG");
            DynaActionForm[] configDetailForm = (DynaActionForm[]) multipleConfigForm.get("CONFIGURATION_LIST");
            // A configValue of "true" inserts the configuration at the given index; any other
            // value removes it. The parameter must be present, because a missing one fails at
            // equals.
            if (request.getParameter("configValue").equals("true")) {
                configList.add(index, configParams);
            } else {
                // Properties compare by content, so the clone matches an entry built earlier with
                // the same keys and values; if none matches, the unmodified base Properties are
                // tried. A -1 from both makes get fail.
                index = configList.indexOf(configParams);
                if(index == -1){//when configlist.indexof returns -1 need to do this
                    index = configList.indexOf(cfgParams);
                }
                // The found entry is brought to the same LABEL, ORIGINAL_LABEL and NAME as
                // configParams. remove then drops the first entry equal to configParams, which is
                // that entry when its other keys match too.
                Properties testProps=(Properties)configList.get(index);
                testProps.setProperty("LABEL", name);
                testProps.setProperty("ORIGINAL_LABEL", originalName);
                testProps.setProperty("NAME",configName);
                configList.set(index,testProps);
                configList.remove(configParams);
                // Slot 0 of CONFIGURATION_LIST has this configuration's flag cleared when it is
                // removed.
                configDetailForm[0].set(configName, new Boolean(false));

            }
            System.out.println("configList :"+configList);
            request.getSession().setAttribute("configList", configList);
            out.log(Level.FINEST, "configList :" + configList);
            out.log(Level.FINEST, "configDetailForm :" + configDetailForm);
            out.log(Level.FINEST, "multipleConfigForm.get(configName) :" + multipleConfigForm.get(configName));

            // Resetting the configForm
            multipleConfigForm.set(configName, configDetailForm);
            out.log(Level.FINEST, "after setting configName :" + multipleConfigForm.get(configName));
            // formName equals configName, so the set below overwrites the CONFIGURATION_LIST array
            // just stored under that key with a freshly initialised one-element array, which drops
            // any entries added for this configuration.
            String formName = configName;
            final DynaActionForm[] singleConfigForm = new DynaActionForm[1];
            singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, formName);
            FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
            singleConfigForm[0] = formClass.initializeBean();
            multipleConfigForm.set(formName, singleConfigForm);
            // If Configuration is Browser Settings.. need to set ieFavorite
            // Also
            if (configName.equalsIgnoreCase("BROWSER_SETTINGS")) {
                DynaActionForm[] ieFavoriteConfigForm = new DynaActionForm[1];
                ieFavoriteConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, "IE_FAVORITE");
                FormBeanIfc ieFormClass = (FormBeanIfc) ieFavoriteConfigForm[0];
                ieFavoriteConfigForm[0] = ieFormClass.initializeBean();
                multipleConfigForm.set("IE_FAVORITE", ieFavoriteConfigForm);
                DynaActionForm[] firefoxParamsConfigForm = new DynaActionForm[1];
                firefoxParamsConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, "FIREFOX_PARAMS");
                formClass = (FormBeanIfc) firefoxParamsConfigForm[0];
                firefoxParamsConfigForm[0] = formClass.initializeBean();
                multipleConfigForm.set("FIREFOX_PARAMS", firefoxParamsConfigForm);
            }
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);

            // The XML reply named ConfigDetails carries the name, the shortened label, the small
            // image name and the index used; on removal that index is the position where the entry
            // was found.
            final Properties configProps = new Properties();
            configProps.put("ConfigName", configName);
            configProps.put("ConfigLabel", configParams.getProperty("LABEL"));
            configProps.put("ConfigImage", configParams.getProperty("SMALL_IMAGE_NAME"));
            configProps.put("ConfigIndex", new Integer(index).toString());
            out.log(Level.FINEST, "configProps before writing in xml:" + configProps);

            SYMClientUtil.createXMLObject("ConfigDetails", configProps, response);
        } catch (SyMException exp) {
            throw exp;
        } catch (Exception exp) {
            throw exp;
        }
    }

    /**
     * This method validates the dynaactionForm bean and add it to the
     * corresponding formBeanArray if the passed parameter "formName" is a valid
     * one.
     *
     * @param ActionMapping
     * @param ActionForm
     * @param HttpServletRequest
     * @return ActionForward
     * @throws SyMException
     * @throws Exception
     */
    public static ActionForward addToList(ActionMapping mapping, ActionForm form, HttpServletRequest request)
            throws SyMException, Exception {
        try {

            //checking it is ajax request or not
            String isAjax = request.getParameter("isAjax");

            // methodName tells forwardToSameConfig which action produced the request; its routing
            // of VALIDATION_LOGIC pages depends on it.
            request.setAttribute("methodName", "addToList");
            final String formName = request.getParameter("formName");
            out.log(Level.INFO, " formName :" + formName);

            final DynaActionForm multipleConfigForm = (DynaActionForm) form;
            // Slot 0 holds the form the user just filled and slots 1 onward hold entries already
            // added. formName must name an array property of the form with at least one slot.
            DynaActionForm[] formArray = (DynaActionForm[]) multipleConfigForm.get(formName);

            final int length = formArray.length;

            // For these three forms, a CREDENTIAL_ID of -1 means no credential and gets an empty
            // display name; any other id is turned into its display text. Every slot is refreshed,
            // slot 0 included.
            if(formName.equalsIgnoreCase("WINDOWS_INSTALLER") || formName.equalsIgnoreCase("CUSTOM_REGISTRY") ||
                        formName.equalsIgnoreCase("FILE_BACKUP"))
            {
                for(int i=0; i<length; i++)
                {
                    final Long credId = (Long)(formArray[i].get("CREDENTIAL_ID"));
                    if(credId.longValue() != -1) {
                        formArray[i].set("CREDENTIAL_NAME",SYMConfigUtil.getCredentialDisplayValue(credId));
                    }
                    else {
                         formArray[i].set("CREDENTIAL_NAME","");
                    }
                }
            }


            boolean validateBean = false;
            // Forms implementing FormBeanIfc are validated against the whole array, so slot 0 can
            // be compared with the entries already added; other forms are accepted without a
            // check.
            if(formArray[0] instanceof FormBeanIfc){
                final FormBeanIfc formClass = (FormBeanIfc) formArray[0];
                validateBean = formClass.validateBean(formArray);

                //if file is uploaded, then pick the temp file and set the path into to form
                if(formName.equalsIgnoreCase("APPLICATION_LAUNCHER"))
                {
                    // The uploaded launcher file is copied to a temp folder and stored on slot 0
                    // before the array is rebuilt, so it travels with the new entry; with no
                    // upload, LOCAL_FILE is left as it was.
                    FormFile localFile = getFormFileForField(formArray[0], request, "APPLICATION_LAUNCHER[0].LOCAL_FILE");
                    if(localFile != null)
                    {
                        formArray[0].set("LOCAL_FILE", localFile);
                        formArray[0].set("LOCAL_FILE_NAME", localFile.getFileName());

                    }
                }
            }else{
                validateBean = true;
            }

            if (validateBean) {
                // Accepted entries grow the array by one: a fresh form takes slot 0, slots 1 to
                // length-1 stay put and the old slot 0 goes last. With [edit, A, B] (length 3) the
                // result is [fresh, A, B, edit] and _COUNT becomes 3, the number of added entries.
                final DynaActionForm[] tmp = new DynaActionForm[length + 1];

                tmp[0] = getInitForm(mapping, formName);

                //Ordered the elements in the way of all the latest last
                final DynaActionForm firstArray = formArray[0];
                System.arraycopy(formArray, 1, tmp, 1, length - 1);
                tmp[length] = firstArray;

                formArray = tmp;
                multipleConfigForm.set(formName + "_COUNT", new Integer(length));
            } else {
                // Rejected entries leave the array as it is, _COUNT stays at the number of added
                // entries (length minus one) and DUPLICATE_VALUE tells the page to report the
                // rejection.
                multipleConfigForm.set(formName + "_COUNT", new Integer(length - 1));
                out.log(Level.INFO, "DUPLICATE_VALUE is being set in request !!!");
                request.setAttribute("DUPLICATE_VALUE", Boolean.valueOf(true));
            }

            // _CHANGED is set whether or not the entry was accepted.
            multipleConfigForm.set(formName, formArray);
            multipleConfigForm.set(formName + "_CHANGED", Boolean.valueOf(true));

            request.setAttribute("currentForm", formName);

            request.setAttribute("selectedTreeElem", "AddConfig");

            // Ajax callers get the addedConfig fragment whatever the validation result.
            if( isAjax!= null && isAjax.equals("true")){ // if it is ajax request we need to forward to the ajax page(addedConfig)
                return mapping.findForward("addedConfig");
            }
            else{
                // The launcher page is always redrawn with its target lists and posted targetData
                // restored, even when validation failed.
                if(formName.equals("APPLICATION_LAUNCHER")){
                    //need this call to retrieve the display target properly as the target data get's deleted in the configform
                    retainTargets(request, multipleConfigForm);
                    return ConfigurationAction.forwardToSameConfig(mapping, multipleConfigForm, request);
                }

                // For other forms, a rejected entry returns a null forward.
                if(!validateBean){
                    return null;
                }
                return ConfigurationAction.forwardToSameConfig(mapping, multipleConfigForm, request);
            }

        } catch (SyMException exp) {
            throw exp;
        } catch (Exception exp) {
            throw exp;
        }
    }

    /**
     * Modifies the element of formName present in formArray on index of changeRow.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws SyMException
     * @throws java.lang.Exception
     */
    public static ActionForward modifyFromList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException, Exception {
        request.setAttribute("methodName", "modifyFromList");
        // changeRow must be numeric, or NumberFormatException is thrown. Row 0 is the edit slot,
        // so stored rows start at 1.
        final int changeRow = new Integer(request.getParameter("changeRow"));
        final DynaActionForm multipleConfigForm = (DynaActionForm) form;

        final String formName = request.getParameter("formName");
        final DynaActionForm[] formArray = (DynaActionForm[]) multipleConfigForm.get(formName);

        // Slot 0 now refers to the same object as the chosen row, so edits bound to slot 0 change
        // that row directly. _CHANGE_COUNT records the row so that updateToList knows where to
        // write it back.
        formArray[0] = formArray[changeRow];

        multipleConfigForm.set(formName, formArray);
        multipleConfigForm.set(formName + "_CHANGE_COUNT", new Integer(changeRow));

        request.setAttribute("selectedTreeElem", "AddConfig");
        request.setAttribute("currentForm", formName);

        // retainTargets acts only for APPLICATION_LAUNCHER.
        retainTargets(request, multipleConfigForm);

        // These two forms redraw the whole page. For all others, the row's bean properties go back
        // as XML named FormBean (nothing is sent when they are null), the form is saved to the
        // session and a null forward is returned.
        if (formName.equals("VALIDATION_LOGIC") || formName.equals("APPLICATION_LAUNCHER")) {
            return ConfigurationAction.forwardToSameConfig(mapping, multipleConfigForm, request);
        } else {
            final FormBeanIfc formClass = (FormBeanIfc) formArray[0];
            final Properties props = formClass.getBeanProps(formArray[0]);

            if (props != null) {
                SYMClientUtil.createXMLObject("FormBean", props, response);
            }
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            return null;
        }
    }

    public static ActionForward reOrderList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws SyMException, Exception {
        try {

            request.setAttribute("methodName", "reOrderList");
            // The page counts added entries from 0, and the +1 on both indices skips the edit slot
            // at index 0.
            final int startIndex = new Integer(request.getParameter("startIndex")).intValue() + 1;
            final int endIndex = new Integer(request.getParameter("endIndex")).intValue() + 1;
            final String formName = request.getParameter("formName");

            final DynaActionForm multipleConfigForm = (DynaActionForm) form;
            final DynaActionForm[] formArray = (DynaActionForm[]) multipleConfigForm.get(formName);
            final DynaActionForm[] tmp = new DynaActionForm[formArray.length];

            // The moved element is held aside while i walks tmp and j walks formArray. At endIndex
            // the held element is placed without consuming a source slot, so j-- cancels the
            // loop's advance. At startIndex a downward move pre-increments j to skip the moved
            // element, and an upward move copies the element before it and post-increments past
            // the moved one.
            final DynaActionForm temp = formArray[startIndex];
            // Moves the element at startIndex to endIndex, shifting the elements in between
            for (int i = 0, j = 0; i < formArray.length; i++, j++) {
                // Down: [E,A,B,C,D] with parameters 0 and 2 (indices 1 and 3) gives [E,B,C,A,D].
                // Up: parameters 2 and 0 (indices 3 and 1) give [E,C,A,B,D]. Equal indices take
                // this branch, copy the same element and leave the order unchanged.
                if (i == startIndex) {
                    if (startIndex < endIndex) { //For move down operation
                        tmp[i] = formArray[++j];
                    } else {
                        tmp[i] = formArray[j++];
                    }
                } else if (i == endIndex) {
                    tmp[i] = temp;
                    j--;
                } else {
                    tmp[i] = formArray[j];
                }
            }
            multipleConfigForm.set(formName, tmp);
        } catch (Exception e) {
            throw e;

        }
        // No response is written and no forward returned; only the array on the form is replaced.
        return null;
    }

    /**
     * This method is used to modify the corresponding formBeanArray if the
     * passed parameter "formName" is a valid one.
     *
     * @param ActionMapping
     * @param ActionForm
     * @param HttpServletRequest
     * @return ActionForward
     * @throws SyMException
     * @throws Exception
     */
    public static ActionForward updateToList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request) throws SyMException, Exception {
        try {
            //checking it is ajax request or not
            final String isAjax = request.getParameter("isAjax");

            request.setAttribute("methodName", "updateToList");

            final String formName = request.getParameter("formName");

            final DynaActionForm multipleConfigForm = (DynaActionForm) form;
            final DynaActionForm[] formArray = (DynaActionForm[]) multipleConfigForm.get(formName);

            multipleConfigForm.set(formName + "_CHANGED", new Boolean(true));

            // The row saved by modifyFromList is read and the counter reset to 0 at once. A second
            // update without a new modify therefore writes slot 0 onto itself and then only clears
            // the edit slot.
            final int changeCount = ((Integer) multipleConfigForm.get(formName + "_CHANGE_COUNT")).intValue();

            multipleConfigForm.set(formName + "_CHANGE_COUNT", new Integer(0));

            // The edited form replaces the stored row, then slot 0 gets a fresh form, so the two
            // positions stop sharing one object.
            formArray[changeCount] = formArray[0];

            if(formName.equalsIgnoreCase("WINDOWS_INSTALLER") || formName.equalsIgnoreCase("CUSTOM_REGISTRY") ||
                            formName.equalsIgnoreCase("FILE_BACKUP"))
            {
                final Long credId = (Long)(formArray[changeCount].get("CREDENTIAL_ID"));
                if(credId.longValue() != -1) {
                    formArray[changeCount].set("CREDENTIAL_NAME",SYMConfigUtil.getCredentialDisplayValue(credId));
                }else{
                    formArray[changeCount].set("CREDENTIAL_NAME","");
                }
            }
            formArray[0] = getInitForm(mapping, formName);

            //if file is uploaded, then pick the temp file and set the path into to form
            if(formName.equalsIgnoreCase("APPLICATION_LAUNCHER"))
            {
                //delete existing file if there is any file available already
                final String existingFile = (String)formArray[changeCount].get("LOCAL_FILE_NAME");
                // The row's previous upload is deleted before the new one is read. The path joins
                // the temp directory with the stored name, and isInTempDir refuses names that
                // resolve outside it, such as ones climbing out with "..".
                if( existingFile != null)
                {
                    File toDelete = new File(System.getProperty("java.io.tmpdir") + File.separator + existingFile);
                    if((toDelete != null) && toDelete.exists() && isInTempDir(toDelete))
                    {
                        toDelete.delete();
                    }
                }
                // A new upload is stored on the edited row, not on slot 0; with no upload the
                // row's LOCAL_FILE fields are left as they were.
                FormFile localFile = getFormFileForField(formArray[0], request, "APPLICATION_LAUNCHER[0].LOCAL_FILE");
                if(localFile != null)
                {
                    formArray[changeCount].set("LOCAL_FILE", localFile);
                    formArray[changeCount].set("LOCAL_FILE_NAME", localFile.getFileName());
                }
            }

            multipleConfigForm.set(formName, formArray);

            request.setAttribute("currentForm", formName);
            request.setAttribute("selectedTreeElem", "AddConfig");
            // Unlike in deleteFromList, targets are restored before the ajax check, so ajax
            // callers also receive them.
            retainTargets(request, multipleConfigForm);

            if( isAjax != null && isAjax.equals("true")){ // if it is ajax request we need to forward to the ajax page(addedConfig)
                return mapping.findForward("addedConfig");
            }
            return ConfigurationAction.forwardToSameConfig(mapping, multipleConfigForm, request);

        } catch (SyMException exp) {
            throw exp;
        } catch (Exception exp) {
            throw exp;
        }
    }

    /**
     * This method is used to delete the corresponding formBeanArray if the
     * passed parameter "formName" is a valid one.
     *
     * @param ActionMapping
     * @param ActionForm
     * @param HttpServletRequest
     * @return ActionForward
     * @throws SyMException
     * @throws Exception
     */
    public static ActionForward deleteFromList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request) throws Exception {

        //checking it is ajax request or not
        String isAjax = request.getParameter("isAjax");
        request.setAttribute("methodName", "deleteFromList");
        // changeRow is the array index of the row to drop, counting the edit slot as 0.
        final int changeRow = new Integer(request.getParameter("changeRow")).intValue();
        final String formName = request.getParameter("formName");
        final DynaActionForm multipleConfigForm = (DynaActionForm) form;
        DynaActionForm[] formArray = (DynaActionForm[]) multipleConfigForm.get(formName);

        //If application launcher, need to delete the files uploaded already
        if(formName.equalsIgnoreCase("APPLICATION_LAUNCHER"))
        {
            // For the launcher, the row's uploaded file is removed first when its stored name
            // resolves inside the temp directory.
            final String existingFile = (String)formArray[changeRow].get("LOCAL_FILE_NAME");
            if( existingFile != null)
            {
                File toDelete = new File(System.getProperty("java.io.tmpdir") + File.separator + existingFile);
                if((toDelete != null) && toDelete.exists() && isInTempDir(toDelete))
                {
                    toDelete.delete();
                }
            }
        }
        else if(formName.equalsIgnoreCase("FONT") && (Integer)formArray[changeRow].get("OPERATION_TYPE")==1)
        {
            //If Fonts, need to delete the fonts uploaded already
            String existingFile = (String)formArray[changeRow].get("FONT_FILE_NAME");
            // Font entries with OPERATION_TYPE 1 keep their file in a named folder of the temp
            // directory. After the file is deleted, the folder is removed only if it is inside the
            // temp directory, is a directory and is now empty.
            String existingFolder = (String)formArray[changeRow].get("FOLDER_NAME");
            if( existingFile != null)
            {
                File toDeleteFolder = new File(System.getProperty("java.io.tmpdir") + File.separator + existingFolder);
                File toDeleteFile = new File(toDeleteFolder+File.separator+existingFile);
                if((toDeleteFile != null) && toDeleteFile.exists() && isInTempDir(toDeleteFile))
                {
                    toDeleteFile.delete();
                    if(isInTempDir(toDeleteFolder) && toDeleteFolder.isDirectory() && (toDeleteFolder.list()).length==0)
                    {
                        toDeleteFolder.delete();
                    }
                }
            }
        }
        final int length = formArray.length;

        // Rows are removed with two copies. With length 4 ([E,A,B,C]) and changeRow 2, the first
        // copy takes E and A. count is 4-2-1 = 1, so the second copy moves C to index 2, giving
        // [E,A,C].
        final int count = (length - changeRow) - 1;
        final DynaActionForm[] tmp = new DynaActionForm[length - 1];

        System.arraycopy(formArray, 0, tmp, 0, changeRow);
        System.arraycopy(formArray, changeRow + 1, tmp, changeRow, count);

        formArray = tmp;

        // _COUNT becomes the number of added entries left, the new length minus one; in the
        // example above, 2.
        final int finalCount = (length - 2);

        // The edit slot is always reset, discarding any half-edited form. _CHANGE_COUNT goes back
        // to 0, so a later updateToList does not write to a row that has shifted.
        formArray[0] = getInitForm(mapping, formName);
        multipleConfigForm.set(formName, formArray);

        multipleConfigForm.set(formName + "_COUNT", new Integer(finalCount));
        multipleConfigForm.set(formName + "_CHANGED", Boolean.valueOf(true));
        multipleConfigForm.set(formName + "_CHANGE_COUNT", Integer.valueOf(0));

        request.setAttribute("selectedTreeElem", "AddConfig");

        request.setAttribute("currentForm", formName);

        // Ajax callers return before retainTargets, so they do not get the launcher target lists.
        if( isAjax != null && isAjax.equals("true")){ // if it is ajax request we need to forward to the ajax page(addedConfig)
            return mapping.findForward("addedConfig");
        }

        retainTargets(request, multipleConfigForm);
        return ConfigurationAction.forwardToSameConfig(mapping, multipleConfigForm, request);
    }

    /**
     * This method is used to retrieve the dynaactionForm class from
     * "struts-config.xml" based on the parameter "formName" passed.
     *
     * @param ActionMapping
     * @param formName
     * @return DynaActionForm
     * @throws SyMException
     */
    private static DynaActionForm getInitForm(ActionMapping mapping, String formName) throws SyMException{

        // VALIDATION_LOGIC is returned as fetched. Every other form must implement FormBeanIfc,
        // since the cast fails otherwise, and is replaced by the result of its initializeBean.
        DynaActionForm dynaForm =SYMConfigUtil.getDynaActionForm(mapping, formName);

        if(!formName.equals("VALIDATION_LOGIC")){
            final FormBeanIfc formClass = (FormBeanIfc) dynaForm;
            dynaForm = formClass.initializeBean();
        }
        return dynaForm;
    }

    /**
     * This method is used to forward to the same configuration page.
     *
     * @param ActionMapping
     * @param DynaActionForm
     * @param HttpServletRequest
     * @return ActionForward
     * @throws SyMException
     */
    public static ActionForward forwardToSameConfig(final ActionMapping mapping,
            final DynaActionForm multipleConfigForm, final HttpServletRequest request) throws SyMException {

        out.log(Level.FINEST, "In forwardToSameConfig method.., formName :" + request.getParameter("formName") + " , Method : " + request.getAttribute("methodName"));
        ConfigurationUtil.getInstance().setServerEnvObjects(request);
        
        // Server environment details come from the request when a server_env parameter is posted,
        // and from stored data otherwise. serverEnvType and isBranch must be present, because
        // unboxing a missing value throws.
        Properties serverProp = new Properties();
        int serverEnvType = 1;
        String serverEnvName = "";

        if(request.getParameter("server_env") != null)
        {
            serverProp = ConfigurationUtil.getInstance().getServerPropFromRequest(request);
        }
        else
        {
            serverProp = ConfigurationUtil.getInstance().getServerPropFromDB(request);
        }
        serverEnvType = (Integer)serverProp.get("serverEnvType");
        serverEnvName = (String)serverProp.get("serverEnvName");
        boolean isBranch = (Boolean) serverProp.get("isBranch");
        String branchLabel = (String)serverProp.get("branchLabel");

        // IS_SINGLE_CONFIG, CURRENT_CONFIG and CONFIG_TYPE must be set on the form. The quick note
        // is keyed by type and name joined with an underscore, e.g. type X and name Y give X_Y.
        final boolean isSingleConfig = ((Boolean) multipleConfigForm.get("IS_SINGLE_CONFIG")).booleanValue();
        String configName = (String) multipleConfigForm.get("CURRENT_CONFIG");
        String configType = (String) multipleConfigForm.get("CONFIG_TYPE");
        request.setAttribute("QUICK_NOTE",SYMConfigUtil.getQuickNote(configType+"_"+configName));
        request.setAttribute("isDemoMode",isDemoMode);
        // formName must be non-null because it is compared first, and methodName must be non-null
        // whenever formName is not VALIDATION_LOGIC.
        final String formName = request.getParameter("formName");
        final String methodName = (String) request.getAttribute("methodName");

        // For any other form, the target form in slot 0 of the VALIDATION_LOGIC array, if that
        // array exists, is reset for the current server environment and the target object is
        // loaded into the request.
        if(!formName.equals("VALIDATION_LOGIC"))
        {
            final DynaActionForm[] targetFormArray = (DynaActionForm[]) multipleConfigForm.get("VALIDATION_LOGIC");
            if (targetFormArray != null) {
                out.log(Level.FINEST, "In forwardToSameConfig method.., targetFormLenght : " + targetFormArray.length + " , targetForm : " + targetFormArray[0]);
                
                final DynaActionForm targetForm = targetFormArray[0];
                ConfigurationUtil.getInstance().setTargetFormForInitValue(targetForm, serverEnvType, serverEnvName, branchLabel);
                ConfigurationUtil.getInstance().getTargetObject(request, configName, configType, serverEnvType, isBranch);
            }
        }

        // On target pages, add, delete and update go to addMoreTarget, while modify and
        // getEnvironment go to target, with getEnvironment first re-initialising the target form
        // for the environment. Any other method name falls through to the normal config page.
        if (formName.equals("VALIDATION_LOGIC") || methodName.equals("getEnvironment")) {
            out.log(Level.INFO, "formName == VALIDATION_LOGIC");
            final DynaActionForm[] targetFormArray = (DynaActionForm[]) multipleConfigForm.get("VALIDATION_LOGIC");

            if (methodName.equals("addToList") || methodName.equals("deleteFromList")||methodName.equals("updateToList")) {
                return mapping.findForward("addMoreTarget");
            }
            if (methodName.equals("modifyFromList") || methodName.equals("getEnvironment")) {
                DynaActionForm targetForm = null;
                if(targetFormArray != null) {
                    targetForm = targetFormArray[0];
                }
                if(methodName.equals("getEnvironment")) {
                    ConfigurationUtil.getInstance().setTargetFormForInitValue(targetForm, serverEnvType, serverEnvName, branchLabel);
                }
                
                ConfigurationUtil.getInstance().getTargetObject(request, configName, configType, serverEnvType, isBranch);
                return mapping.findForward("target");
            }
        }
        // In a multi-config wizard the page shown belongs to the submitted form, not to
        // CURRENT_CONFIG.
        if (isSingleConfig == false) {
            configName = request.getParameter("formName");
        }

        // The configuration's parameters are published as configParams. Single-config pages use
        // forward names prefixed with SINGLE_, e.g. SINGLE_SERVICE.
        final int configID = SYMConfigUtil.getConfigID(configName);
        Properties cfgParams = null;

        cfgParams = ConfigUtil.getConfigurationParams(new Integer(configID));
        request.setAttribute("configParams", cfgParams);

        if(isSingleConfig == true)
        {
            return mapping.findForward("SINGLE_"+configName);
        }
        else
        {
            return mapping.findForward(configName);
        }
    }

    /**
     * This method is used to set currentForm and the targets for the selected
     * configuration in the request.
     * @param request
     * @param cfgParams
     * @return none
     */
    public static void setParams(final HttpServletRequest request, final Properties cfgParams) {
        // A null cfgParams, as traverse passes when no step matched, sets nothing, credentials
        // included.
        if (cfgParams != null) {
            final String formName = cfgParams.getProperty("NAME");
            request.setAttribute("currentForm", formName);
            // Extra attributes are added for three step names only: target, SECURITY_POLICIES and
            // SERVICE.
            if (formName.equals("target")) {
                request.setAttribute("SOM_DEFINED", new Boolean(SoMUtil.getInstance().isSoMDefined()));
            }
            if(formName.equals("SECURITY_POLICIES")){
                // Any failure while resolving the policy category is printed and swallowed, so the
                // step still opens, without policyCategory.
                try{
                    //getting config Type from request
                    final String confType = (String)request.getAttribute("configType");
                    //setting the securitypolicycategory in request 
                    request.setAttribute("policyCategory",SYMConfigUtil.getSecPolicyCategory(confType));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(formName.equals("SERVICE")){
                request.setAttribute("serviceDetailsJSON",SYMConfigUtil.getServiceDetailsJSON());
            }
            //setting credentials in request
            SYMConfigUtil.setCredentialsInRequest(request);
        }
    }
    
    public static FormFile getFormFileForField(DynaActionForm form, HttpServletRequest request, String fieldName)
    {
        // The streams are declared outside the try so the finally block can close them on every
        // path.
        OutputStream os = null;
        InputStream is = null;
        FormFile newFile = null;
        try 
        {
	        FormFile upfile = null;
	        try
	        {
	            // A failure fetching the upload is logged and treated as no upload, so null is
	            // returned.
	            upfile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, fieldName);
	        }
	        catch(Exception ex)
	        {
                Logger.getLogger(DCActionsUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
	        final FormFile uploadedfile =  upfile;                
                // An absent upload, or one with an empty file name, also returns null.
                if(uploadedfile != null && !"".equals(uploadedfile.getFileName()))
                {
	            try {
	                Thread.sleep(10L);
	            }
	            catch (InterruptedException ex) {
	                Logger.getLogger(DCActionsUtil.class.getName()).log(Level.SEVERE, null, ex);
	            }
	            // Each upload gets a folder under the temp directory named after the current time
	            // in milliseconds. An existing folder of that name is reused, and a failed mkdir
	            // raises a RuntimeException that the catches below do not handle.
	            String tmpDirPath = System.getProperty("java.io.tmpdir")+File.separator+String.valueOf(System.currentTimeMillis());
	            File tmpDir = new File(tmpDirPath);
	            if (!tmpDir.isDirectory()) {
	                if (!tmpDir.mkdir()) {
	                    throw new RuntimeException("Temp Directory Creation Failed");
	                }
	            }
                    // only the plain file name is used so the upload stays inside the temp directory
                    final File tmpFile = new File(tmpDir+File.separator+new File(uploadedfile.getFileName()).getName());

                    // The upload is copied in 4096-byte chunks until read returns -1. An
                    // IOException during the copy is logged below and null is returned, because
                    // newFile is assigned only after the copy finishes.
                    os = new FileOutputStream(tmpFile);
                    is = new BufferedInputStream(uploadedfile.getInputStream());

                    byte[] buf = new byte[4096];
                    int count;
                    while ((count = is.read(buf)) > -1) {
                        os.write(buf, 0, count);
                    }

                    // The returned FormFile wraps the copy: size and stream come from the temp
                    // file, content type is delegated to the original upload, and the name is the
                    // plain file name without its folder, which callers store as LOCAL_FILE_NAME.
                    newFile = new FormFile() {

                        @Override
                        public String getContentType() {
                            return uploadedfile.getContentType();
                        }

                        @Override
                        public void setContentType(String contentType) {
                            uploadedfile.setContentType(contentType);
                        }

                        @Override
                        public int getFileSize() {
                            // The long length is narrowed to int, so sizes above Integer.MAX_VALUE
                            // bytes wrap.
                            return (int) (tmpFile.length());
                        }

                        @Override
                        public void setFileSize(int fileSize) {
                            throw new UnsupportedOperationException("Not supported yet.");
                        }

                        @Override
                        public String getFileName() {
                            return tmpFile.getName();
                        }

                        @Override
                        public void setFileName(String fileName) {
                            throw new UnsupportedOperationException("Not supported yet.");
                        }

                        @Override
                        public byte[] getFileData() throws FileNotFoundException, IOException {
                            throw new UnsupportedOperationException("Not supported yet.");
                        }

                        @Override
                        public InputStream getInputStream() throws FileNotFoundException, IOException {
                            // Each call opens a new stream on the temp file, which the caller must
                            // close.
                            return new FileInputStream(tmpFile);
                        }

                        @Override
                        public void destroy() {
                            // Deletes the file and then its folder; the folder delete only
                            // succeeds once the folder is empty.
                            new File(tmpDirPath+File.separator+getFileName()).delete();
                            new File(tmpDirPath).delete();
                        }
                    };
		}
        }
        catch (FileNotFoundException ex) {
            Logger.getLogger(DCActionsUtil.class.getName()).log(Level.SEVERE, "File Not Found Exception while getting file", ex);
        }
        catch (IOException ex) {
            Logger.getLogger(DCActionsUtil.class.getName()).log(Level.SEVERE, "IOException while reading file from application launcher", ex);
        }
        finally
        {
            // The output stream is closed before the input stream, and an IOException from the
            // first close skips the second.
            try 
            {
                if(os!=null)
                {
                    os.close();
                }
                if(is!=null)
                {
                    is.close();
                }
            }
            catch (IOException ex) 
            {
                Logger.getLogger(DCActionsUtil.class.getName()).log(Level.SEVERE, "Exception while closing output stream", ex);
            }
        }
        return newFile;
    }
    
    public static void deleteTempFileIfExist(FormFile formFile)
    {
    	if(formFile != null)
    	{
    		// The name is read before destroy and is then also tried directly under the temp
    		// directory, which covers a file stored there without its timestamp folder. Failures
    		// in destroy are logged and do not stop that second delete.
    		String fileName = formFile.getFileName();
    		try
    		{
    			formFile.destroy();
    		}
    		catch(Exception ex)
    		{
    			Logger.getLogger(DCActionsUtil.class.getName()).log(Level.SEVERE, "Exception while destroying FormFile", ex);
    		}
    		deleteTempFileIfExist(fileName);
    	}
    }
    
    public static void deleteTempFileIfExist(String fileName)
    {
    	// Null or empty names do nothing, so the temp directory itself is never targeted. Any
    	// other name is deleted only when the file exists and resolves inside the temp directory.
    	if((fileName != null) && !"".equals(fileName))
    	{
    		File tempFile = new File(System.getProperty("java.io.tmpdir") + File.separator + fileName);
                if((tempFile != null) && tempFile.exists() && isInTempDir(tempFile))
                {
                    tempFile.delete();
                }
    	}
    }

    private static boolean isInTempDir(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison, so a name
            // that resolves beside the temp directory is refused. The temp directory itself is
            // excluded, and Path.startsWith matches whole name elements, so /tmp2/x is not inside
            // /tmp. Any IOException counts as outside.
            File base = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
            File target = file.getCanonicalFile();
            return !target.equals(base) && target.toPath().startsWith(base.toPath());
        } catch (IOException ex) {
            return false;
        }
    }

    private static void retainTargets(HttpServletRequest request, DynaActionForm multipleConfigForm) throws Exception{
        String formName = request.getParameter("formName");
        // Only the application launcher page needs this; for other forms the request is left
        // untouched.
        if("APPLICATION_LAUNCHER".equals(formName)){

            Long loginID = SYMClientUtil.getLoginId(request);
            // The target type list and target values are built for the logged-in user and the
            // form's CONFIG_TYPE.
            request.setAttribute("targetTypes",TargetGenerationUtil.getTargetTypesList(loginID, (String)multipleConfigForm.get("CONFIG_TYPE"), 1));
            request.setAttribute("targetValues",TargetGenerationUtil.uiDataForTargetDefinition(loginID, (String)multipleConfigForm.get("CONFIG_TYPE"),1));

            //need to retain targets
            String targetString = request.getParameter("targetData");
            // Posted targetData is URL-decoded as UTF-8 and parsed as JSON. When it is absent an
            // empty object is set, and malformed JSON throws to the caller.
            JSONObject targets = new JSONObject();
            if(targetString!=null){
                targetString = URLDecoder.decode(targetString,"UTF-8"); //to avoid unwanted characters in target data
                targets = new JSONObject(targetString);
            }
            request.setAttribute("targetData", targets);
        }
    }
}
