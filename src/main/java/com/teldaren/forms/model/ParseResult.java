package com.teldaren.forms.model;

import java.util.List;

/**
 * The parsing result of a formula.
 */
public final class ParseResult {
	/**
	 * parseFormula gives invalid results a null node and function list. Valid results have a null
	 * errorText and an unmodifiable function list.
	 */
	private final boolean valid;
	private final String errorText;
	private final FormulaNode node;
	private final List functions;

	/**
	 * Creates a parsing result with the specified value and error.
	 *
	 * @param valid
	 *            indicates whether or not the parsing was successful.
	 * @param errorText
	 *            the error message if not valid, null if valid.
	 * @param node
	 *            the parsed formula.
	 * @param functions
	 *            a list of strings referenced by the formula that are identifiers of other objects.
	 */
	public ParseResult(boolean valid, String errorText, FormulaNode node, List functions) {
		this.valid = valid;
		this.errorText = errorText;
		this.node = node;
		this.functions = functions;
	}

	/**
	 * Indicates whether parsing was successful. If this property is false, then errorText will be non-null.
	 *
	 * @return true if parse was successful, otherwise false.
	 */
	public final boolean getValid() {
		return valid;
	}

	/**
	 * Gets error message if parsing was unsuccessful. If getValid is false, errorText will be non-null.
	 *
	 * @return a message about the parsing error, otherwise null.
	 */
	public final String getErrorText() {
		return errorText;
	}

	/**
	 * Gets the parsed formula as an Abstract Syntax Tree.
	 *
	 * @return the parsed formula as an Abstract Syntax Tree.
	 */
	public final FormulaNode getNode() {
		return node;
	}

	/**
	 * Gets a list of strings referenced by the formula that are identifiers of other objects.
	 *
	 * @return a list of strings referenced by the formula that are identifiers of other objects.
	 */
	public final List getFunctions() {
		// Returns the list as passed to the constructor.
		return functions;
	}
}
