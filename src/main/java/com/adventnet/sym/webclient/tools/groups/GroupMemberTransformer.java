/*
 * Controls the Action column of the group member table. checkIfColumnRendererable hides that
 * column in the showGroupMember view when the logged-in user lacks the Tools_Write role or the
 * request is an export. renderCell fills each GROUPACTION cell with a delete icon whose click
 * handler passes the member name, split into two escaped parts, to deleteMember. Any failure while
 * building the cell is logged and the cell shows "--".
 */
package com.adventnet.sym.webclient.tools.groups;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class GroupMemberTransformer extends NewViewRolecheckerTransformer
{
	protected static Logger smLogger = Logger.getLogger("SystemManagerLogger");
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
		
		ViewContext vc = tableContext.getViewContext();
		HttpServletRequest request= vc.getRequest();
		String displayName= tableContext.getDisplayName();
		String viewName = vc.getUniqueId();		
		String isExport = request.getParameter("isExport");
		Long technicianID   = SYMClientUtil.getLoginId(request);
		boolean isToolsWriteRole = DCCoreUserHandler.isUserInRole(technicianID, "Tools_Write");
		// The Action column is recognised by comparing against the localized text of
		// dc.common.ACTION, not by a column alias.
		if((viewName.equalsIgnoreCase("showGroupMember")) && (displayName.equals(I18N.getMsg("dc.common.ACTION"))) )
		{
			if(!isToolsWriteRole || ((isExport!=null) && isExport.equalsIgnoreCase("true")))
			{
				return false;
			}
		}
		return true;
	}
	
	
	@Override
    public void renderHeader(TransformerContext tableContext) throws Exception
    {
        super.renderHeader(tableContext);
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport"); 
    }

	@Override
	public void renderCell(TransformerContext tableContext) 
	{
		HttpServletRequest request = tableContext.getRequest();
		try
	       {
			super.renderCell(tableContext);	
			String isExport = request.getParameter("isExport");
			HashMap columnProperties =tableContext.getRenderedAttributes();
			String columnalias=tableContext.getPropertyName();
			ViewContext viewContext = tableContext.getViewContext();
			String viewName = viewContext.getUniqueId();
			if(viewName.equalsIgnoreCase("showGroupMember"))
			{
				if(columnalias.equals("GROUPACTION"))
				{
					// Any isExport value other than null or "false" blanks the cell, which covers
					// more values than the "true" check that hides the column.
					if(isExport!=null && !isExport.equals("false"))
					{
						columnProperties.put("VALUE","");
					}
					else
					{
						String name = (String) tableContext.getAssociatedPropertyValue("CurrentGroupMemberList.NAME");
						String nameSend = "";
						for (int i=0; i<name.length(); i++){
							if (name.charAt(i) == '\\'){
								nameSend = nameSend + '/';
							}
							else{
								nameSend = nameSend + name.charAt(i);
							}
						}
						int i=0;
						String buf[] = new String[2];
						String []st = nameSend.split("/");
						// buf holds at most two parts. DOMAIN/user gives buf[0]="DOMAIN" and
						// buf[1]="user", and a name without a slash leaves buf[1] null. A name
						// with two or more slashes overruns the array and ends in the catch below,
						// rendering "--".
						for(String str:st)
						{
							buf[i]=str;
							i=i+1;
						}
						String titleString = I18N.getMsg("dc.windowslivetools.action.Groups.kill");
						String resourceEvent = "<span align=\"center\"><img src=\"/images/delete.png\" title='"+titleString+"' style=\"cursor: pointer;\" "+
								"onClick=\"javascript:deleteMember('"+escapeJsInAttribute(buf[0])+"','"+escapeJsInAttribute(buf[1])+"')\">"+
								"</span>";
						columnProperties.put("VALUE",resourceEvent);				//No I18N
					}
				}
			}
	       }
	      catch(Exception ex)
	      {
	        	  smLogger.log(Level.WARNING,"Exception occured while rendering cell value in Groups Transformer",ex);
	 	          HashMap columnProperties =tableContext.getRenderedAttributes();
	        	  columnProperties.put("VALUE","--");
	      }
	}

	// Escapes a value for a single-quoted JS string placed inside a double-quoted HTML attribute
	private static String escapeJsInAttribute(String value)
	{
		// Null input is returned as null.
		if(value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<value.length(); i++)
		{
			char ch = value.charAt(i);
			switch(ch)
			{
				// Backslashes are doubled so the JS string reads them literally rather than as
				// escapes.
				case '\\': sb.append("\\\\"); break;
				// The browser decodes &#39; while reading the attribute, leaving \' so the JS
				// string is not closed early; O'Neil is written as O\&#39;Neil.
				case '\'': sb.append("\\&#39;"); break;
				// Quotes and markup characters become entities because the whole handler sits
				// inside a double-quoted onClick attribute.
				case '"': sb.append("&quot;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
