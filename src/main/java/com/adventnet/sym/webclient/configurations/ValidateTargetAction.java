/*
 * Checks the collection targets that a user typed or picked, and answers through two Struts
 * dispatch actions. validateJSON URL-decodes a JSON target set and sends back, as text, the JSON
 * that PersistFilter returns. validate reads several request parameters: the include type and
 * values, a name-to-DN mapping, the scope environment and optional exclude lists. It resolves each
 * name to a distinguished name through BrowserUtil or the AD access provider and writes one XML
 * document to the response. createParentElement builds that document's valTarget root,
 * createTargets and createAndApendToElement add one element per list, and constructXML finishes it
 * with an error node that carries the collected failure text, or empty text.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.NativeException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Validates the include and exclude targets given by name and
 * returns the result as an XML response.
 */
public class ValidateTargetAction extends DispatchAction {
	
	/**
	 * Static logger shared by the instance methods and the static parsing helpers.
	 */
	private static Logger out = Logger.getLogger(ValidateTargetAction.class.getName());
	
    public ValidateTargetAction() {
        super();
    }
    
    /**
     * Reads targetData, URL-decodes it as UTF-8, parses it as JSON and sends PersistFilter's
     * result back as plain text. Any failure, including a missing parameter, makes URLDecoder or
     * the parser throw. That failure is only logged, under the BrowserUtilAction logger, and this
     * method sends nothing. The method returns null, so Struts forwards nowhere.
     */
    public ActionForward validateJSON(ActionMapping mapping, ActionForm form, HttpServletRequest request , HttpServletResponse response){
    	try {
			String targetString = request.getParameter("targetData");
			targetString = URLDecoder.decode(targetString,"UTF-8");
			JSONObject targets = new JSONObject(targetString);			
			JSONObject validTargets = PersistFilter.getInstance().validateTargetJSON(targets);
			SYMClientUtil.sendTextResponseThroughAjax(request, response,validTargets+"");
        }        
        catch (Exception ex) {
            Logger.getLogger(BrowserUtilAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    	return null;
    }
    
    /**
     * Builds the XML validation reply for one include list and any exclude lists, and writes it
     * straight to the response, which is why null is returned.
     */
    public ActionForward validate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
    	String sourceMethod = "ValidateTargetAction::validate";
    	out.log(Level.FINEST, sourceMethod+" --> Method starts here ... ");
		out.log(Level.FINEST, sourceMethod+" --> request object :"+request.getParameterMap());
		out.log(Level.FINEST, sourceMethod+" --> request object :"+getRequestObject(request));
		
	    String includedType = request.getParameter("inType");
	    String includedVal = request.getParameter("inVal");
	    String nameDNMapping = request.getParameter("nameDNMapping");
	    String configType = request.getParameter("configType");
	    		configType = configType.trim();
	    String cgname = request.getParameter("cgname");
	    		cgname = cgname.trim();
	    // The platform defaults to 1 when absent. A non-numeric value throws NumberFormatException
	    // here, before the try block, so no XML reply is written.
	    int platFormID = 1;
	    if(request.getParameter("platFormID")!=null){
	    	platFormID =Integer.parseInt(request.getParameter("platFormID"));
	    }
	    
	    // nameDNMapping holds name;dn pairs separated by colons. Organizational units use their
	    // own parser, which keeps repeated OU names apart by folding the DN into the key.
	    Hashtable reqNameDNHash = getReqNameDNHash(nameDNMapping);
	    if(includedType != null && includedType.equals("Organizational Unit")){
	    	reqNameDNHash = getReqNameDNHashforOU(nameDNMapping);
	    }
	    String serverEnv = request.getParameter("server_env");
	    // Example: "X (corp) domain" has "(" and ")", so domain is "corp" and env_type is the text
	    // two characters after ")", which skips the space, giving "corp;domain". A value without
	    // both brackets passes through unchanged.
	    int intex = serverEnv.indexOf("(");
        int lastintex = serverEnv.indexOf(")");
        if(intex!=-1 && lastintex!=-1){
           String domain = serverEnv.substring(intex+1, lastintex); 
           String env_type = serverEnv.substring(lastintex+2);
           serverEnv = domain+";"+env_type;
        }
		out.log(Level.FINEST, " Server Env :"+serverEnv);
		out.log(Level.FINEST, " includedType :"+includedType);
		
		// Only the presence of addToList matters: it selects the name-based include path, and its
		// value is never read.
		String addtoList = request.getParameter("addToList");
		
		String targetVal = null;
	    Hashtable dnNameHash = null;
	    Element parentData = null ;
	    String errorStr = "";
        try { 
        	// The root is created first so that both catch blocks still have a document to write
        	// the generic error reply into.
        	parentData = createParentElement();
        	String ScopeType = "";
        	List scopeDNList = new ArrayList();
        	String envValue = "";
        	String envType = "";
        	String domainName ="";
        	// The environment must be "name;type". A value without ';' makes env[1] throw, which
        	// ends in the generic exception reply. A branch type maps the branch label to its
        	// domain NetBIOS name. A plain domain or a domain-branch type sets the scope to Domain
        	// and seeds scopeDNList with the domain GUID for the current customer.
        	if(serverEnv!=null && serverEnv.length()>0){
        		String[] env = serverEnv.split(";");
        		envValue = env[0];
        		envType = env[1];
        		ScopeType = envType;
        		if(envType.contains("branch")){
  				   envValue = WANUtil.getInstance().getDomainNBNameFromBranchLabel(envValue);
        		}
        		if(envType.equals("domain") || (envType.contains("domain") && envType.contains("branch"))){
        			ScopeType = "Domain";
        			String dn = DCApiFactoryProvider.getDCADAccessAPI().getDomainGUID(envValue, CustomerInfoUtil.getInstance().getCustomerId());
        			scopeDNList.add(dn);
        		}
        	  request.setAttribute("server_env",serverEnv);
        	}
		// scopeType is the environment's filter constant, used for the include lookups.
		// inScopeType is the included type's constant, used as the scope type for the exclude
		// lookups.
		Integer scopeType = SYMClientUtil.getFilterConstant(ScopeType);
	    Integer inScopeType = SYMClientUtil.getFilterConstant(includedType);
	    
	    
	    if(includedType != null && (includedType.equals("IP Address") || includedType.equals("wgIP Address"))){
	    	targetVal = includedVal;
	    	dnNameHash = new Hashtable();
	    	StringTokenizer tokens = new StringTokenizer(targetVal, ",");
		      while(tokens.hasMoreTokens()){
		    	String value = tokens.nextToken();
		    	List lt = new ArrayList();
		    	lt.add(value);
		    	dnNameHash.put(value, lt); 
		      }
	       errorStr = createTargets(parentData,dnNameHash, SYMClientUtil.getStringList(targetVal,","), "include");
	    }else if(addtoList != null){
		    		// getTypedVal returns "" when the mapping holds as many names as there are
		    		// values. It returns all of includedVal when the mapping is empty. A non-empty
		    		// result is what the per-type lookup below resolves.
		    		String typedVal =  getTypedVal(reqNameDNHash, includedVal);
		    		targetVal = includedVal;
		    		if(!typedVal.equals("")){
		    			targetVal = typedVal;
		    			// Each include type picks its own BrowserUtil or AD lookup. Branch has no
		    			// lookup in this chain.
		    			if(includedType.equals("wgComputer")){
		    				dnNameHash = BrowserUtil.getValidation(envValue, targetVal,platFormID,cgname);
		    			}else if(includedType.equals("WorkGroup")){
		    				dnNameHash = BrowserUtil.getValidation(envValue, targetVal,null,null);
		    			}else if(includedType.equals("wgUser")){
		    				dnNameHash = BrowserUtil.getValidationForWGUser(envValue, targetVal);
		    			}else if(includedType.equals("CustomGroup")){
		    				dnNameHash = BrowserUtil.getValidCustomGroup(envValue, targetVal,configType);
		    			}else if(includedType.equals("IPRange")){
		    				dnNameHash = BrowserUtil.getValidationForWGUser(envValue, targetVal);
		    			}else if(includedType.equals("Computer")){
		    				dnNameHash = BrowserUtil.getComputerValidation(envValue, targetVal,platFormID,cgname);
		    				out.log(Level.INFO, sourceMethod + " --> getDistinguishedName dnNameHash : " + dnNameHash);
		    				 // For computers, includedVal is rebuilt from the keys the lookup
		    				 // returned, in Hashtable enumeration order and with a trailing comma,
		    				 // for example "PC2,PC1,". Later steps therefore list the resolved
		    				 // names, not the typed text.
		    				 includedVal = "";
		    				 StringBuilder includedValBuilder = new StringBuilder();
		    				 for(Enumeration keys = dnNameHash.keys(); keys.hasMoreElements();)
		    				 {
		    				    String key = (String)keys.nextElement();
		    				    includedValBuilder.append(key).append(",");
		    				 }
		    				includedVal = includedValBuilder.toString();
		    			}else if (!includedType.equals("Branch")){
		    				dnNameHash = ADAccessProvider.getInstance().getDistinguishedName(envValue, SYMClientUtil.getFilterConstant(includedType),targetVal,scopeType,scopeDNList); 
		    				out.log(Level.FINEST, sourceMethod+" --> getDistinguishedName dnNameHash : "+ dnNameHash);
		    			}
		    		}else{
		    			// Every value already had a DN in the request, so the mapping itself,
		    			// wrapped into one-element lists, becomes the result table.
		    			dnNameHash = getNameDNHash(reqNameDNHash);
			    		// For OUs the mapping is parsed again and includedVal is rebuilt from its
			    		// keys. Keys of repeated names carry their DN, so the display list must
			    		// come from the same keys for the table lookups to match.
			    		if(includedType != null && includedType.equals("Organizational Unit")){
					    	reqNameDNHash = getReqNameDNHashforOU(nameDNMapping);
					    	includedVal = "";
			    			dnNameHash = new Hashtable();
			    			StringBuilder includedValBuilder = new StringBuilder();
				    		for (Enumeration keys = reqNameDNHash.keys(); keys.hasMoreElements();) 
					        {
					            String key = (String)keys.nextElement();
					            String value = (String)reqNameDNHash.get(key);
					            includedValBuilder.append(key).append(",");
					            List lt = new ArrayList();
					            lt.add(value);
					            dnNameHash.put(key, lt);
					            
					        }
				    		includedVal = includedValBuilder.toString();
					    	
					    }
		    		}
		    		// Lays the DNs supplied by the request over the lookup results for names that
		    		// had one; see getReqTargetWithDN.
		    		dnNameHash = getReqTargetWithDN(reqNameDNHash,includedVal,dnNameHash);
			    	targetVal = includedVal;
				    // The include result sets errorStr outright. The exclude results below are
				    // appended to it with +=.
				    errorStr =  createTargets(parentData,dnNameHash, SYMClientUtil.getStringList(targetVal,","), "include");
		    		// For AD-style include types, the include's own DN list becomes the scope for
		    		// the exclude lookups. A Branch include under a domain-branch environment is
		    		// treated as its domain for this. Other types keep the scope list built from
		    		// the environment.
		    		if (includedType != null
							&& !includedType.equals("wgComputer") && !includedType.equals("WorkGroup")
							&& !includedType.equals("wgUser") && !includedType.equals("CustomGroup")
							&& !includedType.equals("Branch")) {
						scopeDNList = SYMClientUtil.getDistinguishedNameList(envValue,
										  includedType, targetVal, scopeType,scopeDNList);
					} else if(includedType != null && includedType.equals("Branch") && envType.contains("domain") && envType.contains("branch")){
						includedType = "Domain";
						targetVal = ResourceBrowserAction.getDomainName(envValue);
						scopeDNList = SYMClientUtil.getDistinguishedNameList(envValue,
										  includedType, targetVal, scopeType,scopeDNList);
			    	}
		    	// A null scope list from getDistinguishedNameList skips every exclude check and
		    	// replaces errorStr with the fixed not-valid message.
		    	if(scopeDNList !=null ){

		    		out.log(Level.FINEST, " Inside scopeDNList not null check...., " +
		    				"envValue : "+ envValue+" , targetVal : "+targetVal +", " +
		    						"inScopeType : "+inScopeType+" scopeDNList : "+scopeDNList);

       			   	// Each exclude parameter is optional and checked on its own. Each one reuses
       			   	// targetVal and dnNameHash, then adds its own element and appends its own
       			   	// error text.
       			   	if(request.getParameter("excludeBranch") != null){
						targetVal = request.getParameter("excludeBranch");
						// Branch exclusions are split with getCommaSeparatedValues rather than
						// getStringList, unlike the other lists.
						dnNameHash =  BrowserUtil.getBranchValidation(envValue, targetVal); 
						List csvList =  BrowserUtil.getCommaSeparatedValues(targetVal);
						errorStr += createTargets(parentData, dnNameHash,csvList,"excludeBranch");
					}

		    		if (request.getParameter("excludeDomain") != null) {
		    			targetVal = request.getParameter("excludeDomain");
		                // Domain, OU and group exclusions are resolved in AD within the scope DN
		                // list, with the included type's filter constant as the scope type.
		                dnNameHash = ADAccessProvider.getInstance().getDistinguishedName(envValue,SYMClientUtil.getFilterConstant("Domain"), targetVal,inScopeType,scopeDNList);
		                errorStr += createTargets(parentData, dnNameHash, SYMClientUtil.getStringList(targetVal,","), "excludeDomain");
		            }
		            if (request.getParameter("excludeOU") != null) {
		            	targetVal = request.getParameter("excludeOU");
		            	dnNameHash = ADAccessProvider.getInstance().getDistinguishedName(envValue,SYMClientUtil.getFilterConstant("Organizational Unit"), targetVal,inScopeType,scopeDNList);
		            	errorStr += createTargets(parentData, dnNameHash, SYMClientUtil.getStringList(targetVal,","), "excludeOU");
		            }
		            if (request.getParameter("excludeGroup") != null) {
		            	targetVal = request.getParameter("excludeGroup");
		            	dnNameHash = ADAccessProvider.getInstance().getDistinguishedName(envValue,SYMClientUtil.getFilterConstant("Group"),targetVal,inScopeType,scopeDNList);
		            	errorStr += createTargets(parentData, dnNameHash, SYMClientUtil.getStringList(targetVal,","), "excludeGroup");
		            }
		            if (request.getParameter("excludeComputer") != null) {
		            	targetVal = request.getParameter("excludeComputer");
		            	// Computer exclusions are looked up with a null platform, so no platform
		            	// value narrows them.
		            	dnNameHash = BrowserUtil.getComputerValidation(envValue, targetVal,null,cgname);
		            	out.log(Level.FINEST, sourceMethod+" --> getDistinguishedName dnNameHash : "+ dnNameHash);
		            	errorStr += createTargets(parentData, dnNameHash, SYMClientUtil.getStringList(targetVal,","),"excludeComputer");
		            	}
		            if (request.getParameter("excludeUser") != null) {
		            	targetVal = request.getParameter("excludeUser");
		            	// Under a workgroup, workgroup-computer or branch include, excluded users
		            	// go through the workgroup-user validation instead of AD.
		            	if(includedType.equals("WorkGroup") || includedType.equals("wgComputer") || includedType.equals("Branch")){
		            		dnNameHash = BrowserUtil.getValidationForWGUser(envValue, targetVal);
		            	}else{
		            		dnNameHash = ADAccessProvider.getInstance().getDistinguishedName(envValue,SYMClientUtil.getFilterConstant("User"), targetVal,inScopeType,scopeDNList);
		            	}
		            	errorStr += createTargets(parentData, dnNameHash, SYMClientUtil.getStringList(targetVal,","),"excludeUser");
		            }
		            if (request.getParameter("excludeIP") != null) {
		            	targetVal = request.getParameter("excludeIP");
		            	// IP exclusions reuse the same validation as workgroup users.
		            	dnNameHash = BrowserUtil.getValidationForWGUser(envValue, targetVal);
		            	errorStr += createTargets(parentData, dnNameHash, SYMClientUtil.getStringList(targetVal,","),"excludeIP");
		            }
		    	}else{
		    		errorStr = I18N.getMsg("dc.conf.collist.tar_not_valid",new Object[0]) ;
		    	}
       } else{
    	   // Without addToList, and for a type other than IP, nothing is validated and the XML
    	   // carries only the not-defined message.
    	   errorStr = I18N.getMsg("dc.conf.collist.tar_not_defined",new Object[0]);   	 
       }

       constructXML(parentData, errorStr, response);
      }catch(NativeException e){
        	// NativeException and any other exception get the same generic message, added to
        	// whatever XML was built so far. A failure while writing that reply is only printed.
        	out.log(Level.WARNING, "NativeException occured while validating the target...", e);
        	try {
        	   constructXML(parentData, I18N.getMsg("dc.conf.collist.exception_in_validate",new Object[0]), response);
        	}catch(Exception ex ){
        		ex.printStackTrace();
        	}
        }catch(Exception e){
        	out.log(Level.WARNING, "Exception occured while validating the target...", e);
        	try {
         	   constructXML(parentData, I18N.getMsg("dc.conf.collist.exception_in_validate",new Object[0]), response);
         	}catch(Exception ex ){
         		ex.printStackTrace();
         	}
        }
    	out.log(Level.FINEST, sourceMethod+" --> Method ends here ... ");
    	return null;
    }
    
    
    
    /**
     * Appends the error node, sets text/xml before getWriter is called, serialises the whole
     * document from the root and prints it. Any exception inside, including SyMException from
     * createXMLDocument, is printed and not rethrown.
     */
    private void constructXML(Element parentData, String errorStr,HttpServletResponse response) throws SyMException{
    	
    	 ByteArrayOutputStream outNode = null;         
         try {
            createErrorNode(parentData, errorStr);
            response.setContentType("text/xml");  
           	// The cast holds because createXMLDocument returns the ByteArrayOutputStream it
           	// filled, or throws before returning.
           	outNode = (ByteArrayOutputStream)createXMLDocument(parentData);
           	PrintWriter out = response.getWriter();
        	out.print(outNode.toString());
         } catch (Exception ex) {
                ex.printStackTrace();
        } finally {
            try {
                    // This is used here for closing the streams
                if (outNode != null) {
                    outNode.close();
                 }
            } catch (IOException ie) {
                    out.log(Level.WARNING, "Exception has occured while closing the streams in getNetworkTree", ie);
            }
        }
    }
    
    /**
     * Serialises the element with a default identity Transformer into an in-memory buffer. Closing
     * a ByteArrayOutputStream has no effect, so the returned stream still holds the bytes.
     * Transformer failures become SyMException code 1002, and a close failure becomes code 1001.
     */
    private OutputStream createXMLDocument( Element data) throws SyMException {
        ByteArrayOutputStream outNode = null;
        try {
            DOMSource source = new DOMSource(data);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            outNode = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outNode);
            transformer.transform(source, result);
        } catch (TransformerConfigurationException ee) {
        	out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
        	throw new SyMException(1002, "Exception occured while creating the xml output", ee);
        }catch (TransformerException ee) {
        	out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
        	throw new SyMException(1002, "Exception occured while creating the xml output", ee);
        }
        finally {
            try {
                    // This is used here for closing the streams
                if(outNode != null) {
                    outNode.close();
                 }
            } catch(IOException e) {
                    out.log(Level.WARNING, "Exception has occured while closing the streams in createXMLObject", e);
                    throw new SyMException(1001, "Exception has occured while closing the streams in createXMLObject", e);
                }
           }
        return outNode;
    }
    
    /**
     * ErrCode is "0" for an empty errorStr and "1" otherwise, and ErrString holds the full text.
     * For example, "" gives ErrCode="0" ErrString="". The parent is returned, but callers ignore
     * it.
     */
    private Element createErrorNode(Element parentData, String errorStr){
		Document document = parentData.getOwnerDocument();
		Element error = document.createElement("error");
		Integer errorCode = 0;
		if(!errorStr.equals("")){
			errorCode = 1;
		}
		error.setAttribute("ErrCode",errorCode.toString());
		error.setAttribute("ErrString",errorStr);
		parentData.appendChild(error);
    	return parentData;
    }
    
    /**
     * A type containing "include" gives an includeTarget element whose type attribute holds that
     * value. Any other type becomes the element's own name, so "excludeOU" gives an excludeOU
     * element. A null type adds nothing and returns "".
     */
    private String createTargets(Element parentData, Hashtable dnNameHash, List incList, String type){
    	Document document = parentData.getOwnerDocument();
    	String errorStr = "";
    	if(type != null && type.indexOf("include") == -1){
    		Element excludeTarget = document.createElement(type);
    		parentData.appendChild(excludeTarget);
    		errorStr = createAndApendToElement(excludeTarget, dnNameHash, incList);
    	}else if(type != null){
    		Element includeTarget = document.createElement("includeTarget");
    		includeTarget.setAttribute("type", type);
    		parentData.appendChild(includeTarget);
    		errorStr = createAndApendToElement(includeTarget, dnNameHash, incList);
    	}
    	return errorStr;
    }
    
    /**
     * Creates an empty DOM document whose root is valTarget. Every later node is created through
     * this root's owner document. setValidating applies only to parsing, not to newDocument. If
     * building fails, the exception is dropped and null is returned.
     */
    private Element createParentElement() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Element data = null;
		try {
			factory.setValidating(true);       
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			data = document.createElement("valTarget");
			document.appendChild(data);
		}
		catch (Exception e) {
		}
		
		return data;
	}
    
    /**
     * Walks incList in order, trims each name and looks up its list. The first item is either a DN
     * string or an Object[] whose slot 0 is an in-scope flag and slot 1 the DN. Each hit adds a
     * dnNameList child with displayName and dnName. The walk stops at the first name with no entry
     * (not valid) or with flag "false" (not in scope), keeping the children already added. For
     * example, with [a,b] and only a in the table, a child for a is added, then b's message is
     * returned.
     */
    private String createAndApendToElement(Element targetData, Hashtable dnNameHash, List incList){
		String errorStr = "";
		try{
         List dnNameList = null;
         String dnName = "";
         Document document = targetData.getOwnerDocument();
         if(incList != null && dnNameHash != null){
        	for(int i = 0; i < incList.size(); i++){
              String incName = (String)incList.get(i);
              incName = incName.trim();
              // The cast needs ArrayList values, which is what every table builder in this class
              // puts in.
              dnNameList = (ArrayList)dnNameHash.get(incName);
              if(dnNameList != null && dnNameList.size() > 0){
            	 if(dnNameList.get(0) instanceof String){
            		 dnName = (String)dnNameList.get(0);
            	 }else{
            		Object[] objArray =  (Object[]) dnNameList.get(0);
                 	if(objArray[0].toString().equals("false")){
                 		errorStr = I18N.getMsg("dc.conf.collist.tar_not_inc_scope",new Object[]{incName});   	 
                    	break;
                 	}else{
            	      dnName = objArray[1].toString();
                 	}
            	 }
            	  Element child = document.createElement("dnNameList");
                  child.setAttribute("displayName", incName.trim());
                  child.setAttribute("dnName", dnName);
                  targetData.appendChild(child);
             }else{
            	 errorStr = I18N.getMsg("dc.conf.collist.tar_not_valid_spe",new Object[]{incName});   	 
            	break; 
             }
          }
         }
		}catch(Exception ex){
			out.log(Level.WARNING,"Exception in createAndApendToElement: ", ex);
		}
		return errorStr;
	}
    
    /**
     * Wraps each DN in a one-element list, giving the name-to-list shape that
     * createAndApendToElement reads.
     */
    private static Hashtable getNameDNHash(Hashtable reqNameDNHash){
		Hashtable dnNameHash = new Hashtable();
		for (Iterator itr = reqNameDNHash.entrySet().iterator(); itr.hasNext();) {
            Map.Entry entry = (Map.Entry) itr.next();
            String name = (String)entry.getKey();
            String dn = (String)entry.getValue();
            List dnList = new ArrayList();
            dnList.add(dn);
            dnNameHash.put(name, dnList);
        }
		return dnNameHash;
	}
    
    /**
     * Splits on ':' into entries and each entry on ';'. Only entries with exactly two parts are
     * kept, and a repeated name keeps its last DN. For example, "a;dn1:b;dn2:c" gives {a=dn1,
     * b=dn2}, and c is dropped.
     */
    private static Hashtable getReqNameDNHash(String nameDNMapping){
    	out.log(Level.FINEST, "Inside getReqNameDNHash method, nameDNMapping from request : "+nameDNMapping);
    	String[] NDn = nameDNMapping.split(":");
    	Hashtable nameDNHash = new Hashtable();
    	for(int i=0; i<NDn.length; i++){
    		String elem[] = NDn[i].split(";");
    		if(elem.length == 2){
    			nameDNHash.put(elem[0].trim(),elem[1].trim());
    		}
    	}
    	return nameDNHash;
    }
    
    /**
     * Keeps entries with two or more parts and uses the first two. A name equal to any earlier
     * entry's name gets its DN appended to form the key. For example,
     * "Sales;OU=Sales,DC=a:Sales;OU=Sales,DC=b" gives keys "Sales" and "SalesOU=Sales,DC=b".
     */
    private static Hashtable getReqNameDNHashforOU(String nameDNMapping){
    	out.log(Level.FINEST, "Inside getReqNameDNHash method, nameDNMapping from request : "+nameDNMapping);
    	String[] NDn = nameDNMapping.split(":");
    	Hashtable nameDNHash = new Hashtable();
    	for(int i=0; i<NDn.length; i++){
    		String elem[] = NDn[i].split(";");
    		
    		if(elem.length >= 2){
    			if(i!=0){
    				for(int j=0; j<i; j++){
    					String lastelem[] = NDn[j].split(";");
    					if(elem[0].trim().equals(lastelem[0].trim())){
    						elem[0] = elem[0].trim()+elem[1].trim();
    					}
    				}
    			}
    			nameDNHash.put(elem[0].trim(),elem[1].trim());
    		}
    	}
    	return nameDNHash;
    }
    
    /**
     * Returns the table unchanged when the mapping size equals the value count, or when the
     * mapping is empty. Otherwise, each mapping name found among the trimmed comma-separated
     * values is put into the table with a one-element DN list, replacing any lookup result.
     * String.split drops the trailing empty field, so a rebuilt value such as "a,b," counts as
     * two. For example, "a,b,c" with {a=dn1} adds a→[dn1].
     */
    private static Hashtable getReqTargetWithDN(Hashtable reqNameDNHash, String includedVal, Hashtable reqTargetWithDN){
    	out.log(Level.FINEST, " Inside getReqTargetWithDN : "+includedVal);
    	String[] reqVal = includedVal.split(",");
     	int hashSize = reqNameDNHash.size();
	   	if(hashSize == reqVal.length){
	   		out.log(Level.FINEST, " No typed target name.");
		   	return reqTargetWithDN;
	   	}else{
	   		if(hashSize == 0){
	   			out.log(Level.FINEST, " No target contains dn.");
	   			return reqTargetWithDN;
	   		}
	   	}
	   	
	   	for (Iterator itr = reqNameDNHash.entrySet().iterator(); itr.hasNext();) {
           Map.Entry entry = (Map.Entry) itr.next();
           String name = (String)entry.getKey();
          
           for(int i=0; i<reqVal.length; i++){
        	   if(name.equals(reqVal[i].trim())){
        		   String dn = (String)entry.getValue();
        		   List valueLt = new ArrayList();
        		   valueLt.add(dn);
        		   reqTargetWithDN.put(name, valueLt);
        	   }
           }
           
        }
	   	out.log(Level.FINEST, " Request target values with dn : "+reqTargetWithDN);
    	return reqTargetWithDN;
    }
    
    /**
     * Compares the number of mapped names with the number of comma-separated values. Equal counts
     * are taken to mean that every value came with a DN, so "" is returned. An empty mapping
     * returns includedVal unchanged.
     */
    private static String getTypedVal(Hashtable reqNameDNHash, String includedVal){
    	out.log(Level.FINEST, " Inside getTypedVal : "+includedVal);
    	String[] reqVal = includedVal.split(",");
    	int hashSize = reqNameDNHash.size();
    	if(hashSize == reqVal.length){
    		out.log(Level.FINEST, " No typed target name.");
    		return "";
    	}else{
    		if(hashSize == 0){
    			out.log(Level.FINEST, " No target contains dn.");
    			return includedVal;
    		}
    	}
    	String typedVal = "";
    	Set set = reqNameDNHash.keySet();
    	Iterator itr = set.iterator();
    	String[] valWithDN = new String[reqVal.length];
    	int count = 0;
    	while(itr.hasNext()){
    		String name = (String)itr.next();
    		for(int i=0; i<reqVal.length; i++){
    			if(name.equals(reqVal[i].trim())){
    				valWithDN[count] = name;
    				count++;
    			}
    		}
    	}
    	StringBuilder typedValBuilder = new StringBuilder(); 
    	for(int i=0; i<reqVal.length ;i++){
    		for(int j=0; j<valWithDN.length;j++){
    			if(valWithDN[j]!=null && !reqVal[i].trim().equals(valWithDN[j])){
    				typedValBuilder.append(reqVal[i]).append(",");
    			}
    		}
    	}
    	typedVal = typedValBuilder.toString();
    	out.log(Level.FINEST, " Typed target name : "+typedVal);
    	return typedVal;
    }
    
    /**
     * Builds "name - value ; name - value" for the FINEST log line. The string is built eagerly,
     * even when FINEST logging is off.
     */
    private static String getRequestObject(HttpServletRequest request) {
    	String requestObject = "";
    	int i=0;
    	for(Enumeration e = request.getParameterNames(); e.hasMoreElements();){
    		String elem = (String)e.nextElement();
    		String reqStringMap = "";
    		try{
    			// Each parameter is re-read as ISO-8859-1 bytes, decoded as UTF-8, and then
    			// URL-decoded, for the debug log only. A value with bad % escapes throws
    			// IllegalArgumentException, which is logged and the parameter is left out.
    			reqStringMap = elem+" - "+ URLDecoder.decode(new String(request.getParameter(elem).getBytes("8859_1"),"UTF8"),"UTF-8"); 
    		}catch(UnsupportedEncodingException ex){
    			out.log(Level.WARNING, " Caught exception while decoding ("+elem+") : "+ex);
    		}catch(IllegalArgumentException ex){
    			out.log(Level.WARNING, " Caught exception while decoding ("+elem+") : "+ex);
    		}
    		// The first parameter goes in without a separator; every later one is preceded by " ;
    		// ".
    		if(i==0){
    			requestObject = reqStringMap;
    			i++;
    		}else{
    			requestObject += " ; "+reqStringMap;
    		}
    	}
		return requestObject;
	}
  
    
    private static String getComputerDNS(String domainName, String includeComputers){
    	boolean isADDomain = false;
    	String adDomainName = null;
    	String dnsName = null;
    	try{
    		Properties domainInfo = SoMHandler.getInstance().getDomainInfo(domainName);
    		if(domainInfo != null){
    			Boolean isAD = (Boolean)domainInfo.get("IS_AD_DOMAIN");
    			if(isAD != null){
    				isADDomain = isAD.booleanValue();
    			}
    			adDomainName = (String)domainInfo.get("AD_DOMAIN_NAME");
    		}
    		if(isADDomain && adDomainName != null && !adDomainName.equals("") && !adDomainName.equals("--")){
    			 out.log(Level.INFO,"dnsName : "+dnsName);
    			 String[] reqVal = includeComputers.split(",");
				 int len = reqVal.length;
				for(int i=0; i<len; i++){
					String computerName = reqVal[i].trim();
					String dns = computerName+"."+adDomainName;
					if(dnsName == null){
						dnsName = dns;
					}else{
						dnsName = dnsName + "," + dns;
					}
				}
    		}
    	}catch(Exception ex){
    		out.log(Level.WARNING,"Exception while getting the dns name of computers : "+includeComputers+" in domain : "+domainName,ex );
    	}
		return dnsName;
	}
    
    
    private static Hashtable getDNHashFromDNSHash(Hashtable dnsHash){
    	Hashtable dnNameHash = null;
    	if(dnsHash != null){
    		dnNameHash = new Hashtable();
    		for (Enumeration e = dnsHash.keys(); e.hasMoreElements();) {
    			String key = (String)e.nextElement();
    			Object obj = dnsHash.get(key);
    			String substr = key.substring(0, key.indexOf("."));
    			dnNameHash.put(substr, obj);
    		}
    	}
    	return dnNameHash;
    }
}
