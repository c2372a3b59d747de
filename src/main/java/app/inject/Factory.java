package app.inject;

/**
 * Declares no members beyond those inherited from javax.inject.Provider.
 */
public interface Factory<T> extends javax.inject.Provider<T> {
}
