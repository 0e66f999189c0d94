// Stand-in for GiraffePlayer: plays nothing; keeps the URL, title and whether it would be playing.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.res.Configuration;

public class GiraffePlayer {
    private String url;
    private String title;
    private boolean playing;

    public GiraffePlayer(Activity activity) {
    }

    public void play(String url) {
        this.url = url;
        playing = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowNavIcon(boolean show) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onPause() {
        playing = false;
    }

    public void onResume() {
        playing = url != null;
    }

    public void onDestroy() {
        playing = false;
    }

    /** Never uses the back key, so the activity handles it. */
    public boolean onBackPressed() {
        return false;
    }
}
