/*
 * Unchecked exception thrown by Enumerable's read-only registry set and iterator.
 */
package com.synetor.enum11;

public class UnsupportedOperationException extends RuntimeException {
  public UnsupportedOperationException(){ }

  public UnsupportedOperationException(String message){ super(message); }
}
