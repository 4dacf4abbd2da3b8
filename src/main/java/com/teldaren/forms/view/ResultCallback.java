/*
 * A callback that receives one InkDocument as its result.
 */
package com.teldaren.forms.view;

import com.teldaren.forms.model.InkDocument;

public abstract interface ResultCallback
{

	public abstract void onResult(InkDocument inkdocument);
}
