/*
 * Converts a Path to and from a sequence of DataElement children whose name attributes carry its
 * fields, reading them back in the same order that write emits them. An unlinked path produces no
 * element: write strips the node's attributes and removes the node.
 */
package com.lanrozo.data.converter;

import com.lanrozo.data.devices.Path;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeException;
import org.simpleframework.xml.stream.OutputNode;
import org.xmlpull.v1.XmlPullParserException;

public class PathConverter implements Converter<Path> {

	private static final String LOG_TAG = PathConverter.class.getSimpleName();

	private static final boolean LOG = false;

	@Override
	public Path read(InputNode node) {
		// A missing DataElement or name attribute, or a channel that is not an integer, is caught
		// silently and the partly filled Path is returned. For example, an empty channel name
		// leaves setOutputChannel uncalled.
		Path path = new Path();
		try {
			if (node != null) {
				// Four consecutive DataElement children: gateway type,
				// gateway name, output type and output channel
				path.setGatewayType(node.getNext("DataElement")
						.getAttribute("name").getValue());

				path.setGatewayName(node.getNext("DataElement")
						.getAttribute("name").getValue());

				path.setOutputType(node.getNext("DataElement")
						.getAttribute("name").getValue());

				path.setOutputChannel(Integer.valueOf(node
						.getNext("DataElement").getAttribute("name").getValue()));
			}
		} catch (Exception e) {
		}
		return path;
	}

	@Override
	public void write(OutputNode node, Path path) throws Exception {
		if (path.isLinked()) {
			// Gateway Type
			OutputNode typeNode = node.getChild("DataElement");

			// Every DataElement carries id 0; only the name attribute holds data.
			typeNode.setAttribute("id", "0");
			typeNode.setAttribute("name", path.getGatewayType());

			// Gateway name
			OutputNode nameNode = node.getChild("DataElement");

			nameNode.setAttribute("id", "0");
			nameNode.setAttribute("name", path.getGatewayName());

			// Output Type Node
			OutputNode outputTypeNode = node.getChild("DataElement");

			outputTypeNode.setAttribute("id", "0");
			outputTypeNode.setAttribute("name", path.getOutputType());

			// Output Channel
			OutputNode outputChannel = node.getChild("DataElement");

			outputChannel.setAttribute("id", "0");

			if (path.getOutputChannel() != null) {
				// HTTP and Network gateways, matched ignoring case, always get an empty channel
				// name, so on read the channel step fails to parse and is skipped.
				if (path.getGatewayType().equalsIgnoreCase("HTTP")
						|| path.getGatewayType().equalsIgnoreCase(
								"Network")) {
					outputChannel.setAttribute("name", "");
				} else {
					outputChannel.setAttribute("name", path
							.getOutputChannel().toString());
				}
			} else {
				outputChannel.setAttribute("name", "");
			}

			node.commit();
		} else {
			// Since we aren't linked a Path shouldn't be on the element
			// We'll remove it
			Iterable<String> attributes = node.getAttributes();
			// Names are copied first so that attributes are removed after iteration over the
			// attribute map has finished, not during it.
			List<String> names = new ArrayList<String>();
			for (String a : attributes) {
				names.add(a);
			}
			for (String a : names) {
				node.getAttributes().remove(a);
			}

			node.remove();
		}
	}

}
