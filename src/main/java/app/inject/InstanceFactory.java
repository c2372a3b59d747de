package app.inject;

/**
 * A {@link Factory} implementation that returns a single instance of {@code T}.
 */
public final class InstanceFactory<T> implements Factory<T>, dagger.Lazy<T> {
  private static final InstanceFactory<Object> NULL_INSTANCE_FACTORY =
      new InstanceFactory<Object>(null);

  private final T instance;

  private InstanceFactory(T instance) {
    this.instance = instance;
  }

  /**
   * Returns a factory that returns the instance provided.
   *
   * @param <T> the type of the instance
   */
  public static <T> Factory<T> create(T instance) {
    // Null is rejected, so create never yields a factory whose get returns null.
    return new InstanceFactory<T>(Preconditions.checkNotNull(instance, "instance cannot be null"));
  }

  @Override
  public T get() {
    // The same object on every call.
    return instance;
  }
}
