package com.teldaren.app.common;

import com.teldaren.forms.model.ContentEvent;
import com.teldaren.forms.model.DocumentEvent;
import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.RegionVisitor;

/**
 * Default FormDraft form event listener sets the dirty flag when the user
 * performs some action on the form.
 */
final class FormEventListener implements RegionVisitor {
	final FormDraft owner;

	/**
	 * Constructs new event listener that interacts with an instance of
	 * the FormDraft class.
	 * 
	 * @param owner the containing FormDraft instance.
	 */
	FormEventListener(final FormDraft owner) {
		this.owner = owner;
	}

	@Override
	public void visit(final DocumentEvent e) {
		// Document, select, change, ink and item events all mark the draft modified; a selection
		// alone counts.
		this.owner.dirty = true;
	}

	@Override
	public void visit(final MessageEvent e) {
		// Message events never change dirty. They are gathered only while collectedItems is
		// non-null.
		if (this.owner.collectedItems != null) {
			this.owner.collectedItems.add(e);
		}
	}

	@Override
	public void visit(final ElementSelectEvent e) {
		this.owner.dirty = true;
	}

	@Override
	public void visit(final ElementChangeEvent e) {
		this.owner.dirty = true;
	}

	@Override
	public void visit(final InkEvent e) {
		this.owner.dirty = true;
	}

	@Override
	public void visit(final ItemEvent e) {
		this.owner.dirty = true;
	}

	/**
	 * Content events change nothing.
	 */
	@Override
	public void visit(final ContentEvent e) {
	}

}
