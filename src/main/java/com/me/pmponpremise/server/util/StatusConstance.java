/*
 * Integer status codes: 0 is success, 1 a generic error, and 2 to 8 name specific argument,
 * certificate, port, web-server and log-parsing failures.
 */
package com.me.pmponpremise.server.util;

class StatusConstance {

    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int INVALID_ARGUMENTS = 2;
    public static final int ERR_GENERATING_ROOT_CERTIFICATE = 3;
    public static final int NON_INTEGER_PORT = 4;
    public static final int ERR_UPDATING_WEBSERVER = 5;
    public static final int ERR_UPDATE_WEBSERVER_PORTS = 6;
    public static final int ERR_REFRESH_WEBSERVER_SETTINGS = 7;
    public static final int ERROR_WHILE_PARSING_APACHE_LOG = 8;

}
