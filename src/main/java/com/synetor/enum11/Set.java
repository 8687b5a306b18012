/*
 * Set contract extending Collection; it repeats every Collection operation, and EnumerableSet and
 * Enumerable's registry set both implement it.
 */
package com.synetor.enum11;

public interface Set extends Collection{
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
  boolean retainAll(Collection c);
  boolean removeAll(Collection c);
  void clear();
  boolean equals(Object obj);
  int hashCode();
}
