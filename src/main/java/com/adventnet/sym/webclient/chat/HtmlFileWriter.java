/*
 * Appends chat history as HTML to a file. initialize creates the directory if needed, opens the
 * file in append mode and writes an HTML head only when the file holds at most 10 bytes. append
 * writes each piece of text through a buffered writer and keeps a copy in memory, and close
 * flushes and releases the file. initialize must succeed before append or setFooter, since both
 * write through the writer it opens.
 */
package com.adventnet.sym.webclient.chat;

import com.adventnet.sym.server.fileaccess.ApiFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HtmlFileWriter {

    private FileOutputStream fOut = null;
    private BufferedWriter bufOut;
    private FileWriter fStream = null;
    private String strFileName = null;
    private String strDirectory = null;
    /**
     * Holds only text appended since the last initialize and is returned by getMessageContent;
     * null until the first append.
     */
    private StringBuffer htmlContent = null;
    private static Logger logger = Logger.getLogger("ChatGatewayLogger");

    /**
     * Closing the buffered writer flushes pending text to the file; IOExceptions are ignored so
     * close can run from finally blocks.
     */
    public void close() {
        try {
            if (bufOut != null) {
                bufOut.close();
                bufOut = null;
            }
            if (fStream != null) {
                fStream.close();
                fStream = null;
            }
        } catch (IOException ex) {
        }
    }

    /**
     * strDir is joined to strFName with no separator, so it must end with one: "hist/" + "42.html"
     * gives "hist/42.html". Returns false for null arguments or any exception, and otherwise true,
     * including when setHeader skips the header because the file already has content.
     */
    public boolean initialize(String strDir, String strFName) {
        boolean success = false;
        try {
            logger.log(Level.FINE, "[HtmlFileWriter::Initialize] : "+strDir + strFName);
            if ((strDir == null) || (strFName == null)) {
                return false;
            }
            if (htmlContent != null) {
                htmlContent.delete(0, htmlContent.length());
                htmlContent = null;
            }
            strDirectory = strDir;
            strFileName = strDirectory + strFName;
            ApiFactory.getFileAccessAPI().createDirectory(strDirectory);

            // Append mode keeps earlier history already in the file.
            fStream = new FileWriter(strFileName, true);
            if (fStream == null) {
                logger.log(Level.SEVERE, "[HtmlFileWriter::Initialize] : fileCreation Failed");
                return false;
            }
            logger.log(Level.FINE, "[HtmlFileWriter::Initialize] : strFileName SuccessfullyCreated" + strFileName);
            bufOut = new BufferedWriter(fStream);
            if (bufOut == null) {
                return false;
            }
            logger.log(Level.FINE, "[HtmlFileWriter::Initialize] : SucessFully Created");
            success = setHeader("");
            logger.log(Level.FINE, "[HtmlFileWriter::Initialize] : END");

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "[HtmlFileWriter::Initialize] : Exception" + ex);
            return false;
        }
        return true;
    }

    public boolean setHeader(String headContent) {
        // initialize has already created the file; because writes are buffered, its length
        // reflects only what earlier writers flushed to disk.
        File sampleFile = new File(strFileName);
        try {
            // header is only written to a new or nearly empty file
            if (sampleFile.length() > 10) {
                return false;
            }

            // The headContent argument is replaced by this fixed head.
            headContent = "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
                    + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
                    + "<title>Untitled Document</title>"
                    + "<style type=\"text/css\">"
                    + "body {"
                    + "margin-left: 0px;"
                    + "\tmargin-top: 0px;"
                    + "margin-right: 0px;"
                    + "margin-bottom: 0px;"
                    + "}"
                    + "</style>"
                    + "</head>"
                    + "<body onload=\"window.scrollTo(0, document.body.scrollHeight);\">";
            bufOut.write(headContent);
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[HtmlFileWriter::setHeader] : Exception" + e);
            return false;
        }
        return true;
    }

    /**
     * Both copies get the same text; an exception, such as the NullPointerException from calling
     * this before initialize, is logged and gives false.
     */
    public boolean append(String msgContent) {
        try {
            if (htmlContent == null) {
                htmlContent = new StringBuffer();
            }
            htmlContent.append(msgContent);
            bufOut.write(msgContent);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "[HtmlFileWriter::Append] : Exception" + e);
            return false;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[HtmlFileWriter::Append] : Exception" + e);
            return false;
        }
        return true;
    }

    /**
     * The argument is not used; returns false when no writer is open.
     */
    public boolean setFooter(String headContent) {
        try {
            if (bufOut == null) {
                return false;
            }
            bufOut.write("\n</body>\n");
            bufOut.write("\n</head>\n");
            bufOut.write("\n</html>\n");
        } catch (IOException e) {
            logger.log(Level.SEVERE, "[HtmlFileWriter::setFooter] : Exception" + e);
            return false;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[HtmlFileWriter::setFooter] : Exception" + e);
            return false;
        }
        return true;
    }

    public StringBuffer getMessageContent() {
        return htmlContent;
    }
}
