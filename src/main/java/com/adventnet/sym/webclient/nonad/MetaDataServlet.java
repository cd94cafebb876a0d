/*
 * Reads the POST body as text, splits it on semicolons and passes the first two fields to
 * SendXMLFile. GET calls the same method with two empty strings. SendXMLFile sets the response
 * content length to 5000 and does nothing else with its arguments.
 */
package com.adventnet.sym.webclient.nonad;

import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MetaDataServlet extends HttpServlet {

    public MetaDataServlet() {
    }
    
    public void SendXMLFile(HttpServletRequest servReq, HttpServletResponse servResp, String computerName, String nameSpaceName) throws ServletException, IOException 
    
    {
          servResp.setContentLength(5000);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
    	byte[] data = null;
        int length = 1;
        Reader r = null;
        SYMClientUtil clientUtil = new SYMClientUtil();
        // The null r passed in is replaced by the reader returned from SYMClientUtil, so r must be
        // taken from the return value.
        r = clientUtil.getProperEncodedReader(req, r);
        int read = 0;
        char[] chBuf = new char[500];
        StringBuilder strBuilder = new StringBuilder();
        // Drains the whole body in 500-char chunks, appending only the count returned by each
        // read; read returns -1 at end of stream.
        while ((read = r.read(chBuf)) > -1) {
            strBuilder.append(chBuf,0,read);
        }
        String s = strBuilder.toString();
        // The body needs two non-empty fields: "a;b" gives [a, b], but "a" or "a;" gives one
        // element (split drops trailing empty strings), so result[1] throws
        // ArrayIndexOutOfBoundsException; fields after the second are ignored.
        String[] result = s.split(";");
        System.out.println("Result 1 -> "+result[0]);
        System.out.println("Result 2 -> "+result[1]);
        
        System.out.println("DBG:: Data read from client -> "+strBuilder.toString());
        SendXMLFile(req, res, result[0],result[1]);
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException {

        SendXMLFile(req, res,"","");
    }
}
