/*
 * Stages of a conversion; CleanupThread turns leftover STARTING and IN_PROGRESS into ERROR.
 */
package fts.word2pdf.demo.common;

public enum ConversionStatus {
    STARTING, IN_PROGRESS, COMPLETE, ERROR
}
