package com.lanrozo.utils;

/**
 * Walks a model tree; each Visitable hands itself and its children to visit.
 */
public interface Visitor<T> {
    void visit(T object);
}
