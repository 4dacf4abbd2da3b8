/*
 * Opens a named resource through the form's host when the action runs. It copies or serializes
 * that name as the "ResourceName" value inside the "Action" block. Action.create builds it for the
 * name "ViewResource", after which Action.read fills it through readFields.
 */
package com.teldaren.forms.model;

import java.io.IOException;

/**
 * An action which opens a named resource.
 */
public final class ViewResourceAction extends Action {
    /**
     * Null until copyFrom or readFields sets it; passed unchanged to the host.
     */
    private String resourceName;
    
    /**
     * Creates a new instance.
     */
    public ViewResourceAction() {
        super("ViewResource");
    }
	
    /**
     * @see Action#execute(ActionContext)
     */
    @Override
    public final void execute(ActionContext context) {
        FormHost host = context.getHost();
        FormHost officeHost = host;
        // Resolving the name is left to the host; with FormHost.NONE this call does nothing.
        officeHost.openResource(this.resourceName);
    }
    
    /**
     * @see Action#copyFrom(Action)
     */
    @Override
    protected final void copyFrom(Action other) {
        // Rejects other action types, since their fields differ from this one's.
        if (!(other instanceof ViewResourceAction)) {
            String message =
                "Can only copy from an instance of the same type.";
            throw new IllegalArgumentException(message);
        }
        super.copyFrom(other);
        ViewResourceAction otherInstance = (ViewResourceAction)other;
        this.resourceName = otherInstance.resourceName;
    }
    
    /**
     * @see Action#readFields(ValueReader)
     */
    @Override
    protected final void readFields(ValueReader reader)
            throws DataException, IOException {
        super.readFields(reader);
        this.resourceName = reader.readString("ResourceName");
    }
    
    /**
     * @see Action#writeFields(ValueWriter)
     */
    @Override
    protected final void writeFields(ValueWriter writer)
            throws DataException, IOException {
        super.writeFields(writer);
        writer.writeString("ResourceName", this.resourceName);
    }
}
