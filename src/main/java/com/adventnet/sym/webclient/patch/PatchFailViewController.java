/*
 * Logs the SQL built by the superclass and supplies the COLLECTION_ID view variable from the
 * collectionID request parameter. The value is used only when it is all digits, and a missing,
 * "-1" or non-numeric value becomes "0". Every other variable is resolved by the superclass.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PatchFailViewController extends DCSqlViewController {
	private static Logger logger = Logger
			.getLogger(PatchFailViewController.class.getName());

	@Override
	public String getSQLString(ViewContext viewCtx) throws Exception {
		String sQuery = super.getSQLString(viewCtx);
		logger.log(Level.INFO, "PatchFailViewController Query  ---- " + sQuery);
		return sQuery;
	}

	@Override
	public String getVariableValue(ViewContext viewCtx, String variableName) {
		HttpServletRequest request = viewCtx.getRequest();
		String collectionID = request.getParameter("collectionID");
		String crit = super.getVariableValue(viewCtx, variableName);
		if (variableName.equals("COLLECTION_ID")) {
			// For example, "12" is returned as "12", while "-1", "12a" or a missing value all give
			// "0".
			if (collectionID != null && (!collectionID.equals("-1"))
					&& collectionID.matches("[0-9]+")) {
				return collectionID;
			} else {
				return "0";
			}
		}
		return crit;

	}
}
