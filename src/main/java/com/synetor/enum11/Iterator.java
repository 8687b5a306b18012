/*
 * Untyped element cursor; EnumerableSet's supports remove, the registry set's throws.
 */
package com.synetor.enum11;

public interface Iterator {
    boolean hasNext();
    Object next();
    void remove();
}
