/*
 * Wraps any non-null object as a cache key: equality and hash code come from the wrapped object,
 * and the disk-cache digest is fed the bytes of its toString() encoded with CHARSET.
 */
package com.bumptech.glide.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * 对象的key实现
 */
public final class ObjectKey implements Key {

    private final Object object;

    public ObjectKey(Object object) {
        // A null object is rejected here, so equals, hashCode and updateDiskCacheKey can use the
        // field without null checks.
        this.object = com.bumptech.glide.util.Preconditions.checkNotNull(object);
    }

    @Override
    public String toString() {
        return "ObjectKey{" +
                "object=" + object +
                '}';
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey)o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

        messageDigest.update(object.toString().getBytes(CHARSET));
    }
}
