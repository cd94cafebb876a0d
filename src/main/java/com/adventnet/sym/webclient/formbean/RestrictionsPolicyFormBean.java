package com.adventnet.sym.webclient.formbean;

import org.apache.struts.action.DynaActionForm;

/**
 * Form bean class for restrictions policy settings.
 */
public class RestrictionsPolicyFormBean extends DefaultFormBean {

    /**
     * Initialises the DynaActionForm (DynaBean).
     * @return DynaActionForm
     */
    public DynaActionForm initializeBean() {
        // The form needs no setup; the bean itself is returned.
        DynaActionForm dynaForm = this;
        return dynaForm;
    }

}
