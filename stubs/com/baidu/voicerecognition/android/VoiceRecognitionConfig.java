/*
 * Stand-in for the cloud speech recognizer's session settings (com.baidu.voicerecognition.android),
 * which is served by no registry. Holds what VoiceRecognitionClient reads: the volume feedback and
 * the start and end sounds; the other settings are kept as given.
 */
package com.baidu.voicerecognition.android;

public class VoiceRecognitionConfig {

    int prop;
    String language;
    boolean nlu;
    boolean voicePower;
    int beginSound;
    int endSound;
    int sampleRate;

    public void setProp(int prop) {
        this.prop = prop;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void enableNLU() {
        nlu = true;
    }

    public void enableVoicePower(boolean enable) {
        voicePower = enable;
    }

    public void enableBeginSoundEffect(int resId) {
        beginSound = resId;
    }

    public void enableEndSoundEffect(int resId) {
        endSound = resId;
    }

    public void setSampleRate(int rate) {
        sampleRate = rate;
    }
}
