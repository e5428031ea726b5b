/*
 * Turns a PageElement into a view container. It offers the element to a fixed, ordered list of
 * processors and uses the first one that accepts it and builds without throwing. The grid cell
 * size and action-bar flag are passed to every build. onSetVariable replaces them with the values
 * held by the container being updated, then forwards the variable change to every processor.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.util.Log;

import com.lanrozo.data.panel.PageElement;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.PageElementViewContainer;

public class ElementFactory {
	private Context appContext = null;
	private static final String LOG_TAG = "ELE_FACT";
	/**
	 * The array is static, so every factory shares these instances. When several processors accept
	 * an element, the earliest one in this order builds it.
	 */
	public static final ElementProcessor processors[] = {
			new VideoElementProcessor(),
			new CameraModuleElementProcessor(ModuleRepository.get()),
			new ImageElementProcessor(),
			new LabelElementProcessor(),
            new TextFeedbackElementProcessor(),
            new VolumeFeedbackElementProcessor(),
			new UrlElementProcessor(),
			new HTDModuleElementProcessor(),
			new ConductorModuleElementProcessor(ModuleRepository.get()),
			new ModuleElementProcessor(ModuleRepository.get()),
			new SliderElementProcessor()
        }; 
	/**
	 * These default to 1, so the no-argument constructor leaves module grid sizes unscaled;
	 * appContext stays null in that case.
	 */
	private float cellWidth=1;
	private float cellHeight=1;
	private boolean hasActionbar=false;
	
	public ElementFactory() {
	}
	public ElementFactory(Context applicationContext,float mcellWidth,float mcellHeight,boolean mhasActionbar) {
		this.appContext = applicationContext;
		cellWidth=mcellWidth;
		cellHeight=mcellHeight;
		hasActionbar=mhasActionbar;
	}
	
	public PageElementViewContainer getElementView(PageElement element) {
		PageElementViewContainer container = null;
		
		for (ElementProcessor processor:processors) {
			if (processor.canBuild(element)) {
				// A processor that throws is logged and the loop moves on to later processors that
				// also accept the element. If none succeeds, null is returned.
				try {
					container = processor.getViewContainer(element, appContext,cellWidth,cellHeight,hasActionbar);
					break;
				} catch (Exception e) {
					Log.w(LOG_TAG, "Error creating element", e);
				}
			}
		}
		return container;
	}
	 public void onSetVariable(PageElementViewContainer viewContainer, String variableName) {
	     // These overwrite the factory's own fields, so later getElementView calls also use this
	     // container's sizes.
	     cellWidth=viewContainer.getCellWidth();
	     cellHeight=viewContainer.getCellHeight();
	     hasActionbar=viewContainer.hasActionbar();
	        // Every processor receives every change and does its own type filtering. The HTD
	        // processor ignores all changes, and the image processor checks the container's
	        // element.
	        for (ElementProcessor processor:processors) {
	            processor.onSetVariable(viewContainer, variableName, appContext,cellWidth,cellHeight,hasActionbar);
	        }
	    }
}
