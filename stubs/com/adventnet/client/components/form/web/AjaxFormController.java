// Stand-in for the platform client framework's form view controller (com.adventnet.client.components.form.web).
package com.adventnet.client.components.form.web;

import com.adventnet.client.view.web.ViewContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The controller of a form view loaded by an ajax request: subclasses put what the form shows into
 * the request before it is rendered, and may pick the URL it is rendered with.
 */
public class AjaxFormController {

    /** Called before the form is rendered; answers the URL to render it with. */
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response,
            String viewUrl) throws Exception {
        return viewUrl;
    }

    /** Called after the form has been rendered. */
    public void processPostRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    }
}
