/*
 * Reads inventory values from a DataObject of WMIFetchedValue rows, where each value is addressed
 * by CLASS_ID, PROPERTY_ID and INDEX, and builds a JSON summary of software metering usage for one
 * resource. The index helpers return lists of INDEX values of the kind that
 * getPropertyValueFromWMIData takes as its index argument, and that method cleans the stored text
 * through alterCharacters and removeInvalidXMLChar. getSWMeteringDetails runs its own joined query
 * over the metering tables and calls getStartTime once for each result row. All methods are static
 * and share only the logger, and every public method logs and swallows exceptions, returning an
 * empty, null or partial result instead of throwing.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPWMIDataHandler {
	
	/**
	 * Static logger shared by all methods; sourceClass and the per-method sourceMethod strings are
	 * passed with each SyMLogger call to tag the messages.
	 */
	private static Logger logger = Logger.getLogger("SDPIntegrationLog");
	
	private static String sourceClass = "SDPWMIDataHandler";
	
	/**
	 * Together with REPEATED_OS_CLASS_ID, this selects the single WMIFetchedValue row read by
	 * getRepeatedOSProperties.
	 */
	private static final int REPEATED_OS_PROPERTY_ID = 117;
	
	private static final int REPEATED_OS_CLASS_ID = 1;

	/**
	 * Top-level key of the JSON returned by getSWMeteringDetails; the constants below are the keys
	 * of each per-row object in that array.
	 */
	public static final String SW_METRER_CLASS_ID = "98";
	public static final String RUN_COUNT          = "9802";
	public static final String RUN_TIME           = "9803";
	public static final String LAST_USED          = "9804";
	public static final String USER_NAME          = "9805";
	public static final String DOMAIN_NAME        = "9806";
	public static final String SW_NAME            = "9807";
	/**
	 * Filled from getStartTime, or from the row's LAST_USED when no usage record exists.
	 */
	public static final String SW_STARTTIME       = "9809";
    public static final String SW_SID =  "9810";
	
	/**
	 * Collects the distinct INDEX values of all rows with the given CLASS_ID, in first-seen order,
	 * so an index shared by several properties of the same instance appears once. Returns an empty
	 * list when nothing matches or the lookup fails.
	 */
	public static List getClassIDIndexes(DataObject wmiDObj, int nClassID) {
	    String sourceMethod = "getClassIDIndexes";
	    Integer index = null;
	    List listIndex = new ArrayList();
	    try {
	    Column colClassID = Column.getColumn("WMIFetchedValue", "CLASS_ID");
        Criteria criteria = new Criteria(colClassID, new Integer(nClassID), QueryConstants.EQUAL);
        Row invObject;
        Iterator iter = wmiDObj.getRows("WMIFetchedValue", criteria);
        while (iter.hasNext()) {
            invObject = (Row) iter.next();
            SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI row : {0}", new Object[] {invObject});
            index = (Integer) invObject.get("INDEX");
            if(!listIndex.contains(index)) {
                listIndex.add(index);   
            }
         }
	    } 
	    catch (Exception ex) {
	        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting index data for CLASS_ID : "+nClassID, ex); 
	    }
	    return listIndex;
	}
	
	/**
	 * Removes from elementIndexes, in place, each index whose software row has SOFTWARE_FAMILY
	 * equal to "3", and returns that same list object. Example: [0, 1, 2] with index 1 matching
	 * becomes [0, 2]. If the lookup throws before removeAll, the list is returned unchanged.
	 */
	public static List excludeMetroApp(DataObject wmiDObj,List elementIndexes) {
		String sourceMethod = "excludeMetroApp";
		List listIndex = new ArrayList();
		Row invObject;
		Integer index;
		Iterator iter;
		try {
		Column colClassID = Column.getColumn("WMIFetchedValue", "CLASS_ID");
		Criteria criteria = new Criteria(colClassID, Integer.valueOf(InvObject.SOFTWARE), QueryConstants.EQUAL);
		Column colPropertyID = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
		Criteria propIDCriteria = new Criteria(colPropertyID, Integer.valueOf(InvObject.SOFTWARE_FAMILY), QueryConstants.EQUAL);
		Column colPropertyValue= Column.getColumn("WMIFetchedValue", "PROPERTY_VALUE");
		// Compared as text, because PROPERTY_VALUE holds strings, as the String cast in
		// getPropertyValueFromWMIData shows.
		Criteria propvalueCriteria = new Criteria(colPropertyValue, "3", QueryConstants.EQUAL);
		iter = wmiDObj.getRows("WMIFetchedValue", criteria.and(propIDCriteria).and(propvalueCriteria));
		while (iter.hasNext()) {
            invObject = (Row) iter.next();
            SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI row : {0}", new Object[] {invObject});
            index = (Integer) invObject.get("INDEX");
            if (!listIndex.contains(index)) {
                listIndex.add(index);
            }
         }
		// removeAll matches Integers by equals and drops every occurrence, so duplicated indexes
		// in elementIndexes are all removed.
		elementIndexes.removeAll(listIndex);
		}
		catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while excluding Metro App from SW list", ex);
		}
		return elementIndexes;
	}
	
	/**
	 * Returns a list of at most one element: the INDEX of the last row getRows yields for the
	 * class ID, or an empty list when there is none or the lookup fails.
	 */
	public static List getFinalIterationClassIDIndex(DataObject wmiDObj, 
	                                                 int nClassID) {
        String sourceMethod = "getFinalIterationClassIDIndex";
        Integer index = null;
        List listIndex = new ArrayList();
        try {
            Column colClassID = Column.getColumn("WMIFetchedValue", "CLASS_ID");
            Criteria criteria = new Criteria(colClassID, new Integer(nClassID), QueryConstants.EQUAL);
            Row invObject;
            Iterator iter = wmiDObj.getRows("WMIFetchedValue", criteria);
            while (iter.hasNext()) {
                invObject = (Row) iter.next();
                SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI row : {0}", new Object[] {invObject});
                // Overwritten on each row, so only the final row's INDEX survives the loop.
                index = (Integer) invObject.get("INDEX");
            }
            if(index != null) {
                listIndex.add(index);   
            }
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting index data for CLASS_ID : "+nClassID, ex); 
        }
        return listIndex;  
	}
	
	/**
	 * Finds the distinct INDEX values whose PROPERTY_ID equals sContent and whose value is neither
	 * "-" nor empty, that is, the instances with real data for this property.
	 */
	public static List getIndexesByContent(DataObject wmiDObj, 
	                                                 String sContent) {
        String sourceMethod = "getIndexesByContent";
        List listIndex = new ArrayList();
        try {
            Column colPropertyValue = Column.getColumn("WMIFetchedValue", "PROPERTY_VALUE");
            // "-" is the same placeholder that getPropertyValueFromWMIData turns into an empty
            // string.
            Criteria criteria = new Criteria(colPropertyValue, "-", QueryConstants.NOT_EQUAL);
            Criteria emptyCriteria = new Criteria(colPropertyValue, "", QueryConstants.NOT_EQUAL);
            Column colPropertyID = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            Criteria propIDCriteria = new Criteria(colPropertyID, sContent, QueryConstants.EQUAL);
            Row invObject;
            Iterator iter = wmiDObj.getRows("WMIFetchedValue", criteria.and(emptyCriteria).and(propIDCriteria));
            while (iter.hasNext()) {
                invObject = (Row) iter.next();
                SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI row : {0}", new Object[] {invObject});
                Integer index = (Integer) invObject.get("INDEX");
                if(!listIndex.contains(index)) {
                    listIndex.add(index);   
                }
             }
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting index data for CLASS_ID : ", ex); 
        }
        return listIndex; 
    }
	
	/**
	 * Looks up one property at one instance index and returns its cleaned text, never null. A
	 * missing row, a "-" placeholder after trimming, and a lookup error all give an empty string.
	 * Example: a stored " - " trims to "-" and becomes ""; "A &amp; B" becomes "A ###AND### B".
	 */
	public static String getPropertyValueFromWMIData(DataObject wmiDObj, int propertyID, int index) {
		String sourceMethod = "getPropertyValueFromWMIData";
		
		String sPropertyValue = null;
		
		try {
			Column classidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
			Column indexCol = Column.getColumn("WMIFetchedValue", "INDEX");
			
			Criteria crit1 = new Criteria(classidCol, new Integer(propertyID), QueryConstants.EQUAL);
			Criteria crit2 = new Criteria(indexCol, new Integer(index), QueryConstants.EQUAL);
			crit1 = crit1.and(crit2);
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria : {0}", new Object[] {crit1});
		
			// Only one row is read even if several rows share this property and index.
			Row row = wmiDObj.getRow("WMIFetchedValue", crit1);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Row : {0}", new Object[] {row});
			if (row != null) {
			    SyMLogger.debug(logger, sourceClass, sourceMethod, "Inside row != null");
				sPropertyValue = (String) row.get("PROPERTY_VALUE");
			}
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting property value from WMI data : " + ex);
		}
		
		// The trim here is only for the comparison; the returned value is trimmed later inside
		// alterCharacters.
		if ((sPropertyValue == null) || ("-".equals(sPropertyValue.trim()))) {
			sPropertyValue = "";
		}
		
		sPropertyValue = alterCharacters(sPropertyValue);
		
		return sPropertyValue;
	}
	
	/**
	 * Turns the four XML entities into ###..### markers rather than decoding them. &amp; is
	 * replaced first; the markers contain no '&', so later replacements cannot act on them.
	 * Apostrophe entities are left untouched.
	 */
	private static String alterCharacters(String data) {
    		if (data != null) {
			// replaceAll takes a regular expression, but these entities and their replacements
			// hold no special regex or replacement characters, so they match and insert literally.
			if (data.indexOf("&amp;") != -1) {
				data = data.replaceAll("&amp;", "###AND###");
			}
			if (data.indexOf("&lt;") != -1) {
				data = data.replaceAll("&lt;", "###[###");
			}
			if (data.indexOf("&gt;") != -1) {
				data = data.replaceAll("&gt;", "###]###");
			}
			if (data.indexOf("&quot;") != -1) {
				data = data.replaceAll("&quot;", "###DQ###");
			}
			// Stripping runs after the entity replacement, and trim then also removes leading and
			// trailing tabs and newlines that removeInvalidXMLChar keeps.
			data= removeInvalidXMLChar(data).trim();
		}
		return data;
	}
	
	
    // Keeps only the characters allowed in XML 1.0 documents.
    private static String removeInvalidXMLChar(String s) {
        StringBuilder out = new StringBuilder();
        int codePoint;
        // Advancing by code point rather than by char means a valid surrogate pair is tested and
        // copied as one supplementary character.
        for (int i = 0; i < s.length(); i += Character.charCount(codePoint)) {
            codePoint = s.codePointAt(i);
            // codePointAt returns an unpaired surrogate as its own value in 0xD800-0xDFFF, which
            // lies in none of these ranges, so it is dropped; 0xFFFE, 0xFFFF and control
            // characters other than tab, LF and CR are dropped too. Example: "a", U+0001, "b"
            // becomes "ab".
            if (codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD
                    || codePoint >= 0x20 && codePoint <= 0xD7FF
                    || codePoint >= 0xE000 && codePoint <= 0xFFFD
                    || codePoint >= 0x10000 && codePoint <= 0x10FFFF) {
                out.append(Character.toChars(codePoint));
            }
        }
        return out.toString();
    }
    

	/**
	 * Reads the one row selected by REPEATED_OS_PROPERTY_ID and REPEATED_OS_CLASS_ID and returns a
	 * map with keys "INDEX" (Integer) and "PROPERTY_VALUE" (the raw String, not passed through
	 * alterCharacters). The map is empty when no row matches or the lookup throws, so callers must
	 * check for the keys.
	 */
	public static HashMap getRepeatedOSProperties(DataObject wmiDObj) {
		
		int repeatedOSPropertyID = REPEATED_OS_PROPERTY_ID;
		int repeatedOSClassID = REPEATED_OS_CLASS_ID;
		
		String sourceMethod = "getRepeatedOSProperties";
		
		HashMap repeatedOSProperties = new HashMap();
		
		try {
			Column propertyidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
			Column classidCol = Column.getColumn("WMIFetchedValue", "CLASS_ID");
			
			Criteria crit1 = new Criteria(propertyidCol, new Integer(repeatedOSPropertyID), QueryConstants.EQUAL);
			Criteria crit2 = new Criteria(classidCol, new Integer(repeatedOSClassID), QueryConstants.EQUAL);
			crit1 = crit1.and(crit2);
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria : {0}", new Object[] {crit1});
		
			Row row = wmiDObj.getRow("WMIFetchedValue", crit1);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Row : {0}", new Object[] {row});
			if (row != null) {
			    SyMLogger.debug(logger, sourceClass, sourceMethod, "Inside row != null");
				repeatedOSProperties.put("INDEX", (Integer) row.get("INDEX"));
				repeatedOSProperties.put("PROPERTY_VALUE", (String) row.get("PROPERTY_VALUE"));
			}
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting property value from WMI data : " + ex);
		}
		
		return repeatedOSProperties;
	}
	
	/**
	 * Returns the earliest recorded LAST_USED time for the given application,
	 * resource and user, or null if none is found.
	 */
	public static Long getStartTime(final Long appDefnId, final Long resId, final Long userComId){
		 Long startTime = null;
			try {
				
				
				Row invswUsage;
				final SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("InvSoftwareMeteringUsage"));

				final Column resCol = Column.getColumn("InvSoftwareMeteringUsage",
						"RESOURCE_ID");
				final Column appDefnCol = Column.getColumn("InvSoftwareMeteringUsage",
						"APP_DEFINITION_ID");
				final Column lastUsedCol = Column.getColumn("InvSoftwareMeteringUsage",
						"LAST_USED");
				final Column userComCol = Column.getColumn("InvSoftwareMeteringUsage",
						"USER_COMPONENT_ID");
				final Column compCol = Column.getColumn("InvSoftwareMeteringUsage",
						"COMPONENT_ID");
				sq.addSelectColumn(lastUsedCol);
				sq.addSelectColumn(resCol);
				sq.addSelectColumn(appDefnCol);
				sq.addSelectColumn(userComCol);
				sq.addSelectColumn(compCol);
				// The ascending sort on LAST_USED, together with reading the first row below, is
				// what makes the result the earliest time.
				sq.addSortColumn(new SortColumn(Column.getColumn(
						"InvSoftwareMeteringUsage", "LAST_USED"), true));
				Criteria resourceCrit = new Criteria(Column.getColumn(
						"InvSoftwareMeteringUsage", "RESOURCE_ID"), resId,
						QueryConstants.EQUAL);

				final Criteria appIdCrit = new Criteria(Column.getColumn(
						"InvSoftwareMeteringUsage", "APP_DEFINITION_ID"), appDefnId,
						QueryConstants.EQUAL);
				
				final Criteria userCrit = new Criteria(Column.getColumn(
						"InvSoftwareMeteringUsage", "USER_COMPONENT_ID"), userComId,
						QueryConstants.EQUAL);

				// Application, resource and user must all match.
				resourceCrit = appIdCrit.and(resourceCrit);
				resourceCrit = resourceCrit.and(userCrit);
				
				sq.setCriteria(resourceCrit);
				// Each call issues one persistence query, and getSWMeteringDetails makes one call
				// per metering row.
				final DataObject DO = SyMUtil.getPersistence().get(sq);
				if (DO.isEmpty() == false) {

					invswUsage = DO.getFirstRow("InvSoftwareMeteringUsage");
					if (invswUsage != null) {

						startTime = (Long) invswUsage.get("LAST_USED");
					} 

				} 
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						"Exception while getting the started time: ", e);
			} 
			return startTime;
	}
	
	/**
	 * Builds an object whose SW_METRER_CLASS_ID key holds an array with one entry per software and
	 * user usage summary of res_id, sorted by software name. If the query fails before the array
	 * is attached, an empty JSONObject is returned; if a later row fails, the rows already added
	 * are kept and the rest are skipped.
	 */
	public static JSONObject getSWMeteringDetails(Long res_id){
	    JSONObject meteringJSON=new JSONObject();
	    Connection conn = null;
	    try{
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("InvSoftwareMeteringUserUsageSummary"));
            // These are inner joins, so a summary row without a matching app definition, user,
            // customer relation, software or computer record is left out.
            sq.addJoin(new Join("InvSoftwareMeteringUserUsageSummary", "AppDefinitionDetails", new String[] {"APP_DEFINITION_ID"}, new String[] {"APP_DEFINITION_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("InvSoftwareMeteringUserUsageSummary", "InvSoftwareMeteringUsers", new String[] {"USER_COMPONENT_ID"}, new String[] {"COMPONENT_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("InvSoftwareMeteringUserUsageSummary", "AppDefDetailsToCustomerRel", new String[] {"APP_DEFINITION_ID"}, new String[] {"APP_DEFINITION_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("AppDefDetailsToCustomerRel", "InvSW", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("InvSoftwareMeteringUserUsageSummary", "InvComputer", new String[] {"RESOURCE_ID"}, new String[] {"COMPUTER_ID"}, Join.INNER_JOIN));
            
            ArrayList columns=new ArrayList();
            columns.add(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            columns.add(Column.getColumn("InvSoftwareMeteringUserUsageSummary", "TOTAL_RUN_COUNT"));
            columns.add(Column.getColumn("InvSoftwareMeteringUserUsageSummary", "TOTAL_RUN_TIME"));
            columns.add(Column.getColumn("InvSoftwareMeteringUserUsageSummary", "LAST_USED"));
            columns.add(Column.getColumn("InvSoftwareMeteringUsers", "USER_NAME"));
            columns.add(Column.getColumn("InvSoftwareMeteringUsers", "DOMAIN"));
            columns.add(Column.getColumn("InvSoftwareMeteringUsers", "SID"));
            columns.add(Column.getColumn("InvSoftwareMeteringUserUsageSummary", "APP_DEFINITION_ID"));
            columns.add(Column.getColumn("InvSoftwareMeteringUserUsageSummary", "USER_COMPONENT_ID"));
            columns.add(Column.getColumn("InvSoftwareMeteringUsers", "COMPONENT_ID"));
            columns.add(Column.getColumn("InvSW", "SOFTWARE_ID"));
            columns.add(Column.getColumn("InvComputer", "COMPUTER_ID"));
            sq.addSelectColumns(columns);
            
            sq.addSortColumn(new SortColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"), true));
            
            Criteria resourceCrit = new Criteria(Column.getColumn("InvSoftwareMeteringUserUsageSummary", "RESOURCE_ID"), res_id, QueryConstants.EQUAL);
            Criteria invCrit = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), res_id,
                           QueryConstants.EQUAL);
            sq.setCriteria(resourceCrit.and(invCrit));
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            // DataSet values are read by 1-based position in the order the columns were added
            // above: 1 software name through 7 SID, 8 APP_DEFINITION_ID, 9 USER_COMPONENT_ID.
            // Reordering that list changes which value lands under each key.
            DataSet ds = relapi.executeQuery(sq, conn);
            
            JSONArray propArray=new JSONArray();
            // The array is attached before it is filled, so rows put into it later still appear in
            // the returned object.
            meteringJSON.put(SW_METRER_CLASS_ID, propArray);
            JSONObject props=null;
            while(ds.next()){
                props=new JSONObject();
                props.put(SW_NAME, ds.getValue(1)); 
                props.put(RUN_COUNT, ds.getValue(2));
                props.put(RUN_TIME, ds.getValue(3));
                props.put(LAST_USED, ds.getValue(4));
                props.put(USER_NAME, ds.getValue(5));
                props.put(DOMAIN_NAME, ds.getValue(6));
                props.put(SW_SID, ds.getValue(7));
                
                // toString followed by parseLong accepts whatever numeric type the query returns.
                // A null value throws here, which ends the loop through the outer catch.
                Long lastScanTime=getStartTime(Long.parseLong(ds.getValue(8).toString()), res_id, Long.parseLong(ds.getValue(9).toString()));
               
                if(lastScanTime!=null){
                    props.put(SW_STARTTIME, lastScanTime);
                }else{
                    // With no usage record, the summary's LAST_USED (column 4) is used as the
                    // start time.
                    props.put(SW_STARTTIME, ds.getValue(4));
                }
                 propArray.put(props);
            }
            
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception while getting the software metering data", ex);
            
        }finally{
            // The connection opened by this method is closed here whether or not the query
            // succeeded, and a failure to close is only logged.
            try{
                if(conn!=null){
                    conn.close();
                }
            }catch(Exception ex){
                logger.log(Level.SEVERE,"Exception while getting the software metering data ", ex);
                
            }

        }
	    
	    return meteringJSON;
	}

}
