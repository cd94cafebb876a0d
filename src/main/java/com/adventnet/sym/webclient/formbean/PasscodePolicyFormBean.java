/*
 * Supplies itself as the form bean; everything else is inherited from DefaultFormBean.
 */
package com.adventnet.sym.webclient.formbean;

import org.apache.struts.action.DynaActionForm;

public class PasscodePolicyFormBean extends DefaultFormBean {
    public DynaActionForm initializeBean() {
        return this;
    }
}
