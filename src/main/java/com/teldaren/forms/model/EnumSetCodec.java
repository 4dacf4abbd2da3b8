package com.teldaren.forms.model;

import java.util.EnumSet;

/**
 * Provides utility methods for serializing and deserializing
 * instances of EnumSet<T> where T implements CodedValue.
 */
public final class EnumSetCodec {

    /**
     * Serializes an EnumSet<T> where T is any class implementing CodedValue.
     *
     * @param values The values to serialize.
     * @return A serialized form of the values.
     */
    @SuppressWarnings({"unchecked"})
    public static String join(EnumSet values) {
        // Labels are joined with commas in the set's natural order. For example, {NEXT_PAGE,
        // USER_PAGE_NUMBER} gives "NextPage,UserPageNumber", and an empty set gives "".
        StringBuilder sb = new StringBuilder();
        boolean afterFirst = false;
        for (Object item: values) {
            // An element type that does not implement CodedValue throws ClassCastException here.
            CodedValue codedValue = (CodedValue)item;
            if (afterFirst) {
                sb.append(",");
            }
            sb.append(codedValue.getValue());
            afterFirst = true;
        }
        return sb.toString();
    }

    /**
     * Deserializes a raw form produced by join(EnumSet).
     *
     * @param joinedValues The raw values to deserialize.
     * @param declaringClass A class into which the raw values can be parsed.
     * @return A new EnumSet instance containing the parsed values. The
     *     method CodedValue.getValue() is used to match each raw token
     *     to an instance.
     * @throws DataException if the string cannot be split into values
     *     that can be deserialized via any of the instances of the
     *     specified class.
     */
    @SuppressWarnings({"unchecked"})
    public static EnumSet parse(String joinedValues, Class declaringClass)
            throws DataException {
        EnumSet set = EnumSet.noneOf(declaringClass);
        // split() drops trailing empty tokens, so "NextPage," parses. But "" yields one empty
        // token, which fails unless some label is empty.
        String[] parts = joinedValues.split(",");
        for (String part: parts) {
            // Tokens are trimmed, so "NextPage, PreviousPage" parses. Matching is case-sensitive,
            // and duplicate tokens collapse into one element.
            part = part.trim();
            
            // Look for a match using our %getValue() method.
            boolean foundMatch = false;
            for (Enum instance: (Enum[])declaringClass.getEnumConstants()) {
                CodedValue codedInstance = (CodedValue)instance;
                if (codedInstance.getValue().equals(part)) {
                    set.add(instance);
                    foundMatch = true;
                    break;
                }
            }
            if (foundMatch) {
                // Process the next value.
                continue;
            }
            
            String errorMessage =
                "Unrecognized value " + part + " for " +
                declaringClass.getName() + ".";
            throw new DataException(errorMessage);
        }
        return set;
    }
}
