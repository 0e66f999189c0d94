/*
 * Exercises DownloadTask against the stub server. getSize creates the target file under
 * Jicengyisheng in external storage and returns the full length, which is kept as mend. down then
 * streams bytes and reports to a DownloadCallBack. The Watch callback records every progress value
 * and the final state, and can raise the task's isPause flag on the first chunk so the stream
 * stops part-way. A new task built from the stopped byte must finish the file so it matches a
 * fresh download byte for byte, while a file the server lacks ends as paused at zero with no
 * progress.
 */
package com.ixnotix.jicengyisheng.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixnotix.jicengyisheng.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTaskTest extends AppTestBase {

    /** Records what the task reports; the user taps pause once the first bytes have arrived when asked to. */
    private static class Watch implements DownloadCallBack {
        final List<Long> progress = new ArrayList<>();
        String end;
        /**
         * The byte position given by the last finish or pause call.
         */
        long at;
        /**
         * When set, each loading call raises this bean's pause flag, so the very first chunk
         * already asks the task to stop.
         */
        DownloadBean pauseAfterFirst;

        /**
         * Only part is recorded; mend is not used here.
         */
        public void loading(long part, long mend) {
            progress.add(part);
            if (pauseAfterFirst != null) {
                pauseAfterFirst.task.isPause = true;
            }
        }

        public void finish(long part) {
            end = "finish";
            at = part;
        }

        public void pause(long part) {
            end = "pause";
            at = part;
        }
    }

    @Test
    public void downloadsIntoTheBookFolderPausesAndResumesFromTheByteItStoppedAt() throws Exception {
        System.setProperty("stub.file.seconds", "1"); // paced, as a user sees it: the pause lands mid-stream
        String url = server.baseUrl() + "files/ebook-1001.epub";
        DownloadBean bean = new DownloadBean("ebook-1001", url, "1001.epub", 0L, 0L, new DownloadTask());
        // getSize both returns the total length, kept as mend, and leaves the file on disk, as the
        // next assertion checks.
        bean.mend = bean.task.getSize(url, bean.fileName);
        File file = new File(Environment.getExternalStorageDirectory(), "Jicengyisheng/1001.epub");
        assertTrue(file.exists());

        Watch first = new Watch();
        first.pauseAfterFirst = bean;
        bean.task.down(bean, first);
        assertEquals("pause", first.end);
        long stopped = first.at;
        // The pause byte must lie strictly inside the file and equal the bytes written to disk, so
        // resuming from it continues with no gap or overlap.
        assertTrue(stopped > 0 && stopped < bean.mend);
        assertEquals(stopped, file.length());

        // The book store resumes with a new task from the byte stored for the book.
        DownloadBean again = new DownloadBean("ebook-1001", url, "1001.epub", stopped, bean.mend, new DownloadTask());
        // This callback never pauses, so the resumed task runs to the end.
        Watch second = new Watch();
        again.task.down(again, second);
        assertEquals("finish", second.end);
        assertEquals(bean.mend, second.at);
        // The first progress value after resuming is above the stop byte, so progress counts
        // positions in the whole file, not bytes since the resume.
        assertTrue(second.progress.get(0) > stopped);
        assertTrue(second.progress.size() > 10); // the rest arrived in paced chunks
        // The reference bytes come from a plain full GET of the same url.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(r.body().bytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void aFileTheServerDoesNotHaveStopsAsPausedAtItsStart() {
        // Start and total are both 0 and the url names a file the stub server does not have.
        DownloadBean bean = new DownloadBean("x", server.baseUrl() + "files/none.epub", "none.epub", 0L, 0L, new DownloadTask());
        Watch watch = new Watch();
        bean.task.down(bean, watch);
        assertEquals("pause", watch.end);
        // The pause reports position 0 and no loading call happened, so nothing was written beyond
        // the start.
        assertEquals(0, watch.at);
        assertTrue(watch.progress.isEmpty());
    }
}
