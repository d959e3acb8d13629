/*
 * Counts bytes as a request body is sent and turns each write into a progress snapshot on the
 * shared conversion queue. The constructor casts the progress info to ConversionJob, so any other
 * ProgressInfo type fails with a ClassCastException. Each write clones that job, sets the running
 * byte total as its progress and queues the copy, so consumers get independent snapshots rather
 * than one changing object.
 */
package fts.word2pdf.demo.util;

import fts.word2pdf.demo.model.ConversionJob;
import fts.word2pdf.demo.progress.ProgressInfo;
import fts.word2pdf.demo.queue.ConversionQueue;

import java.io.IOException;
import java.io.OutputStream;

// Forwards writes to the target stream and queues a progress update after each write,
// waking waiting threads when the queue was empty before the update.
public class ProgressOutputStream extends OutputStream {

    private final OutputStream target;
    /**
     * Running total shared by all three write overloads and never reset, so each snapshot is
     * cumulative.
     */
    private long bytesWritten = 0;
    ConversionJob update;
    ConversionQueue queue;

    public ProgressOutputStream(OutputStream target, ProgressInfo info) {
        this.target = target;
        update = (ConversionJob) info;
        this.queue = ConversionQueue.getInstance();
    }

    @Override
    public void close() throws IOException {
        target.close();
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        target.write(oneByte);
        bytesWritten += 1;
        try {
            ConversionJob job = (ConversionJob) update.clone();
            job.setProgress(bytesWritten);
            // Emptiness is checked before adding, so notifyAll fires only when this update turns
            // an empty queue non-empty.
            boolean notify = queue.isEmpty();
            queue.add(job);
            if(notify){
                // notifyAll needs the queue's monitor; without it the call throws
                // IllegalMonitorStateException.
                synchronized(queue){
                    queue.notifyAll();
                }
            }
        }catch(Exception e){
            // Clone or queue failures are printed and swallowed, so the upload itself continues.
            e.printStackTrace();
        }

    }

    @Override
    public void write(byte[] buffer) throws IOException {
        target.write(buffer);
        // Example: a 4096-byte buffer written after 100 single bytes reports progress 4196.
        bytesWritten += buffer.length;
        try {
            ConversionJob job = (ConversionJob) update.clone();
            job.setProgress(bytesWritten);
            boolean notify = queue.isEmpty();
            queue.add(job);
            if(notify){
                synchronized(queue){
                    queue.notifyAll();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        target.write(buffer, offset, length);
        // Only length is added, since just that slice of the buffer was sent.
        bytesWritten += length;
        try {
            ConversionJob job = (ConversionJob) update.clone();
            job.setProgress(bytesWritten);
            boolean notify = queue.isEmpty();
            queue.add(job);
            if(notify){
                synchronized(queue){
                    queue.notifyAll();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }



}
