/*
 * Turns the values that CriteriaCustomGroupUtil.getCusQueryList returns for a column id and a
 * search token into search suggestions, one Properties entry per value with its 1-based position.
 */
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.search.SuggestQueryIfc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Suggestion query for criteria group values matching a search token.
 */
public class CriteriaGroupSuggestionQuery implements SuggestQueryIfc {
	private static String className = CriteriaGroupSuggestionQuery.class
			.getName();
	private static Logger logger = Logger.getLogger(className);

	public List getSuggestData(String searchToken, String params) {
		try {
			// The params string must be a decimal column id. A value such as "abc" throws
			// NumberFormatException, which the catch logs before returning null instead of a list.
			Long colid = Long.valueOf(params);
			ArrayList colList = CriteriaCustomGroupUtil.getInstance()
					.getCusQueryList(colid, null, searchToken, null, "CHAR");
			Iterator colItr = colList.iterator();
			List dataList = new ArrayList();
			Properties dataProperty;
			String dataValue;
			int i = 0;
			while (colItr.hasNext()) {
				dataProperty = new Properties();
				dataValue = (String) colItr.next();

				dataProperty.put("dataValue", dataValue);
				// The counter is incremented before it is stored, so ids start at 1: the values
				// "x" and "y" become dataId 1 and 2.
				i++;
				dataProperty.put("dataId", i);
				dataList.add(dataProperty);
			}
			return dataList;
		} catch (Exception ex) {
			logger.log(Level.SEVERE,
					"Exception while taking Criteria Members list with search string : "
							+ searchToken + " and params : " + params, ex);
			return null;
		}
	}
}
