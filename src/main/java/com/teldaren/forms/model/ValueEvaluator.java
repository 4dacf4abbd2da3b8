package com.teldaren.forms.model;

/**
 * Represents a class that can evaluate special values provided by an external application.
 */
public interface ValueEvaluator {
	/**
	 * Evaluates an expression using the external application's special values.
	 * 
	 * @param expression Expression to evaluate.
	 * @return The evaluated value.
	 */
	double evaluate(String expression)
		throws ScriptException;
}
