/*
 * Receives a remote shutdown task result from an agent and records it through RemoteShutdownUtil.
 * doPost reads the whole body, URL-decodes it as UTF-8, and parses a JSON object for ResourceId,
 * Status, TaskID and PostponeMinutes. Any non-empty object is passed on to setShutdownStatus.
 * Every failure is logged and swallowed, so the agent receives an empty response whatever the
 * outcome.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.sym.server.tools.RemoteShutdownUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * This servlet is used to receive the Shutdown status from Agent
 *
 */
public class RemoteShutdownServlet extends HttpServlet
{

    Logger logger = Logger.getLogger("RemoteShutdownLogger");

    /**
     * A malformed % sequence in the body makes URLDecoder throw IllegalArgumentException; it is
     * caught and logged here like any other failure.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {

        logger.log(Level.INFO, "################### RemoteShutdownServlet(Agent-Data POST) Starts ###################");
        logger.log(Level.INFO, "-> Received request from Agent : {0}", request.getRemoteHost());

        try
        {
            String strData = readRequest(request);
            logger.log(Level.FINE, " -> Encoded Agent Data Received - {0}", strData);
            String decodedString = URLDecoder.decode(strData, "UTF-8");
            logger.log(Level.INFO, " -> Decoded Agent Data Received - {0}", decodedString);
            parseDecodedString(decodedString);
            logger.log(Level.INFO, "#################### RemoteShutdownServlet(Agent-Data POST) Ends ###################");
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "RemoteShutdownServlet(POST) -> Exception occured : {0}" , ex);
        }
    }

    /**
     * Reads the body in 500-character chunks through SYMClientUtil's encoding-aware reader until
     * read returns -1. The reader is closed in finally, and an IOException is logged and rethrown.
     */
    private String readRequest(HttpServletRequest request) throws IOException, Exception
    {
        Reader reader = null;
        try
        {
            int read = 0;
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            try
            {
                SYMClientUtil symclientUtil = new SYMClientUtil();
                reader = symclientUtil.getProperEncodedReader(request, reader);
                while ((read = reader.read(chBuf)) > -1)
                {
                    strBuilder.append(chBuf, 0, read);
                }

            }
            catch (IOException ex)
            {
                logger.log(Level.WARNING, "RemoteShutdownServlet::readRequest -> IOException occured while reading request : {0}", ex);
                throw ex;
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (Exception ex)
                    {
                        logger.log(Level.WARNING, "Exception occured while closing the reader : ", ex);
                    }
                }
            }

            return strBuilder.toString();

        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "RemoteShutdownServlet::readRequest -> Exception occured while reading request : {0}", ex);
            throw ex;
        }
    }

    /**
     * Each field is cast to Long because json-simple yields Long for JSON integers; a quoted value
     * throws ClassCastException, which the catch logs. Status defaults to 0 when absent, and the
     * other fields stay null.
     */
    private void parseDecodedString(String decodedString)
    {

        try
        {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObj = (JSONObject) jsonParser.parse(decodedString);
            Long resourceID = null;
            Long status = 0L;
            Long taskId = null;
            Long postPoneTime = null;
            Set jsonRespKeys = jsonObj.keySet();
            for (Object jsonKey : jsonRespKeys)
            {
                if (jsonKey.equals("ResourceId"))
                {
                    resourceID = (Long) jsonObj.get("ResourceId");
                }
                if (jsonKey.equals("Status"))
                {
                    status = (Long) jsonObj.get("Status");
                }
                if (jsonKey.equals("TaskID"))
                {
                    taskId = (Long) jsonObj.get("TaskID");
                }
                if (jsonKey.equals("PostponeMinutes"))
                {
                    postPoneTime = (Long) jsonObj.get("PostponeMinutes");
                }
            }
            // Only the empty object {} is skipped. Any other object goes on even if some keys are
            // missing, e.g. {"ResourceId":5} passes a null taskId.
            if (!jsonObj.isEmpty())
            {
                updateShutdownStatus(resourceID, status.intValue(), taskId, postPoneTime);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "RemoteShutdownServlet::parseDecodedString -> Exception occured while parseDecodedString : {0}", ex);
        }
    }

    private void updateShutdownStatus(Long resId, Integer status, Long taskId, Long postponeTime)
    {

        boolean updatedStatus;
        // taskId is unboxed for the comparison with 0, so a report without TaskID throws
        // NullPointerException here, and parseDecodedString's catch logs it.
        if (taskId == 0)
        {
            updatedStatus = RemoteShutdownUtil.getInstance().setShutdownStatus(resId, status, taskId, postponeTime);
        }
        else
        {
            updatedStatus = RemoteShutdownUtil.getInstance().setShutdownStatus(resId, status, taskId, postponeTime);
        }
        // Logs whether setShutdownStatus reported a database update; the agent's response does not
        // reflect this result.
        logger.log(Level.INFO,"RemoteShutdownServlet::updateShutdownStatus -> isStatus Updated in DB - {0}" , updatedStatus);

    }

}
