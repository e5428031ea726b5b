/*
 * Builds the view for an AutomationModule element by letting the parent processor make the
 * container, then adjusting it. Inside a menu the view is moved down by the shared top margin.
 * Every touch on the view sets the static SimpleGestureFilter.isModuleTouched flag and gives the
 * view focus, and lifting the finger plays the tap sound.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.PageElementViewContainer;

/**
 * Lays out automation modules, with or without a conductor, from the ModuleRepository. The
 * repository's container is kept, so a module registered with its device's conductor stays
 * registered.
 */
public class ConductorModuleElementProcessor extends ModuleElementProcessor {

    public ConductorModuleElementProcessor(ModuleRepository moduleRepo) {
        this(moduleRepo, AutomationModule.class);
    }

    /**
     * Lets a subclass register another element class. getViewContainer still refuses anything that
     * is not an AutomationModule.
     */
    protected ConductorModuleElementProcessor(ModuleRepository moduleRepo, Class<?> elementClass) {
        super(moduleRepo, elementClass);
    }

    @Override
    public PageElementViewContainer getViewContainer(Object element, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
        if (!AutomationModule.class.isInstance(element)) {
            // The element is checked before the parent builds anything, so a wrong type fails with
            // no view created.
            throw new IllegalArgumentException("Processor can only process instances of " + AutomationModule.class.toString());
        }
        PageElementViewContainer container = super.getViewContainer(element, context, horizontalScale, verticalScale, alignWithinMenu);
        View view = container.getView();
        // The margin is added to what the parent set, so its own offset is kept.
        if (alignWithinMenu) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin += Utility.getTopMargin();
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    StartApplicationLaunch.playSoundOnTap();
                }
                // The flag is set for every action (down, move, up) and is never cleared here.
                SimpleGestureFilter.isModuleTouched = true;
                v.requestFocus();
                // Returning false does not consume the event, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        return container;
    }
}
