/**
 * Singly linked node holding data, a next link, counters and volatile cached state.
 */
public class LinkedNode {
   public volatile Object cachedValue;
   public int count;
   int flags;
   LinkedNode next;
   Object data;
   public volatile int state = 0;
}
