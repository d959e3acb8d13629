/*
 * A multipart HTTP body that reports upload progress: writeTo wraps the destination in a
 * ProgressOutputStream bound to the given progress info, so every chunk the parent class writes
 * also queues a progress update.
 */
package fts.word2pdf.demo.util;

import fts.word2pdf.demo.progress.ProgressInfo;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
    private ProgressInfo progressInfo;
    private ProgressOutputStream progressStream;
    public ProgressMultipartEntity(HttpMultipartMode mode, ProgressInfo progressInfo) {
        super(mode);
        this.progressInfo = progressInfo;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        progressStream = new ProgressOutputStream(outStream, progressInfo);
        super.writeTo(progressStream);
    }


}
