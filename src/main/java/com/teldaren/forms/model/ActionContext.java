package com.teldaren.forms.model;

/**
 * Information about the scope in which an action is being performed.
 */
public final class ActionContext extends FormEvent {
    private FormPage document;
    private PageControl view;
    /**
     * The host may be FormHost.NONE, in which case navigation and opening do nothing.
     */
    private FormHost host;
    
    /**
     * Creates a new instance.
     *
     * @param document The form page containing the action.
     * @param view A view of the form page.
     * @param host A proxy through which the form may communicate with
     *     its host.
     */
    public ActionContext(FormPage document, PageControl view, FormHost host) {
        // The form is taken from the page, so a null document throws NullPointerException before
        // any field is set.
        super(document.getForm());
        this.document = document;
        this.view = view;
        this.host = host;
    }
    
    /**
     * Gets the page which is being operated on.
     * @return The page which is being operated on.
     */
    public final FormPage getDocument() {
        return this.document;
    }
    /**
     * Gets the view of the page.
     * @return The view of the page.
     */
    public final PageControl getView() {
        return this.view;
    }
    /**
     * Gets a proxy through which the form can communicate with its
     * host.
     * @return A proxy through which the form can communicate with its
     * host.
     */
    public final FormHost getHost() {
        return this.host;
    }
}
