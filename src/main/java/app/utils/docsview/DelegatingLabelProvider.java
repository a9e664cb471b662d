/*
 * Adapts a LabelSource to a JFace column label provider. Each label query (text, image, font,
 * tooltip, background and foreground) goes to the delegate first. Only when the delegate returns
 * null does the call fall back to the ColumnLabelProvider default for that element.
 */
package app.utils.docsview;

import java.util.Optional;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.labels.LabelSource;

public class DelegatingLabelProvider extends ColumnLabelProvider {
  private LabelSource delegate;


  public DelegatingLabelProvider(LabelSource delegate) {
    this.delegate = delegate;
  }


  @Override
  public String getText(Object element) {
    // Optional.ofNullable turns a null from the delegate into the superclass result, and orElseGet
    // calls super only in that case; the same pattern repeats in every override below.
    return Optional.ofNullable(delegate.getText(element)).orElseGet(() -> super.getText(element));
  }


  @Override
  public Image getImage(Object element) {
    return Optional.ofNullable(delegate.getImage(element)).orElseGet(() -> super.getImage(element));
  }


  @Override
  public Font getFont(Object element) {
    return Optional.ofNullable(delegate.getFont(element)).orElseGet(() -> super.getFont(element));
  }


  @Override
  public String getToolTipText(Object element) {
    return Optional.ofNullable(delegate.getToolTipText(element)).orElseGet(() -> super.getToolTipText(element));
  }


  @Override
  public Color getBackground(Object element) {
    return Optional.ofNullable(delegate.getBackground(element)).orElseGet(() -> super.getBackground(element));
  }


  @Override
  public Color getForeground(Object element) {
    return Optional.ofNullable(delegate.getForeground(element)).orElseGet(() -> super.getForeground(element));
  }
}
