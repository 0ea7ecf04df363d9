// Stand-in for the Google Play in-app billing sample's Purchase. Nothing is ever bought, so none
// is made; only the member InAppBillingHelper calls.
package net.quavavo.pinManager2.bookshelf.ble.util;

public class Purchase {
    private String mDeveloperPayload;

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
