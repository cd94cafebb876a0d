/*
 * Maps a list of security policy forms to RegistryConfig rows and rebuilds the forms from those
 * rows. Each policy is keyed by the name "label:policy", which SYMConfigUtil resolves to a config
 * key ID. Its enable or disable choice, compared as localized text, becomes VALUE_DATA "1" or "0",
 * swapped for the key IDs in isValChangeRequired, so writing and reading must apply the same swap.
 * A separate row with REG_ACTION 3 carries the clear-existing-policies flag from the shared
 * multipleConfigForm. populateDynaForm splits the key name back into category and policy and
 * queries SecurityPolicy for the policy ID.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;

public class SecurityPolicyFormBean extends DefaultFormBean {
    private static Logger out = Logger.getLogger(SecurityPolicyFormBean.class.getName());

    public DynaActionForm initializeBean() {
        return this;
    }

    /**
     * Every row takes the CONFIG_DATA_ID of the first ConfigData row, which must exist. A form
     * whose name resolves to key ID -1 adds no row. Any exception, including a null form field or
     * a null clear flag failing to unbox, is logged and rethrown as SyMException 1001.
     */
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
            Row configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[] {configDataID});
            for (int i = 0; i < dynaActionForm.length; i++) {
                DynaActionForm dynaForm = dynaActionForm[i];
                String policy = (String) dynaForm.get("POLICY_NAME");
                String label = (String) dynaForm.get("LABEL");
                String category = (String) dynaForm.get("CATEGORY");
                String enableDisable = (String) dynaForm.get("ENABLE_DISABLE");
                // The key name has the form label:policy, the same shape populateDynaForm later
                // splits on ':' to recover both parts.
                String policyName = label + ":" + policy.trim();
                int configKeyID = SYMConfigUtil.getConfigKeyID(policyName);
                boolean isValChange = isValChangeRequired(configKeyID);
                if (configKeyID != -1) {
                    Row reg = new Row("RegistryConfig");
                    reg.set("CONFIG_DATA_ID", configDataID);
                    reg.set("CONFIG_KEY_ID", configKeyID);
                    String valueData = null;
                    int regAction = 1;
                    // For an ordinary key, Enable gives "1" and Disable gives "0". For a key
                    // listed by isValChangeRequired, such as 111180, Enable gives "0" and Disable
                    // gives "1". Any other text gives REG_ACTION 0 with "--", which
                    // populateDynaForm shows as not configured. The check matches only text equal
                    // to the current I18N message.
                    if (enableDisable.equals(I18N.getMsg("dc.common.ENABLE")) && isValChange) {
                        valueData = "0";
                    } else if (enableDisable.equals(I18N.getMsg("dc.common.DISABLE")) && isValChange) {
                        valueData = "1";
                    } else if (enableDisable.equals(I18N.getMsg("dc.common.ENABLE"))) {
                        valueData = "1";
                    } else if (enableDisable.equals(I18N.getMsg("dc.common.DISABLE"))) {
                        valueData = "0";
                    } else {
                        regAction = 0;
                        valueData = "--";
                    }
                    reg.set("REG_ACTION", regAction);
                    reg.set("VALUE_DATA", valueData);
                    dataObject.addRow(reg);
                    out.log(Level.FINEST, "RegistryConfig Row constructed...");
                }
            }

            Integer clearExistingPolicy = (Integer) multipleConfigForm.get("SECURITY_POLICIES_CLEAR_EXISTING_POLICIES");
            // Only a flag of exactly 1 adds the extra row; it uses REG_ACTION 3 rather than the 0
            // or 1 used for policy rows.
            if (clearExistingPolicy == 1) {
                Row reg = new Row("RegistryConfig");
                reg.set("CONFIG_DATA_ID", configDataID);
                reg.set("CONFIG_KEY_ID", SYMConfigUtil.getConfigKeyID("CLEAR_EXISTING_POLICIES"));
                reg.set("VALUE_DATA", "1");
                reg.set("REG_ACTION", Integer.valueOf(3));
                out.log(Level.INFO, "Registry Row constructed for SECURITY_POLICIES_CLEAR_EXISTING_POLICIES Parameter...");
                dataObject.addRow(reg);
                out.log(Level.INFO, "Config DO constructed for Security Policy Configuration...");
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for Security Policy Configuration.", ex);
            throw new SyMException(1001, ex);
        }
        out.log(Level.INFO, "Config DO constructed for Security Policy Configuration...");
        return dataObject;
    }

    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) {
        return dataObject;
    }

    /**
     * Rebuilds policy forms from RegistryConfig rows in two passes: the first sizes the array and
     * the second fills it, so both passes must agree on which rows become forms. The row whose key
     * name is CLEAR_EXISTING_POLICIES sets the flag on multipleConfigForm instead of producing a
     * form. Any failure, including a failed policy lookup, becomes SyMException 1001.
     */
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaClass dynaClass = getDynaClass();
        String formName = dynaClass.getName();
        Iterator iterator = null;
        DynaActionForm[] multiFormBean = null;
        try {

            //Get the Persistence
            Persistence per = SyMUtil.getPersistence();

            // Query resolving a policy label within a category to its policy ID
            Table table = Table.getTable("SecurityPolicy");
            SelectQuery sq = new SelectQueryImpl(table);
            ArrayList colList = new ArrayList();
            colList.add(Column.getColumn("SecPolicyCategory", "CATEGORY_LABEL"));
            colList.add(Column.getColumn("SecPolicyCategory", "CATEGORY_ID"));
            colList.add(Column.getColumn("SecurityPolicy", "CATEGORY_ID"));
            colList.add(Column.getColumn("SecurityPolicy", "LABEL"));
            colList.add(Column.getColumn("SecurityPolicy", "POLICY_ID"));
            sq.addSelectColumns(colList);
            Join join = new Join("SecurityPolicy", "SecPolicyCategory", new String[] {"CATEGORY_ID"}, new String[] {"CATEGORY_ID"}, Join.INNER_JOIN);
            sq.addJoin(join);

            System.out.println("dataObject :" + dataObject);
            iterator = dataObject.getRows("RegistryConfig");
            int size = dataObject.size("RegistryConfig");
            System.out.println("size of RegistryConfig rows :" + size);
            if (size < 0) {
                size = 0;
            }
            Row row = null;
            // The size drops by one if any row has key ID 111314; the loop stops at the first such
            // row, so at most one slot is removed.
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                Integer configKeyID = (Integer) row.get("CONFIG_KEY_ID");
                System.out.println("configKeyID :" + configKeyID);
                if (configKeyID.equals(new Integer(111314))) {
                    System.out.println("configKeyID equals 111314 ");
                    size--;
                    break;
                }
            }
            System.out.println("size of formbean array :" + size);
            multiFormBean = new DynaActionForm[size];
            size = 0;
            // A fresh iterator is needed because the counting loop above has already advanced the
            // first one.
            iterator = dataObject.getRows("RegistryConfig");
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                Integer configKeyID = (Integer) row.get("CONFIG_KEY_ID");
                boolean isValChange = isValChangeRequired(configKeyID);
                String label = SYMConfigUtil.getConfigKeyName(configKeyID);
                // This row produces no form entry; its VALUE_DATA must parse as an integer or
                // Integer.valueOf throws.
                if (label.equals("CLEAR_EXISTING_POLICIES")) {
                    System.out.println("label equals CLEAR_EXISTING_POLICIES");
                    String valueData = (String) row.get("VALUE_DATA");
                    multipleConfigForm.set("SECURITY_POLICIES_CLEAR_EXISTING_POLICIES", Integer.valueOf(valueData));
                } else {
                    StringTokenizer policyNameST = new StringTokenizer(label, ":");
                    String enableDisable = I18N.getMsg("dc.common.DISABLE");
                    String checkString = "d";
                    String valueData = (String) row.get("VALUE_DATA");
                    // Decoding mirrors getDataObject: for a listed key "0" reads as Enable, and
                    // for other keys "1" does. checkString takes e, d or n to match, and any value
                    // other than "0" or "1", such as "--", reads as not configured.
                    if (valueData.equals("1") && isValChange) {
                        enableDisable = I18N.getMsg("dc.common.DISABLE");
                        checkString = "d";
                    } else if (valueData.equals("0") && isValChange) {
                        enableDisable = I18N.getMsg("dc.common.ENABLE");
                        checkString = "e";
                    } else if (valueData.equals("1")) {
                        enableDisable = I18N.getMsg("dc.common.ENABLE");
                        checkString = "e";
                    } else if (valueData.equals("0")) {
                        enableDisable = I18N.getMsg("dc.common.DISABLE");
                        checkString = "d";
                    } else {
                        enableDisable = I18N.getMsg("dc.common.NOT_CONFIGURED");
                        checkString = "n";
                    }
                    DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                    // The key name needs at least two ':'-separated parts or nextToken throws.
                    // CATEGORY and POLICY hold localized text looked up with the trimmed tokens as
                    // message keys, while LABEL and POLICY_NAME keep the tokens for saving.
                    String ctrgy = policyNameST.nextToken();
                    dynaForm.set("CATEGORY", I18N.getMsg(ctrgy.trim()));
                    dynaForm.set("LABEL", ctrgy);

                    String policy = policyNameST.nextToken();
                    dynaForm.set("POLICY", I18N.getMsg(policy.trim()));
                    dynaForm.set("POLICY_NAME", policy.trim());
                    dynaForm.set("ENABLE_DISABLE", enableDisable);

                    Criteria cr1 = new Criteria(Column.getColumn("SecPolicyCategory", "CATEGORY_LABEL"), ctrgy.trim(), QueryConstants.EQUAL);

                    // The policy label is matched with LIKE and the category label exactly, and
                    // one SecurityPolicy row from the result supplies the ID.
                    Criteria cr = new Criteria(Column.getColumn("SecurityPolicy", "LABEL"), policy.trim(), QueryConstants.LIKE);
                    cr = cr.and(cr1);
                    // The query is built once and reused for every row; setting the criteria here
                    // replaces the previous row's filter.
                    sq.setCriteria(cr);
                    DataObject tempDo = per.get(sq);
                    Row tempR = tempDo.getRow("SecurityPolicy");
                    Integer secId = (Integer) tempR.get("POLICY_ID");

                    // For example, an enabled policy with POLICY_ID 42 gets POLICY_SELECT_ID
                    // "e42".
                    checkString += secId;
                    dynaForm.set("POLICY_SELECT_ID", checkString);
                    multiFormBean[size] = dynaForm;
                    size++;
                    out.log(Level.FINEST, "Properties constructed from the RegistryConfig");
                }
            }
        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for Security Policy Configuration.", exp);
            throw new SyMException(1001, exp);
        }
        return multiFormBean;
    }

    /**
     * Rejects a form only when CATEGORY and POLICY are both empty, returning one localized
     * message; a valid form, or an exception while checking, returns null.
     */
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();
        try {
            if (((String) dynaForm.get("CATEGORY")).equals("") && ((String) dynaForm.get("POLICY")).equals("")) {
                out.log(Level.INFO, "Error in Security Policy FormBean...");
                errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_policy"));
                return errorCodes;
            }
            out.log(Level.INFO, "Valid Security Policy FormBean...");
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes", ex);
        }
        return null;
    }

    /**
     * Returns false when any later form has the same POLICY text as the first one; later forms are
     * compared only with the first.
     */
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        String propertyName = "POLICY";
        String drive = (String) dynaActionForm[0].get(propertyName);
        for (int i = 1; i < dynaActionForm.length; i++) {
            String driveLetter = (String) dynaActionForm[i].get(propertyName);
            if (drive.equals(driveLetter)) {
                return false;
            }
        }
        return true;
    }

    public Properties getBeanProps(DynaActionForm dynaForm) {
        return null;
    }

    // These policies store the registry value inverted (0 means enabled)
    private boolean isValChangeRequired(int configKeyID) {
        // Seven key IDs are listed, and both directions call this check, so adding an ID changes
        // how stored values are read as well as written. The unresolved key ID -1 is not listed.
        if (configKeyID == 111180 || configKeyID == 111181 || configKeyID == 111182 || configKeyID == 111183 || configKeyID == 111185 || configKeyID == 111186 || configKeyID == 111187)
            return true;
        else
            return false;
    }

}
