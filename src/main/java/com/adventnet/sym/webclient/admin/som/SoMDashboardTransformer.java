/*
 * Adds a hidden "Troubleshoot" span after the value in the device-count cells of the SoM dashboard
 * tables, after the parent has rendered them.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class SoMDashboardTransformer extends RolecheckerTransformer{
	@Override
	public void renderCell(TransformerContext tableContext) {
	  try {
		  super.renderCell(tableContext);
		  HashMap columnProperties = tableContext.getRenderedAttributes();
		  Object data = tableContext.getPropertyValue();
		  String columnalais = tableContext.getPropertyName();
		  HttpServletRequest request = tableContext.getRequest();
		  request.getSession();
		  // Both aliases are matched case-insensitively. The string concatenation turns a null
		  // value into the text "null", followed by the span, which the "hide" class keeps hidden.
		  if (columnalais.equalsIgnoreCase("resource.numberofdevices") || columnalais.equalsIgnoreCase("NUMBER_OF_COMPUTERS")) {
			  String troubleshootElement = "<span class='paddingLeft10 troubleshootAction hide'>Troubleshoot</span>";
  			columnProperties.put("VALUE", (data)+(troubleshootElement));
        }
      } catch (Exception e) {
          // On failure, the stack trace goes to standard error, and the cell keeps whatever the
          // parent rendered.
          e.printStackTrace();

      }
  }
}
