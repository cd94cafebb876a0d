/*
 * Builds an XML description of one directory node and its children, and returns it as serialized
 * bytes. createXMLObject writes a parent element from parentHash, then adds child containers, or a
 * status or error element when there are none, and then one child per computer. Before the
 * computer loop it loads managed computers once through getManagedComputerDO and the user's
 * selected computers once through SoMUtil. Each computer is then tested against those two
 * DataObjects by isAlreadyManagedComputer and isAlreadySelectedComputer.
 * getAlphabeticallySortedList is a separate helper that orders name-keyed Hashtables.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TreeUtil {

    private static Logger out = Logger.getLogger(TreeUtil.class.getName());

    /**
     * Produces a resourcetree root holding a single parent element, with each child element
     * stamped with the same Index as the parent. parentHash must carry "type" as a numeric string,
     * plus "name", "objectGUID" and "hasChildren". "fromPage" is needed whenever selected
     * computers exist. Any failure, including a missing required key, is logged and rethrown as
     * SyMException 1002.
     */
    public static OutputStream createXMLObject(String type, List networkElementList, List computerList, Hashtable parentHash, String index) throws SyMException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        ByteArrayOutputStream outNode = null;

        try {

            factory.setValidating(true);

            DocumentBuilder builder = factory.newDocumentBuilder();

            Document document = builder.newDocument();

            Element data = document.createElement("resourcetree");
            Element parent, child = null;
            document.appendChild(data);

            parent = document.createElement("parent");

            String parentType = (String) parentHash.get("type");
            // A missing or non-numeric type makes parseInt throw NumberFormatException, which
            // reaches the generic catch below.
            int parType = (Integer.parseInt(parentType));
            String parentName = (String) parentHash.get("name");
            String fromPage = (String) parentHash.get("fromPage");

            parent.setAttribute("Name", parentName);
            parent.setAttribute("distinguishedName", parentHash.get("objectGUID").toString());
            parent.setAttribute("Type", parentType);
            parent.setAttribute("Index", index);
            parent.setAttribute("hasChildren", parentHash.get("hasChildren").toString());

            // The three counts are optional, and an attribute is written only when its key is
            // present.
            if (parentHash.get("userCount") != null) {
                parent.setAttribute("userCount", parentHash.get("userCount").toString());
            }
            if (parentHash.get("computerCount") != null) {
                parent.setAttribute("computerCount", parentHash.get("computerCount").toString());
            }
            if (parentHash.get("ouCount") != null) {
                parent.setAttribute("ouCount", parentHash.get("ouCount").toString());
            }

            Hashtable childHash = null;
            String domainName = null;
            if (networkElementList != null && networkElementList.size() > 0) {
                for (int i = 0; i < networkElementList.size(); i++) {
                    childHash = (Hashtable) networkElementList.get(i);
                    child = document.createElement("child");
                    // Overwritten on every iteration, so after the loop it holds the name of the
                    // last network element; the computer lookup below narrows by it.
                    domainName = childHash.get("name").toString();
                    child.setAttribute("Name", childHash.get("name").toString());
                    child.setAttribute("distinguishedName", childHash.get("objectGUID").toString());
                    String childType = (String) childHash.get("type");
                    // An explicit non-empty type wins. Otherwise, under a parent of any type but
                    // 100, children of the parent named "rootElement" get Type 5 and all others
                    // get 6. Under a type-100 parent no Type attribute is written at all.
                    if (childType != null && !childType.equals("")) {
                        child.setAttribute("Type", childType);
                    } else {
                        if (parType != 100) { // If it is OU nodes
                            if (parentName.equals("rootElement"))
                                child.setAttribute("Type", String.valueOf(5));
                            else 
                                child.setAttribute("Type", String.valueOf(6));                                 
                        }
                    }
                    child.setAttribute("Index", index);
                    parent.appendChild(child);
                }
            } else if (type != null) {
                String inProgressMsg = (String) parentHash.get("inProgressMsg");
                if (inProgressMsg != null) {
                    child = document.createElement("treestatus");
                    child.setAttribute("inProgressMsg", inProgressMsg);
                    parent.appendChild(child);
                } else {
                    String errorMsg = (String) parentHash.get("Exception");
                    // When an Exception entry is present, its text is also reused by the error
                    // element appended further down, so both elements appear with the same
                    // message.
                    if (errorMsg != null) {
                        child = document.createElement("Exception");
                        child.setAttribute("ExMsg", errorMsg);
                        parent.appendChild(child);
                    }

                    if (errorMsg == null) {
                       // Default messages depend on the parent type: type 5 reports sync progress
                       // for MSP or SAS setups and "no containers" otherwise, and type 100 reports
                       // "no computers". Any other type gets no error element.
                       if (parType == 5) {
                            if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
								errorMsg=I18N.getMsg ("dc.som.sync.sync.progress",new Object[] {});
                        	}
						else {
								errorMsg=I18N.getMsg ("dc.som.sync.no_containers",new Object[] {});
                        	}
					}
                     	else if (parType == 100) {
                        	errorMsg=I18N.getMsg ("dc.som.sync.no.computers",new Object[] {});
                     	}
                    }

                    if (errorMsg != null) {
                        child = document.createElement("error");
                        child.setAttribute("ErrMsg", errorMsg);
                        parent.appendChild(child);
                    }
                }
            }

            // Computers are appended independently of the branches above, so a node can hold both
            // containers and computers.
            if (computerList != null) {
                // Identifies the current user so that only that user's selected computers, for the
                // current customer, are loaded.
                Long userId = ApiFactory.getAuthUtilAccessAPI().getUserID();
                Criteria cdomainName = null;
                if (type != null && (type.equalsIgnoreCase("100")) && domainName != null) {
                    // For a type "100" request, managed computers are narrowed to the domain named
                    // by the last network element processed above in this call; no narrowing is
                    // applied when no element was processed.
                    cdomainName = new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"),domainName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                }
                // Both DataObjects are fetched once, before the loop, and are reused for every
                // computer in the list.
                DataObject managedComputerDO = getManagedComputerDO(cdomainName);
                DataObject selectedComputerDO = SoMUtil.getInstance().getSelectedComputer(userId, CustomerInfoUtil.getInstance().getCustomerId());
                for (int i = 0; i < computerList.size(); i++) {
                    String distinguishedName =null, name =null;
                    String operatingSystem =null;
                    Properties childProps = (Properties) computerList.get(i);
                    // objectGUID is required for every computer; a missing value throws
                    // NullPointerException, which is wrapped as SyMException.
                    String guid = childProps.get("objectGUID").toString();

                    String dnsName = null;
                    Object dnsNameobj = childProps.get("dNSHostName");
                    if (dnsNameobj != null) {
                        dnsName = dnsNameobj.toString();
                    }

                    Object os_name = childProps.get("operatingSystem");
                    if (os_name != null) {
                        operatingSystem = os_name.toString();
                    }

                    child = document.createElement("child");
                    child.setAttribute("Name", childProps.get("name").toString());
                    child.setAttribute("distinguishedName", guid);
                    child.setAttribute("operatingSystem", operatingSystem);
                    // String.valueOf turns a missing value into "null", which has no "CN=" and is
                    // kept as is.
                    distinguishedName = String.valueOf(childProps.get("distinguishedName"));
                    // Keeps the value of the last component before the first ",DC=". For example,
                    // "CN=PC1,OU=Sales,OU=East,DC=corp,DC=local" is cut to
                    // "CN=PC1,OU=Sales,OU=East", then to "OU=East", and yields "East".
                    if(distinguishedName.contains("CN=")){
                        distinguishedName =distinguishedName.split(",DC=")[0];
                        distinguishedName =distinguishedName.split(",")[distinguishedName.split(",").length-1];
                        distinguishedName =distinguishedName.split("=")[1];
                    }
                    child.setAttribute("parentName", distinguishedName);
                    child.setAttribute("Type", String.valueOf(1));
                    child.setAttribute("Index", index);
                    child.setAttribute("hasChildren", Boolean.FALSE.toString());
                    // fullName uses the DNS host prefix only when it matches the name ignoring
                    // case; otherwise it falls back to the plain name. For example,
                    // "pc1.corp.local" with name "PC1" gives "pc1", while "web01.corp" with name
                    // "PC1" gives "PC1". A missing DNS name or "-" also gives the plain name.
                    if (dnsName != null && !dnsName.equals("-")) {
                        int idx = dnsName.indexOf(".");
                        if (idx != -1) {
                            name = dnsName.substring(0, idx);
                            if(!name.equalsIgnoreCase(childProps.get("name").toString())) {
                                name = childProps.get("name").toString();
                            }
                        } else {
                            name = childProps.get("name").toString();
                        }

                    } else {
                        name = childProps.get("name").toString();
                    }
                    child.setAttribute("fullName", name);

                    Boolean isManaged = Boolean.FALSE;
                    // A null or empty managed list leaves every computer unmanaged without running
                    // a lookup.
                    if (managedComputerDO != null && !managedComputerDO.isEmpty()) {
                        isManaged = isAlreadyManagedComputer(name, guid, managedComputerDO);
                    }
                    Boolean isSelected = Boolean.FALSE;
                    // Selection marks are skipped entirely when the request comes from the
                    // "remoteOffice" page, compared ignoring case.
                    if (selectedComputerDO != null && !selectedComputerDO.isEmpty() && !fromPage.equalsIgnoreCase("remoteOffice")) {
                        isSelected = isAlreadySelectedComputer(name, selectedComputerDO);
                    }

                    child.setAttribute("IsManaged", isManaged.toString());
                    child.setAttribute("IsSelected", isSelected.toString());

                    parent.appendChild(child);
                }
            }

            data.appendChild(parent);

            DOMSource source = new DOMSource(data);
            // A transformer created with no stylesheet copies the DOM as-is into the byte stream.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            outNode = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outNode);

            transformer.transform(source, result);

        } catch (ParserConfigurationException ee) {
            out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
            throw new SyMException(1002, "Exception occured while creating the xml output", ee);
        } catch (TransformerConfigurationException ee) {
            out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
            throw new SyMException(1002, "Exception occured while creating the xml output", ee);
        } catch (TransformerException ee) {
            out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
            throw new SyMException(1002, "Exception occured while creating the xml output", ee);
        } catch (Exception ee) {
            out.log(Level.WARNING, "Exception occured while creating the xml output", ee);
            throw new SyMException(1002, "Exception occured while creating the xml output", ee);
        } finally {
            // Closing a ByteArrayOutputStream has no effect on its buffer, so the returned stream
            // still holds the serialized XML.
            try {
                if (outNode != null) {
                    outNode.close();
                }
            } catch (IOException e) {
                out.log(Level.WARNING, "Exception has occured while closing the streams in createXMLObject", e);
                throw new SyMException(1001, "Exception has occured while closing the streams in createXMLObject", e);
            }
        }
        // The declared type is OutputStream, so reading the bytes requires treating the result as
        // the ByteArrayOutputStream it is.
        return outNode;
    }

    /**
     * This method sorts the given List of Hashtables alphabetically
     * (ignoring case) by their "name" value.
     *
     * @param valueList : list of Hashtables holding a "name" entry
     * @return List
     */
    public static List getAlphabeticallySortedList(List valueList) {
        // Works on a copy, so the caller's list is untouched. For each position s, every later
        // element that compares smaller is swapped in, leaving the smallest remaining name at s.
        // For example, b, A, c becomes A, b, c after the first pass. Equal names may change order,
        // and a null name throws NullPointerException.
        Object[] objArray = valueList.toArray();
        int size = objArray.length;
        for (int s = 0; s < size; s++) {
            for (int k = s + 1; k < size; k++) {
                String firstname = (String) ((Hashtable) objArray[s]).get("name");
                String secondname = (String) ((Hashtable) objArray[k]).get("name");
                if (firstname.compareToIgnoreCase(secondname) > 0) {
                    Hashtable tmp = (Hashtable) objArray[s];
                    objArray[s] = objArray[k];
                    objArray[k] = tmp;
                }
            }
        }
        // Arrays.asList gives a fixed-size list backed by the array, so add and remove on the
        // result throw UnsupportedOperationException.
        valueList = Arrays.asList(objArray);
        return valueList;
    }

    /**
     * Finds a ManagedComputer row in the given DataObject whose FULL_NAME equals name. Returns
     * FALSE when either argument is null or when the lookup throws; the exception is only logged.
     */
    public static Boolean isAlreadyManagedComputer(String name, String guid, DataObject mcdo) {
        Boolean managed = Boolean.FALSE;
        Criteria criteria = null;
        if (name != null && guid != null) {
            try {
                criteria = new Criteria(new Column("ManagedComputer", "FULL_NAME"), name,
                        QueryConstants.EQUAL, Boolean.FALSE.booleanValue());

                // A guid containing "COMPUTER_DN" is not matched on GUID, so the name alone
                // decides in that case.
                if (guid.indexOf("COMPUTER_DN") == -1) {
                    Criteria cGuid = new Criteria(new Column("ManagedComputer", "GUID"), guid, QueryConstants.EQUAL);
                    criteria = criteria.and(cGuid);
                }

                Row isRowExists = mcdo.getRow("ManagedComputer", criteria);
                if (isRowExists != null) {
                    managed = Boolean.TRUE;
                }
            } catch (Exception e) {
                out.log(Level.WARNING, "Exception has occured while checking if its a managed computer", e);
            }
        }
        return managed;
    }

    /**
     * Looks for a DCSelectedComputer row whose COMPUTER_NAME equals name. A null name or any
     * exception, which is logged, yields FALSE.
     */
    public static Boolean isAlreadySelectedComputer(String name, DataObject selectedComputerDO) {
        Boolean selected = Boolean.FALSE;
        Criteria criteria = null;
        if (name != null) {
            try {
                criteria = new Criteria(new Column("DCSelectedComputer", "COMPUTER_NAME"), name,
                        QueryConstants.EQUAL, Boolean.FALSE.booleanValue());

                Row isRowExists = selectedComputerDO.getRow("DCSelectedComputer", criteria);
                if (isRowExists != null) {
                    selected = Boolean.TRUE;
                }
            } catch (Exception e) {
                out.log(Level.WARNING, "Exception has occured while checking if its a managed computer", e);
            }
        }
        return selected;
    }

    /**
     * Queries ManagedComputer inner-joined to Resource on RESOURCE_ID, filtered by SoMUtil's scope
     * criteria and, when cri is given, also by cri. Any failure is logged and returns null, which
     * createXMLObject treats the same as an empty result.
     */
    public static DataObject getManagedComputerDO(Criteria cri) {
        DataObject mcDO = null;
        Criteria criteria = null;
        try {
            Table baseTable = Table.getTable("ManagedComputer");
            SelectQuery query = new SelectQueryImpl(baseTable);

            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            criteria = SoMUtil.getInstance().getScopeCriteria(); //get resources by domain scope

            if (cri != null) {
                criteria = criteria.and(cri);
            }
            query.setCriteria(criteria);

            // FULL_NAME and GUID are the columns that isAlreadyManagedComputer's criteria test
            // against the fetched rows.
            query.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "GUID"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            // DOMAIN_NETBIOS_NAME is the column the domain criterion built in createXMLObject
            // filters on.
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));


            mcDO = SyMUtil.getPersistence().get(query);

        } catch (Exception e) {
            out.log(Level.WARNING, "Exception has occured while getting ManagedComputer DO", e);
        }
        return mcDO;
    }
}
