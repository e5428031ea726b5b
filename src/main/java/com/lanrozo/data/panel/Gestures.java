package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The gestures bound to a panel, each found by its name, e.g. "Swipe left with two fingers".
 */
@Root(name = "Gestures")
public class Gestures {

    @ElementList(entry = Gesture.GESTURE, inline = true, required = false)
    protected List<Gesture> gesture;

    /**
     * Never null; a panel without gestures gives an empty list.
     */
    public List<Gesture> getGesture() {
        if (gesture == null) {
            gesture = new ArrayList<Gesture>();
        }
        return gesture;
    }
}
