/*
 * Checks that the alarm broadcast starts the downloader service. Once that service is created and
 * given a start command, its licence check reports LICENCE_REFUSED and the service stops itself.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import com.google.android.vending.expansion.downloader.a.q;

import dalnodex.tidsAlarmReceiver;
import dalnodex.tidsDownloaderService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DownloadTest
{
	@Test
	public void alarmStartsDownloaderWhichLicenceRefusalStops()
	{
		Player player = Player.start();
		player.activity.sendBroadcast(new Intent(player.activity, tidsAlarmReceiver.class));
		player.idle(100);
		Intent started = shadowOf(player.activity.getApplication()).getNextStartedService();
		assertEquals(tidsDownloaderService.class.getName(), started.getComponent().getClassName());
		// Cleared first so the next assertion can only pass on a status set during this service
		// run.
		q.lastStatus = null;
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<tidsDownloaderService> service = Robolectric.buildService(tidsDownloaderService.class, started).create().startCommand(0, 1);
		assertEquals(q.LICENCE_REFUSED, q.lastStatus);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
