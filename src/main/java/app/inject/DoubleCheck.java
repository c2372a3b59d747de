package app.inject;

/**
 * A scoped provider that memoizes the value returned from a specified delegate, using a
 * double-checked locking pattern.
 */
public final class DoubleCheck<T> implements javax.inject.Provider<T>, dagger.Lazy<T> {
  private static final Object UNINITIALIZED = new Object();

  private volatile javax.inject.Provider<T> provider;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(javax.inject.Provider<T> provider) {
    this.provider = provider;
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
  public static <P extends javax.inject.Provider<T>, T> dagger.Lazy<T> lazy(P provider) {
    // Already of that type, so it is returned as is rather than wrapped.
    if (provider instanceof dagger.Lazy) {
      return (dagger.Lazy<T>) provider;
    }
    return new DoubleCheck<T>(Preconditions.requireNonNull(provider));
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> provider(P provider) {
    Preconditions.requireNonNull(provider);
    // An existing DoubleCheck is returned as is, avoiding a second memo layer.
    return provider instanceof DoubleCheck ? provider : new DoubleCheck<T>(provider);
  }

  @SuppressWarnings("unchecked")
  public static Object reentrantCheck(Object currentInstance, Object newInstance) {
    // A recursive get() may already have stored a value; the same object is accepted, a different
    // one throws.
    boolean isReentrant =
        currentInstance != UNINITIALIZED && currentInstance != newInstance;
    if (isReentrant) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + currentInstance
              + " & "
              + newInstance
              + ". This is likely due to a "
              + "circular dependency.");
    }
    return newInstance;
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
  @Override
  public T get() {
    // The volatile field is read once; the second check under the lock catches a racing
    // initializer.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          // A null result is cached too, since only the sentinel triggers a call.
          result = provider.get();
          /* Get the current instance and test to see if the call to provider.get() has resulted
           * in a recursive call.  If it returns the same instance, we'll allow it, but if the
           * instances are different, throw an error.
           */
          instance = reentrantCheck(instance, result);

          /* Null out the reference to the provider. We are never going to need it again, so we
           * can make it eligible for GC.
           */
          provider = null;
        }
      }
    }
    return (T) result;
  }

}
