/*
 * Looks up predefined software package records, keyed by PATCHID, for search suggestions, tree
 * views and single-package lookups. The private getSelectQuery builds the shared starting point:
 * PackageExtn left-joined to patch, platform, location, switch, uninstall and package tables, plus
 * a fixed base filter. The suggestion and tree methods AND a case-insensitive prefix match on
 * PACKAGE_NAME onto that base filter. The two single-id lookups replace the base filter with an
 * equality on PATCHID. getPredefPks skips the joined query and reads PackageExtn directly, and
 * failures are logged and return an empty list or null, except in getTreeDataObj, which throws.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.search.SuggestQueryIfc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.patch.util.PatchConstants;

public class SWPredefPackageQry implements SuggestQueryIfc
{   
    static String className=SWPredefPackageQry.class.getName();
    static Logger out =Logger.getLogger(className);      

    public SWPredefPackageQry(){
    
    }
        
    /**
	 * This Method is called while getting the Predefined Software Packages Proposal values
     */
    public List getSuggestData(String searchString, String params)
    {
        List dataList =  null;       
        try{            
            String tableName = "PackageExtn";
            String compareColumnName = "PACKAGE_NAME";
            String idColumnName = "PATCHID";
            String typeCol = "EXTENSION";
            // The list is created before the query is built, so any exception after this point
            // returns an empty or partly filled list rather than null.
            dataList =  new ArrayList();
            SelectQuery sq = getSelectQuery();
            // Prefix match on the package name with case sensitivity turned off, so "ado" and
            // "Ado" both match a name beginning "Adobe".
            Criteria searchCriteria = new Criteria( Column.getColumn(tableName,compareColumnName),searchString ,QueryConstants.STARTS_WITH,false);
			// A null or empty params adds no platform filter, so packages of every platform that
			// pass the base filter are returned.
			if(params != null && !params.equals("")){
				// platform 1 is windows, any other value filters on platform 2
				if (params.equals("windows")) {
					searchCriteria = searchCriteria.and(new Criteria(Column
							.getColumn("PMPatchType", "PLATFORM_ID"), Integer.valueOf(PatchConstants.WINDOWS_PLATFORM),
							QueryConstants.EQUAL));
				} else {
					// The comparison above is exact and case-sensitive, so any other non-empty
					// value, including "Windows" or "linux", lands here and filters on the Mac
					// platform constant.
					searchCriteria = searchCriteria.and(new Criteria(Column
							.getColumn("PMPatchType", "PLATFORM_ID"), Integer.valueOf(PatchConstants.MAC_PLATFORM),
							QueryConstants.EQUAL));
				}
			}
			// The base filter from getSelectQuery is ANDed in here because setCriteria replaces
			// whatever criteria the query holds. Without this step the status, language and
			// automation checks would be lost.
			Criteria getcrit = sq.getCriteria();
			searchCriteria = searchCriteria.and(getcrit);
			sq.setCriteria(searchCriteria);
            DataObject dataObj = SyMUtil.getPersistence().get(sq);
            // Only PackageExtn rows are read; the joined tables' rows in the DataObject are
            // ignored by the suggestion list.
            Iterator iter = dataObj.getRows(tableName);
            while(iter.hasNext())
            {
                Properties dataProperty = new Properties();
                Row packageRow =(Row) iter.next();
                String dataValue = (String) packageRow.get(compareColumnName);
                // PATCHID is cast to Long, so a row whose id is not a Long throws
                // ClassCastException, which the catch below turns into a truncated list.
                String dataId  = ((Long) packageRow.get(idColumnName)).toString();
                
                // Each suggestion is a Properties holding exactly two keys, "dataValue" (the
                // package name) and "dataId" (the PATCHID as text).
                dataProperty.put("dataValue",dataValue);
                dataProperty.put("dataId",dataId);
                dataList.add(dataProperty);                
            }
        } catch(Exception e){
            out.log(Level.WARNING,"Exception while getting the names - "+searchString ,e);
        }        
        return dataList;
    }  
    
    /**
     * Every join hangs off PackageExtn.PATCHID except four chained ones: Patch through
     * PMPatchType, ISwitch through PatchToSwitchRel on SWITCHID, SWPackage through
     * SWPackageToPatchRel on PACKAGE_ID, and PatchUninstallDetails through UninstallPatchRel on
     * UNINSTALL_TYPE_ID. Callers that add criteria must AND them with getCriteria() to keep the
     * base filter.
     */
    private SelectQuery getSelectQuery() throws Exception{
		SelectQuery sq = new SelectQueryImpl(Table.getTable("PackageExtn"));
		Join joinRel = new Join("PackageExtn","PatchPkgCreationSummary",new String [] {"PATCHID"}, new String []{"PATCHID"},Join.LEFT_JOIN);
		Join joinInstall = new Join("PackageExtn","PatchHowToLink",new String [] {"PATCHID"}, new String []{"PATCHID"}, Join.LEFT_JOIN);
		Join joinPlatform = new Join("PackageExtn","PMPatchType",new String [] {"PATCHID"}, new String []{"PATCHID"}, Join.LEFT_JOIN);
		Join patchJoin = new Join("PMPatchType","Patch",new String [] {"PATCHID"}, new String []{"PATCHID"}, Join.LEFT_JOIN);
		Join joinInstall1 = new Join("PackageExtn","PatchToSwitchRel",new String [] {"PATCHID"}, new String []{"PATCHID"},Join.LEFT_JOIN);
		Join joinfile = new Join("PackageExtn","PatchExecutableFile",new String [] {"PATCHID"}, new String []{"PATCHID"},Join.LEFT_JOIN);
		Join joinSwitch = new Join("PatchToSwitchRel","ISwitch",new String [] {"SWITCHID"}, new String []{"SWITCHID"}, Join.LEFT_JOIN);
		Join JoinPatchname = new Join("PackageExtn","PMPatchLocation",new String [] {"PATCHID"}, new String []{"PATCHID"}, Join.LEFT_JOIN);
        Join JoinUninstallRel = new Join("PackageExtn","UninstallPatchRel",new String [] {"PATCHID"}, new String []{"PATCHID"},Join.LEFT_JOIN);
		Join JoinSwpkgPatchRel = new Join("PackageExtn","SWPackageToPatchRel",new String [] {"PATCHID"}, new String []{"PATCHID"},Join.LEFT_JOIN);
        Join JoinSwpkg = new  Join("SWPackageToPatchRel","SWPackage",new String [] {"PACKAGE_ID"}, new String []{"PACKAGE_ID"},Join.LEFT_JOIN);
        Join JoinUninstall = new Join("UninstallPatchRel","PatchUninstallDetails",new String [] {"UNINSTALL_TYPE_ID"}, new String []{"UNINSTALL_TYPE_ID"},Join.LEFT_JOIN);
	
		// The base filter built here ANDs six tests: SHOW_IN_TEMPLATE_MANUAL in {0,2},
		// PMPatchLocation LANGUAGEID in {1,0}, PMPatchType STATUS 0, Patch SBID 0, PackageStatus
		// in {2,3}, and AUTOMATED_STATUS 1. Because it tests columns of left-joined tables, a
		// package with no matching PMPatchType, Patch or PMPatchLocation row has nulls there and
		// fails these tests under SQL comparison rules.
		Criteria statusCri = new Criteria(Column.getColumn("PMPatchType","STATUS"),Integer.valueOf(0),QueryConstants.EQUAL);
		Criteria sbidCri = new  Criteria(Column.getColumn("Patch","SBID"),Integer.valueOf(0),QueryConstants.EQUAL);
		Criteria pkgStatus = new  Criteria(Column.getColumn("Patch","PackageStatus"),new Integer[] {2,3},QueryConstants.IN);
		Criteria typeCriteria =  new Criteria(Column.getColumn("PackageExtn","SHOW_IN_TEMPLATE_MANUAL"),new Integer[] {0,2} , QueryConstants.IN);
		typeCriteria=typeCriteria.and(new Criteria(Column.getColumn("PMPatchLocation","LANGUAGEID"),new Integer[] {1,0} , QueryConstants.IN));
		typeCriteria=typeCriteria.and(statusCri.and(sbidCri.and(pkgStatus)));
        typeCriteria=typeCriteria.and(new Criteria(Column.getColumn("PackageExtn","AUTOMATED_STATUS"),Integer.valueOf(1),QueryConstants.EQUAL));
		sq.addJoin(joinRel);
		sq.addJoin(joinInstall);
		sq.addJoin(joinPlatform);
		sq.addJoin(patchJoin);
		sq.addJoin(joinInstall1);
		sq.addJoin(joinfile);
		sq.addJoin(joinSwitch);
		sq.addJoin(JoinPatchname);
        sq.addJoin(JoinUninstallRel);
        sq.addJoin(JoinSwpkgPatchRel);
        sq.addJoin(JoinSwpkg);
        sq.addJoin(JoinUninstall);
		sq.setCriteria(typeCriteria);

		// The selected columns include each joined table's key column, presumably so the
		// DataObject can hold full rows for every table in the result.
		sq.addSelectColumn(Column.getColumn("PackageExtn","PATCHID"));
		sq.addSelectColumn(Column.getColumn("PackageExtn","PACKAGE_NAME"));
		sq.addSelectColumn(Column.getColumn("PackageExtn","EXTENSION"));
        
		sq.addSelectColumn(Column.getColumn("PatchPkgCreationSummary","PATCHID"));
		sq.addSelectColumn(Column.getColumn("PatchPkgCreationSummary","CREATION_STATUS"));
		sq.addSelectColumn(Column.getColumn("PatchHowToLink","PATCHID"));
		sq.addSelectColumn(Column.getColumn("PatchHowToLink","HOWTO_URL"));
		sq.addSelectColumn(Column.getColumn("PMPatchType","PATCHID"));
		sq.addSelectColumn(Column.getColumn("PMPatchType","PLATFORM_ID"));
		sq.addSelectColumn(Column.getColumn("Patch","PATCHID"));
		sq.addSelectColumn(Column.getColumn("PackageExtn","PATCHID"));
		sq.addSelectColumn(Column.getColumn("PackageExtn","PACKAGE_SIZE"));
		sq.addSelectColumn(Column.getColumn("PatchToSwitchRel","PATCHID"));
		sq.addSelectColumn(Column.getColumn("PatchToSwitchRel","LANGUAGEID"));
		sq.addSelectColumn(Column.getColumn("PatchToSwitchRel","SWITCHID"));
		sq.addSelectColumn(Column.getColumn("ISwitch","SWITCHID"));
		sq.addSelectColumn(Column.getColumn("ISwitch","VALUE"));
		sq.addSelectColumn(Column.getColumn("PMPatchLocation","PATCHID"));
		sq.addSelectColumn(Column.getColumn("PMPatchLocation","PATCHNAME"));
		sq.addSelectColumn(Column.getColumn("PMPatchLocation","PATH"));
		sq.addSelectColumn(Column.getColumn("PMPatchLocation","PMLOCATIONID"));
		sq.addSelectColumn(Column.getColumn("PatchExecutableFile","PATCHID"));
		sq.addSelectColumn(Column.getColumn("PatchExecutableFile","LANGUAGEID"));
		sq.addSelectColumn(Column.getColumn("PatchExecutableFile","EXECUTABLEFILENAME"));   
        sq.addSelectColumn(Column.getColumn("SWPackage","PACKAGE_ID"));
        sq.addSelectColumn(Column.getColumn("SWPackage","PACKAGE_NAME"));
        
        RelationalAPI.getInstance().getSelectSQL(sq);
		return sq;
	}

	/**
	 * setCriteria replaces the base filter, so the package is returned with all its joined rows
	 * even when it would fail the status, language or automation checks. Returns null if building
	 * or running the query fails.
	 */
	public DataObject searchPredefinedSWPack(Long  searchId)
	{
        	DataObject dataObj = null;
			try{
				SelectQuery sq =   getSelectQuery();			
				Column criteriaCol =  Column.getColumn("PackageExtn", "PATCHID");
				Criteria criteria = new Criteria(criteriaCol,searchId,QueryConstants.EQUAL);
				sq.setCriteria(criteria);
				dataObj = SyMUtil.getPersistence().get(sq);
        	}catch(Exception e){
           		 out.log(Level.WARNING,"Exception while getting the searchId : "+searchId ,e);
        	}
        	return dataObj;	
	}

    /**
     * Builds the criteria from whichever arguments are non-null, and ANDs them when both are
     * given. For example, packId 5 and packType 2 select PackageExtn rows with PATCHID 5 and
     * EXTENSION 2.
     */
    public DataObject getPredefPks(Long packId, Integer packType)
    {
		Criteria criteria = (Criteria) null;
        DataObject dataObj = null;
        try{
            if(packId != null){
                Column criteriaCol = Column.getColumn("PackageExtn", "PATCHID");
                criteria = new Criteria(criteriaCol,packId,QueryConstants.EQUAL);
            }
            
            if(packType!= null){
                Column criteriaCol = Column.getColumn("PackageExtn", "EXTENSION");
                if(criteria == null){
                    criteria = new Criteria(criteriaCol,packType,QueryConstants.EQUAL);
                }else{
                    criteria= criteria.and(new Criteria(criteriaCol,packType,QueryConstants.EQUAL));
                }
            }
		    // No joins are involved here; this reads PackageExtn rows only, and a failure leaves
		    // the result null.
		    dataObj = SyMUtil.getPersistence().get("PackageExtn", criteria);
        }catch(Exception e){
            out.log(Level.WARNING, "Exception in getPackageExtns -> "+e);
        }
        return dataObj ;
    }
    
    /**
     * Runs the same query as searchPredefinedSWPack: the joined select with only the PATCHID
     * equality, so the base filter does not apply.
     */
    public DataObject getPackageArgs(Long packageId){
        
         DataObject dataObj = null;
            try{
                SelectQuery sq =   getSelectQuery();			
                Column criteriaCol =  Column.getColumn("PackageExtn", "PATCHID");
                Criteria criteria = new Criteria(criteriaCol,packageId,QueryConstants.EQUAL);
                sq.setCriteria(criteria);
                dataObj = SyMUtil.getPersistence().get(sq);
            }catch(Exception e){
                out.log(Level.WARNING,"Exception while getting getPackageArgs -> "+packageId ,e);
            }
            return dataObj;	
       
    }

    /**
     * Unlike the other lookups, exceptions propagate to the caller. A null searchValue throws
     * NullPointerException at trim() before any query runs.
     */
    public DataObject getTreeDataObj(String searchValue) throws Exception{
        SelectQuery sq = getSelectQuery();
        Criteria searchCriteria = new Criteria( Column.getColumn("PackageExtn","PACKAGE_NAME"),searchValue.trim(),QueryConstants.STARTS_WITH,false);
        Criteria getcrit = sq.getCriteria();
        searchCriteria = searchCriteria.and(getcrit);
        sq.setCriteria(searchCriteria);
        // The true flag sorts by package name in ascending order.
        sq.addSortColumn(new SortColumn(Column.getColumn("PackageExtn","PACKAGE_NAME"),true));
        return SyMUtil.getPersistence().get(sq);
    }
	
	
}
