/*
 * Extends the executable panel for the 'mongo' shell, shown as the IntelliShell tab, with a
 * section for an optional mongorc.js file made of a checkbox, a path field and a browse button.
 * The checkbox decides whether the field and browse bar are enabled, through ShellToggleListener,
 * setUseMongorc and setEnabled. ShellBrowseListener fills the field from a file chooser. Callers
 * read and write the checkbox and the path through the public accessors.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.ImageLoader;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;

public class IntelliShellPanel extends ExecutablePanel
{
   /**
    * Package-visible so that ShellBrowseListener and ShellToggleListener can read and update these
    * three widgets.
    */
   Text mongorcText;
   Button useMongorcCheck;
   ToolBar mongorcBrowseBar;

   IntelliShellPanel(TabContainer tabFolder)
   {
      this(tabFolder, null);
   }

   /**
    * The tab title is 'IntelliShell', while EnvironmentUtils lookups and bindings use the tool
    * name 'mongo'.
    */
   IntelliShellPanel(TabContainer tabFolder, String selectedShellPath)
   {
      super(tabFolder, "IntelliShell", "mongo", "IntelliShell requires access to a 'mongo' shell executable in order " +
         "to operate. The shell executable is called 'mongo' on Mac and Linux systems or 'mongo.exe' on Windows " +
         "systems, and can be found in the 'bin' directory of your local MongoDB installation.\n");
   }

   /**
    * Runs from the ExecutablePanel constructor, before this class's constructor body. The fields
    * it assigns have no initializers, so the values set here are kept. The new section sits below
    * the inherited radios and description.
    */
   @Override
   public Composite createContents(TabContainer tabFolder){
      Composite container = super.createContents(tabFolder);

      Shell shell = container.getShell();

      Composite mongorcPanel = new Composite(container, SWT.NONE);
      mongorcPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(3, 1).create());
      mongorcPanel.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

      // Add a separator
      Label sep = new Label(mongorcPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
      sep.setLayoutData(GridDataBuilder.swtDefaults().align(4, 128).grab(true, false).span(2, 1).create());

      useMongorcCheck = new Button(mongorcPanel, SWT.CHECK);
      useMongorcCheck.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
      useMongorcCheck.setText("Use the following mongorc.js file");

      // Mongorc javascript source file
      mongorcText = new Text(mongorcPanel, SWT.BORDER);
      mongorcText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(36, 0).create());

      mongorcBrowseBar = new ToolBar(mongorcPanel, SWT.FLAT);
      mongorcBrowseBar.setLayoutData(GridDataBuilder.fillDefaults().create());

      ToolItem mongorcBrowseItem = new ToolItem(mongorcBrowseBar, SWT.PUSH);
      mongorcBrowseItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/folder_explore.png"));
      mongorcBrowseItem.addSelectionListener(new ShellBrowseListener(this, shell));

      // The browse bar, checkbox and path field all start off, so the section matches an unticked
      // checkbox until setUseMongorc syncs it to the saved settings.
      mongorcBrowseBar.setEnabled(false);

      useMongorcCheck.setSelection(false);
      useMongorcCheck.addSelectionListener(new ShellToggleListener(this));

      mongorcText.setEnabled(false);

      return container;
   }

   public boolean isUseMongorc(){
      return this.useMongorcCheck.getSelection();
   }

   /**
    * Sets the checkbox and enables the field and browse bar to match it. Setting a selection in
    * code fires no selection listener, so ShellToggleListener cannot do this here.
    */
   public void setUseMongorc(boolean useMongorc){
      this.useMongorcCheck.setSelection(useMongorc);
      this.mongorcText.setEnabled(useMongorc);
      this.mongorcBrowseBar.setEnabled(useMongorc);
   }

   public String getMongorcText(){
      return this.mongorcText.getText();
   }

   public void setMongorcText(String mongorcText){
      this.mongorcText.setText(mongorcText);
   }

   @Override
   public void setEnabled(boolean enable){
      super.setEnabled(enable);
      useMongorcCheck.setEnabled(enable);
      // The path field and browse bar are enabled only when the panel is enabled and the checkbox is ticked.
      mongorcText.setEnabled(useMongorcCheck.getSelection() && enable);
      mongorcBrowseBar.setEnabled(useMongorcCheck.getSelection() && enable);
   }
}
