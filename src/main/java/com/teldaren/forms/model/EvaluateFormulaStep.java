package com.teldaren.forms.model;

import java.util.Stack;

/**
 * Represents an operation to add nodes to the execution stacks during formula expansion.
 */
final class EvaluateFormulaStep extends FormulaStep {

    /**
     * Initializes a new instance of the EvaluateFormulaStep class.
     *
     * @param owner The syntax tree node that provides data for the step.
     * @param operand The node on which to perform the evaluation.
     */
    public EvaluateFormulaStep(FormulaNode owner, FormulaNode operand) {
        // The operand is what gets expanded, not the owner.
        super(owner, (byte)0);
        this.owner = owner;
        this.operand = operand;
    }

    /**
     * Performs the formula step.
     *
     * @param evaluator The object that obtains values for property references.
     * @param steps The stack of steps for the expression being built.
     * @param values The stack of values for the expression being evaluated.
     * @throws ScriptException An error occurred while expanding the expression.
     */
    public final void execute(ValueEvaluator evaluator, Stack steps, Stack values) throws ScriptException {
        // Expanding a binary or function node only pushes further steps, and a number node pushes
        // its value at once; no computation happens here.
        this.operand.expand(evaluator, steps, values);
    }

    /** The node on which to perform the evaluation. */
    private FormulaNode operand;

    /** The syntax tree node that provides data for the step. */
    final FormulaNode owner;
}
