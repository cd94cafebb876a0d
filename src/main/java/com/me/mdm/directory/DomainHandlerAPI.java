/*
 * Overrides handleManagedDomain to call the inherited addOrUpdateManagedDomain, passing
 * APIHTTPException through unchanged and turning any other exception into an APIHTTPException with
 * code COM0004, so callers see only the API error type.
 */
package com.me.mdm.directory;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.mdm.api.error.APIHTTPException;

import java.util.Properties;

public class DomainHandlerAPI extends DomainHandler {

  @Override
  public DataObject handleManagedDomain(Properties managedDomainProps) {
        try
        {
                return addOrUpdateManagedDomain(managedDomainProps);
        }
        catch(APIHTTPException e)
        {
          throw e;
        }
        catch(Exception e)
        {
          throw new APIHTTPException("COM0004");
        }
  }
}
