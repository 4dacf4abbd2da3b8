package com.teldaren.forms.model;

/**
 * A host which does nothing.
 */
final class NoOpFormHost implements FormHost {
    /**
     * @see FormHost#getInt
     */
    public final int getInt(String propertyName, int defaultVal) {
        // Getters throw instead of inventing a value, while setters and navigation do nothing. A
        // missing host therefore shows up only where data is needed.
        throw new UnsupportedOperationException();
    }
    
    /**
     * @see FormHost#getPages
     */
    public final FormLayout getPages() {
        // With this host, next- and previous-page actions fail here, because ChangePageAction asks
        // the host for its pages.
        throw new UnsupportedOperationException();
    }
    
    /**
     * @see FormHost#setCursor(PaymentRequest, int)
     */
    public final void setCursor(PaymentRequest fieldName, int cursorPosition) {
    }
    
    /**
     * @see FormHost#setVariable(int, String)
     */
    public final void setVariable(int index, String value) {
    }
    
    /**
     * @see FormHost#setProperty(String,UniqueIdRegion)
     */
    public final void setProperty(String key, UniqueIdRegion item) {
    }
    
    /**
     * @see FormHost#setFieldValue(KeyValueStore, String)
     */
    public final void setFieldValue(KeyValueStore field, String key) {
    }
    
    /**
     * @see FormHost#setStringValue(String,String)
     */
    public final void setStringValue(String key, String value) {
    }
    
    /**
     * @see FormHost#setValueAt(String, int, String)
     */
    public final void setValueAt(String documentPath,
            int itemIndex, String value) {
    }
    
    /**
     * @see FormHost#getContext
     */
    public final ConnectionInfo getContext() {
        // This throws for the same reason as getInt(): there is no connection to describe.
        throw new UnsupportedOperationException();
    }
    
    /**
     * @see FormHost#openResource(String)
     */
    public final void openResource(String name) {
    }
    
    /**
     * @see FormHost#openUrl(String)
     */
    public final void openUrl(String url) {
    }
    
    /**
     * @see FormHost#goToPage(int)
     */
    public final void goToPage(int userPageNumber) {
    }
    
    /**
     * @see FormHost#refresh()
     */
    public final void refresh() {
    }
}
