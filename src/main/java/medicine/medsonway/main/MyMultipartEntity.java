/*
 * Wraps a multipart HTTP entity so that, while the body is written, a listener learns how many
 * bytes have gone out so far. writeTo sends the body through CountingOutputStream, which forwards
 * each write and then reports the running total.
 */
package medicine.medsonway.main;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

@SuppressWarnings("deprecation")
public class MyMultipartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public MyMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public MyMultipartEntity(final HttpMultipartMode mode,
                             final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public MyMultipartEntity(HttpMultipartMode mode, final String boundary,
                             final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A fresh counter is made on each call, so a second write starts again from zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0L;
        }

        /**
         * Writing blocks of 4096 and then 100 bytes reports 4096, then 4196. The listener must be
         * non-null because it is called on every write. Overriding this method keeps
         * FilterOutputStream from splitting the block into single-byte writes.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        /**
         * A single byte adds one to the total before the listener is told.
         */
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred += 1L;
            this.listener.transferred(this.transferred);
        }
    }
}
