/*
 * Cordova plugin that handles the "echo" action from JavaScript by saving its first argument as
 * the login token and opening BookListActivity, or showing a long toast when no token arrives.
 */
package org.apache.cordova.plugin;

import android.content.Intent;
import android.widget.Toast;

import com.ixnotix.jicengyisheng.activity.BookListActivity;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores the token passed from JavaScript and opens the book list.
 */
public class Echo extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returns true for "echo" whether or not a token was saved, so Cordova treats the action
        // as handled; any other action returns false.
        if (action.equals("echo")) {
            String message = args.getString(0);
            // org.json's getString turns a JSON null into the text "null", so that string is
            // rejected along with a Java null.
            if(message!=null&&!message.equals("null")){
                SPUtils.setToken(message,cordova.getActivity());
                cordova.getActivity().startActivity(new Intent(cordova.getActivity(), BookListActivity.class));
            }else{
                Toast.makeText(cordova.getActivity(),"请重新登录",Toast.LENGTH_LONG).show();
            }

            return true;
        }
        return false;
    }

    private void echo(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
}
