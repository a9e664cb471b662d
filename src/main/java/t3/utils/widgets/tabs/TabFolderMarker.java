package t3.utils.widgets.tabs;

/**
 * Declares an empty class with no fields, methods or constructor of its own.
 */
class TabFolderMarker {

}
