/*
 * Stores Enumerable instances of one uniqueness class as a 64-bit mask, where bit n means the
 * instance with code n, so only codes 0 to 63 fit. Elements are turned back into objects through
 * Enumerable.findByCode, so they must be registered. An empty set takes the class of the first
 * element added, and adding from another class while non-empty throws ClassCastException. Bulk
 * operations between two EnumerableSets work on the masks directly and fall back to per-element
 * calls for other collections. Size and hash code are cached in transient fields, and every change
 * zeroes both to force recomputation.
 */
package com.synetor.enum11;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.NoSuchElementException;

public class EnumerableSet implements Set, Cloneable, Serializable {
  private static final long serialVersionUID = -1613132579549949471L;

  /** @serial */
  private long bits;
  /** @serial */
  private Class uclass;

  /**
   * 0 means not yet computed; it is also 0 after deserialization, since the field is transient.
   */
  private transient int size;
  private transient int hashcode;

  /**
   * Counts set bits by shifting; e.g. bits 0b1011 gives 3, which is cached until the next change.
   */
  public int size() {
    if (size != 0) return size;

    if (bits == 0) return 0;

    int i = 0;
    long b = bits;
    do {
      i += (int) b & 1;
      b >>>= 1;
    } while (b != 0);

    return size = i;
  }

  public boolean isEmpty() {
    return bits == 0;
  }

  public boolean contains(Object o) {
    if (bits != 0 && (o instanceof Enumerable)) {
      int code  = ((Enumerable) o).code();
      Class uc = ((Enumerable) o).uclass();
      // Shifts on a long use only the low 6 bits of the distance, so the range test keeps e.g.
      // code 64 from matching code 0.
      return (uclass == uc && code >= 0 && code <= 63) ? (bits & (1L << code)) != 0 : false;
    } else
      return false;
  }

  public Iterator iterator() {
    // Visits codes in ascending order and reads bits live, so its own remove is reflected; next
    // holds the next code to test.
    return new Iterator() {
      public int next = 0;
      public int last_returned = -1;

      public boolean hasNext() {
        // Advances next to the next set bit without consuming it.
        for (long a = bits; next < 64; next++)
          if ((a & (1L << next)) != 0) break;

        return next < 64;
      }

      public Object next() {
        long a = bits;

        while (next < 64 && (a & (1L << next)) == 0) next++;

        if (next < 64) {
          last_returned = next;
          // Returns the registered instance for the code and moves past it.
          return Enumerable.findByCode(uclass, next++);
        } else
          throw new NoSuchElementException();
      }

      public void remove() {
        // Allowed once per next; -1 means there is nothing to remove.
        if (last_returned < 0) throw new IllegalStateException();
        bits &= ~(1L << last_returned);
        size = hashcode = 0;
        last_returned = -1;
      }
    };
  }

  public Object[] toArray() {
    if (bits != 0)
      return toArray(new Object[size()]);
    else
      return new Object[0];
  }

  public Object[] toArray(Object[] a) {
    // For an empty set, terminates the caller's array at index 0 if it has one and returns it.
    if (bits == 0) { if (a.length > 0) a[0] = null; return a; }

    int k = size();

    if (a.length < k)
      a = (Object[]) Array.newInstance(a.getClass().getComponentType(), k);

    k = 0;

    // Fills in ascending code order, unlike the registry set's slot order.
    for (int i = 0; i < 64; i++)
      if ((bits & (1L << i)) != 0)
        a[k++] = Enumerable.findByCode(uclass, i);

    if (a.length > k)
      a[k] = null;

    return a;
  }

  public boolean add(Object o){
    // The cast comes first, so a non-Enumerable throws ClassCastException.
    Enumerable e = (Enumerable)o;

    int  code = e.code();
    if (code < 0 || code > 63)
        throw new IllegalArgumentException("Code is out of limits: " + code);

    Class uc = e.uclass();

    // An empty set adopts the element's class, even if it held another class before.
    if (uc != uclass) {
      if (bits != 0)
          throw new ClassCastException("Required "+uclass+", found "+uc);

      uclass = uc;
    }

    long prev = bits;

    // An unchanged mask means the element was already present.
    if ((bits |= (1L << code)) != prev) {
        hashcode = size = 0;
        return true;
    } else
        return false;
  }

  /**
   * Returns false rather than throwing for non-Enumerable values, other classes and out-of-range
   * codes.
   */
  public boolean remove(Object o){
      if (bits != 0 && (o instanceof Enumerable)){
          int code = ((Enumerable)o).code();
          Class uc = ((Enumerable)o).uclass();

          if (uclass != uc || code < 0 || code > 63)
              return false;

          long prev = bits;

          if ((bits &= ~(1L << code)) != prev) {
              hashcode = size = 0;
              return true;
          } else
              return false;

      } else
          return false;

  }

  public boolean containsAll(Collection c) {
    if (c != this && c.size() != 0) {
      // A non-empty collection cannot be contained in an empty set.
      if (bits == 0) return false;
      if (c instanceof EnumerableSet) {
        EnumerableSet eset = (EnumerableSet) c;
        // Subset test: e.g. bits 0b0110 and eset.bits 0b0100 give 0b0100 & ~0b0110 == 0, so true.
        return (eset.uclass == uclass && (eset.bits & ~bits) == 0);
      } else {
        for (Iterator iter = c.iterator(); iter.hasNext();)
          if (!contains(iter.next()))
            return false;

        return true;
      }
    } else
      return true;
  }

  public boolean addAll(Collection c){
      // Adding self or an empty collection changes nothing.
      if (c != this && c.size() != 0) {
          if (c instanceof EnumerableSet) {
              EnumerableSet eset = (EnumerableSet)c;

              if (eset.uclass != uclass) {
                  if (bits != 0)
                      throw new ClassCastException("Required "+uclass+", found "+eset.uclass);

                  uclass = eset.uclass;
              }

              long prev = bits;
              if ((bits |= eset.bits) != prev) {
                  hashcode = size = 0;
                  return true;
              } else
                  return false;
          } else {
              // A per-element add may throw part way, leaving earlier elements added.
              boolean changed = false;
              for (Iterator iter = c.iterator(); iter.hasNext();)
                  if (add(iter.next())) changed = true;
              return changed;
          }
      } else
          return false;
  }

  public boolean removeAll(Collection c){
      if (bits != 0 && c.size() != 0) {
          // Removing self empties the set.
          if (c == this) {
              hashcode = size = 0;
              bits = 0;
              return true;
          } else if (c instanceof EnumerableSet) {
              EnumerableSet eset = (EnumerableSet) c;

              // Sets of different classes share no elements, so nothing is removed.
              if (eset.uclass != uclass)
                  return false;

              long prev = bits;
              if ((bits &= ~eset.bits) != prev) {
                  hashcode = size = 0;
                  return true;
              } else
                  return false;
          } else {
              boolean changed = false;

              for (Iterator iter = c.iterator(); iter.hasNext();)
                  if (remove(iter.next())) changed = true;

              return changed;
          }
      } else
          return false;
  }

  public boolean retainAll(Collection c){
      // Retaining self changes nothing; an empty collection or an EnumerableSet of another class
      // empties this set.
      if (bits != 0 && c != this) {
          if (c.size() == 0) {
              hashcode = size = 0;
              bits = 0;
              return true;
          } else if (c instanceof EnumerableSet) {
              EnumerableSet eset = (EnumerableSet)c;

              if (eset.uclass != uclass) {
                  hashcode = size = 0;
                  bits = 0;
                  return true;
              }

              long prev = bits;
              if ((bits &= eset.bits) != prev) {
                  hashcode = size = 0;
                  return true;
              } else
                  return false;
          } else {
              // Local mask of the collection's in-range elements of this class; it shadows the
              // field, which is therefore written this.bits below.
              long bits = 0;

              for (Iterator iter = c.iterator(); iter.hasNext();) {
                  Object obj = iter.next();

                  if (obj instanceof Enumerable) {
                      Enumerable e = (Enumerable) obj;

                      if (e.uclass() != uclass) continue;

                      int code = e.code();

                      if (code >= 0 && code <= 63)
                          bits |= (1L << code);
                  }
              }

              long prev = this.bits;
              if ((this.bits &= bits) != prev) {
                  hashcode = size = 0;
                  return true;
              } else
                  return false;
          }
      } else
          return false;
  }

  /**
   * Keeps uclass, as described at the field.
   */
  public void clear(){ hashcode = size = 0; bits = 0; };

  public boolean equals(Object obj) {
    if (obj == this)
      return true;

    if (obj instanceof EnumerableSet) {
      EnumerableSet eset = (EnumerableSet) obj;
      // Empty sets are equal whatever class they last held.
      return eset.bits == bits && (eset.uclass == uclass || bits == 0);
    } else
    if (obj instanceof Set) {
      Collection c = (Collection) obj;
      if (c.size() != size())
        return false;
      return containsAll(c);
    } else
      return false;
  }

  /**
   * Sums element hash codes, which are their codes; e.g. codes 1 and 4 give 5, matching the
   * registry set's hashCode. A sum of 0, as for a set holding only code 0, is not cached and is
   * recomputed on each call.
   */
  public int hashCode(){
      if (hashcode != 0) return hashcode;
      if (bits == 0) return 0;

      for (int i = 64; --i >= 0; )
          if ((bits & (1L << i)) != 0)
              hashcode += Enumerable.findByCode(uclass, i).hashCode();

      return hashcode;
  }

  public EnumerableSet(){}

  public EnumerableSet(Collection c){ addAll(c); }

  public EnumerableSet(Enumerable e){ add(e); }

  /**
   * Adds from the last index down, and each element goes through add's checks.
   */
  public EnumerableSet(Object[] a){ for (int i = a.length; --i >= 0;) add(a[i]); }


  public String toString() {
      if (bits == 0)
          return "[]";

      StringBuffer sb = new StringBuffer(16 + (size() << 3));

      sb.append('[');

      boolean comma = false;

      for (int i = 0; i < 64; i++)
          if ((bits & (1L << i)) != 0)  {
              if (comma) sb.append(", ");
              sb.append(Enumerable.findByCode(uclass, i).toString());
              comma = true;
          }

      sb.append(']');

      return new String(sb);
  }

  /**
   * Copies the fields one by one; the mask is a primitive, so the clone changes independently.
   * InternalError cannot occur because the class is Cloneable.
   */
  public Object clone() {
      try {
          return super.clone();
      } catch  ( CloneNotSupportedException cnse){
          throw new InternalError();
      }
  }
}
