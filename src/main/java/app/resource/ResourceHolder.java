package app.resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * Holds one value fixed at construction. getSize() always returns 1, and recycle() does nothing.
 */
public abstract class ResourceHolder<Z> implements Resource<Z> {

    protected final Z value;

    public ResourceHolder(Z value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public Class<Z> getResourceClass() {
        // Returns the runtime class of the held value, which may be a subclass of Z.
        return (Class<Z>) value.getClass();
    }

    @Override
    public final Z get() {
        return value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {}
}
