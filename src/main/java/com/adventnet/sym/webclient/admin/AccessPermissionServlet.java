/*
 * Serves domain and credential data over HTTP. GET only answers getAllSynchDomainDetails,
 * returning a customer's domain credentials flagged IS_ROOT as JSON. POST reads a JSON body naming
 * a customer and either one credential id or a list of ids. Depending on requestSrc, it answers
 * with the credentials as JSON, with credential details as JSON, or with a single credential set
 * as XML. Failures are reported as short plain-text "error:..." strings written after the main try
 * block.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.ConfigCredentialsHandler;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessPermissionServlet extends HttpServlet {
    /**
     * Servlet instance fields are shared by all requests; these two are set once and only read.
     */
    String className=AccessPermissionServlet.class.getName();
    private Logger logger=Logger.getLogger(className);
    
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String actionToCall = request.getParameter("actionToCall");
        String responseString="";
        try{
        	// The non-empty check is implied by the case-insensitive match. Any other action, or
        	// none, gets "error:invalid input".
        	if(actionToCall!=null && !actionToCall.equalsIgnoreCase("") && actionToCall.equalsIgnoreCase("getAllSynchDomainDetails")){
                String custId=request.getParameter("customerId");
                Criteria custCrit=null;
                if(custId!=null && !custId.equalsIgnoreCase("")){
                 custCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
                }
                Criteria is_root=custCrit.and(new Criteria(Column.getColumn("ManagedDomainCredentialRel", "IS_ROOT"), 1, QueryConstants.EQUAL));
            	JSONObject domResponse= SoMUtil.getInstance().getAllSynchDomainCredentials(is_root);
            	responseString=domResponse.toString();
            }else{
            	responseString="error:invalid input";
            }
        }catch(Exception e){
            // The exception is concatenated into the message rather than passed as the throwable,
            // so no stack trace is logged.
            logger.log(Level.WARNING,"Exception while getting data or creating response "+e);
            responseString="error:exception";
        }
        // In doGet every path sets a non-empty string, since a JSONObject prints at least {}, so
        // this block always writes.
        if(!responseString.equals("")){
            try {
                PrintWriter out_buff = response.getWriter();
                out_buff.print(responseString);
            } catch (Exception er) {
                logger.log(Level.WARNING, "Error occoured while creating error response", er);
            }
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        Reader reader = null;
        String responseString="";
        try{
        	byte[] data = null;
        	int length=1;
        	reader =new SYMClientUtil().getProperEncodedReader(request,reader);
            int read=0;
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            
            // Copies the whole body 500 characters at a time; read returns -1 at the end of the
            // stream, which ends the loop.
            while((read = reader.read(chBuf)) > -1){
                strBuilder.append(chBuf, 0, read);
            }
            JSONObject json = new JSONObject(strBuilder.toString());
            
            // optLong falls back to 0 when a key is missing or cannot be read as a number, so 0
            // means absent in the check below. For example {"customerId":5,"credentialIds":[7,8]}
            // gives id 0, customerId 5 and a two-element array.
            Long id = json.optLong("id", 0l);
            Long customerId = json.optLong("customerId", 0l);
            JSONArray credIdArr = json.optJSONArray("credentialIds");
            
            String ipAddr = request.getRemoteHost();
            	logger.log(Level.INFO,"Received request from : "+ipAddr);
            String requestSrc=json.optString("requestSrc", null);
            
            // A request needs a customer and at least one of id or credentialIds. {"id":3} alone
            // is rejected because customerId stays 0.
            if(customerId==0l || (id==0l && credIdArr==null)){
            	logger.log(Level.INFO,"invalid request -> No credentialId/customerId present.");
                responseString="error:invalid request";
           }else{
            
            DataObject credentialData=null;
            // Both list branches require credentialIds. When requestSrc is set but the array is
            // absent, control falls through to the single-id XML branch.
            if(requestSrc!=null && requestSrc.equalsIgnoreCase("credentialManager") && credIdArr!=null){
            	logger.log(Level.INFO,"credential ids asked on request were "+credIdArr.toString(4));
            	Long[] credIDLongArr= new Long[credIdArr.length()];
            	for(int i=0;i<credIdArr.length();i++){
            		// optLong(i) yields 0 for an element that is not a number, so such an entry
            		// becomes id 0 in the IN list instead of failing the request.
            		credIDLongArr[i]=credIdArr.optLong(i);
            	}
            	// The customer condition is and-ed with the id list, so ids that belong to another
            	// customer do not match.
            	credentialData=new DCCredentialManager().getCredentialDO(new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credIDLongArr, QueryConstants.IN).and(new Criteria(Column.getColumn("Credential", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
            	if(!credentialData.isEmpty()){
            		// On success the JSON is written directly and responseString stays empty, so
            		// nothing is appended afterwards.
            		String jsonOutput=Do2JsonConverter.getJsonString(credentialData);
            		PrintWriter out_buff = response.getWriter();
            		out_buff.print(jsonOutput);
            	}else {
            		logger.log(Level.INFO,"no credentials present for this id : "+id+" ; for customer : "+customerId);
                    responseString="error:invalid id";
            	}
            }
            else if(requestSrc!=null && requestSrc.equalsIgnoreCase("credentialManagerWithDomain") && credIdArr!=null){
            	logger.log(Level.INFO,"credential ids asked on request were "+credIdArr.toString(4));
            	Long[] credIDLongArr= new Long[credIdArr.length()];
            	for(int i=0;i<credIdArr.length();i++){
            		credIDLongArr[i]=credIdArr.optLong(i);
            	}
                Criteria credentialIdCrit = new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credIDLongArr, QueryConstants.IN).and(new Criteria(Column.getColumn("Credential", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                JSONObject credentialDetails = new DCCredentialManager().getCredetialDetails(credentialIdCrit);
            	// An empty details object (length 0) counts as no match.
            	if(credentialDetails.length()!= 0){
            		String jsonOutput=credentialDetails.toString();
            		PrintWriter out_buff = response.getWriter();
            		out_buff.print(jsonOutput);
            	}else {
            		logger.log(Level.INFO,"no credentials present for this id : "+id+" ; for customer : "+customerId);
                    responseString="error:invalid id";
            	}
            }
            else {
            	credentialData = ConfigCredentialsHandler.getInstance().getCredentialDataObject(customerId, id);
                if(credentialData!=null && !credentialData.isEmpty()){
                	   // The XML, named credentials, is buffered first so that Content-Length can
                	   // be set to its exact byte count before the body is sent.
                	   ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                       Do2XmlConverter.transform(credentialData, bytestream,"credentials",true);
                       response.setContentLength(bytestream.size());
                       bytestream.writeTo(response.getOutputStream());
                }else{
                	logger.log(Level.INFO,"no credentials present for this id : "+id+" ; for customer : "+customerId);
                    responseString="error:invalid id";
                }
            }
           }
        }catch (JSONException je) {
        	// A body that is not valid JSON lands here. What gets logged is the reader object, not
        	// the body text.
        	logger.log(Level.WARNING,"Could not parse request : "+reader,je);
        	responseString="error:invalid request";
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception while getting data or creating response "+reader,e);
            responseString="error:exception";
        }
        // Only error strings reach this point, because the success paths wrote their output and
        // left responseString empty.
        if(!responseString.equals("")){
            try {
                PrintWriter out_buff = response.getWriter();
                out_buff.print(responseString);
            } catch (Exception er) {
                logger.log(Level.WARNING, "Error occoured while creating error response", er);
            }
        }
    }
}
