package com.eltedor.cakeMiner.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class cakeMinerTest {

	static final String SERVICE_ACTION = "com.eltedor.cakeMiner.egame.action.MY_SERVICE";

	cakeMiner game;

	@Before
	public void startGame() {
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
		app.getNextStoppedService();
		cakeMiner.jniTouchExit();
		Intent started = app.getNextStartedService();
		assertEquals(SERVICE_ACTION, started.getAction());
		assertEquals(messageService.class.getName(),
				game.getPackageManager().resolveService(started, 0).serviceInfo.name);
		cakeMiner.callStopHintServer();
		assertEquals(SERVICE_ACTION, app.getNextStoppedService().getAction());
	}
}
