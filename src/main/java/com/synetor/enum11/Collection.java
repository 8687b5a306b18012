/*
 * Untyped collection contract using this package's Iterator, implemented by EnumerableSet and by
 * the registry set inside Enumerable, with element-based and bulk operations.
 */
package com.synetor.enum11;

public interface Collection {
  int size();
  
  boolean isEmpty();

  boolean contains(Object value);

  Iterator iterator();

  Object[] toArray();
  Object[] toArray(Object[] a);

  boolean add(Object value);
  boolean remove(Object value);
  boolean containsAll(Collection c);
  boolean addAll(Collection c);
  boolean removeAll(Collection c);
  boolean retainAll(Collection c);
  void clear();

  boolean equals(Object obj);
  int hashCode();
}
