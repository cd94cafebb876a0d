package com.adventnet.sym.server.filter;

/**
 * Where a filter component parameter is used (FilterComponentParams USAGE_PATTERN).
 */
public class FilterConstants
{
    /**
     * These are the values USAGE_PATTERN holds, so they are compared as stored numbers and should
     * not be renumbered.
     */
    public static final Integer FILTER_COMP_PARAMS_SERVER_SIDE_USE = 1;
    public static final Integer FILTER_COMP_PARAMS_BOTH_SIDE_USE = 2;
}
