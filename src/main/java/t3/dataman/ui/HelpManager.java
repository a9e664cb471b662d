package t3.dataman.ui;

import org.eclipse.swt.program.Program;

import app.utils.Links;

/**
 * Opens the help of the application, its knowledge base, in the system browser.
 */
public class HelpManager {

    public void showHelp() {
        Program.launch(Links.KNOWLEDGE_BASE.getUrl());
    }
}
