// Stand-in for the platform's XML form of DataObjects (com.adventnet.persistence.xml): DataObject to XML.
package com.adventnet.persistence.xml;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a DataObject as XML: under the root element, one element per row, named by its table, with
 * one attribute per column that has a value. Without generated values, a generated key column is
 * written as a mark ({@code UVH@Table:COLUMN:value}) that {@link Xml2DoConverter} reads back as one
 * placeholder shared by every row carrying the same mark, so the rows can be added anew elsewhere.
 */
public class Do2XmlConverter {
    static final String MARK = "UVH@";

    public static void transform(DataObject dataObject, String fileName) throws Do2XmlConverterException {
        transform(dataObject, fileName, true);
    }

    public static void transform(DataObject dataObject, String fileName, boolean includeGeneratedValues)
            throws Do2XmlConverterException {
        transform(dataObject, fileName, includeGeneratedValues, null, false);
    }

    /** Writes to the file; a generated value whose mark is a key of uvhMap is written as the map's value. */
    public static void transform(DataObject dataObject, String fileName, boolean includeGeneratedValues, Map uvhMap,
                                 boolean unused) throws Do2XmlConverterException {
        try (OutputStream out = new FileOutputStream(fileName)) {
            write(dataObject, out, "data", includeGeneratedValues, uvhMap);
        } catch (IOException e) {
            throw new Do2XmlConverterException(e);
        }
    }

    public static void transform(DataObject dataObject, OutputStream out, String rootTag) throws Do2XmlConverterException {
        transform(dataObject, out, rootTag, true);
    }

    public static void transform(DataObject dataObject, OutputStream out, String rootTag, boolean includeGeneratedValues)
            throws Do2XmlConverterException {
        write(dataObject, out, rootTag, includeGeneratedValues, null);
    }

    private static void write(DataObject d, OutputStream out, String rootTag, boolean generated, Map<?, ?> uvhMap)
            throws Do2XmlConverterException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(rootTag);
            doc.appendChild(root);
            for (Object t : d.getTableNames()) {
                String table = (String) t;
                for (Iterator<?> it = d.getRows(table); it.hasNext(); ) {
                    Row r = (Row) it.next();
                    TableDefinition td = MetaDataUtil.findTableDefinition(r.getTableName());
                    Element e = doc.createElement(table);
                    for (String c : r.getColumns()) {
                        Object v = r.get(c);
                        if (v == null) {
                            continue;
                        }
                        ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(c);
                        if (v instanceof UniqueValueHolder || (!generated && cd != null && cd.isGenerated())) {
                            v = mark(v, r.getTableName(), c);
                            if (uvhMap != null && uvhMap.containsKey(v)) {
                                v = uvhMap.get(v);
                            }
                        }
                        e.setAttribute(c, v.toString());
                    }
                    root.appendChild(e);
                }
            }
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tr.transform(new DOMSource(doc), new StreamResult(out));
        } catch (Exception e) {
            throw new Do2XmlConverterException(e);
        }
    }

    /** The mark of a generated value: the placeholder's table and column (or the row's) and its value or identity. */
    static String mark(Object v, String table, String column) {
        if (v instanceof UniqueValueHolder) {
            UniqueValueHolder h = (UniqueValueHolder) v;
            return MARK + h.getTableName() + ":" + h.getColumnName() + ":"
                    + (h.getValue() != null ? h.getValue() : "new" + System.identityHashCode(h));
        }
        return MARK + table + ":" + column + ":" + v;
    }
}
