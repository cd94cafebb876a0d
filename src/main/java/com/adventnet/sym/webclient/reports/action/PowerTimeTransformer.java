/*
 * Formats table cells for power and uptime reports. renderCell first lets DefaultTransformer fill
 * the rendered attributes, then picks a branch by column alias and overwrites the "VALUE" entry
 * with an hour/minute duration, an HH:MM time, a running-status marker, a date, or a link that
 * calls a page JavaScript function. When the isExport request parameter is "true", plain text is
 * written instead of images and links. escapeJsArg and escapeHtml encode the values placed into
 * those links.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PowerTimeTransformer extends DefaultTransformer
{
    private Logger logger= Logger.getLogger(PowerTimeTransformer.class.getName());

    /**
     * super.renderCell must run first so columnProperties already holds the default rendering.
     * Each branch then replaces VALUE. The aliases tested are distinct, so at most one branch
     * applies, and its early returns skip nothing that could have matched.
     */
    public void renderCell(TransformerContext tableContext)
    {
    	logger.log(Level.FINE,"Entering PowerTimeTransformer...");
        try{
        	super.renderCell(tableContext); 
        	HashMap columnProperties = tableContext.getRenderedAttributes();
            HttpServletRequest request=tableContext.getRequest();
            // Only the exact string "true" counts as export; null or any other value produces HTML
            // output.
            String isExport  = request.getParameter("isExport");
            Object data = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            logger.log(Level.FINE,"Columnalais : " + columnalais );
            // The value is read as milliseconds and rounded to whole minutes. For example,
            // 5,430,000 gives 90 minutes with a remainder of 30000, which is not over 30000, so
            // the result is 90 minutes, shown as "01" hours and "30" minutes.
            if(columnalais.equals("booted_duration") || columnalais.equals("shutdown_dutation") || columnalais.equals("up_duration")){                
                Object objectTime = data;
                String stringTime = objectTime.toString();
                Float time = Float.parseFloat(stringTime);
                long timeMins = (long)( time / 60000);
                // A remainder above half a minute rounds up; exactly 30000 ms rounds down.
                if( (time % 60000) > 30000){
                    timeMins = timeMins + 1;
                }
                long timeHrs = timeMins / 60;
                long remainingMins = timeMins - (60*timeHrs);
                String hrString = timeHrs + I18N.getMsg("dc.common.HOURS");
                // Values under 10 are zero-padded to two digits; larger hour counts are shown in
                // full.
                if(timeHrs < 10){
                    hrString = "0" + timeHrs + I18N.getMsg("dc.common.HOURS");
                }
                String minString = remainingMins + I18N.getMsg("dc.common.MINUTES");
                if(remainingMins < 10){
                    minString = "0" + remainingMins + I18N.getMsg("dc.common.MINUTES");
                }
                String timeDisplay = hrString + "  " + minString;
                columnProperties.put("VALUE",timeDisplay);
            }else if(columnalais.equals("Comp_booted_duration") || columnalais.equals("Comp_shutdown_dutation")){
                Object objectTime = data;
                String stringTime = objectTime.toString();
                Float floatVal = new Float(stringTime);
                long time = floatVal.longValue();
                long timeMins = time / 60000;
                if( (time % 60000) > 30000){
                    timeMins = timeMins + 1;
                }
                long timeHrs = timeMins / 60;
                long remainingMins = timeMins - (60*timeHrs);
                String hrString = "" + timeHrs + I18N.getMsg("dc.common.HOURS");
                String minString = "" + remainingMins + I18N.getMsg("dc.common.MINUTES");
                String timeDisplay = hrString + "  " + minString;
                columnProperties.put("VALUE",timeDisplay);
            }
            // -1 is the marker for no contact and shows "NA". Other values are truncated to
            // minutes without rounding, and hours are not reduced modulo 24: 3,723,000 ms gives
            // 01:02, and 90,000,000 ms gives 25:00.
            if(columnalais.equals("lastContact")){
                Object objectTime = data;
                String stringTime = objectTime.toString();
                if(stringTime.equals("-1")){
                    columnProperties.put("VALUE","NA");
                    return;
                }
                long time = Long.parseLong(stringTime);
                long timeMins = time / 60000;
                long timeHrs = timeMins / 60;
                long remainingMins = timeMins - (60*timeHrs);
                String hrString = "" + timeHrs;
                if(timeHrs < 10){
                    hrString = "0" + timeHrs;
                }
                String minString = "" + remainingMins;
                if(remainingMins < 10){
                    minString = "0" + remainingMins;
                }
                String timeDisplay = hrString + ":" + minString;
                columnProperties.put("VALUE",timeDisplay);
            }
            if(columnalais.equals("boot_time") || columnalais.equals("shutdown_time"))
            {
                // These associated values are read only for the boot and shutdown columns and
                // decide whether a time is shown at all.
                Integer EVENT_TYPE = (Integer)(tableContext.getAssociatedPropertyValue("EVENT_TYPE"));
                Integer EVENT_STATUS = (Integer)(tableContext.getAssociatedPropertyValue("EVENT_STATUS"));
                // A boot_time row with EVENT_TYPE 4, or a shutdown_time row whose EVENT_STATUS is
                // not 6, shows a running marker instead of a time: localized text on export, an
                // image otherwise.
                if(columnalais.equals("boot_time") && EVENT_TYPE.equals(new Integer(4)))
                {
                    if(isExport != null && isExport.equals("true"))
                    {
                        columnProperties.put("VALUE", I18N.getMsg("dc.rep.PowerTimeTransformer.system_running"));
                        return;
                    }
                    columnProperties.put("VALUE", "<img src='images/status_inprog.gif' title='System Running'>");
                    return;
                }
                else if(columnalais.equals("shutdown_time") && !EVENT_STATUS.equals(new Integer(6)))
                {
                    if(isExport != null && isExport.equals("true"))
                    {
                        columnProperties.put("VALUE", I18N.getMsg("dc.rep.PowerTimeTransformer.system_running"));
                        return;
                    }
                    columnProperties.put("VALUE", "<img src='images/status_inprog.gif' title='System Running'>");
                    return;
                }
				// Otherwise the millisecond value is formatted as HH:MM with the same truncation
				// and padding as lastContact.
				Object objectTime = data;
				String stringTime = objectTime.toString();
				long time = Long.parseLong(stringTime);
				long timeMins = time / 60000;
				long timeHrs = timeMins / 60;
				long remainingMins = timeMins - (60*timeHrs);
				String hrString = "" + timeHrs;
				if(timeHrs < 10){
					hrString = "0" + timeHrs;
				}
				String minString = "" + remainingMins;
				if(remainingMins < 10){
					minString = "0" + remainingMins;
				}
				String timeDisplay = hrString + ":" + minString;
				columnProperties.put("VALUE",timeDisplay);
            }
            // On export the name keeps the default rendering from super.
            if(columnalais.equals("name")){
            	if(isExport != null && isExport.equals("true")){
            		return;
            	}
            	Object object = data;
            	
            	String name = object.toString();
            	// resourceId is concatenated unquoted, so it becomes a numeric JavaScript
            	// argument.
            	Long resourceId=(Long)tableContext.getAssociatedPropertyValue("resourceId");
            	
            	String domainName=(String)tableContext.getAssociatedPropertyValue("domainName");
            	domainName=escapeJsArg(domainName);
            	
            	// The name and domain are escaped for a JavaScript string literal inside an href,
            	// and the quotes are written as &quot;, which the browser decodes back to double
            	// quotes before running the script.
            	String function ="javascript:openDatePage("+resourceId+",&quot;"+escapeJsArg(name)+"&quot;,&quot;"+domainName+"&quot;)";
            	
            	// The link text sits in element content, so it gets HTML escaping rather than the
            	// JavaScript escaping used inside the href.
            	String valueString = "<a href='"+function+"' >"+escapeHtml(name)+"</a>";
            	
            	columnProperties.put("VALUE",valueString);
            	
            
            }
            if(columnalais.equals("date"))
            {
            	Object object = data;
            	
            	// VALUE is set to the formatted date before the export check, so export output is
            	// this plain date.
            	columnProperties.put("VALUE",Utils.getDate((Long)object));
            	
            	if(isExport != null && isExport.equals("true")){
            		return;
            	}
            	
            	// The raw millisecond number goes unquoted into the call, while the formatted date
            	// read back from VALUE is passed as a quoted string.
            	String date = object.toString();
            	String dateValeStr = columnProperties.get("VALUE").toString();
            	
               	Long resourceId=(Long)tableContext.getAssociatedPropertyValue("resourceId");
               	
               	String selectTable=(String)tableContext.getAssociatedPropertyValue("selectTable");
               	
               	// String.valueOf turns a null selectTable into the text "null" before escaping.
               	String function ="javascript:getLoginStat("+resourceId+","+date+",&quot;"+escapeJsArg(String.valueOf(selectTable))+"&quot;,&quot;"+escapeJsArg(dateValeStr)+"&quot;)";
               	
               	String valueString = "<a href='"+function+"'>"+escapeHtml(dateValeStr)+"</a>";
            	
            	columnProperties.put("VALUE",valueString);
            }
            	
        if("detail_date".equals(columnalais))
       {
    	   // Negative values show "--"; zero and above are formatted as dates.
    	   if((Long)data >=0)
    	   
    		columnProperties.put("VALUE",Utils.getDate((Long)data));
    	   
    	  else
    		columnProperties.put("VALUE", "--");      
        }
        }catch(Exception e){
        	// A failure anywhere leaves VALUE as it was at that point, often the default from
        	// super.
        	System.out.println(e);
        	e.printStackTrace();
        }
    }
    
    
    
    /**
     * Replaces each single quote with &apos;. Any exception, such as one from null input, makes it
     * return an empty string.
     */
    private String removeSingeCote(String string) {
    	String replacedString="";
    	try{
    	replacedString=string.replaceAll("\\'", "&apos;");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return replacedString;
	}

    /**
     * Keeps only ASCII letters, digits, space, dot, hyphen and underscore, and writes every other
     * UTF-16 unit as a backslash-u escape. The output therefore holds no quote or ampersand that
     * could end the quoted argument or the single-quoted href. Null becomes "".
     */
    private String escapeJsArg(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities in one pass, so "a<b & c" becomes
     * a&lt;b &amp; c. Null becomes "".
     */
    private String escapeHtml(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }



	

}
