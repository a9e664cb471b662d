package t3.utils.mapreduce;

/**
 * Where a map-reduce job puts its results. The text of a mode is the key of the "out" document of
 * the mapReduce command, e.g. { merge: "collection" }.
 */
public enum OutputMode {
   INLINE("inline", "The results are returned to the editor and not stored. They must fit in a single document (16MB)."),
   REPLACE("replace", "The output collection is emptied first and then holds the results."),
   MERGE("merge", "The results are added to the output collection; a result replaces a stored document with the same key."),
   REDUCE("reduce", "The results are added to the output collection; a result and a stored document with the same key are combined by the reduce function (and finalize, if given).");

   private final String key;
   private final String help;

   OutputMode(String key, String help) {
      this.key = key;
      this.help = help;
   }

   public String getHelp() {
      return this.help;
   }

   /** The mode whose key is text (ignoring case), or null. */
   public static OutputMode fromString(String text) {
      for(OutputMode mode : values()) {
         if(mode.key.equalsIgnoreCase(text)) {
            return mode;
         }
      }
      return null;
   }

   @Override
   public String toString() {
      return this.key;
   }
}
