package com.teldaren.forms.model;

/**
 * Supplies the numeric values of a form's regions to calculations.
 */
public final class CalculationEnvironment implements ValueEvaluator {
	private Form regions;

	public CalculationEnvironment(Form cfg) {
		regions = cfg;
	}

	/**
	 * Resolves a region name to a number. Every failure is a ScriptException that names the
	 * region.
	 */
	@Override
	public final double evaluate(String s) throws ScriptException {
		Region2 region = regions.getFieldByName(s);
		if (region == null)
			throw new ScriptException(String.format(Messages.getMessage("CalculationEnvironmentForForm.regionNotFound"), s));
		if (region.isComplete()) {
			// A checkbox supplies its checked value as a number
			if (region instanceof CheckboxRegion) {
				try {
					return Double.parseDouble(region.getCheckedValue());
				} catch (NumberFormatException ex) {
					throw new ScriptException(String.format(Messages.getMessage("CalculationEnvironmentForForm.regionValueNotNumeric"), s));
				}
			}

			// For scalar regions, the value is read as a number
			if (region instanceof ScalarRegion) {
				ValueHolder valueHolder = new ValueHolder();
				// Text that reads as a date gives its serial day count.
				if (((ScalarRegion) region).getValue().readNumber(valueHolder)) {
					return (Double) valueHolder.getValue();
				} else {
					throw new ScriptException(String.format(Messages.getMessage("CalculationEnvironmentForForm.regionValueNotNumeric"), s));
				}
			}

			// This region type is not supported in numerical expressions
			throw new ScriptException(String.format(Messages.getMessage("CalculationEnvironmentForForm.illegalRegionForCalculations"), s));
		}

		// If the region treats an empty value as zero for calculations, zero is returned
		if (region.isEmptyIsZeroForCalculations()) {
			return 0;
		}

		// The cell has not been completed yet
		throw new ScriptException(String.format(Messages.getMessage("CalculationEnvironmentForForm.regionHasNoValue"), s));
	}
}
