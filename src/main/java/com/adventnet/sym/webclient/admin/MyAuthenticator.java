/*
 * Hands the stored user name and password to the JVM's network authentication, but only for
 * challenges that come from a proxy.
 */
package com.adventnet.sym.webclient.admin;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers proxy authentication requests with the configured user name and password.
 */
public class MyAuthenticator extends Authenticator
{
    private final String userName;
    private final String password;

    public MyAuthenticator(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        // Any other challenge gets null, so no credentials are offered; a null password becomes an
        // empty char array.
        return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(userName, password == null ? new char[0] : password.toCharArray()) : null;
    }
}
