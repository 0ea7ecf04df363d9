// Stand-in for the Google Play in-app billing sample's IabResult: a response code (0 is success)
// and its message.
package net.quavavo.pinManager2.bookshelf.ble.util;

public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }
}
