/*
 * Fills in the displayed value of certificate inventory report cells. The role-checking parent
 * renders each cell first. The cell's VALUE attribute is then reset to the raw property value,
 * which is run through I18N only for the certificate store column.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvCertReportViewTransformer extends RolecheckerTransformer
{

    private static String className = InvCertReportViewTransformer.class.getName();
	private static Logger logger = Logger.getLogger(className);
	

    public InvCertReportViewTransformer(){
        super();
    }

    public void renderHeader(TransformerContext tableContext)throws Exception{
        super.renderHeader(tableContext);
    }

    /**
     * Any exception in rendering, including a failed cast of a non-String property value, is
     * logged as a warning and swallowed, so the table still renders.
     */
    public void renderCell(TransformerContext tableContext){

        try{
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            HashMap  cPropMap = tableContext.getRenderedAttributes();
            String propertyName = tableContext.getPropertyName();
            String value = (String)tableContext.getPropertyValue();
            
            
            String isExport = request.getParameter("isExport");

            
            
            // The stored certificate store value is used as a message key, and its localized text
            // is what gets shown.
            if("InvCertificateStores.CERTIFICATE_STORE".equalsIgnoreCase(propertyName)){
            	value = I18N.getMsg(value);
            }

          
           // This is written after super.renderCell, so it replaces any VALUE the parent put in
           // the shared rendered-attribute map.
           cPropMap.put("VALUE",value);
        }catch(Exception e){
            logger.log(Level.WARNING,"InvCertReportViewTransformer -> Exception :  ",e);
        }
    }
}
