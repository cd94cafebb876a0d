/*
 * Turns a response message from a managed resource into the JSON the groups view consumes, and for
 * a group listing it also refreshes the stored copy. groupsDataPopulator branches on responseCode.
 * For 6300 with isSuccess "1", it replaces the resource's CurrentGroupsList and
 * CurrentGroupMemberList rows with the received groups and members and returns the list with
 * per-group member counts. Codes 6301 and 6302 report the outcome of adding or deleting a member
 * or a group. Successful add and delete actions are counted through incrementOnDemandInitCount.
 */
package com.adventnet.sym.webclient.tools.groups;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.inventory.JSONUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsDataProcessor
{
	protected static Logger smLogger = Logger.getLogger("SystemManagerLogger"); 
	
	public static JSONObject groupsDataPopulator(JSONObject json,Long resourceid)
	{
		JSONObject jsonObj=null;
		// The current time in milliseconds serves as the message id in every HEADER built below.
		String msgId =String.valueOf(System.currentTimeMillis());
		JSONArray sendArray = new JSONArray();
		try
		{
			smLogger.info("Inside Group data processor");
			JSONObject resmsg = json.getJSONObject("responseMessage");
			// Any other response code, or 6300 with isSuccess other than "1", leaves jsonObj null,
			// and null is returned.
			if(resmsg.get("responseCode").toString().equals("6300"))
			{
				if(json.getString("isSuccess").equals("1")){
					JSONObject data = resmsg.getJSONObject("responseData");
					JSONArray groupArray   = data.getJSONArray("groups");
					Persistence pers       = (Persistence)BeanUtil.lookup("Persistence");
					Criteria c             =  new Criteria(new Column("CurrentGroupsList","RESOURCE_ID"),resourceid,QueryConstants.EQUAL);
					// Both tables are cleared for this resource before inserting, so the stored
					// rows reflect only the latest response instead of piling up duplicates.
					pers.delete(c);
					Criteria c2           =  new Criteria(new Column("CurrentGroupMemberList","RESOURCE_ID"),resourceid,QueryConstants.EQUAL);
					pers.delete(c2);

					//iterating different groups
					for(int i=0;i<groupArray.length();i++)
					{
						JSONObject jobj = groupArray.getJSONObject(i);
						Row row = new Row("CurrentGroupsList");
						// This stays 0 for a group with no MEMBERS key or with MEMBERS null;
						// otherwise it is the array length, sent to the view as size.
						int memberSize =0;  
						//setting resourceid to GroupList Table
						row.set("RESOURCE_ID", resourceid);

						String []elementNames = JSONUtil.getNames(jobj);
						Properties sendJson = new Properties();
						//iterating different group attributes
						for(String elementName:elementNames)
						{
							if(elementName.equals("MEMBERS"))
							{
								//iterating members
								if(!jobj.isNull("MEMBERS")){
									JSONArray memberArray = jobj.getJSONArray("MEMBERS");
									// One Row is created per group; its columns are set again for
									// each member, and it is added in a fresh DataObject each
									// time.
									Row memRow            = new Row("CurrentGroupMemberList");
									memberSize             = memberArray.length();
									for(int j=0;j<memberArray.length();j++)
									{
										JSONObject jobjMem = memberArray.getJSONObject(j);
										//setting resourceid,jobj groupid to CurrentGroupMemberList Table
										memRow.set("RESOURCE_ID", resourceid);
										// GROUP_ID is taken from the enclosing group object,
										// linking each member row to its group, and it is stored
										// as a string.
										memRow.set("GROUP_ID", jobj.get("GROUP_ID").toString());
										String [] Memelement = JSONUtil.getNames(jobjMem);
										for(String MemName:Memelement)
										{
											if(jobjMem.get(MemName)!=null){
												// Each member attribute key is used as the column
												// name, and empty values are stored as "--".
												memRow.set(MemName,jobjMem.get(MemName).toString().equals("")?"--":jobjMem.get(MemName).toString());
											}else{
												memRow.set(MemName,"--");
											}
										}

										DataObject memdobj = new WritableDataObject();
										memdobj.addRow(memRow);
										pers.add(memdobj);
									}	
								}							
							}
							else
							{	
								// sendJson carries each group attribute except MEMBERS to the view
								// as received; the "--" substitution applies only to the stored
								// row.
								sendJson.put(elementName, jobj.get(elementName).toString());
								if(jobj.get(elementName)!=null && elementName.equals("DESCRIPTION"))
								{
									String description = jobj.get(elementName).toString();
									// Descriptions longer than 250 characters are cut to 245 plus
									// "...", so a 300-character description is stored as 248
									// characters. One of exactly 250 characters is kept whole.
									if(description.length()>250)
									{
										row.set(elementName,description.substring(0, 245)+"...");										
									}
									else{
										row.set(elementName,description.equals("")?"--":description);
									}
								}
								else
								{
									if(jobj.get(elementName)!=null){
										row.set(elementName,jobj.get(elementName).toString().equals("")?"--":jobj.get(elementName).toString());
									}
									else{
										row.set(elementName,"--");
									}
								}
							}

						}
						//sending data to grouplist table
						DataObject dobj = new WritableDataObject();
						dobj.addRow(row);						
						pers.add(dobj);	
						sendJson.put("size", memberSize);
						sendArray.put(sendJson);
					}
					//constructing json for view
					jsonObj =new JSONObject();
					// The arguments 6 and "groups" are the same for every header this method
					// builds.
					jsonObj.put("HEADER",LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,6,"groups"));
					jsonObj.put("UpdateTime", SyMUtil.getCurrentTimeWithDate());
					jsonObj.put("data",sendArray);
					jsonObj.put("action","refresh");
				}
			}
			else if(resmsg.get("responseCode").toString().equals("6301"))
			{
				JSONObject data = resmsg.getJSONObject("responseData");
				// An actionName other than AddMember or DelMember leaves jsonObj null.
				if(data.get("actionName").toString().equals("AddMember"))
				{
					if(data.get("actionResult").toString().equals("Success"))
					{
						jsonObj =new JSONObject();
						jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,6,"groups"));
						jsonObj.put("UpdateTime", SyMUtil.getCurrentTimeWithDate());
						jsonObj.put("action","AddMember");
						jsonObj.put("remarks","success");
						incrementOnDemandInitCount( "SMAddMembers", false);
					}
					else
					{
						// Failure replies carry the remote remarks text and no UpdateTime, unlike
						// the success replies.
						jsonObj =new JSONObject();
						jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,6,"groups"));
						jsonObj.put("action","AddMember");
						jsonObj.put("remarks",data.get("remarks").toString());
					}
				}
				else if(data.get("actionName").toString().equals("DelMember"))
				{
					if(data.get("actionResult").toString().equals("Success"))
					{
						jsonObj =new JSONObject();
						jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,6,"groups"));
						jsonObj.put("UpdateTime", SyMUtil.getCurrentTimeWithDate());
						jsonObj.put("action","DelMember");
						jsonObj.put("remarks","success");
						incrementOnDemandInitCount( "SMRemoveMembers", false);
					}
					else
					{
						jsonObj =new JSONObject();
						jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,6,"groups"));
						jsonObj.put("action","DelMember");
						jsonObj.put("remarks",data.get("remarks").toString());
					}
				}
				
			}
			else if(resmsg.get("responseCode").toString().equals("6302"))
			{
				JSONObject data = resmsg.getJSONObject("responseData");
				if(data.get("actionName").toString().equals("AddGroup"))
				{
					if(data.get("actionResult").toString().equals("Success"))
					{
						jsonObj =new JSONObject();
						jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,6,"groups"));
						jsonObj.put("UpdateTime", SyMUtil.getCurrentTimeWithDate());
						// Only a successful AddGroup reply also carries an ErrMsg block, built as
						// a success message.
						jsonObj.put("ErrMsg", LiveConnectUtil.getInstance().getMessageSettings("System Manager", "/images/success.gif", "success"));
						jsonObj.put("action","addgroup");
						jsonObj.put("remarks","success");
						incrementOnDemandInitCount( "SMAddGroups", false);
					}
					else
					{
						jsonObj =new JSONObject();
						jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,6,"groups"));
						jsonObj.put("action","addgroup");
						jsonObj.put("remarks",data.get("remarks").toString());
					}
				}
				else if(data.get("actionName").toString().equals("DelGroup"))
				{
					if(data.get("actionResult").toString().equals("Success"))
					{
						jsonObj =new JSONObject();
						jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,6,"groups"));
						jsonObj.put("UpdateTime", SyMUtil.getCurrentTimeWithDate());
						jsonObj.put("action","DelGroup");
						jsonObj.put("remarks","success");
						incrementOnDemandInitCount( "SMRemoveGroups", false);
					}
					else
					{
						jsonObj =new JSONObject();
						jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId,6,"groups"));
						jsonObj.put("action","DelGroup");
						jsonObj.put("remarks",data.get("remarks").toString());					}
				}
			}
		}
		catch(Exception e)
		{
			// Exceptions are logged, not rethrown. The caller gets whatever jsonObj held when the
			// exception occurred, or null if nothing was built yet.
			smLogger.info("Exception  at group data populator"+e);	
		}
		smLogger.info("Json data sent from Group data Processor"+jsonObj);
		return jsonObj;
	}

	/**
	 * Returns true only when the text parses as a JSON object; arrays, malformed text and null all
	 * make the constructor throw and return false.
	 */
	public static boolean isJson(String textData){
		try {
			new JSONObject(textData);
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Records one use of an on-demand operation by passing the tracker class name, the operation
	 * name and the quick-action flag to METrackParamManager. Every caller here passes false.
	 */
	private static void incrementOnDemandInitCount(String operation,Boolean isQuickAction)
	{
		Properties meTrackProps = new Properties();
		meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl"); //No I18N
		meTrackProps.put("meTrackParamName", operation);
		meTrackProps.put("isQuickAction", isQuickAction);
		METrackParamManager.incrementMETrackParams(meTrackProps);
	}
}
