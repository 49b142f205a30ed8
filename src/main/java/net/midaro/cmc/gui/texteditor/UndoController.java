/*
 * Keeps an undo history for one document at a time, and enables the undo and redo buttons only
 * while the UndoManager can undo or redo. Edits arrive through undoableEditHappened once
 * setDocument has registered the controller on a document. Button clicks and the undo and redo
 * methods then step through that history.
 */
package net.midaro.cmc.gui.texteditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class UndoController implements UndoableEditListener {

    private JButton undoButton;
    private JButton redoButton;
    private UndoManager undoManager = new UndoManager();
    private Document document;

    /**
     * Create undo controller for two buttons.
     * 
     * @param undoButton
     *            The Undo button
     * @param redoButton
     *            The Redo button
     */
    public UndoController(JButton undoButton, JButton redoButton) {

        this.undoButton = undoButton;
        this.redoButton = redoButton;

        undoButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // If the step is not possible, the exception is caught and the click has no
                // effect.
                try {
                    undoManager.undo();
                    refresh();
                } catch (CannotUndoException ex) {
                }
            }
        });

        redoButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                try {
                    undoManager.redo();
                    refresh();
                } catch (CannotRedoException ex) {
                }
            }
        });

        // Both buttons start disabled because the new manager holds no edits.
        refresh();
    }

    public void undoableEditHappened(UndoableEditEvent e) {

        // Each edit is stored and the buttons are updated at once, so a new edit enables undo and
        // drops any redo steps.
        undoManager.addEdit(e.getEdit());
        refresh();
    }

    /** Updates the enabled state of the undo and redo buttons. */
    private void refresh() {

        undoButton.setEnabled(undoManager.canUndo());
        redoButton.setEnabled(undoManager.canRedo());
    }

    /**
     * Change the Document that lies behind the undo system. Undo is not possible between two Documents, so the undo
     * manager is reset.
     */
    public void setDocument(Document document) {

        // Listening stops on the previous document so its later edits do not enter the new
        // history; a null document fails at addUndoableEditListener.
        if (this.document != null) {
            this.document.removeUndoableEditListener(this);
        }
        this.document = document;
        document.addUndoableEditListener(this);
        undoManager.discardAllEdits();
        refresh();
    }

    public void undo() {

        // Checked first, so keyboard shortcuts can call this without handling exceptions.
        if (!undoManager.canUndo()) {
            return;
        }
        undoManager.undo();
        refresh();
    }

    public void redo() {

        if (!undoManager.canRedo()) {
            return;
        }
        undoManager.redo();
        refresh();
    }
}
