// Stand-in for the engine's ObjectPool: objects in use (locked) and free (unlocked).
package com.sas.engine.entities;

import java.util.ArrayList;

public abstract class ObjectPool<T> {

    protected ArrayList<T> locked = new ArrayList<T>();
    protected ArrayList<T> unlocked = new ArrayList<T>();

    protected abstract Object create(int type);

    /** A free object, or a new one from create(type); it is then in use. */
    @SuppressWarnings("unchecked")
    public Object checkOut(int type) {
        T o = unlocked.isEmpty() ? (T) create(type) : unlocked.remove(unlocked.size() - 1);
        locked.add(o);
        return o;
    }

    /** An object in use becomes free again. */
    @SuppressWarnings("unchecked")
    public void checkIn(Object o) {
        if (locked.remove(o)) {
            unlocked.add((T) o);
        }
    }

    public int sizeLocked() {
        return locked.size();
    }
}
