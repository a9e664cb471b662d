/*
 * Builds one tab of the tools preferences, where three radios choose where a tool's executable
 * comes from: the bundled copy, the PATH, or a custom file with a browse button. An optional
 * description can sit below the radios. The constructor checks the names and then calls
 * createContents, which adds the tab. The selection listeners then switch the custom path controls
 * through setCustomPathEnabled. applyBinding pushes a stored Binding into the radios, and
 * getBinding reads them back and asks EnvironmentUtils for the matching Binding.
 */
package t3.utils.connman.tools;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import t3.utils.executables.Binding;
import t3.utils.executables.BundledBinding;
import t3.utils.executables.CustomPathBinding;
import t3.utils.executables.EnvironmentUtils;
import t3.utils.executables.PathBinding;
import t3.utils.executables.ToolVersion;
import t3.utils.gui.ImageLoader;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;

public class ExecutablePanel{
   private final String toolDisplayName;
   private final String toolName;
   private final String description;

   Composite container;
   private Button bundledButton;
   /**
    * pathButton, customButton and customPathText are package-visible because
    * ExecutableBrowseListener updates them after a file is picked.
    */
   Button pathButton;
   Button customButton;
   private ToolBar browseBar;
   private Label descriptionLabel;
   private Composite customPathGroup;
   Text customPathText;

   /**
    * toolName must be non-empty and is the name passed to EnvironmentUtils. An empty display name
    * falls back to toolName, and a null description becomes empty, so no description label is
    * made. createContents runs last, so subclasses that override it see the fields set here.
    */
   protected ExecutablePanel(TabContainer tabFolder,
                             String toolDisplayName,
                             String toolName,
                             String description) {
      if (Strings.isNullOrEmpty(toolName)){
         throw new RuntimeException("toolName cannot be null or empty");
      }
      this.toolName = toolName;
      this.toolDisplayName = Strings.isNullOrEmpty(toolDisplayName)
         ? toolName
         : toolDisplayName;
      this.description = Strings.nullToEmpty(description).trim();
      createContents(tabFolder);
   }

   private ExecutablePanel(TabContainer tabFolder,
      String toolName,
      String description) {
      this(tabFolder, toolName, toolName, description);
   }

   /**
    * Uses a two-column grid, so every full-width row spans 2, and registers the finished container
    * as a tab titled with toolDisplayName.
    */
   public Composite createContents(TabContainer tabFolder){
      container = new Composite(tabFolder.getTabFolder(), SWT.NONE);
      container.setLayout(LayoutBuilder.swtDefaults().
         margins(10,10).
         spacing(5,10).
         numColumns(2).
         create());

      bundledButton = new Button(container, SWT.RADIO);
      bundledButton.setText(buildToolLabel(null));
      bundledButton.addSelectionListener(new BundledSelectListener(this));

      // Without a bundled copy, the radio is disabled and takes only the first column, leaving the
      // second column for an info button that explains why.
      if (!EnvironmentUtils.isBundledAvailable(toolName)){
         bundledButton.setEnabled(false);
         bundledButton.setLayoutData(GridDataBuilder.fillDefaults().create());
         ToolBar infoBar = new ToolBar(container, SWT.FLAT);
         infoBar.setLayoutData(GridDataBuilder.fillDefaults().
            align(SWT.LEFT, SWT.CENTER).
            grab(false, false).
            create());

         ToolItem infoItem = new ToolItem(infoBar, SWT.PUSH);
         infoItem.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/information-3t.png"));
         infoItem.addSelectionListener(new BundledInfoListener(this, infoBar));
      }
      else
         bundledButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());

      pathButton = new Button(container, SWT.RADIO);

      pathButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
      pathButton.setText("Use the '" + toolName + "' executable found on" +
         " the 'PATH' environment variable");
      pathButton.addSelectionListener(new PathSelectListener(this));

      customButton = new Button(container, SWT.RADIO);
      customButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
      customButton.setText("Use the following '" + toolName + "' executable:");

      customPathGroup = new Composite(container, SWT.NONE);
      customPathGroup.setLayout(LayoutBuilder.swtDefaults().
         numColumns(2).
         margins(0, 0).
         create());
      customPathGroup.setLayoutData(GridDataBuilder.swtDefaults().
         span(2, 1).
         grab(true, false).
         align(4, 4).
         create());

      // Custom executable path
      customPathText = new Text(customPathGroup, SWT.BORDER);
      customPathText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).
         indent(36, 0).
         create());
      // The custom path field and its browse bar start disabled; CustomSelectListener and
      // applyBinding enable them.
      customPathText.setEnabled(false);

      customButton.addSelectionListener(new CustomSelectListener(this));

      browseBar = new ToolBar(customPathGroup, SWT.FLAT);
      browseBar.setLayoutData(GridDataBuilder.fillDefaults().create());

      ToolItem customPathBrowseItem = new ToolItem(browseBar, SWT.PUSH);
      customPathBrowseItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/folder_explore.png"));
      customPathBrowseItem.addSelectionListener(new ExecutableBrowseListener(this, tabFolder));
      browseBar.setEnabled(false);

      if (!this.description.isEmpty()) {
         descriptionLabel = new Label(container, SWT.WRAP);
         descriptionLabel.setText(this.description);
         GridDataBuilder gdb = GridDataBuilder.fillDefaults().
            span(3, 1).
            indent(0, 5);
         if (Platform.isLinux())
            gdb.grab(true, true);
         descriptionLabel.setLayoutData(gdb.create());
      }

      tabFolder.addTab(toolDisplayName, container);
      return container;
   }

   /**
    * A null or empty label leaves out the version part, while label "4.0.3" inserts "(ver. 4.0.3)
    * " between "executable " and "bundled".
    */
   private String buildToolLabel(String label) {
      return "Use the '" + toolName + "' executable " + (Strings.isNullOrEmpty(label) ? "" : "(ver. " + label + ") ") + "bundled with Quarry IDE";
   }

   /**
    * Reached from a task posted after a background version lookup, so the widgets may already be
    * disposed, and then nothing happens. The layout pass lets the radio grow to fit its longer
    * text.
    */
   public void setToolVersion(String label) {
      if (!bundledButton.isDisposed() && !container.isDisposed()) {
         bundledButton.setText(buildToolLabel(label));
         container.update();
         container.layout();
      }
   }

   /**
    * Shared by the three radio listeners, applyBinding and setEnabled, so the custom path text and
    * browse bar always switch together.
    */
   final void setCustomPathEnabled(boolean enable)
   {
      customPathText.setEnabled(enable);
      browseBar.setEnabled(enable);
   }

   /**
    * Picks the radio that matches the binding's type; for a custom binding it also enables the
    * path controls and fills in the path. A null binding or any other Binding type falls back to
    * the bundled choice.
    */
   public void applyBinding(Binding binding) {
      if(binding instanceof BundledBinding) {
         bundledButton.setSelection(true);
      } else if(binding instanceof PathBinding){
         pathButton.setSelection(true);
      } else if(binding instanceof CustomPathBinding){
         customButton.setSelection(true);
         setCustomPathEnabled(true);
         customPathText.setText(binding.getPath());
      } else {
         bundledButton.setSelection(true);
      }
   }

   /**
    * Checks the radios in the order bundled, PATH, custom and returns the binding for the first
    * one selected. For example, custom selected with text /opt/bin/mongodump yields
    * customPathBinding(toolName, "/opt/bin/mongodump"). It returns null when no radio is selected,
    * and only the bundled case uses the version.
    */
   Binding getBinding(ToolVersion version){
      if (bundledButton.getSelection()){
         return EnvironmentUtils.bundledBinding(toolName, version);
      }
      if (pathButton.getSelection()){
         return EnvironmentUtils.pathBinding(toolName);
      }
      if (customButton.getSelection()){
         return EnvironmentUtils.customPathBinding(toolName, customPathText.getText());
      }
      return null;
   }

   /**
    * Goes through the three-argument constructor, so the tab title and the tool name are both
    * 'mongodump'; the trailing newline is removed by the trim in the main constructor.
    */
   static ExecutablePanel createDumpPanel(TabContainer tabFolder){
      return new ExecutablePanel(tabFolder, "mongodump", "Exporting to BSON" +
         " format requires access to 'mongodump' executable in order to operate. " +
         "The executable is called 'mongodump' on Mac and Linux systems or " +
         "'mongodump.exe' on Windows systems, and can be found in the 'bin' " +
         "directory of your local MongoDB installation.\n");
   }

   /**
    * Same pattern as createDumpPanel, for 'mongorestore'.
    */
   static ExecutablePanel createRestorePanel(TabContainer tabFolder){
      return new ExecutablePanel(tabFolder, "mongorestore", "Importing from a" +
         " BSON format requires access to 'mongorestore' executable in order to" +
         " operate. The executable is called 'mongorestore' on Mac and Linux " +
         "systems or 'mongorestore.exe' on Windows systems, and can be found " +
         "in the 'bin' directory of your local MongoDB installation.\n");
   }

   /**
    * Re-queries EnvironmentUtils on every call rather than reusing the availability found in
    * createContents.
    */
   public void setEnabled(boolean enabled) {
      boolean bundledExists = EnvironmentUtils.isBundledAvailable(toolName);
      // The bundled radio is enabled only when this tool's bundled copy exists and the panel is enabled. The
      // custom path fields follow the custom radio.
      bundledButton.setEnabled(bundledExists && enabled);
      customButton.setEnabled(enabled);
      setCustomPathEnabled(customButton.getSelection() && enabled);
      pathButton.setEnabled(enabled);
   }
}
