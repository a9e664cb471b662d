/*
 * A SourceEditor that keeps a reference to its owning DocsView and returns the context menu from
 * fillContextMenu without adding any items.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;

class EditorPane extends SourceEditor {
  final DocsView owner;

  EditorPane(
      DocsView owner, Composite parent, int options, EditorLanguage language, int dividerPos) {
    super(parent, options, language, dividerPos);
    this.owner = owner;
  }

  @Override
  protected Menu fillContextMenu(Menu contextMenu) {
    return contextMenu;
  }
}
