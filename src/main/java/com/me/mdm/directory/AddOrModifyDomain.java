package com.me.mdm.directory;

import org.json.JSONObject;

public interface AddOrModifyDomain {
   /**
     * Adds or modifies a domain using the passed domain details.
     *
     * @param domain domain details
     */
       void addorModifyDomain(final JSONObject domain);
   
}
