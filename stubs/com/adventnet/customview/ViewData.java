// Stand-in for the platform's table view answer (com.adventnet.customview.ViewData).
package com.adventnet.customview;

/**
 * What a view manager answers: the model holding the view's rows.
 */
public class ViewData {

    private final Object model;

    public ViewData(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model;
    }
}
