/*
 * Hands each received broadcast, with its context and tidsDownloaderService's class, to c.a; a
 * NameNotFoundException from that call is printed and the broadcast is otherwise ignored.
 */
package dalnodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class tidsAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            com.google.android.vending.expansion.downloader.c.a(context, intent, tidsDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
