/*
 * Untyped natural ordering; Enumerable implements it by comparing codes.
 */
package com.synetor.enum11;

public interface Comparable {
  int compareTo(Object that);
}
