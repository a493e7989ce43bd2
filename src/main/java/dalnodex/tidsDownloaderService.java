/*
 * Extends q from the expansion downloader package with three overrides: h returns GameManager's
 * billing key, i returns the static salt array and j returns tidsAlarmReceiver's class name.
 */
package dalnodex;

public class tidsDownloaderService extends com.google.android.vending.expansion.downloader.a.q {

    // Placeholder salt; supply the app's own values
    public static final byte salt[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public String h() {
        return GameManager.getInstance().getBillingKey();
    }

    @Override
    public byte[] i() {
        return salt;
    }

    @Override
    public String j() {
        return tidsAlarmReceiver.class.getName();
    }

}
