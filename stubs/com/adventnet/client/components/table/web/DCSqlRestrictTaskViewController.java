// Stand-in for the platform client framework's task-restricting SQL view controller (com.adventnet.client.components.table.web).
package com.adventnet.client.components.table.web;

/**
 * The SQL view controller of the console's task views, whose subclasses restrict the rows to the
 * tasks the user may see through the variables they fill.
 */
public class DCSqlRestrictTaskViewController extends DCSqlViewController {
}
