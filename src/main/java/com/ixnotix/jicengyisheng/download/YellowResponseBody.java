package com.ixnotix.jicengyisheng.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/** A response body that tells its listener how many bytes were read so far, and when the end is reached. */
public class YellowResponseBody extends ResponseBody {

    /** What a {@link YellowProgressDownloader} reports, from okhttp's thread. */
    public interface ProgressListener {
        /** The length of what this request sends (the rest of the file when resuming). */
        void onPreExecute(long contentLength);

        /** totalBytes: bytes read by this request so far. */
        void update(long totalBytes, boolean done);

        void error();

        void pause();
    }

    private final ResponseBody body;
    private final BufferedSource source;

    YellowResponseBody(ResponseBody body, final ProgressListener listener) {
        this.body = body;
        source = Okio.buffer(new ForwardingSource(body.source()) {
            private long total;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long n = super.read(sink, byteCount);
                if (n != -1) {
                    total += n;
                }
                listener.update(total, n == -1);
                return n;
            }
        });
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        return source;
    }
}
