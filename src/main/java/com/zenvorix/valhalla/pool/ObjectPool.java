/*
 * Base for the game's pools: a libGDX Pool that records the element class given at construction
 * and forwards obtain and free unchanged, while subclasses must still supply newObject.
 */
package com.zenvorix.valhalla.pool;

import com.badlogic.gdx.utils.Pool;

public abstract class ObjectPool<T> extends Pool<T> {
    public Thread ownerThread;
    public final Class objectClass;
    private boolean initialized;

    protected ObjectPool(Class objectClass) { this.objectClass = objectClass; initialized = true; }

    @Override
    public T obtain() {
        return super.obtain();
    }

    @Override
    public void free(T object) {
        super.free(object);
    }
}
