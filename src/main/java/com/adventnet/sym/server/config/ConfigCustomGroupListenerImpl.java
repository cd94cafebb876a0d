/*
 * Keeps saved filter definitions in step with custom group names: when a custom group event
 * reports a rename, the new name is written into the filter rows that point at that group.
 * customGroupModified is the only callback that does anything. It calls updateCGnameInFilter,
 * which rewrites FilterComponentValue rows, and then updateCGnameInOldFilter, which rewrites
 * FilterComponentExpr rows found through their RESOURCE_GUID parameter. Both methods read and
 * write through the persistence from SyMUtil.getPersistence.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigCustomGroupListenerImpl implements CustomGroupListener{
    
    private static Logger logger = Logger.getLogger(ConfigCustomGroupListenerImpl.class.getName());
    
	public void customGroupAdded(final CustomGroupEvent cgEvent) {}

    public void customGroupDeleted(final CustomGroupEvent cgEvent) {}

    public void customGroupModified(final CustomGroupEvent cgEvent) { 
    	
    	Properties cgProps = cgEvent.cgProperties;
    	// Nothing happens unless the event carries properties with an isCGRenamed entry.
    	// Boolean.valueOf on its string form is true only for "true" in any letter case, so values
    	// such as "yes" or "1" count as not renamed.
    	if(cgProps != null && cgProps.get("isCGRenamed") !=null ){ 
    		Boolean isRenamed = Boolean.valueOf(cgProps.get("isCGRenamed").toString());
    		if(isRenamed){
    			Long cgResourceID = cgEvent.customGroupID;
    			String cgName 	  = cgProps.getProperty("cgName");
    			// The two updates run one after the other, and each catches and logs its own
    			// exceptions, so a failure in the first still lets the second run.
    			updateCGnameInFilter(cgResourceID,cgName);
    			updateCGnameInOldFilter(cgResourceID,cgName);
    		}
    	}
    }
    
    /**
     * Selects FilterComponentExpr rows whose FILTER_CLASS_ID is 16, 25 or 30 and that join to a
     * FilterComponentParams row named RESOURCE_GUID whose value equals the group id. It then sets
     * FILTER_COMP_VALUE on each of those rows to the new name.
     */
    private static void updateCGnameInOldFilter(Long resId, String newCGName) {
        try {logger.log(Level.INFO, "Entered updateCGnameInOldFilter....");
            // The id is compared in its decimal string form, so group id 42 matches the parameter
            // value "42"; a null id throws here and ends in the warning log.
            String resourceId = resId.toString();
            Criteria c1 = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer[] { 16, 25, 30 }, QueryConstants.IN);
            Criteria c2 = new Criteria(Column.getColumn("FilterComponentParams", "FC_PARAM_VALUE"), resourceId, QueryConstants.EQUAL);
            Criteria c3 = new Criteria(Column.getColumn("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
             Criteria cr= c1.and(c2).and(c3);
            Table baseTable = Table.getTable("FilterComponentExpr");
            SelectQuery sq = new SelectQueryImpl(baseTable);
            ArrayList colList =new ArrayList();
            colList.add(Column.getColumn("FilterComponentExpr", "FILTER_COMP_EXPR_ID"));
            colList.add(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"));
            colList.add(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"));
            sq.addSelectColumns(colList);
            sq.setCriteria(cr);
            // The inner join keeps only expressions that have a matching parameter row, so the
            // conditions in c2 and c3 decide which expressions come back.
            Join join1 = new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN);
            sq.addJoin(join1);
            Persistence per = SyMUtil.getPersistence();
            DataObject data = per.get(sq);
           if (!data.isEmpty())
           {	
                Iterator doIterator = data.getRows("FilterComponentExpr");
                while (doIterator.hasNext()) {
                    Row r = (Row) doIterator.next();
                    r.set("FILTER_COMP_VALUE", newCGName);
                    data.updateRow(r);
                }
               // One update call writes all the changed rows together after the loop; when nothing
               // matched, no write is made.
               per.update(data);
             }
            
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occoured in updateCGnameInOldFilter....", e);
        }
    }
    
    /**
     * Selects every FilterComponentValue column for rows whose ID equals the group id and whose
     * joined FilterComponentExpr has FILTER_CLASS_ID 16 or 25, then sets their FILTER_COMP_VALUE
     * to the new name. Class 30 is matched only by updateCGnameInOldFilter.
     */
    private static void updateCGnameInFilter(Long resId,String newCGname) {
        try {logger.log(Level.INFO, "Entered updateCGnameInFilter....");
            String resourceId = resId.toString();
            Criteria c1 = new Criteria(Column.getColumn("FilterComponentValue", "ID"), resourceId, QueryConstants.EQUAL);
            Criteria c2 = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer[] { 16, 25 }, QueryConstants.IN);
            Criteria cr=(c1.and(c2));
            Table resourceTable = Table.getTable("FilterComponentValue");
            SelectQuery sq = new SelectQueryImpl(resourceTable);
            ArrayList colList =new ArrayList();
            colList.add(Column.getColumn("FilterComponentValue", "*"));
            sq.addSelectColumns(colList);
            Join join1 = new Join("FilterComponentValue", "FilterComponentExpr", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN);
            sq.addJoin(join1);
            sq.setCriteria(cr);
            Persistence per = SyMUtil.getPersistence();
            DataObject data = per.get(sq);
            if (!data.isEmpty())
            { 
                Iterator doIterator = data.getRows("FilterComponentValue");
                while (doIterator.hasNext()) {
                    Row r = (Row) doIterator.next();
                    r.set("FILTER_COMP_VALUE", newCGname);
                    data.updateRow(r);
                  }
               per.update(data);
             }
            
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occoured in updateCGnameInFilter....", e);
           
        }
    }   
    
}
