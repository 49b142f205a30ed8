package net.midaro.cmc.controller;

import static org.junit.Assert.assertEquals;

import net.midaro.cmc.domain.ClipboardEntry;

import org.junit.Test;

public class ClipboardControllerTest {

	@Test
	public void copiedRowsArePastedBack() {
		ClipboardController.copyToClipboard(new ClipboardEntry(7, 2));

		ClipboardEntry.EntrySelection selection = ClipboardController.getClipboardContents();

		assertEquals(7, selection.getGroupId());
		assertEquals(2, selection.getTabIndex());
	}
}
