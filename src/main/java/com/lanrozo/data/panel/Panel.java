package com.lanrozo.data.panel;

import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.utils.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Represents a single instance of a Panel. The panel is a container holding the
 * portrait and landscape page content sets, any gestures and entrances bound to the
 * panel, the lock code and the hidden, home and swipe disablement flags.
 ***************************************************************************************************
 */
@Root(name = "Panel")
public class Panel extends BaseElement implements DataObjectModel {
	/**
	 * These names are used both as the XML attribute and element names and as the variable names
	 * that setVariable matches, so renaming one changes the file format and the variable binding
	 * together.
	 */
	public static final String PANEL_HIDDEN = "hidden";
	public static final String PANEL_HOME = "home";
	public static final String PANEL_LOCK_CODE = "LockCode";
	public static final String PANEL_PORTRAIT_PAGES = "PortraitPages";
	public static final String PANEL_LANDSCAPE_PAGES = "LandscapePages";
	public static final String PANEL_GESTURES = "Gestures";
	public static final String PANEL_ENTRANCES = "Entrances";
	public static final String PANEL_SWIPE_DISABLED = "swipeDisabled";
	/**
	 * Container for the portrait page elements.
	 */
	@Element(name = PANEL_PORTRAIT_PAGES,required = true)
	protected PortraitPages portraitPages;
	/**
	 * Container for the landscape page elements.
	 */
	@Element(name = PANEL_LANDSCAPE_PAGES,required = true)
	protected LandscapePages landscapePages;
	/**
	 * Container for the panel's bound gestures.
	 */
	@Element(name = PANEL_GESTURES,required = true)
	protected Gestures gestures;
	/**
	 * Container for the panel's entrance commands.
	 */
	@Element(name = PANEL_ENTRANCES,required = true)
	protected Entrances entrances;
	/**
	 * Value indicating if the panel is or isn't currently hidden.
	 */
	@Attribute(name = PANEL_HIDDEN, required = false)
	protected boolean hidden;
	/**
	 * Optional attribute; a panel file without it loads with swipe enabled (false).
	 */
	@Attribute(name = PANEL_SWIPE_DISABLED, required = false)
	protected boolean swipeDisabled;
	/**
	 * Value indicating if the panel is or isn't the home panel.
	 */
	@Attribute(name = PANEL_HOME, required = false)
	protected boolean home;

	/**
	 * The PIN/lock code of the panel
	 */
	@Element(name = PANEL_LOCK_CODE, required = false)
	protected String lockCode;

	/**
	 * Gets the PIN/lock code of the panel
	 * @return The PIN/lock code as a string
	 */
	public String getLockCode() {
		return lockCode;
	}

	/**
	 * Gets the portrait pages.
	 *
	 * @return Value of the portrait pages.
	 */
	public PortraitPages getPortraitPages() {
		return portraitPages;
	}

	/**
	 * Sets the portrait pages.
	 *
	 * @param portraitPages Portraite pages to set.
	 */
	public void setPortraitPages(final PortraitPages portraitPages) {
		this.portraitPages = portraitPages;
	}

	/**
	 * Gets the landscape pages.
	 *
	 * @return Value of the landscape pages.
	 */
	public LandscapePages getLandscapePages() {
		return landscapePages;
	}

	/**
	 * Sets the landscape pages.
	 *
	 * @param landscapePages Landscape page to set.
	 */
	public void setLandscapePages(final LandscapePages landscapePages) {
		this.landscapePages = landscapePages;
	}

	/**
	 * Gets the gestures.
	 *
	 * @return Value of the gestures.
	 */
	public Gestures getGestures() {
		return gestures;
	}

	/**
	 * Sets the gestures.
	 *
	 * @param gestures Gestures to set.
	 */
	public void setGestures(final Gestures gestures) {
		this.gestures = gestures;
	}

	/**
	 * Gets the entrances.
	 *
	 * @return entrances to get.
	 */
	public Entrances getEntrances() {
		return entrances;
	}

	/**
	 * Sets the entrances.
	 *
	 * @param entrances Entrances to set.
	 */
	public void setEntrances(final Entrances entrances) {
		this.entrances = entrances;
	}

	/**
	 * Gets the hidden.
	 *
	 * @return Panel's Hidden property. True or False.
	 */
	public boolean getHidden() {
		return hidden;
	}
	
	/**
	 * Gets the swipe flag.
	 *
	 * @return Panel's swipe gesture enablement state.
	 */	
	public boolean getSwipeDisabled() {
		return swipeDisabled;
	}
	/**
	 * Sets the swipe flag.
	 *
	 * @param swipeDisabled Value to be set for the swipe flag.
	 */
	public void setSwipeDisabled(final boolean swipeDisabled) {
		this.swipeDisabled = swipeDisabled;
	}	

	/**
	 * Sets the hidden.
	 *
	 * @param hidden Value to assign to hidden property, True or False.
	 */
	public void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Returns the stored home flag. isHome below always returns false whatever this flag holds.
	 */
	public boolean getHome() {
		return home;
	}

	public void setHome(boolean home) {
		this.home = home;
	}

	/**
	 *
	 * @param lockCode The PIN/lock code to assign
	 */
	public void setLockCode(String lockCode) {
		this.lockCode = lockCode;
	}

	/**
	 * The category id is the panel id rendered as text.
	 */
	@Override
	public String getCategoryId() {
		return String.valueOf(getId());
	}

	@Override
	public String getCategoryName() {
		return null;
	}

	/**
	 * Always false, independent of the hidden field; use getHidden for the stored flag.
	 */
	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isHome() {
		return false;
	}


	/**
	 * Portrait matches come first, then landscape matches are appended. addAll writes into the
	 * collection returned for the portrait pages, so that call must return a modifiable
	 * collection.
	 */
	public Collection<PageElement> getPageElements(Class<? extends PageElement> pageElementType) {
		Collection<PageElement> ret = getPortraitPages().getPageElements(pageElementType);
		ret.addAll(getLandscapePages().getPageElements(pageElementType));
		return ret;
	}

	/**
	 * A binding matches when its value equals var, ignoring case; its name picks the flag.
	 * Boolean.parseBoolean gives true only for "true" in any case, so "1" or "yes" sets the flag
	 * to false.
	 */
	@Override
	public List<String> setVariable(String var, String value) {
		List<String> alterations = new ArrayList<>();
		for(Variable variable : getVariables()) {
			String variableName = variable.getName();
			if (variable.getValue().equalsIgnoreCase(var)) {
				if(variableName.equals(PANEL_HIDDEN)) {
					setHidden(Boolean.parseBoolean(value));
					alterations.add(variableName);
				} else if(variableName.equals(PANEL_HOME)) {
					setHome(Boolean.parseBoolean(value));
					alterations.add(variableName);
				} else if(variableName.equals(PANEL_SWIPE_DISABLED)) {
					setSwipeDisabled(Boolean.parseBoolean(value));
					alterations.add(variableName);
				}
			}
		}

		// Alterations are gathered in order: panel flags, then auto-enters, gestures, and finally
		// the base element.
		for(AutoEnter autoEnter : getEntrances().getAutoEnter()) {
			alterations.addAll(autoEnter.setVariable(var, value));
		}
		
		for(Gesture gesture : getGestures().getGesture()) {
			alterations.addAll(gesture.setVariable(var, value));
		}
		alterations.addAll(super.setVariable(var, value));
		return alterations;
	}

	/**
	 * Gets a Page defined for the portrait view mode.
	 *
	 * @param pageNumber page element of the portrait view.
	 * @return Value of the portrait page.
	 */
	public Page getPortraitPage(final int pageNumber) {
		// pageNumber is zero-based; a negative or too-large number returns null rather than
		// throwing.
		Page ret = null;
		int i = 0;
		for (Page page: getPortraitPages().getPage()) {
			if (pageNumber == i) {
				ret = page;
				break;
			}
			i++;
		}
		return ret;
	}

	/**
	 * Gets a Page defined for the landscape view mode.
	 *
	 * @param pageNumber page element of the landscape view.
	 * @return Value of the landscape page.
	 */
	public Page getLandscapePage(final int pageNumber) {
		// Same zero-based lookup as getPortraitPage, returning null when out of range.
		Page ret = null;
		int i = 0;
		for (Page page: getLandscapePages().getPage()) {
			if (pageNumber == i) {
				ret = page;
				break;
			}
			i++;
		}
		return ret;
	}

	/**
	 * @see com.lanrozo.utils.Visitable#accept(com.lanrozo.utils.Visitor)
	 */
	@Override
	public void accept(final Visitor<Object> visitor) {
		// Children are visited before the panel itself: portrait pages, landscape pages, gestures,
		// then entrances. Panels does the opposite and visits itself first.
		for (Page p : getPortraitPages().getPage()) {
			p.accept(visitor);
		}
		for (Page p : getLandscapePages().getPage()) {
			p.accept(visitor);
		}
		for (Gesture g : getGestures().getGesture()) {
			g.accept(visitor);
		}
		for (AutoEnter a : getEntrances().getAutoEnter()) {
			a.accept(visitor);
		}
		visitor.visit(this);				
	}	
}
