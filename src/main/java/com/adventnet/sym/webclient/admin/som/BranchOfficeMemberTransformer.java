/*
 * Renders branch office member table cells through the role-checking base transformer. When that
 * throws, it logs the error and shows "--" in the cell so the rest of the table still renders.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BranchOfficeMemberTransformer extends  RolecheckerTransformer{

    private Logger logger = Logger.getLogger(BranchOfficeMemberTransformer.class.getName());

    

    public void renderCell(TransformerContext tableContext) {

        try {
           super.renderCell(tableContext);
        } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured while rendering cell value in SoMColumnTransformer ", ex);
            
            // Overwriting VALUE in the rendered attributes replaces the cell's content with the
            // placeholder.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }

    }

    
    
}
