/*
 * Models a page element that navigates to a panel page and can also run executable commands. The
 * target comes from the panel name, page type and page number attributes, plus a page name whose
 * number is supplied later through setResolvedPageNumber; getPageNumber chooses between the stored
 * and the resolved number. An ExecutableCommands delegate holds the command list and answers the
 * command-length, device and contains-commands queries. shouldDisable checks both the target and
 * the commands, and setVariable substitutes link properties, then command variables, then
 * inherited image properties.
 */
package com.lanrozo.data.panel;

import com.lanrozo.data.devices.Device;
import com.lanrozo.utils.LinkUtility;

import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

/**
 * Maps to the Link XML element. All three target attributes are required=true, so Simple Framework
 * fails to read a Link that lacks any of them.
 */
@Element(name = Link.LINK)
public class Link extends ImageElement implements CanBeDisabled, HasExecutableCommands, InteractsWithDevice, LinkBase {

    public static final String LINK = "Link";

    /**
     * The page name
     */
    private String pageName;

    /**
     * The page number to link to
     */
    @Attribute(name = LINK_PAGE_NUMBER, required = true)
    protected int pageNumber;

    /**
     * The type of page to link to
     */
    @Attribute(name = LINK_PAGE_TYPE, required = true)
    protected String pageType;

    /**
     * The panel name for this link
     */
    @Attribute(name = LINK_PANEL_NAME, required = true)
    protected String panelName;

    /**
     * Resolved page number that corresponds to a pageName value in the LinkBase interface.
     * Not serialized.
     */
    private int resolvedPageNumber = -1;

    /**
     * Set once through the constructor chain and never reassigned. It holds the commands read from
     * the document.
     */
    @SuppressWarnings("CanBeFinal")
    private ExecutableCommands execCommands;

    /**
     * Constructor for Simple Framework. Creates a blank Link object.
     */
    public Link() {
        // Passes a null list, so blank and parsed links share one path for creating the delegate.
        this(null);
    }

    /**
     * Constructor for Simple Framework. Creates a link object using the provided list of
     * Executable commands.
     *
     * @param commands A list of Executable objects
     */
    public Link(@ElementListUnion({
            // Collects each listed child element type into the one command list that is handed to
            // ExecutableCommands.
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
    }) List<Executable> commands) {
        super();
        // Only the command list goes to the delegate. Unlike Label, no push-release, repeat or
        // toggle flags are set here.
        execCommands = new ExecutableCommands().setExecutableCommands(commands);
    }

    /**
     * Repeats the constructor's union so Simple Framework can match the constructor parameter to
     * this property and write the commands back under the same entry names.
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
            @ElementList(entry = "MediaControl", inline = true, required = false, type = MediaControl.class),
    })
    @Override
    public List<Executable> getExecutableCommands() {
        return execCommands.getExecutableCommands();
    }

    @Override
    public int getPageNumber() {
        // The resolved number applies only while the stored pageNumber is -1. With pageNumber -1
        // and resolvedPageNumber 3 it returns 3, and with pageNumber 2 and resolvedPageNumber 3 it
        // returns 2. LinkAction instead lets any non-negative resolved number win.
        return (resolvedPageNumber >= 0 && pageNumber == -1) ? resolvedPageNumber : pageNumber;
    }

    @Override
    public void setPageNumber(int pageNumber) {
        // Unlike LinkAction.setPageNumber, this leaves resolvedPageNumber in place, and it takes
        // effect again if the page number is set back to -1.
        this.pageNumber = pageNumber;
    }

    @Override
    public String getPageType() {
        return pageType;
    }

    @Override
    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    @Override
    public String getPanelName() {
        return panelName;
    }

    @Override
    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    @Override
    public void setPageName(String pageName) {
        // pageName has no XML annotation here, and getPageNumber never reads it directly; only
        // setResolvedPageNumber affects the number used.
        this.pageName = pageName;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void setResolvedPageNumber(int resolvedPageNumber) {
        // Stores the number found for pageName. The field starts at -1, which getPageNumber treats
        // as unresolved.
        this.resolvedPageNumber = resolvedPageNumber;
    }

    @Override
    public double getCommandLength() {
        return execCommands.getCommandLength();
    }

    @Override
    public boolean containsCommands() {
        return execCommands.containsCommands();
    }

    @Override
    public Collection<? extends Device> getDevices() {
        return execCommands.getDevices();
    }

    @Override
    public boolean shouldDisable() {
        // The panel name is compared to "none" ignoring case. Because getPageNumber is used, a
        // resolved page number counts as a target.
        boolean noPanel = getPanelName().equalsIgnoreCase("none") && getPageNumber() == -1;
        boolean noCommands = execCommands.getExecutableCommands().size() == 0;

        // Example: panelName "None", pageNumber -1, no resolved page and an empty command list
        // disable the link. One command, or any effective page number other than -1, keeps it
        // enabled.
        return noPanel && noCommands;
    }

    @Override
    public List<String> setVariable(String oldValue, String newValue) {
        // LinkUtility applies the shared link keys. Its result is appended to below, so it must be
        // a modifiable list.
        List<String> changed = LinkUtility.setVariable(this,
                oldValue,
                newValue);

        // Command variables are applied after the link's own target keys.
        changed.addAll(setVariablesForExecutableCommands(getExecutableCommands(),
                oldValue,
                newValue));

        // ImageElement's substitution runs last, and its changed keys are appended to the result.
        changed.addAll(super.setVariable(oldValue, newValue));

        return changed;
    }
}
