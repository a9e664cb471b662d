package t3.utils.bson.values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The parts of a container value in order: the elements of a list, or the entries (Map.Entry) of
 * a document.
 */
public class ValueList implements Iterable<Object> {
   private final List<Object> items;

   public ValueList(Collection<?> items) {
      this.items = new ArrayList<>(items);
   }

   public int getSize() {
      return items.size();
   }

   @Override
   public Iterator<Object> iterator() {
      return items.iterator();
   }
}
