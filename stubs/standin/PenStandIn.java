// Stands in for the reading pen on the Nordic UART link: sends the link's broadcasts through LocalBroadcastManager.
package standin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.nio.charset.StandardCharsets;

public class PenStandIn {

    private final LocalBroadcastManager link;

    /** The pen connects. */
    public PenStandIn(Context context) {
        link = LocalBroadcastManager.getInstance(context);
        link.sendBroadcast(new Intent("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED"));
    }

    /** The pen taps a code: its ASCII digits arrive as the link's data. */
    public void tap(String code) {
        link.sendBroadcast(new Intent("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")
                .putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", code.getBytes(StandardCharsets.US_ASCII)));
    }

    /** The pen goes away. */
    public void disconnect() {
        link.sendBroadcast(new Intent("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED"));
    }
}
