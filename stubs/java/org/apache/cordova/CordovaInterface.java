// Stand-in for Cordova's CordovaInterface: gives a plugin the activity hosting it.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
