/*
 * A modal dialog chooses the header used for scopes: none, an image file with left, centre or
 * right alignment, or HTML text entered in an editor. The constructor reads the "scopeHeader",
 * "scopeHeaderFile" and "scopeHeader.alignment" settings and the stored header text to preset its
 * controls. The three type buttons and the three alignment buttons all call refreshImage.
 * refreshImage uses the selected type and the shared alignmentOption field to decide whether the
 * preview label or the HTML editor is shown, since both occupy the same grid cell. OK stores the
 * chosen kind through AppSettings.setScopeHeader or setScopeHeaderText, while Cancel only hides
 * the dialog.
 */
package net.midaro.cmc.gui.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.filter.CmcImageFileFilter;
import net.midaro.cmc.gui.component.ImagePreviewPanel;
import net.midaro.cmc.gui.texteditor.HtmlEditor;

public class ScopeHeaderDialog extends JDialog {

	private static final long serialVersionUID = 382661914183594868L;

	private final JLabel headerLabel;
	private final JRadioButton customOption;
	private final JRadioButton defaultOption;
	private final JRadioButton textOption;

	private final JTextField filenameField;
	private final HtmlEditor headerEditor;

	/**
	 * Size of both the preview label and the editor, and the box that getScaledImage fits images
	 * into; its ratio is 1000/60 ≈ 16.67.
	 */
	private static final int HEADER_WIDTH = 1000;
	private static final int HEADER_HEIGHT = 60;

	/**
	 * Holds SwingConstants.LEFT, CENTER or RIGHT. It is set from the stored setting and from the
	 * alignment buttons, drives the preview alignment, and is passed to setScopeHeader.
	 */
	private int alignmentOption;

	public ScopeHeaderDialog() {

		super(GuiController.getMainWindow(),
				Localization.getCaption("scopeHeaderDialog.title"), true);

		// Dialog's content panel ('glue' other panels together)
		final JPanel dialogPanel = new JPanel();
		dialogPanel.setOpaque(true);
		dialogPanel.setLayout(new GridBagLayout());

		// Panel with options
		final JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// "custom" means an image and "text" means HTML text. Any other value, including null,
		// means no header, so exactly one of the three flags is true.
		boolean useCustomHeader = "custom".equals(AppSettings.get("scopeHeader"));
		boolean useText = "text".equals(AppSettings.get("scopeHeader"));
		boolean useDefault = !useCustomHeader && !useText;

		defaultOption = new JRadioButton(
				Localization.getCaption("scopeHeaderDialog.option.none"),
				useDefault);
		defaultOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				refreshImage();
			}
		});

		customOption = new JRadioButton(
				Localization.getCaption("scopeHeaderDialog.option.custom"),
				useCustomHeader);
		customOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				refreshImage();
			}
		});

		textOption = new JRadioButton(
				Localization.getCaption("scopeHeaderDialog.option.text"),
				useText);
		textOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				refreshImage();
			}
		});

		// Header preview
		headerLabel = new JLabel("");
		Dimension d = new Dimension(HEADER_WIDTH, HEADER_HEIGHT);
		this.headerLabel.setMaximumSize(d);
		this.headerLabel.setMinimumSize(d);
		this.headerLabel.setSize(d);
		this.headerLabel.setPreferredSize(d);
		// A JLabel is not opaque by default, so setOpaque(true) is needed for the white background
		// to be painted behind the preview.
		this.headerLabel.setBackground(Color.WHITE);
		this.headerLabel.setOpaque(true);

		headerEditor = new HtmlEditor();
		this.headerEditor.setMaximumSize(d);
		this.headerEditor.setMinimumSize(d);
		this.headerEditor.setSize(d);
		this.headerEditor.setPreferredSize(d);
		// The editor is filled only when stored text exists; otherwise it keeps whatever an
		// HtmlEditor starts with.
		String headerText = AppSettings.getHeaderText();
		if (headerText != null) {
			headerEditor.setText(headerText);
		}

		// Group of radio buttons
		ButtonGroup group = new ButtonGroup();
		group.add(this.defaultOption);
		group.add(this.customOption);
		group.add(this.textOption);

		// Source filename
		filenameField = new JTextField(AppSettings.get("scopeHeaderFile"));
		filenameField.setEditable(false);
		filenameField.setColumns(30);

		// The rows are: 1 for the "none" option spanning three columns, 2 for the custom option
		// with its path field and button, 3 for the alignment panel in columns 1 and 2, and 4 for
		// the text option.
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 3;
		c.gridy++;
		c.gridx = 0;
		c.anchor = GridBagConstraints.LINE_START;
		optionPanel.add(defaultOption, c);

		c.gridy++;
		c.gridwidth = 1;
		c.gridx = 0;
		optionPanel.add(customOption, c);

		c.gridx = 1;
		optionPanel.add(filenameField, c);

		JButton selectButton = new JButton("...");
		selectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final JFileChooser chooser = new JFileChooser();
				chooser.addChoosableFileFilter(new CmcImageFileFilter());
				final ImagePreviewPanel preview = new ImagePreviewPanel();
				chooser.setAccessory(preview);
				chooser.addPropertyChangeListener(preview);
				// An approved file also selects the custom option, so that the preview and OK both
				// use the new path.
				if (chooser.showOpenDialog(selectButton) == JFileChooser.APPROVE_OPTION) {
					filenameField.setText(chooser.getSelectedFile()
							.getAbsolutePath());
					customOption.setSelected(true);
					refreshImage();
				}
			}
		});
		c.gridx = 2;
		optionPanel.add(selectButton, c);

		// Alignment
		JPanel alignmentPanel = new JPanel();
		alignmentPanel.add(new JLabel(Localization
				.getCaption("scopeHeaderDialog.alignment")));

		// "center" gives CENTER, "right" gives RIGHT, and any other value, including null, gives
		// LEFT. isAlignmentLeft is true in that fallback case, so one alignment button always
		// starts selected, matching alignmentOption.
		String alignment = AppSettings.get("scopeHeader.alignment");
		boolean isAlignmentCenter = "center".equals(alignment);
		boolean isAlignmentRight = "right".equals(alignment);
		boolean isAlignmentLeft = ("left".equals(alignment))
				|| (!isAlignmentCenter && !isAlignmentRight);
		alignmentOption = (isAlignmentRight) ? (SwingConstants.RIGHT)
				: ((!isAlignmentCenter) ? SwingConstants.LEFT
						: SwingConstants.CENTER);

		JRadioButton leftOption = new JRadioButton(
				Localization.getCaption("scopeHeaderDialog.alignment.left"),
				isAlignmentLeft);
		// The alignment buttons change only alignmentOption and the preview; they leave the header
		// type untouched.
		leftOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				alignmentOption = SwingConstants.LEFT;
				refreshImage();
			}
		});
		JRadioButton centerOption = new JRadioButton(
				Localization.getCaption("scopeHeaderDialog.alignment.center"),
				isAlignmentCenter);
		centerOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				alignmentOption = SwingConstants.CENTER;
				refreshImage();
			}
		});
		JRadioButton rightOption = new JRadioButton(
				Localization.getCaption("scopeHeaderDialog.alignment.right"),
				isAlignmentRight);
		rightOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				alignmentOption = SwingConstants.RIGHT;
				refreshImage();
			}
		});

		// This is a separate group from the header-type group, so picking an alignment does not
		// deselect the type.
		ButtonGroup alignmentGroup = new ButtonGroup();
		alignmentGroup.add(leftOption);
		alignmentGroup.add(centerOption);
		alignmentGroup.add(rightOption);
		alignmentPanel.add(leftOption);
		alignmentPanel.add(centerOption);
		alignmentPanel.add(rightOption);

		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 2;
		optionPanel.add(alignmentPanel, c);

		// gridwidth is still 2 from the alignment row, so the text option spans columns 0 and 1 of
		// row 4.
		c.gridy++;
		c.gridx = 0;
		optionPanel.add(textOption, c);

		// Panel with buttons
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 0));
		final JButton okButton = new JButton(
				Localization.getCaption("dialog.button.ok"));

		final JButton cancelButton = new JButton(
				Localization.getCaption("dialog.button.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ScopeHeaderDialog.this.setVisible(false);
			}
		});
		// "None" and "custom" both pass the current alignment to setScopeHeader, with the path
		// only for "custom". The text option stores only the editor's HTML, with no alignment.
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (defaultOption.isSelected()) {
					AppSettings.setScopeHeader(false, null, alignmentOption);
				} else if (customOption.isSelected()) {
					AppSettings.setScopeHeader(true, filenameField.getText(),
							alignmentOption);
				} else if (textOption.isSelected()) {
					AppSettings.setScopeHeaderText(headerEditor.getText());
				}

				ScopeHeaderDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);
		this.rootPane.setDefaultButton(okButton);

		// Add components to dialog
		c.insets = new Insets(10, 10, 10, 10);
		c.gridx = 0;
		c.gridy = 1;
		dialogPanel.add(this.headerLabel, c);
		dialogPanel.add(this.headerEditor, c);

		c.gridy++;
		dialogPanel.add(optionPanel, c);

		c.gridy++;
		dialogPanel.add(buttonPanel, c);

		this.setContentPane(dialogPanel);

		// Add panels to dialog
		this.setContentPane(dialogPanel);
		this.setResizable(false);
		this.pack();
		// The dialog is at least 1000 pixels wide, so it can be wider than the main window. For a
		// window at x=0 with width 800 and a dialog of width 1040, left = (800 - 1040) / 2 = -120.
		int left = GuiController.getMainWindow().getX()
				+ (GuiController.getMainWindow().getWidth() - this.getWidth())
				/ 2;
		int top = GuiController.getMainWindow().getY()
				+ (GuiController.getMainWindow().getHeight() - this.getHeight())
				/ 2;
		this.setBounds(left, top, this.getWidth(), this.getHeight());
		this.pack();

		// Sets the first preview and the label/editor visibility from the stored settings, because
		// the constructor does not fire the listeners.
		refreshImage();
	}

	/**
	 * For "custom", the scaled image is shown; for "none", an empty white strip is shown; for
	 * "text", the label is hidden. The alignment is applied in every case, and the editor is
	 * visible only for the text option.
	 */
	protected void refreshImage() {
		if (customOption.isSelected()) {
			ImageIcon img = new ImageIcon(filenameField.getText());
			headerLabel.setIcon(this.getScaledImage(img));
			headerLabel.setVisible(true);
		} else if (defaultOption.isSelected()) {
			headerLabel.setIcon(null);
			headerLabel.setVisible(true);
		} else {
			headerLabel.setVisible(false);
		}

		headerLabel.setHorizontalAlignment(alignmentOption);

		headerLabel.repaint();

		headerEditor.setVisible(textOption.isSelected());
		headerEditor.repaint();
	}

	/**
	 * Fits the image into the 1000x60 box while keeping its aspect ratio, and may enlarge it. A
	 * 2000x60 image has a ratio of 33.3, which is at least 16.67, so it is scaled by 0.5 to
	 * 1000x30. A 150x30 image has a ratio of 5, so it is scaled by 60/30 = 2 to 300x60.
	 */
	private Icon getScaledImage(final ImageIcon img) {
		Image image = img.getImage();
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		double ratio = width / ((double) height);
		double targetRatio = (HEADER_WIDTH) / ((double) HEADER_HEIGHT);
		double scale = (ratio >= targetRatio) ? ((HEADER_WIDTH) / ((double) width))
				: ((HEADER_HEIGHT) / ((double) height));
		return new ImageIcon(image.getScaledInstance((int) (width * scale),
				(int) (height * scale), Image.SCALE_DEFAULT));
	}

}
