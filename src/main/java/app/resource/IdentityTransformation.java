package app.resource;

import android.content.Context;

import java.security.MessageDigest;

import p1.m_2;

import s1.u_2;

/**
 * One shared instance. a returns the given resource unchanged, and b adds nothing to the digest.
 */
public final class IdentityTransformation implements m_2 {

    private static final m_2 INSTANCE = new IdentityTransformation();

    private IdentityTransformation() {}

    public static IdentityTransformation getInstance() {
        return (IdentityTransformation) INSTANCE;
    }

    @Override
    public void b(MessageDigest messageDigest) {}

    @Override
    public  u_2 a(Context context, u_2 resource,
                                            int outWidth, int outHeight) {
        return resource;
    }
}
