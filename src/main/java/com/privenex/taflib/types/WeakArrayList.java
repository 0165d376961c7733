/*
 * List of weak references that callers use like a plain list of listeners; entries disappear once
 * their targets are garbage-collected. Writes go through synchronized methods over a
 * CopyOnWriteArrayList. Iteration is not synchronized and prunes cleared entries as it goes.
 * Membership checks and removal compare targets by identity.
 */
package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeakArrayList<T> implements Iterable<T> {
   private CopyOnWriteArrayList<WeakReference<T>> mList;


    public WeakArrayList() {
        init();
    }

    public WeakArrayList(CopyOnWriteArrayList<WeakReference<T>> list) {
        mList = list;
    }

    private void init() {
        mList = new CopyOnWriteArrayList<>();
    }

    /**
     * Duplicates are allowed here; addUnique avoids registering the same object twice.
     */
    public synchronized void add(T object) {
        mList.add(new WeakReference(object));
    }

    public synchronized void addUnique(T object) {
        if (!contains(object)) {
            mList.add(new WeakReference(object));
        }
    }

    public synchronized void clear() {
        mList.clear();
    }

    public synchronized boolean contains(T object) {
        for (WeakReference<T> ref : mList) {
            // A null argument matches the first cleared reference.
            if (ref.get() == object) {
                return true;
            }
        }
        return false;
    }

    public synchronized T get(int index) {
        // Returns null when the target at that index was collected.
        return mList.get(index).get();
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {

            // Index of the last item returned; hasNext inspects the slot at pos + 1.
            int pos = -1;
            T nextItem = null;

            @Override
            public boolean hasNext() {
                nextItem = null;

                // Skip and drop references whose targets were collected
                while (pos < mList.size() - 1) {
                    nextItem = mList.get(pos + 1).get();

                    if (nextItem != null) {
                        return true;
                    } else {
                        mList.remove(pos + 1);
                    }
                }
                return false;
            }

            @Override
            public T next() {
                // Expects hasNext to have run first. Otherwise the slot may hold a cleared
                // reference and null is returned.
                pos++;
                T item = mList.get(pos).get();
                nextItem = null;
                return item;
            }

            @Override
            public void remove() {
            }
        };
    }

    public synchronized WeakReference<T> remove(int index) {
        return mList.remove(index);
    }

    public synchronized boolean remove(T object) {
        for (WeakReference<T> ref : mList) {
            if (ref.get() == object) {
                mList.remove(ref);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts cleared references that have not been pruned yet, so it can exceed the number of live
     * items.
     */
    public synchronized int size() {
        return mList.size();
    }

}
