package com.teldaren.forms.model;

import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * Reads typed values from hierarchical serialized data. Calls to
 * {@link #close close}, {@link #beginBlock beginBlock},
 * {@link #endBlock endBlock}, and the various read methods enter, leave and
 * read the blocks and values of the underlying data.
 */
public interface ValueReader {
    
    /**
     * Closes the underlying source.
     */
    void close() throws IOException;
    
    /**
     * Enters the block with the specified name.
     *
     * @param elementName The tag name of the block which will be
     *     entered.
     */
    void beginBlock(String elementName) throws DataException, IOException;
    
    /**
     * Gets a top-level boolean value from the specified element. If the element
     * doesn't exist, then the user-specified default is returned. Only the raw
     * value "true", ignoring case, is read as true.
     *
     * @param key The name of the data field to retrieve.
     * @param defaultVal The value to return if there is no such element.
     * @return The boolean value parsed from the top-level element.
     */
    boolean readBooleanOrDefault(String key, boolean defaultVal)
            throws DataException, IOException;
    
    /**
     * Gets a top-level date value from the specified element.
     *
     * @param key The name of the data field to retrieve.
     * @return The date from the top-level element.
     */
    Date readDate(String key) throws DataException, IOException;
    
    /**
     * Gets a top-level date value from the specified element. If the element
     * doesn't exist, then the user-specified default is returned. A null or
     * blank string value is also treated as the specified default.
     *
     * @param key The name of the data field to retrieve.
     * @param defaultVal The value to return if there is no such element.
     * @return The date from the top-level element.
     */
    Date readDateOrDefault(String key, Date defaultVal)
            throws DataException, IOException;
    
    /**
     * Gets a top-level double value from the specified element.
     *
     * @param key The name of the data field to retrieve.
     * @return The double from the top-level element.
     */
    double readDouble(String key) throws DataException, IOException;
    
    /**
     * Gets a top-level double value from the specified element. If the element
     * doesn't exist, then 1.0 is returned.
     *
     * @param key The name of the data field to retrieve.
     * @return The double from the top-level element.
     */
    double readDoubleOrDefault(String key) throws DataException, IOException;
    
    /**
     * Gets a top-level enum value from the specified element.
     *
     * @param key The name of the data field to retrieve.
     * @param declaringClass The enum type.
     * @return The enum value from the top-level element.
     */
    Enum readEnum(String key, Class declaringClass)
            throws DataException, IOException;
    
    /**
     * Gets a top-level enum value from the specified element. If the element
     * doesn't exist, then the user-specified default is returned. A null or
     * blank string value is also treated as the specified default.
     *
     * @param key The name of the data field to retrieve.
     * @param defaultVal The value to return if there is no such element.
     *     This argument decides the enum type which should be used for
     *     parsing and cannot be null.
     * @return The enum value from the top-level element.
     */
    Enum readEnumOrDefault(String key, Enum defaultVal)
            throws DataException, IOException;
    
    /**
     * Gets a top-level enum set value from the specified element.
     *
     * @param key The name of the data field to retrieve.
     * @param declaringClass The enum type.
     * @return The set containing the values from the top-level element.
     */
    EnumSet readEnumSet(String key, Class declaringClass)
            throws DataException, IOException;
    
    /**
     * Gets a top-level enum set value from the specified element. If the element
     * doesn't exist, then the user-specified default is returned. A null or
     * blank string value is also treated as the specified default.
     *
     * @param key The name of the data field to retrieve.
     * @param defaultVal The value to return if there is no such element.
     * @param declaringClass The enum type.
     * @return The set containing the values from the top-level element or the
     *     default value if no such element exists.
     */
    EnumSet readEnumSetOrDefault(String key, EnumSet defaultVal,
            Class declaringClass) throws DataException, IOException;
    
    /**
     * Leaves the block with the specified name.
     *
     * @param blockName The tag name of the block whose contents are being
     *     exited.
     */
    void endBlock(String blockName) throws DataException, IOException;

    /**
     * Gets a raw attribute value.
     *
     * @param attribute The name of the attribute to read.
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
     * Gets a top-level int value from the specified element. If the element
     * doesn't exist, then the user-specified default is returned.
     *
     * @param key The name of the data field to retrieve.
     * @param defaultVal The value to return if there is no such element.
     * @return The int from the top-level element.
     */
    int readIntOrDefault(String key, int defaultVal) throws DataException, IOException;
    
    /**
     * Skips the specified element.
     *
     * @param elementName The name of the element to jump over.
     */
    void skip(String elementName) throws DataException, IOException;
    
    /**
     * Skips the element with the specified name, if it exists.
     *
     * @param elementName The name of the element to jump over, if present.
     */
    void skipIfPresent(String elementName) throws DataException, IOException;
    
    /**
     * Gets a top-level boolean value from the specified element. Only the raw
     * value "true", ignoring case, is read as true.
     *
     * @param key The name of the data field to retrieve.
     * @return The boolean parsed from the top-level element.
     */
    boolean readBoolean(String key) throws DataException, IOException;
    
    /**
     * Gets a top-level int value from the specified element.
     *
     * @param key The name of the data field to retrieve.
     * @return The int from the top-level element.
     */
    int readInt(String key) throws DataException, IOException;
    
    /**
     * Gets a top-level string value from the specified element.
     *
     * @param key The name of the data field to retrieve.
     * @return The string from the top-level element.
     */
    String readString(String key) throws DataException, IOException;
    
    /**
     * Gets a top-level string value from the specified element. If the element
     * doesn't exist, then the user-specified default is returned.
     *
     * @param key The name of the data field to retrieve.
     * @param defaultVal The value to return if there is no such element.
     * @return The string from the top-level element.
     */
    String readStringOrDefault(String key, String defaultVal)
            throws DataException, IOException;
    
    /**
     * Gets a top-level string list from the specified element.
     *
     * @param key The name of the data field to retrieve.
     * @return The string list for the top-level element.
     */
    List readList(String key) throws DataException, IOException;
    
    /**
     * Gets a top-level UUID value from the specified element.
     *
     * @param key The name of the data field to retrieve.
     * @return The UUID from the top-level element.
     */
    UUID readUuid(String key) throws DataException, IOException;
    
    /**
     * Gets a top-level UUID value from the specified element. If the element
     * doesn't exist or is null or blank, then null is returned.
     *
     * @param key The name of the data field to retrieve.
     * @return The UUID from the top-level element or null if the
     *     specified element does not exist or is blank.
     */
    UUID readUuidOrNull(String key) throws DataException, IOException;
}
