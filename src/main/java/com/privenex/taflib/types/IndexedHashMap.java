/*
 * A LinkedHashMap that also keeps a list of its keys, so values can be read and removed by
 * position as well as by key. Each write path adds a key to the list only when it is new, so
 * putting an existing key again keeps its index. For example, put(a,1), put(b,2), put(a,3) leaves
 * get(0) returning 3.
 */
package com.privenex.taflib.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {
    private ArrayList<K> mTags;

    /**
     * Uses the given list as the index as-is, while the map itself starts empty.
     */
    public IndexedHashMap(ArrayList<K> tags) {
        mTags = tags;
    }

    public IndexedHashMap() {
        init();
    }

    private void init() {
        mTags = new ArrayList<K>();
    }

    /**
     * With an int argument this overload wins over Map.get(Object), so Integer keys must be boxed
     * to be looked up by key.
     */
    public V get(int index) {
        return super.get(mTags.get(index));
    }

    public V getByIndex(int index) {
        return super.get(mTags.get(index));
    }

    public V getByKey(K key) {
        return super.get(key);
    }

    public K getKey(int index) {
        return mTags.get(index);
    }

    public int getKeyIndex(K key) {
        return mTags.indexOf(key);
    }

    /**
     * Returns the index of the requested object.
     *
     * @param object
     * @return The index of the object, or -1 if it is not found.
     */
    public int indexOf(Object object) {
        // Compares values by identity rather than equals, scanning in index order, so the cost
        // grows linearly with the map size.
        int i;
        for (i = 0; i < size(); i++) {
            if (get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    public V put(K tag, V object) {
        if (!containsKey(tag)) {
            mTags.add(tag);
        }

        return super.put(tag, object);
    }

    public V remove(int index) {
        // Looks up the key before dropping it from the list, so the list and the map stay aligned.
        V obj = super.remove(mTags.get(index));
        mTags.remove(index);
        return obj;
    }

    public V remove(Object tag) {
        mTags.remove(tag);
        return super.remove(tag);
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        for (K tag : map.keySet()) {
            if (!containsKey(tag)) {
                mTags.add(tag);
            }
        }
        super.putAll(map);
    }

    public void clear() {
        mTags.clear();
        super.clear();
    }
}
