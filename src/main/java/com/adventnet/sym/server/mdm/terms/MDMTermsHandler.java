/*
 * Stores, reads and removes a customer's terms of use and the per-language documents uploaded for
 * them. Reads go through termsOf, which loads each TermsOfUse row with its document rows and
 * renders it through toJSON, keyed "0", "1" and so on in row order. savetermsDetails stores the
 * terms row first, then uses the TERMS_ID that the update returns to hand each uploaded file to
 * saveDocument. saveDocument writes the file under the client data folder and records its relative
 * path. Reads, saves and removals by TERMS_ID also match CUSTOMER_ID, so another customer's ID
 * finds nothing.
 */
package com.adventnet.sym.server.mdm.terms;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.deploy.MDMMetaDataUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.upload.FormFile;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Terms of use users accept on enrolling: TermsOfUse (TERMS_ID, CUSTOMER_ID, TERMS_NAME,
 * OWNED_BY 1 corporate, 2 personal, 3 all devices; LANGUAGES) and one uploaded document per
 * language (MDMTermsDocument: DOC_ID, TERMS_ID, LANGUAGE, DOC_PATH under the client data folder).
 */
public class MDMTermsHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    private static MDMTermsHandler instance;

    public static synchronized MDMTermsHandler getInstance() {
        if (instance == null) {
            instance = new MDMTermsHandler();
        }
        return instance;
    }

    /**
     * Compares case-insensitively: "corporate devices" gives 1 and "Personal Devices" gives 2.
     * Anything else, including null or empty, gives 3.
     */
    private static int ownedBy(String applyTerms) {
        if ("Corporate Devices".equalsIgnoreCase(applyTerms)) {
            return 1;
        }
        return "Personal Devices".equalsIgnoreCase(applyTerms) ? 2 : 3;
    }

    private JSONObject toJSON(Row terms, DataObject docs) throws Exception {
        JSONObject json = new JSONObject();
        for (String column : terms.getColumns()) {
            if (terms.get(column) != null) {
                json.put(column, terms.get(column));
            }
        }
        JSONArray ids = new JSONArray();
        JSONArray paths = new JSONArray();
        // LANGUAGES is split on commas without trimming, so each entry must equal a document's
        // LANGUAGE exactly. DOC_IDS and DOC_PATHS stay parallel in this order, and a language with
        // no document is skipped. For example, "en,fr" with only an en document gives one ID and
        // one path.
        String[] languages = String.valueOf(terms.get("LANGUAGES")).split(",");
        for (String language : languages) {
            Row doc = docs.getRow("MDMTermsDocument", MDMUtil.eq("MDMTermsDocument", "TERMS_ID", terms.get("TERMS_ID")).and(MDMUtil.eq("MDMTermsDocument", "LANGUAGE", language)));
            if (doc != null) {
                ids.put(doc.get("DOC_ID"));
                paths.put(doc.get("DOC_PATH"));
            }
        }
        json.put("DOC_IDS", ids);
        json.put("DOC_PATHS", paths);
        return json;
    }

    private JSONObject termsOf(Criteria criteria) throws Exception {
        DataObject terms = MDMUtil.getPersistence().get("TermsOfUse", criteria);
        // No matching terms gives an empty object.
        JSONObject json = new JSONObject();
        int index = 0;
        for (Iterator rows = terms.getRows("TermsOfUse"); rows.hasNext(); ) {
            Row row = (Row) rows.next();
            DataObject docs = MDMUtil.getPersistence().get("MDMTermsDocument", MDMUtil.eq("MDMTermsDocument", "TERMS_ID", row.get("TERMS_ID")));
            json.put(String.valueOf(index++), toJSON(row, docs));
        }
        return json;
    }

    /** {"0": the terms with DOC_IDS and DOC_PATHS by language}. */
    public JSONObject getTermsDetails(Long termsID, Long customerID) throws Exception {
        return termsOf(MDMUtil.eq("TermsOfUse", "TERMS_ID", termsID).and(MDMUtil.eq("TermsOfUse", "CUSTOMER_ID", customerID)));
    }

    /** All terms of the customer, by index. */
    public JSONObject getTerms(Long customerID) throws Exception {
        return termsOf(MDMUtil.eq("TermsOfUse", "CUSTOMER_ID", customerID));
    }

    /**
     * Adds (TERMS_ID -1) or changes terms: TERMS_NAME, APPLY_TERMS, TERMS_LANGUAGES and one
     * DOC_UPLOAD_lang file per uploaded language. 1 when saved, 0 when not.
     */
    public int savetermsDetails(JSONObject json) {
        try {
            Long termsID = json.getLong("TERMS_ID");
            Long customerID = json.getLong("CUSTOMER_ID");
            DataObject dobj = MDMUtil.getPersistence().get("TermsOfUse", MDMUtil.eq("TermsOfUse", "TERMS_ID", termsID).and(MDMUtil.eq("TermsOfUse", "CUSTOMER_ID", customerID)));
            // When no row matches this ID and customer, as with TERMS_ID -1, a new row is added;
            // otherwise the existing row is updated in place.
            Row row = dobj.isEmpty() ? new Row("TermsOfUse") : dobj.getFirstRow("TermsOfUse");
            row.set("CUSTOMER_ID", customerID);
            row.set("TERMS_NAME", json.getString("TERMS_NAME"));
            row.set("OWNED_BY", ownedBy(json.optString("APPLY_TERMS")));
            row.set("LANGUAGES", json.optString("TERMS_LANGUAGES", ""));
            row.set("MODIFIED_TIME", System.currentTimeMillis());
            if (dobj.isEmpty()) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            dobj = MDMUtil.getPersistence().update(dobj);
            // The ID is read back from the DataObject that update returns, so a new row's
            // documents attach to the stored terms.
            Long id = (Long) dobj.getFirstValue("TermsOfUse", "TERMS_ID");
            // Only DOC_UPLOAD_ keys holding an uploaded file count; DOC_UPLOAD_fr saves the
            // document for language fr.
            for (String key : json.keySet()) {
                if (key.startsWith("DOC_UPLOAD_") && json.get(key) instanceof FormFile) {
                    saveDocument(id, key.substring("DOC_UPLOAD_".length()), (FormFile) json.get(key));
                }
            }
            return 1;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot save the terms of use", ex);
            // Any failure returns 0, including a rejected document after the terms row was already
            // stored.
            return 0;
        }
    }

    private void saveDocument(Long termsID, String language, FormFile file) throws Exception {
        String name = file.getFileName();
        // The suffix starts at the last dot. A name without a dot keeps the whole name, because
        // lastIndexOf's -1 is raised to 0.
        String ext = name.substring(Math.max(0, name.lastIndexOf('.')));
        // Languages are limited to letters, digits, '_' and '-'. Suffixes may also hold spaces and
        // an optional leading dot, and any suffix starting with .jsp, in any case, is refused.
        if (!language.matches("[A-Za-z0-9_-]+") || !ext.matches("\\.?[A-Za-z0-9_ -]*") || ext.toLowerCase().startsWith(".jsp")) {
            throw new Exception("Invalid terms document name or language");
        }
        // For example, terms 12, language en and file policy.pdf give
        // /mdm/terms/12/TermsOfUse_en.pdf with the platform separator, so a re-upload in the same
        // language overwrites that file.
        String relative = File.separator + "mdm" + File.separator + "terms" + File.separator + termsID + File.separator
                + "TermsOfUse_" + language + ext;
        File target = new File(MDMMetaDataUtil.getInstance().getClientDataParentDir() + relative);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), file.getFileData());
        java.util.HashMap<String, Object> values = new java.util.HashMap<>();
        values.put("TERMS_ID", termsID);
        values.put("LANGUAGE", language);
        values.put("DOC_PATH", relative);
        // Keyed by terms and language, so each language keeps one row and a re-upload updates its
        // path.
        MDMUtil.addOrUpdateRow("MDMTermsDocument", MDMUtil.eq("MDMTermsDocument", "TERMS_ID", termsID).and(MDMUtil.eq("MDMTermsDocument", "LANGUAGE", language)), values);
    }

    /** Deletes the customer's terms and their documents; the terms' name, or "" when there were none. */
    public String removeTerms(Long termsID, Long customerID) throws Exception {
        Object name = MDMUtil.getFirstValue("TermsOfUse", MDMUtil.eq("TermsOfUse", "TERMS_ID", termsID).and(MDMUtil.eq("TermsOfUse", "CUSTOMER_ID", customerID)), "TERMS_NAME");
        // Returning "" before any delete means an unknown ID, or one belonging to another
        // customer, deletes nothing.
        if (name == null) {
            return "";
        }
        // Document rows are deleted before the terms row.
        MDMUtil.getPersistence().delete(MDMUtil.eq("MDMTermsDocument", "TERMS_ID", termsID));
        MDMUtil.getPersistence().delete(MDMUtil.eq("TermsOfUse", "TERMS_ID", termsID));
        return (String) name;
    }

    /**
     * Whether other terms of the customer already cover the devices these would: {success: 1}
     * when not, else {success: -1, exists: 1 corporate, 2 personal, 3 all devices}.
     */
    public JSONObject checkIfTermsExistForOwnedBy(Long termsID, String applyFor, Long customerID) throws Exception {
        int owned = ownedBy(applyFor);
        Criteria others = MDMUtil.eq("TermsOfUse", "CUSTOMER_ID", customerID)
                .and(new Criteria(Column.getColumn("TermsOfUse", "TERMS_ID"), termsID, QueryConstants.NOT_EQUAL));
        // For all devices (3), any other terms of the customer clash. Otherwise OWNED_BY is also
        // compared with the chosen value and 3. Excluding termsID stops terms being edited from
        // clashing with themselves.
        Criteria clash = owned == 3 ? others : others.and(MDMUtil.eq("TermsOfUse", "OWNED_BY", new Object[]{owned, 3}));
        Object existing = MDMUtil.getFirstValue("TermsOfUse", clash, "OWNED_BY");
        // Only the first clashing OWNED_BY is reported.
        return existing == null ? new JSONObject().put("success", 1) : new JSONObject().put("success", -1).put("exists", existing);
    }
}
