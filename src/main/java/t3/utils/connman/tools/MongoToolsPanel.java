/*
 * Builds the tools preferences panel: a combo for the version of the bundled MongoDB executables,
 * an info button, and a tab folder holding the IntelliShell, mongorestore and mongodump panels in
 * that order. Choosing a version starts a background thread that asks each bundled executable for
 * its version and then posts the text into the three bundled radios. Setters and getters pass
 * bindings and mongorc settings through to the child panels, and the binding getters use the
 * combo's current version.
 */
package t3.utils.connman.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.mongo.shell.DumpCommandBuilder;
import t3.mongo.MenuShowListener;
import t3.mongo.shell.ModernShell;
import app.utils.NamedThread;
import app.utils.Version;
import t3.utils.executables.Binding;
import t3.utils.executables.EnvironmentUtils;
import t3.utils.executables.ToolVersion;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.collectionview.PreferenceTab;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.TabFolderUtils;

public class MongoToolsPanel extends Composite {
   private static final String INFO_ICON_PATH = "/t3/utils/fi/16x16/information-3t.png";
   private ChoiceCombo versionCombo;
   private TabContainer toolTabs;
   private IntelliShellPanel intellishellPanel;
   private ExecutablePanel restorePanel;
   private ExecutablePanel dumpPanel;

   public MongoToolsPanel(Composite parent){
      super(parent, SWT.NONE);
      buildUi();
   }

   /**
    * Looks up the bundled mongodump, mongorestore and mongo bindings for the version in turn and
    * formats each as first.second.patch; for example, 4, 0 and 3 give "4.0.3". Any exception stops
    * the sequence and is logged at debug level. The failing tool and every tool after it then stay
    * null, so their radios show no version.
    */
   private VersionLabels fetchVersions(ToolVersion selectedVersion){
      String mongodumpVersion = null;
      String mongorestoreVersion = null;
      String mongoVersion = null;
      try {
         Binding mongodumpBinding = EnvironmentUtils.bundledBinding("mongodump", selectedVersion);
         Version version = DumpCommandBuilder.forExecutable(mongodumpBinding.getExecutable(), mongodumpBinding.getVersionString()).getVersion();
         mongodumpVersion = version.first + "." + version.second + "." + version.patch;
         Binding mongorestoreBinding = EnvironmentUtils.bundledBinding("mongorestore", selectedVersion);
         version = MenuShowListener.forExecutable(mongorestoreBinding.getExecutable(), mongorestoreBinding.getVersionString()).getVersion();
         mongorestoreVersion = version.first + "." + version.second + "." + version.patch;
         Binding mongoBinding = EnvironmentUtils.bundledBinding("mongo", selectedVersion);
         version = ModernShell.forExecutable(mongoBinding.getExecutable(), mongoBinding.getVersionString()).getVersion();
         mongoVersion = version.first + "." + version.second + "." + version.patch;
      } catch (Exception e) {
         Logger.debug(e);
      }
      return new VersionLabels(this, mongoVersion, mongorestoreVersion, mongodumpVersion);
   }

   /**
    * Runs the lookups on a named worker thread because they query executables. It then hands the
    * label updates to TabFolderUtils.asyncExec rather than touching widgets from that thread.
    */
   private void updateVersions(ToolVersion selectedVersion){
      new NamedThread(() -> {
         VersionLabels labels = fetchVersions(selectedVersion);
         TabFolderUtils.asyncExec(() -> {
            intellishellPanel.setToolVersion(labels.mongoVersion);
            restorePanel.setToolVersion(labels.mongorestoreVersion);
            dumpPanel.setToolVersion(labels.mongodumpVersion);
         });
      }, "MongoToolsContainer::updateVersions").start();
   }

   /**
    * Uses a four-column grid: the prompt label spans two columns, followed by the combo and the
    * info button, and the tab folder spans all four below them.
    */
   private void buildUi() {
      this.setLayout(LayoutBuilder.swtDefaults().
         numColumns(4).
         margins(0, 0).
         create());
      this.setLayoutData(GridDataBuilder.swtDefaults().
         align(4, 4).
         grab(true, true).
         create());
      // Whether a bundled 'mongo' exists decides whether the combo is usable and which text the
      // info button shows.
      final boolean bundledExists = EnvironmentUtils.isBundledAvailable("mongo");

      Label bundledVersionLabel = new Label(this, SWT.NONE);
      bundledVersionLabel.setLayoutData(GridDataBuilder.swtDefaults().
         span(2, 1).
         create());
      bundledVersionLabel.setText("Select the version of the MongoDB executables bundled with Quarry IDE:");

      // AUTO is not offered in the combo; every other ToolVersion value is, in declaration order.
      List<ToolVersion> displayables = new ArrayList<>();
      for (ToolVersion version: ToolVersion.values()){
         if (!version.equals(ToolVersion.AUTO)){
            displayables.add(version);
         }
      }

      versionCombo = new ChoiceCombo(this, displayables, (Function<ToolVersion, String>) ToolVersion::getUserString);
      versionCombo.setLayoutData(GridDataBuilder.swtDefaults().
         grab(true, false).
         align(SWT.RIGHT, 4).
         create());

      // Add listener for version combo to fill labels with version information
      versionCombo.addSelectionConsumer((Consumer<ToolVersion>) this::updateVersions);

      versionCombo.setEnabled(bundledExists);

      ToolBar infoBar = new ToolBar(this, SWT.FLAT);
      infoBar.setLayoutData(GridDataBuilder.fillDefaults().
         align(SWT.RIGHT, SWT.CENTER).
         grab(false, false).
         create());

      ToolItem infoItem = new ToolItem(infoBar, SWT.PUSH);
      infoItem.setImage(ImageLoader.getImage(INFO_ICON_PATH));
      infoItem.addSelectionListener(new VersionInfoListener(this, bundledExists, infoBar));

      toolTabs = new TabContainer(this);
      toolTabs.getTabFolder().setLayoutData(GridDataBuilder.swtDefaults().
         span(4, 1).
         grab(true, false).
         align(4, 4).
         create());

      // Creation order fixes the tab indices that selectTool uses: 0 for IntelliShell, 1 for
      // mongorestore, 2 for mongodump.
      intellishellPanel = new IntelliShellPanel(toolTabs);
      restorePanel = ExecutablePanel.createRestorePanel(toolTabs);
      dumpPanel = ExecutablePanel.createDumpPanel(toolTabs);

   }

   /**
    * Tab values other than the three listed leave the selection unchanged.
    */
   public void selectTool(PreferenceTab type){
      switch (type){
         case INTELLISHELL:
            toolTabs.setSelection(0);
            break;
         case MONGORESTORE:
            toolTabs.setSelection(1);
            break;
         case MONGODUMP:
            toolTabs.setSelection(2);
            break;
      }
   }

   /**
    * Refreshes the labels from the combo's selected item rather than from the argument, so they
    * match what the combo ended up showing.
    */
   public void setVersion(ToolVersion version){
      this.versionCombo.select(version);
      // select version to force version labels update
      updateVersions((ToolVersion) versionCombo.getSelectedItem());
   }

   public ToolVersion getVersion() {
      return (ToolVersion) versionCombo.getSelectedItem();
   }

   public void setRestoreBinding(Binding binding) {
      this.restorePanel.applyBinding(binding);
   }

   public void setDumpBinding(Binding binding) {
      this.dumpPanel.applyBinding(binding);
   }

   /**
    * Each binding getter passes the combo's current version, which only the bundled choice uses.
    */
   public Binding getDumpBinding(){
      return dumpPanel.getBinding((ToolVersion) versionCombo.getSelectedItem());
   }

   public Binding getRestoreBinding(){
      return restorePanel.getBinding((ToolVersion) versionCombo.getSelectedItem());
   }

   public void setMongoBinding(Binding binding){
      intellishellPanel.applyBinding(binding);
   }

   public void setUseMongorc(boolean useMongorc){
      intellishellPanel.setUseMongorc(useMongorc);
   }

   public void setMongorcText(String mongorcText){
      intellishellPanel.setMongorcText(mongorcText);
   }

   public Binding getMongoBinding(){
      return intellishellPanel.getBinding((ToolVersion) versionCombo.getSelectedItem());
   }

   public boolean isUseMongorc(){
      return intellishellPanel.isUseMongorc();
   }

   public String getMongorcText(){
      return intellishellPanel.getMongorcText();
   }

   /**
    * Rechecks bundled 'mongo' availability, so the combo stays disabled without it even when the
    * panel is enabled; the child panels handle their own controls.
    */
   @Override
   public void setEnabled(boolean enabled) {
      final boolean bundledExists = EnvironmentUtils.isBundledAvailable("mongo");
      versionCombo.setEnabled(bundledExists && enabled);
      intellishellPanel.setEnabled(enabled);
      dumpPanel.setEnabled(enabled);
      restorePanel.setEnabled(enabled);
   }
}
