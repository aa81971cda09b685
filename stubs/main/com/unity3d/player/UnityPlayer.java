/*
 * Stand-in for the Unity engine's player view: the engine is not rebuilt here. It is a plain
 * FrameLayout that lets the activity run, and it keeps the messages sent to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	/** The activity that hosts the player, set when the player is made, as the engine does. */
	public static Activity currentActivity;

	/** Each UnitySendMessage call in order, as { gameObject, method, message }. */
	public static final List<String[]> sentMessages = new ArrayList<String[]>();

	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		sentMessages.add(new String[] { gameObject, method, message });
	}

	public Bundle getSettings() {
		return settings;
	}

	public void quit() {
	}

	/**
	 * This does nothing here, while Unity's player pauses its engine.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	/** No engine runs here to take the event. */
	public boolean injectEvent(InputEvent event) {
		return false;
	}
}
