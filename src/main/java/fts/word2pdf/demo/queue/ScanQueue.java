package fts.word2pdf.demo.queue;

import java.util.concurrent.LinkedTransferQueue;

import fts.word2pdf.demo.model.Receipt;

/**
 * Documents found by the scan, waiting to be listed.
 */
public class ScanQueue extends LinkedTransferQueue<Receipt> {
    /**
     * One unbounded queue per process; take blocks the consumer until a document arrives.
     */
    private static final ScanQueue instance = new ScanQueue();

    public static ScanQueue getInstance() {
        return instance;
    }
}
