/*
 * Reads and writes a CodesType as XML through the Simple framework's Converter interface, using a
 * name attribute followed by a flat run of Code and Variable sibling elements. On write, each
 * Code's Variables are emitted straight after that Code, and read relies on that order to attach
 * them again. A Variable that comes before any Code is dropped on read.
 */
package com.lanrozo.data.converter;

import android.util.Log;

import com.lanrozo.data.device.Code;
import com.lanrozo.data.device.CodesType;
import com.lanrozo.data.panel.Variable;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class CodesTypeConverter implements Converter<CodesType> {

	private static final String LOG_TAG = CodesTypeConverter.class
			.getSimpleName();
	private static final boolean LOG = false;

	@Override
	public CodesType read(InputNode node) {
		// Created first so that a null node, a missing name attribute or a parse error still
		// returns an object, holding whatever codes were added before the failure.
		CodesType codesType = new CodesType();
		try {
			if (node != null) {
				if (node.getAttribute("name") != null) {
					codesType.setName(node.getAttribute("name").getValue());
				} else {
					return codesType;
				}
				Code c = null;
				while (true) {
					InputNode n = node.getNext();
					if (n == null)
						break;
					if (n.getName().equals("Code")) {
						String name = n.getAttribute("name").getValue();
						// A repetition that is missing or not an integer throws here, and the
						// catch below then stops reading, keeping the codes already added.
						Integer repetition = Integer.valueOf(n.getAttribute(
								"repetition").getValue());
						String content = n.getValue();

						c = new Code(name, repetition, content);
						codesType.addCode(c);

					} else if (n.getName().equals("Variable") && c != null) {
						// Variables belong to the most recently read Code
						String name = n.getAttribute("name").getValue();
						String value = n.getValue();
						c.addVariable(new Variable(name, value));
					}
				}
			}
		} catch (Exception e) {
			Log.v(LOG_TAG, "Unable to read CodeTypes", e);
		}
		return codesType;
	}

	@Override
	public void write(OutputNode node, CodesType value) {
		try {
			if (node != null) {
				node.setAttribute("name", value.getName());

				for (Code c : value.getCodes()) {
					OutputNode codeNode = node.getChild("Code");

					codeNode.setAttribute("name", c.getName());
					codeNode.setAttribute("repetition",
							String.valueOf(c.getRepetition()));
					codeNode.setValue(c.getContent());

					for (Variable v : c.getVariables()) {
						// Variables are created as children of the outer node, not of codeNode, so
						// they are written as siblings that follow their Code.
						OutputNode varNode = node.getChild("Variable");
						varNode.setAttribute("name", v.getName());
						varNode.setValue(v.getValue());
					}
				}
				node.commit();
			}
		} catch (Exception e) {
			Log.v(LOG_TAG, "Unable to read CodeTypes", e);
		}

	}

}
