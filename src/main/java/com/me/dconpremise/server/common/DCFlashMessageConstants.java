/*
 * Holds the string keys shared by DCFlashMessage and DCUpdatesAnalyzer; because they are
 * compile-time constants, the analyzer can use them as switch labels.
 */
package com.me.dconpremise.server.common;

import com.me.devicemanagement.onpremise.server.common.FlashMessageConstants;

public class DCFlashMessageConstants extends FlashMessageConstants
{

 public static final String NO_OF_COMPUTERS = "noofcomp";
 public static final String DC_ARCHITECTURE = "dcarchitecture";
 public static final String SERVER_OS = "serveros";
 public static final String AGENT_OS = "agentos";
 public static final String SDP_INTEGRATED = "sdpintegrated";
 public static final String NO_OF_COMP_DIVIDE_BY_VALUE = "NoOfCompDivideByValue";
 public static final String LNW_COMP_COUNT = "lnw-computer-count";
 public static final String COMMERCIAL_SW_TICKET = "comm_sw_ticket";
 
 /**
  * Carries no data; only its identity matters, as one object shared by all users of this class.
  */
 public static final Object TASKCHECKER = new Object();
 public static final String UPDATES_CHECKER_TASK = "UpdatesCheckerTask";

 
}
