/*
 * Makes the shared on-premise SSL certificate utility available from this package, unchanged.
 */
package com.me.dconpremise.server.util;

public class SSLCertificateUtil extends com.me.devicemanagement.onpremise.server.certificate.SSLCertificateUtil {
	

}
