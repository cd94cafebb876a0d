// Stand-in for the platform's XML form of DataObjects (com.adventnet.persistence.xml): error while writing it.
package com.adventnet.persistence.xml;

/** Raised when a DataObject cannot be written as XML. */
public class Do2XmlConverterException extends Exception {
    public Do2XmlConverterException(String message) {
        super(message);
    }

    public Do2XmlConverterException(Throwable cause) {
        super(cause);
    }

    public Do2XmlConverterException(String message, Throwable cause) {
        super(message, cause);
    }
}
