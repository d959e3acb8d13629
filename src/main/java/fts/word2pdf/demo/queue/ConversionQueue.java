package fts.word2pdf.demo.queue;

import java.util.concurrent.ConcurrentLinkedQueue;

import fts.word2pdf.demo.model.ConversionJob;

/**
 * Updates of running conversions, waiting to be shown; producers notifyAll on it.
 */
public class ConversionQueue extends ConcurrentLinkedQueue<ConversionJob> {
    /**
     * One queue per process; polling needs no lock, but the status thread waits on its monitor.
     */
    private static final ConversionQueue instance = new ConversionQueue();

    public static ConversionQueue getInstance() {
        return instance;
    }
}
