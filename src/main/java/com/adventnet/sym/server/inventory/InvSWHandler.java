/*
 * Maintains software inventory records: software type and category assignments, comments,
 * prohibited-usage flags, license info and the license status derived from it, and the grouping of
 * software under a parent software. Most methods load a DataObject for one table, change or add
 * rows in memory, then write the object back with update or add. The category, comment and license
 * setters log and swallow failures, while the grouping methods log and rethrow them. License data
 * enters InvSWLicenseInfo through addOrUpdateLicenseInfo, after which addOrUpdateSWCopies counts
 * computers per parent software and recomputes InvSWLicenseStatus. Grouping keeps
 * InvSWToParentRel, InvSWGroup and InvComputerToParentSWRel in step, and groupSW(List, Long) and
 * deleteSWGroup wrap their steps in a user transaction.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Has no instance fields, so every method works only on the database tables and calls on different
 * instances act on the same data.
 */
public class InvSWHandler
{
	/**
	 * Shared by every method; each message goes to the logger named InventoryLog.
	 */
	private static Logger logger = Logger.getLogger("InventoryLog");

	/**
	 * Passed with each method's own name to SyMLogger, so every log line names this class and the
	 * method that wrote it.
	 */
	private static String sourceClass = "InvSWHandler";

	/**
	 * This method sets the category of the <code>lisSoftwareIDs</code> software list.
	 * 
	 * @param lisSoftwareIDs list of softwares to be changed
	 * @param category The type of the software; 1 denotes commercial software
	 */
	public void setSWCategory(List lisSoftwareIDs, Integer category)
	{
		String sourceMethod = "setSWCategory";
		try
		{
			// A null or empty list only logs a warning. Elements must be Long, or the cast below
			// throws and the catch logs it with nothing written.
			if (lisSoftwareIDs == null || lisSoftwareIDs.size() <= 0)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot set software category. Software list is empty.");
				return;
			}
			// The whole InvSWType table is loaded once and rows are matched in memory, so a single
			// update at the end writes every change. If the table is empty, nothing is changed and
			// no update is issued.
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWType"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : {0}", new Object[] {query});
			DataObject dobj = SyMUtil.getPersistence().get(query);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : {0}", new Object[] {dobj});

			if (!dobj.isEmpty())
			{
				int size = lisSoftwareIDs.size();
				for (int index = 0; index < size; index++)
				{
					// Each listed id is expanded to the software whose InvSWToParentRel row names
					// it as parent. resetSWGroup makes ungrouped software its own parent, so such
					// an id is in its own child list and is updated itself. An id with no relation
					// rows changes nothing. A failure in this lookup leaves the loop before the
					// update below, so no change from this call is written.
					List lisChildSWIDs = getChildSWIDs((Long) lisSoftwareIDs.get(index));
					int childSize = lisChildSWIDs.size();
					for (int i = 0; i < childSize; i++)
					{
						Long swID = (Long) lisChildSWIDs.get(i);
						Column col = Column.getColumn("InvSWType", "SOFTWARE_ID");
						Criteria cri = new Criteria(col, swID, QueryConstants.EQUAL);
						Row row = dobj.getRow("InvSWType", cri);
						if (row != null)
						{
							//if changed from commercial to type 0 or 2, reset its license data
							if (category.intValue() == 2 || category.intValue()==0)
							{
								// The current type is read before it is overwritten below, and
								// only a row whose SW_TYPE was 1 has its license info deleted and
								// its license status reset. Example: a row at 1 moved to 2
								// triggers the reset, while a row at 0 moved to 2 does not.
								Integer swType = (Integer) row.get("SW_TYPE");
								if (swType.intValue() == 1) {
									resetCommercialToNonCommercialSW(swID);
								}
							}
							// The given value is written as is, including 1, which only sets the
							// type and leaves license data alone.
							row.set("SW_TYPE", new Integer(category.intValue()));
							dobj.updateRow(row);
						}
						else
						{
							SyMLogger.warning(logger, sourceClass, sourceMethod, "Row is null for criteria : " + cri);
						}
					}
				}
				SyMUtil.getPersistence().update(dobj);
			}
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		}
	}

	/**
	 * Returns the child software IDs.
	 * 
	 * @param parentSWID The parent software ID whose children has to identified.
	 * @return &lt;List&gt; List of child software IDs
	 * @throws Exception
	 */
	public List getChildSWIDs(Long parentSWID) throws Exception
	{
		// Returns an empty list, never null, when no row names parentSWID as its parent. The list
		// is an ArrayList, so callers may append to it, as deleteSWGroup does. Lookup failures are
		// logged and rethrown.
		String sourceMethod = "setTypeForSWGroup";
		try
		{
			List lisSWID = new ArrayList();
			Column col = Column.getColumn("InvSWToParentRel", "PARENT_SW_ID");
			Criteria crit = new Criteria(col, parentSWID, QueryConstants.EQUAL);
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWToParentRel"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			query.setCriteria(crit);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			if (dobj != null && !dobj.isEmpty())
			{
				Iterator iter = dobj.getRows("InvSWToParentRel");
				while (iter.hasNext())
				{
					Row row = (Row) iter.next();
					lisSWID.add((Long) row.get("SOFTWARE_ID"));
				}
			}
			return lisSWID;
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * This Method removes the software assignments of a category
	 * 
	 * @param categoryId The categoryId to be reset
	 */

	public void resetSoftwareCategory(Long categoryId)
	{
		String sourceMethod = "resetSoftwareCategory";
		try
		{
			if (categoryId == null)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot reset software category. category id empty.");
				return;
			}
			SyMLogger.info(logger, sourceClass, sourceMethod,
					"Going to reset software under category with category id " + categoryId);
			// Removes in one statement every InvSwtoCategoryRel row with this category id, leaving
			// that software with no category assignment. The InvSWCategory row itself is not
			// deleted here.
			Column categoryIDCol = Column.getColumn("InvSwtoCategoryRel", "SW_CATEGORY_ID");
			Criteria deleteCriteria = new Criteria(categoryIDCol, categoryId, QueryConstants.EQUAL);
			DataAccess.delete(deleteCriteria);
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while reseting the software category : ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while reseting the software category : ", ex);
		}
	}

	/**
	 * This method updates the category name
	 * 
	 * @param categoryId The categoryId to be changed
	 * @param categoryName The new name of the category
	 */

	public void updateCategoryName(Long categoryId, String categoryName)
	{
		String sourceMethod = "updateCategoryName";
		try
		{
			// A null id or name returns before any query, while an empty name passes and is stored
			// as given.
			if (categoryId == null || categoryName == null)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update software category. ");
				return;
			}
			// Loads every category and picks the matching row in memory. An unknown id leaves the
			// object unchanged, and the update below is still called with no modified row.
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWCategory"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : {0}", new Object[] {query});
			DataObject dobj = SyMUtil.getPersistence().get(query);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : {0}", new Object[] {dobj});

			if (!dobj.isEmpty())
			{
				Column col = Column.getColumn("InvSWCategory", "SW_CATEGORY_ID");
				Criteria cri = new Criteria(col, categoryId, QueryConstants.EQUAL);
				Row row = dobj.getRow("InvSWCategory", cri);
				if (row != null)
				{
					row.set("SW_CATEGORY_NAME", new String(categoryName));
					dobj.updateRow(row);
				}
			}
			SyMUtil.getPersistence().update(dobj);
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the category name: ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the category name: ", ex);
		}
	}

	/**
	 * This method updates the comments of the software
	 * 
	 * @param swId Software Id of the software whose comments has to be changed
	 */

	public void updateSwComments(Long swId, String comments)
	{
		String sourceMethod = "updateSwComments";
		try
		{
			// Only a null id is rejected. A null comments value reaches new String(comments),
			// which throws NullPointerException, and the catch below logs it.
			if (swId == null)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update software category. ");
				return;
			}

			Column col= Column.getColumn("InvSoftware", "SOFTWARE_ID");
			Criteria cri= new Criteria(col, swId, QueryConstants.EQUAL);	
			// Only the first row returned for this SOFTWARE_ID is edited.
			DataObject dobj = SyMUtil.getPersistence().get("InvSoftware", cri);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : " + dobj);
			if (!dobj.isEmpty())
			{
				Row row = dobj.getFirstRow("InvSoftware");
				if (row != null)
				{
					row.set("COMMENTS", new String(comments));
					dobj.updateRow(row);
				}
			}
			SyMUtil.getPersistence().update(dobj);
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating comments: ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating comments: ", ex);
		}
	}

	/**
	 * This method updates the category
	 * 
	 * @param lisSoftwareIDs list of softwares to be changed
	 * @param categoryId The categoryId to be applied to the <code>lisSoftwareIDs</code> software list
	 */

	public void assignSWToCategory(List lisSoftwareIDs, Long categoryId)
	{
		String sourceMethod = "assignSWToCategory";
		try
		{
			if (lisSoftwareIDs == null || lisSoftwareIDs.size() <= 0)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot set software category. Software list is empty.");
				return;
			}
			// Loads all category relations so each listed software is upserted in memory. An
			// existing row gets the new SW_CATEGORY_ID and a missing one is added, so the software
			// moves to the new category rather than gaining a second relation row.
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSwtoCategoryRel"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : " + query);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : " + dobj);

			int size = lisSoftwareIDs.size();
			for (int index = 0; index < size; index++)
			{
				Long swID = (Long) lisSoftwareIDs.get(index);
				// Once the first new row is added the object is no longer empty, so later ids go
				// through the lookup branch.
				if (dobj.isEmpty())
				{
					Row row = new Row("InvSwtoCategoryRel");
					row.set("SOFTWARE_ID", new Long(swID.longValue()));
					// categoryId is not checked for null. A null id fails on longValue, and the
					// catch logs it with nothing written.
					row.set("SW_CATEGORY_ID", new Long(categoryId.longValue()));
					dobj.addRow(row);
				} else
				{
					Column col = Column.getColumn("InvSwtoCategoryRel", "SOFTWARE_ID");
					Criteria cri = new Criteria(col, swID, QueryConstants.EQUAL);
					Row row = dobj.getRow("InvSwtoCategoryRel", cri);
					if (row != null)
					{
						row.set("SW_CATEGORY_ID", new Long(categoryId.longValue()));
						dobj.updateRow(row);
					} else
					{
						row = new Row("InvSwtoCategoryRel");
						row.set("SOFTWARE_ID", new Long(swID.longValue()));
						row.set("SW_CATEGORY_ID", new Long(categoryId.longValue()));
						dobj.addRow(row);
					}
				}
			}
			SyMUtil.getPersistence().update(dobj);
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		}
	}
	/**
	 * This Method creates the new Category
	 * 
	 * @param categoryName The string represents the name of the category
	 */

	public boolean createNewCategory(String categoryName)
	{
		String sourceMethod = "createNewCategory";
		boolean categoryAlreadyPresent = false;
		try
		{

			if (categoryName == null)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot create software category. Category name is null.");
				return false;
			}

			Column col=Column.getColumn("InvSWCategory","SW_CATEGORY_NAME");
			// Existing categories are searched by name before inserting. Any match returns false
			// without writing, so from the result alone a caller cannot tell a duplicate name from
			// a failure.
			Criteria cri=new Criteria(col,categoryName,QueryConstants.EQUAL,false);
			DataObject dobj=SyMUtil.getPersistence().get("InvSWCategory",cri);
			if(!dobj.isEmpty())
			{
				return false;
			}

			Row swCategoryRow = new Row("InvSWCategory");
			swCategoryRow.set("SW_CATEGORY_NAME", categoryName);
			// The empty object returned by the lookup is reused to carry the new row, which add
			// then inserts. SW_CATEGORY_ID is left unset in this row.
			dobj.addRow(swCategoryRow);
			SyMUtil.getPersistence().add(dobj);
			return true;
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while creating software category : ", ex);
			return false;
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while creating software category : ", ex);
			return false;
		}
	}
	/**
	 * This Method deletes the  Category
	 * 
	 * @param categoryList The list of category Ids
	 */

	public boolean deleteCategory(List categoryList)
	{
		String sourceMethod = "deleteCategory";
		Long categoryID = 0L; 
		try
		{
			if (categoryList == null || categoryList.size() <= 0)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot delete category. Category list is empty.");
				return false;
			}

			// Each id is deleted with its own statement and no transaction is begun here. A
			// failure part way through returns false after the earlier categories are already
			// gone. Relation rows in InvSwtoCategoryRel are not touched by this method.
			for(int index=0;index<categoryList.size();index++)
			{    
					// Elements must be Long. Any other type throws ClassCastException, which is
					// caught and reported as false.
					categoryID=(Long)categoryList.get(index);
					SyMLogger.info(logger, sourceClass, sourceMethod, "Category Id : "+ categoryID);			
					SyMLogger.info(logger, sourceClass, sourceMethod,
							"Going to Delete category with category id " + categoryID);
					Column categoryIDCol = Column.getColumn("InvSWCategory", "SW_CATEGORY_ID");
					Criteria deleteCriteria = new Criteria(categoryIDCol, categoryID, QueryConstants.EQUAL);
					DataAccess.delete(deleteCriteria); 
			}

			return true;	
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
			return false;
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
			return false;
		}

	}
	/**
	 * This method removes the software Id from InvSWLicenseInfo table, and reset it in InvSWLicenseStatus table when the
	 * type of the software is changed from Commercial to Non Commercial.
	 * 
	 * @param swID The software ID.
	 */
	public void resetCommercialToNonCommercialSW(Long swID)
	{
		String sourceMethod = "resetCommercialToNonCommercialSW";
		if (swID == null)
		{
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot set software category. Software ID is null.");
			return;
		}

		// The two steps sit in separate try blocks so the status row is still reset when deleting
		// the license info fails. Only the logs show which step failed, since the method returns
		// nothing.
		try
		{
			deleteSWLicenseInfoRow(swID);
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while reseting Commercial to NonCommercial s/w : ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while reseting Commercial to NonCommercial s/w : ", ex);
		}
		try
		{
			resetLicenseStatusRow(swID);
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while reseting Commercial to NonCommercial s/w : ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while reseting Commercial to NonCommercial s/w : ", ex);
		}

	}

	public void deleteSWLicenseInfoRow(Long swID) throws DataAccessException, Exception
	{
		String sourceMethod = "deleteSWLicenseInfoRow";
		Column col = Column.getColumn("InvSWLicenseInfo", "SOFTWARE_ID");
		Criteria crit = new Criteria(col, swID, 0);
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicenseInfo"));
		Column st = Column.getColumn(null, "*");
		query.addSelectColumn(st);
		query.setCriteria(crit);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : " + query);
		DataObject dobj = SyMUtil.getPersistence().get(query);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject : " + dobj);
		if (!dobj.isEmpty())
		{
			// Only the first license info row found is deleted, and a software with no row is not
			// an error. Exceptions are not caught here but passed to the caller.
			Row row = dobj.getFirstRow("InvSWLicenseInfo");
			if (row != null)
			{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Row to delete : " + row);
				DataAccess.delete(row);
			}
		}
	}

	public void resetLicenseStatusRow(Long swID) throws DataAccessException, Exception
	{
		String sourceMethod = "resetLicenseStatusRow";
		Column col = Column.getColumn("InvSWLicenseStatus", "SOFTWARE_ID");
		Criteria crit = new Criteria(col, swID, 0);
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicenseStatus"));
		Column st = Column.getColumn(null, "*");
		query.addSelectColumn(st);
		query.setCriteria(crit);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : " + query);
		DataObject dobj = SyMUtil.getPersistence().get(query);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject : " + dobj);
		if (!dobj.isEmpty())
		{
			Row row = dobj.getFirstRow("InvSWLicenseStatus");
			if (row != null)
			{
				// The status row is kept, but remaining copies drop to zero, the compliance value
				// becomes -1 (a value getUpdatedSWLicenseStatus never assigns) and the expiry flag
				// is cleared. INSTALLED_COPIES is left as it was.
				row.set("REMAINING_COPIES", new Integer(0));
				row.set("COMPLIANT_STATUS", new Integer(-1));
				row.set("IS_LICENSE_EXPIRED", Boolean.FALSE);
				dobj.updateRow(row);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Updated row : " + row);
				SyMUtil.getPersistence().update(dobj);
			}
		}
	}

	/**
	 * This method resets the category of the <code>lisSoftwareIDs</code> software list.
	 * 
	 * @param lisSoftwareIDs list of softwares to be changed
	 */
	public void resetSWCategory(List lisSoftwareIDs)
	{
		String sourceMethod = "resetSWCategory";
		try
		{
			if (lisSoftwareIDs == null || lisSoftwareIDs.size() <= 0)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot set software category. Software list is empty.");
				return;
			}
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWType"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : " + query);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : " + dobj);

			if (!dobj.isEmpty())
			{
				// Unlike setSWCategory, ids are used as given, without expanding to group
				// children, and license data is not reset even when a row was of type 1.
				for (int index = 0; index < lisSoftwareIDs.size(); index++)
				{
					Long swID = (Long) lisSoftwareIDs.get(index);
					Column col = Column.getColumn("InvSWType", "SOFTWARE_ID");
					Criteria cri = new Criteria(col, swID, QueryConstants.EQUAL);
					Row row = dobj.getRow("InvSWType", cri);
					if (row != null)
					{
						row.set("SW_TYPE", new Integer(0));
						dobj.updateRow(row);
					} else
					{
						SyMLogger.warning(logger, sourceClass, sourceMethod, "Row is null for criteria : " + cri);
					}
				}
				SyMUtil.getPersistence().update(dobj);
			}
		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		}
	}

	/**
	 * This method marks the softwares as prohibited or usage allowed.
	 * 
	 * @param lisSoftwareIDs list of softwares to be changed
	 * @param isProhibited marks prohibited/ not prohibited
	 */
	public void markAsProhibitedSW(List lisSoftwareIDs, boolean isProhibited)
	{
		String sourceMethod = "markAsProhibitedSW";
		try
		{
			if (lisSoftwareIDs == null || lisSoftwareIDs.size() <= 0)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot set software category. Software list is empty.");
				return;
			}
			// Whether the table was empty when loaded is decided once here, and that decides below
			// whether the whole object is written with add or update.
			boolean isEmpty = false;
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvProhibitedSW"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : " + query);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : " + dobj);
			if (dobj.isEmpty())
			{
				isEmpty = true;
			}

			for (int index = 0; index < lisSoftwareIDs.size(); index++)
			{
				Long swID = (Long) lisSoftwareIDs.get(index);
				Column col = Column.getColumn("InvProhibitedSW", "SOFTWARE_ID");
				Criteria cri = new Criteria(col, swID, QueryConstants.EQUAL);
				// Existing rows are switched between the two InvStatusConstants values and missing
				// ones are added, so after a successful write every listed id has a row in
				// InvProhibitedSW.
				Row row = dobj.getRow("InvProhibitedSW", cri);
				if (row != null)
				{
					if (isProhibited)
					{
						row.set("IS_USAGE_PROHIBITED", new Integer(InvStatusConstants.ACCESS_TYPE_PROHIBITED));
					} else
					{
						row.set("IS_USAGE_PROHIBITED", new Integer(InvStatusConstants.ACCESS_TYPE_ALLOWED));
					}
					dobj.updateRow(row);
				} else
				{
					row = new Row("InvProhibitedSW");
					row.set("SOFTWARE_ID", swID);
					if (isProhibited)
					{
						row.set("IS_USAGE_PROHIBITED", new Integer(InvStatusConstants.ACCESS_TYPE_PROHIBITED));
					} else
					{
						row.set("IS_USAGE_PROHIBITED", new Integer(InvStatusConstants.ACCESS_TYPE_ALLOWED));
					}
					dobj.addRow(row);
				}
			}

			// When the table already had rows, the rows added above are sent through update
			// together with the changed ones.
			if (isEmpty)
			{
				SyMUtil.getPersistence().add(dobj);
			} else
			{
				SyMUtil.getPersistence().update(dobj);
			}

		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		}
	}

	/**
	 * This method adds/ updates the license info of a particular software and sets the software category to 1.
	 * 
	 * @param strSWName software name for which the license details are given
	 * @param strSWVersion software version
	 * @param hashLicenseInfo Hashtable with KEY - LICENSE_TO, NO_OF_COPIES, LIC_PURCHASE_DATE, LIC_EXPIRY_DATE, REMARKS and
	 *            their corresponding values.
	 */
	public void addOrUpdateLicenseInfo(String strSWName, String strSWVersion, Hashtable hashLicenseInfo)
	{
		String sourceMethod = "addOrUpdateLicenseInfo";
		try
		{
			if (hashLicenseInfo == null)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Hashtable sent is empty - S/W: " + strSWName + " Ver : "
						+ strSWVersion);
				return;
			}
			// The software is found by name and version. When no row comes back, only a warning is
			// logged and nothing is written.
			Row swRow = InvCountHandler.getInstance().getSoftwareRow(strSWName, strSWVersion);
			if (swRow != null)
			{
				Row licenseRow = constructLicenseInfoRow((Long) swRow.get("SOFTWARE_ID"), hashLicenseInfo);
				if (licenseRow != null)
				{
					Column col = Column.getColumn("InvSWLicenseInfo", "SOFTWARE_ID");
					Criteria cri = new Criteria(col, (Long) swRow.get("SOFTWARE_ID"), 0);
					DataObject dobj = SyMUtil.getPersistence().get("InvSWLicenseInfo", cri);
					// Each software keeps one license info row. If none exists the built row is
					// inserted; otherwise the built row is passed to updateRow and written with
					// update.
					if (dobj.isEmpty())
					{
						dobj.addRow(licenseRow);
						SyMUtil.getPersistence().add(dobj);
					} else
					{
						dobj.updateRow(licenseRow);
						SyMUtil.getPersistence().update(dobj);
					}
					// Order matters here: the license info is written first because the status
					// recomputation reads InvSWLicenseInfo from the database through
					// getLicenseInfoRow. The software is then set to type 1, which in
					// setSWCategory never triggers the license reset.
					addOrUpdateSWCopies((Long) swRow.get("SOFTWARE_ID"));
					List lisSW = new ArrayList();
					lisSW.add((Long) swRow.get("SOFTWARE_ID"));
					setSWCategory(lisSW, new Integer(1));
				}
			} else
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Row is null for S/W: " + strSWName + " Version : "
						+ strSWVersion);
			}

		} catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while changing the software category : ", ex);
		}
	}

	/**
	 * This method takes the software id and hashtable from which the license info has to be constructed.
	 * 
	 * @param swID
	 * @param hashLicenseInfo
	 * @return
	 * @throws Exception
	 * @throws DataAccessException
	 * @throws SQLException
	 */
	public Row constructLicenseInfoRow(Long swID, Hashtable hashLicenseInfo) throws Exception, DataAccessException,
			SQLException
	{
		String sourceMethod = "constructLicenseInfoRow";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Hashtable with S/W license info : " + hashLicenseInfo);
		// Hashtable.get returns null for a missing key, so every field is optional. Present values
		// must already have the cast types (Integer for copies, Long for both dates, String
		// otherwise), or ClassCastException reaches the caller. The key LICENSE_TO fills the
		// column LICENSED_TO.
		String strName = (String) hashLicenseInfo.get("LICENSE_TO");
		Integer copies = (Integer) hashLicenseInfo.get("NO_OF_COPIES");
		Long purchaseDate = (Long) hashLicenseInfo.get("LIC_PURCHASE_DATE");
		Long expiryDate = (Long) hashLicenseInfo.get("LIC_EXPIRY_DATE");
		String strRemarks = (String) hashLicenseInfo.get("REMARKS");

		// The returned row is never null and always carries SOFTWARE_ID. Only the fields found in
		// the hashtable are set.
		Row licenseRow = new Row("InvSWLicenseInfo");
		licenseRow.set("SOFTWARE_ID", swID);
		if (strName != null)
			licenseRow.set("LICENSED_TO", strName);
		if (purchaseDate != null)
			licenseRow.set("LIC_PURCHASE_DATE", purchaseDate);
		if (expiryDate != null)
			licenseRow.set("LIC_EXPIRY_DATE", expiryDate);
		if (strRemarks != null)
			licenseRow.set("REMARKS", strRemarks);
		if (copies != null)
			licenseRow.set("NO_OF_COPIES", copies);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "License info row : " + licenseRow);
		return licenseRow;
	}

	/**
	 * This method caluculates the no. of the installed copies of each software and updates it in the InvSWLicenseStatus table
	 * and it also updates the compliance of each software.
	 * 
	 * @throws Exception
	 * @throws DataAccessException
	 */
	public boolean addOrUpdateSWCopies(Long softwareID) throws Exception, DataAccessException
	{
		String sourceMethod = "addOrUpdateSWCopies";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the fn");
		DataObject dobj = null;
		try
		{
			// The whole status table is loaded first. If that load fails the method returns true
			// without counting, the same value it returns when the table was empty.
			dobj = getSWLicenseComplianceInfo();
		} catch (DataAccessException ex1)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException while getting s/w License Compliance Info!!\n", ex1);
			return true;
		} catch (Exception ex2)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting s/w License Compliance Info!!\n",
					ex2);
			return true;
		}
		boolean isEmpty = false;
		if (dobj.isEmpty())
		{
			SyMLogger.debug(logger, sourceClass, sourceMethod, "No data present in InvSWLicenseStatus table");
			isEmpty = true;
		}
		Column col = Column.getColumn("InvSoftware", "SOFTWARE_ID");
		// Counting is limited by the scope criteria from SoMUtil. A non-null softwareID narrows it
		// to that one software, while null recounts every software in scope.
		Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
		if (softwareID != null)
		{
			Criteria crit = new Criteria(col, softwareID, QueryConstants.EQUAL);
			criteria = criteria.and(crit);
		}
		// Each result row is one software, with the number of InvComputerToParentSWRel rows that
		// link managed computers to it as parent, grouped by SOFTWARE_ID. Example: computers 100,
		// 101 and 102 related to parent 42 give the row (42, 3).
		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		query.addJoin(new Join("ManagedComputer", "InvComputerToParentSWRel", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("InvComputerToParentSWRel", "InvSoftware", new String[] { "PARENT_SW_ID" },
				new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
		query.addGroupByColumn(col);
		query.addSelectColumn(col);
		Column cCol = (new Column("InvComputerToParentSWRel", "RESOURCE_ID")).count();
		query.addSelectColumn(cCol);
		query.setCriteria(criteria);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : " + query);
		dobj = getUpdatedSWLicenseStatus(dobj, query);
		// Add is used only when the table was empty before and rows were built. Otherwise a
		// non-empty object goes through update, and an empty one is not written. The return value
		// reports whether the table was empty before this call.
		if (isEmpty && !dobj.isEmpty())
		{
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding the dobj" + dobj);
			SyMUtil.getPersistence().add(dobj);
		} else
		{
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Updating the dobj" + dobj);
			if (!dobj.isEmpty())
			{
				SyMUtil.getPersistence().update(dobj);
			}
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returning from the fn");
		return isEmpty;
	}

	private DataObject getUpdatedSWLicenseStatus(DataObject dobj, SelectQuery query)
	{
		String sourceMethod = "getUpdatedSWLicenseStatus";
		// Runs the counting query directly on a connection from RelationalAPI and edits the given
		// status object in place, closing the connection in finally. A read failure stops the loop
		// without rethrowing, and the object is returned with the rows changed so far.
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		try
		{
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Before iterating the DataSet");
			while (ds.next())
			{
				// Values are read by position, matching the select order built in
				// addOrUpdateSWCopies: SOFTWARE_ID first, then the count, which the cast requires
				// to be an Integer.
				Long swID = (Long) ds.getValue(1);
				Integer instlCopies = (Integer) ds.getValue(2);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "S/W ID : " + swID + " Installed Copies" + instlCopies);
				Row swLicStatusRow = null;
				try
				{
					// A failed lookup skips only this software; the loop continues with the next
					// one.
					swLicStatusRow = isSWInfoAlreadyPresent(dobj, swID);
				} catch (DataAccessException ex1)
				{
					SyMLogger.warning(logger, sourceClass, sourceMethod,
							"DataAccessException when isSWInfoAlreadyPresent called");
					SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException for S/W ID : " + swID + "\n",
							ex1);
					continue;
				} catch (Exception ex2)
				{
					SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception when isSWInfoAlreadyPresent called");
					SyMLogger.error(logger, sourceClass, sourceMethod, "Exception for S/W ID : " + swID + "\n", ex2);
					continue;
				}
				if (swLicStatusRow != null)
				{
					// Compliance is recomputed only when license info exists, and that row must
					// carry NO_OF_COPIES. Without license info, only INSTALLED_COPIES is refreshed
					// and the earlier compliance fields stay as they were.
					Row licInfoRow = getLicenseInfoRow(swID);
					if (licInfoRow != null)
					{
						SyMLogger.debug(logger, sourceClass, sourceMethod,
								"License Info is absent for software id : " + swID);
						Integer purCopies = (Integer) licInfoRow.get("NO_OF_COPIES");
						SyMLogger.debug(logger, sourceClass, sourceMethod, "S/W ID: " + swID + "Purchased Copies : "
								+ purCopies);
						// The purchased count minus the installed count is stored as
						// REMAINING_COPIES, even when negative. Example with 10 purchased: 7
						// installed gives 3 remaining and compliance 1, since 7 is not above 7.5.
						// 8 installed gives 2 remaining and compliance 2. 12 installed gives -2
						// remaining and compliance 0.
						int status = purCopies.intValue() - instlCopies.intValue();
						SyMLogger.debug(logger, sourceClass, sourceMethod, "License status : " + status);
						if (status >= 0)
						{
							swLicStatusRow.set("REMAINING_COPIES", new Integer(status));
							boolean bResult = false;
							// more than 75% of the purchased copies are in use
							if ((instlCopies.intValue() > (0.75 * purCopies.intValue())))
							{
								bResult = true;
							}

							if (bResult) 
							{
								swLicStatusRow.set("COMPLIANT_STATUS", new Integer(2));
							} else
							{
								swLicStatusRow.set("COMPLIANT_STATUS", new Integer(1));
							}

						} else
						{
							swLicStatusRow.set("REMAINING_COPIES", new Integer(status));
							if (status < 0)
							{
								swLicStatusRow.set("COMPLIANT_STATUS", new Integer(0));
							}
						}
						Long licExpTime = (Long) licInfoRow.get("LIC_EXPIRY_DATE");
						SyMLogger.debug(logger, sourceClass, sourceMethod, "LICENSE EXP TIME : " + licExpTime);
						SyMLogger.debug(logger, sourceClass, sourceMethod, "CURRENT TIME : "
								+ System.currentTimeMillis());
						// A zero or negative expiry value always results in not expired.
						if (licExpTime > 0)
						{
							//the license stays valid until the end of its expiry day
							Long currTime = System.currentTimeMillis();
							// Example: 12 hours after the stored expiry time, diff is 86399000 -
							// 43200000 = 43199000, still positive, so the license is not expired.
							// 24 hours after, diff is -1000 and the row is marked expired.
							double diff = licExpTime + 86399000 - currTime;
							SyMLogger.debug(logger, sourceClass, sourceMethod, "DIFF IN TIME : " + diff);
							if (diff < 0)
							{
								swLicStatusRow.set("IS_LICENSE_EXPIRED", Boolean.TRUE);
							}
							else
							{
								swLicStatusRow.set("IS_LICENSE_EXPIRED", Boolean.FALSE);
							}
						} else
						{
							swLicStatusRow.set("IS_LICENSE_EXPIRED", Boolean.FALSE);
						}
					}
					swLicStatusRow.set("INSTALLED_COPIES", instlCopies);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Updating dobj with InvSWLicenseStatus row: "
							+ swLicStatusRow);
					dobj.updateRow(swLicStatusRow);
				} else
				{
					// A software with no status row yet gets only SOFTWARE_ID and
					// INSTALLED_COPIES. Its remaining copies, compliance and expiry are filled in
					// by a later call that finds this row.
					swLicStatusRow = new Row("InvSWLicenseStatus");
					swLicStatusRow.set("SOFTWARE_ID", swID);
					swLicStatusRow.set("INSTALLED_COPIES", instlCopies);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding InvSWLicenseStatus row to dobj : "
							+ swLicStatusRow);
					dobj.addRow(swLicStatusRow);
				}
			}
			ds.close();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "After iterating the dataset and closing the connection");
			SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject for software copies : " + dobj);
		}catch (SQLException ex) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException while iterating dataset for S/W IDs and Instld Copies",ex);
		}
		catch (Exception ex) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while iterating dataset for S/W IDs and Instld Copies",ex);
		}
		finally
		{
			try 
			{
				if (conn!= null)
				{
					conn.close();
				}
				
			} catch (SQLException ex) 
			{
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing the DB connections opened for dataset",ex);
			}
		}	
		return dobj;
	}

	public DataObject getSWLicenseComplianceInfo() throws DataAccessException, Exception
	{
		String sourceMethod = "getSWLicenseComplianceInfo";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the fn");
		// Returns every InvSWLicenseStatus row unfiltered, which lets addOrUpdateSWCopies match
		// any software from the counting query in memory.
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicenseStatus"));
		Column st = Column.getColumn(null, "*");
		query.addSelectColumn(st);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Query used : " + query);
		DataObject dobj = SyMUtil.getPersistence().get(query);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject retrieved : " + dobj);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returning from the fn");
		return dobj;
	}

	private Row isSWInfoAlreadyPresent(DataObject dobj, Long swID) throws DataAccessException, Exception
	{
		String sourceMethod = "isSWInfoAlreadyPresent";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the fn");
		// Searches only the rows already held in dobj, not the database, and returns the matching
		// status row or null.
		Column col = Column.getColumn("InvSWLicenseStatus", "SOFTWARE_ID");
		Criteria crit = new Criteria(col, swID, QueryConstants.EQUAL);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria formed : " + crit);
		Row row = dobj.getRow("InvSWLicenseStatus", crit);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Row retrieved : " + row);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returning from the fn");
		return row;
	}

	private Row getLicenseInfoRow(Long swID) throws DataAccessException, Exception
	{
		String sourceMethod = "getLicenseInfoRow";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the fn");
		Column col = Column.getColumn("InvSWLicenseInfo", "SOFTWARE_ID");
		Criteria crit = new Criteria(col, swID, 0);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria formed : " + crit);
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicenseInfo"));
		Column st = Column.getColumn(null, "*");
		query.addSelectColumn(st);
		query.setCriteria(crit);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Query used : " + query);
		// Returns the first InvSWLicenseInfo row for the software, or null when there is none,
		// which getUpdatedSWLicenseStatus treats as having no license data.
		DataObject dobj = SyMUtil.getPersistence().get(query);
		if (!dobj.isEmpty())
		{
			Row row = dobj.getFirstRow("InvSWLicenseInfo");
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Returning from the fn. Row retrieved : " + row);
			return row;
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject is empty. Returning from the fn");
		return null;
	}

	/**
	 * This method can be used to group the corresponding software into the parent software. Both software are looked up by
	 * name and version.
	 * 
	 * @param swName - name of the software to be grouped
	 * @param swVersion - version of the software to be grouped
	 * @param parentSWName - name of the parent software
	 * @param parentSWVersion - version of the parent software
	 * @throws Exception
	 * 
	 * @see #groupSW(Long, Long)
	 */
	public void groupSW(String swName, String swVersion, String parentSWName, String parentSWVersion) throws Exception
	{
		String sourceMethod = "groupSW(swName,parentSWName)";
		try
		{
			// Both lookups go by name and version. If either returns null, the following get
			// throws NullPointerException, which is logged and rethrown like any other failure.
			Row row1 = InvCountHandler.getInstance().getSoftwareRow(swName, swVersion);
			Row row2 = InvCountHandler.getInstance().getSoftwareRow(parentSWName, parentSWVersion);
			Long parentSWID = (Long) row2.get("SOFTWARE_ID");
			groupSW((Long) row1.get("SOFTWARE_ID"), parentSWID);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * This method can be used to group the corresponding software into the parent software ID mentioned. If the software is
	 * already grouped under some other parent, then the new parent will become effective.
	 * 
	 * Note: Instead of knowing the parent ID, if the details of the parent(Name and version) is known , you can directly call
	 * the overloaded method groupSW(name, version, parent-name, parent-version).
	 * 
	 * @param swID - ID of the software to be grouped
	 * @param parentSWID - ID of the parent software
	 * @throws Exception
	 * 
	 * @see #groupSW(String, String, String, String)
	 */
	public void groupSW(Long swID, Long parentSWID) throws Exception
	{
		String sourceMethod = "groupSW(swID,parentSWID)";
		try
		{
			// Only an existing InvSWToParentRel row is repointed, and a software with no row gets
			// none created, though the parent is still registered in InvSWGroup. Unlike
			// groupSW(List, Long), computer relations are not moved here and no transaction is
			// begun.
			Column col = Column.getColumn("InvSWToParentRel", "SOFTWARE_ID");
			Criteria crit = new Criteria(col, swID, QueryConstants.EQUAL);
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWToParentRel"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			query.setCriteria(crit);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			// The row is picked from the fetched object with the same criteria, so it is the first
			// row for swID, or null.
			Row swRow = dobj.getRow("InvSWToParentRel", crit);
			if (swRow != null)
			{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSWToParentRel row : " + swRow);
				swRow.set("PARENT_SW_ID", parentSWID);
				dobj.updateRow(swRow);
				SyMUtil.getPersistence().update(dobj);
			}
			addOrUpdateInvSWGroupTable(parentSWID);

		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * Resets the software list, the parent software and its children to be their own parent.
	 * 
	 * @param lisSWID list of softwares to be changed
	 * @param parentSWID parent software ID
	 * @throws Exception
	 */
	public void resetSWGroup(List lisSWID, Long parentSWID) throws Exception
	{
		String sourceMethod = "resetSWGroup";
		try
		{
			Column col = null;
			Criteria crit = null;
			// The criteria become "SOFTWARE_ID is a listed id or the parent, or PARENT_SW_ID is
			// the parent". With a null or empty list, only the last part is used. Example: list
			// [5, 6] with parent 9 matches the rows of 5, 6 and 9 and every row whose parent is 9.
			int size = (lisSWID != null) ? lisSWID.size() : 0;
			if (lisSWID != null && size > 0)
			{
				col = Column.getColumn("InvSWToParentRel", "SOFTWARE_ID");
				for (int i = 0; i < size; i++)
				{
					if (i == 0)
					{
						crit = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
					} else
					{
						Criteria crit1 = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
						crit = crit.or(crit1);
					}
				}
				Criteria parentSWCrit = new Criteria(col, parentSWID, QueryConstants.EQUAL);
				crit = crit.or(parentSWCrit);
			}
			if (crit != null)
			{
				crit = crit.or(new Criteria(Column.getColumn("InvSWToParentRel", "PARENT_SW_ID"), parentSWID,
						QueryConstants.EQUAL));
			} else
			{
				crit = new Criteria(Column.getColumn("InvSWToParentRel", "PARENT_SW_ID"), parentSWID, QueryConstants.EQUAL);
			}

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWToParentRel"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			query.setCriteria(crit);
			DataObject dobj = SyMUtil.getPersistence().get(query);

			Iterator iter = dobj.getRows("InvSWToParentRel");
			while (iter.hasNext())
			{
				Row swRow = (Row) iter.next();
				if (swRow != null)
				{
					// Each matched software becomes its own parent, which is how this table stores
					// ungrouped software and why getChildSWIDs of such an id returns the id
					// itself.
					swRow.set("PARENT_SW_ID", (Long) swRow.get("SOFTWARE_ID"));
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Marlowe Row : " + swRow);
					dobj.updateRow(swRow);

				}
			}

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Reset DataObject : " + dobj);
			SyMUtil.getPersistence().update(dobj);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * This method groups the software ID list in the <code>lisSWID</code>to the <code>parentSWID</code>. The computers related
	 * to the listed software (or to their parents) are related to the new parent specified. Any old entry will be removed.
	 * 
	 * @param lisSWID list of softwares to be group to the parent software ID
	 * @param parentSWID parent software ID
	 * @throws Exception
	 * @see #resetSWGroup(List, Long)
	 */
	public void groupSW(List lisSWID, Long parentSWID) throws Exception
	{
		String sourceMethod = "groupSW(lisSWID,parentSWID)";
		try
		{
			SyMLogger.debug(logger, sourceClass, sourceMethod, "List of SW_ID : " + lisSWID);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Parent  SW_ID : " + parentSWID);

			// Begins a user transaction that covers every step down to commit. On any exception it
			// is rolled back and the exception is rethrown to the caller.
			SyMUtil.getUserTransaction().begin();
			List swIDs = null;
			// Computer relations held by the listed ids or the parent are read and deleted,
			// keeping the affected resource ids. If none are found, the listed ids may be children
			// whose relations sit under their current parents, so those parents are looked up and
			// their relations deleted instead. lisSWID must not be null, since its size is read.
			List lisResID = deleteFromCompToSWRelTable(lisSWID, parentSWID);
			if (lisResID == null || lisResID.size() == 0)
			{
				swIDs = getParentSWID(lisSWID, parentSWID);
				lisResID = deleteFromCompToSWRelTable(swIDs, parentSWID);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "List of RESID : " + lisResID);

			// When the group is not yet present and the fallback above found parents, InvSWGroup
			// entries headed by those parents are removed. In every other case, entries headed by
			// the listed ids or the parent are removed.
			if (!isSWGroupPresent(lisSWID, parentSWID))
			{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Software group NOT present in InvSWGroup");

				if (swIDs != null && swIDs.size() > 0)
				{
					deleteInvSWGroupEntry(swIDs, parentSWID);
				} else
				{
					swIDs = getParentSWID(lisSWID, parentSWID);
					if (swIDs != null && swIDs.size() > 0)
					{
						deleteInvSWGroupEntry(lisSWID, parentSWID);
					} else
					{
						deleteInvSWGroupEntry(lisSWID, parentSWID);
					}
				}

			} else
			{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Software group ALREADY present in InvSWGroup");

				deleteInvSWGroupEntry(lisSWID, parentSWID);
			}

			// Resetting first makes the parent, the listed ids and every current member of the
			// parent their own parents, and only the listed ids are repointed below. Example: with
			// 7 already under 9, grouping [5, 6] under 9 leaves 5 and 6 under 9 and 7 on its own.
			resetSWGroup(lisSWID, parentSWID);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleting from InvSWGroup SW_ID : " + parentSWID);

			Column col = Column.getColumn("InvSWToParentRel", "SOFTWARE_ID");
			Criteria crit = null;
			int size = lisSWID.size();
			for (int i = 0; i < size; i++)
			{
				if (i == 0)
				{
					crit = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
				} else
				{
					Criteria crit1 = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
					crit = crit.or(crit1);
				}
			}

			// With an empty list, the criteria fall back to the parent's own row, which is then
			// pointed at itself.
			if (crit == null)
			{
				crit = new Criteria(Column.getColumn("InvSWToParentRel", "SOFTWARE_ID"), parentSWID, QueryConstants.EQUAL);
			}

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWToParentRel"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			query.setCriteria(crit);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to relate Parent SW : " + query);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			Iterator iter = dobj.getRows("InvSWToParentRel");
			while (iter.hasNext())
			{
				Row swRow = (Row) iter.next();
				if (swRow != null)
				{
					swRow.set("PARENT_SW_ID", parentSWID);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Marlowe Row : " + swRow);
					dobj.updateRow(swRow);
				}
			}

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Marlowe DataObject : " + dobj);
			SyMUtil.getPersistence().update(dobj);

			// The parent is registered in InvSWGroup and every resource collected at the start is
			// related to it, so computers that were related to a listed software or an old parent
			// now count under the new parent.
			addOrUpdateInvSWGroupTable(parentSWID);

			setInvCompToSWRelTable(lisResID, parentSWID);
			SyMUtil.getUserTransaction().commit();
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			try
			{
				SyMUtil.getUserTransaction().rollback();
			} catch (Exception ex1)
			{
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception during DB rollback.", ex1);
			}
			throw ex;
		}
	}

	private List getParentSWID(List lisSWID, Long parentSWID) throws Exception
	{
		String sourceMethod = "getParentSWID";
		try
		{
			// Returns the distinct PARENT_SW_ID values of the InvSWToParentRel rows whose
			// SOFTWARE_ID is a listed id or the parent, skipping nulls. Example: if 5 is under 3,
			// 6 is under 4 and 9 is its own parent, [5, 6] with parent 9 gives 3, 4 and 9, in no
			// set order.
			Column col = Column.getColumn("InvSWToParentRel", "SOFTWARE_ID");
			Criteria crit = null;
			int size = lisSWID.size();
			for (int i = 0; i < size; i++)
			{
				if (i == 0)
				{
					crit = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
				} else
				{
					Criteria crit1 = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
					crit = crit.or(crit1);
				}
			}
			Criteria parentSWCrit = new Criteria(col, parentSWID, QueryConstants.EQUAL);
			if (crit != null)
			{
				crit = crit.or(parentSWCrit);
			} else
			{
				crit = parentSWCrit;
			}

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWToParentRel"));
			Column st = new Column("InvSWToParentRel", "PARENT_SW_ID").distinct();
			query.addSelectColumn(st);
			query.setCriteria(crit);

			List swIDs = new ArrayList();
			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			try
			{
				// The connection is closed in finally and a failure to close it is ignored. Query
				// failures are logged, rethrown, and logged again by the outer catch.
				conn = relapi.getConnection();
				DataSet ds = relapi.executeQuery(query, conn);
				while (ds.next())
				{
					Object value = ds.getValue(1);
					if (value != null)
					{
						swIDs.add(value);
					}
				}
				ds.close();
			} catch (Exception ex)
			{
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
				throw ex;
			} finally
			{
				try
				{
					if (conn != null)
					{
						conn.close();
					}
				} catch (Exception ex1)
				{

				}
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "SOFTWARE IDs : " + swIDs);
			return swIDs;
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	private boolean isSWGroupPresent(List lisSWID, Long parentSWID) throws Exception
	{
		String sourceMethod = "isSWGroupPresent";
		try
		{
			// The listed ids are matched against PARENT_SW_ID, so the result is true when any
			// listed id or the parent already heads a group in InvSWGroup.
			Column col = Column.getColumn("InvSWGroup", "PARENT_SW_ID");
			Criteria crit = null;
			int size = lisSWID.size();
			for (int i = 0; i < size; i++)
			{
				if (i == 0)
				{
					crit = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
				} else
				{
					Criteria crit1 = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
					crit = crit.or(crit1);
				}
			}
			Criteria parentSWIDCrit = new Criteria(col, parentSWID, QueryConstants.EQUAL);
			if (crit != null)
			{
				crit = crit.or(parentSWIDCrit);
			} else
			{
				crit = parentSWIDCrit;
			}

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWGroup"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			query.setCriteria(crit);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty())
			{
				return true;
			}
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
		return false;
	}

	private void deleteInvSWGroupEntry(List lisSWID, Long parentSWID) throws Exception
	{
		String sourceMethod = "deleteInvSWGroupEntry";
		try
		{
			// Deletes in one statement every InvSWGroup row headed by a listed id or the parent.
			// It builds the same criteria as isSWGroupPresent.
			Column col = Column.getColumn("InvSWGroup", "PARENT_SW_ID");
			Criteria crit = null;
			int size = lisSWID.size();
			for (int i = 0; i < size; i++)
			{
				if (i == 0)
				{
					crit = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
				} else
				{
					Criteria crit1 = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
					crit = crit.or(crit1);
				}
			}
			Criteria parentSWIDCrit = new Criteria(col, parentSWID, QueryConstants.EQUAL);
			if (crit != null)
			{
				crit = crit.or(parentSWIDCrit);
			} else
			{
				crit = parentSWIDCrit;
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete in InvSWGroup : " + crit);
			DataAccess.delete(crit);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	private void setInvCompToSWRelTable(List lisResID, Long parentSWID) throws Exception
	{
		String sourceMethod = "setInvCompToSWRelTable";
		try
		{

			// Builds one relation row per resource id, all pointing at the parent, and inserts
			// them with a single add. An empty list adds no rows, and rows that already exist are
			// not looked for here.
			DataObject newdobj = SyMUtil.getPersistence().constructDataObject();
			int resIDSize = lisResID.size();
			for (int index = 0; index < resIDSize; index++)
			{
				Row newRow = new Row("InvComputerToParentSWRel");
				newRow.set("RESOURCE_ID", (Long) lisResID.get(index));
				newRow.set("PARENT_SW_ID", parentSWID);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Row : " + newRow);
				newdobj.addRow(newRow);
			}

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Marlowe DataObject again : " + newdobj);
			SyMUtil.getPersistence().add(newdobj);
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * This method deletes the relation between the list of the software specified and the parent software ID. The relation is
	 * from the InvComputerToParentSWRel table.
	 * 
	 * @param lisSWID list of software ID's
	 * @param parentSWID parent software ID
	 * @return <code>List</code> of resource ID's.
	 * @throws Exception
	 */
	public List deleteFromCompToSWRelTable(List lisSWID, Long parentSWID) throws Exception
	{
		String sourceMethod = "deleteFromCompToSWRelTable";
		try
		{
			// Selection and deletion use the same criteria: relation rows whose PARENT_SW_ID is a
			// listed id or the parent. The distinct resource ids are read before the delete so
			// callers can rebuild relations from them. Example: computers 100 and 101 under 5 and
			// computer 100 under 9 give [100, 101], and all three rows are deleted.
			Column col = Column.getColumn("InvComputerToParentSWRel", "PARENT_SW_ID");
			Criteria crit = null;
			int size = lisSWID.size();
			for (int i = 0; i < size; i++)
			{
				if (i == 0)
				{
					crit = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
				} else
				{
					Criteria crit1 = new Criteria(col, (Long) lisSWID.get(i), QueryConstants.EQUAL);
					crit = crit.or(crit1);
				}
			}
			Criteria parentSWCrit = new Criteria(col, parentSWID, QueryConstants.EQUAL);
			if (crit != null)
			{
				crit = crit.or(parentSWCrit);
			} else
			{
				crit = parentSWCrit;
			}

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerToParentSWRel"));
			Column st = new Column("InvComputerToParentSWRel", "RESOURCE_ID").distinct();
			query.addSelectColumn(st);
			query.setCriteria(crit);

			List lisResID = new ArrayList();
			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			try
			{
				conn = relapi.getConnection();
				DataSet ds = relapi.executeQuery(query, conn);
				while (ds.next())
				{
					Object value = ds.getValue(1);
					if (value != null)
					{
						lisResID.add(value);
					}
				}
				ds.close();
			} catch (Exception ex)
			{
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
				throw ex;
			} finally
			{
				try
				{
					if (conn != null)
					{
						conn.close();
					}
				} catch (Exception ex1)
				{

				}
			}

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete : " + crit);
			DataAccess.delete(crit);

			return lisResID;
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	private void addOrUpdateInvSWGroupTable(Long parentSWID) throws Exception
	{
		String sourceMethod = "addOrUpdateInvSWGroupTable";
		try
		{

			// Inserts an InvSWGroup row for the parent only when none exists and leaves an
			// existing row untouched, so repeated calls keep a single entry.
			Column col = Column.getColumn("InvSWGroup", "PARENT_SW_ID");
			Criteria crit = new Criteria(col, parentSWID, QueryConstants.EQUAL);
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWGroup"));
			Column st = Column.getColumn(null, "*");
			query.addSelectColumn(st);
			query.setCriteria(crit);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Marlowe DataObject again : " + dobj);

			if (dobj.isEmpty())
			{
				Row row = new Row("InvSWGroup");
				row.set("PARENT_SW_ID", parentSWID);
				dobj.addRow(row);
				SyMUtil.getPersistence().add(dobj);
			} else
			{
				Row row = dobj.getRow("InvSWGroup", crit);
				if (row == null)
				{
					row = new Row("InvSWGroup");
					row.set("PARENT_SW_ID", parentSWID);
					dobj.addRow(row);
					SyMUtil.getPersistence().add(dobj);
				}
			}
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * This method deletes the complete group of software and software is back to the single software stage.
	 * @param parentSWID Parent software ID whose children has to be de-grouped.
	 * @throws Exception
	 */
	public void deleteSWGroup(Long parentSWID) throws Exception
	{
		String sourceMethod = "deleteSWGroup";
		try
		{
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Function called!!");
			// Everything up to commit runs in one user transaction, which is rolled back on
			// failure before the exception is rethrown.
			SyMUtil.getUserTransaction().begin();

			// The child list is read before any reset, so it still holds the current members,
			// including the parent when it is its own parent. The order matters because
			// resetSWGroup below rewrites those parent links.
			List lisChildSWIDs = getChildSWIDs(parentSWID);
			resetSWGroup(lisChildSWIDs, parentSWID);
			deleteInvSWGroupEntry(lisChildSWIDs, parentSWID);
			// The resource ids are captured as the relations are deleted, and they decide below
			// which computers get relations again.
			List lisResID = deleteFromCompToSWRelTable(lisChildSWIDs, parentSWID);

			// Each resource collected above is related back to the software of the group it has
			// installed, as each software is its own parent again.
			DataObject newdobj = SyMUtil.getPersistence().constructDataObject();
			// The parent is appended so its own installations are related again as well. A second
			// copy of it in the IN list, when it was already its own child, adds no extra rows.
			lisChildSWIDs.add(parentSWID);
			DataObject installedDO = SyMUtil.getPersistence().get("InvSWInstalled", new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), lisChildSWIDs.toArray(), QueryConstants.IN));
			Iterator installedRows = installedDO.getRows("InvSWInstalled");
			while (installedRows.hasNext())
			{
				Row installedRow = (Row) installedRows.next();
				Criteria relCrit = new Criteria(Column.getColumn("InvComputerToParentSWRel", "RESOURCE_ID"), installedRow.get("COMPUTER_ID"), QueryConstants.EQUAL);
				relCrit = relCrit.and(new Criteria(Column.getColumn("InvComputerToParentSWRel", "PARENT_SW_ID"), installedRow.get("SOFTWARE_ID"), QueryConstants.EQUAL));
				// A relation is added only for a computer that lost one above, and only once per
				// computer and software pair, even if InvSWInstalled repeats the pair. Example:
				// computer 100 was under group 9 and has 5 and 9 installed, so it gets the
				// relations (100, 5) and (100, 9).
				if (lisResID.contains(installedRow.get("COMPUTER_ID")) && newdobj.getRow("InvComputerToParentSWRel", relCrit) == null)
				{
					Row newRow = new Row("InvComputerToParentSWRel");
					newRow.set("RESOURCE_ID", installedRow.get("COMPUTER_ID"));
					newRow.set("PARENT_SW_ID", installedRow.get("SOFTWARE_ID"));
					newdobj.addRow(newRow);
				}
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Reset DataObject again : " + newdobj);
			SyMUtil.getPersistence().add(newdobj);
			SyMUtil.getUserTransaction().commit();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Function ended.");
		} catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			try
			{
				SyMUtil.getUserTransaction().rollback();
			} catch (Exception ex1)
			{
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception during DB rollback.", ex1);
			}
			throw ex;
		}
	}
}
