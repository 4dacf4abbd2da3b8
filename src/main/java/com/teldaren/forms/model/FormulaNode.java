package com.teldaren.forms.model;

import java.util.Stack;

/**
 * Provides a base class for all nodes of a formula syntax tree.
 */
public abstract class FormulaNode {

    /**
     * Expands the node and appends the steps required to evaluate its value.
     *
     * @param evaluator The object that obtains values for property references.
     * @param steps The stack of steps for the expression being built.
     * @param values The stack of values for the expression being evaluated.
     * @throws ScriptException An error occurred while expanding the expression.
     */
    protected void expand(ValueEvaluator evaluator, Stack steps, Stack values) throws ScriptException {
    }

    /**
     * Evaluates the node and pushes the resulting value.
     *
     * @param values The stack of values for the expression being evaluated.
     * @throws ScriptException An error occurred while evaluating the expression.
     */
    protected void compute(Stack values) throws ScriptException {
    }
}
