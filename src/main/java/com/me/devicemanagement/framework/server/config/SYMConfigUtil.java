package com.me.devicemanagement.framework.server.config;

import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;

/**
 * Form beans of the configuration pages: the dynamic forms declared in the Struts module of the
 * last action mapping the configuration actions handed over.
 */
public class SYMConfigUtil {

    private static final Logger LOGGER = Logger.getLogger("ConfigLogger");
    public static ActionMapping actionMapping;

    public static void setActionMapping(ActionMapping mapping) {
        actionMapping = mapping;
    }

    /** The declaration of the named form bean; null when it is not declared or no mapping was handed over. */
    public static FormBeanConfig getformBeanDetails(String formName) {
        return actionMapping == null ? null : actionMapping.getModuleConfig().findFormBeanConfig(formName);
    }

    /** A new dynamic form of the named form bean with its initial values; null when it is not declared. */
    public static DynaActionForm getDynaActionForm(String formName) {
        FormBeanConfig config = getformBeanDetails(formName);
        if (config == null) {
            LOGGER.log(Level.WARNING, "No form bean {0} is declared", formName);
            return null;
        }
        try {
            DynaActionForm form = (DynaActionForm) DynaActionFormClass.createDynaActionFormClass(config).newInstance();
            form.initialize(config);
            return form;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot create form bean " + formName, ex);
            return null;
        }
    }
}
