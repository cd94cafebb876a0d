/*
 * Answers a suggest-search request by fetching the users that match the request's "params" and
 * "searchValue" for the request's customer, turning that list into XML with the inherited
 * generateXML, and writing the XML text straight to the response. Failures are logged rather than
 * rethrown, and the writer and buffer are closed in the finally block.
 */
package com.adventnet.sym.webclient.mdm.enroll.user;

import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.search.SuggestSearchAction;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MDMUserSearchAction extends SuggestSearchAction{

	@Override
	public ActionForward showSearchList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// This lookup runs outside the try, so an exception from it is not logged here.
		List usersList = MDMApiFactoryProvider.getMDMUserSearchAPI().getUserList(MSPWebClientUtil.getCustomerID(request),request.getParameter("params"),request.getParameter("searchValue"));
		PrintWriter outBuff = null;
		ByteArrayOutputStream outNode = null;
		try {
			// The content type is set before getWriter is called, because later changes do not
			// affect the writer.
			response.setContentType("text/xml");
			// If generateXML returns any other stream type, the cast fails and the catch below
			// logs it.
			outNode = (ByteArrayOutputStream) this.generateXML(usersList);
            outBuff = response.getWriter();
            outBuff.print(outNode.toString());
		} catch (Exception ex) {
			out.log(Level.WARNING, "Unable to get users for suggest search.........",ex);
		} finally {
            if (outBuff != null) {
                outBuff.close();
            }
            if (outNode != null) {
                try {
                    outNode.close();
                } catch (Exception ex) {
                    out.log(Level.WARNING, "Unable to close outNode.........",ex);
                }
            }
        }
	// A null forward tells Struts the response is already written, so no page is forwarded to.
	return null;
	}
}
