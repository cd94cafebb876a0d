/*
 * Resolves which customer a console request works on, and whether the logged-in user may see a
 * customer. getCustomerID reads the customerID parameter, then the customerid cookie, and takes a
 * digits-only value only when the access check returns an id; otherwise it falls back to the
 * current customer from CustomerInfoUtil. Both cookie writers go through one helper, so they share
 * its path and HttpOnly flag. The access checks lead to the Long overload: an admin login passes
 * at once, and other users are matched against the customer list for their user id.
 */
package com.me.devicemanagement.framework.webclient.customer;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The customer a console page works on when one server manages several customers: taken from
 * the request or the "customerid" cookie ("All" for all customers) when the logged-in user
 * manages that customer, else the current customer; and checks that a customer is one the
 * logged-in user manages.
 */
public class MSPWebClientUtil {

    protected static Logger logger = Logger.getLogger(MSPWebClientUtil.class.getName());
    /**
     * Name of the cookie holding the selected customer id, or "All".
     */
    public static final String CUSTOMER_COOKIE = "customerid";

    /**
     * With no request, or outside MSP mode, the current customer is returned without reading the
     * request.
     */
    public static Long getCustomerID(HttpServletRequest request) {
        CustomerInfoUtil info = CustomerInfoUtil.getInstance();
        if (request != null && info.isMSP()) {
            // The parameter wins over the cookie. A parameter that is present but not digits, such
            // as "All", does not fall through to the cookie and ends at the current customer.
            String value = request.getParameter("customerID");
            if (value == null) {
                value = getCookieValue(request, CUSTOMER_COOKIE);
            }
            // The digits check runs first, so Long.valueOf cannot throw here. A cookie of "All"
            // also ends at the current customer.
            if (value != null && value.matches("\\d+") && isCustomerManagedByLoggedInUser(value) != null) {
                return Long.valueOf(value);
            }
        }
        return info.getCustomerId();
    }

    /**
     * Returns the value of the first cookie with exactly this name (case matters), or null when
     * the request has no cookies or no match.
     */
    private static String getCookieValue(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    private static void setCookie(HttpServletRequest request, HttpServletResponse response, String value) {
        Cookie cookie = new Cookie(CUSTOMER_COOKIE, value);
        // An empty context path means the app sits at the root, so the cookie is scoped to "/";
        // otherwise it is scoped to the context path so every page of the app receives it.
        cookie.setPath(request.getContextPath().isEmpty() ? "/" : request.getContextPath());
        // HttpOnly keeps page scripts from reading or changing the selection.
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }

    /** The client settings kept in cookies: "customerid" (a customer id or "All"). */
    public static HashMap getClientSettingsFromCookie(HttpServletRequest request) {
        // The key is added only when the cookie exists, so with no cookie the map is empty.
        HashMap settings = new HashMap();
        String customer = getCookieValue(request, CUSTOMER_COOKIE);
        if (customer != null) {
            settings.put("customerid", customer);
        }
        return settings;
    }

    /** Selects the first customer the user manages when the cookie holds none or one the user may not see. */
    public static void setFirstCustomerIdInCookie(HttpServletRequest request, HttpServletResponse response) {
        try {
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                return;
            }
            String current = getCookieValue(request, CUSTOMER_COOKIE);
            // A cookie of "All", or of a customer the user manages, is left as it is.
            if (current != null && ("All".equals(current) || (current.matches("\\d+") && isCustomerManagedByLoggedInUser(current) != null))) {
                return;
            }
            // Each list entry is a map whose first key is a customer id. The first non-empty entry
            // wins; for example, [{}, {7=...}] sets the cookie to "7".
            List<Map<Long, String>> customers = CustomerInfoUtil.getInstance().getCustomersForLoginUser(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            if (customers != null) {
                for (Map<Long, String> customer : customers) {
                    if (!customer.isEmpty()) {
                        setCookie(request, response, String.valueOf(customer.keySet().iterator().next()));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the cookie stays as it was.
            logger.log(Level.WARNING, "Cannot set the first customer in the cookie", e);
        }
    }

    public static void setCustomerIDSummaryInCookie(HttpServletRequest request, HttpServletResponse response, String customerID) {
        // Writes the value as given, with no check of its form or of the user's access.
        setCookie(request, response, customerID);
    }

    public static boolean isCustomerManagedByLoggedInUser(Long customerID) {
        try {
            if (customerID == null) {
                return false;
            }
            // The admin check uses the login id, while the customer list is fetched by user id;
            // both come from the same auth API.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginID != null && DMUserHandler.isUserInAdminRole(loginID)) {
                return true;
            }
            List<Map<Long, String>> customers = CustomerInfoUtil.getInstance().getCustomersForLoginUser(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            return isCustomerIDAvailableInCustomerList(customerID.toString(), customers);
        } catch (Exception e) {
            // Any failure counts as not managed.
            logger.log(Level.WARNING, "Cannot check customer " + customerID, e);
            return false;
        }
    }

    /** The customer id the text gives when the logged-in user manages it; null otherwise. */
    public static Long isCustomerManagedByLoggedInUser(String customerID) {
        // Surrounding spaces are allowed; for example, " 12 " yields 12. Signs, decimals and empty
        // text give null.
        if (customerID == null || !customerID.trim().matches("\\d+")) {
            return null;
        }
        Long id = Long.valueOf(customerID.trim());
        return isCustomerManagedByLoggedInUser(id) ? id : null;
    }

    public static boolean isCustomerIDAvailableInCustomerList(String customerID, List<Map<Long, String>> customers) {
        if (customerID == null || customers == null) {
            return false;
        }
        for (Map<Long, String> customer : customers) {
            for (Long id : customer.keySet()) {
                // Ids are compared as text after trimming the given id, so "012" does not match
                // 12.
                if (customerID.trim().equals(String.valueOf(id))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The customers of the separated list as ids when the user manages every one of them; null otherwise. */
    public static ArrayList<Long> areCustomersManagedByloginUser(String customers, String separator) {
        // One unmanaged or non-numeric entry rejects the whole list. For example, "3,5" with
        // separator "," yields [3, 5] only if both are managed.
        if (customers == null) {
            return null;
        }
        ArrayList<Long> ids = new ArrayList<Long>();
        // The separator is quoted, so it is matched literally, not as a regex. Split drops
        // trailing empty pieces, so "3,5," acts like "3,5", but "" gives one empty piece and so
        // null.
        for (String customer : customers.split(java.util.regex.Pattern.quote(separator))) {
            String id = customer.trim();
            if (isCustomerManagedByLoggedInUser(id) == null) {
                return null;
            }
            // The piece already passed the digits check, so Long.valueOf cannot fail.
            ids.add(Long.valueOf(id));
        }
        return ids;
    }
}
