package com.adventnet.sym.server.integration.servicenow.util;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.SOAPMessageParser;

import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPMessage;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class acts as common class for parsing ServiceNow response and convert
 * into JSONObject
 */

public class ServiceNowResponseParser {

	private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
	private static ServiceNowResponseParser serviceNowResponseParser=null;
	
	private String sourceClass = "ServiceNowResponseParser";
	private ServiceNowResponseParser() {
		
	}
	
	/**
	 * The lazy singleton is unsynchronized, but the parser holds no per-call state.
	 */
	public static ServiceNowResponseParser getInstance() {
		if (serviceNowResponseParser == null) {
			serviceNowResponseParser = new ServiceNowResponseParser();
		}
		return serviceNowResponseParser;
	}
	
	/**
	 * This method parses the SOAP Response based on the parameters and
	 * converts into JSON.
	 *
	 * @param	response SOAP Response as String.
	 * @return	JSONObject with the source details.
	 */
	public JSONObject processResponse(String response) throws Exception {
		JSONObject responseObject =new JSONObject();		
		if(response.contains("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"")){
			SOAPMessageParser parser = new SOAPMessageParser();
			SOAPMessage soapMessage=parser.getSOAPMessage(response.getBytes());
			SOAPEnvelope soapEnvelope = soapMessage.getSOAPEnvelope();
			SOAPBody soapBody = soapEnvelope.getBody();
			Iterator bodyElements = soapBody.getChildElements();
			while (bodyElements.hasNext()) {
				OMElement bodyEle = (OMElement) bodyElements.next();
				// Each body child is keyed by its local name, so repeated siblings with the same
				// name overwrite each other and only the last remains.
				responseObject.put(bodyEle.getLocalName(), constructChildElements(bodyEle));
			}
		}else{
			try{
				responseObject =new JSONObject(response);
			}catch(Exception e){
				SyMLogger.warning(logger, sourceClass, "processResponse","Received response is "+response);
				SyMLogger.error(logger, sourceClass, "processResponse","Exception occurred while processing SOAPResponse",e);
			}			
		}
		return responseObject;
	}
	
	/**
	 * This method parses the SOAP Response based on the parameters and
	 * converts into JSON, keyed by each record's sys_id.
	 *
	 * @param	response SOAP Response as String.
	 * @return	JSONObject with the source details.
	 */
	public JSONObject processResponseforUserMapping(String response) throws Exception {
		JSONObject responseObject =new JSONObject();		
		if(response.contains("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"")){
			SOAPMessageParser parser = new SOAPMessageParser();
			SOAPMessage soapMessage=parser.getSOAPMessage(response.getBytes());
			SOAPEnvelope soapEnvelope = soapMessage.getSOAPEnvelope();
			SOAPBody soapBody = soapEnvelope.getBody();
			Iterator bodyElements = soapBody.getChildElements();
			OMElement bodyEle = (OMElement) bodyElements.next();
			Iterator responseBody = bodyEle.getChildElements();
			while (responseBody.hasNext()){
				OMElement chileEle = (OMElement) responseBody.next();
				JSONObject json = constructChildElements(chileEle);
				String sysId = json.getString("sys_id");
				// The element is converted a second time here; the result matches json above.
				responseObject.put(sysId,constructChildElements(chileEle));
			}
		}else{
			try{
				responseObject =new JSONObject(response);
			}catch(Exception e){
				SyMLogger.warning(logger, sourceClass, "processResponse","Received response is "+response);
				SyMLogger.error(logger, sourceClass, "processResponse","Exception occurred while processing SOAPResponse",e);
			}			
		}
		return responseObject;
	}
	
	/**
	 * This method parses the SOAP Response based on the parameters and
	 * converts into JSON.
	 *
	 * @param	response SOAP Response as String.
	 * @return	JSONObject with the source details.
	 */
	public JSONObject processMultipleResponse(String response) throws Exception {
		JSONObject responseObject =new JSONObject();		
		if(response.contains("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"")){
			SOAPMessageParser parser = new SOAPMessageParser();
			SOAPMessage soapMessage=parser.getSOAPMessage(response.getBytes());
			SOAPEnvelope soapEnvelope = soapMessage.getSOAPEnvelope();
			SOAPBody soapBody = soapEnvelope.getBody();
			Iterator bodyElements = soapBody.getChildElements();
			while (bodyElements.hasNext()) {
				OMElement bodyEle = (OMElement) bodyElements.next();
				responseObject.put(bodyEle.getLocalName(), constructMultipleChildElements(bodyEle));
			}
		}else{
			try{
				responseObject =new JSONObject(response);
			}catch(Exception e){
				SyMLogger.error(logger, sourceClass, "processResponse","Exception occurred while processing SOAPResponse",e);
			}			
		}
		return responseObject;
	}
	
	/**
	 * This method parses the OMElement and construct JSONArray
	 * @param	bodyEle SOAP element 
	 * @return	JSONArray
	 */
	public JSONArray constructMultipleChildElements(OMElement bodyEle) throws Exception {
		Iterator childElements = bodyEle.getChildElements();
		JSONArray childArrayObject=new JSONArray();
		while (childElements.hasNext()){
			OMElement omElement = (OMElement) childElements.next();
			childArrayObject.put(constructChildElements(omElement)); 			
		}
		return childArrayObject;
	}
	
	/**
	 * This method parses the OMElement and construct JSONObject
	 * @param	bodyEle SOAP element 
	 * @return	JSONObject
	 */
	public JSONObject constructChildElements(OMElement bodyEle) throws Exception {
		Iterator childElements = bodyEle.getChildElements();
		JSONObject childObject=new JSONObject();
		while (childElements.hasNext()){
			OMElement omElement = (OMElement) childElements.next();
			childObject.put(omElement.getLocalName(), omElement.getText()); 			
		}
		return childObject;
	}
}
