/*
 * Holds the keyspace and the string and UUID serializers shared by the column-family helpers in
 * this package, loaded once when the class initializes. It also deletes single columns with either
 * string or UUID names.
 */
package com.adventnet.wms.servercommon.cassandra.cf;

import com.adventnet.wms.servercommon.cassandra.CassandraIDGenerator;
import com.adventnet.wms.servercommon.cassandra.CassandraManager;

import java.util.UUID;

import me.prettyprint.cassandra.serializers.StringSerializer;
import me.prettyprint.cassandra.serializers.UUIDSerializer;
import me.prettyprint.hector.api.Keyspace;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;

public class BaseCF {

    protected static Keyspace keyspace;
    protected static StringSerializer stringSzr;
    protected static UUIDSerializer uuidSzr;

    static {
        keyspace = CassandraManager.getKeyspace();
        stringSzr = StringSerializer.get();
        uuidSzr = UUIDSerializer.get();
    }

    /**
     * Hector's delete runs immediately. The timestamp from CassandraIDGenerator becomes the
     * delete's clock and is compared against write clocks taken from the same generator.
     */
    protected static void deleteColumn(String cfname, String key, String cname) {
        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        mutator.delete(key, cfname, cname, stringSzr, CassandraIDGenerator.getTimeStamp());
    }

    protected static void deleteColumn(String cfname, String key, UUID cname) {
        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        mutator.delete(key, cfname, cname, uuidSzr, CassandraIDGenerator.getTimeStamp());
    }
}
