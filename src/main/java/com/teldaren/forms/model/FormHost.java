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
     * Shows a message box; the script waits for the chosen button.
     *
     * @param prompt The message to show.
     * @param buttons The mask of the buttons to show.
     * @return -1; the chosen button reaches the script when it resumes.
     */
    int showMessageBox(String prompt, int buttons);
    
    /**
     * Gets the pages making up the form.
     *
     * @return The pages of the form.
     */
    FormLayout getPages();
    
    /**
     * Starts a payment.
     *
     * @param request The payment to make.
     * @param controlId The control that asked for it, which gets the result.
     */
    void processPayment(PaymentRequest request, int controlId);
    
    /**
     * Claims a workflow step.
     *
     * @param refNum The reference number of the form to claim.
     * @param callback The script function that gets the result.
     */
    void claimWorkflow(int refNum, String callback);
    
    /**
     * Asks the server for the next unique id of a queue.
     *
     * @param queue The name of the unique id queue.
     * @param region The region that gets the id.
     */
    void requestUniqueId(String queue, UniqueIdRegion region);
    
    /**
     * Calls a web service.
     *
     * @param request The call's details.
     * @param callback The script function that gets the answer.
     */
    void invokeWebService(KeyValueStore request, String callback);
    
    /**
     * Searches the server for a sent form and shows it.
     *
     * @param query The search criteria.
     * @param callback The script function that gets the result.
     */
    void showSentForm(String query, String callback);
    
    /**
     * Shows a script's dialog.
     *
     * @param message The message to show.
     * @param buttons The mask of the buttons to show.
     * @param callback The script function that gets the chosen button.
     */
    void showScriptDialog(String message, int buttons, String callback);
    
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
     * Sends the form.
     */
    void sendForm();
}
