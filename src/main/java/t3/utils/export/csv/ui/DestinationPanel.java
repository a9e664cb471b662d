/*
 * Builds the destination section of an export tab and keeps the unit's target in step with the
 * user's choice. For a collection target it shows the current target and a button that opens
 * ChangeTargetListener's dialog. Otherwise it offers optional Clipboard and File/Folder radios
 * plus a path field, and a chosen or typed path becomes a ContainerSource target. The
 * package-private fields pathSelector, onChange and targetLabel are shared with the listener
 * classes, which change the unit and then run onChange. refresh rebuilds the title and the path
 * field after the unit changes outside this panel.
 */
package t3.utils.export.csv.ui;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.NameTemplate;
import app.utils.Platform;
import t3.utils.export.ClipboardExportTarget;
import t3.utils.export.ContainerSource;
import t3.utils.export.ContainerTarget;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.units.ExportUnit;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.gui.FileChooserField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class DestinationPanel extends Composite {
	
	private Label titleLabel;
    private org.eclipse.swt.widgets.Composite optionsComposite;
    private Button fileButton;
    FileChooserField pathSelector;
    private String basePath;
    /**
     * Runs after every target change made by this panel or its listeners.
     */
    Runnable onChange;
    private String fileBaseName;
    private boolean clipboardMode;

    /**
     * Fields are assigned before buildUi because building reads clipboardMode, basePath and
     * fileBaseName.
     */
    public DestinationPanel(org.eclipse.swt.widgets.Composite parent, int style, ExportUnit exportInfo, String basePath,
                             Runnable onChange, String fileBaseName, boolean clipboardMode) {
        super(parent, style);
        this.onChange = onChange;
        this.basePath = basePath;
        this.fileBaseName = fileBaseName;
		this.clipboardMode = clipboardMode;
        buildUi(exportInfo);
    }

    private void buildUi(ExportUnit exportInfo) {
        setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, 128).grab(true, false).create());
        titleLabel = new Label(this, SWT.NONE);
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

       updateTitle(exportInfo);
        
        optionsComposite = new org.eclipse.swt.widgets.Composite(this, SWT.NONE);
        // In clipboard mode, two columns let the Clipboard radio span the full row while the
        // File/Folder radio and the path field share the row below.
        optionsComposite.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).numColumns(clipboardMode ? 2 : 1).create());
        optionsComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, 4).create());

        
        // A null target falls into the else branch, so only an existing collection target gets the
        // target label and the change button.
        if (exportInfo.getTarget() != null && exportInfo.getTarget().isCollection()) {
			org.eclipse.swt.widgets.Composite auxComposite = new org.eclipse.swt.widgets.Composite(optionsComposite, SWT.NONE);
			auxComposite.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
			auxComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, 4).create());
    		
    		// The label is created only when the target string is non-empty.
    		if(!Strings.isNullOrEmpty(exportInfo.getTarget().getCollection().getTargetString())) {
    			targetLabel = new Label(auxComposite, SWT.NONE);
    			targetLabel.setText(exportInfo.getTarget().getCollection().getTargetString());
    		}
    		
    		Button changeTargetButton = new Button(auxComposite, SWT.PUSH);
    		changeTargetButton.setText("Change export target");    		
    		changeTargetButton.addSelectionListener(new ChangeTargetListener(this, exportInfo));
        	
        } else {        
        	
        	org.eclipse.swt.widgets.Composite auxComposite = new org.eclipse.swt.widgets.Composite(this, SWT.NONE);
        	auxComposite.setLayout(LayoutBuilder.fillDefaults().margins(0, 5).numColumns(2).spacing(0, 7).create());
        	auxComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, 4).create());

        	if(clipboardMode) {
        		Button clipboardButton = new Button(optionsComposite, SWT.RADIO);
        		clipboardButton.setText("Clipboard");
        		clipboardButton.addSelectionListener(new ClipboardListener(this, exportInfo));
        		clipboardButton.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());        
        		// Clipboard output is offered only for units that write a file; for folder-output
        		// units the radio is disabled.
        		clipboardButton.setEnabled(exportInfo.usesFileOutput());
        		
        		fileButton = new Button(optionsComposite, SWT.RADIO);
        		fileButton.setText(exportInfo.usesFileOutput() ? "File" : "Folder");
        		fileButton.addSelectionListener(new FileSelectionListener(this, exportInfo));
        		
        		// The radios reflect the current target: Clipboard is selected only when the
        		// container is a ClipboardExportTarget, and File/Folder is selected otherwise,
        		// including for a null target.
        		clipboardButton.setSelection(exportInfo.getTarget() != null && exportInfo.getTarget().getContainer() instanceof ClipboardExportTarget);
        		fileButton.setSelection(!clipboardButton.getSelection());
        	}
        	
        	bindSelector(optionsComposite, exportInfo);
        	
        }
    }
    
    /**
     * A collection target yields an empty string and a ContainerSource yields its own string. A
     * null or other container yields the base path joined with the source's export path and
     * extension for file output, or with nothing for folder output. For example, base /home/u, an
     * export path printing orders and extension .csv give /home/u/orders.csv, while folder output
     * gives /home/u/ with a trailing separator.
     */
    protected String getOutputPath(ExportUnit exportInfo) {
    	
    	if(exportInfo.getTarget() == null) {    	
    		return basePath + File.separator + (exportInfo.usesFileOutput() ? exportInfo.getSource().getExportPath(fileBaseName).toString() + getExtension(exportInfo) : "");
    	}
    	
		if(exportInfo.getTarget().isCollection()) {
			return "";
		} else {
			ContainerTarget containerTarget = exportInfo.getTarget().getContainer();
			
			String containerString;
			
			if(containerTarget instanceof ContainerSource) {
				containerString = containerTarget.toString();
			} else {
				containerString = basePath + File.separator + (exportInfo.usesFileOutput() ? exportInfo.getSource().getExportPath(fileBaseName).toString() + getExtension(exportInfo) : "");
			}
			return containerString;
		}
	}

	private String getExtension(ExportUnit exportInfo) {		
		return exportInfo.getFileExtension();
	}

    /**
     * Package-private so ChangeTargetListener can update its text; stays null unless buildUi found
     * a collection target with a non-empty target string.
     */
    Label targetLabel;

    /**
     * Only affects paths derived later by getOutputPath; the path already shown keeps its old
     * value until refresh.
     */
    public void setBasePath(String basePath) {
		this.basePath = basePath;
	}


	/**
	 * Rebuilding the selector re-derives the shown path from the unit's current target.
	 */
	public void refresh(ExportUnit exportInfo) {
		updateTitle(exportInfo);
        bindSelector(optionsComposite, exportInfo);
		layout();
	}

	private void updateTitle(ExportUnit exportInfo) {
		if (exportInfo.getTarget() != null && exportInfo.getTarget().isCollection()) {
			titleLabel.setText("Export target");
        } else {    
        	if(clipboardMode) {
        		titleLabel.setText("Select target");
        	} else {
        		titleLabel.setText("Destination " + (exportInfo.usesFileOutput() ? "file" : "folder"));
        	}
        }
	}
	
	private void bindSelector(org.eclipse.swt.widgets.Composite composite, ExportUnit exportInfo) {
		
		// The previous field is hidden and disposed first, so repeated refreshes replace it
		// instead of stacking extra fields in the composite.
		if(pathSelector != null) {
			pathSelector.setVisible(false);
			pathSelector.dispose();
			pathSelector = null;
		}

		// Each entered or chosen path is split on the platform separator, and each segment is
		// passed through NameTemplate.apply with fileBaseName. The segments are then rejoined and
		// stored as a ContainerSource target before onChange runs.
		pathSelector = new FileChooserField(composite, new Consumer<String>() {
			@Override
			public void accept(String pathString) {
				String pathFragments[]  = pathString.split(Pattern.quote(File.separator));
				
				List<String> targettedTokens = new ArrayList<String>();	
				
				// On Windows the first segment, the drive such as C:, is kept as is and skipped by
				// the templating, so for C:\out\x only out and x pass through the template.
				if(app.utils.Platform.isWindows() && pathFragments.length > 0)
					targettedTokens.add(pathFragments[0]);

				List<String> collect = Arrays.stream(pathFragments).skip(app.utils.Platform.isWindows() ? 1 : 0).map(s -> NameTemplate.apply(s, fileBaseName)).collect(Collectors.toList());
				targettedTokens.addAll(collect);

				exportInfo.setTarget(new ExportTarget( ContainerSource.of(Paths.get(String.join(File.separator, (CharSequence[]) targettedTokens.toArray(new String[0]))))));
				onChange.run();
			}
		}, new Supplier<String>() {
			// Opens a save dialog for file output or a directory dialog otherwise, each seeded
			// from getOutputPath, and returns the chosen path, or null when the dialog is
			// cancelled or fails.
			@Override
			public String get() {
				try {
					if (exportInfo.usesFileOutput()) {
						
						//Create the file dialog
						FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
						fileDialog.setText("Select target file");
						
						//Set defaults
						fileDialog.setOverwrite(true);
						
						//Set type filters
						fileDialog.setFilterExtensions(new String[] {"*" + getExtension(exportInfo), "*"});
						fileDialog.setFilterNames(new String[] {exportInfo.getFormat() + " file (*" + getExtension(exportInfo) + ")", "All Files (*.*)"});
						
						//Extract path from current output path
						Path path = Paths.get(getOutputPath(exportInfo));
						
						//Set selected directory and file name
						fileDialog.setFilterPath(path.getParent().toString());
						// Together with the filter path, this makes the dialog open in the parent
						// folder of the current output path with its last segment as the proposed
						// file name.
						fileDialog.setFileName(path.getFileName().toString());

						//Open file picker
						return fileDialog.open();
					} else {
						DirectoryDialog dialog = new DirectoryDialog(getShell());
						dialog.setText("Select Output Directory");
						dialog.setFilterPath(getOutputPath(exportInfo));
						return dialog.open();
					}
				} catch (Throwable e) {
					// Any Throwable raised while building or opening a dialog is shown to the user
					// and logged, and null is returned instead.
					DialogUtils.showError(getShell(), "Execution Error", "Could not execute the operation. Please try again.", e);
					Logger.error(e, "Could not execute the operation. Please try again.");
				}

				return null;
			}
		}, true);
		pathSelector.setPath(getOutputPath(exportInfo));		
		// A unit without a target takes the path shown as its target.
		if (exportInfo.getTarget() == null) {
			pathSelector.revalidate();
		}
		// Lays out both the composite and its descendants so the new field is sized and placed.
		composite.layout(true, true);
	}

}
