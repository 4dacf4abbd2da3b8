/*
 * Opens a stored URL through the form's host when the action runs. It copies or serializes that
 * URL as the "URL" value inside the "Action" block, and Action.create builds it for the name
 * "GoToURL".
 */
package com.teldaren.forms.model;

import java.io.IOException;

/**
 * An action which opens a URL.
 */
public final class GoToUrlAction extends Action {
    private String url;
    
    /**
     * Creates a new instance.
     */
    public GoToUrlAction() {
        super("GoToURL");
    }
	
    /**
     * @see Action#execute(ActionContext)
     */
    @Override
    public final void execute(ActionContext ctx) {
        FormHost host = ctx.getHost();
        // The URL is handed over exactly as stored; the host decides how to open it, and
        // FormHost.NONE does nothing here.
        host.openUrl(this.url);
    }

    /**
     * @see Action#copyFrom(Action)
     */
    @Override
    protected final void copyFrom(Action other) {
        // Only another GoToUrlAction has a url field to copy.
        if (!(other instanceof GoToUrlAction)) {
            String message =
                "Can only copy from an instance of the same type.";
            throw new IllegalArgumentException(message);
        }
        super.copyFrom(other);
        GoToUrlAction otherInstance = (GoToUrlAction)other;
        this.url = otherInstance.url;
    }
    
    /**
     * @see Action#readFields(ValueReader)
     */
    @Override
    protected final void readFields(ValueReader reader)
            throws DataException, IOException {
        super.readFields(reader);
        this.url = reader.readString("URL");
    }
    
    /**
     * @see Action#writeFields(ValueWriter)
     */
    @Override
    protected final void writeFields(ValueWriter writer)
            throws DataException, IOException {
        super.writeFields(writer);
        writer.writeString("URL", this.url);
    }
}
