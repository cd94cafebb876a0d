// Stand-in for the platform's request authentication hook (com.adventnet.iam.security.ZSecAuthenticationProviderImpl).
package com.adventnet.iam.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Authenticates a request for the security filter; an implementation answers true or throws
 * {@link IAMSecurityException}.
 */
public abstract class ZSecAuthenticationProviderImpl {

    public abstract boolean authenticate(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
