/*
 * Holds string keys for the patch home page and the GRAPH, HTML and CC card kinds.
 */
package com.adventnet.sym.server.patch.util;

public class PatchGraphConstants {

    public static final String PATCH_HOME = "patch-home";

    public static final String CARD_GRAPH = "GRAPH";
    public static final String CARD_HTML = "HTML";
    public static final String CARD_CC = "CC";

    
}
