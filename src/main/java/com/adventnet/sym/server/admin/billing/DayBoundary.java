/*
 * Selects the day boundary passed to billing date calculations.
 */
package com.adventnet.sym.server.admin.billing;

public enum DayBoundary {
    START, END, ACTUAL
}
