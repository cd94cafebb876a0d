package com.me.devicemanagement.onpremise.server.certificate;

/**
 * The web server's certificate details, under the on-premise name: the framework's reading of
 * conf/server.crt and its chain.
 */
public class SSLCertificateUtil extends com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil
{
}
