package com.adventnet.sym.webclient.common;

/**
 * ProductUrlLoader class is used to load the URL for the client end.
 */
public class ProductUrlLoader extends com.me.devicemanagement.framework.webclient.common.ProductUrlLoader
{
}
