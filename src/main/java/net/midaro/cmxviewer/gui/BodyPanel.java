/*
 * Builds a scrollable grid that summarises a project's costs. It shows a header row, then each
 * top-level group with its indented subgroups and totals, each followed by a separator rule. When
 * fees are not already included, subtotal and fee rows come next, then the total cost row and an
 * optional weather-day row. currentLine is the next free grid row. One GridBagConstraints object
 * is reused for every cell, so any field changed for one row must be reset before later rows.
 */
package net.midaro.cmxviewer.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.GroupSummary;
import net.midaro.cmc.domain.ProjectSummary;
import net.midaro.cmc.util.NullableNumberFormat;
import net.midaro.cmxviewer.controller.CmxController;

/**
 * The bodypanel of the cmx file viewer.
 * 
 * Shows many info about the cmx file.
 */
public class BodyPanel extends JPanel {

	private static final long serialVersionUID = -8874705842950132215L;

	/**
	 * Default cell insets; the right inset of 25 spaces the name and amount columns apart.
	 * Subgroup rows replace this with a left indent and restore it afterwards.
	 */
	private final Insets insets = new Insets(3, 5, 3, 25);

	public BodyPanel(final CmxController controller) {
		JPanel summary = new JPanel();
		setOpaque(true);
		summary.setBackground(Color.white);
		summary.setLayout(new GridBagLayout());
		int currentLine = 0;
		final String language = Localization.getLanguage();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = insets;
		NullableNumberFormat numberFormat = new NullableNumberFormat(language);

		c.gridx = 0;
		c.gridy = currentLine;
		c.anchor = GridBagConstraints.LINE_START;
		JLabel label = new JLabel(Localization.getCaption("summary.group"));
		Font font = label.getFont();
		// XOR flips the italic bit of the label's default style, so a plain default font becomes
		// italic.
		label.setFont(font.deriveFont(font.getStyle() ^ Font.ITALIC));
		summary.add(label, c);

		c.gridx = 2;
		c.gridy = currentLine;
		c.anchor = GridBagConstraints.LINE_END;
		// Empty header cell in column 2, the column where the right-aligned group totals go.
		label = new JLabel("");
		font = label.getFont();
		label.setFont(font.deriveFont(font.getStyle() ^ Font.ITALIC));
		summary.add(label, c);

		currentLine++;

		// Separator rows widen gridwidth to 3 and set it back, so every label cell is one column
		// wide.
		c.gridwidth = 1;
	
		ProjectSummary projectSummary = controller.getProject();
		String currency = projectSummary.getProjectCurrency();

		for (GroupSummary group : projectSummary.getGroups()) {
			c.gridx = 0;
			c.gridy = currentLine;
			c.anchor = GridBagConstraints.LINE_START;
			c.insets = insets;
			label = new JLabel(group.getName(language));
			font = label.getFont();
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			summary.add(label, c);
			// A group with subgroups puts its name on its own row and its total on the row after
			// the last subgroup. Otherwise the name and total share one row. Example: a group
			// starting at row 1 with two subgroups puts its name at row 1, subgroups at rows 2 and
			// 3, its total at row 4 and the separator at row 5.
			if (group.getGroups().size() > 0) {
				currentLine++;
				for (GroupSummary subGroup : group.getGroups()) {
					c.gridx = 0;
					c.gridy = currentLine;
					// Indents subgroup names; subgroup amounts go in column 1, between the name
					// column and the group total column.
					c.insets = new Insets(3, 25, 3, 3);

					c.anchor = GridBagConstraints.LINE_START;

					label = new JLabel(subGroup.getName(language));
					summary.add(label, c);

					String total = numberFormat.format(subGroup.getGrandTotal());

					c.gridx = 1;
					c.anchor = GridBagConstraints.LINE_END;

					label = new JLabel(total + " " + currency);
					summary.add(label, c);

					currentLine++;
				}
			}
			c.gridy = currentLine;
			String total = numberFormat.format(group.getGrandTotal());
			c.gridx = 2;
			c.anchor = GridBagConstraints.LINE_END;
			label = new JLabel(total + " " + currency);

			font = label.getFont();
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			summary.add(label, c);

			currentLine++;
			// Restores the default insets after subgroup indentation, so the separator and
			// following rows are not indented.
			c.insets = insets;

			JPanel p = new JPanel();
			// Only the top edge has a 1-pixel black border. Spanning all three columns with
			// horizontal fill draws it as a rule across the table.
			Border b = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black);
			p.setBorder(b);
			p.setOpaque(false);
			c.gridy = currentLine;
			c.gridx = 0;
			c.gridwidth = 3;
			c.fill = GridBagConstraints.HORIZONTAL;
			summary.add(p, c);
			c.gridwidth = 1;
			currentLine++;
			// Back to NONE, so later labels keep their natural width instead of stretching.
			c.fill = GridBagConstraints.NONE;
		}


		// These rows appear only when the grand total does not already contain the fees: a
		// subtotal, then the handling fee and production fee rows.
		if (!projectSummary.isIncludeFees()) {
		
			c.gridx = 0;
			c.gridy = currentLine;
			c.anchor = GridBagConstraints.LINE_START;
			label = new JLabel(Localization.getCaption("summary.subtotal"));
			font = label.getFont();
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			summary.add(label, c);

		
			String grandTotal = numberFormat.format(projectSummary.getGrandTotal());

			c.gridx = 2;
			c.anchor = GridBagConstraints.LINE_END;
			label = new JLabel(grandTotal + " " + currency);
			font = label.getFont();
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			summary.add(label, c);

			currentLine++;
			// Marge

			c.gridx = 0;
			c.gridy = currentLine;
			c.anchor = GridBagConstraints.LINE_START;
			// The fee captions come from GuiController's current project settings, not from the
			// loaded summary.
			label = new JLabel(GuiController.getProject()
					.getGenericSettings().getHandlingFeeName());
			font = label.getFont();
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			summary.add(label, c);

			BigDecimal markup = projectSummary.getHandlingFeeTotal();

			// With combined markups, the handling fee row shows handling plus production fees, and
			// the separate production fee row is skipped.
			if (GuiController.isCombineMarkups()) {
				markup = markup.add(projectSummary.getProductionFeeTotal());
			}

			String total = numberFormat.format(markup);

			c.gridx = 2;
			c.anchor = GridBagConstraints.LINE_END;
			label = new JLabel(total + " " + currency);
			font = label.getFont();
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			summary.add(label, c);

			if (!GuiController.isCombineMarkups()) {
				currentLine++;
				// Nebenkosten

				c.gridx = 0;
				c.gridy = currentLine;
				c.anchor = GridBagConstraints.LINE_START;
				label = new JLabel(GuiController.getProject()
						.getGenericSettings().getProductionFeeName());
				font = label.getFont();
				label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
				summary.add(label, c);

				total = numberFormat.format(projectSummary.getProductionFeeTotal());

				c.gridx = 2;
				c.anchor = GridBagConstraints.LINE_END;
				label = new JLabel(total + " " + currency);
				font = label.getFont();
				label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
				label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
				summary.add(label, c);

			}

			// Two increments leave an empty row between the fee rows and the total cost row.
			currentLine++;
			currentLine++;
		}

		c.gridx = 0;
		c.gridy = currentLine;
		c.anchor = GridBagConstraints.LINE_START;
		label = new JLabel(Localization.getCaption("totalcosts"));
		font = label.getFont();
		label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
		summary.add(label, c);

		// When fees are not included, they are added to the grand total. Example: grand total
		// 1000, production fee 50 and handling fee 100 give 1150.
		BigDecimal totalValue = projectSummary.getGrandTotal();
		if (!projectSummary.isIncludeFees()) {
			totalValue = totalValue.add(projectSummary.getProductionFeeTotal()).add(
					projectSummary.getHandlingFeeTotal());
		}
		// A missing total shows as an empty amount, but the currency is still appended.
		String total = (totalValue != null ? numberFormat.format(totalValue) : "");

		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		label = new JLabel(total + " " + currency);
		font = label.getFont();
		label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
		label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
		summary.add(label, c);

		currentLine++;

		// The weather-day row appears only when that total is present, and its caption is not
		// bold.
		if (projectSummary.getWeatherdayTotal() != null) {

			c.gridx = 0;
			c.gridy = currentLine;
			c.anchor = GridBagConstraints.LINE_START;
			label = new JLabel(Localization.getCaption("weatherdayTotal"));
			font = label.getFont();

			summary.add(label, c);

			total = numberFormat.format(projectSummary.getWeatherdayTotal());

			c.gridx = 2;
			c.anchor = GridBagConstraints.LINE_END;
			label = new JLabel(total + " " + currency);
			font = label.getFont();
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
			summary.add(label, c);

			currentLine++;
		}

		// An empty cell in column 4 with weightx 1 takes up the spare width, so the table columns
		// stay packed on the left.
		c.weightx = 1;
		c.gridx = 4;
		c.gridy = 0;
		label = new JLabel("");
		summary.add(label,c);
		
		// The summary grid scrolls inside content, which fills this panel in both directions
		// through its weights and fill.
		JScrollPane scrollPane = new JScrollPane(summary);
		
		setLayout(new GridBagLayout());
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(25,10,25,10);
		
		JPanel content = new JPanel();
		content.setLayout(new GridBagLayout());
		
		setLayout(new GridBagLayout());

		
		GridBagConstraints scrollPaneConstraints = new GridBagConstraints();
		scrollPaneConstraints.weightx = 1.0;
		scrollPaneConstraints.weighty = 1.0;
		scrollPaneConstraints.fill = GridBagConstraints.BOTH;
		scrollPaneConstraints.anchor = GridBagConstraints.NORTH;
		scrollPaneConstraints.insets = new Insets(10,10,8,10);
		
		GridBagConstraints contentConstraints = new GridBagConstraints();
		contentConstraints.weightx = 1.0;
		contentConstraints.weighty = 1.0;
		contentConstraints.fill = GridBagConstraints.BOTH;
		contentConstraints.anchor = GridBagConstraints.NORTH;
		setLayout(new GridBagLayout());
		
		// Scrolls 16 pixels per wheel or arrow step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		content.add(scrollPane, scrollPaneConstraints);
		content.setOpaque(false);
		add(content,contentConstraints);

	}

}
