package com.adventnet.sym.server.groupevent;

import java.util.List;

/*
 * It is responsible to communicate group agent messages to actions listening to it
 */
public interface GroupEventListener {
  

   /**
     * This method is invoked once all the user events are received by 
     * GroupEventNotifier
     * 
     * @param eventProperties Group event properties
     */
    void onGroupEventCompleted(GroupEventProperties eventProperties);

    /**
     * This method is invoked after an user defined time out value is reached 
     * where GroupEventListener fails to receive all the events
     * 
     * @param eventProperties Group event properties 
     */
    void onGroupEventTimeOut(GroupEventProperties eventProperties);

    /**
     * This method is invoked once an action is completed to notify the waiting 
     * events
     * 
     * @param eventProperties Group event properties 
     */
    void onActionCompleted(GroupEventProperties eventProperties);

    /**
     * This method is invoked on insertion of new event to clean up the timed out
     * events
     * 
     * @param eventProperties List of timed out group events
     */
  void onActionCleaned(List<GroupEventProperties> eventProperties);
}
