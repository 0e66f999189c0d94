// Stand-in for Cordova's CallbackContext: keeps the last result a plugin sent back.
package org.apache.cordova;

public class CallbackContext {
    private String lastResult;
    private boolean lastOk;

    public void success(String message) {
        lastResult = message;
        lastOk = true;
    }

    public void error(String message) {
        lastResult = message;
        lastOk = false;
    }
}
