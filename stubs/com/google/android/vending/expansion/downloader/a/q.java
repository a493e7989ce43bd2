// Stand-in for com.google.android.vending.expansion.downloader.a.q: the expansion-file download service.
// Its licence check always refuses (there is no licence server), so no file is ever downloaded.
package com.google.android.vending.expansion.downloader.a;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class q extends Service
{
	public static final String TAG = "Downloader";
	public static final String LICENCE_REFUSED = "licence refused";

	/** The outcome of the last start of the service (null before the first), e.g. LICENCE_REFUSED. */
	public static volatile String lastStatus;

	/** The app's public licence key. */
	public abstract String h();

	/** The salt for the licence check. */
	public abstract byte[] i();

	/** The class name of the alarm receiver. */
	public abstract String j();

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (!checkLicence(h(), i(), j()))
		{
			Log.w(TAG, "Licence refused: no expansion files are downloaded");
			lastStatus = LICENCE_REFUSED;
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	/** No licence server can be reached, so the licence is never confirmed. */
	private boolean checkLicence(String publicKey, byte[] salt, String alarmReceiver)
	{
		return false;
	}
}
