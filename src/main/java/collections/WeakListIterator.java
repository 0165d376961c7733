package collections;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Iterator over a WeakList. Cleared references are removed from the list
 * while iterating.
 */
public final class WeakListIterator implements Iterator
{
	public int index;
	public final WeakList list;
	public Object current;
	
	public WeakListIterator(WeakList wl)
	{
		list = wl;
		// Starts before the first element. index always points at the element last returned by
		// next().
		index = -1;
	}
	@Override
	public boolean hasNext()
	{
		boolean needMore = false;
		// Removes cleared references at index + 1 until a live one is found, or the list ends.
		do  {
	    if (index < list.listeners.size() -1) {

	      current = ((WeakReference) list.listeners.get(index+1)).get();
	      if (current == null) {
	        // reference was cleared, drop it
	        list.listeners.remove(index + 1);
	        needMore = true;
	      }
	      else {
	        needMore = false;
	      }

	    }
	    else {
	      needMore = false;
	      return false;
	    }
		} while (needMore);
		return true;
	}

	@Override
	public Object next()
	{
		return ((WeakReference) list.listeners.get(++index)).get();
	}

	@Override
	public void remove()
	{
		// no-op
	}

}
