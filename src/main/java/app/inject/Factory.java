package app.inject;

/**
 * Declares no members beyond those inherited from z4.a_2.
 */
public interface Factory<T> extends z4.a_2<T> {
}
