/*
 * Consistency policy that gives Hector LOCAL_QUORUM for every operation type and column family, so
 * each read and write waits only for a quorum of replicas in the local datacenter.
 */
package com.adventnet.wms.servercommon.cassandra;

import me.prettyprint.cassandra.service.OperationType;
import me.prettyprint.hector.api.ConsistencyLevelPolicy;
import me.prettyprint.hector.api.HConsistencyLevel;

public class LocalQuorumConsistencyLevelPolicy implements ConsistencyLevelPolicy
{
    public HConsistencyLevel get(OperationType operationtype)
    {
        return HConsistencyLevel.LOCAL_QUORUM;
    }

    public HConsistencyLevel get(OperationType operationtype, String columnFamily)
    {
        return HConsistencyLevel.LOCAL_QUORUM;
    }

    public LocalQuorumConsistencyLevelPolicy()
    {
    }
}
