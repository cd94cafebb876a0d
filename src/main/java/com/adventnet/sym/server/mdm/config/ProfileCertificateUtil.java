/*
 * Returns one certificate's row as JSON, only when the certificate belongs to the given customer.
 * The password column is left out.
 */
package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import org.json.JSONObject;

/**
 * The certificates profiles carry (CredentialCertificateInfo rows of a customer).
 */
public class ProfileCertificateUtil {

    private static ProfileCertificateUtil instance;

    public static synchronized ProfileCertificateUtil getInstance() {
        if (instance == null) {
            instance = new ProfileCertificateUtil();
        }
        return instance;
    }

    /** The certificate's details (column name to value); empty when the customer has no such certificate. */
    public static JSONObject getCertificateDetail(Long customerID, Long certificateID) throws Exception {
        // Both ids must match, so another customer's certificate id gives an empty object, not an
        // error.
        Criteria criteria = new Criteria(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_ID"), certificateID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CredentialCertificateInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        Row row = MDMUtil.getPersistence().get("CredentialCertificateInfo", criteria).getRow("CredentialCertificateInfo");
        JSONObject json = new JSONObject();
        if (row != null) {
            for (String column : row.getColumns()) {
                // Null columns are skipped, and the password column is never copied.
                if (row.get(column) != null && !"CERTIFICATE_PASSWORD".equals(column)) {
                    json.put(column, row.get(column));
                }
            }
        }
        return json;
    }
}
