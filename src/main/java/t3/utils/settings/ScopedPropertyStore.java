/*
 * Child view of a managed store. Its keys carry the parent's prefix, and it flushes through the
 * parent.
 */
package t3.utils.settings;

class ScopedPropertyStore extends ManagedPropertyStore {
  final ManagedPropertyStore parent;

  ScopedPropertyStore(ManagedPropertyStore parent, String node, PropertyStore delegate) {
    super(node, delegate);
    this.parent = parent;
  }

  /**
   * The parent serializes the shared delegate, so this child's entries are written along with
   * everything else.
   */
  @Override public void write() {
    parent.write();
  }
}
