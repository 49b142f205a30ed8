/*
 * Holds the fonts, colours and images used to build PDFs as static state loaded from a properties
 * file. initialize fills the colour map, then reads pdfSettings plus the configured flavour plus
 * .properties from the app directory. It builds fonts from that file's keys and loads the header,
 * scope-header and footer images named in app settings, then registers the font files in
 * resources/fonts. Until initialize has run, every getter returns null, or 0 for the image width.
 * A setter's value lasts until the next reload.
 */
package net.midaro.cmc.controller.pdf;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Environment;

import org.apache.log4j.Logger;

public class PdfResourceController {

	private static final transient Logger log = Logger.getLogger(PdfResourceController.class);

	/**
	 * Maps lower-case names, as written in the settings file, to AWT colours; a name not in the
	 * map yields a null colour.
	 */
	private static HashMap<String, Color> colorMap = new HashMap<String, Color>();
	/**
	 * Filled by loadCustomFonts through addFont and keyed by registered font name.
	 */
	private static HashMap<String, Font> fontMap = new HashMap<String, Font>();

	private PdfResourceController() {
	} // prevent instantiation

	private static Properties pdfSettings;

	private static Font defaultFont;
	private static Font italicFont;
	private static Font headerFont;
	private static Font tableFont;
	private static Font tableBoldFont;
	private static Font smallFont;
	private static Font tableHeadlineFont;
	private static Font tableHeadlineFontSmall;
	private static Font tableSumFont;
	private static Font groupHeadlineFont;
	private static Font subgroupHeadlineFont;

	private static Color tableHeadlineBackgroundColor;
	private static Color tableAlternateBackgroundColor;

	private static Image headerImage;
	private static Image scopeHeaderImage;
	private static float headerImageWidth;

	private static Image footerImage;
	private static Color pbsHighlightColor;

	/**
	 * Set only as the last step of a load, so a load that throws partway leaves it false and the
	 * next call retries.
	 */
	private static boolean initialized = false;

    public static Font getTableBoldFont(){
        return tableBoldFont;
    }
	/*
	 * Loads the pdf settings, fonts and images unless already initialized
	 */
	public static void initialize() {
		initialize(false);
	}

	/**
	 * Passing true reloads everything even after a successful load.
	 */
	public static void initialize(boolean reset) {
		if (initialized && !reset)
			return;

		// Must run before loadConfiguration, because every font colour and background colour is
		// looked up in this map.
		initColorMap();

		pdfSettings = new Properties();
		// If the file is missing or unreadable, the stack trace is printed and loading continues
		// with no properties. The first loadFontConfiguration call then throws on its style key,
		// before initialized is set.
		try {
			pdfSettings.load(new FileInputStream(Environment
					.getAppFile("pdfSettings"
							+ AppSettings.getConfiguration().getPdfFlavour()
							+ ".properties")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		loadConfiguration();

		// The colour setting is read after loadConfiguration, but it depends only on pdfSettings
		// and colorMap.
		pbsHighlightColor = colorMap.get(pdfSettings
				.getProperty("pbs.highlight.color"));

		loadCustomFonts();

		initialized = true;
	}

	private static void loadCustomFonts() {
		// Registers every font file in the app's font directory with FontFactory. It then builds a
		// font with Identity-H encoding and embedding for each registered name, in sorted order.
		// Any name whose font creation throws is skipped.
		String fontDirectory = Environment.getAppFile("resources/fonts");
		log.info(fontDirectory);
		FontFactory.registerDirectory(fontDirectory);
		Set<String> fonts = new TreeSet<String>(FontFactory
				.getRegisteredFonts());
		for (String fontname : fonts) {
			Font font = null;
			try {
				font = FontFactory.getFont(fontname, BaseFont.IDENTITY_H, true);
				addFont(fontname, font);
			} catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * Builds a font from keys under keyStart. For example, "table.font" reads table.font.color,
	 * table.font.style.bold, .italic and .underline, table.font.family and table.font.size, so "9"
	 * gives 9 points. Each style key must be present, because equals is called on its value. Each
	 * setStyle call adds a style, so bold and italic combine.
	 */
	private static Font loadFontConfiguration(String keyStart) {
		Font font = new Font();

		font.setColor(colorMap.get(pdfSettings.getProperty(keyStart + ".color")));
		if (pdfSettings.getProperty(keyStart + ".style.bold").equals("true"))
			font.setStyle("bold");
		if (pdfSettings.getProperty(keyStart + ".style.italic").equals("true"))
			font.setStyle("italic");
		if (pdfSettings.getProperty(keyStart + ".style.underline")
				.equals("true"))
			font.setStyle("underline");
		font.setFamily(pdfSettings.getProperty(keyStart + ".family"));
		font.setSize(Float.valueOf(pdfSettings.getProperty(keyStart + ".size")));

		return font;
	}

	private static void loadConfiguration() {
		tableFont = loadFontConfiguration("table.font");
		// Loaded separately from the same keys rather than sharing the tableFont object, so adding
		// bold on the next line leaves tableFont unchanged.
		tableBoldFont = loadFontConfiguration("table.font");
		tableBoldFont.setStyle("bold");
		// Reuses tableFont's base font at a fixed 6 points, independent of any size setting.
		smallFont = new Font(tableFont.getBaseFont(), 6);
		tableSumFont = loadFontConfiguration("table.sum.font");

		tableHeadlineFont = loadFontConfiguration("table.header.font");
        tableHeadlineFontSmall = loadFontConfiguration("table.header.font.small");
		tableHeadlineBackgroundColor = colorMap.get(pdfSettings
				.getProperty("table.header.background.color"));
		tableAlternateBackgroundColor = colorMap
				.get(pdfSettings
						.getProperty("table.alternateRow.background.color"));

		defaultFont = loadFontConfiguration("default.font");
        italicFont = loadFontConfiguration("italic.font");
		groupHeadlineFont = loadFontConfiguration("group.headline.font");
		subgroupHeadlineFont = loadFontConfiguration("subgroup.headline.font");
		headerFont = loadFontConfiguration("header.font");


		try {
			// Uses the file named by the pdfLogoFile setting when a custom logo is enabled,
			// otherwise the configured default logo from the app directory. Any failure leaves no
			// header image and is logged.
			headerImage = AppSettings.useCustomLogo() ? Image.getInstance(AppSettings
					.get("pdfLogoFile")) : Image.getInstance(Environment.getAppFile(AppSettings.getConfiguration().getDefaultPdfLogo()));
		} catch (Exception e) {
			headerImage = null;
			log.error("Could not load Header-Image no Image will be used. Exception was: ", e);
		}
		// The setting is a percentage stored as a fraction, so "80" becomes 0.8.
		headerImageWidth = Float.valueOf(pdfSettings
				.getProperty("header.image.width")) / 100f;

		try {
			// Scope-header and footer images load only when their custom option is on; otherwise
			// they stay null.
			scopeHeaderImage = (AppSettings.useCustomHeader() ? Image
					.getInstance(AppSettings.get("scopeHeaderFile")) : null);
		} catch (Exception e) {
			scopeHeaderImage = null;
			log.error("Could not load ScopeHeader-Image no Image will be used. Exception was: ", e);
		}

		try {
			footerImage = (AppSettings.useCustomFooter() ? Image
					.getInstance(AppSettings.get("pdfFooterFile")) : null);
		} catch (Exception e) {
			footerImage = null;
			log.error("Could not load Footer-Image no Image will be used. Exception was: ", e);
		}

	}

	private static void initColorMap() {
		colorMap.put("black", Color.BLACK);
		colorMap.put("blue", Color.BLUE);
		colorMap.put("cyan", Color.CYAN);
		colorMap.put("darkgray", Color.DARK_GRAY);
		colorMap.put("gray", Color.GRAY);
		colorMap.put("green", Color.GREEN);
		// Explicit RGB 224 rather than Color.LIGHT_GRAY, which is 192.
		colorMap.put("lightgray", new Color(224, 224, 224));
		colorMap.put("magenta", Color.MAGENTA);
		colorMap.put("orange", Color.ORANGE);
		colorMap.put("pink", Color.PINK);
		colorMap.put("red", Color.RED);
		colorMap.put("white", Color.WHITE);
		colorMap.put("yellow", Color.YELLOW);
	}

	public static Font getDefaultFont() {
		return defaultFont;
	}
	
	public static java.awt.Font getDefaultGuiFont(){
		// Converts the PDF default font to an AWT font at size 12. It needs a prior load, because
		// defaultFont is null before one.
		FontMapper mapper = new DefaultFontMapper();
		return mapper.pdfToAwt(defaultFont.getCalculatedBaseFont(false), 12);
	}

	public static void setDefaultFont(Font defaultFont) {
		PdfResourceController.defaultFont = defaultFont;
	}

	public static Font getTableHeadlineFont() {
		return tableHeadlineFont;
	}

    public static Font getTableHeadlineFontSmall() {
        return tableHeadlineFontSmall;
    }

	public static void setTableHeadlineFont(Font tableHeadlineFont) {
		PdfResourceController.tableHeadlineFont = tableHeadlineFont;
	}

	public static Color getTableHeadlineBackgroundColor() {
		return tableHeadlineBackgroundColor;
	}

	public static void setTableHeadlineBackgroundColor(
			Color tableHeadlineBackgroundColor) {
		PdfResourceController.tableHeadlineBackgroundColor = tableHeadlineBackgroundColor;
	}

	public static Font getGroupHeadlineFont() {
		return groupHeadlineFont;
	}

	public static void setGroupHeadlineFont(Font groupHeadlineFont) {
		PdfResourceController.groupHeadlineFont = groupHeadlineFont;
	}

	public static Font getSubgroupHeadlineFont() {
		return subgroupHeadlineFont;
	}

	public static void setSubgroupHeadlineFont(Font subgroupHeadlineFont) {
		PdfResourceController.subgroupHeadlineFont = subgroupHeadlineFont;
	}

	public static Font getHeaderFont() {
		return headerFont;
	}

	public static void setHeaderFont(Font headerFont) {
		PdfResourceController.headerFont = headerFont;
	}

	public static Image getHeaderImage() {
		return headerImage;
	}

	public static Image getFooterImage() {
		return footerImage;
	}

	public static Image getScopeHeaderImage() {
		return scopeHeaderImage;
	}

	public static void setHeaderImage(Image headerImage) {
		PdfResourceController.headerImage = headerImage;
	}

	public static float getHeaderImageWidth() {
		return headerImageWidth;
	}

	public static void setHeaderImageWidth(float headerImageWidth) {
		PdfResourceController.headerImageWidth = headerImageWidth;
	}

	public static Color getPbsHighlightColor() {
		return pbsHighlightColor;
	}

	public static Font getTableFont() {
		return tableFont;
	}

	public static Font getTableSumFont() {
		return tableSumFont;
	}

	public static Font getSmallFont() {
		return smallFont;
	}

	public static Color getTableAlternateBackgroundColor() {
		return tableAlternateBackgroundColor;
	}

	public static void setTableAlternateBackgroundColor(
			Color tableAlternateBackgroundColor) {
		PdfResourceController.tableAlternateBackgroundColor = tableAlternateBackgroundColor;
	}

	public static Font getItalicFont() {
		return italicFont;
	}

	public static void setItalicFont(Font italicFont) {
		PdfResourceController.italicFont = italicFont;
	}

	private static void addFont(String fontname, Font font) {
		fontMap.put(fontname, font);
	}

}
