package com.teldaren.forms.model;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Computes a field value from a formula over other fields.
 */
public final class CalculationRegion extends ScalarRegion {
	/**
	 * Creates an instance of this class.
	 */
	public CalculationRegion() {
		super(RegionType.CALCULATION);
	}

	/**
	 * Updates the page references in the formula after a page has moved.
	 * @param fromPageIndex The previous index of the page.
	 * @param toPageIndex The new index of the page.
	 */
	@Override protected final void onRegionMoved(int fromPageIndex, int toPageIndex) {
		// The formula refers to pages as "{PageN@". These are replaced case-insensitively when a
		// page moves.
		String existing = "{Page" + fromPageIndex + "@";
		String newRef = "{Page" + toPageIndex + "@";
		final String replacedAll = StringUtil.replaceIgnoreCase(this.getFormula(), existing, newRef);
		this.setFormula(replacedAll);
	}

	@Override public final boolean isOnPage(int page) {
		final String reference = "{Page" + page + "@";
		return StringUtil.containsIgnoreCase(this.getFormula(), reference);
	}

	/**
	 * Returns the references of the formula, or an empty list if the formula is invalid.
	 */
	@Override public final List getDependencies() {
		ParseResult parse = StringUtil.parseFormula(this.getFormula());
		return parse.getValid() ? parse.getFunctions() : Collections.emptyList();
	}

	@Override protected final void onReset() {
		super.onReset();

		this.markClean();
	}

	/**
	 * Recalculates the value once all linked fields are ready.
	 */
	@Override protected final void onMarkClean() {
		super.onMarkClean();

		// A locked region keeps its current value.
		if (this.isLocked())
			return;

		// Check whether all linked fields are clean and have usable values:
		boolean allComplete = true;
		for (Iterator iterator = this.getForm().getLinkedFields(this).iterator(); iterator.hasNext(); ) {
			Region2 source = (Region2) iterator.next();
			// A source blocks calculation while it is dirty, or while it is incomplete, unless it
			// treats empty as zero.
			if (!source.isDirty() && (source.isComplete() || source.isEmptyIsZeroForCalculations()))
				continue;

			allComplete = false;
			break;
		}

		// Start calculation when all source regions are clean
		if (!allComplete) {
			// The value is cleared until every source is ready.
			this.clearValue();
			return;
		}

		// Calculate the value of this region from others:
		ParseResult parse = StringUtil.parseFormula(this.getFormula());
		if (parse.getValid()) {
			try {
				FormulaNode node = parse.getNode();
				CalculationEnvironment environment = new CalculationEnvironment(this.getForm());

				// Each step may push further steps and results. The formula's value ends on top of
				// results.
				Stack steps = new Stack(), results = new Stack();
				steps.push(new EvaluateFormulaStep(node, node));

				while (!steps.empty()) {
					FormulaStep step = (FormulaStep) steps.pop();
					step.execute(environment, steps, results);
				}

				// Returns here, so the final refresh below runs only after a warning.
				this.setValue(FormValue.of((Double) results.pop()));
				return;
			} catch (ScriptException ex) {
				// Script errors become a warning, and the value is left unchanged.
				this.getForm().dispatchMessageEvent(new MessageEvent(this.getForm(), this,
					MessageLevel.WARNING,
					String.format(Messages.getMessage("CalculationRegion.cannotCalculate"), this.getName(), ex.getMessage())));
			}
		} else {
			this.getForm().dispatchMessageEvent(new MessageEvent(this.getForm(), this,
				MessageLevel.WARNING,
				String.format(Messages.getMessage("CalculationRegion.invalidFormula"), this.getName(), parse.getErrorText())));
		}

		this.clearValue();
	}

	@Override protected final void onEditReset() {
		super.onEditReset();

		this.markClean();
	}

	/**
	 * Returns the message shown when the region has no value.
	 */
	@Override protected final String getValueRequiredMessage() {
		return String.format(Messages.getMessage("CalculationRegion.valueIsRequired"), this.getName());
	}
}
