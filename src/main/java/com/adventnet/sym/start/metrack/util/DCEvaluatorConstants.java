package com.adventnet.sym.start.metrack.util;

/**
 * Constants shared by the trial evaluation tracking of the edition (none are read yet).
 */
public interface DCEvaluatorConstants
{
}
