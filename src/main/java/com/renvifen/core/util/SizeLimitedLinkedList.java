/*
 * Keeps only the newest maxSize items in insertion order, evicting the oldest on each add once
 * full, and answers membership checks against what remains.
 */
package com.renvifen.core.util;

import java.io.Serializable;
import java.util.LinkedList;

public class SizeLimitedLinkedList<T> implements Serializable {
   private LinkedList<T> linkedList = new LinkedList<T>();
   private int maxSize;

   public SizeLimitedLinkedList(int maxSize) {
      this.maxSize = maxSize;
   }

   public void add(T object) {
      // add appends at the end, so removeFirst drops the oldest item.
      if (linkedList.size() == maxSize) {
         linkedList.removeFirst();
      }

      linkedList.add(object);
   }

   /**
    * Linear scan comparing with equals, so evicted items never match.
    */
   public boolean contains(T object) {
      return linkedList.contains(object);
   }

   public int getMaxSize() {
      return maxSize;
   }
}
