/*
 * Localizes cells of a view that lists custom columns: a base table name is replaced by its
 * entity's display name from the custom column details, and four data-type names are replaced by
 * localized labels with their links removed. Errors are logged, and the cell keeps whatever the
 * superclass rendered up to that point.
 */
package com.me.dconpremise.webclient.admin.customcolumn;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.onpremise.server.util.CustomColumnUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class CustomColumnViewTransformer extends DefaultTransformer {
	private static Logger logger = Logger.getLogger("CustomColumnViewTransformer");
	@Override
	public void renderCell(TransformerContext tablecontext) {
		try {
			super.renderCell(tablecontext);
			String columnalais = tablecontext.getPropertyName();
			logger.log(Level.FINE,"Columnalais : "+columnalais);
			HashMap columnProperties = tablecontext.getRenderedAttributes();
			// Concatenating with "" turns a null VALUE into the text "null" instead of throwing.
			String value = columnProperties.get("VALUE")+"";
			if(columnalais.equals("TableDetails.TABLE_NAME"))
			{
				String view = "--";
				JSONObject customColumnDetails = CustomColumnUtil.getCustomColumnDetails() ;
				JSONObject baseEntityDetails = (JSONObject)customColumnDetails.get(value);
				// Table names with no entry in the details keep the key "--", which is still
				// passed to I18N.getMsg.
				view = (baseEntityDetails != null) ? (String) baseEntityDetails.get("displayKey") : view;
				String displayViewName = I18N.getMsg(view);
				columnProperties.put("VALUE", displayViewName);
			}
			if(columnalais.equals("ColumnDetailsExtn.EXTENDED_DATA_TYPE_NAME"))
			{
				String invokeStyle = actionInvokingStyle;
				// The key cleared below is "LINK" when actionInvokingStyle is null and "INVOKE"
				// otherwise.
				invokeStyle =  invokeStyle == null ? "LINK" : "INVOKE";
				// Only these four types lose their link; other type names keep their value and
				// link.
				if(value.equalsIgnoreCase("CHAR")||value.equalsIgnoreCase("FILE")||value.equalsIgnoreCase("INTEGER") || value.equalsIgnoreCase("BOOLEAN"))
				{
					columnProperties.put("LINK_ID",null); 
					columnProperties.put(invokeStyle,null); 
					columnProperties.put("INVOKESTYLE",null);	
					switch(value)
					{
						case "CHAR":
							value = I18N.getMsg("dc.customColumn.dataType_CHAR");
							break;
						case "INTEGER":
							value = I18N.getMsg("dc.customColumn.dataType_INT");
							break;
						case "BOOLEAN":
							value = I18N.getMsg("dc.customColumn.dataType_BOOLEAN");
							break;
						case "FILE":
							value = I18N.getMsg("dc.customColumn.dataType_File");
							break;
					}
					columnProperties.put("VALUE",value);
				}
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Exception occured while rendering cell value",e);
		}

}
}
