// Stand-in for Cordova's CordovaPlugin: base of a plugin called from JavaScript through execute().
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    /** Set by the host before execute() is called. */
    public CordovaInterface cordova;

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
