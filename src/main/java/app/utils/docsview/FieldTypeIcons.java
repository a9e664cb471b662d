/*
 * Maps a document field type to the classpath location of its themed tree icon, and loads that
 * icon either as a JavaFX Image or as an AWT BufferedImage. All paths are built once, in the
 * static initializer, from the icon directory of the theme current at class initialization. Both
 * finders share iconPath and map the resulting path through a loader, so an empty result only
 * comes from a null field type.
 */
package app.utils.docsview;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.apache.mina.core.RuntimeIoException;
import org.pmw.tinylog.Logger;

import t3.utils.document.FieldType;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.theming.ThemeSettings;

public abstract class FieldTypeIcons {
  /**
   * Resource paths for each icon kind, shared by every caller; they stay null until the static
   * initializer below runs.
   */
  protected static String collectionIconPath = null;
  protected static String objectIconPath = null;
  protected static String arrayIconPath = null;
  protected static String otherIconPath = null;
  protected static String binaryIconPath = null;
  protected static String boolIconPath = null;
  protected static String codeIconPath = null;
  protected static String codeWithScopeIconPath = null;
  protected static String dateIconPath = null;
  protected static String objectIdIconPath = null;
  protected static String numberIconPath = null;
  protected static String int32IconPath = null;
  protected static String int64IconPath = null;
  protected static String decimal128IconPath = null;
  protected static String refIconPath = null;
  protected static String stringIconPath = null;
  protected static String symbolIconPath = null;
  protected static String timeIconPath = null;
  protected static String regexIconPath = null;
  protected static String minKeyIconPath = null;
  protected static String maxKeyIconPath = null;

  static {
    // Read once, so icons keep the directory of the theme that was current when this class was
    // first initialized.
    String prefix = ThemeSettings.current.iconDirectory();

    // The collection icon uses a fixed path outside the theme directory, so it is the same for
    // every theme, unlike the 12-pixel type icons below.
    collectionIconPath = "t3/utils/fc/connection/16x16/collection.png";
    otherIconPath = prefix + "tree-type-other-12.png";
    objectIconPath = prefix + "tree-type-object-12.png";
    arrayIconPath = prefix + "tree-type-array-12.png";
    binaryIconPath = prefix + "tree-type-binary-12.png";
    boolIconPath = prefix + "tree-type-bool-12.png";
    codeIconPath = prefix + "tree-type-code-12.png";
    codeWithScopeIconPath = prefix + "tree-type-code-plus-12.png";
    dateIconPath = prefix + "tree-type-date-12.png";
    objectIdIconPath = prefix + "tree-type-id-12.png";
    numberIconPath = prefix + "tree-type-number-12.png";
    int32IconPath = prefix + "tree-type-int32-12.png";
    int64IconPath = prefix + "tree-type-int64-12.png";
    decimal128IconPath = prefix + "tree-type-dec128-12.png";
    refIconPath = prefix + "tree-type-ref-12.png";
    stringIconPath = prefix + "tree-type-string-12.png";
    symbolIconPath = prefix + "tree-type-symbol-12.png";
    timeIconPath = prefix + "tree-type-time-12.png";
    regexIconPath = prefix + "tree-type-regex-12.png";
    minKeyIconPath = prefix + "tree-type-minkey-12.png";
    maxKeyIconPath = prefix + "tree-type-maxkey-12.png";
  }


  /**
   * A null type yields an empty Optional. Every non-null type yields a present path, and any
   * constant not listed falls to the "other" icon. DOCUMENT and OBJECT share one icon, and
   * NUMBER_LONG, for example, maps to int64IconPath.
   */
  private static Optional<String> iconPath(FieldType dataType) {
    if (dataType == null) {
      return Optional.empty();
    }

    switch (dataType) {
      case COLLECTION:
        return Optional.of(collectionIconPath);

      case DOCUMENT:
      case OBJECT:
        return Optional.of(objectIconPath);

      case ARRAY:
        return Optional.of(arrayIconPath);

      case BOOLEAN:
        return Optional.of(boolIconPath);

      case BINARY:
        return Optional.of(binaryIconPath);

      case CODE:
        return Optional.of(codeIconPath);

      case CODE_WITH_SCOPE:
        return Optional.of(codeWithScopeIconPath);

      case DATE:
        return Optional.of(dateIconPath);

      case OBJECT_ID:
        return Optional.of(objectIdIconPath);

      case NUMBER_INT:
        return Optional.of(int32IconPath);

      case NUMBER_LONG:
        return Optional.of(int64IconPath);

      case NUMBER_DECIMAL:
        return Optional.of(decimal128IconPath);

      case NUMBER:
        return Optional.of(numberIconPath);

      case DBREF:
        return Optional.of(refIconPath);

      case STRING:
        return Optional.of(stringIconPath);

      case SYMBOL:
        return Optional.of(symbolIconPath);

      case TIMESTAMP:
        return Optional.of(timeIconPath);

      case REGEX:
        return Optional.of(regexIconPath);

      case MIN_KEY:
        return Optional.of(minKeyIconPath);

      case MAX_KEY:
        return Optional.of(maxKeyIconPath);

      default:
        return Optional.of(otherIconPath);
    }
  }


  /**
   * Returns a raw Optional holding a JavaFX Image; the loading itself is done by ImageLoader.
   */
  public static Optional findIcon(FieldType dataType) {
    return iconPath(dataType).map(FieldTypeIcons::loadIcon);
  }


  public static Image loadIcon(String path) {
    return ImageLoader.loadImage(path);
  }


  public static Optional findBufferedImage(FieldType dataType) {
    return iconPath(dataType).map(FieldTypeIcons::loadBufferedImage);
  }


  /**
   * The path is resolved from the classpath root by the class loader, and try-with-resources
   * closes the stream on every path. ImageIO.read returns null when no registered reader accepts
   * the data, and Optional.map then makes findBufferedImage return empty.
   */
  public static BufferedImage loadBufferedImage(String path) {
    try (InputStream input = FieldTypeIcons.class.getClassLoader().getResourceAsStream(path)) {
      // A missing resource gives a null stream, and throwing here sends that case through the same
      // log-and-rethrow as a read failure. The caller sees an unchecked RuntimeIoException.
      if (input == null) throw new IOException();

      return ImageIO.read(input);

    } catch (IOException e) {
      Logger.error(e, "Could not load image at resource path '" + path + "'.");
      throw new RuntimeIoException("Could not load image at resource path '" + path + "'.", e);
    }
  }
}
