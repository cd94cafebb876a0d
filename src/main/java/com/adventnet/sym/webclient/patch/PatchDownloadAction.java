/*
 * Starts a patch download task and prepares the status page that follows it. Patch ids come either
 * from the missing patches not yet downloaded, main and dependency lists together, or from the
 * patchStr parameter, and scheduleNow submits them through DCTaskExecutor as operation type 3. A
 * MessageBoard listener is registered under the returned task id and stored on the request for the
 * status page. The pre- and post-dependency patches of the selection are then submitted as a
 * second task with the same settings, without a listener of their own.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.message.ServerMessageListener;
import com.adventnet.sym.server.message.ServerMessageListenerImpl;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PatchDownloadAction extends Action {

	private Logger logger = Logger.getLogger(PatchDownloadAction.class.getName());

	/**
	 * Always forwards to "downloadtaskstatus", also when an exception was thrown and printed part
	 * way through.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String downloadAgain = "false";
		ArrayList patchList = new ArrayList();
		String opType = null;
		try {
			String isUpdateDownloadedPatches = request.getParameter("isUpdateDownloadedPatches");

			if (isUpdateDownloadedPatches != null && isUpdateDownloadedPatches.equalsIgnoreCase("true")) {
				EPMPatchUtil patchUtil = EPMPatchUtil.getInstance();
				DataObject dataObject = patchUtil.getNotDownloadedMissingPatchDO();
				DataObject depDataObject = patchUtil.getNotDownloadedDepMissingPatchDO();
				Iterator iterate;
				Row locationRow;
				Long actualPatch;
				// A patch with several PMPatchLocation rows across both data objects is added
				// once, so patchList holds each id once in first-seen order.
				if (dataObject != null) {
					iterate = dataObject.getRows("PMPatchLocation");
					while (iterate.hasNext()) {
						locationRow = (Row) iterate.next();
						actualPatch = (Long) locationRow.get("PATCHID");
						if (!patchList.contains(actualPatch)) {
							patchList.add(actualPatch);
						}
					}
				}
				if(depDataObject!= null) {
					iterate = depDataObject.getRows("PMPatchLocation");
					while (iterate.hasNext()) {
						locationRow = (Row) iterate.next();
						actualPatch = (Long) locationRow.get("PATCHID");
						if (!patchList.contains(actualPatch)) {
							patchList.add(actualPatch);
						}
					}	
				}
			} else {
				String patchStr = request.getParameter("patchStr");
				String isRedownload = request.getParameter("isRedownload");
				// downloadAgain becomes "true" only for isRedownload=true, in any letter case, and
				// is passed to both tasks.
				if (isRedownload != null && isRedownload.equalsIgnoreCase("true")) {
					downloadAgain = "true";
				}

				patchList = convertAsLongList(patchStr, ",");
			}
			// Operation type 3 is used for the task properties and again, as taskType, for the
			// status page.
			opType = Integer.toString(3);
			Long taskId = null;
			taskId = scheduleNow(patchList, opType, downloadAgain, null, request);
			MessageBoard messageBoard = MessageBoard.getInstance();
			ServerMessageListener listener = new ServerMessageListenerImpl(taskId);
			messageBoard.registerListener(taskId, listener);
			request.setAttribute("messageListener", listener);

			request.setAttribute("taskId", taskId);
			request.setAttribute("taskType", String.valueOf(3));
			request.setAttribute("title_substr", I18N.getMsg("dc.patch.dloadwindow.Downloading_Patch"));
			request.setAttribute("categoryType", I18N.getMsg("dc.patch.dloadwindow.Patch_DownloadStatus"));
			request.setAttribute("categoryHeading", I18N.getMsg("dc.patch.dloadwindow.Overall_DownloadProgress"));
			SchedulerUtil scheduleUtil = new SchedulerUtil();
			Properties prop = scheduleUtil.executionTime("AutoPatchScanScheduler");
			request.setAttribute("schedulerDetails", prop);
			
			ArrayList preDepPatchesList = new ArrayList();
			ArrayList postDepPatchesList = new ArrayList();
			
			// Each dependency lookup gets its own shallow copy, leaving patchList itself as
			// submitted.
			ArrayList patchList1 = (ArrayList) patchList.clone();
			ArrayList patchList2 = (ArrayList) patchList.clone();
			
			ArrayList depPatchesList = null;
			
			
			preDepPatchesList = EPMPatchUtil.getInstance().getPreDependencyPatchesList(patchList1);
			
			postDepPatchesList = EPMPatchUtil.getInstance().getPostDependencyPatchesList(patchList2);
			
			// Pre-dependencies come first and post-dependencies are appended, or used alone when
			// there are none; the second task is scheduled only if either list is non-empty, and
			// its task id is not kept.
			if(!preDepPatchesList.isEmpty()) {
				depPatchesList = preDepPatchesList;
			}
			if(!postDepPatchesList.isEmpty()) {
				if(depPatchesList == null) {
					depPatchesList = postDepPatchesList;
				}else {
					depPatchesList.addAll(postDepPatchesList);
				}
			}
			
			if(depPatchesList!= null) {
				scheduleNow(depPatchesList, opType, downloadAgain, null, request);
			}
			
			
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return mapping.findForward("downloadtaskstatus");

	}

	/**
	 * Builds the task properties and runs the task at once, returning its id, or null if
	 * executeNow throws. dloadhistoryId and dloadtaskId are added together when dloadhistoryId is
	 * present, so dloadtaskId must then parse as a number or Long.valueOf throws. A failure to get
	 * the login name is logged and the task runs without userName.
	 */
	public Long scheduleNow(ArrayList patchList, String opType, String downloadAgain, String email,
			HttpServletRequest request) {
		// Prepare the task properties
		Properties prop = new Properties();
		prop.put("operationType", opType);
		prop.put("downloadAgain", downloadAgain);
		prop.put("patches", patchList);
		String dloadhistory = request.getParameter("dloadhistoryId");
		if (dloadhistory != null && !dloadhistory.equals("")) {
			prop.put("dloadhistoryId", Long.valueOf(dloadhistory));
			String dloadTask = request.getParameter("dloadtaskId");
			prop.put("dloadtaskId", Long.valueOf(dloadTask));
		}
		
		if (email != null) {
			prop.put("email", email);
		}
		
		String userName;
		try {
			userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			prop.put("userName", userName);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in getting login name : ", ex);
		}
		
		DCTaskExecutor scheduler = new DCTaskExecutor();
		try {
			 Long taskId = scheduler.executeNow(prop);

			return taskId;
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception : ", ex);
			return null;
		}
	}

	// Tokens may carry a language suffix after '_'; only the leading patch id is kept
	private ArrayList convertAsLongList(String str, String delim) {
		// For example "12_a,12_b,15" gives [12, 15]; a token whose part before '_' is not a number
		// throws NumberFormatException.
		StringTokenizer stt = new StringTokenizer(str, delim);
		ArrayList list = new ArrayList();
		while (stt.hasMoreTokens()) {

			String temp = stt.nextToken();
			String[] splitPatchWithlang = temp.split("_");

			Long actualPatch = Long.parseLong(splitPatchWithlang[0]);
			if (!list.contains(actualPatch)) {
				list.add(actualPatch);
			}
		}
		return list;
	}

}
