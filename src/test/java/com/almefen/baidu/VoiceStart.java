package com.almefen.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brivelia.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host (not a test; surefire's default names leave it out):
 * mvn -B test -Dtest=VoiceStart -Dsurefire.failIfNoSpecifiedTests=false -Dvoice.speech=CCTV1
 * Robolectric creates the manifest's Application and the launcher activity; the voice key is
 * held while the recognizer stand-in hears voice.speech, then released. The provider holds one
 * channel, CCTV1.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Channels.add(app, 101, "1", "CCTV1");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher activity: " + activity.getClass().getName());
        System.out.println("speech (-Dvoice.speech): " + System.getProperty("voice.speech", ""));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F11));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.findViewById(R.id.state_text);
        System.out.println("dialog, voice key pressed: " + text.getText());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dialog, voice key held: " + text.getText());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F11));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dialog, voice key released: " + text.getText());
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "nothing"
                : started.getAction() + " flags=0x" + Integer.toHexString(started.getFlags()) + " " + started.getExtras()));
    }
}
