/*
 * Declares an HttpServlet subclass that overrides nothing and adds no members.
 */
package com.adventnet.sym.webclient.chat;

import javax.servlet.http.HttpServlet;

public class ChatServlet extends HttpServlet {
}
