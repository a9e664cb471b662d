/*
 * Holds one pending child for DocumentConverter: the field that will receive it, the source
 * Document or List it is read from, and its key there.
 */
package t3.utils.bson;

import t3.utils.document.ContainerField;

class ConversionEntry {
   ContainerField parent;
   Object container;
   String key;

   ConversionEntry(ContainerField parent, Object container, String key) {
      this.parent = parent;
      this.container = container;
      this.key = key;
   }
}
