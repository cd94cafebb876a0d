/*
 * Resolves, on its own thread, the host names of the given resources to IP addresses and stores
 * each in WakeOnResource.IP_ADDRESS. Progress goes to the session's resolvedList, which the
 * constructor reads, so the session must already hold it. run empties newResources from the end,
 * appending an "id;address" entry per resource and then a "Completed;Completed" marker, each under
 * a lock on the list so other threads can poll it.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

public class IPResolver implements Runnable {

    private Logger logger = Logger.getLogger(IPResolver.class.getName());
    HttpSession sessionRequest = null;
    ArrayList newResources = null;
    ArrayList resolvedList = null;
    public IPResolver(HttpSession sessionRequest, ArrayList newResources) {
        this.sessionRequest = sessionRequest;
        this.newResources = newResources;
        this.resolvedList = (ArrayList) sessionRequest.getAttribute("resolvedList");       
    }

    @Override
    public void run() {
        try {
            logger.log(Level.INFO,"Going to resolve ips..................................");
            String hostAddress = "";
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            // The Resource rows with RESOURCE_TYPE 1 are loaded once, and each id is found in that
            // set rather than queried again.
            DataObject dobj = per.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), (Object) new Integer(1), QueryConstants.EQUAL));
            UpdateQuery s = new UpdateQueryImpl("WakeOnResource");

            while (!newResources.isEmpty()) {
                // Removing from the end empties the caller's list in reverse order; if any step
                // outside the resolve block throws, the loop stops and no Completed marker is
                // appended.
                Long resId = (Long) newResources.remove(newResources.size() - 1);
                Criteria cr = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
                Row r = dobj.getRow("Resource", cr);
                String name = (String) r.get("NAME");
                try {
                    InetAddress machine = InetAddress.getByName(name);
                    hostAddress = machine.getHostAddress();
                } catch (Exception e) {
                    // An unresolvable name is stored and reported as "--", and the loop goes on.
                    hostAddress = "--";
                    logger.log(Level.FINE, "canot resolve ip for " + name);
                }
                Criteria c = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
                // The single UpdateQuery is reused, with its criteria and column value reset for
                // each resource.
                s.setCriteria(c);
                s.setUpdateColumn("IP_ADDRESS", hostAddress);
                per.update(s);
                synchronized(resolvedList) {
                    resolvedList.add(resId + ";" + hostAddress);
                }
            }
            synchronized(resolvedList) {
                resolvedList.add("Completed;Completed");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occoured while solving ip from dns.............",e);
        }
    }
}
