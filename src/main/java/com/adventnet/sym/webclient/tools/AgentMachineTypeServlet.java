/*
 * Receives POSTs from agents whose body is URL-encoded JSON describing a hardware capability of
 * the machine, and turns the fields into usage-tracking counter increments. doPost reads the whole
 * body, URL-decodes it as UTF-8, parses it into a JSONObject and hands that to the tracking
 * method. Nothing is written to the response; every failure is logged and swallowed.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.sym.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AgentMachineTypeServlet extends HttpServlet{

    /**
     * Instance logger shared by all requests; the servlet holds no other state.
     */
    Logger logger=Logger.getLogger("ToolsLogger");

    public void doPost(HttpServletRequest request, HttpServletResponse response){
        logger.log(Level.INFO, "################### AgentMachineTypeServlet (Agent-Data POST) Starts ###################");
        logger.log(Level.INFO, "Received request from Agent : {0}", request.getRemoteHost());
        try{
            String strData=readRequest(request);
            logger.log(Level.FINE, "Encoded Agent Data Received - {0}", strData);
            // Decoding happens before parsing because the body arrives form-encoded; URLDecoder
            // also turns '+' into a space.
            String decodedString=URLDecoder.decode(strData, "UTF-8");
            logger.log(Level.INFO, "Decoded Agent Data Received - {0}", decodedString);
            // On malformed JSON this returns null, and the tracking call then fails on has(),
            // which its own catch logs.
            JSONObject jsonStatus=parseDecodedString(decodedString);
            trackAgentMachineTypeJSON(jsonStatus);
            logger.log(Level.INFO, "#################### AgentMachineTypeServlet (Agent-Data POST) Ends ###################");
        }catch(Exception ex){
            // No response body or error status is set, whether the request succeeds or fails.
            logger.log(Level.SEVERE, "AgentMachineTypeServlet(POST) -> Exception occured : {0}", ex);
        }
    }

    /**
     * Reads the entire body in 500-char chunks until read returns -1, using the reader that
     * SYMClientUtil picks for the request's encoding.
     */
    private String readRequest(HttpServletRequest request) throws Exception{
        String sourceMethod="AgentMachineTypeServlet::readRequest";
        Reader reader=null;
        try{
            int read=0;
            char[] chBuf=new char[500];
            StringBuilder strBuilder=new StringBuilder();
            try{
                SYMClientUtil symClientUtil=new SYMClientUtil();
                reader=symClientUtil.getProperEncodedReader(request, reader);
                while((read=reader.read(chBuf)) > -1){
                    strBuilder.append(chBuf, 0, read);
                }
            }catch(IOException ex){
                logger.log(Level.SEVERE, sourceMethod+" -> IOException occured while reading request", ex);
                // Rethrown after logging; the outer catch logs it again and rethrows, so an
                // IOException is logged twice.
                throw ex;
            }finally{
                // The reader is closed in finally, and a close failure is only logged so it does
                // not replace the result or the original exception.
                if(reader!=null){
                    try{
                        reader.close();
                    }catch(Exception ex){
                        logger.log(Level.SEVERE, sourceMethod+" -> Exception occured while closing the reader", ex);
                    }
                }
            }
            return strBuilder.toString();
        }catch(Exception ex){
            logger.log(Level.SEVERE, sourceMethod+" -> Exception occured while reading request", ex);
            throw ex;
        }
    }

    private JSONObject parseDecodedString(String decodedString){
        String sourceMethod="AgentMachineTypeServlet::parseDecodedString";
        JSONObject jsonObj=null;
        try{
            // Any parse error is logged and yields null rather than an exception.
            jsonObj=new JSONObject(decodedString);
        }catch(Exception ex){
            logger.log(Level.SEVERE, sourceMethod+" -> Exception occured while parsing decoded string", ex);
        }
        return jsonObj;
    }

    /**
     * Only the nested object under the one checked key is examined; its three fields are checked
     * separately, so one payload can increment up to three counters. Values must match exactly, so
     * e.g. "True" is ignored, and a non-string value throws ClassCastException, which the catch
     * logs.
     */
    private void trackAgentMachineTypeJSON(JSONObject agentMacTypeJSON){
        String sourceMethod="AgentMachineTypeServlet::postAgentStatusToGateway";
        try{
            if(agentMacTypeJSON.has("IntelvPro")){
                JSONObject jsonObj=(JSONObject)agentMacTypeJSON.get("IntelvPro");
                if(jsonObj.has("exist")){
                    String isExist=(String)jsonObj.get("exist");
                    if(isExist.equals("true")){
                        METrackParamManager.incrementMETrackParams("VPRO_EXIST_TRUE");
                    }else if(isExist.equals("false")){
                        METrackParamManager.incrementMETrackParams("VPRO_EXIST_FALSE");
                    }
                }
                if(jsonObj.has("state")){
                    String stateValue=(String)jsonObj.get("state");
                    // States other than the three listed increment nothing.
                    switch(stateValue){
                        case "not supported":
                            METrackParamManager.incrementMETrackParams("STATE_NOT_SUPPORTED");
                            break;
                        case "unconfigured":
                            METrackParamManager.incrementMETrackParams("STATE_UNCONFIGURED");
                            break;
                        case "configured":
                            METrackParamManager.incrementMETrackParams("STATE_CONFIGURED");
                            break;
                    }
                }
                if(jsonObj.has("managed")){
                    String isExist=(String)jsonObj.get("managed");
                    if(isExist.equals("true")){
                        METrackParamManager.incrementMETrackParams("MANAGED_TRUE");
                    }else if(isExist.equals("false")){
                        METrackParamManager.incrementMETrackParams("MANAGED_FALSE");
                    }
                }
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE, sourceMethod+" -> Exception while posting agent status to the gateway", ex);
        }
    }

}
