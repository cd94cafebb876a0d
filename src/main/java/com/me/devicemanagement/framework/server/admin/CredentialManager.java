/*
 * Reads stored credentials together with their domain links, and adds or updates a credential
 * found by its name and customer. The read runs one query over Credential left-joined to
 * ManagedDomainCredentialRel. The write first looks up the Credential row, then either adds a new
 * row or updates the found one in the same data object, so a second call with the same name
 * changes that row rather than adding another.
 */
package com.me.devicemanagement.framework.server.admin;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.Properties;

/**
 * The stored credentials (Credential) with the domains they belong to (ManagedDomainCredentialRel).
 */
public class CredentialManager {

    /**
     * Because of the left join, credentials that have no domain link are still returned; selecting
     * column * takes the columns of both tables. A DataAccessException passes through unchanged,
     * and any other failure is wrapped into one with the same message and cause.
     */
    public DataObject getCredentialDO(Criteria criteria) throws DataAccessException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Credential"));
            query.addJoin(new Join("Credential", "ManagedDomainCredentialRel", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(criteria);
            return DataAccess.get(query);
        } catch (DataAccessException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
    }

    /**
     * Adds the credential named CredentialName (of CustomerID) or updates it: UserName, PassWord
     * (stored encrypted; kept when not given), CredentialType, DomainName, Description. Returns its id.
     */
    public Long addOrUpdateCredential(Properties credProps) throws Exception {
        // Without CustomerID only the name is matched, across customers, and the first row found
        // is the one updated.
        Criteria crit = new Criteria(Column.getColumn("Credential", "CREDENTIAL_NAME"), credProps.get("CredentialName"), QueryConstants.EQUAL);
        if (credProps.get("CustomerID") != null) {
            crit = crit.and(new Criteria(Column.getColumn("Credential", "CUSTOMER_ID"), credProps.get("CustomerID"), QueryConstants.EQUAL));
        }
        DataObject dobj = DataAccess.get("Credential", crit);
        Row row = dobj.getRow("Credential");
        boolean isNew = row == null;
        if (isNew) {
            row = new Row("Credential");
            row.set("CREDENTIAL_NAME", credProps.get("CredentialName"));
            row.set("CUSTOMER_ID", credProps.get("CustomerID"));
        }
        // UserName, DomainName and Description are written on every call, so leaving one out
        // stores null; PassWord and CredentialType are written only when given, so their stored
        // values otherwise stay.
        row.set("CRD_USERNAME", credProps.get("UserName"));
        if (credProps.get("PassWord") != null) {
            // The password is stored encrypted, and CRD_ENC_TYPE records the encryption type,
            // which getDomainInfo of DomainHandler passes back when decrypting.
            row.set("CRD_PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt((String) credProps.get("PassWord"), 8));
            row.set("CRD_ENC_TYPE", 8);
        }
        if (credProps.get("CredentialType") != null) {
            row.set("CREDENTIAL_TYPE", Integer.valueOf(credProps.get("CredentialType").toString()));
        }
        row.set("DOMAIN_NAME", credProps.get("DomainName"));
        row.set("DESCRIPTION", credProps.get("Description"));
        if (isNew) {
            dobj.addRow(row);
            DataAccess.add(dobj);
        } else {
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
        return (Long) dobj.getRow("Credential").get("CREDENTIAL_ID");
    }
}
