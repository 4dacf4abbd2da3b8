/*
 * Runs a named script subroutine when the action fires, and keeps that name through copying and
 * serialization. Action.create builds this class for the name "CallScript". Action.read and
 * Action.write open and close the "Action" block, and readFields and writeFields move the single
 * "SubroutineName" value inside it.
 */
package com.teldaren.forms.model;

import java.io.IOException;

/**
 * An action which calls a subroutine.
 */
public final class CallScriptAction extends Action {
    /**
     * Name passed to the form's script evaluator; it is null until copyFrom or readFields sets it.
     */
    private String subroutineName;
    
    /**
     * Creates a new instance.
     */
    public CallScriptAction() {
        super("CallScript");
    }
	
    /**
     * @see Action#execute(ActionContext)
     */
    @Override
    public final void execute(ActionContext context) {
        String subName = this.subroutineName;
        // The form comes from the event base class, which ActionContext fills with the page's
        // form.
        Form form = context.getContext();
        ScriptHost evaluator = form.getEvaluator();
        evaluator.invokeFunction(subName, (Object[]) null);
    }

    /**
     * @see Action#copyFrom(Action)
     */
    @Override
    protected final void copyFrom(Action other) {
        // Copying across types is refused, because only this class holds a subroutine name.
        if (!(other instanceof CallScriptAction)) {
            String message =
                "Can only copy from an instance of the same type.";
            throw new IllegalArgumentException(message);
        }
        super.copyFrom(other);
        CallScriptAction otherInstance = (CallScriptAction)other;
        this.subroutineName = otherInstance.subroutineName;
    }
    
    /**
     * @see Action#readFields(ValueReader)
     */
    @Override
    protected final void readFields(ValueReader reader)
            throws DataException, IOException {
        super.readFields(reader);
        this.subroutineName = reader.readString("SubroutineName");
    }
    
    /**
     * @see Action#writeFields(ValueWriter)
     */
    @Override
    protected final void writeFields(ValueWriter writer)
            throws DataException, IOException {
        super.writeFields(writer);
        writer.writeString("SubroutineName", this.subroutineName);
    }
}
