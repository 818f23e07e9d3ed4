/*
 * Drives the cakeMiner activity under Robolectric, with the billing, statistics and engine classes
 * replaced by stubs. Each test builds a fresh activity, but most calls go to static members of
 * cakeMiner. Tests that change static state, such as channelID or the stub's paid flag, therefore
 * restore it in a finally block. Dialogs and posted work run only after the main looper is idled.
 */
package com.eltedor.cakeMiner.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import cn.egame.terminal.paysdk.EgamePay;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class cakeMinerTest {

	static final String SERVICE_ACTION = "com.eltedor.cakeMiner.egame.action.MY_SERVICE";

	cakeMiner game;

	@Before
	public void startGame() {
		// setup() takes the activity through create, start and resume before each test.
		game = Robolectric.buildActivity(cakeMiner.class).setup().get();
	}

	@Test
	public void start() {
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(SERVICE_ACTION,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		assertEquals(cakeMiner.CHINA_TELECOM, cakeMiner.currentMobileType);
	}

	@Test
	public void hintServiceStartsAndStops() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the stop recorded at startup, so the stop checked below can only come from
		// callStopHintServer.
		app.getNextStoppedService();
		cakeMiner.jniTouchExit();
		Intent started = app.getNextStartedService();
		assertEquals(SERVICE_ACTION, started.getAction());
		// Resolving the intent through the manifest proves that the action reaches messageService.
		assertEquals(messageService.class.getName(),
				game.getPackageManager().resolveService(started, 0).serviceInfo.name);
		cakeMiner.callStopHintServer();
		assertEquals(SERVICE_ACTION, app.getNextStoppedService().getAction());
	}

	@Test
	public void buyReadsUnpaidUnlessPaid() {
		// The stub's flag starts unpaid, so its pay answers with payFailed and the result is
		// expected to be 0.
		cakeMiner.doSendSms("mm", "telecom", "unicom", "hint", 2);
		assertEquals(0, cakeMiner.getPayResult());
		EgamePay.setPaid(true);
		try {
			cakeMiner.doSendSms("mm", "telecom", "unicom", "hint", 2);
			assertEquals(1, cakeMiner.getPayResult());
		} finally {
			EgamePay.setPaid(false);
		}
	}

	@Test
	public void exitFinishesOnConfirmOnly() {
		cakeMiner.exitGame();
		// Idling runs the work that exitGame posts, so the dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel must leave the activity open; only the Exit button finishes it.
		assertFalse(game.isFinishing());

		cakeMiner.exitGame();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void moreGameOpensTheUrl() {
		cakeMiner.moreGame("http://example.com/games");
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/games", opened.getDataString());
	}

	@Test
	public void channelIdComesFromMmiapAndIsCached() throws Exception {
		String channel = cakeMiner.getChannelID();
		// The value comes from the mmiap.xml test resource.
		assertEquals("10000000", channel);
		// Getting the same object on the second call shows that the cached field answers without
		// reading the file again.
		assertSame(channel, cakeMiner.getChannelID());

		File mmiap = new File(getClass().getClassLoader().getResource("mmiap.xml").toURI());
		File hidden = new File(mmiap.getPath() + ".hidden");
		// Hiding the resource, with the cache cleared first, shows that a missing file yields
		// null.
		assertTrue(mmiap.renameTo(hidden));
		try {
			cakeMiner.channelID = null;
			assertNull(cakeMiner.getChannelID());
		} finally {
			hidden.renameTo(mmiap);
			cakeMiner.channelID = null;
		}
	}

	@Test
	public void deviceIdFallsBackToMac() throws Exception {
		JSONObject info = new JSONObject(cakeMiner.getDeviceInfo(game));
		assertEquals("02:00:00:00:00:00", info.getString("mac"));
		// device_id is expected to repeat the mac value.
		assertEquals(info.getString("mac"), info.getString("device_id"));
	}

	@Test
	public void storage() throws Exception {
		String hintPath = cakeMiner.getSaveHintStrPath();
		assertEquals(Environment.getDataDirectory() + "/cakeMinerHint/", hintPath);
		File file = new File(hintPath + "saved");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] {1, 2, 3});
		out.close();
		cakeMiner.saveFile(file.getPath());
		// Three bytes were written, so a length of 0 shows that saveFile empties an existing file.
		assertEquals(0, file.length());

		List<String> paths = new ArrayList<String>(Arrays.asList(
				"/mnt/sdcard", "/mnt/sdcard/sdcard2", "/storage/emulated", "/emulated"));
		// optimize is private and static, hence the reflection and the null receiver.
		Method optimize = cakeMiner.class.getDeclaredMethod("optimize", List.class);
		optimize.setAccessible(true);
		optimize.invoke(null, paths);
		// The list is changed in place, which is why a growable ArrayList is passed. Of the four
		// paths, "/mnt/sdcard/sdcard2" and "/storage/emulated" are removed.
		assertEquals(Arrays.asList("/mnt/sdcard", "/emulated"), paths);
	}
}
