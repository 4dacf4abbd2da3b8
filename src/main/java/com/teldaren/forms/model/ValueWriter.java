package com.teldaren.forms.model;

import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * Writes typed values into hierarchical serialized data. Blocks are started
 * with {@link #beginBlock} and finished with {@link #endBlock}.
 */
public interface ValueWriter {
    /**
     * Starts a new block under the most recently-begun node.
     *
     * @param elementName The name of the element to be begun.
     */
    void beginBlock(String elementName) throws IOException;
    
    /**
     * Writes a double to the tree at the most recently-begun node.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeDouble(String elementName, double value)
            throws DataException, IOException;
    
    /**
     * Writes an int to the tree at the most recently-begun node.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeInt(String elementName, int value)
            throws DataException, IOException;
    
    /**
     * Writes a {@link CodedValue} to the tree at the most recently-begun node.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeCoded(String elementName, CodedValue value)
            throws DataException, IOException;
    
    /**
     * Writes a Date to the tree at the most recently-begun node.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeDate(String elementName, Date value)
            throws DataException, IOException;
    
    /**
     * Writes an {@link EnumSet} to the tree at the most recently-begun node.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeEnumSet(String elementName, EnumSet value)
            throws DataException, IOException;
    
    /**
     * Writes a List&lt;String&gt; to the tree at the most
     * recently-opened node.  The contents of the given list are serialized
     * in a single field.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeList(String elementName, List value)
            throws DataException, IOException;
    
    /**
     * Writes a UUID to the tree at the most recently-begun node.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeUuid(String elementName, UUID value)
            throws DataException, IOException;
    
    /**
     * Writes a boolean to the tree at the most recently-begun node.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeBoolean(String elementName, boolean value)
            throws DataException, IOException;
    
    /**
     * Finishes a block opened with {@link #beginBlock} and returns to its parent
     * in the output tree.
     */
    void endBlock() throws DataException, IOException;

    /**
     * Writes an attribute value to the most recently-opened node.
     *
     * @param attributeName The name of the attribute to create.
     * @param attributeValue The attribute's value.
     */
    void writeAttribute(String attributeName, String attributeValue)
            throws IOException;
    
    /**
     * Writes a string value to the tree at the most recently-begun node.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeString(String elementName, String value)
            throws DataException, IOException;
    
    /**
     * Writes a string value to the tree at the most recently-begun node if the
     * given value is not null nor empty.
     *
     * @param elementName The name of the data field to write.
     * @param value The value to write.
     */
    void writeStringIfPresent(String elementName, String value)
            throws DataException, IOException;
}
