/*
 * Gives each constant an int code and a name that must both be unique among constants sharing a
 * uniqueness class, by default the subclass directly below Enumerable. Every constructor registers
 * the new instance in a static Hashtable that maps that class to an EnumSet, a read-only
 * open-addressing table indexed once by code and once by name. Lookups by code or name and the
 * values view read it without locking. Equality is identity, so readResolve maps a deserialized
 * instance, which carries only its code, back to the registered one. Comparisons order by code or
 * by name and reject instances from different uniqueness classes.
 */
package com.synetor.enum11;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class Enumerable implements Comparable, Serializable {
    protected static final long serialVersionUID = -6317321296622129739L;

    /** @serial */
    protected final int code;
    /**
     * Not serialized; only code is written, and readResolve recovers the name through the
     * registered instance.
     */
    protected final transient String name;

    /**
     * A field initializer runs before any constructor body, so the constructors can already read
     * uclass. It calls the overridable getUniquenessClass before subclass fields are set.
     */
    protected final transient Class uclass = getStrictUniquenessClass();

    /**
     * Registry for one uniqueness class: codes and names are equal-length hash tables holding the
     * same instances in different slots, and size counts each instance once.
     */
    static final private class EnumSet implements Set {
        // multiplier for the hash index
        public static final int HASH_MULTIPLIER = -915711435;

        /**
         * Table length is 1 << (32 - shift); 28 gives 16 slots, and each growth subtracts one,
         * doubling the length.
         */
        public final int shift;

        public volatile int size;
        /**
         * Code of the most recently registered instance, not the largest; the name-only
         * constructor continues from it.
         */
        public volatile int last_code;

        /**
         * About two thirds of capacity, e.g. 16 slots give 10; register grows the table once size
         * exceeds it, so a null slot always remains and the probe loops end.
         */
        public final int threshold;

        public final Enumerable codes[], names[];

        /**
         * Returns the slot holding code, or the empty slot where it would go; callers tell the two
         * apart by testing the slot for null.
         */
        public int findByCode(int code) {
            // The start slot is the top (32 - shift) bits of the product, so it always lies inside
            // the table; probing then moves down one slot at a time.
            for (int i = code * HASH_MULTIPLIER >>> shift; ; --i) {
                Enumerable e = codes[i];

                if (e == null) return i; else
                if (code == e.code) return i;

                // Setting i to the length here makes the loop's --i continue at the last slot.
                if (i == 0) i = codes.length;
            }
        }

        public int findByName(String name) {
            // A null name always starts at slot 0; names match by identity or equals.
            for ( int i = name != null ? (name.hashCode() * HASH_MULTIPLIER ) >>> shift : 0; ; --i) {
                Enumerable e = names[i];

                if (e == null) return i; else
                if (name == e.name || name != null && name.equals(e.name)) return i;

                if (i == 0) i = names.length;
            }
        }

        public int size() { return size; }

        public boolean isEmpty() { return size == 0; }

        public boolean contains(Object value) {
            // Identity test against the slot found by code, so an instance of another class with
            // the same code is rejected.
            return (value instanceof Enumerable) && (codes[findByCode(((Enumerable)value).code)] == value);
        }

        public Iterator iterator() {
            // Walks the live codes array from the last slot down, so order follows hash slots, not
            // codes.
            return new BackwardIterator(codes);
        }

        public Object[] toArray() {
            return toArray(new Object[size]);
        }

        public Object[] toArray(Object[] a) {
            // A too-short array is replaced by a new one of the same component type with length
            // size.
            if (a.length < size)
                a = (Object[]) Array.newInstance(a.getClass().getComponentType(), size);

            int k = 0;

            for (int i = codes.length; --i >= 0; )
                if (codes[i] != null)
                    a[k++] = codes[i];

            // Marks the end with null when the caller's array has room left.
            if (a.length > size)
                a[size] = null;

            return a;
        }

        /**
         * Mutators throw this package's UnsupportedOperationException; only register changes the
         * tables.
         */
        public boolean add(Object value) { throw new UnsupportedOperationException(); }
        public boolean remove(Object value) { throw new UnsupportedOperationException(); }
        public boolean containsAll(Collection c) {
            // Self or an empty collection is trivially contained.
            if (c != this && c.size() != 0) {
                for (Iterator iter = c.iterator(); iter.hasNext(); )
                    if (!contains(iter.next()))
                        return false;

                return true;
            } else
                return true;
        }
        public boolean addAll(Collection c) { throw new UnsupportedOperationException(); }
        public boolean removeAll(Collection c){ throw new UnsupportedOperationException(); };
        public boolean retainAll(Collection c){ throw new UnsupportedOperationException(); };
        public void clear() { throw new UnsupportedOperationException(); };

        public boolean equals(Object obj)  {
            if (obj == this) return true;
            if (!(obj instanceof Set))
                return false;

            Collection c = (Collection) obj;

            // Compares as a set with any Set implementation, including EnumerableSet, by size and
            // then membership.
            return c.size() == size && containsAll(c);
        }

        /**
         * Sums element hash codes, which for Enumerable are their codes; EnumerableSet sums the
         * same way, so equal sets of either kind hash alike.
         */
        public int hashCode() {
            int code = 0;

            for (int i = codes.length; --i >= 0; )
                if (codes[i] != null)
                    code += codes[i].hashCode();

            return code;
        }

        public String toString() {
            // Initial capacity allows about 8 characters per element.
            StringBuffer sb = new StringBuffer(16 + (size << 3));

            sb.append('[');
            boolean comma = false;

            for (int i = codes.length; --i >= 0; )
                if (codes[i] != null) {
                    if (comma) sb.append(", ");
                    sb.append(codes[i].toString());
                    comma = true;
                }

            sb.append(']');

            return new String(sb);
        }

        /**
         * Example: shift 28 gives capacity 16 and threshold 10; shift 31, used for the empty
         * values view, gives 2 slots and threshold 0.
         */
        public EnumSet(int shift) {
            int capacity = 1 << (32 - shift);

            codes = new Enumerable[capacity];
            names = new Enumerable[capacity];

            this.shift = shift;
            threshold = (capacity / 3) << 1;
        }

        /**
         * Growth copy with twice the slots: each instance is rehashed into both new tables, and
         * the original is left unchanged.
         */
        public EnumSet(EnumSet original) {
            this(original.shift - 1);

            for (int i = original.codes.length; --i >= 0; ) {
                Enumerable e = original.codes[i];

                if (e != null) {
                    codes[findByCode(e.code)] = e;
                    names[findByName(e.name)] = e;
                    size++;
                }
            }

            last_code = original.last_code;
        }
    }

    /**
     * Read-only cursor over the non-null entries of an array, from the highest index down to 0.
     */
    private static final class BackwardIterator implements Iterator {
        public Object[] values;
        public int index;

        /**
         * hasNext and next both skip null slots through the shared index, so hasNext is true only
         * when next has an element to return.
         */
        public boolean hasNext() {
            while (index >= 0 && values[index] == null) index--;

            return index >= 0;
        }

        public Object next() {
            while (index >= 0 && values[index] == null) index--;

            if (index >= 0)
                return values[index--];

            throw new NoSuchElementException();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public BackwardIterator(Object[] values) {
            this.values = values;
            index = values.length - 1;
        }
    }

    /**
     * Stopping point for getUniquenessClass and the lower bound checked by
     * getStrictUniquenessClass.
     */
    protected final static Class enumerable_class = Enumerable.class;

    /**
     * Maps each uniqueness class to its EnumSet. Adding a class assigns an updated clone to this
     * volatile field, so readers without the lock see either the old map or the new one.
     */
    private static volatile Hashtable enumsets = new Hashtable();

    /**
     * Static synchronized, so registrations run one at a time; a taken code or name throws
     * IllegalArgumentException before the instance is stored.
     */
    private static final synchronized void register(Enumerable enumerable) {
        EnumSet set = (EnumSet) enumsets.get(enumerable.uclass);

        if (set == null) {
            Hashtable clone = (Hashtable) enumsets.clone();
            clone.put(enumerable.uclass, set = new EnumSet(28));
            enumsets = clone;
        }

        // Both probes must land on empty slots; a non-null slot means a match was found.
        int j = set.findByCode(enumerable.code);
        if (set.codes[j] != null)
            throw new IllegalArgumentException("Duplicate code: "+enumerable.code);

        int k = set.findByName(enumerable.name);
        if (set.names[k] != null)
            throw new IllegalArgumentException("Duplicate name: "+enumerable.name);

        set.codes[j] = enumerable;
        set.names[k] = enumerable;
        set.size++;
        set.last_code = enumerable.code;

        // For example, the 11th instance of a class makes size 11 > 10, and a 32-slot copy
        // replaces the set; set objects obtained earlier keep pointing at the old one.
        if (set.size > set.threshold)
            enumsets.put(enumerable.uclass, new EnumSet(set));
    }

    public final Class uclass() { return uclass; }
    public final int code() { return code; }
    public final String name() { return name; }

    /**
     * Returns 0 only for the same instance, since codes are unique within a uniqueness class;
     * instances of different classes throw ClassCastException.
     */
    public int compareByCode(Enumerable obj) {
        if (obj == this)
            return 0;
        else
        if (obj.uclass == uclass)
            return code > obj.code ? 1 : -1;
        else
            throw new ClassCastException("Required "+uclass+", found "+obj.uclass);
    }

    /**
     * Orders by String.compareTo on names, with the same identity and class rules as
     * compareByCode.
     */
    public int compareByName(Enumerable obj){
        if (obj == this)
            return 0;
        else
        if (obj.uclass == uclass)
            return name.compareTo(obj.name);
        else
            throw new ClassCastException("Required "+uclass+", found "+obj.uclass);
    }


    /**
     * Searches this instance's uniqueness class, so any constant can find its siblings.
     */
    public Enumerable findByCode(int code) {
        return findByCode(uclass, code);
    }

    public Enumerable findByName(String name) {
        return findByName(uclass, name);
    }

    public Set values() {
        return values(uclass);
    }


    /**
     * Returns null when the class has nothing registered or has no instance with that code.
     */
    public static final Enumerable findByCode(Class uclass, int code) {
        EnumSet set = (EnumSet) enumsets.get(uclass);

        return set != null ? set.codes[set.findByCode(code)] : null;
    }

    public static final Enumerable findByName(Class uclass, String name) {
        EnumSet set = (EnumSet) enumsets.get(uclass);

        return set != null ? set.names[set.findByName(name)] : null;
    }

    /**
     * Returns the registry's own read-only set, or a fresh empty 2-slot set when nothing is
     * registered for the class.
     */
    public static final Set values(Class uclass) {
        EnumSet set = (EnumSet) enumsets.get(uclass);

        return set != null ? set : new EnumSet(31);
    }

    /**
     * Casts both arguments, so non-Enumerable values throw ClassCastException.
     */
    public static final Comparator CODE_COMPARATOR =
        new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return ((Enumerable) obj1).compareByCode((Enumerable) obj2);
            }
        };

    public static final Comparator NAME_COMPARATOR =
        new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return ((Enumerable) obj1).compareByName((Enumerable) obj2);
            }
        };

    public int compareTo(Object obj) {
        return compareByCode((Enumerable) obj);
    }

    /**
     * Unique within a uniqueness class but may repeat across classes.
     */
    public int hashCode() { return code; }

    public String toString() { return name; }

    /**
     * Final identity equality, since each registered constant is the only instance with its code
     * and name.
     */
    public final boolean equals(Object obj) {
        return obj == this;
    }

    /**
     * Walks up from the runtime class to the class whose superclass is Enumerable; e.g. for Shade
     * extends Color extends Enumerable it returns Color. Overrides may choose another ancestor,
     * which getStrictUniquenessClass validates.
     */
    protected Class getUniquenessClass() {
        Class clazz = getClass();

        for (; ; ) {
            Class superclass = clazz.getSuperclass();

            if (superclass == enumerable_class || superclass == null)
                break;
            else
                clazz = superclass;
        }

        return clazz;
    }

    /**
     * Deserialization runs no constructor or field initializer of this class, so uclass is null
     * here and the uniqueness class is recomputed; the result is the registered instance with the
     * serialized code, or null if there is none.
     */
    protected final Object readResolve() throws ObjectStreamException {
        return findByCode(getStrictUniquenessClass(), code);
    }

    /**
     * Rejects a null class, a class this instance does not belong to, and Enumerable itself or a
     * non-Enumerable class, each with a runtime exception.
     */
    protected final Class getStrictUniquenessClass() {
        Class clazz = getUniquenessClass();

        if (clazz == null)
            throw new NullPointerException("Uniqueness class is 'null'.");

        if (!clazz.isInstance(this))
            throw new ClassCastException("Uniqueness class is not a superclass.");

        if (!enumerable_class.isAssignableFrom(clazz) || clazz == enumerable_class)
            throw new ClassCastException("Uniqueness class is too generic.");

        return clazz;
    }

    /**
     * uclass is already set by its initializer, so register can key by it; a duplicate code or
     * name makes construction throw.
     */
    protected Enumerable(int code, String name) {
        this.code = code;
        this.name = name;

        register(this);
    }

    /**
     * Takes the code after the one most recently registered in the class, or 0 for its first
     * instance; e.g. after a constant with code 5, a name-only constant gets 6, and register
     * throws if 6 is already taken.
     */
    protected Enumerable(String name) {
        EnumSet set = (EnumSet) enumsets.get(uclass);

        this.code = set != null ? set.last_code + 1 : 0;
        this.name = name;

        register(this);
    }
}
