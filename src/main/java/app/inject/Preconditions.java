package app.inject;

/**
 * Only static methods; abstract so it is not instantiated directly.
 */
public abstract class Preconditions {

  /** Throws an {@link IllegalStateException} naming {@code clazz} if {@code reference} is null. */
  public static void checkBuilderRequirement(Object reference, Class clazz) {
    // Reports builder misuse with IllegalStateException, not NullPointerException like the other
    // checks.
    if (reference == null) {
      throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
    }
  }

  /**
   * Verifies that the argument is not null.
   *
   * @param reference an object reference
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T requireNonNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    // Returning the argument lets callers check inline, as DoubleCheck.lazy does.
    return reference;
  }

  /** Ensures that an object reference passed as a parameter to the calling method is not null. */
  public static <T> T checkNotNull(T reference, String errorMessage) {
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    return reference;
  }
}
