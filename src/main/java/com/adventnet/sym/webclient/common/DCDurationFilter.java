/*
 * Turns named reporting periods into a "from,to" pair of millisecond timestamps. lastSelectedValue
 * maps a label to one of the period helpers. Each helper builds yyyy-MM-dd start and end strings
 * from a fresh Calendar set to now and hands them to customDate, which parses both through
 * Utils.getTime and pushes the end forward by just under a day. Every helper catches any
 * exception, logs it and returns null, so callers must handle null as well as the unmatched-label
 * case. Apart from the static logger the class holds no fields, so instances are interchangeable.
 */
package com.adventnet.sym.webclient.common;

import com.me.devicemanagement.framework.server.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCDurationFilter {
	private static Logger logger=Logger.getLogger(DCDurationFilter.class.getName());
	/**
	 * Labels are matched exactly and case-sensitively. An unknown label returns null, and a null
	 * label throws NullPointerException before any branch runs.
	 */
	public String lastSelectedValue (String lastFilter){
		logger.log(Level.INFO,"In lastSelectedValue the value is ---->>> "+lastFilter);
		String selectedValue=lastFilter;
		String returnText=null;
		if(selectedValue.equals("This Week")){
			returnText= thisWeekSummary() ;
		}else if(selectedValue.equals("This Month")){
			returnText= thisMonthSummary() ;
		}else if(selectedValue.equals("Last Week")){
			returnText= lastWeekSummary() ;
		}else if(selectedValue.equals("Last Month")){
			returnText= lastMonthSummary(1);
		}else if(selectedValue.equals("Last 2 Month")){
			returnText= lastMonthSummary(2);
		}else if(selectedValue.equals("Last 3 Month")){
			returnText= lastMonthSummary(3);
		}else if(selectedValue.equals("Last 6 Month")){
			returnText= lastMonthSummary(6);
		}else if(selectedValue.equals("Last 9 Month")){
			returnText= lastMonthSummary(9);
		}else if(selectedValue.equals("This Year")){
			returnText= thisYearSummary() ;
		}else if(selectedValue.equals("Last Year")){
			returnText= lastYearSummary();
		}
		return returnText;
		}
	
	
	public String thisMonthSummary(){
		try{
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");		
		  Calendar cal=Calendar.getInstance();
		  // Adding zero months leaves the calendar at now, so the end date is today.
		  cal.add(Calendar.MONTH, 0);
		  String to=sdf.format(cal.getTime());
		  int todayDate = cal.get(Calendar.DATE );
		  // Stepping back one day less than the day of month lands on the 1st; for example, on the
		  // 17th it subtracts 16 days.
		  cal.add(Calendar.DATE, -(todayDate -1));
		  String from=sdf.format(cal.getTime());

		  logger.log(Level.INFO,"In thisMonthSummary StartDate and EndDate of the month----> "+from+" , "+to);			
		  return customDate(from,to);
    }//End of try
	  catch(Exception ex){
		 ex.printStackTrace();		 
		 logger.log(Level.WARNING, " Exception "+ex);
		 return null;
	    }
	}
	
	public String thisYearSummary(){
		try{
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");		
		  Calendar cal = Calendar.getInstance();
		  int year = cal.get(Calendar.YEAR);
		  // Adding zero years is a no-op, so the end date is today.
		  cal.add(Calendar.YEAR, 0);
		  String toDate=sdf.format(cal.getTime());	
		  // The start is January 1 of the current year. The end is today.
		  cal.set(year, Calendar.JANUARY, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		  String startDate=sdf.format(cal.getTime());	 
		  
		  logger.log(Level.INFO,"In thisYearSummary StartDate and EndDate of the month----> "+startDate+" , "+toDate);			
		  return customDate(startDate,toDate);
    }//End of try
	  catch(Exception ex){
		 ex.printStackTrace();		 
		 logger.log(Level.WARNING, " Exception "+ex);
		 return null;
	    }
	}
	
	
	public String lastYearSummary(){
		try{
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");		
		  Calendar cal = Calendar.getInstance();
		  int year = cal.get(Calendar.YEAR);
		  year=year-1;
		  // getActualMinimum(DAY_OF_MONTH) is 1, so the start is January 1 of the previous year.
		  cal.set(year, Calendar.JANUARY, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		  String startDate=sdf.format(cal.getTime());		  
		  // The maximum is read while the calendar is still on January. January's 31 days match
		  // December's, so the end is December 31.
		  cal.set(year, Calendar.DECEMBER, cal.getActualMaximum(Calendar.DAY_OF_MONTH));		  
		  String toDate=sdf.format(cal.getTime()); 
		  
		  logger.log(Level.INFO,"In lastYearSummary StartDate and EndDate of the month----> "+startDate+" , "+toDate);			
		  return customDate(startDate,toDate);
  }//End of try
	  catch(Exception ex){
		 ex.printStackTrace();		 
		 logger.log(Level.WARNING, " Exception "+ex);
		 return null;
	    }
	}
	
	
	public String lastMonthSummary(int i){
		try{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal=Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		// fromMonth can go negative, and the lenient Calendar rolls it into the prior year. For
		// example, current month February (1) with i=3 gives -2, which is November of last year.
		int fromMonth=month-i;
		// getActualMinimum(DATE) is 1, so the start is always the 1st of fromMonth.
		cal.set(year, fromMonth, cal.getActualMinimum(Calendar.DATE));
	  String startDate=sdf.format(cal.getTime());
	  // End month is the month before the current one (-1 wraps to December of the previous year)
	  int m =month-1;	
	  // Months with 31 days take the actual maximum of the month just set. This includes -1, which
	  // becomes December of the previous year.
	  if(m==-1 ||m==Calendar.JANUARY ||m==Calendar.MARCH ||m==Calendar.MAY ||m==Calendar.JULY ||m==Calendar.AUGUST ||m==Calendar.OCTOBER ||m==Calendar.DECEMBER){
		  	cal.set(year, m, 1);
		  	cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
	  }else if(m==Calendar.FEBRUARY){
	      // February gets 29 days when the current year is divisible by 4 and 28 otherwise. Every
	      // remaining month gets 30.
	      if ((year % 4 == 0)) {
	    	cal.set(year, m, 29);
	        }else{
	        cal.set(year, m, 28); 
	        }  
	    }else{
	    	cal.set(year, m, 30); 
	      }
	        // Example: in April (month 3) with i=2, the start is February 1 and the end is March
	        // 31, covering the two whole months before the current one.
	        String endDate=sdf.format(cal.getTime()); 
	        logger.log(Level.INFO,"In lastMonthSummary StartDate and EndDate of the month----> "+startDate+" , "+endDate);	
	       
	        return customDate(startDate,endDate);
}//End of try

	catch(Exception ex){
	  ex.printStackTrace();		 
	  logger.log(Level.WARNING, " Exception "+ex);
	  return null;
     }
}
		
		
    
    public String thisWeekSummary(){
        try{   
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
          Calendar cal= Calendar.getInstance();	  
          String to=sdf.format(cal.getTime());
          // DAY_OF_WEEK runs from Sunday=1 to Saturday=7 regardless of locale. Subtracting today-1
          // therefore lands on the latest Sunday; for example, Wednesday (4) goes back 3 days.
          int today = cal.get(Calendar.DAY_OF_WEEK);
          cal.add(Calendar.DATE, -(today -1));
          String from=sdf.format(cal.getTime());
          logger.log(Level.INFO,"In thisWeekSummary StartDate and EndDate of the month----> "+from+" , "+to);				
		  return customDate(from,to);
        }//End of try
		  catch(Exception ex){
	         ex.printStackTrace();		 
		     logger.log(Level.WARNING, " Exception "+ex);
		     return null;
	    }
	}
	//End of thisWeekSummary	
    
    public String lastWeekSummary(){
        try
          {
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
           Calendar cal= Calendar.getInstance();
           int today = cal.get(Calendar.DAY_OF_WEEK);
           // Subtracting the full day-of-week reaches the previous Saturday; for example,
           // Wednesday (4) goes back 4 days. Going six more days back gives that week's Sunday.
           cal.add(Calendar.DATE, -today);
           String to=sdf.format(cal.getTime());
           cal.add(Calendar.DATE, -6);
           String from=sdf.format(cal.getTime());
            logger.log(Level.INFO,"In lastWeekSummary StartDate and EndDate of the month----> "+from+" , "+to);				
		    return customDate(from,to);
          }//End of try
		  catch(Exception ex){
	         ex.printStackTrace();		 
		     logger.log(Level.WARNING, " Exception "+ex);
		     return null;
	     }
	}
	//End of lastWeekSummary
	
	
	public String monthyear( int year,int month){
      try{	
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	      Calendar cal = Calendar.getInstance();
          // month is zero-based, as in Calendar.MONTH. The day is set to 1 before any field is
          // read, so the first formatted value is the 1st of that month.
          cal.set(Calendar.YEAR,year);
    		cal.set(Calendar.MONTH,month);
    		cal.set(Calendar.DAY_OF_MONTH,1);
    		String firtDayOfMonth =sdf.format(cal.getTime());
    		int lastDateOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    		// Adding the month's length minus one reaches its last day; for example, a 30-day
    		// month adds 29 days.
    		cal.add(Calendar.DATE, lastDateOfMonth-1);
    		String lastDate=sdf.format(cal.getTime());
          logger.log(Level.INFO,"In monthyear StartDate and EndDate of the month----> "+firtDayOfMonth+" , "+sdf.format(cal.getTime()));			
		  return customDate(firtDayOfMonth,lastDate);
        }//End of try
		  catch(Exception ex){
		     ex.printStackTrace();		 
		     logger.log(Level.WARNING, " Exception "+ex);
		     return null;
	    }
    }
    //End of monthyear
    
    public String customDate(String from, String to){
	    try{		
	     	  Long fromDateLong=Utils.getTime(from);	
	     	  Long toDateLong=Utils.getTime(to);
	          // The end becomes the parsed "to" value plus 24 hours minus 2 seconds (86,400,000 -
	          // 2,000 ms), so the range covers almost a whole day past that parsed instant. The
	          // result is the two numbers joined by a comma.
	          toDateLong = toDateLong + 86400000 - 2000;
			  return fromDateLong+","+toDateLong;
	     }//End of try
			  catch(Exception ex){
		     ex.printStackTrace();		 
		     logger.log(Level.WARNING, " Exception "+ex);
		     return null;
	     }
    }//End of customDate
}
