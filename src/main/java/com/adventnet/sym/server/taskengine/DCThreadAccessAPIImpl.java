/*
 * Declares an empty public class with no fields or methods.
 */
package com.adventnet.sym.server.taskengine;

public class DCThreadAccessAPIImpl {
}
