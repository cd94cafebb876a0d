/*
 * Renders the revoke-permission link in the RemoteDBAccessView table and controls that column
 * during export. For each cell, renderCell lets DefaultTransformer fill the rendered attributes
 * first, then overwrites or removes their VALUE entry for the REMOTE_COMPUTER_ID column.
 * canRenderColumn decides separately whether a column appears at all. Both methods read the
 * isExport request parameter, and escapeJsString prepares the computer name for the inline
 * JavaScript call in the link.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RemoteDBAccessTransformer extends DefaultTransformer {
	
	private Logger logger = Logger.getLogger(RemoteDBAccessTransformer.class.getName());

	@Override
	public void renderCell( TransformerContext tableContext) throws Exception {
		HttpServletRequest request = tableContext.getRequest();
		String isExport = request.getParameter("isExport");
		try {
			// The parent must run first because the attribute map read next holds its output; the
			// code below only edits that map.
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			String viewName = tableContext.getViewContext().getUniqueId();
			String columnalis = tableContext.getPropertyName();
			if (viewName.equalsIgnoreCase("RemoteDBAccessView") && columnalis.equals("RemoteDBAccess.REMOTE_COMPUTER_ID")) {
				// Any isExport value other than "false" counts as export here, whereas
				// canRenderColumn treats only "true" as export; removing VALUE leaves no link
				// markup in the exported cell.
				if (isExport!=null && !isExport.equals("false")) {
					tableContext.getColumnConfiguration();
					columnProperties.remove("VALUE");
				} else {
					Object data = tableContext.getPropertyValue();
					// A non-numeric id throws NumberFormatException, which the outer catch logs,
					// leaving the attributes as the parent rendered them.
					int remoteComputerId = Integer.parseInt(tableContext.getAssociatedPropertyValue("RemoteDBAccess.REMOTE_COMPUTER_ID").toString());
					String computerName = tableContext.getAssociatedPropertyValue("RemoteDBAccess.COMPUTER_NAME").toString();
					// With a null cell value the VALUE set by the parent is kept.
					if (data != null) {
						String demo = "cursor: pointer;";
						String href = "";
						// In demo mode the link gets no href, so it shows a blocked cursor and
						// does nothing when clicked.
						if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
							demo = "cursor: not-allowed";
						}else {
							// The id is an int and goes in as is; the name is escaped, so O'Neil
							// becomes O\x27Neil and cannot end the quoted argument early.
							href = " href=\"javascript:revokeDBAccess('" + escapeJsString(computerName) + "','" + remoteComputerId + "');\"";
						}
						String name = I18N.getMsg("dc.remotedbaccess.table.revoke_permission");
						columnProperties.put("VALUE", "<a style='" + demo + "'" + href + ">" + name + "</a>");
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error reandering Cel on RemoteDBAccessView",e);
		}
	}

	// Escapes a value for a single-quoted JavaScript string inside a double-quoted HTML attribute.
	private static String escapeJsString(String value) {
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': escaped.append("\\\\"); break;
				case '\'': escaped.append("\\x27"); break;
				case '"': escaped.append("\\x22"); break;
				case '<': escaped.append("\\x3C"); break;
				case '>': escaped.append("\\x3E"); break;
				case '&': escaped.append("\\x26"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	@Override
	public boolean canRenderColumn( TransformerContext tableContext) throws Exception {
		if(super.canRenderColumn(tableContext)) {
			HttpServletRequest request = tableContext.getRequest();
			String isExport = request.getParameter("isExport");
			// Outside export, every column the parent accepts is shown.
			if(isExport==null || !isExport.equals("true")) {
				return true;
			}else {
				String viewName = tableContext.getViewContext().getUniqueId();
				String columnalis = tableContext.getPropertyName();
				// During export a column is shown only when the view is not RemoteDBAccessView and
				// the property is not REMOTE_COMPUTER_ID; every other case falls through to false.
				if(!viewName.equalsIgnoreCase("RemoteDBAccessView") && !columnalis.equals("RemoteDBAccess.REMOTE_COMPUTER_ID")) {
					return true;
				}
			}
		}
		return false;
	}
}
