package app.resource;

import n2.i_2;

import s1.u_2;

/**
 * Holds one value fixed at construction. a() always returns 1, and b() does nothing.
 */
public abstract class ResourceHolder<Z> implements u_2<Z> {

    protected final Z value;

    public ResourceHolder(Z value) {
        this.value = i_2.d(value);
    }

    @Override
    public Class<Z> c() {
        // Returns the runtime class of the held value, which may be a subclass of Z.
        return (Class<Z>) value.getClass();
    }

    @Override
    public final Z get() {
        return value;
    }

    @Override
    public final int a() {
        return 1;
    }

    @Override
    public void b() {}
}
