/*
 * String constants for announcement handling: three operation names for adding, editing and
 * deleting, and three key names for target details, details and the announcement itself.
 */
package com.adventnet.sym.server.announcement;

public class AnnouncementConstants {


   public static final String ADD_ANNOUNCEMENT="AddAnnouncement";
   public static final String EDIT_ANNOUNCEMENT="EditAnnouncement";
   public static final String DELETE_ANNOUNCEMENT="DeleteAnnouncement";
   public static final String TARGET_DETAILS="Target_Details";
   public static final String DETAILS="details";
   public static final String ANNOUNCEMENT="ANNOUNCEMENT";
}
