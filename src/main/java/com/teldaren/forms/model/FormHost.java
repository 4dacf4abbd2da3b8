package com.teldaren.forms.model;

/**
 * A proxy for an object which hosts a form. This is how the form can
 * request information from and otherwise interact with its owner.
 */
public interface FormHost {
    /**
     * A constant whose methods do nothing or, if they return a value,
     * throw UnsupportedOperationException.
     */
    public static final FormHost NONE = new NoOpFormHost();
    
    /**
     * Gets an integer value. The meaning of the value depends on the
     * key.
     *
     * @param key A value identifying what piece of data the caller
     *     wants to read.
     * @param defaultVal The value to return if an integer value cannot
     *     be found under the key.
     * @return The integer associated with the specified key or the
     *     default value if such a value does not exist.
     */
    int getInt(String key, int defaultVal);
    
    /**
     * Gets the pages making up the form.
     *
     * @return The pages of the form.
     */
    FormLayout getPages();
    
    /**
     * Sets the current cursor position.
     *
     * @param fieldName The field in which to position the cursor.
     * @param cursorPosition The cursor position within the field.
     */
    void setCursor(PaymentRequest fieldName, int cursorPosition);
    
    /**
     * Sets a variable's value.
     *
     * @param index The index of the variable to set.
     * @param value The value to assign to the variable.
     */
    void setVariable(int index, String value);
    
    /**
     * Sets a named property of an item.
     *
     * @param key Identifies what property to set.
     * @param item The item whose property is set.
     */
    void setProperty(String key, UniqueIdRegion item);
    
    /**
     * Sets the value of a field.
     *
     * @param field The field to configure.
     * @param value The new value of the field.
     */
    void setFieldValue(KeyValueStore field, String value);
    
    /**
     * Sets a string value.
     *
     * @param key Identifies what string to set.
     * @param value The new string to assign.
     */
    void setStringValue(String key, String value);
    
    /**
     * Sets the value of a field on a document.
     *
     * @param documentName The name of the target document.
     * @param itemIndex The index of the item to set.
     * @param value The value to set.
     */
    void setValueAt(String documentName, int itemIndex, String value);
    
    /**
     * Gets information about the host's connection.
     *
     * @return Information about the host's connection.
     */
    ConnectionInfo getContext();
    
    /**
     * Opens the named resource.
     *
     * @param name The name of the resource to open.
     */
    void openResource(String name);
    
    /**
     * Opens the specified URL.
     *
     * @param url The URL to open.
     */
    void openUrl(String url);
    
    /**
     * Shows the specified page.
     *
     * @param userPageNumber The user page number of the page to open.
     */
    void goToPage(int userPageNumber);
    
    /**
     * Refreshes the form contents.
     */
    void refresh();
}
