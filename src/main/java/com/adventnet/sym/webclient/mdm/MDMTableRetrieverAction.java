package com.adventnet.sym.webclient.mdm;

/** TODO */
public class MDMTableRetrieverAction extends com.adventnet.client.components.table.web.DCTableRetrieverAction {
}
