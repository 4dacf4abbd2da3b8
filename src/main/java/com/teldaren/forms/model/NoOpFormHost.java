package com.teldaren.forms.model;

/**
 * A host which does nothing.
 */
final class NoOpFormHost implements FormHost {
    /**
     * @see FormHost#showMessageBox
     */
    public final int showMessageBox(String prompt, int buttons) {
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
     * @see FormHost#processPayment(PaymentRequest, int)
     */
    public final void processPayment(PaymentRequest request, int controlId) {
    }
    
    /**
     * @see FormHost#claimWorkflow(int, String)
     */
    public final void claimWorkflow(int refNum, String callback) {
    }
    
    /**
     * @see FormHost#requestUniqueId(String,UniqueIdRegion)
     */
    public final void requestUniqueId(String queue, UniqueIdRegion region) {
    }
    
    /**
     * @see FormHost#invokeWebService(KeyValueStore, String)
     */
    public final void invokeWebService(KeyValueStore request, String callback) {
    }
    
    /**
     * @see FormHost#showSentForm(String,String)
     */
    public final void showSentForm(String query, String callback) {
    }
    
    /**
     * @see FormHost#showScriptDialog(String, int, String)
     */
    public final void showScriptDialog(String message,
            int buttons, String callback) {
    }
    
    /**
     * @see FormHost#getContext
     */
    public final ConnectionInfo getContext() {
        // This throws for the same reason as showMessageBox(): there is no connection to describe.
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
     * @see FormHost#sendForm()
     */
    public final void sendForm() {
    }
}
