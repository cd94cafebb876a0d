/*
 * Converts group-management form entries into rows of the LocalGroupConfig, LocalGroupProps and
 * LocalGroupToMemberRel tables and back again. getDataObject writes one LocalGroupConfig row per
 * form, then adds properties and member rows that depend on the form's action code;
 * populateDynaForm reads those rows back into one form per LocalGroupConfig row. The action
 * constants are the shared vocabulary: they are stored in ACTION_TO_PERFORM, and the values 1 and
 * 2 are also reused as the OPERATION of member rows. The two validateBean overloads check a single
 * form's GROUP_NAME and clashes across forms, and getBeanProps flattens one form into Properties.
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
 * This is formbean for Group Management. This formbean maps the JSP form elements to a DataObject and vice versa.
 * LocalGroupConfig, LocalGroupProps, LocalGroupToMemberRel tables are updated.
 */
public class GroupMgmtFormBean extends DefaultFormBean {

    private static Logger out = Logger.getLogger(GroupMgmtFormBean.class.getName());   
    
    /**
     * Action codes stored in ACTION_TO_PERFORM; ADDGROUP (1) and OVERWRITEGROUP (2) also serve as
     * OPERATION values on member rows, and populateDynaForm treats OPERATION 1 as an added member
     * and any other value as a removed one.
     */
    public static final int ADDGROUP = 1;
    public static final int OVERWRITEGROUP = 2;
    public static final int DELETEGROUP = 3;
    public static final int MODIFYGROUP = 4;
    public static final int RENAMEGROUP = 5;
    
    /**
     * Do nothing
     * @return DynaActionForm formbean
     */
    public DynaActionForm initializeBean() {
        return this;
    }
   
    /**
     * 
     * @param multipleConfigForm ActionForm while getDataObject for multiple configurations 
     * @param dynaActionForm formbeans for each configuration in the JSP
     * @param dataObject DataObject, to which rows are added
     * @return DataObject containing the corresponding rows after initializing
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     */
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {

      // Execution order counts down from the number of forms, so with three forms the first gets
      // 3, the second 2 and the third 1; each form's position in the array fixes its value.
      int executionOrder = dynaActionForm.length;
      for (int k = 0; k < dynaActionForm.length; k++) {
        DynaActionForm dynaForm = dynaActionForm[k];
        try {
            //Row for LocalGroupConfig table
            Row configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID}); //No I18N

            // One LocalGroupConfig row is built per form and carries the group name, the stored
            // action and the execution order; the other rows for this form link to it through
            // GROUP_CFG_ID.
            Row nonReg = new Row("LocalGroupConfig");
            nonReg.set("CONFIG_DATA_ID", configDataID);
            nonReg.set("CURR_GROUP_NAME", dynaForm.get("NEW_GROUP_NAME"));
            // OVERWRITE is cast and unboxed, so the form must hold a Boolean there.
            boolean overwrite = (Boolean) dynaForm.get("OVERWRITE");

            // A missing ACTION_TO_PERFORM falls back to ADDGROUP.
            Integer actionToPerform = (Integer) dynaForm.get("ACTION_TO_PERFORM");
            int action = ADDGROUP;
            if (actionToPerform != null) {
                action = actionToPerform.intValue();
            }
            
            // OVERWRITE changes only the code stored in the row, not the local action, so a form
            // with action 1 and OVERWRITE true is stored as 2 but still takes the add branch
            // below.
            if (overwrite) {
                Integer operation = OVERWRITEGROUP;
                nonReg.set("ACTION_TO_PERFORM", operation);
            } else {
                nonReg.set("ACTION_TO_PERFORM", action);
            }
            // The counter is decremented only after the row is stamped, so the values stay
            // strictly decreasing and unique within one call.
            nonReg.set("EXECUTION_ORDER", executionOrder);
            executionOrder--;
            
            // A delete stores GROUP_NAME rather than NEW_GROUP_NAME as the current name;
            // populateDynaForm mirrors this by copying CURR_GROUP_NAME back into GROUP_NAME for
            // deletes.
            if (action == DELETEGROUP) {
                nonReg.set("CURR_GROUP_NAME", dynaForm.get("GROUP_NAME"));
            }
            
            dataObject.addRow(nonReg);
            out.log(Level.INFO, "LocalGroupConfig Row constructed..."); //No I18N

            //Rows in LocalGroupProps, LocalGroupToMemberRel corresponding to group creation
            if(action == ADDGROUP || action == OVERWRITEGROUP) {
                //Row in LocalGroupProps table
                Row groupMgmtRow = new Row("LocalGroupProps");
                // GROUP_CFG_ID is read from the config row after it has been added to the
                // DataObject, and that same value links the properties row and every member row to
                // it.
                groupMgmtRow.set("GROUP_CFG_ID", nonReg.get("GROUP_CFG_ID"));
                groupMgmtRow.set("DESCRIPTION", dynaForm.get("DESCRIPTION"));
                groupMgmtRow.set("GROUP_NAME", dynaForm.get("GROUP_NAME"));
                dataObject.addRow(groupMgmtRow);
                
                // MEMBER_NAME is a comma-separated list, and each element becomes its own member
                // row with OPERATION set to ADDGROUP and the form's single MEMBER_TYPE.
                String membername=(String)dynaForm.get("MEMBER_NAME");
                if(!membername.equals("")){   
                    int len=membername.length();
                    if(len !=0){
                    // Splitting on commas gives, for example, "amy, bob" → ["amy", " bob"]; the
                    // length check above means an empty string never reaches split.
                    String[] result = membername.split(",");
                    int limit=result.length;
                    for (int i = 0; i < limit; i++) {
                        // Only elements that start with a space are trimmed, and trim then strips
                        // both ends, so " bob " becomes "bob" while "amy " keeps its trailing
                        // space.
                        if(result[i].startsWith(" ")){
                            result[i] =result[i].trim(); 
                        }
                        membername =  result[i] ;
                        Row groupToUserRow = new Row("LocalGroupToMemberRel");
                        groupToUserRow.set("GROUP_CFG_ID", nonReg.get("GROUP_CFG_ID"));
                        Integer operation = ADDGROUP; 
                        groupToUserRow.set("OPERATION", operation);
                        groupToUserRow.set("MEMBER_TYPE", dynaForm.get("MEMBER_TYPE"));
                        groupToUserRow.set("MEMBER_NAME", membername);
                        dataObject.addRow(groupToUserRow);
                        }
                    }
                }
                out.log(Level.INFO, "LocalGroupProps, LocalGroupToMemberRel row for adding new user constructed..."); //No I18N
            }
            // A modify writes the group's name and description, then one member row per name in
            // ADDUSER_GROUP with OPERATION 1, then one per name in REMOVEUSER_GROUP with OPERATION
            // 2.
            if(action == MODIFYGROUP) {
                Row groupMgmtRow = new Row("LocalGroupProps");
                groupMgmtRow.set("GROUP_CFG_ID", nonReg.get("GROUP_CFG_ID"));
                groupMgmtRow.set("GROUP_NAME", dynaForm.get("GROUP_NAME"));
                // The description for a modify comes from MP_DESCRIPTION, not DESCRIPTION, and
                // populateDynaForm reads it back into the same field.
                groupMgmtRow.set("DESCRIPTION", dynaForm.get("MP_DESCRIPTION"));
                dataObject.addRow(groupMgmtRow);
                
                Integer operation = ADDGROUP;
                // Both lists are dereferenced with equals, so the form must hold strings (possibly
                // empty) in ADDUSER_GROUP and REMOVEUSER_GROUP.
                String memberremoveuser = (String) dynaForm.get("REMOVEUSER_GROUP");
                String memberadduser = (String) dynaForm.get("ADDUSER_GROUP");
                // Added members use MEMBER_TYPE_ADDUSER and the current operation value, which is
                // still ADDGROUP at this point.
                if(!memberadduser.equals("")){   
                   int len=memberadduser.length();
                   if(len !=0){
                   String[] result = memberadduser.split(",");
                   int limit=result.length;
                    for (int i = 0; i < limit; i++){
                   if(result[i].startsWith(" ")){
                            result[i] =result[i].trim(); 
                        }
                        memberadduser =  result[i] ;
                        Row groupToUserRow = new Row("LocalGroupToMemberRel");
                        groupToUserRow.set("GROUP_CFG_ID", nonReg.get("GROUP_CFG_ID"));
                        groupToUserRow.set("OPERATION", operation);
                        groupToUserRow.set("MEMBER_TYPE", dynaForm.get("MEMBER_TYPE_ADDUSER"));
                        groupToUserRow.set("MEMBER_NAME", memberadduser);
                        dataObject.addRow(groupToUserRow);
                        }
                   }
               }
                if(!memberremoveuser.equals("")){
                 // The operation switches to OVERWRITEGROUP only after all added members are
                 // written, so removal rows carry 2 and are later told apart from additions by
                 // that value.
                 operation = OVERWRITEGROUP;
                 int len=memberremoveuser.length();
                 if(len !=0){
                String[] result = memberremoveuser.split(",");
                int limit=result.length;
                for (int i = 0; i < limit; i++) {
                if(result[i].startsWith(" ")){
                    result[i] =result[i].trim(); 
                        }
                     memberremoveuser =  result[i] ;
                     Row groupToUserRow = new Row("LocalGroupToMemberRel");
                     groupToUserRow.set("GROUP_CFG_ID", nonReg.get("GROUP_CFG_ID"));
                     groupToUserRow.set("OPERATION", operation);
                     groupToUserRow.set("MEMBER_TYPE", dynaForm.get("MEMBER_TYPE_REMOVEUSER"));
                     groupToUserRow.set("MEMBER_NAME", memberremoveuser);
                     dataObject.addRow(groupToUserRow);
                    }
               }
            }                
                out.log(Level.INFO, "LocalGroupProps, LocalGroupToMemberRel row for adding new user constructed..."); //No I18N
            }
            //Row in LocalGroupProps table to rename the group
            if(action == RENAMEGROUP) {
                // A rename writes only GROUP_NAME to the properties row; the new name is carried
                // by CURR_GROUP_NAME on the config row.
                Row groupMgmtRow = new Row("LocalGroupProps");
                groupMgmtRow.set("GROUP_CFG_ID", nonReg.get("GROUP_CFG_ID"));
                groupMgmtRow.set("GROUP_NAME", dynaForm.get("GROUP_NAME"));
                dataObject.addRow(groupMgmtRow);
                out.log(Level.INFO, "LocalGroupProps Row for deleting user constructed..."); //No I18N
            }
        } catch(DataAccessException e) { //No I18N
            // A DataAccessException from any form aborts the whole loop; rows already added for
            // earlier forms stay in the DataObject.
            out.log(Level.WARNING, "Caught exception while constructing DO for User Management Configuration.", e);
            throw new SyMException(1001, e); //No I18N
        }
      }
        out.log(Level.INFO, "Config DO constructed for User Management Configuration..."); //No I18N
        return dataObject;
    }
    
    /** 
     * 
     * @param multipleConfigForm ActionForm while getDataObject for multiple configurations 
     * @param dynaActionForm formbeans for each configuration in the JSP
     * @param dataObject DataObject, to which rows are added
     * @return {@link DataObject} the DataObject
     */
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) {
        // Returns the DataObject unchanged; no rows are modified here.
        return dataObject;
    }
        
    /**
     * Method that populates from the DO to formbean
     * @param dataObject DataObject
     * @param multipleConfigForm DynaActionForm formbean for multiple Local Group config
     * @return DynaActionForm[] the array of formbeans that are initialized using the dataObject
     * @throws com.me.devicemanagement.framework.server.exception.SyMException 
     */
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        
        // Rebuilds one form per LocalGroupConfig row, choosing which fields to fill from the row's
        // stored action code.
        DynaActionForm[] multiFormBean = null;
        Row row;
        DynaClass dynaClass = getDynaClass();
        String formName = dynaClass.getName();
        
        try {
            // A negative row count is clamped to zero so the array allocation cannot fail.
            int size = dataObject.size("LocalGroupConfig");
            if(size < 0) {
                size = 0;
            }
            multiFormBean = new DynaActionForm[size];
            // size is reused as the write index into the array once the array has been allocated.
            size = 0;
            for(Iterator iterator = dataObject.getRows("LocalGroupConfig"); iterator.hasNext(); ) {                
                
                // Each row gets a fresh form instance of the same form type as this bean, so the
                // forms share no state.
                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                row = (Row) iterator.next();
                Object groupCfgId = row.get("GROUP_CFG_ID");
                dynaForm.set("NEW_GROUP_NAME", row.get("CURR_GROUP_NAME"));
                dynaForm.set("ACTION_TO_PERFORM", row.get("ACTION_TO_PERFORM"));
                dynaForm.set("EXECUTION_ORDER", row.get("EXECUTION_ORDER"));
                out.log(Level.FINEST, "Properties constructed from the LocalGroupConfig"); //No I18N
                
                // The stored action is unboxed, so every LocalGroupConfig row must hold an
                // ACTION_TO_PERFORM value; an overwritten add comes back as 2, not as the form's
                // original 1.
                int action = (Integer) row.get("ACTION_TO_PERFORM");
                
                if(action == DELETEGROUP) {
                    dynaForm.set("GROUP_NAME", row.get("CURR_GROUP_NAME"));
                }
                
                if(action == ADDGROUP || action == OVERWRITEGROUP) {
                // A stored OVERWRITEGROUP sets OVERWRITE back to true; for code 1 the field is
                // left at the form's default.
                if(action == OVERWRITEGROUP) {
                    Boolean overwrite = Boolean.TRUE;
                    dynaForm.set("OVERWRITE", overwrite);
                }
                // The group's properties row is looked up with a template row that carries only
                // GROUP_CFG_ID, and the first match supplies the description and name.
                if (dataObject.containsTable("LocalGroupProps")) { 
                row = new Row("LocalGroupProps");

                row.set("GROUP_CFG_ID", groupCfgId);
                row = dataObject.getFirstRow("LocalGroupProps", row);
                dynaForm.set("DESCRIPTION", row.get("DESCRIPTION")); 
                dynaForm.set("GROUP_NAME", row.get("GROUP_NAME")); 
                out.log(Level.FINEST, "Properties constructed from the LocalGroupProps for adding new user"); //No I18N
                }
                if (dataObject.containsTable("LocalGroupToMemberRel")) { 
                row = new Row("LocalGroupToMemberRel");
                row.set("GROUP_CFG_ID", groupCfgId);
                // The criteria names GROUP_CFG_ID under LocalGroupConfig while the rows are
                // fetched from LocalGroupToMemberRel.
                Column col = Column.getColumn("LocalGroupConfig","GROUP_CFG_ID");
                Criteria crity = new Criteria(col, groupCfgId, QueryConstants.EQUAL);
                row = dataObject.getRow("LocalGroupToMemberRel", crity); 
                Iterator iter = dataObject.getRows("LocalGroupToMemberRel", crity);
                StringBuilder  membernameBuilder = new StringBuilder();
                StringBuilder  member = new StringBuilder();
                while(iter.hasNext()) {
                   Row rowit = (Row)iter.next(); 
                   // Every member name is appended with a trailing comma, so "amy" and "bob" build
                   // "amy,bob,".
                   membernameBuilder.append((String) rowit.get("MEMBER_NAME")).append(",");
                   // MEMBER_TYPE is overwritten on each iteration, so the last matching row's type
                   // is the one kept.
                   dynaForm.set("MEMBER_TYPE", rowit.get("MEMBER_TYPE"));
                } 
                
               String membername = membernameBuilder.toString();
               int len = membername.length();
                // Copying all but the last character drops the trailing comma, turning "amy,bob,"
                // into "amy,bob"; with no members the length is 0 and the loop does nothing.
                for (int i = 0; i < len-1; i++) {
                    member.append(membername.charAt(i));
                }                
                dynaForm.set("MEMBER_NAME",member.toString());
                out.log(Level.FINEST, "Properties constructed from the LocalGroupToMemberRel for adding new user"); //No I18N
                 }
               }
                // For a modify, the description goes to MP_DESCRIPTION, matching where
                // getDataObject read it from.
                if(action == MODIFYGROUP) {
                if (dataObject.containsTable("LocalGroupProps")) { 
                row = new Row("LocalGroupProps");
                row.set("GROUP_CFG_ID", groupCfgId);
                row = dataObject.getFirstRow("LocalGroupProps", row);
                dynaForm.set("MP_DESCRIPTION", row.get("DESCRIPTION")); 
                dynaForm.set("GROUP_NAME", row.get("GROUP_NAME")); 
                out.log(Level.FINEST, "Properties constructed from the LocalGroupProps for adding new user"); //No I18N
                }
                //populate added and removed members
               if (dataObject.containsTable("LocalGroupToMemberRel")) { 
                row = new Row("LocalGroupToMemberRel");
                row.set("GROUP_CFG_ID", groupCfgId);
                Column col = Column.getColumn("LocalGroupConfig","GROUP_CFG_ID");
                Criteria crity = new Criteria(col, groupCfgId, QueryConstants.EQUAL);
                row = dataObject.getRow("LocalGroupToMemberRel", crity); 
                Iterator iter = dataObject.getRows("LocalGroupToMemberRel", crity);
                StringBuilder addmemberBuilder = new StringBuilder();
                StringBuilder removememberBuilder = new StringBuilder();
                while(iter.hasNext()) {
                   Row rowit = (Row)iter.next(); 
                // OPERATION 1 marks an added member and any other value a removed one, splitting
                // the rows back into ADDUSER_GROUP and REMOVEUSER_GROUP; each list keeps the
                // member type of its last row.
                int operation = (Integer)rowit.get("OPERATION");
                if(operation == 1){
                   addmemberBuilder.append((String) rowit.get("MEMBER_NAME")).append(",");
                   dynaForm.set("MEMBER_TYPE_ADDUSER", rowit.get("MEMBER_TYPE"));
                }
               else{
                    removememberBuilder.append((String) rowit.get("MEMBER_NAME")).append(",");
                   dynaForm.set("MEMBER_TYPE_REMOVEUSER", rowit.get("MEMBER_TYPE"));
                   }
               }
               String addmember = addmemberBuilder.toString();
               String removemember = removememberBuilder.toString();
                
           StringBuilder memberBuilder = new StringBuilder();
           int len = addmember.length();
           // As with MEMBER_NAME, the final comma is dropped, so "amy,bob," becomes "amy,bob"; an
           // empty builder yields an empty string.
           if(len>0){
                for (int i = 0; i < len-1; i++) {
                    memberBuilder.append(addmember.charAt(i));
                }
           }
           String member = memberBuilder.toString();
               dynaForm.set("ADDUSER_GROUP",member);
                 len = removemember.length();
                 memberBuilder = new StringBuilder();
                 if(len>0){
                    for (int i = 0; i < len-1; i++) {
                    memberBuilder.append(removemember.charAt(i));
                     }
                 }
                member = memberBuilder.toString();
                dynaForm.set("REMOVEUSER_GROUP",member);
                out.log(Level.FINEST, "Properties constructed from the LocalGroupToMemberRel for adding new user"); //No I18N
              }
             }
                if (action == RENAMEGROUP) {
                if (dataObject.containsTable("LocalGroupProps")) { 
                row = new Row("LocalGroupProps");
                row.set("GROUP_CFG_ID", groupCfgId);
                row = dataObject.getFirstRow("LocalGroupProps", row);
                dynaForm.set("GROUP_NAME", row.get("GROUP_NAME"));
                out.log(Level.FINEST, "Properties constructed from the LocalGroupProps for adding new user"); //No I18N
                }
             }
            // Forms are stored in the iteration order of the LocalGroupConfig rows, so the array
            // has one entry per row.
            multiFormBean[size] = dynaForm;
            size++;
          }  
        } catch(DataAccessException ex) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for Local Group Configuration.", ex);
            throw new SyMException(1001, ex); //No I18N
        }
        return multiFormBean;
    }
    
  
    /**
     * Validate the GROUP_NAME field empty/Not empty
     * @param dynaForm DynaActionForm
     * @return Vector containing the error messages, or null if the form is valid
     */
    public Vector validateBean(DynaActionForm dynaForm) {
        // Returns the error list only when GROUP_NAME is empty; otherwise the result is null,
        // which the Javadoc treats as valid.
        Vector errorCodes = new Vector();
        String propertyName = "GROUP_NAME";
        try {
            // A null GROUP_NAME throws inside the try, is logged by the catch, and the method
            // returns null, just as it does for a valid form.
            if (((String) dynaForm.get(propertyName)).equals("")) {
                out.log(Level.INFO, "Error in Group Management FormBean..."); //No I18N
                // The message is resolved through I18N with no arguments, so the list holds at
                // most this one localized string.
                errorCodes.add(I18N.getMsg("dc.conf.error.grpmgmt_not_empty", new Object[0])); 
                return errorCodes;
            }
            out.log(Level.INFO, "Valid Group Management FormBean..."); //No I18N
        }catch(Exception ex){
            out.log(Level.WARNING,"Exception in getting error codes",ex);  //NO I18N            
        }
        return null;
    }
    
    /**
     * Checks the validation of the properties of multiple configurations as a whole
     * @param dynaActionForm the formbean array for GroupMgt forms
     * @return boolean true if there are no errors, false otherwise
     */
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        String propertyName = "GROUP_NAME";
        String propertyNameOperation = "ACTION_TO_PERFORM";
        // Element 0 is indexed unconditionally, so the array must have at least one form; the
        // GROUP_MGMT_ONLOAD flag is set on it before any checks run.
        dynaActionForm[0].set("GROUP_MGMT_ONLOAD","true");
        // Every pair of forms is compared once, with j below i, which makes the check quadratic in
        // the number of forms.
        for(int j = 0;j < dynaActionForm.length; j++) {
        String first_propertyName = (String)dynaActionForm[j].get(propertyName);
        // ACTION_TO_PERFORM is unboxed for each form, so every form in the array must hold it.
        int first_OperationpropertyName = (Integer)dynaActionForm[j].get(propertyNameOperation);
        for(int i = j + 1;i < dynaActionForm.length; i++) {
            String restof_propertyName = (String)dynaActionForm[i].get(propertyName);
            int restof_OperationpropertyName = (Integer)dynaActionForm[i].get(propertyNameOperation);
            // A null GROUP_NAME just fails the match.
            if(first_propertyName != null && first_propertyName.equals(restof_propertyName) ){
               // Only the same name with the same action is rejected: ("g1", 1) with ("g1", 3)
               // passes, while ("g1", 1) with ("g1", 1) makes the method return false at once.
               if(first_OperationpropertyName == restof_OperationpropertyName)
                return false;
            }               
            
        } 
        }
        return true;
    }
   
    
    /**
     * Gets the property values from the DynaActionForm and stores them as Properties
     * @param dynaForm DynaActionForm
     * @return Properties with key and corresponding property values
     */
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // Every field is copied into a Properties object; non-string fields are stored through
        // toString.
        Properties props = new Properties();
        
        // The values are logged at FINEST before copying, so the log still shows the form's
        // contents even if a later put throws.
        out.log(Level.FINEST, "getBeanProps : GROUP_NAME : " + (String) dynaForm.get("GROUP_NAME")); 
        out.log(Level.FINEST, "getBeanProps : DESCRIPTION : " + (String) dynaForm.get("DESCRIPTION")); 

        out.log(Level.FINEST, "getBeanProps : MEMBER_TYPE : " + (Integer) dynaForm.get("MEMBER_TYPE"));
        out.log(Level.FINEST, "getBeanProps : MEMBER_NAME : " + (String) dynaForm.get("MEMBER_NAME"));
        out.log(Level.FINEST, "getBeanProps : OVERWRITE : " + (Boolean) dynaForm.get("OVERWRITE"));
        out.log(Level.FINEST, "getBeanProps : NEW_GROUP_NAME : " + (String) dynaForm.get("NEW_GROUP_NAME"));
        out.log(Level.FINEST, "getBeanProps : MP_DESCRIPTION : " + (String) dynaForm.get("MP_DESCRIPTION"));
        out.log(Level.FINEST, "getBeanProps : MEMBER_TYPE_ADDUSER : " + (Integer) dynaForm.get("MEMBER_TYPE_ADDUSER"));
        out.log(Level.FINEST, "getBeanProps : MEMBER_TYPE_REMOVEUSER : " + (Integer) dynaForm.get("MEMBER_TYPE_REMOVEUSER"));
        out.log(Level.FINEST, "getBeanProps : ADDUSER_GROUP : " + (String) dynaForm.get("ADDUSER_GROUP"));
        out.log(Level.FINEST, "getBeanProps : REMOVEUSER_GROUP : " + (String) dynaForm.get("REMOVEUSER_GROUP"));
        out.log(Level.FINEST, "getBeanProps : ACTION_TO_PERFORM : " + (Integer) dynaForm.get("ACTION_TO_PERFORM"));
        out.log(Level.FINEST, "getBeanProps : EXECUTION_ORDER : " + (Integer) dynaForm.get("EXECUTION_ORDER"));
        out.log(Level.FINEST, "getBeanProps : GROUP_MGMT_ONLOAD : "+(String)dynaForm.get("GROUP_MGMT_ONLOAD"));

        // Properties rejects null values, and toString is called on MEMBER_TYPE, OVERWRITE, both
        // member-type fields, ACTION_TO_PERFORM and EXECUTION_ORDER, so all of them must be
        // non-null for this method to return.
        props.put("GROUP_NAME", dynaForm.get("GROUP_NAME"));
        props.put("DESCRIPTION", (String) dynaForm.get("DESCRIPTION"));
        props.put("MEMBER_TYPE", dynaForm.get("MEMBER_TYPE").toString());
        props.put("MEMBER_NAME", (String) dynaForm.get("MEMBER_NAME"));
        props.put("OVERWRITE", dynaForm.get("OVERWRITE").toString());
        props.put("NEW_GROUP_NAME", (String) dynaForm.get("NEW_GROUP_NAME"));
        props.put("MP_DESCRIPTION", (String) dynaForm.get("MP_DESCRIPTION"));
        props.put("MEMBER_TYPE_ADDUSER", dynaForm.get("MEMBER_TYPE_ADDUSER").toString());
        props.put("MEMBER_TYPE_REMOVEUSER", dynaForm.get("MEMBER_TYPE_REMOVEUSER").toString());
        props.put("ADDUSER_GROUP", (String) dynaForm.get("ADDUSER_GROUP"));
        props.put("REMOVEUSER_GROUP", (String) dynaForm.get("REMOVEUSER_GROUP"));
        props.put("ACTION_TO_PERFORM", dynaForm.get("ACTION_TO_PERFORM").toString());
        props.put("EXECUTION_ORDER", dynaForm.get("EXECUTION_ORDER").toString());
        // GROUP_MGMT_ONLOAD is set by the array validateBean only on the first form, so this put
        // needs a non-null value for it on every form that reaches here.
        props.put("GROUP_MGMT_ONLOAD", (String)dynaForm.get("GROUP_MGMT_ONLOAD"));
        return props;
    }

}
