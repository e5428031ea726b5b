/*
 * Builds the view for an HTDModule element. It creates a NonLeakingWebView sized and placed on the
 * page grid, hands it to the module and wraps it in a ModuleViewContainerWithGateway. Size and
 * position are cell counts multiplied by the cell size, plus the action-bar margin when there is
 * one. Variable changes are ignored.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.modules.HTDModule;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.ModuleViewContainerWithGateway;
import com.lanrozo.view.containers.PageElementViewContainer;

public class HTDModuleElementProcessor extends ElementProcessor{

	public HTDModuleElementProcessor() {
		this(HTDModule.class);
	}
	/**
	 * Lets subclasses bind the same building logic to another element class.
	 */
	protected HTDModuleElementProcessor(Class<?> clazz) {
		super(clazz);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object moduleElement,Context appContext,float cellWidth,float cellHeight,boolean hasActionbar) {
		// The parameter is Object, so the type is checked again here; any other type raises
		// IllegalArgumentException.
		if (HTDModule.class.isInstance(moduleElement)) {
			
			final HTDModule module = (HTDModule) moduleElement;
			WebView webView = new NonLeakingWebView(appContext);
			// Float products are truncated to int. For example, cellWidth 80.5 and width 3 give
			// 241 pixels, and column 2 gives a left margin of 161.
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams((int)(cellWidth*module.getWidth()),(int)(cellHeight*module.getHeight()));
			webViewParams.leftMargin = (int) (cellWidth*module.getColumn());
			if(hasActionbar){
			// Utility.getTopMargin is added so the module sits below the action bar.
			webViewParams.topMargin = (int) (cellHeight*module.getRow())+Utility.getTopMargin();
			}
			else{
				webViewParams.topMargin = (int) (cellHeight*module.getRow());
			}
			webView.setLayoutParams(webViewParams);
			webView.setInitialScale(100);
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_UP plays the tap sound, so a press-and-drag sounds once, on
					// release.
					switch (event.getActionMasked()){
						case MotionEvent.ACTION_UP:
							StartApplicationLaunch.playSoundOnTap();
							break;
					}
					// This static flag is set on every touch action, not just on taps.
					SimpleGestureFilter.isModuleTouched = true;
					v.requestFocus();
					// Returning false leaves the event unconsumed, so the WebView's own touch
					// handling still runs.
					return false;
				}
			});
			// The setter only exists from API 16, hence the version check. It is switched off so
			// that scripts in file URLs cannot reach content from any origin.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			}
			// The module keeps its own reference to this web view.
			module.setWebView(webView);
			return new ModuleViewContainerWithGateway(webView, module); 
		} else {
			throw new IllegalArgumentException("Processor can only process instances of "+ HTDModule.class.toString());
		}
		
		
	}
	/**
	 * A no-op, because HTD views do not react to variable changes.
	 */
	@Override
	public void onSetVariable(PageElementViewContainer viewContainer,
			String variableName,Context context,float cellWidth,float cellHeight,boolean hasActionbar) {
		
	}

}
