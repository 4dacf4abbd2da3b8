package com.teldaren.forms.model;

import java.io.IOException;

/**
 * The base class of all form actions.
 */
public abstract class Action {
    /**
     * Stored under "ActionName" and used by create() to choose the subclass, so each subclass
     * passes a name that create() maps back to that same class.
     */
    private String actionName;

    /**
     * Creates a new instance with the specified action name.
     *
     * @param actionName The action name for the instance.
     */
    protected Action(String actionName) {
        this.actionName = actionName;
    }
    
    /**
     * Creates a new instance whose state is equivalent to the
     * specified instance's.
     *
     * @param other The instance to copy.
     * @return A new instance equivalent to the specified one.
     */
    public static Action copyOf(Action other) {
        // The copy is built from the source's name, so it has the source's concrete type. The
        // subclass copyFrom() throws for any other type.
        Action instance = create(other.actionName);
        instance.copyFrom(other);
        return instance;
    }
    
    /**
     * Deserializes a new instance from the specified reader.
     *
     * @param reader The object holding the raw data.
     * @return A deserialized instance.
     */
    public static Action read(
            ValueReader reader) throws DataException, IOException {
        // The name has to be read before any other field, because it decides which subclass reads
        // the rest of the block.
        reader.beginBlock("Action");
        Action instance = create(reader.readString("ActionName"));
        instance.readFields(reader);
        reader.endBlock("Action");
        return instance;
    }
    
    /**
     * Creates a new instance with the specified type.
     *
     * @param actionName The name of the desired action.
     * @return A new instance of the specified type.
     * @throws IllegalArgumentException if the specified name is not a
     *     known type of action.
     */
    private static Action create(String actionName) {
        // Names are matched exactly and case-sensitively. An unknown name throws
        // IllegalArgumentException rather than DataException. A null name throws
        // NullPointerException.
        if (actionName.equals("ViewResource")) {
            return new ViewResourceAction();
        } else if (actionName.equals("CallScript")) {
            return new CallScriptAction();
        } else if (actionName.equals("ChangePage")) {
            return new ChangePageAction();
        } else if (actionName.equals("GoToURL")) {
            return new GoToUrlAction();
        } else if (actionName.equals("ProcessPayment")) {
            return new ProcessPaymentAction();
        } else {
            String formatString =
                "Unrecognized action name %s";
            String errorMessage =
                String.format(formatString, actionName);
            throw new IllegalArgumentException(errorMessage);
        }
    }
    
    /**
     * Serializes this instance to the specified writer.
     *
     * @param writer The object to receive the data.
     */
    public final void write(ValueWriter writer)
            throws DataException, IOException {
        // This mirrors read(): the "Action" block, then ActionName, then the subclass fields. The
        // reader relies on this order to dispatch.
        writer.beginBlock("Action");
        writer.writeString("ActionName", this.actionName);
        writeFields(writer);
        writer.endBlock();
    }

    /**
     * Performs the action.
     *
     * @param context Information about the scope in which this action
     *     is being performed.
     */
    public abstract void execute(ActionContext context);
    
    /**
     * Initializes the field of this instance to equal those of the
     * specified instance.
     *
     * @param other The instance to copy.
     */
    protected void copyFrom(Action other) {
    }

    /**
     * Reads this instance's fields from the specified reader.
     *
     * @param reader The object holding the raw data.
     */
    protected void readFields(ValueReader reader)
            throws DataException, IOException {
    }
    
    /**
     * Writes this instance's fields to the specified writer.
     *
     * @param writer The object to receive the data.
     */
    protected void writeFields(ValueWriter writer)
            throws DataException, IOException {
    }
}
