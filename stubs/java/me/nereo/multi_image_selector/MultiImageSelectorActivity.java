// Stand-in for multi_image_selector's picker screen: returns one fixed image path and closes.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Sets RESULT_OK with a list of one path under EXTRA_RESULT: the system property
 * stub.picker.path, or else an 8x8 PNG written once into the app's cache dir.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("stub.picker.path");
        if (path == null) {
            path = defaultImage();
        }
        ArrayList<String> result = new ArrayList<String>();
        if (path != null) {
            result.add(path);
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, result);
        setResult(result.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    private String defaultImage() {
        File file = new File(getCacheDir(), "stub_picker.png");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x33, 0x99, 0xcc));
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
