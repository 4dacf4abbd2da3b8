package com.teldaren.forms.model;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * A {@link ValueReader} implementation that parses typed values from the
 * strings of a {@link RawReader}.
 */
public class FieldReader implements ValueReader {
    /**
     * The wrapped source.
     */
    protected RawReader source;


    /**
     * Creates a new instance with no data.
     */
    protected FieldReader() {
    }

    /**
     * Gets a list of raw values that have been joined using the format
     * defined for list values.
     *
     * @param rawList A string that has been serialized in the format
     *     defined for list values.
     * @return The individual values encoded in the specified string.
     */
    @SuppressWarnings({"unchecked"})
    public static List parseList(String rawList) {
        // Initialize data.
        List values = new ArrayList();
        // Each item ends with ';', and an embedded ';' is written as '\;'. For example, "a\;b;c;"
        // parses to ["a;b", "c"].
        StringBuilder sb = new StringBuilder();

        // Parse.
        boolean precededByBackslash = false;
        for (int i = 0; i < rawList.length(); i++) {
            char c = rawList.charAt(i);
            // ';' and '\' can be escaped. A doubled backslash gives one backslash and does not
            // escape a following ';'.
            if (precededByBackslash) {
                // Determine what to do with the previous backslash.
                if (c != ';' && c != '\\') {
                    // Just copy all backslashes that don't escape anything.
                    sb.append('\\');
                }
                // Add the current value whether it's an escaped semicolon or
                // backslash or a normal character.
                sb.append(c);
                precededByBackslash = false;
            } else {
                // Empty items are kept when a ';' closes them, so ";;" gives two empty strings.
                if (c == ';') {
                    values.add(sb.toString());
                    sb = new StringBuilder();
                } else if (c == '\\') {
                    // A backslash at the very end of the string is dropped.
                    precededByBackslash = true;
                } else {
                    // All normal characters should be copied.
                    sb.append(c);
                }
            }
        }

        // Add last token if the list didn't end with a semicolon.
        if (sb.length() > 0) {
            // A trailing empty item is not added. "" gives an empty list, and the writer's
            // trailing ';' creates no extra item.
            values.add(sb.toString());
        }

        return values;
    }


    /**
     * @see ValueReader#readIntOrDefault
     */
    public final int readIntOrDefault(String rawAttribute, int rawDefaultVal)
            throws DataException, IOException {
        // The default is used only when the key is absent. A present but empty value reaches
        // parseInt() and throws DataException.
        int value = rawDefaultVal;
        if (hasKey(rawAttribute)) {
            value = readInt(rawAttribute);
        }
        return value;
    }
    
    /**
     * @see ValueReader#readEnum
     */
    public final Enum readEnum(String rawAttribute, Class declaringClass) throws DataException, IOException {
        // Read the raw value.
        String value = readString(rawAttribute);
        
        // Look for an instance whose serialized form matches the raw value.
        for (Enum instance: (Enum[])declaringClass.getEnumConstants()) {
            CodedValue codedInstance = (CodedValue)instance;
            // Labels are compared exactly and case-sensitively with getValue(). Enum constants
            // without CodedValue throw ClassCastException.
            if (codedInstance.getValue().equals(value)) {
                return instance;
            }
        }
        
        // We couldn't find any instance whose text form matched.
        throw new DataException(String.format("Unrecognized value %s for %s.", value, rawAttribute));
    }
    
    /**
     * @see ValueReader#readEnumOrDefault
     */
    public final Enum readEnumOrDefault(String rawAttribute, Enum rawDefaultVal) throws DataException, IOException {
        // Initialize.
        Enum value = rawDefaultVal;
        
        // If the key exists in the source, read from it.
        if (hasKey(rawAttribute)) {
            // Read the raw value.
            String raw = readString(rawAttribute);
            
            // Now we try to match the string. A blank string is treated
            // as the default value.
            if (raw != null) {
                // Both null and zero-length values keep the default. Whitespace is not blank here,
                // and it fails the match below.
                if (raw.length() == 0) {
                    value = rawDefaultVal;
                } else {
                    // The enum type comes from the default. A null default throws
                    // NullPointerException once a non-blank value is present.
                    Class declaringClass = rawDefaultVal.getDeclaringClass();
                    boolean foundMatch = false;
                    for (Object instance
                            : declaringClass.getEnumConstants()) {
                        CodedValue codedInstance = (CodedValue)instance;
                        if (codedInstance.getValue().equals(raw)) {
                            value = (Enum)instance;
                            foundMatch = true;
                            break;
                        }
                    }

                    // The string didn't match any instance.
                    if (!foundMatch) {
                        String message =
                            String.format("Unrecognized value %s for %s.", raw, rawAttribute);
                        throw new DataException(message);
                    }
                }
            }
        }

        return value;
    }
    
    /**
     * @see ValueReader#readStringOrDefault
     */
    public final String readStringOrDefault(String rawAttribute, String rawDefaultVal) throws DataException, IOException {
        String value = rawDefaultVal;
        if (hasKey(rawAttribute)) {
            // A present but empty value returns "", not the default. Only an absent key falls
            // back.
            value = this.source.getString(rawAttribute);
        }
        return value;
    }

    /**
     * @see ValueReader#readDateOrDefault
     */
    public final Date readDateOrDefault(String rawAttribute, Date rawDefaultVal) throws DataException, IOException {
        // Initialize.
        Date value = rawDefaultVal;
        
        // If the key exists in the source, read from it.
        if (hasKey(rawAttribute)) {
            // Read the raw value.
            String raw = readString(rawAttribute);
            
            // Now we try to parse the string. A blank string is treated
            // as the default value.
            if (raw != null) {
                if (raw.length() == 0) {
                    value = rawDefaultVal;
                } else {
                    try {
                        // ParseException is wrapped, so callers see only DataException for a bad
                        // date.
                        value = Clock.parseUtcTimestamp(raw);
                    } catch (ParseException ex) {
                        throw new DataException(ex);
                    }
                }
            }
        }
        return value;
    }
    
    /**
     * @see ValueReader#readEnumSetOrDefault
     */
    public final EnumSet readEnumSetOrDefault(
            String rawAttribute, EnumSet rawDefaultVal, Class declaringClass) throws DataException, IOException {
        // Initialize.
        EnumSet value = rawDefaultVal;
        
        // If the key exists in the source, read from it.
        if (hasKey(rawAttribute)) {
            // Read the raw value.
            String raw = readString(rawAttribute);
            
            // Now we try to parse the string. A blank string is treated
            // as the default value.
            if (raw != null) {
                // This check avoids passing "" to EnumSetCodec.parse(), which would reject it.
                if (raw.length() == 0) {
                    value = rawDefaultVal;
                } else {
                    value = EnumSetCodec.parse(raw, declaringClass);
                }
            }
        }
        return value;
    }
    
    /**
     * @see ValueReader#close
     */
    public void close() throws IOException {
        // Structural calls go straight to source, which the constructor leaves null. A subclass
        // must set it before any call.
        this.source.close();
    }
    
    /**
     * @see ValueReader#beginBlock
     */
    public void beginBlock(String elementName) throws DataException, IOException {
        this.source.beginBlock(elementName);
    }
    
    /**
     * @see ValueReader#readBooleanOrDefault
     */
    public final boolean readBooleanOrDefault(String rawAttribute, boolean rawDefaultVal)
            throws DataException, IOException {
        boolean value = rawDefaultVal;
        if (hasKey(rawAttribute)) {
            // A present value is parsed rather than defaulted. Anything other than "true" in any
            // case, including "", reads as false.
            value = readBoolean(rawAttribute);
        }
        return value;
    }
    
    /**
     * @see ValueReader#readEnumSet
     */
    public final EnumSet readEnumSet(String rawAttribute, Class declaringClass) throws DataException, IOException {
        // Read the raw value.
        String value = readString(rawAttribute);
        
        // Parse the value as an enum set.
        return EnumSetCodec.parse(value, declaringClass);
    }
    
    /**
     * @see ValueReader#endBlock
     */
    public void endBlock(String elementName) throws DataException, IOException {
        this.source.endBlock(elementName);
    }

    /**
     * @see ValueReader#getRaw
     */
    public String getRaw(String attribute) {
        return this.source.getRaw(attribute);
    }

    /**
     * @see ValueReader#hasKey
     */
    public boolean hasKey(String attribute) throws DataException {
        return this.source.hasKey(attribute);
    }
    
    /**
     * @see ValueReader#skip
     */
    public void skip(String elementName) throws DataException, IOException {
        source.skip(elementName);
    }

    /**
     * @see ValueReader#readBoolean
     */
    public final boolean readBoolean(String attributeName) throws DataException, IOException {
        String val = this.readString(attributeName);
        // parseBoolean() never throws, and null yields false.
        return Boolean.parseBoolean(val);
    }

    /**
     * @see ValueReader#readDate
     */
    public final Date readDate(String attributeName) throws DataException, IOException {
        try {
            String val = this.readString(attributeName);
            // ParseException is wrapped so that all read failures surface as DataException.
            return Clock.parseUtcTimestamp(val);
        } catch (ParseException ex) {
            throw new DataException(ex);
        }
    }
    
    /**
     * @see ValueReader#readDouble
     */
    public final double readDouble(String attributeName) throws DataException, IOException {
        try {
            String raw = this.readString(attributeName);
            // parseDouble() accepts surrounding whitespace and values such as "NaN", "Infinity"
            // and "1.0E10", which matches what writeDouble() emits.
            return Double.parseDouble(raw);
        } catch (NumberFormatException ex) {
            throw new DataException(String.format("Invalid value for %s.", attributeName), ex);
        }
    }
    
    /**
     * @see ValueReader#readDoubleOrDefault
     */
    public final double readDoubleOrDefault(String attributeName) throws DataException, IOException {
        if (!hasKey(attributeName)) {
            // The fallback is fixed at 1.0 and cannot be chosen by the caller.
            return 1d;
        }

        return readDouble(attributeName);
    }

    /**
     * @see ValueReader#readInt
     */
    public final int readInt(String attributeName) throws DataException, IOException {
        try {
            String raw = this.readString(attributeName);
            // parseInt() rejects whitespace and values beyond the int range. For example,
            // "2147483648" throws DataException, while "+5" is accepted.
            return Integer.parseInt(raw);
        } catch (NumberFormatException ex) {
            throw new DataException(String.format("Invalid value for %s.", attributeName), ex);
        }
    }
    
    /**
     * @see ValueReader#readString
     */
    public final String readString(String rawAttribute) throws DataException, IOException {
        // Every typed read funnels through here, so all keys are looked up in the current block of
        // source.
        return this.source.getString(rawAttribute);
    }
    
    /**
     * @see ValueReader#readList
     */
    public final List readList(String rawAttribute) throws DataException, IOException {
        String val = this.readString(rawAttribute);
        return parseList(val);
    }
    
    /**
     * @see ValueReader#readUuid
     */
    public final UUID readUuid(String attributeName) throws DataException, IOException {
        try {
            String rawValue = this.readString(attributeName);
            // This DataException is not an IllegalArgumentException, so it passes the catch below
            // unchanged.
            if (rawValue == null || rawValue.length() == 0) {
                throw new DataException(String.format("Missing value %s", attributeName));
            } else {
                // A malformed UUID throws IllegalArgumentException, which is wrapped below.
                return UUID.fromString(rawValue);
            }
        } catch (IllegalArgumentException ex) {
            throw new DataException(ex);
        }
    }
    
    /**
     * @see ValueReader#readUuidOrNull
     */
    public final UUID readUuidOrNull(String attributeName) throws DataException, IOException {
        UUID val = null;
        if (this.hasKey(attributeName)) {
            try {
                String rawValue = this.readString(attributeName);
                // An absent key, a null value and an empty value all give null. A malformed value
                // throws DataException.
                if (rawValue != null) {
                    if (rawValue.length() == 0) {
                        val = null;
                    } else {
                        val = UUID.fromString(rawValue);
                    }
                }
            } catch (IllegalArgumentException ex) {
                throw new DataException(ex);
            }
        }
        return val;
    }
    
    /**
     * @see ValueReader#skipIfPresent
     */
    public final void skipIfPresent(String elementName) throws DataException, IOException {
        // Checking the key first avoids the failure skip() may raise on a missing element.
        if (this.hasKey(elementName)) {
            this.skip(elementName);
        }
    }
}
