/*
 * Tests Enumerable's registry of constants: how codes are assigned and checked, lookups by code
 * and name, the read-only values() set and its agreement with EnumerableSet, ordering, how
 * subclasses share or narrow their code space, and serialization. Each nested constant class is
 * small and built to reach one case. Construction errors are provoked by calling constructors
 * directly inside the tests, and roundTrip serializes into memory so the identity of what returns
 * can be checked.
 */
package com.synetor.enum11;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

/**
 * Tests of Enumerable. A constant registers once per JVM, so each test declares its own constant
 * classes.
 */
public class EnumerableTest {
    static class Color extends Enumerable {
        static final Color RED = new Color(1, "red");
        static final Color GREEN = new Color(2, "green");
        static final Color BLUE = new Color(3, "blue");
        Color(int code, String name) { super(code, name); }
    }

    static class Shape extends Enumerable {
        static final Shape CIRCLE = new Shape(1, "circle");
        Shape(int code, String name) { super(code, name); }
    }

    /**
     * Writes o to an in-memory stream and reads it back through a fresh stream over the same
     * bytes.
     */
    static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        // Closing flushes buffered output so the byte array holds the whole object.
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    static class Dup extends Enumerable {
        static final Dup ONE = new Dup(1, "one");
        Dup(int code, String name) { super(code, name); }
    }

    @Test public void explicitCodesRegisterAndDuplicatesLeaveTheSetAsItWas() {
        assertSame(Dup.ONE, Enumerable.findByCode(Dup.class, 1));
        // A second constant reusing an existing code, or an existing name, is refused and not
        // registered: values stays at one and neither "uno" nor code 2 is found.
        try { new Dup(1, "uno"); fail(); } catch (IllegalArgumentException expected) { }
        try { new Dup(2, "one"); fail(); } catch (IllegalArgumentException expected) { }
        assertEquals(1, Enumerable.values(Dup.class).size());
        assertNull(Enumerable.findByName(Dup.class, "uno"));
        assertNull(Enumerable.findByCode(Dup.class, 2));
    }

    static class Step extends Enumerable {
        /**
         * FIRST has nothing before it and gets 0, SECOND gets 1; after the explicit 10, NEXT gets
         * 11.
         */
        static final Step FIRST = new Step("first");
        static final Step SECOND = new Step("second");
        static final Step TENTH = new Step(10, "tenth");
        static final Step NEXT = new Step("next");
        Step(int code, String name) { super(code, name); }
        Step(String name) { super(name); }
    }

    @Test public void implicitCodesFollowTheLastRegistered() {
        assertEquals(0, Step.FIRST.code());
        assertEquals(1, Step.SECOND.code());
        assertEquals(11, Step.NEXT.code());
    }

    @Test public void lookUpByCodeAndName() {
        assertSame(Color.GREEN, Enumerable.findByCode(Color.class, 2));
        assertSame(Color.BLUE, Enumerable.findByName(Color.class, "blue"));
        assertSame(Color.RED, Color.GREEN.findByCode(1));
        assertSame(Color.RED, Color.GREEN.findByName("red"));
        assertNull(Enumerable.findByCode(Color.class, 99));
        assertNull(Enumerable.findByName(Color.class, "mauve"));
        // Lookups for a class that is not an Enumerable return null instead of throwing.
        assertNull(Enumerable.findByCode(String.class, 1));
        assertNull(Enumerable.findByName(String.class, "red"));
        assertEquals("red", Color.RED.toString());
        // The hash code is the code itself.
        assertEquals(3, Color.BLUE.hashCode());
        assertFalse(Color.RED.equals(Shape.CIRCLE));
    }

    @Test public void valuesListsTheRegisteredInstances() {
        Set values = Color.RED.values();
        // Each call returns the same Set instance for a uniqueness class.
        assertSame(values, Enumerable.values(Color.class));
        assertEquals(3, values.size());
        assertTrue(values.contains(Color.BLUE));
        assertFalse(values.contains(Shape.CIRCLE));
        assertFalse(values.contains("red"));

        EnumerableSet seen = new EnumerableSet();
        // Every iterated constant adds to an EnumerableSet successfully, so the iterator yields no
        // duplicates.
        for (Iterator i = values.iterator(); i.hasNext(); ) assertTrue(seen.add(i.next()));
        assertEquals(3, seen.size());
        assertTrue(values.equals(seen) && seen.equals(values));
        assertEquals(seen.hashCode(), values.hashCode());
        assertFalse(values.equals(new EnumerableSet(Color.RED)));
        assertTrue(values.containsAll(new EnumerableSet(Color.RED)));
        assertFalse(values.containsAll(new EnumerableSet(Shape.CIRCLE)));

        assertEquals(seen, new EnumerableSet(values.toArray()));
        // Five slots for three constants: the first three are filled, the fourth is set to null
        // and the fifth is left as it was.
        Object[] big = new Object[] { "a", "b", "c", "d", "e" };
        assertSame(big, values.toArray(big));
        assertNull(big[3]);
        assertEquals("e", big[4]);
        Object[] typed = values.toArray(new Color[0]);
        assertEquals(Color[].class, typed.getClass());
        assertEquals(seen, new EnumerableSet(typed));
        // Only the shape of the string is checked, so the test does not fix the order of values
        // here.
        String s = values.toString();
        assertTrue(s.startsWith("[") && s.endsWith("]") && s.contains("green") && s.contains(", "));
    }

    @Test public void valuesIsReadOnly() {
        Set values = Enumerable.values(Color.class);
        Collection other = new EnumerableSet(Color.RED);
        // Each mutation is wrapped as a Runnable so one loop can check that all of them, iterator
        // removal included, throw UnsupportedOperationException.
        Runnable[] mutators = {
            () -> values.add(Color.RED), () -> values.remove(Color.RED), () -> values.addAll(other),
            () -> values.removeAll(other), () -> values.retainAll(other), () -> values.clear(),
            () -> values.iterator().remove() };
        for (Runnable mutator : mutators)
            try { mutator.run(); fail(); } catch (UnsupportedOperationException expected) { }
        assertEquals(3, values.size());
    }

    static class Big extends Enumerable {
        static final Big[] ALL = new Big[11];
        static { for (int i = 0; i < ALL.length; i++) ALL[i] = new Big(i * 7, "big" + i); }
        static final Big LAST = new Big("last");
        Big(int code, String name) { super(code, name); }
        Big(String name) { super(name); }
    }

    @Test public void valuesStayRightAfterTheTableIsRebuilt() {
        Set values = Big.LAST.values();
        assertEquals(12, values.size());
        assertEquals(71, Big.LAST.code());
        for (int i = 0; i < Big.ALL.length; i++) {
            assertSame(Big.ALL[i], Enumerable.findByCode(Big.class, i * 7));
            assertSame(Big.ALL[i], Enumerable.findByName(Big.class, "big" + i));
            assertTrue(values.contains(Big.ALL[i]));
        }
        assertEquals(12, values.toArray().length);
        // Code 14 and name big2 both belong to ALL[2] already, so the constructor throws.
        try { new Big(14, "big2"); fail(); } catch (IllegalArgumentException expected) { }
    }

    static class Empty extends Enumerable {
        Empty(int code, String name) { super(code, name); }
    }

    @Test public void valuesOfAClassWithNoConstantsIsEmpty() {
        Set values = Enumerable.values(Empty.class);
        assertEquals(0, values.size());
        assertTrue(values.isEmpty());
        assertFalse(values.contains(Color.RED));
        // An empty values set contains nothing, so containsAll of a nonempty set is false.
        assertFalse(values.containsAll(Color.RED.values()));
        assertFalse(values.iterator().hasNext());
        assertEquals(0, values.toArray().length);
        assertEquals(new EnumerableSet(), values);
        assertEquals("[]", values.toString());
    }

    @Test public void orderByCodeAndByName() {
        // compareTo orders by code, RED 1 before BLUE 3; by name, blue sorts before green although
        // its code is higher.
        assertTrue(Color.RED.compareTo(Color.BLUE) < 0);
        assertTrue(Color.BLUE.compareByCode(Color.GREEN) > 0);
        assertEquals(0, Color.RED.compareByCode(Color.RED));
        assertTrue(Color.BLUE.compareByName(Color.GREEN) < 0);
        assertEquals(0, Color.RED.compareByName(Color.RED));
        assertTrue(Enumerable.CODE_COMPARATOR.compare(Color.GREEN, Color.BLUE) < 0);
        assertTrue(Enumerable.NAME_COMPARATOR.compare(Color.GREEN, Color.BLUE) > 0);
        // Constants of different uniqueness classes cannot be compared, by code or by name.
        try { Color.RED.compareByCode(Shape.CIRCLE); fail(); } catch (ClassCastException expected) { }
        try { Color.RED.compareByName(Shape.CIRCLE); fail(); } catch (ClassCastException expected) { }
    }

    static class Fruit extends Enumerable {
        static final Fruit APPLE = new Fruit(1, "apple");
        Fruit(int code, String name) { super(code, name); }
    }

    static class Berry extends Fruit {
        static final Berry CHERRY = new Berry(2, "cherry");
        Berry(int code, String name) { super(code, name); }
    }

    static class Citrus extends Fruit {
        static final Citrus LEMON = new Citrus(1, "lemon");
        Citrus(int code, String name) { super(code, name); }
        /**
         * Overriding getUniquenessClass gives Citrus its own space, so LEMON may reuse code 1
         * while Fruit's code 1 stays APPLE.
         */
        protected Class getUniquenessClass() { return Citrus.class; }
    }

    @Test public void subclassesShareTheirAncestorsSpaceUnlessTheyNarrowIt() {
        // Berry does not override it and shares Fruit's space, so CHERRY is found through Fruit
        // and code 1 is refused for a Berry.
        assertSame(Fruit.class, Berry.CHERRY.uclass());
        assertSame(Berry.CHERRY, Enumerable.findByCode(Fruit.class, 2));
        assertTrue(Fruit.APPLE.compareTo(Berry.CHERRY) < 0);
        try { new Berry(1, "blueberry"); fail(); } catch (IllegalArgumentException expected) { }
        assertSame(Citrus.class, Citrus.LEMON.uclass());
        assertSame(Citrus.LEMON, Enumerable.findByCode(Citrus.class, 1));
        assertSame(Fruit.APPLE, Enumerable.findByCode(Fruit.class, 1));
    }

    static class Odd extends Enumerable {
        /**
         * A shared static field, set by the test before each construction to choose what
         * getUniquenessClass returns.
         */
        static Class answer;
        Odd(int code, String name) { super(code, name); }
        protected Class getUniquenessClass() { return answer; }
    }

    @Test public void aWrongUniquenessClassIsRefused() {
        Odd.answer = null;
        try { new Odd(1, "null"); fail(); } catch (NullPointerException expected) { }
        Odd.answer = String.class;
        try { new Odd(1, "string"); fail(); } catch (ClassCastException expected) { }
        // Enumerable itself is refused as well, though every constant is an instance of it.
        Odd.answer = Enumerable.class;
        try { new Odd(1, "enumerable"); fail(); } catch (ClassCastException expected) { }
    }

    @Test public void constantsDeserializeAsTheSameInstance() throws Exception {
        assertSame(Color.GREEN, roundTrip(Color.GREEN));
        // A subclass constant also comes back as the registered instance; the set comes back only
        // equal, with no identity check.
        assertSame(Berry.CHERRY, roundTrip(Berry.CHERRY));
        EnumerableSet set = new EnumerableSet(new Object[] { Color.RED, Color.BLUE });
        assertEquals(set, roundTrip(set));
    }
}
