package t3.dataman.intellishell;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * While the completion popup is open, the editor's key bindings stay off, so that keys such as
 * Enter go to the popup.
 */
class CompletionListener implements ICompletionListener
{
	final IntelliShellComposite owner;

	CompletionListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void assistSessionStarted(ContentAssistEvent event)
	{
		owner.ignoreKeys = true;
	}

	@Override
	public void assistSessionEnded(ContentAssistEvent event)
	{
		owner.ignoreKeys = false;
	}

	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle)
	{
	}
}
