/*
 * Builds Pools.Pool instances that never hand out null: an empty inner pool falls back to a
 * Factory. Objects are passed through a Resetter on release. Poolable objects have their
 * StateVerifier flipped between recycled and in-use on each release and acquire. simple and
 * threadSafe differ only in whether the backing pool is synchronized. threadSafeList gives
 * synchronized pools of ArrayLists that are cleared on the way back in.
 */
package com.bumptech.glide.util.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供对象池
 */
public final class FactoryPools {


    public interface Poolable {

        //获取一个校验器
        StateVerifier getVerifier();

    }

    public interface Resetter<T> {

        //重置资源
        void reset(T object);
    }


    public interface Factory<T> {

        //创建新对象
        T create();
    }


    /**
     * One shared no-op resetter serves every element type; emptyResetter casts it to the requested
     * type, which is harmless because it never touches its argument.
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {

        }
    };

    /**
     * Backed by an unsynchronized SimplePool, so callers must confine acquire and release to one
     * thread; threadSafe below uses a SynchronizedPool instead.
     */
    public static <T extends Poolable> Pools.Pool<T> simple(int size, Factory<T> factory) {

        return build(new Pools.SimplePool<T>(size), factory);
    }

    public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, Factory<T> factory) {
        return build(new Pools.SynchronizedPool<T>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> threadSafeList() {
        return threadSafeList(20);
    }

    /**
     * maxSize caps how many idle lists are kept, not how many can be handed out; the no-argument
     * overload uses 20.
     */
    public static <T> Pools.Pool<List<T>> threadSafeList(int maxSize) {
        return build(
                new Pools.SynchronizedPool<List<T>>(maxSize),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> lists) {
                        lists.clear();
                    }
                }
        );
    }

    private static <T extends Poolable> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory) {
        return build(pool, factory, FactoryPools.<T>emptyResetter());
    }


    private static <T> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    private static <T> Resetter<T> emptyResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }


    /**
     * Decorates an inner pool: acquire falls back to the factory when the pool is empty, and
     * release resets the object before returning it.
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory,
                    Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // The inner pool returns null when it holds nothing idle, which is the only case where
            // the factory is called.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Marked as not recycled on every acquire, whether the object is reused or new, so its
            // verifier treats it as live.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // Marked recycled and reset before it goes back, so a pooled object is never left
            // holding its last user's data.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true /*isRecycled*/);
            }
            resetter.reset(instance);
            // Returns the inner pool's result; when the pool is already full the reset instance is
            // not kept, and it is left for the garbage collector.
            return pool.release(instance);
        }
    }

}
