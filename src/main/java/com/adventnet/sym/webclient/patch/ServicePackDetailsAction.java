/*
 * Dispatch action with no handler methods of its own.
 */
package com.adventnet.sym.webclient.patch;

import org.apache.struts.actions.DispatchAction;

public class ServicePackDetailsAction  extends DispatchAction
{
}
