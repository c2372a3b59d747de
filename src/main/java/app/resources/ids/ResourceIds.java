/*
 * Holds three int constants, each set once in a static initializer.
 */
package app.resources.ids;

public abstract class ResourceIds {

    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2131165327;
        secondId = 2131165328;
        thirdId = 2131165329;
    }
}
