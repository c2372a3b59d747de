/*
 * Gives Glide a no-op Transformation, exposed through a single static instance created when the
 * class loads.
 */
package app.resource;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

/**
 * One shared instance. transform returns the resource unchanged; updateDiskCacheKey adds nothing.
 */
public final class IdentityTransformation implements Transformation {

    private static final Transformation INSTANCE = new IdentityTransformation();

    private IdentityTransformation() {}

    public static IdentityTransformation getInstance() {
        // The cast always succeeds because INSTANCE is only ever assigned this class.
        return (IdentityTransformation) INSTANCE;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {}

    @Override
    public  Resource transform(Context context, Resource resource,
                                            int outWidth, int outHeight) {
        // Context and target size are ignored, so the same resource object comes back.
        return resource;
    }
}
