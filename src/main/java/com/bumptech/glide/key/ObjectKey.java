package com.bumptech.glide.key;

import com.bumptech.glide.c.h;

import java.security.MessageDigest;

/**
 * 对象的key实现
 */
public final class ObjectKey implements h {

    private final Object object;

    public ObjectKey(Object object) {
        this.object = com.bumptech.glide.util.h.a(object);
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
    public void a(MessageDigest messageDigest) {

        messageDigest.update(object.toString().getBytes(a_5));
    }
}
