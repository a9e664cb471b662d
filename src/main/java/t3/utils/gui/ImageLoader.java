package t3.utils.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Loads images from the classpath and keeps them for the life of the application. A missing
 * resource gives a transparent placeholder of the size that its path names (e.g. "16x16"), so the
 * user interface lays out as it would with the icon.
 */
public final class ImageLoader {

	private static final Pattern SIZE_IN_PATH = Pattern.compile("(\\d+)x(\\d+)");
	private static final int DEFAULT_SIZE = 16;
	private static final Map<String, Image> CACHE = new HashMap<>();

	private ImageLoader() {
	}

	/** The image at a classpath path, cached; a blank placeholder when the resource is missing. */
	public static synchronized Image getImage(String path) {
		Image image = CACHE.get(path);
		if (image == null || image.isDisposed()) {
			ImageData data = readImageData(path);
			image = new Image(Display.getDefault(), data != null ? data : blankImageData(path));
			CACHE.put(path, image);
		}
		return image;
	}

	/**
	 * Loads the image at a classpath path for JavaFX; a transparent placeholder of the size the
	 * path names when the resource is missing.
	 */
	public static javafx.scene.image.Image loadImage(String path) {
		try (InputStream in = path == null ? null : ImageLoader.class.getResourceAsStream(absolute(path))) {
			if (in != null) {
				return new javafx.scene.image.Image(in);
			}
		} catch (IOException e) {
			Logger.warn("cannot read image {}: {}", path, e.getMessage());
		}
		ImageData blank = blankImageData(path);
		return new javafx.scene.image.WritableImage(blank.width, blank.height);
	}

	private static ImageData readImageData(String path) {
		if (path == null) {
			return null;
		}
		try (InputStream in = ImageLoader.class.getResourceAsStream(absolute(path))) {
			if (in == null) {
				return null;
			}
			return new ImageData(in);
		} catch (IOException | RuntimeException e) {
			Logger.warn("cannot read image {}: {}", path, e.getMessage());
			return null;
		}
	}

	/** Classpath paths are absolute; a path without the leading slash means the same resource. */
	private static String absolute(String path) {
		return path.startsWith("/") ? path : "/" + path;
	}

	/** A fully transparent image whose size is the "WxH" found in the path, else 16x16. */
	private static ImageData blankImageData(String path) {
		int width = DEFAULT_SIZE;
		int height = DEFAULT_SIZE;
		if (path != null) {
			Matcher m = SIZE_IN_PATH.matcher(path);
			if (m.find()) {
				width = Integer.parseInt(m.group(1));
				height = Integer.parseInt(m.group(2));
			}
		}
		return blankImageData(width, height);
	}

	private static ImageData blankImageData(int width, int height) {
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.alphaData = new byte[width * height];
		return data;
	}

	/** A transparent image of the given size (to reserve the space of an icon). */
	public static synchronized Image getBlankImage(int width, int height) {
		String key = "blank:" + width + "x" + height;
		Image image = CACHE.get(key);
		if (image == null || image.isDisposed()) {
			image = new Image(Display.getDefault(), blankImageData(width, height));
			CACHE.put(key, image);
		}
		return image;
	}

	/** A small rectangle filled with color and framed in gray; only the frame when color is null. */
	public static Image createSwatch(Color color, int width, int height) {
		Display display = Display.getDefault();
		Image image = new Image(display, blankImageData(width, height));
		GC gc = new GC(image);
		try {
			if (color != null) {
				gc.setBackground(color);
				gc.fillRectangle(0, 0, width - 1, height - 1);
			}
			gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.drawRectangle(0, 0, width - 1, height - 1);
		} finally {
			gc.dispose();
		}
		return image;
	}

	/** A copy of image scaled to width x height. */
	public static Image scaled(Image image, int width, int height) {
		if (image == null) {
			return getBlankImage(width, height);
		}
		ImageData data = image.getImageData().scaledTo(width, height);
		return new Image(image.getDevice(), data);
	}

	/**
	 * The Base64 text of the PNG resource at a classpath path, for data: URIs; a blank image of the
	 * size the path names when the resource is missing.
	 */
	public static String readBase64(String path) {
		try (InputStream in = path == null ? null : ImageLoader.class.getResourceAsStream(absolute(path))) {
			if (in != null) {
				return Base64.getEncoder().encodeToString(in.readAllBytes());
			}
		} catch (IOException e) {
			Logger.warn("cannot read image {}: {}", path, e.getMessage());
		}
		org.eclipse.swt.graphics.ImageLoader writer = new org.eclipse.swt.graphics.ImageLoader();
		writer.data = new ImageData[] { blankImageData(path) };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.save(out, SWT.IMAGE_PNG);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

}
