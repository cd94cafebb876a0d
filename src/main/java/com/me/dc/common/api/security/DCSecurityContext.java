/*
 * Presents a DCUser to JAX-RS as the security context: the user is the principal and role checks
 * are delegated to it, while the connection is always reported as not secure and no authentication
 * scheme is returned.
 */
package com.me.dc.common.api.security;

import com.me.dc.uac.api.v1.model.DCUser;

import java.security.Principal;

import javax.ws.rs.core.SecurityContext;

public class DCSecurityContext implements SecurityContext {
	private DCUser dcUser;
	private String scheme;
	
	public DCSecurityContext(DCUser dcUser, String scheme) {
		this.dcUser = dcUser;
		this.scheme = scheme;
	}
	
	@Override
	public Principal getUserPrincipal() {
		return dcUser;
	}

	@Override
	public boolean isUserInRole(String role) {
		return dcUser.isUserInRole(role);
	}

	public boolean isSecure() {
		return false;
	}

	public String getAuthenticationScheme() {
		return null;
	}
}
