package com.teldaren.forms.model;

import java.io.IOException;

/**
 * A checkbox region.
 */
public final class CheckboxRegion extends Region2 {
    
    boolean checked;
    
    public CheckboxRegion() {
        super(RegionType.CHECKBOX);
    }
    
    /**
     * If the initial value is specified, it is treated as a boolean value, with an empty string being false and anything else being true. 
     * A notification will be sent if the initial value is true.
     */
    private void applyInitialValue() {
        // A null or empty initial value makes no call, so the state left by the reset stands.
        if ((getInitialValue() != null) && getInitialValue().length() > 0)
            setChecked(true);
    }
    
    @Override
    protected final String getValueRequiredMessage() {
        return String.format(Messages.getMessage("CheckboxRegion.valueIsRequired"), getName());
    }
    
    /**
     * When attached, the checked value is copied from the underlying checkbox.
     */
    @Override
    public final void onAttached(Region2 attachUnder) {
        
        boolean checkedState;
        
        // Only a checkbox source has a checked state to copy. Under any other region type this box
        // keeps its state.
        if (attachUnder.getType() != RegionType.CHECKBOX) {
            return;
        }
        
        checkedState = ((CheckboxRegion)attachUnder).checked; 
        // This goes through setChecked, so the lock and the group limits apply and the copy can be
        // refused.
        setChecked(checkedState);
    }
    
    @Override
    public final void readState(ValueReader reader) throws DataException, IOException {
        super.readState(reader);
        
        String stateVal = reader.readStringOrDefault("Value",  null);
        // A stored "unchecked" value means unchecked unless it is the checked value itself.
        if ("unchecked".equals(stateVal) && !getCheckedValue().equals(stateVal)) {
        	stateVal = null;
        }
        // Any other non-empty stored value counts as checked. writeState stores a value only when
        // checked, so an absent key reads as unchecked.
        this.checked = (stateVal != null && stateVal.length() > 0);
    }
    
    @Override
    protected final void writeState(ValueWriter writer) throws DataException, IOException {
        super.writeState(writer);
        
        
        if (checked) {
            writer.writeString("Value", getCheckedValue());
        }
    }
    
    /**
     * Sets the checked state of the checkbox, ensuring that only up to the maximum number of checks allowed in the group are selected.
     */
    public final void setChecked(boolean checked) {
        
        // A locked box never changes and sends no events.
        if (!checkNotLocked()) 
            return;
        
        // Enforce group limitations.
        String validationMessage = null;
        if (getCheckGroup() != null && getCheckGroup().length() != 0) {
            // A group name that matches no group on the form blocks every change to the box,
            // unchecking included. It reports an error as well as the warning.
            CheckGroup checkGroup = getForm().getCheckGroup(getCheckGroup());
            if (checkGroup == null) {
                validationMessage = Messages.getMessage("CheckboxRegion.invalidGroup");
                getForm().dispatchMessageEvent(
                     new MessageEvent(getForm(), MessageLevel.ERROR, String.format(Messages.getMessage("CheckboxRegion.invalidGroupMsg"), getName())));
            }
            else {
                // Count the checks the group would have after this change.
                // Don't count ourselves if we're already checked - we could be unchecking right now.
                int limit = (checked) ? 1 : 0;
                for (Region2 cb : getForm().getCheckboxFields(getCheckGroup())) {
                    if (cb != this && cb.isComplete())
                        limit++;
                }
                // Example: with maxSelect 2 and two other boxes checked, checking gives 3 and is
                // refused, while unchecking gives 2 and passes.
                if (limit > checkGroup.getMaxSelect())
                    validationMessage = String.format(Messages.getMessage("CheckboxRegion.selectLimit", checkGroup.getMaxSelect()), checkGroup.getMaxSelect(), checkGroup.getName());
            }
        }
        
        // A refused change leaves the state untouched and runs none of the steps below.
        if (validationMessage != null) {
            getForm().dispatchMessageEvent(new MessageEvent(getForm(), MessageLevel.WARNING, validationMessage));
            return;
        }
        
        // This runs on every accepted call, even when the box is already in the requested state.
        clearAndNotify();
        
        // Events and scripts fire only on an actual change. The old and new values are null for
        // unchecked and the checked value otherwise.
        if (this.checked != checked) {
            FormValue oldVal = (this.checked) ? FormValue.ofText(getCheckedValue()) : null;
            this.checked = checked;
            FormValue newVal = (this.checked) ? FormValue.ofText(getCheckedValue()) : null;
            notifyDependents(RegionFlags.FLAG_TWO);
            getForm().dispatchValueChangedEvent(new InkEvent(getForm(), this, newVal, oldVal));
            getForm().getEvaluator().invokeFunction(getEventValueChanged(), getForm().getEvaluator().wrapRegion(this));
            getForm().getEvaluator().invokeFunction(getForm().getEventDataChanged(), getForm().getEvaluator().wrapRegion(this));
        }
        // Linked regions and pending fields are refreshed even when nothing changed.
        refreshLinkedRegions(); 
        getForm().processPendingFields();
    }
    
    @Override
    protected final void onDependencyChanged(int flag) {
        super.onDependencyChanged(flag);
        
        if (isLocked()) return;
        
        if (flag == RegionFlags.FLAG_ONE) {
            markClean();
        }        
    }
    
    @Override
    protected final void onReset() {
        super.onReset();
        applyInitialValue();
    }
    
    /**
     * In a group that allows a single check, unchecks the other checked checkbox so this one can be selected.
     * Returns false if the checkbox is not in such a group or the other checked checkbox is locked.
     */
    public final boolean canSelectExclusively() {
        // Only groups with maxSelect exactly 1 qualify. A missing group also returns false.
        CheckGroup checkGroup = getForm().getCheckGroup(getCheckGroup());
        if (checkGroup == null || checkGroup.getMaxSelect() != 1) 
            return false;
        for (Region2 cb : getForm().getCheckboxFields(getCheckGroup())) {
            if (cb == this || !cb.isComplete()) continue;
            if (cb.isLocked())
                return false;
            else {
                // Unselect whatever's selected and revert to this one
                cb.clearValue();
                // setChecked keeps at most one box checked in such a group, so the loop stops
                // after unchecking the first.
                break;
            }
        }
        // This also returns true when no other box is checked.
        return true;
    }
    
    @Override
    protected final void onMarkClean() {
        super.onMarkClean();
        if (isLocked()) return;
    }
    
    @Override
    protected final void onEditReset() {
        super.onEditReset();
        applyInitialValue();
    }
    
    /**
     * Retrieves whether the checkbox is currently checked.
     */
    public final boolean isChecked() { 
        return checked; 
    }
    
    @Override
    public final boolean isComplete() { 
        return checked; 
    }
    
    @Override
    public final void clearValue() {
        // Unchecking goes through setChecked, so a locked box stays checked.
        setChecked(false);
    }
}
