// Stand-in for the Google Play in-app billing sample's Inventory. InAppBillingHelper only holds a
// reference to one, so it owns nothing.
package net.quavavo.pinManager2.bookshelf.ble.util;

public class Inventory {
}
