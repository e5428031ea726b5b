/*
 * Models a tappable label that combines the text styling inherited from LabelElement with a
 * sequence of executable commands read from a template. The command list and the push-release,
 * repeatable, toggle and repeat-delay flags live in one ExecutableCommands object, and every
 * command-related getter and setter here forwards to it. The label keeps only its two tap-state
 * flags, first-tap-completed and repeating, and only their setters change them. setVariable
 * updates the label's own flags first, then the commands, then the inherited styling.
 */
package com.lanrozo.data.panel;

import com.lanrozo.data.devices.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

/**
 * Maps to the Label XML element. The displayed text is the inherited name field, which both
 * getName and getLabelText return.
 */
@Element(name = Label.LABEL)
public class Label extends LabelElement implements HasExecutableCommands, InteractsWithDevice, PushRelease, Repeat, Toggle {

    public static final String LABEL = "Label";

    /**
     * The four attribute names below also serve as the variable keys matched in setVariable, so
     * renaming one changes both the XML attribute and which variable updates that flag.
     */
    public final static String LABEL_PUSH_RELEASE = "pushRelease";

    public final static String LABEL_REPEATABLE = "repeatable";

    public final static String LABEL_REPEAT_DELAY = "repeatDelay";

    public final static String LABEL_TOGGLE = "toggle";

    /**
     * Holds the command list and the four behaviour flags. Only the constructors assign it and
     * nothing reassigns it, so the delegating methods can call it without a null check.
     */
    @SuppressWarnings("CanBeFinal")
    private ExecutableCommands execCommands;

    /**
     * Has no XML annotation and starts false. Only setFirstTapCompleted changes it.
     */
    private boolean firstTapCompleted = false;

    /**
     * Has no XML annotation, like firstTapCompleted, and starts false. Only setRepeating changes
     * it.
     */
    private boolean repeating = false;

    /**
     * Constructor for Simple Framework. Creates a blank label.
     */
    public Label() {
        super();

        // Gives a label built in code an ExecutableCommands object, so the delegating methods
        // always have something to call.
        execCommands = new ExecutableCommands();
    }

    /**
     * Constructor used by Simple Framework with parameters used to create a label from the
     * Label tag section of a template.
     * @param repeatDelay The optional delay for a repeatable label.
     * @param repeatable A flag indicating if the command sequence can be repeated when held.
     * @param toggle A flag indicating if the commands should be toggled.
     * @param pushRelease A flag indicating if the label has push and release sequences
     *                    in the executableCommands list.
     * @param executableCommands A list of commands to be run when a tap is requested.
     */
    public Label(@Attribute(name = LABEL_REPEAT_DELAY, required = false) double repeatDelay,
                 @Attribute(name = LABEL_REPEATABLE, required = false) boolean repeatable,
                 @Attribute(name = LABEL_TOGGLE, required = false) boolean toggle,
                 @Attribute(name = LABEL_PUSH_RELEASE, required = false) boolean pushRelease,
                 @ElementListUnion({
                         // This union gathers all of these child element types into the single
                         // List<Executable> parameter.
                         @ElementList(entry = "Command", inline = true, required = false, type = Command.class),
                         @ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
                         @ElementList(entry = "Message", inline = true, required = false, type = Message.class),
                         @ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
                         @ElementList(entry = "Conditional", inline = true, required = false, type = Conditional.class),
                         @ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class),
                         @ElementList(entry = "InputVariable", inline = true, required = false, type = InputVariable.class),
                         @ElementList(entry = LinkAction.LINK_ACTION, inline = true, required = false, type = LinkAction.class),
                         @ElementList(entry = LaunchAction.LAUNCH_ACTION, inline = true, required = false, type = LaunchAction.class),
                         @ElementList(entry = "NavigationAction", inline = true, required = false, type = NavigationAction.class),
                         @ElementList(entry = "MacroAction", inline = true, required = false, type = MacroAction.class),
                         @ElementList(entry = "MediaControl", inline = true, required = false, type = MediaControl.class),
                 }) List<Executable> executableCommands) {
        super();

        // Each setter returns the ExecutableCommands, so the chain hands every parsed attribute to
        // the delegate. The label itself keeps no copy of these values.
        execCommands = new ExecutableCommands().setExecutableCommands(executableCommands)
                .setPushRelease(pushRelease)
                .setRepeatable(repeatable)
                .setToggle(toggle)
                .setRepeatDelay(repeatDelay);

    }

    /**
     * Repeats the constructor's union. This lets Simple Framework match the constructor parameter
     * to this property and write the commands back under the same entry names.
     */
    @ElementListUnion({@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
            @ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
            @ElementList(entry = "Message", inline = true, required = false, type = Message.class),
            @ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
            @ElementList(entry = "Conditional", inline = true, required = false, type = Conditional.class),
            @ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class),
            @ElementList(entry = "InputVariable", inline = true, required = false, type = InputVariable.class),
            @ElementList(entry = LinkAction.LINK_ACTION, inline = true, required = false, type = LinkAction.class),
            @ElementList(entry = LaunchAction.LAUNCH_ACTION, inline = true, required = false, type = LaunchAction.class),
            @ElementList(entry = "NavigationAction", inline = true, required = false, type = NavigationAction.class),
            @ElementList(entry = "MacroAction", inline = true, required = false, type = MacroAction.class),
            @ElementList(entry = "MediaControl", inline = true, required = false, type = MediaControl.class)})
    @Override
    public List<Executable> getExecutableCommands() {
        return execCommands.getExecutableCommands();
    }

    /**
     * The attribute annotations on these getters pair with the constructor parameters of the same
     * names. The values they report come from the delegate, not from label fields.
     */
    @Attribute(name = LABEL_PUSH_RELEASE, required = false)
    @Override
    public boolean isPushRelease() {
        return execCommands.isPushRelease();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Attribute(name = LABEL_REPEAT_DELAY, required = false)
    @Override
    public double getRepeatDelay() {
        return execCommands.getRepeatDelay();
    }

    @Attribute(name = LABEL_REPEATABLE, required = false)
    @Override
    public boolean isRepeatable() {
        return execCommands.isRepeatable();
    }

    @Attribute(name = LABEL_TOGGLE, required = false)
    @Override
    public boolean isToggle() {
        return execCommands.isToggle();
    }

    /**
     * ExecutableCommands answers these command lookups and the length calculation from its own
     * list and flags.
     */
    @Override
    public Executable getNextCommand() {
        return execCommands.getNextCommand();
    }

    @Override
    public Executable getPushCommand() {
        return execCommands.getPushCommand();
    }

    @Override
    public Executable getReleaseCommand() {
        return execCommands.getReleaseCommand();
    }

    @Override
    public double getCommandLength() {
        return execCommands.getCommandLength();
    }

    @Override
    public Collection<? extends Device> getDevices() {
        return execCommands.getDevices();
    }

    @Override
    public boolean containsCommands() {
        return execCommands.containsCommands();
    }

    /**
     * Returns the same value as getName, so LabelElement.hasLabel is false when the name is null
     * or empty.
     */
    @Override
    public String getLabelText() {
        return name;
    }

    /**
     * Sets the repeat delay.
     * @param repeatDelay The delay before the command repeats.
     */
    public void setRepeatDelay(double repeatDelay) {
        execCommands.setRepeatDelay(repeatDelay);
    }

    /**
     * Sets the repeatable flag.
     * @param repeatable A flag that indicates if the commands can be executed repeatedly when the label is held.
     */
    public void setRepeatable(boolean repeatable) {
        execCommands.setRepeatable(repeatable);
    }

    /**
     * Sets the toggle flag.
     * @param toggle A flag that indicates if the commands should be toggled.
     */
    public void setToggle(boolean toggle) {
        execCommands.setToggle(toggle);
    }

    /**
     * Sets the push release flag.
     * @param pushRelease Indicates if a command sequence with push and release commands is present.
     */
    public void setPushRelease(boolean pushRelease) {
        execCommands.setPushRelease(pushRelease);
    }

    /**
     * Works in three passes and returns every key it changed. First, each variable whose value
     * equals oldValue, ignoring case, and whose name is one of the four behaviour keys sets the
     * matching flag. Then the executable commands are substituted, and finally LabelElement
     * handles the styling keys.
     */
    @Override
    public List<String> setVariable(String oldValue, String newValue) {
        List<String> changed = new ArrayList<>();
        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String key = variable.getName();

            if (variable.getValue().equalsIgnoreCase(oldValue)) {
                if (key.equals(Label.LABEL_REPEAT_DELAY)) {
                    // Double.parseDouble throws NumberFormatException for text such as "abc".
                    // Nothing here catches it, so the exception leaves setVariable before the
                    // command and styling passes run.
                    setRepeatDelay(Double.parseDouble(newValue));
                    changed.add(key);
                } else if (key.equals(Label.LABEL_REPEATABLE)) {
                    // Boolean.parseBoolean returns true only for "true" in any letter case. "yes",
                    // "1" or null all set the flag to false.
                    setRepeatable(Boolean.parseBoolean(newValue));
                    changed.add(key);
                } else if (key.equals(Label.LABEL_TOGGLE)) {
                    setToggle(Boolean.parseBoolean(newValue));
                    changed.add(key);
                } else if (key.equals(Label.LABEL_PUSH_RELEASE)) {
                    setPushRelease(Boolean.parseBoolean(newValue));
                    changed.add(key);
                }
            }
        }

        // The command keys are appended after the label's own keys, so the same key can appear
        // more than once in the result.
        changed.addAll(setVariablesForExecutableCommands(getExecutableCommands(), oldValue, newValue));

        // LabelElement then applies the font, size, alignment and colour variables and chains
        // further up the hierarchy.
        changed.addAll(super.setVariable(oldValue, newValue));

        return changed;
    }

    /**
     * Both tap-state flags are plain fields, read and written only through these interface
     * methods.
     */
    @Override
    public boolean isFirstTapCompleted() {
        return firstTapCompleted;
    }

    @Override
    public void setFirstTapCompleted(boolean isFirstTapCompleted) {
        firstTapCompleted = isFirstTapCompleted;
    }

    @Override
    public boolean isRepeating() {
        return repeating;
    }

    @Override
    public void setRepeating(boolean isRepeating) {
        repeating = isRepeating;
    }
}
