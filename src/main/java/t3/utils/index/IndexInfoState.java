/*
 * Holds an IndexInfo snapshot, typed "IndexInfo" at version 1; createStorage passes it to the
 * package-private IndexInfo constructor, which parses the stored JSON strings back.
 */
package t3.utils.index;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class IndexInfoState extends State {
   public IndexInfoState() {
   }

   public IndexInfoState(Map m) {
      super(m);
   }

   @Override
   public int defaultVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "IndexInfo";
   }

   public IndexInfo createIndexInfo(Parameters h) {
      return new IndexInfo(this, h);
   }

   @Override
   public Stateful createStorage(Parameters h) {
      return this.createIndexInfo(h);
   }
}
