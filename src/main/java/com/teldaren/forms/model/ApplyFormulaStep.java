package com.teldaren.forms.model;

import java.util.Stack;

/**
 * Represents the step of applying an operator or function to evaluated arguments. 
 */
final class ApplyFormulaStep extends FormulaStep {

    /**
     * Initializes a new instance of the ApplyFormulaStep class.
     *
     * @param owner The syntax tree node that provides data for the step.
     * @param target The node on which to perform the evaluation.
     */
    public ApplyFormulaStep(FormulaNode owner, FormulaNode target) {    
        // In every shown use, owner and target are the same node.
        super(owner, (byte)0);
        this.owner = owner;
        this.target = target;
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
        // Runs after the steps pushed above it, so the target's operand values are already on the
        // values stack.
        this.target.compute(values);
    }

    /** The syntax tree node that provides data for the step. */
    final FormulaNode owner;

    /** The node on which to perform the evaluation. */
    private FormulaNode target;
}
