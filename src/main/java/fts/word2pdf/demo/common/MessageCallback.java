/*
 * Lets code pass a message to whoever implements this, to show as a toast.
 */
package fts.word2pdf.demo.common;

public interface MessageCallback {
    void showToast(String message);
}
