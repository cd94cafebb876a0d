// Stand-in for the platform's table view failure (com.adventnet.customview.CustomViewException).
package com.adventnet.customview;

/**
 * A table view's data could not be read.
 */
public class CustomViewException extends Exception {

    public CustomViewException(String message, Throwable cause) {
        super(message, cause);
    }
}
