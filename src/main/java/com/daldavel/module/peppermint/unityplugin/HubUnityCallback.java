/*
 * Forwards each Peppermint callback result to Unity by sending its JSON text as a message to a
 * named game object and method.
 */
package com.daldavel.module.peppermint.unityplugin;

import com.daldavel.peppermint.PeppermintCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

class HubUnityCallback implements PeppermintCallback {
	private String _gameObjectName;
	private String _callbackName;

	public HubUnityCallback(final String gameObjectName, final String callbackName) {
		_gameObjectName = gameObjectName;
		_callbackName = callbackName;
	}

	@Override
	public void run(JSONObject jsonObject) {
		// A null result is sent as an empty string instead.
		String message = (null == jsonObject) ? "" : jsonObject.toString();
		UnityPlayer.UnitySendMessage(_gameObjectName, _callbackName, message);
	}
}
