/*
 * Converts a macOS System Preferences restriction between Struts dynamic forms and persistence
 * rows, in both directions. On save, getDataObject turns each form into one
 * SystemPreferenceRestrictions row and adds one SelectedPreferencePaneList row for each ticked
 * pane checkbox, all tied to the CONFIG_DATA_ID of the data object's ConfigData row. On load,
 * populateDynaForm builds one form per restriction row and ticks each pane whose list row has that
 * restriction's SELECTED_PANES_LIST_ID. getPaneName turns the stored pane number back into a form
 * field name. The pane numbers written in getDataObject and the cases in getPaneName make up one
 * shared table, running from 1 for USERS_AND_GROUPS to 37 for DOCK.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

/**
 * Form bean for the macOS system preference pane restriction, plugged into the MacFormBean save
 * and load cycle through the three overridden methods.
 */
public class SystemPreferenceOsxFormBean extends MacFormBean {

    /**
     * Class name kept in a static field so it can serve as the logger name below.
     */
    static String className = SystemPreferenceOsxFormBean.class.getName();
    /**
     * Logger named after this class, shared by every instance.
     */
    private static Logger logger = Logger.getLogger(className);

    /**
     * Needs no setup before use, so it hands back this same instance unchanged as the form.
     */
    @Override
    public DynaActionForm initializeBean() throws SyMException {

        return this;
    }

    /**
     * Appends restriction and pane rows for every form in dynaActionForm to the given dataObject
     * and returns that same object. The multipleConfigForm argument is not read here.
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        // The number of forms sets how many restriction rows get written; an empty array skips the
        // loop, so the data object comes back unchanged.
        int executionOrder = dynaActionForm.length;
        // Any exception in the loop, including a NullPointerException from unboxing a checkbox
        // property that holds null, ends the whole save with no rows added for the remaining
        // forms.
        try {
            for (int k = 0; k < executionOrder; k++) {
                DynaActionForm dynaForm = dynaActionForm[k];
                // The ConfigData row is looked up again for each form, so every restriction row
                // written in this call gets the same CONFIG_DATA_ID.
                Row configData = dataObject.getRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");

                // A new restriction row per form; it is added to the data object only after all of
                // its pane rows, at the end of the loop body.
                Row payloadRow = new Row("SystemPreferenceRestrictions");
                payloadRow.set("CONFIG_DATA_ID", configDataID);

                // Operation type 1 disables the selected panes, 3 hides them
                if ((Boolean) dynaForm.get("IS_DISABLED")) {
                    // A ticked IS_DISABLED box stores the restriction as disabled with operation
                    // type 1.
                    payloadRow.set("IsDisabled", Boolean.valueOf(true));
                    payloadRow.set("OPERATION_TYPE", Integer.valueOf(1));
                } else {
                    // An unticked IS_DISABLED box stores IsDisabled false with operation type 3,
                    // so every restriction row ends up with one of the two types.
                    payloadRow.set("IsDisabled", Boolean.valueOf(false));
                    payloadRow.set("OPERATION_TYPE", Integer.valueOf(3));
                }

                // Each checkbox below follows the same pattern: if it is ticked, one
                // SelectedPreferencePaneList row is added, holding that pane's number as a string.
                // For example, a form with only GENERAL and MOUSE ticked adds two list rows, with
                // pane ids "2" and "20".
                if ((Boolean) dynaForm.get("USERS_AND_GROUPS")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    // The list row reuses whatever SELECTED_PANES_LIST_ID the restriction row
                    // holds, and populateDynaForm relies on this value to link panes back to their
                    // restriction. It is never set explicitly in this method.
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    // The same CONFIG_DATA_ID as the restriction row, which ties both rows to the
                    // one configuration.
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    // This pane number must match the case in getPaneName that returns the same
                    // field name, or a saved pane will not be ticked again when the form is
                    // reloaded.
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "1");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("GENERAL")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "2");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("ACCESSIBILITY")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "3");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("APPSTORE")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "4");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("SOFTWARE_UPDATE")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "5");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("BLUETOOTH")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "6");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("CDS_AND_DVDS")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "7");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("DATE_AND_TIME")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "8");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("DISPLAY_AND_SCREENSAVER")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "9");
                    dataObject.addRow(listRow);
                }

                // DISPLAYS (10) is a separate checkbox from DISPLAY_AND_SCREENSAVER (9), and each
                // gets its own list row.
                if ((Boolean) dynaForm.get("DISPLAYS")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "10");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("ENERGY_SAVER")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "11");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("FIBRECHANNEL")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "12");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("ICLOUD")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "13");
                    dataObject.addRow(listRow);
                }

                // MOBILEME keeps its own number, 14, directly after ICLOUD at 13, even though both
                // are account panes.
                if ((Boolean) dynaForm.get("MOBILEME")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "14");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("INK")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "15");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("INTERNET_ACCOUNTS")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "16");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("KEYBOARD")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "17");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("LANGUAGE_AND_TEXT")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "18");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("MISSION_CONTROL")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "19");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("MOUSE")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    // Mouse is stored as 20, after Mission Control at 19.
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "20");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("NETWORK")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "21");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("NOTIFICATIONS")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "22");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("PARENTAL_CONTROLS")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "23");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("PRINT_AND_SCAN")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "24");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("PROFILES")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "25");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("SECURITY_AND_PRIVACY")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "26");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("SHARING")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "27");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("SOUND")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "28");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("DICTATION_AND_SPEECH")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "29");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("SPOTLIGHT")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "30");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("STARTUP_DISK")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "31");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("TIME_MACHINE")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "32");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("TRACKPAD")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "33");
                    dataObject.addRow(listRow);
                }

                // XSAN at 34 ends the run of pane numbers that follows the alphabetical order of
                // the panes.
                if ((Boolean) dynaForm.get("XSAN")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "34");
                    dataObject.addRow(listRow);
                }


                // JAVA, FLASH_PLAYER and DOCK are numbered 35 to 37, after XSAN, so their numbers
                // do not follow the alphabetical order used for panes 1 to 34.
                if ((Boolean) dynaForm.get("JAVA")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "35");
                    dataObject.addRow(listRow);
                }

                if ((Boolean) dynaForm.get("FLASH_PLAYER")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "36");
                    dataObject.addRow(listRow);
                }

                // DOCK at 37 is the highest pane number; adding a pane means taking the next
                // number here and adding a matching case to getPaneName.
                if ((Boolean) dynaForm.get("DOCK")) {
                    Row listRow = new Row("SelectedPreferencePaneList");
                    listRow.set("SELECTED_PANES_LIST_ID", payloadRow.get("SELECTED_PANES_LIST_ID"));
                    listRow.set("CONFIG_DATA_ID", payloadRow.get("CONFIG_DATA_ID"));
                    listRow.set("OSX_SYSTEM_PREFERENCE_PANE_ID", "37");
                    dataObject.addRow(listRow);
                }
                // The restriction row is added last, after its pane rows, so for each form the
                // data object receives the list rows first and then their restriction.
                dataObject.addRow(payloadRow);
            }
        } catch (Exception exp) {
            // The stack trace is printed before the exception is wrapped, so the original failure
            // still shows up in the output.
            exp.printStackTrace();
            // All failures are reported to callers as SyMException code 1002, built from the
            // caught exception's cause.
            throw new SyMException(1002, exp.getCause());
        }
        // Returns the same data object it was given, now with the added rows.
        return dataObject;
    }

    /**
     * Builds one form per SystemPreferenceRestrictions row in dataObject, ticking its pane
     * checkboxes and its IS_DISABLED flag. The multipleConfigForm argument is not read here.
     */
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        // If the data object is empty, this one-slot array is returned as it is, with its only
        // entry still null.
        DynaActionForm[] multiBean = new DynaActionForm[1];
        int size;
        try {
            Row row;
            // Only a data object that holds something is read; the restriction row count then
            // decides the size of the result.
            if (!dataObject.isEmpty()) {
                String tableName = "SystemPreferenceRestrictions";
                // The number of restriction rows sets the array size, so the result has exactly
                // one form per row. For example, 2 rows give a 2-element array.
                size = dataObject.size(tableName);
                Iterator iterator = dataObject.getRows(tableName);

                // A fresh array, so every slot starts out null.
                multiBean = new DynaActionForm[size];
                int rowCount = 0;
                while (iterator.hasNext()) {
                    // The slot is always null in a new array, so the null check below always
                    // fetches a new form for each restriction row.
                    DynaActionForm dynaForm = multiBean[rowCount];
                    if (dynaForm == null) {
                        // Every form comes from the same SYMConfigUtil form definition. Panes that
                        // no list row ticks keep whatever value that form starts with.
                        dynaForm = SYMConfigUtil.getDynaActionForm("SYSTEMPREFERENCE_RESTRICTIONS_OSX");
                    }
                    row = (Row) iterator.next();
                    // Key used to find this restriction's pane rows; if it is null, the compareTo
                    // below throws and the load fails with code 1002.
                    Integer selectedPanesListID = (Integer) row.get("SELECTED_PANES_LIST_ID");
                    // Every pane list row is scanned for each restriction row, so the work grows
                    // with the number of restrictions times the number of list rows.
                    Iterator listIterator = dataObject.getRows("SelectedPreferencePaneList");
                    // Tick every pane that belongs to this restriction row
                    while (listIterator.hasNext()) {
                        Row listRow = (Row) listIterator.next();
                        Integer selectedListID = (Integer) listRow.get("SELECTED_PANES_LIST_ID");
                        // Matches by numeric value. For example, restriction id 5 with list rows
                        // (5, pane 2), (5, pane 20) and (6, pane 3) ticks GENERAL and MOUSE and
                        // ignores pane 3.
                        if (selectedPanesListID.compareTo(selectedListID) == 0) {
                            // Pane ids are read back as Integer and turned into a form property
                            // name through the shared numbering table.
                            String paneName = getPaneName((Integer) listRow.get("OSX_SYSTEM_PREFERENCE_PANE_ID"));
                            // A pane number outside 1 to 37 gives null and is skipped, so unknown
                            // panes do not break loading.
                            if (paneName != null) {
                                dynaForm.set(paneName, true);
                            }
                        }
                    }

                    // IsDisabled is unboxed directly, so a row with a null value makes this throw
                    // and the load fails with code 1002.
                    if ((Boolean) row.get("IsDisabled")) {
                        dynaForm.set("IS_DISABLED", true);
                    } else {
                        dynaForm.set("IS_DISABLED", false);
                    }

                    // Forms fill the array in the order the data object's iterator returns
                    // restriction rows.
                    multiBean[rowCount] = dynaForm;
                    rowCount++;
                }
            }
        } catch (Exception exp) {
            // As in the save path, the trace is printed and the failure is rethrown as code 1002
            // built from the cause.
            exp.printStackTrace();
            throw new SyMException(1002, exp.getCause());
        }
        // Returns either the filled array or, for an empty data object, the one-slot array holding
        // null.
        return multiBean;
    }

    /**
     * Inverse of the pane numbering in getDataObject: maps a stored pane id to the form property
     * that holds its checkbox. For example, 20 gives MOUSE and 37 gives DOCK.
     */
    private String getPaneName(Integer integer) {
        // Switching on the Integer unboxes it, so a null pane id throws a NullPointerException
        // here, which the caller turns into code 1002.
        switch (integer) {
            case 1:
                return "USERS_AND_GROUPS";
            case 2:
                return "GENERAL";
            case 3:
                return "ACCESSIBILITY";
            case 4:
                return "APPSTORE";
            case 5:
                return "SOFTWARE_UPDATE";
            case 6:
                return "BLUETOOTH";
            case 7:
                return "CDS_AND_DVDS";
            case 8:
                return "DATE_AND_TIME";
            case 9:
                return "DISPLAY_AND_SCREENSAVER";
            case 10:
                return "DISPLAYS";
            case 11:
                return "ENERGY_SAVER";
            case 12:
                return "FIBRECHANNEL";
            case 13:
                return "ICLOUD";
            case 14:
                return "MOBILEME";
            case 15:
                return "INK";
            case 16:
                return "INTERNET_ACCOUNTS";
            case 17:
                return "KEYBOARD";
            case 18:
                return "LANGUAGE_AND_TEXT";
            case 19:
                return "MISSION_CONTROL";
            case 20:
                return "MOUSE";
            case 21:
                return "NETWORK";
            case 22:
                return "NOTIFICATIONS";
            case 23:
                return "PARENTAL_CONTROLS";
            case 24:
                return "PRINT_AND_SCAN";
            case 25:
                return "PROFILES";
            case 26:
                return "SECURITY_AND_PRIVACY";
            case 27:
                return "SHARING";
            case 28:
                return "SOUND";
            case 29:
                return "DICTATION_AND_SPEECH";
            case 30:
                return "SPOTLIGHT";
            case 31:
                return "STARTUP_DISK";
            case 32:
                return "TIME_MACHINE";
            case 33:
                return "TRACKPAD";
            case 34:
                return "XSAN";
            case 35:
                return "JAVA";
            case 36:
                return "FLASH_PLAYER";
            case 37:
                return "DOCK";
            // Any number without a case, such as 0 or 38, yields null, which populateDynaForm
            // skips.
            default:
                return null;
        }
    }
}
