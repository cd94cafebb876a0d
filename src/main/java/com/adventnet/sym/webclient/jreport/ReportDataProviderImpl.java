/*
 * Supplies rows to JasperReports from a table model that a constructor loads, either by running a
 * SelectQuery through SYMClientUtil or by building it from column names and a list of Hashtable
 * rows. getJRDataSource hands this object to the report engine only when a model exists. The
 * engine then alternates next(), which moves a row cursor that starts before the first row, with
 * getFieldValue, which answers report parameters first and otherwise reads the named column of the
 * current row, turning timestamps, codes and flags into display text. The parameter map, design
 * file name and data-available flag are held for callers to set and read.
 */
package com.adventnet.sym.webclient.jreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.i18n.I18N;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.status.StatusConstants;

public class  ReportDataProviderImpl implements ReportDataProvider,JRDataSource{

   static String className = ReportDataProviderImpl.class.getName();
    static Logger out = Logger.getLogger(className);
    /**
     * True only after a query returned at least one record or a caller set it; the list
     * constructor never sets it.
     */
    boolean data_available = false;
    private String urlbase=null;
    /**
     * Report parameters; getFieldValue checks this map before the table, so a parameter shadows a
     * column of the same name.
     */
    HashMap reportParams = new HashMap();
    private String fileName = null;
    private TableModel tableModel = null;
    /**
     * Row cursor; -1 means before the first row, so the first next() call moves it to row 0.
     */
    private int index=-1;
    private int hsindex = 0;

    /**
     * When the query has no sort columns it is sorted on its first select column, so rows come out
     * in a stable order. A null query leaves the model null, which makes getJRDataSource return an
     * empty source. Any failure is logged and rethrown as a SyMException with code 1001.
     */
    public ReportDataProviderImpl(SelectQuery sq) throws SyMException{
        try{
            if(sq != null){
                if(sq.getSortColumns().size() == 0){
                    List selectColumnsList = sq.getSelectColumns();
                    if(selectColumnsList.size() >0){
                        SortColumn sort = new SortColumn((Column) selectColumnsList.get(0),true);
                        sq.addSortColumn(sort);
                    }
                }
                tableModel = getDefaultTableModel(sq);

            }

        }catch(Exception e){
            data_available = false;
            out.log(Level.WARNING,"Exception while getting TableNavigatorModel :",e);
            throw new SyMException(1001,"Exception while getting TableNavigatorModel :",e);
        }

    }

    /**
     * Builds the model from the column names in columns and the Hashtable rows in list; a null
     * list leaves the model null. Unlike the query constructor this never touches data_available,
     * so a caller must use setDataAvailable if it should read true.
     */
    public ReportDataProviderImpl(List columns, List list) throws SyMException {
        try{
            if(list != null){
                tableModel = getDefaultTableModel(columns,list);
            }

        }catch(Exception e){
            data_available = false;
            out.log(Level.WARNING,"Exception while getting DefaultTableModel :",e);
            throw new SyMException(1001,"Exception while getting DefaultTableModel :",e);
        }
    }


    /**
     * Adds one column per name in L1, then fills one row for each Hashtable in Columns by looking
     * up every column name, so an absent key yields null in that cell. For example, L1 = [NAME,
     * ID] and a row {NAME=pc1} give the row [pc1, null]. Every branch below adds the value
     * unchanged, and entries of L1 must be Strings or the cast throws.
     */
    private TableModel getDefaultTableModel(List L1, List Columns) throws Exception {
        Vector vect = null;


        DefaultTableModel tableModel = new DefaultTableModel();
        for(int i=0; i<L1.size();i++){
            tableModel.addColumn(L1.get(i));
        }
        for(int i=0; i<Columns.size();i++){
            vect = new Vector();
            Hashtable hash = (Hashtable) Columns.get(i);
            for(int j=0; j< L1.size(); j++){
                String colVal = (String) L1.get(j);
                Object name = hash.get((Object) colVal);

               if(name instanceof String){
                    vect.add((String)name);
                }else if(name instanceof java.lang.Integer){
                     vect.add((Integer)name);
                }else if(name instanceof Boolean){
                     vect.add((Boolean)name);
                }else{
                     vect.add(name);
                }
            }
            tableModel.addRow(vect);
        }
        out.log(Level.FINEST,"The tableModel fetched is ",tableModel);
        this.tableModel = tableModel;
        return this.tableModel;
    }

    /**
     * showRange from the start index to the total record count widens the navigator to every
     * record, so the report receives all rows rather than a single page.
     */
    private TableModel getDefaultTableModel(SelectQuery sq) throws Exception {
        TableNavigatorModel tableModel = SYMClientUtil.getTableNavigatorModel(sq);
        tableModel.showRange(tableModel.getStartIndex(), tableModel.getTotalRecordsCount());
        out.log(Level.FINEST,"The tableModel fetched is ",tableModel);
        if(tableModel.getTotalRecordsCount() > 0){
            data_available = true;
        }
        this.tableModel = tableModel;
        return this.tableModel;
    }


    /**
     * This object is returned as the data source only when a model was loaded; otherwise
     * JasperReports gets an empty source.
     */
    public JRDataSource getJRDataSource(){
        if(tableModel != null){
            out.log(Level.INFO,"tableModel is returned...");
            return (JRDataSource)this;
        }else{
            out.log(Level.INFO,"Empty DataSource is returned ...");
            return new JREmptyDataSource();
        }
    }



    /**
     * Reads the column named by the field from the current row set by next(). Null or empty cells
     * become "--". The branches below map known field names to display text and pass any other
     * value through unchanged. Returns null when the name is neither a parameter nor backed by a
     * model.
     */
    public Object getFieldValue(JRField jRField) throws JRException{

        String fieldname=jRField.getName();

        out.log(Level.FINEST, "Field Name in getFieldValue : "+fieldname);
        if(this.reportParams.containsKey(fieldname)){
            out.log(Level.FINEST,"The reportParams contains the key value "+fieldname+" : "+this.reportParams.get(fieldname));
            return this.reportParams.get(fieldname);

        }else{
            if(tableModel!=null){
                Object value =getFieldValue(tableModel, fieldname, index);
                if(value != null  && !value.equals("")){
                    // These columns hold epoch milliseconds as Long. Zero means no time was
                    // recorded and prints "--"; any other value prints Date.toString in the
                    // default time zone.
                    if(fieldname.equals("CREATION_TIME") || fieldname.equals("LAST_LOGON") || fieldname.equals("MODIFIED_TIME") || fieldname.equals("APPLIED_TIME") || fieldname.equals("INSTALLED_ON") || fieldname.equals("ADDED_ON") || fieldname.equals("EVENT_TIMESTAMP") || fieldname.equals("STARTTIME") || fieldname.equals("COMPLETIONTIME") ){
                        Long longObj = (Long)value;
                        if(longObj.equals(new Long(0))){
                            return "--";
                        }else{
                            Date date = new Date(longObj.longValue());
                            return date.toString();
                        }

                    }else if(fieldname.equals("TOTAL_SYSTEM") || fieldname.equals("MISSING_SYSTEM") || fieldname.equals("INSTALLED_SYSTEM") || fieldname.equals("NOTSCANNED_SYSTEM") || fieldname.equals("TOTAL_PATCHES") || fieldname.equals("MISSING_PATCHES") || fieldname.equals("INSTALLED_PATCHES") || fieldname.equals("INFORMATIONAL_PATCHES") || fieldname.equals("OBSELETE_PATCHES")){
                        return value.toString();
                    }else if(fieldname.equals("TOTAL_LICENSE_CNT") || fieldname.equals("AVAIL_LICENSE_CNT")){
                        Integer intObj = (Integer)value;
                        return intObj.toString();
                    }else if(fieldname.equals("NOREBOOT")){
                        // Maps reboot codes: 0 may require a reboot, 2 requires one, 3 reboots
                        // automatically, and any other value, for example 1, needs none. If the
                        // value is not an Integer the exception is printed and the raw value is
                        // returned.
                        try{
                            int noreboot=(Integer)value;
                           if(noreboot==0){
                               return I18N.getMsg("dc.patch.patchinfo.MayRequire", new Object[0]);
                           }
                           else if(noreboot==2){
                               return I18N.getMsg("dc.patch.patchinfo.Required", new Object[0]);
                           }
                           else if(noreboot==3){
                               return I18N.getMsg("dc.patch.patchinfo.autoReboot", new Object[0]);
                           }
                           else {
                        	   return I18N.getMsg("dc.patch.patchinfo.NotRequired", new Object[0]);
                           }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        return value;
                    }else if(fieldname.equals("DOWNLOADTASKSTATUS")){
                    	if(value==null){
                    		return "Not Yet Downloaded";
                    	}
                    	else if(value.equals("AVAILABLE")){ //No I18N
                    		return "Downloaded";
                    	}
                    	else {
                    		return "Not Yet Downloaded";
                    	}
                    }else if(fieldname.equals("STATUS")){
                        // Starts as YetToInstall, so a code matching none of the agent constants
                        // also shows as YetToInstall.
                        String typeString = "YetToInstall";
                        int status = (Integer)value;
                        if(status == StatusConstants.AGENT_YET_TO_INSTALL){
                            typeString = "YetToInstall";
                        }else if(status == StatusConstants.AGENT_UNINSTALLED){
                            typeString = "UnInstalled";
                        }else if(status == StatusConstants.AGENT_INSTALLED){
                            typeString = "Installed";
                        }else if(status == StatusConstants.AGENT_INSTALLATION_FAILURE){
                            typeString = "Installation Failed";
                        }
                            return typeString;
                    }else if(fieldname.equals("EVENT_STATUS")){
                        if(value == null){
                          return "Not Scanned";
                        }else{
                            // Code 1 reads Failed, 2 reads Success, and any other code gives an
                            // empty string.
                            int type = (Integer)value;
                            String typeString = "";
                            if(type == 1){
                                typeString = "Failed";
                            }
                            if(type == 2){
                                typeString = "Success";
                            }
                            return typeString;
                       }

                    }else if(fieldname.equals("HEALTH_STATUS")){
                            // A code matching none of the four patch health constants yields an
                            // empty string.
                            int type = (Integer)value;
                            String typeString = "";
                            if(type == PatchConstants.HEALTHY){
                                typeString = "Healthy";
                            }else if(type == PatchConstants.VULNERABLE){
                                typeString = "Moderately Vulnerable";
                            }else if(type == PatchConstants.HIGHLY_VULNERABLE){
                                typeString = "Highly Vulnerable";
                            }else if(type == PatchConstants.HEALTH_UNAVAILABLE){
                                typeString = "NA";
                            }
                            return typeString;
                    }else if(fieldname.equals("RESOURCE_TYPE") || fieldname.equals("MEMBER_TYPE") || fieldname.equals("COLLECTION_TYPE")){
                    	// Types 1, 2, 6, 7 and 8 have names; every other code, for example 3,
                    	// falls through to Container.
                    	int type = (Integer)value;
                    	if(type == 1){
                    		return "Computer";
                    	}
                        else if(type == 2){
                            return "User";
                        }
                        else if(type == 6){
                            return "OU";
                        }
                        else if(type == 7){
                            return "Group";
                        }
                        else if(type == 8){
                            return "Printer";
                        }
                        else{
                            return "Container";
                        }
                     }else{
                           // Boolean flags: the value must be a Boolean, or the cast throws.
                           if(fieldname.equals("IS_GC_EXISTS")){
                           boolean exist = (Boolean)value;
                               if(exist){
                                   return "Available";
                               }else{
                                   return "Not Available";
                               }
                           }else{
                               if(fieldname.equals("KDC_STATUS") || fieldname.equals("FRS_STATUS")){
                                   boolean exist = (Boolean)value;
                                   if(exist){
                                       return "Running";
                                   }else{
                                       return "Stopped";
                                   }
                               }else{
                            	   // The label is replaced by Inactive when the same row's
                            	   // IS_INACTIVE column is true. That column must exist and be
                            	   // non-null, because unboxing a null throws.
                            	   if(fieldname.equals("StatusLabelName")){
                            		   boolean isInactive = (Boolean)getFieldValue(tableModel, "IS_INACTIVE", index );
                            		   out.log(Level.FINEST, "Field Value in getFieldValue :", value);
                            		   if(isInactive){
                            			   return "Inactive";
                            		   }
                            		   return value;
                            	   }
                            	   else{
                            		   // Integer counts are sent as text; values of other types
                            		   // pass through as they are.
                            		   if(fieldname.equals("TOTAL_CONFIG_COUNT")) {
                            			   if(value instanceof Integer)
                            				   return value.toString();
                            			   else
                            				   return value;
                            		   }
                            		   else {
                            		   		return value;
                            		   }
                            	   }
                               }
                           }
                    }
                }else{
                    return "--";
                }
            }

        }
        return null;
    }


    /**
     * Matches the column name case-insensitively and returns the cell from row idx; the first
     * matching column wins and no match gives null. idx must be a valid row, so read only after
     * next() has returned true.
     */
    public Object getFieldValue(TableModel tm, String fieldname, int idx) {
        for(int i = 0; i < tm.getColumnCount(); i++) {
            String colname = tm.getColumnName(i);
            if ( colname.equalsIgnoreCase(fieldname) ) {
                return tm.getValueAt(idx, i);
            }
        }
        return null;
    }

    public TableModel getTableModel(){
        return tableModel;
    }

    /**
     * Advances before testing, so with three rows the calls move to 0, 1 and 2, and the fourth
     * returns false at 3. Without a model it returns true without moving the cursor.
     */
    public boolean next() throws JRException{
        boolean next = true;
        if(tableModel != null){
            ++index;
            return index < tableModel.getRowCount();

        }else{
            return next;
        }
    }

    public void setDataAvailable(boolean avail) {
            data_available = avail;
    }

        public void setURLBase(String str) {
            urlbase = str;
    }

    /**
     * Builds a new array on each call, so changing it does not affect later calls.
     */
    @Override
    public String[] getReportFormats() {
               String[] str = {"pdf","xls","html"};
         return str;
    }

    @Override
    public Map getReportParams() {
        return this.reportParams;
    }

    /**
     * The map must be a HashMap or the cast throws; it is kept by reference, so later changes by
     * the caller show up in getFieldValue.
     */
    @Override
    public void setReportParams(Map reportParams) {
        this.reportParams=(HashMap)reportParams;
    }

    @Override
    public boolean isDataAvailable() {
        return this.data_available;
    }

    /**
     * Returns whatever setDesignFileName stored, or null until it is called.
     */
    @Override
    public String getDesignFileName() {
        return this.fileName;
    }

    @Override
    public void setDesignFileName(String fileName) {
        this.fileName=fileName;
    }

 }
