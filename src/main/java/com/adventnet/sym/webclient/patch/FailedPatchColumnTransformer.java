/*
 * Renders the failed-patch table's checkbox, remarks and dependency columns, recognising each by
 * its localized display name. renderHeader turns the checkbox header into a select-all box and
 * shows the other two headers unchanged. renderCell builds a per-patch checkbox from PATCHID,
 * translates and trims remarks with a how-to or KB rendering, and turns a dependency patch id into
 * a details link; any failure in renderCell makes the cell show --.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.status.StatusConstants;

public class FailedPatchColumnTransformer extends NewViewRolecheckerTransformer {
   private Logger logger=Logger.getLogger(FailedPatchColumnTransformer.class.getName());

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception
   { 
		String header =  tableContext.getDisplayName(); 
		HashMap headerProperties = tableContext.getRenderedAttributes();

        if (header.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))  {
          // The select-all box calls the page's SelectAllPatches function with its checked state;
          // the per-row boxes use a different name, selectcbox0.
          String check_box= "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:SelectAllPatches(this.checked)\">";
          headerProperties.put("VALUE",check_box);
        }
        if ((I18N.getMsg("dc.common.REMARKS") ).equals(header) ) {
          headerProperties.put("VALUE",header);
		}
         if ((I18N.getMsg("dc.patch.dependency_of")).equals(header) ) {
          headerProperties.put("VALUE",header);
		}
   }

  @Override
  public void renderCell(TransformerContext tableContext)
  {
   HashMap columnProperties = tableContext.getRenderedAttributes();
    try {
		super.renderCell(tableContext);

		Object data=tableContext.getPropertyValue();
      	String displayColumn= tableContext.getDisplayName();
        if ((displayColumn!=null ) && ((I18N.getMsg("dc.common.CHECKBOX_COLUMN")).equals(displayColumn))) {
           
            String patchID=tableContext.getAssociatedPropertyValue("PATCHID").toString();
            // Each row box gets id checkBox plus the patch id and carries the patch id as its
            // value, e.g. patch 105 gives id checkBox105.
            String checkbox="<input type=\"checkbox\" id=\"checkBox"+patchID+"\" value=\""+patchID +"\" name=\"selectcbox0\" >";
            columnProperties.put("VALUE",checkbox);
        }
        if ((displayColumn!=null ) && (I18N.getMsg("dc.common.REMARKS")).equals(displayColumn) ) {
           // The remark is a message key; the translated text is trimmed to TRIM_LENGTH characters
           // (default 20) plus "...", e.g. a 25-character text becomes its first 20 characters
           // followed by "...". VALUE is set empty before the remark renderers below run.
           String transformedStr = I18N.getMsg((String)data);
 		 columnProperties.put("ACTUAL_VALUE",transformedStr);
 		 Row configRow = tableContext.getColumnConfigRow();
 		 int colTrimlength = configRow.get("TRIM_LENGTH")==null?20:((Integer) configRow.get("TRIM_LENGTH")).intValue();
		if ((transformedStr != null) && (transformedStr.length()>colTrimlength)) {
	 			transformedStr = transformedStr.substring(0,colTrimlength).concat("...");
	 			columnProperties.put("TRIMMED_VALUE",transformedStr);
		}
		else {
			columnProperties.put("TRIMMED_VALUE", transformedStr);
		}
		columnProperties.put("VALUE", "");
            // The how-to URL renderer is used only when the status equals PATCH_DLOAD_FAIL and a
            // URL is present; String.valueOf turns a missing value into "null", hence that
            // comparison. Every other case goes to the KB renderer.
            String status=String.valueOf(tableContext.getAssociatedPropertyValue("STATUS_ID"));
            String kbURL = String.valueOf(tableContext.getAssociatedPropertyValue("UploadPatchList.HOWTOURL"));
            if (kbURL != null && !kbURL.equals("null") && !kbURL.equals("") && (String.valueOf(StatusConstants.PATCH_DLOAD_FAIL)).equalsIgnoreCase(status)) {
                PatchUtil.getInstance().renderRemarksWithHowToURL(tableContext, columnProperties, data, true);
            } else {
                SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, true);
            }
         }
        if ((displayColumn!=null ) && ((I18N.getMsg("dc.patch.dependency_of")).equals(displayColumn)) && (data!=null) ) {
           // A dependency id of 0 shows --; any other id becomes a link that opens that patch's
           // details page, and a non-numeric value ends in the catch.
           if(Integer.parseInt(data.toString())==0){
                columnProperties.put("VALUE", "--");
           }
          else {
            String value=data.toString();
            String url = "patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID="+value ;
            String title = I18N.getMsg("dc.patch.allpatchtr.PatchDetails");
            String rename = "<a href=\"javascript:dcOpenWindow('"+ url +"' , '"+title+"');\">"+value+"</a>";
            columnProperties.put("VALUE",rename);
          }
        }
      }
	catch (Exception ex) {
      // Errors are logged and printed, and the cell shows -- so the rest of the table still
      // renders.
      logger.log(Level.WARNING, "Exception occured while rendering cell value for FailedPatchColumnTransformer view ");
 		ex.printStackTrace();
 		columnProperties.put("VALUE", "--");
       }
  }
}
