// Stand-in for the platform's XML form of DataObjects (com.adventnet.persistence.xml): XML to DataObject.
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the XML form written by {@link Do2XmlConverter} into a DataObject of new rows (each child of
 * the root is a row of the table it is named after, its attributes the columns); every
 * {@code UVH@...} mark becomes one placeholder, shared by the rows that carry it, so that adding
 * the object gives them the database's generated key.
 */
public class Xml2DoConverter {
    public static DataObject transform(String fileName) throws Exception {
        return read(builder().parse(new File(fileName)));
    }

    public static DataObject transform(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return read(builder().parse(in));
        }
    }

    public static DataObject transform(InputStream in) throws Exception {
        return read(builder().parse(in));
    }

    public static DataObject transform(InputSource source) throws Exception {
        return read(builder().parse(source));
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        return f.newDocumentBuilder();
    }

    private static DataObject read(Document doc) throws Exception {
        DataObject d = new WritableDataObject();
        Map<String, UniqueValueHolder> marks = new HashMap<>();
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            Row r = new Row(e.getTagName());
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                String c = attrs.item(i).getNodeName();
                String v = attrs.item(i).getNodeValue();
                if (v.startsWith(Do2XmlConverter.MARK)) {
                    String[] p = v.substring(Do2XmlConverter.MARK.length()).split(":", 3);
                    Object own = r.get(c);
                    UniqueValueHolder h = marks.get(v);
                    if (h == null) {
                        h = own instanceof UniqueValueHolder ? (UniqueValueHolder) own
                                : new UniqueValueHolder(p[0], p.length > 1 ? p[1] : c);
                        marks.put(v, h);
                    }
                    r.set(c, h);
                } else {
                    r.set(c, v);
                }
            }
            d.addRow(r);
        }
        return d;
    }
}
