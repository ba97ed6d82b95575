/*
 * Stand-in for the cloud speech recognizer's candidate word (com.baidu.voicerecognition.android),
 * which is served by no registry. One word of a partial result.
 */
package com.baidu.voicerecognition.android;

public class Candidate {

    private final String mWord;

    Candidate(String word) {
        mWord = word;
    }

    public String getWord() {
        return mWord;
    }
}
