/*
 * Tracks groups of resources that must each finish one action, and tells the action's registered
 * listener about every new completion, every finished group, every timed-out group and every
 * cleared action. Callers register one listener per action, then hand over each group's resource
 * ids; completion reports arrive through actionCompleted. A daemon timer checks for timeouts every
 * ten seconds. The listener and group maps are shared between the callers' threads and the timer
 * thread. Each group's member and completed lists are guarded by locking on the group itself.
 */
package com.adventnet.sym.server.groupevent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Waits for a group of resources to finish an action (an on-demand scan): the listener of the
 * action is told as each resource completes, when all have, or when the group times out.
 */
public class GroupEventNotifier
{
    private static Logger logger = Logger.getLogger("GroupEventLogger");
    private static GroupEventNotifier notifier = null;
    /**
     * One listener per action: a second registration for the same action replaces the first.
     */
    private final Map<Integer, GroupEventListener> listeners = new ConcurrentHashMap<Integer, GroupEventListener>();
    private final Map<Integer, List<GroupEventProperties>> groups = new ConcurrentHashMap<Integer, List<GroupEventProperties>>();
    /**
     * The timer runs as a daemon thread, so it does not keep the JVM alive.
     */
    private final Timer timer = new Timer("GroupEventTimeOut", true);

    private GroupEventNotifier()
    {
        // First check 10 s after the singleton is built, then every 10 s. A group can therefore
        // outlive its timeout by up to about ten seconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                checkTimeOuts();
            }
        }, 10000L, 10000L);
    }

    public static synchronized GroupEventNotifier getInstance()
    {
        if (notifier == null) {
            notifier = new GroupEventNotifier();
        }
        return notifier;
    }

    public void addEventListenerForAction(Integer action, GroupEventListener listener)
    {
        listeners.put(action, listener);
    }

    /** Starts waiting for the resources to complete the action. */
    public void addGroupIdsForNotification(ArrayList resourceIds, Integer action, GroupEventProperties props)
    {
        // The ids are copied, and setMembersList also restarts the group's start time, so the
        // timeout counts from this call.
        props.setMembersList(new ArrayList<Long>(resourceIds));
        // An action can wait on several groups at once. The copy-on-write list lets
        // actionCompleted and checkTimeOuts remove groups while iterating, because each loop walks
        // its own snapshot.
        groups.computeIfAbsent(action, k -> new CopyOnWriteArrayList<GroupEventProperties>()).add(props);
    }

    public void actionCompleted(Long resourceId, int action)
    {
        List<GroupEventProperties> list = groups.get(action);
        GroupEventListener listener = listeners.get(action);
        if (list == null) {
            return;
        }
        for (GroupEventProperties props : list) {
            boolean added = false;
            boolean done = false;
            // The check and the update happen under the group's lock, so each member counts once.
            // For example, with members [7, 8], completing 7 adds it but the group is not done; a
            // second 7 is ignored; completing 8 makes the group done.
            synchronized (props) {
                if (props.getMembersList().contains(resourceId) && !props.getCompletedList().contains(resourceId)) {
                    props.getCompletedList().add(resourceId);
                    added = true;
                    done = props.getCompletedList().size() >= props.getMembersList().size();
                }
            }
            // The listener is called outside the lock.
            if (added) {
                if (listener != null) {
                    listener.onActionCompleted(props);
                }
                if (done) {
                    // The group is removed before onGroupEventCompleted is called, so a later
                    // completion no longer finds it.
                    list.remove(props);
                    if (listener != null) {
                        listener.onGroupEventCompleted(props);
                    }
                }
            }
        }
    }

    public void actionCompleted(long resourceId, Integer action)
    {
        // A null action throws NullPointerException here.
        actionCompleted(Long.valueOf(resourceId), action.intValue());
    }

    /** Forgets every group waiting on the action, telling its listener. */
    public void clearAction(Integer action)
    {
        List<GroupEventProperties> list = groups.remove(action);
        GroupEventListener listener = listeners.get(action);
        if (list != null && listener != null) {
            // The listener gets a copy of the dropped groups. Without a listener, the groups are
            // dropped silently.
            listener.onActionCleaned(new ArrayList<GroupEventProperties>(list));
        }
    }

    private void checkTimeOuts()
    {
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, List<GroupEventProperties>> e : groups.entrySet()) {
            for (Iterator<GroupEventProperties> it = e.getValue().iterator(); it.hasNext();) {
                GroupEventProperties props = it.next();
                // getTimeOut is in milliseconds and defaults to 300000 (five minutes).
                if (now - props.getStartTime() > props.getTimeOut()) {
                    e.getValue().remove(props);
                    GroupEventListener listener = listeners.get(e.getKey());
                    // A TimerTask that throws ends its Timer's thread, so a failing listener is
                    // only logged, and later checks still run.
                    try {
                        if (listener != null) {
                            listener.onGroupEventTimeOut(props);
                        }
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "Group event time out handling failed", ex);
                    }
                }
            }
        }
    }
}
