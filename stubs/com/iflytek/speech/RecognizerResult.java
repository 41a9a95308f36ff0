// Stand-in for the iFlytek speech SDK (com.iflytek.speech): one recognised phrase.
package com.iflytek.speech;

public class RecognizerResult {
    public String text;

    public RecognizerResult(String text) {
        this.text = text;
    }
}
