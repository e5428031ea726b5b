package com.galvitor.complex;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

/**
 * Expressions with a variable: its value is put in on each evaluation, and one without a value is
 * refused. (Volume-feedback formulas in x are tested through the app, in StartTest.)
 */
public class ComplexEvaluatorTest {

	@Test
	public void variableIsSubstitutedOnEachEvaluation() throws ParseException {
		ComplexEvaluator evaluator = new ComplexEvaluator(2);
		evaluator.toRpn("var*10");
		assertEquals(25.0, Double.valueOf(evaluator.evaluate(2.5)), 0.001);
		assertEquals(70.0, Double.valueOf(evaluator.evaluate(7)), 0.001);
	}

	@Test(expected = ParseException.class)
	public void variableWithoutValueIsRefused() throws ParseException {
		ComplexEvaluator evaluator = new ComplexEvaluator(2);
		evaluator.toRpn("var+1");
		evaluator.evaluate();
	}
}
