package com.adventnet.sym.server.distributionserver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process-wide set of branch IDs that have a distribution server install or uninstall in progress.
 * Duplicates are allowed, because add does not check for existing entries.
 */
public class DSStatusTracker
{
    /**
     * A private lock object, so that callers locking on the tracker itself do not contend with
     * list updates.
     */
    private final Integer dataAccessLock = new Integer(1);
    private List branchIds = new ArrayList(5);
    private static DSStatusTracker statusTracker = null;
    private Logger logger = Logger.getLogger("AgentInstallerLogger");

    private DSStatusTracker()
    {

    }

    /**
     * Method declared as synchronized to avoid creating 2
     * instances.
     * @return DSStatusTracker singleton instance
     */
    public synchronized static DSStatusTracker getInstance()
    {
        if (statusTracker == null)
        {
            statusTracker = new DSStatusTracker();
        }
        return statusTracker;
    }

    /**
     * Adds a DS Status Tracker entry.
     * 
     * @param branchId
     *            - Branch Id for which DS Uninstallation/Installation to be tracked.
     * @param operation
     *            - installation or uninstallation operation; only used for logging.
     */
    public void addOrUpdateTrackerEntry(Long branchId, int operation)
    {
        try
        {
            logger.log(Level.INFO,"DSStatusTracker added for branch id: " + branchId + " operation: " + operation+ ". In progress DS Install " +branchIds);
            synchronized (dataAccessLock)
            {
                // Adding the same branch twice leaves two entries. One removeTrackerEntry call
                // then removes only one of them, and the branch still reports in progress.
                branchIds.add(branchId);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING,"Caught exception while adding ds status tracker entry with userId: " + branchId + " operation: " + branchId, ex);
        }
    }//end of method

    /**
     * Removes ds status tracker entry for the given branchId.
     * 
     * @param branchId
     *            - branchId for which tracker details are removed.
     */
    public void removeTrackerEntry(long branchId)
    {
        logger.log(Level.INFO,"Installation in progress branch Ids " +branchIds);
        logger.log(Level.INFO,"Going to remove ds status tracker entry for branchId: " + branchId);
        try
        {
            synchronized (dataAccessLock)
            {
                // contains autoboxes the long to Long, which matches the Long elements. remove is
                // given an explicit Long.valueOf, so it removes by value rather than by index.
                if(branchIds.contains(branchId))
                {
                    branchIds.remove(Long.valueOf(branchId));
                }
                else
                {
                    logger.log(Level.INFO,"Branch id "+branchId+" doesn't exist in Tracker List " +branchIds);
                }
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING,"Caught exception while removing tracker entry for userId: " + branchId, ex);
        }
    }//end of method

    /**
     * if the installation is still in progress for the given branch id, then returns the true value as boolean.
     * 
     * @param branchId - branch id for which the tracker details is checked.
     * @return - boolean value as true id installation is in progress.
     */
    public boolean isDSInstallInProgress(long branchId)
    {
        // Reads the list without taking dataAccessLock, so it can race with a concurrent add or
        // remove.
        return branchIds.contains(branchId);
    }//end of method

    /**
     * if there is any DS uninstallation or installation in progress, the branch ids of them
     * can be retrieved through this method.
     * 
     * @return - List holding the branch ids with uninstallation or installation operation in progress.
     */
    public List getInProgressBranchIds()
    {
      logger.log(Level.INFO,"Installation in progress branch Ids " +branchIds);
      // Returns the live internal list, not a copy. Callers iterating it can see concurrent
      // changes, and changes they make alter tracker state.
      return branchIds;
    }//end of method
}
