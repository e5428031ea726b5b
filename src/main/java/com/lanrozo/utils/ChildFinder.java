/*
 * Filters a traversal by type: each object passed to visit that is an instance of the given class,
 * subclasses included, is cast and appended in visit order.
 */
package com.lanrozo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every visited object of one class.
 */
public class ChildFinder<T> implements Visitor<Object> {
    private final Class<T> type;
    private final List<T> results = new ArrayList<T>();

    public ChildFinder(Class<T> type) {
        this.type = type;
    }

    @Override
    public void visit(Object object) {
        if (type.isInstance(object)) {
            results.add(type.cast(object));
        }
    }

    /**
     * Returns the list itself, which keeps growing with later visits.
     */
    public List<T> getResults() {
        return results;
    }
}
