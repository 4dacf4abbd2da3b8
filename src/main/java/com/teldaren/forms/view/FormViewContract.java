/*
 * The contract a form view implements on top of PageBoundRegion. It has event callbacks that each
 * take one model event, a zoom refresh, and a message handler that returns a boolean. It also has
 * a setup pair: init returns a Region2, and bindForm takes a Region2, a FormRegion and a
 * FileStore.
 */
package com.teldaren.forms.view;

import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.Region2;

public abstract interface FormViewContract
	extends PageBoundRegion
{
	public abstract void onEditModeChanged(ElementChangeEvent event);

	public abstract void onLayout(InkEvent event);

	public abstract void onDatasourceChanged(ItemEvent event);

	public abstract void onValueChanged(ElementSelectEvent event);

	public abstract void updateZoom();

	public abstract boolean onFieldEvent(MessageEvent msg);

	public abstract Region2 init();

	public abstract void bindForm(Region2 root, FormRegion form, FileStore files);
}
