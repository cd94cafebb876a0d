/*
 * Builds the hardware detail page for one computer as a Struts dispatch action.
 * showHardwareDetails reads the RESOURCE_ID and hardwareType request parameters and asks
 * getHardwareDetailsQuery for a query. That query joins the generic component tables, plus the
 * type-specific table picked by getJoin from constructPrimaryTNHash, and filters on the
 * description from constructHardwareTypeHash. The action runs the query and flattens each
 * component into a map of "Table__COLUMN" values through getHashFromDoMultipleRows. It then adds
 * extras for some types: partitions from getLogicalDiskHash, memory slots from getMemoryInfoHash,
 * and parallel ports. The only shared state is the static logger, and each helper builds its own
 * maps per call.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Extends DispatchAction, so Struts calls a public method such as showHardwareDetails by name,
 * taken from the request parameter configured in the action mapping.
 */
public class InvHardwareDetails extends DispatchAction{

    static String className = InvHardwareDetails.class.getName();
    static Logger out = Logger.getLogger(className);
    
    /**
     * Binary unit sizes kept as doubles, so a division by them yields a fraction that Math.round
     * can round to the nearest whole unit, as getMemorySizeWithUnit does. getMemoryInfoHash uses
     * them only as thresholds.
     */
    public static final double ONE_GIGA_BYTE = 1073741824.0;
    public static final double ONE_MEGA_BYTE = 1048576.0;
    public static final double ONE_KILO_BYTE = 1024.0;
    
    /**
     * Returns the forward named by the hardwareType parameter when at least one component matches,
     * "emptyPage" when none does, and null when anything throws. Request attributes are set along
     * the way, so the JSP behind each forward relies on the attributes set for its type.
     */
    public ActionForward showHardwareDetails(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response){
        out.log(Level.FINE,"Inventory Management : Entered into InvHardwareDetails.showHardwareDetails()");
        try{
            out.log(Level.INFO,"Inventory Management : Inventory Computer Details - Tab selected : "+request.getParameter("tab")+
                              ", Resource ID : "+request.getParameter("RESOURCE_ID")+", Hardware Type :"+request.getParameter("hardwareType"));
            // A missing or non-numeric RESOURCE_ID throws NumberFormatException here, which the
            // catch below turns into a null forward.
            long resourceID = Long.parseLong(request.getParameter("RESOURCE_ID"));
            String hardwareType = request.getParameter("hardwareType");
            SelectQuery query = getHardwareDetailsQuery(resourceID,hardwareType);    
            // Only this check ignores case; the later type checks use exact equals. For mapped
            // logical disks the user account list is attached before the main query runs, together
            // with its size for the JSP.
            if(hardwareType.equalsIgnoreCase("mappedlogicaldisk"))
            {
            	List userList = InvDBUtil.getInstance().getHWUserAccountDetails(resourceID) ;
            	request.setAttribute("usersList", userList);
            	out.log(Level.INFO,"userList : "+userList);
        out.log(Level.INFO,"userListSize : "+userList.size());
            	request.setAttribute("usersListSize", userList.size());
            }
            
            // The returned DataObject holds the rows of every table joined by
            // getHardwareDetailsQuery, grouped by table name, which getHashFromDoMultipleRows
            // later walks.
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            out.log(Level.FINE,"Inventory Management : Data Object : "+dataObject);
            // No InvHWComponent row means nothing matched this computer and type, so the method
            // returns early and none of the later attributes, including operatingSystem, are set.
            int size = dataObject.size("InvHWComponent");
            if(size < 1){
                return mapping.findForward("emptyPage");
            }

            // Same value as size above; exposed as "noofdevice" so the page knows how many
            // component blocks to render.
            int rowcount=dataObject.size("InvHWComponent");

            request.setAttribute("noofdevice",rowcount);
            // Collects one COMPONENT_ID/HW_ID pair per component, in the DataObject's row order.
            // getHashFromDoMultipleRows uses each pair to pick that component's matching row out
            // of every joined table.
            Iterator iterator = dataObject.getRows("InvHWComponent");
            List hwIDList = new ArrayList();
            while(iterator.hasNext())
            {
                Row row = (Row)iterator.next();
                long componentID = (Long)row.get("COMPONENT_ID");
                long hwID = (Long)row.get("HW_ID");

                Hashtable hwIDHash = new Hashtable();
                hwIDHash.put("COMPONENT_ID",componentID);
                hwIDHash.put("HW_ID",hwID);

                hwIDList.add(hwIDHash);

            }
            out.log(Level.FINE,"Inventory Management : hwIDList : "+hwIDList);

	    // One map per pair, in the same order as hwIDList, each keyed as "Table__COLUMN" across
	    // all tables in the DataObject.
	    List detailHash = getHashFromDoMultipleRows(dataObject,hwIDList);

            request.setAttribute("detailHash",detailHash);
            out.log(Level.FINE,"Inventory Management : Detail Hash List : "+detailHash);
            // For hard disks, the partition list comes from a separate logical-disk query. Its
            // length is published as "partitions" next to the list itself.
            if(hardwareType.equals("harddisk")){
                List hdHash = getLogicalDiskHash(resourceID);
                request.setAttribute("partitions",hdHash.size());
                request.setAttribute("hdHash",hdHash);
                out.log(Level.FINE,"Logical Partion : "+hdHash);
            }else if("physicalmemory".equals(hardwareType)){
                // Slot details are derived per computer, with detailHash supplying the total RAM.
                // When no slots come back, neither memoryInfo attribute is set, so the page has to
                // treat the attributes as absent rather than empty.
                ArrayList memoryInfo = getMemoryInfoHash(resourceID,detailHash);//get memory slots information
                if(!memoryInfo.isEmpty()){
                    request.setAttribute("memoryInfo",memoryInfo);
                    request.setAttribute("memoryInfoSize",memoryInfo.size());
                }
            }else if(hardwareType.equals("serialport")){
            	//getting parallel port information
            	List ppList = new ArrayList();
            	// The serial port page also lists parallel ports, found by joining InvComponent to
            	// InvParallelPort for the same COMPUTER_ID with an inner join, so only components
            	// that have a parallel-port row appear.
            	SelectQuery ppquery = new SelectQueryImpl(Table.getTable("InvComponent"));
            	ppquery.addJoin(new Join("InvComponent", "InvParallelPort", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
            	ppquery.addSelectColumn(Column.getColumn(null, "*"));
            	Criteria crit1 = new Criteria(Column.getColumn("InvComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
            	ppquery.setCriteria(crit1);
                             
                DataObject ppDobj = SyMUtil.getPersistence().get(ppquery);
            	Iterator ppItr = ppDobj.getRows("InvParallelPort");
            	while(ppItr.hasNext()){
            	    Row ppRow = (Row)ppItr.next();
            	    // Each parallel port is reduced to three columns; a null column value goes
            	    // into the Hashtable put and would throw NullPointerException, which lands in
            	    // the outer catch.
            	    Hashtable ppMap = new Hashtable();
            	    ppMap.put("CAPTION", ppRow.get("CAPTION"));
            	    ppMap.put("DEVICE_ID", ppRow.get("DEVICE_ID"));
            	    ppMap.put("STATUS", ppRow.get("STATUS"));
            	    ppList.add(ppMap);
            	}
            	request.setAttribute("detailHashPP", ppList);
            	request.setAttribute("ppCount",ppList.size());
            }
            out.log(Level.FINE,"Inventory Management : Finished Executing InvHardwareDetails.showHardwareDetails()");
            // The OS type is added for every non-empty result, after the type-specific work, so
            // the JSP can vary its layout by platform.
            int osType = InvDBUtil.getInstance().getOperatingSystemType(resourceID);
            request.setAttribute("operatingSystem", osType);
            // The forward name is the raw parameter value, so the action mapping needs a forward
            // for every hardware type key used in constructPrimaryTNHash.
            return mapping.findForward(request.getParameter("hardwareType"));
        }
        catch(Exception exp){
            // Any failure is logged with the request parameters and swallowed. The null return
            // tells Struts not to forward, so the user gets no page from this action.
            out.log(Level.INFO,"Inventory Management : Inventory Details - Tab selected : "+request.getParameter("tab")+
                              ", Resource ID : "+request.getParameter("RESOURCE_ID")+", Hardware Type :"+request.getParameter("hardwareType"));
            out.log(Level.WARNING,"Inventory Management : Exception while getting hardware details...",exp);
            return null;
        }
    }

    /**
     * Inner joins run from InvComponent through InvHWComponent to InvHW, and from there to
     * InvManufacturer and InvHardwareType. A component lacking any of these rows is therefore
     * dropped from the result. All columns of all joined tables are selected, and rows are sorted
     * by HW_NAME ascending.
     */
    public SelectQuery getHardwareDetailsQuery(long resourceID, String hardwareType){
        out.log(Level.FINE,"Inventory Management : Entered into InvHardwareDetails.getHardwareDetailsQuery()");
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvComponent"));
        query.addJoin(new Join("InvComponent","InvHWComponent",new String[]{"COMPONENT_ID"},new String[]{"COMPONENT_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("InvHWComponent","InvHW",new String[]{"HW_ID"},new String[]{"HW_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("InvHW","InvManufacturer",new String[]{"MANUFACTURER_ID"},new String[]{"MANUFACTURER_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("InvHW","InvHardwareType",new String[]{"COMPONENT_TYPE"},new String[]{"HARDWARE_TYPE"},Join.INNER_JOIN));
        // Type-specific joins are added after the base chain because they hang off InvComponent or
        // the primary table and need those tables already in the query.
        query = getJoin(hardwareType,query);
        query.addSelectColumn(Column.getColumn(null, "*"));
        SortColumn sortCol = new SortColumn(Column.getColumn("InvHW","HW_NAME"),true);
        query.addSortColumn(sortCol);
        Hashtable hardwareTypeName = constructHardwareTypeHash();
        // An unrecognised hardwareType gives null here, and new String(null) below then throws
        // NullPointerException, which showHardwareDetails catches and answers with a null forward.
        String hwTypeName = (String)hardwareTypeName.get(hardwareType);
        Criteria criteria = new Criteria(Column.getColumn("InvComponent","COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
        // LIKE against the display name picks the components of the requested type. None of the
        // mapped names contains % or _, so the pattern has no wildcards of its own.
        criteria = criteria.and(new Criteria(Column.getColumn("InvHardwareType","DESCRIPTION"),new String(hwTypeName),QueryConstants.LIKE));
        if(criteria!=null)
        query.setCriteria(criteria);
        out.log(Level.FINE,"Finished Executing InvHardwareDetails.getHardwareDetailsQuery()");
        return query;
    }

    /**
     * Takes the table name from getPrimaryTableName. A null or empty mapping, as for battery,
     * keyboard, sound, usbcontroller and usb, adds no extra join, so only the generic tables are
     * shown.
     */
    private SelectQuery getJoin(String hardwareType,SelectQuery query){
        out.log(Level.FINE,"Inventory Management : Entered into InvHardwareDetails.getJoin()");
        String tableName = getPrimaryTableName(hardwareType);
        out.log(Level.INFO,"Inventory Management : Hardware Details : Promary Table Name for hardeare type "+
                                                 hardwareType+" is : "+tableName);
        // This is an inner join, so a component with no row in its type table is left out of the
        // page entirely.
        if(tableName != null && !"".equals(tableName)){
            query.addJoin(new Join("InvComponent",tableName,new String[]{"COMPONENT_ID"},new String[]{"COMPONENT_ID"},Join.INNER_JOIN));
        }
        // The lookup tables for PCMCIA codes and pointing-device attributes use left joins, so an
        // unknown or missing code keeps the component in the result. They reference tableName, so
        // they depend on the primary join added just above.
        if(hardwareType.equals("pcmcia")){
            query.addJoin(new Join(tableName,"PCMCIAErrorCode",new String[]{"ERROR_CODE"},new String[]{"PCMCIA_ERROR_CODE_ID"},Join.LEFT_JOIN));
        }else if(hardwareType.equals("pointingdevice")){
            query.addJoin(new Join(tableName,"PointingDevHandedness",new String[]{"HANDEDNESS"},new String[]{"POINTINGDEV_HANDEDNESS_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join(tableName,"PointingDevInterface",new String[]{"DEVICE_INTERFACE"},new String[]{"POINTINGDEV_INTERFACE_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join(tableName,"PointingDevType",new String[]{"POINTING_TYPE"},new String[]{"POINTINGDEV_TYPE_ID"},Join.LEFT_JOIN));
        }

        out.log(Level.FINE,"Inventory Management : Finished Executing InvHardwareDetails.getJoin()");
        return query;
    }

    /**
     * Lists the computer's logical partitions, except those whose DRIVE_TYPE is "Compact Disc" and
     * those of size 0 or less. Each row becomes a map of all its columns plus display values:
     * scaled totals with unit labels, one-decimal percentages, a bar image by usage and an
     * alternating row style. Any failure is rethrown as SyMException 1001.
     */
    public List getLogicalDiskHash(long resourceID) throws SyMException{
        out.log(Level.FINE,"Inventory Management : Entered into InvHardwareDetails.getLogicalDiskHash()");
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComponent"));
            query.addJoin(new Join("InvComponent","InvLogicalDisk",new String[]{"COMPONENT_ID"},new String[]{"COMPONENT_ID"},Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));

            Criteria crit1 = new Criteria(Column.getColumn("InvComponent","COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(Column.getColumn("InvLogicalDisk","DRIVE_TYPE"),new String("Compact Disc"),QueryConstants.NOT_EQUAL);
            // Requiring SIZE greater than 0 keeps zero-size volumes out and means the percentage
            // divisions below never divide by zero for returned rows.
            Criteria crit3 = new Criteria(Column.getColumn("InvLogicalDisk","SIZE"),0,QueryConstants.GREATER_THAN);
            Criteria criteria = crit1.and(crit2).and(crit3);
            if(criteria!=null)
            query.setCriteria(criteria);

            DataObject dataObject = SyMUtil.getPersistence().get(query);
            out.log(Level.FINE,"Inventory Management : Logical disk dataobject : "+dataObject);

            List hdDetails = new ArrayList();
            
            int count = 1;
            String style = "zebra";
            
            Iterator iterator = dataObject.getRows("InvLogicalDisk");
            while(iterator.hasNext())
            {
                Row row = (Row)iterator.next();

                // Copies every column of the row first, so the JSP can read raw fields; some keys
                // are overwritten with display values further down.
                Hashtable doHash = new Hashtable();

                List columnList = row.getColumns();

                for(int j=0;j<columnList.size();j++)
                {
                    String columnName = (String)columnList.get(j);
                    Object obj = row.get(columnName);
                    // Null columns become "--". If SIZE or FREE_SPACE is null, the Long casts
                    // below fail with ClassCastException and the whole call ends in SyMException.
                    if(obj != null){
                        doHash.put(columnName,obj);
                    }else{
                        doHash.put(columnName,"--");
                    }
                }

             	long size = (Long)doHash.get("SIZE");     	
             	long free = (Long)doHash.get("FREE_SPACE");
             	long used = 0;
             	float usedper = 0;
             	float freeper = 0;
             	String freePer = "";
             	String usedPer = "";
             	String used_RGB = "url(/images/green_bar.jpg)";
             	String units = I18N.getMsg("dc.common.GB");
             	String freeUnits = I18N.getMsg("dc.common.GB");
             	String usedUnits = I18N.getMsg("dc.common.GB");
             	
             	// Used space is derived rather than read. Example: size 536870912000 bytes (500
             	// GiB) and free 107374182400 (100 GiB) give used 429496729600, usedper 80.0 and
             	// freeper 20.0.
             	used = size - free;
             	
                usedper = used*100.0F/size;
                freeper = free*100.0F/size;

                // The three tests run in sequence, so later ones override earlier ones: 40 or
                // below is green, above 40 up to 90 is yellow, above 90 is red. With usedper 80.0
                // the result is yellow.
                if ( usedper <= 90 )
                    used_RGB = "url(/images/yellow_bar.jpg)";
                if ( usedper <= 40 )
                    used_RGB = "url(/images/green_bar.jpg)";
                if ( usedper  > 90 )
                    used_RGB = "url(/images/red_bar.jpg)";
                // The pattern always prints one decimal and needs no integer digit, so 80.0 prints
                // as "80.0" and 0.5 prints as ".5".
                DecimalFormat df = new DecimalFormat("###.0");
                usedPer=df.format(usedper);
                freePer=df.format(freeper);
                // Scaling runs only when size is non-zero. Otherwise the values
                // stay in bytes and the unit labels keep their GB defaults.
                if (size!= 0){
	        		// Each of size, free and used is scaled on its own. Above 1 GiB it is rounded
	        		// to the nearest GiB and keeps the GB label; above 1 MiB it is truncated to
	        		// whole MiB; otherwise it is truncated to whole KiB. Example: 1610612736 bytes
	        		// gives 2 GB, and exactly 1073741824 falls to the MB branch as 1024 MB.
	        		if ( size > 1073741824 ){
	        			size = Math.round(size/1073741824.0);
	        		}else if (size>1048576){
	        			size/=1048576;
	        			units = I18N.getMsg("dc.common.MB");
	        		}else{
	        			size/=1024;	        			
	        			units = I18N.getMsg("dc.common.KB");
	        		}
	        		
	        		if ( free > 1073741824 ){
	        			free = Math.round(free/1073741824.0);
	        		}else if (free>1048576){
	        			free/=1048576;
	        			freeUnits = I18N.getMsg("dc.common.MB");
	        		}else{
	        			free/=1024;
	        			freeUnits = I18N.getMsg("dc.common.KB");
	        		}
	        		
	        		if ( used > 1073741824 ){
	        			used = Math.round(used/1073741824.0);
	        		}else if (used>1048576){
	        			used/=1048576;
	        			usedUnits = I18N.getMsg("dc.common.MB");
	        		}else{
	        			used/=1024;
	        			usedUnits = I18N.getMsg("dc.common.KB");
	        		}
	        		
             }

                // The style is stored before count advances, so rows alternate "zebra", "",
                // "zebra", starting with "zebra" on the first row.
                doHash.put("STYLE", style);
                
                count++;
                if(count%2==0){
                    style = "";
                }else{
                    style = "zebra";
                }
                // FREE_SPACE is overwritten with the scaled number, so after this the map no
                // longer holds the raw byte count for free space.
                doHash.put("TOTAL", size);
                doHash.put("FREE_SPACE",free);
                doHash.put("USED_SPACE",used);
                doHash.put("PERCENT_FREE", freePer);
                doHash.put("PERCENT_USED", usedPer);
                doHash.put("UNITS", units);
                doHash.put("FREE_UNITS", freeUnits);
                doHash.put("USED_UNITS", usedUnits);
                // The page reads the bar image under the key "USED_RBG", exactly as spelled here.
                doHash.put("USED_RBG", used_RGB);
                hdDetails.add(doHash);
            }
            out.log(Level.FINE,"Inventory Management : hdDetails list : "+hdDetails);
            out.log(Level.FINE,"Inventory Management : Finished Executing InvHardwareDetails.getLogicalDiskHash()");
            return hdDetails;
        }
        catch(DataAccessException exp){
            out.log(Level.WARNING,"Inventory Management : DataAccessException while calculating for hard disk partitions...",exp);
            throw new SyMException(1001,exp);
        }
        catch(Exception exp){
            out.log(Level.WARNING,"Inventory Management : Exception while calculating for hard disk partitions...",exp);
            throw new SyMException(1001,exp);
        }
    }

    /**
     * Builds one map per physical memory slot of the computer, leaving out slots whose MEMORY_TYPE
     * is 5. Every map carries the same TOTAL_RAM_MEMORY string, plus CAPACITY when it is positive,
     * MEMORY_TYPE, LOCATION and NO_OF_SLOTS. Any failure is rethrown as SyMException 1001.
     */
    public ArrayList getMemoryInfoHash(long resourceID,List detailHash)throws SyMException{
        ArrayList memoryInfo = new ArrayList();
        try{
        	// The total comes from the component detail maps built by getHashFromDoMultipleRows,
        	// so this method must be called with that list.
        	long totalMemory = InvUtil.getInstance().getSizeInBytes(detailHash);
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComponent"));
            query.addJoin(new Join("InvComponent","InvPhysicalMemorySlot",new String[]{"COMPONENT_ID"},new String[]{"COMPONENT_ID"},Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));

            Criteria criteria = new Criteria(Column.getColumn("InvComponent","COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvPhysicalMemorySlot","MEMORY_TYPE"),5,QueryConstants.NOT_EQUAL));
            query.setCriteria(criteria);

            DataObject dataObject = SyMUtil.getPersistence().get(query);
            out.log(Level.FINE,"Inventory Management : Memory Slots dataobject : "+dataObject);

            Iterator memIter=dataObject.getRows("InvPhysicalMemorySlot");
            while(memIter.hasNext()){
                    Row memRow=(Row)memIter.next();
                    Hashtable memoryHash=new Hashtable();
                    String physicalMemoryStr = "";
                    // The total is reformatted for each slot from the same byte count, using
                    // integer division that truncates and no space before the unit. Example:
                    // 8589934592 gives "8" plus the GB label, 1610612736 gives "1" plus GB, and
                    // exactly 1073741824 gives "1024" plus MB.
                    long memorySize = totalMemory;
                    
                    if( memorySize > ONE_GIGA_BYTE )
                    {
                    	memorySize =   memorySize / 1073741824;
                    	physicalMemoryStr = memorySize+ I18N.getMsg("dc.common.GB");
                    }
                    
                    else if( memorySize  > ONE_MEGA_BYTE )
                    {
                    	memorySize =   memorySize / 1048576;
                    	physicalMemoryStr = memorySize+ I18N.getMsg("dc.common.MB");
                    }
                    
                    else
                    {
                    	memorySize =  memorySize / 1024;
                    	physicalMemoryStr = memorySize+ I18N.getMsg("dc.common.KB");
                    }
                    
                    memoryHash.put("TOTAL_RAM_MEMORY", physicalMemoryStr);
                    
                    // slot capacity is stored in KB
                    long capacityLong = (Long)memRow.get("CAPACITY");
                    // A zero or negative capacity leaves the CAPACITY key out of the map. A null
                    // capacity fails on unboxing and ends in SyMException.
                    if(capacityLong > 0){
                    	String capacityStr = capacityLong + I18N.getMsg("dc.common.KB");
                    	// Scales kilobyte values with truncation: 8388608 becomes 8 with the GB
                    	// label, 4096 becomes 4 with MB, and 1024 or below stays in KB.
                    	if( capacityLong > 1048576 )
                    	{
                    		capacityLong = capacityLong / 1048576;
                    		capacityStr = capacityLong + I18N.getMsg("dc.common.GB");
                    	}
                    	else if( capacityLong > 1024 )
                    	{
                    		capacityLong = capacityLong / 1024;
                    		capacityStr = capacityLong + I18N.getMsg("dc.common.MB");
                    	}
                    	
                    	memoryHash.put("CAPACITY", capacityStr);
                    }
                   
                    // These three values are stored as read. A null among them makes Hashtable.put
                    // throw and aborts the whole list.
                    memoryHash.put("MEMORY_TYPE",memRow.get("MEMORY_TYPE"));
                    memoryHash.put("LOCATION",memRow.get("LOCATION"));
                    memoryHash.put("NO_OF_SLOTS",memRow.get("NO_OF_SLOTS"));
                         
                    memoryInfo.add(memoryHash);
            }
            return memoryInfo;
        }catch(Exception exp){
            out.log(Level.WARNING,"Inventory Management : Exception while getting memory slot info...",exp);
            throw new SyMException(1001,exp);
        }
    }

    /**
     * For each COMPONENT_ID/HW_ID pair, picks that component's row from every table in the
     * DataObject and copies all its columns into one map under "Table__COLUMN" keys. Dates, sizes,
     * speed and yes/no flags become display strings, and nulls become "--". Any exception is
     * logged at FINE and rethrown as SyMException 1001.
     */
    public List getHashFromDoMultipleRows(DataObject dataObject,List hwIDList) throws SyMException{
        out.log(Level.FINE,"Inventory Management : Entered into InvHardwareDetails.getHashFromDoMultipleRows()");
        try
        {
            List tableList = dataObject.getTableNames();
            List detailList = new ArrayList();

            // The outer loop is per component and the inner loop per table, so each map combines
            // the hardware, manufacturer, type, component and primary-table columns of one device.
            for(int k = 0;k < hwIDList.size();k++)
            {
                Hashtable detailHash = new Hashtable();
                for(int i=0;i<tableList.size();i++)
                {
                    Hashtable hwIDHash = (Hashtable)hwIDList.get(k);
                    long componentID = (Long)hwIDHash.get("COMPONENT_ID");
                    long hwID = (Long)hwIDHash.get("HW_ID");
                    String tableName = (String)tableList.get(i);
                    out.log(Level.FINE,"COMPONENT ID : "+componentID+" HW ID : "+hwID+" ,TABLE NAME : "+tableName);
                    Criteria crit = null;
                    Join join = null;
                    // Tables reached through HW_ID (InvHW, InvManufacturer, InvHardwareType) are
                    // matched on the pair's HW_ID, joining back to InvHW where needed. The lookup
                    // tables are matched through their parent table's COMPONENT_ID.
                    if(tableName.equals("InvHW"))
                    {
                        crit = new Criteria(Column.getColumn("InvHW","HW_ID"),hwID,QueryConstants.EQUAL);
                        join = null;
                    }
                    else if(tableName.equals("InvManufacturer"))
                    {
                        crit = new Criteria(Column.getColumn("InvHW","HW_ID"),hwID,QueryConstants.EQUAL);
                        join = new Join("InvHW","InvManufacturer",new String[]{"MANUFACTURER_ID"},new String[]{"MANUFACTURER_ID"},Join.INNER_JOIN);
                    }
                    else if(tableName.equals("InvHardwareType"))
                    {
                        crit = new Criteria(Column.getColumn("InvHW","HW_ID"),hwID,QueryConstants.EQUAL);
                        join = new Join("InvHW","InvHardwareType",new String[]{"COMPONENT_TYPE"},new String[]{"HARDWARE_TYPE"},Join.INNER_JOIN);
                    }
                    else if(tableName.equals("PCMCIAErrorCode"))
                    {
                        crit = new Criteria(Column.getColumn("InvPCMCIAController","COMPONENT_ID"),componentID,QueryConstants.EQUAL);
                        join = new Join("InvPCMCIAController","PCMCIAErrorCode",new String[]{"ERROR_CODE"},new String[]{"PCMCIA_ERROR_CODE_ID"},Join.INNER_JOIN);
                    }
                    else if(tableName.equals("PointingDevHandedness"))
                    {
                        crit = new Criteria(Column.getColumn("InvMouse","COMPONENT_ID"),componentID,QueryConstants.EQUAL);
                        join = new Join("InvMouse","PointingDevHandedness",new String[]{"HANDEDNESS"},new String[]{"POINTINGDEV_HANDEDNESS_ID"},Join.INNER_JOIN);
                    }
                    else if(tableName.equals("PointingDevInterface"))
                    {
                        crit = new Criteria(Column.getColumn("InvMouse","COMPONENT_ID"),componentID,QueryConstants.EQUAL);
                        join = new Join("InvMouse","PointingDevInterface",new String[]{"DEVICE_INTERFACE"},new String[]{"POINTINGDEV_INTERFACE_ID"},Join.INNER_JOIN);
                    }
                    else if(tableName.equals("PointingDevType"))
                    {
                        crit = new Criteria(Column.getColumn("InvMouse","COMPONENT_ID"),componentID,QueryConstants.EQUAL);
                        join = new Join("InvMouse","PointingDevType",new String[]{"POINTING_TYPE"},new String[]{"POINTINGDEV_TYPE_ID"},Join.INNER_JOIN);
                    }
                    else
                    {
                        // Any other table, including InvComponent, InvHWComponent and the type's
                        // primary table, is matched on its own COMPONENT_ID column.
                        crit = new Criteria(Column.getColumn(tableName,"COMPONENT_ID"),componentID,QueryConstants.EQUAL);
                        join = null;
                    }

                    // The row for this table and component is looked up in the already fetched
                    // DataObject, so no further database query runs here.
                    Row row = dataObject.getRow(tableName,crit,join);
                    List columnList = row.getColumns();

                    for(int j=0;j<columnList.size();j++)
                    {
                        String columnName = (String)columnList.get(j);
                        Object obj = row.get(columnName);

                        // These four columns hold long time values. A non-zero value is formatted
                        // by Utils.getEventTime, zero shows as "--", and null stays null and
                        // becomes "--" further down.
                        if(columnName.equals("INSTALL_DATE") || columnName.equals("DHCP_LEASE_OBTAINED") || columnName.equals("DHCP_EXPIRED") || columnName.equals("RELEASE_DATE"))
                        {
                            if(row.get(columnName)!=null)
                            {
                                long value = (Long)row.get(columnName);
                                String date = "";
                                if(value!=0)
                                {
                                    date = Utils.getEventTime(Long.valueOf(value));
                                }
                                else
                                {
                                    date="--";
                                }
                                obj = date;
                            }
                        }
                         else if(columnName.equals("CAPACITY")){
                            if(row.get(columnName)!=null){
                                long sizeInBytes = (Long)row.get(columnName);
                                // The raw capacity is also kept under an extra "__SIZE_IN_BYTES"
                                // key, because the display string replaces the value under the
                                // normal key.
                                detailHash.put(tableName+"__"+columnName+"__SIZE_IN_BYTES",sizeInBytes);
                                String capacity = getMemorySizeWithUnit(sizeInBytes);
                                obj = capacity;
                            }
                        }else if(columnName.equals("TOTAL_SIZE")){
                            // TOTAL_SIZE gets the same display formatting as CAPACITY, but no raw
                            // copy is stored.
                            if(row.get(columnName)!=null){

                                long sizeInBytes = (Long)row.get(columnName);
                                String capacity = getMemorySizeWithUnit(sizeInBytes);
                                obj = capacity;
                            }
                        }else if("SPEED".equals(columnName)){
                            // Speed is stored as an Integer and shown with the localized MHz
                            // suffix, with no space in between.
                            if(row.get(columnName)!=null){
                                int value=(Integer)row.get(columnName);
                                String speedStr = value+I18N.getMsg("dc.wc.inv.common._MHz");
                                obj = speedStr;
                            }
                        }else if(columnName.equals("IS_ACTIVATED") || columnName.equals("IS_ENABLED") || columnName.equals("IS_OWNED")){
                            if(row.get(columnName)!=null){
                                Integer status=(Integer)row.get(columnName);
                                // Flags map 1 to yes and 0 to no; any other value shows as
                                // unknown. All three labels are localized message keys.
                                String statusStr = "dc.common.UNKNOWN";
                                if(status.intValue() == 1){
                                    statusStr = "dc.common.YES";
                                }else if(status.intValue() == 0){
                                    statusStr = "dc.common.NO";
                                }
                                statusStr = I18N.getMsg(statusStr);
                                obj = statusStr;
                            }
                        }

                        // The table-name prefix keeps same-named columns of different tables from
                        // overwriting each other in the shared map.
                        columnName = tableName+"__"+columnName;
                        if(obj != null)
                        {
                            detailHash.put(columnName,obj);
                        }
                        else
                        {
                            detailHash.put(columnName,"--");
                        }
                    }
                }
                detailList.add(detailHash);
                out.log(Level.FINE,"Inventory Management : detailHashFormed : "+detailHash);
            }
            out.log(Level.FINE,"Inventory Management : Input DataObject was : "+dataObject);
            out.log(Level.FINE,"Inventory Management : Output List is : "+detailList);
            out.log(Level.FINE,"Inventory Management : Finished Executing InvHardwareDetails.getHashFromDoMultipleRows()");
            return detailList;
        }
        catch(Exception exp)
        {
            out.log(Level.FINE,"Inventory Management : DataAccessException while creating hash from dataObject for multiple entries..."+exp);
            throw new SyMException(1001,exp);
        }
    }

    /**
     * Picks the largest unit the value reaches, using inclusive thresholds, and rounds to the
     * nearest whole unit with a space before the label. Example: 1610612736 gives "2 GB",
     * 536870912 gives "512 MB" and 1500 gives "1 KB". Zero or negative input returns the localized
     * zero-GB message.
     */
    public String getMemorySizeWithUnit(long sizeInBytes)throws Exception{
         String capacity = I18N.getMsg("dc.wc.inv.common.0_GB");
         if( sizeInBytes > 0 )
         {
             if( sizeInBytes >= ONE_GIGA_BYTE )
             {
                 capacity = Math.round(sizeInBytes/ONE_GIGA_BYTE) + " " + I18N.getMsg("dc.common.GB");
             }
             else if( sizeInBytes >= ONE_MEGA_BYTE )
             {
                 capacity = Math.round(sizeInBytes/ONE_MEGA_BYTE) + " " +  I18N.getMsg("dc.common.MB");
             }
             else
             {
                 capacity = Math.round(sizeInBytes/ONE_KILO_BYTE) + " " +  I18N.getMsg("dc.common.KB");
             }
         }
         return capacity;
    }

    /**
     * Returns null for a type not in the map and an empty string for types that have no table of
     * their own; getJoin treats both as "no extra join". A fresh map is built on every call.
     */
    public String getPrimaryTableName(String hardwareType)
    {
        Hashtable primaryTableName = constructPrimaryTNHash();
        String tableName = (String)primaryTableName.get(hardwareType);

        return tableName;
    }

    /**
     * Keys are the hardwareType parameter values and forward names; values are the type-specific
     * tables that getJoin adds with an inner join. The keys must stay the same as in
     * constructHardwareTypeHash.
     */
    public Hashtable constructPrimaryTNHash()
    {
    	Hashtable primaryTableName = new Hashtable();
        primaryTableName.put("battery","");
        primaryTableName.put("bios","InvBios");
        primaryTableName.put("cdrom","InvCDROMDrive");
        primaryTableName.put("harddisk","InvDiskDrive");
        primaryTableName.put("keyboard","");
        primaryTableName.put("modem","InvPOTSModem");
        primaryTableName.put("monitor","InvMonitor");
        primaryTableName.put("network","InvNetworkAdapter");
        primaryTableName.put("pcmcia","InvPCMCIAController");
        primaryTableName.put("physicalmemory","InvPhysicalMemory");
        primaryTableName.put("pointingdevice","InvMouse");
        primaryTableName.put("printer","InvPrinter");
        primaryTableName.put("processor","InvProcessor");
        primaryTableName.put("serialport","InvSerialPort");
        primaryTableName.put("parallelport","InvParallelPort");
        primaryTableName.put("sound","");
        primaryTableName.put("video","InvVideoController");
        primaryTableName.put("usbcontroller","");
        primaryTableName.put("usb","");
        primaryTableName.put("motherboard", "InvMotherboard");
        primaryTableName.put("mappedlogicaldisk", "InvMappedLogicalDisk");
        primaryTableName.put("tpm","InvTPM");

        return primaryTableName;
    }

    /**
     * Values are matched against InvHardwareType.DESCRIPTION by the LIKE filter in
     * getHardwareDetailsQuery. They must therefore equal the stored descriptions, or the query
     * finds no components and the page shows emptyPage.
     */
    public Hashtable constructHardwareTypeHash()
    {
    	Hashtable hardwareTypeName = new Hashtable();
        hardwareTypeName.put("battery","Battery");
        hardwareTypeName.put("bios","Bios");
        hardwareTypeName.put("cdrom","CDROM Drive");
        hardwareTypeName.put("harddisk","Disk Drive");
        hardwareTypeName.put("keyboard","Keyboard");
        hardwareTypeName.put("modem","POTS Modem");
        hardwareTypeName.put("monitor","Desktop Monitor");
        hardwareTypeName.put("network","Network Adapter");
        hardwareTypeName.put("pcmcia","PCMCIA Controller");
        hardwareTypeName.put("physicalmemory","Physical Memory");
        hardwareTypeName.put("pointingdevice","Pointing Device");
        hardwareTypeName.put("printer","Printer");
        hardwareTypeName.put("processor","Processor");
        hardwareTypeName.put("serialport","Serial Port");
        hardwareTypeName.put("parallelport","Parallel Port");
        hardwareTypeName.put("sound","Sound Device");
        hardwareTypeName.put("video","Video Controller");
		hardwareTypeName.put("usbcontroller","USB Controller");
		hardwareTypeName.put("usb","USB Hub");
		hardwareTypeName.put("motherboard","Mother Board");
		hardwareTypeName.put("mappedlogicaldisk","Mapped Logical Disk");
		hardwareTypeName.put("tpm","TPM");

		return hardwareTypeName;
    }
}
