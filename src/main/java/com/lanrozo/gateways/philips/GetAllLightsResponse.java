/*
 * Wraps the key-to-light map that HueClient decodes from the bridge's JSON and turns it into a
 * list of reachable lights ordered by name.
 */
package com.lanrozo.gateways.philips;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetAllLightsResponse {
    /**
     * Keyed by the bridge's light id; null when the decoded JSON had no lights field, which leads
     * to the empty-list branch.
     */
    private HashMap<String, Light> lights;

    // Drops unreachable lights, assigns each light its map key as id and sorts the rest by name.
    public List<Light> getLights() {
        List<Light> filtaredLights;
        if (lights != null && lights.size() != 0) {
            Iterator<Map.Entry<String, Light>> iterator = lights.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Light> lightEntry = iterator.next();
                Light light = lightEntry.getValue();
                if (!light.isReachable()) {
                    // Removing through the iterator edits the map in place without a
                    // ConcurrentModificationException, so a later call no longer sees these
                    // lights.
                    iterator.remove();
                }
                light.setId(lightEntry.getKey());
            }
            filtaredLights = new ArrayList<>(lights.values());
            Collections.sort(filtaredLights, new Comparator<Light>() {
                @Override
                public int compare(Light lhs, Light rhs) {
                    // Plain String order is case-sensitive: "Desk" sorts before "desk", and "Zoo"
                    // before "attic".
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }
        else {
            // A shared immutable empty list, so callers must not add to the result in this case.
            filtaredLights = Collections.emptyList();
        }
        return filtaredLights;
    }
}
