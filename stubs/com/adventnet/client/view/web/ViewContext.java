// Stand-in for the platform client framework's per-request view context (com.adventnet.client.view.web).
package com.adventnet.client.view.web;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A view as one request sees it: its name, the request, its model (configuration and fetched rows),
 * state parameters that outlive the request in the session (paging and sorting requests of the same
 * view find them again), transient state for this rendering only, and the render type.
 */
public class ViewContext {

    private final String uniqueId;
    private final HttpServletRequest request;
    private final ViewModel model;
    private final Map<String, Object> state;
    private final Map<String, Object> transientState = new HashMap<>();
    private int renderType;

    private ViewContext(String uniqueId, HttpServletRequest request) {
        this.uniqueId = uniqueId;
        this.request = request;
        this.model = new ViewModel(uniqueId);
        HttpSession session = request == null ? null : request.getSession(false);
        Map<String, Object> saved = null;
        if (session != null) {
            saved = (Map<String, Object>) session.getAttribute("VIEW_STATE_" + uniqueId);
            if (saved == null) {
                saved = new HashMap<>();
                session.setAttribute("VIEW_STATE_" + uniqueId, saved);
            }
        }
        this.state = saved == null ? new HashMap<>() : saved;
    }

    /**
     * The context of the named view for this request: the same one each time the request asks, so
     * what a caller sets on it (render type, transient state) reaches the code that renders it.
     */
    public static ViewContext getViewContext(Object viewName, HttpServletRequest request) {
        String name = String.valueOf(viewName);
        if (request == null) {
            return new ViewContext(name, null);
        }
        Map<String, ViewContext> contexts = (Map<String, ViewContext>) request.getAttribute("VIEW_CONTEXTS");
        if (contexts == null) {
            contexts = new HashMap<>();
            request.setAttribute("VIEW_CONTEXTS", contexts);
        }
        return contexts.computeIfAbsent(name, n -> new ViewContext(n, request));
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /** The id that page elements of this view are named by. */
    public String getReferenceId() {
        return uniqueId;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public ViewModel getModel() {
        return model;
    }

    public Object getStateParameter(String key) {
        return state.get(key);
    }

    public void setStateParameter(String key, Object value) {
        state.put(key, value);
    }

    public Object getTransientState(String key) {
        return transientState.get(key);
    }

    public void setTransientState(String key, Object value) {
        transientState.put(key, value);
    }

    /** How the view is rendered: 0 on the page; exporters set 5 for CSV and 6 for a spreadsheet. */
    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    @Override
    public String toString() {
        return uniqueId;
    }
}
