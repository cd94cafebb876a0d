/*
 * Builds a downloadable JSON file that lists the patch files not yet downloaded. Four data objects
 * come from EPMPatchUtil: missing patches, dependency patches, post-dependency patches and
 * dependency files. The code first totals their row counts into "size", then turns each row into
 * an entry of the "data" array. The text is written straight to the response as an attachment, and
 * the action returns no forward.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;

import java.io.OutputStream;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadPatchExportAction  extends DispatchAction{

	
	/**
	 * DispatchAction calls this method by name. It writes the response itself and returns null on
	 * every path.
	 */
	public ActionForward exportPatchJSON(ActionMapping map, ActionForm af, HttpServletRequest request, HttpServletResponse response) throws Exception{
		EPMPatchUtil epmPatchUtil = EPMPatchUtil.getInstance();
    	int size = 0;
		
		/*---patch--*/
		DataObject dataObject = epmPatchUtil.getNotDownloadedMissingPatchDO();
    	// Only non-null, non-empty objects add to the count. For example, 3 patch rows, 2
    	// dependency rows, 0 post-dependency rows and 1 dependency-file row give a size of 6.
    	if(dataObject != null && !dataObject.isEmpty()){
    		size = dataObject.size("PMPatchLocation");
    	}
    	
    	/*---dependency-patch */
    	DataObject depDataObject = epmPatchUtil.getNotDownloadedDepMissingPatchDO();
    	if(depDataObject != null && !depDataObject.isEmpty()){
    		size = size + depDataObject.size("PMPatchLocation");
    	}
    	
    	/*---post_dependency-patch */
    	DataObject postDepDataObject = epmPatchUtil.getNotDownloadedPostDepMissingPatchDO();
    	if(postDepDataObject != null && !postDepDataObject.isEmpty()){
    		size = size + postDepDataObject.size("PMPatchLocation");
    	}
    	
		/*---dependency-file-downloadstatus--*/
		DataObject depFileDataObject = epmPatchUtil.getNotDownloadedDepFileMissingPatchDO();
    	if(depFileDataObject != null && !depFileDataObject.isEmpty()){
    		// Dependency files are counted by their PatchToDepFiles rows, not by PMPatchLocation
    		// rows.
    		size = size + depFileDataObject.size("PatchToDepFiles");
    	}
    	
		JSONObject downloadJSON = new JSONObject();
		// Each key is accumulated once on a fresh object, so each key ends up holding a single
		// value.
		downloadJSON.accumulate("size", size);
		downloadJSON.accumulate("type", "patch");
		
		JSONArray jsonArray = new JSONArray();

    	/*---patch---*/
    	if(dataObject != null){
    		// The three patch sets give entries of the same shape, and they are appended in order:
    		// patches, dependency patches, then post-dependency patches.
    		Iterator iterate = dataObject.getRows("PMPatchLocation");
    		while(iterate.hasNext()){
    			JSONObject jsonObject = new JSONObject();
    			Row locationRow = (Row)iterate.next();
    			jsonObject.accumulate("PATCHID", locationRow.get("PATCHID"));
    			jsonObject.accumulate("LANGUAGEID", locationRow.get("LANGUAGEID"));
    			jsonObject.accumulate("PATCHNAME", locationRow.get("PATCHNAME"));
    			jsonObject.accumulate("PATH", locationRow.get("PATH"));
    			jsonArray.put(jsonObject);
    		}
    	}
    	
    	/*---dependency-patch---*/
    	if(depDataObject != null){
    		Iterator iterate = depDataObject.getRows("PMPatchLocation");
    		while(iterate.hasNext()){
    			JSONObject jsonObject = new JSONObject();
    			Row locationRow = (Row)iterate.next();
    			jsonObject.accumulate("PATCHID", locationRow.get("PATCHID"));
    			jsonObject.accumulate("LANGUAGEID", locationRow.get("LANGUAGEID"));
    			jsonObject.accumulate("PATCHNAME", locationRow.get("PATCHNAME"));
    			jsonObject.accumulate("PATH", locationRow.get("PATH"));
    			jsonArray.put(jsonObject);
    		}
    	}
    	
    	/*---post_dependency-patch---*/
    	if(postDepDataObject != null){
    		Iterator iterate = postDepDataObject.getRows("PMPatchLocation");
    		while(iterate.hasNext()){
    			JSONObject jsonObject = new JSONObject();
    			Row locationRow = (Row)iterate.next();
    			jsonObject.accumulate("PATCHID", locationRow.get("PATCHID"));
    			jsonObject.accumulate("LANGUAGEID", locationRow.get("LANGUAGEID"));
    			jsonObject.accumulate("PATCHNAME", locationRow.get("PATCHNAME"));
    			jsonObject.accumulate("PATH", locationRow.get("PATH"));
    			jsonArray.put(jsonObject);
    		}
    	}
    	
    	/*---dependency-file---*/
    	try{
    		if(depFileDataObject != null){
    			Iterator iterate = depFileDataObject.getRows("PatchToDepFiles");
    			while(iterate.hasNext()){
    				JSONObject jsonObject = new JSONObject();
    				Row locationRow = (Row)iterate.next();
    				Long file_id = (Long)locationRow.get("FILE_ID");
    				// Each PatchToDepFiles row is matched by FILE_ID to its DeploymentFileDetails
    				// row in the same data object, which supplies the file name and URL.
    				Criteria crit = new Criteria(Column.getColumn("DeploymentFileDetails", "FILE_ID"), file_id, QueryConstants.EQUAL);
    				Row rows = depFileDataObject.getRow("DeploymentFileDetails", crit);
    				jsonObject.accumulate("PATCHID", locationRow.get("PATCHID"));
    				jsonObject.accumulate("LANGUAGEID", locationRow.get("LANGUAGEID"));
    				jsonObject.accumulate("FILE_NAME", rows.get("FILE_NAME"));					 
    				jsonObject.accumulate("DOWNLOAD_URL", rows.get("DOWNLOAD_URL"));
    				jsonArray.put(jsonObject);
    			}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		
		// put is used here, so "data" holds the array itself.
		downloadJSON.put("data", jsonArray);
		String responseString = downloadJSON.toString();
		
		OutputStream os = null;
        String fileName = "downloadUrlJson.txt";
        try
        {
            // getBytes uses the platform default charset, and the content length is set from the
            // byte count, not the character count.
            byte[] responseBytes = responseString.getBytes();
            response.setContentType("application/octet-stream");            
            response.setHeader( "Content-Disposition", "attachment; filename= \"" + fileName + "\"");
            response.setContentLength(responseBytes.length);
            os = response.getOutputStream() ;
            os.write(responseBytes) ;
            os.flush() ;
            
        }catch(Exception e)
        {
            e.printStackTrace();
            // After a write failure the error is only printed, and the finally block still closes
            // the stream.
            return null;
        }finally
        {
            if ( os != null){            
                // An IOException from close is not caught here, so it propagates through the
                // method's throws clause.
                os.close();
            }
        }
		return null;
	}
	
}
