/*
 * Reuses the framework's MSP summary transformer unchanged under this package.
 */
package com.adventnet.sym.webclient.common.transformer;

public class MSPSummaryTransformer extends com.me.devicemanagement.framework.webclient.customer.MSPSummaryTransformer {       

}
