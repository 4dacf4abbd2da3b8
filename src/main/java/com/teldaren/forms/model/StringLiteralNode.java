package com.teldaren.forms.model;

import java.util.Stack;

/**
 * Formula AST node holding a string that the evaluator turns into a value.
 */
public final class StringLiteralNode extends FormulaNode {
	private final String value;

	public StringLiteralNode(String value) {
		this.value = value;
	}

	@Override
	protected final void expand(ValueEvaluator evaluator, Stack steps, Stack values)
			throws ScriptException {
		// The evaluator, not the parser, turns the stored text into a value.
		values.push(evaluator.evaluate(value));
	}
}
