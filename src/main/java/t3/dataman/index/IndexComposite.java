/*
 * An SWT composite that keeps a reference to the index editor it belongs to.
 */
package t3.dataman.index;

import org.eclipse.swt.widgets.Composite;

public class IndexComposite extends Composite {

    final IndexEditor owner;

    public IndexComposite(IndexEditor owner, Composite parent, int style) {

        super(parent, style);

        this.owner = owner;

    }
}
