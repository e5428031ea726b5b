/*
 * Represents one page of a panel as read from XML: layout attributes, optional background images,
 * and an ordered, mixed list of page elements whose XML tag decides each concrete class.
 * getPageElements and Pages.getPageElements read that list, accept walks it for visitors, and
 * setVariable lets bound variables rewrite the page's own attributes before the base element
 * handles the rest. The owning panel is held in a field set through setParentPanel rather than
 * read from XML.
 */
package com.lanrozo.data.panel;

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
import com.lanrozo.data.panel.modules.PhantomButtonModule;
import com.lanrozo.data.panel.modules.SceneModule;
import com.lanrozo.data.panel.modules.ShadeModule;
import com.lanrozo.data.panel.modules.SwitchModule;
import com.lanrozo.data.panel.modules.ThermostatModule;
import com.lanrozo.data.panel.modules.VDimmerModule;
import com.lanrozo.data.panel.modules.VIACollageModule;
import com.lanrozo.data.panel.modules.WeatherModule;
import com.lanrozo.utils.Visitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@Element(name = "Page")
public class Page extends BaseElement {

    /**
     * These attribute and element names are used both by the XML mapping below and by setVariable
     * to recognise which binding targets which field.
     */
    public static final String PAGE_ENABLE_MOTIONS = "enable_motions";
    public static final String PAGE_PAGE_IMAGES = "PageImages";
    public static final String PAGE_ENTRANCE = "entrance";
    public static final String PAGE_ENABLE_GESTURES = "enable_gestures";
    public static final String PAGE_IS_HOME = "is_home";
    public static final String PAGE_NUMBER_OF_COLUMNS = "number_of_columns";
    public static final String PAGE_NUMBER_OF_ROWS = "number_of_rows";

    /**
     * Gestures, motions, entrance, columns and rows are required attributes, so a Page missing any
     * of them fails to load; is_home is optional and defaults to false.
     */
    @Attribute(name = PAGE_ENABLE_GESTURES, required = true)
    protected boolean enableGestures;
    @Attribute(name = PAGE_ENABLE_MOTIONS, required = true)
    protected boolean enableMotions;
    @Attribute(name = PAGE_ENTRANCE, required = true)
    protected String entrance;
    @Attribute(name = PAGE_IS_HOME, required = false)
    protected boolean isHome;
    @Attribute(name = PAGE_NUMBER_OF_COLUMNS, required = true)
    protected int numberOfColumns;
    @Attribute(name = PAGE_NUMBER_OF_ROWS, required = true)
    protected int numberOfRows;
    /**
     * Optional; stays null when the PageImages element is absent, and getPageImages returns that
     * null as is.
     */
    @Element(name = PAGE_PAGE_IMAGES, required = false)
    protected PageImages pageImages;
    /**
     * Each entry maps an XML tag to the PageElement subclass built for it, and inline means the
     * elements sit directly inside Page with no wrapper tag. Because the union fills one list,
     * document order is kept across types: a Page holding a Label, then a SwitchModule, then a
     * Label gives three elements in that order. A new element type needs its own entry here to be
     * read.
     */
    @ElementListUnion({
            @ElementList(entry = "Button", type = Button.class, inline = true, required = false),
            @ElementList(entry = "Label", type = Label.class, inline = true, required = false),
            @ElementList(entry = "Link", type = Link.class, inline = true, required = false),
            @ElementList(entry = "Drawer", type = Drawer.class, inline = true, required = false),
            @ElementList(entry = "URL", type = UrlElement.class, inline = true, required = false),
            @ElementList(entry = "HorizontalSlider", type = HorizontalSlider.class, inline = true, required = false),
            @ElementList(entry = "VerticalSlider", type = VerticalSlider.class, inline = true, required = false),
            @ElementList(entry = "VolumeFeedback", type = VolumeFeedback.class, inline = true, required = false),
            @ElementList(entry = "TextFeedback", type = TextFeedback.class, inline = true, required = false),
            @ElementList(entry = "NavigationElement", type = NavigationElement.class, inline = true, required = false),
            @ElementList(entry = "LaunchElement", type = LaunchElement.class, inline = true, required = false),
            @ElementList(entry = "DimmerHorizontalModule", type = HDimmerModule.class, inline = true, required = false),
            @ElementList(entry = "DimmerVerticalModule", type = VDimmerModule.class, inline = true, required = false),
            @ElementList(entry = "SwitchModule", type = SwitchModule.class, inline = true, required = false),
            @ElementList(entry = "SceneModule", type = SceneModule.class, inline = true, required = false),
            @ElementList(entry = "LockModule", type = LockModule.class, inline = true, required = false),
            @ElementList(entry = "ThermostatModule", type = ThermostatModule.class, inline = true, required = false),
            @ElementList(entry = "KeypadButtonModule", type = KeypadButtonModule.class, inline = true, required = false),
            @ElementList(entry = "AlarmKeypadModule", type = AlarmKeypadModule.class, inline = true, required = false),
            @ElementList(entry = "ShadeModule", type = ShadeModule.class, inline = true, required = false),
            @ElementList(entry = "HShadeModule", type = HShadeModule.class, inline = true, required = false),
            @ElementList(entry = "BlindModule", type = BlindModule.class, inline = true, required = false),
            @ElementList(entry = "HBlindModule", type = HBlindModule.class, inline = true, required = false),
            @ElementList(entry = "DrapeModule", type = DrapeModule.class, inline = true, required = false),
            @ElementList(entry = "HDrapeModule", type = HDrapeModule.class, inline = true, required = false),
            @ElementList(entry = "WeatherModule", type = WeatherModule.class, inline = true, required = false),
            @ElementList(entry = "ClockModule", type = ClockModule.class, inline = true, required = false),
            @ElementList(entry = "VideoPlayerModule", type = VideoPlayerModule.class, inline = true, required = false),
            @ElementList(entry = "Camera640Module", type = Camera640Module.class, inline = true, required = false),
            @ElementList(entry = "Camera320Module", type = Camera320Module.class, inline = true, required = false),
            @ElementList(entry = "CameraModule", type = CameraModule.class, inline = true, required = false),
            @ElementList(entry = "ColorPickerModule", type = ColorPickerModule.class, inline = true, required = false),
            @ElementList(entry = "PhantomButtonModule", type = PhantomButtonModule.class, inline = true, required = false),
            @ElementList(entry = "HTDModule", type = HTDModule.class, inline = true, required = false),
            @ElementList(entry = "VIACollageModule", type = VIACollageModule.class, inline = true, required = false),
            @ElementList(entry = "IntegraModule", type = IntegraModule.class, inline = true, required = false) })
    protected List<PageElement> pageElements;

    /**
     * Carries no XML annotation, so deserialization does not fill it; it stays null until
     * setParentPanel is called.
     */
    private Panel parent;
    public boolean pageHasConductor = false;

    /**
     * Gets the elements placed on this page, or an empty list if there are none.
     */
    public List<PageElement> getPageElements() {
        // The empty list returned for a null field is immutable, so callers must not add to it; a
        // non-null result is the live field itself.
        return pageElements == null ? Collections.<PageElement>emptyList() : pageElements;
    }

    public PageImages getPageImages() {
        return pageImages;
    }

    public void setPageImages(PageImages pageImage) {
        this.pageImages = pageImage;
    }

    /**
     * Gets the value of the enableGestures property.
     */
    public boolean getEnableGestures() {
        return enableGestures;
    }

    /**
     * Sets the value of the enableGestures property.
     */
    public void setEnableGestures(boolean value) {
        this.enableGestures = value;
    }

    /**
     * Gets the value of the enableMotions property.
     */
    public boolean getEnableMotions() {
        return enableMotions;
    }

    /**
     * Sets the value of the enableMotions property.
     */
    public void setEnableMotions(boolean value) {
        this.enableMotions = value;
    }

    /**
     * Gets the value of the entrance property.
     */
    public String getEntrance() {
        return entrance;
    }

    /**
     * Sets the value of the entrance property.
     */
    public void setEntrance(String value) {
        this.entrance = value;
    }

    /**
     * Gets the value of the isHome property.
     */
    public boolean getIsHome() {
        return isHome;
    }

    /**
     * Sets the value of the isHome property.
     */
    public void setIsHome(boolean value) {
        this.isHome = value;
    }

    /**
     * Gets the value of the numberOfColumns property.
     */
    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    /**
     * Sets the value of the numberOfColumns property.
     */
    public void setNumberOfColumns(int value) {
        this.numberOfColumns = value;
    }

    /**
     * Gets the value of the numberOfRows property.
     */
    public int getNumberOfRows() {
        return numberOfRows;
    }

    /**
     * Sets the value of the numberOfRows property.
     */
    public void setNumberOfRows(int value) {
        this.numberOfRows = value;
    }

    /**
     * Returns null until setParentPanel has been called for this page.
     */
    public Panel getParentPanel() {
        return this.parent;
    }

    public void setParentPanel(Panel panel) {
        this.parent = panel;
    }

    @Override
    public List<String> setVariable(String variableToUpdate, String value) {
        // Collects the XML names of the attributes actually changed; callers receive them as the
        // return value.
        List<String> variableNames = new ArrayList<String>();
        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String name = variable.getName();

            // Each binding whose variable name equals variableToUpdate, ignoring case, is applied,
            // so one variable bound to both number_of_columns and number_of_rows updates both.
            if (variable.getValue().equalsIgnoreCase(variableToUpdate)) {

                if (name.equals(PAGE_ENABLE_GESTURES)) {
                    // Boolean.parseBoolean accepts only "true" in any case; any other text,
                    // including "1", sets the flag to false.
                    setEnableGestures(Boolean.parseBoolean(value));
                    variableNames.add(name);
                } else if (name.equals(PAGE_ENABLE_MOTIONS)) {
                    setEnableMotions(Boolean.parseBoolean(value));
                    variableNames.add(name);
                } else if (name.equals(PAGE_ENTRANCE)) {
                    // The entrance text is stored as given, with no check of its content.
                    setEntrance(value);
                    variableNames.add(name);
                } else if (name.equals(PAGE_IS_HOME)) {
                    // Setting is_home through a variable does not clear the flag on other pages,
                    // so more than one page can be marked home; Pages.getHomePageIndex picks the
                    // first.
                    setIsHome(Boolean.parseBoolean(value));
                    variableNames.add(name);
                } else if (name.equals(PAGE_NUMBER_OF_COLUMNS)) {
                    // Integer.parseInt needs a plain whole number: "4" sets 4 columns, while "4.0"
                    // or "" throws NumberFormatException, which is not caught here and leaves
                    // setVariable before the base element is updated.
                    setNumberOfColumns(Integer.parseInt(value));
                    variableNames.add(name);
                } else if (name.equals(PAGE_NUMBER_OF_ROWS)) {
                    setNumberOfRows(Integer.parseInt(value));
                    variableNames.add(name);
                }
            }
        }

        // Page-level names come first in the result, followed by whatever the base element
        // reports.
        variableNames.addAll(super.setVariable(variableToUpdate, value));
        return variableNames;
    }

    /**
     * Visiting order is every child element in list order, then the page itself.
     */
    @Override
    public void accept(Visitor<Object> visitor) {
        // A page with no elements still visits itself, because the null check only skips the loop.
        if (pageElements != null) {
            for (PageElement element : pageElements) {
                element.accept(visitor);
            }
        }

        visitor.visit(this);
    }
}
