/*
 * Holds a shared SWT image for each document field type, for table label providers that extend
 * this class. All images are loaded once, in the static initializer, from the icon directory of
 * the theme that is current at class initialization. findImage maps a field type to one of these
 * preloaded images without loading anything itself.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.document.FieldType;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.theming.ThemeSettings;

public abstract class FieldTypeTableIcons extends ColumnLabelProvider {
  /**
   * Static, so every subclass and caller shares these same Image instances; each one is assigned
   * during class initialization.
   */
  protected static Image collectionImage = null;
  protected static Image objectImage = null;
  protected static Image arrayImage = null;
  protected static Image otherImage = null;
  protected static Image binaryImage = null;
  protected static Image boolImage = null;
  protected static Image codeImage = null;
  protected static Image codeWithScopeImage = null;
  protected static Image dateImage = null;
  protected static Image objectIdImage = null;
  protected static Image numberImage = null;
  protected static Image int32Image = null;
  protected static Image int64Image = null;
  protected static Image decimal128Image = null;
  protected static Image refImage = null;
  protected static Image stringImage = null;
  protected static Image symbolImage = null;
  protected static Image timeImage = null;
  protected static Image regexImage = null;
  protected static Image minKeyImage = null;
  protected static Image maxKeyImage = null;

  static {
    // Read once; a later theme change does not reload these images.
    String prefix = ThemeSettings.current.iconDirectory();

    // This fixed path, with its leading slash, lies outside the theme directory. The other images
    // use the "table-type" file names under the theme prefix.
    collectionImage = ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png");
    otherImage = ImageLoader.getImage(prefix + "table-type-other-12.png");
    objectImage = ImageLoader.getImage(prefix + "table-type-object-12.png");
    arrayImage = ImageLoader.getImage(prefix + "table-type-array-12.png");
    binaryImage = ImageLoader.getImage(prefix + "table-type-binary-12.png");
    boolImage = ImageLoader.getImage(prefix + "table-type-bool-12.png");
    codeImage = ImageLoader.getImage(prefix + "table-type-code-12.png");
    codeWithScopeImage = ImageLoader.getImage(prefix + "table-type-code-plus-12.png");
    dateImage = ImageLoader.getImage(prefix + "table-type-date-12.png");
    objectIdImage = ImageLoader.getImage(prefix + "table-type-id-12.png");
    numberImage = ImageLoader.getImage(prefix + "table-type-number-12.png");
    int32Image = ImageLoader.getImage(prefix + "table-type-int32-12.png");
    int64Image = ImageLoader.getImage(prefix + "table-type-int64-12.png");
    decimal128Image = ImageLoader.getImage(prefix + "table-type-dec128-12.png");
    refImage = ImageLoader.getImage(prefix + "table-type-ref-12.png");
    stringImage = ImageLoader.getImage(prefix + "table-type-string-12.png");
    symbolImage = ImageLoader.getImage(prefix + "table-type-symbol-12.png");
    timeImage = ImageLoader.getImage(prefix + "table-type-time-12.png");
    regexImage = ImageLoader.getImage(prefix + "table-type-regex-12.png");
    minKeyImage = ImageLoader.getImage(prefix + "table-type-minkey-12.png");
    maxKeyImage = ImageLoader.getImage(prefix + "table-type-maxkey-12.png");
  }


  /**
   * dataType must be non-null, because a switch on a null enum throws NullPointerException.
   * DOCUMENT and OBJECT share objectImage, and NUMBER_DECIMAL, for example, returns
   * decimal128Image.
   */
  public static Image findImage(FieldType dataType) {
    switch (dataType) {
      case COLLECTION:
        return collectionImage;

      case DOCUMENT:
      case OBJECT:
        return objectImage;

      case ARRAY:
        return arrayImage;

      case BOOLEAN:
        return boolImage;

      case BINARY:
        return binaryImage;

      case CODE:
        return codeImage;

      case CODE_WITH_SCOPE:
        return codeWithScopeImage;

      case DATE:
        return dateImage;

      case OBJECT_ID:
        return objectIdImage;

      case NUMBER_INT:
        return int32Image;

      case NUMBER_LONG:
        return int64Image;

      case NUMBER_DECIMAL:
        return decimal128Image;

      case NUMBER:
        return numberImage;

      case DBREF:
        return refImage;

      case STRING:
        return stringImage;

      case SYMBOL:
        return symbolImage;

      case TIMESTAMP:
        return timeImage;

      case REGEX:
        return regexImage;

      case MIN_KEY:
        return minKeyImage;

      case MAX_KEY:
        return maxKeyImage;

      // Any constant not listed above, including ones added to FieldType later, gets the generic
      // image.
      default:
        return otherImage;
    }
  }
}
