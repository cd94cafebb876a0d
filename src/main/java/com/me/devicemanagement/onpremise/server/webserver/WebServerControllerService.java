package com.me.devicemanagement.onpremise.server.webserver;

/** tmp */
public abstract class WebServerControllerService
{
}
