/*
 * Wraps a composite whose stack layout switches between an empty idle area and a progress area
 * that holds an indeterminate progress bar beside a status label. showProgress sets the label text
 * and raises the progress area; hideProgress clears the text and brings back the idle area.
 */
package t3.dataman.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

class ProgressPanel 
{
  private final Composite panel;
  private final StackLayout s;
  private final Composite progressArea;
  private final Composite idleArea;
  private final Label progressLabel;
  
  ProgressPanel(Composite parent)
  {
    this.panel = new Composite(parent, SWT.NONE);
    this.panel.setLayoutData(GridDataBuilder.defaults().create());
    s = new StackLayout();
    this.panel.setLayout(s);
    
    progressArea = new Composite(this.panel, SWT.NONE);
    progressArea.setLayout(LayoutBuilder.defaults().columns(2).create());
    new ProgressBar(progressArea, SWT.INDETERMINATE)
      .setLayoutData(GridDataBuilder.defaults().create());
    progressLabel = new Label(progressArea, SWT.NONE);
    progressLabel.setLayoutData(GridDataBuilder.defaults().create());
    
    idleArea = new Composite(this.panel, SWT.NONE);
    idleArea.setLayout(LayoutBuilder.defaults().create());
    
    // Start idle, so nothing is shown until showProgress is called.
    s.topControl = idleArea;
  }
  
  void showProgress(String text)
  {
    progressLabel.setText(text);
    s.topControl = progressArea;
    // The progress area is laid out as well, so the label is sized again for its new text before
    // the stack itself is laid out.
    progressArea.layout();
    this.panel.layout();
  }
  
  void hideProgress()
  {
    progressLabel.setText("");
    s.topControl = idleArea;
    this.panel.layout();
  }
}
