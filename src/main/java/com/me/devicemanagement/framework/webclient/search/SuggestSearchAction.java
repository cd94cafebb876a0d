/*
 * Answers search-box suggestions. showSearchList queries Resource rows of type 1 for the request's
 * customer, keeps each row's NAME, and writes the names through generateXML as text/xml straight
 * to the response. generateXML builds a DOM with one item element per list entry and serialises it
 * into an in-memory byte stream. Subclasses can override showSearchList and reuse generateXML with
 * either plain names or attribute maps.
 */
package com.me.devicemanagement.framework.webclient.search;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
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
 * Suggestions while the user types in a search box, answered as XML. By default it suggests
 * the names of the customer's computers that start with the typed text; products override
 * {@link #showSearchList} for other kinds of object.
 */
public class SuggestSearchAction extends DispatchAction {

    protected Logger out = Logger.getLogger(SuggestSearchAction.class.getName());

    /**
     * Returns null, so Struts forwards nowhere and the XML written to the response is the whole
     * answer. On any failure the exception is logged and nothing is written.
     */
    public ActionForward showSearchList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String searchValue = request.getParameter("searchValue");
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), MSPWebClientUtil.getCustomerID(request), QueryConstants.EQUAL));
            // With no search text only the type and customer criteria apply, so the first names in
            // sort order are suggested.
            if (searchValue != null && !searchValue.isEmpty()) {
                // Prefix match: typing "web" gives NAME LIKE "web*", which matches "web01".
                crit = crit.and(new Criteria(Column.getColumn("Resource", "NAME"), searchValue + "*", QueryConstants.LIKE, false));
            }
            query.setCriteria(crit);
            // Ascending name order, so the capped list holds the alphabetically first matches.
            query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
            // Caps the answer at 25 suggestions.
            query.setRange(new Range(0, 25));
            List names = new ArrayList();
            DataObject dobj = DataAccess.get(query);
            for (Iterator it = dobj.getRows("Resource"); it.hasNext();) {
                names.add(((Row) it.next()).get("NAME"));
            }
            response.setContentType("text/xml");
            PrintWriter writer = response.getWriter();
            // toString on the byte stream decodes it with the platform's default charset.
            writer.print(generateXML(names).toString());
            writer.flush();
        } catch (Exception e) {
            out.log(Level.WARNING, "Cannot list search suggestions", e);
        }
        return null;
    }

    /** The suggestions as &lt;suggestions&gt;&lt;item name=".."/&gt;...: a list entry is a name, or a map whose entries become attributes. */
    protected OutputStream generateXML(List items) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("suggestions");
        document.appendChild(root);
        // A null or empty list yields just an empty suggestions element.
        if (items != null) {
            for (Object item : items) {
                Element element = document.createElement("item");
                // A map such as {name=PC1, id=5} becomes an item with attributes name="PC1" and
                // id="5". Any other entry goes through String.valueOf into name, so a null entry
                // gives name="null".
                if (item instanceof Map) {
                    for (Object o : ((Map) item).entrySet()) {
                        Map.Entry e = (Map.Entry) o;
                        element.setAttribute(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                } else {
                    element.setAttribute("name", String.valueOf(item));
                }
                root.appendChild(element);
            }
        }
        ByteArrayOutputStream outNode = new ByteArrayOutputStream();
        // A default Transformer copies the DOM unchanged into the byte buffer, which the caller
        // turns into text.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(outNode));
        return outNode;
    }
}
