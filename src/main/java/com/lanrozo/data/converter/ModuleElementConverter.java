/*
 * Converts panel module elements to and from XML elements. Each element carries the module's
 * attributes, an optional Command child holding one Code and one Recipient, and one child element
 * per config entry. An instance is bound to one module class and one element name, and the nested
 * subclasses fix those two values so each module type has its own converter with a no-argument
 * constructor. Read gathers attributes and children into maps and builds the module through its
 * (Map, Command) constructor by reflection. Write reverses this and adds an appId config entry
 * chosen from the running application's package name.
 */
package com.lanrozo.data.converter;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.Code;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.Recipient;
import com.lanrozo.data.panel.modules.AlarmKeypadModule;
import com.lanrozo.data.panel.modules.BlindModule;
import com.lanrozo.data.panel.modules.Camera320Module;
import com.lanrozo.data.panel.modules.Camera640Module;
import com.lanrozo.data.panel.modules.CameraModule;
import com.lanrozo.data.panel.modules.ClockModule;
import com.lanrozo.data.panel.modules.ColorPickerModule;
import com.lanrozo.data.panel.modules.DrapeModule;
import com.lanrozo.data.panel.modules.HBlindModule;
import com.lanrozo.data.panel.modules.HDimmerModule;
import com.lanrozo.data.panel.modules.HDrapeModule;
import com.lanrozo.data.panel.modules.HShadeModule;
import com.lanrozo.data.panel.modules.HTDModule;
import com.lanrozo.data.panel.modules.IntegraModule;
import com.lanrozo.data.panel.modules.KeypadButtonModule;
import com.lanrozo.data.panel.modules.LockModule;
import com.lanrozo.data.panel.modules.ModuleElement;
import com.lanrozo.data.panel.modules.PhantomButtonModule;
import com.lanrozo.data.panel.modules.SceneModule;
import com.lanrozo.data.panel.modules.ShadeModule;
import com.lanrozo.data.panel.modules.SwitchModule;
import com.lanrozo.data.panel.modules.ThermostatModule;
import com.lanrozo.data.panel.modules.VDimmerModule;
import com.lanrozo.data.panel.modules.VIACollageModule;
import com.lanrozo.data.panel.modules.WeatherModule;
import com.lanrozo.utils.PackageNames;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeException;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles storing and reading shared attributes of moduleElements into XML
 */
@SuppressWarnings("rawtypes")
public class ModuleElementConverter implements Converter<ModuleElement> {

	private static final String LOG_TAG = ModuleElementConverter.class
			.getSimpleName();

	/**
	 * The appId key and the theme values that addAppId puts into every written module's config, so
	 * one of these strings ends up in an appId child element.
	 */
	public static final String AUTOMATION_MODULE_APP_ID = "appId";
	public static final String AUTOMATION_MODULE_THEME_PROMOTION = "promotion";
	public static final String AUTOMATION_MODULE_THEME_IRULE = "irule";
	public static final String AUTOMATION_MODULE_THEME_HANDS = "H&S";
	public static final String AUTOMATION_MODULE_THEME_KRAMER = "kramer";
	public static final String AUTOMATION_MODULE_THEME_ONCONTROLS = "oncontrols";

	/**
	 * Element name given to the node on write; read never checks it.
	 */
	private String nodeName;
	/**
	 * Read looks up a public constructor taking (Map, Command) on this class by reflection.
	 */
	public Class<?> classToInstantiate;

	ModuleElementConverter(Class<?> klass, String nodeName) {
		super();
		classToInstantiate = klass;
		this.nodeName = nodeName;
	}

	@Override
	public ModuleElement read(InputNode node) throws Exception {

		// getConstructor only finds public constructors, so a class without a public (Map,
		// Command) one makes read throw NoSuchMethodException before any XML is consumed.
		Constructor classToInstantiateConstructor = classToInstantiate
				.getConstructor(Map.class, Command.class);

		@SuppressWarnings({ "unchecked" })
		Map<String, String> attributes = new HashMap();

		NodeMap<InputNode> inputNodeAttributes = node.getAttributes();

		// Copies every attribute as a raw string without filtering, so the module constructor
		// receives all of them.
		for (String k : inputNodeAttributes) {
			InputNode in = inputNodeAttributes.get(k);
			attributes.put(k, in.getValue());
		}

		// Child elements other than Command become config entries
		@SuppressWarnings({ "unchecked" })
		Map<String, Object> configHash = new HashMap();

		// Stays null unless a Command element yields a parsable Code, a parsable Recipient and a
		// name attribute; otherwise the module is built with a null command.
		Command command = null;
		Code code = null;
		Recipient recipient = null;

		while (true) {
			InputNode n = node.getNext();
			if (n == null)
				break;
			if (n.getName().equals("Command")) {
				while (true) {

					InputNode child = n.getNext();
					if (child == null)
						break;
					// Child names are compared ignoring case, and children other than Code and
					// Recipient are skipped. A Code missing name or type is logged and code keeps
					// its earlier value.
					if (child.getName().equalsIgnoreCase("Code")) {
						try {
							code = new Code(child.getAttribute("name").getValue(),
									child.getAttribute("type").getValue());
						} catch (Exception e) {
							Log.e(LOG_TAG,
									"Could not extract values for Code - name or type could not be resolved",
									e);
						}
					} else if (child.getName().equalsIgnoreCase("Recipient")) {
						try {
							// The id attribute must parse as a long; otherwise the failure is
							// logged and recipient keeps its earlier value.
							recipient = new Recipient(Long.parseLong(child
									.getAttribute("id").getValue()), child
									.getAttribute("name").getValue());
						} catch (Exception e) {
							Log.e(LOG_TAG,
									"Could not extract values for Recipient - name or id could not be resolved",
									e);
						}
					}

				}

				if (code != null && recipient != null) {
					try {
						command = new Command(code, recipient, n
								.getAttribute("name").getValue());
					} catch (Exception e) {
						Log.e(LOG_TAG,
								"Could not extract values for Command - name could not be resolved",
								e);
					}
				}

			} else {
				// For example <Volume>40</Volume> gives the entry Volume -> "40". An empty element
				// gives "", and a repeated element name keeps only the last value.
				String name = n.getName();
				String value = n.getValue();
				if (value == null)
					value = "";

				configHash.put(name, value);
			}
		}

		ModuleElement instance = (ModuleElement) classToInstantiateConstructor
				.newInstance(attributes, command);

		// Applied after construction, so these entries override any config value the constructor
		// set under the same key.
		instance.getConfig().putAll(configHash);

		return instance;
	}

	@Override
	public void write(final OutputNode node, ModuleElement moduleElement)
			throws Exception {

		Map<String, String> attributes = moduleElement.getXMLAttributes();

		// addAppId puts appId into the map returned by getConfig and returns that same map, so the
		// entry is present when the config is iterated below.
		@SuppressWarnings("unchecked")
		Map<String, Object> config = addAppId(moduleElement.getConfig());

		// Renames the element to this converter's fixed name, whatever name the node was created
		// with.
		node.setName(nodeName);

		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			// Null attribute values are written as empty strings.
			node.setAttribute(entry.getKey(),
					entry.getValue() == null ? "" : entry.getValue());
		}

		Command command = moduleElement.getCommand();

		// Writes the same Command, Code and Recipient nesting that read parses back, with the
		// recipient id as its decimal string.
		if (command != null) {
			Code code = command.getCode();
			Recipient recipient = command.getRecipient();

			OutputNode commandNode = node.getChild("Command");
			commandNode.setAttribute("name", command.getName());

			OutputNode codeNode = commandNode.getChild("Code");
			codeNode.setAttribute("name", code.getName());
			codeNode.setAttribute("type", code.getType());

			OutputNode recipientNode = commandNode
					.getChild("Recipient");
			recipientNode.setAttribute("name", recipient.getName());
			recipientNode.setAttribute("id", recipient.getId().toString());
		}

		Collection<String> ignores = moduleElement.getIgnoredConfigKeys();

		// Each config entry not listed by getIgnoredConfigKeys becomes a child element named by
		// its key, holding String.valueOf of the value or an empty string for null. The appId
		// entry added above is written the same way unless it is ignored.
		for (Map.Entry<String, Object> entry : config.entrySet()) {
			if (!ignores.contains(entry.getKey())) {
				node.getChild(entry.getKey()).setValue(
						entry.getValue() == null ? "" : String.valueOf(entry
								.getValue()));
			}
		}

		node.commit();
	}

	/**
	 * Compares the application's package name against four known names in turn and stores the
	 * matching theme under appId, with irule for any other package. Any existing appId entry is
	 * overwritten.
	 */
	private Map<String, Object> addAppId(Map<String, Object> config) {

		if (GlobalApplication.getApplication().getPackageName()
				.equals(PackageNames.ProMotion)) {
			config.put(AUTOMATION_MODULE_APP_ID,
					ModuleElementConverter.AUTOMATION_MODULE_THEME_PROMOTION);
		} else if (GlobalApplication.getApplication().getPackageName()
				.equals(PackageNames.Housekeeping_Security)) {
			config.put(AUTOMATION_MODULE_APP_ID,
					ModuleElementConverter.AUTOMATION_MODULE_THEME_HANDS);
		} else if (GlobalApplication.getApplication().getPackageName()
				.equals(PackageNames.Kramer)) {
			config.put(AUTOMATION_MODULE_APP_ID,
					ModuleElementConverter.AUTOMATION_MODULE_THEME_KRAMER);
		} else if (GlobalApplication.getApplication().getPackageName()
				.equals(PackageNames.OnControls)) {
			config.put(AUTOMATION_MODULE_APP_ID,
					ModuleElementConverter.AUTOMATION_MODULE_THEME_ONCONTROLS);
		} else {
			config.put(AUTOMATION_MODULE_APP_ID,
					ModuleElementConverter.AUTOMATION_MODULE_THEME_IRULE);
		}
		return config;

	}

	//
	// SUBCLASSES
	//

	public static class IntegraModuleConverter extends ModuleElementConverter {
		/**
		 * Each subclass only binds a module class to the element name that write uses; that class
		 * must offer the public (Map, Command) constructor read looks up.
		 */
		IntegraModuleConverter() {
			super(IntegraModule.class, "IntegraModule");
		}
	}

	public static class AlarmKeypadModuleConverter extends
			ModuleElementConverter {
		AlarmKeypadModuleConverter() {
			super(AlarmKeypadModule.class, "AlarmKeypadModule");
		}
	}

	public static class HDimmerModuleConverter extends ModuleElementConverter {
		/**
		 * Here the element name differs from the class name: HDimmerModule is written as
		 * DimmerHorizontalModule, and VDimmerModule below as DimmerVerticalModule.
		 */
		HDimmerModuleConverter() {
			super(HDimmerModule.class, "DimmerHorizontalModule");
		}
	}

	public static class VDimmerModuleConverter extends ModuleElementConverter {
		VDimmerModuleConverter() {
			super(VDimmerModule.class, "DimmerVerticalModule");
		}
	}

	public static class KeypadButtonModuleConverter extends
			ModuleElementConverter {
		KeypadButtonModuleConverter() {
			super(KeypadButtonModule.class, "KeypadButtonModule");
		}
	}

	public static class PhantomButtonModuleConverter extends
			ModuleElementConverter {
		PhantomButtonModuleConverter() {
			super(PhantomButtonModule.class, "PhantomButtonModule");
		}
	}

	public static class LockModuleConverter extends ModuleElementConverter {
		LockModuleConverter() {
			super(LockModule.class, "LockModule");
		}
	}

	public static class SceneModuleConverter extends ModuleElementConverter {
		SceneModuleConverter() {
			super(SceneModule.class, "SceneModule");
		}
	}

	public static class ShadeModuleConverter extends ModuleElementConverter {
		ShadeModuleConverter() {
			super(ShadeModule.class, "ShadeModule");
		}
	}

	public static class HShadeModuleConverter extends ModuleElementConverter {
		HShadeModuleConverter() {
			super(HShadeModule.class, "HShadeModule");
		}
	}

	public static class SwitchModuleConverter extends ModuleElementConverter {
		SwitchModuleConverter() {
			super(SwitchModule.class, "SwitchModule");
		}
	}

	public static class ThermostatModuleConverter extends
			ModuleElementConverter {
		ThermostatModuleConverter() {
			super(ThermostatModule.class, "ThermostatModule");
		}
	}

	public static class BlindModuleConverter extends ModuleElementConverter {
		BlindModuleConverter() {
			super(BlindModule.class, "BlindModule");
		}
	}

	public static class HBlindModuleConverter extends ModuleElementConverter {
		HBlindModuleConverter() {
			super(HBlindModule.class, "HBlindModule");
		}
	}

	public static class DrapeModuleConverter extends ModuleElementConverter {
		DrapeModuleConverter() {
			super(DrapeModule.class, "DrapeModule");
		}
	}

	public static class HDrapeModuleConverter extends ModuleElementConverter {
		HDrapeModuleConverter() {
			super(HDrapeModule.class, "HDrapeModule");
		}
	}

	public static class WeatherModuleConverter extends ModuleElementConverter {
		WeatherModuleConverter() {
			super(WeatherModule.class, "WeatherModule");
		}
	}

	public static class Camera640ModuleConverter extends
			ModuleElementConverter {
		Camera640ModuleConverter() {
			super(Camera640Module.class, "Camera640Module");
		}
	}

	public static class Camera320ModuleConverter extends
			ModuleElementConverter {
		Camera320ModuleConverter() {
			super(Camera320Module.class, "Camera320Module");
		}
	}

	public static class CameraModuleConverter extends ModuleElementConverter {
		CameraModuleConverter() {
			super(CameraModule.class, "CameraModule");
		}
	}

	public static class ClockModuleConverter extends ModuleElementConverter {
		ClockModuleConverter() {
			super(ClockModule.class, "ClockModule");
		}
	}

	public static class ColorPickerModuleConverter extends
			ModuleElementConverter {
		ColorPickerModuleConverter() {
			super(ColorPickerModule.class, "ColorPickerModule");
		}
	}

	public static class HTDModuleConverter extends ModuleElementConverter {
		HTDModuleConverter() {
			super(HTDModule.class, "HTDModule");
		}
	}

	public static class VIACollageModuleConverter extends
			ModuleElementConverter {
		VIACollageModuleConverter() {
			super(VIACollageModule.class, "VIACollageModule");
		}
	}
}
