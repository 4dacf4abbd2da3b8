/*
 * Pairs a script host with a form draft, exposing the draft's freshness and open-mode code and
 * building script forms over the draft's data source; unwrap hands the draft back.
 */
package com.teldaren.app.common;

import com.teldaren.forms.model.ScriptForm;
import com.teldaren.forms.model.ScriptHost;

public final class FormHandle {

    private ScriptHost form;
    private FormDraft state;

    public FormHandle(ScriptHost context, FormDraft formState) {
        this.form = context;
        this.state = formState;
    }

    public final ScriptForm getForm() {
        // A new ScriptForm is built on every call.
        return new ScriptForm(form, state.getDataSource());
    }

    public final boolean getIsNew() {
        return state.isFresh();
    }

    public final int getOpenMode() {
        return state.getState().getCode();
    }

    public static FormDraft unwrap(FormHandle handle) {
        return handle.state;
    }
}
