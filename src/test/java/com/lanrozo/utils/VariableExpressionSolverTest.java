package com.lanrozo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrozo.data.panel.Conditional;
import com.lanrozo.data.panel.Executable;
import com.lanrozo.data.panel.Message;
import com.lanrozo.data.panel.SetVariable;
import com.lanrozo.datamanager.DataManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A SetVariable with evaluateAs="expression" is solved over the stored variables, and a
 * Conditional bound to the variable picks its branch by the new value, as the panel screen does
 * on SET_VARIABLE.
 */
@RunWith(RobolectricTestRunner.class)
public class VariableExpressionSolverTest {
	private static final String CONDITIONAL = "<Conditional>"
			+ "<IF left=\"0\" operator=\"&gt;=\" right=\"10.00\"><Variable name=\"left\">$vol</Variable>"
			+ "<AND left=\"0\" operator=\"!=\" right=\"25\"><Variable name=\"left\">$vol</Variable></AND></IF>"
			+ "<Message show=\"true\" title=\"Loud\" text=\"loud\"/>"
			+ "<ELSEIF left=\"x\" operator=\"==\" right=\"on\"><Variable name=\"left\">$mode</Variable></ELSEIF>"
			+ "<Message show=\"true\" title=\"Mode\" text=\"on\"/>"
			+ "<ELSE/><SetVariable variableName=\"$vol\" evaluateAs=\"expression\">$vol+1</SetVariable><ENDIF/>"
			+ "</Conditional>";

	/** What the panel screen does with a SetVariable message before it updates the elements. */
	private static String setVariable(Conditional conditional, String name, String value, boolean expression) {
		if (expression) {
			value = VariableExpressionSolver.evaluateExpression(value);
		}
		VariableExpressionSolver.updateVariableName(name, value);
		conditional.setVariable(name, value);
		return value;
	}

	@Test
	public void expressionsOverVariablesDriveTheConditionalBranches() throws Exception {
		Conditional conditional = new DataManager(null).getSerializer().read(Conditional.class, CONDITIONAL, false);

		setVariable(conditional, "$vol", "9", false);
		assertEquals("10", setVariable(conditional, "$vol", "$VOL+1", true));
		assertEquals(10, Integer.parseInt((String) VariableExpressionSolver.getVariableValue("$vol")));
		List<Executable> branch = conditional.evaluate();
		assertTrue(branch.get(0) instanceof Message);

		// 10*2.5 is 25: IF holds but its AND does not; $mode is not "on", so ELSE runs.
		assertEquals("25", setVariable(conditional, "$vol", "$vol*2.5", true));
		setVariable(conditional, "$mode", "off", false);
		branch = conditional.evaluate();
		assertTrue(branch.get(0) instanceof SetVariable);

		setVariable(conditional, "$mode", "on", false);
		assertEquals("on", ((Message) conditional.evaluate().get(0)).getText());

		assertEquals("6.25", VariableExpressionSolver.evaluateExpression("$vol/4"));
		assertEquals("-15", VariableExpressionSolver.evaluateExpression("10-$vol"));
		assertEquals("Living room", VariableExpressionSolver.evaluateExpression("Living room"));
	}
}
