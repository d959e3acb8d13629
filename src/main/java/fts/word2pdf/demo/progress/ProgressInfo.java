package fts.word2pdf.demo.progress;

/**
 * Marks what an upload's progress is reported on.
 */
public interface ProgressInfo {
}
