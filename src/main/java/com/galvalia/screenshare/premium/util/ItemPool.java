/*
 * Keeps reusable Packet objects in two lists behind one lazily created shared pool: one list for
 * positive-length requests and one for the rest. obtain hands out a finished packet from the
 * matching list, or creates one and adds it to that list. release marks a packet finished and
 * raises that list's free count. When both a list's size and its free count pass a limit (50 or
 * 200), trimPool drops finished packets and lowers the count. Every instance method synchronizes
 * on the pool.
 */
package com.galvalia.screenshare.premium.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ItemPool - Instance of pool of packets (reusable instance collection)
 */
public class ItemPool {
  
  private final ArrayList primaryItems = new ArrayList();
  private final ArrayList secondaryItems = new ArrayList();
  private int secondaryCount = 0, primaryCount = 0;
  static ItemPool instance = null;
    
  public static synchronized ItemPool getInstance() {
      if( instance == null ) {
          instance  = new ItemPool();
      }
      return instance;
      
  }

  /**
   * The list is chosen by hasPayload here but by length in obtain, so the two counters follow
   * those two tests.
   */
  public synchronized  int release(Packet packet)
  {
    packet.setFinished(true);
        
    if (packet.hasPayload()) {
      primaryCount++;
      // Trimming needs both conditions, so a large list with few finished packets is left alone.
      if((primaryItems.size() > 50) && (primaryCount > 50)) {
    	  primaryCount -= trimPool(primaryItems, 50);
		}				
      return primaryCount;
    } else {
		secondaryCount++;
		// Trim the secondary pool once it gets too big.
		if ((secondaryItems.size() > 200) && (secondaryCount > 200)) {
			secondaryCount -= trimPool(secondaryItems, 200);
		}				
		return secondaryCount;
    }
  }
    /**
     * Collects finished packets until one more than max has been taken, then releases their
     * payloads and removes them; with max 50 and 60 finished packets, 51 are removed and 51 is
     * returned.
     */
    public synchronized int trimPool(ArrayList items, int max) {
	    int size = 0;
	    final ArrayList toRemove = new ArrayList();
	    for (Iterator it = items.iterator(); it.hasNext();) {
	      final Packet p = (Packet) it.next();
	      if (p.isFinished()) {
		toRemove.add(p);
		  if((++size) > max) 
		    break;
	      }
	    }
	    // clean up
	    for (Iterator it = toRemove.iterator(); it.hasNext();) {
	      final Packet p = (Packet) it.next();
	      p.releasePayload();
	      items.remove(p);
	    }
	    toRemove.clear();
	    return size;	 
    }
    
  /** @return A reusable packet instance */
  public synchronized Packet obtain(int length)
  {
    final ArrayList items;
    if (length > 0)
      items = primaryItems;
    else
      items = secondaryItems;

    Packet item = null;
    // A zero free count skips the scan, so a new packet is created without walking the list.
    if (((length > 0 && primaryCount > 0) || (length <= 0 && secondaryCount > 0))) {      
      for (Iterator it = items.iterator(); it.hasNext();) {
	final Packet candidate = (Packet) it.next();
	if (candidate.isFinished()) {
	  item = candidate;
	  item.setFinished(false);
          if (length > 0) {
              primaryCount--;
          }else {
              secondaryCount--;
          }
	  return item;
	}
      }
    }
    //no item available or no items in the pool -> lets create an new one.
    item = new Packet();
    // The new packet stays in the list so obtain can find it again after it is released.
    items.add(item);
    return item;    
  }
}
