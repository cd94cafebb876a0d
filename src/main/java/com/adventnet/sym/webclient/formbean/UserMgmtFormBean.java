/*
 * Converts in both directions between Struts dynamic forms that describe actions on local user
 * accounts and the configuration DataObject rows that store those actions. getDataObject turns
 * each submitted form into one LocalUserConfig row, numbered by EXECUTION_ORDER. It then adds
 * child LocalUserProps, LocalUserProfile and LocalUserToGroupRel rows that carry the
 * USER_ACCOUNT_CFG_ID read back from that row. populateDynaForm reads the rows back into one form
 * per LocalUserConfig row, and the action codes declared here decide which child rows are written
 * and read. Passwords round-trip through TEMPORARY_VALUE or RP_TEMPORARY_VALUE: populateDynaForm
 * puts the stored value there, and getDataObject decodes it again when the form reports no change,
 * then encrypts it with encryption type 8.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;

/**
 * <p>
 * Validate the properties for Local User Configurations
 */
public class UserMgmtFormBean extends DefaultFormBean {

    /**
     * Shared logger for the class; most steps log at FINEST, so their traces appear only when that
     * level is enabled.
     */
    private static Logger out = Logger.getLogger(UserMgmtFormBean.class.getName());

    // Constants for Action to perform
    public static final int ADDUSER = 1;

    /**
     * Stored in place of ADDUSER when a form asks to add a user with OVERWRITE set;
     * populateDynaForm turns a stored 2 back into OVERWRITE = true on the form.
     */
    public static final int OVERWRITEUSER = 2;

    /**
     * For this action the form's USER_NAME, not NU_NEW_USER, becomes CURR_USER_NAME,
     * DELETE_PROFILE is copied onto the LocalUserConfig row, and no child rows are written.
     */
    public static final int REMOVEUSER = 3;

    /**
     * Writes account and profile rows plus separate group-add and group-remove rows; its password
     * goes through setEncryptedPassword without the decode step used when adding.
     */
    public static final int MODIFYUSER = 4;

    /**
     * Uses the RP_-prefixed form fields and writes only a LocalUserProps row.
     */
    public static final int RESETPASSWORD = 5;

    /**
     * Writes a LocalUserProps row holding only USER_NAME and the encrypted PASSWD.
     */
    public static final int RENAMEUSER = 6;

    /**
     * This bean is its own form.
     * 
     * @return this form bean.
     */
    @Override
    public DynaActionForm initializeBean() {

        // The bean is itself a DynaActionForm, so the instance is returned; populateDynaForm also
        // uses its DynaClass name to create fresh forms of the same kind.
        return this;

    }

    /**
     * This method Prepares configDO object from dynaActionForm contents.
     * 
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        // Every form in dynaActionForm adds rows to the same dataObject, which is also the return
        // value; multipleConfigForm is not read. A DataAccessException for any form stops the loop
        // and is rethrown as SyMException 1001, and rows already added for earlier forms stay in
        // the DataObject.
        Row row = null;
        Row nonReg = null;
        DynaActionForm dynaForm = null;
        // Counts forms in array order, so three forms get EXECUTION_ORDER 1, 2 and 3 on their
        // LocalUserConfig rows; populateDynaForm copies the value back onto each form.
        int executionOrder = 1;
        for (int k = 0; k < dynaActionForm.length; k++) {
            dynaForm = dynaActionForm[k];
            try {
                // The DataObject must already hold a ConfigData row; its CONFIG_DATA_ID is read
                // again for each form and put on every LocalUserConfig row, tying all of them to
                // the same configuration.
                row = dataObject.getFirstRow("ConfigData");
                Object configDataID = row.get("CONFIG_DATA_ID");

                out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[] { configDataID });
                nonReg = new Row("LocalUserConfig");
                nonReg.set("CONFIG_DATA_ID", configDataID);
                // NU_NEW_USER is the default CURR_USER_NAME; the REMOVEUSER branch below replaces
                // it with USER_NAME.
                nonReg.set("CURR_USER_NAME", dynaForm.get("NU_NEW_USER"));

                // OVERWRITE is unboxed for every form, whatever its action, so each form must
                // carry a value for it.
                boolean overwrite = (Boolean) dynaForm.get("OVERWRITE");
                Integer actionToPerform = (Integer) dynaForm.get("ACTION_TO_PERFORM");
                // A form without ACTION_TO_PERFORM is treated as ADDUSER.
                int action = ADDUSER;
                if (actionToPerform != null) {
                    action = actionToPerform.intValue();
                }
                // Only the stored code changes to OVERWRITEUSER; the local action stays ADDUSER,
                // so the add branch below still builds the child rows. Example: ACTION_TO_PERFORM
                // 1 with OVERWRITE true stores 2, while 1 with OVERWRITE false stores 1.
                if (action == ADDUSER && overwrite) {
                    Integer operation = UserMgmtFormBean.OVERWRITEUSER;
                    nonReg.set("ACTION_TO_PERFORM", operation);
                } else {
                    nonReg.set("ACTION_TO_PERFORM", action);
                }
                nonReg.set("EXECUTION_ORDER", executionOrder);
                executionOrder++;

                // A removal writes no child rows, so the user name and the profile flag have to be
                // kept on the LocalUserConfig row itself.
                if (action == REMOVEUSER) {
                    nonReg.set("CURR_USER_NAME", dynaForm.get("USER_NAME"));
                    nonReg.set("DELETE_PROFILE", dynaForm.get("DELETE_PROFILE"));
                }
                // The child rows below are built after this addRow and read USER_ACCOUNT_CFG_ID
                // back from nonReg, which is how they carry the same key as this row.
                dataObject.addRow(nonReg);

                out.log(Level.FINEST, "ShortcutConfig Row constructed...");

                if (action == ADDUSER || action == OVERWRITEUSER) {
                    // Adding and overwriting write three kinds of child rows: account properties,
                    // profile paths, and one group row for each group name.
                    Row userMgmtRow = new Row("LocalUserProps");
                    userMgmtRow.set("USER_ACCOUNT_CFG_ID", nonReg.get("USER_ACCOUNT_CFG_ID"));
                    userMgmtRow.set("USER_NAME", dynaForm.get("USER_NAME"));
                    userMgmtRow.set("FULL_NAME", dynaForm.get("FULL_NAME"));
                    userMgmtRow.set("DESCRIPTION", dynaForm.get("DESC"));
                    // The plain PASSWD value is set first, so it remains in the row when the
                    // password is empty or when encryption fails below.
                    userMgmtRow.set("PASSWORD", dynaForm.get("PASSWD"));

                    //Cryptographic operations added for user management
                    String password = (String) dynaForm.get("PASSWD");
                    String cryptPassword = null;
                    String oldPassword = (String) dynaForm.get("TEMPORARY_VALUE");
                    Boolean isPasswordModified = (Boolean) dynaForm.get("ISPASSWORDMODIFIED");
                    // When the password field was left untouched, the real password comes from
                    // TEMPORARY_VALUE, which populateDynaForm filled with the stored value.
                    // UM_ENC_TYPE, also filled from the stored row, chooses between the base
                    // decoding and type-8 decryption. Any failure is only logged, and password
                    // then keeps the PASSWD form value.
                    if (!isPasswordModified) { // If the password is not modified then decrypt the password and set the password
                        try {
                            Integer oldEncType = (Integer) dynaForm.get("UM_ENC_TYPE");

                            if (oldEncType.intValue() != 8) { //Old base64 encoding needs to be decoded
                                password = Encoder.convertFromBase(oldPassword);
                            } else {
                                password = ApiFactoryProvider.getCryptoAPI().decrypt(oldPassword, Integer.valueOf(8));

                            }
                        } catch (Exception ex) {
                            out.log(Level.WARNING, "Exception while encrypting the password :", ex);
                        }

                    }
                    // An empty password is stored as-is, with no ENC_TYPE. Any other value is
                    // encrypted with type 8, so a successful run leaves the encrypted text in
                    // PASSWORD and 8 in ENC_TYPE. Example: a row saved with UM_ENC_TYPE 8 and left
                    // unmodified is decrypted with type 8 and encrypted again with type 8.
                    if (!(password.equals(""))) {

                        try {
                            cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
                            userMgmtRow.set("PASSWORD", cryptPassword);

                            userMgmtRow.set("ENC_TYPE", Integer.valueOf(8));

                        } catch (Exception e) {
                            out.log(Level.WARNING, "Exception while encrypting the password :", e);
                        }

                    }

                    // These account flags are copied straight from the form without conversion;
                    // populateDynaForm copies them back under the same form names.
                    userMgmtRow.set("USR_MUST_CHANGE_PW", dynaForm.get("MUST_CHANGE"));
                    userMgmtRow.set("USR_CANT_CHANGE_PW", dynaForm.get("CANT_CHANGE"));
                    userMgmtRow.set("PW_NEVER_EXPIRES", dynaForm.get("NEVER_EXPIRES"));
                    userMgmtRow.set("ACC_IS_DISABLED", dynaForm.get("ACC_DISABLED"));
                    userMgmtRow.set("ACC_IS_LOCKEDOUT", dynaForm.get("ACC_LOCK"));
                    dataObject.addRow(userMgmtRow);
                    // The profile row is keyed by the same USER_ACCOUNT_CFG_ID, so
                    // populateDynaForm can find it again from the LocalUserConfig row.
                    Row userProfileRow = new Row("LocalUserProfile");
                    userProfileRow.set("USER_ACCOUNT_CFG_ID", nonReg.get("USER_ACCOUNT_CFG_ID"));
                    userProfileRow.set("PROFILE_PATH", dynaForm.get("PROFILE_PATH"));
                    userProfileRow.set("LOGON_SCRIPT", dynaForm.get("LOGON_SCRIPT"));
                    // HOME_FOLDER 1 stores LOCAL_PATH as the path without a drive; any other value
                    // stores CONNECT_MAP_TO as the path and CONNECT_MAP as the drive. The value is
                    // unboxed, so the form must carry it.
                    int homefolder = (Integer) dynaForm.get("HOME_FOLDER");
                    if (homefolder == 1) {
                        userProfileRow.set("HOME_FOLDER_PATH", dynaForm.get("LOCAL_PATH"));

                    } else {
                        userProfileRow.set("HOME_FOLDER_PATH", dynaForm.get("CONNECT_MAP_TO"));
                        userProfileRow.set("HOME_FOLDER_DRIVE", dynaForm.get("CONNECT_MAP"));
                    }

                    dataObject.addRow(userProfileRow);
                    // MEMBER_ADD is a comma-separated list of group names, and each token gives
                    // one LocalUserToGroupRel row with OPERATION 1. Example: "Admins,Users" yields
                    // rows for Admins and Users. StringTokenizer skips empty tokens, so
                    // "Admins,,Users" also yields two rows.
                    String memberadd = (String) dynaForm.get("MEMBER_ADD");
                    if (!memberadd.equals("")) {
                        int len = memberadd.length();
                        if (len != 0) {
                            int i = 0;
                            StringTokenizer st = new StringTokenizer(memberadd, ",");
                            // The array is sized to the token count and holds each token as it is
                            // read; only the current token goes into the row.
                            String result[] = new String[st.countTokens()];

                            while (st.hasMoreTokens()) {
                                result[i] = st.nextToken();
                                memberadd = result[i];
                                Row userToGroupRow = new Row("LocalUserToGroupRel");
                                userToGroupRow.set("USER_ACCOUNT_CFG_ID", nonReg.get("USER_ACCOUNT_CFG_ID"));
                                userToGroupRow.set("GROUP_NAME", memberadd);
                                Integer operation = 1; // group member added
                                userToGroupRow.set("OPERATION", operation);
                                dataObject.addRow(userToGroupRow);
                                i++;
                            }
                        }
                    }
                    out.log(Level.FINEST, "LocalUserProps, LocalUserProfile, LocalUserToGroupRel row for adding new user constructed...");
                }
                // Modification rewrites the same account and profile rows as adding, but takes
                // PASSWD as it is: setEncryptedPassword encrypts it without consulting
                // TEMPORARY_VALUE or ISPASSWORDMODIFIED.
                if (action == MODIFYUSER) {
                    Row userMgmtRow = new Row("LocalUserProps");
                    userMgmtRow.set("USER_ACCOUNT_CFG_ID", nonReg.get("USER_ACCOUNT_CFG_ID"));
                    userMgmtRow.set("USER_NAME", dynaForm.get("USER_NAME"));
                    userMgmtRow.set("FULL_NAME", dynaForm.get("FULL_NAME"));
                    userMgmtRow.set("DESCRIPTION", dynaForm.get("DESC"));
                    setEncryptedPassword(userMgmtRow, (String) dynaForm.get("PASSWD"));
                    userMgmtRow.set("USR_MUST_CHANGE_PW", dynaForm.get("MUST_CHANGE"));
                    userMgmtRow.set("USR_CANT_CHANGE_PW", dynaForm.get("CANT_CHANGE"));
                    userMgmtRow.set("PW_NEVER_EXPIRES", dynaForm.get("NEVER_EXPIRES"));
                    userMgmtRow.set("ACC_IS_DISABLED", dynaForm.get("ACC_DISABLED"));
                    userMgmtRow.set("ACC_IS_LOCKEDOUT", dynaForm.get("ACC_LOCK"));
                    dataObject.addRow(userMgmtRow);
                    Row userProfileRow = new Row("LocalUserProfile");
                    userProfileRow.set("USER_ACCOUNT_CFG_ID", nonReg.get("USER_ACCOUNT_CFG_ID"));
                    userProfileRow.set("PROFILE_PATH", dynaForm.get("PROFILE_PATH"));
                    userProfileRow.set("LOGON_SCRIPT", dynaForm.get("LOGON_SCRIPT"));
                    int homefolder = (Integer) dynaForm.get("HOME_FOLDER");
                    if (homefolder == 1) {
                        userProfileRow.set("HOME_FOLDER_PATH", dynaForm.get("LOCAL_PATH"));
                    } else {
                        userProfileRow.set("HOME_FOLDER_PATH", dynaForm.get("CONNECT_MAP_TO"));
                        userProfileRow.set("HOME_FOLDER_DRIVE", dynaForm.get("CONNECT_MAP"));
                    }

                    dataObject.addRow(userProfileRow);
                    String memberadd = (String) dynaForm.get("MEMBER_ADD");
                    // MEMBER_REMOVE is split the same way as MEMBER_ADD, but its rows carry
                    // OPERATION 2; populateDynaForm sorts rows back into the two lists by that
                    // code.
                    String memberremove = (String) dynaForm.get("MEMBER_REMOVE");
                    if (!memberadd.equals("")) {
                        int len = memberadd.length();
                        if (len != 0) {
                            int i = 0;
                            StringTokenizer st = new StringTokenizer(memberadd, ",");
                            String result[] = new String[st.countTokens()];

                            while (st.hasMoreTokens()) {
                                result[i] = st.nextToken();
                                memberadd = result[i];
                                Row userToGroupRow = new Row("LocalUserToGroupRel");
                                userToGroupRow.set("USER_ACCOUNT_CFG_ID", nonReg.get("USER_ACCOUNT_CFG_ID"));
                                userToGroupRow.set("GROUP_NAME", memberadd);
                                Integer operation = 1; // group member added
                                userToGroupRow.set("OPERATION", operation);
                                dataObject.addRow(userToGroupRow);
                            }
                        }
                    }
                    if (!memberremove.equals("")) {
                        int len = memberremove.length();
                        if (len != 0) {
                            int i = 0;
                            StringTokenizer st = new StringTokenizer(memberremove, ",");
                            String result[] = new String[st.countTokens()];
                            while (st.hasMoreTokens()) {
                                result[i] = st.nextToken();
                                memberremove = result[i];
                                Row userToGroupRow = new Row("LocalUserToGroupRel");
                                userToGroupRow.set("USER_ACCOUNT_CFG_ID", nonReg.get("USER_ACCOUNT_CFG_ID"));
                                userToGroupRow.set("GROUP_NAME", memberremove);
                                Integer operation = 2; // group member removed
                                userToGroupRow.set("OPERATION", operation);
                                dataObject.addRow(userToGroupRow);
                            }
                        }
                    }
                    out.log(Level.FINEST, "LocalUserProps, LocalUserProfile, LocalUserToGroupRel row for adding new user constructed...");
                }

                // Resetting repeats the add-path password handling but reads RP_PASSWD,
                // RP_TEMPORARY_VALUE and RP_ISPASSWORDMODIFIED, so those prefixed fields must be
                // filled for this action; UM_ENC_TYPE is shared with the add path.
                if (action == RESETPASSWORD) {
                    Row userMgmtRow = new Row("LocalUserProps");
                    userMgmtRow.set("USER_ACCOUNT_CFG_ID", nonReg.get("USER_ACCOUNT_CFG_ID"));
                    userMgmtRow.set("USER_NAME", dynaForm.get("USER_NAME"));
                    userMgmtRow.set("PASSWORD", dynaForm.get("RP_PASSWD"));

                    //Cryptographic operations added for user management
                    String password = (String) dynaForm.get("RP_PASSWD");
                    String cryptPassword = null;
                    // RP_TEMPORARY_VALUE is filled by the RESETPASSWORD branch of populateDynaForm
                    // with the stored password, and is decoded here only when
                    // RP_ISPASSWORDMODIFIED is false.
                    String oldPassword = (String) dynaForm.get("RP_TEMPORARY_VALUE");
                    Boolean isPasswordModified = (Boolean) dynaForm.get("RP_ISPASSWORDMODIFIED");
                    if (!isPasswordModified) { // If the password is not modified then decrypt the password and set the password
                        try {
                            Integer oldEncType = (Integer) dynaForm.get("UM_ENC_TYPE");

                            if (oldEncType.intValue() != 8) { //Old base64 encoding needs to be decoded
                                password = Encoder.convertFromBase(oldPassword);
                            } else {
                                password = ApiFactoryProvider.getCryptoAPI().decrypt(oldPassword, Integer.valueOf(8));
                            }

                        } catch (Exception ex) {
                            out.log(Level.WARNING, "Exception while encrypting the password :", ex);
                        }

                    }
                    // The same rule as for adding applies: only a non-empty password is encrypted
                    // with type 8, and a failure keeps the plain RP_PASSWD value already set on
                    // the row.
                    if (!(password.equals(""))) {

                        try {
                            cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
                            userMgmtRow.set("PASSWORD", cryptPassword);

                            userMgmtRow.set("ENC_TYPE", Integer.valueOf(8));

                        } catch (Exception e) {
                            out.log(Level.WARNING, "Exception while encrypting the password :", e);
                        }

                    }
                    dataObject.addRow(userMgmtRow);
                    out.log(Level.FINEST, "LocalUserProps Row for reseting password constructed...");
                }
                // Only USER_NAME and the password are written here; CURR_USER_NAME on the parent
                // row still holds NU_NEW_USER.
                if (action == RENAMEUSER) {
                    Row userMgmtRow = new Row("LocalUserProps");
                    userMgmtRow.set("USER_ACCOUNT_CFG_ID", nonReg.get("USER_ACCOUNT_CFG_ID"));
                    userMgmtRow.set("USER_NAME", dynaForm.get("USER_NAME"));
                    setEncryptedPassword(userMgmtRow, (String) dynaForm.get("PASSWD"));
                    dataObject.addRow(userMgmtRow);
                    out.log(Level.FINEST, "LocalUserProps Row for renaming user constructed...");
                }

            } catch (DataAccessException e) {
                out.log(Level.WARNING, "Caught exception while constructing DO for User Management Configuration.", e);
                throw new SyMException(1001, e);
            }
        }
        out.log(Level.INFO, "Config DO constructed for User Management Configuration...");
        return dataObject;
    }

    /**
     * Sets PASSWORD to the plain value first, then replaces it with the type-8 encryption and sets
     * ENC_TYPE when the value is non-null and non-empty. A null or empty password, or a failed
     * encryption, leaves the plain value and no ENC_TYPE. Used by the MODIFYUSER and RENAMEUSER
     * branches.
     */
    private static void setEncryptedPassword(Row userMgmtRow, String password) {
        userMgmtRow.set("PASSWORD", password);
        if (password != null && !(password.equals(""))) {
            try {
                userMgmtRow.set("PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8)));
                userMgmtRow.set("ENC_TYPE", Integer.valueOf(8));
            } catch (Exception e) {
                out.log(Level.WARNING, "Exception while encrypting the password :", e);
            }
        }
    }

    /**
     * No adjustment is made for this bean: the DataObject is returned unchanged and neither form
     * argument is read.
     */
    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) {
        return dataObject;

    }

    /**
     * Get the properties list from a configDO to set in the action forms.
     * 
     * @param dataObject
     *            the config DO to read from
     * @param multipleConfigForm
     *            the form holding the multiple configurations
     * @return one form per LocalUserConfig row
     * @throws SyMException
     */
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        // Builds one form per LocalUserConfig row, in iterator order, and fills only the fields
        // that row's action uses. Child rows are matched by the parent's USER_ACCOUNT_CFG_ID, and
        // a DataAccessException becomes SyMException 1001.
        DynaActionForm[] multiFormBean = null;
        Row row = null;
        int size = 0;
        DynaActionForm dynaForm = null;
        DynaClass dynaClass = this.getDynaClass();
        String formName = dynaClass.getName();
        try {
            // The array is sized from the row count, clamped at zero; size is then reset and
            // reused as the index of the next free slot.
            size = dataObject.size("LocalUserConfig");
            if (size < 0) {
                size = 0;
            }
            multiFormBean = new DynaActionForm[size];
            size = 0;
            Iterator iterator = dataObject.getRows("LocalUserConfig");

            while (iterator.hasNext()) {
                // A fresh form with this bean's own form name is created for each row, so the
                // returned forms never share values.
                dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                row = (Row) iterator.next(); // LocalUserConfig
                // Kept before row is reused for the child lookups below, because those lookups
                // replace row with child rows.
                Object userAccountCfgId = row.get("USER_ACCOUNT_CFG_ID");
                dynaForm.set("NU_NEW_USER", row.get("CURR_USER_NAME"));
                dynaForm.set("ACTION_TO_PERFORM", row.get("ACTION_TO_PERFORM"));
                dynaForm.set("EXECUTION_ORDER", row.get("EXECUTION_ORDER"));

                out.log(Level.FINEST, "Properties constructed from the LocalUserConfig");

                // Unboxing requires every LocalUserConfig row to carry ACTION_TO_PERFORM.
                int action = (Integer) row.get("ACTION_TO_PERFORM");
                if (action == REMOVEUSER) {
                    dynaForm.set("USER_NAME", row.get("CURR_USER_NAME"));
                    dynaForm.set("DELETE_PROFILE", row.get("DELETE_PROFILE"));
                    out.log(Level.FINEST, "Properties constructed from the LocalUserConfig for deleting user");
                }

                if (action == ADDUSER || action == OVERWRITEUSER) {
                    // An OVERWRITEUSER row is shown as an add with OVERWRITE checked. Saving the
                    // form again keeps code 2, because getDataObject changes only an ADDUSER code.
                    if (action == OVERWRITEUSER) {
                        Boolean overwrite = true;
                        dynaForm.set("OVERWRITE", overwrite);
                    }
                    // Each child table is read only if the DataObject holds it. getFirstRow with a
                    // template row carrying USER_ACCOUNT_CFG_ID picks this user's row.
                    if (dataObject.containsTable("LocalUserProps")) {
                        row = new Row("LocalUserProps");
                        row.set("USER_ACCOUNT_CFG_ID", userAccountCfgId);
                        row = dataObject.getFirstRow("LocalUserProps", row);
                        dynaForm.set("USER_NAME", row.get("USER_NAME"));
                        dynaForm.set("FULL_NAME", row.get("FULL_NAME"));
                        dynaForm.set("DESC", row.get("DESCRIPTION"));
                        // PASSWD and CONFIRM_PASSWD receive the password exactly as stored; after
                        // getDataObject that is the type-8 encrypted text whenever encryption
                        // succeeded.
                        dynaForm.set("PASSWD", row.get("PASSWORD"));
                        dynaForm.set("CONFIRM_PASSWD", row.get("PASSWORD"));
                        dynaForm.set("UM_ENC_TYPE", row.get("ENC_TYPE"));
                        //Cryptographic Operations added for user management
                        String cryptPassword = (String) row.get("PASSWORD");
                        Boolean isPasswordAvail = false;
                        // A non-empty stored password is kept in TEMPORARY_VALUE with
                        // ISPASSWORDAVAIL true, and getDataObject decodes it from there when
                        // ISPASSWORDMODIFIED is false. These two sets are wrapped so that any
                        // exception becomes SyMException 1001.
                        if (!(cryptPassword.equals(""))) {
                            try {

                                isPasswordAvail = true;
                                dynaForm.set("ISPASSWORDAVAIL", isPasswordAvail);
                                dynaForm.set("TEMPORARY_VALUE", cryptPassword);
                            } catch (Exception e) {
                                out.log(Level.WARNING, "Exception while decrypting the password :", e);
                                throw new SyMException(1001, "Exception while decrypting the password", e);
                            }
                        }
                        dynaForm.set("MUST_CHANGE", row.get("USR_MUST_CHANGE_PW"));
                        dynaForm.set("CANT_CHANGE", row.get("USR_CANT_CHANGE_PW"));
                        dynaForm.set("NEVER_EXPIRES", row.get("PW_NEVER_EXPIRES"));
                        dynaForm.set("ACC_DISABLED", row.get("ACC_IS_DISABLED"));
                        dynaForm.set("ACC_LOCK", row.get("ACC_IS_LOCKEDOUT"));
                        out.log(Level.FINEST, "Properties constructed from the LocalUserProps for adding new user");
                    }
                    if (dataObject.containsTable("LocalUserProfile")) {
                        row = new Row("LocalUserProfile");
                        row.set("USER_ACCOUNT_CFG_ID", userAccountCfgId);
                        row = dataObject.getFirstRow("LocalUserProfile", row);
                        dynaForm.set("PROFILE_PATH", row.get("PROFILE_PATH"));
                        dynaForm.set("LOGON_SCRIPT", row.get("LOGON_SCRIPT"));
                        // The drive "--" marks a local home folder, giving HOME_FOLDER 1 with the
                        // path in LOCAL_PATH. Any other drive gives HOME_FOLDER 2, with the drive
                        // in CONNECT_MAP and the path in CONNECT_MAP_TO, the reverse of the write
                        // side.
                        String homedrive = (String) row.get("HOME_FOLDER_DRIVE");
                        if (homedrive.equals("--")) {
                            int homefolder = 1;
                            dynaForm.set("HOME_FOLDER", homefolder);
                            dynaForm.set("LOCAL_PATH", row.get("HOME_FOLDER_PATH"));
                        } else {
                            int homefolder = 2;
                            dynaForm.set("HOME_FOLDER", homefolder);
                            dynaForm.set("CONNECT_MAP", row.get("HOME_FOLDER_DRIVE"));
                            dynaForm.set("CONNECT_MAP_TO", row.get("HOME_FOLDER_PATH"));
                        }
                        out.log(Level.FINEST, "Properties constructed from the LocalUserProfile for adding new user");
                    }
                    if (dataObject.containsTable("LocalUserToGroupRel")) {
                        row = new Row("LocalUserToGroupRel");
                        row.set("USER_ACCOUNT_CFG_ID", userAccountCfgId);
                        Column col = Column.getColumn("LocalUserConfig", "USER_ACCOUNT_CFG_ID");
                        // The criteria on USER_ACCOUNT_CFG_ID select this user's group rows. Every
                        // matching GROUP_NAME is appended with a trailing comma, whatever its
                        // OPERATION.
                        Criteria crity = new Criteria(col, userAccountCfgId, QueryConstants.EQUAL);
                        row = dataObject.getRow("LocalUserToGroupRel", crity);
                        Iterator iter = dataObject.getRows("LocalUserToGroupRel", crity);
                        StringBuilder memberaddBuilder = new StringBuilder();
                        while (iter.hasNext()) {
                            Row rowit = (Row) iter.next();
                            memberaddBuilder.append((String) rowit.get("GROUP_NAME")).append(",");
                        }
                        // Removing the extra ',' appended at the end
                        String memberadd = memberaddBuilder.toString();
                        int len = memberadd.length();
                        StringBuilder memeberBuilder = new StringBuilder();
                        // Copying every character except the last drops the final comma. Example:
                        // "Admins,Users," has length 13, so the first 12 characters,
                        // "Admins,Users", are kept; an empty builder has length 0 and yields "".
                        for (int i = 0; i < len - 1; i++) {
                            memeberBuilder.append(String.valueOf(memberadd.charAt(i)));
                        }
                        String member = memeberBuilder.toString();

                        // The result is in the same comma-separated form that getDataObject
                        // splits, so saving the form again recreates the same group rows.
                        dynaForm.set("MEMBER_ADD", member);
                        out.log(Level.FINEST, "Properties constructed from the LocalUserToGroupRel for adding new user");
                    }

                }
                // The modify view fills the same fields as the add view except the password
                // fields, which are not set from the stored row.
                if (action == MODIFYUSER) {
                    if (dataObject.containsTable("LocalUserProps")) {
                        row = new Row("LocalUserProps");
                        row.set("USER_ACCOUNT_CFG_ID", userAccountCfgId);
                        row = dataObject.getFirstRow("LocalUserProps", row);
                        dynaForm.set("USER_NAME", row.get("USER_NAME"));
                        dynaForm.set("FULL_NAME", row.get("FULL_NAME"));
                        dynaForm.set("DESC", row.get("DESCRIPTION"));
                        dynaForm.set("MUST_CHANGE", row.get("USR_MUST_CHANGE_PW"));
                        dynaForm.set("CANT_CHANGE", row.get("USR_CANT_CHANGE_PW"));
                        dynaForm.set("NEVER_EXPIRES", row.get("PW_NEVER_EXPIRES"));
                        dynaForm.set("ACC_DISABLED", row.get("ACC_IS_DISABLED"));
                        dynaForm.set("ACC_LOCK", row.get("ACC_IS_LOCKEDOUT"));
                        out.log(Level.FINEST, "Properties constructed from the LocalUserProps for adding new user");
                    }
                    if (dataObject.containsTable("LocalUserProfile")) {
                        row = new Row("LocalUserProfile");
                        row.set("USER_ACCOUNT_CFG_ID", userAccountCfgId);
                        row = dataObject.getFirstRow("LocalUserProfile", row);
                        dynaForm.set("PROFILE_PATH", row.get("PROFILE_PATH"));
                        dynaForm.set("LOGON_SCRIPT", row.get("LOGON_SCRIPT"));
                        String homedrive = (String) row.get("HOME_FOLDER_DRIVE");
                        if (homedrive.equals("--")) {
                            int homefolder = 1;
                            dynaForm.set("HOME_FOLDER", homefolder);
                            dynaForm.set("LOCAL_PATH", row.get("HOME_FOLDER_PATH"));
                        } else {
                            int homefolder = 2;
                            dynaForm.set("HOME_FOLDER", homefolder);
                            dynaForm.set("CONNECT_MAP", row.get("HOME_FOLDER_DRIVE"));
                            dynaForm.set("CONNECT_MAP_TO", row.get("HOME_FOLDER_PATH"));
                        }
                        out.log(Level.FINEST, "Properties constructed from the LocalUserProfile for adding new user");
                    }
                    if (dataObject.containsTable("LocalUserToGroupRel")) {
                        row = new Row("LocalUserToGroupRel");
                        row.set("USER_ACCOUNT_CFG_ID", userAccountCfgId);
                        Column col = Column.getColumn("LocalUserConfig", "USER_ACCOUNT_CFG_ID");
                        Criteria crity = new Criteria(col, userAccountCfgId, QueryConstants.EQUAL);
                        row = dataObject.getRow("LocalUserToGroupRel", crity);
                        Iterator iter = dataObject.getRows("LocalUserToGroupRel", crity);
                        StringBuilder memberaddBuilder = new StringBuilder();
                        StringBuilder memberremoveBuilder = new StringBuilder();

                        while (iter.hasNext()) {
                            Row rowit = (Row) iter.next();
                            // OPERATION 1 goes to the add list and any other code to the remove
                            // list; each row must carry OPERATION for the unboxing to succeed.
                            int operation = (Integer) rowit.get("OPERATION");
                            if (operation == 1) { // group member added
                                memberaddBuilder.append((String) rowit.get("GROUP_NAME")).append(",");
                            } else {
                                memberremoveBuilder.append((String) rowit.get("GROUP_NAME")).append(",");
                            }
                        }
                        // Removing the extra ',' appended at the end
                        String memberadd = memberaddBuilder.toString();
                        String memberremove = memberremoveBuilder.toString();

                        int len = memberadd.length();
                        StringBuilder memberBuilder = new StringBuilder();
                        // The same trailing-comma trim as the add path, applied to each list in
                        // turn; a list with no rows stays empty.
                        for (int i = 0; i < len - 1; i++) {
                            memberBuilder.append(String.valueOf(memberadd.charAt(i)));
                        }
                        String member = memberBuilder.toString();
                        dynaForm.set("MEMBER_ADD", member);
                        len = memberremove.length();
                        memberBuilder = new StringBuilder();
                        for (int i = 0; i < len - 1; i++) {
                            memberBuilder.append(String.valueOf(memberremove.charAt(i)));
                        }
                        member = memberBuilder.toString();
                        dynaForm.set("MEMBER_REMOVE", member);
                        out.log(Level.FINEST, "Properties constructed from the LocalUserToGroupRel for adding new user");
                    }
                }
                // Reset fills the RP_-prefixed password fields and RP_TEMPORARY_VALUE, which are
                // the fields the RESETPASSWORD branch of getDataObject reads.
                if (action == RESETPASSWORD) {
                    if (dataObject.containsTable("LocalUserProps")) {
                        row = new Row("LocalUserProps");
                        row.set("USER_ACCOUNT_CFG_ID", userAccountCfgId);
                        row = dataObject.getFirstRow("LocalUserProps", row);
                        dynaForm.set("USER_NAME", row.get("USER_NAME"));
                        dynaForm.set("RP_PASSWD", row.get("PASSWORD"));
                        dynaForm.set("RP_CONFIRM_PASSWD", row.get("PASSWORD"));
                        dynaForm.set("UM_ENC_TYPE", row.get("ENC_TYPE"));
                        //Cryptographic Operations added for user management
                        String cryptPassword = (String) row.get("PASSWORD");
                        Boolean isPasswordAvail = false;
                        if (!(cryptPassword.equals(""))) {
                            try {

                                isPasswordAvail = true;
                                dynaForm.set("RP_ISPASSWORDAVAIL", isPasswordAvail);
                                dynaForm.set("RP_TEMPORARY_VALUE", cryptPassword);
                            } catch (Exception e) {
                                out.log(Level.WARNING, "Exception while decrypting the password :", e);
                                throw new SyMException(1001, "Exception while decrypting the password", e);
                            }
                        }
                        out.log(Level.FINEST, "Properties constructed from the LocalUserProps for reseting password");
                    }
                }
                if (action == RENAMEUSER) {
                    if (dataObject.containsTable("LocalUserProps")) {
                        row = new Row("LocalUserProps");
                        row.set("USER_ACCOUNT_CFG_ID", userAccountCfgId);
                        // Renaming needs only USER_NAME from the account row; NU_NEW_USER was
                        // already set from CURR_USER_NAME above.
                        row = dataObject.getFirstRow("LocalUserProps", row);
                        dynaForm.set("USER_NAME", row.get("USER_NAME"));
                        out.log(Level.FINEST, "Properties constructed from the LocalUserProps for renaming user");
                    }
                }
                // A row whose action matches none of the six codes still gets a form holding only
                // the LocalUserConfig fields.
                multiFormBean[size] = dynaForm;
                size++;
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for Local User Configuration.", ex);
            throw new SyMException(1001, ex);
        }
        return multiFormBean;
    }

    /**
     * This method validates the properties set in the dynaForm.
     * 
     * @param dynaForm
     *            DynaActionForm is the formbean containing the data to be populated in it.
     * @return Vector List of Error Codes if any error occurs.
     */
    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        // Returns a Vector with one localized message when USER_NAME is empty. It returns null
        // when the form passes, or when reading the field throws, in which case the exception is
        // only logged.
        Vector errorCodes = new Vector();

        // FormBean validation Logic, to add error conditons to errorCodes List.
        try {

            if (((String) dynaForm.get("USER_NAME")).equals("")) {
                out.log(Level.INFO, "Error in User Management FormBean...");
                // The early return means at most one error is reported per form.
                errorCodes.add(I18N.getMsg("dc.conf.error.usr_mgmt_not_empty", new Object[0]));
                return errorCodes;
            } else {
                out.log(Level.INFO, "Valid User Management FormBean...");
            }

            return null; // No I18N

        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes", ex); // No I18N
        }
        return null;
    }

    /**
     * Validates the set of properties arising from the users inputs Overrides the useridentical method
     * 
     * @param dynaActionForm
     * @return true / false
     */
    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        // Compares the first form with each later form and returns false at the first one with
        // both the same USER_NAME and the same ACTION_TO_PERFORM; pairs among the later forms are
        // not compared. Example: (bob,1),(ann,1),(bob,4) passes, while (bob,1),(ann,1),(bob,1)
        // fails at index 2. The array must hold at least one form.
        String propertyName = "USER_NAME";
        String propertyNameOperation = "ACTION_TO_PERFORM";
        String first_propertyName = (String) dynaActionForm[0].get(propertyName);
        int first_OperationpropertyName = (Integer) dynaActionForm[0].get(propertyNameOperation);
        for (int i = 1; i < dynaActionForm.length; i++) {
            String restof_propertyName = (String) dynaActionForm[i].get(propertyName);
            int restof_OperationpropertyName = (Integer) dynaActionForm[i].get(propertyNameOperation);

            // The same user may appear twice with different actions, such as an add followed by a
            // reset, because both fields must match.
            if ((first_propertyName.equals(restof_propertyName)) && ((first_OperationpropertyName == restof_OperationpropertyName))) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method gets the properties from the dynaForm (Overrides the identical methos in DefaultFormBean)
     * 
     * @param dynaForm
     *            DynaActionForm is the formbean containing the data to be populated in it.
     * @return Properties contains all the properties present in the dynaForm.
     */
    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // Logs the main fields at FINEST, then copies every field into Properties as strings,
        // using toString for Boolean and Integer values.
        Properties props = new Properties();
        out.log(Level.FINEST, "getBeanProps : USER_NAME : " + (String) dynaForm.get("USER_NAME"));
        out.log(Level.FINEST, "getBeanProps : FULL_NAME : " + (String) dynaForm.get("FULL_NAME"));
        out.log(Level.FINEST, "getBeanProps : DESC : " + (String) dynaForm.get("DESC"));
        out.log(Level.FINEST, "getBeanProps : OVERWRITE : " + (Boolean) dynaForm.get("OVERWRITE"));
        out.log(Level.FINEST, "getBeanProps : MUST_CHANGE : " + (Integer) dynaForm.get("MUST_CHANGE"));
        out.log(Level.FINEST, "getBeanProps : CANT_CHANGE : " + (Integer) dynaForm.get("CANT_CHANGE"));
        out.log(Level.FINEST, "getBeanProps : NEVER_EXPIRES : " + (Integer) dynaForm.get("NEVER_EXPIRES"));
        out.log(Level.FINEST, "getBeanProps : ACC_LOCK : " + (Integer) dynaForm.get("ACC_LOCK"));
        out.log(Level.FINEST, "getBeanProps : ACC_DISABLED : " + (Integer) dynaForm.get("ACC_DISABLED"));
        out.log(Level.FINEST, "getBeanProps : MEMBER_ADD : " + (String) dynaForm.get("MEMBER_ADD"));
        out.log(Level.FINEST, "getBeanProps : MEMBER_REMOVE : " + (String) dynaForm.get("MEMBER_REMOVE"));
        out.log(Level.FINEST, "getBeanProps : LOGON_SCRIPT : " + (String) dynaForm.get("LOGON_SCRIPT"));
        out.log(Level.FINEST, "getBeanProps : PROFILE_PATH : " + (String) dynaForm.get("PROFILE_PATH"));
        out.log(Level.FINEST, "getBeanProps : HOME_FOLDER : " + (Integer) dynaForm.get("HOME_FOLDER"));
        out.log(Level.FINEST, "getBeanProps : LOCAL_PATH : " + (String) dynaForm.get("LOCAL_PATH"));
        out.log(Level.FINEST, "getBeanProps : CONNECT_MAP : " + (String) dynaForm.get("CONNECT_MAP"));
        out.log(Level.FINEST, "getBeanProps : CONNECT_MAP_TO : " + (String) dynaForm.get("CONNECT_MAP_TO"));
        out.log(Level.FINEST, "getBeanProps : NU_NEW_USER : " + (String) dynaForm.get("NU_NEW_USER"));
        out.log(Level.FINEST, "getBeanProps : ACTION_TO_PERFORM : " + (Integer) dynaForm.get("ACTION_TO_PERFORM"));
        out.log(Level.FINEST, "getBeanProps : EXECUTION_ORDER : " + (Integer) dynaForm.get("EXECUTION_ORDER"));
        out.log(Level.FINEST, "getBeanProps : DELETE_PROFILE : " + (Boolean) dynaForm.get("DELETE_PROFILE"));
        // Properties is a Hashtable, so a null from any of these gets, or a null before toString,
        // makes the call throw NullPointerException; every field read here must hold a value.
        props.put("USER_NAME", dynaForm.get("USER_NAME"));
        props.put("FULL_NAME", (String) dynaForm.get("FULL_NAME"));
        props.put("DESC", (String) dynaForm.get("DESC"));
        props.put("PASSWD", (String) dynaForm.get("PASSWD"));
        props.put("CONFIRM_PASSWD", (String) dynaForm.get("CONFIRM_PASSWD"));
        props.put("OVERWRITE", (dynaForm.get("OVERWRITE")).toString());
        props.put("MUST_CHANGE", (dynaForm.get("MUST_CHANGE")).toString());
        props.put("CANT_CHANGE", (dynaForm.get("CANT_CHANGE")).toString());
        props.put("NEVER_EXPIRES", (dynaForm.get("NEVER_EXPIRES")).toString());
        props.put("ACC_LOCK", (dynaForm.get("ACC_LOCK")).toString());
        props.put("ACC_DISABLED", (dynaForm.get("ACC_DISABLED")).toString());
        props.put("MEMBER_ADD", (String) dynaForm.get("MEMBER_ADD"));
        props.put("MEMBER_REMOVE", (String) dynaForm.get("MEMBER_REMOVE"));
        props.put("LOGON_SCRIPT", (String) dynaForm.get("LOGON_SCRIPT"));
        props.put("PROFILE_PATH", (String) dynaForm.get("PROFILE_PATH"));
        props.put("HOME_FOLDER", (dynaForm.get("HOME_FOLDER")).toString());
        props.put("LOCAL_PATH", (String) dynaForm.get("LOCAL_PATH"));
        props.put("CONNECT_MAP", (String) dynaForm.get("CONNECT_MAP"));
        props.put("CONNECT_MAP_TO", (String) dynaForm.get("CONNECT_MAP_TO"));
        props.put("RP_PASSWD", (String) dynaForm.get("RP_PASSWD"));
        // RP_CONFIRM_PASSWD is filled from RP_PASSWD, so the two always hold the same value in the
        // result.
        props.put("RP_CONFIRM_PASSWD", (String) dynaForm.get("RP_PASSWD"));
        props.put("NU_NEW_USER", (String) dynaForm.get("NU_NEW_USER"));
        props.put("ACTION_TO_PERFORM", (dynaForm.get("ACTION_TO_PERFORM")).toString());
        props.put("EXECUTION_ORDER", (dynaForm.get("EXECUTION_ORDER")).toString());
        props.put("DELETE_PROFILE", (dynaForm.get("DELETE_PROFILE")).toString());
        // The password-state fields are copied too, so the returned Properties also carry
        // TEMPORARY_VALUE, RP_TEMPORARY_VALUE and UM_ENC_TYPE alongside the passwords.
        props.put("ISPASSWORDAVAIL", (dynaForm.get("ISPASSWORDAVAIL")).toString());
        props.put("ISPASSWORDMODIFIED", (dynaForm.get("ISPASSWORDMODIFIED")).toString());
        props.put("TEMPORARY_VALUE", (dynaForm.get("TEMPORARY_VALUE")).toString());
        props.put("RP_ISPASSWORDAVAIL", (dynaForm.get("RP_ISPASSWORDAVAIL")).toString());
        props.put("RP_ISPASSWORDMODIFIED", (dynaForm.get("RP_ISPASSWORDMODIFIED")).toString());
        props.put("RP_TEMPORARY_VALUE", (dynaForm.get("RP_TEMPORARY_VALUE")).toString());
        props.put("UM_ENC_TYPE", (dynaForm.get("UM_ENC_TYPE")).toString());
        return props;
    }

}
