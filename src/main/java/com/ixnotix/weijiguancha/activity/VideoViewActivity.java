/*
 * Builds the screen from activity_video_view and gives the title to both the title bar and a
 * GiraffePlayer, which starts playing the "local" path right away in onCreate. Each later
 * lifecycle or rotation callback calls the superclass first and then forwards the event to that
 * same player. Back works the other way round: the player is asked first.
 */
package com.ixnotix.weijiguancha.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * Plays a downloaded video: the extra "local" is the file's path and "title" its title. The player
 * gets the activity's lifecycle, rotation and the back key first.
 */
public class VideoViewActivity extends BaseActivity {
    /**
     * Created in onCreate; every later callback dereferences it, so those callbacks rely on
     * onCreate having run.
     */
    private GiraffePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        String title = getIntent().getStringExtra("title");
        initTitle(title, "", null);
        player = new GiraffePlayer(this);
        player.setTitle(title);
        // Playback starts here, before onResume has run.
        player.play(getIntent().getStringExtra("local"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        player.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the player reports that it handled the key, the activity stays open; otherwise the
        // default back action runs.
        if (!player.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
