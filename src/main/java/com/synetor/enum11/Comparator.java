/*
 * Untyped two-argument ordering, used for Enumerable's code and name comparators.
 */
package com.synetor.enum11;

public interface Comparator {
  int compare(Object that1, Object that2);

  boolean equals(Object another);
}
