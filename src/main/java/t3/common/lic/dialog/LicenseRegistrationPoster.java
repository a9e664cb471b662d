/*
 * Posts the registration payload built by LicenseImporter.saveLicense to the licence registration
 * URL, on the separate thread that saveLicense starts. I/O and SSL failures are only logged, so
 * the dialog carries on whether or not the post arrives.
 */
package t3.common.lic.dialog;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import app.utils.Links;
import t3.utils.online.HttpPoster;
import t3.utils.ssl.SslException;

class LicenseRegistrationPoster implements Runnable {
    final String payload;
    final LicenseImporter importer;

    LicenseRegistrationPoster(LicenseImporter importer, String payload) {
        this.importer = importer;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            HttpPoster.post(payload, Links.LICENSE_REGISTRATION_URL.getUrl());
        } catch (IOException e) {
            Logger.error("Could not post document to error server\n" + e);
        } catch (SslException e) {
            Logger.error("Could not post document due to SSL error\n" + e);
        }
    }
}
