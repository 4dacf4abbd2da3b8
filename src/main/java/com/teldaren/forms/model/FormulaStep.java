package com.teldaren.forms.model;

import java.util.Stack;

/**
 * An action performed during the evaluation of a calculation.
 */
abstract class FormulaStep {

    /**
     * Performs the formula step.
     *
     * @param evaluator The object that obtains values for property references.
     * @param steps The stack of steps for the expression being built.
     * @param values The stack of values for the expression being evaluated.
     * @throws ScriptException An error occurred while expanding the expression.
     */
    public abstract void execute(ValueEvaluator evaluator, Stack steps, Stack values) throws ScriptException;

    /**
     * ApplyFormulaStep and EvaluateFormulaStep call this constructor; the private constructor
     * below does the assignment.
     */
    FormulaStep(FormulaNode node, byte b) {
        this(node);
    }

    /**
     * Initialises a NEW FormulaStep instance.
     *
     * @param node The syntax tree node that provides data for the step.
     */
    private FormulaStep(FormulaNode node) {
        // The field is final, so a step stays bound to the node it was created with.
        this.node = node;
    }

    /** The syntax tree node that provides data for the step. */
    final FormulaNode node;
}
