/*
 * Mutable holder for one document's conversion: source and output paths, sizes, progress counters,
 * timing, status and error count. It has no logic beyond the accessors. The overloads of setStatus
 * and setErrorCount accept a stored string or a plain int.
 */
package fts.word2pdf.demo.model;

import fts.word2pdf.demo.common.ConversionStatus;
import fts.word2pdf.demo.progress.ProgressInfo;

/**
 * A document's conversion to PDF; rows of the status list are keyed by the source path.
 */
public class ConversionJob extends NamedEntity implements ProgressInfo, Cloneable {
    private String sourcePath;
    private String srcFileSize;
    private Long total;
    private Long progress;
    private String outputPath;
    private String outputName;
    /**
     * Starts at 0 while every other field starts as null, so callers must unbox the other Long
     * fields with care.
     */
    private Long size = 0L;
    private Long timeToConvert;
    private ConversionStatus status;
    private Long errorCount;

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSrcFileSize() {
        return srcFileSize;
    }

    public void setSrcFileSize(String srcFileSize) {
        this.srcFileSize = srcFileSize;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getProgress() {
        return progress;
    }

    public void setProgress(Long progress) {
        this.progress = progress;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getTimeToConvert() {
        return timeToConvert;
    }

    public void setTimeToConvert(Long timeToConvert) {
        this.timeToConvert = timeToConvert;
    }

    public ConversionStatus getStatus() {
        return status;
    }

    public void setStatus(ConversionStatus status) {
        this.status = status;
    }

    /**
     * valueOf needs an exact constant name such as "COMPLETE"; any other string throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public void setStatus(String status) {
        this.status = ConversionStatus.valueOf(status);
    }

    public Long getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Long errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * Widens the int, e.g. 3 becomes 3L.
     */
    public void setErrorCount(int errorCount) {
        this.errorCount = (long) errorCount;
    }

    /**
     * A shallow copy; the fields declared here are Strings, Longs and an enum, which are
     * immutable, so changing the copy leaves the original intact.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
