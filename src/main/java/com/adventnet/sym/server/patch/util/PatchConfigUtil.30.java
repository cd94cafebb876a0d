package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchConfigUtil {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

	/**
	 * Removes emailid from the EMAIL column of matching task rows and merges in newEmail; a null
	 * newEmail is treated as empty, and a first element that is blank disables adding. Exceptions
	 * are logged and not rethrown, so a failure part way leaves earlier rows already updated.
	 */
	public void updateEmailInTaskDeatils(String emailid, ArrayList newEmail)
	   {
		   try
		   {
			   // Replaces null so the isEmpty and get checks below can run without a null test.
			   if(newEmail == null)
				   newEmail = new  ArrayList();
			   Long id =0L;
			   emailid = emailid.toLowerCase();
			   ArrayList <Integer> TypeList = new ArrayList <Integer> (Arrays.asList(4,5, 8,9,10,15, 16, 18, 105,600));
			   SelectQuery selectquery = new SelectQueryImpl(Table.getTable("TaskDetails"));
			   Column primarykeycolumn = new Column("TaskDetails", "TASK_ID");
			   Column Emailcolumn= new Column("TaskDetails","EMAIL");
			   Column column = new Column("TaskDetails","TYPE");
			   selectquery.addSelectColumn(primarykeycolumn);
			   selectquery.addSelectColumn(column);
			   selectquery.addSelectColumn(Emailcolumn);
			   // Only task rows whose TYPE is in TypeList are touched; rows of other types keep
			   // the address.
			   Criteria criteria = new Criteria(Column.getColumn("TaskDetails","TYPE"),TypeList.toArray(),8 ,false);
			   // Case-insensitive match on EMAIL; emailid was lowercased above so later
			   // comparisons against lowercased items line up.
			   criteria = criteria.and(Column.getColumn("TaskDetails","EMAIL"),emailid,12 ,false);
			   selectquery.setCriteria(criteria);	
			   DataObject dataObject = SyMUtil.getPersistence().get(selectquery);
			   if(!dataObject.isEmpty())
			   {
				   Iterator itr = dataObject.getRows("TaskDetails");
				   while(itr.hasNext())
				   {
					   Row row = (Row) itr.next();
					   String otheremailids = "";
					   String emailidsAfterRemoving = "";
					   otheremailids = (String)row.get("EMAIL");
					   id = (Long) row.get("TASK_ID");
					   int typeId= (Integer) row.get("TYPE");
					   UpdateQuery query = new UpdateQueryImpl("TaskDetails");
					   // Update is keyed on both TASK_ID and TYPE so only the row just read is
					   // changed.
					   Criteria upcriteria = new Criteria(Column.getColumn("TaskDetails","TASK_ID"),id,0);
					   upcriteria = upcriteria.and(Column.getColumn("TaskDetails","TYPE"), typeId, 0);
					   query.setCriteria(upcriteria);
					   // A value with a comma holds several addresses; the other branches assume
					   // it was exactly the matched address and replace it whole.
					   if(otheremailids != null && otheremailids.contains(","))
					   {
						   String[] items = otheremailids.split(",");
						   for (int i = 0; i <items.length; i++) 
						   {
							   items[i] = items[i].trim();
							   items[i] = items[i].toLowerCase();
							   if(emailid.contains(items[i]))
								   items[i]= "";
							   if(!items[i].equalsIgnoreCase(""))
								   emailidsAfterRemoving+=items[i]+",";
						   }
						   if(newEmail != null && !newEmail.isEmpty() && !newEmail.get(0).toString().equalsIgnoreCase(""))
						   {
							   for(int i =0; i<newEmail.size(); i++)
							   {
								   // Skips a new address already present, again by substring test
								   // against the joined string, so an address contained in a
								   // longer one already kept is not added.
								   if(!emailidsAfterRemoving.contains(newEmail.get(i).toString().toLowerCase()))
									   emailidsAfterRemoving+=newEmail.get(i).toString()+",";
							   }
						   }
						   // If every stored address was removed and no new one was added, the row
						   // is left unchanged rather than set to null; only the single-address
						   // branch below writes null.
						   if(!emailidsAfterRemoving.equalsIgnoreCase("")){
							   emailidsAfterRemoving = emailidsAfterRemoving.substring(0, emailidsAfterRemoving.length()-1);
							   query.setUpdateColumn("EMAIL",emailidsAfterRemoving);
							   SyMUtil.getPersistence().update(query);
							   logger.log(Level.FINE, "Removing perticular Email Id from group of email ids");
						   }


					   }else if(newEmail != null && !newEmail.isEmpty() && !newEmail.get(0).toString().equalsIgnoreCase(""))
					   {
						   String newEmailList = "";
						   for(int i =0; i<newEmail.size(); i++)
						   {
							   newEmailList+=newEmail.get(i).toString()+",";
						   }
						   // Strips the trailing comma, e.g. two new addresses give "a,b".
						   newEmailList = newEmailList.substring(0, newEmailList.length()-1);
						   query.setUpdateColumn("EMAIL",newEmailList);
						   SyMUtil.getPersistence().update(query);
						   logger.log(Level.FINE, "Updateing  old email Id by new Email Id in task details");
					   }
					   else {
						   // No other address remains and none is given, so the column is cleared.
						   query.setUpdateColumn("EMAIL",null);
						   SyMUtil.getPersistence().update(query);
						   logger.log(Level.FINE, "Updateing null values to taskdetails table is no Email Id is present");
					   }
				   }
			   }
		   }
		   catch(Exception e)
		   {
			   e.printStackTrace();
			   logger.log(Level.SEVERE, "Exception in deleting Taskdetails list..",e);
		   }
	   }
	
	/**
	 * Returns FILE_IDs of files for the given patches whose FileStoreLocation STATUS_ID is 223; an
	 * error yields the list collected so far, possibly empty.
	 */
	public ArrayList getFailedFilesFromPathces(ArrayList patches)
	   {
		   ArrayList files = new ArrayList();
		   try {
			   SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
			   Criteria criteria = new Criteria(Column.getColumn("PatchToDepFiles", "PATCHID"), patches.toArray(), 8);
			   selectQuery.addSelectColumn(Column.getColumn("PatchToDepFiles", "PATCHID"));
			   selectQuery.addSelectColumn(Column.getColumn("PatchToDepFiles", "LANGUAGEID"));
			   selectQuery.addSelectColumn(Column.getColumn("PatchToDepFiles", "FILE_ID"));
			   selectQuery.addJoin(new Join("PatchToDepFiles","FileStoreLocation",new String[]{"FILE_ID"},new String[]{"FILE_ID"}, 2));
			   criteria = criteria.and(new Criteria(Column.getColumn("FileStoreLocation","STATUS_ID"), 223,0));
			   selectQuery.addSelectColumn(Column.getColumn("FileStoreLocation", "FILE_ID"));
			   selectQuery.setCriteria(criteria);
			   DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			   logger.log(Level.INFO, "Query for download failed files", RelationalAPI.getInstance().getSelectSQL(selectQuery));
			   if(!dataObject.isEmpty())
			   {
				   Iterator iterator = dataObject.getRows("PatchToDepFiles");
				   while (iterator.hasNext()) 
				   {
					   Row row = (Row) iterator.next();
					   long file_id  =(Long) row.get("FILE_ID");
					   files.add(file_id);
				   }
			   }
		} catch (Exception ex)
		{
		 ex.printStackTrace();
		 logger.log(Level.WARNING, "Exception in querying download failed files by its  related patch ids", ex);
		}
		   return files;
	   } 
	
	/**
	 * Returns distinct PATCHIDs that have any of the given files with STATUS_ID 221. A set is used
	 * so duplicates across rows collapse before the list is built.
	 */
	public ArrayList getSuccesPatchesFromFailedFiles(ArrayList files)
	   {
		   Connection conn = null;
		   DataSet  dataSet = null;
		   Set patches = new HashSet();
		   try 
		   {
			   SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
			   selectQuery.addJoin(new Join("PatchToDepFiles","FileStoreLocation",new String[]{"FILE_ID"},new String[]{"FILE_ID"}, 2));
			   Criteria criteria = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"), files.toArray(), 8);
			   criteria = criteria.and(new Criteria(Column.getColumn("FileStoreLocation","STATUS_ID"),221,0));
			   selectQuery.setCriteria(criteria);
			   selectQuery.addSelectColumn(Column.getColumn("PatchToDepFiles", "PATCHID"));
			   selectQuery.setDistinct(true);
			   logger.log(Level.INFO, "Query for download success files", RelationalAPI.getInstance().getSelectSQL(selectQuery));
			   RelationalAPI relationalAPI = RelationalAPI.getInstance();
			   conn = relationalAPI.getConnection ();
			   dataSet = relationalAPI.executeQuery (selectQuery, conn);
			   if(dataSet != null)
			   {
				   while(dataSet.next())
				   {
					   // Column index 1 is the only selected column, PATCHID.
					   long patchid = (Long) dataSet.getValue(1);
					   patches.add(patchid);
				   }
			   }
		}
		   catch (Exception ex) 
		   {
			   ex.printStackTrace();
			   logger.log(Level.WARNING, "Exception in querying success patches from failed files", ex);
		}
		   finally {
			   try {
				   if(dataSet!=null)
					   dataSet.close();
				   if(conn!=null)
					   conn.close();
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
		   }
		   return new ArrayList(patches);
	   }

    /**
     * Moves every InstallPatchStatus row from oldcolid to newCollnId; errors are printed and
     * swallowed.
     */
    public void updateInstallPatchStatusCollnIdbyNewCollnId(Long oldcolid,Long newCollnId) {
        try {
            UpdateQuery updateQuery=new UpdateQueryImpl("InstallPatchStatus");
            Criteria crit = new Criteria(Column.getColumn("InstallPatchStatus","COLLECTION_ID"),oldcolid,0);
            updateQuery.setCriteria(crit);
            updateQuery.setUpdateColumn("COLLECTION_ID",newCollnId);
        	SyMUtil.getPersistence().update( updateQuery );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
	
	/**
	 * Points the task at collnId: updates the first existing TaskToCollection row for it, or
	 * inserts one when none exists. A null taskId does nothing.
	 */
	public void addorUpdateOldAPDCollection(Long taskId, Long collnId) {
		if (taskId != null) {
			try {
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
				Column criteriaColumn = Column.getColumn("TaskToCollection", "TASK_ID");
				Criteria criteria = new Criteria(criteriaColumn, taskId, 0);
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
				DataObject taskCollDO = SyMUtil.getPersistence().get(selectQuery);
				if (!taskCollDO.isEmpty()) {
					// Only the first row is updated; any further rows for the same task keep their
					// old collection.
					Row row = taskCollDO.getFirstRow("TaskToCollection");
					row.set("COLLECTION_ID", collnId);
					taskCollDO.updateRow(row);
					SyMUtil.getPersistence().update(taskCollDO);
				} else {
					Row row = new Row("TaskToCollection");
					row.set("TASK_ID", taskId);
					row.set("COLLECTION_ID", collnId);
					taskCollDO.addRow(row);
					SyMUtil.getPersistence().add(taskCollDO);
				}	
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns all columns of the action's message group, its contents and, where present, their
	 * global statuses; contents without a status row are kept by the second join. Action name is
	 * matched case-insensitively.
	 */
	public DataObject getActionToStatusData(String actionName) throws Exception{
        SelectQuery query = new SelectQueryImpl(Table.getTable("MsgGroupToAction"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addJoin(new Join("MsgGroupToAction", "MsgContent", new String[]{"MSG_GROUP_ID"}, new String[]{"MSG_GROUP_ID"}, 2));
        query.addJoin(new Join("MsgContent", "MsgToGlobalStatus", new String[]{"MSG_CONTENT_ID"}, new String[]{"MSG_CONTENT_ID"}, 1));
        Criteria nameCriteria = new Criteria(Column.getColumn("MsgGroupToAction", "ACTION_NAME"),actionName,0,false);
        query.setCriteria(nameCriteria);
        DataObject contentDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(query);
        return contentDO;
    }
	   
//	Getting parent Patches from Dependency Patches
	   public ArrayList getPacthesFromDependencyPatches(ArrayList patches) throws DataAccessException
	   {
		   Set<Long> parentpatches = new HashSet<Long>();
		   SelectQuery preDependencyQuery = new SelectQueryImpl(Table.getTable("PatchDeployDependency"));
		   Criteria preDependencyCrit = new Criteria(Column.getColumn("PatchDeployDependency","DEPENDENCYPATCHID"),patches.toArray(),8);
		   // Excludes rows whose parent is itself in the input, so only parents outside the given
		   // set are collected.
		   preDependencyCrit = preDependencyCrit.and(new Criteria(Column.getColumn("PatchDeployDependency", "PATCHID"),patches.toArray(),9));
		   preDependencyQuery.setCriteria(preDependencyCrit);
		   preDependencyQuery.addSelectColumn(Column.getColumn("PatchDeployDependency", "DEPENDENCYID"));
		   preDependencyQuery.addSelectColumn(Column.getColumn("PatchDeployDependency", "PATCHID"));
		   preDependencyQuery.addSelectColumn(Column.getColumn("PatchDeployDependency", "DEPENDENCYPATCHID"));
		   DataObject preDependencyDataObj = SyMUtil.getPersistence().get(preDependencyQuery);
		   if(!preDependencyDataObj.isEmpty())
		   {
			   Iterator itr = preDependencyDataObj.getRows("PatchDeployDependency");
			   while(itr.hasNext())
			   {
				   Row row = (Row) itr.next();
				   long patchId=  (Long) row.get("PATCHID");
				   parentpatches.add(patchId);
			   }
		   }
		   SelectQuery postDependencyQuery = new SelectQueryImpl(Table.getTable("PostDependencyPatch"));
		   Criteria postDependencyCrit = new Criteria(Column.getColumn("PostDependencyPatch","POSTINSTALLPATCHID"),patches.toArray(),8);
		   // Same exclusion for post-install dependencies.
		   postDependencyCrit = postDependencyCrit.and(new Criteria(Column.getColumn("PostDependencyPatch", "PATCHID"),patches.toArray(),9));
		   postDependencyQuery.setCriteria(postDependencyCrit);
		   postDependencyQuery.addSelectColumn(Column.getColumn("PostDependencyPatch", "POSTINSTALLID"));
		   postDependencyQuery.addSelectColumn(Column.getColumn("PostDependencyPatch", "PATCHID"));
		   postDependencyQuery.addSelectColumn(Column.getColumn("PostDependencyPatch", "POSTINSTALLPATCHID"));
		   DataObject postDependencyDataObj = SyMUtil.getPersistence().get(postDependencyQuery);
		   if(!postDependencyDataObj.isEmpty())
		   {
			   Iterator itr = postDependencyDataObj.getRows("PostDependencyPatch");
			   while(itr.hasNext())
			   {
				   Row row = (Row) itr.next();
				   long patchId= (Long) row.get("PATCHID") ;
				   parentpatches.add( patchId);
			   }
		   }


		   ArrayList mainPatches = new ArrayList ();
		   SelectQuery selectQuery= new SelectQueryImpl(Table.getTable("Patch"));
		   Criteria crit = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"),0,0);
		   // Keeps only parents not marked superseded.
		   crit = crit.and(new Criteria(Column.getColumn("Patch","PATCHID"),parentpatches.toArray(),8));
		   selectQuery.setCriteria(crit);
		   selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
		   DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
		   if(!dataObj.isEmpty())
		   {
			   Iterator itr= dataObj.getRows("Patch");
			   while(itr.hasNext())
			   {
				   Row row = (Row) itr.next();
				   long patchId =  (Long) row.get("PATCHID");
				   mainPatches.add(patchId);
			   }
		   }
		   return mainPatches;
	   }
	   
	  
	/**
	 * Rebuilds the patch list of a task's collection: existing CollectionToPatch rows are deleted
	 * first, then the current missing patches are inserted, then config files and versions are
	 * regenerated. The delete is done even if the patch list turns out null, leaving the
	 * collection empty.
	 */
	public void rePopulateCollectionToPatch(Long taskId) {
		try {
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
			Long collectionId = getCollectionIdFromTask(taskId);
			DeleteQuery sq = new DeleteQueryImpl("CollectionToPatch");
			sq.setCriteria(new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, 0));
			DataAccess.delete(sq);
			List patchList = getMissingPatchesList(202, taskId, customerId);
			if (patchList != null) {
				DataObject newDO = SyMUtil.getPersistence().constructDataObject();
				Long addedTime = System.currentTimeMillis();
				for (int i = 0; i < patchList.size(); i++) {
					Long patchID=(Long) patchList.get(i);
					Row newRow = new Row("CollectionToPatch");
					newRow.set("COLLECTION_ID", collectionId);
					newRow.set("PATCHID",patchID);
					// ADDED_TIME is stored in whole seconds, e.g. 1700000000123 ms becomes
					// 1700000000.
					newRow.set("ADDED_TIME", (int) (addedTime / 1000));
					newDO.addRow(newRow);
				}
				SyMUtil.getPersistence().add(newDO);
                ArrayList collList = new ArrayList();
                collList.add(collectionId);
                // XML and config data are regenerated only after the new rows are added so they
                // read the fresh list.
                PatchUtil.getInstance().generateCollToPatchXML(collList);
                List configDOList = ConfigUtil.getConfigurations(collectionId);
				String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerId, collectionId);
                ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir);
                ConfigHandler.getInstance().updateCollectionVersion(collectionId, Boolean.TRUE);
                ConfigHandler.getInstance().updateTargetVersion(collectionId, Boolean.TRUE, Boolean.TRUE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	   
	   /**
	    * Counts systems per default OS label; a system is counted under the first label whose rule
	    * matches and then removed, so each OS name is counted once. Labels with a zero total are
	    * omitted.
	    */
	   public HashMap<String, Long> getSystemsGraphbyOS() 
	   {
		   HashMap<String, Long> data = new HashMap<String, Long>();
		   try {
				ArrayList<String> labelList = InvDBUtil.getInstance().getDefaultOSList();
				// Cloned so removing "Server" does not alter the list returned by InvDBUtil.
				ArrayList<String> labelListWOServer = (ArrayList) labelList.clone();
				labelListWOServer.remove("Server");
				HashMap<String, Integer> sysCountByOS = getSystemCountByOS();
				for(String label : labelListWOServer) {
					long totalCount = 0;
					ArrayList<String> osToRemove = new ArrayList<String>();
					for(Map.Entry<String, Integer> sysCount : sysCountByOS.entrySet()) {
						String osName = sysCount.getKey();
						int count = sysCount.getValue();
						// Redhat also matches the spaced spelling "red hat".
						if(label.equalsIgnoreCase("Redhat")) {
							if(osName.toLowerCase().contains("redhat") || osName.toLowerCase().contains("red hat")) {
								totalCount += count;		            	
								osToRemove.add(osName);
							}
						} else if(label.equalsIgnoreCase("Suse")) {
							// Suse excludes names containing "open", leaving those for any other
							// label that matches them.
							if(osName.toLowerCase().contains("suse") && !osName.toLowerCase().contains("open")) {
								totalCount += count;		            	
								osToRemove.add(osName);
							}
						} else if(osName.toLowerCase().contains(label.toLowerCase())) {
							totalCount += count;		            	
							osToRemove.add(osName);
						}
					}
					// Removal happens after the loop to avoid modifying the map while iterating
					// it.
					for(String osName : osToRemove) {
						sysCountByOS.remove(osName);
					}
					if(totalCount > 0) {
						data.put(label, totalCount);						
					}
				}
				// Systems left over after matching the OS labels are counted as servers by name
				long serverCount = 0;
				for(Map.Entry<String, Integer> sysCount : sysCountByOS.entrySet()) {
					String osName = sysCount.getKey();
					int count = sysCount.getValue();
					if(osName.toLowerCase().contains("server")) {
						serverCount += count;		            	
					}
				}
				// "Server" is always present, even with a count of 0, unlike the other labels.
				data.put("Server", serverCount);			
			} catch (Exception e) {
				e.printStackTrace();
			}		   
		   return data;
	   }

}
