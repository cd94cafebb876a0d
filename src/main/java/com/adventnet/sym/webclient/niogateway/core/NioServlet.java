/*
 * Declares an HTTP servlet type that adds no behavior of its own.
 */
package com.adventnet.sym.webclient.niogateway.core;

import javax.servlet.http.HttpServlet;

public class NioServlet extends HttpServlet {
}
