/*
 * Fills a region's value from a named Datasource on the form. loadResults builds the query
 * parameters: an entry in braces is replaced by the current value of the field it names, and any
 * other entry is used as unquoted literal text. It stores the returned list and error message and
 * dispatches a datasource-changed event. applyResults then sets or clears the value from the
 * result count, the reloadPending flag and whether the user may override. Lifecycle hooks call
 * these two methods according to the region's invoke rules. reloadPending is set on start, on a
 * FLAG_TWO dependency change and by notifyPageChanged; applyResults and clearValue clear it.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DatasourceRegion extends AutoValueField {

    public DatasourceRegion() {
        super(RegionType.DATASOURCE);
    }
    
    private boolean hasTrigger(RegionEvent trigger) {
        return getDatasourceInvokeRules().contains(trigger);
    }
    
    private void handleStart() {
            
        // The flag is set before loading, so the next applyResults treats a single result as the
        // value to take.
        reloadPending = true;
        if (hasTrigger(RegionEvent.ON_START)) {
            loadResults();
            markClean();
        }
    }
    
    final boolean loadResults() {
        
        Datasource ds = getForm().getDatasource(getDatasourceName());
        if (ds == null) {
            getForm().dispatchMessageEvent(
                new MessageEvent(getForm(), this, MessageLevel.ERROR, String.format("Region %s references a datasource that does not exist.", getName())));
            return false;
        }
        
        List params = new ArrayList();
        for (Object p : getDatasourceParameters()) {
            String str = (String)p;
            
            if (str.length() > 0 && str.charAt(0) == '{') {
                // Drops the first and last characters, so "{Total}" names the field Total.
                String regionName = str.substring(1, str.length() - 1);
                
                Region2 target = getForm().getFieldByName(regionName);
                if (target == null) {
                    getForm().dispatchMessageEvent(
                        new MessageEvent(
                            getForm(), this, MessageLevel.ERROR, 
                            String.format(
                                Messages.getMessage("DatasourceRegion.nonexistentParameterRegion"), getName(), regionName)));
                    return false;
                }
                
                // If any referenced field is empty, the stored results and error are cleared
                // before the query runs. The changed event is still dispatched so listeners see
                // the emptied results.
                if (!target.isComplete()) {
                    // We need all our values to be set.
                    result = null;
                    errorMessage = null;
                    getForm().dispatchDatasourceChangedEvent(new ItemEvent(getForm(), this));
                    return false;
                }
                
                // A checkbox passes its checked value and a scalar region passes its value as
                // text.
                if (target instanceof CheckboxRegion) {
                    str = ((CheckboxRegion)target).getCheckedValue();                    
                }
                else if (target instanceof ScalarRegion) {
                    str = ((ScalarRegion)target).getValue().toString();
                }
                else {
                    str = "<unknown value>";
                }
            }
            else {
                str = StringUtil.unquote(str);
            }
            params.add(str);
        }
        
        result = ds.query(params, getForm());
        // The datasource's error message is kept only when the lookup returned null.
        errorMessage = (result == null) ? ds.getErrorMessage() : null;
        
        getForm().dispatchDatasourceChangedEvent(new ItemEvent(getForm(), this));
        
        // True whenever the datasource returned a list, even an empty one.
        return result != null;
    }
    
    /**
     * Sets the value of the current region based on the results of the most recent search.
     */
    private void applyResults() {
        
        if (result != null && result.size() != 0) {
            // 1 or more values found
            
            if (result.size() == 1) {
                
                // Rule for a single result when no reload is pending. If the user cannot override,
                // the region takes the result when it already has a value or when the datasource
                // has no parameters. If the user can override, the region is cleared when it has a
                // value or when the datasource has parameters, and otherwise takes the result. For
                // example, an empty, overridable, parameter-free region takes the result.
                boolean parameterFree = getDatasourceParameters().size() == 0;
                if (!reloadPending) {
                    // If the user can't override, set the result if the region is set or the datasource is parameter-free.
                    // If the user can override, clear the region if it is set or the datasource has parameters;
                    // otherwise set the result.
                    if (!isUserCanOverride()) {
                        if (isComplete() || parameterFree) {
                            setValue(FormValue.ofText((String)result.get(0)));
                        }
                    }
                    else {
                       if (isComplete() || !parameterFree) {
                           clearAndNotify();
                       }
                       else {
                           setValue(FormValue.ofText((String)result.get(0)));
                       }
                    }
                }
                else {
                    // Our parent set the value, so set our value.
                    setValue(FormValue.ofText((String)result.get(0)));
                }
            }
            else {
                // Multiple values found.
                if (reloadPending) {
                    // With several results no value can be chosen. A pending reload goes through
                    // clearValue; otherwise clearAndNotify is used.
                    clearValue();
                }
                else {
                    clearAndNotify();
                }
            }
        }
        else {
            // No values found.
            // If a parent set the value or the user can't override, clear the value.
            if (reloadPending || !isUserCanOverride())
                clearValue();
            else
                clearAndNotify();
        }
        // Cleared so that later applies without a new trigger use the rules for no pending reload.
        reloadPending = false;
    }
    
    @Override
    public final String validate(FormValue value) {
        
        if (value != null) {
            // The value is checked against the results only when the user cannot override. The
            // comparison ignores case, so with results ["North","South"] the value "north" passes.
            if (!isUserCanOverride()) {
                boolean valid = false;
                List items = getResult();
                
                if (items != null) {
                    String strValue = value.toString();
                    for (Object v : items) {
                        if (((String)v).equalsIgnoreCase(strValue)) {
                            valid = true;
                            break;
                        }
                    }
                }
                
                if (!valid) {
                    String message = null;
                    // With no results or at most one, the message says the value cannot be
                    // overridden. With two or more, it asks for a value from the list. Both
                    // messages name the region and its user page number.
                    if (items == null || items.size() <= 1) {
                        message = String.format(Messages.getMessage("DatasourceRegion.cannotOverride"), getName(), getPage().getUserPageNumber());
                    }
                    else{
                        message = String.format(Messages.getMessage("DatasourceRegion.mustUseValueFromList"), getName(), getPage().getUserPageNumber());
                    }
                    
                    return message;
                }
                // else value is valid
            }
        }
        
        return super.validate(value);
    }
    
    @Override
    protected final void onRegionMoved(int oldPage, int newPage) {
    
        // Parameters that reference fields on the old page are rewritten, ignoring case. Moving
        // from page 2 to page 5 turns "{Page2@Name}" into "{Page5@Name}". A copy is edited and
        // stored only when some entry changed.
        String prefix = "{Page" + oldPage + "@";
        String replacement = "{Page" + newPage + "@";
        
        List newParameters = new ArrayList(getDatasourceParameters());
        
        boolean changed = false;
        for (int i = 0; i < newParameters.size(); i++) {
            if (StringUtil.startsWithIgnoreCase((CharSequence)newParameters.get(i), prefix)) {
                newParameters.set(i, StringUtil.replaceIgnoreCase((CharSequence)newParameters.get(i), prefix, replacement));
                changed = true;
            }
        }
        
        if (changed) {
            setDatasourceParameters(newParameters);
        }
    }
    
    @Override
    public final void readState(ValueReader reader) throws DataException, IOException {
        
        super.readState(reader);

        // Results are restored only when the key is present; an absent key leaves null, the same
        // as no lookup.
        result = (reader.hasKey("DatasourceResult")) ? reader.readList("DatasourceResult") : null;
        errorMessage = reader.readStringOrDefault("DatasourceErrorMessage", null);
    }
    
    @Override
    protected final void writeState(ValueWriter writer) throws DataException, IOException {
        
        super.writeState(writer);
        
        if (result != null) writer.writeList("DatasourceResult", result);
        if (errorMessage != null) writer.writeString("DatasourceErrorMessage", errorMessage);
    }
    
    /**
     * Sets the result of the most recent completion attempt.
     */
    public final void setResult(List result) {
        this.result = result;
        getForm().dispatchDatasourceChangedEvent(new ItemEvent(getForm(), this));
    }    
    
    @Override
    public final boolean isOnPage(int page) {
        
        // The trailing @ keeps "{Page1@" from matching "{Page12@".
        String prefix = "{Page" + page + "@";
        for (Object str : getDatasourceParameters()) {
            if (StringUtil.startsWithIgnoreCase((String)str, prefix)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final List getDependencies() {
        
        List dependencies = new ArrayList();
            for (Object str : getDatasourceParameters()) {
            
            // Uses the same brace-stripping as loadResults, so the dependencies are exactly the
            // fields whose values are substituted into the query.
            if (((String)str).length() > 0 && ((String)str).charAt(0) == '{') {
                dependencies.add(((String)str).substring(1, ((String)str).length() - 1));
            }
        }
        return dependencies;
    }
    @Override
    protected final void onDependencyChanged(int flag) {
        
        super.onDependencyChanged(flag);
        
        // A FLAG_TWO dependency change marks a reload as pending, so the next applyResults takes a
        // single result as the value.
        if (flag == RegionFlags.FLAG_TWO) {
            reloadPending = true;
        }
    }
    
    @Override
    protected final void onReset() {
        super.onReset();
        handleStart();
    }
    
    @Override
    protected final void onMarkClean() {
        super.onMarkClean();
        if (isLocked()) return;
        
        // With an ON_PROCESS trigger, fresh results are loaded first. Otherwise the last stored
        // results are applied.
        if (hasTrigger(RegionEvent.ON_PROCESS)) {
            loadResults();
        }
        applyResults();
    }
    
    @Override
    protected final void onEditReset() {
        super.onEditReset();
        handleStart();
    }
    
    @Override
    public final void clearValue() {
        super.clearValue();
        // Reset after the superclass clears, so a cleared region does not later treat a single
        // result as a value to take.
        reloadPending = false;
    }

    @Override
    protected final void onActivated() {
        super.onActivated();
        
        // reloadPending follows isDirty. Results are loaded and applied when the ON_RELOAD trigger
        // is set or the region is dirty, but not when it is locked.
        reloadPending = isDirty();
        if (!isLocked() && (hasTrigger(RegionEvent.ON_RELOAD) || isDirty())) {
            loadResults();
            applyResults();
        }
        
    }
    
    final void notifyPageChanged() {
        reloadPending = true;
    }
    
    private boolean reloadPending;
    private String errorMessage;
    
    @Override
    protected final void onDeactivated() {
        super.onDeactivated();
        if (isLocked()) return;
        
        // With the ON_SEND trigger, results are loaded and applied as the region is deactivated.
        if (hasTrigger(RegionEvent.ON_SEND)) {
            loadResults();
            applyResults();
        }
    }    
}
