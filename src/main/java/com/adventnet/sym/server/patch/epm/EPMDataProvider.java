/*
 * Reads patch-management data, mostly through the EPM persistence obtained from ApiFactory, and
 * returns it as DataObjects, lists of Hashtables or HashMaps, JSON id/name arrays, or table
 * navigator models with every record loaded. Most fetch methods build a SelectQuery, either
 * directly or from a base query supplied by EPMQueryProvider. They combine it with shared
 * conditions from EPMCriteriaProvider (affected, dependency, decline, patch-DB product criteria)
 * or with the hidden-product list cached in EPMCacheUtil. The ...FromDO converters reshape those
 * results and are chained after the fetch methods. Apart from the lazily created singleton, the
 * class holds no state, and many methods log or print exceptions and return an empty, partial or
 * null result instead of throwing.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EPMDataProvider
{
	/**
	 * Tag passed as the source-class argument to the SyMLogger calls, so log lines from this class
	 * can be grouped even when a method's own name string differs.
	 */
	private static final String SOURCE_CLASS = "EPMDataProvider";
	/**
	 * Shared logger for the patch-management log; every SyMLogger call in this class writes
	 * through it.
	 */
	private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");

	/**
	 * Single shared instance, created on the first getInstance call and reused after that; it
	 * holds no data, so all callers can share it.
	 */
	private static EPMDataProvider epmDataProvider = null;

	/**
	 * Private so that instances are only obtained through getInstance.
	 */
	private EPMDataProvider()
	{
		
	}
	
	public static EPMDataProvider getInstance()
	{
		// On the first call the field is still null and a new instance is stored; later calls skip
		// this branch and return the stored object.
		if(epmDataProvider == null)
		{
			epmDataProvider = new EPMDataProvider();
		}
		return epmDataProvider;
	}

	/**
	 * Collects the TYPE value of every BulletinDatastore row, with the ascending flag of the sort
	 * set to false, into a raw ArrayList. A DataAccessException is logged and the list built so
	 * far, normally empty, is returned, so callers cannot tell a failure from an empty table.
	 */
	public ArrayList getBulletinDataStoreType()
	{
		String sourceMethod = "getBulletinDataStoreType";
		ArrayList list = new ArrayList();
		SelectQuery sq = new SelectQueryImpl(Table.getTable("BulletinDatastore"));
		Column col = Column.getColumn("BulletinDatastore", "TYPE");
		sq.addSelectColumn(col);
		// The second SortColumn argument is the ascending flag; false reverses the order of the
		// TYPE values in the result.
		SortColumn sortCol = new SortColumn(col,false);
		sq.addSortColumn(sortCol);
		try
		{
			Persistence perAPI = ApiFactory.getEPMPersistence();
			DataObject dObj = perAPI.get(sq);
			// An empty DataObject has no rows to walk, so the loop is only entered when the query
			// found something.
			if(!dObj.isEmpty())
			{
				Iterator itr = dObj.getRows("BulletinDatastore");
				while(itr.hasNext())
				{
					Row row = (Row)itr.next();
					// TYPE is cast to String, so the column must hold text or the cast throws and
					// ends the method through the DataAccessException-free path as an unchecked
					// error.
					String type = (String)row.get("TYPE");
					list.add(type);
				}
			}
		}catch(DataAccessException dae)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+dae);
		}
		
		SyMLogger.info(PM_LOGGER, SOURCE_CLASS, sourceMethod, "The Bulletin Type List : " + list);
		return list;
	}

	/**
	 * Returns the DATAVERSION and TYPE columns of the BulletinDatastore rows whose TYPE equals the
	 * given value. Any exception is logged and null is returned, so callers must check for null
	 * before calling isEmpty or getRow on the result.
	 */
	public DataObject getBulletinDataStoreDO(String type)
	{
		String sourceMethod = "getBulletinDataStoreDO";
		DataObject dataObj = null;
		try
		{
			SelectQuery sq = new SelectQueryImpl(Table.getTable("BulletinDatastore"));

			Column col = Column.getColumn("BulletinDatastore","DATAVERSION");
			Column col1 = Column.getColumn("BulletinDatastore","TYPE");

			sq.addSelectColumn(col);
			sq.addSelectColumn(col1);

			// Equality match on TYPE; a type that does not exist yields an empty DataObject, not
			// null.
			Criteria crt = new Criteria(Column.getColumn("BulletinDatastore", "TYPE"), type, QueryConstants.EQUAL);
			sq.setCriteria(crt);

			dataObj = ApiFactory.getEPMPersistence().get(sq);
		}
		catch(Exception e)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
		}
		return dataObj;
	}
	
	
	/**
	 * Looks up the Family rows whose FAMILYID is in the given array and joins their NAME values
	 * with commas, leaving a trailing comma: names Alpha and Beta give "Alpha,Beta,". It reads
	 * through SyMUtil.getPersistence rather than the EPM persistence, and returns an empty string
	 * when nothing matches or an exception occurs.
	 */
	public String getFamilyNames(Object[] familyIDs)
	{
		StringBuilder FamilyNameList = new StringBuilder(); 
		try
		{
			Criteria crit = new Criteria(Column.getColumn("Family", "FAMILYID"),familyIDs,QueryConstants.IN);
			DataObject FamilyPatchDO = SyMUtil.getPersistence().get("Family", crit);
			if(!FamilyPatchDO.isEmpty())
			{
				Iterator it = FamilyPatchDO.getRows("Family");
				while(it.hasNext()){
					Row patchTypeRow = (Row)it.next();
					// Each name is followed by a comma unconditionally, so callers that split or
					// trim the result must allow for the final separator.
					FamilyNameList.append(patchTypeRow.get("NAME")).append(",");
				}	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return FamilyNameList.toString();
	}
	
	/**
	 * Same comma-joined building as getFamilyNames but over Product rows matched by PRODUCTID:
	 * products with names X and Y give "X,Y,". An empty string comes back on no match or on any
	 * exception, which is only printed.
	 */
	public String getAppNames(Object[] appIDs)
	{
		StringBuilder AppNameList = new StringBuilder(); 
		try
		{
			Criteria crit = new Criteria(Column.getColumn("Product", "PRODUCTID"),appIDs,QueryConstants.IN);
			DataObject AppPatchDO = SyMUtil.getPersistence().get("Product", crit);
			if(!AppPatchDO.isEmpty())
			{
				Iterator it = AppPatchDO.getRows("Product");
				while(it.hasNext()){
					Row patchTypeRow = (Row)it.next();
					AppNameList.append(patchTypeRow.get("NAME")).append(",");
				}	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return AppNameList.toString();
	}
	
	/**
	 * Asks EPMQueryProvider for an OS-list query built from the given product ids and the
	 * isOSProducts flag, runs it on the EPM persistence and pulls the Product.PRODUCTID values out
	 * of the result through EPMPatchUtil. On any exception the empty list created up front is
	 * returned.
	 */
	public ArrayList getResourceAppList(ArrayList prodIds,Boolean isOSProducts)
	{
		ArrayList productIds= new ArrayList();
		try
		{
			SelectQuery selectQuery = EPMQueryProvider.getInstance().getOSListSQ(prodIds,isOSProducts);
			DataObject osList = ApiFactory.getEPMPersistence().get(selectQuery);
			productIds =  EPMPatchUtil.getInstance().getColumnValuesAsList(osList , "Product", "PRODUCTID");
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return productIds;
	}
	
	
	/**
	 * Restricts PatchApplicableDetails to the given patch and ANDs in the shared dependency
	 * criteria, then builds a navigator model from the dependent service-pack query. showRange(1,
	 * total) loads every record at once, so the caller gets the full set instead of a single page.
	 */
	public TableNavigatorModel getDependentSPDO(Long patchId) throws SyMException
	{
		Criteria crt = new Criteria(Column.getColumn("PatchApplicableDetails", "PATCHID"), patchId , QueryConstants.EQUAL);
		Criteria depCrit = EPMCriteriaProvider.getInstance().getDependencyCriteria();
		crt = crt.and(depCrit);
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getDependentServicePackDetails(crt);
		TableNavigatorModel servicePacks = ApiFactory.getEPMTableNavigatorModel(selectQuery);
		servicePacks.showRange(1L, servicePacks.getTotalRecordsCount());
		return servicePacks;
	}
	
	/**
	 * Service packs for one product, always narrowed by the shared affected criteria before the
	 * query from EPMQueryProvider.getServicePacks runs; DataAccessException propagates to the
	 * caller.
	 */
	public DataObject getServicePacksDO(Integer productID) throws DataAccessException
	{
		Criteria crt = new Criteria(Column.getColumn("Product", "PRODUCTID"),productID, QueryConstants.EQUAL);
		Criteria affCrit = EPMCriteriaProvider.getInstance().getAffectedCriteria();
		crt= crt.and(affCrit);
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getServicePacks(crt);
		DataObject servicePacks = ApiFactory.getEPMPersistence().get(selectQuery);
		return servicePacks;
	}
	
	/**
	 * Runs the same service-pack query with the caller's criteria as given; unlike the Integer
	 * overload it does not add the affected criteria.
	 */
	public DataObject getServicePacksDO(Criteria crit) throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getServicePacks(crit);
		DataObject servicePacks = ApiFactory.getEPMPersistence().get(selectQuery);
		return servicePacks;
	}


	/**
	 * Starts from the shared affected criteria and adds a ProductDetails.PLATFORMID match only
	 * when a platform id is supplied; a null platform id returns new products for all platforms.
	 */
	public DataObject getNewProductList(Integer platFormId) throws DataAccessException
	{
		Criteria affCrit = EPMCriteriaProvider.getInstance().getAffectedCriteria();
		if(platFormId != null)
		{
			Criteria platFormCrit = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), platFormId, QueryConstants.EQUAL);
			affCrit = affCrit.and(platFormCrit);
		}    
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getNewProductList(affCrit);
		DataObject productList = ApiFactory.getEPMPersistence().get(selectQuery);
		return productList;
	}
        
    /**
     * Passes a null osType, so the PMWinOS condition in the two-argument overload is skipped.
     */
    public DataObject getProductList(Integer platFormId) throws DataAccessException
	{
		return this.getProductList(platFormId, null);
	}
        
    /**
     * Builds the product-list criteria step by step: an optional platform match, an optional
     * PMWinOS condition chosen by osType, then the patch-DB product criteria from
     * EPMCriteriaProvider. The base query also receives osType. The criteria are set only when the
     * combined result is non-null, so with no filters the provider's query runs with whatever
     * criteria it was built with.
     */
    public DataObject getProductList(Integer platFormId, Integer osType) throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getProductList(osType);
		Criteria crit = null;
		if(platFormId != null)
		{
			crit = new  Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), platFormId, QueryConstants.EQUAL);
        }
        if(osType != null)
        {
        	Criteria osCriteria = null;
        	Column osCol = Column.getColumn("PMWinOS", "PRODUCTID");
        	// osType 0 keeps products that have a PMWinOS.PRODUCTID (NOT_EQUAL null); any other
        	// value keeps products without one. For example, platform 1 with osType 0 gives
        	// PLATFORMID = 1 AND PMWinOS.PRODUCTID != null.
        	if(osType == 0)
        	{
        		osCriteria = new Criteria(osCol, null, QueryConstants.NOT_EQUAL);
        	}
        	else
        	{
        		osCriteria = new Criteria(osCol, null, QueryConstants.EQUAL);
        	}
        	// When no platform was given the OS condition becomes the whole criteria; otherwise it
        	// is ANDed onto the platform match.
        	crit = (crit == null ? osCriteria : crit.and(osCriteria));
        }
		// The provider may extend or replace the criteria, including when it is still null here,
		// so the null check below guards the value it returns.
		crit = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForProduct(crit);         
		if(crit!= null)
		{  
			selectQuery.setCriteria(crit);
		}
		DataObject productList = ApiFactory.getEPMPersistence().get(selectQuery);
		return productList;
	}
	
	
	/**
	 * Collects the PATCHID of each Patch row returned by getDeclineFamilyPatchesDO for the given
	 * families and declined patches, with no name filter. Exceptions are logged and the list
	 * gathered so far is returned.
	 */
	public List getPatchesForFamily(Integer[] famList, Long[] decPatches)
	{
		String sourceMethod = "getPatchesForFamily";
		List patchList = new ArrayList();
		try
		{
			DataObject patchDO = getDeclineFamilyPatchesDO(famList,decPatches, null);
			if(!patchDO.isEmpty())
			{
				Iterator it = patchDO.getRows("Patch");
				while(it.hasNext())
				{ 
					Row patchRow = (Row) it.next();
					Long patchId = (Long) patchRow.get("PATCHID");
					patchList.add(patchId);
				}
			}
		}
		catch(Exception ee)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ee);
		}
		return patchList;
	}
	
	/**
	 * Same as getPatchesForFamily but goes through getDeclinePatchesDO, which also applies the
	 * shared affected criteria, and filters by product ids instead of families.
	 */
	public List getPatchesForProduct(Integer[] appList, Long[] decPatches)
	{
		String sourceMethod = "getPatchesForProduct";
		List patchList = new ArrayList();
		try
		{
			DataObject patchDO = getDeclinePatchesDO(appList,decPatches, null);
			if(!patchDO.isEmpty())
			{
				Iterator it = patchDO.getRows("Patch");
				while(it.hasNext())
				{ 
					Row patchRow = (Row) it.next();
					Long patchId = (Long) patchRow.get("PATCHID");
					patchList.add(patchId);
				}
			}
		}
		catch(Exception ee)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ee);
		}
		return patchList;
	}
	
	/**
	 * Returns the declined patches that have no affected PatchApplicableDetails row on any product
	 * outside appList. It queries distinct PATCHIDs among decPatches whose PRODUCTID is NOT_IN
	 * appList, then removes those ids from a copy of decPatches. For example, decPatches [10, 11],
	 * appList [5], and patch 11 affected on product 7 gives [10]. decPatches must be non-null,
	 * because the copy is made before the try block.
	 */
	public List getApplicablePatchesList(Integer[] appList,List decPatches)
	{
		// Working on a copy leaves the caller's list untouched, and if the query fails the copy is
		// returned with nothing removed.
		List applicablePatchList = new ArrayList(decPatches);
		Connection conn = null;
		DataSet ds = null;
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchApplicableDetails"));
			selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails","PATCHID"));
			// The list is converted to a Long array, so every element must be a Long or the
			// toArray call throws and the unfiltered copy is returned.
			Criteria patchCrit = new Criteria(Column.getColumn("PatchApplicableDetails","PATCHID"),(Long[])decPatches.toArray( new Long[ decPatches.size()]),QueryConstants.IN);
			Criteria appCrit = new Criteria(Column.getColumn("PatchApplicableDetails","PRODUCTID"),appList,QueryConstants.NOT_IN);
			Criteria affectedCrit = EPMCriteriaProvider.getInstance().getAffectedCriteria();
			patchCrit = patchCrit.and(appCrit).and(affectedCrit);
			selectQuery.setCriteria(patchCrit);
			// Distinct ids keep the exclude list small when a patch is affected on several
			// products outside appList.
			selectQuery.setDistinct(true);
			// Runs on a raw connection and DataSet instead of a DataObject; both are closed in the
			// finally block below, so the connection is released on success and on failure.
			RelationalAPI relapiadd = RelationalAPI.getInstance();
			conn = relapiadd.getConnection();
			ds = relapiadd.executeQuery(selectQuery,conn);
			List excludeList = new ArrayList();
			while(ds.next())
			{
				// Column 1 is PATCHID, the only select column of this query.
				excludeList.add((Long)ds.getValue(1));
			}
			if(excludeList != null && excludeList.size() > 0)
			{
				// removeAll drops every occurrence, so duplicates in decPatches are removed
				// together.
				applicablePatchList.removeAll(excludeList);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The DataSet is closed before its connection; either may be null if the failure
				// happened before it was obtained.
				if(ds != null)
				{
					ds.close();
				}
				if(conn != null)
				{
					conn.close();
				}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return applicablePatchList;
	}
	
	
	
	
	/**
	 * Fetches the declined patches of a single product, optionally filtered by patch name, and
	 * returns one HashMap per Patch row with PATCH_ID, PATCH_NAME and APP_ID. APP_ID is always the
	 * productId argument, not a value read from the row. Exceptions are logged and the list built
	 * so far is returned.
	 */
	public List getPatchDetailsForProduct(Integer productId, Long[] decPatches, String patchName)
	{
		String sourceMethod = "getPatchDetailsForProduct";
		List patchList = new ArrayList();
		try
		{
			// Wraps the single product id in an array because getDeclinePatchesDO takes a product
			// list.
			Integer[] productIds = new Integer[]{productId};
			DataObject patchDO = getDeclinePatchesDO(productIds,decPatches, patchName);
			if(!patchDO.isEmpty())
			{
				Iterator it = patchDO.getRows("Patch");
				while(it.hasNext())
				{ 
					Row patchRow = (Row) it.next();
					Long patchId = (Long) patchRow.get("PATCHID");
					// The patchName parameter is reused to hold each row's name; the name filter
					// has already been consumed by the query above, so this does not change which
					// rows are returned.
					patchName = (String) patchRow.get("PATCHNAME");
					HashMap details = new HashMap();
					details.put("PATCH_ID",patchId);
					details.put("PATCH_NAME", patchName);
					details.put("APP_ID",productId);
					patchList.add(details);
				}
			}
		}
		catch(Exception ee)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ee);
		}
		return patchList;
	}
	
	/**
	 * Returns details of the given declined patches regardless of product: one Hashtable per Patch
	 * row with PATCH_ID, PATCH_NAME and the PRODUCTID of a matching PatchApplicableDetails row. It
	 * returns null, not an empty list, when decPatchId is null or the query finds nothing.
	 */
	public List declinedPatchesDetails(Long[] decPatchId)
	{
		List decPatchList = null;
		try
		{
			if(decPatchId != null)
			{
				// A null product list is passed so that only the declined patch ids restrict the
				// decline query.
				DataObject patchDO = getDeclinePatchesDO(null,decPatchId, null);
				if(!patchDO.isEmpty())
				{
					decPatchList = new ArrayList();
					Iterator it = patchDO.getRows("Patch");
					while(it.hasNext())
					{ 
						Row patchRow = (Row) it.next();
						Long patchId = (Long) patchRow.get("PATCHID");
						String patchName = (String) patchRow.get("PATCHNAME");
						Criteria crit = new Criteria(Column.getColumn("PatchApplicableDetails", "PATCHID"),patchId,QueryConstants.EQUAL);
						// getRow with a criteria returns one PatchApplicableDetails row for this
						// patch, so a patch applicable to several products reports just one
						// APP_ID. If no row is present the following get throws; the catch logs it
						// and the list built so far is returned.
						Row appRow = patchDO.getRow("PatchApplicableDetails",crit); 
						Integer appId = (Integer) appRow.get("PRODUCTID");
						// Hashtable rejects null keys and values, so a patch with a null name or
						// product id also ends the loop through the catch.
						Hashtable details = new Hashtable();
						details.put("PATCH_ID",patchId);
						details.put("PATCH_NAME", patchName);
						details.put("APP_ID",appId);
						decPatchList.add(details);
					}
				}
			}
		}
		catch(Exception ee)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, "declinedPatchesDetails", "Exception : " + ee);
		}
		return decPatchList;
	}
	
	/**
	 * Turns the Product rows of a DataObject into Hashtables holding productID and productName,
	 * skipping any PRODUCTID present in the hidden-products list cached by EPMCacheUtil.
	 * Exceptions propagate; productDO must be non-null and contain Product rows or an empty
	 * iterator.
	 */
	public List getProductListFromDO(DataObject productDO) throws DataAccessException	
	{
		Iterator listprod = productDO.getRows("Product");
		ArrayList<Integer> hiddenList = EPMCacheUtil.getInstance().getHiddenProductsList();
		ArrayList prodList = new ArrayList();
		while(listprod.hasNext())
		{
			Hashtable h = new Hashtable();
			Row r = (Row)listprod.next(); 
			// contains uses equals, so the cached hidden ids must be Integers like PRODUCTID for
			// the match to work.
			if(!hiddenList.contains(r.get("PRODUCTID")))
			{
				h.put("productID",(Integer)r.get("PRODUCTID"));
				// Hashtable rejects null values, so a product with a null NAME throws here and
				// aborts the whole conversion.
				h.put("productName",(String)r.get("NAME"));
				prodList.add(h);
			}
		}
		return prodList;
	}
	
	/**
	 * Maps each Family row to a JSON object with col_value_id set to FAMILYID and col_value_name
	 * set to NAME. An exception is only printed, and the array holds the objects added before it.
	 */
	public JSONArray getFamilyJsonArrayFromDO(DataObject familyDO) throws DataAccessException
	{
		JSONArray responseFamilyArray = new JSONArray();
		JSONObject childResponseObject = null;
		try
		{
			Iterator listFamily = familyDO.getRows("Family");
			while(listFamily.hasNext())
			{
				Row r = (Row)listFamily.next(); 
				childResponseObject = new JSONObject();
				childResponseObject.put("col_value_id",r.get("FAMILYID"));
				childResponseObject.put("col_value_name",r.get("NAME"));
				responseFamilyArray.put(childResponseObject);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return responseFamilyArray;
	}
        
	/**
	 * Same id/name JSON shape as the family converter, built from Product rows with PRODUCTID and
	 * NAME. Unlike getProductListFromDO it does not remove hidden products.
	 */
	public JSONArray getProdcutJsonArrayFromDO(DataObject productDO) throws DataAccessException
	{
		JSONArray responseAppArray = new JSONArray();
		JSONObject childResponseObject = null;
		try
		{
			Iterator listprod = productDO.getRows("Product");
			while(listprod.hasNext())
			{
				Row r = (Row) listprod.next();
					childResponseObject = new JSONObject();
					childResponseObject.put("col_value_id", r.get("PRODUCTID"));
					childResponseObject.put("col_value_name", r.get("NAME"));
					responseAppArray.put(childResponseObject);
			}
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
		return responseAppArray;
	}
	
	
	/**
	 * Builds one Hashtable with vendorName for each distinct Vendor NAME, keeping the first
	 * occurrence order; the dummy list records names already emitted. Rows sharing a vendor, as
	 * produced by product joins, therefore give a single entry: names A, B, A give A, B.
	 */
	public List getVendorListFromDO(DataObject productDO) throws DataAccessException	
	{
		Iterator listprod = productDO.getRows("Vendor");
		ArrayList prodList = new ArrayList();
		List dummy = new ArrayList();
		while(listprod.hasNext())
		{
			Hashtable h = new Hashtable();
			Row r = (Row)listprod.next(); 
			String vendorName = (String)r.get("NAME");
			if(!dummy.contains(vendorName))
			{
			  dummy.add(vendorName);
			  // A null vendor name passes the duplicate check, but Hashtable.put rejects it and
			  // the method throws.
			  h.put("vendorName",vendorName);
			  prodList.add(h);
			}
		}
		return prodList;
	}
	
	/**
	 * JSON version of the vendor de-duplication: each distinct Vendor NAME becomes an object whose
	 * col_value_id and col_value_name both hold the name. Exceptions are printed, and the array
	 * built so far is returned.
	 */
	public JSONArray getVendorArrayFromDO(DataObject productDO) throws DataAccessException	
	{
            JSONArray familyArray = new JSONArray();
            List dummy = new ArrayList();
            JSONObject childResponseObject = null;
            try
            {
            Iterator listprod = productDO.getRows("Vendor");
            while(listprod.hasNext())
            {
                Row r = (Row)listprod.next(); 
                String vendorName = (String)r.get("NAME");
                if(!dummy.contains(vendorName))
                {
                    childResponseObject = new JSONObject();
                    dummy.add(vendorName);
                    childResponseObject.put("col_value_id", (String)r.get("NAME"));
                    childResponseObject.put("col_value_name",(String)r.get("NAME"));
                    familyArray.put(childResponseObject);
                }
            }
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
            return familyArray;
	}
	
	/**
	 * Reads PLATFORM_ID from the PMPatchType row of the given patch. It returns 1 when there is no
	 * such row or the query fails, so callers cannot tell a platform-1 patch from an unknown one.
	 */
	public int getPlatformType(Long patchId)
	{
		int platformType = 1;
		try
		{
			SelectQuery selectQuery  = new SelectQueryImpl(Table.getTable("PMPatchType"));
			Column col2 = Column.getColumn("PMPatchType","PATCHID");
			Column col3 = Column.getColumn("PMPatchType","PLATFORM_ID");
			selectQuery.addSelectColumn(col2);
			selectQuery.addSelectColumn(col3);
			Criteria patchIdCrit = new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchId, QueryConstants.EQUAL);
			selectQuery.setCriteria(patchIdCrit);
			DataObject platFormDO = ApiFactory.getEPMPersistence().get(selectQuery);
			if(!platFormDO.isEmpty())
			{
				// getRow returns a single row; when several PMPatchType rows exist for the patch,
				// only that one's platform is used.
				Row platFormRow = platFormDO.getRow("PMPatchType");
				platformType = (Integer) platFormRow.get("PLATFORM_ID");
			}
		}
		catch(Exception ee)
		{
		   ee.printStackTrace();
		}
		return platformType;
	}
	
	/**
	 * Counts the rows that EPMQueryProvider's platform query returns for the given patch ids and
	 * reports true only when exactly one row comes back. Zero rows, as with unknown ids or an
	 * exception before counting, and two or more rows both give false.
	 */
	public boolean isPatchesFromSamePlatForm(Long[] patchList)
	{
		boolean issamePlatForm = Boolean.FALSE;
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		int count = 0;
		try
		{
			SelectQuery selectQuery = EPMQueryProvider.getInstance().getQueryForPlatForm();
			Criteria cri = new Criteria(Column.getColumn("PMPatchType","PATCHID") , patchList,QueryConstants.IN);
			// Any criteria the provider's query already had are replaced by the patch-id match.
			selectQuery.setCriteria(cri);
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(selectQuery, conn);
			while(ds.next())
			{
				count++;
			}
			ds.close();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			try
			{
				// The decision is made in finally so the count from a partly read DataSet is still
				// evaluated after an exception, and the connection is closed either way.
				if(count == 1)
				{
				   issamePlatForm = Boolean.TRUE; 
				}
				if(conn != null)
				{
				  conn.close();
				}
			}
			catch(Exception ex2)
			{
			   ex2.printStackTrace();
			}
		}
		return issamePlatForm;
	}
	
	
	/**
	 * Returns the Product.PRODUCTID values of the DataObject as an array via EPMPatchUtil;
	 * exceptions propagate.
	 */
	public Object[] getProductsFromDO(DataObject productDO) throws Exception
	{
		return EPMPatchUtil.getInstance().getColumnValues(productDO , "Product", "PRODUCTID");
	}
	
	/**
	 * ANDs a platform match, an application-type match and PRODUCTID membership, runs the
	 * provider's product query and converts the result with getProductListFromDO. Hidden products
	 * are therefore removed from the result as well.
	 */
	public List getProductsForCrit(Object[] products, int appType,int platForm) throws DataAccessException
	{
		Criteria cri1 = new Criteria(Column.getColumn("ProductDetails","PLATFORMID") ,platForm , QueryConstants.EQUAL);
		Criteria cri2 = new Criteria(Column.getColumn("ProductDetails","TYPE") ,appType , QueryConstants.EQUAL);
		Criteria cri3 = new Criteria(Column.getColumn("Product","PRODUCTID") ,products,QueryConstants.IN);
		Criteria crt = cri1.and(cri2).and(cri3);
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getProductDoForCrit(crt);
		DataObject productDO = ApiFactory.getEPMPersistence().get(selectQuery);
		List prodList = getProductListFromDO(productDO);
		return prodList;
	}
	
	
        /**
         * Like getProductsForCrit but filters only by the given product ids and returns the
         * id/name JSON form. On any exception it returns the empty array created up front.
         */
        public JSONArray getProductsJsonArray(Object[] products){
            JSONArray productJsonArray  = new JSONArray();
            try{
                Criteria crt = new Criteria(Column.getColumn("Product","PRODUCTID") ,products,QueryConstants.IN);
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getProductDoForCrit(crt);
		DataObject productDO = ApiFactory.getEPMPersistence().get(selectQuery);
		productJsonArray = this.getProdcutJsonArrayFromDO(productDO);
            }catch(Exception ee){
                ee.printStackTrace();
            }
        return productJsonArray;
        }
        
        
	
	
	/**
	 * Same three-part criteria as getProductsForCrit, but the result is reduced to distinct vendor
	 * names through getVendorListFromDO.
	 */
	public List getVendorsForCrit(Object[] products, int appType,int platForm) throws DataAccessException
	{
		Criteria cri1 = new Criteria(Column.getColumn("ProductDetails","PLATFORMID") ,platForm , QueryConstants.EQUAL);
		Criteria cri2 = new Criteria(Column.getColumn("ProductDetails","TYPE") ,appType , QueryConstants.EQUAL);
		Criteria cri3 = new Criteria(Column.getColumn("Product","PRODUCTID") ,products,QueryConstants.IN);
		Criteria crt = cri1.and(cri2).and(cri3);
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getProductDoForCrit(crt);
		DataObject productDO = ApiFactory.getEPMPersistence().get(selectQuery);
		List vendorList = getVendorListFromDO(productDO);
		return vendorList;
	}
	
	
	/**
	 * Returns the distinct vendors of the given products as id/name JSON. With a null list no
	 * criteria is built and getProductDoForCrit receives null; exceptions are printed and an empty
	 * array is returned.
	 */
	public JSONArray getVendorsList(ArrayList productList)
	{
		JSONArray vendorArray = new JSONArray();
		try
		{
		 Criteria crit = null;
		 if( productList != null)
		 {
		   // toArray gives an Object array, which the IN criteria accepts directly for the
		   // PRODUCTID match.
		   crit = new Criteria(Column.getColumn("Product","PRODUCTID") ,productList.toArray(),QueryConstants.IN);
		 }
		 SelectQuery selectQuery = EPMQueryProvider.getInstance().getProductDoForCrit(crit);
		 DataObject productDO  = ApiFactory.getEPMPersistence().get(selectQuery);
		 vendorArray = this.getVendorArrayFromDO(productDO);
		}
		catch(Exception ee)
		{
		  ee.printStackTrace();
		}
		return vendorArray;
	}
	
	/**
	 * Runs the provider's platform query on the EPM persistence; DataAccessException propagates.
	 */
	public DataObject getPlatFormList() throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPlatFormList();
		DataObject platFormList = ApiFactory.getEPMPersistence().get(selectQuery);
		return platFormList;
	}
	
	/**
	 * Runs the provider's patch-severity query; despite the name, the result is the severity
	 * DataObject.
	 */
	public DataObject getSeverityFormList() throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPatchSeveritysList();
		DataObject severityList = ApiFactory.getEPMPersistence().get(selectQuery);
		return severityList;
	}
	
	/**
	 * Builds the severity id/name JSON, where the name is the PMSeverity I18N value resolved
	 * through I18N.getMsg, so the text comes out in the server locale. Exceptions are printed and
	 * the array holds the severities added before the failure.
	 */
	public JSONArray getSeverityJSON()
	{
		JSONArray severityArray = new JSONArray();
		JSONObject severityJSON = null;
		try
		{
			DataObject severityDO = getSeverityFormList();
			Iterator list = severityDO.getRows("PMSeverity");
			while(list.hasNext())
			{
			Row r = (Row)list.next();
			String severityName = (String)r.get("I18N");
			Integer severityID = (Integer)r.get("SEVERITYID");
			severityJSON = new JSONObject();
			severityJSON.put("col_value_id", severityID);
			// The I18N column holds a message key, not display text, so it must be resolved before
			// it is shown.
			severityJSON.put("col_value_name",I18N.getMsg(severityName));
			severityArray.put(severityJSON);
		   } 
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return severityArray;
	}
	
	/**
	 * Runs the provider's patch-type query; its rows are read from the UpdateDefinition table by
	 * the converters below.
	 */
	public DataObject getPatchTypeList() throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPatchTypeList();
		DataObject patchTYpeList = ApiFactory.getEPMPersistence().get(selectQuery);
		return patchTYpeList;
	}
	
	/**
	 * Turns Platform rows into Hashtables with platFormID and platFormName; a null column value
	 * makes Hashtable.put throw.
	 */
	public List getPlatFormListFromDO(DataObject platFormDO) throws DataAccessException	
	{
		Iterator listplatForm = platFormDO.getRows("Platform");
		ArrayList platFormList = new ArrayList();
		while(listplatForm.hasNext())
		{
			Hashtable h = new Hashtable();
			Row r = (Row)listplatForm.next(); 
			h.put("platFormID",(Integer)r.get("PLATFORM_ID"));
			h.put("platFormName",(String)r.get("PLATFORM_NAME"));
			platFormList.add(h);
		}
		return platFormList;
	}
	
	/**
	 * Turns UpdateDefinition rows into Hashtables with updateID and updateName.
	 */
	public List getPatchTypeListFromDO(DataObject patchListDO) throws DataAccessException	
	{
		Iterator listPatchType = patchListDO.getRows("UpdateDefinition");
		ArrayList patchTypeList = new ArrayList();
		while(listPatchType.hasNext())
		{
			Hashtable h = new Hashtable();
			Row r = (Row)listPatchType.next(); 
			h.put("updateID",(Integer)r.get("UPDATEID"));
			h.put("updateName",(String)r.get("UPDATENAME"));
			patchTypeList.add(h);
		}
		return patchTypeList;
	}
	
	/**
	 * Turns PMSeverity rows into Hashtables with severityID and severityName. The id is stored as
	 * text (3 becomes "3") and the name comes from NAME, not from the I18N key used by
	 * getSeverityJSON.
	 */
	public List getPatchSeverityListFromDO(DataObject severityList) throws DataAccessException	
	{
		Iterator listPatchType = severityList.getRows("PMSeverity");
		ArrayList patchTypeList = new ArrayList();
		while(listPatchType.hasNext())
		{
			Hashtable h = new Hashtable();
			Row r = (Row)listPatchType.next(); 
			// String.valueOf on a null Integer yields "null" rather than throwing, so a missing id
			// is stored as that text.
			h.put("severityID",String.valueOf((Integer)r.get("SEVERITYID")));
			h.put("severityName",(String)r.get("NAME"));
			patchTypeList.add(h);
		}
		return patchTypeList;
	}
	
	
	/**
	 * Maps MSServicePack rows to id/name JSON using SERVICEPACKID and NAME; exceptions are printed
	 * and the array built so far is returned.
	 */
	public JSONArray getServicePackArrayFromDO(DataObject servicePackDO) throws DataAccessException	
	{
		JSONArray spArray = new JSONArray();
		try
                {
                    Iterator listPatchType = servicePackDO.getRows("MSServicePack");
                    while(listPatchType.hasNext())
                    {
                        JSONObject h = new JSONObject();
                        Row r = (Row)listPatchType.next(); 
                        h.put("col_value_id",r.get("SERVICEPACKID"));
                        h.put("col_value_name",r.get("NAME"));
                        spArray.put(h);
                    }
                }
		catch (Exception ee)
                {
                    ee.printStackTrace();
		}
		return spArray;
	}
	
	/**
	 * Maps UpdateDefinition rows to id/name JSON using UPDATEID and UPDATENAME.
	 */
	public JSONArray getPatchTypeArrayFromDO(DataObject patchListDO) throws DataAccessException	
	{
		JSONArray patchTypeArray = new JSONArray();
                try
                {
                    Iterator listPatchType = patchListDO.getRows("UpdateDefinition");
                    while(listPatchType.hasNext())
                    {
                        JSONObject h = new JSONObject();
                        Row r = (Row)listPatchType.next(); 
                        h.put("col_value_id",r.get("UPDATEID"));
                        h.put("col_value_name",r.get("UPDATENAME"));
                        patchTypeArray.put(h);
                    }
                }
		catch(Exception ee)
                {
                    ee.printStackTrace();
                }
		return patchTypeArray;
	}
	
	/**
	 * Maps Platform rows to id/name JSON using PLATFORM_ID and PLATFORM_NAME.
	 */
	public JSONArray getPlatFormArrayFromDO(DataObject platFormDO) throws DataAccessException	
	{
		JSONArray platformArray = new JSONArray();
		try
		{
			Iterator listPlatform = platFormDO.getRows("Platform");
			while(listPlatform.hasNext())
			{
				JSONObject h = new JSONObject();
				Row r = (Row)listPlatform.next(); 
				h.put("col_value_id",r.get("PLATFORM_ID"));
				h.put("col_value_name",r.get("PLATFORM_NAME"));
			    platformArray.put(h);
			}
		}
                catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return platformArray;
	}

	/**
	 * Loads the affected service packs of a product through getServicePacksDO and turns each
	 * MSServicePack row into a Hashtable. servicePackID is always present and spName only when the
	 * name is non-null, so consumers must allow for the missing key.
	 */
	public List getServicePackList(Integer productId) throws DataAccessException
	{
		DataObject servicePackDO = getServicePacksDO(productId);
		Iterator listService = servicePackDO.getRows("MSServicePack");
		List serviceList = new ArrayList();
		while(listService.hasNext())
		{
			Hashtable h = new Hashtable();
			Row r = (Row)listService.next(); 
			h.put("servicePackID",(Integer)r.get("SERVICEPACKID"));

			{
				// Hashtable rejects null values, so the name is only stored when present instead
				// of making put throw.
				if((String)r.get("NAME")!=null)
				{
					h.put("spName",(String)r.get("NAME"));
				}
			}
			serviceList.add(h);
		}
		return serviceList;
	}
	
	/**
	 * Restricts the patch-details query to the given patch and to PMPatchLocation rows with
	 * LANGUAGEID 0 or 1, then delegates to the private overload, which loads every matching
	 * record.
	 */
	public TableNavigatorModel getPatchDetailsDO(Long patchId) throws SyMException
	{
		Criteria cri1 = new Criteria(Column.getColumn("Patch", "PATCHID"),patchId,QueryConstants.EQUAL);
		Integer[] langIds = new Integer[2];
		
		langIds[0] = 0;
		langIds[1] = 1;

		Criteria cri2 = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"),langIds,QueryConstants.IN);
		Criteria crt = cri1.and(cri2);
		return getPatchDetailsDO(crt);

	}

	/**
	 * Builds the navigator model from the provider's patch-details query and shows records 1
	 * through the total count, so the whole result is available without paging.
	 */
	private TableNavigatorModel getPatchDetailsDO(Criteria criteria) throws SyMException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPatchDetailsSQ(criteria);
		TableNavigatorModel patchinfodo = ApiFactory.getEPMTableNavigatorModel(selectQuery);
		long rowSize = patchinfodo.getTotalRecordsCount();
		patchinfodo.showRange(1L, rowSize);
		return patchinfodo;
	}

	
	
	
	

	/**
	 * Runs the provider's query for a single patch id on the EPM persistence.
	 */
	public DataObject getPatchDetails(Long patchID) throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPatchQuery(patchID);
		DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
		return dataObject;
	}

	/**
	 * Runs the provider's new-patch query; no criteria are added here.
	 */
	public DataObject getNewPatchDO() throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getNewPatchQuery();		
		DataObject newPatchDO = ApiFactory.getEPMPersistence().get(selectQuery);
		return newPatchDO;
	}
	
	/**
	 * Delegates with isAllPlatformNewPatchesRequired false.
	 */
	public DataObject getLatestPatchDO(Long lastLatestTime, int platform, int flavorId) throws DataAccessException
	{
		return getLatestPatchDO(lastLatestTime, platform, flavorId, false);
	}
	
	
	/**
	 * Finds patches updated after lastLatestTime on the given platform. For the Linux platform
	 * with a non-zero flavorId it also requires a PatchToFlavor match; flavor 0, or any other
	 * platform, applies no flavor filter. The flag is passed to EPMQueryProvider, which decides
	 * how it shapes the query.
	 */
	public DataObject getLatestPatchDO(Long lastLatestTime, int platform, int flavorId, boolean isAllPlatformNewPatchesRequired) throws DataAccessException
	{	
		// GREATER_THAN makes the bound exclusive, so a patch updated exactly at lastLatestTime is
		// not returned again.
		Criteria crt = new Criteria(Column.getColumn("PatchDetails", "UPDATED"), lastLatestTime, QueryConstants.GREATER_THAN);
		crt = crt.and(new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), platform, QueryConstants.EQUAL));
		if(platform == PatchConstants.LINUX_PLATFORM && flavorId != 0)
		{
			crt = crt.and(new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), flavorId, QueryConstants.EQUAL));
		}
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getLatestPatchQuery(crt, isAllPlatformNewPatchesRequired);
		DataObject newPatchDO = ApiFactory.getEPMPersistence().get(selectQuery);
		return newPatchDO;
	}

	/**
	 * Loads every patch of one bulletin into a navigator model, ordered by PATCHID with the
	 * ascending flag true.
	 */
	public TableNavigatorModel getPatchesforBulletin(String bulletinID) throws SyMException
	{
		Criteria cri1 = new Criteria(Column.getColumn("PMBulletin", "BULLETINID"),bulletinID,QueryConstants.EQUAL);
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPatchesforBulletin(cri1);
		SortColumn sortColumn = new SortColumn(Column.getColumn("Patch", "PATCHID"), true);
		selectQuery.addSortColumn(sortColumn);
		TableNavigatorModel patchesforbulletin = ApiFactory.getEPMTableNavigatorModel(selectQuery);
		patchesforbulletin.showRange(1L, patchesforbulletin.getTotalRecordsCount());
		return patchesforbulletin;
	}

	/**
	 * Fetches bulletin details for a bulletin, and optionally for one patch, and flattens the
	 * first row of each joined table into a HashMap. An empty result yields an empty map and a
	 * warning; a found result is logged at debug level before returning.
	 */
	public HashMap getBulletInDetailsHash(String bulletinId, Long patchId) throws DataAccessException
	{
		String sourceMethod = "getBulletInDetailsHash";
		DataObject bulletinDetailsDO = getBulletInDetailsDO(bulletinId,patchId);
		HashMap bulletinDet = new HashMap();
		if(!bulletinDetailsDO.isEmpty())
		{	
			// Only the first row of each table is used, so when the query matches several patches
			// the map describes just one of them.
			Row bulletin = bulletinDetailsDO.getRow("PMBulletin");
			Row mspatch = bulletinDetailsDO.getRow("MSPatch");
			Row msbulletin = bulletinDetailsDO.getRow("MSBulletin");
			Row location = bulletinDetailsDO.getRow("Location");
			Row pmpatchType = bulletinDetailsDO.getRow("PMPatchType");
			bulletinDet.put("bulletinID",bulletin.get("BULLETINID"));
			// Each date is passed as its string form together with the yyyy-MM-dd pattern for
			// conversion to the user's format; a null DATEPOSTED or DATEREVISED would throw at
			// toString.
			bulletinDet.put("datePosted",Utils.getDateInUserFormat(bulletin.get("DATEPOSTED").toString(),"yyyy-MM-dd"));
			bulletinDet.put("dateRevised",Utils.getDateInUserFormat(bulletin.get("DATEREVISED").toString(),"yyyy-MM-dd"));
			bulletinDet.put("pageName",msbulletin.get("FAQPAGENAME"));
			bulletinDet.put("kbId",mspatch.get("SQNUMBER"));
			bulletinDet.put("summary",bulletin.get("SUMMARY"));
			bulletinDet.put("patchType",pmpatchType.get("TYPE"));
			bulletinDet.put("platFormId",pmpatchType.get("PLATFORM_ID"));
			// Location is the only row checked for null, so locationPath is present only when a
			// Location row came back; the other rows are expected whenever the result is
			// non-empty.
			if(location != null)
            {
			     bulletinDet.put("locationPath",location.get("PATH"));
            }
		}
		else
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "BulletinDO is empty !!");
		}
		SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, bulletinDet.toString());
		return bulletinDet;
	}
	
	/**
	 * Matches MSBulletin.BULLETINID and, when a patch id is given, Patch.PATCHID as well; a null
	 * patchId returns every patch of the bulletin.
	 */
	private DataObject getBulletInDetailsDO(String bulletinId, Long patchId) throws DataAccessException
	{
		Criteria cri1 = new Criteria(Column.getColumn("MSBulletin", "BULLETINID"),bulletinId,QueryConstants.EQUAL);
		Criteria criteria = null;
		if(patchId!=null)
		{
			Criteria cri2 = new Criteria(Column.getColumn("Patch", "PATCHID"),patchId,QueryConstants.EQUAL);
			criteria = cri1.and(cri2);
		}
		else
		{
			criteria = cri1;
		}
		return getBulletInDetailsDO(criteria);
	}

	/**
	 * Runs the provider's bulletin-details query with the criteria built by the caller.
	 */
	private DataObject getBulletInDetailsDO(Criteria criteria) throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getBulletInDetailsSQ(criteria);
		DataObject bulletindetailsdo = ApiFactory.getEPMPersistence().get(selectQuery);
		return bulletindetailsdo;
	}

	/**
	 * Loads the whole Patch table by passing a null criteria; the cast picks the criteria overload
	 * of get.
	 */
	public DataObject getPatchDO() throws Exception
	{
		DataObject patchDO = ApiFactory.getEPMPersistence().get("Patch", (Criteria)null);
		return patchDO;
	}

	/**
	 * Loads the whole PMBulletin table with a null criteria.
	 */
	public DataObject getBulletinDO() throws Exception
	{
		DataObject bulletinDO = ApiFactory.getEPMPersistence().get("PMBulletin",(Criteria)null);
		return bulletinDO;
	}

	/**
	 * Returns PMProductLastUpdated rows only for products also listed in DCSupportedApplications;
	 * the inner join filters, while only PMProductLastUpdated columns are selected.
	 */
	public DataObject getSupportedApplicatonDO() throws Exception
	{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMProductLastUpdated"));
		Join join2 = new Join("PMProductLastUpdated","DCSupportedApplications", new String[]{"PRODUCTID"},new String[] {"PRODUCTID"}, Join.INNER_JOIN);
		
		Column productLastUpdatedCol = Column.getColumn("PMProductLastUpdated", "*");
		
		selectQuery.addSelectColumn(productLastUpdatedCol);
		selectQuery.addJoin(join2);
		
		DataObject productLastUpdatedDO = ApiFactory.getEPMPersistence().get(selectQuery);
		return productLastUpdatedDO;
	}
	
	/**
	 * Convenience wrapper returning just the PMProductLastUpdated row iterator of
	 * getSupportedApplicatonDO.
	 */
	public Iterator getSupportedAppRows() throws Exception
	{
		DataObject productLastUpdatedDO = getSupportedApplicatonDO();
		Iterator rows = productLastUpdatedDO.getRows("PMProductLastUpdated");
		return rows;
	}
	
	
	
	/**
	 * Delegates with isApd true, so a task's platform is read with getTaskPlatForm.
	 */
	public List getAffectedPatchList(Object[] patchIds,Long taskId) throws DataAccessException
	{
		return this.getAffectedPatchList(patchIds, taskId, true);
	}
	
	
	/**
	 * Returns the distinct ids, among patchIds, of non-superseded patches with a supported
	 * PMPatchType status. When taskId is given, it further narrows them by the task's platform and
	 * by the update types, severities and application filters configured for that task. Without a
	 * task only the base conditions apply. Those per-type conditions are ORed together and ANDed
	 * onto the base, and PatchApplicableDetails is joined in only when some application filter was
	 * used.
	 */
	public List getAffectedPatchList(Object[] patchIds, Long taskId, boolean isApd) throws DataAccessException
	{
		SelectQuery patchSelectQuery = new SelectQueryImpl(Table.getTable("Patch"));
		Join typeJoin = new Join("Patch","PMPatchType", new String[]{"PATCHID"},new String[]{"PATCHID"}, Join.INNER_JOIN);
		patchSelectQuery.addJoin(typeJoin);
		patchSelectQuery.addSelectColumn(Column.getColumn("Patch","PATCHID"));
		// Superseded patches are always left out, whether or not a task is given.
		Criteria patchCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
		if(taskId!=null)
		{
			// For task-driven calls, STATUS 6 is excluded in addition to the supported-status list
			// below.
			patchCrit = patchCrit.and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), 6, QueryConstants.NOT_EQUAL));
		}
		Criteria supportedCrit = new Criteria(Column.getColumn("PMPatchType","STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN);
		patchCrit= patchCrit.and(supportedCrit);
		// A null or empty id list becomes a PATCHID-null condition instead of no condition, so it
		// never widens the query to every patch.
		if(patchIds == null || patchIds.length<=0)
		{
			Criteria crit = new Criteria(Column.getColumn("Patch", "PATCHID"),null,QueryConstants.EQUAL);
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchDO", "Patch Ids Criteria  : "+crit);
			patchCrit = patchCrit.and(crit);
		}
		else
		{
			Criteria crit = new Criteria(Column.getColumn("Patch", "PATCHID"),patchIds,QueryConstants.IN);
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchDO", "Patch Ids Criteria  : "+crit);
			patchCrit = patchCrit.and(crit);
		}
        // Set by any branch that adds a PatchApplicableDetails.PRODUCTID condition; the join that
        // condition needs is added once after the loop.
        Boolean isAppTableJoinReq = false;
        if(taskId!=null)
        {
		    PatchUtil patchutil = PatchUtil.getInstance();	
		    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
		    // Initial value only; it is always replaced by one of the two lookups below.
		    int platFormID=1;
		    
		    // isApd selects where the platform comes from: the task platform when true, the
		    // test-group platform when false.
		    if(isApd)
		    {
		    	platFormID = patchConfigUtil.getTaskPlatForm(taskId);
		    }
		    else
		    {
		    	platFormID = patchConfigUtil.getTestGroupPlatform(taskId);
		    }
		    patchCrit = patchCrit.and(new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), platFormID, QueryConstants.EQUAL));
        	
		    Boolean isScanTask = false;
		    // A missing task record leaves isScanTask false, so the update-type filtering below
		    // still runs.
		    DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskId);
		    if(taskDO!=null)
		    {
		    	Row taskRow = taskDO.getRow("TaskDetails");
		    	Integer opType = (Integer) taskRow.get("TYPE");
		    	// Task TYPE 4 counts as a scan task; for such tasks no update-type, severity or
		    	// application filter is added, only platform and base conditions.
		    	if(opType==4)
		    	{
		    		isScanTask=true;
		    	}
		    }
		    
		    if(!isScanTask)
            {
                // The task's chosen update types drive the loop; each type contributes one OR
                // term.
                Integer[] patchType = patchutil.getPatchTypeList(taskId);
                if(patchType!=null)
                {
                    SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "Updates choosen for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(patchType)));
                    int patchTypeSize = patchType.length;

                    Criteria sevAndUpdateCrit = null;
                    // Worked case: types [0, 2], severities {1, 2} for type 0 and {3} for type 2,
                    // no application filter, gives (TYPE=0 AND SEVERITYID IN (1,2)) OR (TYPE=2 AND
                    // SEVERITYID IN (3)).
                    for(int i =0;i<patchTypeSize;i++)
                    {
                        Criteria itrCrit = null;//Per Iteration criteria
                        int updateType = patchType[i];
                        Criteria criteria1 = new Criteria(Column.getColumn("PMPatchType", "TYPE"), updateType, QueryConstants.EQUAL);
                        // Type 0 always adds a severity IN condition from the task's severity list
                        // for that type.
                        if(updateType == 0)
                        {
                            Integer[] securitySeverities = patchutil.getSeverityList(taskId, updateType);
                            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "Security Severities for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(securitySeverities)));
                            Criteria criteria2 = new Criteria(Column.getColumn("Patch", "SEVERITYID"), securitySeverities, QueryConstants.IN);
                            itrCrit = criteria1.and(criteria2);

                            //Check if APD is part of this task
                            int filterType = patchConfigUtil.getAPDAppTypeFilter(taskId, 0);
                            // A filter type of 0 means no application filter; 1 keeps only the
                            // listed applications (IN) and any other non-zero value excludes them
                            // (NOT_IN).
                            if(filterType!=0)
                            {
                                Integer[] msApps = patchConfigUtil.getApplicationsForTask(taskId, 0);
                                if(msApps!=null)
                                {
                                	Criteria appCriteria = null;
                                	if(filterType ==1)
                                	{
                                		appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), msApps, QueryConstants.IN);
                                		SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "OS Applications included for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(msApps)));
                                		
                                	}
                                	else
                                	{
                                		appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), msApps, QueryConstants.NOT_IN);
                                		SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "OS Applications excluded for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(msApps)));
                                	}
                                    // The application condition is ANDed into this type's term
                                    // only, but the join and AFFECTEDSTATUS condition added later
                                    // apply to the whole query.
                                    itrCrit = itrCrit.and(appCriteria);
                                    isAppTableJoinReq=true;
                                }
                            }
                        }
                        else if(updateType == 1 || updateType == 3 )
                        {
                            // For types 1 and 3 a null severity list means the type alone is
                            // matched, with no severity restriction.
                            Integer[] nonSecSeverities = patchutil.getSeverityList(taskId, updateType);
                            if(nonSecSeverities!=null)
                            {
                                SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "non Party Severities for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(nonSecSeverities)));
                                Criteria criteria2 = new Criteria(Column.getColumn("Patch", "SEVERITYID"), nonSecSeverities, QueryConstants.IN);
                                itrCrit = criteria1.and(criteria2);
                            }
                            else
                            {
                                itrCrit = criteria1;
                            }

                            //Check if APD is part of this task
                            int filterType = patchConfigUtil.getAPDAppTypeFilter(taskId, 0);
                            if(filterType!=0)
                            {
                                Integer[] NonSecApps = patchConfigUtil.getApplicationsForTask(taskId, 0);
                                if(NonSecApps!=null)
                                {
                                    Criteria appCriteria = null;
                                    if(filterType ==1)
                                    {
                                            appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), NonSecApps, QueryConstants.IN);
                                            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "Non Security Applications included for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(NonSecApps)));

                                    }
                                    else
                                    {
                                            appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), NonSecApps, QueryConstants.NOT_IN);
                                            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "Non Security Applications excluded for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(NonSecApps)));
                                    }
                                    itrCrit = itrCrit.and(appCriteria);
                                    isAppTableJoinReq=true;
                                }
                            }
                        }
                        else if(updateType == 2)
                        {
                            // Type 2 reads both its severities and its application filter with
                            // application type 1, separate from the other update types.
                            Integer[] tpSeverities = patchutil.getSeverityList(taskId, updateType);
                            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "Third Party Severities for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(tpSeverities)));
                            Criteria criteria2 = new Criteria(Column.getColumn("Patch", "SEVERITYID"), tpSeverities, QueryConstants.IN);
                            itrCrit = criteria1.and(criteria2);

                            //Check if APD is part of this task
                            int filterType = patchConfigUtil.getAPDAppTypeFilter(taskId, 1);
                            if(filterType!=0)
                            {
                                Integer[] tpApps = patchConfigUtil.getApplicationsForTask(taskId, 1);
                                if(tpApps!=null)
                                {
                                    Criteria appCriteria = null;
                                    if(filterType ==1)
                                    {
                                            appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), tpApps, QueryConstants.IN);
                                            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "TP Applications included for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(tpApps)));

                                    }
                                    else
                                    {
                                            appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), tpApps, QueryConstants.NOT_IN);
                                            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, "getAffectedPatchList", "TP Applications excluded for task : "+taskId+" is ::"+new ArrayList(Arrays.asList(tpApps)));
                                    }
                                    itrCrit = itrCrit.and(appCriteria);
                                    isAppTableJoinReq=true;
                                }
                            }
                        }
                        else
                        {
                            // Any other update type matches on TYPE alone, plus the
                            // application-type-0 filter when one is configured.
                            itrCrit = criteria1 ;
                            //Check if APD is part of this task
                            int filterType = patchConfigUtil.getAPDAppTypeFilter(taskId, 0);
                            if(filterType!=0)
                            {
                                Integer[] msApps = patchConfigUtil.getApplicationsForTask(taskId, 0);
                                if(msApps!=null)
                                {
                                    Criteria appCriteria = null;
                                    if(filterType ==1)
                                    {
                                            appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), msApps, QueryConstants.IN);
                                    }
                                    else
                                    {
                                            appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), msApps, QueryConstants.NOT_IN);
                                    }
                                    itrCrit = itrCrit.and(appCriteria);
                                    isAppTableJoinReq=true;
                                }
                            }
                        }

                        // The first term starts the group and later terms are ORed onto it, so a
                        // patch qualifies by matching any one configured type.
                        if(sevAndUpdateCrit==null)
                        {
                            sevAndUpdateCrit=itrCrit;
                        }
                        else
                        {
                            sevAndUpdateCrit = sevAndUpdateCrit.or(itrCrit);
                        }
                    }
                    // The OR group is ANDed with the base conditions; an empty patchType array
                    // would leave it null here.
                    patchCrit = patchCrit.and(sevAndUpdateCrit);
                }
                else{
                    // When the task lists no update types, only patches of TYPE 4 are accepted.
                    Criteria criteria3 = new Criteria( Column.getColumn("PMPatchType", "TYPE"), 4,QueryConstants.EQUAL);
    				patchCrit = patchCrit.and(criteria3);
                }
            }
        }
		
		// The join is needed because the application conditions reference PatchApplicableDetails
		// columns; AFFECTEDSTATUS 1 limits those rows to affected ones.
		if(isAppTableJoinReq)
		{
			Join appJoin = new Join("Patch","PatchApplicableDetails", new String[]{"PATCHID"},new String[]{"PATCHID"}, Join.INNER_JOIN);
			patchSelectQuery.addJoin(appJoin);
			Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails","AFFECTEDSTATUS") ,1 , QueryConstants.EQUAL);
			patchCrit = patchCrit.and(affCrit);
		}
		patchSelectQuery.setCriteria(patchCrit);
		DataObject patchDO = ApiFactory.getEPMPersistence().get(patchSelectQuery);
		// The joined query can yield a patch once per applicable product, so the ids are
		// de-duplicated while keeping their first-seen order.
		Iterator iterator = patchDO.getRows("Patch");
		List patchList = new ArrayList();
		while(iterator.hasNext())
		{
			Row missingRow = (Row) iterator.next();
			Long patches = (Long) missingRow.get("PATCHID");
			if(!patchList.contains(patches))
			{
				patchList.add(patches);
			}
		}
		return patchList;
	}
	
	/**
	 * Returns SERVICEPACKID and SHORTNAME for the given service-pack ids, or null if the query
	 * fails.
	 */
	public DataObject getServicePackDO(Object[] spIds)
	{
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MSServicePack"));
			Column spIdCol = Column.getColumn("MSServicePack" ,"SERVICEPACKID");
			Column spShortName = Column.getColumn("MSServicePack" ,"SHORTNAME");
			selectQuery.addSelectColumn(spIdCol);
			selectQuery.addSelectColumn(spShortName);
			Criteria crit = new Criteria(spIdCol,spIds,QueryConstants.IN);
			selectQuery.setCriteria(crit);
			DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
			return dobj;
		}
		catch(Exception ex)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, "getServicePackDO", "Exception : " + ex);
			return null;
		}
	}
	

	/**
	 * Returns products of one application type among the given ids that have no PMWinOS row and
	 * are not hidden, with their details and vendor, sorted by product NAME with the ascending
	 * flag true.
	 */
	public DataObject getProductDOForAppType(int appType,Object[] productIds) throws Exception
	{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Product"));

		Join join2 = new Join("Product","ProductDetails", new String[]{"PRODUCTID"} ,new String[] {"PRODUCTID"}, Join.INNER_JOIN);
		// PMWinOS is left-joined so products without an entry survive; the PMWinOS.PRODUCTID-null
		// condition below then keeps only those products.
		Join join3 = new Join("Product","PMWinOS", new String[]{"PRODUCTID"} ,new String[] {"PRODUCTID"}, Join.LEFT_JOIN);
		Join join4 = new Join("ProductDetails","Vendor", new String[]{"VENDORID"} ,new String[] {"VENDORID"}, Join.INNER_JOIN);
		selectQuery.addJoin(join2);
		selectQuery.addJoin(join3);
		selectQuery.addJoin(join4);
		Criteria crit = new Criteria(Column.getColumn("ProductDetails", "TYPE"),appType,QueryConstants.EQUAL);
		crit	=	crit.and(Column.getColumn("Product", "PRODUCTID"),productIds,QueryConstants.IN);
		crit = crit.and(Column.getColumn("PMWinOS", "PRODUCTID"),null,QueryConstants.EQUAL);
		// The hidden-product criteria come from getHiddenCriteria, which always yields a usable
		// condition when the cache lookup succeeds, even with no hidden products.
		crit = crit.and(EPMDataProvider.getInstance().getHiddenCriteria());
		selectQuery.setCriteria(crit);
		
		Column proColumns = Column.getColumn("Product", "*");
		Column pdColumns = Column.getColumn("ProductDetails", "*");
		Column venColumns = Column.getColumn("Vendor", "*");
		
		selectQuery.addSelectColumn(proColumns);
		selectQuery.addSelectColumn(pdColumns);
		selectQuery.addSelectColumn(venColumns);
		selectQuery.addSortColumn(new SortColumn("Product","NAME",true));
		
		DataObject productDO = ApiFactory.getEPMPersistence().get(selectQuery);
		return productDO;
	}
	
	/**
	 * Returns distinct patch location, type, bulletin, severity and install-rule data for the
	 * affected patches of one product, optionally limited to one service pack and to
	 * non-superseded patches. Patch status must be in the supported list. Exceptions are logged
	 * and null is returned.
	 */
	public DataObject getPatchDetailedDO(Integer productId,Integer spId,boolean discardSupercededPatches)
	{
		SelectQuery selectQuery = null;
		Criteria crt= null;
		selectQuery = new SelectQueryImpl(Table.getTable("Product"));
		Join join1 =  new Join("Product","MSProduct",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
		Join join4 =  new Join("MSProduct","PatchApplicableDetails",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
		Join join5 =  new Join("PatchApplicableDetails","MSPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		// The inner join to MSServicePack keeps only applicable-detail rows that carry a service
		// pack.
		Join join6 =  new Join("PatchApplicableDetails","MSServicePack",new String[]{"SERVICEPACKID"},new String[]{"SERVICEPACKID"},Join.INNER_JOIN);
		selectQuery.addJoin(join1);
		selectQuery.addJoin(join4);
		selectQuery.addJoin(join5);
		selectQuery.addJoin(join6);
		
		crt = new Criteria( Column.getColumn("Product", "PRODUCTID"),productId,QueryConstants.EQUAL );
		if(spId!=null)
		{
			Criteria crt2 =  new Criteria(Column.getColumn("MSServicePack","SERVICEPACKID"),spId,QueryConstants.EQUAL);
			crt=crt.and(crt2);
		}
	
		Join join11=  new Join("MSPatch","Patch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.LEFT_JOIN);
		// The PMPatchLocation join is expressed as a criteria equating the two PATCHID columns,
		// which matches the same rows as a column-pair join.
		Criteria patchidCrit = new Criteria(Column.getColumn("Patch","PATCHID"),Column.getColumn("PMPatchLocation","PATCHID"), QueryConstants.EQUAL);
		Join join13=  new Join("Patch","PMPatchLocation",patchidCrit,Join.INNER_JOIN);
		Join join14 = new Join("Patch","PMPatchType",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		Join join15 = new Join("Patch","PatchInstallRule",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.LEFT_JOIN);
		
		Column col25 = Column.getColumn("PMPatchLocation", "PATCHID");
		Column col26 = Column.getColumn("PMPatchLocation", "LANGUAGEID");
		Column pmLocationIdCol = Column.getColumn("PMPatchLocation", "PMLOCATIONID");
		Column col27 = Column.getColumn("PMPatchType", "PATCHID"); 
		Column col28 = Column.getColumn("PMPatchType", "TYPE"); 
		selectQuery.addSelectColumn(col25);
		selectQuery.addSelectColumn(col26);
		selectQuery.addSelectColumn(pmLocationIdCol);
		selectQuery.addSelectColumn(col27);
		selectQuery.addSelectColumn(col28);
		selectQuery.addJoin(join11);
		selectQuery.addJoin(join13);
		selectQuery.addJoin(join14);
		selectQuery.addJoin(join15);
		
		Column col21 = Column.getColumn("Patch", "PATCHID"); 
		Column col22 = Column.getColumn("Patch", "BULLETINID"); 
		Column col23 = Column.getColumn("PatchInstallRule", "*"); 
		Column col24 = Column.getColumn("Patch", "SEVERITYID"); 
		selectQuery.addSelectColumn(col21);
		selectQuery.addSelectColumn(col22);
		selectQuery.addSelectColumn(col23);
		selectQuery.addSelectColumn(col24);
	
		
		// Superseded patches are excluded only on request; otherwise both current and superseded
		// patches are returned.
		if(discardSupercededPatches)
		{
			Criteria nonSpcd = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"),0,QueryConstants.EQUAL);
			crt= crt.and(nonSpcd);
		}
		Criteria supportedCrit = new Criteria(Column.getColumn("PMPatchType","STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN);
		crt= crt.and(supportedCrit);
		Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails","AFFECTEDSTATUS") ,1 , QueryConstants.EQUAL);
		crt = crt.and(affCrit);
		selectQuery.setCriteria(crt);
		// Distinct collapses rows repeated by the several joins into one per unique set of
		// selected values.
		selectQuery.setDistinct(true);
		try
		{
			DataObject patchDO = ApiFactory.getEPMPersistence().get(selectQuery);
			return patchDO;
		}
		catch(Exception ex)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, "getPatchDetailedDO", "Exception : " + ex);
			return null;
		}
	}
	

	
	/**
	 * Loads every OSLanguage column and row; returns null if the query fails.
	 */
	public DataObject getOSLanguagesDO()
	{
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OSLanguage"));
			Column langColumns = Column.getColumn("OSLanguage", "*");
			selectQuery.addSelectColumn(langColumns);
			DataObject langDO = ApiFactory.getEPMPersistence().get(selectQuery);
			return langDO;
		}
		catch(Exception ex)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, "getOSLanguagesDO", "Exception : " + ex);
			return null;
		}
	}
	
	/**
	 * Filters the full OSLanguage set in memory instead of querying again. LANGUAGEID 0 is always
	 * left out, and when langIds is given only those ids are kept. Each entry holds languageId and
	 * the raw I18N value as languageName, not resolved text. Any exception, including a null
	 * DataObject from getOSLanguagesDO, yields the list built so far.
	 */
	public List getOSLanguagesList(Object[] langIds)
	{
		List langList = new ArrayList();
		Criteria cri= new Criteria(Column.getColumn("OSLanguage","LANGUAGEID"),0,QueryConstants.NOT_EQUAL);
		try
		{
			if(langIds!=null)
			{
				cri=cri.and(new Criteria(Column.getColumn("OSLanguage","LANGUAGEID"),langIds,QueryConstants.IN));
			}
			DataObject langDO = getOSLanguagesDO();
			Iterator it = langDO.getRows("OSLanguage",cri);
			while(it.hasNext())
			{
				Row langRow = (Row)it.next();
				Integer langId = (Integer)langRow.get("LANGUAGEID");
				String langName = (String)langRow.get("I18N");
				Hashtable details = new Hashtable();
				details.put("languageId",langId);
				details.put("languageName",langName);
				langList.add(details);
			}
		}
		catch(Exception ex)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, "getOSLanguagesList", "Exception : " + ex);
		}
		return langList;
	}
	
	/**
	 * Restricts MSPMFileChange to one patch and delegates to the private overload, which loads
	 * every matching record.
	 */
	public TableNavigatorModel getPMFileChangesDO(Long patchId) throws SyMException
	{
		Criteria crt = new Criteria(Column.getColumn("MSPMFileChange", "PATCHID"),patchId, QueryConstants.EQUAL);
		return getPMFileChangesDO(crt);
	}

	/**
	 * Builds the model from the provider's file-change query and shows records 1 through the
	 * total, so callers receive all rows at once.
	 */
	private TableNavigatorModel getPMFileChangesDO(Criteria crit) throws SyMException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPMFileChangesSQ(crit);
		TableNavigatorModel fileChanges = ApiFactory.getEPMTableNavigatorModel(selectQuery);
		fileChanges.showRange(1L, fileChanges.getTotalRecordsCount());
		return fileChanges;
	}
	
	
	/**
	 * Same full-load pattern over PatchDetectionCheck rows of one patch.
	 */
	public TableNavigatorModel getPatchDetectionDO(Long patchId) throws SyMException
	{
		Criteria crt = new Criteria(Column.getColumn("PatchDetectionCheck", "PATCHID"),patchId, QueryConstants.EQUAL);
		return getPatchDetectionDO(crt);
	}

	private TableNavigatorModel getPatchDetectionDO(Criteria crit) throws SyMException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPatchDetectionCheckSQ(crit);
		TableNavigatorModel patchDetections = ApiFactory.getEPMTableNavigatorModel(selectQuery);
		patchDetections.showRange(1L, patchDetections.getTotalRecordsCount());
		return patchDetections;
	}
	
	
	/**
	 * Same full-load pattern over PatchDependencyCheck rows of one patch.
	 */
	public TableNavigatorModel getPatchDependencyDO(Long patchId) throws SyMException
	{
		Criteria crt = new Criteria(Column.getColumn("PatchDependencyCheck", "PATCHID"),patchId, QueryConstants.EQUAL);
		return getPatchDependencyDO(crt);
	}

	private TableNavigatorModel getPatchDependencyDO(Criteria crit) throws SyMException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPatchDependencyCheckSQ(crit);
		TableNavigatorModel patchDetections = ApiFactory.getEPMTableNavigatorModel(selectQuery);
		patchDetections.showRange(1L, patchDetections.getTotalRecordsCount());
		return patchDetections;
	}
	
	/**
	 * Same full-load pattern over MSPMRegChange rows of one patch.
	 */
	public TableNavigatorModel getPMRegChangesDO(Long patchId) throws SyMException
	{
		Criteria crt = new Criteria(Column.getColumn("MSPMRegChange", "PATCHID"),patchId, QueryConstants.EQUAL);
		return getPMRegChangesDO(crt);
	}

	private TableNavigatorModel getPMRegChangesDO(Criteria crit) throws SyMException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getPMRegChangesSQ(crit);
		TableNavigatorModel regChanges = ApiFactory.getEPMTableNavigatorModel(selectQuery);
		regChanges.showRange(1L, regChanges.getTotalRecordsCount());
		return regChanges;
	}

	/**
	 * Same full-load pattern over MSFileChg rows of one patch.
	 */
	public TableNavigatorModel getFileChangesDO(Long patchId) throws SyMException
	{
		Criteria crt = new Criteria(Column.getColumn("MSFileChg", "PATCHID"),patchId, QueryConstants.EQUAL);
		return getFileChangesDO(crt);
	}

	private TableNavigatorModel getFileChangesDO(Criteria crit) throws SyMException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getFileChangesSQ(crit);
		TableNavigatorModel fileChanges = ApiFactory.getEPMTableNavigatorModel(selectQuery);
		fileChanges.showRange(1L, fileChanges.getTotalRecordsCount());
		return fileChanges;
	}

	/**
	 * Same full-load pattern over MSRegChg rows of one patch.
	 */
	public TableNavigatorModel getRegChangesDO(Long patchId) throws SyMException
	{
		Criteria crt = new Criteria(Column.getColumn("MSRegChg", "PATCHID"),patchId, QueryConstants.EQUAL);
		return getRegChangesDO(crt);
	}

	private TableNavigatorModel getRegChangesDO(Criteria crit) throws SyMException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getRegChangesSQ(crit);
		TableNavigatorModel regChanges = ApiFactory.getEPMTableNavigatorModel(selectQuery);
		regChanges.showRange(1L, regChanges.getTotalRecordsCount());
		return regChanges;
	}
	
	/**
	 * Returns DataObject consisting of table "Patch" with one row per patchid.
	 * @param patchIds - List of patches for which row has to be retrieved.
	 * @return Data Object with patch table rows retrieved.
	 */
	public DataObject getPatchesInfo(Object[] patchIds){
		String sourceMethod = "getPatchesInfoForResource";
		DataObject patchInfoDO = null;
		try{
                        // Every join is an inner join, so a patch is returned only when it has
                        // bulletin, details, type, location and severity rows; superseded patches
                        // and unsupported statuses are excluded. Rows are sorted by PATCHID with
                        // the ascending flag false, and null is returned if the query fails.
                        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
                        Join join2 = new Join("Patch", "PMBulletin", new String[]{"BULLETINID"}, new String[]{"BULLETINID"}, Join.INNER_JOIN);
                        Join join3 = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                        Join join4 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                        selectQuery.addJoin(join2);
                        selectQuery.addJoin(join3);
                        selectQuery.addJoin(join4);
                        
                        Join join5 = new Join("Patch", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                        selectQuery.addJoin(join5);
                        Join join6 = new Join("Patch", "PMSeverity", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN);
                        selectQuery.addJoin(join6);
			
			selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
			selectQuery.addSelectColumn(Column.getColumn("Patch", "BULLETINID"));
			selectQuery.addSelectColumn(Column.getColumn("PMBulletin", "BULLETINID"));
                        selectQuery.addSelectColumn(Column.getColumn("PatchDetails", "PATCHID"));
			selectQuery.addSelectColumn(Column.getColumn("PatchDetails", "DESCRIPTION"));
                        selectQuery.addSelectColumn(Column.getColumn("PMSeverity", "I18N"));
                        selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID"));
			selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "TYPE"));
			
			Criteria criteria = new Criteria(Column.getColumn("Patch", "PATCHID"), patchIds, QueryConstants.IN);
			Criteria patchCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
			Criteria supportedCrit = new Criteria(Column.getColumn("PMPatchType","STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN);
			selectQuery.setCriteria(criteria.and(patchCrit).and(supportedCrit));
			selectQuery.setDistinct(true);
			SortColumn col1 = new SortColumn("Patch", "PATCHID", false);
			List sortList = new ArrayList();
			sortList.add(col1);
			selectQuery.addSortColumns(sortList);
			
			patchInfoDO = ApiFactory.getEPMPersistence().get(selectQuery);
		}
		catch(Exception ex){
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "SQLException while getting patch Info!!");
		}
		return patchInfoDO;
	}
	
    /**
     * Maps every Patch PATCHID to its PATCHNAME across the whole table; a DataAccessException is
     * logged and leaves the map empty or partial.
     */
    public HashMap getPatchNameIDMap()
    {
        String sourceMethod = "getPatchNameIDMap";
        HashMap nameIDMap = new HashMap();
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
            selectQuery.addSelectColumn(Column.getColumn("Patch","PATCHID"));
            selectQuery.addSelectColumn(Column.getColumn("Patch","PATCHNAME"));
            DataObject patchDO = ApiFactory.getEPMPersistence().get(selectQuery);
            if(!patchDO.isEmpty())
            {
                Iterator it = patchDO.getRows("Patch");
                while(it.hasNext())
                {
                    Row patchRow = (Row)it.next();
                    Long patchId = (Long)patchRow.get("PATCHID");
                    String patchName = (String)patchRow.get("PATCHNAME");
                    nameIDMap.put(patchId, patchName);
                }
            }
        }catch(DataAccessException ex)
        {
            SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+ex);
        }
        
        return nameIDMap;
    }
    
    
    /**
     * Reads the HiddenProducts PRODUCT_ID values through SyMUtil.getPersistence; the other
     * hidden-product checks in this class use the list cached by EPMCacheUtil instead.
     */
    public ArrayList getHiddenProductList(){
		
		ArrayList<Integer> productidList = new ArrayList<Integer>();
		String sourceMethod = "getHiddenProductIdList";
		try{
			String hiddenProductsTable = "HiddenProducts";
			String hiddenPrColName = "PRODUCT_ID";
			SelectQuery selectQueryforDummy = new SelectQueryImpl(Table.getTable(hiddenProductsTable));
			selectQueryforDummy.addSelectColumn(Column.getColumn(hiddenProductsTable,hiddenPrColName ));
			DataObject dummyDataObject = SyMUtil.getPersistence().get(selectQueryforDummy);
			if(!dummyDataObject.isEmpty()){
				Iterator dummyIterator = dummyDataObject.getRows(hiddenProductsTable);
				while(dummyIterator.hasNext()){
					Row row = (Row)dummyIterator.next();
					Integer product_id = (Integer)row.get("PRODUCT_ID");
					productidList.add(product_id);
				}
			}
		}
		catch(DataAccessException ex){
			ex.printStackTrace();
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+ex);
		}
		
		return productidList;
	}

	/**
	 * Turns the cached hidden-product ids into a PRODUCTID NOT_IN condition. With no hidden
	 * products it returns a PRODUCTID-not-null condition, so callers can always AND the result
	 * without a special case. It returns null only when reading the cache fails.
	 */
	public Criteria getHiddenCriteria()
	{
		Criteria hideCriteria = null;
		String sourceMethod = "getHiddenCriteria";
		try{
			ArrayList productidList = EPMCacheUtil.getInstance().getHiddenProductsList();
			if(!productidList.isEmpty()) {
				Object[] arr =productidList.toArray(); 
				hideCriteria = new Criteria(Column.getColumn("Product","PRODUCTID") ,arr ,QueryConstants.NOT_IN);
			}
			else{
				hideCriteria = new  Criteria(Column.getColumn("Product","PRODUCTID") ,null ,QueryConstants.NOT_EQUAL);
			
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+ex);
		}
		return hideCriteria;
	}
    
    /**
     * Like the no-argument getPatchNameIDMap but limited to the given ids; null ids give a
     * PATCHID-null condition, so the map comes back empty rather than covering every patch.
     */
    public HashMap getPatchNameIDMap(Object[] patchIds)
    {
        String sourceMethod = "getPatchNameIDMap";
        HashMap nameIDMap = new HashMap();
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
            selectQuery.addSelectColumn(Column.getColumn("Patch","PATCHID"));
            selectQuery.addSelectColumn(Column.getColumn("Patch","PATCHNAME"));
            Criteria cri = null;
            if(patchIds!= null)
            {
                cri = new Criteria(Column.getColumn("Patch", "PATCHID"),patchIds, QueryConstants.IN);   
            }
            else
            {
                cri = new Criteria(Column.getColumn("Patch", "PATCHID"),null, QueryConstants.EQUAL); 
            }
            selectQuery.setCriteria(cri);
            DataObject patchDO = ApiFactory.getEPMPersistence().get(selectQuery);
            if(!patchDO.isEmpty())
            {
                Iterator it = patchDO.getRows("Patch");
                while(it.hasNext())
                {
                    Row patchRow = (Row)it.next();
                    Long patchId = (Long)patchRow.get("PATCHID");
                    String patchName = (String)patchRow.get("PATCHNAME");
                    nameIDMap.put(patchId, patchName);
                }
            }
        }catch(DataAccessException ex)
        {
            SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+ex);
        }
        
        return nameIDMap;
    }
    
    /**
     * Returns the ids, among patchIds, whose PMPatchType TYPE is 4. It returns null, not an empty
     * array, when nothing matches, when patchIds is null (the PATCHID-null condition) or when the
     * query fails.
     */
    public Long[] getPatchIdsForType(Long[] patchIds)
    {
        String sourceMethod = "getPatchIdsForType";
        Long[] patchIdType = null;
        try
        {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("PMPatchType"));
            
            sq.addSelectColumn(Column.getColumn("PMPatchType","PATCHID"));
            
            Criteria typeCrit = new Criteria(Column.getColumn("PMPatchType", "TYPE"),4, QueryConstants.EQUAL);
            Criteria patchIdCrit = null;
            if(patchIds!= null)
            {
                patchIdCrit = new Criteria(Column.getColumn("PMPatchType", "PATCHID"),patchIds, QueryConstants.IN);   
            }
            else
            {
                patchIdCrit = new Criteria(Column.getColumn("PMPatchType", "PATCHID"),null, QueryConstants.EQUAL); 
            }
            Criteria criteria = typeCrit.and(patchIdCrit);
            
            sq.setCriteria(criteria);
            
            DataObject pmPatchTypeDO = ApiFactory.getEPMPersistence().get(sq);
            if(!pmPatchTypeDO.isEmpty())
            {
                int i =0;
                Iterator itr = pmPatchTypeDO.getRows("PMPatchType");
                // The array is sized from the PMPatchType row count so each row gets one slot in
                // iteration order.
                patchIdType = new Long[pmPatchTypeDO.size("PMPatchType")];
                while(itr.hasNext())
                {
                    Row row = (Row)itr.next();
                    patchIdType[i] = (Long)row.get("PATCHID");
                    i++;
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+ex);
        }
        return patchIdType;
    }
    
    /**
     * Runs the provider's family-decline query with the decline criteria built from families,
     * declined patches and an optional patch name; no affected criteria are added here.
     */
    public DataObject getDeclineFamilyPatchesDO(Integer[] famList,Long[] decPatches, String patchName) throws DataAccessException
	{
        SelectQuery selectQuery = EPMQueryProvider.getInstance().getQueryForDeclineFamilyPatches();
        Criteria declineCrit = EPMCriteriaProvider.getInstance().getDeclinePatchesForFamilyList(famList,decPatches, patchName);
		selectQuery.setCriteria(declineCrit);
		DataObject patchDO = ApiFactory.getEPMPersistence().get(selectQuery);
		return patchDO;
	}
    
    
    /**
     * Runs the provider's product-decline query with the shared affected criteria ANDed to the
     * decline criteria for the given products, declined patches and optional name.
     */
    public DataObject getDeclinePatchesDO(Integer[] appList,Long[] decPatches, String patchName) throws DataAccessException
	{
        SelectQuery selectQuery = EPMQueryProvider.getInstance().getQueryForDeclinePatches();
        Criteria affectedCrit = EPMCriteriaProvider.getInstance().getAffectedCriteria();
        Criteria declineCrit = EPMCriteriaProvider.getInstance().getDeclinePatchesForProductList(appList,decPatches, patchName);
		selectQuery.setCriteria(affectedCrit.and(declineCrit));
		DataObject patchDO = ApiFactory.getEPMPersistence().get(selectQuery);
		return patchDO;
	}
    
    
    /**
     * Reuses the product-decline base query, joins Patch to Family on FAMILYID and keeps affected
     * rows whose family is declined and whose patch is in newPatchList; the list must be non-null.
     */
    public DataObject getLatestPatchDOForDeclinedFamily(Integer[] declinedFamily,ArrayList newPatchList) throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getQueryForDeclinePatches();
		Criteria affectedCrit = EPMCriteriaProvider.getInstance().getAffectedCriteria();
		Criteria famCri = new Criteria(Column.getColumn("Family","FAMILYID"), declinedFamily , QueryConstants.IN);
        Criteria patchCri = new Criteria(Column.getColumn("Patch","PATCHID"), newPatchList.toArray() , QueryConstants.IN);
        Join famToPdJoin = new Join("Patch","Family", new String[] { "FAMILYID" },new String[] { "FAMILYID" }, Join.INNER_JOIN);
		selectQuery.addJoin(famToPdJoin);
		selectQuery.setCriteria(affectedCrit.and(famCri).and(patchCri));
		DataObject patchDO = ApiFactory.getEPMPersistence().get(selectQuery);
		return patchDO;
	}
    
    /**
     * Keeps affected applicable-detail rows whose product is declined and whose patch is in
     * newPatchList; no extra join is needed because both conditions sit on PatchApplicableDetails.
     */
    public DataObject getLatestPatchDOForDeclinedApp(Integer[] declinedApp,ArrayList newPatchList) throws DataAccessException
	{
		SelectQuery selectQuery = EPMQueryProvider.getInstance().getQueryForDeclinePatches();
		Criteria affectedCrit = EPMCriteriaProvider.getInstance().getAffectedCriteria();
		Criteria decAppcri = new Criteria(Column.getColumn("PatchApplicableDetails","PRODUCTID"), declinedApp , QueryConstants.IN);
        Criteria patchCri = new Criteria(Column.getColumn("PatchApplicableDetails","PATCHID"), newPatchList.toArray() , QueryConstants.IN);
		selectQuery.setCriteria(affectedCrit.and(decAppcri).and(patchCri));
		DataObject patchDO = ApiFactory.getEPMPersistence().get(selectQuery);
		return patchDO;
	}
    
    /**
     * Returns NAME and PRODUCTID of supported products, sorted by name with the ascending flag
     * true, narrowed by the resource's product ids and an optional platform, and passed through
     * the patch-DB product criteria. resProdIds must be non-null.
     */
    public DataObject getInstalledProductList(ArrayList resProdIds, Integer platFormId) throws DataAccessException
	  {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Product"));
        Criteria platFormCrit = null;
        Join proToPdJoin = new Join("Product", "ProductDetails", new String[] { "PRODUCTID" },new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        selectQuery.addJoin(proToPdJoin);
        if (platFormId != null)
        {
          platFormCrit = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), platFormId, QueryConstants.EQUAL);
        }
      
        Join supJoin = new Join("Product", "DCSupportedApplications", new String[] {"PRODUCTID" }, new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        selectQuery.addJoin(supJoin);
        Column col2 = Column.getColumn("Product", "NAME");
        Column col3 = Column.getColumn("Product", "PRODUCTID");
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSortColumn(new SortColumn(col2, true));
        
        Criteria resProdsCrit = null;
        // The platform condition is attached only inside this branch, so with an empty resProdIds
        // neither it nor the id condition is built and setPatchDBCriteriaForProduct receives null.
        if (!resProdIds.isEmpty())
        {
          resProdsCrit = new Criteria(col3, resProdIds.toArray(), QueryConstants.IN);
          if (platFormCrit != null) {
            resProdsCrit = resProdsCrit.and(platFormCrit);
          }
        }
        
        resProdsCrit = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForProduct(resProdsCrit);
        if (resProdsCrit != null)
        {
          selectQuery.setCriteria(resProdsCrit);
        }
        DataObject productList = ApiFactory.getEPMPersistence().get(selectQuery);
          return productList;
       }
    
    /**
     * Joins PMOfficeEditionType to MSSoftwareCheck on CHECKID and returns all columns of both;
     * although it declares Exception, failures are logged and null is returned.
     */
    public DataObject getOfficeSoftwareChecksDO() throws Exception
	{
		DataObject dobj=null;
		SelectQuery selectQuery=null;
		try{
			selectQuery = new SelectQueryImpl(Table.getTable("PMOfficeEditionType"));
			Join checkJoin = new Join("PMOfficeEditionType","MSSoftwareCheck", new String[]{"CHECKID"} ,new String[] {"CHECKID"}, Join.INNER_JOIN);
			selectQuery.addJoin(checkJoin);
			selectQuery.addSelectColumn(Column.getColumn("PMOfficeEditionType", "*"));
			selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "*"));
			dobj = ApiFactory.getEPMPersistence().get(selectQuery);
		
		}
		catch(Exception ex)
		{
			SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, "getOfficeSoftwareChecksDO", "Exception : " + ex);
		}
		
		return dobj;
	}
    
    /**
     * Loads the whole PMOfficeEditionType table with a null criteria.
     */
    public DataObject getOfficeEditionTypeDO() throws DataAccessException
	{
		DataObject dobj = ApiFactory.getEPMPersistence().get("PMOfficeEditionType", (Criteria)null);
		return dobj;
	}
    
    /**
     * Builds a navigator model for the patch search, ordered by PATCHID with the ascending flag
     * true; unlike the detail models above it does not call showRange, so the caller decides which
     * records to load.
     */
    public TableNavigatorModel getPatchSearchTNModel(String search) throws SyMException 
    {
    	Criteria crit = EPMCriteriaProvider.getInstance().getPatchSearchCriteria(search);
    	SelectQuery sq = EPMQueryProvider.getInstance().getPatchSearchQuery(crit);
    	SortColumn sortCol = new SortColumn(Column.getColumn("Patch","PATCHID"),true);
    	sq.addSortColumn(sortCol);
		TableNavigatorModel tableModel = ApiFactory.getEPMTableNavigatorModel(sq);
		return tableModel;
	}
    
    /**
     * Selects product rows with their version, data and details, joining the first two on
     * PRODUCTID to PRODUCT_ID. ProductToFlavor is left-joined but none of its columns are
     * selected, so it can only serve conditions in the caller's criteria; a null criteria leaves
     * the query unfiltered.
     */
    public DataObject getProductXMLDO(Criteria criteria) throws DataAccessException {
    	SelectQuery query = new SelectQueryImpl(new Table("Product"));
    	query.addJoin(new Join("Product","PMProductVersion",new String [] {"PRODUCTID"},new String [] {"PRODUCT_ID"},Join.INNER_JOIN));
    	query.addJoin(new Join("Product","PMProductData",new String [] {"PRODUCTID"},new String [] {"PRODUCT_ID"},Join.INNER_JOIN));
    	query.addJoin(new Join("Product","ProductDetails",new String [] {"PRODUCTID"},new String [] {"PRODUCTID"},Join.INNER_JOIN));
    	query.addJoin(new Join("Product","ProductToFlavor",new String [] {"PRODUCTID"},new String [] {"PRODUCTID"},Join.LEFT_JOIN));
		query.addSelectColumn(new Column("Product","*"));
		query.addSelectColumn(new Column("PMProductVersion","*"));
		query.addSelectColumn(new Column("PMProductData","*"));
		query.addSelectColumn(new Column("ProductDetails","*"));
		if(criteria!=null)
		query.setCriteria(criteria);
		DataObject resultDO = ApiFactory.getEPMPersistence().get(query);
		return resultDO;
    }
    
    /**
     * Returns DeletedPatchesFromStore rows matching the criteria, or every row when the criteria
     * is null.
     */
    public DataObject getDeletedPatchesDO(Criteria criteria) throws DataAccessException {
    	SelectQuery query = new SelectQueryImpl(new Table("DeletedPatchesFromStore"));
		query.addSelectColumn(new Column("DeletedPatchesFromStore","*"));
		if(criteria!=null)
		query.setCriteria(criteria);
		DataObject resultDO = ApiFactory.getEPMPersistence().get(query);
		return resultDO;
    }

	/**
	 * Collects the store locations, checksums and actions of a product's patches whose store
	 * status is 221, or 223 with RETRY_COUNT at least 3. It then merges in the dependency-file
	 * rows of those patches and finally rewrites BinaryChecksumValues rows as ChecksumValues rows.
	 */
	public DataObject getPatchXMLDO(Integer productID) throws DataAccessException, QueryConstructionException{
		SelectQuery selectqry = new SelectQueryImpl(new Table("AffectedProduct"));
		
		Join patchjoin = new Join("AffectedProduct","PatchStoreLocation",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		Criteria patchidcrit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), Column.getColumn("PMPatchLocation", "PATCHID"), QueryConstants.EQUAL);
		Criteria langidcrit = new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), Column.getColumn("PMPatchLocation", "LANGUAGEID"), QueryConstants.EQUAL);
		// The location join matches on both PATCHID and LANGUAGEID, so each store entry pairs only
		// with the location row of the same language.
		Join patchLocjoin = new Join("PatchStoreLocation","PMPatchLocation",patchidcrit.and(langidcrit),Join.INNER_JOIN);
		Join cstopatchjoin = new Join("PMPatchLocation","CSToPatch",new String[]{"PMLOCATIONID"},new String[]{"PMLOCATIONID"},Join.LEFT_JOIN);
		Join checkSumjoin = new Join("CSToPatch","BinaryChecksumValues",new String[]{"CHECKSUM_ID"},new String[]{"CHECKSUM_ID"},Join.LEFT_JOIN);
		Join depPatchJoin = new Join("PatchStoreLocation","PMPatchActions",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.LEFT_JOIN);
		Join depPatchActionJoin = new Join("PMPatchActions","Actions",new String[]{"ACTIONID"},new String[]{"ACTIONID"},Join.LEFT_JOIN);
		selectqry.addJoin(patchjoin);
		selectqry.addJoin(patchLocjoin);
		selectqry.addJoin(cstopatchjoin);
		selectqry.addJoin(checkSumjoin);
		selectqry.addJoin(depPatchJoin);
		selectqry.addJoin(depPatchActionJoin);
		Column storecol = new Column("PatchStoreLocation","*");
		Column checksumcol = new Column("BinaryChecksumValues","*");
		Column pmpatchActions = new Column("PMPatchActions","*");
		Column actions = new Column("Actions","*");
		selectqry.addSelectColumn(storecol);
		selectqry.addSelectColumn(checksumcol);
		selectqry.addSelectColumn(pmpatchActions);
		selectqry.addSelectColumn(actions);
		Integer downloadStatus = new Integer(221);
		Criteria criteria1 = new Criteria(new Column("AffectedProduct","PRODUCTID"), productID, QueryConstants.EQUAL);
		Criteria criteria2 = new Criteria(new Column("PatchStoreLocation","STATUS_ID"), downloadStatus, QueryConstants.EQUAL);
		Criteria criteria3 = new Criteria(new Column("PatchStoreLocation","STATUS_ID"), new Integer(223), QueryConstants.EQUAL);
		Criteria criteria4 = new Criteria(new Column("PatchStoreLocation","RETRY_COUNT"),new Integer(3), QueryConstants.GREATER_EQUAL);
		criteria3 = criteria3.and(criteria4);
		// Combined status rule: STATUS_ID = 221 OR (STATUS_ID = 223 AND RETRY_COUNT >= 3). A row
		// with 223 and 2 retries is left out; one with 223 and 3 retries is included.
		criteria2 = criteria2.or(criteria3);
		selectqry.setCriteria(criteria1.and(criteria2));
		DataObject patchDO = ApiFactory.getEPMPersistence().get(selectqry);
		RelationalAPI.getInstance().getSelectSQL(selectqry);
		ArrayList patchList = new ArrayList();
		if(!patchDO.isEmpty()){
			Iterator iter = patchDO.getRows("PatchStoreLocation");
			while(iter.hasNext()){
				Row row = (Row)iter.next();
				Long patchId = (Long)row.get("PATCHID");
				// A patch can appear in several store rows (one per language or action), so ids
				// are de-duplicated before the file lookup.
				if(!patchList.contains(patchId)){
					patchList.add(patchId);
				}
			}
		}
		// The file query runs only when patches were found, and its rows are merged into the same
		// DataObject that is returned.
		if(patchList!=null && patchList.size()>0){
			DataObject fileDO = getFileXMLDO(patchList);
			if(fileDO!=null && !fileDO.isEmpty()){
				patchDO.merge(fileDO);
			}
		}
		// Runs after the merge so checksum rows from both the patch and the file queries are
		// converted.
		patchDO = replaceBinaryCheckSumRow(patchDO);
		return patchDO;
	}
	
	/**
	 * Returns FileStoreLocation details and their checksums for the dependency files linked to the
	 * given patches through PatchToDepFiles; checksums are left-joined, so files without one are
	 * still returned.
	 */
	public DataObject getFileXMLDO(ArrayList patchList)  throws  DataAccessException
	{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
		Column criteriaColumn = new Column("PatchToDepFiles","PATCHID");
		
		Join fileDetailsJoin = new Join("PatchToDepFiles", "FileStoreLocation",new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, Join.INNER_JOIN);
		Join cstofileJoin = new Join("FileStoreLocation", "CSToFile",new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, Join.LEFT_JOIN);
		Join fileChecksumJoin = new Join("CSToFile", "BinaryChecksumValues",new String[] {"CHECKSUM_ID"}, new String[] {"CHECKSUM_ID"}, Join.LEFT_JOIN);
		selectQuery.addJoin(fileDetailsJoin);
		selectQuery.addJoin(cstofileJoin);
		selectQuery.addJoin(fileChecksumJoin);
		
		Column checksumcol = new Column("BinaryChecksumValues","*");
		
		
		ArrayList fileStoreLocColList = new ArrayList();
		fileStoreLocColList.add(Column.getColumn("FileStoreLocation", "FILE_ID"));
		fileStoreLocColList.add(Column.getColumn("FileStoreLocation", "WEBPATH"));
		fileStoreLocColList.add(Column.getColumn("FileStoreLocation", "STOREPATH"));
		fileStoreLocColList.add(Column.getColumn("FileStoreLocation", "FILE_SIZE"));
		fileStoreLocColList.add(Column.getColumn("FileStoreLocation", "STATUS_ID"));
		fileStoreLocColList.add(Column.getColumn("FileStoreLocation", "DOWNLOAD_TIME"));
		selectQuery.addSelectColumns(fileStoreLocColList);
		
		selectQuery.addSelectColumn(checksumcol);
		Criteria criteria = new Criteria(criteriaColumn, patchList.toArray(), QueryConstants.IN);
		selectQuery.setCriteria(criteria);
		DataObject fileDO = ApiFactory.getEPMPersistence().get(selectQuery);
		return fileDO;
	}
	
	/**
	 * Rewrites the DataObject in place: each BinaryChecksumValues row is copied into a new
	 * ChecksumValues row with the same five columns, then the originals are deleted by
	 * CHECKSUM_ID, and the same object is returned. A null or empty object, or one without that
	 * table, is returned unchanged.
	 */
	public DataObject replaceBinaryCheckSumRow(DataObject dobj) throws DataAccessException{
		String sourceMethod = "replaceBinaryCheckSumRow";
		if((dobj!= null) && (!dobj.isEmpty()) && dobj.containsTable("BinaryChecksumValues")){
			Iterator itr = dobj.getRows("BinaryChecksumValues");
			List deleteRowsList =  new ArrayList();
			while(itr.hasNext()){
				
				Row binaryChecksumRow =  (Row)itr.next();
				Row checksumRow = new Row("ChecksumValues");
				checksumRow.set("CHECKSUM_ID", binaryChecksumRow.get("CHECKSUM_ID"));
				checksumRow.set("CHECKSUM_VAL", binaryChecksumRow.get("CHECKSUM_VAL"));
				checksumRow.set("DOWNLOAD_URL", binaryChecksumRow.get("DOWNLOAD_URL"));
				checksumRow.set("DOWNLOAD_URL_CHECKSUM", binaryChecksumRow.get("DOWNLOAD_URL_CHECKSUM"));
				checksumRow.set("CHECKSUM_TYPE", binaryChecksumRow.get("CHECKSUM_TYPE"));
				
				dobj.addRow(checksumRow);
				// Ids are gathered during iteration and the rows deleted afterwards in one call,
				// so the row iterator is not disturbed by removals.
				deleteRowsList.add(binaryChecksumRow.get("CHECKSUM_ID"));
				
			}
			Criteria delCriteria = new Criteria(Column.getColumn("BinaryChecksumValues","CHECKSUM_ID"), deleteRowsList.toArray(), QueryConstants.IN);
			dobj.deleteRows("BinaryChecksumValues", delCriteria);
			SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, "After replacing BinaryChecksumValues as ChecksumValues, dataobject : "+dobj);
			return dobj;
		}
		SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, "DataObject is either Epmty/Null/Don't have rows in BinaryChecksumValues table, hence returning");
		return dobj;
	}
	

	/**
	 * Counts the rows of the provider's patch-type query for the given ids, excluding TYPE 5, and
	 * returns false only when some rows came back but not one per id. For example, with 3 ids: 3
	 * rows or 0 rows give true, 2 rows give false. A failure before counting leaves the count at
	 * 0, so the result is true.
	 */
	public boolean isPatchesFromSamePatchType(Long[] patchList)
	{
		boolean issameType = Boolean.TRUE;
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		int count = 0;
		try
		{
			SelectQuery selectQuery = EPMQueryProvider.getInstance().getQueryForPatchType();
			Criteria cri = new Criteria(Column.getColumn("PMPatchType","PATCHID") , patchList,QueryConstants.IN);
			Criteria cri1 = new Criteria(new Column("PMPatchType", "TYPE"), 5,QueryConstants.NOT_EQUAL);
			selectQuery.setCriteria(cri.and(cri1));
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(selectQuery, conn);
			while(ds.next())
			{
				count++;
			}
			ds.close();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			try
			{
				// Checked in finally so the comparison runs even after an exception; patchList
				// must be non-null for its length to be read here.
				if(count != patchList.length && count!=0)
				{
				   issameType = Boolean.FALSE; 
				}
				if(conn != null)
				{
				  conn.close();
				}
			}
			catch(Exception ex2)
			{
			   ex2.printStackTrace();
			}
		}
		return issameType;
	}
	
	
	/**
	 * Returns only the FROM part of a query: PatchDetails inner-joined to PMPatchType and
	 * left-joined to PatchToFlavor, with no select columns, criteria or sort, which the caller
	 * must add. The left join keeps patches that have no flavor.
	 */
	public SelectQuery getPatchDetailsMaxQuery(){
		SelectQuery selectqry =  new SelectQueryImpl(new Table("PatchDetails"));
		Join platformjoin = new Join("PatchDetails","PMPatchType",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		Join flavorjoin = new Join("PatchDetails","PatchToFlavor",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.LEFT_JOIN);
		selectqry.addJoin(platformjoin);
		selectqry.addJoin(flavorjoin);
		return selectqry;
	}
	

	
	/**
	 * Returns true when at least one of the given patches has a PMPatchType row on the Linux
	 * platform; zero matching rows, or a failure before counting, gives false.
	 */
	public boolean isLinuxPlatFormPatches(Long[] patchList)
	{
		boolean isLinuxPlatForm = Boolean.FALSE;
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		int count = 0;
		try
		{
			SelectQuery selectQuery = EPMQueryProvider.getInstance().getQueryForPlatForm();
			Criteria cri = new Criteria(Column.getColumn("PMPatchType","PATCHID") , patchList,QueryConstants.IN);
			cri = cri.and(new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), PatchConstants.LINUX_PLATFORM, QueryConstants.EQUAL));
			selectQuery.setCriteria(cri);
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(selectQuery, conn);
			while(ds.next())
			{
				count++;
			}
			ds.close();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			try
			{
				if(count != 0)
				{
					isLinuxPlatForm = Boolean.TRUE; 
				}
				if(conn != null)
				{
				  conn.close();
				}
			}
			catch(Exception ex2)
			{
			   ex2.printStackTrace();
			}
		}
		return isLinuxPlatForm;
	}
	
	/**
	 * Returns DeletedDependenciesFromStore rows matching the criteria, or every row when the
	 * criteria is null.
	 */
	public DataObject getDepDeletedPatchesDO(Criteria criteria) throws DataAccessException {
    	SelectQuery query = new SelectQueryImpl(new Table("DeletedDependenciesFromStore"));
		query.addSelectColumn(new Column("DeletedDependenciesFromStore","*"));
		if(criteria!=null)
		query.setCriteria(criteria);
		DataObject resultDO = ApiFactory.getEPMPersistence().get(query);
		return resultDO;
    }
}
