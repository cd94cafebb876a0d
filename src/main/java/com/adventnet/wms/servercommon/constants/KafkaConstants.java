/*
 * Lists the producer modes, asynchronous or synchronous, as an enum.
 */
package com.adventnet.wms.servercommon.constants;

public class KafkaConstants {
    public enum ProducerType {
        ASYNC, SYNC;
    }
}
