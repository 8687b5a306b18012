/*
 * Tests EnumerableSet with two constant classes whose codes probe its limits. Day spans codes 0 to
 * 63 plus LATE at 64, and Suit is a second class that a set must keep apart. The tests cover
 * single adds and removes, building, copying and array export, iteration, and bulk operations
 * against sets of the same class, of another class and the read-only values() sets.
 */
package com.synetor.enum11;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Tests of EnumerableSet, with constant classes of its own.
 */
public class EnumerableSetTest {
  static class Day extends Enumerable {
    static final Day MON = new Day(0, "mon");
    static final Day TUE = new Day(1, "tue");
    static final Day WED = new Day(5, "wed");
    static final Day SUN = new Day(63, "sun");
    /**
     * LATE is a valid Day, yet the set refuses its code 64 while SUN's 63 is accepted.
     */
    static final Day LATE = new Day(64, "late");
    Day(int code, String name) { super(code, name); }
  }

  static class Suit extends Enumerable {
    static final Suit CLUBS = new Suit(0, "clubs");
    static final Suit HEARTS = new Suit(1, "hearts");
    Suit(int code, String name) { super(code, name); }
  }

  @Test public void addSetsTheClassAndKeepsItsRules() {
    EnumerableSet set = new EnumerableSet();
    assertTrue(set.isEmpty());
    assertTrue(set.add(Day.WED));
    assertTrue(set.add(Day.SUN));
    assertFalse(set.add(Day.WED));
    assertEquals(2, set.size());
    assertTrue(set.contains(Day.SUN));
    assertFalse(set.contains(Day.MON));
    // The first add fixed the set to Day, so a constant of another class is a ClassCastException,
    // while contains and remove below just answer false for it.
    try { set.add(Suit.CLUBS); fail(); } catch (ClassCastException expected) { }
    try { set.add(Day.LATE); fail(); } catch (IllegalArgumentException expected) { }
    try { set.add("mon"); fail(); } catch (ClassCastException expected) { }
    assertFalse(set.contains(Suit.HEARTS));
    assertFalse(set.contains(Day.LATE));
    assertFalse(set.remove(Suit.HEARTS));
    assertTrue(set.remove(Day.WED));
    assertFalse(set.remove(Day.WED));
    assertEquals(1, set.size());
    set.clear();
    assertTrue(set.isEmpty());
    // Clearing frees the class too, so the emptied set now takes a Suit.
    assertTrue(set.add(Suit.HEARTS));
    assertTrue(set.contains(Suit.HEARTS));
  }

  @Test public void buildListAndClone() {
    EnumerableSet set = new EnumerableSet(new Object[] { Day.SUN, Day.MON, Day.WED });
    assertEquals(set, new EnumerableSet(new EnumerableSet(set)));
    // Output follows code order, mon 0, wed 5, sun 63, not the order the array gave.
    assertEquals("[mon, wed, sun]", set.toString());
    assertEquals("[]", new EnumerableSet().toString());
    assertArrayEquals(new Object[] { Day.MON, Day.WED, Day.SUN }, set.toArray());
    Object[] big = { "a", "b", "c", "d" };
    // An array with room is filled in place and the slot after the last element is set to null, so
    // big[3] goes from "d" to null.
    assertSame(big, set.toArray(big));
    assertNull(big[3]);
    assertEquals(Day[].class, set.toArray(new Day[0]).getClass());
    assertEquals(0, new EnumerableSet().toArray().length);

    EnumerableSet copy = (EnumerableSet) set.clone();
    copy.remove(Day.MON);
    assertTrue(set.contains(Day.MON));
    assertEquals(3, set.size());
    assertEquals(2, copy.size());
  }

  @Test public void iteratorRunsInCodeOrderAndRemovesOnce() {
    EnumerableSet set = new EnumerableSet(new Object[] { Day.SUN, Day.MON, Day.WED });
    Iterator i = set.iterator();
    // remove is refused before the first next and again right after a remove.
    try { i.remove(); fail(); } catch (IllegalStateException expected) { }
    assertSame(Day.MON, i.next());
    assertSame(Day.WED, i.next());
    i.remove();
    try { i.remove(); fail(); } catch (IllegalStateException expected) { }
    assertTrue(i.hasNext());
    assertSame(Day.SUN, i.next());
    assertFalse(i.hasNext());
    try { i.next(); fail(); } catch (java.util.NoSuchElementException expected) { }
    assertEquals(new EnumerableSet(new Object[] { Day.MON, Day.SUN }), set);
    // MON and SUN remain; MON's hash is its code 0, so the set's hash equals SUN's alone.
    assertEquals(Day.SUN.hashCode(), set.hashCode());
  }

  @Test public void combineWithSetsOfTheSameClassAnotherClassAndValues() {
    EnumerableSet days = new EnumerableSet(new Object[] { Day.MON, Day.WED });
    EnumerableSet monTue = new EnumerableSet(new Object[] { Day.MON, Day.TUE });
    // A set built from values() takes every Suit and equals it from either side, with the same
    // hash.
    EnumerableSet suits = new EnumerableSet(Suit.CLUBS.values());
    assertEquals(2, suits.size());
    assertEquals(Suit.CLUBS.values(), suits);
    assertEquals(suits, Suit.CLUBS.values());
    assertEquals(Suit.CLUBS.values().hashCode(), suits.hashCode());

    assertFalse(days.containsAll(monTue));
    assertTrue(days.containsAll(new EnumerableSet(Day.MON)));
    // containsAll answers false rather than throwing for another class; every set contains the
    // empty set, and the empty set contains no nonempty one.
    assertFalse(days.containsAll(new EnumerableSet(Suit.CLUBS)));
    assertFalse(days.containsAll(Suit.CLUBS.values()));
    assertTrue(suits.containsAll(Suit.CLUBS.values()));
    assertTrue(days.containsAll(new EnumerableSet()));
    assertFalse(new EnumerableSet().containsAll(days));

    assertTrue(days.addAll(monTue));
    assertFalse(days.addAll(monTue));
    assertEquals(3, days.size());
    // Bulk adding from another class throws, whether the source is an EnumerableSet or a values()
    // set, but the empty set below adopts Suit.
    try { days.addAll(suits); fail(); } catch (ClassCastException expected) { }
    try { days.addAll(Suit.CLUBS.values()); fail(); } catch (ClassCastException expected) { }
    EnumerableSet empty = new EnumerableSet();
    assertTrue(empty.addAll(suits));
    assertEquals(suits, empty);

    // removeAll of another class removes nothing and returns false, while the empty set, now
    // holding both suits, is emptied by Suit's values.
    assertFalse(days.removeAll(suits));
    assertFalse(days.removeAll(Suit.CLUBS.values()));
    assertTrue(days.removeAll(new EnumerableSet(Day.TUE)));
    assertEquals(new EnumerableSet(new Object[] { Day.MON, Day.WED }), days);
    assertTrue(empty.removeAll(Suit.CLUBS.values()));
    assertTrue(empty.isEmpty());

    // retainAll returns false when nothing is dropped, whether given the set itself or all Days;
    // against another class or an empty set it empties the set.
    assertFalse(days.retainAll(days));
    assertFalse(days.retainAll(Day.MON.values()));
    assertTrue(days.retainAll(monTue));
    assertEquals(new EnumerableSet(Day.MON), days);
    assertTrue(days.retainAll(suits));
    assertTrue(days.isEmpty());
    monTue.add(Day.SUN);
    assertTrue(monTue.retainAll(Suit.CLUBS.values()));
    assertTrue(monTue.isEmpty());
    days.add(Day.MON);
    assertTrue(days.retainAll(new EnumerableSet()));
    assertTrue(days.isEmpty());
  }
}
