/*
 * Declares two constant classes and runs the library against them. It covers codes given
 * explicitly and implicitly, lookup by code and by name, the listing and ordering of a class's
 * constants, set algebra on EnumerableSet, and serialization of a constant and of a set. Bright
 * extends Color, so its constant joins Color's space of codes and names.
 */
import com.synetor.enum11.Enumerable;
import com.synetor.enum11.EnumerableSet;
import com.synetor.enum11.Iterator;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A caller's part: declares its own constants and uses the library. Run after the build with
 * java -cp target/classes examples/Example.java
 */
public class Example {
    /** Explicit and implicit codes; the subclass Bright shares Color's codes and names. */
    static class Color extends Enumerable {
        static final Color RED = new Color(1, "red");
        /**
         * Without a code, GREEN takes the one after the last registered, 2, and BLACK follows BLUE
         * with 11.
         */
        static final Color GREEN = new Color("green");
        static final Color BLUE = new Color(10, "blue");
        static final Color BLACK = new Color("black");
        Color(int code, String name) { super(code, name); }
        Color(String name) { super(name); }
    }

    static class Bright extends Color {
        static final Bright WHITE = new Bright("white");
        Bright(String name) { super(name); }
    }

    public static void main(String[] args) throws Exception {
        // Touching Bright.WHITE initializes Bright, and Color before it, so WHITE is registered as
        // code 12, after BLACK's 11, before values() is read below.
        Enumerable white = Bright.WHITE;
        System.out.println("codes: red=" + Color.RED.code() + " green=" + Color.GREEN.code()
            + " blue=" + Color.BLUE.code() + " black=" + Color.BLACK.code() + " white=" + white.code());
        System.out.println("white's uniqueness class: " + white.uclass().getSimpleName());
        System.out.println("findByCode(Color, 2): " + Enumerable.findByCode(Color.class, 2));
        System.out.println("findByName(Color, \"blue\"): code " + Color.RED.findByName("blue").code());
        // No Color has code 5, so this prints null.
        System.out.println("findByCode(Color, 5): " + Enumerable.findByCode(Color.class, 5));

        System.out.print("values() in code order:");
        // The copy into an EnumerableSet iterates in code order: red green blue black white.
        for (Iterator i = new EnumerableSet(Color.RED.values()).iterator(); i.hasNext(); )
            System.out.print(" " + i.next());
        System.out.println(" (" + Color.RED.values().size() + " constants)");
        System.out.println("red vs blue by code: " + Color.RED.compareByCode(Color.BLUE)
            + ", by name: " + Color.RED.compareByName(Color.BLUE)
            + ", NAME_COMPARATOR(white, black): " + Enumerable.NAME_COMPARATOR.compare(white, Color.BLACK));

        EnumerableSet warm = new EnumerableSet(new Object[] { Color.RED, Bright.WHITE });
        EnumerableSet cool = new EnumerableSet(new Object[] { Color.BLUE, Color.GREEN, Bright.WHITE });
        // The clone is taken before addAll changes warm, so retainAll leaves only white, the one
        // color in both sets.
        EnumerableSet both = (EnumerableSet) warm.clone();
        both.retainAll(cool);
        warm.addAll(cool);
        // The union holds red, green, blue and white but not black, so it does not equal values().
        System.out.println("warm + cool: " + warm + ", warm & cool: " + both
            + ", all colors? " + warm.equals(Color.RED.values()));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(Color.BLUE);
        out.writeObject(warm);
        // Closing flushes the object stream so toByteArray holds both objects.
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Objects are read back in write order, blue first and then the set.
        System.out.println("blue read back is the same instance: " + (in.readObject() == Color.BLUE)
            + ", set read back equal: " + warm.equals(in.readObject()));
    }
}
