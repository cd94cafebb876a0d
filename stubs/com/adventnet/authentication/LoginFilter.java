// Stand-in for the platform's console login (the form login at j_security_check and the user of each request).
package com.adventnet.authentication;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.io.IOException;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The console's login, as the web application's filter. A POST to /j_security_check (j_username,
 * j_password and, for a directory user, domainName) logs in through {@link PAM} and goes to the
 * home page; a wrong name or password answers 401. /logout.do ends the login session and goes to
 * the login page. On every other request the credential that the login kept in the HTTP session is
 * put on the thread before the request runs (the request then answers getUserPrincipal,
 * getRemoteUser and isUserInRole, from the account's AAA roles, for that user) and taken off after.
 * A request without a logged-in user goes to the login page unless its path is public. Settings
 * (init-params): login-page, home-page, and public-paths: paths and path prefixes ending in /*,
 * separated by blanks; a path written with a leading ! stays private.
 */
public class LoginFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger(LoginFilter.class.getName());

    private String loginPage;
    private String homePage;
    private List<String> publicPaths;

    @Override
    public void init(FilterConfig config) {
        loginPage = config.getInitParameter("login-page");
        homePage = config.getInitParameter("home-page");
        String paths = config.getInitParameter("public-paths");
        publicPaths = Arrays.asList(paths == null ? new String[0] : paths.trim().split("\\s+"));
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        HttpSession session = request.getSession(false);
        Credential credential = session == null ? null : (Credential) session.getAttribute(Credential.class.getName());
        try {
            if ("/j_security_check".equals(path)) {
                login(request, response);
            } else if ("/logout.do".equals(path)) {
                if (credential != null) {
                    PAM.logout(credential.getSessionId());
                }
                response.sendRedirect(request.getContextPath() + loginPage);
            } else if (credential == null && !isPublic(path)) {
                response.sendRedirect(request.getContextPath() + loginPage);
            } else {
                AuthUtil.setUserCredential(credential);
                chain.doFilter(credential == null ? request : new UserRequest(request, credential), response);
            }
        } finally {
            AuthUtil.flushCredentials();
        }
    }

    private void login(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String loginName = request.getParameter("j_username");
        try {
            PAM.login(loginName, request.getParameter("j_password"), request.getParameter("domainName"), request);
            LOGGER.log(Level.INFO, "{0} logged in from {1}", new Object[] {loginName, request.getRemoteAddr()});
            response.sendRedirect(request.getContextPath() + homePage);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Login of {0} from {1} refused: {2}", new Object[] {loginName, request.getRemoteAddr(), e.getMessage()});
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Wrong user name or password");
        }
    }

    private boolean isPublic(String path) {
        if (publicPaths.contains("!" + path)) {
            return false;
        }
        for (String p : publicPaths) {
            if (p.equals(path) || p.endsWith("/*") && path.startsWith(p.substring(0, p.length() - 1))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
    }

    /** The request of a logged-in user: its principal, remote user and roles are the credential's. */
    private static final class UserRequest extends HttpServletRequestWrapper {

        private final Credential credential;
        private Set<String> roles;

        UserRequest(HttpServletRequest request, Credential credential) {
            super(request);
            this.credential = credential;
        }

        @Override
        public Principal getUserPrincipal() {
            return credential::getLoginName;
        }

        @Override
        public String getRemoteUser() {
            return credential.getLoginName();
        }

        @Override
        public boolean isUserInRole(String role) {
            if (roles == null) {
                roles = rolesOf(credential.getLoginId());
            }
            return roles.contains(role);
        }

        /** Names of the AAA roles authorized for the login's account. */
        private static Set<String> rolesOf(Long loginId) {
            Set<String> names = new HashSet<>();
            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("AaaAccount"));
                query.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[] {"ACCOUNT_ID"}, new String[] {"ACCOUNT_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
                query.addSelectColumn(Column.getColumn("AaaRole", "NAME"));
                query.setCriteria(new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
                for (Iterator<?> rows = DataAccess.get(query).getRows("AaaRole"); rows.hasNext();) {
                    names.add((String) ((Row) rows.next()).get("NAME"));
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Cannot read the roles of login " + loginId, e);
            }
            return names;
        }
    }
}
