/*
 * Tests that messageService loads the hint file built by writeHints and posts each hint as a
 * notification when its time comes, dropping hints that are already past. The file holds
 * DataOutputStream data in cakeMiner1 under the hint folder, and getHintBinVec reads it into
 * hintBin objects.
 */
package com.eltedor.cakeMiner.egame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class messageServiceTest {

	/** Writes the hint file: count, then (minutes, title, content) triples, then start, if any. */
	static void writeHints(int count, Calendar start, Object... hints) throws IOException {
		File file = new File(cakeMiner.getSaveHintStrPath() + "cakeMiner1");
		file.getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeInt(count);
		for (int i = 0; i < hints.length; i += 3) {
			out.writeInt((Integer) hints[i]);
			out.writeUTF((String) hints[i + 1]);
			out.writeUTF((String) hints[i + 2]);
		}
		if (start != null) {
			out.writeInt(start.get(Calendar.YEAR));
			// Calendar.MONTH counts from 0, so 1 is added to write months as 1 to 12.
			out.writeInt(start.get(Calendar.MONTH) + 1);
			out.writeInt(start.get(Calendar.DAY_OF_MONTH));
			out.writeInt(start.get(Calendar.HOUR_OF_DAY));
			out.writeInt(start.get(Calendar.MINUTE));
		}
		out.close();
	}

	@Test
	public void postsEachHintWhenItIsDue() throws Exception {
		// Keeps the hint of the next minute from falling due before the service starts.
		while (Calendar.getInstance().get(Calendar.SECOND) > 50) {
			Thread.sleep(1000);
		}
		Calendar start = Calendar.getInstance();
		// With the start ten minutes back, the hint at 5 minutes fell due 5 minutes ago and is
		// dropped. The hint at 11 is due in about a minute, and the hint at 600 is due in 590
		// minutes.
		start.add(Calendar.MINUTE, -10);
		writeHints(3, start, 5, "gone", "due before the start", 11, "next", "due in a minute",
				600, "far", "due in hours");

		ServiceController<messageService> controller = Robolectric.buildService(messageService.class).create();
		messageService service = controller.get();
		// Only the two hints not yet due are kept, nearest first.
		assertEquals(2, service.hintBinVec.size());
		assertEquals("next", ((hintBin) service.hintBinVec.get(0)).title);

		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
		// Polls once a second for up to two minutes until the first notification appears.
		long end = System.currentTimeMillis() + 120000;
		while (notifications.size() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(1000);
		}
		// The service is destroyed before the checks, whether a notification came or the wait ran
		// out.
		controller.destroy();
		assertEquals(1, notifications.size());
		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals("next", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("due in a minute", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, posted.icon);
		assertEquals(cakeMiner.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		// The posted hint leaves the vector, so only the far one remains.
		assertEquals(1, service.hintBinVec.size());
		assertEquals("far", ((hintBin) service.hintBinVec.get(0)).title);
	}

	@Test
	public void fileThatEndsEarlyKeepsHintsReadSoFar() throws Exception {
		// The count promises two hints, but the file holds one and no start time, so reading hits
		// the end of the file early.
		writeHints(2, null, 1, "first", "read");
		Vector hints = messageService.getHintBinVec();
		assertEquals(1, hints.size());
		assertEquals("first", ((hintBin) hints.get(0)).title);
	}
}
