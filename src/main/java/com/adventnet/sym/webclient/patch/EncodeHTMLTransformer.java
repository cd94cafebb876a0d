/*
 * Renders a table cell as HTML-encoded text: after the parent's rendering, the cell value is cast
 * to String, encoded with IAMEncoder and stored as VALUE, replacing whatever the parent set there.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;

public class EncodeHTMLTransformer extends NewViewRolecheckerTransformer{
    @Override
    public void renderCell(TransformerContext tableContext) throws Exception{
        super.renderCell(tableContext);
        HashMap columnProperties=tableContext.getRenderedAttributes();
        Object data=tableContext.getPropertyValue();
		String dataStr =  ((String)data); 
        columnProperties.put("VALUE",IAMEncoder.encodeHTML(dataStr));
    }
}
