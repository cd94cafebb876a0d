/*
 * Builds the inventory XML posted to the service desk integration, either from a scan DataObject
 * or from inventory JSON that holds a full scan or a diff. ContentForSDPXML and
 * ContentForSDPXMLforJSON create a DOM, call one create...Element method per category, serialize
 * the root with DocToString and store it as "xmlcontent" in the caller's map. Each category builds
 * a list of property maps with addPropstoArraylist and hands it to a generic createElement or
 * createElementJSON. That builder reads each value, may pass it through a helper named in the map
 * by reflection, and sets attributes. In OD diff builds, the static ADD, DELETE and UPDATE
 * elements collect every category's changes.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no per-instance state beyond the logger fields. The shared instance from getInstance and
 * the fresh instances that invoke creates for helper calls therefore build the same output; the
 * three diff group elements are static and shared by all of them.
 */
public class SDPInvDataPopulator {

    /**
     * Every message goes to the logger named "SDPIntegrationLog". sourceClass is the label passed
     * to SyMLogger together with each method's name.
     */
    private Logger logger = Logger.getLogger("SDPIntegrationLog");
    private String sourceClass = "SDPInvDataPopulator";
    private static SDPInvDataPopulator sdpInvDataPopulator = null;
   
   /**
    * Labels that getDriveType returns for the numeric drive-type codes it recognises.
    */
   private static final  String UNKNOWN = "Unknown";
   private static final   String  NO_ROOT_DIRECTORY = "No Root Directory";
   private static final  String  REMOVABLE_DISK = "Removable Disk";
   private static final  String LOCAL_DISK = "Local Disk";
   private static final  String NETWORK_DRIVE = "Network Drive";
   private static final  String COMPACT_DISC = "Compact Disc";
   private static final String RAM_DISK = "RAM Disk";

    /**
     * Creates the shared instance on the first call. Every later call returns that same object.
     */
    public static SDPInvDataPopulator getInstance() {
        if (sdpInvDataPopulator == null) {
            sdpInvDataPopulator = new SDPInvDataPopulator();
        }
        return sdpInvDataPopulator;
    }
    
    /**
     * Group elements for one OD diff document. ContentForSDPXMLforJSON recreates them at the start
     * of each such build, and createElementJSON appends each class's added, deleted and updated
     * rows into them. All categories therefore share one ADD, one DELETE and one UPDATE node.
     * Because the fields are static, they always belong to the document of the most recently
     * started OD diff build.
     */
    private static Element addElem = null;
	private static Element updateElem = null;
	private static Element removeElem = null;
   
    /**
     * Serializes the node with a default Transformer, which copies the tree unchanged into text
     * and, by default, writes an XML declaration first. Returns null after logging if the
     * transformer cannot be created or fails. The callers then store that null as the "xmlcontent"
     * entry.
     */
    public String DocToString(Node node) {
        String sourceMethod = "DocToString";
        try {
            Source source = new DOMSource(node);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.transform(source, result);
            return stringWriter.getBuffer().toString();
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDP ", ex);
            return null;
        }
    }
    
    /**
     * Maps the drive-type code text to a label: "0" is Unknown, "1" No Root Directory, "2"
     * Removable Disk, "3" Local Disk, "4" Network Drive, "5" Compact Disc and "6" RAM Disk. Null
     * or any other text, for example "7", falls back to Unknown. The signature is the (DataObject,
     * String, String) form that invoke looks up for helpers.
     */
    private String getDriveType(DataObject wmidataDO, String driveType, String sElementIndex) {
        if (driveType != null) {
            if (driveType.compareTo("0") == 0) {
            	return UNKNOWN;
            } else if (driveType.compareTo("1") == 0) {
            	return NO_ROOT_DIRECTORY;
            } else if (driveType.compareTo("2") == 0) {
            	return REMOVABLE_DISK;
            } else if (driveType.compareTo("3") == 0) {
            	return LOCAL_DISK;
            } else if (driveType.compareTo("4") == 0) {
            	return NETWORK_DRIVE;
            } else if (driveType.compareTo("5") == 0) {
            	return COMPACT_DISC;
            } else if (driveType.compareTo("6") == 0) {
            	return RAM_DISK;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * Replaces every ", " separator with "-", so "a, b, c" becomes "a-b-c". A value without a
     * comma followed by a space, such as "a,b", is returned unchanged. A null value throws inside
     * the helper; invoke catches that and returns null, and the DataObject builders then drop the
     * whole element.
     */
    private String changeDelimiter(DataObject wmidataDO, String sDNSServerValue, String sElementIndex) {
        if (sDNSServerValue.contains(", ")) {
            return sDNSServerValue.replace(", ", "-");
        } else {
            return sDNSServerValue;
        }
    }
    
    /**
     * Same rewrite as the DataObject overload. This overload matches the (JSONObject, String,
     * String) signature that the JSON builders pass to invoke.
     */
    private String changeDelimiter(JSONObject invJSON, String sDNSServerValue, String sElementIndex) {
        if (sDNSServerValue.contains(", ")) {
            return sDNSServerValue.replace(", ", "-");
        } else {
            return sDNSServerValue;
        }
    }
    
    /**
     * Lower-cases the value using the default locale, so "PC-01" becomes "pc-01". It is applied to
     * computer names, service tags, MAC addresses and OS names, so those values are posted in a
     * single case.
     */
    private String computerNameUtil(DataObject wmidataDO, String sComputerName, String sElementIndex) {
	return sComputerName.toLowerCase();
    }
    
    /**
     * JSON-signature twin of the lower-casing helper, reached through invoke from the JSON
     * builders.
     */
    private String computerNameUtil(JSONObject invJSON, String sComputerName, String sElementIndex) {
  	return sComputerName.toLowerCase();
      }
    
    /**
     * Plain form that ContentForSDPXML and ContentForSDPXMLforJSON call directly, outside the
     * reflection path.
     */
    private String computerNameUtil(String sComputerName) {
	return sComputerName.toLowerCase();
    }
    
    /**
     * Drops everything before the first space but keeps the space itself, so "[1] Ethernet
     * Adapter" becomes " Ethernet Adapter" with a leading space. A value that contains no space is
     * returned unchanged.
     */
    private String networkNameUtil(DataObject wmidataDO, String sNetworkName, String sElementIndex) {
	int iIndex = sNetworkName.indexOf(" ");
	if (iIndex != -1) {
		sNetworkName = sNetworkName.substring(iIndex);
	}
	return sNetworkName;
    }
    
    /**
     * JSON-signature twin of networkNameUtil, with the same rule: the cut starts at the first
     * space and keeps that space.
     */
    private String networkNameUtil(JSONObject invJSON, String sNetworkName, String sElementIndex) {
    	int iIndex = sNetworkName.indexOf(" ");
    	if (iIndex != -1) {
    		sNetworkName = sNetworkName.substring(iIndex);
    	}
    	return sNetworkName;
        }
    
    /**
     * Cuts only values longer than 100 characters, and cuts them to 95. A 101-character vendor
     * becomes 95 characters, while a 100-character one is kept whole. The 5-character gap means
     * values between 96 and 100 characters stay longer than trimmed ones.
     */
    private String stringTrimUtil(DataObject wmidataDO, String sElementValue, String sElementIndex) {
        int iElementIndex = 95;// length the value is trimmed to
        int sElementLength = sElementValue.length();
        // get the length of the attibute value
        if (sElementLength > 100) {
            // if the length of the attribute value is more than 100 only then
            // we do the trimming
            sElementValue = sElementValue.substring(0, iElementIndex);
            // substring method is used to trim the String
        }
        return sElementValue;
    }
    
    /**
     * JSON-signature twin of stringTrimUtil: values over 100 characters are cut to their first 95.
     */
    private String stringTrimUtil(JSONObject invJSON, String sElementValue, String sElementIndex) {
        int iElementIndex = 95;// length the value is trimmed to
        int sElementLength = sElementValue.length();
        // get the length of the attibute value
        if (sElementLength > 100) {
            // if the length of the attribute value is more than 100 only then
            // we do the trimming
            sElementValue = sElementValue.substring(0, iElementIndex);
            // substring method is used to trim the String
        }
        return sElementValue;
    }
    
    /**
     * Cuts versions longer than 30 characters to their first 28. A 31-character version becomes 28
     * characters, and a 30-character one is unchanged.
     */
    private String versionTrimUtil(DataObject wmidataDO, String sElementValue, String sElementIndex) {
        int iElementVersionIndex = 28;// length the value is trimmed to
        int sElementLength = sElementValue.length();
        // get the length of the attibute value
        if (sElementLength > 30) {
            // if the length of the attribute value is more than 30 only then
            // we do the trimming
            sElementValue = sElementValue.substring(0, iElementVersionIndex);
            // substring method is used to trim the String
        }
        return sElementValue;
    }
    
     /**
      * JSON-signature twin of versionTrimUtil, with the same over-30-to-28 rule.
      */
     private String versionTrimUtil(JSONObject invJSON, String sElementValue, String sElementIndex) {
            int iElementVersionIndex = 28;// length the value is trimmed to
            int sElementLength = sElementValue.length();
            // get the length of the attibute value
            if (sElementLength > 30) {
                // if the length of the attribute value is more than 30 only then
                // we do the trimming
                sElementValue = sElementValue.substring(0, iElementVersionIndex);
                // substring method is used to trim the String
            }
            return sElementValue;
        }
    
    /**
     * Keeps the monitor name only if property 1710 at the same element index is non-blank;
     * otherwise it returns null, which makes createElement drop that whole monitor element.
     * sElementIndex must parse as an integer. A non-numeric index throws, and invoke reports that
     * as null too.
     */
    private String removePNPDeviceIDNullEle(DataObject wmidataDO, String sMonitorName, String sElementIndex) {
        final int PNP_DEVICE_PROPERTY_ID = 1710;
        int iElementIndex = Integer.valueOf(sElementIndex);
        String sPNPDeviceID = SDPWMIDataHandler.getPropertyValueFromWMIData(wmidataDO, PNP_DEVICE_PROPERTY_ID, iElementIndex);
        if (sPNPDeviceID != null && !"".equals(sPNPDeviceID.trim())) {
            return sMonitorName;
        } else {
            return null;
        }
    }
    
    /**
     * Reads property 1710 from 1-based row sElementIndex of class 17, the class the monitor list
     * uses. getJSONValue returns "" when the class or row is missing, so a missing row also gives
     * null here. In createElementJSON a null result only leaves the Name attribute out instead of
     * dropping the monitor.
     */
    private String removePNPDeviceIDNullEle(JSONObject invJSON, String sMonitorName, String sElementIndex) {
        final int PNP_DEVICE_PROPERTY_ID = 1710;
        int iElementIndex = Integer.valueOf(sElementIndex);
        String sPNPDeviceID = getJSONValue(invJSON, 17, PNP_DEVICE_PROPERTY_ID, Integer.valueOf(sElementIndex));
        if (sPNPDeviceID != null && !"".equals(sPNPDeviceID.trim())) {
            return sMonitorName;
        } else {
            return null;
        }
    }

    /**
     * Turns a null, empty or whitespace-only product ID into null, which makes the DataObject
     * builder drop that Key element. Non-blank values pass through untrimmed.
     */
    private String removeProductIDNullEle(DataObject wmidataDO, String sProductID, String sElementIndex) {
        if (sProductID != null && !"".equals(sProductID.trim())) {
            return sProductID;
        } else {
            return null;
        }
    }
    
    /**
     * JSON-signature twin. In createElementJSON the null result only removes the ProductID
     * attribute, and the Key element is still written.
     */
    private String removeProductIDNullEle(JSONObject invJSON, String sProductID, String sElementIndex) {
        if (sProductID != null && !"".equals(sProductID.trim())) {
            return sProductID;
        } else {
            return null;
        }
    }
    
    /**
     * Same blank-to-null rule for software names. In the DataObject path a software row without a
     * name produces no Software element at all, and the numbering of the remaining rows stays
     * consecutive.
     */
    private String removeSoftwareNameNullEle(DataObject wmidataDO, String sSoftwareName, String sElementIndex) {
        if (sSoftwareName != null && !"".equals(sSoftwareName.trim())) {
            return sSoftwareName;
        } else {
            return null;
        }
    }
    
    /**
     * JSON-signature twin. A blank software name there only omits the name attribute from that
     * row's element.
     */
    private String removeSoftwareNameNullEle(JSONObject invJSON, String sSoftwareName, String sElementIndex) {
        if (sSoftwareName != null && !"".equals(sSoftwareName.trim())) {
            return sSoftwareName;
        } else {
            return null;
           }
       }
    
    /**
     * Replaces a null or blank serial with the localized text for key
     * desktopcentral.server.inv.sdp_data_popul.HDSerialNumber, so a blank serial is not posted as
     * empty. Non-blank values pass through unchanged.
     */
    private String defaultHDSerialNumber(DataObject wmidataDO, String sHDSerialNumber, String sElementIndex) {
        if (sHDSerialNumber == null || "".equals(sHDSerialNumber.trim())) {
            String I18N = I18NUtil.getString("desktopcentral.server.inv.sdp_data_popul.HDSerialNumber", null, null);
            sHDSerialNumber = I18N;
        }
        return sHDSerialNumber;
    }
    
    /**
     * JSON-signature twin of the hard-disk serial default, with the same blank test and the same
     * message key.
     */
    private String defaultHDSerialNumber(JSONObject invJSON, String sHDSerialNumber, String sElementIndex) {
        if (sHDSerialNumber == null || "".equals(sHDSerialNumber.trim())) {
            String I18N = I18NUtil.getString("desktopcentral.server.inv.sdp_data_popul.HDSerialNumber", null, null);
            sHDSerialNumber = I18N;
        }
        return sHDSerialNumber;
    }
    
    /**
     * Builds iNoOfElements sibling elements for indexes 1 to n under parentElement. For each
     * property map it reads the value at that index when PropertyID is set, runs the named helper,
     * lets DefaultValue override the result, and then sets the attribute. A helper returning null
     * abandons the current element, which is never appended, and moves on to the next index. With
     * addUnderScore the names carry the index, so n = 2 gives CPU_1 and CPU_2.
     */
    public Document createElement(Document document, String sElementName, Element parentElement,
            ArrayList arrElementProperties, int iNoOfElements, DataObject wmidataDO, boolean addUnderScore) {
            int iElementIndex;
            Element element = null;
            elementLoop:
            for (iElementIndex = 1; iElementIndex <= iNoOfElements; iElementIndex++) {
                if (addUnderScore) {
                    element = document.createElement(sElementName + "_" + String.valueOf(iElementIndex));
                } else {
                    element = document.createElement(sElementName);
                }
            Iterator iElementProperties = arrElementProperties.iterator();
            while (iElementProperties.hasNext()) {
                HashMap hsElementProperty = (HashMap) iElementProperties.next();
                // Starts as "" so that maps without a PropertyID, which carry only fixed values,
                // still reach the DefaultValue step with a non-null value.
                String sPropertyValue = "";
                if (hsElementProperty.get("PropertyID") != null) {
                    // The DataObject reader takes only the property ID and the index; the map's
                    // ClassID is not consulted in this path.
                    sPropertyValue = SDPWMIDataHandler.getPropertyValueFromWMIData(wmidataDO, Integer.valueOf((String) hsElementProperty.get("PropertyID")), iElementIndex);
                    if (hsElementProperty.get("MethodName") != null) {
                            // Helpers receive the DataObject, the value just read and the 1-based
                            // index as text. A missing or failing helper comes back as null and
                            // drops the element.
                            sPropertyValue = (String) invoke("com.adventnet.sym.server.inventory.SDPInvDataPopulator", (String) hsElementProperty.get("MethodName"), new Class[]{DataObject.class, String.class, String.class}, new Object[]{wmidataDO, sPropertyValue, String.valueOf(iElementIndex)});
                            if (sPropertyValue == null) {
                                    // element is dropped when the helper method rejects the value
                                    continue elementLoop;
                            }
                    }
                }
                // DefaultValue wins over both the value read and the helper result. The hard-disk
                // manufacturer map uses "" here, so this path always writes that attribute as
                // empty.
                if (hsElementProperty.get("DefaultValue") != null) {
                    sPropertyValue = (String) hsElementProperty.get("DefaultValue");
                }
                // An empty value is still written as an empty attribute unless the map carries
                // IfNULLRemoveAttribute. Only the presence of that key is checked, not its text.
                if (!(hsElementProperty.get("IfNULLRemoveAttribute") != null && (sPropertyValue == null || "".equals(sPropertyValue.trim())))) {
                    element.setAttribute((String) hsElementProperty.get("ElementName"), sPropertyValue);
                }
            }
            parentElement.appendChild(element);
        }
        return document;
    }
    
    /**
     * Same as the counted variant, except that the scan index for each element comes from indexes,
     * which may be sparse, while the name suffix comes from a counter that starts at 1. The
     * counter only advances after an element is appended, so dropped elements leave no gap. For
     * example, indexes [3, 5, 7] with index 5 rejected give Monitor_1 from index 3 and Monitor_2
     * from index 7.
     */
    public Document createElement(Document document, String sElementName, Element parentElement,
    		ArrayList arrElementProperties, List indexes, DataObject wmidataDO, boolean addUnderScore) {
    	Element element = null;
    	Iterator iter = indexes.iterator();
    	int iElementIndex = 1;
    	elementLoop:
    	while (iter.hasNext()) {
    		// Each entry goes through String.valueOf and is parsed back with Integer.valueOf, so
    		// the list may hold Integers or numeric strings, but nothing else.
    		String sElementIndex = String.valueOf(iter.next());
    		if (addUnderScore) {
    			element = document.createElement(sElementName + "_" + String.valueOf(iElementIndex));
            } else {
                    element = document.createElement(sElementName);
            }
    		Iterator iElementProperties = arrElementProperties.iterator();
    		while (iElementProperties.hasNext()) {
    			HashMap hsElementProperty = (HashMap) iElementProperties.next();
    			String sPropertyValue = "";
    			if (hsElementProperty.get("PropertyID") != null) {
    				sPropertyValue = SDPWMIDataHandler.getPropertyValueFromWMIData(wmidataDO, Integer.valueOf((String) hsElementProperty.get("PropertyID")), Integer.valueOf(sElementIndex));
    				if (hsElementProperty.get("MethodName") != null) {
    					sPropertyValue = (String) invoke("com.adventnet.sym.server.inventory.SDPInvDataPopulator", (String) hsElementProperty.get("MethodName"), new Class[]{DataObject.class, String.class, String.class}, new Object[]{wmidataDO, sPropertyValue, sElementIndex});
    					if (sPropertyValue == null) {
    						// element is dropped when the helper method rejects the value
    						continue elementLoop;
    					}
    				}
    			}
    			if (hsElementProperty.get("DefaultValue") != null) {
    				sPropertyValue = (String) hsElementProperty.get("DefaultValue");
    			}
    			if (!(hsElementProperty.get("IfNULLRemoveAttribute") != null && (sPropertyValue == null || "".equals(sPropertyValue.trim())))) {
    				element.setAttribute((String) hsElementProperty.get("ElementName"), sPropertyValue);
    			}
    		}
    		parentElement.appendChild(element);
    		// Incremented only here, after appendChild, so the labelled continue above does not
    		// use up a suffix number.
    		iElementIndex++;
    	}
    	return document;
    }

    /**
     * Creates an empty child and appends it to parentElement immediately, then returns the child
     * so callers can nest further elements inside it.
     */
    public Element createElement(Document document, String sElementName, Element parentElement) 
    {
      Element element = document.createElement(sElementName);
      parentElement.appendChild(element);
      return element; 
    }

    /**
     * Looks the helper up by its exact parameter types among the methods declared on the named
     * class, which includes the private helpers above. Each call creates a new instance through
     * the no-argument constructor and calls the method on it. Any failure is logged and returns
     * null, which callers treat like a helper rejecting the value. Failures include an unknown
     * name, a signature with no matching overload, and an exception thrown inside the helper.
     */
    private Object invoke(String sClassName, String sMethodName, Class[] paramTypes, Object[] paramValues) {
        Object objReturnValue = null;
        String sourceMethod = "invoke";
        try {
            Class objClass = Class.forName(sClassName);
            Method objMethod = objClass.getDeclaredMethod(sMethodName, paramTypes);
            Object objObject = objClass.newInstance();
            objReturnValue = objMethod.invoke(objObject, paramValues);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDP ", ex);
        }
        return objReturnValue;
    }
    
    /**
     * Searches every descendant of the document root by tag name and keeps the last match in
     * document order. Returns null when there is none. The callers look up "Node" right after
     * createNodeElement has added the only one.
     */
    private Element getNodeElement(Document document, String elementName) {
        Element docElement = document.getDocumentElement();
        Element nodeElement = null;
        NodeList docNodeList = docElement.getElementsByTagName(elementName);
        if (docNodeList != null && docNodeList.getLength() > 0) {
                for (int i = 0; i < docNodeList.getLength(); i++) {
                    nodeElement = (Element) docNodeList.item(i);
                }
        }
return nodeElement;
}

    
    /**
     * Adds one Node element with ComputerName, ServiceTag and MacAddress, each read at index 1, so
     * only the first adapter's MAC appears. On Mac the service tag comes from property 109 instead
     * of 206. The service tag and MAC address pass through computerNameUtil and are lower-cased.
     * The ClassID values only matter to the JSON builders.
     */
    private Document createNodeElement(Document document, Element parentElement, DataObject wmidataDO) {
        String sElementName = "Node";
        int iNoOfElements = 1 ;
        boolean addUnderScore = false;
        ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	addPropstoArraylist(hm, arrElementProperties, "ComputerName", "2002", null, null, String.valueOf(20));
    	if (isMac(wmidataDO)) {
    		addPropstoArraylist(hm, arrElementProperties, "ServiceTag", "109", "computerNameUtil", null, String.valueOf(1));
        } else {
        	addPropstoArraylist(hm, arrElementProperties, "ServiceTag", "206", "computerNameUtil", null, String.valueOf(2));
        }
    	addPropstoArraylist(hm, arrElementProperties, "MacAddress", "2202", "computerNameUtil", null, String.valueOf(22));
    	document = createElement(document, sElementName, parentElement ,arrElementProperties , iNoOfElements, wmidataDO ,addUnderScore);
    	return document;
    }

    /**
     * JSON form of the Node element. It has no Mac branch and always reads the service tag from
     * property 206 of class 2. The computer name comes from 2002 of class 20 and the MAC from 2202
     * of class 22, each at row 1.
     */
    private Document createNodeElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData) throws Exception {
        String sElementName = "Node";
        int iNoOfElements = 1 ;
        boolean addUnderScore = false;
        HashMap hm = null;
        ArrayList arrElementProperties = new ArrayList();
    	addPropstoArraylist(hm, arrElementProperties, "ComputerName", "2002", null, null, String.valueOf(20));
    	addPropstoArraylist(hm, arrElementProperties, "ServiceTag", "206", "computerNameUtil", null, String.valueOf(2));
    	addPropstoArraylist(hm, arrElementProperties, "MacAddress", "2202", "computerNameUtil", null, String.valueOf(22));
    	document = createElementJSON(document, sElementName, parentElement ,arrElementProperties , iNoOfElements, invJSON ,addUnderScore, isDiffData);
    	return document;
    }
    
    /**
     * Adds one Account_Info element under the root. AccountName and SiteName are fixed values
     * taken from the "customername" and "remoteofficename" entries of the post map, so the caller
     * must have filled those entries before the build.
     */
    private Document createAccountInfoElement(Document document, Element parentElement, DataObject wmidataDO, HashMap hsContentForPost) {
    	String sElementName = "Account_Info";
    	int iNoOfElements = 1 ;
    	boolean addUnderScore = false;
    	ArrayList arrElementProperties = createAccountInfoList(hsContentForPost);
    	document = createElement(document, sElementName, parentElement ,arrElementProperties , iNoOfElements, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * These maps have no PropertyID or ClassID, so nothing is read and only DefaultValue is
     * written. A missing map entry stores a null DefaultValue, which is skipped: the DataObject
     * path then writes an empty attribute and the JSON path writes none.
     */
    private  ArrayList createAccountInfoList(HashMap hsContentForPost) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = new HashMap();
    	hm.put("ElementName", "AccountName");
    	hm.put("DefaultValue", hsContentForPost.get("customername"));
    	arrElementProperties.add(hm);
    	HashMap hm1 = new HashMap();
    	hm1.put("ElementName", "SiteName");
    	hm1.put("DefaultValue", hsContentForPost.get("remoteofficename"));
    	arrElementProperties.add(hm1);
    	return arrElementProperties;
    }
    
    /**
     * Adds a scriptVersion element whose Version attribute is the fixed text "5101"; nothing is
     * read from the scan.
     */
    private Document createScriptVersionElement(Document document, Element parentElement, DataObject wmidataDO) {
    	String sElementName = "scriptVersion";
    	int iNoOfElements = 1 ;
    	boolean addUnderScore = false;
    	HashMap hm = null;
    	ArrayList arrElementProperties = new ArrayList();
    	addPropstoArraylist(hm, arrElementProperties, "Version", null, null , "5101", null);
    	document = createElement(document, sElementName, parentElement ,arrElementProperties , iNoOfElements, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * Same fixed Version as the DataObject form. The ClassID "51" only matters in the diff path,
     * and the caller passes isDiffData false at this point of a full build.
     */
    private Document createScriptVersionElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData) throws Exception {
        String sElementName = "scriptVersion";
        int iNoOfElements = 1;
        boolean addUnderScore = false;
        ArrayList arrElementProperties = new ArrayList();
        HashMap hm = null;
        addPropstoArraylist(hm, arrElementProperties, "Version", null, null, "5101", "51");
        document = createElementJSON(document, sElementName, parentElement, arrElementProperties, iNoOfElements, invJSON, addUnderScore, isDiffData);
        return document;
    }
    
    /**
     * Adds the single Computer element. A platform type of 2, the value isMac tests, selects the
     * Mac service-tag property. resourceId is used to look up the last logged-on user's email for
     * the owner attributes.
     */
    private Document createComputerElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED, Long resourceId) {
    	String sElementName = "Computer";
    	int iNoOfElements = 1;
    	boolean addUnderScore = false;
    	boolean isMac = isMac(wmidataDO);
    	int osPlatform = InvDBUtil.getInstance().getOSTypeForComputerTable(wmidataDO);
    	isMac = (osPlatform == 2);
    	ArrayList arrElementProperties = createComputerList(isMac, false, bSERVICEDESK_ODENABLED, resourceId);
    	document = createElement(document, sElementName, parentElement ,arrElementProperties , iNoOfElements, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * Chooses the layout by mode. OD diff writes a SystemInfo group directly under parentElement,
     * non-OD diff nests the rows in a Computer wrapper, and a full scan writes one Computer
     * element. The Mac flag is always false here, so the service tag always comes from property
     * 206.
     */
    private Document createComputerElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffdata, boolean bSERVICEDESK_ODENABLED, Long resourceId) throws Exception {
        String sElementName = "Computer";
        int iNoOfElements = 1;
        boolean addUnderScore = false;
        ArrayList arrElementProperties = createComputerList(false, isDiffdata, bSERVICEDESK_ODENABLED, resourceId);
        if (isDiffdata) {
            if (bSERVICEDESK_ODENABLED) {
                document = createElementJSON(document, "SystemInfo", parentElement, arrElementProperties, iNoOfElements, invJSON, addUnderScore, isDiffdata);
            } else {
        	    Element computerElement = createElement(document, sElementName, parentElement);
        	    document = createElementJSON(document, sElementName, computerElement, arrElementProperties, iNoOfElements, invJSON, addUnderScore, isDiffdata);
            }
        } else {
    	    document = createElementJSON(document, sElementName, parentElement ,arrElementProperties , iNoOfElements, invJSON , addUnderScore, isDiffdata);
        }
    	return document;
    }
    
    /**
     * Returns the Computer property list in one of two shapes. OD diff uses upper-case names, with
     * _PK marking key columns, and may start with an owner entry; all other cases use the
     * mixed-case full-scan names. Owner entries carry the email as DefaultValue and have no
     * PropertyID. postOwner "post" gives SUGGESTEDOWNER or LastLoggedEmail, and "autoassign" gives
     * ASSIGNTOUSER or AssignToUser. Any other owner value, or an empty email, adds no owner entry.
     */
    private ArrayList createComputerList(boolean isMac, boolean isDiffData, boolean bSERVICEDESK_ODENABLED, Long resourceId) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String biosClassId = String.valueOf(2);
    	String computerClassId = String.valueOf(20);
    	String networkClassId = String.valueOf(22);
    	String phyMemClassId = String.valueOf(28);
    	String SysEncClassId = String.valueOf(24);
    	// Runs the database lookup on every call, whichever branch is taken. It returns "" when
    	// nothing qualifies, which suppresses the owner entries below.
    	String loggedonUser = getLastLoggedOnEmail(resourceId);
		String postOwner = SolutionUtil.getInstance().getPostOwner();
    	if(isDiffData && bSERVICEDESK_ODENABLED) {
    		// The owner entry is added before WORKSTATIONNAME_PK so that it is the first class-20
    		// map. createElementJSON's SystemInfo fallback inspects only the first map of each
    		// class. That fallback emits the owner under UPDATE when class 20 has no diff data.
    		if (postOwner != null &&(postOwner.equalsIgnoreCase("post")||(postOwner.equalsIgnoreCase("autoassign")))&& loggedonUser != null && !loggedonUser.equalsIgnoreCase("")) {
    			if(postOwner.equalsIgnoreCase("post")) {
    				addPropstoArraylist(hm, arrElementProperties, "SUGGESTEDOWNER", null, null, loggedonUser, computerClassId);
    			}else {
    				addPropstoArraylist(hm, arrElementProperties, "ASSIGNTOUSER", null, null, loggedonUser, computerClassId);
    			}
    		}
 
    		
    		addPropstoArraylist(hm, arrElementProperties, "WORKSTATIONNAME_PK", "2002", "computerNameUtil", null, computerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MODEL", "2016", null, null, computerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "BIOSVERSION", "203", null, null, biosClassId);
    		addPropstoArraylist(hm, arrElementProperties, "BIOSDATE", "207", null, null, biosClassId);
    		
			if (isMac) {
				addPropstoArraylist(hm, arrElementProperties, "SERVICETAG", "109", null , null, biosClassId);
			} else {
				addPropstoArraylist(hm, arrElementProperties, "SERVICETAG", "206", null , null, biosClassId);
			}
    		addPropstoArraylist(hm, arrElementProperties, "RAMSLOTSCOUNT", "2804", null, null, phyMemClassId);
    		addPropstoArraylist(hm, arrElementProperties, "BIOSNAME", "201", null, null, biosClassId);
    		
    		addPropstoArraylist(hm, arrElementProperties, "LOGGEDUSER", "2014", null, null, computerClassId);
    	} else {
    		addPropstoArraylist(hm, arrElementProperties, "Name", "2002", "computerNameUtil", null, computerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "Manufacturer", "2007", null, null, computerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "PrimaryOwnerName", "2015", null, null, computerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "Model", "2016", null, null, computerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "UserName", "2014", null, null, computerClassId);
	    	
	    	addPropstoArraylist(hm, arrElementProperties, "TotalPhysicalMemory", "2012", null, null, computerClassId);
	    	addPropstoArraylist(hm, arrElementProperties, "DomainName", "2004", null, null, computerClassId);
	    		
	    	addPropstoArraylist(hm, arrElementProperties, "BiosName", "201", null, null, biosClassId);
	    	addPropstoArraylist(hm, arrElementProperties, "BiosVersion", "203", null, null, biosClassId);
	    	
	    	addPropstoArraylist(hm, arrElementProperties, "DNSDomain", "2203", null, null, networkClassId);
	    	addPropstoArraylist(hm, arrElementProperties, "BiosDate", "207", null, null, biosClassId);
	    	
			if (isMac) {
				addPropstoArraylist(hm, arrElementProperties, "ServiceTag", "109", null , null, biosClassId);
			} else {
				addPropstoArraylist(hm, arrElementProperties, "ServiceTag", "206", null , null, biosClassId);
			}
			
			// In this branch OD mode implies a full scan, so the owner is only sent with OD full
			// scans. These maps have no PropertyID, so the differing ClassIDs of the two owner
			// entries have no effect on the full-scan builders.
			if(postOwner != null && (postOwner.equalsIgnoreCase("post")||(postOwner.equalsIgnoreCase("autoassign")))&&bSERVICEDESK_ODENABLED && loggedonUser != null && !loggedonUser.equalsIgnoreCase("")) {
				if(postOwner.equalsIgnoreCase("post")) {
					addPropstoArraylist(hm, arrElementProperties, "LastLoggedEmail", null, null, loggedonUser, biosClassId);
				}else {
					addPropstoArraylist(hm, arrElementProperties, "AssignToUser", null, null, loggedonUser, computerClassId);
				}
			}
	    	
	    	addPropstoArraylist(hm, arrElementProperties, "DNSHostName", "2204", null, null, networkClassId);

	    	addPropstoArraylist(hm, arrElementProperties, "MemorySlotsCount", "2804", null, null, phyMemClassId);
	    	addPropstoArraylist(hm, arrElementProperties, "isLaptop", "2401", null, null, SysEncClassId);

    	}
    	return arrElementProperties;
    }

    
	/**
	 * Reads the AgentContact rows for the resource, joined to Resource. For each row with exactly
	 * one active user (no comma) and a known NetBIOS domain, it looks that user up as a resource
	 * of type 2 for the current customer. If the user is found, the result is that user's
	 * EMAIL_ADDR from ADUser, and a later qualifying row overwrites an earlier one. Returns ""
	 * when no row qualifies or the query fails; a failure on one row is logged and the loop
	 * continues.
	 */
	public String getLastLoggedOnEmail(Long resourceID) {
		String loggedOnEmail = "";
		try {
			String tableName = "AgentContact";
			SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
			query.addJoin(
					new Join(tableName, "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
							Join.INNER_JOIN));
			ArrayList columnList = new ArrayList();
			columnList.add(new Column("Resource", "RESOURCE_ID"));
			columnList.add(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
			columnList.add(new Column("AgentContact", "ACTIVE_LOGGED_ON_USERS"));
			columnList.add(new Column("AgentContact", "RESOURCE_ID"));
			query.addSelectColumns(columnList);
			Criteria resCrit = new Criteria(new Column("AgentContact", "RESOURCE_ID"), resourceID,
					QueryConstants.EQUAL);
			query.setCriteria(resCrit);
			DataObject DO = SyMUtil.getPersistence().get(query);
			if (DO != null) {
				Iterator agentContact = DO.getRows("AgentContact");
				Iterator resource = DO.getRows("Resource");
				// The n-th AgentContact row is paired with the n-th Resource row, because the two
				// iterators are advanced together inside the loop.
				while (agentContact.hasNext()) {
					try {
						Row agentContactRow = (Row) agentContact.next();
						String activeLoggedOnUser = (String) agentContactRow.get("ACTIVE_LOGGED_ON_USERS");
						Row row = (Row) resource.next();
						String domainName = (String) row.get("DOMAIN_NETBIOS_NAME");
						if (activeLoggedOnUser != null && !activeLoggedOnUser.contains(",") && domainName != null) {
							// An active user of "-" becomes the result unless the lookup below
							// finds a matching user, so callers can receive "-" instead of an
							// email address.
							if (activeLoggedOnUser.equalsIgnoreCase("-")) {
								loggedOnEmail = activeLoggedOnUser;
							}
							Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
							Long resID = ResourceDataProvider.getResourceIdFromDB(activeLoggedOnUser, domainName,
									2, customerID);
							if (resID != null) {
								loggedOnEmail = (String) DBUtil.getValueFromDB("ADUser", "RESOURCE_ID", resID,
										"EMAIL_ADDR");
							}
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE,"Exception while getting last logged on email for user",e);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while getting last logged on email for user",e);
		}
		return loggedOnEmail;
	}

    /**
     * Writes one OperatingSystem element per class-1 index, with no wrapper and no numbering,
     * after removing the index stored under "INDEX" in repeatedOSProperties. Because
     * repeatedOSIndex is an Integer, remove(Object) is chosen, so the value is removed and not the
     * list position. A null INDEX removes nothing.
     */
    private Document createOperatingSystemElement(Document document, Element parentElement, DataObject wmidataDO, HashMap repeatedOSProperties, boolean bSERVICEDESK_ODENABLED) {
        String sElementName = "OperatingSystem";
        Integer repeatedOSIndex = (Integer) repeatedOSProperties.get("INDEX");
        List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 1);
        elementIndexes.remove(repeatedOSIndex);
        boolean addUnderScore = false;
        ArrayList arrElementProperties = createOperatingSystemList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, parentElement ,arrElementProperties , elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }

    /**
     * Skips the category when the class is absent and the count is 0. OD diff writes OsInfo rows
     * straight into the shared groups, and non-OD diff nests them in an OperatingSystem wrapper. A
     * full scan writes one OperatingSystem element per row.
     */
    private Document createOperatingSystemElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
        String sElementName = "OperatingSystem";
        boolean addUnderScore = false;
        ArrayList arrElementProperties = createOperatingSystemList(isDiffData, bSERVICEDESK_ODENABLED);
        int noOfProperties = getJSONElementCount(invJSON, 1, isDiffData);
        if (noOfProperties != 0) {
            if (isDiffData) {
                if (bSERVICEDESK_ODENABLED) {
                    document = createElementJSON(document, "OsInfo", parentElement, arrElementProperties, noOfProperties, invJSON, addUnderScore, isDiffData);
                } else {
                    Element operatingSystemElement = createElement(document, sElementName, parentElement);
                    document = createElementJSON(document, sElementName, operatingSystemElement, arrElementProperties, noOfProperties, invJSON, addUnderScore, isDiffData);
                }
            } else {
                document = createElementJSON(document, sElementName, parentElement, arrElementProperties, noOfProperties, invJSON, addUnderScore, isDiffData);
            }
        }
        return document;
    }
    
    /**
     * The OS name is lower-cased in both shapes. The version is trimmed from over 30 characters to
     * 28 only in OD mode, so non-OD posts keep the full version text.
     */
    private ArrayList createOperatingSystemList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String osClassId = String.valueOf(1);
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "OSNAME_PK", "101", "computerNameUtil", null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "VERSION", "102", "versionTrimUtil", null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "BUILDNUMBER", "113", null, null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "SERVICEPACK", "114", null, null, osClassId);
		} else {
    		addPropstoArraylist(hm, arrElementProperties, "Name", "101", "computerNameUtil", null, osClassId);
    		if (bSERVICEDESK_ODENABLED) {
    			addPropstoArraylist(hm, arrElementProperties, "Version", "102", "versionTrimUtil", null, osClassId);
    		} else {
    			addPropstoArraylist(hm, arrElementProperties, "Version", "102", null, null, osClassId);
    		}
    		addPropstoArraylist(hm, arrElementProperties, "BuildNumber", "113", null, null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "ServicePackMajorVersion", "114", null, null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "ServicePackMinorVersion", "115", null, null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "SerialNumber", "109", null, null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "TotalVisibleMemorySize", "107", null, null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "FreePhysicalMemory", "108", null, null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "TotalVirtualMemorySize", "105", null, null, osClassId);
    		addPropstoArraylist(hm, arrElementProperties, "FreeVirtualMemory", "106", null, null, osClassId);
    	}
    	return arrElementProperties;
    }
    
    /**
     * Nests CPU_1, CPU_2 and so on inside a CPU wrapper, one element per class-3 index. The
     * wrapper is appended even when there are no processors.
     */
    private Document createCPUElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "CPU";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 3);
    	boolean addUnderScore = true;
    	Element CPUElement = createElement(document, sElementName, parentElement);
    	ArrayList arrElementProperties = createCPUList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, CPUElement ,arrElementProperties , elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * OD diff rows go under ProcessorInfo in the shared groups, with no wrapper. Every other case
     * nests the rows in a CPU wrapper; only full scans number them CPU_1 onwards, because
     * createDiffElement writes diff rows unnumbered.
     */
    private Document createCPUElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffdata, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "CPU";
    	int noOfElements = getJSONElementCount(invJSON, 3, isDiffdata);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
    		if (bSERVICEDESK_ODENABLED && isDiffdata) {
    			ArrayList arrElementProperties = createCPUList(isDiffdata, bSERVICEDESK_ODENABLED);
        		document = createElementJSON(document, "ProcessorInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
    		} else {
    		    Element CPUElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createCPUList(isDiffdata, bSERVICEDESK_ODENABLED);
        		document = createElementJSON(document, sElementName, CPUElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
    		}
    	}
    	return document;
    }
    
    /**
     * The OD diff list reads property 301 twice, as CPUNAME_PK and CPUVENDORINFO, and property 304
     * twice, as CPUManufacturer and VENDOR. Only the full list adds NumberOfCores from property
     * 313.
     */
    private ArrayList createCPUList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String processorClassID = String.valueOf(3);
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "CPUNAME_PK", "301", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "SPEED", "303", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "CPUSTEPPING", "305", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "CPUManufacturer", "304", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "CPUMODEL", "306", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "CPUVENDORINFO", "301", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "VENDOR", "304", null, null, processorClassID);
		} else {
    		addPropstoArraylist(hm, arrElementProperties, "CPUName", "301", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "CPUSpeed", "303", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "CPUStepping", "305", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "CPUManufacturer", "304", null, null, processorClassID);
    		addPropstoArraylist(hm, arrElementProperties, "CPUModel", "306", null, null, processorClassID);
        	addPropstoArraylist(hm, arrElementProperties, "NumberOfCores", "313", null, null, processorClassID);
    	}
    	return arrElementProperties;
    }
    
    /**
     * One MemoryModule_n element per class-27 index, nested inside a MemoryModule wrapper that is
     * appended even when the module list is empty.
     */
    private Document createMemoryModuleElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "MemoryModule";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 27);
    	boolean addUnderScore = true;
    	Element MemoryModuleElement = createElement(document, sElementName, parentElement);
    	ArrayList arrElementProperties = createMemoryModuleList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, MemoryModuleElement ,arrElementProperties , elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * OD diff rows go into the shared groups as MemoryModuleInfo. Other cases use a MemoryModule
     * wrapper, and the category is skipped when class 27 is absent.
     */
    private Document createMemoryModuleElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "MemoryModule";
    	int noOfElements = getJSONElementCount(invJSON, 27, isDiffData);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
    		if (bSERVICEDESK_ODENABLED && isDiffData) {
    			ArrayList arrElementProperties = createMemoryModuleList(isDiffData, bSERVICEDESK_ODENABLED);
        	    document = createElementJSON(document, "MemoryModuleInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		} else {
            	Element MemoryModuleElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createMemoryModuleList(isDiffData, bSERVICEDESK_ODENABLED);
        	    document = createElementJSON(document, sElementName, MemoryModuleElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		}
    	}
    	return document;
    }
    
    /**
     * SOCKETLABEL in the OD diff list and DeviceLocator in the full list both read property 2704.
     * MemoryType and TypeDetail are only sent in the full list.
     */
    private ArrayList createMemoryModuleList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String phyMemClassId = String.valueOf(27);
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "NAME_PK", "2708", null, null, phyMemClassId);
    		addPropstoArraylist(hm, arrElementProperties, "CAPACITY", "2702", null, null, phyMemClassId);
    		addPropstoArraylist(hm, arrElementProperties, "BANKLABEL", "2709", null, null, phyMemClassId);
    		addPropstoArraylist(hm, arrElementProperties, "SOCKETLABEL", "2704", null, null, phyMemClassId);
    	} else {
    		addPropstoArraylist(hm, arrElementProperties, "Name", "2708", null, null, phyMemClassId);
    		addPropstoArraylist(hm, arrElementProperties, "Capacity", "2702", null, null, phyMemClassId);
    		addPropstoArraylist(hm, arrElementProperties, "BankLabel", "2709", null, null, phyMemClassId);
    		addPropstoArraylist(hm, arrElementProperties, "DeviceLocator", "2704", null, null, phyMemClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MemoryType", "2703", null, null, phyMemClassId);
    		addPropstoArraylist(hm, arrElementProperties, "TypeDetail", "2710", null, null, phyMemClassId);
    	}
    	return arrElementProperties;
    }
    
    /**
     * One HardDisk_n element per class-13 index, nested inside a HardDisk wrapper; a disk row is
     * dropped only if its serial helper returns null.
     */
    private Document createHardDiskElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "HardDisk";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 13);
    	boolean addUnderScore = true;
    	Element HardDiskElement = createElement(document, sElementName, parentElement);
    	ArrayList arrElementProperties = createHardDiskList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, HardDiskElement ,arrElementProperties , elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * OD diff rows go under HardDiskInfo in the shared groups. Every other case uses a HardDisk
     * wrapper, and the whole category is skipped when class 13 is absent.
     */
    private Document createHardDiskElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "HardDisk";
    	int noOfElements = getJSONElementCount(invJSON, 13, isDiffData);
    	if (noOfElements != 0) {
    	   boolean addUnderScore = true;
           if (bSERVICEDESK_ODENABLED && isDiffData) {
        	  ArrayList arrElementProperties = createHardDiskList(isDiffData, bSERVICEDESK_ODENABLED);
              document = createElementJSON(document, "HardDiskInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    	   } else {
    	      Element HardDiskElement = createElement(document, sElementName, parentElement);
    	      ArrayList arrElementProperties = createHardDiskList(isDiffData, bSERVICEDESK_ODENABLED);
    	      document = createElementJSON(document, sElementName, HardDiskElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    	   }
    	}
    	return document;
    }
    
    /**
     * The serial number passes through defaultHDSerialNumber in both shapes, so a blank serial is
     * replaced by localized text. The manufacturer map has DefaultValue "", which overrides the
     * value read. The DataObject path then writes an empty attribute, while createElementJSON's
     * full-scan path leaves it out.
     */
    private ArrayList createHardDiskList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String hardDiskClassId = String.valueOf(13);
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "DRIVENAME_PK", "1310", null, null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MODELNUMBER_PK", "1301", null, null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "CAPACITY", "1306", null, null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "SERIALNUMBER", "1311", "defaultHDSerialNumber", null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MANUFACTURER", "1302", null, "", hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "DESCRIPTION", "1303", null, null, hardDiskClassId);
		} else {
    		addPropstoArraylist(hm, arrElementProperties, "HDName", "1310", null, null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "HDModel", "1301", null, null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "HDSize", "1306", null, null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "HDSerialNumber", "1311", "defaultHDSerialNumber", null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "HDDescription", "1303", null, null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "HDManufacturer", "1302", null, "", hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "TotalCylinders", "1307", null, null, hardDiskClassId);
    		addPropstoArraylist(hm, arrElementProperties, "BytesPerSector", "1308", null, null, hardDiskClassId);
        	addPropstoArraylist(hm, arrElementProperties, "SectorsPerTrack", "1309", null, null, hardDiskClassId);
    	}
    	return arrElementProperties;
    }
    
    /**
     * One LogicDrive_n element per class-4 index, nested inside a LogicDrive wrapper; the drive
     * type is sent as the raw value of property 403.
     */
    private Document createLogicDriveElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
        String sElementName = "LogicDrive";
        List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 4);
        boolean addUnderScore = true;
        Element LogicDriveElement = createElement(document, sElementName, parentElement);
        ArrayList arrElementProperties = createLogicDriveList(false, bSERVICEDESK_ODENABLED);
        document = createElement(document, sElementName, LogicDriveElement, arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
    	return document;
    }

    /**
     * OD diff rows go under DriveInfo in the shared groups. Other cases use a LogicDrive wrapper,
     * and nothing is written when class 4 is absent.
     */
    private Document createLogicDriveElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffdata, boolean bSERVICEDESK_ODENABLED) throws Exception {
        String sElementName = "LogicDrive";
        int noOfElements = getJSONElementCount(invJSON, 4, isDiffdata);
        boolean addUnderScore = true;
        if (noOfElements != 0) {
            if (bSERVICEDESK_ODENABLED && isDiffdata) {
            	ArrayList arrElementProperties = createLogicDriveList(isDiffdata, bSERVICEDESK_ODENABLED);
            	document = createElementJSON(document, "DriveInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
			} else {
				Element LogicDriveElement = createElement(document, sElementName, parentElement);
				ArrayList arrElementProperties = createLogicDriveList(isDiffdata, bSERVICEDESK_ODENABLED);
				document = createElementJSON(document, sElementName, LogicDriveElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
			}
        }
        return document;
    }
    
    /**
     * The OD diff shape has no Description and marks DRIVENAME_PK from property 401 as the key.
     * Both shapes send capacity from 406 and free space from 407.
     */
    private ArrayList createLogicDriveList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
        HashMap hm = null;
        String logdiskClassId = String.valueOf(4);
        if (isDiffData && bSERVICEDESK_ODENABLED) {
        	addPropstoArraylist(hm, arrElementProperties, "SERIALNUMBER", "408", null, null, logdiskClassId);
        	addPropstoArraylist(hm, arrElementProperties, "FILESYSTEM", "405", null, null, logdiskClassId);
        	addPropstoArraylist(hm, arrElementProperties, "FREESPACE", "407", null, null, logdiskClassId);
        	addPropstoArraylist(hm, arrElementProperties, "DRIVETYPE", "403", null, null, logdiskClassId);
        	addPropstoArraylist(hm, arrElementProperties, "DRIVENAME_PK", "401", null, null, logdiskClassId);
        	addPropstoArraylist(hm, arrElementProperties, "CAPACITY", "406", null, null, logdiskClassId);
        } else {
			addPropstoArraylist(hm, arrElementProperties, "Name", "401", null, null, logdiskClassId);
			addPropstoArraylist(hm, arrElementProperties, "Description", "402", null, null, logdiskClassId);
			addPropstoArraylist(hm, arrElementProperties, "Type", "403", null, null, logdiskClassId);
			addPropstoArraylist(hm, arrElementProperties, "Size", "406", null, null, logdiskClassId);
			addPropstoArraylist(hm, arrElementProperties, "FreeSpace", "407", null, null, logdiskClassId);
			addPropstoArraylist(hm, arrElementProperties, "SerialNumber", "408", null, null, logdiskClassId);
			addPropstoArraylist(hm, arrElementProperties, "FileSystem", "405", null, null, logdiskClassId);
		}
		return arrElementProperties;
    }
    
    /**
     * One PhysicalDrive_n element per class-33 index, nested inside a PhysicalDrive wrapper that
     * is appended even when the list is empty.
     */
    private Document createPhysicalDriveElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "PhysicalDrive";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 33);
    	boolean addUnderScore = true;
    	Element PhysicalDriveElement = createElement(document, sElementName, parentElement);
    	ArrayList arrElementProperties = createPhysicalDriveList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, PhysicalDriveElement , arrElementProperties, elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * OD diff rows go under PhysicalDriveInfo in the shared groups. Other cases use a
     * PhysicalDrive wrapper, and the category is skipped when class 33 is absent.
     */
    private Document createPhysicalDriveElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffdata, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "PhysicalDrive";
    	int noOfElements = getJSONElementCount(invJSON, 33, isDiffdata);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
    		if (bSERVICEDESK_ODENABLED && isDiffdata) {
    			ArrayList arrElementProperties = createPhysicalDriveList(isDiffdata, bSERVICEDESK_ODENABLED);
                document = createElementJSON(document, "PhysicalDriveInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
    		} else {
    		    Element PhysicalDriveElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createPhysicalDriveList(isDiffdata, bSERVICEDESK_ODENABLED);
        	    document = createElementJSON(document, sElementName, PhysicalDriveElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
    		}
    	}
    	return document;
    }
    
    /**
     * Both shapes read only the name from 3302 and the description from 3301. The class is given
     * as the literal "33", which matches the count lookup above.
     */
    private ArrayList createPhysicalDriveList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "DRIVENAME_PK", "3302", null, null, "33");
    		addPropstoArraylist(hm, arrElementProperties, "DESCRIPTION", "3301", null, null, "33");
    	} else {
    		addPropstoArraylist(hm, arrElementProperties, "Name", "3302", null, null, "33");
    		addPropstoArraylist(hm, arrElementProperties, "Description", "3301", null, null, "33");
    	}
    	return arrElementProperties;
    }
    
    /**
     * Uses only the indexes getFinalIterationClassIDIndex returns for class 5. It writes plain
     * KeyBoard elements directly under the hardware element, with no wrapper and no numbering.
     */
    private Document createKeyBoardElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "KeyBoard";
    	List elementIndexes = SDPWMIDataHandler.getFinalIterationClassIDIndex(wmidataDO, 5);
    	boolean addUnderScore = false;
    	ArrayList arrElementProperties = createKeyBoardList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, parentElement , arrElementProperties, elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * Full scans write plain KeyBoard elements without a wrapper. Non-OD diff adds a KeyBoard
     * wrapper, and OD diff writes KeyboardInfo rows into the shared groups.
     */
    private Document createKeyBoardElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
        String sElementName = "KeyBoard";
        int noOfElements = getJSONElementCount(invJSON, 5, isDiffData);
        if (noOfElements != 0) {
            boolean addUnderScore = false;
        	ArrayList arrElementProperties = createKeyBoardList(isDiffData, bSERVICEDESK_ODENABLED);
            if (isDiffData) {
                if (bSERVICEDESK_ODENABLED) {
            	    document = createElementJSON(document, "KeyboardInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
                } else {
                    Element keyboardElement = createElement(document, sElementName, parentElement);
                    document = createElementJSON(document, sElementName, keyboardElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
                }
            } else {
                document = createElementJSON(document, sElementName, parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
            }
        }
        return document;
    }
    
    private ArrayList createKeyBoardList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String keyboardClassId = String.valueOf(5);
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "KEYBOARDTYPE_PK", "501", null, null, keyboardClassId);
		} else {
			addPropstoArraylist(hm, arrElementProperties, "Name", "501", null, null, keyboardClassId);
		}
		return arrElementProperties;
    }
    
    /**
     * Like the keyboard, it takes the indexes getFinalIterationClassIDIndex returns for class 8
     * and writes plain Mouse elements with no wrapper.
     */
    private Document createMouseElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "Mouse";
    	List elementIndexes = SDPWMIDataHandler.getFinalIterationClassIDIndex(wmidataDO, 8);
    	boolean addUnderScore = false;
    	ArrayList arrElementProperties = createMouseList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, parentElement , arrElementProperties, elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * Full scans write plain Mouse elements. Non-OD diff nests them in a Mouse wrapper, and OD
     * diff sends MouseInfo rows into the shared groups.
     */
    private Document createMouseElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "Mouse";
    	int noOfElements = getJSONElementCount(invJSON, 8, isDiffData);
    	if (noOfElements != 0) {
    		boolean addUnderScore = false;
        	ArrayList arrElementProperties = createMouseList(isDiffData, bSERVICEDESK_ODENABLED);
            if (isDiffData) {
                if (bSERVICEDESK_ODENABLED) {
                	document = createElementJSON(document, "MouseInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
                } else {
                    Element mouseElement = createElement(document, sElementName, parentElement);
                    document = createElementJSON(document, sElementName, mouseElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
                }
            } else {
            	document = createElementJSON(document, sElementName, parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
            }
    	} 
    	return document;
    }
    
    /**
     * Both shapes send the type from 801, the buttons from 802 and the manufacturer from 804; only
     * the attribute names differ.
     */
    private ArrayList createMouseList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String mouseClassId = String.valueOf(8);
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "MOUSETYPE_PK", "801", null, null, mouseClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MOUSEBUTTONS", "802", null, null, mouseClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MOUSEMANUFACTURER", "804", null, null, mouseClassId);
		} else {
			addPropstoArraylist(hm, arrElementProperties, "Name", "801", null, null, mouseClassId);
    		addPropstoArraylist(hm, arrElementProperties, "ButtonsCount", "802", null, null, mouseClassId);
    		addPropstoArraylist(hm, arrElementProperties, "Manufacturer", "804", null, null, mouseClassId);
		}
		return arrElementProperties;
    }
    
    /**
     * Non-OD mode nests numbered Monitor_n elements, one per class-17 index, inside a Monitor
     * wrapper. OD mode writes plain Monitor elements for the indexes getFinalIterationClassIDIndex
     * returns, directly under the parent. In both modes removePNPDeviceIDNullEle drops a monitor
     * whose property 1710 is blank.
     */
    private Document createMonitorElement(Document document, Element parentElement,DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "Monitor";
    	ArrayList arrElementProperties = createMonitorList(false, bSERVICEDESK_ODENABLED);
    	if(!bSERVICEDESK_ODENABLED){
    		List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 17);
    		boolean addUnderScore = true;
    		Element monitorElement = createElement(document, sElementName, parentElement);
    		document = createElement(document, sElementName, monitorElement, arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
    	} else{
    		List elementIndexes = SDPWMIDataHandler.getFinalIterationClassIDIndex(wmidataDO, 17);
    		boolean addUnderScore = false;
    		document = createElement(document, sElementName, parentElement, arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
    	}
        return document;
    }

    /**
     * With OD mode off, diffs and full scans make the same call under a Monitor wrapper and differ
     * only through isDiffdata. With OD mode on, diffs write MonitorInfo rows into the shared
     * groups and full scans write plain Monitor elements.
     */
    private Document createMonitorElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffdata, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "Monitor";
    	int noOfElements = getJSONElementCount(invJSON, 17, isDiffdata);
    	if (!bSERVICEDESK_ODENABLED) {
    		boolean addUnderScore = true;
    		if (noOfElements != 0) {
    			ArrayList arrElementProperties = createMonitorList(isDiffdata, bSERVICEDESK_ODENABLED);
            	Element monitorElement = createElement(document, sElementName, parentElement);
    			if (isDiffdata) {
    			    document = createElementJSON(document, sElementName, monitorElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
    			} else {
    				document = createElementJSON(document, sElementName, monitorElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
    			}
    		}
    	} else {
        	boolean addUnderScore = false;
        	if (noOfElements != 0) {
        		ArrayList arrElementProperties = createMonitorList(isDiffdata, bSERVICEDESK_ODENABLED);
                if (isDiffdata) {
            	   document = createElementJSON(document, "MonitorInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
                } else {
            	   document = createElementJSON(document, sElementName, parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffdata);
                }
            }
    	}
    	return document;
    }
    
    /**
     * Only the full list filters on property 1710 through removePNPDeviceIDNullEle. The OD diff
     * list keys monitors by the serial number from property 1711.
     */
    private ArrayList createMonitorList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String monitorClassId = String.valueOf(17);
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "MONITORTYPE", "1702", null, null, monitorClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MANUFACTURER", "1703", null, null, monitorClassId);
    		addPropstoArraylist(hm, arrElementProperties, "SERIALNUMBER_PK", "1711", null, null, monitorClassId);
		} else {
    		addPropstoArraylist(hm, arrElementProperties, "Name", "1701", "removePNPDeviceIDNullEle", null, monitorClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MonitorType", "1702", null, null, monitorClassId);
    		addPropstoArraylist(hm, arrElementProperties, "Manufacturer", "1703", null, null, monitorClassId);
    		addPropstoArraylist(hm, arrElementProperties, "Height", "1704", null, null, monitorClassId);
    		addPropstoArraylist(hm, arrElementProperties, "Width", "1705", null, null, monitorClassId);
    		addPropstoArraylist(hm, arrElementProperties, "XPixels", "1708", null, null, monitorClassId);
    		addPropstoArraylist(hm, arrElementProperties, "YPixels", "1709", null, null, monitorClassId);
        	addPropstoArraylist(hm, arrElementProperties, "SerialNumber", "1711", null, null, monitorClassId);
    	}
    	return arrElementProperties;
    }
    
    /**
     * One Network_n element per class-22 index, nested inside a Network wrapper that is appended
     * even when there are no adapters.
     */
    private Document createNetworkElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "Network";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 22);
    	boolean addUnderScore = true;
    	Element NetworkElement = createElement(document, sElementName, parentElement);
    	ArrayList arrElementProperties = createNetworkList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, NetworkElement ,arrElementProperties , elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * OD diff rows go under NetworkInfo in the shared groups. Other cases use a Network wrapper,
     * and the category is skipped when class 22 is absent.
     */
    private Document createNetworkElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "Network";
    	int noOfElements = getJSONElementCount(invJSON, 22, isDiffData);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
    		if (bSERVICEDESK_ODENABLED && isDiffData) {
    			ArrayList arrElementProperties = createNetworkList(isDiffData, bSERVICEDESK_ODENABLED);
                document = createElementJSON(document, "NetworkInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		} else {
    		    Element NetworkElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createNetworkList(isDiffData, bSERVICEDESK_ODENABLED);
                document = createElementJSON(document, sElementName, NetworkElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		}
    	}
    	return document;
    }
    
    /**
     * IP address, gateway, DNS server and subnet values pass through changeDelimiter, so lists
     * separated by ", " become "-"-separated. The adapter name passes through networkNameUtil. In
     * the OD diff list DHCPSERVER from 2208 also goes through networkNameUtil, which cuts the
     * value at its first space.
     */
    private ArrayList createNetworkList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String networkClassId = String.valueOf(22);
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "IPADDRESS", "2209", "changeDelimiter", null, networkClassId);
    		addPropstoArraylist(hm, arrElementProperties, "GATEWAY", "2210", "changeDelimiter", null, networkClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MACADDRESS_PK", "2202", null, null, networkClassId);
    		addPropstoArraylist(hm, arrElementProperties, "ISDHCP", "2205", null, null, networkClassId);
    		addPropstoArraylist(hm, arrElementProperties, "IPNETMASK", "2212", "changeDelimiter", null, networkClassId);
    		addPropstoArraylist(hm, arrElementProperties, "NICNAME", "2201", "networkNameUtil", null, networkClassId);
    		addPropstoArraylist(hm, arrElementProperties, "DHCPSERVER", "2208", "networkNameUtil", null, networkClassId);
		} else {
			addPropstoArraylist(hm, arrElementProperties, "Name", "2201", "networkNameUtil", null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "Index", "2214", null, null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "MACAddress", "2202", null, null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "DNSDomain", "2203", null, null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "DNSHostName", "2204", null, null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "DHCPEnabled", "2205", null, null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "DHCPLeaseObtained", "2216", null, null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "DHCPLeaseExpires", "2217", null, null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "IpAddress", "2209", "changeDelimiter", null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "Gateway", "2210", "changeDelimiter", null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "DnsServer", "2215", "changeDelimiter", null, networkClassId);
			addPropstoArraylist(hm, arrElementProperties, "Subnet", "2212", "changeDelimiter", null, networkClassId);
		}
		return arrElementProperties;
    }
    
    /**
     * Writes plain SoundCard elements for the indexes getFinalIterationClassIDIndex returns for
     * class 6, directly under the parent and without numbering.
     */
    private Document createSoundCardElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "SoundCard";
    	List elementIndexes = SDPWMIDataHandler.getFinalIterationClassIDIndex(wmidataDO, 6);
    	boolean addUnderScore = false;
    	ArrayList arrElementProperties = createSoundCardList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, parentElement , arrElementProperties, elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * Full scans write plain SoundCard elements. Non-OD diff adds a SoundCard wrapper, and OD diff
     * writes SoundCardInfo rows into the shared groups.
     */
    private Document createSoundCardElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "SoundCard";
        int noOfElements = getJSONElementCount(invJSON, 6, isDiffData);
        boolean addUnderScore = false;
        if (noOfElements != 0) {
        	ArrayList arrElementProperties = createSoundCardList(isDiffData, bSERVICEDESK_ODENABLED);
            if (isDiffData) {
                if (bSERVICEDESK_ODENABLED) {
                	document = createElementJSON(document, "SoundCardInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
                } else {
                	Element soundElement = createElement(document, sElementName, parentElement);
                	document = createElementJSON(document, sElementName, soundElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
                }
            } else {
            	document = createElementJSON(document, sElementName, parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
            }
        }
    	return document;
    }
    
    /**
     * The OD diff shape sends only the name as its key. The full shape also sends the manufacturer
     * from property 602.
     */
    private ArrayList createSoundCardList(boolean isDiffdata, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
        HashMap hm = null;
        String soundCardClassId = String.valueOf(6);
        if (isDiffdata && bSERVICEDESK_ODENABLED) {
       		addPropstoArraylist(hm, arrElementProperties, "SOUNDCARDNAME_PK", "601", null, null, soundCardClassId);
		} else {
			addPropstoArraylist(hm, arrElementProperties, "SoundCardName", "601", null, null, soundCardClassId);
			addPropstoArraylist(hm, arrElementProperties, "SoundCardManufacturer", "602", null, null, soundCardClassId);
		}
		return arrElementProperties;
    }
    
    /**
     * One VideoCard_n element per class-7 index, nested inside a VideoCard wrapper that is
     * appended even when there are no cards.
     */
    private Document createVideoCardElement(Document document, Element parentElement, DataObject wmidataDO, boolean bSERVICEDESK_ODENABLED) {
    	String sElementName = "VideoCard";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 7);
    	boolean addUnderScore = true;
    	Element VideoCardElement = createElement(document, sElementName , parentElement);
    	ArrayList arrElementProperties = createVideoCardList(false, bSERVICEDESK_ODENABLED);
    	document = createElement(document, sElementName, VideoCardElement , arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
    	return document;
    }
    
    /**
     * OD diff rows go under MultiMediaInfo in the shared groups. Other cases use a VideoCard
     * wrapper, and the category is skipped when class 7 is absent.
     */
    private Document createVideoCardElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "VideoCard";
    	int noOfElements = getJSONElementCount(invJSON, 7, isDiffData);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
    		if (bSERVICEDESK_ODENABLED && isDiffData) {
    			ArrayList arrElementProperties = createVideoCardList(isDiffData, bSERVICEDESK_ODENABLED);
        	    document = createElementJSON(document, "MultiMediaInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		} else {
            	Element VideoCardElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createVideoCardList(isDiffData, bSERVICEDESK_ODENABLED);
        	    document = createElementJSON(document, sElementName, VideoCardElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		}
    	}
    	return document;
    }
    
    /**
     * Both shapes take the name from 701, the chipset from 710 and the memory from 703; only the
     * attribute names differ.
     */
    private ArrayList createVideoCardList(boolean isDiffData, boolean bSERVICEDESK_ODENABLED) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String videoCardClassId = String.valueOf(7);
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "VIDOECARDNAME_PK", "701", null, null, videoCardClassId);
    		addPropstoArraylist(hm, arrElementProperties, "VIDOECARDCHIPSET", "710", null, null, videoCardClassId);
    		addPropstoArraylist(hm, arrElementProperties, "VIDEOCARDMEMORY", "703", null, null, videoCardClassId);
		} else {
			addPropstoArraylist(hm, arrElementProperties, "VideoCardName", "701", null, null, videoCardClassId);
			addPropstoArraylist(hm, arrElementProperties, "VideoCardChipset", "710", null, null, videoCardClassId);
			addPropstoArraylist(hm, arrElementProperties, "VideoCardMemory", "703", null, null, videoCardClassId);
		}
		return arrElementProperties;
    }
    
    /**
     * Uses the same list in every mode and nests SerialPort_n elements inside a SerialPort
     * wrapper, one per index of the serial-port class.
     */
    private Document createSerialPortElement(Document document, Element parentElement, DataObject wmidataDO) {
    	String sElementName = "SerialPort";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, InvObject.SERIALPORT);
    	boolean addUnderScore = true;
    	Element SerialPortElement = createElement(document, sElementName, parentElement);
    	ArrayList arrElementProperties = createSerialPortList();
    	document = createElement(document, sElementName, SerialPortElement, arrElementProperties ,elementIndexes, wmidataDO ,addUnderScore);
    	return document;
    }
    
    /**
     * Reached only outside OD diff, because ContentForSDPXMLforJSON sends OD diffs through
     * createPortElement. The OD-diff branch here therefore mirrors the PortInfo layout under a
     * different name.
     */
    private Document createSerialPortElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "SerialPort";
    	int noOfElements = getJSONElementCount(invJSON, InvObject.SERIALPORT, isDiffData);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
    		if (bSERVICEDESK_ODENABLED && isDiffData) {
        		ArrayList arrElementProperties = createSerialPortList();
        	    document = createElementJSON(document, "SerialPortInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		} else {
            	Element SerialPortElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createSerialPortList();
        	    document = createElementJSON(document, sElementName, SerialPortElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		}
    	}
    	return document;
    }
    
    /**
     * The element count is the serial-port count, but the diff path of createElementJSON ignores
     * it. Serial and parallel ports are built from separate lists, one class each.
     */
    private Document createPortElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	// In diff mode each count is -1 when the class is present and 0 when it is absent, so -1
    	// is enough to select that port class's list below.
    	int noOfElements = getJSONElementCount(invJSON, InvObject.SERIALPORT, isDiffData);
    	int noOfElementsforParallelPort = getJSONElementCount(invJSON, InvObject.PARALLEL_PORT, isDiffData);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
    			// createPortList(-1, 0) yields only the serial entries, so each PortInfo call
    			// writes rows of a single port class.
    			ArrayList arrElementProperties = createPortList(noOfElements, 0);
        	    document = createElementJSON(document, "PortInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    	}
    	if (noOfElementsforParallelPort != 0) {
    		ArrayList arrParallelProperties = createPortList(0, noOfElementsforParallelPort);
    		document = createElementJSON(document, "PortInfo", parentElement, arrParallelProperties, noOfElementsforParallelPort, invJSON, addUnderScore, isDiffData);
    	}
    	return document;
    }
    
    
    /**
     * Adds serial-port entries when the first count is non-zero and parallel-port entries when the
     * second is; any non-zero value, including -1, counts. Both kinds use the names PORTNAME_PK
     * and PORTSTATUS. Built together, one class's rows would be written with the other class's
     * maps under the same names, so createPortElement keeps the lists apart.
     */
    private ArrayList createPortList(int noOfElements, int noOfElementsforParallelPort) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
		if (noOfElements != 0) {
			String serialPortClassId = String.valueOf(InvObject.SERIALPORT);
			addPropstoArraylist(hm, arrElementProperties, "PORTNAME_PK", "1601", null, null, serialPortClassId);
			addPropstoArraylist(hm, arrElementProperties, "PORTSTATUS", "1605", null, null, serialPortClassId);
		}
		if(noOfElementsforParallelPort != 0){
			String parallelPortClassId = String.valueOf(InvObject.PARALLEL_PORT);
			addPropstoArraylist(hm, arrElementProperties, "PORTNAME_PK", "3401", null, null, parallelPortClassId);
			addPropstoArraylist(hm, arrElementProperties, "PORTSTATUS", "3403", null, null, parallelPortClassId);
		}
		return arrElementProperties;
    }

    /**
     * One list for every mode: Name, BaudRate and Status from properties 1601, 1604 and 1605.
     */
    private ArrayList createSerialPortList() {
    	ArrayList arrElementProperties = new ArrayList();
		HashMap hm = null;
		String serialPortClassId = String.valueOf(InvObject.SERIALPORT);
		addPropstoArraylist(hm, arrElementProperties, "Name", "1601", null, null, serialPortClassId);
		addPropstoArraylist(hm, arrElementProperties, "BaudRate", "1604", null, null, serialPortClassId);
		addPropstoArraylist(hm, arrElementProperties, "Status", "1605", null, null, serialPortClassId);
		return arrElementProperties;
    }
    
    /**
     * One ParallelPort_n element per index of the parallel-port class, nested inside a
     * ParallelPort wrapper.
     */
    private Document createParallelPortElement(Document document, Element parentElement, DataObject wmidataDO) {
    	String sElementName = "ParallelPort";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, InvObject.PARALLEL_PORT);
    	boolean addUnderScore = true;
    	Element ParallelPortElement = createElement(document, sElementName , parentElement);
    	ArrayList arrElementProperties = createParallelPortList();
    	document = createElement(document, sElementName, ParallelPortElement, arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
    	return document;
    }
    
    /**
     * Like the serial-port builder, it is only called outside OD diff, and it is skipped when the
     * parallel-port class is absent.
     */
    private Document createParallelPortElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "ParallelPort";
    	int noOfElements = getJSONElementCount(invJSON, InvObject.PARALLEL_PORT, isDiffData);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
    		if (bSERVICEDESK_ODENABLED && isDiffData) {
    			ArrayList arrElementProperties = createParallelPortList();
        	    document = createElementJSON(document, "ParallelPortInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		} else {
            	Element ParallelPortElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createParallelPortList();
        	    document = createElementJSON(document, sElementName, ParallelPortElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		}
    	}
    	return document;
    }
    
    /**
     * Name and Status from properties 3401 and 3403. These are the same property IDs that
     * createPortList uses under its upper-case names.
     */
    private ArrayList createParallelPortList() {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String parallelPortClassId = String.valueOf(InvObject.PARALLEL_PORT);
    	addPropstoArraylist(hm, arrElementProperties, "Name", "3401", null, null, parallelPortClassId);
    	addPropstoArraylist(hm, arrElementProperties, "Status", "3403", null, null, parallelPortClassId);
    	return arrElementProperties;
    }
    
    /**
     * One USB_n element per index of the USB class, nested inside a USB wrapper;
     * createUSBList(false) always gives the mixed-case names.
     */
    private Document createUSBElement(Document document, Element parentElement, DataObject wmidataDO) {
    	String sElementName = "USB";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, InvObject.USB);
    	boolean addUnderScore = true;
    	Element USBElement = createElement(document, sElementName, parentElement);
    	ArrayList arrElementProperties = createUSBList(false);
    	document = createElement(document, sElementName, USBElement, arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
    	return document;
    }
    
    
    /**
     * OD diff rows go under UsbInfo in the shared groups. Other cases use a USB wrapper, and the
     * category is skipped when the USB class is absent.
     */
    private Document createUSBElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "USB";
    	int noOfElements = getJSONElementCount(invJSON, InvObject.USB, isDiffData);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
    		if (bSERVICEDESK_ODENABLED && isDiffData) {
        		ArrayList arrElementProperties = createUSBList(isDiffData);
        	    document = createElementJSON(document, "UsbInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		} else {
            	Element USBElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createUSBList(isDiffData);
        	    document = createElementJSON(document, sElementName, USBElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		}
    	}
    	return document;
    }
    
    /**
     * Reads the OD flag itself rather than taking it as a parameter. The upper-case names
     * therefore appear exactly when the caller says diff and OD mode is on.
     */
    private ArrayList createUSBList(boolean isDiffData) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String USBClassId = String.valueOf(InvObject.USB);
    	boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "USBNAME_PK", "1401", null, null, USBClassId);
    		addPropstoArraylist(hm, arrElementProperties, "MANUFACTURER", "1402", null, null, USBClassId);
		} else {
			addPropstoArraylist(hm, arrElementProperties, "Name", "1401", null, null, USBClassId);
			addPropstoArraylist(hm, arrElementProperties, "Manufacturer", "1402", null, null, USBClassId);
		}
    	return arrElementProperties;
    }
    
    /**
     * One Printer_n element per index of the printer class, nested inside a Printer wrapper.
     */
    private Document createPrinterElement(Document document, Element parentElement, DataObject wmidataDO) {
    	String sElementName = "Printer";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, InvObject.PRINTER);
    	boolean addUnderScore = true;
    	Element PrinterElement = createElement(document, sElementName, parentElement);
    	ArrayList arrElementProperties = createPrinterList(false);
    	document = createElement(document, sElementName, PrinterElement, arrElementProperties ,elementIndexes, wmidataDO, addUnderScore);
    	return document;
    }
    
    /**
     * OD diff rows go under PrinterInfo in the shared groups. Other cases use a Printer wrapper,
     * and nothing is written when the printer class is absent.
     */
    private Document createPrinterElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "Printer";
    	int noOfElements = getJSONElementCount(invJSON, InvObject.PRINTER, isDiffData);
    	if (noOfElements != 0) {
    		boolean addUnderScore = true;
    		if (bSERVICEDESK_ODENABLED && isDiffData) {
        		ArrayList arrElementProperties = createPrinterList(isDiffData);
        	    document = createElementJSON(document, "PrinterInfo", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		} else {
            	Element PrinterElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createPrinterList(isDiffData);
        	    document = createElementJSON(document, sElementName, PrinterElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		}
    	}
    	return document;
    }
    
    /**
     * The server-name map is built by hand so that it can carry IfNULLRemoveAttribute. A printer
     * with a blank server name from property 2510 then gets no server attribute instead of an
     * empty one, in every builder.
     */
    private ArrayList createPrinterList(boolean isDiffData) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String printerClassId = String.valueOf(InvObject.PRINTER);
    	boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
    	if (isDiffData && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "PRINTERNAME_PK", "2501", null, null, printerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "PRINTERMODEL", "2502", null, null, printerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "PRINTERLOCATION", "2506", null, null, printerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "ISDEFAULTPRINTER", "2513", null, null, printerClassId);
    		addPropstoArraylist(hm, arrElementProperties, "PRINTERTYPE", "2515", null, null, printerClassId);
    		hm = new HashMap();
        	hm.put("ElementName", "SERVERNAME");
        	hm.put("PropertyID", "2510");
        	hm.put("IfNULLRemoveAttribute", "true");
        	arrElementProperties.add(hm);
		} else {
			addPropstoArraylist(hm, arrElementProperties, "Name", "2501", null, null, printerClassId);
        	addPropstoArraylist(hm, arrElementProperties, "Model", "2502", null, null, printerClassId);
        	addPropstoArraylist(hm, arrElementProperties, "Default", "2513", null, null, printerClassId);
        	addPropstoArraylist(hm, arrElementProperties, "Network", "2515", null, null, printerClassId);
        	addPropstoArraylist(hm, arrElementProperties, "Local", "2516", null, null, printerClassId);
        	addPropstoArraylist(hm, arrElementProperties, "PortName", "2503", null, null, printerClassId);
        	addPropstoArraylist(hm, arrElementProperties, "Location", "2506", null, null, printerClassId);
        	addPropstoArraylist(hm, arrElementProperties, "Comment", "2514", null, null, printerClassId);
        	hm = new HashMap();
        	hm.put("ElementName", "ServerName");
        	hm.put("PropertyID", "2510");
        	hm.put("IfNULLRemoveAttribute", "true");
        	arrElementProperties.add(hm);
		}
		return arrElementProperties;
    }
    
    /**
     * Passes true as isDiffdata, so in OD mode even this full-scan build uses the upper-case
     * HOTFIXID_PK names. With OD mode off the mixed-case names are used.
     */
    private Document createHotFixElement(Document document, Element parentElement, DataObject wmidataDO) {
        String sElementName = "HotFix";
        List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, 35);
        boolean addUnderScore = true;
        Element HotFixElement = createElement(document, sElementName, parentElement);
        ArrayList arrElementProperties = createHotFixList(true);
        document = createElement(document, sElementName, HotFixElement, arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
        return document;
    }
    
    /**
     * One UsersAccount_n element per user index, nested inside a UsersAccount wrapper. The caller
     * only adds this section when OD mode is off.
     */
    private Document createUserElement(Document document, Element parentElement, DataObject wmidataDO) {
    	String sElementName = "UsersAccount";
    	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, InvObject.USER);
    	boolean addUnderScore = true;
    	Element HotFixElement = createElement(document, sElementName, parentElement);
    	ArrayList arrElementProperties = createUserList();
    	document = createElement(document, sElementName, HotFixElement, arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
    	return document;
    }
    
    /**
     * Same user list for full scans and diffs. The wrapper is only created when the user class is
     * present in the JSON.
     */
    private Document createUserElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData) throws Exception {
    	String sElementName = "UsersAccount";
    	int noOfElements = getJSONElementCount(invJSON, InvObject.USER, isDiffData);
    	boolean addUnderScore = true;
    	if (noOfElements != 0) {
        	Element HotFixElement = createElement(document, sElementName, parentElement);
        	ArrayList arrElementProperties = createUserList();
        	document = createElementJSON(document, sElementName, HotFixElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    	}
    	return document;
    }
    
    /**
     * OD diff rows go under HotFixList in the shared groups. Other cases use a HotFix wrapper, and
     * the category is skipped when class 35 is absent.
     */
    private Document createHotFixElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
        String sElementName = "HotFix";
        int noOfElements = getJSONElementCount(invJSON, 35, isDiffData);
        if (noOfElements != 0) {
        	boolean addUnderScore = true;
    		if (bSERVICEDESK_ODENABLED && isDiffData) {
        		ArrayList arrElementProperties = createHotFixList(isDiffData);
        	    document = createElementJSON(document, "HotFixList", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		} else {
            	Element HotFixElement = createElement(document, sElementName, parentElement);
            	ArrayList arrElementProperties = createHotFixList(isDiffData);
        	    document = createElementJSON(document, sElementName, HotFixElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
    		}
    	}
    	return document;
    }
    
    /**
     * Both shapes send the ID, installer, install date and description from properties 3501 to
     * 3504; only the attribute names change.
     */
    private ArrayList createHotFixList(boolean isDiffdata) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String hotFixClassId = "35";
    	boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
    	if (isDiffdata && bSERVICEDESK_ODENABLED) {
    		addPropstoArraylist(hm, arrElementProperties, "HOTFIXID_PK", "3501", null, null, hotFixClassId);
    		addPropstoArraylist(hm, arrElementProperties, "INSTALLEDBY", "3502", null, null, hotFixClassId);
    		addPropstoArraylist(hm, arrElementProperties, "INSTALLEDON", "3503", null, null, hotFixClassId);
    		addPropstoArraylist(hm, arrElementProperties, "DESCRIPTION", "3504", null, null, hotFixClassId);
		} else {
			addPropstoArraylist(hm, arrElementProperties, "HotFixID", "3501", null, null, hotFixClassId);
			addPropstoArraylist(hm, arrElementProperties, "InstalledBy", "3502", null, null, hotFixClassId);
			addPropstoArraylist(hm, arrElementProperties, "InstalledOn", "3503", null, null, hotFixClassId);
			addPropstoArraylist(hm, arrElementProperties, "Description", "3504", null, null, hotFixClassId);
			}
			return arrElementProperties;
    }
    
    /**
     * A single shape with seven user-account attributes from class 29, used for both full scans
     * and diffs.
     */
    private ArrayList createUserList() {
		ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String userClassId = "29";
    	addPropstoArraylist(hm, arrElementProperties, "Name", "2902", null, null, userClassId);
    	addPropstoArraylist(hm, arrElementProperties, "Domain", "2905", null, null, userClassId);
    	addPropstoArraylist(hm, arrElementProperties, "FullName", "2906", null, null, userClassId);
    	addPropstoArraylist(hm, arrElementProperties, "Status", "2915", null, null, userClassId);
    	addPropstoArraylist(hm, arrElementProperties, "LocalAccount", "2907", null, null, userClassId);
    	addPropstoArraylist(hm, arrElementProperties, "Description", "2903", null, null, userClassId);
    	addPropstoArraylist(hm, arrElementProperties, "SID", "2913", null, null, userClassId);
    	return arrElementProperties;
    }
    
    /**
     * Lists the software-class indexes, removes those that excludeMetroApp filters out, then
     * removes the index stored as text under PROPERTY_VALUE. new Integer makes remove pick
     * remove(Object), so the value is removed and not the list position. A non-numeric
     * PROPERTY_VALUE throws NumberFormatException, which ContentForSDPXML reports as an XML
     * creation failure. Rows are written as Software_1, Software_2 and so on inside
     * InstalledProgramsList.
     */
    private Document createInstalledProgramsListElement(Document document, Element parentElement, DataObject wmidataDO, HashMap repeatedOSProperties) {
        String sElementName = "InstalledProgramsList";
        String repeatedOSPropertyValue = (String) repeatedOSProperties.get("PROPERTY_VALUE");
        List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, InvObject.SOFTWARE);
        elementIndexes = SDPWMIDataHandler.excludeMetroApp(wmidataDO, elementIndexes);
        if (repeatedOSPropertyValue != null) {
            elementIndexes.remove(new Integer(repeatedOSPropertyValue.trim()));
        }
        boolean addUnderScore = true;
        Element InstalledProgramsListElement = createElement(document, sElementName, parentElement);
        ArrayList arrElementProperties = createInstalledProgramsList(false);
        boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
        String sElementNamePost = "Software";
        document = createElement(document, sElementNamePost, InstalledProgramsListElement, arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
        return document;
    }
    
    /**
     * Adds a ScanAgentInfo element whose Agent attribute is the fixed text "DC Agent".
     */
    private Document createAgent(Document document, Element parentElement) {
    	String sElementName = "ScanAgentInfo";
        Element element = document.createElement(sElementName);
        element.setAttribute("Agent", "DC Agent");
        parentElement.appendChild(element);
        return document;
    }
    
    /**
     * Builds the Diff_Data root for OD diff posts. It sets name to the computer name and
     * serviceTag from the InvComputer row of the resource found by name and domain. If the lookup
     * or query fails, the element is returned without attributes after a log line. If several rows
     * match, the last row's service tag is kept.
     */
    private Element createNode(Document dom, String compName, String sDomain, Long customerID) {
    	String sElementName = "Diff_Data";
    	Element element = dom.createElement(sElementName);
    	try {
    		Long resourceID = SoMUtil.getInstance().getResourceID(compName, sDomain, customerID, 1);
    		Criteria crit = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
    		DataObject dataObject = DataAccess.get("InvComputer", crit);
    		if (dataObject != null && !dataObject.isEmpty()) {
    			Iterator iter = dataObject.getRows("InvComputer");
    			while (iter.hasNext()) {
    				Row computerRow = (Row) iter.next();
    				String serviceTag = (String) computerRow.get("SERVICETAG");
    		    	element.setAttribute("name", compName);
    		    	element.setAttribute("serviceTag", serviceTag);
    			}
    		}
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Exception while forming the diff data xml for servicedesk p");
    	}
        return element;
    }
    
    /**
     * Counts the system-level software with getJSONIndexForInstalledSoftware and skips the
     * category when the count is 0. OD diff writes SoftwareList rows straight into the shared
     * groups. Non-OD diff nests installedProgramList rows inside InstalledProgramsList, and full
     * scans write Software_n elements read from the "S-1-5-18" array.
     */
    private Document createInstalledProgramsListElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
        String sElementName = "InstalledProgramsList";
        boolean addUnderScore = true;
        int noOfElements = getJSONIndexForInstalledSoftware(invJSON, InvObject.SOFTWARE, isDiffData);
        if (noOfElements != 0) {
        	ArrayList arrElementProperties = createInstalledProgramsList(isDiffData);
            if (isDiffData) {
                if (bSERVICEDESK_ODENABLED) {
                	document = createElementJSON(document, "SoftwareList", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
                } else {
                    Element InstalledProgramsListElement = createElement(document, sElementName, parentElement);
                    document = createElementJSON(document, "installedProgramList", InstalledProgramsListElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
                }
            } else {
                Element InstalledProgramsListElement = createElement(document, sElementName, parentElement);
                document = createElementJSON(document, "Software", InstalledProgramsListElement, arrElementProperties, noOfElements, invJSON, addUnderScore, isDiffData);
            }
        }
        return document;
    }
    
    /**
     * Software names go through removeSoftwareNameNullEle in both shapes. Version, vendor and
     * location are trimmed only in OD mode: versions over 30 characters to 28, and the other two
     * over 100 characters to 95.
     */
    private ArrayList createInstalledProgramsList(boolean isDiffdata) {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String softwareClassId = String.valueOf(InvObject.SOFTWARE);
    	boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
    	if (bSERVICEDESK_ODENABLED && isDiffdata) {
    		addPropstoArraylist(hm, arrElementProperties, "SOFTWARENAME_PK", "1801", "removeSoftwareNameNullEle", null, softwareClassId);
    		addPropstoArraylist(hm, arrElementProperties, "USAGE", "1806", null, null, softwareClassId);
    		addPropstoArraylist(hm, arrElementProperties, "KEY", "1811", null, null, softwareClassId);
    		addPropstoArraylist(hm, arrElementProperties, "FILEVERSION", "1802", "versionTrimUtil", null, softwareClassId);
    		addPropstoArraylist(hm, arrElementProperties, "VENDOR", "1803", "stringTrimUtil", null, softwareClassId);
    		addPropstoArraylist(hm, arrElementProperties, "LOCATION", "1812", "stringTrimUtil", null, softwareClassId);
		} else {
    		addPropstoArraylist(hm, arrElementProperties, "Name", "1801", "removeSoftwareNameNullEle", null, softwareClassId);
			addPropstoArraylist(hm, arrElementProperties, "Usage", "1806", null, null, softwareClassId);
			addPropstoArraylist(hm, arrElementProperties, "Key", "1811", null, null, softwareClassId);
			if (bSERVICEDESK_ODENABLED) {
				addPropstoArraylist(hm, arrElementProperties, "Version", "1802", "versionTrimUtil", null, softwareClassId);
				addPropstoArraylist(hm, arrElementProperties, "Vendor", "1803", "stringTrimUtil", null, softwareClassId);
				addPropstoArraylist(hm, arrElementProperties, "Location", "1812", "stringTrimUtil", null, softwareClassId);
			} else {
				addPropstoArraylist(hm, arrElementProperties, "Version", "1802", null, null, softwareClassId);
				addPropstoArraylist(hm, arrElementProperties, "Vendor", "1803", null, null, softwareClassId);
				addPropstoArraylist(hm, arrElementProperties, "Location", "1812", null, null, softwareClassId);
			}
		}
		return arrElementProperties;
    }
    
    /**
     * Takes the indexes that SDPWMIDataHandler.getIndexesByContent returns for "1807" and writes
     * consecutively numbered Key_n elements inside MicrosoftOfficeKeys. A row whose product ID
     * from 1810 is blank is dropped by removeProductIDNullEle.
     */
    private Document createMicrosoftOfficeKeysElement(Document document, Element parentElement, DataObject wmidataDO) {
        String sElementName = "MicrosoftOfficeKeys";
        String sSerachContent = "Microsoft Office";
        List elementIndexes = SDPWMIDataHandler.getIndexesByContent(wmidataDO, "1807");
        boolean addUnderScore = true;
        Element MicrosoftOfficeKeysElement = createElement(document, sElementName, parentElement);
        ArrayList arrElementProperties = createMicrosoftOfficeKeysList();
        document = createElement(document, "Key", MicrosoftOfficeKeysElement, arrElementProperties, elementIndexes, wmidataDO, addUnderScore);
        return document;
    }
    
    /**
     * Finds the software rows where any value contains "Microsoft Office". Each name is Key_n,
     * with n the row position plus one, so the numbers need not be consecutive: rows 0 and 4 give
     * Key_1 and Key_5. The MicrosoftOfficeKeys wrapper is created before the branch, so in OD diff
     * it stays empty while the keys go directly under parentElement.
     */
    private Document createMicrosoftOfficeKeysElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
    	String sElementName = "MicrosoftOfficeKeys";
    	String searchElement = "Microsoft Office";
    	boolean isSearchUsingKey = false;
    	List noOfElements = getJSONIndexSearch(invJSON, InvObject.SOFTWARE, searchElement, isSearchUsingKey);
    	if (noOfElements.size() != 0) {
    		boolean addUnderScore = true;
            Element MicrosoftOfficeKeysElement = createElement(document, sElementName, parentElement);
            ArrayList arrElementProperties = createMicrosoftOfficeKeysList();
            if (bSERVICEDESK_ODENABLED && isDiffData) {
            	document = createElementJSON(document, "Key", parentElement, arrElementProperties, noOfElements, invJSON, addUnderScore);
            } else {
            	document = createElementJSON(document, "Key", MicrosoftOfficeKeysElement, arrElementProperties, noOfElements, invJSON, addUnderScore);
            }
    	}
    	return document;
    }
    
    /**
     * A blank ProductID makes removeProductIDNullEle return null. The DataObject path then drops
     * the whole Key element, while createElementJSON only omits ProductID.
     */
    private ArrayList createMicrosoftOfficeKeysList() {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String softwareClassId = String.valueOf(InvObject.SOFTWARE);
    	addPropstoArraylist(hm, arrElementProperties, "Key", "1811", null, null, softwareClassId);
    	addPropstoArraylist(hm, arrElementProperties, "ProductID", "1810", "removeProductIDNullEle", null, softwareClassId);
    	addPropstoArraylist(hm, arrElementProperties, "ProductKey", "1807", null, null, softwareClassId);
    	return arrElementProperties;
    }
    
    /**
     * Adds one WindowsKey element with ProductID from property 109 and ProductKey from property
     * 110, both read at index 1.
     */
    private Document createWindowsKeyElement(Document document, Element parentElement,DataObject wmidataDO) {
    	String sElementName = "WindowsKey";
    	int iNoOfElements = 1;
    	boolean addUnderScore = false;
    	ArrayList arrElementProperties = createWindowsKeyList();
    	document = createElement(document, sElementName, parentElement ,arrElementProperties , iNoOfElements ,wmidataDO ,addUnderScore);
    	return document;
    }

    /**
     * In diff mode a WindowsKey wrapper is always added. OD mode leaves that wrapper empty and
     * routes the OS class's changes into the shared groups instead.
     */
    private Document createWindowsKeyElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) throws Exception {
        String sElementName = "WindowsKey";
        int iNoOfElements = 1;
        boolean addUnderScore = false;
        ArrayList arrElementProperties = createWindowsKeyList();
        if (isDiffData) {
            Element windowskeyElement = createElement(document, sElementName, parentElement);
            if (bSERVICEDESK_ODENABLED) {
            	document = createElementJSON(document, sElementName, parentElement, arrElementProperties, iNoOfElements, invJSON, addUnderScore, isDiffData);
            } else {
            	document = createElementJSON(document, sElementName, windowskeyElement, arrElementProperties, iNoOfElements, invJSON, addUnderScore, isDiffData);
            }
        } else {
        	document = createElementJSON(document, sElementName, parentElement, arrElementProperties, iNoOfElements, invJSON, addUnderScore, isDiffData);
        }
        return document;
    }

    /**
     * Both values are read from the OS class, so in diff mode they are taken from that class's
     * change rows.
     */
    private ArrayList createWindowsKeyList() {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	String osClassId = String.valueOf(InvObject.OS);
    	addPropstoArraylist(hm, arrElementProperties, "ProductID", "109", null, null, osClassId);
    	addPropstoArraylist(hm, arrElementProperties, "ProductKey", "110", null, null, osClassId);
    	return arrElementProperties;
    }
    
    /**
     * Adds one Computer element that carries only the Name from property 2002.
     */
    private Document createComputerInfoElement(Document document, Element parentElement, DataObject wmidataDO) {
    	String sElementName = "Computer";
    	int iNoOfElements = 1;
    	boolean addUnderScore = false;
    	ArrayList arrElementProperties = createComputerInfoList();
    	document = createElement(document, sElementName, parentElement, arrElementProperties, iNoOfElements, wmidataDO, addUnderScore);
    	return document;
    }
    
    /**
     * Writes one Computer element for each computer-class row that has a "2002" key, and takes
     * Name from that row.
     */
    private Document createComputerInfoElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffdata) throws Exception {
    	String sElementName = "Computer";
    	boolean isSearchWithKey = true;
    	List indexList = getJSONIndexSearch(invJSON, InvObject.COMPUTER, "2002", isSearchWithKey);
    	boolean addUnderScore = false;
    	ArrayList arrElementProperties = createComputerInfoList();
    	document = createElementJSON(document, sElementName, parentElement, arrElementProperties, indexList, invJSON, addUnderScore);
    	return document;
    }
    
    /**
     * Diff posts carry only the computer name, which the caller took from the agent parameters,
     * instead of a value from the scan.
     */
    private Document createComputerInfoElementForDiff(Document document, Element parentElement, JSONObject invJSON, String cmpName) {
    	String sElementName = "Computer";
    	Element element = document.createElement(sElementName);
    	element.setAttribute("Name", cmpName);
        parentElement.appendChild(element);
        return document;
    }
    
    /**
     * Single entry: Name from property 2002 of the computer class.
     */
    private ArrayList createComputerInfoList() {
    	ArrayList arrElementProperties = new ArrayList();
    	HashMap hm = null;
    	addPropstoArraylist(hm, arrElementProperties, "Name", "2002", null, null, String.valueOf(InvObject.COMPUTER));
    	return arrElementProperties;
    }
    
    /**
     * Emits an empty OracleInfo element. createElement has already appended it, so the second
     * appendChild only moves it to the end of parentElement, where it already is.
     */
    private Document createOracleInfoElement(Document document, Element parentElement, DataObject wmidataDO) {
        String sElementName = "OracleInfo";
        Element OracleInfoElement = createElement(document, sElementName, parentElement);
        parentElement.appendChild(OracleInfoElement);
        return document;
    }
    
    /**
     * JSON form that gives the same empty OracleInfo element; nothing is read from the JSON.
     */
    private Document createOracleInfoElement(Document document, Element parentElement, JSONObject invJSON, boolean isDiffData) {
        String sElementName = "OracleInfo";
        Element OracleInfoElement = createElement(document, sElementName, parentElement);
        parentElement.appendChild(OracleInfoElement);
        return document;
    }

    /**
     * Builds the full-scan XML from a scan DataObject. It first fills "computername",
     * "servicetag", "macaddress", "ipaddress" and "domain" in hsContentForPost. It then builds
     * DocRoot > Node with Hardware_Info and Software_Info sections and stores the markup under
     * "xmlcontent". Any exception is logged and posted as a failed status through
     * SDPInvDataProcessor.postStatus; the same map is returned in both cases, without "xmlcontent"
     * on failure.
     */
    public HashMap ContentForSDPXML(DCQueueData qData, DataObject objDataObject, HashMap hsContentForPost) {
	String sourceMethod = "ContentForSDPXML";
	String compName = "";
	Long custID = null;
	String sServiceTag = "";
        String sDomain = "";
        String domain = "";
	try {
	    boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
	    // The computer name is lower-cased before it is stored in the map or used in the resource
	    // lookup.
	    String sComputerName = computerNameUtil(SDPWMIDataHandler.getPropertyValueFromWMIData(objDataObject, InvObject.COMPUTER_CAPTION, 1));
	    compName = sComputerName;
	    int osPlatform = InvDBUtil.getInstance().getOSTypeForComputerTable(objDataObject);
	    // Platform type 2, the value that isMac tests, takes the service tag from the OS serial
	    // number. All other platforms use the BIOS serial number.
	    if(osPlatform == 2) {
		sServiceTag = SDPWMIDataHandler.getPropertyValueFromWMIData(objDataObject, InvObject.OS_SERIAL_NUMBER, 1);
	    }else {
		sServiceTag = SDPWMIDataHandler.getPropertyValueFromWMIData(objDataObject, InvObject.BIOS_SERIAL_NUMBER, 1);
	    }
	    // Holds every adapter's MAC joined with ###, whereas the Node element carries only the
	    // first adapter's MAC.
	    String sMacAddress = getMACAddress(objDataObject);
	    String sIPAddress = SDPWMIDataHandler.getPropertyValueFromWMIData(objDataObject, InvObject.NWADAPTER_IPADDR, 1);
	    sDomain = SDPWMIDataHandler.getPropertyValueFromWMIData(objDataObject, InvObject.COMPUTER_DOMAIN, 1);
	    // The posted domain is the Resource row's NetBIOS name. A null or empty value throws
	    // SyMException with code 1001, which the catch below reports as an XML creation failure.
	    Row adres = objDataObject.getRow("Resource");
	    domain = (String)adres.get("DOMAIN_NETBIOS_NAME");
    
	    SyMLogger.debug(logger, sourceClass, sourceMethod, "Domain Name : " + domain);

	    if (domain == null || domain.length() == 0) {
		throw new SyMException(1001, new Exception("Problem while getting domain name"));
	    }
	    Long customerID = qData.customerID;
	    custID = customerID;
	    hsContentForPost.put("computername", sComputerName);
	    hsContentForPost.put("servicetag", sServiceTag);
	    hsContentForPost.put("macaddress", sMacAddress);
	    hsContentForPost.put("ipaddress", sIPAddress);
	    hsContentForPost.put("domain", domain);
	    // Holds the INDEX of the OS row to leave out of OperatingSystem and the PROPERTY_VALUE
	    // software index to leave out of the program list.
	    HashMap repeatedOSProperties = SDPWMIDataHandler.getRepeatedOSProperties(objDataObject);

	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    Document dom = db.newDocument();
	    Element rootEle = dom.createElement("DocRoot");
	    dom.appendChild(rootEle);
	    dom = createNodeElement(dom, rootEle, objDataObject);
	    // Node must exist before this lookup, because every later section is attached to it.
	    Element nodeElement = getNodeElement(dom, "Node");
	    boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
	    // MSP builds place Account_Info under DocRoot, beside Node rather than inside it.
	    if (isMSP) {
	    	dom = createAccountInfoElement(dom, rootEle, objDataObject, hsContentForPost);
	    }
	    dom = createScriptVersionElement(dom, nodeElement, objDataObject);
	    Element hardwareElement = createElement(dom, "Hardware_Info", nodeElement);
	    // Looks the resource up by lower-cased name and NetBIOS domain. The ID feeds the owner
	    // email, the warranty and the metering sections.
	    Long resourceID = SoMUtil.getInstance().getResourceID(compName, domain, customerID, 1);
	    dom = createComputerElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED, resourceID);
	    dom = createOperatingSystemElement(dom, hardwareElement, objDataObject, repeatedOSProperties, bSERVICEDESK_ODENABLED);
	    dom = createCPUElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createMemoryModuleElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createHardDiskElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createLogicDriveElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createPhysicalDriveElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createKeyBoardElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createMouseElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createMonitorElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createNetworkElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createSoundCardElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createVideoCardElement(dom, hardwareElement, objDataObject, bSERVICEDESK_ODENABLED);
	    dom = createSerialPortElement(dom, hardwareElement, objDataObject);
	    dom = createParallelPortElement(dom, hardwareElement, objDataObject);
	    dom = createUSBElement(dom, hardwareElement, objDataObject);
	    dom = createPrinterElement(dom, hardwareElement, objDataObject);
	    dom = createHotFixElement(dom, hardwareElement, objDataObject);
	    // User accounts, metering, Computer_Info and the agent element are only sent with OD mode
	    // off. Metering and the agent element are also left out for MSP.
	    if(!bSERVICEDESK_ODENABLED) {
	    	dom = createUserElement(dom, hardwareElement, objDataObject);
		}
	    dom = createResourceElement(dom,hardwareElement,objDataObject, resourceID);
	    Element SoftwareInfoElement = createElement(dom, "Software_Info", nodeElement);
	    dom = createInstalledProgramsListElement(dom, SoftwareInfoElement, objDataObject, repeatedOSProperties);
	    if (!bSERVICEDESK_ODENABLED && !isMSP) {
	    	dom = createMeteringSWElement(dom, SoftwareInfoElement, resourceID);
	    }
	    dom = createMicrosoftOfficeKeysElement(dom, SoftwareInfoElement, objDataObject);
	    dom = createWindowsKeyElement(dom, SoftwareInfoElement, objDataObject);
	    dom = createOracleInfoElement(dom, SoftwareInfoElement, objDataObject);
	    if (!bSERVICEDESK_ODENABLED) {
	    	Element ComputerInfoElement = createElement(dom, "Computer_Info", nodeElement);
	    	dom = createComputerInfoElement(dom, ComputerInfoElement, objDataObject);
	    }
	    if (!isMSP && !bSERVICEDESK_ODENABLED) {
	    	dom = createAgent(dom, nodeElement);
	    }
	    String sXMLContent = DocToString(dom.getFirstChild());
	    hsContentForPost.put("xmlcontent", sXMLContent);
	    SyMLogger.debug(logger, sourceClass, sourceMethod, "##########  SDP XML Content ########### " + sXMLContent);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    Boolean dataPostStatus = false;
	    boolean isDiffdata = false;
	    // Only queue type 3 is flagged as diff data in the failure status.
	    if(qData.queueDataType == 3) {
	    	isDiffdata = true;
	    }
	    SyMLogger.error(logger, sourceClass, sourceMethod, "Error in XML Creation ", ex);
	    SDPInvDataProcessor.postStatus("Problem While Creating XML File", compName, domain, custID, dataPostStatus, isDiffdata, false);
	}
	return hsContentForPost;
    }

    /**
     * Appends each adapter's MAC followed by "###", so two adapters give "m1###m2###" and no
     * adapters give "". A missing value is concatenated as the text null.
     */
    public String getMACAddress(DataObject wmidataDO) {
	List elementIndexes = SDPWMIDataHandler.getClassIDIndexes(wmidataDO, InvObject.NWADAPTER);
	Iterator iter = elementIndexes.iterator();
	String sMACAddress = "";
	while (iter.hasNext()) {
	    String sElementIndex = String.valueOf(iter.next());
	    sMACAddress = sMACAddress + SDPWMIDataHandler.getPropertyValueFromWMIData(wmidataDO, InvObject.NWADAPTER_MACADDR, Integer.valueOf(sElementIndex).intValue())
		    + "###";
	}
	return sMACAddress;
    }
    
    /**
     * Adds a Resources_Info element that carries WarrantyExpiry only when the warranty info has an
     * expiry other than "0". Otherwise the element is still appended, without attributes. Any
     * failure is printed and the document is returned as it stands.
     */
    private Document createResourceElement(Document document, Element parentElement, DataObject wmidataDO, Long resourceID)
    {
    	try {
    		String sElementName = "Resources_Info";
        	int iNoOfElements = 1 ;
        	boolean addUnderScore = false;
        	ArrayList arrElementProperties = new ArrayList();
        	Hashtable detailHash = new Hashtable();
        	detailHash = InvReportsUtil.getInstance().getComputerWarrantyInfo(resourceID, detailHash);
        	// String.valueOf lets any stored type be compared with "0", so a numeric zero also
        	// counts as no expiry.
        	if(detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE")!= null && !String.valueOf(detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE")).equalsIgnoreCase("0")){
        		HashMap hm = new HashMap();
        		hm.put("ElementName", "WarrantyExpiry");
        		hm.put("DefaultValue", String.valueOf(detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE")));
        		arrElementProperties.add(hm);
        	}
        	document = createElement(document, sElementName, parentElement ,arrElementProperties , iNoOfElements, wmidataDO ,addUnderScore);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return document;
    }
    
    /**
     * Full scans behave like the DataObject form. For diffs the warranty is sent only with OD mode
     * off and when the configured build number parses to more than 9423. It is written as
     * Resources_Info > UPDATED > Resources_Info with WarrantyExpiry. A build number that does not
     * parse is logged and adds nothing, and an OD diff adds nothing here.
     */
    private Document createResourceElement(Document document, Element parentElement, JSONObject invJSON, Long resourceID, boolean isDiffData, boolean bSERVICEDESK_ODENABLED) 
    {
    	try {
    		String sElementName = "Resources_Info";
        	int iNoOfElements = 1 ;
        	boolean addUnderScore = false;
        	ArrayList arrElementProperties = new ArrayList();
        	Hashtable detailHash = new Hashtable();
            detailHash = InvReportsUtil.getInstance().getComputerWarrantyInfo(resourceID,detailHash);
            if (!isDiffData) {
            	if(detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE")!= null && !String.valueOf(detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE")).equalsIgnoreCase("0")){
            		HashMap hm = new HashMap();
            		hm.put("ElementName", "WarrantyExpiry");
            		hm.put("DefaultValue", String.valueOf(detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE")));
            		arrElementProperties.add(hm);
            	}
            	document = createElementJSON(document, sElementName, parentElement ,arrElementProperties , iNoOfElements, invJSON,addUnderScore, isDiffData);
            } else {
            	if (!bSERVICEDESK_ODENABLED) {
            		String sdpBuildNumber = SolutionUtil.getInstance().getSDPBuildNumber();
                	Long buildno = null;
                	try {
                		buildno = Long.parseLong(sdpBuildNumber);
                		if (buildno != null && buildno > 9423) {
                			if (detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE") != null && !String.valueOf(detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE")).equalsIgnoreCase("0")) {
                				Element ResourceInfo = createElement(document, sElementName, parentElement);
                				Element resourceElement = document.createElement("UPDATED");
                    			Element element = document.createElement(sElementName);
                				element.setAttribute("WarrantyExpiry", String.valueOf(detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE")));
                				resourceElement.appendChild(element);
                				ResourceInfo.appendChild(resourceElement);
		                	}
                    	}
        			} catch (Exception e) {
        				logger.log(Level.SEVERE, "Exception while posting the warranty details to SDP", e);
					}
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return document;
    }

    /**
     * Builds the post XML from inventory JSON. Queue type 3 is a diff: the names come from
     * AgentParams, and the root is DELTASCAN with OD mode off or a Diff_Data node with OD mode on.
     * Other types are full scans laid out like ContentForSDPXML under DocRoot > Node. The
     * categories then run against hardwareElement in a fixed order. On failure a full scan posts a
     * failed status, while a diff starts an on-demand scan.
     */
    public void ContentForSDPXMLforJSON(DCQueueData qData, JSONObject invJSON, HashMap hsContentForPost) {
        String sourceMethod = "ContentForSDPXMLforJSON";
        try {
            String compName = "";
            Long custID = null;
            String sDomain;
            String sServiceTag = "";
            boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
            // Full scans take their values from row 1 of the computer, OS, network adapter and
            // BIOS classes. Only they store servicetag, macaddress and ipaddress in the map.
            if (qData.queueDataType != 3){
            	String sComputerName = computerNameUtil(getJSONValue(invJSON, InvObject.COMPUTER, InvObject.COMPUTER_CAPTION, 1));
            	compName = sComputerName;
            	String sOSName = getJSONValue(invJSON, InvObject.OS, InvObject.OS_CAPTION, 1);
            	String sMacAddress = getJSONValue(invJSON, InvObject.NWADAPTER, InvObject.NWADAPTER_MACADDR, 1);
            	String sIPAddress = getJSONValue(invJSON, InvObject.NWADAPTER, InvObject.NWADAPTER_IPADDR, 1);
            	sDomain = getJSONValue(invJSON, InvObject.COMPUTER, InvObject.COMPUTER_DOMAIN, 1);
            	sServiceTag = getJSONValue(invJSON, InvObject.BIOS, InvObject.BIOS_SERIAL_NUMBER, 1);
            	hsContentForPost.put("servicetag", sServiceTag);
            	hsContentForPost.put("macaddress", sMacAddress);
            	hsContentForPost.put("ipaddress", sIPAddress);
            }else{
            	// Diff JSON carries the computer name and NetBIOS domain as plain strings under
            	// AgentParams. Unlike the full-scan name, this name is not lower-cased.
            	String sComputerName = getDiffJSONValue(invJSON, "AgentParams", "COMPUTER_NAME", 1);
            	compName = sComputerName;
            	sDomain = getDiffJSONValue(invJSON, "AgentParams", "DOMAIN_NETBIOS_NAME", 1);
            }
            
            // When the service tag is null or matches "Not Specified" ignoring case, it is
            // replaced by the computer UUID; a diff starts from the "" literal and so always takes
            // this branch. The replacement only reaches the log line, because "servicetag" was
            // already stored in the map above.
            if (sServiceTag == null || sServiceTag == "" || sServiceTag.equalsIgnoreCase("Not Specified")) {
                sServiceTag = getJSONValue(invJSON, InvObject.COMPUTER, InvObject.UUID, 1);
                logger.log(Level.INFO, "Replacing the UUID value as Service Tag since 'Not Specified' = " + sServiceTag);
            }
        	Long customerID = qData.customerID;
            custID = customerID;
            hsContentForPost.put("computername", compName);
            hsContentForPost.put("domain", sDomain);
        	
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.newDocument();
            // hardwareElement is where every category below attaches: Hardware_Info for full
            // scans, or the diff root itself for diffs.
            Element rootEle = null;
            Element hardwareElement = null;
            Element nodeElement = null;
            boolean isDiffdata = false;
            if(qData.queueDataType != 3){
                rootEle = dom.createElement("DocRoot");
                dom.appendChild(rootEle);
                dom = createNodeElement(dom, rootEle, invJSON, false);
                nodeElement = getNodeElement(dom, "Node");
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                if (isMSP) {
                	dom = createAccountInfoElement(dom, rootEle, invJSON, hsContentForPost);
                }
                dom = createScriptVersionElement(dom, nodeElement, invJSON, isDiffdata);
                hardwareElement = createElement(dom, "Hardware_Info", nodeElement);
            }else{
            	// Non-OD diffs use a bare DELTASCAN root. Computer_Info and ScanAgentInfo are
            	// added inside it further down.
            	if(!bSERVICEDESK_ODENABLED){
            		hardwareElement = dom.createElement("DELTASCAN");
            		dom.appendChild(hardwareElement);
            		isDiffdata = true;
            	}else{
            		if(bSERVICEDESK_ODENABLED){
            			// The shared groups are recreated for this document before any category
            			// runs. They are only attached when a category appends rows into them, so
            			// a change type with no rows produces no group.
            			addElem = null;
            			removeElem = null;
            			updateElem = null;
            			addElem = dom.createElement("ADD");
                		removeElem = dom.createElement("DELETE");
                		updateElem = dom.createElement("UPDATE");
            		}
            		hardwareElement =  createNode(dom,compName,sDomain,customerID);
            		dom.appendChild(hardwareElement);
            		isDiffdata = true;
            	}
            }
            // Same resource lookup as the full build, but for a diff the name is used exactly as
            // sent in AgentParams.
            Long resourceID = SoMUtil.getInstance().getResourceID(compName, sDomain, customerID, 1);
            dom = createComputerElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED, resourceID);
            dom = createOperatingSystemElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createCPUElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createMemoryModuleElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createHardDiskElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createLogicDriveElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createPhysicalDriveElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createKeyBoardElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createMouseElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createMonitorElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createNetworkElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createSoundCardElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createVideoCardElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            // OD diffs send both port classes as PortInfo through createPortElement. Every other
            // case keeps SerialPort and ParallelPort apart.
            if (bSERVICEDESK_ODENABLED && isDiffdata) {
            	dom = createPortElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
			}else{
				dom = createSerialPortElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
				dom = createParallelPortElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
			}
            dom = createUSBElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createPrinterElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            dom = createHotFixElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
            if(!bSERVICEDESK_ODENABLED){
            	dom = createUserElement(dom, hardwareElement, invJSON, isDiffdata);
            }
            // Full scans get Resources_Info plus a Software_Info section under Node. OD diffs add
            // only the program list. Non-OD diffs add warranty, programs, Office keys and the
            // Windows key straight into DELTASCAN.
            if (!isDiffdata) {
            	dom = createResourceElement(dom, hardwareElement, invJSON, resourceID, isDiffdata, bSERVICEDESK_ODENABLED);
            	Element SoftwareInfoElement = createElement(dom, "Software_Info", nodeElement);
				dom = createInstalledProgramsListElement(dom, SoftwareInfoElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
				dom = createMicrosoftOfficeKeysElement(dom, SoftwareInfoElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
				dom = createWindowsKeyElement(dom, SoftwareInfoElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
				dom = createOracleInfoElement(dom, SoftwareInfoElement, invJSON, isDiffdata);
			}else{
            	if (bSERVICEDESK_ODENABLED && isDiffdata) {
					dom = createInstalledProgramsListElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
				}else{
					dom = createResourceElement(dom, hardwareElement, invJSON, resourceID, isDiffdata, bSERVICEDESK_ODENABLED);
					dom = createInstalledProgramsListElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
					dom = createMicrosoftOfficeKeysElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
					dom = createWindowsKeyElement(dom, hardwareElement, invJSON, isDiffdata, bSERVICEDESK_ODENABLED);
				}
            }
            // With OD mode off, diffs get a Computer_Info holding just the name and a
            // ScanAgentInfo, both inside DELTASCAN. Full scans get Computer_Info inside
            // Hardware_Info and ScanAgentInfo under Node. Metering is added for non-MSP customers
            // in both cases.
            if (!bSERVICEDESK_ODENABLED) {
            	if(isDiffdata){
                	Element ComputerInfoElement = createElement(dom,"Computer_Info",hardwareElement);
                	dom = createComputerInfoElementForDiff(dom, ComputerInfoElement, invJSON, compName);
                	dom = createAgent(dom, hardwareElement);
                }else{
                	Element ComputerInfoElement = createElement(dom,"Computer_Info",hardwareElement);
                	dom = createComputerInfoElement(dom, ComputerInfoElement, invJSON, isDiffdata);
                	dom = createAgent(dom, nodeElement);
                }
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                if (!isMSP) {
                	dom = createMeteringSWElement(dom, hardwareElement, resourceID);
                }
			}
            // For diffs the first child is the DELTASCAN or Diff_Data root; for full scans it is
            // DocRoot.
            String sXMLContent = DocToString(dom.getFirstChild());
            hsContentForPost.put("xmlcontent", sXMLContent);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "##########  SDP XML Content ########### " + sXMLContent);
        } catch (Exception e) {
        	// When a full document cannot be built, the failure is posted as the status.
        	if (qData.queueDataType != 3) {
        		SyMLogger.error(logger, sourceClass, sourceMethod, "Error in XML Creation ", e);
        		SDPInvDataProcessor.postStatus("Problem While Creating XML File", computerNameUtil(getJSONValue(invJSON, InvObject.COMPUTER, InvObject.COMPUTER_CAPTION, 1)), getJSONValue(invJSON, InvObject.COMPUTER, InvObject.COMPUTER_DOMAIN, 1), qData.customerID, false, false, false);
        	}
        	// A failed diff is not reported as a status. Instead the audit ID is read from the
        	// original queue text, and initiateOndemandScan schedules a fresh scan for the
        	// resource. Any failure during this recovery is ignored.
        	if (qData.queueDataType == 3) {
				try {
					Long  customerID = qData.customerID;
					// The queue data must be the JSON text; any other type throws
					// ClassCastException, which the empty catch swallows.
					String invJSONStr = (String)qData.queueData;
					String compName = getDiffJSONValue(invJSON,"AgentParams","COMPUTER_NAME",1);
					String sDomain = getDiffJSONValue(invJSON,"AgentParams","DOMAIN_NETBIOS_NAME",1);
					JSONObject invJSON1 = new JSONObject(invJSONStr);
					Long resourceID = SoMUtil.getInstance().getResourceID(compName, sDomain, customerID, 1);
					Long auditID = InventoryDataPopulator.getAuditID(resourceID, invJSON1);
					String domainName = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON1, "AgentParams", "DOMAIN_NETBIOS_NAME", 1);
					Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
					initiateOndemandScan(resourceID, auditID, domainName, technicianID, customerID);
				} catch (Exception e1) {
				}
			}	
        }
    }
    
    /**
     * JSON twin of the Account_Info builder, always called with isDiffData false. The maps'
     * DefaultValues are written directly, and an empty value leaves that attribute out.
     */
    private Document createAccountInfoElement(Document document, Element parentElement, JSONObject invJSON, HashMap hsContentForPost) throws Exception {
    	String sElementName = "Account_Info";
    	int iNoOfElements = 1 ;
    	boolean addUnderScore = false;
    	ArrayList arrElementProperties = createAccountInfoList(hsContentForPost);
    	document = createElementJSON(document, sElementName, parentElement ,arrElementProperties , iNoOfElements, invJSON ,addUnderScore, false);
    	return document;
    }
    
    /**
     * Writes only the added rows ("0") of the first map's class, wrapped in UPDATE with OD mode on
     * or in ADDED otherwise, and appends the wrapper to parentElement. Rows use the full property
     * list. Errors from createDiffElement are swallowed, so the wrapper keeps the rows built so
     * far.
     */
    private Document createElementJSONformonitor(Document document, String sElementName, Element parentElement,
            ArrayList arrElementProperties, int iNoOfElements, JSONObject invJSON, boolean addUnderScore, boolean isDiffData) throws Exception {
    	boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
    	Iterator iElementProperties = arrElementProperties.iterator();
      if (iElementProperties.hasNext()) { 
    	  HashMap hsElementProperty = (HashMap) iElementProperties.next();
          int classID = Integer.valueOf((String) hsElementProperty.get("ClassID"));
          JSONObject invClassdata = JSONUtil.getJSONObject(invJSON, Integer.toString(classID), null);
          int lengthJSON = 0;
          if (invClassdata != null && invClassdata.has("0")) {
              JSONArray addedDataArray = JSONUtil.getJSONArray(invClassdata, "0", new JSONArray());
              lengthJSON = addedDataArray.length();
              if (addedDataArray != null && lengthJSON > 0) {
                  Element addedElem = null;
                  if (bSERVICEDESK_ODENABLED) {  
                      addedElem = document.createElement("UPDATE");
				  }else {
					  addedElem = document.createElement("ADDED");
				  }
                  try {
                      document = createDiffElement(document, sElementName, addedElem, arrElementProperties, classID, addedDataArray, true);
				} catch (Exception e) {
				  }
                  parentElement.appendChild(addedElem);
	    	  }
          }    	 
      }
    	return document;
    }
    
    
    /**
     * Works in two modes. Full scans build iNoOfElements elements for 1-based rows, reading values
     * by class and property ID; the Software element reads the "S-1-5-18" array. In diff mode each
     * class's JSON object holds "0" added, "1" deleted and "2" updated rows. createDiffElement
     * writes them into ADDED, DELETED and UPDATED elements, or in OD mode into the shared ADD,
     * DELETE and UPDATE elements.
     */
    private Document createElementJSON(Document document, String sElementName, Element parentElement,
            ArrayList arrElementProperties, int iNoOfElements, JSONObject invJSON, boolean addUnderScore, boolean isDiffData) throws Exception {
        int iElementIndex;
        Element element = null;
        if (isDiffData) {
        	element = addUnderScore ? document.createElement(sElementName + "_" + String.valueOf(1)) : document.createElement(sElementName);
        	Iterator iElementProperties = arrElementProperties.iterator();
            boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
            // Diff data is read class by class, in the order the classes first appear in the list.
            // Each class's change rows get only that class's properties, as the computer list
            // mixes several classes.
            List classIDsRead = new ArrayList();
            while (iElementProperties.hasNext()) {
                HashMap hsElementProperty = (HashMap) iElementProperties.next();
                // A class's maps are all handled at its first map, so later maps of the same class
                // were already collected and are skipped here.
                if (classIDsRead.contains(hsElementProperty.get("ClassID"))) {
                    continue;
                }
                classIDsRead.add(hsElementProperty.get("ClassID"));
                ArrayList classProperties = new ArrayList();
                for (Object property : arrElementProperties) {
                    if (hsElementProperty.get("ClassID").equals(((HashMap) property).get("ClassID"))) {
                        classProperties.add(property);
                    }
                }
                int classID = Integer.valueOf((String) hsElementProperty.get("ClassID"));
                // A class that is absent from the diff JSON gives null; only the SystemInfo owner
                // fallback below handles that case.
                JSONObject invClassdata = JSONUtil.getJSONObject(invJSON, Integer.toString(classID), null);
                int lengthJSON = 0;
                if (invClassdata != null) {
                    if (invClassdata.has("0")) {
                        JSONArray addedDataArray = JSONUtil.getJSONArray(invClassdata, "0", new JSONArray());
                        lengthJSON = addedDataArray.length();
                        // Software changes are a JSON object keyed by user SID, with each key
                        // holding that user's rows. Every SID's rows go into one group element for
                        // this change type.
                        if(classID == InvObject.SOFTWARE) {
                        	JSONObject addedJSON = JSONUtil.getJSONObject(invClassdata, "0", null);
                            boolean isElementCreated = false;
                            Iterator sidIte = addedJSON.keys();
                            Element addedElem = null;
                            while (sidIte.hasNext()) {
        		    	String sid = sidIte.next().toString();
        		    	JSONArray softwaresForSID = JSONUtil.getJSONArray(addedJSON, sid, null);
        		    	if(softwaresForSID != null && softwaresForSID.length() > 0) {
        		    		if (isElementCreated == false) {
        		    			if (bSERVICEDESK_ODENABLED) {  
        		    				// In OD mode the shared element is used. appendChild on it
        		    				// moves the single node rather than copying it, so every
        		    				// category's rows end up in one ADD under the Diff_Data root.
        		    				addedElem = addElem; 
                          } else{
                          	addedElem = document.createElement("ADDED");
                          }
        		    			isElementCreated = true;
        		    		}
        		    		 // A failure while writing rows is ignored. The group keeps the rows
        		    		 // already appended and is still attached.
        		    		 try {
        			    	     document = createDiffElement(document, sElementName, addedElem, classProperties, classID, softwaresForSID, true);
                          } catch (Exception e) {
                          }
        		    			parentElement.appendChild(addedElem);
        		    	}
                        }
                        } else if (addedDataArray != null && lengthJSON > 0) {
                          Element addedElem = null;
                          if (bSERVICEDESK_ODENABLED) {  
                        	addedElem = addElem;  
                          } else{
                          	addedElem = document.createElement("ADDED");
                          }
                          try {
            	    	      document = createDiffElement(document, sElementName, addedElem, classProperties, classID, addedDataArray, true);
                      } catch (Exception e) {
                      }
                        	parentElement.appendChild(addedElem);
                        }
                    }
                    // Deleted rows use the same class maps as additions, so a deletion is written
                    // with the same attribute names.
                    if (invClassdata.has("1")) {
                        JSONArray deletedDataArray = JSONUtil.getJSONArray(invClassdata, "1", new JSONArray());
                        lengthJSON = deletedDataArray.length();
                        if(classID == InvObject.SOFTWARE) {
                        	JSONObject deletedJSON = JSONUtil.getJSONObject(invClassdata, "1", null);
                            boolean isElementCreated = false;
                            Iterator sidIte = deletedJSON.keys();
                            Element removedElem = null;
                            while (sidIte.hasNext()) {
            		    	String sid = sidIte.next().toString();
            		    	JSONArray softwaresForSID = JSONUtil.getJSONArray(deletedJSON, sid, null);
            		    	if(softwaresForSID != null && softwaresForSID.length() > 0) {
            		    		if (isElementCreated == false) {
            		    			if (bSERVICEDESK_ODENABLED) {  
            		    				removedElem = removeElem;  
                              } else{
                            	  removedElem = document.createElement("DELETED");
                              }
            		    			isElementCreated = true;
            		    		}
            		    		 try {
                		    	     document = createDiffElement(document, sElementName, removedElem, classProperties, classID, softwaresForSID, true);
                              } catch (Exception e) {
                              }
            		    			parentElement.appendChild(removedElem);
            		    	}
                            }
                            } else if (deletedDataArray != null && lengthJSON > 0) {
                        	  Element removedElem = null;
                            if (bSERVICEDESK_ODENABLED) {  
                            	removedElem = removeElem;
                            } else{
                            	removedElem = document.createElement("DELETED");
                            }
            	    	 	try {
            	    	        document = createDiffElement(document, sElementName, removedElem, classProperties, classID, deletedDataArray, true);
                      } catch (Exception e) {
                      }
                        	parentElement.appendChild(removedElem);
                        }
                    }
                    // Updated rows follow the same pattern, going into UPDATED or, in OD mode,
                    // into the shared UPDATE element.
                    if (invClassdata.has("2")) {
                        JSONArray updatedDataArray = JSONUtil.getJSONArray(invClassdata, "2", new JSONArray());
                        lengthJSON = updatedDataArray.length();
                        if(classID == InvObject.SOFTWARE) {
                        	JSONObject updatedJSON = JSONUtil.getJSONObject(invClassdata, "2", null);
                            boolean isElementCreated = false;
                            Iterator sidIte = updatedJSON.keys();
                            Element updatedElem = null;
                            while (sidIte.hasNext()) {
            		    	String sid = sidIte.next().toString();
            		    	JSONArray softwaresForSID = JSONUtil.getJSONArray(updatedJSON, sid, null);
            		    	if(softwaresForSID != null && softwaresForSID.length() > 0) {
            		    		if (isElementCreated == false) {
            		    			if (bSERVICEDESK_ODENABLED) {  
            		    				updatedElem = updateElem; 
                              } else {
                            	updatedElem = document.createElement("UPDATED");
                              }
            		    			isElementCreated = true;
            		    		}
            		    		 try {
                		    	     document = createDiffElement(document, sElementName, updatedElem, classProperties, Integer.valueOf((String) hsElementProperty.get("ClassID")), softwaresForSID, true);
                              } catch (Exception e) {
                              }
            		    			parentElement.appendChild(updatedElem);
            		    	}
                            }
                            }else if (updatedDataArray != null && lengthJSON > 0) {
                            	Element updatedElem = null;
                            if (bSERVICEDESK_ODENABLED) {  
                           	 updatedElem = updateElem;
                            } else {
                           	updatedElem = document.createElement("UPDATED");
                            }
                            try {
		    	    	    document = createDiffElement(document, sElementName, updatedElem, classProperties, Integer.valueOf((String) hsElementProperty.get("ClassID")), updatedDataArray, true);
	    	    		} catch (Exception e) {
	    	    		}
                        	parentElement.appendChild(updatedElem);
                        }
                    }
                } else if (sElementName.equalsIgnoreCase("systeminfo")) {
                    Element updatedElem = null;
                    updatedElem = updateElem;
                    Element ele = null;
                    ele = document.createElement(sElementName);
                    if(hsElementProperty.get("ElementName") != null && (hsElementProperty.get("ElementName").equals("SUGGESTEDOWNER") || hsElementProperty.get("ElementName").equals("ASSIGNTOUSER")) && hsElementProperty.get("DefaultValue") != null) {
                    	String sPropertyValue = (String) hsElementProperty.get("DefaultValue");
                    	ele.setAttribute((String) hsElementProperty.get("ElementName"), sPropertyValue);
                        updatedElem.appendChild(ele);
                        parentElement.appendChild(updatedElem);
                    }
                }
            }
        } else {
        // Full-scan path with 1-based rows. The Software element reads the 0-based position in the
        // "S-1-5-18" array, hence iElementIndex - 1.
        for (iElementIndex = 1; iElementIndex <= iNoOfElements; iElementIndex++) {
            if (addUnderScore) {
                element = document.createElement(sElementName + "_" + String.valueOf(iElementIndex));
            } else {
                element = document.createElement(sElementName);
            }
            Iterator iElementProperties = arrElementProperties.iterator();
            while (iElementProperties.hasNext()) {
                HashMap hsElementProperty = (HashMap) iElementProperties.next();
                String sPropertyValue = "";
                if (hsElementProperty.get("PropertyID") != null) {
                	if(sElementName.equalsIgnoreCase("Software")) {
                		sPropertyValue = getJSONValue(invJSON, Integer.valueOf((String) hsElementProperty.get("ClassID")), Integer.valueOf((String) hsElementProperty.get("PropertyID")), "S-1-5-18", iElementIndex - 1);
                	} else {
                		sPropertyValue = getJSONValue(invJSON, Integer.valueOf((String) hsElementProperty.get("ClassID")), Integer.valueOf((String) hsElementProperty.get("PropertyID")), iElementIndex);
                	}
                    // When the property is the BIOS serial number and is null, the "" literal or
                    // "Not Specified", the computer UUID from row 1 is used instead, before any
                    // helper runs.
                    if (Integer.valueOf((String) hsElementProperty.get("PropertyID")) == InvObject.BIOS_SERIAL_NUMBER && (sPropertyValue == null || sPropertyValue == "" || sPropertyValue.equalsIgnoreCase("Not Specified"))) {
                        sPropertyValue = getJSONValue(invJSON, InvObject.COMPUTER, InvObject.UUID, 1);
                    }
                    if (hsElementProperty.get("MethodName") != null) {
                        // Helpers receive the whole inventory JSON and the 1-based row index as
                        // text. A null result leaves out only this attribute.
                        sPropertyValue = (String) invoke("com.adventnet.sym.server.inventory.SDPInvDataPopulator", (String) hsElementProperty.get("MethodName"), new Class[]{JSONObject.class, String.class, String.class}, new Object[]{invJSON, sPropertyValue, String.valueOf(iElementIndex)});
                      }
                }
                if (hsElementProperty.get("DefaultValue") != null) {
                    sPropertyValue = (String) hsElementProperty.get("DefaultValue");
                }
                // Reads as (IfNULLRemoveAttribute and blank) or null or empty. Empty values are
                // therefore never written in this path, while a whitespace-only value is written
                // unless the map carries IfNULLRemoveAttribute.
                if (hsElementProperty.get("IfNULLRemoveAttribute") != null && (sPropertyValue == null || "".equals(sPropertyValue.trim())) || sPropertyValue == null || sPropertyValue.equalsIgnoreCase("")) {
                    //don't add Attribute
                } else {
                    element.setAttribute((String) hsElementProperty.get("ElementName"), sPropertyValue);
                  }
               }
            parentElement.appendChild(element);
          } 
         } 
        return document;
    }
    
    
    /**
     * Writes one element per row of the JSON array, all with the same unnumbered name whatever
     * addUnderScore says. Each map's value is the row's entry under its property ID. The helper
     * receives the row object itself as its JSON argument, plus a running 1-based position, and
     * DefaultValue then overrides the result. Unlike the full-scan path, an empty value is still
     * written unless IfNULLRemoveAttribute is present. An exception on a row ends the loop, and
     * callers keep the rows already appended.
     */
    private Document createDiffElement(Document document, String sElementName, Element parentElement,
            ArrayList arrElementProperties, int classID, JSONArray invJSONArray, boolean addUnderScore) throws JSONException {
	    Element element = null;
	    int iElementIndex = 1;
	    int lengthJSON=invJSONArray.length();
	    for(int i=0;i<lengthJSON;i++) {
	 	JSONObject jsonElement = invJSONArray.getJSONObject(i);
	 	if (addUnderScore) {
		     element = document.createElement(sElementName);
		} else {
		     element = document.createElement(sElementName);
		}
	 	Iterator iElementProperties = arrElementProperties.iterator();
	 	while (iElementProperties.hasNext()) {
	 		HashMap hsElementProperty = (HashMap) iElementProperties.next();
	 		String sPropertyValue = "";
	 		if (hsElementProperty.get("PropertyID") != null) {
	 			String propValue = String.valueOf(hsElementProperty.get("PropertyID"));
	    		Object obj = null;
	 			sPropertyValue = (String) JSONUtil.getJSONValue(jsonElement, propValue, obj);
	 			if (hsElementProperty.get("MethodName") != null) {
	 			    sPropertyValue = (String) invoke("com.adventnet.sym.server.inventory.SDPInvDataPopulator", (String) hsElementProperty.get("MethodName"), new Class[]{JSONObject.class, String.class, String.class}, new Object[]{jsonElement, sPropertyValue, String.valueOf(iElementIndex)});
	    		} 
	 	      }
	 	     if (hsElementProperty.get("DefaultValue") != null) {
	 			sPropertyValue = (String) hsElementProperty.get("DefaultValue");
	 	      }
	 		     if (hsElementProperty.get("IfNULLRemoveAttribute") != null && (sPropertyValue == null || "".equals(sPropertyValue.trim()))) {
	 		         //don't add Attribute
	 	         } else {
	 		        element.setAttribute((String) hsElementProperty.get("ElementName"), sPropertyValue);
	 	         }
	 	  } 
	 	parentElement.appendChild(element);
 	     iElementIndex++;
         }
	    return document;
    	
    }

    /**
     * Builds one element per entry of indexList, whose entries are 0-based row positions. Position
     * p is read as 1-based row p + 1 and named with suffix p + 1, so [0, 2] with addUnderScore
     * gives Key_1 from row 1 and Key_3 from row 3. The Software element and class "18" instead
     * read position p of the "S-1-5-18" array. Empty values are left out as in the counted
     * variant.
     */
    private Document createElementJSON(Document document, String sElementName, Element parentElement,
            ArrayList arrElementProperties, List indexList, JSONObject invJSON, boolean addUnderScore) {
    	int iElementIndex;
        Element element = null;
        for(int i=1; i<=indexList.size(); i++) {
    	    iElementIndex = ((Integer)indexList.get(i-1)).intValue() + 1;
    	    if (addUnderScore) {
    		element = document.createElement(sElementName + "_" + String.valueOf(iElementIndex));
    	    } else {
    		element = document.createElement(sElementName);
    	    }
    	    Iterator iElementProperties = arrElementProperties.iterator();
    	    while (iElementProperties.hasNext()) {
    		HashMap hsElementProperty = (HashMap) iElementProperties.next();
    		String sPropertyValue = "";
    		if (hsElementProperty.get("PropertyID") != null) {
    			if(sElementName.equalsIgnoreCase("Software") || "18".equals(hsElementProperty.get("ClassID"))) {
    				sPropertyValue = getJSONValue(invJSON, Integer.valueOf((String) hsElementProperty.get("ClassID")), Integer.valueOf((String) hsElementProperty.get("PropertyID")), "S-1-5-18", iElementIndex - 1);
    			} else {
    				sPropertyValue = getJSONValue(invJSON, Integer.valueOf((String) hsElementProperty.get("ClassID")), Integer.valueOf((String) hsElementProperty.get("PropertyID")), iElementIndex);
    			}
    		    if (Integer.valueOf((String) hsElementProperty.get("PropertyID")) == InvObject.BIOS_SERIAL_NUMBER && (sPropertyValue == null || sPropertyValue == "" || sPropertyValue.equalsIgnoreCase("Not Specified"))) {
    			    sPropertyValue = getJSONValue(invJSON, InvObject.COMPUTER, InvObject.UUID, 1);
    		    }
    		    if (hsElementProperty.get("MethodName") != null) {
    			    sPropertyValue = (String) invoke("com.adventnet.sym.server.inventory.SDPInvDataPopulator", (String) hsElementProperty.get("MethodName"), new Class[]{JSONObject.class, String.class, String.class}, new Object[]{invJSON, sPropertyValue, String.valueOf(iElementIndex)});
    		    }
    		}
    		if (hsElementProperty.get("DefaultValue") != null) {
    		    sPropertyValue = (String) hsElementProperty.get("DefaultValue");
    		}
    		if (hsElementProperty.get("IfNULLRemoveAttribute") != null && (sPropertyValue == null || "".equals(sPropertyValue.trim())) || sPropertyValue == null || sPropertyValue.equalsIgnoreCase("")) {
    		    //don't add Attribute
    		} else {
    		    element.setAttribute((String) hsElementProperty.get("ElementName"), sPropertyValue);
    		}
    	    }
    	    parentElement.appendChild(element);
        } 
        return document;
    }
    
    /**
     * Platform type 2 from the computer table counts as Mac; every other type does not.
     */
    private boolean isMac(DataObject wmidataDO) {
    	 int osPlatform = InvDBUtil.getInstance().getOSTypeForComputerTable(wmidataDO);
         boolean isMac = osPlatform == 2;
         return isMac;
     }
    
    /**
     * Reads invJSON[classID][properID] as a string, for example AgentParams / COMPUTER_NAME. Any
     * failure gives "", such as a missing key, a class value that is not an object, or a value
     * that is not a string.
     */
    public String getDiffJSONValue(JSONObject invJSON, String classID, String properID, int index) {
    	String propValue = "";
    	try {
    	    JSONObject propJSON = (JSONObject) invJSON.get(classID);	    
    	    propValue = (String) propJSON.get(properID);
    		
    	}catch(Exception e) {
    	}
		return propValue;
    }
    
    /**
     * Reads property propKey from 1-based row index of the class array, so index 1 reads element
     * 0. A missing property gives "" through optString. A missing class, a class that is not an
     * array or an out-of-range index gives "" through the catch.
     */
    private String getJSONValue(JSONObject invJSON, int classID, int propKey, int index) {
        String sourceMethod = "getJSONValue";
        String propValue = "";
        try {
            JSONArray propArrJSON = (JSONArray) invJSON.get(String.valueOf(classID));
            JSONObject propJSON = (JSONObject) propArrJSON.get(index-1);
            propValue = propJSON.optString(String.valueOf(propKey));
        } catch (Exception e) {
        }
        return propValue;
    }
    
    /**
     * For classes stored per user SID, it reads invJSON[classID][propertyValue][index][propKey],
     * with index 0-based. Any failure gives "", including a value that is not a string.
     */
    private String getJSONValue(JSONObject invJSON, int classID, int propKey, String propertyValue, int index) {
        String sourceMethod = "getJSONValue";
        String propValue = "";
        try {
            JSONObject propArrJSON = (JSONObject) invJSON.get(String.valueOf(classID));
            JSONArray propJSON = (JSONArray) propArrJSON.get(propertyValue);
            propValue = (String) ((JSONObject) propJSON.get(index)).get(String.valueOf(propKey));
        } catch (Exception e) {
        }
        return propValue;
    }
    
    /**
     * Always stores ElementName, PropertyID and ClassID, even when they are null; a null
     * PropertyID is what tells the builders to skip reading. MethodName and DefaultValue are
     * stored only when non-null. The hm argument is replaced by a new map on each call, so every
     * entry is a separate map and the caller's variable is unchanged.
     */
    private void addPropstoArraylist(HashMap hm, ArrayList arrElementProperties, String elementName, String propertyID, String methodName, String defaultValue, String classID) {
    	hm = new HashMap();
		hm.put("ElementName", elementName);
		hm.put("PropertyID", propertyID);
		hm.put("ClassID", classID);
    	if (methodName != null) {
			hm.put("MethodName", methodName);
		}
		if (defaultValue != null) {
			hm.put("DefaultValue", defaultValue);
		}
		arrElementProperties.add(hm);
    }
    
    /**
     * Returns the 0-based positions of matching rows in the class array. With isSearchWithKey a
     * row matches when it has searchProp as a key; otherwise it matches when any value contains
     * searchProp as text. Class 18 is read from its "S-1-5-18" array. In text mode a row is listed
     * once per matching value, so a row with two matching values appears twice. A failure, such as
     * a value that is not a string, ends the search and keeps the positions found so far.
     */
    private List getJSONIndexSearch(JSONObject invJSON, int classId, String searchProp, boolean isSearchWithKey) {
        String sourceMethod = "getJSONIndexSearch";
        List indexList = new ArrayList();
        try {
        	JSONArray invJSONArray;
        	if (classId == 18) {
				invJSONArray = (JSONArray)((JSONObject) invJSON.get(String.valueOf(classId))).get("S-1-5-18");
			} else {
				invJSONArray = (JSONArray)invJSON.get(String.valueOf(classId));
			}
        	
        	for(int i=0; i<invJSONArray.length(); i++) {
        	    JSONObject inv = (JSONObject)invJSONArray.get(i);
        	    if (isSearchWithKey) {
        	    	if (inv.has(searchProp)) {
						indexList.add(Integer.valueOf(i));
					}
				} else {
					Iterator propKeys = inv.keys();
					while(propKeys.hasNext()) {
						String propKey = (String) propKeys.next();
						if (((String) inv.get(propKey)).contains(searchProp)) {
							indexList.add(Integer.valueOf(i));
							}
						}
					}
				}
        } catch(Exception e) {
        }
        return indexList;
    }
    
    /**
     * For full scans it returns the length of the class array, or 0 when the class is absent or
     * not an array. For diffs it returns -1 when the class key holds a JSON object, else 0.
     * Callers only test for non-zero, so -1 simply marks that the class is present.
     */
    private int getJSONElementCount(JSONObject invJSON, int classId, boolean isDiffData) {
        JSONObject json = invJSON;
        String sourceMethod = "getJSONElementCount";
        int noOfElements = 0;
        if (isDiffData) {
        	try {    	
        		if (invJSON.has(Integer.toString(classId))) {
        			// The call only checks that the value is a JSON object. Any other type throws
        			// and leaves the count at 0.
        			invJSON.getJSONObject(Integer.toString(classId));
        			noOfElements = -1;
        		}
        	} catch (Exception e) {
        	}
        } else {
        	try {
        		JSONArray invJSONArray = (JSONArray)invJSON.get(String.valueOf(classId));
        		noOfElements = invJSONArray.length();
        	} catch (Exception e) { 
        	}
        }
        return noOfElements;
    }
    
    /**
     * For full scans it counts the rows in the class's "S-1-5-18" array. For diffs it checks the
     * deleted, added and updated objects in that order and keeps the last one found, so when added
     * and updated are both present the updated list's length is returned. Any failure logs a
     * warning and returns 0, which makes the caller skip the software section. Failures include no
     * change object and a missing "S-1-5-18" key.
     */
    private int getJSONIndexForInstalledSoftware(JSONObject invJSON, int classId, boolean isDiffData) {
        String sourceMethod = "getJSONIndexForInstalledSoftware";
        int systemSoftwareCount = 0;
        if (!isDiffData) {
	        try {
	            JSONObject softwareJSON = (JSONObject) invJSON.get(String.valueOf(classId));
	            JSONArray propJSON = (JSONArray) softwareJSON.get("S-1-5-18");
	            systemSoftwareCount = propJSON.length();
	        } catch (Exception e) {
	            logger.log(Level.WARNING, "Exception in " + sourceMethod + " for classID - " + classId);
	        }
        } else if (isDiffData) {
        	try {
        		if (invJSON.has(Integer.toString(classId))) {
        		JSONObject softwareJSON = null;
        		JSONObject softwareAddJSON = null;
        		JSONObject softwareUpdateJSON = null;
        		JSONObject logDisk = invJSON.getJSONObject(Integer.toString(classId));
        			try {
        				softwareJSON = (JSONObject) logDisk.get("1");
        			} catch (Exception e) {
					}
        			try {
        				softwareAddJSON = (JSONObject) logDisk.get("0");
					} catch (Exception e) {
					}
        			try {
        				softwareUpdateJSON = (JSONObject) logDisk.get("2");
					} catch (Exception e) {
					}
    		    JSONArray propJSON = null;
    		    if (softwareJSON != null) {
    		    	propJSON = (JSONArray) softwareJSON.get("S-1-5-18");
    		    }
    		    if (softwareAddJSON != null) {
    		    	propJSON = (JSONArray) softwareAddJSON.get("S-1-5-18");
    		    }
    		    if (softwareUpdateJSON != null) {
    		    	propJSON = (JSONArray) softwareUpdateJSON.get("S-1-5-18");
    		    }
        		systemSoftwareCount = propJSON.length();
        		} 
        	} catch (Exception e) {
        		logger.log(Level.WARNING, "Exception in "+sourceMethod+" for classID - "+classId);
        	}
        }
        return systemSoftwareCount;
    }
    
    /**
     * Adds a MeteredSW section with the resource's metering data only when OD mode is off.
     * Failures are logged and the document is returned as it stands.
     */
    private Document createMeteringSWElement(Document document, Element parentElement, Long resourceID) {
        try {

    			boolean bSERVICEDESK_ODENABLED = SolutionUtil.getInstance().isSDPODIntegrationMode();
    			if (!bSERVICEDESK_ODENABLED) {
    				String sElementName = "MeteredSW";
    				Element meteredSWElement = createElement(document, sElementName, parentElement);
    				JSONObject meterJSON = SDPWMIDataHandler.getSWMeteringDetails(resourceID);
    				document = createElementJSON(document, meterJSON, meteredSWElement, 98, parentElement);
    			}
    	
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Exception in getting metering data to post SDP", ex);
        }
        return document;
    }

    /**
     * Reads the array under class 98 and writes MeterSoftware > MeterSoftware_n > MeterUser_k.
     * Consecutive rows whose name (9807) matches ignoring case share one MeterSoftware_n, and k
     * restarts at 1 for each group. Rows A, A, B give MeterSoftware_1 with MeterUser_1 and
     * MeterUser_2, then MeterSoftware_2 with MeterUser_1. Because only adjacent rows are grouped,
     * A, B, A gives three groups.
     */
    private Document createElementJSON(Document document, JSONObject meterJson, Element meteredSWElement,
            int classId, Element parentElement) {
    	try {
    		JSONArray invJSONArray = (JSONArray) meterJson.get(String.valueOf(classId));
    		int noOfElements = invJSONArray.length();
    		Element meterSWElement = null;
    		meterSWElement = createElement(document, "MeterSoftware", meteredSWElement);
            String softwareName = null;
            Element softwareElement = null;
            int userCount = 1;
            int count = 1;
    		for (int iElementIndex = 1; iElementIndex <= noOfElements; iElementIndex++) {
				JSONObject softwareJSON = (JSONObject) invJSONArray.get(iElementIndex-1);
				if (softwareName == null || !softwareName.equalsIgnoreCase(softwareJSON.getString("9807"))) {
            		softwareName = softwareJSON.getString("9807");
            		softwareElement = createElement(document, "MeterSoftware_" + count, meterSWElement);
            		softwareElement.setAttribute("Name", softwareName);
            		userCount = 1;
                    count++;
            	}
            	Element userElement = createElement(document, "MeterUser_" + userCount, softwareElement);
            	// Fields 9804, 9802, 9803 and 9809 must be Long values and 9810 a String. Any
            	// other type throws, is logged below, and leaves the users written so far in
            	// place.
            	Long lastUsed = (Long) softwareJSON.get("9804");
            	userElement.setAttribute("LastUsed", lastUsed.toString());
            	userElement.setAttribute("RunCount", ((Long) softwareJSON.get("9802")).toString());
				userElement.setAttribute("RunTime", ((Long) softwareJSON.get("9803")).toString());
				userElement.setAttribute("SID", (String) softwareJSON.get("9810"));
				userElement.setAttribute("StartTime", ((Long) softwareJSON.get("9809")).toString());
				userCount++;
			}
			// meteredSWElement is already a child of parentElement, so this call only moves it to
			// the end of that parent's children.
			parentElement.appendChild(meteredSWElement);
    	} catch (Exception e) {
    		logger.log(Level.WARNING, "Exception while posting metering data to SDP", e);
    	}
    	return document;
    }
    
    /**
     * Removes the resource from the scan task list, sets the remote inventory scan status to
     * false, and then starts scan type 1 for that single resource under its domain and audit ID.
     * On any failure it rolls back the current user transaction, and a failed rollback is only
     * logged.
     */
    public void initiateOndemandScan(Long resourceID, Long auditID, String domainName, Long technicianID, Long customerID) {
    	try {
    		InvScanTaskExecutor.removeFromTaskList(resourceID);
    		Hashtable clientsHash = new Hashtable();
    		ArrayList domainsList = new ArrayList();
    		domainsList.add(domainName);
    		HashMap resourceMap = new HashMap();
    		resourceMap.put(resourceID, 1);
    		clientsHash.put("CLIENTS", resourceMap);
    		clientsHash.put("DOMAINS", domainsList);
    		clientsHash.put("SCAN_TYPE", 1);
    		clientsHash.put("AUDIT_ID", auditID);
    		
    		RemoteResourceUtil.getInstance().setInvetoryScanStatus(Boolean.FALSE);
    		logger.log(Level.INFO, "Inventory Management : going to initiate scan for clients "+resourceMap+" under domains "+domainsList);
    		InvScanTaskExecutor.executeTaskNow(clientsHash, customerID, technicianID);
    		logger.log(Level.INFO, "Inventory Management : Inventory Data Fetching for"+resourceMap+" successfully initiated!!!");
    	} catch (Exception ex) {
    		try {
    			SyMUtil.getUserTransaction().rollback();
    			} catch (Exception e) {
    				logger.log(Level.INFO,"Exception in initiate ondemandscan");
    			}
    	}
    }
}
