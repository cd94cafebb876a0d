// Stand-in for the platform's login module (com.adventnet.authentication.PAM).
package com.adventnet.authentication;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.security.auth.login.FailedLoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Logs users in and out. A login checks the password against the account's stored hash
 * (AaaLogin -> AaaAccount -> AaaAccPassword -> AaaPassword: PASSWORD holds the hex hash, by the
 * ALGORITHM named there, of the password with SALT; see {@link #hash}), opens a login session, puts the
 * {@link Credential} in the HTTP session and on the current thread. A logout ends the login
 * session and its HTTP session.
 */
public class PAM {

    /** The ALGORITHM that passwords set in the console are stored with. */
    public static final String PASSWORD_ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int PBKDF2_ITERATIONS = 600000;

    private static final AtomicLong NEXT_SESSION = new AtomicLong(System.currentTimeMillis());
    private static final Map<Long, HttpSession> SESSIONS = new ConcurrentHashMap<>();

    public static void login(String loginName, String password, String domainName, HttpServletRequest request) throws Exception {
        // No domain, "System" and the login page's local choice "dcLocal" mean a local user.
        String domain = domainName == null || domainName.isEmpty() || "System".equalsIgnoreCase(domainName) || "dcLocal".equalsIgnoreCase(domainName) ? "-" : domainName;
        DataObject login = DataAccess.get("AaaLogin", equal("AaaLogin", "NAME", loginName).and(equal("AaaLogin", "DOMAINNAME", domain)));
        if (login.isEmpty()) {
            throw new FailedLoginException("No such user: " + loginName);
        }
        Long loginId = (Long) login.getFirstValue("AaaLogin", "LOGIN_ID");
        Object accountId = value("AaaAccount", "LOGIN_ID", loginId, "ACCOUNT_ID");
        Object passwordId = accountId == null ? null : value("AaaAccPassword", "ACCOUNT_ID", accountId, "PASSWORD_ID");
        DataObject stored = passwordId == null ? null : DataAccess.get("AaaPassword", equal("AaaPassword", "PASSWORD_ID", passwordId));
        if (stored == null || stored.isEmpty() || password == null
                || !matches(password, (String) stored.getFirstValue("AaaPassword", "SALT"),
                        (String) stored.getFirstValue("AaaPassword", "ALGORITHM"), (String) stored.getFirstValue("AaaPassword", "PASSWORD"))) {
            throw new FailedLoginException("Wrong user name or password: " + loginName);
        }
        Long sessionId = NEXT_SESSION.incrementAndGet();
        Credential credential = new Credential(loginName, domain, (Long) login.getFirstValue("AaaLogin", "USER_ID"), loginId, sessionId);
        HttpSession session = request.getSession(true);
        session.setAttribute(Credential.class.getName(), credential);
        SESSIONS.put(sessionId, session);
        AuthUtil.setUserCredential(credential);
    }

    /** Ends the login session with this id; an unknown or ended one is ignored. */
    public static void logout(Long sessionId) {
        HttpSession session = sessionId == null ? null : SESSIONS.remove(sessionId);
        if (session != null) {
            try {
                session.invalidate();
            } catch (IllegalStateException alreadyInvalid) {
                // the container ended it already
            }
        }
    }

    private static Criteria equal(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL, false);
    }

    private static Object value(String table, String keyColumn, Object key, String column) throws Exception {
        DataObject dobj = DataAccess.get(table, equal(table, keyColumn, key));
        return dobj.isEmpty() ? null : dobj.getFirstValue(table, column);
    }

    /** Whether the password, with the salt, gives the stored hex hash by the ALGORITHM named. */
    public static boolean matches(String password, String salt, String algorithm, String hash) throws Exception {
        if (hash == null || algorithm == null) {
            return false;
        }
        return MessageDigest.isEqual(hash(password, salt, algorithm).getBytes(StandardCharsets.US_ASCII), hash.toLowerCase().getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * The hex hash of the password with the salt: for {@link #PASSWORD_ALGORITHM}, PBKDF2 over the
     * password with the salt's text; for any other ALGORITHM (SHA-256, MD5...), that digest of the
     * salt followed by the password.
     */
    public static String hash(String password, String salt, String algorithm) throws Exception {
        byte[] digest = PASSWORD_ALGORITHM.equals(algorithm)
                ? SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), PBKDF2_ITERATIONS, 256)).getEncoded()
                : MessageDigest.getInstance(algorithm).digest(((salt == null ? "" : salt) + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
