package com.almefen.baidu;

/**
 * Speech that the phone records and recognizes itself, reported by ControlOperate on the main
 * thread.
 */
public interface OnTalkListener {

    void onTalkStart();

    void onSpeechStart();

    void onTalkStop();

    void onTalkCancel();

    void onTalkError(int code);

    /** The recognizer's result JSON, {"json_res": "..."}. */
    void onTalkResult(String result);

    /** The input level, 0 to 100. */
    void onVolumeUpdate(int volume);
}
