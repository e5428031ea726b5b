/*
 * Page-element container for media views whose teardown only detaches it from media-control events
 * on the event bus.
 */
package com.lanrozo.view.containers;

import android.view.View;

import com.lanrozo.event.BusProvider;
import com.lanrozo.event.MediaControlEvent;

public class MediaElementViewContainer extends PageElementViewContainer {

    public MediaElementViewContainer(View view, Object element, float cellHeight, float cellWidth, boolean hasActionbar) {
        super(view, element, cellHeight, cellWidth, hasActionbar);
    }

    public void destroy() {
        // super.destroy is not called here; only the bus listener is removed.
        BusProvider.get().unregister(this, MediaControlEvent.TYPE);
    }

}
