package com.almefen.baidu;

/**
 * The states the microphone dialog shows during a recognition session.
 */
public enum VoiceMode {
    MODE_RECORDINGINIT,
    MODE_RECORDING,
    MODE_RECOGNISING,
    MODE_FINISHL,
    MODE_NO_VOICE,
    NETWORK_ERROR,
    MODE_UNRECOGNISED,
    MODE_PROTOCAL
}
