package com.me.devicemanagement.framework.webclient.graphs.data;

import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.util.GraphUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A module's source of graph data, by graph name: the counts per label, and the entries drawn
 * (by default one per count, coloured from the palette).
 */
public class GraphDataProducer {

    protected Logger logger = Logger.getLogger(getClass().getName());

    /** The counts of the graph, label to value; null when the graph is unknown. */
    public HashMap<String, Long> getGraphValues(String graphName, HashMap parameterMap) throws Exception {
        // Subclasses override this; a null result makes getGraphColumnsWithValues return an empty
        // list.
        return null;
    }

    public LinkedList<GraphEntry> getGraphColumnsWithValues(String graphName, HashMap parameterMap) throws Exception {
        LinkedList<GraphEntry> entries = new LinkedList<GraphEntry>();
        HashMap<String, Long> values = getGraphValues(graphName, parameterMap);
        if (values != null) {
            // Colours follow the map's iteration order. A plain HashMap does not fix that order,
            // so an entry's colour can change between calls unless the subclass returns an ordered
            // map.
            int index = 0;
            for (Map.Entry<String, Long> value : values.entrySet()) {
                // A TOTAL count is not drawn as an entry of its own, and it takes no palette
                // colour.
                if ("TOTAL".equals(value.getKey())) {
                    continue;
                }
                GraphEntry entry = new GraphEntry();
                entry.setName(value.getKey());
                entry.setLabel(value.getKey());
                entry.setValue(value.getValue());
                entry.setColor(GraphUtil.getInstance().getColorFromColorMap(index++));
                entries.add(entry);
            }
        }
        return entries;
    }

    /** Display properties of the graph (labels, titles); none by default. */
    public HashMap<String, String> getChartProps(String graphName, HashMap parameterMap) throws Exception {
        return new HashMap<String, String>();
    }
}
