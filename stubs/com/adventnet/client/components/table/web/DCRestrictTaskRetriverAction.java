// Stand-in for the platform client framework's task-restricting table retriever (com.adventnet.client.components.table.web).
package com.adventnet.client.components.table.web;

/**
 * The table retriever of the console's task and configuration views, whose subclasses restrict the
 * rows to the tasks the user may see in their {@code setCriteria}.
 */
public class DCRestrictTaskRetriverAction extends DCTableRetrieverAction {
}
