package com.galvitor.complex;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

/**
 * The volume-feedback formula: DeviceVolumeFeedbackCode puts the device value in place of x and
 * evaluates the result with two decimals.
 */
public class ComplexEvaluatorTest {

	private static double volume(String formula, double x) throws ParseException {
		ComplexEvaluator evaluator = new ComplexEvaluator(2);
		evaluator.toRpn(formula.replace("x", String.valueOf(x)));
		return Double.valueOf(evaluator.evaluate());
	}

	@Test
	public void formulaKeepsPrecedenceAndParentheses() throws ParseException {
		assertEquals(-40.0, volume("x/2-80", 80.0), 0.001);
		assertEquals(20.0, volume("(x-40)*2", 50.0), 0.001);
		assertEquals(3.0, volume("sqrt(x)", 9.0), 0.001);
	}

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
