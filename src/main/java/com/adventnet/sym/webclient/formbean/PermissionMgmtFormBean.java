/*
 * Converts permission-entry forms to and from database rows, and flattens one form into a property
 * set. getDataObject adds rows to a data object that must already carry a ConfigData row. For each
 * submitted form it adds a PermissionConfig row (object type, action, principal, and either path
 * and inheritance or hive, key and inheritance) and a PermissionConfigExtn row holding rights
 * coded 0, 1 or 2. populateDynaForm runs the reverse: it builds one form per PermissionConfig row
 * and decodes the matching extension row back into allow and deny checkboxes. getBeanProps turns
 * one form into string properties in which a broader allowed or denied right also switches on the
 * narrower rights it covers, and the single-form validateBean only checks that a principal was
 * entered.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;

/**
 * The class is itself a DynaActionForm, because initializeBean returns this as one; initializeBean
 * and getModifiedDO hand back what they get, so the real work is in the other methods.
 */
public class PermissionMgmtFormBean extends DefaultFormBean {
    /**
     * Class-wide logger, assigned once in the static block below; it records progress and logs
     * warnings before a DataAccessException is rethrown.
     */
    private static java.util.logging.Logger out;

    static {
        PermissionMgmtFormBean.out = Logger.getLogger((PermissionMgmtFormBean.class.getName()));
    }

    /**
     * Returns this same instance rather than building a fresh form, so any values already set on
     * it stay in place.
     */
    @Override
    public DynaActionForm initializeBean() {
        return this;
    }

    /**
     * Appends two rows per form in dynaFormArray to do1 and returns the same do1; the single-form
     * argument dynaActionForm is not read. An empty array adds nothing and returns do1 as given.
     */
    @Override
    public DataObject getDataObject(final DynaActionForm dynaActionForm, final DynaActionForm[] dynaFormArray, DataObject do1) throws SyMException {
        System.out.println("Entered into getDataObject");
        for (int n = 0; n < dynaFormArray.length; ++n) {
            final DynaActionForm df = dynaFormArray[n];
            try {
                // Every entry built here points at the same CONFIG_DATA_ID, taken from the
                // ConfigData row already in do1.
                final Row cdr = do1.getRow("ConfigData");
                final Object configDataId = cdr.get("CONFIG_DATA_ID");
                PermissionMgmtFormBean.out.log(Level.INFO, "Constructing\tconfig DO for configData with ID {0}", new Object[] { configDataId });
                final Row usr = new Row("PermissionConfig");
                usr.set("CONFIG_DATA_ID", configDataId);
                // Form values are unboxed through int casts, so OBJECT_TYPE, ACTION and, depending
                // on the type, INHERITANCE, HIVE or INHERITANCE_REG must be non-null integers.
                final int objectType = (int) df.get("OBJECT_TYPE");
                usr.set("PERMISSION_OBJECT_TYPE", objectType);
                System.out.println("Object Type---------------->" + objectType + "\n");
                final int action = (int) df.get("ACTION");
                usr.set("PERMISSION_ACTION", action);
                System.out.println("Action ---------------->" + action + "\n");
                final String principalName = (String) df.get("PRINCIPAL");
                usr.set("PERMISSION_PRINCIPAL", principalName);
                System.out.println("PRINCIPAL NAME---------------->" + principalName + "\n");
                // Types 1 and 2 store PATH and INHERITANCE, and type 3 stores HIVE, KEY and
                // INHERITANCE_REG; any other type value stores none of these columns. Both
                // inheritance fields land in the same PERMISSION_INHERTANCE column, which
                // populateDynaForm splits back out by type.
                if (objectType == 1 || objectType == 2) {
                    final String path = (String) df.get("PATH");
                    usr.set("OBJECT_PATH", path);
                    System.out.println("Object Path---------------->" + path + "\n");
                    final int inheritance = (int) df.get("INHERITANCE");
                    usr.set("PERMISSION_INHERTANCE", inheritance);
                    System.out.println("Inheritance Option---------------->" + inheritance + "\n");
                }
                else if (objectType == 3) {
                    final int iHive = (int) df.get("HIVE");
                    usr.set("REGISTRY_HIVE", iHive);
                    System.out.println("Hive---------------->" + iHive + "\n");
                    final String path2 = (String) df.get("KEY");
                    usr.set("REGISTRY_KEY", path2);
                    System.out.println("Key---------------->" + path2 + "\n");
                    final int inheritanceReg = (int) df.get("INHERITANCE_REG");
                    usr.set("PERMISSION_INHERTANCE", inheritanceReg);
                    System.out.println("Object Type---------------->" + inheritanceReg + "\n");
                }
                // The base row is added before the extension row is built, and the extension row's
                // PERMISSION_CONFIG_ID is read from it afterwards; that shared value is how
                // populateDynaForm later finds the pair.
                do1.addRow(usr);
                Integer permisssionState = 1;
                Integer permissionObject = 0;
                final Row ufr = new Row("PermissionConfigExtn");
                ufr.set("PERMISSION_CONFIG_ID", usr.get("PERMISSION_CONFIG_ID"));
                // Rights are stored as 1 for allow, 2 for deny and 0 for neither. Allow is checked
                // first, so a form with both boxes ticked is saved as 1. The checks nest: once
                // FULLCONTROL is 1 or 2, no narrower right column is set. For example,
                // FULLCONTROL_DENY alone gives FULLCONTROL 2 and leaves MODIFY, EXECUTE, WRITE and
                // READ unset.
                final Boolean fullControlAllow = (Boolean) df.get("FULLCONTROL_ALLOW");
                final Boolean fullControlDeny = (Boolean) df.get("FULLCONTROL_DENY");
                // Unboxing the Boolean means both full-control flags must be present in the form.
                if (fullControlAllow) {
                    ufr.set("FULLCONTROL", 1);
                    System.out.println("FULLCONTROL Allow\n");
                }
                else if (fullControlDeny) {
                    ufr.set("FULLCONTROL", 2);
                    System.out.println("FULLCONTROL DENY\n");
                }
                else {
                    // Narrower rights are looked at only when FULLCONTROL is 0, and only for types
                    // 1 and 2; a type-3 entry without full control stores FULLCONTROL 0 and
                    // nothing more.
                    ufr.set("FULLCONTROL", 0);
                    if (objectType == 1 || objectType == 2) {
                        // A MODIFY of 1 or 2 covers the remaining rights, so in that case EXECUTE,
                        // WRITE, READ and LIST_FOLDER_CONTENTS are left unset.
                        final Boolean modifyAllow = (Boolean) df.get("MODIFY_ALLOW");
                        final Boolean modifyDeny = (Boolean) df.get("MODIFY_DENY");
                        if (modifyAllow) {
                            ufr.set("MODIFY", "1");
                            System.out.println("MODIFY ALLOW\n");
                        }
                        else if (modifyDeny) {
                            ufr.set("MODIFY", "2");
                            System.out.println("\nMODIFY DENY\n");
                        }
                        else {
                            // With MODIFY at 0, EXECUTE is decided next, and WRITE and READ below
                            // are evaluated whatever EXECUTE turns out to be. For example,
                            // EXECUTE_ALLOW plus WRITE_DENY on type 1 gives MODIFY 0, EXECUTE 1,
                            // WRITE 2 and READ 0.
                            ufr.set("MODIFY", "0");
                            final Boolean executeAllow = (Boolean) df.get("EXECUTE_ALLOW");
                            final Boolean executeDeny = (Boolean) df.get("EXECUTE_DENY");
                            if (executeAllow) {
                                ufr.set("EXECUTE", "1");
                                System.out.println("EXECUTE ALLOW\n");
                            }
                            else if (executeDeny) {
                                ufr.set("EXECUTE", "2");
                                System.out.println("EXECUTE DENY\n");
                            }
                            else {
                                ufr.set("EXECUTE", "0");
                                // LIST_FOLDER_CONTENTS is considered only for type 2 and only when
                                // EXECUTE is 0; its two flags are cast to primitive boolean and so
                                // must be non-null.
                                if (objectType == 2) {
                                    final boolean listAllow = (boolean) df.get("LISTFOLDERCONTENTS_ALLOW");
                                    final boolean listDeny = (boolean) df.get("LISTFOLDERCONTENTS_DENY");
                                    if (listAllow) {
                                        ufr.set("LIST_FOLDER_CONTENTS", "1");
                                        System.out.println("LIST FOLDER CONTENTS ALLOW\n");
                                    }
                                    else if (listDeny) {
                                        ufr.set("LIST_FOLDER_CONTENTS", "2");
                                        System.out.println("LIST FOLDER CONTENTS DENY\n");
                                    }
                                    else {
                                        ufr.set("LIST_FOLDER_CONTENTS", "0");
                                    }
                                }
                            }
                            final Boolean writeAllow = (Boolean) df.get("WRITE_ALLOW");
                            final Boolean writeDeny = (Boolean) df.get("WRITE_DENY");
                            if (writeAllow) {
                                ufr.set("WRITE", "1");
                                System.out.println("WRITE ALLOW\n");
                            }
                            else if (writeDeny) {
                                ufr.set("WRITE", "2");
                                System.out.println("WRITE DENY\n");
                            }
                            else {
                                ufr.set("WRITE", "0");
                            }
                            final Boolean readAllow = (Boolean) df.get("READ_ALLOW");
                            final Boolean readDeny = (Boolean) df.get("READ_DENY");
                            if (readAllow) {
                                ufr.set("READ", "1");
                                System.out.println("READ ALLOW\n");
                            }
                            else if (readDeny) {
                                ufr.set("READ", "2");
                                System.out.println("READ DENY\n");
                            }
                            else {
                                ufr.set("READ", "0");
                            }
                        }
                    }
                }
                // The extension row is added for every form, even when only FULLCONTROL was set on
                // it.
                do1.addRow(ufr);
                continue;
            }
            catch (DataAccessException ex) {
                PermissionMgmtFormBean.out.log(Level.WARNING, "Caught exception while constructing DO for Permission Configuration.", ex);
                throw new SyMException(1001, ex);
            }
        }
        PermissionMgmtFormBean.out.log(Level.INFO, "Config DO constructed Permission Configuration...");
        return do1;
    }

    /**
     * Returns do1 unchanged; neither form argument is read.
     */
    @Override
    public DataObject getModifiedDO(final DynaActionForm actionForm, final DynaActionForm[] df, final DataObject do1) {
        return do1;
    }

    /**
     * Builds one form per PermissionConfig row in do1, in iteration order, into an array sized
     * from do1.size. Each form comes from SYMConfigUtil under this bean's DynaClass name, so it
     * carries the same properties as this form. The dyna argument is not read.
     */
    @Override
    public DynaActionForm[] populateDynaForm(final DataObject do1, final DynaActionForm dyna) throws SyMException {
        DynaActionForm[] dfA = null;
        final DynaClass dynaClass = this.getDynaClass();
        final String formName = dynaClass.getName();
        try {
            int i = do1.size("PermissionConfig");
            // A negative count is treated as zero, giving an empty array instead of a
            // NegativeArraySizeException.
            if (i < 0) {
                i = 0;
            }
            dfA = new DynaActionForm[i];
            int dfInt = 0;
            for (Iterator it = do1.getRows("PermissionConfig"); it.hasNext(); ) {
                // The form is stored in the array before its fields are filled; the array holds
                // that same object, so it is filled in place.
                final DynaActionForm df = SYMConfigUtil.getDynaActionForm(formName);
                dfA[dfInt++] = df;
                Row ocr = (Row) it.next();
                final Object permisssionConfigId = ocr.get("PERMISSION_CONFIG_ID");
                // These stored columns are cast to int, so PERMISSION_OBJECT_TYPE and
                // PERMISSION_ACTION must be non-null in every row.
                final int iObjectType = (int) ocr.get("PERMISSION_OBJECT_TYPE");
                df.set("OBJECT_TYPE", ocr.get("PERMISSION_OBJECT_TYPE"));
                System.out.println("Object Type---------------->" + iObjectType + "\n");
                final int action = (int) ocr.get("PERMISSION_ACTION");
                df.set("ACTION", ocr.get("PERMISSION_ACTION"));
                System.out.println("ACTION---------------->" + action + "\n");
                // PATH is restored only for types 1 and 2, matching where getDataObject wrote
                // OBJECT_PATH.
                if (iObjectType == 1 || iObjectType == 2) {
                    df.set("PATH", ocr.get("OBJECT_PATH"));
                    System.out.println("PATH\t:\t" + ocr.get("OBJECT_PATH"));
                }
                // As in the save path, INHERITANCE is restored for types 1 and 2.
                if (iObjectType == 1 || iObjectType == 2) {
                    df.set("INHERITANCE", ocr.get("PERMISSION_INHERTANCE"));
                    System.out.println("INHERTANCE OPTION\t:\t" + ocr.get("PERMISSION_INHERTANCE"));
                }
                else if (iObjectType == 3) {
                    df.set("HIVE", ocr.get("REGISTRY_HIVE"));
                    System.out.println("HIVE\t:\t" + ocr.get("REGISTRY_HIVE"));
                    df.set("KEY", ocr.get("REGISTRY_KEY"));
                    System.out.println("KEY\t:\t" + ocr.get("REGISTRY_KEY"));
                    df.set("INHERITANCE_REG", ocr.get("PERMISSION_INHERTANCE"));
                    System.out.println("INHERTANCE OPTION For Regis\t:\t" + ocr.get("PERMISSION_INHERTANCE"));
                }
                // PRINCIPAL is restored for every row, whatever its type.
                df.set("PRINCIPAL", ocr.get("PERMISSION_PRINCIPAL"));
                System.out.println("Principal name\t:\t" + ocr.get("PERMISSION_PRINCIPAL"));
                // Entries with action 3, and every entry when do1 has no PermissionConfigExtn
                // table, get only the base fields; their right checkboxes keep whatever the new
                // form already holds.
                if (action == 3 || !do1.containsTable("PermissionConfigExtn")) {
                    continue;
                }
                // The matching extension row is found by PERMISSION_CONFIG_ID. The variable ocr is
                // reused for it, so from here on it refers to that row, not the PermissionConfig
                // row.
                final Criteria criteria = new Criteria(Column.getColumn("PermissionConfigExtn", "PERMISSION_CONFIG_ID"), permisssionConfigId, QueryConstants.EQUAL);
                ocr = do1.getRow("PermissionConfigExtn", criteria);
                // Decoding mirrors the save: 1 sets the ALLOW flag true, 2 sets the DENY flag
                // true, and anything else sets both false; on 1 or 2 the opposite flag is not
                // written. FULLCONTROL must be non-null for the int cast. For example, FULLCONTROL
                // 2 sets FULLCONTROL_DENY and skips every narrower right, READ included.
                int option = (int) ocr.get("FULLCONTROL");
                if (option == 1) {
                    df.set("FULLCONTROL_ALLOW", true);
                    System.out.println("FULLCONTROL_ALLOW\n");
                }
                else if (option == 2) {
                    df.set("FULLCONTROL_DENY", true);
                    System.out.println("FULLCONTROL_DENY\n");
                }
                else {
                    df.set("FULLCONTROL_ALLOW", false);
                    df.set("FULLCONTROL_DENY", false);
                    // MODIFY, EXECUTE, LIST_FOLDER_CONTENTS and WRITE are decoded only for types 1
                    // and 2, nested the same way as in getDataObject.
                    if (iObjectType == 1 || iObjectType == 2) {
                        option = (int) ocr.get("MODIFY");
                        if (option == 1) {
                            df.set("MODIFY_ALLOW", true);
                            System.out.println("MODIFY_ALLOW\n");
                        }
                        else if (option == 2) {
                            df.set("MODIFY_DENY", true);
                            System.out.println("MODIFY_DENY\n");
                        }
                        else {
                            df.set("MODIFY_ALLOW", false);
                            df.set("MODIFY_DENY", false);
                            // EXECUTE is read only when MODIFY decoded to neither allow nor deny;
                            // WRITE below is read whatever EXECUTE was.
                            option = (int) ocr.get("EXECUTE");
                            if (option == 1) {
                                df.set("EXECUTE_ALLOW", true);
                                System.out.println("EXECUTE_ALLOW\n");
                            }
                            else if (option == 2) {
                                df.set("EXECUTE_DENY", true);
                                System.out.println("EXECUTE_DENY\n");
                            }
                            else {
                                df.set("EXECUTE_ALLOW", false);
                                df.set("EXECUTE_DENY", false);
                                // Only type 2 carries LIST_FOLDER_CONTENTS.
                                if (iObjectType == 2) {
                                    option = (int) ocr.get("LIST_FOLDER_CONTENTS");
                                    if (option == 1) {
                                        df.set("LISTFOLDERCONTENTS_ALLOW", true);
                                        System.out.println("LIST_ALLOW\n");
                                    }
                                    else if (option == 2) {
                                        df.set("LISTFOLDERCONTENTS_DENY", true);
                                        System.out.println("LIST_DENY\n");
                                    }
                                    else {
                                        df.set("LISTFOLDERCONTENTS_ALLOW", false);
                                        df.set("LISTFOLDERCONTENTS_DENY", false);
                                    }
                                }
                            }
                            option = (int) ocr.get("WRITE");
                            if (option == 1) {
                                df.set("WRITE_ALLOW", true);
                                System.out.println("WRITE_ALLOW\n");
                            }
                            else if (option == 2) {
                                df.set("WRITE_DENY", true);
                                System.out.println("WRITE_DENY\n");
                            }
                            else {
                                df.set("WRITE_ALLOW", false);
                                df.set("WRITE_DENY", false);
                            }
                        }
                    }
                    // READ sits outside the type and MODIFY checks, so it is decoded for every
                    // type whenever FULLCONTROL is neither 1 nor 2. A null READ counts as 0. For
                    // example, a type-3 row with FULLCONTROL 0 and no READ value leaves READ_ALLOW
                    // and READ_DENY both false.
                    option = ocr.get("READ") != null ? (int) ocr.get("READ") : 0;
                    if (option == 1) {
                        df.set("READ_ALLOW", true);
                        System.out.println("READ_ALLOW\n");
                    }
                    else if (option == 2) {
                        df.set("READ_DENY", true);
                        System.out.println("READ_DENY\n");
                    }
                    else {
                        df.set("READ_ALLOW", false);
                        df.set("READ_DENY", false);
                    }
                }
            }
            // The array is returned only if every row decoded. A DataAccessException from size,
            // getRows or getRow is logged and rethrown as SyMException code 1001.
            return dfA;
        }
        catch (DataAccessException ex) {
            PermissionMgmtFormBean.out.log(Level.WARNING, "Caught DataAccessException while populating DO for Permission Configuration.", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Returns a Vector with one localized message when PRINCIPAL is exactly the empty string, and
     * null otherwise; null means the form is valid, and a principal made only of whitespace
     * passes. Any exception, including one thrown while reading the principal or looking up the
     * message, is logged and also yields null.
     */
    @Override
    public Vector validateBean(final DynaActionForm dynaform) {
        final Vector errorCodes = new Vector();
        String errorCode = "";
        try {
            final String appName = (String) dynaform.get("PRINCIPAL");
            if (appName.equals("")) {
                PermissionMgmtFormBean.out.log(Level.INFO, "Error in permission mgmt FormBean...");
                errorCode = I18N.getMsg("dc.conf.error.app_name_not_empty", new Object[0]);
                errorCodes.add(errorCode);
                return errorCodes;
            }
            PermissionMgmtFormBean.out.log(Level.INFO, "Valid permission mgmt FormBean...");
            return null;
        }
        catch (Exception ex) {
            PermissionMgmtFormBean.out.log(Level.WARNING, "Exception in getting error codes", ex);
            return null;
        }
    }

    /**
     * The array overload performs no checks and returns true for any input.
     */
    @Override
    public boolean validateBean(final DynaActionForm[] dynaform) {
        return true;
    }

    /**
     * Flattens one form into string properties. ACTION, OBJECT_TYPE, INHERITANCE and
     * INHERITANCE_REG go through toString and so must be non-null, and HIVE is added only when
     * present. Properties rejects null values, so PATH, KEY and PRINCIPAL must be set as well.
     */
    @Override
    public Properties getBeanProps(final DynaActionForm dynaform) {
        final Properties props = new Properties();
        // The FINEST entries only trace the input values and change nothing.
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : ACTION : " + (Integer) dynaform.get("ACTION"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : OBJECT_TYPE : " + (Integer) dynaform.get("OBJECT_TYPE"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : PATH : " + (String) dynaform.get("PATH"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : HIVE : " + (Integer) dynaform.get("HIVE"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : KEY : " + (String) dynaform.get("KEY"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : PRINCIPAL : " + (String) dynaform.get("PRINCIPAL"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : INHERITANCE : " + (Integer) dynaform.get("INHERITANCE"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : INHERITANCE_REG : " + (Integer) dynaform.get("INHERITANCE_REG"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : FULLCONTROL_ALLOW : " + (Boolean) dynaform.get("FULLCONTROL_ALLOW"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : MODIFY_ALLOW : " + (Boolean) dynaform.get("MODIFY_ALLOW"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : LISTFOLDERCONTENTS_ALLOW : " + (Boolean) dynaform.get("LISTFOLDERCONTENTS_ALLOW"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : EXECUTE_ALLOW : " + (Boolean) dynaform.get("EXECUTE_ALLOW"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : WRITE_ALLOW : " + (Boolean) dynaform.get("WRITE_ALLOW"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : READ_ALLOW : " + (Boolean) dynaform.get("READ_ALLOW"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : FULLCONTROL_DENY : " + (Boolean) dynaform.get("FULLCONTROL_DENY"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : MODIFY_DENY : " + (Boolean) dynaform.get("MODIFY_DENY"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : LISTFOLDERCONTENTS_DENY : " + (Boolean) dynaform.get("LISTFOLDERCONTENTS_DENY"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : EXECUTE_DENY : " + (Boolean) dynaform.get("EXECUTE_DENY"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : WRITE_DENY : " + (Boolean) dynaform.get("WRITE_DENY"));
        PermissionMgmtFormBean.out.log(Level.FINEST, "getBeanProps : READ_DENY : " + (Boolean) dynaform.get("READ_DENY"));
        props.put("ACTION", dynaform.get("ACTION").toString());
        props.put("OBJECT_TYPE", dynaform.get("OBJECT_TYPE").toString());
        props.put("PATH", (String) dynaform.get("PATH"));
        if (dynaform.get("HIVE") != null) {
            props.put("HIVE", dynaform.get("HIVE").toString());
        }
        props.put("KEY", (String) dynaform.get("KEY"));
        props.put("PRINCIPAL", (String) dynaform.get("PRINCIPAL"));
        props.put("INHERITANCE", dynaform.get("INHERITANCE").toString());
        props.put("INHERITANCE_REG", dynaform.get("INHERITANCE_REG").toString());
        // Each of the twelve right keys starts as "false", so the result always holds all of them;
        // the blocks below only ever overwrite a key with "true".
        props.put("FULLCONTROL_ALLOW", "false");
        props.put("MODIFY_ALLOW", "false");
        props.put("LISTFOLDERCONTENTS_ALLOW", "false");
        props.put("EXECUTE_ALLOW", "false");
        props.put("WRITE_ALLOW", "false");
        props.put("READ_ALLOW", "false");
        props.put("FULLCONTROL_DENY", "false");
        props.put("MODIFY_DENY", "false");
        props.put("LISTFOLDERCONTENTS_DENY", "false");
        props.put("EXECUTE_DENY", "false");
        props.put("WRITE_DENY", "false");
        props.put("READ_DENY", "false");
        final Boolean fullCtrlAllow = (Boolean) dynaform.get("FULLCONTROL_ALLOW");
        final Boolean modifyAllow = (Boolean) dynaform.get("MODIFY_ALLOW");
        final Boolean listFldrContAllow = (Boolean) dynaform.get("LISTFOLDERCONTENTS_ALLOW");
        final Boolean execAllow = (Boolean) dynaform.get("EXECUTE_ALLOW");
        final Boolean writeAllow = (Boolean) dynaform.get("WRITE_ALLOW");
        final Boolean readAllow = (Boolean) dynaform.get("READ_ALLOW");
        final Boolean fullCtrlDeny = (Boolean) dynaform.get("FULLCONTROL_DENY");
        final Boolean modifyDeny = (Boolean) dynaform.get("MODIFY_DENY");
        final Boolean listFldrContDeny = (Boolean) dynaform.get("LISTFOLDERCONTENTS_DENY");
        final Boolean execDeny = (Boolean) dynaform.get("EXECUTE_DENY");
        final Boolean writeDeny = (Boolean) dynaform.get("WRITE_DENY");
        final Boolean readDeny = (Boolean) dynaform.get("READ_DENY");
        // Auto-unboxing here requires every one of the twelve flags to be non-null.
        boolean allowFullControl = fullCtrlAllow;
        boolean denyFullControl = fullCtrlDeny;
        boolean allowModify = modifyAllow;
        boolean denyModify = modifyDeny;
        boolean allowExec = execAllow;
        boolean denyExec = execDeny;
        boolean allowListFldrCont = listFldrContAllow;
        boolean denyListFldrCont = listFldrContDeny;
        boolean allowWrite = writeAllow;
        boolean denyWrite = writeDeny;
        boolean allowRead = readAllow;
        boolean denyRead = readDeny;
        // Rights cascade from broad to narrow: full control implies modify, list, execute, write
        // and read; modify implies all of those except full control; execute implies list and
        // read. Within a level, allow is checked before deny, so if both are ticked only allow
        // applies. The levels are separate if-blocks, so a narrower level never clears a broader
        // one set earlier. For example, MODIFY_ALLOW alone makes MODIFY, LISTFOLDERCONTENTS,
        // EXECUTE, WRITE and READ _ALLOW "true", while FULLCONTROL_ALLOW stays "false".
        if (allowFullControl) {
            props.put("FULLCONTROL_ALLOW", String.valueOf(allowFullControl));
            props.put("MODIFY_ALLOW", String.valueOf(allowFullControl));
            props.put("LISTFOLDERCONTENTS_ALLOW", String.valueOf(allowFullControl));
            props.put("EXECUTE_ALLOW", String.valueOf(allowFullControl));
            props.put("WRITE_ALLOW", String.valueOf(allowFullControl));
            props.put("READ_ALLOW", String.valueOf(allowFullControl));
        }
        else if (denyFullControl) {
            props.put("FULLCONTROL_DENY", String.valueOf(denyFullControl));
            props.put("MODIFY_DENY", String.valueOf(denyFullControl));
            props.put("LISTFOLDERCONTENTS_DENY", String.valueOf(denyFullControl));
            props.put("EXECUTE_DENY", String.valueOf(denyFullControl));
            props.put("WRITE_DENY", String.valueOf(denyFullControl));
            props.put("READ_DENY", String.valueOf(denyFullControl));
        }
        if (allowModify) {
            props.put("MODIFY_ALLOW", String.valueOf(allowModify));
            props.put("LISTFOLDERCONTENTS_ALLOW", String.valueOf(allowModify));
            props.put("EXECUTE_ALLOW", String.valueOf(allowModify));
            props.put("WRITE_ALLOW", String.valueOf(allowModify));
            props.put("READ_ALLOW", String.valueOf(allowModify));
        }
        else if (denyModify) {
            props.put("MODIFY_DENY", String.valueOf(denyModify));
            props.put("LISTFOLDERCONTENTS_DENY", String.valueOf(denyModify));
            props.put("EXECUTE_DENY", String.valueOf(denyModify));
            props.put("WRITE_DENY", String.valueOf(denyModify));
            props.put("READ_DENY", String.valueOf(denyModify));
        }
        if (allowExec) {
            props.put("LISTFOLDERCONTENTS_ALLOW", String.valueOf(allowExec));
            props.put("EXECUTE_ALLOW", String.valueOf(allowExec));
            props.put("READ_ALLOW", String.valueOf(allowExec));
        }
        else if (denyExec) {
            props.put("LISTFOLDERCONTENTS_DENY", String.valueOf(denyExec));
            props.put("EXECUTE_DENY", String.valueOf(denyExec));
            props.put("READ_DENY", String.valueOf(denyExec));
        }
        // The last three levels each set only their own key.
        if (allowListFldrCont) {
            props.put("LISTFOLDERCONTENTS_ALLOW", String.valueOf(allowListFldrCont));
        }
        else if (denyListFldrCont) {
            props.put("LISTFOLDERCONTENTS_DENY", String.valueOf(denyListFldrCont));
        }
        if (allowWrite) {
            props.put("WRITE_ALLOW", String.valueOf(allowWrite));
        }
        else if (denyWrite) {
            props.put("WRITE_DENY", String.valueOf(denyWrite));
        }
        if (allowRead) {
            props.put("READ_ALLOW", String.valueOf(allowRead));
        }
        else if (denyRead) {
            props.put("READ_DENY", String.valueOf(denyRead));
        }
        return props;
    }
}
