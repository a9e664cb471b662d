/*
 * Runs pipeline-flow shortcuts on key release, then puts keyboard focus back on the tree whether
 * or not a binding matched.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TreeKeyListener extends KeyAdapter {
    final PipelineFlowPanel owner;

    TreeKeyListener(PipelineFlowPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        owner.handleKey(e);
        owner.treeViewer.getTree().setFocus();
    }
}
