/*
 * Carries a selection of calculation entries from one group and table tab through the AWT
 * clipboard. Rows are collected twice in parallel, as vectors of table cell values via addRowData
 * and as CalculationEntry objects via addEntry. Both land in one EntrySelection, which is handed
 * out as the transfer data under a single custom flavor.
 */
package net.midaro.cmc.domain;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ClipboardEntry implements Serializable, Transferable {

    private static final long serialVersionUID = -2559761249547232187L;

    /**
     * The flavor's representation class is EntrySelection, matching what getTransferData returns;
     * receivers must request exactly this flavor.
     */
    public static final DataFlavor dataFlavor = new DataFlavor(EntrySelection.class,
            "CMC Clipboard Entry");

    private EntrySelection entrySelection;

    /**
     * Being an inner class, each selection holds a reference to the ClipboardEntry that created
     * it.
     */
    public class EntrySelection {
        private long groupId;
        private int tabIndex;
        private Vector<Vector<Object>> entries = new Vector<Vector<Object>>();
        private List<CalculationEntry> fullEntries = new ArrayList<CalculationEntry>();

        public EntrySelection(long groupId, int tabIndex) {
            this.groupId = groupId;
            this.tabIndex = tabIndex;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public Vector<Vector<Object>> getEntries() {
            return entries;
        }

        public void setEntries(Vector<Vector<Object>> entries) {
            this.entries = entries;
        }

        public void setFullEntries(List<CalculationEntry> entries) {
            this.fullEntries = entries;
        }

        public List<CalculationEntry> getFullEntries() {
            return this.fullEntries;
        }

        public int getTabIndex() {
            return tabIndex;
        }

        public void setTabIndex(int tabIndex) {
            this.tabIndex = tabIndex;
        }
    }

    public ClipboardEntry(long groupId, int dataTab) {
        super();
        this.entrySelection = new EntrySelection(groupId, dataTab);
    }

    public void addRowData(Vector<Object> entry) {
        entrySelection.getEntries().add(entry);
    }

    @Override
    public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException,
            IOException {

        // The live selection is returned, not a copy, so rows added after the copy to the
        // clipboard are still visible to the receiver; any other flavor yields null.
        if (isDataFlavorSupported(dataFlavor)) {
            return entrySelection;
        }

        return null;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] flavors = { dataFlavor };
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor dataFlavor) {

        // DataFlavor.equals compares MIME type and representation class, so only the class's own
        // flavor matches.
        return dataFlavor.equals(ClipboardEntry.dataFlavor);
    }

    public void addEntry(CalculationEntry clone) {
        entrySelection.getFullEntries().add(clone);

    }

}
