/*
 * Builds the picker used to choose a text value for a datasource region: a search field that
 * filters a string list, a results list whose taps report the chosen item, and an add field whose
 * done action reports typed text. inflateView creates the views and attaches helper listeners,
 * which read this object's package-visible adapter, addField and listener fields. bindData then
 * fills the list from a region, and adjustWidth sizes the list. That order is needed, since
 * bindData uses the inflated views and adjustWidth uses the adapter. Selections go to the listener
 * given to setListener.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teldaren.android.R;
import com.teldaren.forms.model.DatasourceRegion;

public final class DatasourceRegionEditor {
    StringListAdapter adapter;
    private Context context;
    private EditText searchField;
    EditText addField;
    private ListView resultsList;
    OnValueSelectedListener listener;

    private View view;

    public DatasourceRegionEditor(Context context2) {
        this.context = context2;
    }

    public final View inflateView() {
        this.view = LayoutInflater.from(this.context).inflate(R.layout.libformview_datasourceregioneditor, null);
        this.searchField = (EditText) this.view.findViewById(R.id.libformview_datasourceregioneditor_search);
        this.searchField.addTextChangedListener(new SearchTextWatcher(this, (byte) 0));
        this.addField = (EditText) this.view.findViewById(R.id.libformview_datasourceregioneditor_add);
        this.addField.setOnEditorActionListener(new AddEditorActionListener(this, (byte) 0));
        this.resultsList = (ListView) this.view.findViewById(R.id.libformview_datasourceregioneditor_results);
        this.resultsList.setOnItemClickListener(new ResultItemClickListener(this, (byte) 0));
        return this.view;
    }

    /**
     * Measures at most maxCount items, then sets the list width to the widest item plus padding,
     * never below the list's minimum width, and remeasures the whole view with both specs; with 40
     * items and maxCount 10, only the first 10 are measured.
     */
    public final void adjustWidth(int mSpec, int mSpec2, int maxCount) {
        int i;
        View itemView = null;
        int maxElementWidth = 0;
        int numberOfElements = adapter.getCount();
        if (numberOfElements < maxCount) {
            i = numberOfElements;
        } else {
            i = maxCount;
        }
        FrameLayout contextHelper = new FrameLayout(context);
        int idx = 0;
        while (idx < i) {
            // The previous item view goes back in as the convert view so the adapter can reuse it,
            // and the throwaway FrameLayout is passed as the parent.
            itemView = adapter.getView(idx, itemView, contextHelper);
            // A height spec of 0 is MeasureSpec.UNSPECIFIED, so each item takes its natural height
            // and only the width is constrained.
            itemView.measure(mSpec, 0);
            maxElementWidth = Math.max(itemView.getMeasuredWidth(), maxElementWidth);
            idx++;
        }
        // widest measured item plus 15sp of padding
        int paddedWidth = (maxElementWidth + ((int) TypedValue.applyDimension(2, 15.0f, context.getResources().getDisplayMetrics())));
        int width = Math.max(paddedWidth, resultsList.getMinimumWidth());
        ListView listView = resultsList;
        // -2 is WRAP_CONTENT, so the list height follows its content while the width is fixed.
        listView.setLayoutParams(new LinearLayout.LayoutParams(width, -2));
        view.measure(mSpec, mSpec2);
    }

    /**
     * Replaces the adapter with one built from the region and selects the region's current value
     * when it is complete; an incomplete region gives a null label.
     */
    public final void bindData(DatasourceRegion element) {
        String selectedLabel;
        int selectedPosition;
        adapter = new StringListAdapter(context, element);
        if (element.isComplete()) {
            selectedLabel = element.getValue().toString();
        } else {
            selectedLabel = null;
        }
        selectedPosition = adapter.indexOfItem(selectedLabel);
        resultsList.setAdapter(adapter);
        resultsList.setSelection(selectedPosition);
        // A position of -1 puts the label, which can be null, into the add field instead of
        // selecting a row.
        if (selectedPosition == -1) {
            addField.setText(selectedLabel);
        }
        if (!element.isUserCanOverride()) {
            // 8 is View.GONE, so the add field takes no space when the region does not let the
            // user override.
            addField.setVisibility(8);
        }
        if (adapter.getTotalCount() == 0) {
            // The search field is hidden the same way when the adapter's total count is 0.
            searchField.setVisibility(8);
        }
    }

    public final void setListener(OnValueSelectedListener listener2) {
        this.listener = listener2;
    }
}
