/*
 * Manages a list of help-desk mail entries, each with a subject, content and display order,
 * through Struts dispatch methods that add, edit, delete, list and reorder them. Rows live in
 * HelpDeskMailProps. When the request carries a customer id, rows live instead in
 * HelpDeskMailToCustRel, restricted to that customer's settings id, and each method makes this
 * choice again. After each change, getQuery1 writes the whole refreshed list as XML straight into
 * the response and regenerates the agent metadata and settings, so these handlers return null
 * rather than a forward. Requests that only open a form, having no subject parameter, forward to
 * addTicket or editTicket instead.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class TicketSettingsAction extends DispatchAction {

    private static Logger logger = Logger.getLogger(TicketSettingsAction.class.getName());

    public ActionForward addHelpDeskMailProps(ActionMapping mapping, ActionForm form,
                                              HttpServletRequest request, HttpServletResponse response)

            throws IOException, ServletException {

        logger.log(Level.INFO, "Entered into addTicket class");
        
        // Without a subject this is a request for the add form, so it forwards to addTicket; with
        // one it saves the entry and answers through the response directly.
        if (request.getParameter("subject") != null) {
            String newsubject = request.getParameter("subject");
            String newcontent = request.getParameter("content");
            // A non-null customer id switches every query below to the per-customer table; null
            // means the shared table.
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            logger.log(Level.INFO, "customerId : " + customerId); 
            Long settingsId = null;
            String responseText = "";
            int neworder = 0;
            try {
                Persistence per = (Persistence) BeanUtil.lookup("Persistence");
                String tblName = "HelpDeskMailProps";
                // Duplicate check: in the shared table any row with the same subject blocks the
                // add; for a customer this is replaced below so only rows under that customer's
                // settings id count.
                Criteria cri = new Criteria(Column.getColumn("HelpDeskMailProps", "SUBJECT"), newsubject, QueryConstants.EQUAL, false);
                if (customerId != null) {
                    tblName = "HelpDeskMailToCustRel";
                    settingsId = AgentSettingsUtil.getSettingsIDForCust(customerId);
                    cri = new Criteria(Column.getColumn("HelpDeskMailToCustRel", "SUBJECT"), newsubject, QueryConstants.EQUAL, false);
                    Criteria settingsCrit = new Criteria(Column.getColumn("HelpDeskMailToCustRel", "SETTINGS_ID"), settingsId, QueryConstants.EQUAL);
                    cri = cri.and(settingsCrit);
                }
                Table table = Table.getTable(tblName);
                SelectQuery sq1 = new SelectQueryImpl(table);
                Column col1 = Column.getColumn(tblName, "HELPDESK_MAILPROPS_ID");
                Column col2 = Column.getColumn(tblName, "SUBJECT");
                ArrayList colList = new ArrayList();
                colList.add(col1);
                colList.add(col2);
                sq1.addSelectColumns(colList);
                sq1.setCriteria(cri);
                DataObject dobj1 = per.get(sq1);
                // A found subject writes a plain-text message instead of the XML list, so the
                // caller must tell the two answers apart; nothing is stored.
                if (!dobj1.isEmpty()) {
                    responseText = "Subject already Exists";
                    PrintWriter output = response.getWriter();
                    output.println(responseText);
                } 
                else {
                    SelectQuery sq2 = new SelectQueryImpl(table);
                    Column col3 = Column.getColumn(tblName, "ORDER_OF_DISPLAY");
                    sq2.addSelectColumn(col3);
                    sq2.addSelectColumn(col1);
                    // Sorting ORDER_OF_DISPLAY descending puts the highest order first, so only
                    // the first row is read. Example: orders 0, 1 and 4 give a new order of 5; an
                    // empty table leaves neworder at 0. The query carries no settings criteria, so
                    // for a customer the maximum is taken over all rows of the table.
                    SortColumn sort = new SortColumn(tblName, "ORDER_OF_DISPLAY", false);
                    sq2.addSortColumn(sort);
                    DataObject dobj2 = per.get(sq2);
                    Iterator itr = dobj2.getRows(tblName);
                    if (itr.hasNext()) {
                        Row r1 = (Row) itr.next();
                        neworder = (Integer) r1.get("ORDER_OF_DISPLAY") + 1;
                    }
                    DataObject dobj = new WritableDataObject();
                    Row r = new Row(tblName);
                    r.set("SUBJECT", newsubject);
                    r.set("CONTENT", newcontent);
                    r.set("ORDER_OF_DISPLAY", neworder);
                    // Only the customer table gets SETTINGS_ID; setting it ties the new row to
                    // this customer so the settings-scoped criteria used elsewhere find it.
                    if (customerId != null) {
                        r.set("SETTINGS_ID", settingsId);
                    }
                    dobj.addRow(r);
                    per.add(dobj);
                    getQuery1(response, customerId);
                }
            } catch (Exception ee) {
                logger.log(Level.WARNING, "Error is: " + ee.getMessage());
            }
            // Returning null tells Struts the response is already written, so no page is
            // forwarded.
            return null;
        }
        return mapping.findForward("addTicket");
    }

    public ActionForward deleteHelpDeskMailProps(ActionMapping mapping, ActionForm form,
                                                 HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        logger.log(Level.INFO, "Entered into deleteTicket class");
        // deleteId must be present; its text is matched against HELPDESK_MAILPROPS_ID.
        String id = request.getParameter("deleteId").toString();
        Long customerId = MSPWebClientUtil.getCustomerID(request);

        try {
            String tblName = "HelpDeskMailProps";
            if (customerId != null) {
                tblName = "HelpDeskMailToCustRel";
            }
            Criteria cri = getMailPropsCriteria(tblName, id, customerId);
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            // Deleting leaves a gap in ORDER_OF_DISPLAY; the remaining entries are not renumbered.
            per.delete(cri);
            logger.log(Level.INFO, "Deleted ticketId : " + id + " for customerId : " + customerId);
            getQuery1(response, customerId);
        } catch (Exception ee) {
            logger.log(Level.WARNING, "Error is: " + ee.getMessage());
        }
        return null;
    }


    public ActionForward updateHelpDeskMailProps(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        logger.log(Level.INFO, "Entered into editTicket class");
        Long customerId = MSPWebClientUtil.getCustomerID(request);
        logger.log(Level.INFO, "customerId : " + customerId);

        String tblName = "HelpDeskMailProps";
        if (customerId != null) {
            tblName = "HelpDeskMailToCustRel";
        }
        // Two modes: with a subject, the edited entry is saved and the list is returned as XML;
        // without one, the entry named by st3 is loaded into request attributes for the edit form.
        if (request.getParameter("subject") != null) {
            String newsubject = request.getParameter("subject");
            String newcontent = request.getParameter("content");
            String id = request.getParameter("actual");
            // actual must be a decimal integer; parseInt runs before the try, so a malformed value
            // is not caught by this method's handler.
            int actualid = Integer.parseInt(id);
            try {
                Criteria cri = getMailPropsCriteria(tblName, actualid, customerId);
                Persistence per = (Persistence) BeanUtil.lookup("Persistence");
                UpdateQuery update1 = new UpdateQueryImpl(tblName);
                update1.setCriteria(cri);
                // Only subject and content change; the id and display order stay as they were.
                update1.setUpdateColumn("SUBJECT", newsubject);
                update1.setUpdateColumn("CONTENT", newcontent);
                per.update(update1);
                getQuery1(response, customerId);
            } catch (Exception ee) {
                logger.log(Level.WARNING, "Error is : " + ee.getMessage());
            }
            return null;
        } else {
            try {
                String id = request.getParameter("st3").toString();
                Criteria crit = getMailPropsCriteria(tblName, id, customerId);
                Persistence per1 = (Persistence) BeanUtil.lookup("Persistence");
                // If no row matches, the attributes stay unset and the edit form opens without
                // values.
                DataObject dobj1 = per1.get(tblName, crit);
                if (!dobj1.isEmpty()) {
                    Row r2 = dobj1.getRow(tblName);

                    request.setAttribute("message", r2.get("CONTENT"));
                    request.setAttribute("subject", r2.get("SUBJECT"));

                }
            } catch (Exception exp) {
                logger.log(Level.WARNING, "Error is : " + exp.getMessage());
            }
        }
        return mapping.findForward("editTicket");
    }


    public ActionForward getHelpDeskMailProps(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    	Long customerId = MSPWebClientUtil.getCustomerID(request);
    	// Only a customer-scoped request with a non-zero customer id gets the list; otherwise
    	// nothing is written and the response stays empty.
    	if (customerId != null && !customerId.equals(new Long(0))) {
    		logger.log(Level.INFO, "customerId : " + customerId);
    		getQuery1(response, customerId);
    	}
    	return null;
    }


    public ActionForward shiftHelpDeskMailProps(ActionMapping mapping, ActionForm form,
                                                HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        Long customerId = MSPWebClientUtil.getCustomerID(request);
        logger.log(Level.INFO, "customerId : " + customerId);
       
        // order1 and order2 each carry "id,order", e.g. "5,2" and "7,3"; the two entries swap
        // orders, so id 5 gets 3 and id 7 gets 2. Each value needs both parts, or the split and
        // parse throw before any update.
        String sub1 = request.getParameter("order1");
        
        String sub2 = request.getParameter("order2");
        String[] sub = sub1.split(",");
        int id1 = Integer.parseInt(sub[0]);
        int order1 = Integer.parseInt(sub[1]);
        String[] sub0 = sub2.split(",");
        int id2 = Integer.parseInt(sub0[0]);
        int order2 = Integer.parseInt(sub0[1]);
        // Each update catches and logs its own failure, so one can apply while the other does not.
        update(id1, order2, customerId);
        update(id2, order1, customerId);
        getQuery1(response, customerId);
        return null;
    }


    /**
     * Sets ORDER_OF_DISPLAY of the entry with this id, scoped to the customer's settings id when
     * customerId is non-null; errors are logged, not thrown.
     */
    public static void update(int id, int order, Long customerId) {
        try {
            String tblName = "HelpDeskMailProps";
            if (customerId != null) {
                tblName = "HelpDeskMailToCustRel";
            }
            Criteria cri = getMailPropsCriteria(tblName, id, customerId);
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            UpdateQuery update1 = new UpdateQueryImpl(tblName);
            update1.setCriteria(cri);
            update1.setUpdateColumn("ORDER_OF_DISPLAY", order);
            per.update(update1);
        } catch (Exception ee) {
            logger.log(Level.WARNING, "Error is : " + ee.getMessage());
        }
    }

    /**
     * The entry with this id; for a customer, only the one under that customer's settings id, so
     * another customer's entry is never matched.
     */
    private static Criteria getMailPropsCriteria(String tblName, Object id, Long customerId) throws Exception {
        Criteria cri = new Criteria(Column.getColumn(tblName, "HELPDESK_MAILPROPS_ID"), id, QueryConstants.EQUAL);
        if (customerId != null) {
            Long settingsId = AgentSettingsUtil.getSettingsIDForCust(customerId);
            cri = cri.and(new Criteria(Column.getColumn(tblName, "SETTINGS_ID"), settingsId, QueryConstants.EQUAL));
        }
        return cri;
    }

    public static void getQuery1(HttpServletResponse response, Long customerId) {
        String subject = ""; String message = ""; String order = ""; String id = "";
        try {
            Long settingsId = null;
            String tblName = "HelpDeskMailProps";
            // Customer requests list only rows under their settings id; the shared table is listed
            // whole. Both are in ascending display order.
            if (customerId != null) {
                tblName = "HelpDeskMailToCustRel";
                settingsId = AgentSettingsUtil.getSettingsIDForCust(customerId);
            }
            Table table = Table.getTable(tblName);
            SelectQuery sq = new SelectQueryImpl(table);
            Column col1 = Column.getColumn(tblName, "HELPDESK_MAILPROPS_ID");
            Column col2 = Column.getColumn(tblName, "SUBJECT");
            Column col3 = Column.getColumn(tblName, "CONTENT");
            Column col4 = Column.getColumn(tblName, "ORDER_OF_DISPLAY");
            ArrayList colList = new ArrayList();
            colList.add(col1);
            colList.add(col2);
            colList.add(col3);
            colList.add(col4);
            sq.addSelectColumns(colList);
            SortColumn col = new SortColumn(tblName, "ORDER_OF_DISPLAY", true);
            sq.addSortColumn(col);
            if (customerId != null) {
                Criteria custCrit = new Criteria(Column.getColumn(tblName, "SETTINGS_ID"), settingsId, QueryConstants.EQUAL);
                sq.setCriteria(custCrit);
            }
            Persistence per1 = (Persistence) BeanUtil.lookup("Persistence");
            DataObject d1 = per1.get(sq);

            Iterator itr = d1.getRows(tblName);
            ArrayList list = new ArrayList();
            while (itr.hasNext()) {
                Properties TicketProps = new Properties();
                Row r1 = (Row) itr.next();
                id = r1.get("HELPDESK_MAILPROPS_ID").toString();
                subject = (String) r1.get("SUBJECT");
                message = (String) r1.get("CONTENT");
                order = r1.get("ORDER_OF_DISPLAY").toString();
                TicketProps.put("id", id);
                // Subject and content are URL-encoded as UTF-8, so the client must decode them;
                // the encoder's '+' for a space is turned back into a space, while a literal '+'
                // was already encoded as %2B and stays distinct.
                TicketProps.put("subject", URLEncoder.encode(subject, "UTF-8").replace("+", " "));
                TicketProps.put("message", URLEncoder.encode(message, "UTF-8").replace("+", " "));
                TicketProps.put("order", order);
                list.add(TicketProps);
            }
            // Writes the list under the name tickets into the response; every handler that calls
            // this method relies on it for its answer.
            SYMClientUtil.createXMLObject("tickets", list, response);
            // Records the change time as seconds since the epoch in TrayLastModifiedTime, then
            // regenerates the metadata and the agent settings XML, passing customerId as given,
            // null included.
            Long startTime = new Long(System.currentTimeMillis() / 1000);
            String mdParamName = "TrayLastModifiedTime";
            String mdParamValue = startTime.toString();
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
            metaDataUtil.generateMetaData();
            metaDataUtil.generateAgentSettingsXML(customerId);
        } catch (Exception ee) {
            logger.log(Level.WARNING, "ERROR IS:" + ee.getMessage());
        }
    }
  }
