package com.bumptech.glide.util.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供对象池
 */
public final class FactoryPools {


    public interface c {

        //获取一个校验器
        com.bumptech.glide.util.a.c a_();

    }

    public interface d<T> {

        //重置资源
        void a(T object);
    }


    public interface a_3<T> {

        //创建新对象
        T b();
    }


    private static final d<Object> a = new d<Object>() {
        @Override
        public void a(Object object) {

        }
    };

    public static <T extends c> Pools.Pool<T> a(int size, a_3<T> factory) {

        return a(new Pools.SimplePool<T>(size), factory);
    }

    public static <T extends c> Pools.Pool<T> b(int size, a_3<T> factory) {
        return a(new Pools.SynchronizedPool<T>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> a() {
        return a(20);
    }

    public static <T> Pools.Pool<List<T>> a(int maxSize) {
        return a(
                new Pools.SynchronizedPool<List<T>>(maxSize),
                new a_3<List<T>>() {
                    @Override
                    public List<T> b() {
                        return new ArrayList<>();
                    }
                },
                new d<List<T>>() {
                    @Override
                    public void a(List<T> lists) {
                        lists.clear();
                    }
                }
        );
    }

    private static <T extends c> Pools.Pool<T> a(Pools.Pool<T> pool, a_3<T> factory) {
        return a(pool, factory, FactoryPools.<T>b());
    }


    private static <T> Pools.Pool<T> a(Pools.Pool<T> pool, a_3<T> factory, d<T> resetter) {
        return new b_2<>(pool, factory, resetter);
    }

    private static <T> d<T> b() {
        return (d<T>) a;
    }


    private static final class b_2<T> implements Pools.Pool<T> {
        private final a_3<T> a;
        private final d<T> b;
        private final Pools.Pool<T> c;

        b_2(Pools.Pool<T> pool, a_3<T> factory,
                    d<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @Override
        public T acquire() {
            T result = c.acquire();
            if (result == null) {
                result = a.b();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof c) {
                ((c) result).a_().a(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof c) {
                ((c) instance).a_().a(true /*isRecycled*/);
            }
            b.a(instance);
            return c.release(instance);
        }
    }

}
