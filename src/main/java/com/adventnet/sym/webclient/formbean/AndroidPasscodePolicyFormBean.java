/*
 * Adds only an initializeBean method that returns this same bean instance.
 */
package com.adventnet.sym.webclient.formbean;

import org.apache.struts.action.DynaActionForm;

public class AndroidPasscodePolicyFormBean extends DefaultFormBean {

	@Override
	public DynaActionForm initializeBean() {
		return this;
	}
	
}
