package t3.utils.export;

/**
 * The export that the user starts from a view, handed to the view so that it can prepare its
 * part of it.
 */
public class ExportInfo {
}
