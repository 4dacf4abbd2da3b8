package com.teldaren.forms.model;

import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * A {@link ValueWriter} implementation that turns typed values into strings
 * and passes them to a {@link RawWriter}.
 */
public class FieldWriter implements ValueWriter {
    /**
     * The wrapped sink.
     */
    protected RawWriter sink;
    

    /**
     * Creates a new instance with no data.
     */
    protected FieldWriter() {
    }
    
    /**
     * sink is null until a subclass sets it, and every call delegates to it.
     */
    public void close() throws IOException {
        this.sink.close();
    }

    public void beginBlock(String elementName) throws IOException {
        this.sink.beginBlock(elementName);
    }

    /**
     * @see ValueWriter#writeDouble
     */
    public final void writeDouble(String attributeName, double value)
            throws DataException, IOException {
        // Double.toString() gives forms such as "1.0" and "1.0E10", which readDouble() parses
        // back.
        writeString(attributeName, Double.toString(value));
    }
    
    /**
     * @see ValueWriter#writeInt
     */
    public final void writeInt(String attributeName, int value)
            throws DataException, IOException {
        this.writeString(attributeName, Integer.toString(value));
    }

    /**
     * @see ValueWriter#writeCoded
     */
    public final void writeCoded(String attributeName, CodedValue value)
            throws DataException, IOException {
        // A null value is passed on as a null string.
        this.writeString(attributeName, value == null ? null : value.getValue());
    }

    /**
     * @see ValueWriter#writeDate
     */
    public final void writeDate(String attributeName, Date value)
            throws DataException, IOException {
        String rawValue = value == null ? null : Clock.formatTimestamp(value);
        this.writeString(attributeName, rawValue);
    }

    /**
     * @see ValueWriter#writeEnumSet
     */
    public final void writeEnumSet(String attributeName, EnumSet value)
            throws DataException, IOException {
        String rawValue =
            value == null ? null : EnumSetCodec.join(value);
        this.writeString(attributeName, rawValue);
    }

    /**
     * @see ValueWriter#writeList
     */
    @SuppressWarnings({"unchecked"})
    public final void writeList(String attributeName, List value)
            throws DataException, IOException {
        // Escape and combine the strings to come up with a raw value
        // for the list.
        String rawValue = null;
        if (value != null) {
            StringBuilder sb = new StringBuilder();
            // Elements must be Strings. Any other element throws ClassCastException, and a null
            // element throws NullPointerException at replace().
            for (String item: (List<String>)value) {
                // '\' and ';' are escaped, and every item is followed by ';'. For example,
                // ["a;b", "c\"] becomes "a\;b;c\\;", which parseList() reverses.
                String escapedItem = item.replace("\\", "\\\\").replace(";", "\\;");
                sb.append(escapedItem);
                sb.append(';');
            }
            rawValue = sb.toString();
        }

        // Write the data to the endpoint.
        this.writeString(attributeName, rawValue);
    }

    /**
     * @see ValueWriter#writeUuid
     */
    public final void writeUuid(String attributeName, UUID value)
            throws DataException, IOException {
        String rawValue = value == null ? null : value.toString();
        this.writeString(attributeName, rawValue);
    }
    
    /**
     * @see ValueWriter#writeBoolean
     */
    public final void writeBoolean(String attributeName, boolean value)
            throws DataException, IOException {
        // This writes "true" or "false", and readBoolean() parses both back.
        String rawValue = Boolean.toString(value);
        this.writeString(attributeName, rawValue);
    }
    
    /**
     * @see ValueWriter#endBlock
     */
    public void endBlock() throws DataException, IOException {
        this.sink.endBlock();
    }
    
    /**
     * @see ValueWriter#writeAttribute
     */
    public void writeAttribute(String attributeName, String attributeValue)
            throws IOException {
        this.sink.writeAttribute(attributeName, attributeValue);
    }

    /**
     * @see ValueWriter#writeString(String,String)
     */
    public final void writeString(String attributeName, String attributeValue)
            throws DataException, IOException {
        // Every typed write ends here, so the value is stored under the most recently begun block.
        this.sink.writeRaw(attributeName, attributeValue);
    }
    
    /**
     * @see ValueWriter#writeStringIfPresent
     */
    public final void writeStringIfPresent(
            String attributeName, String attributeValue)
            throws DataException, IOException {
        // Null and empty values are not written at all. Readers of such a key need an OrDefault
        // read.
        if (attributeValue != null && attributeValue.length() > 0) {
            this.sink.writeRaw(attributeName, attributeValue);
        }
    }
}
