/*
 * Starts an immediate package-update task from the web client and forwards to a status page that
 * follows its progress. execute creates a task record and registers a message listener under the
 * new task ID. It then runs the task, or, if a sync update is already running, posts a notice to
 * the message board and drops the listener. sendMsg and sendToMessageBoard build the property set
 * that MessageUtil publishes for a task.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.message.MessageUtil;
import com.adventnet.sym.server.message.ServerMessageListener;
import com.adventnet.sym.server.message.ServerMessageListenerImpl;
import com.adventnet.sym.server.swpackage.PackageTaskExecutor;
import com.adventnet.sym.server.swpackage.SoftwareCRSSyncTask;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePackagesNowAction extends Action {

    private Logger logger;

    public UpdatePackagesNowAction() {
        this.logger = Logger.getLogger(UpdatePackagesNowAction.class.getName());
    }

    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        Long taskID = null;
        Long resourceID = null;
        ServerMessageListener listener = null;
        try {
            final String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            final MessageBoard messageBoard = MessageBoard.getInstance();
            Properties properties = new Properties();
            // Operation type 2000 is the same code later exposed as the taskType request
            // attribute, so the task record and status page agree.
            properties.put("operationType", new Integer(2000));
            properties.put("userName", userName);
            final DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
            final Row taskRow = taskDetailsDO.getRow("TaskDetails");
            // The task ID generated by createTaskDetailsDO keys the listener, the executor call
            // and the request attributes.
            taskID = (Long) taskRow.get("TASK_ID");
            properties.put("taskId", taskID);
            listener = new ServerMessageListenerImpl(taskID);
            // Registered before execution starts, so the listener is in place for any message the
            // task posts.
            messageBoard.registerListener(taskID, listener);
            properties.put("CALL_LISTENER", "ON");
            if (!SoftwareCRSSyncTask.isUpdateRunning()) {
                PackageTaskExecutor.executeTaskNow(taskID);    
            } else {
                sendMsg(taskID, I18N.getMsg("dc.sd.crssync.update_running", new Object[0]));
                messageBoard.removeListener(taskID);
            }
            // These attributes are set in both branches, so the status page gets the listener and
            // task ID even when nothing was executed.
            request.setAttribute("messageListener", listener);
            request.setAttribute("taskId", taskID);
            request.setAttribute("taskType", String.valueOf(2000));
            request.setAttribute("title_substr", I18N.getMsg("dc.sd.sync.updating_packages", new Object[0]));
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Failue while updating Database due to " + e.getMessage());
        }
        return mapping.findForward("updateDBstatus");
    }

    /**
     * Wraps the text in bold blue markup and publishes it with the progress bar hidden and type
     * Windows.
     */
    public void sendMsg(final Long taskID, String msg) {
        msg = "<b style='color:blue;'>" + msg + "</b>";
        this.sendToMessageBoard(taskID, "hide", "Windows", msg);
    }

    /**
     * Every message from this class is tagged taskType UpdateDB; the Long task ID is unboxed, so
     * taskId must not be null.
     */
    private void sendToMessageBoard(final Long taskId, final String pBarStatus, final String type, final String remarks) {
        final MessageUtil messageutil = new MessageUtil();
        final Properties prop = new Properties();
        prop.put("taskType", "UpdateDB");
        prop.put("pBarStatus", pBarStatus);
        prop.put("type", type);
        prop.put("message", remarks);
        messageutil.sendToMessageBoard((long)taskId, prop);
    }
}
