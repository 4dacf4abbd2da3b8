package com.teldaren.forms.model;

/**
 * Represents a static text label on a form.
 */
public final class LabelRegion extends ScalarRegion {
    /**
     * Constructs label.
     */
    public LabelRegion() {
        super(RegionType.LABEL);
    }

    // sets the value from the unquoted initial value, if there is one
    private void notifyPageChanged() {
        // An empty initial value leaves the current value alone. An initial value without quotes
        // gives "", because unquote returns "" for it.
        if ((getInitialValue() != null) && (getInitialValue().length() > 0)) {
            setValue(FormValue.ofText(StringUtil.unquote(getInitialValue())));
        }
    }

    /**
     * Updates the order in which this region appears in its form.
     *
     * @param newValue The new value of Order.
     */
    @Override
    protected final void onDependencyChanged(int flag) {
        super.onDependencyChanged(flag);
        clearAndNotify();
    }

    /**
     * Resets the form to its initial state.
     */
    @Override
    protected final void onReset() {
        // The initial value is applied after the superclass reset, so it is not cleared again.
        super.onReset();
        notifyPageChanged();
    }

    /**
     * Resets the form to its initial state during edit mode.
     */
    @Override
    protected final void onEditReset() {
        super.onEditReset();
        notifyPageChanged();
    }
}
