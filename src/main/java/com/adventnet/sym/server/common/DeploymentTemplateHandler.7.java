package com.adventnet.sym.server.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

public class DeploymentTemplateHandler
{

/*
 * Works out the two earliest upcoming deployment window starts of a template and returns them
 * comma-separated, followed by the end times of windows that are already open.
 */
public String identifyDeploymentDayFromMultiWindow(Long template_id)throws Exception{
      
	  // This flag picks between the two algorithms: plain week-of-month/day-of-week windows, or
	  // windows counted relative to the Tuesday computed below.
	  boolean patches_reference_day=isPatchTuesDayReferenceTemplate(template_id);
      Date firstMinDate=new Date();
	  Date secondMinDate=new Date();
	  
	  ArrayList dep_wind_list = getDepWindowProps(template_id);
	  ArrayList<Long> winDetails = new ArrayList<Long>();
	  ArrayList<String> windowEndTimeStr = new ArrayList<String>();
	  String template_week="";
	  String template_days="";
	  String template_start_time="";	
	  // Only overwritten when a week value of 5 is met; it then holds how many whole weeks
	  // separate this month's reference Tuesday from the next one.
	  int patchTuesdayLastDiff=3;
	  
	  if(!patches_reference_day){
		  for(int i=0;i<dep_wind_list.size();i++) {
				Hashtable temp = (Hashtable)dep_wind_list.get(i);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				
				boolean nextdayinvolved = false;
				Calendar tcalendar = Calendar.getInstance();
				Calendar temp_cal = Calendar.getInstance();
				if(start_hr > end_hr){
					nextdayinvolved = true; 
				}
				
				// The week string is read at every second character, so it is expected to be
				// single digits separated by one character, for example "1,3". A digit above 9
				// would be read wrongly.
				for(int p=0;p< template_week.length();p+=2){
					int teweek = Integer.parseInt(template_week.charAt(p) + "");
					int month = tcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					// First calendar day of the given week. For example week 3 gives (3-1)*7+1 =
					// 15.
					int week = (teweek -1)*7 + 1;
					temp_cal = Calendar.getInstance();
					// Only week 5 can pass the month length (29 > 28 in February); it is pulled
					// back one week to stay inside the month.
					if(week > month){     
						week = week -7;
					}
					// tcalendar keeps today's time of day, so it only serves as an anchor for the
					// day-of-week and month lookups.
					tcalendar.set(Calendar.DAY_OF_MONTH, week);
					Date date=new Date();
					for(int s=0;s< template_days.length();s+=2){
						int teday = Integer.parseInt(template_days.charAt(s) + "");
						int week_day = tcalendar.get(Calendar.DAY_OF_WEEK);
						month = tcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);   
						// Days to move forward from the week's first day to the wanted weekday.
						// The day digits must use Calendar's numbering, Sunday=1 through
						// Saturday=7. For example teday 2 (Monday) with week_day 5 gives -3, which
						// becomes 4.
						int diff = teday - week_day; 
						if(diff < 0){        
							diff = 7 + diff;
						}
					
						int today = week + diff;
						// The weekday may spill into the next month. For teweek 5 the expression
						// 7*(teweek-4) is exactly 7, so both branches step back one week.
						if(today > month){  
							if(teweek == 5){// for example if template_week=5 then if days overlaps with next month, correct it with next week ie( next week-7) which will display in current month.
								today = today - (7*(teweek-4));
							}else{
								today = today - 7;
							}
						}
						
						temp_cal.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
						temp_cal.set(Calendar.DAY_OF_MONTH, today);
						temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
						temp_cal.set(Calendar.MINUTE, start_min);
						
						int x =1;
						Calendar st_tmp_calendar = Calendar.getInstance();
							
						// An end hour earlier than the start hour means the window closes the
						// following day, so the end date is moved one day forward.
						if(nextdayinvolved){
							st_tmp_calendar.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
							st_tmp_calendar.set(Calendar.DAY_OF_MONTH, today +1);
							st_tmp_calendar.set(Calendar.HOUR_OF_DAY, end_hr);
							st_tmp_calendar.set(Calendar.MINUTE, end_min);
						}else{
							st_tmp_calendar.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
							st_tmp_calendar.set(Calendar.DAY_OF_MONTH, today);
							st_tmp_calendar.set(Calendar.HOUR_OF_DAY, end_hr);
							st_tmp_calendar.set(Calendar.MINUTE, end_min);
						}

						// This result is overwritten at 112 before it is read.
						x = st_tmp_calendar.getTime().compareTo(Calendar.getInstance().getTime());
						Calendar current_time = Calendar.getInstance();
						Date cur_date = current_time.getTime();
						long time1 = cur_date.getTime();
						cur_date.setTime(time1);
						current_time.setTime(cur_date);
						

						x = temp_cal.getTime().compareTo(current_time.getTime());
						int x1 = current_time.getTime().compareTo(st_tmp_calendar.getTime());
						// Compares against -1 and 1 exactly; Date.compareTo returns only -1, 0 or
						// 1, so an exact tie with the start time falls to the else branch. In this
						// branch the window started and already ended this month, so the same slot
						// is computed for next month.
						if(x == -1 && x1 == 1){

							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.MONTH, temp_cal.get(Calendar.MONTH)+1);
							cal.set(Calendar.DAY_OF_MONTH, week);
							
							cal.set(Calendar.HOUR_OF_DAY, start_hr);
							cal.set(Calendar.MINUTE, start_min);

							week_day = cal.get(Calendar.DAY_OF_WEEK);  
							// Set to the first day of next month first, so adding a month cannot
							// roll over on a 29th to 31st.
							if(tcalendar.getTime().getTime() < Calendar.getInstance().getTime().getTime()){
								Calendar nextCal = Calendar.getInstance();
								nextCal.set(Calendar.DAY_OF_MONTH, 1);
								nextCal.add(Calendar.MONTH, 1);
								cal.set(Calendar.MONTH, nextCal.get(Calendar.MONTH));  
								month = nextCal.getActualMaximum(Calendar.DAY_OF_MONTH); 
							}else{
								month = cal.getActualMaximum(Calendar.DAY_OF_MONTH);  
							}
							
							teday = Integer.parseInt(template_days.charAt(s) + "");
							
							diff = teday - week_day; 
							if(diff < 0){        
								diff = 7 + diff;
							}
							
							week = (teweek -1)*7 + 1;
							today = week + diff;
							if(today > month){   
								// Unlike the first pass, the week-5 adjustment here also depends
								// on a single-entry week string; in both branches it still
								// subtracts 7.
								if(teweek == 5 && template_week.length() == 1){ 
									today = today - (7*(teweek-4));
								}
								else{
									today = today - 7;
								}
							}
							cal.set(Calendar.DAY_OF_MONTH, today);
							winDetails.add(cal.getTime().getTime());                               
						}
						else if(x == -1 && x1 == -1){
							winDetails.add(current_time.getTime().getTime());
							if (!windowEndTimeStr.contains(template_end_time)) {
								windowEndTimeStr.add(template_end_time);                                         
							}
						}
						else{
						 // The window is still ahead this month (or equal to now) and is used as
						 // is.
						 winDetails.add(temp_cal.getTime().getTime());
						}
					}
				}
				
			}
	  }
	  else{
	      for(int i=0;i<dep_wind_list.size();i++) {
				Hashtable temp = (Hashtable)dep_wind_list.get(i);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				
				Calendar capCal = Calendar.getInstance();
				Calendar patchTuesdayCal = Calendar.getInstance();
				// Sets week 2 of the month, Tuesday. The reference date is taken as the second
				// Tuesday, so its result depends on the locale's first day of week.
				patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				
				Calendar secondCal=Calendar.getInstance();
				secondCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				secondCal.set(Calendar.WEEK_OF_MONTH,1);
				// If week 1's Tuesday falls in the previous month, the month has no Tuesday in
				// that week row. The second actual Tuesday is then in week row 3.
				if(secondCal.get(Calendar.MONTH) != patchTuesdayCal.get(Calendar.MONTH)){
						patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
						patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				
				// This keeps the month's reference Tuesday before any time-of-day changes. The
				// comparisons below use it to decide whether that Tuesday has already passed.
				Calendar curPatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
				
				Calendar currentCal=Calendar.getInstance();
				// Day digits are re-encoded relative to the reference Tuesday. Unlike the first
				// branch, every character is then read (q++), so the result is expected to hold
				// only digits.
				template_days = changeBasedonPatchTuesDayRef(template_days);
				for(int p=0;p<template_week.length();p+=2){
								for(int q=0;q<template_days.length();q++){
												patchTuesdayCal.set(Calendar.HOUR_OF_DAY, start_hr);
												patchTuesdayCal.set(Calendar.MINUTE, start_min);
												Calendar temp_cal = (Calendar) patchTuesdayCal.clone();
												// Offset in days from the reference Tuesday. For
												// example week 2, day 3 gives 1*7 + 2 = 9 days after
												// it.
												int day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
												// Week 5 means the last week before the next
												// reference Tuesday. The next month's reference
												// Tuesday is found the same way, and the gap is
												// measured to pick 4 or 5 weeks.
												if(Character.getNumericValue(template_week.charAt(p))==5){
													Long currentMonthPatchTuesday = patchTuesdayCal.getTime().getTime();
													Calendar nextMonthPatchTuesdayCal = Calendar.getInstance();
													nextMonthPatchTuesdayCal.add(Calendar.MONTH, 1);
													nextMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
													nextMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
													Calendar nextfirstTuesdayCal=Calendar.getInstance();
													nextfirstTuesdayCal.add(Calendar.MONTH, 1);
													nextfirstTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
													nextfirstTuesdayCal.set(Calendar.WEEK_OF_MONTH,1);
													if(nextMonthPatchTuesdayCal.get(Calendar.MONTH) != nextfirstTuesdayCal.get(Calendar.MONTH)){
															nextMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
															nextMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
													}
													// Whole days between this month's and next month's
													// reference Tuesday. Under 30 days (28 in practice)
													// means four weeks fit, otherwise five.
													Long daysDiff = (nextMonthPatchTuesdayCal.getTime().getTime() - currentMonthPatchTuesday )/(24 * 60 * 60 * 1000) ;
													if(daysDiff < 30){
														patchTuesdayLastDiff = 4;
													}
													else{
														patchTuesdayLastDiff = 5;
													}
													day = ((patchTuesdayLastDiff-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1);
												}
												// The reference Tuesday has already passed, so the
												// offset is applied from it. Otherwise the offset
												// counts from last month's reference Tuesday, which
												// is found the same way.
												if(curPatchTuesdayCal.getTime().getTime() < capCal.getTime().getTime()){
													  temp_cal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 	
												}else{
													  Calendar currentMonthPatchTuesdayCal = Calendar.getInstance();
													  currentMonthPatchTuesdayCal.set(Calendar.MONTH,currentMonthPatchTuesdayCal.get(Calendar.MONTH)-1); 
													  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
													  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2); 
													  Calendar currentfirstTuesdayCal=Calendar.getInstance();
													  currentfirstTuesdayCal.set(Calendar.MONTH,currentfirstTuesdayCal.get(Calendar.MONTH)-1); 
													  currentfirstTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
													  currentfirstTuesdayCal.set(Calendar.WEEK_OF_MONTH,1);
													  if(currentfirstTuesdayCal.get(Calendar.MONTH) != currentMonthPatchTuesdayCal.get(Calendar.MONTH)){
														  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
														  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
												  		}
													  // An offset of 28 days or more is cut by one week,
													  // so a date counted from last month's Tuesday stays
													  // before this month's.
													  if(day>=28){
														  day = day-7;
													  }
													  currentMonthPatchTuesdayCal.add(Calendar.DAY_OF_MONTH, day); 
													  currentMonthPatchTuesdayCal.set(Calendar.HOUR_OF_DAY,temp_cal.get(Calendar.HOUR_OF_DAY));  
													  currentMonthPatchTuesdayCal.set(Calendar.MINUTE,temp_cal.get(Calendar.MINUTE));
													  currentMonthPatchTuesdayCal.set(Calendar.SECOND,temp_cal.get(Calendar.SECOND));
													  temp_cal = (Calendar)currentMonthPatchTuesdayCal.clone();
													  
												}
												temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
												temp_cal.set(Calendar.MINUTE, start_min);
												// A start still in the future is taken directly.
												if(temp_cal.getTime().compareTo(capCal.getTime()) > 0) {
														winDetails.add(temp_cal.getTime().getTime());
												}else{
													temp_cal.set(Calendar.HOUR_OF_DAY, end_hr);
													temp_cal.set(Calendar.MINUTE, end_min);
													// The start has passed but the end is still ahead,
													// so the window is open now. The current time is
													// used and its end time is recorded once.
													if(temp_cal.getTime().compareTo(capCal.getTime()) > 0){
														winDetails.add(capCal.getTime().getTime());
														if (!windowEndTimeStr.contains(template_end_time)) {
															windowEndTimeStr.add(template_end_time);
														}
													}else if(curPatchTuesdayCal.getTime().getTime()>currentCal.getTime().getTime()){																
																int week = Character.getNumericValue(template_week.charAt(p));
																int tempDay = Character.getNumericValue(template_days.charAt(q));
																if(week >2){
																	Calendar currentMonthCal = (Calendar)patchTuesdayCal.clone();
																	if(week == 5 || week == 4){
																		week = 3;
																	}
																	// Weeks 4 and 5 are treated as 3 here. For example
																	// week 3, day 1 gives 0, so the 4-week formula below
																	// gives 6 days before the Tuesday.
																	day = ((3-week)*7) - tempDay +1;
																	if(day<=0){
																		day = ((4-week)*7) - tempDay +1;
																	}
																	currentMonthCal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH)-day); 
																	if(currentMonthCal.getTime().compareTo(capCal.getTime()) > 0){
																		winDetails.add(currentMonthCal.getTime().getTime());
																	}
																}
													}else{
														// Otherwise the same offset is applied from next
														// month's reference Tuesday. The clone keeps the
														// start time set at 203.
														Calendar nextMOnthPtCal =  (Calendar) patchTuesdayCal.clone();
														nextMOnthPtCal.set(Calendar.MONTH,patchTuesdayCal.get(Calendar.MONTH)+1); 
														nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
														nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,2); 
														secondCal=Calendar.getInstance();
														secondCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
														secondCal.set(Calendar.WEEK_OF_MONTH,1);
														// This check compares next month's Tuesday with the
														// current month's first-week Tuesday, not next
														// month's. Keep the order of these calls if edited.
														if(secondCal.get(Calendar.MONTH) != nextMOnthPtCal.get(Calendar.MONTH)){
															  nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
															  nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,3);
														}
														day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
														nextMOnthPtCal.set(Calendar.DAY_OF_MONTH, nextMOnthPtCal.get(Calendar.DAY_OF_MONTH) + day); 
														if(nextMOnthPtCal.getTime().compareTo(capCal.getTime()) > 0){
															winDetails.add(nextMOnthPtCal.getTime().getTime());
														}else {
															Calendar nextpatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
															day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
															nextpatchTuesdayCal.set(Calendar.DAY_OF_MONTH, nextpatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
															winDetails.add(nextpatchTuesdayCal.getTime().getTime());
														}
													}
												}	 
												
								}
				}
			}		
	 }
	  //Round off the ending digits to cover millisecond ending digits having different value
	  for(int rt=0;rt<winDetails.size();rt++){
		  Long temp_value = winDetails.get(rt);
		  // Integer division then multiplication truncates each timestamp to a multiple of 100000
		  // ms, so candidates that differ only in seconds or milliseconds collapse to one value.
		  // For example 1700000012345 becomes 1700000000000.
		  temp_value = temp_value/100000;
		  temp_value = temp_value * 100000;
		  winDetails.set(rt, temp_value);
	  }

	  // LinkedHashSet drops the duplicates produced by the truncation above while keeping
	  // insertion order; the sort that follows fixes the final order anyway.
	  Set<Long> temp_set = new LinkedHashSet<Long>(winDetails);
	  winDetails.clear();
	  winDetails.addAll(temp_set);
	  Collections.sort(winDetails); 
	  // Sorting after dedup leaves the earliest candidate first. If winDetails is empty (no
	  // windows configured), get(0) throws IndexOutOfBoundsException before any fallback runs.
	  long firstMin = winDetails.get(0);
	  long secondMin = 0;
	  if(winDetails.size() !=0 && winDetails.size() >= 2){
		  secondMin = winDetails.get(1);
	  }
	  // secondMin stays 0 when only one distinct candidate survived, so the first window (index 0)
	  // is recomputed one month ahead to supply a second start time.
	  if(secondMin == 0 )
	  {
		  if(!patches_reference_day){
			    Hashtable temp = (Hashtable)dep_wind_list.get(0);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				// This fallback needs times with seconds ("HH:mm:ss"); a two-part time throws
				// ArrayIndexOutOfBoundsException here. The loops above accept two parts.
				int start_sec = Integer.parseInt(str_time[2]);
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				int end_sec = Integer.parseInt(end_time_array[2]);
					
				boolean nextdayinvolved = false;
				// Every calendar in this block is shifted one month ahead, so the same "next
				// occurrence" logic runs as if today were one month later. Only the first week and
				// day digits (p = s = 0) are used.
				Calendar tcalendar = Calendar.getInstance();tcalendar.add(Calendar.MONTH, 1);
				Calendar temp_cal = Calendar.getInstance(); temp_cal.add(Calendar.MONTH, 1);
				if(start_hr > end_hr){
						nextdayinvolved = true; 
				}
				int p=0;
					int teweek = Integer.parseInt(template_week.charAt(p) + "");
					int month = tcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					int week = (teweek -1)*7 + 1;
					temp_cal = Calendar.getInstance();
					temp_cal.add(Calendar.MONTH, 1);
					// Unlike the first pass, a week start past the month end moves the anchor one
					// more month forward instead of one week back.
					if(week > month){
						tcalendar.add(Calendar.MONTH, 1);
					}
					tcalendar.set(Calendar.DAY_OF_MONTH, week);
					int s=0;
						int teday = Integer.parseInt(template_days.charAt(s) + "");
						int week_day = tcalendar.get(Calendar.DAY_OF_WEEK);
						month = tcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);   
						int diff = teday - week_day; 
						if(diff < 0){
							diff = 7 + diff;
						}
					
						int today = week + diff;
						if(today > month){  
							if(teweek == 5){// for example if template_week=5 then if days overlaps with next month, correct it with next week ie( next week-7) which will display in current month.
								today = today - (7*(teweek-4));
							}else{
								today = today - 7;
							}
						}
						
						temp_cal.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
						temp_cal.set(Calendar.DAY_OF_MONTH, today);
						temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
						temp_cal.set(Calendar.MINUTE, start_min);
						temp_cal.set(Calendar.SECOND, start_sec);
						
						int x =1;
						Calendar st_tmp_calendar = Calendar.getInstance();st_tmp_calendar.add(Calendar.MONTH, 1);
							
						if(nextdayinvolved){
							st_tmp_calendar.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
							st_tmp_calendar.set(Calendar.DAY_OF_MONTH, today +1);
							st_tmp_calendar.set(Calendar.HOUR_OF_DAY, end_hr);
							st_tmp_calendar.set(Calendar.MINUTE, end_min);
							st_tmp_calendar.set(Calendar.SECOND, end_sec);
						}else{
							st_tmp_calendar.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
							st_tmp_calendar.set(Calendar.DAY_OF_MONTH, today);
							st_tmp_calendar.set(Calendar.HOUR_OF_DAY, end_hr);
							st_tmp_calendar.set(Calendar.MINUTE, end_min);
							st_tmp_calendar.set(Calendar.SECOND, end_sec);
						}

						Calendar current_time = Calendar.getInstance();
						current_time.add(Calendar.MONTH, 1);
						// This result is overwritten at 415 before it is read.
						x = st_tmp_calendar.getTime().compareTo(current_time.getTime());
						Date cur_date = current_time.getTime();
						long time1 = cur_date.getTime();
						cur_date.setTime(time1);
						current_time.setTime(cur_date);
						

						x = temp_cal.getTime().compareTo(current_time.getTime());
						int x1 = current_time.getTime().compareTo(st_tmp_calendar.getTime());
						if(x == -1 && x1 == 1){

							Calendar cal = Calendar.getInstance();
							cal.add(Calendar.MONTH, 1);
							cal.set(Calendar.MONTH, temp_cal.get(Calendar.MONTH)+1);
							cal.set(Calendar.DAY_OF_MONTH, week);
							
							cal.set(Calendar.HOUR_OF_DAY, start_hr);
							cal.set(Calendar.MINUTE, start_min);
							cal.set(Calendar.SECOND, start_sec);

							week_day = cal.get(Calendar.DAY_OF_WEEK); 
							Calendar caal = Calendar.getInstance(); caal.add(Calendar.MONTH, 1);
							if(tcalendar.getTime().getTime() < caal.getTime().getTime()){
								Calendar nextCal = Calendar.getInstance();
								nextCal.set(Calendar.DAY_OF_MONTH, 1);
								// Two months from the first of the current month, matching the
								// one-month shift of this block plus one month.
								nextCal.add(Calendar.MONTH, 2);
								cal.set(Calendar.MONTH, nextCal.get(Calendar.MONTH));  
								month = nextCal.getActualMaximum(Calendar.DAY_OF_MONTH); 
							}else{
								month = cal.getActualMaximum(Calendar.DAY_OF_MONTH);  
							}
							
							teday = Integer.parseInt(template_days.charAt(s) + "");
							
							diff = teday - week_day; 
							if(diff < 0){        
								diff = 7 + diff;
							}
							
							week = (teweek -1)*7 + 1;
							today = week + diff;
							if(today > month){   
								if(teweek == 5 && template_week.length() == 1){ 
									today = today - (7*(teweek-4));
								}
								else{
									today = today - 7;
								}
							}
							cal.set(Calendar.DAY_OF_MONTH, today);
							secondMin = cal.getTime().getTime();                               
						}
						else{
						 secondMin = temp_cal.getTime().getTime();
						}
					
				
		  }else{
			    Hashtable temp = (Hashtable)dep_wind_list.get(0);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				int start_sec = Integer.parseInt(str_time[2]);
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				int end_sec = Integer.parseInt(end_time_array[2]);
				
				// Same Tuesday-reference calculation as above for the first window's first
				// entries, with "now" shifted one month ahead. The result goes to secondMin
				// instead of the list.
				Calendar capCal = Calendar.getInstance();
				capCal.add(Calendar.MONTH, 1);
				Calendar patchTuesdayCal = Calendar.getInstance();
				patchTuesdayCal.add(Calendar.MONTH, 1); 
				patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				
				Calendar secondCal = Calendar.getInstance();
				Calendar single_calender = Calendar.getInstance();
				secondCal.add(Calendar.MONTH, 1);
				secondCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				secondCal.set(Calendar.WEEK_OF_MONTH,1);
				if(secondCal.get(Calendar.MONTH) != patchTuesdayCal.get(Calendar.MONTH)){
						patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
						patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				
				Calendar curPatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
				
				Calendar currentCal=Calendar.getInstance();
				currentCal.add(Calendar.MONTH, 1);  
				Calendar nextMOnthPatchTuesdayCal=Calendar.getInstance();
				nextMOnthPatchTuesdayCal.add(Calendar.MONTH, 2); 
				nextMOnthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				nextMOnthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				Calendar firstCal=Calendar.getInstance();
				firstCal.add(Calendar.MONTH, 2);
				firstCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				firstCal.set(Calendar.WEEK_OF_MONTH,1);
				if(firstCal.get(Calendar.MONTH) != nextMOnthPatchTuesdayCal.get(Calendar.MONTH)){
					  nextMOnthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
					  nextMOnthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				template_days = changeBasedonPatchTuesDayRef(template_days);
				int p=0;
				int q=0;
						patchTuesdayCal.set(Calendar.HOUR_OF_DAY, start_hr);
						patchTuesdayCal.set(Calendar.MINUTE, start_min);
						patchTuesdayCal.set(Calendar.SECOND, start_sec);
						Calendar temp_cal = (Calendar) patchTuesdayCal.clone();
						int day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
						if(Character.getNumericValue(template_week.charAt(p))==5){
							Long currentMonthPatchTuesday = patchTuesdayCal.getTime().getTime();
							// Here the next reference Tuesday is computed in advance (two months
							// ahead), where the loop above computed it inline.
							Long daysDiff = (nextMOnthPatchTuesdayCal.getTime().getTime() - currentMonthPatchTuesday )/(24 * 60 * 60 * 1000) ;
							if(daysDiff < 30){
								patchTuesdayLastDiff = 4;
							}
							else{
								patchTuesdayLastDiff = 5;
							}
							day = ((patchTuesdayLastDiff-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1);
						}
						if(curPatchTuesdayCal.getTime().getTime() < capCal.getTime().getTime()){
							  temp_cal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 	
						}else{
							  Calendar currentMonthPatchTuesdayCal = Calendar.getInstance();
							  currentMonthPatchTuesdayCal.add(Calendar.MONTH, 1); 
							  // Adding 1 month and then setting month-1 gives the current month
							  // again, that is, the reference Tuesday before the shifted one.
							  currentMonthPatchTuesdayCal.set(Calendar.MONTH,currentMonthPatchTuesdayCal.get(Calendar.MONTH)-1); 
							  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
							  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2); 
							  Calendar currentfirstTuesdayCal=Calendar.getInstance();
							  currentfirstTuesdayCal.add(Calendar.MONTH, 1); 
							  currentfirstTuesdayCal.set(Calendar.MONTH,currentfirstTuesdayCal.get(Calendar.MONTH)-1); 
							  currentfirstTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
							  currentfirstTuesdayCal.set(Calendar.WEEK_OF_MONTH,1);
							  if(currentfirstTuesdayCal.get(Calendar.MONTH) != currentMonthPatchTuesdayCal.get(Calendar.MONTH)){
								  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
						  		}
							  if(day>=28){
								  day = day-7;
							  }
							  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_MONTH, currentMonthPatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
							  currentMonthPatchTuesdayCal.set(Calendar.HOUR_OF_DAY,temp_cal.get(Calendar.HOUR_OF_DAY));  
							  currentMonthPatchTuesdayCal.set(Calendar.MINUTE,temp_cal.get(Calendar.MINUTE));
							  currentMonthPatchTuesdayCal.set(Calendar.SECOND,temp_cal.get(Calendar.SECOND));
							  temp_cal = (Calendar)currentMonthPatchTuesdayCal.clone();
							  
						}
						temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
						temp_cal.set(Calendar.MINUTE, start_min);
						temp_cal.set(Calendar.SECOND, start_sec);
						if(temp_cal.getTime().compareTo(capCal.getTime()) > 0) {
								secondMin = temp_cal.getTime().getTime();
						}else{
							temp_cal.set(Calendar.HOUR_OF_DAY, end_hr);
							temp_cal.set(Calendar.MINUTE, end_min);
							temp_cal.set(Calendar.SECOND, end_sec);
							if(temp_cal.getTime().compareTo(capCal.getTime()) > 0){
								secondMin = capCal.getTime().getTime();
								if (!windowEndTimeStr.contains(template_end_time)) {
									windowEndTimeStr.add(template_end_time);
								}
							}else if(curPatchTuesdayCal.getTime().getTime()>currentCal.getTime().getTime()){																
									int week = Character.getNumericValue(template_week.charAt(p));
									int tempDay = Character.getNumericValue(template_days.charAt(q));
									if(week >2){
										Calendar currentMonthCal = (Calendar)patchTuesdayCal.clone();
										if(week == 5 || week == 4){
											week = 3;
										}
										day = ((3-week)*7) - tempDay +1;
										if(day<=0){
											day = ((4-week)*7) - tempDay +1;
										}
										currentMonthCal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH)-day); 
										if(currentMonthCal.getTime().compareTo(capCal.getTime()) > 0){
											secondMin = currentMonthCal.getTime().getTime();
										}
									}
						    }else{
								Calendar nextMOnthPtCal =  (Calendar) patchTuesdayCal.clone();
								nextMOnthPtCal.set(Calendar.MONTH, patchTuesdayCal.get(Calendar.MONTH)+1); 
								nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,2); 
								firstCal=(Calendar) patchTuesdayCal.clone();
								firstCal.set(Calendar.MONTH, patchTuesdayCal.get(Calendar.MONTH)+1);  
								firstCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								firstCal.set(Calendar.WEEK_OF_MONTH,1);
								if(firstCal.get(Calendar.MONTH) != nextMOnthPtCal.get(Calendar.MONTH)){
									  nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
									  nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,3);
								}
								day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
								nextMOnthPtCal.set(Calendar.DAY_OF_MONTH, nextMOnthPtCal.get(Calendar.DAY_OF_MONTH) + day); 
								if(nextMOnthPtCal.getTime().compareTo(capCal.getTime()) > 0){
									secondMin = nextMOnthPtCal.getTime().getTime();
								}else {
									Calendar nextpatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
									day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
									nextpatchTuesdayCal.set(Calendar.DAY_OF_MONTH, nextpatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
									secondMin = nextpatchTuesdayCal.getTime().getTime();
								}
							}
						}	 
				
		  }
	  }
	  // For the Tuesday-reference case, the one-month-ahead fallback can land on the same second
	  // as firstMin, so the calculation is repeated two months ahead. Comparing at second
	  // granularity ignores millisecond differences.
	  if((firstMin/1000)==(secondMin/1000) && patches_reference_day){
		  		Hashtable temp = (Hashtable)dep_wind_list.get(0);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				int start_sec = Integer.parseInt(str_time[2]);
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				int end_sec = Integer.parseInt(end_time_array[2]);
				
				// Same calculation repeated with everything shifted two months, used when the
				// one-month fallback gives the same second as firstMin.
				Calendar capCal = Calendar.getInstance();
				capCal.add(Calendar.MONTH, 2);
				Calendar patchTuesdayCal = Calendar.getInstance();
				patchTuesdayCal.add(Calendar.MONTH, 2); 
				patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				
				Calendar secondCal = Calendar.getInstance();
				Calendar single_calender = Calendar.getInstance();
				secondCal.add(Calendar.MONTH, 2);
				secondCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				secondCal.set(Calendar.WEEK_OF_MONTH,1);
				if(secondCal.get(Calendar.MONTH) != patchTuesdayCal.get(Calendar.MONTH)){
						patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
						patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				
				Calendar curPatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
				
				Calendar currentCal=Calendar.getInstance();
				currentCal.add(Calendar.MONTH, 2);  
				Calendar nextMOnthPatchTuesdayCal=Calendar.getInstance();
				nextMOnthPatchTuesdayCal.add(Calendar.MONTH, 3); 
				nextMOnthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				nextMOnthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				Calendar firstCal=Calendar.getInstance();
				firstCal.add(Calendar.MONTH, 3);
				firstCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				firstCal.set(Calendar.WEEK_OF_MONTH,1);
				if(firstCal.get(Calendar.MONTH) != nextMOnthPatchTuesdayCal.get(Calendar.MONTH)){
					  nextMOnthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
					  nextMOnthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				template_days = changeBasedonPatchTuesDayRef(template_days);
				int p=0;
				int q=0;
						patchTuesdayCal.set(Calendar.HOUR_OF_DAY, start_hr);
						patchTuesdayCal.set(Calendar.MINUTE, start_min);
						patchTuesdayCal.set(Calendar.SECOND, start_sec);
						Calendar temp_cal = (Calendar) patchTuesdayCal.clone();
						int day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
						if(Character.getNumericValue(template_week.charAt(p))==5){
							Long currentMonthPatchTuesday = patchTuesdayCal.getTime().getTime();
							Long daysDiff = (nextMOnthPatchTuesdayCal.getTime().getTime() - currentMonthPatchTuesday )/(24 * 60 * 60 * 1000) ;
							if(daysDiff < 30){
								patchTuesdayLastDiff = 4;
							}
							else{
								patchTuesdayLastDiff = 5;
							}
							day = ((patchTuesdayLastDiff-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1);
						}
						if(curPatchTuesdayCal.getTime().getTime() < capCal.getTime().getTime()){
							  temp_cal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 	
						}else{
							  Calendar currentMonthPatchTuesdayCal = Calendar.getInstance();
							  currentMonthPatchTuesdayCal.add(Calendar.MONTH, 2); 
							  currentMonthPatchTuesdayCal.set(Calendar.MONTH,currentMonthPatchTuesdayCal.get(Calendar.MONTH)-1); 
							  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
							  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2); 
							  Calendar currentfirstTuesdayCal=Calendar.getInstance();
							  currentfirstTuesdayCal.add(Calendar.MONTH, 2); 
							  currentfirstTuesdayCal.set(Calendar.MONTH,currentfirstTuesdayCal.get(Calendar.MONTH)-1); 
							  currentfirstTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
							  currentfirstTuesdayCal.set(Calendar.WEEK_OF_MONTH,1);
							  if(currentfirstTuesdayCal.get(Calendar.MONTH) != currentMonthPatchTuesdayCal.get(Calendar.MONTH)){
								  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
						  		}
							  if(day>=28){
								  day = day-7;
							  }
							  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_MONTH, currentMonthPatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
							  currentMonthPatchTuesdayCal.set(Calendar.HOUR_OF_DAY,temp_cal.get(Calendar.HOUR_OF_DAY));  
							  currentMonthPatchTuesdayCal.set(Calendar.MINUTE,temp_cal.get(Calendar.MINUTE));
							  currentMonthPatchTuesdayCal.set(Calendar.SECOND,temp_cal.get(Calendar.SECOND));
							  temp_cal = (Calendar)currentMonthPatchTuesdayCal.clone();
							  
						}
						temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
						temp_cal.set(Calendar.MINUTE, start_min);
						temp_cal.set(Calendar.SECOND, start_sec);
						if(temp_cal.getTime().compareTo(capCal.getTime()) > 0) {
								secondMin = temp_cal.getTime().getTime();
						}else{
							temp_cal.set(Calendar.HOUR_OF_DAY, end_hr);
							temp_cal.set(Calendar.MINUTE, end_min);
							temp_cal.set(Calendar.SECOND, end_sec);
							if(temp_cal.getTime().compareTo(capCal.getTime()) > 0){
								secondMin = capCal.getTime().getTime();
								if (!windowEndTimeStr.contains(template_end_time)) {
									windowEndTimeStr.add(template_end_time);
								}
							}else if(curPatchTuesdayCal.getTime().getTime()>currentCal.getTime().getTime()){																
									int week = Character.getNumericValue(template_week.charAt(p));
									int tempDay = Character.getNumericValue(template_days.charAt(q));
									if(week >2){
										Calendar currentMonthCal = (Calendar)patchTuesdayCal.clone();
										if(week == 5 || week == 4){
											week = 3;
										}
										day = ((3-week)*7) - tempDay +1;
										if(day<=0){
											day = ((4-week)*7) - tempDay +1;
										}
										currentMonthCal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH)-day); 
										if(currentMonthCal.getTime().compareTo(capCal.getTime()) > 0){
											secondMin = currentMonthCal.getTime().getTime();
										}
									}
						    }else{
								Calendar nextMOnthPtCal =  (Calendar) patchTuesdayCal.clone();
								nextMOnthPtCal.set(Calendar.MONTH, patchTuesdayCal.get(Calendar.MONTH)+1); 
								nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,2); 
								firstCal=(Calendar) patchTuesdayCal.clone();
								firstCal.set(Calendar.MONTH, patchTuesdayCal.get(Calendar.MONTH)+1);  
								firstCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								firstCal.set(Calendar.WEEK_OF_MONTH,1);
								if(firstCal.get(Calendar.MONTH) != nextMOnthPtCal.get(Calendar.MONTH)){
									  nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
									  nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,3);
								}
								day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
								nextMOnthPtCal.set(Calendar.DAY_OF_MONTH, nextMOnthPtCal.get(Calendar.DAY_OF_MONTH) + day); 
								if(nextMOnthPtCal.getTime().compareTo(capCal.getTime()) > 0){
									secondMin = nextMOnthPtCal.getTime().getTime();
								}else {
									Calendar nextpatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
									day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
									nextpatchTuesdayCal.set(Calendar.DAY_OF_MONTH, nextpatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
									secondMin = nextpatchTuesdayCal.getTime().getTime();
								}
							}
						}	 
	  }
	  // These Date objects were created at method entry and only serve as holders for formatting
	  // the two chosen times.
	  firstMinDate.setTime(firstMin);
	  secondMinDate.setTime(secondMin);  
	  // The result is firstMinDate and secondMinDate in Date.toString form, then the end-time list
	  // in ArrayList.toString form, all joined by commas. Callers that split on commas must allow
	  // for commas inside the list text.
	  return firstMinDate+","+secondMinDate+","+windowEndTimeStr;
}
}
