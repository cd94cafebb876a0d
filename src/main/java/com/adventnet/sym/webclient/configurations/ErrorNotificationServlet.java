/*
 * Stores the "confirm" GET parameter as the SEND_ERROR_NOTIFICATION setting. When that value is
 * exactly "false", it also sets SHOW_NOTIFICATION_MESSAGE to "false". Nothing is written to the
 * response; progress and exceptions go only to standard output.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.sym.server.util.SyMUtil;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ErrorNotificationServlet extends HttpServlet {

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        System.out.println("Inside the doGet method of ErrorNotificationServlet");
        try {
            // getSession creates a session when the request has none; the servlet context fetched
            // next is not kept.
            HttpSession session = request.getSession();
            session.getServletContext();
            String confirm = request.getParameter("confirm");
            System.out.println("confirm value :"+confirm);
            // With no parameter nothing changes. Any other value, not just true or false, is
            // stored verbatim.
            if(confirm!=null)
            {
                System.out.println("Before updating the SEND_ERROR_NOTIFICATION parameter ....");
                SyMUtil.updateSyMParameter("SEND_ERROR_NOTIFICATION",confirm);
                System.out.println("Updated the SEND_ERROR_NOTIFICATION parameter ....");
                // The comparison is case-sensitive: "False" is stored as the setting but leaves
                // SHOW_NOTIFICATION_MESSAGE unchanged.
                if(confirm.equals("false")){
                    SyMUtil.updateSyMParameter("SHOW_NOTIFICATION_MESSAGE","false");
                }

            }
        } catch (Exception ex) {
            System.out.println("Caught exception while hiding help card popup."+ex);
            ex.printStackTrace();
        }
    }
}
