/*
 * Builds the evaluation-tracking JSON from SoMUtil counts, the SoM tracking summary, a properties
 * file under the installation's conf directory, and the DID value. Each count defaults to "0" when
 * its lookup throws SyMException, so one failed count does not stop the rest, while any other
 * exception propagates to the caller.
 */
package com.adventnet.sym.server.common;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.onpremise.server.metrack.EvaluationTrackHandler;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DCEvaluationTrackHandler implements EvaluationTrackHandler {

    private static Logger logger = Logger.getLogger(DCEvaluationTrackHandler.class.getName());

    @Override
    public JSONObject getEvaluatorInfoJSON() throws JSONException, Exception {

        JSONObject evaluatorJSON = new JSONObject();
        String mc = "0";
        try{
            mc = String.valueOf(SoMUtil.getInstance().getManagedComputersCount(null));
        }catch(SyMException ex){
            logger.log(Level.SEVERE, "Exception in getting managed computers count", ex);
        }
        evaluatorJSON.put("mc", mc);
        String somSummary = SoMUtil.getInstance().getSoMTrackingSummary();

        // The summary is '|' separated; the count is taken from the "name-count" entry of the matching field
        if(somSummary!=null && somSummary.trim().length()>0){
            // For example, if the second field is "x-5", "5" is stored; only the piece after the
            // first "-" is kept.
            String[] summaryArray = somSummary.split("\\|");
            // At most one of adc and wgc is written, and "ad" is checked first.
            if(summaryArray[0].contains("ad"))
            {
                evaluatorJSON.put("adc", summaryArray[1].split("-")[1]);
            }else if(summaryArray[0].contains("wg"))
            {
                evaluatorJSON.put("wgc", summaryArray[2].split("-")[1]);
            }
        }else {
            logger.log(Level.SEVERE, "SoM Tracking summary not obtained");
        }
        String mad = "0";
        try{
            mad = String.valueOf(SoMUtil.getInstance().getADManagedDomainsCount());
        }catch(SyMException ex){
            logger.log(Level.SEVERE, "Exception in getting managed domains count", ex);
        }
        evaluatorJSON.put("mad", mad);
        String installSuccess = "0";
        try{
            // Counts SoM targets for the given pair of status arguments with no further filter.
            installSuccess = String.valueOf(SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(22), new Integer(61), (String)null));
        }catch(SyMException ex){
            logger.log(Level.SEVERE, "Exception in getting managed domains count", ex);
        }
        evaluatorJSON.put("ic", installSuccess);
        
        //Get metrack id, DID
        Properties creatorProps = FileAccessUtil.readProperties(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "ZohoCreator.properties");
        // metrID is added only when the properties file could be read.
        if (creatorProps != null) {
            evaluatorJSON.put("metrID", creatorProps.get("ID")+"");
        }
        String didValue = SyMUtil.getDIDValue();
        // Concatenating with "" turns a null DID into the string "null", so the key is always
        // present.
        evaluatorJSON.put("DID",didValue+"");
        
        return evaluatorJSON;
    }
    
}
