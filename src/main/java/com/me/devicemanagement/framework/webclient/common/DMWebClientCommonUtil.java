package com.me.devicemanagement.framework.webclient.common;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Common web-client helpers: the web application's folder, and the next run time of the
 * scheduled task a table row shows.
 */
public class DMWebClientCommonUtil {

    private static final String NEXT_EXEC_TIMES = "NEXT_EXEC_TIMES";

    /** The web application's folder on disk, ending with a separator. */
    public static String getWebappsContextPath(HttpServletRequest request) {
        String path = request.getServletContext().getRealPath("/");
        // getRealPath gives null when the application is not on disk as a folder. In that case
        // server.home/webapps/ROOT is used.
        if (path == null) {
            path = System.getProperty("server.home", ".") + File.separator + "webapps" + File.separator + "ROOT";
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** Prepares the view for rendering next run times: each task's time is read once per rendering. */
    public void setNextExecTimeinViewContext(ViewContext viewCtx) {
        // Call this before rendering. Without it, getNextExecTime asks the scheduler again for
        // every cell.
        viewCtx.setTransientState(NEXT_EXEC_TIMES, new HashMap<Long, String>());
    }

    /** The next run time of the row's task (TaskDetails.TASK_ID) as shown text; "--" when not scheduled. */
    public String getNextExecTime(TransformerContext tableContext) throws Exception {
        Long taskID = (Long) tableContext.getAssociatedPropertyValue("TaskDetails.TASK_ID");
        if (taskID == null) {
            return "--";
        }
        Map<Long, String> cache = (Map<Long, String>) tableContext.getViewContext().getTransientState(NEXT_EXEC_TIMES);
        String text = cache == null ? null : cache.get(taskID);
        if (text == null) {
            Long next = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskID);
            // A null or non-positive time shows "--". That text is cached too, so an unscheduled
            // task is asked only once per rendering.
            text = next == null || next <= 0 ? "--" : SYMClientUtil.getTimeString(next);
            if (cache != null) {
                cache.put(taskID, text);
            }
        }
        return text;
    }
}
