package com.adventnet.sym.webclient.formbean;

import org.apache.struts.action.DynaActionForm;

/* 
 * This class extends DefaultFormBean which is customized class implemented from DynaActionForm
 *
 */
public class IEFavoriteFormBean extends DefaultFormBean {
    
    /** Creates a new instance of IEFavoriteFormBean */
    public IEFavoriteFormBean() {
    }
    /* 
     * Returns this formbean without further initialization
     */
    public DynaActionForm initializeBean() {
        return this;
    } 
    
}
