/*
 * Provides the preference page for the external MongoDB tools. createControl builds a
 * MongoToolsPanel and fills it from AppSettings, and performOk writes the panel's state back. The
 * tools version is saved together with the three bindings and the mongorc choice and path.
 */
package t3.utils.connman.tools;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.collectionview.PreferenceTab;
import t3.utils.gui.collectionview.PreferencePage;
import t3.utils.gui.collectionview.ValidationError;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ToolsPreferencesPage implements PreferencePage
{
   private MongoToolsPanel mongoToolsPanel;

   @Override
   public Composite createControl(Composite parent)
   {
      Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(LayoutBuilder.swtDefaults().
         equalWidth(false).
         spacing(10, 10).
         margins(10, 10).
         create());
      container.setLayoutData(GridDataBuilder.swtDefaults().
         create());

      mongoToolsPanel = new MongoToolsPanel(container);
      loadSettings();
      return container;
   }

   /**
    * The version is set first, which starts the background version lookup for the bundled radios;
    * the bindings then select the radios.
    */
   private void loadSettings()
   {
      mongoToolsPanel.setVersion(AppSettings.getInstance().getToolsVersion());
      mongoToolsPanel.setMongoBinding(AppSettings.getInstance().getBinding("mongo"));
      mongoToolsPanel.setRestoreBinding(AppSettings.getInstance().getBinding("mongorestore"));
      mongoToolsPanel.setDumpBinding(AppSettings.getInstance().getBinding("mongodump"));
      mongoToolsPanel.setUseMongorc(AppSettings.getInstance().isUseMongorc());
      mongoToolsPanel.setMongorcText(AppSettings.getInstance().getMongorcPath());
   }

   @Override
   public ValidationError performOk()
   {
      AppSettings.getInstance().setToolsVersion(mongoToolsPanel.getVersion());
      AppSettings.getInstance().setBinding(mongoToolsPanel.getMongoBinding(), true);
      AppSettings.getInstance().setBinding(mongoToolsPanel.getDumpBinding(), true);
      AppSettings.getInstance().setBinding(mongoToolsPanel.getRestoreBinding(), true);
      // Saved as true only when the box is ticked and the path is non-empty, so a ticked box with
      // an empty field saves false. The path itself is saved either way.
      AppSettings.getInstance().setUseMongorc(mongoToolsPanel.isUseMongorc()
         && !Strings.isNullOrEmpty(mongoToolsPanel.getMongorcText()));
      AppSettings.getInstance().setMongorcPath(mongoToolsPanel.getMongorcText());
      // Returns null on every path.
      return null;
   }

   public void selectTool(PreferenceTab type) {
      mongoToolsPanel.selectTool(type);
   }
}
