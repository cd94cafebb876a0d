/*
 * Servlet that reads and saves the browser security integration settings as JSON. GET writes
 * whatever BSPIntegUtil reports as the server details, or an empty body if that call throws. POST
 * parses the request body, hands it to BSPIntegUtil for saving, and on success answers exactly
 * like GET. Otherwise it returns a JSON object with an error message. Both paths set HTTP 200, so
 * failure shows only in the body.
 */
package com.me.dconpremise.integration.browsersecurityplus;

import com.adventnet.i18n.I18N;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BSPIntegServlet extends HttpServlet
{

    private Logger logger = Logger.getLogger("BSPIntegrationLogger");

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Content-Type", "application/json;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");

        PrintWriter pout = response.getWriter();

        String responseBody = "";
        try
        {
            // String.valueOf turns a null result into the text "null" rather than an empty body.
            responseBody = String.valueOf(BSPIntegUtil.getInstance().getBSPServerDetails());
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE,"exception occured while getting the integration details of the bsp server : {0}",e);
        }
        pout.print(responseBody);
        pout.close();
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {

        BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), Charset.forName("UTF-8")));
        String responseContent = "";
        String readContent = null;

        // Reading stops at the first empty line, so anything after a blank line is ignored. Lines
        // are joined with no separator, so a body of "{" and "}" on two lines becomes "{}".
        while ((readContent = reader.readLine()) != null && readContent.length() != 0)
        {
            responseContent += readContent;
        }
        // status starts true, so if the body fails to parse, saving is skipped and the client gets
        // the current details from doGet.
        boolean status = true;
        boolean restartRequired = true;
        JSONObject respJSON = new JSONObject();
        try
        {
            JSONObject jsonObject = new JSONObject(responseContent);
            respJSON = BSPIntegUtil.getInstance().saveBSPServerDetails(jsonObject);
            // A result without the updated_bsp_integ flag counts as a failed save.
            status = respJSON.optBoolean("updated_bsp_integ", false);

        }
        catch (JSONException e)
        {
            logger.log(Level.SEVERE,"exception in the jsonobject : {0}",e);
        }
        if (status)
        {
            doGet(request, response);
        }
        else
        {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setHeader("Content-Type", "application/json;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");

            PrintWriter pout = response.getWriter();

            JSONObject responseBody = new JSONObject();
            try
            {
                // An error object returned by the save is sent back whole, keeping any extra
                // fields it carries.
                if(respJSON.has("error")){
                    responseBody = respJSON;
                }
                else{
                try
                {
                    // If the localized message lookup throws, a fixed English message is used
                    // instead.
                    responseBody.put("error", I18N.getMsg("desktopcentral.admin.browsersecurityplusserver.somthing_went_wrong", new Object[0]));
                }
                catch (Exception e)
                {
                    responseBody.put("error", "unable to save the integration settings");
                }
                }
            }
            catch (JSONException e)
            {
                logger.log(Level.SEVERE,"JSON Exception : {0}",e);
            }
            pout.print(responseBody.toString());
            pout.close();
        }

    }

}
