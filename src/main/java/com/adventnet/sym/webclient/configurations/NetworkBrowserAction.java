/*
 * Serves a network browser tree to the web client, answering Struts dispatch calls with small XML
 * documents that list one node and its children. networkBrowser only copies request parameters
 * into request attributes and forwards to the browser page. getManageDomainTree and getNetworkTree
 * write XML straight into the response and return null, so no forward follows. getNetworkTree
 * fetches children through WinAccessProvider, with or without a stored credential, and then
 * filters them by browse mode and file type. Both tree methods build their output with
 * createXMLObject, which serializes a DOM through createXMLDocument. Failures become an error
 * element through handleException.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.NativeException;
import com.adventnet.sym.server.admin.ConfigCredentialsHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.winaccess.NetworkElementProvider;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each public method takes the standard Struts action signature, so DispatchAction can route a
 * request to it by method name.
 */
public class NetworkBrowserAction extends DispatchAction
{
	/**
	 * This logger is shadowed inside some methods by a local PrintWriter also named out. The catch
	 * blocks sit outside that local's scope, so there out still means this logger.
	 */
	private static Logger out = Logger.getLogger(NetworkBrowserAction.class.getName());
	/**
	 * These three share names are dropped case-insensitively by filterDefaultFolder when folders
	 * are browsed at type 3.
	 */
	private static final String DEFAULT_SHARE_FOLDER_IPC   = "IPC$";
	private static final String DEFAULT_SHARE_FOLDER_ADMIN = "ADMIN$";
	private static final String DEFAULT_SHARE_FOLDER_PRINT = "PRINT$";
	
	/**
	 * Copies the request parameters the browser page needs into request attributes and then
	 * forwards to networkPage. An empty parameter is treated like an absent one, so no attribute
	 * is set for it.
	 */
	public ActionForward networkBrowser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
        	String browseType = request.getParameter("browseType");
			if (browseType != null && !browseType.equals(""))
			{
				request.setAttribute("browseType", browseType);
			}
			out.log(Level.FINEST,"browseType", browseType);
			String parameterName = request.getParameter("parameterName");
			if (parameterName != null && !parameterName.equals(""))
			{
				request.setAttribute("parameterName", parameterName);
			}
			String fileType = request.getParameter("fileType");
			if (fileType != null && !fileType.equals(""))
			{
				request.setAttribute("fileType", fileType);
			}
			out.log(Level.FINEST,"FileType", fileType);
			// This fixed label is the default root name, and getNetworkTree uses the same value
			// when no name or path is sent.
			String flatName = "Microsoft Windows Network";
			String basePath = request.getParameter("basePath");
			String domainName = request.getParameter("domainName");
			String startType = request.getParameter("startType");
			String credentialId = request.getParameter("credentialId");
			
			// The page starts below the root only when basePath, domainName and startType are all
			// non-empty. In that case flatName takes the value of basePath, so basePath "\\host"
			// shows as "\\host" instead of the root label. credentialId is copied only in this
			// case.
			if (basePath != null && !basePath.equals("") && domainName != null && !domainName.equals("") && startType != null && !startType.equals("")) 
			{
				request.setAttribute("flatName", basePath);
				request.setAttribute("basePath", basePath);
				request.setAttribute("domainName", domainName);
				request.setAttribute("startType", startType);
				if(credentialId != null && !credentialId.equals(""))
				{
					request.setAttribute("credentialId", credentialId);
				}
			}
			else 
			{
				request.setAttribute("flatName", flatName);
			}
			String managedDomains = request.getParameter("managedDomains");
			// Any value other than the literal string "managedDomains" sets the flag to "true". An
			// absent parameter leaves the attribute unset.
			if (managedDomains != null && !managedDomains.equals("managedDomains")) 
			{
				request.setAttribute("managedDomains", "true");
			}
			// The attribute is set to "true" whatever non-empty value was sent.
			String isInLayer = request.getParameter("isInLayer");
			if (isInLayer != null && !isInLayer.equals("")) {
				request.setAttribute("isInLayer", "true");
			}
        }
        catch (Exception ex)
        {
        	out.log(Level.WARNING,"Exception has occured in networkBrowser", ex);
        	return SYMClientUtil.handleException(new SyMException(1002,ex),request,mapping,"configFailure");
        }
        return mapping.findForward("networkPage");
	}
	
	/**
	 * Writes a two-level XML tree: a root parent of type 1 and one type 2 child for each managed
	 * domain name. Each child is marked as having children.
	 */
	public ActionForward getManageDomainTree(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		ByteArrayOutputStream outNode = null;
		try {
			List namesList = SoMUtil.getInstance().getAllManagedDomainNames();
			// With no managed domains, the raw key "som_not_defined" goes out as the error
			// message.
			if(namesList.size() < 1)
			{
				handleException(response, outNode, "som_not_defined");
			}
			else 
			{
				// The parent node is built with type 1 and index "2" in the call below, so the
				// client places these domain children at the second level.
				NetworkElementProvider parent = new NetworkElementProvider("Microsoft Windows Network", "Microsoft Windows Network", 1, true);
				Iterator iter = namesList.iterator();
				ArrayList nwElementList = new ArrayList();
				while(iter.hasNext())
				{
					String domainNetBios = (String)iter.next();
					NetworkElementProvider child = new NetworkElementProvider(domainNetBios, domainNetBios, 2, true);
					nwElementList.add(child);
				}
				PrintWriter out  = response.getWriter() ;
				response.setContentType("text/xml");
				// createXMLObject returns a ByteArrayOutputStream that has already been filled, so
				// toString yields the finished XML text.
				outNode = (ByteArrayOutputStream)createXMLObject(nwElementList,parent, "2");
				out.print(outNode.toString());
			}
		} catch (Exception e) {
			// If the response writer was already obtained, handleException writes into the same
			// response. If building the error output fails too, the failure is only logged.
			try {
				handleException(response, outNode, "data_not_obtained");
				out.log(Level.WARNING,"Exception has occured in getManageDomainTree...",e);
			} catch (Exception ex) {
				out.log(Level.WARNING,"Exception while creating error response...",ex);
			}
		}
		return null;
	}
	
    /**
     * Returns the children of one node as XML for a lazy-loading tree. Missing name, path and type
     * default to the root. The children are fetched only when the node type is within the browse
     * depth. They are then filtered by browse mode and file type, and the index is raised by one
     * for the next level.
     */
    public ActionForward  getNetworkTree(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    {
        ByteArrayOutputStream outNode = null;
        try
        {
            String domainName = request.getParameter("domainName");
            String name = request.getParameter("name");
            String path = request.getParameter("path");
            String type = request.getParameter("type");
            String index = request.getParameter("index");
            String stringCredentialID = request.getParameter("credentialId");
    		String browse = request.getParameter("browseType");
    		// browseVal is the deepest node type whose children may be fetched. File, Folder and
    		// any unknown mode give 4, and COMPUTER gives 2. For example, in COMPUTER mode a type
    		// 3 request skips the fetch and returns an empty child list.
    		int browseVal = 4;
    		if(browse == null || browse.equals("")){
    			browse = "File";
    		}
    		if(browse.equals("File"))
    		{
    			browseVal = 4;
    		}else if(browse.equals("Folder"))
    		{
    			browseVal = 4;
    		}
    		if(browse.equals("COMPUTER"))
    		{
    			browseVal = 2;
    		}
    		
            // Only null is replaced here, so an empty string passes through as a name, path or
            // type. An empty type then fails in Integer.parseInt and ends in the general Exception
            // handler.
            if (name == null)
            {
            	name = "Microsoft Windows Network";
            }
            if (path == null)
            {
            	path = "Microsoft Windows Network";
            }
            if (type == null)
            {
            	type = "1";
            }
        	List networkElementList = new  ArrayList();
        	try
            {
            	// A non-numeric type throws NumberFormatException here. It is not caught by the
            	// two inner handlers, so the outer Exception handler writes it as error XML.
            	if(Integer.parseInt(type) <= browseVal){
	            	if(stringCredentialID != null && !stringCredentialID.equals(""))
            		{
	    				// Long.decode also accepts hex and octal forms, such as "0x1A" for 26. A
	    				// malformed id ends in the outer Exception handler.
	    				Long credentialId = Long.decode(stringCredentialID);
	            		Long customerID = MSPWebClientUtil.getCustomerID(request);
						Properties propCredential = ConfigCredentialsHandler.getInstance().getCredential(customerID, credentialId);
	            		String userName = null;
	            		String password = null;
						// A missing or empty credential still calls the credential-taking
						// overload, passing null for both user name and password.
						if(propCredential != null && !propCredential.isEmpty())
						{
							userName = (String)propCredential.get("userName");
							password = (String)propCredential.get("password");
							
							out.log(Level.INFO,"Getting nw elements with credentials...");
						}
						else
						{
							out.log(Level.INFO,"Getting nw elements with out credentials...");
						}
						networkElementList = WinAccessProvider.addNEChildren (userName ,password,name, path, Integer.parseInt(type));
	        		}
	        		else
	        		{
	        			// Without a credential id, the overload taking domainName is used instead.
	        			networkElementList = WinAccessProvider.addNEChildren (domainName ,name, path, Integer.parseInt(type));
	        		}
	            	// In Folder mode, the children of a type 4 node are reduced to type 4 entries
	            	// only, so files do not appear.
	            	if(browse.equals("Folder") && type.equals("4")){
	            		/*
	            		Filter only the folder that are to be shown
	            		*/
	            		filterFiles(networkElementList);
	            	}
					// In Folder mode, the children of a type 3 node lose the IPC$, ADMIN$ and
					// PRINT$ shares.
					if (browse.equals("Folder") && type.equals("3")) {
						/*
						 * To avoid default folder
						 */
						filterDefaultFolder(networkElementList);
					}
	            	
	            	out.log(Level.INFO,"networkElementList in getNetworkTree : "+networkElementList);
            	}
            }
            catch (NativeException se)
            {
                // A native failure is returned to the client as error XML carrying the exception
                // message.
                out.log(Level.WARNING,"NativeException has occured while getting the networkElementList in getNetworkTree" + se.getMessage());
                try
                {
                    handleException(response, outNode, se.getMessage());
                    return null;
                }
                catch (Exception ex)
                {
                	out.log(Level.WARNING,"Exception while constructing error XML", ex);
                	return SYMClientUtil.handleException(new SyMException(1002,ex),request,mapping,"configFailure");
                }
            }
        	catch (SyMException se)
            {
            	out.log(Level.WARNING,"Exception has occured while getting the networkElementList in getNetworkTree" + se.getMessage());
            	try
                {
            		// The message is cut at its "[i18n]" marker, parsed into a key and arguments,
            		// and resolved to localized text. If the marker is absent, indexOf gives -1,
            		// substring throws, and the handler below forwards to configFailure instead.
            		String errorStr = se.getMessage();
            		errorStr = errorStr.substring(errorStr.indexOf("[i18n]"));
        			String[] I18nString = I18NUtil.parseI18NString(errorStr);
        			errorStr = I18NUtil.transformRemarks(I18nString[0],I18nString[1]);
                    handleException(response, outNode, I18N.getMsg(errorStr));
                    return null;
                }
                catch (Exception ex)
                {
                	out.log(Level.WARNING,"Exception while constructing error XML", ex);
                	return SYMClientUtil.handleException(new SyMException(1002,ex),request,mapping,"configFailure");
                }
            }
        	NetworkElementProvider elementProvider = null;
			out.log(Level.FINEST,"The NetworkElementProvider Size is  : ",networkElementList.size() );
        	// The parent's hasChildren flag is false when the fetch returned entries, and true
        	// when the list is empty or no fetch took place.
        	if (networkElementList.size() > 0)
			{
					elementProvider = new NetworkElementProvider(name, path, Integer.parseInt(type), false);
			}
			else
			{
				elementProvider = new NetworkElementProvider(name, path, Integer.parseInt(type), true);
			}
			/*
			Filtering not required for COMPUTERS and directory. Filter only Files
			*/
			if(type.equals("4") && browseVal == 4)
			{
				// File-type filtering runs only for type 4 nodes in File or Folder mode, and only
				// when the fileType parameter is non-empty.
				String fileType = request.getParameter("fileType");
		        if (fileType != null && !fileType.equals(""))
				{
		        	filterFiles(networkElementList, fileType);
				}
			}
			// The child level is one more than the requested index, so "2" becomes "3". A missing
			// index throws here and is handled as a general Exception.
			int elementHierarchy = Integer.parseInt(index);
			elementHierarchy++;
			index = Integer.toString(elementHierarchy);
            response.setContentType("text/xml");
            // Building the XML happens before getWriter is called, so a SyMException from the
            // build can still be written as error XML.
            outNode = (ByteArrayOutputStream)createXMLObject(networkElementList,elementProvider, index);
            PrintWriter out  = response.getWriter() ;
            out.print(outNode.toString());
            return null;
        }
        catch (SyMException e)
        {
        	out.log(Level.WARNING,"SYMException occured in getNetworkTree", e);
            try{
                handleException(response, outNode, e.getMessage());
                return null;
            }
            catch (Exception ex)
            {
            	out.log(Level.WARNING,"Exception while constructing error XML", ex);
            	return SYMClientUtil.handleException(new SyMException(1002,ex),request,mapping,"configFailure");
            }
        }
        catch (IOException e)
        {
        	out.log(Level.WARNING,"IOException occured in getNetworkTree", e);
            try
			{
				handleException(response, outNode, e.getMessage());
				 return null;
			}
			catch (Exception ex)
			{
				out.log(Level.WARNING,"Exception while constructing error XML", ex);
				return SYMClientUtil.handleException(new SyMException(1002,ex),request,mapping,"configFailure");
			}
        }
        catch (Exception e)
        {
            out.log(Level.WARNING,"Exception occured in getNetworkTree", e);
			try
            {
                handleException(response, outNode, e.getMessage());
                return null;
            }
            catch (Exception ex)
            {
            	out.log(Level.WARNING,"Exception while constructing error XML", ex);
            	return SYMClientUtil.handleException(new SyMException(1002,ex),request,mapping,"configFailure");
            }
        }
        finally
        {
                try 
                {
                    // The buffer is in memory, so closing it releases nothing. The returned
                    // outNode was already printed before this block runs.
                    if (outNode != null)
                    {
                        outNode.close();
                    }
                }
                catch (IOException e)
                {
                	out.log(Level.WARNING,"Exception has occured while closing the streams in getNetworkTree", e);
                	return null;
                }
        }
    }
    
    /**
     * Writes a networkbrowser document holding one error element whose Message attribute is the
     * given text. The outNode argument is only reassigned locally, so the caller's variable is
     * left unchanged. A failure is logged and rethrown for the caller to handle.
     */
    private void handleException(HttpServletResponse response, ByteArrayOutputStream outNode, String message)throws Exception
    {
        response.setContentType("text/xml");
        try
        {
        	outNode = (ByteArrayOutputStream)createXMLObject(message);
            PrintWriter out  = response.getWriter();
            out.print(outNode.toString());
        }
        catch (Exception ex)
        {
        	out.log(Level.WARNING,"Exception while creating error XML document", ex);
            throw ex;
        }
    }
    /**
     * Keeps only entries of type 4 by collecting all others first and removing them after the
     * loop. This avoids changing the list while indexing through it.
     */
    private void filterFiles(List networkElementList){
    	List elementsToDelete = new ArrayList();
    	for(int i = 0 ; i< networkElementList.size() ; i++){
    		NetworkElementProvider provider = (NetworkElementProvider)networkElementList.get(i);
    		int type = provider.type;
    		if(type != 4){
    			elementsToDelete.add(provider);
    		}
    	}
    	networkElementList.removeAll(elementsToDelete);
    }

	/**
	 * Removes the three default administrative shares, matching names case-insensitively, so
	 * "admin$" is dropped as well.
	 */
	private void filterDefaultFolder(List networkElementList) /*
															 * Handled for Admin$,Print$,Ipc$
															 */
	{
		List elementsToDelete = new ArrayList();
		for (int i = 0; i < networkElementList.size(); i++) {
			NetworkElementProvider provider = (NetworkElementProvider) networkElementList.get(i);
			String name = provider.name;
			if (name.equalsIgnoreCase(DEFAULT_SHARE_FOLDER_IPC) || name.equalsIgnoreCase(DEFAULT_SHARE_FOLDER_ADMIN) || name.equalsIgnoreCase(DEFAULT_SHARE_FOLDER_PRINT)) {
				elementsToDelete.add(provider);
			}
		}
		networkElementList.removeAll(elementsToDelete);
	}

    /**
     * Keeps non-file entries and only those type 5 entries whose extension is listed for the given
     * file type. For example, with "MSI", "setup.MSI" stays because the extension is lower-cased,
     * while "readme.txt" and a name with no dot are removed.
     */
    private void filterFiles(List networkElementList, String fileType)
    {
		// Each recognised fileType maps to a fixed set of lower-case extensions with a leading
		// dot. The comparison below relies on that form.
		String []  fileExtns = null;
    	if(fileType.equals("Image")){
    		fileExtns = new String[]{ ".jpg",".png",".bmp"};
    	}else if(fileType.equals("MSI")){
    		fileExtns = new String[]{ ".msi",".msp"};
    	}else if(fileType.equals("Script")){
    		fileExtns = new String[]{ ".bat",".cmd",".vbs",".vbe",".wsf",".js",".exe",".vb",".wsc",".wsh",".jse",".reg",".ps1",".appx",".appxbundle",".msu"};
    	}else if(fileType.equals("Icon")){
    		fileExtns = new String[]{ ".ico"};
    	}else if(fileType.equals("APPLICATION")){
    		fileExtns = new String[]{ ".exe"};
    	}else if(fileType.equals("Log")){
    		fileExtns = new String[]{".log"};
    	}else if(fileType.equals("MST")){
    		fileExtns = new String[]{".mst"};
    	}else if(fileType.equals("Screensaver")){
    		fileExtns = new String[]{".scr"};
    	}else if(fileType.equals("Font")){
    		fileExtns = new String[]{".ttf",".ttc",".otf",".fon"};
    	}else if(fileType.equals("RegistryFile")){
    		fileExtns = new String[]{".reg"};
    	}
    	List elementsToDelete = new ArrayList();
    	for(int i = 0 ; i< networkElementList.size() ; i++){
    		NetworkElementProvider provider = (NetworkElementProvider)networkElementList.get(i);
    		String fileName = provider.name;
    		int type = provider.type;
    		if(type == 5){
    			boolean filePresent = false;
    			for(int j = 0 ; j< fileExtns.length ; j++){
    				// The extension starts at the last dot, so "app.tar.msi" yields ".msi". The
    				// extension is the same on every pass of the loop.
    				int index = fileName.lastIndexOf(".");
    				if(index != -1){
    					String substr = fileName.substring(index);
    					substr = substr.toLowerCase();
    					if(substr.equals(fileExtns[j])){
	    					filePresent = true;
	    					break;

						}
					}
    			}
    			if(!filePresent)
    				elementsToDelete.add(provider);
    		}
    	}
    	networkElementList.removeAll(elementsToDelete);
    }

    /**
     * Serializes the given element into an in-memory byte stream and returns that stream.
     * Transformer errors are wrapped in SyMException code 1002, and a close failure in code 1001.
     */
    private  OutputStream createXMLDocument(Element data)throws SyMException
    {
        ByteArrayOutputStream outNode = null;
        StreamResult result = null;
        DOMSource source = null;
        try
        {
            source = new DOMSource(data);
            // A Transformer made without a stylesheet copies the DOM to the output unchanged,
            // which serializes it as XML.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            //serialize the DOM into a byte stream.
            outNode = new ByteArrayOutputStream();
            result = new StreamResult(outNode);
            transformer.transform(source, result);
        }
        catch(TransformerConfigurationException ee)
        {
        	out.log(Level.WARNING,"Exception occured while creating the xml output",ee);
            throw new SyMException(1002,"Exception occured while creating the xml output",ee);
        }
        catch(TransformerException ee)
        {
        	out.log(Level.WARNING,"Exception occured while creating the xml output",ee);
            throw new SyMException(1002,"Exception occured while creating the xml output",ee);
        }
        finally
        {
                try
                {
                    if(outNode != null)
                    {
                        outNode.close();
                    }
                }
                catch (IOException e)
                {
                	out.log(Level.WARNING,"Exception has occured while closing the streams in createXMLObject", e);
                	throw new SyMException(1001,"Exception has occured while closing the streams in createXMLObject", e);
                }
        }
        // Closing a ByteArrayOutputStream has no effect, so the returned stream still holds the
        // serialized bytes.
        return outNode;
    }

    /**
     * Builds the error form of the response, a networkbrowser root with one error child, and
     * serializes it through createXMLDocument.
     */
    private OutputStream createXMLObject(String message) throws SyMException
    {
        Element parent = null,data = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        ByteArrayOutputStream outNode = null;
        try
        {
            // Validation applies only to parsing. This builder is used only to create a new empty
            // document.
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            data = document.createElement("networkbrowser");
            document.appendChild(data);
            parent =document.createElement("error");
            parent.setAttribute("Message", message);
            data.appendChild(parent);
            outNode = (ByteArrayOutputStream)createXMLDocument(data);
        }
        catch(ParserConfigurationException ee)
        {
        	out.log(Level.WARNING,"Exception occured while creating the xml output",ee);
            throw new SyMException(1002,"Exception occured while creating the xml output",ee);
        }
        return outNode;
    }

    /**
     * Builds the tree form of the response: a networkbrowser root holding one parent element. The
     * parent carries the node's name, path, type, hasChildren flag and index, and contains one
     * child element per list entry.
     */
    private OutputStream createXMLObject(List networkElementList, NetworkElementProvider elementProvider, String index) throws SyMException
    {
        Element parent = null, data = null, child = null;
        NetworkElementProvider provider = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = null;
        ByteArrayOutputStream outNode = null;
        DocumentBuilder builder = null;
        try
        {
            factory.setValidating(true);
            builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            data = document.createElement("networkbrowser");
            document.appendChild(data);
            parent = document.createElement("parent");
            parent.setAttribute("Name", elementProvider.name);
            parent.setAttribute("Path", elementProvider.path);
            parent.setAttribute("Type", Integer.toString(elementProvider.type));
            parent.setAttribute("hasChildren", Boolean.toString(elementProvider.hasChildren));
            parent.setAttribute("Index", index);
            /*
             * The Folder should be shown before showing the FIles. So we have to create the nodes separately
             * and add it to a list then add it to the XML document.
             */
            List filesList = new ArrayList();
            // Every child carries the same index as the parent, which is the level its own
            // children will be requested with.
            for (int i = 0; i < networkElementList.size(); i++)
            {
                provider = (NetworkElementProvider) networkElementList.get(i);
                child = document.createElement("child");
                child.setAttribute("Name", provider.name);
                child.setAttribute("Path", provider.path);
                child.setAttribute("Type", Integer.toString(provider.type));
                child.setAttribute("Index", index);
                // Type 5 entries are always sent with hasChildren false and held back. All other
                // entries are appended at once in list order.
                if(provider.type == 5){
                	child.setAttribute("hasChildren", "false");
                	filesList.add(child);
                }else{
                	child.setAttribute("hasChildren", Boolean.toString(provider.hasChildren));
                	parent.appendChild(child);
                }
            }
            // Held-back type 5 entries are appended after the rest, keeping their own order. For
            // example, [a.txt(5), X(4), b(5)] comes out as X, a.txt, b.
            for(int i = 0 ; i< filesList.size() ; i++){
            	Element file = (Element) filesList.get(i);
            	parent.appendChild(file);
            }
            data.appendChild(parent);
            outNode = (ByteArrayOutputStream)createXMLDocument(data);
        }
        catch(ParserConfigurationException ee)
        {
        	out.log(Level.WARNING,"Exception occured while creating the xml output",ee);
            throw new SyMException(1002,"Exception occured while creating the xml output",ee);
        }
        return outNode;
    }


}
