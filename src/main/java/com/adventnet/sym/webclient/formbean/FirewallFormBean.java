/*
 * Converts a firewall configuration between Struts forms and persistence rows, in both directions.
 * initializeBean fills this form with defaults. getDataObject turns a main form plus an array of
 * entry forms into FirewallConfig, FirewallPortConfig, ConfigDataItem,
 * AdvancedFirewallConfiguration, FirewallRule and FirewallRuleProperty rows. populateDynaForm
 * reads those tables back into entry forms and fills the main form's fields. Each entry form is
 * either a port exception (FIREWALL_TYPE 0) or a rule (FIREWALL_TYPE 1), and the group names, rule
 * names and port details fetched from the utility classes are copied onto every form built.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

/**
 * Form bean for the firewall configuration; the form's own dynamic fields hold the values that the
 * methods below read and write.
 */
public class FirewallFormBean extends DefaultFormBean {
    
    private static Logger out = Logger.getLogger(NonRegistryFormBean.class.getName());

    public FirewallFormBean() {
    }

    /**
     * Initializes the DynaActionForm with the default values
     * @return DynaActionForm
     */
    @Override
    public DynaActionForm initializeBean() throws SyMException {
        // The bean is itself the form, so the defaults are set on this instance and it is
        // returned.
        DynaActionForm dynaForm = this;
        String[] groupNames = SYMClientUtil.getFirewallGroupsList();
        // Each list is stored together with its length, so the form carries the array and a
        // separate count.
        Integer groupNamesCount = groupNames.length;
        dynaForm.set("GROUP_NAME_ARRAY", groupNames);
        dynaForm.set("GROUP_NAME_COUNT", groupNamesCount);

        String[] ruleNames = SYMClientUtil.getFirewallRulesList();
        Integer ruleNamesCount = ruleNames.length;
        dynaForm.set("RULE_NAME_ARRAY", ruleNames);
        dynaForm.set("RULE_NAME_COUNT", ruleNamesCount);
        // Default port values come from the first "Standard" port entry
        DynaActionForm[] portDetailsForm = DCApiFactoryProvider.getDCUtilAccessAPI().getFirewallPortDetails();
        dynaForm.set("PORT_DETAILS", portDetailsForm);
        // Only the first entry whose CATEGORY is "Standard" supplies the defaults; if none
        // matches, PORT, PROTOCOL and the other port fields keep their existing values, and the
        // form is still returned after the loop.
        for (int i = 0; i < portDetailsForm.length; i++) {
            // An entry with a null CATEGORY throws a NullPointerException here, because equals is
            // called on the value.
            if (((String) portDetailsForm[i].get("CATEGORY")).equals("Standard")) {
                dynaForm.set("PORT", portDetailsForm[i].get("PORT_NUMBER"));
                dynaForm.set("PROTOCOL", portDetailsForm[i].get("PROTOCOL"));
                dynaForm.set("PORT_FRIENDLY_NAME", portDetailsForm[i].get("PORT_NAME"));
                dynaForm.set("DEPENDENT_SERVICES", portDetailsForm[i].get("DEPENDENT_SERVICES"));
                out.log(Level.FINEST, "Firewall initialized...");
                return dynaForm;
            }
        }

        out.log(Level.FINEST, "Firewall initialized...");
        return dynaForm;
    }

    /**
     * Returns populated data Object depending on the given forms and the data object
     * @param multipleConfigForm DynaActionForm
     * @param dynaActionForm DynaActionForm[]
     * @param dataObject DataObject
     * @return DataObject
     * @throws SyMException in case of DataAccessException
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
            // Precondition: the data object must already hold a ConfigData row, since its
            // CONFIG_DATA_ID is copied onto every top-level row added below.
            Row configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
            // These three Integers are unboxed with intValue(), so a missing form value throws a
            // NullPointerException.
            Integer firewallAction = (Integer) multipleConfigForm.get("FIREWALL_ACTION");
            Integer is_wfas_defined = (Integer) multipleConfigForm.get("IS_WFAS_DEFINED");
            Integer is_xp_defined = (Integer) multipleConfigForm.get("IS_XP_DEFINED");

            // The FirewallConfig row is skipped only when the action is 2 and the XP flag is not
            // 1. For example, action 2 with XP flag 1 gives a FirewallConfig row and no port row,
            // while action 0 with XP flag 0 gives both rows.
            if ((firewallAction.intValue() != 2) || (is_xp_defined.intValue() == 1)) {
                Row nonReg = new Row("FirewallConfig");
                nonReg.set("CONFIG_DATA_ID", configDataID);
                nonReg.set("FIREWALL_ACTION", firewallAction);
                dataObject.addRow(nonReg);
                out.log(Level.FINEST, "FirewallConfig Row constructed...");

                // With XP flag 0, the single port row is built from the first entry form, so the
                // array must have at least one element. With XP flag 1, the port rows come from
                // the entry loop further down instead.
                if ((firewallAction.intValue() != 2) && (is_xp_defined.intValue() != 1)) {
                    nonReg = new Row("FirewallPortConfig");
                    nonReg.set("CONFIG_DATA_ID", configDataID);
                    nonReg.set("PORT_FRIENDLY_NAME", dynaActionForm[0].get("PORT_FRIENDLY_NAME"));
                    nonReg.set("FW_PORT", dynaActionForm[0].get("PORT"));
                    nonReg.set("FW_ACTION", dynaActionForm[0].get("ACTION"));
                    nonReg.set("PROTOCOL", 6);  //    -- hard coded to TCP for xp
                    dataObject.addRow(nonReg);
                }
            }

            // Advanced firewall profiles and rules
            int exec_order = 0;
            // exec_order is shared by the three profile items and the rule items, so every
            // ConfigDataItem gets the next number in creation order: 0, 1, 2 and so on.
            Row dataItemRow = null, advFWRow = null;

            Integer state = (Integer) multipleConfigForm.get("FWRULE_DOMAIN_STATE");
            Integer inbound = (Integer) multipleConfigForm.get("FWRULE_DOMAIN_INBOUND");
            Integer outbound = (Integer) multipleConfigForm.get("FWRULE_DOMAIN_OUTBOUND");
            // A profile item is written only when at least one of its state, inbound and outbound
            // values differs from 2. When all three are 2, no rows are added and no execution
            // order number is used.
            if ((state.intValue() != 2) || (inbound.intValue() != 2) || (outbound.intValue() != 2)) {
                dataItemRow = new Row("ConfigDataItem");
                dataItemRow.set("CONFIG_DATA_ID", configDataID);
                dataItemRow.set("EXECUTION_ORDER", exec_order++);
                dataObject.addRow(dataItemRow);
                advFWRow = new Row("AdvancedFirewallConfiguration");
                // The profile row is linked to its item through the CONFIG_DATA_ITEM_ID read from
                // the item row just added.
                advFWRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                // The domain, private and public profiles are stored as 1, 2 and 4;
                // populateDynaForm maps those same numbers back to the form fields.
                advFWRow.set("PROFILE", 1);
                advFWRow.set("STATE", state);
                advFWRow.set("INBOUND_DEFAULT", inbound);
                advFWRow.set("OUTBOUND_DEFAULT", outbound);
                dataObject.addRow(advFWRow);
            }

            state = (Integer) multipleConfigForm.get("FWRULE_PRIVATE_STATE");
            inbound = (Integer) multipleConfigForm.get("FWRULE_PRIVATE_INBOUND");
            outbound = (Integer) multipleConfigForm.get("FWRULE_PRIVATE_OUTBOUND");
            if ((state.intValue() != 2) || (inbound.intValue() != 2) || (outbound.intValue() != 2)) {
                dataItemRow = new Row("ConfigDataItem");
                dataItemRow.set("CONFIG_DATA_ID", configDataID);
                dataItemRow.set("EXECUTION_ORDER", exec_order++);
                dataObject.addRow(dataItemRow);
                advFWRow = new Row("AdvancedFirewallConfiguration");
                advFWRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                advFWRow.set("PROFILE", 2);
                advFWRow.set("STATE", state);
                advFWRow.set("INBOUND_DEFAULT", inbound);
                advFWRow.set("OUTBOUND_DEFAULT", outbound);
                dataObject.addRow(advFWRow);
            }

            state = (Integer) multipleConfigForm.get("FWRULE_PUBLIC_STATE");
            inbound = (Integer) multipleConfigForm.get("FWRULE_PUBLIC_INBOUND");
            outbound = (Integer) multipleConfigForm.get("FWRULE_PUBLIC_OUTBOUND");
            if ((state.intValue() != 2) || (inbound.intValue() != 2) || (outbound.intValue() != 2)) {
                dataItemRow = new Row("ConfigDataItem");
                dataItemRow.set("CONFIG_DATA_ID", configDataID);
                dataItemRow.set("EXECUTION_ORDER", exec_order++);
                dataObject.addRow(dataItemRow);
                advFWRow = new Row("AdvancedFirewallConfiguration");
                advFWRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                advFWRow.set("PROFILE", 4);
                advFWRow.set("STATE", state);
                advFWRow.set("INBOUND_DEFAULT", inbound);
                advFWRow.set("OUTBOUND_DEFAULT", outbound);
                dataObject.addRow(advFWRow);
            }

            // Each entry form is handled according to FIREWALL_TYPE; an entry whose type does not
            // match its enabling flag adds no rows.
            for (int k = 0; k < dynaActionForm.length; k++) {
                DynaActionForm dynaForm = dynaActionForm[k];
                Integer firewallType = (Integer) dynaForm.get("FIREWALL_TYPE");
                // Port exceptions are written here only when the XP flag is nonzero. For flags 0
                // and 1, this branch and the first-entry port row above never both run.
                if ((firewallType.intValue() == 0) && (is_xp_defined.intValue() != 0)) {
                    Row nonReg = new Row("FirewallPortConfig");
                    nonReg.set("CONFIG_DATA_ID", configDataID);
                    nonReg.set("PORT_FRIENDLY_NAME", dynaForm.get("PORT_FRIENDLY_NAME"));
                    nonReg.set("FW_PORT", dynaForm.get("PORT"));
                    nonReg.set("FW_ACTION", dynaForm.get("ACTION"));
                    // The protocol string maps "TCP" to 6 and "UDP" to 14; any other string, such
                    // as "TCP/UDP", produces two rows for the same port, one with 6 and one with
                    // 14.
                    String protocol = (String) dynaForm.get("PROTOCOL");
                    if (protocol.equals("TCP")) {
                        nonReg.set("PROTOCOL", 6); //No I18N
                    } else if (protocol.equals("UDP")) {
                        nonReg.set("PROTOCOL", 14); //No I18N
                    } else {
                        nonReg.set("PROTOCOL", 6); //No I18N
                        // The TCP row is added here, and the UDP copy built next is added by the
                        // shared addRow after the branch.
                        dataObject.addRow(nonReg);
                        nonReg = new Row("FirewallPortConfig");
                        nonReg.set("CONFIG_DATA_ID", configDataID);
                        nonReg.set("PORT_FRIENDLY_NAME", dynaForm.get("PORT_FRIENDLY_NAME"));
                        nonReg.set("FW_PORT", dynaForm.get("PORT"));
                        nonReg.set("FW_ACTION", dynaForm.get("ACTION"));
                        nonReg.set("PROTOCOL", 14); //No I18N
                    }
                    dataObject.addRow(nonReg);
                    out.log(Level.FINEST, "FirewallPortConfig Row constructed...");
                }
                else if ((firewallType.intValue() == 1) && (is_wfas_defined.intValue() != 0)) {
                    dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", exec_order++);
                    dataObject.addRow(dataItemRow);
                    Integer ruleAction  = (Integer) dynaForm.get("RULE_ACTION");
                    Row ruleRow = new Row("FirewallRule");
                    ruleRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    ruleRow.set("RULE_NAME", dynaForm.get("RULE_NAME"));
                    ruleRow.set("GROUP_NAME", dynaForm.get("GROUP_NAME"));
                    ruleRow.set("RULE_ACTION", ruleAction);
					dataObject.addRow(ruleRow);

                    // Only rules with RULE_ACTION 0 carry a FirewallRuleProperty row with
                    // direction, action, protocol, port and program. Other rules store just the
                    // name, group and action, and populateDynaForm reads properties back under the
                    // same condition.
                    if (ruleAction.intValue() == 0) {
                        Row rulePropRow = new Row("FirewallRuleProperty");
                        rulePropRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                        rulePropRow.set("PROFILE_BITMASK", dynaForm.get("PROFILE"));
                        rulePropRow.set("DIRECTION", dynaForm.get("FWRULE_DIRECTION"));
                        rulePropRow.set("ACTION", dynaForm.get("FWRULE_ACTION"));
                        rulePropRow.set("PROTOCOL", dynaForm.get("FWRULE_PROTOCOL"));
                        rulePropRow.set("PORT", dynaForm.get("FWRULE_PORT"));
                        rulePropRow.set("PROGRAM_PATH", dynaForm.get("FWRULE_PROGRAM"));
                        Integer isOverwrite = (Integer) dynaForm.get("FWRULE_OVERWRITE");
                        // The form's integer flag becomes a Boolean: 0 gives false and any other
                        // value gives true.
                        if (isOverwrite.intValue() == 0) {
                            rulePropRow.set("IS_OVERWRITE", Boolean.valueOf(false));
                        } else {
                            rulePropRow.set("IS_OVERWRITE", Boolean.valueOf(true));
                        }
						dataObject.addRow(rulePropRow);
					}
				}
			}
		} catch (DataAccessException ex) {
			out.log(Level.WARNING, "Caught exception while constructing DO for Firewall Configuration.", ex);
			// Any DataAccessException from the row calls is rethrown as a SyMException with code
			// 1001.
			throw new SyMException(1001, ex);
		}
		out.log(Level.INFO, "Config DO constructed for Firewall Configuration...");
		return dataObject;
	}

	/**
	 * Returns data Object modified properly depending on the given forms and the given data object.
	 * @param multipleConfigForm DynaActionForm
	 * @param dynaActionForm DynaActionForm[]
	 * @param dataObject DataObject
	 * @return DataObject
	 * @throws SyMException in case of DataAccessException
	 */
	@Override
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		// The forms are ignored and the given data object is returned unchanged.
		return dataObject;
	}

	/**
	 * Populates the form bean with Data
	 * @param dataObject DataObject
	 * @param multipleConfigForm DynaActionForm
	 * @return DynaActionForm[]
	 * @throws SyMException in Case of DataAccessException
	 */
	@Override
	public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
		try {
			DynaActionForm[] multiFormBean = null;
			DynaActionForm[] portFormBean = null;
			DynaActionForm[] ruleFormBean = null;
			// The name lists and port details are fetched once and then copied onto every rule and
			// port form built below.
			String[] groupNames = SYMClientUtil.getFirewallGroupsList();
			Integer groupNamesCount = groupNames.length;
			String[] ruleNames = SYMClientUtil.getFirewallRulesList();
			Integer ruleNamesCount = ruleNames.length;
			DynaActionForm[] portDetailsForm = DCApiFactoryProvider.getDCUtilAccessAPI().getFirewallPortDetails();

			// Which sections run depends only on which tables the data object holds; an absent
			// table leaves the related form fields untouched.
			boolean isRuleConfig = dataObject.containsTable("FirewallRule");
			boolean isWFASConfig = dataObject.containsTable("AdvancedFirewallConfiguration");
			boolean isXPConfig = dataObject.containsTable("FirewallConfig");
			boolean isPortConfig = dataObject.containsTable("FirewallPortConfig");

			if (isXPConfig) {
				// Only the first FirewallConfig row is read for the action.
				Row firewallRow = dataObject.getRow("FirewallConfig");
				Integer firewallAction = (Integer) firewallRow.get("FIREWALL_ACTION");
				multipleConfigForm.set("FIREWALL_ACTION", firewallAction);
			}
			Row advFWRow = null;
			// Each AdvancedFirewallConfiguration row fills the domain, private or public fields
			// according to PROFILE 1, 2 or 4. Rows with any other profile value are ignored, and a
			// profile with no row keeps the form's current values.
			if (isWFASConfig) {
				Iterator iter = dataObject.getRows("AdvancedFirewallConfiguration");
				while (iter.hasNext()) {
					advFWRow = (Row) iter.next();
					Integer profile = (Integer) advFWRow.get("PROFILE");
					if (profile.intValue() == 1) {
						multipleConfigForm.set("FWRULE_DOMAIN_STATE", advFWRow.get("STATE"));
						multipleConfigForm.set("FWRULE_DOMAIN_INBOUND", advFWRow.get("INBOUND_DEFAULT"));
						multipleConfigForm.set("FWRULE_DOMAIN_OUTBOUND", advFWRow.get("OUTBOUND_DEFAULT"));
					} else if (profile.intValue() == 2) {
						multipleConfigForm.set("FWRULE_PRIVATE_STATE", advFWRow.get("STATE"));
						multipleConfigForm.set("FWRULE_PRIVATE_INBOUND", advFWRow.get("INBOUND_DEFAULT"));
						multipleConfigForm.set("FWRULE_PRIVATE_OUTBOUND", advFWRow.get("OUTBOUND_DEFAULT"));
					} else if (profile.intValue() == 4) {
						multipleConfigForm.set("FWRULE_PUBLIC_STATE", advFWRow.get("STATE"));
						multipleConfigForm.set("FWRULE_PUBLIC_INBOUND", advFWRow.get("INBOUND_DEFAULT"));
						multipleConfigForm.set("FWRULE_PUBLIC_OUTBOUND", advFWRow.get("OUTBOUND_DEFAULT"));
					}
				}
			}
			// populate port and rule form beans
			int portCount = 0, ruleCount = 0;
			if (isRuleConfig) {
				// The rule array is sized to the FirewallRule row count and filled in iteration
				// order, so ruleCount ends equal to that size.
				int ruleSize = dataObject.size("FirewallRule");
				ruleFormBean = new DynaActionForm[ruleSize];
				Row ruleRow = null;
				Iterator iter = dataObject.getRows("FirewallRule");
				while (iter.hasNext()) {
					ruleRow = (Row) iter.next();
					DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("FIREWALL");
					dynaForm.set("FIREWALL_TYPE", 1);
                    Integer ruleAction = (Integer) ruleRow.get("RULE_ACTION");
                    dynaForm.set("RULE_ACTION", ruleAction);
                    dynaForm.set("RULE_NAME", ruleRow.get("RULE_NAME"));
                    dynaForm.set("GROUP_NAME", ruleRow.get("GROUP_NAME"));
                    if (ruleAction.intValue() == 0) {
                        // The property row is found by the rule's CONFIG_DATA_ITEM_ID. If a rule
                        // with action 0 has no matching row, rulePropRow is null and the next line
                        // throws.
                        Row rulePropRow = dataObject.getRow("FirewallRuleProperty", 
                                        new Criteria(new Column("FirewallRuleProperty", "CONFIG_DATA_ITEM_ID"), ruleRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
                        dynaForm.set("PROFILE", rulePropRow.get("PROFILE_BITMASK"));
                        dynaForm.set("FWRULE_DIRECTION", rulePropRow.get("DIRECTION"));
                        dynaForm.set("FWRULE_ACTION", rulePropRow.get("ACTION"));
                        dynaForm.set("FWRULE_PROTOCOL", rulePropRow.get("PROTOCOL"));
                        dynaForm.set("FWRULE_PORT", rulePropRow.get("PORT"));
                        dynaForm.set("FWRULE_PROGRAM", rulePropRow.get("PROGRAM_PATH"));
                        Boolean isOverwrite = (Boolean) rulePropRow.get("IS_OVERWRITE");
                        // This reverses the write side, turning true into 1 and false into 0.
                        if (isOverwrite.booleanValue() == true) {
                            dynaForm.set("FWRULE_OVERWRITE", 1);
                        } else {
                            dynaForm.set("FWRULE_OVERWRITE", 0);
                        }
                    }
                    dynaForm.set("GROUP_NAME_ARRAY", groupNames);
                    dynaForm.set("GROUP_NAME_COUNT", groupNamesCount);
                    dynaForm.set("RULE_NAME_ARRAY", ruleNames);
                    dynaForm.set("RULE_NAME_COUNT", ruleNamesCount);
                    dynaForm.set("PORT_DETAILS", portDetailsForm);
                    // Rule forms get the same "Standard" port defaults as initializeBean, taken
                    // from the first matching entry.
                    for (int i = 0; i < portDetailsForm.length; i++) {
                            if (((String) portDetailsForm[i].get("CATEGORY")).equals("Standard")) {
                                dynaForm.set("PORT", portDetailsForm[i].get("PORT_NUMBER"));
                                dynaForm.set("PROTOCOL", portDetailsForm[i].get("PROTOCOL"));
                                dynaForm.set("PORT_FRIENDLY_NAME", portDetailsForm[i].get("PORT_NAME"));
                                dynaForm.set("DEPENDENT_SERVICES", portDetailsForm[i].get("DEPENDENT_SERVICES"));
                                break;
                            }
                    }
                    ruleFormBean[ruleCount++] = dynaForm;
                }
                // Move rules with RULE_ACTION 0 to the front
                int last_create_index = -1;
                // Each action-0 rule is swapped into the next front slot. Trace: actions [1,0,1,0]
                // become [0,1,1,0] at i=1 and [0,0,1,1] at i=3. The swaps can change the relative
                // order of the other rules.
                for (int i = 0; i < ruleCount; i++) {
                    Integer rule_action = (Integer) ruleFormBean[i].get("RULE_ACTION");
                    if (rule_action == 0) {
                        last_create_index++;
                        DynaActionForm tempForm = ruleFormBean[i];
                        ruleFormBean[i] = ruleFormBean[last_create_index];
                        ruleFormBean[last_create_index] = tempForm;
                    }
                }
            }
            if (isPortConfig) {
                // The port details are fetched again here rather than reusing portDetailsForm.
                DynaActionForm[] portDetails = DCApiFactoryProvider.getDCUtilAccessAPI().getFirewallPortDetails();
                Iterator iterator = dataObject.getRows("FirewallPortConfig");
                int size = 0;
                // Rows are merged by FW_PORT string. The first row for a port records its
                // protocol, friendly name and action and raises size. A later row with the same
                // port only replaces PROTOCOL with "TCP/UDP". For example, rows (80, 6) and (80,
                // 14) become one entry, "80" with TCP/UDP, and size 1.
                Hashtable firewallPortHash = new Hashtable();
                /* Store each port's info as Properties with port number as the key */
                int portSize = 0;
                while (iterator.hasNext()) {
                    Row firewallRow = (Row) iterator.next();
                    int protocol = (Integer) firewallRow.get("PROTOCOL");
                    String fwPort = (String) firewallRow.get("FW_PORT");
                    String portFriendlyName = (String) firewallRow.get("PORT_FRIENDLY_NAME");
                    int fwAction = (Integer) firewallRow.get("FW_ACTION");
                    Properties props = (Properties) firewallPortHash.get(fwPort);
                    if (props == null) {
                        props = new Properties();
                        // Only protocol 6 reads back as "TCP"; any other stored value becomes
                        // "UDP".
                        if (protocol == 6) {
                            props.put("PROTOCOL", "TCP"); //No I18N
                        } else {
                            props.put("PROTOCOL", "UDP"); //No I18N
                        }
                        props.put("PORT_FRIENDLY_NAME", portFriendlyName);  //No I18N
                        props.put("ACTION", fwAction);  //No I18N 
                        size++;
                    } else {
                        props.put("PROTOCOL", "TCP/UDP");   //No I18N
                    }
                    firewallPortHash.put(fwPort, props);
                    out.log(Level.INFO, "Iteration : " + (++portSize));
                    out.log(Level.INFO, "firewallPortHash : " + firewallPortHash);
                }
                
                out.log(Level.INFO, "Size : " + size);
                Enumeration en = firewallPortHash.keys();
                // The array is sized to the number of distinct ports, so the key enumeration fills
                // it exactly. Hashtable keys come out in no defined order, so port forms are not
                // in row order.
                portFormBean = new DynaActionForm[size];
                while (en.hasMoreElements()) {
                    String fwPort = (String) en.nextElement();
                    Properties props = (Properties) firewallPortHash.get(fwPort);
                    DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("FIREWALL");
                    dynaForm.set("FIREWALL_TYPE", 0);
                    dynaForm.set("PORT_DETAILS", portDetails);
                    dynaForm.set("PORT", fwPort);
                    dynaForm.set("PROTOCOL", props.get("PROTOCOL"));    //No I18N
                    dynaForm.set("PORT_FRIENDLY_NAME", props.get("PORT_FRIENDLY_NAME"));    //No I18N
                    dynaForm.set("ACTION", props.get("ACTION"));    //No I18N
                    dynaForm.set("GROUP_NAME_ARRAY", groupNames);
                    dynaForm.set("GROUP_NAME_COUNT", groupNamesCount);
                    dynaForm.set("RULE_NAME_ARRAY", ruleNames);
                    dynaForm.set("RULE_NAME_COUNT", ruleNamesCount);
                    portFormBean[portCount++] = dynaForm;
				}
                // A lone port entry whose ACTION is 2 is dropped by setting portCount to 0. The
                // array still holds it, but it is left out of the result and the XP flag is not
                // set.
                if (portCount == 1) {
                    int portAction = (Integer) portFormBean[0].get("ACTION");
                    if (portAction == 2) {
                        portCount = 0;
                    }
                }
            }
            // With no rule forms and no counted port forms, null is returned and the main form's
            // two flags are not touched.
            if ((ruleCount == 0) && (portCount == 0)) {
                return null;
            }
            else if ((ruleCount != 0) && (portCount != 0)) {
                // When both kinds exist, the rule forms come first, with action-0 rules leading,
                // followed by the port forms.
                multiFormBean = new DynaActionForm[ruleCount + portCount];
                System.arraycopy(ruleFormBean, 0, multiFormBean, 0, ruleCount);
                System.arraycopy(portFormBean, 0, multiFormBean, ruleCount, portCount);
            }
            else if (portCount != 0) {
                multiFormBean = portFormBean;
            }
            else {
                multiFormBean = ruleFormBean;
            }
            
            // The flags are only ever set to 1 here; they are never cleared, so a zero count
            // leaves the form's previous value.
            if (portCount > 0 ) {
                multipleConfigForm.set("IS_XP_DEFINED", 1);
            }
            if (ruleCount > 0 ) {
                multipleConfigForm.set("IS_WFAS_DEFINED", 1);
            }
            out.log(Level.FINEST, "Properties constructed from the table, FirewallConfig");
            return multiFormBean;
        }
        catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for Non Registry Configuration.", exp);
            throw new SyMException(1001, exp);
        }
    }

    /**
     * The single-form check always returns null.
     */
    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        return null;
    }

    /**
     * The check runs only when the first entry is a port exception, and it compares only that
     * first entry with each later port entry. Pairs that do not include the first entry are never
     * compared, and an empty array throws at index 0.
     */
    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        Integer firewallType = (Integer) dynaActionForm[0].get("FIREWALL_TYPE");
        if (firewallType.intValue() == 0) {    // we need to validate only the ports defined for the firewall exception
            String portNumberProp = "PORT"; //No I18N
            String protocolProp = "PROTOCOL"; //No I18N
            String first_portNumberProp = (String) dynaActionForm[0].get(portNumberProp);
            String first_protocolProp = (String) dynaActionForm[0].get(protocolProp);

            for (int i = 1; i < dynaActionForm.length; i++) {
                if (((Integer) dynaActionForm[i].get("FIREWALL_TYPE")).intValue() == 0) {    // we need to validate only the ports defined for the firewall exception
                    String restof_portNumberProp = (String) dynaActionForm[i].get(portNumberProp);
                    String restof_protocolProp = (String) dynaActionForm[i].get(protocolProp);
                    // Entries clash when the port strings are equal and either protocol string
                    // contains the other. For example, port "80" with "TCP" against "80" with
                    // "TCP/UDP" fails, while "TCP" against "UDP" passes.
                    if (first_portNumberProp.equals(restof_portNumberProp)
                            && ((first_protocolProp.indexOf(restof_protocolProp) != -1)
                            || (restof_protocolProp.indexOf(first_protocolProp) != -1))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // Every value is stored as a string. Because Properties rejects null values and toString()
        // is called on the numeric fields, every field listed must be set on the form, or this
        // throws a NullPointerException.
        Properties props = new Properties();

        out.log(Level.FINEST, "getBeanProps : ACTION : " + (Integer) dynaForm.get("ACTION"));  // No I18N
        out.log(Level.FINEST, "getBeanProps : PORT : " + (String) dynaForm.get("PORT"));    // No I18N
        out.log(Level.FINEST, "getBeanProps : PROTOCOL : " + (String) dynaForm.get("PROTOCOL")); // No I18N
        out.log(Level.FINEST, "getBeanProps : PORT_FRIENDLY_NAME : " + (String) dynaForm.get("PORT_FRIENDLY_NAME")); // No I18N
        out.log(Level.FINEST, "getBeanProps : DEPENDENT_SERVICES : " + (String) dynaForm.get("DEPENDENT_SERVICES")); // No I18N
        out.log(Level.FINEST, "getBeanProps : FIREWALL_ACTION : " + (Integer) dynaForm.get("FIREWALL_ACTION")); // No I18N

        // Port fields, rule fields and rule property fields are all copied whatever the entry's
        // FIREWALL_TYPE, so port entries need rule defaults too, and rule entries need port
        // defaults.
        props.put("FIREWALL_TYPE", dynaForm.get("FIREWALL_TYPE").toString());  // No I18N
        props.put("ACTION", dynaForm.get("ACTION").toString());  // No I18N
        props.put("PORT", (String) dynaForm.get("PORT"));    // No I18N
        props.put("PROTOCOL", (String) dynaForm.get("PROTOCOL")); // No I18N
        props.put("PORT_FRIENDLY_NAME", (String) dynaForm.get("PORT_FRIENDLY_NAME")); // No I18N
        props.put("DEPENDENT_SERVICES", (String) dynaForm.get("DEPENDENT_SERVICES")); // No I18N
        props.put("FIREWALL_ACTION", dynaForm.get("FIREWALL_ACTION").toString());    // No I18N

        props.put("RULE_ACTION", dynaForm.get("RULE_ACTION").toString());    // No I18N
        props.put("RULE_NAME", (String) dynaForm.get("RULE_NAME")); // No I18N
        props.put("GROUP_NAME", (String) dynaForm.get("GROUP_NAME"));    // No I18N

        props.put("PROFILE", dynaForm.get("PROFILE").toString());    // No I18N
        props.put("FWRULE_ACTION", dynaForm.get("FWRULE_ACTION").toString());    // No I18N
        props.put("FWRULE_PROTOCOL", dynaForm.get("FWRULE_PROTOCOL").toString());    // No I18N
        props.put("FWRULE_PORT", (String) dynaForm.get("FWRULE_PORT")); // No I18N
        props.put("FWRULE_DIRECTION", dynaForm.get("FWRULE_DIRECTION").toString());    // No I18N
        props.put("FWRULE_PROGRAM", (String) dynaForm.get("FWRULE_PROGRAM"));   // No I18N
        props.put("FWRULE_OVERWRITE", dynaForm.get("FWRULE_OVERWRITE").toString());    // No I18N

        return props;
    }
}
