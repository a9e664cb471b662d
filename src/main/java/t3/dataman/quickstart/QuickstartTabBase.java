package t3.dataman.quickstart;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.tabs.BaseComposite;

public abstract class QuickstartTabBase extends BaseComposite
{
    protected QuickstartTabBase( Composite parent, int style )
    {
        super( parent, style );
    }

    /**
     * Always reports success, whatever the base class returned.
     */
    @Override
    public boolean setFocus()
    {
        super.setFocus();

        return true;
    }

    /**
     * Refreshes the UI components (e.g., adjust widgets to theme switches)
     */
    public void refresh() {}
}
