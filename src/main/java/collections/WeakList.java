/*
 * Keeps listeners through weak references in a copy-on-write list, so registering does not keep
 * them alive. Registration skips an object already present, matched by identity. Iteration goes
 * through WeakListIterator, which skips and removes cleared references.
 */
package collections;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of weak references, e.g. for holding listeners without keeping
 * them alive.
 */
public final class WeakList implements Iterable {

  public CopyOnWriteArrayList listeners;
  
  public WeakList() {
    listeners = new CopyOnWriteArrayList();

  }

  synchronized public final void register(Object listener) {
    if (!contains(listener)) {
      listeners.add(new WeakReference(listener));
    }
  }

  synchronized public final void unregister(Object listener) {
    Iterator i = listeners.iterator();
    WeakReference wr;
    for (; i.hasNext();) {
      wr = (WeakReference) i.next();
      // Compares by identity with ==, not equals; only the first match is removed.
      if (wr.get() == listener) {
        listeners.remove(wr);
        break;
      }
    }
  }

  synchronized public final boolean contains(Object listener) {
    Iterator i = listeners.iterator();
    WeakReference wr;
    boolean found = false;
    for (; i.hasNext();) {
      wr = (WeakReference) i.next();
      if (wr.get() == listener) {
        found = true;
        break;
      }
    }
    return found;
  }

  @Override
  public Iterator iterator() {
    return new WeakListIterator(this);
  }
}
