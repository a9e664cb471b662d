/*
 * Fallback welcome tab made of plain labels: it asks the user to connect and says where to turn
 * the quickstart page on. getOrCreate first asks the state system to rebuild a tab from the stored
 * "WelcomeTabBasic" state, which runs through BasicTabDescriptor.createStorage and the
 * package-private constructor. Only when that returns null does it build a new tab and call
 * initialize() on it. captureState and newStateId return the matching descriptor and type, so a
 * later session can rebuild the tab the same way.
 */
package t3.dataman.quickstart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public final class BasicWelcomeTab extends QuickstartTabBase
{
    /**
     * Must equal BasicTabDescriptor.getType(), because both the lookup in getOrCreate and
     * newStateId use this value to find that descriptor.
     */
    private static final String BASIC_TAB_TYPE = "WelcomeTabBasic";

    public static BasicWelcomeTab getOrCreate( Composite parent )
    {
        final State descriptor = StateManager.instance.getState( BASIC_TAB_TYPE );
        // The constructor driven by the descriptor reads the parent back under "parent", so the
        // two key names must match.
        final Parameters p = new Parameters( "parent", parent );
        final BasicWelcomeTab result = (BasicWelcomeTab)Stateful.instantiate( BasicWelcomeTab.class, descriptor, p );
        if( result != null )
        {
            return result;
        }

        BasicWelcomeTab basic = new BasicWelcomeTab( parent );
        basic.initialize();
        return basic;
    }

    // dependency injection constructor
    BasicWelcomeTab( BasicTabDescriptor descriptor, Parameters args )
    {
        this( (Composite)args.get( "parent" ) );
    }

    private BasicWelcomeTab( Composite parent )
    {
        super( parent, SWT.NONE );

        // One grid column in which the empty top and bottom labels take all spare height, which
        // keeps the prompt vertically centred.
        setLayout( LayoutBuilder.swtDefaults().numColumns( 1 ).equalWidth( false ).create() );

        Label topVerticalFillLabel = new Label( this, SWT.NONE );
        topVerticalFillLabel.setLayoutData( GridDataBuilder.swtDefaults()
                                                        .align( SWT.FILL, SWT.FILL )
                                                        .span( 1, 1 )
                                                        .grab( true, true )
                                                        .create() );

        Label quickstartPrompt = new Label( this, SWT.CENTER );
        quickstartPrompt.setLayoutData( GridDataBuilder.swtDefaults().align( SWT.FILL, SWT.CENTER )
                                                       .span( 1, 1 )
                                                       .grab( true, false )
                                                       .create() );
        // formatEnableHint makes the second line "To enable quickstart, go to Preferences > Online
        // > Enable Quickstart page".
        quickstartPrompt.setText( "Click on the \"Connect\" icon to connect to a database server\n\n"
                                  + formatEnableHint( "quickstart", "Preferences > Online > Enable Quickstart page" ) );

        Label bottomVerticalFillLabel = new Label( this, SWT.NONE );
        bottomVerticalFillLabel.setLayoutData( GridDataBuilder.swtDefaults()
                                                           .align( SWT.FILL, SWT.FILL )
                                                           .span( 1, 1 )
                                                           .grab( true, true )
                                                           .create() );
    }

    private String formatEnableHint( String feature, String location )
    {

        return String.format( "To enable %s, go to %s", feature, location );
    }

    @Override
    public String newStateId()
    {
        return BASIC_TAB_TYPE;
    }

    @Override
    public final State captureState()
    {
        // The returned descriptor carries no fields; only its type says what to rebuild.
        return new BasicTabDescriptor();
    }

}
