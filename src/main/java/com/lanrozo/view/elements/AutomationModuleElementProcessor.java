/*
 * Builds the on-screen container for an automation module: it checks the element type, takes the
 * module's WebView from the repository, sizes and places it on the page grid, installs a touch
 * listener, and wraps it in an AutomationModuleViewContainer.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.AutomationModuleViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;

public class AutomationModuleElementProcessor extends ModuleElementProcessor {

    public AutomationModuleElementProcessor(ModuleRepository moduleRepository, Class<?> type) {
        super(moduleRepository, type);
    }

    @Override
    public PageElementViewContainer getViewContainer(Object element, Context context, final float cellHeight, final float cellWidth, boolean hasActionbar) {
        // Both checks must pass; the element is also cast to JavascriptModule below without a
        // check, so it has to implement that too.
        if (!AutomationModule.class.isInstance(element)) {
            throw new IllegalArgumentException("Processor can only process instances of " + AutomationModule.class.toString());
        }
        if (!PageElement.class.isInstance(element)) {
            throw new IllegalArgumentException("Processor can only process instances of " + PageElement.class.toString());
        }
        final JavascriptModule module = (JavascriptModule) element;
        final WebView moduleView = (WebView) moduleRepo.getModule(module).getView();
        // Width and column use the cellHeight argument and height and row use cellWidth: with
        // width 2, height 1, column 3, row 0, cellHeight 100 and cellWidth 80, the view is 200 by
        // 80 at left 300, top 0.
        int width = (int) (((PageElement) module).getWidth() * cellHeight);
        int height = (int) (((PageElement) module).getHeight() * cellWidth);
        ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = (int) (((PageElement) module).getColumn() * cellHeight);
        layoutParams.topMargin = (int) (((PageElement) module).getRow() * cellWidth);
        if (hasActionbar) {
            // Pushes the view down by the action bar height so row 0 starts below it.
            layoutParams.topMargin += Utility.getTopMargin();
        }

        moduleView.setLayoutParams(layoutParams);
        moduleView.setInitialScale(100);
        moduleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    StartApplicationLaunch.playSoundOnTap();
                }

                SimpleGestureFilter.isModuleTouched = true;
                v.requestFocus();
                // Returning false lets the WebView still handle the touch after the tap sound and
                // the static module-touched flag are set.
                return false;
            }
        });
        ((PageElement) module).setWebView(moduleView);
        return new AutomationModuleViewContainer(moduleView, module);
    }

}
