/*
 * Shows recognition progress in a dialog whose four views are looked up once in the constructor.
 * updateVoiceView maps each VoiceMode to a text, a state icon, whether the scanner turns and
 * whether the level shows, all through showState. setProtocal stores the text that two of the
 * modes show, and updateVolume picks the level image. Key and Back handling pass control to the
 * single OnStopListener, which decides what stopping or cancelling means.
 */
package com.almefen.baidu;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.common.R;

/**
 * The microphone dialog: a state icon, a scanner that turns while the engine starts or
 * recognises, the input level and a line of text. While it shows, the voice key (F11 or F6)
 * reaches OnStopListener.onStop when released, and Back reaches onCancel.
 */
public class VoiceDialog extends Dialog {

    /**
     * Ordered from quietest to loudest; updateVolume indexes into it.
     */
    private static final int[] VOLUMES = {R.drawable.ic_voice_volume01, R.drawable.ic_voice_volume02,
            R.drawable.ic_voice_volume03, R.drawable.ic_voice_volume04, R.drawable.ic_voice_volume05,
            R.drawable.ic_voice_volume06, R.drawable.ic_voice_volume07, R.drawable.ic_voice_volume08,
            R.drawable.ic_voice_volume09, R.drawable.ic_voice_volume10};

    private ImageView mStart;
    private ImageView mLevel;
    private ImageView mScanner;
    private TextView mStateText;
    /**
     * Starts empty, so MODE_PROTOCAL or MODE_FINISHL before any setProtocal shows no text.
     */
    private String mProtocal = "";
    private OnStopListener mOnStopListener;

    public VoiceDialog(Context context) {
        super(context, R.style.voice_dialog);
        setContentView(R.layout.voice_dialog);
        mStart = findViewById(R.id.voice_start);
        mLevel = findViewById(R.id.voice_level);
        mScanner = findViewById(R.id.rotate_animation);
        mStateText = findViewById(R.id.state_text);
    }

    public void setOnStopListener(OnStopListener listener) {
        mOnStopListener = listener;
    }

    /** The recognized text, shown by MODE_PROTOCAL and MODE_FINISHL. */
    public void setProtocal(String text) {
        // Also shown at once, whatever mode is current.
        mProtocal = text;
        mStateText.setText(text);
    }

    /** Shows one of ten level images for a volume from 0 to 100. */
    public void updateVolume(int volume) {
        // Integer division of volume * 10 by 100, then clamped to 0..9: 55 gives 5, 9 gives 0, 100
        // gives 10 clamped to 9, and -20 gives -2 clamped to 0.
        int index = Math.max(0, Math.min(VOLUMES.length - 1, volume * VOLUMES.length / 100));
        mLevel.setImageResource(VOLUMES[index]);
    }

    public void updateVoiceView(VoiceMode mode) {
        switch (mode) {
            case MODE_RECORDINGINIT:
                showState(getContext().getString(R.string.voice_recording_init), R.drawable.ic_voice_default, true, false);
                break;
            case MODE_RECORDING:
                showState(getContext().getString(R.string.voice_release), R.drawable.ic_voice_speaking, false, true);
                break;
            case MODE_PROTOCAL:
                showState(mProtocal, R.drawable.ic_voice_speaking, false, true);
                break;
            case MODE_RECOGNISING:
                showState(getContext().getString(R.string.voice_recognising), R.drawable.ic_voice_default, true, false);
                break;
            case MODE_FINISHL:
                showState(mProtocal, R.drawable.ic_voice_default, false, false);
                break;
            case MODE_NO_VOICE:
                showState(getContext().getString(R.string.voice_no), R.drawable.ic_voice_attention, false, false);
                break;
            case NETWORK_ERROR:
                showState(getContext().getString(R.string.voice_no_network), R.drawable.ic_voice_attention, false, false);
                break;
            case MODE_UNRECOGNISED:
                showState(getContext().getString(R.string.voice_unrecognised), R.drawable.ic_voice_attention, false, false);
                break;
        }
    }

    private void showState(CharSequence text, int icon, boolean scanning, boolean level) {
        mStateText.setText(text);
        mStart.setImageResource(icon);
        mLevel.setVisibility(level ? View.VISIBLE : View.INVISIBLE);
        if (scanning) {
            mScanner.setVisibility(View.VISIBLE);
            // The animation is loaded anew each time a scanning state is shown and restarts from
            // its beginning.
            mScanner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_sacnner));
        } else {
            // Cleared before hiding, so the rotation stops instead of running on an invisible
            // view.
            mScanner.clearAnimation();
            mScanner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The press is consumed so its default handling doesn't run; only the release acts.
        if (keyCode == KeyEvent.KEYCODE_F11 || keyCode == KeyEvent.KEYCODE_F6) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_F11 || keyCode == KeyEvent.KEYCODE_F6) {
            // Without a listener the key is still consumed and nothing happens.
            if (mOnStopListener != null) {
                mOnStopListener.onStop();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super isn't called, so Back doesn't dismiss the dialog by itself; the listener decides.
        if (mOnStopListener != null) {
            mOnStopListener.onCancel();
        }
    }

    public interface OnStopListener {
        void onCancel();

        void onStop();
    }
}
