/*
 * Renders cells of the distribution-server error table. After the default rendering, the severity
 * column becomes an icon and the remarks column is passed to a shared remarks renderer.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DSErrorHandlingRender extends DefaultTransformer {
	private Logger logger = Logger.getLogger(DSErrorHandlingRender.class.getName());

	public void renderCell(TransformerContext tableContext) {
		try {
			HttpServletRequest request = tableContext.getRequest();
			String isExport = request.getParameter("isExport");
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			// Concatenation turns the value into a string, so a null severity becomes the text
			// null and matches no branch below.
			String SeverityLevel = tableContext.getAssociatedPropertyValue("ErrorCode.SEVERITY")+"";
			String columnalais = tableContext.getPropertyName();
			Object data = tableContext.getPropertyValue();

			if ("ErrorCode.SEVERITY".equalsIgnoreCase(columnalais)) {
				// Only on-screen views get the icon; when isExport is present, the value rendered
				// by super stays. A severity other than 1, 2 or 3 renders as an empty cell.
				if(isExport == null){
					String rename = "";
					if("1".equals(SeverityLevel)){
						rename = "<img src=\"/images/failureicon.gif\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >&nbsp;";
					}else if("3".equals(SeverityLevel)){
						rename = "<img src=\"/images/info.gif\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >&nbsp;";
					}else if("2".equals(SeverityLevel)){
						rename = "<img src=\"/images/alerts_small.png\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >&nbsp;";
					}
					columnProperties.put("VALUE", rename);
				}
			}else if("DSErrors.REMARKS".equalsIgnoreCase(columnalais)){
				SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, null, true);
			}

		}
		catch (Exception e) {
			// Failures are printed rather than logged, and the cell keeps whatever super already
			// rendered.
			e.printStackTrace();
		}
	}

}
