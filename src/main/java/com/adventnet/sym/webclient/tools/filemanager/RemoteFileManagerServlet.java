/*
 * Streams a file from a file manager session to the browser as a download. The session found by
 * the sessionID parameter supplies the file size and name, which set the Content-Length and
 * Content-Disposition headers. The body is then read chunk by chunk from the session's byte queue,
 * which other code fills. The number of chunks expected is the size divided by 512000, rounded up.
 * On any exception the session is marked as completed, its queue is cleared and endFileTransfer is
 * called.
 */
package com.adventnet.sym.webclient.tools.filemanager;

import com.adventnet.sym.server.toolsgateway.filemanager.FMSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteFileManagerServlet extends HttpServlet {

	Logger logger = Logger.getLogger("RemFileManagerGatewayLogger");

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		logger.log(Level.INFO, "################### RemoteFileManagerServlet doGet Starts ###################");
		logger.log(Level.INFO, "RemoteFileManagerServlet: Received request WebClient : {0}",
				request.getRemoteHost());

		FMSession fmSession = null;
		try {
			// MAX_WAIT counts empty 2-second polls in a row. Because waitItr may reach 30 and
			// still loop, up to 31 empty polls (about a minute) are allowed before giving up.
			final Integer MAX_WAIT = 30;

			Integer waitItr = 0;
			Long nDataLength = 0L;
			String fileName = null;

			String sessionID = request.getParameter("sessionID");

			fmSession = (FMSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.FILE_MANAGER,
					sessionID);
			// With no session, the headers still go out with length 0 and the file name "null",
			// and the body stays empty.
			if (fmSession != null) {
				nDataLength = fmSession.getFileSize();
				fileName = fmSession.getFileName();
				// URL-encoding keeps quotes and non-ASCII characters out of the header value;
				// spaces become '+'.
				fileName = URLEncoder.encode(fileName,"UTF-8");
			}

			response.setContentType("application/octet-stream");
			response.setContentType("application/force-download");
			response.addHeader("Content-Length", Long.toString(nDataLength));
			response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

			// For example, 1,200,000 bytes / 512000 = 2.34, which rounds up to 3 chunks. A 0-byte
			// file gives 0, so no chunk is read.
			Double totalQueueSize = Math.ceil(nDataLength / 512000.0);
			logger.log(Level.INFO, "TOTAL QUEUE SIZE WILL BE - {0}", totalQueueSize);

			Long totalChunks = totalQueueSize.longValue();
			// The counter starts at 1 and grows by one per chunk written, so reading stops once it
			// passes totalChunks, that is, after exactly totalChunks chunks.
			Long chunksAlreadyTaken = 1L;

			try (OutputStream out = response.getOutputStream();) {

				logger.log(Level.INFO, "RemoteFileManagerServlet: File Name - {0}", fileName);

				if (fmSession != null) {

					LinkedBlockingQueue<byte[]> byteArrayQueue = fmSession.getByteArrayQueue();

					// The loop ends when the session reports the transfer completed, when the idle
					// limit is reached, or when every expected chunk has been written.
					while (!fmSession.isFileTransferCompleted() && waitItr <= MAX_WAIT
							&& chunksAlreadyTaken <= totalChunks) {
						// First Remove the left out content in queue then wait
						// for the next content from gateway
						byte[] buffer = byteArrayQueue.poll(2, TimeUnit.SECONDS);
						if (buffer == null) {
							waitItr++;
						} else {
							// Receiving a chunk resets the count, so the limit measures only idle
							// time between chunks, not the length of the whole download.
							waitItr = 0;
							int length = buffer.length;
							chunksAlreadyTaken++;
							logger.log(Level.FINE, "RemoteFileManagerServlet: REMOVED BYTE SIZE - {0} QUEUE SIZE - {1}", new Object[] { length ,fmSession.getByteArrayQueue().size()});
							out.write(buffer, 0, length);
							if (chunksAlreadyTaken > totalChunks) {
								logger.log(Level.FINE, "RemoteFileManagerServlet:  Discontinue loop as all chunks read in FT Completed");
								break;
							}
						}
					}
					logger.log(Level.INFO, "File Transfer Status Changed and Hence check for Queue Size");
					// Drain whatever is still left in the queue after the transfer ended
					while (byteArrayQueue.size() > 0 && chunksAlreadyTaken <= totalChunks) {
						byte[] buffer = byteArrayQueue.take();
						if (buffer == null) {
							continue;
						}
						int length = buffer.length;
						chunksAlreadyTaken++;
						logger.log(Level.FINE, "RemoteFileManagerServlet: FT COMPLETED REMOVED BYTE SIZE - {0} QUEUE SIZE - {1}", new Object[] { length ,fmSession.getByteArrayQueue().size()});
						out.write(buffer, 0, length);
						if (chunksAlreadyTaken > totalChunks) {
							logger.log(Level.FINE, "RemoteFileManagerServlet: Discontinue loop as all chunks read in FT Completed");
							break;
						}
					}
					
					out.close();
					logger.log(Level.INFO, "RemoteFileManagerServlet:  -> Byte Array Size Left - {0}",
							byteArrayQueue.size());
				}
			}
			logger.log(Level.INFO, "RemoteFileManagerServlet: File Download Completed");

			logger.log(Level.INFO, "#################### RemoteFileManagerServlet doGet Ended ###################");
		} catch (Exception ex) {
			// Marking the session completed and clearing its queue ends the transfer on the
			// session side when the download fails.
			if(fmSession!=null) {
				logger.log(Level.WARNING, "Exception Occured - Setting End File Transfer");
				fmSession.setFileTransferCompleted(true);
				LinkedBlockingQueue<byte[]> byteArrayQueue = fmSession.getByteArrayQueue();
				byteArrayQueue.clear();
				fmSession.endFileTransfer();
			}
			logger.log(Level.WARNING, "RemoteFileManagerServlet (GET) -> Exception occured : {0}", ex);
		}
	}
}
