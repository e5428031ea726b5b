/*
 * Base class for processors that build and update page element views. Each processor is tied to
 * one element class, which canBuild tests. Subclasses supply getViewContainer to create the view
 * and onSetVariable to refresh it when a variable changes.
 */
package com.lanrozo.view.elements;

import android.content.Context;

import com.lanrozo.data.panel.PageElement;
import com.lanrozo.view.containers.PageElementViewContainer;

public abstract class ElementProcessor {
	protected Class<?> canBuildClass = null;
	
	ElementProcessor(Class<?> clazz) {
		this.canBuildClass = clazz;
	}
	
	/**
	 * isInstance also accepts subclasses of the stored class and returns false for null.
	 */
	public final boolean canBuild(PageElement element) {
		return this.canBuildClass.isInstance(element) ? true: false;
	}

    public abstract PageElementViewContainer getViewContainer(Object element,Context appContext,float cellWidth,float cellHeight,boolean hasActionbar);

    public abstract void onSetVariable(PageElementViewContainer viewContainer, String variableName,Context appContext,float cellWidth,float cellHeight,boolean hasActionbar);

}
