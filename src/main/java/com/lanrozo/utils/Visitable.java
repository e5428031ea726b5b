package com.lanrozo.utils;

/**
 * A model node that passes a visitor to itself and its children.
 */
public interface Visitable<V> {
    void accept(V visitor);
}
