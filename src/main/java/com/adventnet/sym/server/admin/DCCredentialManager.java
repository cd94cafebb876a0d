/*
 * Reads credentials through one shared select query that starts at Credential and left joins the
 * domain relation, the domain's Resource row and the user mapping, so one data object carries each
 * credential with its owner and the domain using it. The grouping methods turn that data object
 * into display properties keyed by domain name, with an Others bucket. isCredentialInUse narrows
 * the join to rows bound to a domain, and deleteCredential calls it before removing a credential
 * by name unless forced.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.admin.CredentialManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The product's credential store: credentials of users and of managed domains, grouped for the
 * settings pages, their use by domains, and their removal.
 */
public class DCCredentialManager extends CredentialManager
{
    private static Logger logger = Logger.getLogger("SoMLogger");

    /**
     * Equality criterion on table.column; it builds every filter in this class and also picks
     * single rows out of fetched data objects.
     */
    private static Criteria eq(String table, String col, Object value)
    {
        return new Criteria(Column.getColumn(table, col), value, QueryConstants.EQUAL);
    }

    /** Credentials (with the domains using them) matching the criteria. */
    @Override
    public DataObject getCredentialDO(Criteria criteria) throws DataAccessException
    {
        return query(criteria, false);
    }

    /**
     * domainOnly makes the first join an inner join, so credentials with no
     * ManagedDomainCredentialRel row drop out; the later joins stay left joins, so a relation
     * whose Resource row is missing still keeps its credential. getAllCredentialMap passes a null
     * criteria through here to read without a filter.
     */
    private DataObject query(Criteria criteria, boolean domainOnly) throws DataAccessException
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Credential"));
        query.addJoin(new Join("Credential", "ManagedDomainCredentialRel", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, domainOnly ? Join.INNER_JOIN : Join.LEFT_JOIN));
        query.addJoin(new Join("ManagedDomainCredentialRel", "Resource", new String[]{"DOMAINRESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("Credential", "UserCredentialMapping", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.LEFT_JOIN));
        // Selects the columns of every joined table, so the grouping code can read the relation's
        // DOMAINRESOURCE_ID and the Resource NAME from the same data object.
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        return DataAccess.get(query);
    }

    /** Credentials created by the user. */
    public DataObject getCredentialDOForUser(Long userId) throws DataAccessException
    {
        return query(eq("UserCredentialMapping", "USER_ID", userId), false);
    }

    /** Credentials that belong to managed domains. */
    public DataObject getDomainTypeCredentialDO(Criteria criteria) throws DataAccessException
    {
        return query(criteria, true);
    }

    /** The user's credentials grouped by the domain they belong to (Others for none). */
    public Map<String, List<Properties>> getDomainTypeCredentialForUser(long userId)
    {
        return group(eq("UserCredentialMapping", "USER_ID", userId));
    }

    /** The user's credentials of the customer, grouped by domain. */
    public Map<String, List<Properties>> getDomainTypeCredentialForUserConfig(Long userId, Long customerId)
    {
        // Both filters must hold: a mapping row for the user and the credential's CUSTOMER_ID.
        return group(eq("UserCredentialMapping", "USER_ID", userId).and(eq("Credential", "CUSTOMER_ID", customerId)));
    }

    /** All credentials grouped by the domain they belong to (Others for none). */
    public Map<String, List<Properties>> getAllCredentialMap()
    {
        return group(null);
    }

    /**
     * Any failure is logged and the map filled so far is returned, so callers never get an
     * exception, only a possibly empty or partial map.
     */
    private Map<String, List<Properties>> group(Criteria criteria)
    {
        Map<String, List<Properties>> map = new LinkedHashMap<String, List<Properties>>();
        try {
            DataObject dobj = query(criteria, false);
        String others = I18N.getMsg("dc.common.OTHERS", new Object[0]);
        // Others is inserted before the loop so that, once the query succeeds, it always exists
        // and stays the first key, as an empty list if every credential has a domain.
        map.put(others, new ArrayList<Properties>());
        for (Iterator it = dobj.getRows("Credential"); it.hasNext();) {
            Row cred = (Row) it.next();
            // Only one relation row is taken, so a credential linked to more than one domain is
            // listed under one of them only.
            Row rel = dobj.getRow("ManagedDomainCredentialRel", eq("ManagedDomainCredentialRel", "CREDENTIAL_ID", cred.get("CREDENTIAL_ID")));
            Row domain = rel == null ? null : dobj.getRow("Resource", eq("Resource", "RESOURCE_ID", rel.get("DOMAINRESOURCE_ID")));
            String key = domain == null ? others : (String) domain.get("NAME");
            Properties props = new Properties();
            props.put("CredID", cred.get("CREDENTIAL_ID"));
            // Properties rejects null values, so String.valueOf turns a null name into the text
            // "null"; CREDENTIAL_TYPE is guarded by the check below for the same reason.
            props.put("CredName", String.valueOf(cred.get("CREDENTIAL_NAME")));
            props.put("UserName", String.valueOf(cred.get("CRD_USERNAME")));
            if (cred.get("CREDENTIAL_TYPE") != null) {
                props.put("CredType", cred.get("CREDENTIAL_TYPE"));
            }
            // Keys are domain names in the order first met, so two domains with the same name
            // share a list; example: A (domain X), B (none), C (domain X) give {Others: [B], X:
            // [A, C]}.
            map.computeIfAbsent(key, k -> new ArrayList<Properties>()).add(props);
        }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read credentials", ex);
        }
        return map;
    }

    /** Names and user names of the credentials matching the criteria, by credential id. */
    public JSONObject getCredetialDetails(Criteria criteria) throws Exception
    {
        JSONObject json = new JSONObject();
        // Reads Credential alone, without joins; the result is keyed by the id as text, e.g. {"5":
        // {...}}, and a null column is left out because org.json's put removes a key given null.
        DataObject dobj = DataAccess.get("Credential", criteria);
        for (Iterator it = dobj.getRows("Credential"); it.hasNext();) {
            Row row = (Row) it.next();
            JSONObject cred = new JSONObject();
            cred.put("CREDENTIAL_NAME", row.get("CREDENTIAL_NAME"));
            cred.put("CRD_USERNAME", row.get("CRD_USERNAME"));
            cred.put("CREDENTIAL_TYPE", row.get("CREDENTIAL_TYPE"));
            json.put(String.valueOf(row.get("CREDENTIAL_ID")), cred);
        }
        return json;
    }

    /** Whether a domain uses the credential; the names of its users are added to the list. */
    public boolean isCredentialInUse(Long credentialId, List<String> usages) throws Exception
    {
        // The inner join plus a non-null DOMAINRESOURCE_ID keep only relation rows that name a
        // domain. The caller's list is appended to, not cleared, so a list that is already
        // non-empty makes the result true even when no domain uses this credential.
        DataObject dobj = query(eq("Credential", "CREDENTIAL_ID", credentialId).and(new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), null, QueryConstants.NOT_EQUAL)), true);
        for (Iterator it = dobj.getRows("Resource"); it.hasNext();) {
            usages.add(String.valueOf(((Row) it.next()).get("NAME")));
        }
        return !usages.isEmpty();
    }

    /** Deletes the credential of that name unless a domain uses it (or when forced). */
    public boolean deleteCredential(String credentialName, String userName, boolean force) throws Exception
    {
        // Looks up by name; if several credentials share that name, only the first row's id is
        // checked and deleted.
        DataObject dobj = DataAccess.get("Credential", eq("Credential", "CREDENTIAL_NAME", credentialName));
        if (dobj.isEmpty()) {
            return false;
        }
        Long id = (Long) dobj.getFirstValue("Credential", "CREDENTIAL_ID");
        // force skips the usage check, so a credential still used by a domain is deleted too; the
        // domain names go to a throwaway list because only the yes or no matters.
        if (!force && isCredentialInUse(id, new ArrayList<String>())) {
            logger.log(Level.INFO, "Credential " + credentialName + " is in use and is kept");
            return false;
        }
        // Deletes by id rather than by name, so only the credential that passed the check is
        // removed even when names repeat.
        DataAccess.delete(eq("Credential", "CREDENTIAL_ID", id));
        logger.log(Level.INFO, "Credential " + credentialName + " deleted by " + userName);
        return true;
    }
}
