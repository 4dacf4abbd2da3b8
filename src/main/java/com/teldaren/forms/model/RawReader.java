package com.teldaren.forms.model;

import java.io.IOException;

/**
 * Reads raw string values from a hierarchical data store. Blocks are entered
 * with {@link #beginBlock} and left with {@link #endBlock}.
 */
public interface RawReader {
    /**
     * Closes the underlying source.
     */
    void close() throws IOException;
    
    /**
     * Enters the block with the specified name.
     *
     * @param elementName The tag name of the block which will be entered.
     */
    void beginBlock(String elementName) throws DataException, IOException;
    
    /**
     * Leaves the block with the specified name.
     *
     * @param elementName The tag name of the block whose contents are
     *     being exited.
     */
    void endBlock(String elementName) throws DataException, IOException;
    
    /**
     * Gets a raw attribute value.
     *
     * @param attribute The name of the attribute to get.
     * @return The attribute value.
     */
    String getRaw(String attribute);

    /**
     * Indicates whether the specified key is present.
     *
     * @param attribute The name of the key to test.
     * @return True if the key is present; false otherwise.
     */
    boolean hasKey(String attribute) throws DataException;
    
    /**
     * Gets a top-level string value from the specified element.
     *
     * @param elementName The name of the data field to retrieve.
     * @return The string from the top-level element.
     */
    String getString(String elementName) throws DataException, IOException;
    
    /**
     * Skips the specified element.
     *
     * @param elementName The name of the element to jump over.
     */
    void skip(String elementName) throws DataException, IOException;
}
