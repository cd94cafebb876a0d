/*
 * Overrides just initializeBean, which returns the form bean itself without setup.
 */
package com.adventnet.sym.webclient.formbean;

import org.apache.struts.action.DynaActionForm;

public class AndroidRestrictionsPolicyFormbean extends DefaultFormBean{
	
	public DynaActionForm initializeBean() {
		return this;
	}
	
}
