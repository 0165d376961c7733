/*
 * LinkedHashMap that mirrors its distinct keys in the public keys list, in first-insertion order,
 * keeping that list in step on put, putAll, remove and clear.
 */
package collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyOrderedMap extends LinkedHashMap {

	public ArrayList keys;

	  public KeyOrderedMap() {
	    super();
	    keys = new ArrayList();
	  }

	  public final Object put(Object k, Object v) {
	    // Checked before super.put so a repeated key is not listed twice.
	    if (!containsKey(k)) {
	      keys.add(k);
	    }
	    return super.put(k, v);
	  }

	  public final Object remove(Object k) {
	    keys.remove(k);
	    return super.remove(k);
	  }

	  public final void putAll(Map m) {
	    for (Object k : m.keySet()) {
	      if (!containsKey(k)) {
	        keys.add(k);
	      }
	    }
	    super.putAll(m);
	  }

	  public final void clear() {
	    keys.clear();
	    super.clear();
	  }
}
