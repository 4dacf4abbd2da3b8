/*
 * Models an e-mail field whose value comes from one of two places, chosen by its value mode. In
 * SENDER mode the value is filled with the host context's e-mail whenever the field is reset or
 * edit-reset. In MIRROR mode the value is copied from another field named by the mirror source
 * each time this field is marked clean. That source name is also the field's only dependency, and
 * page moves rewrite its page reference.
 */
package com.teldaren.forms.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EmailRegion extends AutoValueField {

    public EmailRegion() {
        super(RegionType.EMAIL);
    }

    /**
     * Runs after both kinds of reset. In SENDER mode it loads the sender address, and in every
     * mode it then marks the field clean, so in MIRROR mode the copy from the source runs again.
     */
    private void notifyPageChanged() {
        if (this.getEmailRegionValueMode() == EmailValueMode.SENDER) {
            this.setValue(FormValue.ofText(this.getForm().getHost().getContext().email));
        }
        this.markClean();
    }

    @Override
    public final String validate(FormValue value) {
        if (value != null && !value.toString().matches("^\\w+([-+.\']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
            return Messages.getMessage("EmailRegion.invalidEmailAddress");
        }
        return super.validate(value);
    }

    @Override
    protected final void onRegionMoved(int fpage, int dpage) {
        if (this.getEmailRegionValueMode() == EmailValueMode.MIRROR && this.getMirrorSource() != null) {
            this.setMirrorSource(PageRefs.renumber(this.getMirrorSource(), fpage, dpage));
        }
    }

    @Override
    public final boolean isOnPage(int page) {
        // Only MIRROR mode with a mirror source reports pages. Every other case is on no page.
        if (this.getEmailRegionValueMode() == EmailValueMode.MIRROR && this.getMirrorSource() != null) {
            return PageRefs.isOnPage(this.getMirrorSource(), page);
        }
        return false;
    }

    @Override
    public final List getDependencies() {
        ArrayList list = new ArrayList();
        if (this.getEmailRegionValueMode() == EmailValueMode.MIRROR && this.getMirrorSource() != null) {
            list.add(this.getMirrorSource());
        }
        return Collections.unmodifiableList(list);
    }

    @Override
    protected final void onReset() {
        super.onReset();
        this.notifyPageChanged();
    }

    @Override
    protected final void onMarkClean() {
        Region2 region;
        // The superclass runs first. A locked field then keeps its value and does not follow the
        // source.
        super.onMarkClean();
        if (this.isLocked()) {
            return;
        }
        // The source is looked up by name. When no field has that name, the current value is left
        // as it is.
        if (this.getEmailRegionValueMode() == EmailValueMode.MIRROR && this.getMirrorSource() != null && (region = this.getForm().getFieldByName(this.getMirrorSource())) != null) {
            if (region.isComplete()) {
                FormValue value;
                if (region instanceof ScalarRegion) {
                    value = ((ScalarRegion)region).getValue();
                } else {
                    // A non-scalar source gives its checked value only when it is a checkbox. Any
                    // other kind gives fixed placeholder text.
                    String dstring = region instanceof CheckboxRegion ? region.getCheckedValue() : "<unknown value>";
                    value = FormValue.ofText(dstring);
                }
                this.setValue(value);
            } else {
                // An incomplete source clears this value.
                this.clearValue();
            }
        }
    }

    @Override
    protected final void onEditReset() {
        super.onEditReset();
        this.notifyPageChanged();
    }
}
