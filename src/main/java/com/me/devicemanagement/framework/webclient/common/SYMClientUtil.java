package com.me.devicemanagement.framework.webclient.common;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.i18n.I18N;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Web-client helpers shared by the actions, servlets and transformers: who is logged in and in
 * which roles, uniform error forwarding, small XML/JSON/text responses, request parameter maps,
 * sorting and table models for hand-built views, and time/IP formatting.
 */
public class SYMClientUtil {

    protected static Logger out = Logger.getLogger(SYMClientUtil.class.getName());
    protected static Logger logger = out;
    private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static SYMClientUtil instance;

    public SYMClientUtil() {
    }

    public static synchronized SYMClientUtil getInstance() {
        if (instance == null) {
            instance = new SYMClientUtil();
        }
        return instance;
    }

    /** Logs the failure, puts its code and message in the request and returns the named forward. */
    public static ActionForward handleException(SyMException ex, HttpServletRequest request, ActionMapping mapping, String forward) {
        out.log(Level.WARNING, "Exception while processing " + request.getRequestURI(), ex);
        request.setAttribute("ERROR_CODE", String.valueOf(ex.getErrorCode()));
        request.setAttribute("ERROR_MESSAGE", ex.getMessage());
        return mapping.findForward(forward);
    }

    public static Long getLoginId(HttpServletRequest request) {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
    }

    /** The user of the request's login; read from the login table when the session does not hold it. */
    public static Long getCurrentlyLoggedInUserID(HttpServletRequest request) throws SyMException, DataAccessException {
        Long userID;
        try {
            userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        } catch (RuntimeException e) {
            throw new SyMException(1002, "Cannot read the logged-in user", e);
        }
        Long loginID = userID == null ? getLoginId(request) : null;
        if (loginID != null) {
            Row login = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginID, QueryConstants.EQUAL)).getFirstRow("AaaLogin");
            userID = login == null ? null : (Long) login.get("USER_ID");
        }
        return userID;
    }

    public static String getCurrentlyLoggedInUserName(HttpServletRequest request) {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
    }

    public static boolean isUserInAdminRole(HttpServletRequest request) {
        try {
            Long loginID = getLoginId(request);
            return loginID != null && DMUserHandler.isUserInAdminRole(loginID);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while checking admin role", e);
            return false;
        }
    }

    public static boolean isUserInRole(HttpServletRequest request, String role) {
        try {
            if (request != null && request.isUserInRole(role)) {
                return true;
            }
            Long loginID = getLoginId(request);
            return loginID != null && DMUserHandler.isUserInRole(loginID, role);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while checking role " + role, e);
            return false;
        }
    }

    /** Writes the properties as attributes of one element named rootName. */
    public static void createXMLObject(String rootName, Properties props, HttpServletResponse response) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(rootName);
            document.appendChild(root);
            if (props != null) {
                for (String key : props.stringPropertyNames()) {
                    root.setAttribute(key, props.getProperty(key));
                }
            }
            createXML((ByteArrayOutputStream) createXMLDocument(document), response);
        } catch (Exception e) {
            out.log(Level.WARNING, "Cannot write the " + rootName + " XML", e);
        }
    }

    /** Writes each list entry (a map or a value) as a child element of rootName. */
    public static void createXMLObject(String rootName, List list, HttpServletResponse response) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(rootName);
            document.appendChild(root);
            if (list != null) {
                for (Object entry : list) {
                    Element child = document.createElement("element");
                    if (entry instanceof Map) {
                        for (Object o : ((Map) entry).entrySet()) {
                            Map.Entry e = (Map.Entry) o;
                            child.setAttribute(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                        }
                    } else {
                        child.setAttribute("value", String.valueOf(entry));
                    }
                    root.appendChild(child);
                }
            }
            createXML((ByteArrayOutputStream) createXMLDocument(document), response);
        } catch (Exception e) {
            out.log(Level.WARNING, "Cannot write the " + rootName + " XML", e);
        }
    }

    /** Builds the error XML document for an exception shown in a paged list. */
    public static OutputStream createXMLObject(SyMException ex, String title, int total) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement(title);
        document.appendChild(root);
        root.setAttribute("total", String.valueOf(total));
        Element error = document.createElement("error");
        error.setAttribute("code", String.valueOf(ex.getErrorCode()));
        error.setAttribute("Message", String.valueOf(ex.getMessage()));
        root.appendChild(error);
        return createXMLDocument(document);
    }

    private static OutputStream createXMLDocument(Document document) throws Exception {
        ByteArrayOutputStream outNode = new ByteArrayOutputStream();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(document), new StreamResult(outNode));
        return outNode;
    }

    public static void createXML(ByteArrayOutputStream outNode, HttpServletResponse response) throws IOException {
        response.setContentType("text/xml");
        response.setCharacterEncoding("UTF-8");
        PrintWriter writer = response.getWriter();
        writer.print(outNode.toString("UTF-8"));
        writer.flush();
        outNode.close();
    }

    public static void writeJsonFormattedResponse(HttpServletResponse response) {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
    }

    public static void sendTextResponseThroughAjax(HttpServletRequest request, HttpServletResponse response, String text) {
        try {
            response.setContentType("text/html");
            response.setCharacterEncoding("UTF-8");
            PrintWriter writer = response.getWriter();
            writer.print(text == null ? "" : text);
            writer.flush();
        } catch (IOException e) {
            out.log(Level.WARNING, "Cannot write the reply", e);
        }
    }

    public static List getStringList(String value, String delimiter) {
        List list = new ArrayList();
        if (value != null) {
            StringTokenizer tokens = new StringTokenizer(value, delimiter);
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken().trim();
                if (!token.isEmpty()) {
                    list.add(token);
                }
            }
        }
        return list;
    }

    /** Gives a reader over the request body decoded with the request's charset (UTF-8 if none). */
    public Reader getProperEncodedReader(HttpServletRequest request, Reader reader) {
        try {
            String charset = request.getCharacterEncoding();
            return new BufferedReader(new InputStreamReader(request.getInputStream(), charset == null ? "UTF-8" : charset));
        } catch (IOException e) {
            out.log(Level.WARNING, "Cannot read the request body", e);
            return reader;
        }
    }

    /** A value of the view's state, falling back to the request parameter of the same name. */
    public static Object getStateValue(ViewContext viewCtx, String name) {
        Object value = viewCtx.getStateParameter(name);
        if (value == null && viewCtx.getRequest() != null) {
            value = viewCtx.getRequest().getParameter(name);
        }
        return value;
    }

    public Object getValueFromSessionOrRequest(HttpServletRequest request, String name) {
        Object value = request.getParameter(name);
        if (value == null) {
            value = request.getAttribute(name);
        }
        if (value == null) {
            HttpSession session = request.getSession(false);
            value = session != null ? session.getAttribute(name) : null;
        }
        return value;
    }

    public static boolean isIPAddress(String address) {
        return address != null && IPV4.matcher(address.trim()).matches();
    }

    /** True for a network share path (\\host\share or //host/share). */
    public static boolean isRemote(String location) {
        return location != null && (location.startsWith("\\\\") || location.startsWith("//"));
    }

    public static String getTimeString(long time) {
        if (time <= 0) {
            return "--";
        }
        return new SimpleDateFormat("MMM d, yyyy hh:mm a").format(new Date(time));
    }

    public static HashMap getParameterMap(HttpServletRequest request) {
        HashMap map = new HashMap();
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            map.put(name, request.getParameter(name));
        }
        return map;
    }

    public static void setMapInRequest(HashMap map, HttpServletRequest request) {
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                request.setAttribute(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    public static void convertPropertiesToRequestInfo(Properties props, HttpServletRequest request) {
        if (props != null) {
            for (String key : props.stringPropertyNames()) {
                request.setAttribute(key, props.getProperty(key));
            }
        }
    }

    public static String getNameOfResource(Long resourceID) {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            if (!dobj.isEmpty()) {
                return (String) dobj.getFirstRow("Resource").get("NAME");
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting name of resource " + resourceID, e);
        }
        return null;
    }

    /**
     * The sort column for columnName ("TABLE.COLUMN", a select column alias/name, or a column of a table
     * whose columns are all selected) of the query; null when the query has no such column.
     */
    public static SortColumn getSortColumn(SelectQuery query, String columnName, String ascending) {
        if (columnName == null) {
            return null;
        }
        boolean asc = !"false".equalsIgnoreCase(ascending);
        for (Object o : query.getSelectColumns()) {
            Column col = (Column) o;
            if (columnName.equals(col.getColumnAlias()) || columnName.equals(col.getColumnName())
                    || columnName.equals(col.getTableAlias() + "." + col.getColumnName())
                    || (col.getColumnAlias() != null && col.getColumnAlias().endsWith("." + columnName))) {
                return new SortColumn(col, asc);
            }
        }
        int dot = columnName.indexOf('.');
        if (dot > 0) {
            return new SortColumn(Column.getColumn(columnName.substring(0, dot), columnName.substring(dot + 1)), asc);
        }
        for (Object o : query.getSelectColumns()) {
            Column col = (Column) o;
            com.adventnet.db.persistence.metadata.TableDefinition table = "*".equals(col.getColumnName())
                    ? com.adventnet.db.persistence.metadata.util.MetaDataUtil.findTableDefinition(col.getTableAlias()) : null;
            if (table != null && table.getColumnDefinitionByName(columnName) != null) {
                return new SortColumn(Column.getColumn(col.getTableAlias(), columnName), asc);
            }
        }
        return null;
    }

    /** Runs the query through the table view manager and returns its navigator model. */
    public static TableNavigatorModel getTableNavigatorModel(SelectQuery query) throws SyMException {
        try {
            if (query.getSortColumns().isEmpty() && !query.getSelectColumns().isEmpty()) {
                for (Object o : query.getSelectColumns()) {
                    if (!"*".equals(((Column) o).getColumnName())) {
                        query.addSortColumn(new SortColumn((Column) o, true));
                        break;
                    }
                }
            }
            CustomViewManager manager = (CustomViewManager) BeanUtil.lookup("TableViewManager");
            ViewData data = manager.getData(new CustomViewRequest(query));
            return (TableNavigatorModel) data.getModel();
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting table model", e);
            throw new SyMException(1001, e);
        }
    }

    /** Puts the product's name, version and build in the session for the page header. */
    public static void setProductInfo(HttpSession session) {
        try {
            ProductUrlLoader loader = ProductUrlLoader.getInstance();
            session.setAttribute("productName", loader.getValue("productname"));
            session.setAttribute("displayName", loader.getValue("displayname"));
            session.setAttribute("productVersion", loader.getValue("productversion"));
            session.setAttribute("buildNumber", loader.getValue("buildnumber"));
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while setting product info", e);
        }
    }

    /** Stores the column-trim choice; true when it differs from the stored one. */
    public static boolean setTrimStatusSetting(Object enableTrim) {
        boolean newStatus = enableTrim instanceof Boolean ? (Boolean) enableTrim : Boolean.parseBoolean(String.valueOf(enableTrim));
        Boolean current = ReportCriteriaUtil.getTrimStatus();
        if (current != null && current == newStatus) {
            return false;
        }
        ReportCriteriaUtil.updateViewGlobalSettings(newStatus);
        return true;
    }

    /**
     * Renders a remark key of the cell as its i18n text (with the "@@@"-separated arguments),
     * marked red for errors, with a "Read KB" link when one is configured for the remark
     * (online URL kb.&lt;remark key&gt;), into the column's VALUE.
     */
    public static void renderRemarksWithKB(TransformerContext tableContext, HashMap columnProperties, Object data, String remarksArgs, boolean isErr, Boolean withKBLink) {
        try {
            String remark = data == null ? "" : String.valueOf(data);
            Object[] args = remarksArgs == null ? null : remarksArgs.split("@@@");
            String text;
            try {
                text = args == null ? I18N.getMsg(remark) : I18N.getMsg(remark, args);
            } catch (Exception e) {
                text = remark;
            }
            if (isErr) {
                text = "<span class=\"redtxt\">" + text + "</span>";
            }
            String kbUrl = Boolean.TRUE.equals(withKBLink) ? OnlineUrlLoader.getInstance().getValue("kb." + remark, true) : null;
            if (kbUrl != null) {
                text = text + "&nbsp;<a href=\"" + kbUrl + "\" target=\"_blank\" class=\"bluetxt\">Read KB</a>";
            }
            columnProperties.put("VALUE", text);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while rendering remarks", e);
        }
    }

    public static void renderRemarksWithKB(TransformerContext tableContext, HashMap columnProperties, Object data, String remarksArgs, boolean isErr) {
        renderRemarksWithKB(tableContext, columnProperties, data, remarksArgs, isErr, Boolean.TRUE);
    }

    public static void renderRemarksWithKB(TransformerContext tableContext, HashMap columnProperties, Object data, boolean isErr) {
        renderRemarksWithKB(tableContext, columnProperties, data, null, isErr);
    }
}
