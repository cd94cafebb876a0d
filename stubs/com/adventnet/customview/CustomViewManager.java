// Stand-in for the platform's table view manager contract (com.adventnet.customview.CustomViewManager).
package com.adventnet.customview;

/**
 * Answers the data of a view request.
 */
public interface CustomViewManager {

    ViewData getData(CustomViewRequest request) throws CustomViewException;
}
