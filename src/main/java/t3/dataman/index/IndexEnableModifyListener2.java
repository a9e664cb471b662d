package t3.dataman.index;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

//Listener for text changes - enables revert button when the index was changed
class IndexEnableModifyListener2 implements ModifyListener {

 final IndexEditor owner;

 IndexEnableModifyListener2(IndexEditor owner) {

     this.owner = owner;
 }

 @Override
 public void modifyText(ModifyEvent e) {

     // Same rule as IndexEnableModifyListener: revert is enabled only while isDirty() is true.
     owner.revertButton.setEnabled(owner.isDirty());
 }
}
