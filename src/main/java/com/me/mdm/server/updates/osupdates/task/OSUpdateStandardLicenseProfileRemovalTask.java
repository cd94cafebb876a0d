/*
 * On a move to the Standard edition, finds every profile not yet in the trash that holds one of
 * the OS update configurations. It moves those profiles to the trash, customer by customer. Any
 * other edition returns at once.
 */
package com.me.mdm.server.updates.osupdates.task;

import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * OS update policies are not part of the Standard edition: on a move to it, the profiles that
 * carry one (configurations 610 iOS, 611 Android, 612 Windows OS update policy) go to the trash.
 */
public class OSUpdateStandardLicenseProfileRemovalTask {

    private static final Logger LOGGER = Logger.getLogger("MDMOSUpdateLogger");
    public static final List<Integer> OS_UPDATE_CONFIGS = Arrays.asList(610, 611, 612);

    public void handleLicenseChangeForOSUpdate(boolean isStandardEdition) throws Exception {
        if (!isStandardEdition) {
            return;
        }
        Criteria notTrashed = MDMUtil.eq("Profile", "IS_MOVED_TO_TRASH", false);
        // The result is read as an object keyed by customer ID text, each value an object keyed by
        // profile ID text.
        JSONObject profiles = ProfileUtil.getInstance().getProfileIdsFromConfig(OS_UPDATE_CONFIGS, notTrashed);
        Iterator customers = profiles.keys();
        while (customers.hasNext()) {
            String customer = (String) customers.next();
            List<Long> ids = new ArrayList<>();
            for (String profile : profiles.getJSONObject(customer).keySet()) {
                // The ID text is parsed into a Long here; text that is not a number throws and
                // stops the task.
                ids.add(Long.valueOf(profile));
            }
            LOGGER.log(Level.INFO, "OS update profiles moved to trash for customer {0}: {1}", new Object[]{customer, ids});
            ProfileUtil.getInstance().moveProfilesToTrash(ids, Long.valueOf(customer));
        }
    }
}
