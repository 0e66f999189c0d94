/*
 * Opens the video player on a temporary local file with a title extra, then checks that the title
 * bar shows that title and that tapping the bar's left button finishes the activity.
 */
package com.ixnotix.weijiguancha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class VideoViewActivityTest extends AppTestBase {

    @Test
    public void playsTheDownloadedFileUnderItsTitle() throws Exception {
        // createTempFile makes an empty file, so the screen gets a path that exists but holds no
        // video.
        File video = File.createTempFile("video", ".mp4");
        Intent intent = new Intent(app, VideoViewActivity.class)
                .putExtra("local", video.getAbsolutePath())
                .putExtra("title", "高血压的家庭护理");
        VideoViewActivity a = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        assertEquals("高血压的家庭护理", ((TextView) a.findViewById(R.id.tv_base_title)).getText().toString());
        tap(a, R.id.tv_base_title_left);
        assertTrue(a.isFinishing());
    }
}
