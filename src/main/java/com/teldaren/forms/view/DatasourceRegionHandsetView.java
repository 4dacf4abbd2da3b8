/*
 * A text region view for handsets that lets the user pick the value from a list of choices
 * supplied by the region. The choices open as a single-choice dialog when the view is tapped in
 * edit mode, or when button 0 is pressed. refreshChoices runs after binding, data source changes,
 * edit mode changes and layout, and it recomputes two gesture flags from the choices and the
 * direct-input state. Only one dialog is kept at a time. It is dismissed when replaced, when a
 * choice is made, or when the view leaves its window.
 */
package com.teldaren.forms.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.FormValue;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.ScalarRegion;

import java.util.List;

public class DatasourceRegionHandsetView extends TextRegionView implements DialogInterface.OnClickListener {

    /**
     * Holds the list shown in the current dialog. It is cleared together with dialog so a later
     * selection never reads a stale list.
     */
    private ArrayAdapter adapter;

    private AlertDialog dialog;

    public DatasourceRegionHandsetView(Context context) {
        super(context);
    }

    public DatasourceRegionHandsetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DatasourceRegionHandsetView(Context context, AttributeSet attributeSet, int styleRes) {
        super(context, attributeSet, styleRes);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            adapter = null;
        }
    }

    private void refreshChoices() {
        ScalarRegion region = getEditableRegion();
        List<String> source;
        if (region != null) {
            source = region.getResult();
        } else {
            source = null;
        }
        boolean flag;
        // Flag 0 is set when picking would change something: there is more than one choice, or the
        // single choice differs from the current value. For example, the choices ["A"] with the
        // value "A" leave it off, while an empty list or no edit mode always leaves it off.
        if (region != null && region.isEditing() && source != null) {
            if (source.size() == 1) {
                String value;
                if (region.isComplete()) {
                    value = region.getValue().toString();
                } else {
                    value = null;
                }
                flag = !source.get(0).equals(value);
            } else if (source.size() > 1) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        setGestureFlag(0, flag);
        setGestureFlag(1, isDirectInput());
    }

    private void showChoices() {
        // Focus is cleared first, and any dialog already open is closed before a new one is built.
        page.clearFocus();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            adapter = null;
        }
        List<String> sourceList = init().getResult();
        if (sourceList != null) {
            // A null or empty choice list shows no dialog.
            if (sourceList.size() == 0) {
                return;
            }
            String value = null;
            int j = -1;
            if (getEditableRegion().isComplete()) {
                value = getEditableRegion().getValue().toString();
            }
            adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item);
            for (int i = 0; i < sourceList.size(); i++) {
                adapter.add(sourceList.get(i));
                // Selects the entry equal to the current value. If the same text appears twice,
                // the later index wins, and -1 leaves nothing selected.
                if (((String)sourceList.get(i)).equals(value)) {
                    j = i;
                }
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
            builder.setSingleChoiceItems(adapter, j, this);
            dialog = builder.show();
        }
    }

    @Override
    public final void bindForm(Region2 bind, FormRegion binder, FileStore fileStore) {
        super.bindForm(bind, binder, fileStore);
        refreshChoices();
        // The field takes focus in touch mode only when the user is allowed to override the value.
        setFocusableInTouchMode(bind.isUserCanOverride());
    }

    @Override
    public final void onDatasourceChanged(ItemEvent event) {
        super.onDatasourceChanged(event);
        refreshChoices();
    }

    @Override
    public final void onEditModeChanged(ElementChangeEvent event) {
        super.onEditModeChanged(event);
        refreshChoices();
    }

    @Override
    public final void onLayout(InkEvent event) {
        super.onLayout(event);
        refreshChoices();
    }

    @Override
    protected final void addMenuItems(List menuItems) {
        super.addMenuItems(menuItems);
        Region2 region = init();
        if (region != null) {
            String src = region.getSourceId();
            if (src != null && src.length() > 0) {
                // The source id is offered as an extra menu entry when it is non-empty.
                menuItems.add(src);
            }
        }
    }

    @Override
    public final boolean onButtonPressed(ButtonStrip strip, int buttonId) {
        // Button 0 opens the choice list. Other buttons go to the base handling.
        if (buttonId == 0) {
            showChoices();
            return true;
        }
        return super.onButtonPressed(strip, buttonId);
    }

    @Override
    protected final boolean isDirectInput() {
        // Input counts as direct when the base class says so, or when the region has a non-empty
        // source id.
        boolean direct = super.isDirectInput();
        if (direct) {
            return direct;
        }
        Region2 region = init();
        if (region != null) {
            String src = region.getSourceId();
            if (src != null && src.length() > 0) {
                direct = true;
            }
        }
        return direct;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // A click from any dialog other than the current one only closes that dialog and leaves
        // the value unchanged.
        if (di != dialog) {
            di.dismiss();
            return;
        }
        // The chosen entry is written to the region as text, and then the dialog is closed.
        getEditableRegion().setValue(FormValue.ofText((String)adapter.getItem(which)));
        dismissDialog();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (init().isEditing()) {
            showChoices();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Closes any open dialog so it does not outlive the view's window.
        dismissDialog();
        super.onDetachedFromWindow();
    }
}
