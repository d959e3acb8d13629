/*
 * Receives the key of the row the user confirmed; both fragments shown treat it as a path.
 */
package fts.word2pdf.demo.listener;

public interface OnConfirmListener {
    void onConfirm(String id);
}
