package t3.utils.widgets.tabs;

import java.io.Serializable;

/**
 * Small wrapper class to keep folder position information as well as tab position
 * within that folder during drag and drop operations.
 */
class FolderTabPosition  implements Serializable {

    /**
     * Serialized by TabDataTransfer; only int fields, so no other classes are read.
     */
    public int folderIndex;
    public int tabIndex;
    
    public FolderTabPosition(int folderIndex, int tabIndex) {
        this.folderIndex = folderIndex;
        this.tabIndex = tabIndex;
    }
    
    @Override
    public String toString() {
        // Folder 1, tab 3 prints "Folder #1  tab #3".
        return "Folder #" + folderIndex + "  tab #" + tabIndex;
    }
    
}
