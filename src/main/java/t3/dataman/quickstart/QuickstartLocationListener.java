package t3.dataman.quickstart;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.Links;
import app.utils.Platform;
import t3.utils.analytics.Analytics;

class QuickstartLocationListener extends LocationAdapter
{
    final WebWelcomeTab owner;

    QuickstartLocationListener( WebWelcomeTab owner )
    {
        super();
        this.owner = owner;
    }

    @Override
    public void changing( LocationEvent e )
    {
        // Only about:blank may load here; every other location is cancelled, and only video links
        // are allowed again further down.
        if( ! e.location.equals( "about:blank" ) )
        {
            e.doit = false;
        }
        Logger.debug( "Browser: location listener: {0}", e );

        if( e.location.startsWith( "http://" ) || e.location.startsWith( "https://" ) )
        {
            // Only this one registration link is counted in analytics; it is still handled like
            // any other web link.
            if( Links.MONGODB_ATLAS_REGISTER_FROM_S3T.getUrl().equals( e.location ) )
            {
                Analytics.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
            }

            // On Linux every web link goes to openLink, video pages included.
            if( Platform.isLinux() )
            {
                owner.openLink( e.location );
            }
            else
            {
                String url = e.location;

                if( url.contains( "youtube" ) || url.contains( "vendor.example/videos/" ) )
                {
                    e.doit = true; // website can manage this itself
                }
                else
                {
                    owner.openLink( url );
                }
            }
        } // if http

        if( e.location.startsWith( "three://connect/" ) )
        {
            owner.handleConnectAction( e.location.substring( "three://connect/".length() ) );
        }
        else if( e.location.startsWith( "three://quickoptions/" ) )
        {
            owner.handleQuickOption( e.location.substring( "three://quickoptions/".length() ) );
        }
        else if( e.location.startsWith( "three://tasks/" ) )
        {
            owner.handleTasksAction( e.location.substring( "three://tasks/".length() ) );
        }
    }
}
