package com.teldaren.forms.model;

import java.io.IOException;

/**
 * A button control that is drawn on a form.
 */
public final class ButtonControl extends PageControl {
	private Action action;

	/**
	 * Creates a new instance of the control.
	 */
	public ButtonControl() {
		super(PageControlType.BUTTON);
	}

	/**
	 * Reads the properties of the control from the given reader.
	 * 
	 * @param reader Reader to read from.
	 */
	@Override
	protected final void readProperties(ValueReader reader)
		throws DataException, IOException {
		super.readProperties(reader);
		// The action is read after the base properties, in the same order writeProperties writes
		// them.
		action = Action.read(reader);
	}

	/**
	 * Writes the properties of the control to the given writer.
	 * 
	 * @param writer Writer to write to.
	 */
	@Override
	protected final void writeProperties(ValueWriter writer)
		throws DataException, IOException {
		super.writeProperties(writer);
		action.write(writer);
	}

	/**
	 * Draws the content of the page control.
	 * 
	 * @param ctx Action context.
	 */
	@Override
	protected final void performAction(ActionContext ctx) {
		// Without an action, the button does nothing.
		if (action != null) {
			action.execute(ctx);
		}
		super.performAction(ctx);
	}

	/**
	 * Copies the properties of the given control into this control.
	 * 
	 * @param control The control to copy.
	 */
	@Override
	protected final void copyFrom(PageControl control) {
		// Only a ButtonControl can be copied here. copyControl meets this by creating the copy
		// from the source's own type.
		if (!(control instanceof ButtonControl)) {
			throw new IllegalArgumentException("Can only copy from an instance of the same class.");
		}
		super.copyFrom(control);
		// The action is copied through Action.copyOf, not assigned directly.
		action = Action.copyOf(((ButtonControl)control).action);
	}

	/**
	 * Gets the action the button control performs.
	 */
	public final Action getAction() {
		return action;
	}
}
