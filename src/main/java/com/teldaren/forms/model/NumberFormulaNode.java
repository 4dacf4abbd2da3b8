package com.teldaren.forms.model;

import java.util.Stack;

/**
 * Represents a number literal in a formula syntax tree.
 *
 * This class cannot be inherited.
 */
public final class NumberFormulaNode extends FormulaNode {

    /**
     * Initialises a new NumberFormulaNode instance.
     *
     * @param value The numeric value.
     */
    public NumberFormulaNode(double value) {
        this.value = value;
    }

    /**
     * Expands the node and appends the steps required to evaluate its value.
     *
     * @param evaluator The object that obtains values for property references.
     * @param steps The stack of steps for the expression being built.
     * @param values The stack of values for the expression being evaluated.
     */
    protected final void expand(ValueEvaluator evaluator, Stack steps, Stack values) {
        // A literal needs no later step, so its value goes onto the values stack during expansion,
        // and compute stays the inherited no-op.
        values.push(this.value);
    }

    /** The numeric value. */
    private final double value;
}
