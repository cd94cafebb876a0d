/*
 * Rewrites single report values for BI export by column name: minute offsets become GMT text,
 * domain columns are upper-cased, and other columns pass through unchanged.
 */
package com.adventnet.sym.server.som;

import com.me.devicemanagement.framework.webclient.reports.ReportBIDataValueTransformer;

public class SomBIDataValueTransformer implements ReportBIDataValueTransformer {
	private static final String TIME_ZONE_OFFSET = "Time Zone";
	private static final String TECH_DOMAIN = "Tech Domain";
	private static final String DOMAIN = "Domain Name";
	private static final String LOCAL_AUTHENTICATION = "Local Authentication";
	private static final String GMT = "GMT";

	/**
	 * Formats the time zone offset as GMT text and upper-cases domain values
	 */
	@Override
	public Object transformValue(String columnName, Object dataValue) {
		if (columnName.equalsIgnoreCase(TIME_ZONE_OFFSET)) {
			Long timeZone = Long.valueOf(String.valueOf(dataValue));
			// Integer division and remainder split the offset, with minutes printed as an absolute
			// value and not zero-padded; 330 gives 5 and 30, so "GMT+5.30", and -330 gives -5 and
			// -30, so "GMT-5.30".
			Long hours = timeZone / 60;
			Long minutes = timeZone % 60;
			StringBuilder timeZoneString = new StringBuilder();
			String stringHour = hours > 0L ? "+"+String.valueOf(hours):String.valueOf(hours);
			timeZoneString.append(GMT).append(stringHour).append(".").append(Math.abs(minutes));
			dataValue = timeZoneString.toString();
		} else if(columnName.equalsIgnoreCase(TECH_DOMAIN)){
			// Null, blank or "-" values become the local-authentication label, so the upper-casing
			// always gets a string.
			if(dataValue == null || dataValue.equals("") || dataValue.equals("-")) {
				dataValue = LOCAL_AUTHENTICATION;
			}
			dataValue = ((String)dataValue).toUpperCase();
		} else if(columnName.equalsIgnoreCase(DOMAIN)) {
			dataValue = ((String)dataValue).toUpperCase();
		}
		return dataValue;
	}

}
