/*
 * Struts dispatch actions that answer tree-expansion requests by writing XML straight to the
 * response and returning no forward. The two root methods emit one domain entry under a synthetic
 * "rootElement" parent. getTree lists directory objects below a distinguished name, and getWGTree
 * lists computers found by name. getRootElementOfTree must run first for the directory tree,
 * because it stores the session attribute "somTreeDomainName" that getTree reads. Every path
 * renders through createXML, and on failure a message is placed under "Exception" in the parent
 * table and an empty child list is rendered.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.NativeException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.discovery.NetworkResourceFinder;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.adventnet.sym.webclient.common.TreeUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction calls one of the public methods below by name, chosen through the request
 * parameter set in the action mapping.
 */
public class TreeAction extends DispatchAction{
    /**
     * Shared by all methods; set once in the static block.
     */
    private static java.util.logging.Logger out;
    
    static {
        TreeAction.out = Logger.getLogger(TreeAction.class.getName());
    }
    
    /**
     * Expands one node of the directory tree. Containers and the first query's results go into
     * valueList, and computers go into a separate list that is passed to TreeUtil alongside it.
     */
    public ActionForward getTree(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        Exception ex = null;
        List valueList = new ArrayList();
        Hashtable parentHash = null;
        String type = null;
        String index = null;
        try {
            request.getParameter("name");
            final String dnName = request.getParameter("distinguishedName");
            index = request.getParameter("index");
            type = request.getParameter("type");
            String name = null;
            List computerList = null;
            parentHash = new Hashtable();
            if (dnName != null && !dnName.equals("")) {
                // Takes the value of the first RDN, e.g. "OU=Sales,DC=corp,DC=local" gives
                // "OU=Sales", lastIndexOf gives 2 and name becomes "Sales"; with no "=" the index
                // is -1 and the whole first part is kept.
                final String[] dcArr = dnName.split(",");
                final int i = dcArr[0].lastIndexOf("=");
                name = dcArr[0].substring(i + 1);
            }
            parentHash.put("name", name);
            parentHash.put("objectGUID", dnName);
            parentHash.put("type", type);
            parentHash.put("fromPage", request.getParameter("fromPage"));
            // Marked as having no children, unlike the root and workgroup parents, which set true.
            parentHash.put("hasChildren", new Boolean(false));
            if (dnName != null && dnName != "") {
                // Relies on the domain name stored in the session by getRootElementOfTree;
                // domainID is looked up here but the queries below use the domain name.
                final String treeDomainName = (String) request.getSession().getAttribute("somTreeDomainName");
                final Properties domainProps = SoMUtil.getInstance().getManagedDomainInfo(treeDomainName);
                final Long domainID = (Long) domainProps.get("RESOURCE_ID");
                final DomainSynchExecutor domainSync = new DomainSynchExecutor();
                final List listAttr = new ArrayList();
                listAttr.add("name");
                listAttr.add("objectGUID");
                listAttr.add("operatingSystem");
                listAttr.add("distinguishedName");
                final DCADAccessAPI dcadAccessAPI = new SoMWebClientUtil().getADAccessAPI(request);
                // listAttr is shared by the three queries and is mutated between them, so the
                // order of add and remove calls decides which attributes each query asks for.
                valueList = dcadAccessAPI.getADObjects(treeDomainName, 6, dnName, listAttr, 1);
                TreeAction.out.log(Level.FINE, "valueList :" + valueList);
                // dNSHostName is requested only for the computer query and is removed again before
                // the container query.
                listAttr.add("dNSHostName");
                computerList = dcadAccessAPI.getADObjects(treeDomainName, 1, dnName, listAttr, 2);
                TreeAction.out.log(Level.FINE, "computerList :" + computerList);
                listAttr.remove("dNSHostName");
                final List containerList = dcadAccessAPI.getADObjects(treeDomainName, 9, dnName, listAttr, 1);
                TreeAction.out.log(Level.FINE, "containerList :" + containerList);
                // Container results are appended after the first query's results, so both appear
                // as one child list in that order.
                valueList.addAll(containerList);
                TreeAction.out.log(Level.FINE, "valueList now:" + valueList);
            }
            else {
                // Without a distinguished name the parent is rendered with no children.
                valueList = new ArrayList();
            }
            TreeAction.out.log(Level.FINE, "valueList in resourceTree:" + valueList);
            TreeAction.out.log(Level.FINE, "computerList in resourceTree:" + computerList);
            this.createXML(type, valueList, computerList, parentHash, index, response);
        }
        catch (NativeException e2) {
            TreeAction.out.log(Level.WARNING, "NativeException occured in getTree", e2);
            ex = e2;
        }
        catch (SyMException e3) {
            TreeAction.out.log(Level.WARNING, "SYMException occured in getTree", e3);
            ex = e3;
        }
        catch (Exception e4) {
            TreeAction.out.log(Level.WARNING, "Exception occured in getTree", e4);
            ex = e4;
        }
        // createXML catches its own exceptions, so this path only runs when a failure happens
        // before rendering. The message is split into an I18N key and arguments and turned into
        // display text.
        if (ex != null) {
            final String[] i18n = I18NUtil.parseI18NString(ex.getMessage());
            final String remark = I18NUtil.transformRemarks(i18n[0], i18n[1]);
            parentHash.put("Exception", remark);
            this.createXML(type, new ArrayList(), null, parentHash, index, response);
        }
        // Null tells Struts not to forward, since the XML has already been written.
        return null;
    }
    
    /**
     * Renders the children one level deeper than the requested index and prints the XML as
     * text/xml. A non-numeric index throws, and the Exception handler logs it, so nothing is
     * written.
     */
    private void createXML(final String type, final List valueList, final List computerList, final Hashtable parentHash, String index, final HttpServletResponse response) {
        ByteArrayOutputStream outNode = null;
        try {
            // Child nodes sit one level below the requested index
            int elementHierarchy = new Integer(index);
            ++elementHierarchy;
            // e.g. index "1" becomes "2".
            index = new Integer(elementHierarchy).toString();
            response.setContentType("text/xml");
            // TreeUtil's result is cast to ByteArrayOutputStream and its text is printed; the
            // buffer is closed in finally whether or not writing succeeded.
            outNode = (ByteArrayOutputStream)TreeUtil.createXMLObject(type, valueList, computerList, parentHash, index);
            final PrintWriter out = response.getWriter();
            out.print(outNode.toString());
        }
        catch (final IOException ioe) {
            TreeAction.out.log(Level.WARNING, "IOException occured in getTree", ioe);
        }
        catch (final Exception ex) {
            TreeAction.out.log(Level.WARNING, "Exception occured in getTree", ex);
        }
        finally {
            try {
                if (outNode != null) {
                    outNode.close();
                }
            }
            catch (final IOException ioe2) {
                TreeAction.out.log(Level.WARNING, "Exception has occured while closing the streams in getNetworkTree", ioe2);
            }
        }
    }
    
    /**
     * Builds the top of the directory tree: type "5", index "1", so the domain entry is rendered
     * at level 2. The entry's objectGUID comes from getDomainGUID for the current customer. XML is
     * written only when that lookup returns a value, so a missing or empty domainName, or a null
     * result, produces an empty response.
     */
    public ActionForward getRootElementOfTree(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        final List valueList = new ArrayList();
        final String index = "1";
        final String type = String.valueOf(5);
        final String domainName = request.getParameter("domainName");
        System.out.println("domainName :" + domainName);
        String distinguishedName = null;
        Hashtable parentHash = null;
        try {
            parentHash = new Hashtable();
            parentHash.put("name", "rootElement");
            parentHash.put("objectGUID", "rootElement");
            parentHash.put("type", type);
            parentHash.put("hasChildren", new Boolean(true));
            if (domainName != null && !domainName.equals("")) {
                // Saved so that later getTree calls know which domain to query.
                request.getSession().setAttribute("somTreeDomainName", domainName);
                final DCADAccessAPI dcadAccessAPI = new SoMWebClientUtil().getADAccessAPI(request);
                distinguishedName = dcadAccessAPI.getDomainGUID(domainName, CustomerInfoUtil.getInstance().getCustomerId());
                TreeAction.out.log(Level.INFO, "AFTER CALLING getDomainGUID, GUID is :" + distinguishedName);
            }
            final Hashtable hash = new Hashtable();
            hash.put("type", type);
            if (distinguishedName != null) {
                hash.put("name", domainName);
                hash.put("objectGUID", distinguishedName);
                valueList.add(hash);
                this.createXML(type, valueList, null, parentHash, index, response);
            }
        }
        catch (final Exception ex) {
            TreeAction.out.log(Level.WARNING, "Exception in getRootElementOfTree in TreeAction :", ex);
            // The raw exception message is used here, not the I18N transform that getTree applies.
            parentHash.put("Exception", ex.getMessage());
            this.createXML(type, new ArrayList(), null, parentHash, index, response);
        }
        return null;
    }
    
    /**
     * Builds the top of the workgroup tree without any lookup. It uses type "100", and the
     * objectGUID is formed from the name, e.g. "WORKGROUP" gives "WORKGROUP_DOMAIN_DN", so it
     * always renders one entry.
     */
    public ActionForward getRootElementOfWGTree(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        System.out.println("getRootElementOfWGTree!!!");
        final List valueList = new ArrayList();
        final String index = "1";
        final String type = String.valueOf(100);
        final String domainName = request.getParameter("domainName");
        System.out.println("domainName :" + domainName);
        Hashtable parentHash = null;
        try {
            parentHash = new Hashtable();
            parentHash.put("name", "rootElement");
            parentHash.put("objectGUID", "rootElement");
            parentHash.put("type", type);
            parentHash.put("hasChildren", new Boolean(true));
            System.out.println("parentHash :" + parentHash);
            final Hashtable hash = new Hashtable();
            hash.put("name", domainName);
            hash.put("objectGUID", domainName + "_DOMAIN_DN");
            hash.put("type", type);
            valueList.add(hash);
            System.out.println("valueList :" + valueList);
            this.createXML(type, valueList, null, parentHash, index, response);
        }
        catch (final Exception ex) {
            TreeAction.out.log(Level.WARNING, "Exception in getRootElementOfWGTree in TreeAction :", ex);
            parentHash.put("Exception", ex.getMessage());
            this.createXML(type, new ArrayList(), null, parentHash, index, response);
        }
        return null;
    }
    
    /**
     * Expands a workgroup node by finding computers by the node's name. The child value list stays
     * empty, so only the computer list carries results.
     */
    public ActionForward getWGTree(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        Exception ex = null;
        Hashtable parentHash = null;
        String index = null;
        String type = null;
        String hasCredential = null;
        try {
            final List valueList = new ArrayList();
            final String nameOfElem = request.getParameter("name");
            final String dnName = request.getParameter("distinguishedName");
            index = request.getParameter("index");
            type = request.getParameter("type");
            hasCredential = request.getParameter("hasCredentials");
            parentHash = new Hashtable();
            parentHash.put("name", nameOfElem);
            parentHash.put("objectGUID", dnName);
            parentHash.put("type", type);
            parentHash.put("hasChildren", new Boolean(true));
            List computerList = null;
            // Only an explicit value other than "true" (case-insensitive) stops the lookup, e.g.
            // "false" or "no"; a missing parameter lets it proceed.
            if (hasCredential != null && !Boolean.parseBoolean(hasCredential)) {
                parentHash.put("Exception", I18N.getMsg("dc.som.msg.no_credential_specified.title", new Object[0]));
            }
            else if (dnName != null && dnName != "") {
                // Computer discovery runs only when the deployment is neither MSP nor SAS;
                // otherwise the not-supported message is rendered.
                if (!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS()) {
                    // Looks computers up by the element's name parameter, not by the distinguished
                    // name.
                    computerList = NetworkResourceFinder.getInstance().getComputers(nameOfElem);
                    this.getComputers(computerList);
                }
                else {
                    parentHash.put("Exception", I18N.getMsg("dc.som.discoverWGComputer.MSP_Not_Supported", new Object[0]));
                }
            }
            TreeAction.out.log(Level.FINE, "computerList in resourceTree:" + computerList);
            this.createXML(type, valueList, computerList, parentHash, index, response);
        }
        catch (NativeException e2) {
            TreeAction.out.log(Level.WARNING, "NativeException occured in getTree", e2);
            ex = e2;
        }
        catch (SyMException e3) {
            TreeAction.out.log(Level.WARNING, "SYMException occured in getTree", e3);
            ex = e3;
        }
        catch (Exception e4) {
            TreeAction.out.log(Level.WARNING, "Exception occured in getTree", e4);
            ex = e4;
        }
        if (ex != null) {
            // As in getTree, this runs only for failures before rendering, but it uses the raw
            // message.
            parentHash.put("Exception", ex.getMessage());
            this.createXML(type, new ArrayList(), null, parentHash, index, response);
        }
        return null;
    }
    
    // Replaces each discovered computer entry in place with the name/objectGUID properties the tree expects
    private void getComputers(final List computerList) throws DataAccessException, Exception {
        for (int listSize = computerList.size(), i = 0; i < listSize; ++i) {
            final Properties listElem = (Properties) computerList.get(i);
            final String compName = (String) listElem.get("NAME");
            final Properties props = new Properties();
            props.setProperty("name", compName);
            // e.g. NAME "PC01" becomes name "PC01" and objectGUID "PC01_COMPUTER_DN". Each entry
            // must be a Properties holding NAME, or the cast fails and getWGTree renders the
            // error.
            props.setProperty("objectGUID", compName + "_COMPUTER_DN");
            computerList.set(i, props);
        }
    }
}
