package com.teldaren.forms.model;

import java.io.IOException;

/**
 * The interface used by {@link ValueWriter} implementations to build the
 * final resting place of data.
 *
 * @see com.teldaren.forms.model.ValueWriter
 */
public interface RawWriter {
    /**
     * Flushes the written data and closes the underlying sink.
     */
    void close() throws IOException;
    
    /**
     * Starts a new block under the most recently-begun node.
     *
     * @param elementName The name of the element to be begun.
     */
    void beginBlock(String elementName) throws IOException;
    
    /**
     * Writes a block and value to the most recently-begun node.
     *
     * @param elementName The name of the element.
     * @param value The value to store under the specified element.
     */
    void writeRaw(String elementName, String value) throws DataException, IOException;

    /**
     * Finishes a block opened with {@link #beginBlock} and returns
     * to its parent in the output tree.
     */
    void endBlock() throws DataException, IOException;

    /**
     * Writes an attribute to the most recently-begun node.
     *
     * @param attributeName The name of the attribute to create.
     * @param attributeValue The value to give the specified attribute.
     */
    void writeAttribute(String attributeName, String attributeValue)
            throws IOException;
}
