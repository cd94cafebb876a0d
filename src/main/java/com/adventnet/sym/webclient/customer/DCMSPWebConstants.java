/*
 * Holds the fixed client ID used when reading the customer cookie.
 */
package com.adventnet.sym.webclient.customer;

public interface DCMSPWebConstants {
	
    int SOM_CLIENT_ID = 901;
}
