/*
 * Callback through which VoiceReceiver and VoiceService hand raw voice JSON to the current screen.
 */
package com.almefen.baidu;

import android.content.Context;

public interface VoiceObserver {
	public void onReceiveVoice(Context context, String data);
}
