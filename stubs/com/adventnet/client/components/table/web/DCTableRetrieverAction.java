// Stand-in for the platform client framework's table retriever of the device-management console (com.adventnet.client.components.table.web).
package com.adventnet.client.components.table.web;

/** The table retriever the console's query views extend; it retrieves as {@link TableRetrieverAction} does. */
public class DCTableRetrieverAction extends TableRetrieverAction {
}
