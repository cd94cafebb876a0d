package com.me.devicemanagement.framework.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import java.util.Properties;

/**
 * Product hooks of the directory domain handling: what to do after a domain is added, when
 * its managed resources change or are removed, and which domains need attention. The
 * product supplies the implementation.
 */
public abstract class ADFrameworkImpl
{
    /**
     * Implementations decide what metadata is built for the customer's domain after it is known.
     */
    public abstract void generateMetaData(Long customerID, String domainName);

    public abstract void updateHasManagedResourceInHash(String domainName, Long customerID, Boolean hasManagedResources);

    public abstract void removeHasManagedResourceFromHash(String domainName, Long customerID);

    public abstract void postAddDomainActions(Properties domainProps, Properties addDomainProps);

    public abstract Properties deleteManagedResource(String domainName);

    public abstract Criteria getManagedResourceCriteriaForPasswordChangedDomain();

    /**
     * Managed domains for which no credential is kept.
     */
    public Criteria getCriteriaForDomainWithoutCredential()
    {
        // Only domains whose HAS_CREDENTIALS is stored as false match. Subclasses may override
        // this to change which domains count.
        return new Criteria(Column.getColumn("ManagedDomain", "HAS_CREDENTIALS"), Boolean.FALSE, QueryConstants.EQUAL);
    }
}
