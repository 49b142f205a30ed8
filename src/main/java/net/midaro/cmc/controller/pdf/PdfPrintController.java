/*
 * Renders a calculation project into a PDF temp file with the iText (com.lowagie) API and opens it
 * in the system's PDF viewer. print appends sections in a fixed order chosen by the outline mode.
 * SCOPE output delegates to the Scope* component builders. CMC output uses this class's summary,
 * PBS, detail, weather-day, emission-facts and carbon builders as the PdfSettings flags allow,
 * while printSummary writes only the extended overview. Each run stores the project and resets
 * pageNo in inherited fields, and registers this controller as the writer's page-event listener.
 * The private builders read project and skipHeader from that shared state, and detail tables come
 * from ColumnDefinition lists whose ValueProvider callbacks turn each entry and group total into
 * cell text, keyed by the DAY_FIELD constants.
 */
package net.midaro.cmc.controller.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.PrintController;
import net.midaro.cmc.controller.pdf.components.ColumnHeaderCell;
import net.midaro.cmc.controller.pdf.components.CurrencyCell;
import net.midaro.cmc.controller.pdf.components.DefaultCell;
import net.midaro.cmc.controller.pdf.components.DetailsSection;
import net.midaro.cmc.controller.pdf.components.ExtendedSummary;
import net.midaro.cmc.controller.pdf.components.FormatSummary;
import net.midaro.cmc.controller.pdf.components.GroupCell;
import net.midaro.cmc.controller.pdf.components.PbsBuyoutTable;
import net.midaro.cmc.controller.pdf.components.PbsCurrencyTable;
import net.midaro.cmc.controller.pdf.components.PbsFeeTable;
import net.midaro.cmc.controller.pdf.components.PbsPaymentTermsTable;
import net.midaro.cmc.controller.pdf.components.ScopeDetails;
import net.midaro.cmc.controller.pdf.components.ScopeIntro;
import net.midaro.cmc.controller.pdf.components.ScopePbs;
import net.midaro.cmc.controller.pdf.components.ScopeSummary;
import net.midaro.cmc.controller.pdf.components.SubGroupCell;
import net.midaro.cmc.controller.pdf.components.WeatherdaySection;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.CarbonEmissionCluster;
import net.midaro.cmc.domain.GridDefinition;
import net.midaro.cmc.domain.calculable.Viewable.CostAspect;
import net.midaro.cmc.domain.calculable.Viewable.Domesticity;
import net.midaro.cmc.domain.details.AdditionalCosts;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.Description;
import net.midaro.cmc.domain.details.DescriptionItem;
import net.midaro.cmc.domain.details.FeeGroup;
import net.midaro.cmc.domain.details.FeeLayout;
import net.midaro.cmc.domain.details.PdfSettings;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.domain.details.pbs.PbsCheckEntry;
import net.midaro.cmc.domain.details.pbs.PbsDayEntry;

import org.apache.commons.lang.SystemUtils;

/*
 * Class that generates and opens PDF
 */

public class PdfPrintController extends BasePdfController implements
		PrintController {

	/**
	 * Day-field codes passed as dayField through the detail builders. The entry filters and the
	 * value providers switch on them to pick prep, shoot, wrap or overall figures.
	 * DAY_FIELD_DEFAULT and DAY_FIELD_PSW are not matched by any case in those switches, so both
	 * fall to the default branches. They still differ where a builder tests pswType ==
	 * DAY_FIELD_DEFAULT, for example for the overtime-cash column.
	 */
	public static final int DAY_FIELD_DEFAULT = 0;
	public static final int DAY_FIELD_PREP = 1;
	public static final int DAY_FIELD_SHOOT = 2;
	public static final int DAY_FIELD_WRAP = 3;
	public static final int DAY_FIELD_PSW = 4;
	public static final int DEFAULT = 0;

	/**
	 * Read once when the instance is created, from the application configuration. When set,
	 * getColumnDefinitions uses narrower small and extra-large widths and a stronger shrink
	 * factor. It also marks the rate, travel-rate and markup columns as extra-row headers.
	 */
	private final boolean verticalMarkups = AppSettings.getConfiguration()
			.isPrintVerticalColumns();

	/**
	 * copies the PDF from the temp folder to a selected location
	 */
	private void savePdf(String source) {
		String path = null;
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (!f.isDirectory() && !f.getName().toLowerCase().endsWith(".pdf")) {
					return false;
				}
				return true;
			}

			@Override
			public String getDescription() {
				return "Adobe PDF-Dateien (*.pdf)";
			}
		});
		int result = fileChooser.showSaveDialog(null);
		switch (result) {
		case JFileChooser.APPROVE_OPTION:
			File file = fileChooser.getSelectedFile();
			path = file.getPath();
			if (!path.toLowerCase().endsWith(".pdf")) {
				path += ".pdf";
			}
			copyFiles(source, path);
			break;
		case JFileChooser.CANCEL_OPTION:
			break;
		}
	}

	/**
	 * copies the PDF file from one location to another
	 */
	private void copyFiles(String source, String dest) {
		FileChannel in = null;
		FileChannel out = null;
		try {
			try {
				in = new FileInputStream(source).getChannel();
				out = new FileOutputStream(dest).getChannel();

				long size = in.size();
				MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0,
						size);

				out.write(buf);
			} finally {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
		} catch (FileNotFoundException e) {
			log.error(
					"Could not open PDF file, maybe it is already opened by another Program. Exception was: ",
					e);
		} catch (IOException e) {
			log.error("An Exception occured: ", e);
		}
	}

	/**
	 * open the PDF that was generated last in the default PDF viewer
	 */
	private void openPDF(String path) throws IOException {
		log.debug(String.format("openPDF: %s", path));
		Process proc;
		// On macOS the open command gets the path as a separate array element, so a path
		// containing spaces needs no quoting.
		if (SystemUtils.IS_OS_MAC) {
			String[] cmds = {"open", path};
			proc = Runtime.getRuntime().exec(cmds);
			log.debug(String.format("MacOS: %s", proc.toString()));
		} else if (SystemUtils.IS_OS_WINDOWS) {
			// On Windows the command is built as one string, so the path is wrapped in double
			// quotes before it is handed to the rundll32 file-protocol handler.
			String cmd = String.format("rundll32 url.dll,FileProtocolHandler \"%s\"", path);
			proc = Runtime.getRuntime().exec(cmd);
			log.debug(String.format("Windows: %s", proc.toString()));
		} else {
			// Any other operating system gets an IllegalArgumentException. The catch clauses in
			// print and printSummary handle only IOException (including FileNotFoundException) and
			// DocumentException, so this exception passes out to their caller after the PDF has
			// already been written and closed.
			throw new IllegalArgumentException("Unknown operating-system!");
		}

		// Reads the launcher's error stream line by line until it ends, logging each line as an
		// error. Reading it before waitFor drains that pipe while the launcher runs. Its standard
		// output is not read.
		BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
		String line = null;
		while((line = reader.readLine()) != null) {
			log.error(line);
		}
		int retVal = 0;
		try {
			// waitFor returns the launcher's exit code, which is only logged at debug level. If
			// the thread is interrupted, retVal keeps its initial 0.
			retVal = proc.waitFor();
		} catch (InterruptedException e) {
			log.error("Error while waiting for Process: ", e);
			e.printStackTrace();
		}
		log.debug(String.format("openPDF return value: %s", retVal));
	}

	@Override
	public void printSummary(CalculationProject project) {
		String path = "";
		// pageNo restarts at 1 for each new document. project is stored in the inherited field
		// because the section builders take no project argument and read it from there.
		pageNo = 1;
		File file = null;
		this.project = project;

		try {
			PdfSettings pdfSettings = project.getPdfSettings();
			// The outline mode only selects the header and footer dimensions here. The extended
			// summary itself is the same for SCOPE and CMC projects.
			boolean isScopeOutline = pdfSettings.getOutlineMode() == PdfSettings.OUTLINE_MODE_SCOPE;
			setHeaderFooterDimensions(isScopeOutline);

			// The PDF is written to a fresh temp file. Its absolute path is later handed to the
			// system viewer.
			file = PdfTempFile.create();
			path = file.getAbsolutePath();

			// getDocMargins yields four values that are passed positionally as left, right, top
			// and bottom, the parameter order of the Document constructor.
			float[] docMargins = getDocMargins();
			// Create the new document and set the left, right, top and bottom
			// borders
			Document document = new Document(PageSize.A4, docMargins[0],
					docMargins[1], docMargins[2], docMargins[3]);
			// The FileOutputStream is owned by the writer, and document.close() closes it with the
			// writer.
			PdfWriter writer = PdfWriter.getInstance(document,
					new FileOutputStream(path));
			// setPageEvent takes a PdfPageEvent, so this controller receives the writer's page
			// callbacks for the whole document.
			writer.setPageEvent(this);

			// Open the document, and write to it
			document.open();

			// Only the extended summary is written in this path. None of the other sections that
			// print can add are produced here.
			createExtendedSummary(document, writer);
			// Close the document
			document.close();

			// The viewer is launched only after close(), so it opens a complete file.
			openPDF(path);
		} catch (FileNotFoundException e) {
			log.error("Could not open PDF file, maybe it is already opened by another Program. Exception was: ", e);
		} catch (IOException e) {
			log.error("Error while opening file: ", e);
			e.printStackTrace();
		} catch (DocumentException e) {
			log.error("Could generate PDF Exception was: ", e);
		}
	}

	/**
	 * Converts the project to PDF and opens it in the default viewer.
	 */
	@Override
	public void print(CalculationProject project, PrintContext context) {

		// The outline-mode test recurs throughout this method. SCOPE output uses the Scope*
		// builders and FormatSummary. CMC output uses this class's builders, each gated by a
		// PdfSettings print flag.
		PdfSettings pdfSettings = project.getPdfSettings();
		boolean isScopeOutline = pdfSettings.getOutlineMode() == PdfSettings.OUTLINE_MODE_SCOPE;
		String path = "";
		pageNo = 1;
		File file = null;
		this.project = project;

		try {
			setHeaderFooterDimensions(isScopeOutline);
			file = PdfTempFile.create();
			path = file.getAbsolutePath();

			// For SCOPE output the inherited margin fields are set ahead of the getDocMargins
			// call. Nothing in this class sets them back, so a later run on the same instance
			// keeps these values.
			if (isScopeOutline) {
				leftMargin = 75;
				rightMargin = 50;
				bottomMargin = 50;
			}
			float[] docMargins = getDocMargins();

			// Create the new document and set the left, right, top and bottom
			// borders
			Rectangle format = PageSize.A4;
			Document document = new Document(format, docMargins[0],
					docMargins[1], docMargins[2], docMargins[3]);
			PdfWriter writer = PdfWriter.getInstance(document,
					new FileOutputStream(path));
			writer.setPageEvent(this);

			// Open the document, and write to it
			document.open();
			// Sections follow a fixed order: optional description page, then SCOPE intro, PBS and
			// summary or the CMC summary, then the CMC PBS and details. After these come the SCOPE
			// format summary, and finally the CMC weather-day, emission-facts and carbon pages.
			if (pdfSettings.getOutlineMode() == PdfSettings.OUTLINE_MODE_CMC
					&& pdfSettings.putDescriptionsFirst()) {
				createDescriptionPage(document, writer);
			}
			if (isScopeOutline) {
				skipHeader = false;
				ScopeIntro.create(project, writer, document);
			}
			if (isScopeOutline) {
				ScopePbs.create(project, document);
			}
			if (isScopeOutline) {
				ScopeSummary.create(project, document);
			} else if (pdfSettings.doPrintSummary()) {
				createSummary(document, writer, context);
			}

			if (pdfSettings.getOutlineMode() == PdfSettings.OUTLINE_MODE_CMC
					&& pdfSettings.isPrintPbs()) {
				createPbs(document, writer, pdfSettings);
			}
			// Details are printed for every SCOPE project. CMC projects print them only when
			// doPrintDetails is set.
			if (isScopeOutline || pdfSettings.doPrintDetails()) {
				createDetailPages(document, writer, context);
			}
			if (isScopeOutline) {
				FormatSummary.create(project, document);
			}
			if (pdfSettings.getOutlineMode() == PdfSettings.OUTLINE_MODE_CMC) {
				if (pdfSettings.doPrintWeatherday()) {
					createWeatherdayPages(document, writer);
				}
				if (pdfSettings.doPrintEmissionFacts()) {
					createEmissionFacts(document, writer);
				}
				// Carbon pages need the carbon-footprint feature, the print flag, and a project
				// emission total that is non-null and non-zero. The non-zero test also keeps
				// createCarbonSummary's percentage divisor from being zero.
				if (GuiController.isCarbonFootprint()
						&& project.getPdfSettings().doPrintCarbonEmission()
						&& project.getCarbonEmissionTotal() != null
						&& project.getCarbonEmissionTotal().compareTo(
								BigDecimal.ZERO) != 0) {
					// The carbon summary comes before the carbon details, and each starts with its
					// own newPage call.
					createCarbonSummary(document, writer);
					createCarbonDetails(document, writer);
				}
			}
			// Close the document
			document.close();

			// Launch the PDF document in the system's default viewer
			openPDF(path);
		} catch (FileNotFoundException e) {
			log.error("Could not open PDF file, maybe it is already opened by another Program.", e);
		} catch (IOException e) {
			log.error("Error while opening file.", e);
			e.printStackTrace();
		} catch (DocumentException e) {
			log.error("Could generate PDF.", e);
		}
	}

	/**
	 * Adds the carbon footprint info text on a new page; lines starting with
	 * "##" get the headline font, lines starting with "#" are underlined.
	 */
	private void createCarbonInfo(Document document, PdfWriter writer)
			throws DocumentException {
		String info = project.getProjectSettings().getCarbonFootprintInfo();
		if (info == null) {
			return;
		}
		skipHeader = false;
		document.newPage();

		String[] lines = info.replace("\r", "").split("\n", -1);

		for (String line : lines) {
			if (line.equals("")) {
				line = " ";
			}
			Font font = line.startsWith("##") ? PdfResourceController
					.getGroupHeadlineFont() : PdfResourceController
					.getDefaultFont();
			float spacing = 0;
			if (line.startsWith("##")) {
				line = line.substring(2);
			}
			if (line.startsWith("#")) {
				line = line.substring(1);
				font = new Font(font);
				font.setStyle(Font.UNDERLINE);
			}
			Paragraph para = new Paragraph(line, font);
			if (spacing > 0) {
				para.setSpacingBefore(spacing);
				para.setSpacingAfter(spacing);
			}
			document.add(para);
		}
	}

	
	private void createEmissionFacts(Document document, PdfWriter writer)
			throws DocumentException, IOException {
		// The bundled emission_facts.pdf resource is appended unchanged, page by page.
		URL emissionFactsURL = Environment
				.getResourceUrl("emission_facts.pdf");
		includeExternalPDF(document, writer, emissionFactsURL);
	}

	/**
	 * Includes all pages of an external PDF, e.g. the PDF with the emission
	 * facts.
	 */
	private void includeExternalPDF(Document document, PdfWriter writer,
			URL includedPDF) throws IOException {
		// PdfReader reads the external file. Its pages are numbered from 1, hence the loop runs
		// from 1 up to and including getNumberOfPages.
		PdfReader reader = new PdfReader(includedPDF);
		// Include the new page and place contents
		for (int currentPage = 1; currentPage < reader.getNumberOfPages() + 1; currentPage++) {
			// Each imported page starts on a fresh page and is stamped at the origin (0,0) of the
			// direct content. It keeps its own layout and does not follow this document's margins.
			document.newPage();
			PdfImportedPage page = writer.getImportedPage(reader, currentPage);
			writer.getDirectContent().addTemplate(page, 0, 0);
		}
	}

	/**
	 * Creates the overview on the top of the document, not necessary in the
	 * SCOPE version
	 * 
	 * @throws DocumentException
	 */
	private void createSummary(Document document, PdfWriter writer,
			PrintContext context) throws DocumentException {
		skipHeader = false;
		document.newPage();
		skipHeader = false;
		boolean forPreProduction = project.getPdfSettings()
				.isPreProduction();
		String defaultCurrency = project.getProjectSettings()
				.getInternalCurrency().getCurrencyCode();
		// The project descriptions table leads the summary when the PBS layout number is above 1
		// or when description keys are editable.
		if (GuiController.getPbsLayout() > 1 || AppSettings.getConfiguration().isEditDescriptionKeys()) {
			document.add(createProjectDescriptionsTable());
		}

		// With the CMC licence flavour the rows use the table font, otherwise the default font.
		// groupFont is a bold copy of that font, passed on to the summary footer.
		Font defaultFont = AppSettings.getConfiguration().getLicenseFlavour()
				.equals("CMC") ? PdfResourceController.getTableFont()
				: PdfResourceController.getDefaultFont();
		Font groupFont = new Font(defaultFont);
		groupFont.setStyle(Font.BOLD);

		drawHorizontalLine(document, writer);

		// Header row in three equal columns: the localized overview caption, the application title
		// and an empty cell.
		float[] columnWidths = { 0.33f, 0.33f, 0.34f };
		PdfPTable summary = new PdfPTable(columnWidths);
		summary.setWidthPercentage(100);
		PdfPCell overviewCell = createParagraphCell(Localization.getCaption("overview"));

		summary.addCell(overviewCell);
		summary.addCell(new DefaultCell(AppSettings.getConfiguration()
				.getApplicationTitle(), defaultFont, 0, Element.ALIGN_LEFT));
		summary.addCell(new DefaultCell("", defaultFont, 0, Element.ALIGN_LEFT));

		summary.setSpacingAfter(5);
		summary.setSpacingBefore(10);
		document.add(summary);

		// The summary strategy decides which groups and subgroups appear. index counts only
		// included groups, so group numbers have no gaps when groups are left out.
		InclusionStrategy inclusionStrategy = context.getSummaryStrategy();

		// 5 columns: nr., group name, subgroup, subgroup total, group total
		float[] widths = { 0.03f, 0.27f, 0.3f, 0.2f, 0.2f };
		int index = 0; // group index
		for (CalculationGroup group : project.getCalculationGroups()) {
			if (!inclusionStrategy.include(group)) {
				continue;
			}
			PdfPTable table = new PdfPTable(widths);
			table.setWidthPercentage(100);
			table.getDefaultCell().setBorderWidth(0);
			Font font = defaultFont;

			index++;

			document.add(new Paragraph(""));

			// A group is printed as one row with its grand total in the last column when it
			// includes its subgroups or has none. Otherwise every included subgroup gets its own
			// row, or two rows when its buyouts are split.
			if (group.doIncludeSubGroups() || group.getSubGroups().isEmpty()) {
				table.addCell(new SubGroupCell(Integer.toString(index), font, 0,
						0, true));
				table.addCell(new SubGroupCell(
						group.getName(Localization.getLanguage()), font, 0,
						0, true));
				table.addCell(new SubGroupCell("", font, 0, 0, true));
				table.addCell(new SubGroupCell("", font, 0, 0, true));
				table.addCell(new SubGroupCell(Localization.formatCurrency(group
						.getGrandTotal(forPreProduction))
						+ " " + defaultCurrency, font, 0,
						Element.ALIGN_RIGHT, true));
			}
			else {
				int subIndex = 0;
				// topLevelIncluded puts the group number and name only on the first printed
				// subgroup row. Later rows leave those two columns blank.
				boolean topLevelIncluded = false;
				for (int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
					CalculationGroup subgroup = group.getSubGroups().get(iGroup);
					if (inclusionStrategy.include(subgroup)) {
						GridDefinition gridDefinition = new GridDefinition(
								subgroup);
						// Buyouts get their own row only outside pre-production, when the grid has
						// a buyout column, the subgroup asks for the split, and the strategy
						// includes the subgroup's combined buyout view.
						boolean splitBuyouts = (!forPreProduction && gridDefinition
								.hasBuyout())
								&& subgroup.doSplitBuyouts()
								&& inclusionStrategy.include(subgroup.getView(
										Domesticity.BOTH, CostAspect.BUYOUT));
						// subIndex still holds the number of rows printed so far, so it equals the
						// zero-based index of this row. Comparing it with getLastSubgroupIndex
						// tells whether this is the group's final row.
						boolean isLastLine = subIndex == getLastSubgroupIndex(
								group, inclusionStrategy, !forPreProduction
										&& gridDefinition.hasBuyout());

						if (!topLevelIncluded) {
							topLevelIncluded = true;
							table.addCell(new SubGroupCell(Integer
									.toString(index), font, 0, 0, isLastLine));
							table.addCell(new SubGroupCell(group
									.getName(Localization.getLanguage()),
									font, 0, 0, isLastLine));
						}
						else {
							table.addCell(new SubGroupCell("", font, 0, 0,
									isLastLine));
							table.addCell(new SubGroupCell("", font, 0, 0,
									isLastLine));
						}
						if (!splitBuyouts) {
							subIndex++;

							// Subgroups flagged keep-with-next are merged with their successors
							// into one row. The loop adds the successors' grand totals and
							// advances iGroup so the outer loop skips them, and the row is
							// labelled with the last merged subgroup's summary name. Example: B
							// (keep-with-next) 100 and C 50 give one row with 150 labelled with
							// C's name. The successors are not checked against the strategy.
							BigDecimal grandTotal = subgroup
									.getGrandTotal(forPreProduction);
							while (subgroup.isKeepWithNext()
									&& iGroup + 1 < group.getSubGroups().size()) {
								iGroup++;
								subgroup = group.getSubGroups().get(iGroup);
								grandTotal = grandTotal.add(subgroup
										.getGrandTotal(forPreProduction));
							}

							table.addCell(new SubGroupCell(
									index
											+ "."
											+ subIndex
											+ " "
											+ subgroup.getSummaryName(Localization
													.getLanguage()), font, 0,
									0, isLastLine));
							table.addCell(new SubGroupCell(Localization
									.formatCurrency(grandTotal)
									+ " "
									+ defaultCurrency, font, 0,
									Element.ALIGN_RIGHT, isLastLine));
						} else {
							subIndex++;
							BigDecimal grandTotal = subgroup.getGrandTotal(forPreProduction);
							BigDecimal buyoutTotal = subgroup
									.getBuyoutTotal(forPreProduction);
							String summaryName = subgroup.getSummaryName(
									Localization.getLanguage());
							// Both totals are rounded to whole units before
							// the difference is taken
							table.addCell(new SubGroupCell(index + "." + subIndex +
											" " + summaryName, font, 0, 0, false));
							// Example: a grand total of 1234.56 and a buyout total of 200.40 round
							// to 1235 and 200. This row then shows 1035, and the buyout row below
							// shows 200.
							table.addCell(new SubGroupCell(Localization
											.formatCurrency(grandTotal
													.setScale(0, RoundingMode.HALF_UP)
													.subtract(buyoutTotal.setScale(0, RoundingMode.HALF_UP))) + " "
													+ defaultCurrency, font, 0, Element.ALIGN_RIGHT, false));
							// A split uses two table rows of five cells each. This empty cell
							// closes the first row's group-total column, and the next two blanks
							// fill the number and name columns of the buyout row. subIndex is
							// raised again so the buyout row gets its own number, for example 3.2
							// after 3.1.
							table.addCell(new SubGroupCell("", font, 0, Element.ALIGN_CENTER, false));
							subIndex++;
							// Passing true as doSplitBuyouts here matches getLastSubgroupIndex,
							// which counts two rows for a split subgroup.
							table.addCell(new SubGroupCell("", font, 0,
									Element.ALIGN_CENTER, isLastLine(
											subIndex - 1, group,
											inclusionStrategy, true)));
							table.addCell(new SubGroupCell("", font, 0,
									Element.ALIGN_CENTER, isLastLine(
											subIndex - 1, group,
											inclusionStrategy, true)));
							table.addCell(new SubGroupCell(index + "."
									+ subIndex + " " + summaryName + " Buyouts", font, 0, 0,
									isLastLine(subIndex - 1, group,
											inclusionStrategy, true)));
							table.addCell(new SubGroupCell(Localization
									.formatCurrency(buyoutTotal.setScale(0, RoundingMode.HALF_UP)) + " "
									+ defaultCurrency, font, 0,
									Element.ALIGN_RIGHT, isLastLine(
											subIndex - 1, group,
											inclusionStrategy, true)));

						}
						// Only the group's final row gets the group's grand total in the last
						// column. Every other row gets an empty cell, so each row keeps exactly
						// five cells.
						if (isLastLine(subIndex - 1, group, inclusionStrategy,
								!forPreProduction
										&& gridDefinition.hasBuyout())) {
							table.addCell(new SubGroupCell(
									Localization.formatCurrency(group
											.getGrandTotal(forPreProduction))
											+ " " + defaultCurrency, font, 0,
									Element.ALIGN_RIGHT, true));
						}
						else {
							table.addCell(new SubGroupCell("", font, 0,
									Element.ALIGN_CENTER, false));
						}
					}
				}
			}

			// setKeepTogether asks iText to move the whole group table to the next page rather
			// than split it, if it fits on one page.
			table.setKeepTogether(true);
			document.add(table);
		}

		createSummaryFooter(document, writer, groupFont);
	}

	/**
	 * Creates the carbon emission summary page
	 */
	private void createCarbonSummary(Document document, PdfWriter writer)
			throws DocumentException {
		skipHeader = false;
		document.newPage();
		// The header font is copied before it is made bold, so the shared header font is not
		// changed.
		Font boldFont = new Font(PdfResourceController.getHeaderFont());
		boldFont.setStyle(Font.BOLD);

		// Header row: the carbon summary title, the percentage caption and the cutco2.png icon
		// scaled to fit 60 by 60 points. Any failure here, including a missing image, is rethrown
		// unchecked, and print's catch clauses do not stop it.
		try {
			PdfPTable table = new PdfPTable(new float[] { 0.6f, 0.2f, 0.2f });
			table.setWidthPercentage(100);
			GroupCell headCell = new GroupCell(
					Localization.getCaption("carbonSummary"), boldFont, 0, Element.ALIGN_LEFT);
			headCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			table.addCell(headCell);
			GroupCell groupCell = new GroupCell("% Emission", boldFont, 0,
					Element.ALIGN_RIGHT);
			groupCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			table.addCell(groupCell);
			Image cutco2 = Image.getInstance(Environment.getResourceUrl("cutco2.png"));
			cutco2.scaleToFit(60f, 60f);
			PdfPCell cell = new PdfPCell(cutco2);
			cell.setBorderWidth(0);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(cell);
			document.add(table);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		
		// One percent of the project total. Dividing a group's emissions by it gives the group's
		// share in percent. print calls this method only when the total is non-zero, so the
		// divisor cannot be zero.
		BigDecimal carbonEmissionTotalFactor = project.getCarbonEmissionTotal()
				.divide(BigDecimal.valueOf(100));

		float[] widths = { 0.1f, 0.5f, 0.2f, 0.2f };

		for (CarbonEmissionCluster cluster : project
				.getCarbonEmissionClusters()) {
			// One four-column table per cluster: an icon column, then name, percentage and
			// kilograms.
			PdfPTable table = new PdfPTable(widths);
			table.setWidthPercentage(100);
			table.getDefaultCell().setBorderWidth(0);
			List<CalculationGroup> groups = cluster.getGroups(project);

			try {
				URL iconUrl = project.getGenericSettings().getResourceRegistry().findResource(cluster.getIconResourceKey());
				Image image = Image.getInstance(iconUrl);
				PdfPCell cell = new PdfPCell(image);
				cell.setBorderWidth(0);
				// A rowspan of groups.size() + 1 covers the cluster title row and one row per
				// group, so the other three columns line up beside the icon.
				cell.setRowspan(groups.size() + 1);
				cell.setPaddingTop(5);
				table.addCell(cell);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}

			table.addCell(new GroupCell(
							cluster.getClusterTitle(Localization.getLanguageDV()),
							boldFont, 0, Element.ALIGN_LEFT));
			table.addCell(new GroupCell("", boldFont, 0, Element.ALIGN_RIGHT));
			table.addCell(new GroupCell("", boldFont, 0, Element.ALIGN_RIGHT));

			for (CalculationGroup group : groups) {
				String groupName = group.getName(Localization.getLanguage());
				// A subgroup's name is followed by its parent group's name in parentheses.
				if (group.getParentGroup() != null) {
					groupName = groupName + " ("
							+ group.getParentGroup().getName(Localization.getLanguage()) + ")";
				}
				table.addCell(new GroupCell(groupName,
						PdfResourceController.getHeaderFont(), 0, Element.ALIGN_LEFT));
				// divide with only a RoundingMode keeps the scale of the group total. Example:
				// with a 2000 kg project total the divisor is 20, so 350.00 kg gives 17.50, while
				// an unscaled 350 would give 18.
				table.addCell(new GroupCell(Localization.formatCurrency(group
						.getCarbonEmissionTotal().divide(
								carbonEmissionTotalFactor, RoundingMode.HALF_UP))
						+ "%", PdfResourceController.getHeaderFont(), 0,
						Element.ALIGN_RIGHT));
				table.addCell(new GroupCell(Localization.formatCarbonValue(group
						.getCarbonEmissionTotal()) + " kg", PdfResourceController.getHeaderFont(),
						0, Element.ALIGN_RIGHT));
			}

			document.add(table);
			document.add(new Paragraph("\n"));
		}

		float[] twidths = { 0.8f, 0.2f };
		PdfPTable table = new PdfPTable(twidths);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorderWidth(0);
		table.addCell(new GroupCell(Localization.getCaption("carbonTotal"),
				boldFont, 0, Element.ALIGN_RIGHT, true));
		table.addCell(new GroupCell(Localization.formatCarbonValue(project
				.getCarbonEmissionTotal())
				+ " kg", boldFont, 0, Element.ALIGN_RIGHT, true));

		table.setKeepTogether(true);
		document.add(table);
	}

	private void createCarbonDetails(Document document, PdfWriter writer)
			throws DocumentException {
		skipHeader = false;
		document.newPage();

		// Seven columns: icon, group path, then the formula, consumption, unit, factor and CO2
		// captions. The headers array is shared with addCarbonDetailsTable, which overwrites
		// headers[1] on every call.
		float[] widths = { 0.025f, 0.375f, 0.2f, 0.1f, 0.08f, 0.12f, 0.1f };
		String[] headers = { "", "", Localization.getCaption("grid.formula"),
				Localization.getCaption("grid.consumption"),
				Localization.getCaption("grid.unit"),
				Localization.getCaption("grid.factor"),
				Localization.getCaption("grid.co2kg") };
		int index = 0;
		Paragraph para;
		for (CalculationGroup group : project.getCalculationGroups()) {
			// Groups with zero emissions are skipped, and so are zero-emission subgroups below.
			// index and subIndex count only printed ones, giving headings C1, C1.1, C1.2, C2
			// without gaps.
			if (group.getCarbonEmissionTotal().compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			index++;
			para = new Paragraph(String.format("C%s %s", index,
					group.getName(Localization.getLanguage())),
					PdfResourceController.getGroupHeadlineFont());
			document.add(para);

			String path = group.getName(Localization.getLanguage());
			int subIndex = 0;
			document.add(new Paragraph(""));
			// A group without subgroups lists its own entries. A group with subgroups lists only
			// its subgroups, each under the path "group / subgroup", and its own entries are not
			// listed.
			if (group.getSubGroups().size() == 0) {
				addCarbonDetailsTable(document, group, widths, headers, path);
			} else {
				for (int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
					CalculationGroup subgroup = group.getSubGroups().get(iGroup);
					if (subgroup.getCarbonEmissionTotal().compareTo(
							BigDecimal.ZERO) != 0) {
						subIndex++;
						para = new Paragraph(String.format("C%s.%s %s", index,
								subIndex,
								subgroup.getName(Localization.getLanguage())),
								PdfResourceController.getGroupHeadlineFont());
						document.add(para);
						addCarbonDetailsTable(
								document,
								subgroup,
								widths,
								headers,
								path + " / "
										+ subgroup.getName(Localization
												.getLanguage()));
					}
				}
			}
		}
	}

	private void createExtendedSummary(Document document, PdfWriter writer)
			throws DocumentException {
		skipHeader = false;
		// The leading newline adds a blank line above the overview title.
		Paragraph para = new Paragraph("\n"
				+ Localization.getCaption("overview"),
				PdfResourceController.getGroupHeadlineFont());
		document.add(para);
		document.add(new Paragraph(""));
		// ExtendedSummary builds the whole overview table from the project. A line naming the
		// internal currency code follows it.
		PdfPTable summary = new ExtendedSummary(project);
		document.add(summary);

		// Add info about the internal currency
		String defaultCurrency = project.getProjectSettings()
				.getInternalCurrency().getCurrencyCode();
		document.add(new Paragraph(Localization.getCaption("internalCurrency")
				+ ": " + defaultCurrency, PdfResourceController.getTableFont()));
	}

	private void createSummaryFooter(Document document, PdfWriter writer, Font font)
			throws DocumentException {
		String defaultCurrency = project.getProjectSettings()
				.getInternalCurrency().getCurrencyCode();
		boolean forPreProduction = project.getPdfSettings()
				.isPreProduction();
		// The include-fees setting is read from GuiController's current project, while all amounts
		// come from this.project.
		ProjectSettings settings = GuiController.getProject()
				.getProjectSettings();
		// Markup rows are printed only when a fee layout is configured and fees are not already
		// included in the totals.
		boolean showMarkups = AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE
								&& !settings.isIncludeFees();
		// Both amounts stay zero unless the markup rows below are printed. In that case the total
		// equals the plain grand total.
		BigDecimal handlingFee = BigDecimal.ZERO;
		BigDecimal provision = BigDecimal.ZERO;

		float[] widths = { 0.68f, 0.32f };
		Paragraph space = new Paragraph("", font);
		space.setSpacingAfter(10);
		document.add(space);
		PdfPTable table = new PdfPTable(widths);
		table.setKeepTogether(true);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorderWidth(0);

		// A spacer row spanning both columns with a thin top border separates the group tables
		// from the footer.
		PdfPCell cell = new DefaultCell("", font, 0, 0, false);
		cell.setColspan(2);
		cell.setBorderColorTop(Color.BLACK);
		cell.setBorder(Rectangle.TOP);
		cell.setBorderWidthTop(0.5f);
		table.addCell(cell);

		Font subTotalsFont = new Font(font);
		subTotalsFont.setStyle(project.getProjectSettings().isSubTotalsFontBold() ? Font.BOLD
				: Font.NORMAL);
		subTotalsFont.setColor(project.getProjectSettings()
				.getSubTotalsFontColor());
		if (!project.getProjectSettings().isIncludeFees()) {
			if (showMarkups) {
				cell = new DefaultCell(Localization.getCaption("subtotal"),
						subTotalsFont, 0, 0, false);
				cell.setBorderColorBottom(Color.BLACK);
				cell.setBorder(Rectangle.BOTTOM);
				cell.setBorderWidthBottom(0.5f);
				table.addCell(cell);

				cell = new DefaultCell(
						Localization.formatCurrency(project
								.getGrandTotal(forPreProduction))
								+ " " + defaultCurrency, subTotalsFont, 0,
						Element.ALIGN_RIGHT, false);
				cell.setBorderColorBottom(Color.BLACK);
				cell.setBorder(Rectangle.BOTTOM);
				cell.setBorderWidthBottom(0.5f);
				table.addCell(cell);

				table.addCell(new SubGroupCell(GuiController.getProject()
						.getGenericSettings().getHandlingFeeName(),
						subTotalsFont, 0, 0, true));
				// Fee totals are set to scale 6 with half-up rounding, both for display and for
				// the total.
				handlingFee = project.getHandlingFeeTotal(forPreProduction)
						.setScale(6, BigDecimal.ROUND_HALF_UP);
				table.addCell(new SubGroupCell(Localization
						.formatCurrency(handlingFee) + " " + defaultCurrency,
						subTotalsFont, 0, Element.ALIGN_RIGHT, true));

				// With combined markups only the handling-fee row is printed, and provision stays
				// zero in the total.
				if (!GuiController.isCombineMarkups()) {
					table
							.addCell(new SubGroupCell(GuiController
									.getProject().getGenericSettings()
									.getProductionFeeName(), subTotalsFont, 0,
									0, false));
					provision = project.getProductionFeeTotal(forPreProduction)
							.setScale(6, BigDecimal.ROUND_HALF_UP);
					table
							.addCell(new SubGroupCell(Localization
									.formatCurrency(provision)
									+ " " + defaultCurrency, subTotalsFont, 0,
									Element.ALIGN_RIGHT, false));
				}
			}
		}

		// Total = grand total + handling fee + production fee. Example: 10000.00 + 500.00 + 300.00
		// = 10800.000000 after setScale(6). When no markup rows were printed, both fees are zero
		// here.
		BigDecimal total = project.getGrandTotal(forPreProduction).
				add(handlingFee).add(provision);
		total = total.setScale(6, BigDecimal.ROUND_HALF_UP);
		Font totalsFont = new Font(font);
		totalsFont.setStyle(project.getProjectSettings().isTotalsFontBold() ? Font.BOLD
				: Font.NORMAL);
		totalsFont.setColor(project.getProjectSettings().getTotalsFontColor());
		// Additional-cost rows follow the total only outside pre-production and only when the
		// project has any. Entries with a null or zero value are skipped, and each row uses its
		// own bold flag and colour.
		if (!project.hasAdditionalCosts() || forPreProduction) {
			table.addCell(new SubGroupCell(Localization
					.getCaption("totalcosts"), totalsFont, 0, 0, false));
			table.addCell(new SubGroupCell(Localization.formatCurrency(total)
					+ " " + defaultCurrency, totalsFont, 0, Element.ALIGN_RIGHT, false));
		} else {
			table
					.addCell(new SubGroupCell(Localization
							.getCaption("totalcosts"), totalsFont, 0, 0,
							true));
			table.addCell(new SubGroupCell(Localization.formatCurrency(total)
					+ " " + defaultCurrency, totalsFont, 0, Element.ALIGN_RIGHT, true));

			for (AdditionalCosts costs : project.getAdditionalCosts()) {
				if (costs.getValue() == null
						|| (BigDecimal.ZERO.compareTo(costs.getValue()) == 0)) {
					continue;
				}
				Font acFont = new Font(font);
				acFont.setStyle(costs.isBold() ? Font.BOLD : Font.NORMAL);
				acFont.setColor(costs.getColor());
				table.addCell(new SubGroupCell(costs.getDescription(), acFont, 0, 0));
				table.addCell(
						new SubGroupCell(
								Localization.formatCurrency(costs.getValue())
										+ " " + defaultCurrency, acFont, 0,
								Element.ALIGN_RIGHT));
			}
		}

		cell = new DefaultCell("", font, 0, 0, false);
		cell.setColspan(2);
		cell.setBorderColorBottom(Color.BLACK);
		cell.setBorder(Rectangle.BOTTOM);
		cell.setBorderWidthBottom(1.0f);
		table.addCell(cell);

		// Sets the inherited endOfPbsReached flag before the footer table is added, so the flag is
		// already true while that table is laid out.
		endOfPbsReached = true;
		document.add(table);
	}

	/**
	 * Creates a header for a table
	 */
	private PdfPTable createTableHeader(
			List<ColumnDefinition> cols) {
		// Widths come from the column definitions in list order. setHeaderRows(1) repeats the
		// header row on each page the table spans.
		PdfPTable table = new PdfPTable(getColumnWidths(cols));
		table.setWidthPercentage(100.0f);
		table.setSpacingBefore(5.0f);
		table.setSpacingAfter(5.0f);
		table.setHeaderRows(1);

		for (ColumnDefinition col : cols) {
			PdfPCell cell = new ColumnHeaderCell(col);
			table.addCell(cell);
		}
		return table;
	}

	/**
	 * Creates a header for a table
	 */
	private PdfPTable createTableHeader(float widths[], String[] str) {
		// Unlike the list overload, this one sets no header rows. Callers that need the header
		// repeated call setHeaderRows(1) themselves.
		PdfPTable table = new PdfPTable(widths);
		table.setWidthPercentage(100.0f);
		table.setSpacingBefore(5.0f);
		table.setSpacingAfter(5.0f);
		boolean firstItem = true;
		for (String s : str) {
			if (firstItem) {
				PdfPCell cell = new ColumnHeaderCell(s);
				table.addCell(cell);
				firstItem = false;
			} else {
				PdfPCell cell = new ColumnHeaderCell(s);
				table.addCell(cell);
			}
		}

		return table;
	}

	private PdfPTable createCheckTableHeader(float widths[], String[] str) {
		// Returns null when the widths and captions differ in length, and the callers here pass
		// three of each. Only the first three captions are used. Number and name captions get a
		// bottom border only, and the check caption is boxed and centred.
		if (widths.length != str.length) {
			return null;
		}

		PdfPTable table = new PdfPTable(widths);
		table.setWidthPercentage(100.0f);
		table.setSpacingBefore(15.0f);
		PdfPCell cell = new DefaultCell(str[0],
				PdfResourceController.getTableFont(), Rectangle.BOTTOM, 0);
		table.addCell(cell);
		cell = new DefaultCell(str[1], PdfResourceController.getTableFont(),
				Rectangle.BOTTOM, 0);
		table.addCell(cell);
		cell = new DefaultCell(str[2], PdfResourceController.getTableFont(),
				Rectangle.BOX, Element.ALIGN_CENTER);
		table.addCell(cell);

		return table;
	}

	private PdfPTable createEffortTableHeader(float widths[], String[] str) {
		// Same three-cell pattern as the check header, but both value captions are boxed and
		// centred.
		if (widths.length != str.length) {
			return null;
		}

		PdfPTable table = new PdfPTable(widths);
		table.setWidthPercentage(100.0f);
		table.setSpacingBefore(15.0f);
		PdfPCell cell = new DefaultCell(str[0],
				PdfResourceController.getTableFont(), Rectangle.BOTTOM, 0);
		table.addCell(cell);
		cell = new DefaultCell(str[1], PdfResourceController.getTableFont(),
				Rectangle.BOX, Element.ALIGN_CENTER);
		table.addCell(cell);
		cell = new DefaultCell(str[2], PdfResourceController.getTableFont(),
				Rectangle.BOX, Element.ALIGN_CENTER);
		table.addCell(cell);

		return table;
	}

	private void addExternalEntriesToDetailsTable(PdfPTable table,
			CalculationGroup group, List<ColumnDefinition> columnDefinitions,
			int dayField, boolean forPreProduction, PrintContext context) {
		// Each external entry is filtered twice: first by day field and pre-production, then by
		// the detail strategy on its EXTERN view for the matching cost aspect.
		for (CalculationEntry entry : group.getExternalEntries()) {
			Font font;
			boolean doPrintItem;
			CostAspect costAspect;
			// In pre-production only the prep and default cases can pass, and only for entries
			// flagged as pre-production. Shoot and wrap rows are then dropped entirely. Outside
			// pre-production every entry passes this first test.
			switch (dayField) {
			case DAY_FIELD_PREP:
				doPrintItem = !forPreProduction
						|| entry.getIsPreProduction();
				costAspect = CostAspect.PREP;
				break;
			case DAY_FIELD_SHOOT:
				doPrintItem = !forPreProduction;
				costAspect = CostAspect.SHOOT;
				break;
			case DAY_FIELD_WRAP:
				doPrintItem = !forPreProduction;
				costAspect = CostAspect.WRAP;
				break;
			default:
				doPrintItem = !forPreProduction
						|| entry.getIsPreProduction();
				costAspect = CostAspect.GRAND;
				break;
			}

			if (!doPrintItem
					|| !context.getDetailStrategy().include(
							entry.getView(Domesticity.EXTERN, costAspect))) {
				continue;
			}
			// One cell per column, in column order, so each printed entry fills exactly one table
			// row.
			for (ColumnDefinition col : columnDefinitions) {
				Font baseFont = col.useSmallFont() ? PdfResourceController
						.getSmallFont() : PdfResourceController.getTableFont();
				font = new Font(baseFont);
				String text = col.getValue(entry, dayField);
				// The leading uses the normal table font size even when the cell text uses the
				// small font.
				float leading = PdfResourceController.getTableFont().getSize();
				// Cell colours change only the text colour. They apply only when enabled in the
				// PDF settings and when the entry has a colour for its "entry" field.
				if (project.getPdfSettings().doPrintCellColors()) {
					Color fontColor = entry.getFieldColor("entry");
					if (fontColor != null) {
						font.setColor(fontColor);
					}
				}
				PdfPCell cell;
				// Columns with small decimals get a CurrencyCell, passed the small font size.
				// Other columns get a DefaultCell with the table-font leading.
				if (col.useSmallDecimals()) {
					cell = new CurrencyCell(text, font, Rectangle.BOX,
							col.getAlignment(), PdfResourceController
									.getSmallFont().getSize());
				} else {
					cell = new DefaultCell(text, font, Rectangle.BOX,
							col.getAlignment(), leading);
				}
				table.addCell(cell);
			}
		}
		// A bold total row follows. ValueProviders that return null give an empty cell, so only
		// columns that supply a total show text: the name caption, overtime, AGP, IWC and total.
		for (ColumnDefinition col : columnDefinitions) {
			Font baseFont = col.useSmallHeaderFont() ? PdfResourceController
					.getSmallFont() : PdfResourceController.getTableFont();
			Font font = new Font(baseFont);
			font.setStyle(Font.BOLD);
			String value = col.getTotal(group, dayField);
			if (value == null) {
				value = "";
			}
			PdfPCell cell = null;
			if (col.useSmallDecimals()) {
				cell = new CurrencyCell(value, font, Rectangle.BOX, col
						.getAlignment(), PdfResourceController.getSmallFont()
						.getSize());
			}
			else {
				cell = new DefaultCell(value, font, Rectangle.BOX, col
						.getAlignment(), PdfResourceController.getTableFont()
						.getSize());
			}
			table.addCell(cell);
		}
	}

	private void addInternalEntriesToDetailsTable(PdfPTable table,
			CalculationGroup group, List<ColumnDefinition> columnDefinitions,
			int dayField, boolean forPreProduction, PrintContext context) {
		// Same as the external variant but on INTERN views, except for the shoot case.
		for (CalculationEntry entry : group.getInternalEntries()) {
			boolean doPrintItem;
			CostAspect costAspect;
			switch (dayField) {
			case DAY_FIELD_PREP:
				doPrintItem = !forPreProduction
						|| entry.getIsPreProduction();
				costAspect = CostAspect.PREP;
				break;
			// For shoot, an internal entry must also have its TRAVEL view included by the
			// strategy, on top of the SHOOT view check below.
			case DAY_FIELD_SHOOT:
				doPrintItem = context.getDetailStrategy().include(
						entry.getView(Domesticity.INTERN, CostAspect.TRAVEL))
						&& !forPreProduction;
				costAspect = CostAspect.SHOOT;
				break;
			case DAY_FIELD_WRAP:
				doPrintItem = !forPreProduction;
				costAspect = CostAspect.WRAP;
				break;
			default:
				doPrintItem = !forPreProduction
						|| entry.getIsPreProduction();
				costAspect = CostAspect.GRAND;
				break;
			}
			if (!doPrintItem
					|| !context.getDetailStrategy().include(
							entry.getView(Domesticity.INTERN, costAspect))) {
				continue;
			}
			for (ColumnDefinition col : columnDefinitions) {
				Font font;
				Font baseFont = col.useSmallFont() ? PdfResourceController
						.getSmallFont() : PdfResourceController.getTableFont();
				font = new Font(baseFont);
				float leading = PdfResourceController.getTableFont().getSize();
				String text = col.getValue(entry, dayField);
				if (project.getPdfSettings().doPrintCellColors()) {
					Color fontColor = entry.getFieldColor("entry");
					if (fontColor != null) {
						font.setColor(fontColor);
					}
				}
				PdfPCell cell;
				if (col.useSmallDecimals()) {
					cell = new CurrencyCell(text, font, Rectangle.BOX,
							col.getAlignment(), PdfResourceController
									.getSmallFont().getSize());
				}
				else {
					cell = new DefaultCell(text, font, Rectangle.BOX,
							col.getAlignment(), leading);
				}
				table.addCell(cell);
			}
		}
		// Same bold total row as the external variant. The internal sums come from the forAbroad
		// flag each column captured when it was defined.
		for (ColumnDefinition col : columnDefinitions) {
			Font baseFont = col.useSmallHeaderFont() ? PdfResourceController
					.getSmallFont() : PdfResourceController.getTableFont();
			Font font = new Font(baseFont);
			font.setStyle(Font.BOLD);
			String value = col.getTotal(group, dayField);
			if (value == null) {
				value = "";
			}
			PdfPCell cell = null;
			if (col.useSmallDecimals()) {
				cell = new CurrencyCell(value, font, Rectangle.BOX, col
						.getAlignment(), PdfResourceController.getSmallFont()
						.getSize());
			} else {
				cell = new DefaultCell(value, font, Rectangle.BOX, col
						.getAlignment(), PdfResourceController.getTableFont()
						.getSize());
			}
			table.addCell(cell);
		}
	}

	private void createDetailPages(Document document, PdfWriter writer, PrintContext context)
			throws DocumentException {
		// A new page is started before the details. SCOPE output then hands the whole section to
		// ScopeDetails.
		document.newPage();

		if (project.getPdfSettings().getOutlineMode() == PdfSettings.OUTLINE_MODE_SCOPE) {
			ScopeDetails.create(project, document, writer, context);
		}
		else {
			skipHeader = false;
			boolean showPercentages = project.getPdfSettings()
					.isDisplayPercentages();
			int headingLevel1 = 0;
			String language = Localization.getLanguage();
			boolean forPreProduction = project.getPdfSettings()
					.isPreProduction();
			InclusionStrategy inclusionStrategy = context.getDetailStrategy();
			// headingLevel1 counts only included groups, so group headings are numbered without
			// gaps.
			for (CalculationGroup group : project.getCalculationGroups()) {
				if (!inclusionStrategy.include(group)) {
					continue;
				}

				// getVerticalPosition is measured upward from the page bottom. With less than 80
				// points left, the group starts on a new page.
				if (writer.getVerticalPosition(true) < 80) {
					document.newPage();
				}

				String groupPath = group.getSummaryName(language);

				headingLevel1++;
				// Heading table split 80/20: the numbered group name on the left and, when the
				// details mode is above tabular, the formatted grand total on the right. Otherwise
				// an empty cell completes the row.
				PdfPTable mainHeader = new PdfPTable(new float[] { 80f, 20f });
				mainHeader.setWidthPercentage(100);
				String mainHeaderText = headingLevel1 + ". "
						+ group.getSummaryName(language);
				Phrase mainHeaderPhrase = new Phrase(mainHeaderText,
						PdfResourceController.getGroupHeadlineFont());
				PdfPCell textCell = new PdfPCell(mainHeaderPhrase);
				textCell.setBorder(0);
				mainHeader.addCell(textCell);
				if (group.getProject().getPdfSettings().getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
					String mainTotal = Localization
							.formatCurrencyWithSymbol(group.getGrandTotal());
					Phrase mainTotalPhrase = new Phrase(mainTotal,
							PdfResourceController.getGroupHeadlineFont());
					PdfPCell mainTotalCell = new PdfPCell(mainTotalPhrase);
					mainTotalCell.setBorder(0);
					mainTotalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					mainHeader.addCell(mainTotalCell);
				}
				else {
					PdfPCell emptyCell = new PdfPCell();
					emptyCell.setBorder(0);
					mainHeader.addCell(emptyCell);
				}

				// If less than four bottom margins of height remain, the heading moves to a new
				// page before it is added.
				if (writer.getVerticalPosition(false) < (document
						.bottomMargin() * 4))
					document.newPage();
				document.add(mainHeader);

				// The group's own entries are printed before its subgroups, and only if it has
				// any.
				if (group.hasEntries()) {
					addDetailsTable(document, group, DAY_FIELD_DEFAULT,
							groupPath, showPercentages, forPreProduction, context);
				}

				int headingLevel2 = 0;
				for (int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
					CalculationGroup subGroup = group.getSubGroups().get(iGroup);
					if (inclusionStrategy.include(subGroup)) {
						if (writer.getVerticalPosition(true) < 50) {
							document.newPage();
						}

						String subGroupPath = subGroup.getSummaryName(language);

						// Determine group type
						GridDefinition gridDefinition = new GridDefinition(
								subGroup);
						// PSW subgroups get a heading and a detail table built with DAY_FIELD_PSW.
						// That code drops the overtime-cash column and uses the default branches
						// of the value providers.
						if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
							headingLevel2++;
							PdfPTable subHeader = new PdfPTable(new float[] {
									80f, 20f });
							subHeader.setWidthPercentage(100);
							String subHeaderText = headingLevel1 + "."
									+ headingLevel2 + " "
									+ subGroup.getSummaryName(language);
							Phrase subHeaderPhrase = new Phrase(subHeaderText,
									PdfResourceController.getGroupHeadlineFont());
							PdfPCell subTextCell = new PdfPCell(subHeaderPhrase);
							subTextCell.setBorder(0);
							subHeader.addCell(subTextCell);

							if (group.getProject().getPdfSettings()
									.getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
								String subTotal = Localization
										.formatCurrencyWithSymbol(subGroup
												.getTotal());
								Phrase subTotalPhrase = new Phrase(
										subTotal,
										PdfResourceController
												.getGroupHeadlineFont());
								PdfPCell subTotalCell = new PdfPCell(
										subTotalPhrase);
								subTotalCell.setBorder(0);
								subTotalCell
										.setHorizontalAlignment(Element.ALIGN_RIGHT);
								subHeader.addCell(subTotalCell);
							}
							else {
								PdfPCell emptyCell = new PdfPCell();
								emptyCell.setBorder(0);
								subHeader.addCell(emptyCell);
							}

							if (writer.getVerticalPosition(false) < (document
									.bottomMargin() * 3))
								document.newPage();
							document.add(subHeader);

							addDetailsTable(document, subGroup,
									DAY_FIELD_PSW, subGroupPath,
									showPercentages, forPreProduction, context);
						}
						else {
							// This branch takes every subgroup whose buyouts are not split out,
							// using the same test as createSummary. The else branch prints the
							// same heading and one table, without keep-with-next merging.
							if (!gridDefinition.hasBuyout()
									|| !subGroup.doSplitBuyouts()
									|| forPreProduction
									|| !inclusionStrategy
											.include(subGroup
													.getView(
															Domesticity.BOTH,
															CostAspect.BUYOUT))) {
								// This is the drill down
								// Details page
								headingLevel2++;
								PdfPTable subHeader = new PdfPTable(
										new float[] { 80f, 20f });
								subHeader.setWidthPercentage(100);
								String subHeaderText = headingLevel1 + "."
										+ headingLevel2 + " "
										+ subGroup.getSummaryName(language);
								Phrase subHeaderPhrase = new Phrase(
										subHeaderText,
										PdfResourceController
												.getGroupHeadlineFont());
								PdfPCell subTextCell = new PdfPCell(
										subHeaderPhrase);
								subTextCell.setBorder(0);
								subHeader.addCell(subTextCell);
								if (group.getProject().getPdfSettings()
										.getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
									String subTotal = Localization
											.formatCurrencyWithSymbol(subGroup
													.getTotal());
									Phrase subTotalPhrase = new Phrase(
											subTotal,
											PdfResourceController
													.getGroupHeadlineFont());
									PdfPCell subTotalCell = new PdfPCell(
											subTotalPhrase);
									subTotalCell.setBorder(0);
									subTotalCell
											.setHorizontalAlignment(Element.ALIGN_RIGHT);
									subHeader.addCell(subTotalCell);
								}
								else {
									PdfPCell emptyCell = new PdfPCell();
									emptyCell.setBorder(0);
									subHeader.addCell(emptyCell);
								}

								if (writer.getVerticalPosition(false) < (document
										.bottomMargin() * 3))
									document.newPage();
								document.add(subHeader);

								// A keep-with-next subgroup repeats its plain name as a paragraph
								// above its table, as each merged successor below does.
								if (subGroup.isKeepWithNext()) {
									Paragraph para = new Paragraph(
											subGroup.getName(language),
											PdfResourceController
													.getGroupHeadlineFont());
									document.add(para);
								}
								addDetailsTable(document, subGroup,
										DAY_FIELD_DEFAULT, subGroupPath,
										showPercentages, forPreProduction, context);

								// Successors are printed under the same heading number while the
								// chain continues. An excluded successor is skipped, and the chain
								// goes on only if that successor has the flag itself. Every merged
								// table uses the first subgroup's path in its column caption.
								while (subGroup.isKeepWithNext()
										&& iGroup + 1 < group.getSubGroups().size()) {
									iGroup++;
									subGroup = group.getSubGroups().get(iGroup);
									if (!inclusionStrategy.include(subGroup)) {
										continue;
									}
									Paragraph para = new Paragraph(
											subGroup.getName(language),
											PdfResourceController
													.getGroupHeadlineFont());
									if (writer.getVerticalPosition(false) < (document
											.bottomMargin() * 3))
										document.newPage();
									document.add(para);
									addDetailsTable(document, subGroup,
											DAY_FIELD_DEFAULT, subGroupPath,
											showPercentages,
											forPreProduction, context);
								}
							} else {
								// Handle Buyout Split
								headingLevel2++;
								PdfPTable subHeader = new PdfPTable(
										new float[] { 80f, 20f });
								subHeader.setWidthPercentage(100);
								String subHeaderText = headingLevel1 + "."
										+ headingLevel2 + " "
										+ subGroup.getSummaryName(language);
								Phrase subHeaderPhrase = new Phrase(
										subHeaderText,
										PdfResourceController
												.getGroupHeadlineFont());
								PdfPCell subTextCell = new PdfPCell(
										subHeaderPhrase);
								subTextCell.setBorder(0);
								subHeader.addCell(subTextCell);
								if (group.getProject().getPdfSettings().getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
									String subTotal = Localization
											.formatCurrencyWithSymbol(subGroup
													.getTotal());
									Phrase subTotalPhrase = new Phrase(
											subTotal,
											PdfResourceController
													.getGroupHeadlineFont());
									PdfPCell subTotalCell = new PdfPCell(
											subTotalPhrase);
									subTotalCell.setBorder(0);
									subTotalCell
											.setHorizontalAlignment(Element.ALIGN_RIGHT);
									subHeader.addCell(subTotalCell);
								}
								else {
									PdfPCell emptyCell = new PdfPCell();
									emptyCell.setBorder(0);
									subHeader.addCell(emptyCell);
								}

								if (writer.getVerticalPosition(false) < (document
										.bottomMargin() * 3))
									document.newPage();
								document.add(subHeader);
								addDetailsTable(document, subGroup,
										DAY_FIELD_DEFAULT, subGroupPath,
										showPercentages, forPreProduction, context);
							}
						}
					}
				}
			}
		}
	}

	private float[] getColumnWidths(List<ColumnDefinition> cols) {
		// Copies each column's relative width in list order, for the PdfPTable constructor.
		float[] result = new float[cols.size()];
		for (int i = 0; i < cols.size(); i++) {
			result[i] = cols.get(i).getWidth();
		}
		return result;
	}

	private void createWeatherdayPages(Document document, PdfWriter writer)
			throws DocumentException {
		skipHeader = false;
		int i = 0;
		Paragraph para;
		String language = Localization.getLanguage();
		// The weather-day summary page comes first, then the per-group detail pages, which begin
		// with another newPage call.
		createWeatherdaySummary(document, writer);

		// Now the PSW-pages by group
		document.newPage();
		for (CalculationGroup group : project.getCalculationGroups()) {
			// Groups with a zero weather-day total are skipped entirely, and i counts only printed
			// groups.
			if (group.getWeatherdayTotal().compareTo(new BigDecimal(0)) == 0) {
				continue;
			}

			// With less than 160 points left above the page bottom, the group starts on a new
			// page.
			if (writer.getVerticalPosition(true) < 160) {
				document.newPage();
			}

			String groupPath = group.getSummaryName(language);

			i++;
			para = new Paragraph(i + ". " + group.getSummaryName(language),
					PdfResourceController.getGroupHeadlineFont());
			if (writer.getVerticalPosition(false) < (document.bottomMargin() * 4))
				document.newPage();
			document.add(para);

			// Tables are built only if the group has direct entries. The caption array is reused
			// for the domestic and abroad tables, with element 0 rewritten for each.
			if (group.getInternalEntries().size() > 0
					|| group.getExternalEntries().size() > 0) {
				// Make data table
				float[] widths = getWeatherdayColumnWidths(group);
				String[] tableHeaderFields = getWeatherdayColumnNames(group);
				// Column 0 caption: the group path alone, or the path followed by " / " and the
				// domestic caption when the group also has abroad weather-day costs.
				tableHeaderFields[0] = group.getExternalWeatherdayTotal()
						.compareTo(BigDecimal.ZERO) != 0 ? String
						.format("%1s / %2s", groupPath, Localization
								.getCaption("domestic")) : groupPath;
				if (group.getInternalWeatherdayTotal().compareTo(
						BigDecimal.valueOf(0)) != 0) {
					// A details mode above tabular uses WeatherdaySection blocks. Otherwise a
					// table with a repeated header row is filled by the entry helpers.
					if (project.getPdfSettings().getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
						document.add(new WeatherdaySection(group,
								WeatherdaySection.INTERNAL,
								tableHeaderFields[0]));
					} else {
						PdfPTable table = createTableHeader(widths,
								tableHeaderFields);
						table.setHeaderRows(1);

						addInternalWeatherEntriesToDetailsTable(table, group);
						document.add(table);
					}
				}

				if (group.getExternalWeatherdayTotal().compareTo(
						BigDecimal.valueOf(0)) != 0) {
					tableHeaderFields[0] = String.format("%1s / %2s", groupPath,
							Localization.getCaption("abroad"));
					if (project.getPdfSettings().getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
						document.add(new WeatherdaySection(group,
								WeatherdaySection.EXTERNAL,
								tableHeaderFields[0]));
					} else {
						PdfPTable table = createTableHeader(widths,
								tableHeaderFields);
						table.setHeaderRows(1);
						addExternalWeatherEntriesToDetailsTable(table, group);
						document.add(table);
					}
				}
			}

			// j starts at 1 and advances only for subgroups with weather-day costs, giving the
			// numbers i.1, i.2 and so on.
			int j = 1;
			for (int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
				CalculationGroup subGroup = group.getSubGroups().get(iGroup);
				if (subGroup.getWeatherdayTotal().compareTo(
						BigDecimal.valueOf(0)) != 0) {
					if (writer.getVerticalPosition(true) < 130) {
						document.newPage();
					}

					// Make data table
					float[] widths = getWeatherdayColumnWidths(subGroup);
					String[] tableHeaderFields = getWeatherdayColumnNames(subGroup);

					para = new Paragraph(i + "." + j + " "
							+ subGroup.getSummaryName(language),
							PdfResourceController.getGroupHeadlineFont());
					if (writer.getVerticalPosition(false) < (document
							.bottomMargin() * 3))
						document.newPage();
					document.add(para);

					String subGroupPath = subGroup.getSummaryName(language);
					// The domestic suffix for a subgroup depends on the parent group's abroad
					// total, not on the subgroup's.
					tableHeaderFields[0] = group.getExternalWeatherdayTotal()
							.compareTo(BigDecimal.ZERO) != 0 ? String.format(
							"%1s / %2s", subGroupPath, Localization
									.getCaption("domestic")) : subGroupPath;
					if (subGroup.getInternalWeatherdayTotal().compareTo(
							BigDecimal.valueOf(0)) != 0) {

						if (project.getPdfSettings().getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
							document.add(new WeatherdaySection(subGroup,
									WeatherdaySection.INTERNAL,
									tableHeaderFields[0]));
						} else {
							PdfPTable table = createTableHeader(widths,
									tableHeaderFields);
							table.setHeaderRows(1);

							addInternalWeatherEntriesToDetailsTable(table,
									subGroup);

							document.add(table);
						}
					}

					if (subGroup.getExternalWeatherdayTotal().compareTo(
							BigDecimal.valueOf(0)) != 0) {
						tableHeaderFields[0] = String.format("%1s / %2s",
								subGroupPath, Localization
										.getCaption("abroad"));
						if (project.getPdfSettings().getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
							document.add(new WeatherdaySection(subGroup,
									WeatherdaySection.EXTERNAL,
									tableHeaderFields[0]));
						} else {
							PdfPTable table = createTableHeader(widths,
									tableHeaderFields);
							table.setHeaderRows(1);
							addExternalWeatherEntriesToDetailsTable(table,
									subGroup);
							document.add(table);
						}
					}

					j++;
				}
			}
		}
	}

	private void createWeatherdaySummary(Document document, PdfWriter writer)
			throws DocumentException {
		skipHeader = false;
		int i = 0;
		Paragraph para;
		String language = Localization.getLanguage();
		document.newPage();

		Paragraph headline = new Paragraph(Localization
				.getCaption("weatherdayTotal"),
				PdfResourceController.getGroupHeadlineFont());
		headline.setSpacingAfter(PdfResourceController.getGroupHeadlineFont()
				.getSize());
		document.add(headline);

		PdfPCell groupCell;
		PdfPCell subGroupCell = new PdfPCell();
		PdfPCell totalCell;
		PdfPCell subTotalCell = new PdfPCell();
		// grandTotal and markupTotal sum the weather-day and markup totals of every group with a
		// non-zero weather-day total.
		BigDecimal grandTotal = BigDecimal.ZERO;
		BigDecimal markupTotal = BigDecimal.ZERO;
		Font font = PdfResourceController.getTableFont();

		// Cells are collected in a list and added to the four-column table only at the end, after
		// each group's last row has received its bottom border.
		List<PdfPCell> cells = new ArrayList<PdfPCell>();
		for (CalculationGroup group : project.getCalculationGroups()) {
			if (group.getWeatherdayTotal().compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			grandTotal = grandTotal.add(group.getWeatherdayTotal());
			markupTotal = markupTotal.add(group.getWeatherdayMarkupTotal());
			i++;
			para = new Paragraph(i + ". " + group.getSummaryName(language),
					font);
			groupCell = new PdfPCell(para);
			groupCell.setBorder(0);
			cells.add(groupCell);

			// A group without subgroups takes one row: its name, an empty cell spanning the two
			// subgroup columns, and its total. All three cells get a 0.5 bottom border.
			if (group.getSubGroups() == null
					|| group.getSubGroups().size() == 0) {
				groupCell.setBorderWidthBottom(0.5f);
				PdfPCell emptyCell = new PdfPCell();
				groupCell.setBorder(Rectangle.BOTTOM);
				emptyCell.setBorderWidthBottom(0.5f);
				emptyCell.setBorder(Rectangle.BOTTOM);
				emptyCell.setColspan(2);
				cells.add(emptyCell);
				para = new Paragraph(Localization.formatCurrencyWithSymbol(group.getWeatherdayTotal()),
						font);
				totalCell = new PdfPCell(para);
				totalCell.setBorder(Rectangle.BOTTOM);
				totalCell.setBorderWidthBottom(0.5f);
				totalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cells.add(totalCell);
				continue;
			}

			int j = 1;
			for (int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
				CalculationGroup subGroup = group.getSubGroups().get(iGroup);
				if (subGroup.getWeatherdayTotal().compareTo(
						BigDecimal.valueOf(0)) != 0) {
					// From the second subgroup on, the first empty cell closes the previous row's
					// group-total column. The second fills the new row's group-name column.
					if (j > 1) {
						// empty cells to fill the first columns
						// This means we'll have a line for each group plus the
						// last total line
						totalCell = new PdfPCell();
						totalCell.setBorder(0);
						cells.add(totalCell);
						groupCell = new PdfPCell();
						groupCell.setBorder(0);
						cells.add(groupCell);
					}
					para = new Paragraph(i + "." + j + " "
							+ subGroup.getSummaryName(language), font);
					subGroupCell = new PdfPCell(para);
					subGroupCell.setBorder(0);
					cells.add(subGroupCell);
					para = new Paragraph(Localization.formatCurrencyWithSymbol(subGroup
							.getWeatherdayTotal()), font);
					subTotalCell = new PdfPCell(para);
					subTotalCell.setBorder(0);
					subTotalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cells.add(subTotalCell);
					j++;
				}
			}
			// A group whose subgroups all have zero weather-day cost gets one empty cell spanning
			// both subgroup columns, so its total still lands in the fourth column.
			if (j == 1) {
				subGroupCell = new PdfPCell();
				subGroupCell.setBorder(0);
				subGroupCell.setColspan(2);
				cells.add(subGroupCell);
			}
			// The group total closes the group's last row. The four most recently assigned cell
			// references then receive the 0.5 bottom border.
			para = new Paragraph(Localization.formatCurrencyWithSymbol(group.getWeatherdayTotal()),
					font);
			totalCell = new PdfPCell(para);
			totalCell.setBorder(0);
			totalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cells.add(totalCell);

			groupCell.setBorderWidthBottom(0.5f);
			subGroupCell.setBorderWidthBottom(0.5f);
			subTotalCell.setBorderWidthBottom(0.5f);
			totalCell.setBorderWidthBottom(0.5f);

			groupCell.setBorder(Rectangle.BOTTOM);
			subGroupCell.setBorder(Rectangle.BOTTOM);
			subTotalCell.setBorder(Rectangle.BOTTOM);
			totalCell.setBorder(Rectangle.BOTTOM);
		}
		PdfPTable table = new PdfPTable(new float[] { 0.3f, 0.3f, 0.2f, 0.2f });
		table.setWidthPercentage(100);
		for (PdfPCell cell : cells) {
			table.addCell(cell);
		}
		ProjectSettings settings = GuiController.getProject()
				.getProjectSettings();
		// This markup test does not check doPrintMarkups, unlike the weather-day detail tables.
		boolean showMarkups = AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE;

		PdfPCell cell = new DefaultCell("", font, 0, 0, false);
		cell.setColspan(4);
		cell.setBorderColorBottom(Color.BLACK);
		cell.setBorder(Rectangle.BOTTOM);
		cell.setBorderWidthBottom(1.0f);
		table.addCell(cell);

		// With markups shown, a subtotal row and a handling-fee row come before the total, and the
		// markup sum is added to grandTotal. Example: 2000.00 of weather-day cost and 100.00 of
		// markup give a subtotal of 2000.00 and a total of 2100.00.
		if (!settings.isIncludeFees() && showMarkups) {
			cell = new DefaultCell(Localization
					.getCaption("weatherday.subtotal"), font, 0, 0, false);
			cell.setBorderColorBottom(Color.BLACK);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthBottom(0.5f);
			cell.setColspan(3);
			table.addCell(cell);
			cell = new DefaultCell(Localization.formatCurrencyWithSymbol(grandTotal),
					font, 0, Element.ALIGN_RIGHT, false);
			cell.setBorderColorBottom(Color.BLACK);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setBorderWidthBottom(0.5f);
			table.addCell(cell);

			cell = new SubGroupCell(GuiController.getProject()
					.getGenericSettings().getHandlingFeeName(), font, 0, 0,
					true);
			cell.setColspan(3);
			table.addCell(cell);
			table.addCell(new SubGroupCell(Localization
					.formatCurrencyWithSymbol(markupTotal), font, 0,
					Element.ALIGN_RIGHT, true));
			// the markup is added to the grand total
			grandTotal = grandTotal.add(markupTotal);
		}

		cell = new SubGroupCell(Localization.getCaption("total"), font, 0, 0,
				false);
		cell.setColspan(3);
		table.addCell(cell);
		table.addCell(new SubGroupCell(Localization
				.formatCurrencyWithSymbol(grandTotal), font, 0,
				Element.ALIGN_RIGHT, false));

		cell = new DefaultCell("", font, 0, 0, false);
		cell.setColspan(4);
		cell.setBorderColorBottom(Color.BLACK);
		cell.setBorder(Rectangle.BOTTOM);
		cell.setBorderWidthBottom(1.0f);
		table.addCell(cell);
		document.add(table);
	}

	private void addExternalWeatherEntriesToDetailsTable(PdfPTable table,
			CalculationGroup group) {
		ProjectSettings settings = GuiController.getProject()
				.getProjectSettings();
		PdfSettings pdfSettings = GuiController.getProject().getPdfSettings();
		// The markup column requires a fee layout, fees not included and markups printed.
		// getWeatherdayColumnNames and getWeatherdayColumnWidths apply the same test, so each row
		// has as many cells as the header.
		boolean showMarkups = AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE
								&& !settings.isIncludeFees()
								&& pdfSettings.doPrintMarkups();
		GridDefinition gridDefinition = new GridDefinition(group);
		BigDecimal grandTotal = BigDecimal.ZERO;

		for (CalculationEntry entry : group.getExternalEntries()) {
			// Entries with a zero weather-day total are left out of both the rows and the sum.
			if (entry.getWeatherdayTotal().compareTo(
					BigDecimal.ZERO) == 0) {
				continue;
			}
			String name = entry.getName(Localization.getLanguage());
			if (!entry.getDescription().equals("")) {
				name = String.format("%1s, %2s", name, entry.getDescription());
			}
			table.addCell(new DefaultCell(name,
					PdfResourceController.getTableFont(), Rectangle.BOX,
					Element.ALIGN_LEFT));
			// Insurance groups show the included quantity as currency and the included rate as a
			// decimal. Other groups show the quantity and the weather-day rate converted to a
			// domestic value by the entry's currency.
			String quantity = group.getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE ? Localization
					.formatCurrency(entry.getQuantityIncl())
					: Localization.formatQuantity(entry.getQuantity());
			table.addCell(new DefaultCell(quantity,
					PdfResourceController.getTableFont(), Rectangle.BOX,
					Element.ALIGN_CENTER));
			Currency currency = entry.getCurrency();
			String rate = group.getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE ? Localization
					.formatDecimal(entry.getRateValueIncl())
					: Localization.formatCurrency(currency
							.getDomesticValue(entry.getWeatherdayRate()));
			table.addCell(new DefaultCell(rate,
					PdfResourceController.getTableFont(), Rectangle.BOX,
					Element.ALIGN_RIGHT));

			if (gridDefinition.hasAgp()) {
				String agpRate = entry.getAgencyCommissionInstance() != null ? Localization
						.formatDays(entry.getAgencyCommissionInstance()
								.getRate())
						+ "%"
						: "";
				table.addCell(new DefaultCell(agpRate,
						PdfResourceController.getTableFont(), Rectangle.BOX,
						Element.ALIGN_RIGHT));
			}

			if (gridDefinition.hasIwc()) {
				// With doPrintIwc set, the IWC cell shows the payroll category rate with a percent
				// sign, or is empty without a category. Otherwise it shows the weather-day payroll
				// costs as currency.
				String iwcValue = pdfSettings.doPrintIwc() ? 
						entry.getPayrollCategoryInstance() != null ? 
								Localization.formatDays(entry
								.getPayrollCategoryInstance().getRate())
								+ "%"
										: ""
										: Localization
												.formatCurrency(entry
														.getPayrollCostsWeatherdayValue());
				table.addCell(new DefaultCell(iwcValue,
						PdfResourceController.getTableFont(), Rectangle.BOX,
						Element.ALIGN_RIGHT));
			}
			BigDecimal total = entry.getWeatherdayTotal();
			if (showMarkups) {
				String markUpText = "";
				// Abroad entries use the external handling fee when markups are split, otherwise
				// the general handling fee. If the weather-day fee group is missing, the cell is
				// still added, but empty.
				FeeGroup feeGroup = project.getGenericSettings().getFeeGroupById(FeeGroup.FEE_GROUP_WEATHERDAY);
				if (feeGroup != null) {
					BigDecimal markUp = (GuiController.getProject().getGenericSettings().getSplitMarkups() ?
										 feeGroup.getExternalHandlingFee() :
										 feeGroup.getHandlingFee());
					markUpText = Localization.formatDays(markUp)
							+ "%";
				}
				table.addCell(new DefaultCell(markUpText,
						PdfResourceController.getTableFont(),
						Rectangle.BOX, Element.ALIGN_RIGHT));
			}

			grandTotal = grandTotal.add(total);
			String totalText = Localization.formatCurrency(total);
			table.addCell(new DefaultCell(totalText,
					PdfResourceController.getTableFont(), Rectangle.BOX,
					Element.ALIGN_RIGHT));
		}
		PdfPCell labelCell = new DefaultCell(Localization
				.getCaption("total"), PdfResourceController
				.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT);
		// The total label spans every column but the last, so the sum lands in the final total
		// column. getAbsoluteWidths has one element per column.
		labelCell.setColspan(table.getAbsoluteWidths().length - 1);
		table.addCell(labelCell);
		Font font = new Font(PdfResourceController.getTableSumFont());
		table.addCell(new DefaultCell(Localization
				.formatCurrency(grandTotal), font,
				Rectangle.BOX, Element.ALIGN_RIGHT));
	}

	private void addInternalWeatherEntriesToDetailsTable(PdfPTable table,
			CalculationGroup group) {
		ProjectSettings settings = GuiController.getProject()
				.getProjectSettings();
		PdfSettings pdfSettings = GuiController.getProject().getPdfSettings();
		boolean showMarkups = AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE
								&& !settings.isIncludeFees() 
								&& pdfSettings.doPrintMarkups();
		GridDefinition gridDefinition = new GridDefinition(group);
		BigDecimal grandTotal = BigDecimal.ZERO;

		for (CalculationEntry entry : group.getInternalEntries()) {
			if (entry.getWeatherdayTotal().compareTo(
					BigDecimal.ZERO) == 0) {
				continue;
			}
			String name = entry.getName(Localization.getLanguage());
			if (!entry.getDescription().equals("")) {
				name = String.format("%1s, %2s", name, entry.getDescription());
			}
			table.addCell(new DefaultCell(name,
					PdfResourceController.getTableFont(), Rectangle.BOX,
					Element.ALIGN_LEFT));
			String quantity = group.getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE ? Localization
					.formatCurrency(entry.getQuantityIncl())
					: Localization.formatQuantity(entry.getQuantity());
			table.addCell(new DefaultCell(quantity,
					PdfResourceController.getTableFont(), Rectangle.BOX,
					Element.ALIGN_CENTER));

			// Internal rates are shown as stored, with no currency conversion, unlike the abroad
			// table.
			String rate = group.getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE ? Localization
					.formatDecimal(entry.getRateValueIncl())
					: Localization
							.formatCurrency(entry.getWeatherdayRate());
			table.addCell(new DefaultCell(rate,
					PdfResourceController.getTableFont(), Rectangle.BOX,
					Element.ALIGN_RIGHT));

			if (gridDefinition.hasAgp()) {
				String agpRate = entry.getAgencyCommissionInstance() != null ? Localization
						.formatDays(entry.getAgencyCommissionInstance()
								.getRate())
						+ "%"
						: "";
				table.addCell(new DefaultCell(agpRate,
						PdfResourceController.getTableFont(), Rectangle.BOX,
						Element.ALIGN_RIGHT));
			}

			if (gridDefinition.hasIwc()) {
				String iwcValue = pdfSettings.doPrintIwc() ? 
						entry.getPayrollCategoryInstance() != null ?
							Localization.formatDays(entry
								.getPayrollCategoryInstance().getRate())
								+ "%" :
								""
							: Localization
								.formatCurrency(entry
										.getPayrollCostsWeatherdayValue());
				table.addCell(new DefaultCell(iwcValue,
						PdfResourceController.getTableFont(), Rectangle.BOX,
						Element.ALIGN_RIGHT));
			}

			BigDecimal total = entry.getWeatherdayTotal();
			if (showMarkups) {
				String markUpText = "";
				FeeGroup feeGroup = project.getGenericSettings().getFeeGroupById(FeeGroup.FEE_GROUP_WEATHERDAY);
				if (feeGroup != null) {
					// Internal entries always use the general handling fee, whatever the
					// split-markups setting.
					markUpText = Localization.formatDays(feeGroup.getHandlingFee()) + "%";
				}
				table.addCell(new DefaultCell(markUpText,
						PdfResourceController.getTableFont(),
						Rectangle.BOX, Element.ALIGN_RIGHT));
			}

			grandTotal = grandTotal.add(total);
			String totalText = Localization.formatCurrency(total);
			table.addCell(new DefaultCell(totalText,
					PdfResourceController.getTableFont(), Rectangle.BOX,
					Element.ALIGN_RIGHT));
		}

		PdfPCell labelCell = new DefaultCell(Localization
				.getCaption("total"), PdfResourceController
				.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT);
		labelCell.setColspan(table.getAbsoluteWidths().length - 1);
		table.addCell(labelCell);
		Font font = new Font(PdfResourceController.getTableSumFont());
		table.addCell(new DefaultCell(Localization
				.formatCurrency(grandTotal), font,
				Rectangle.BOX, Element.ALIGN_RIGHT));
	}

	/**
	 * Returns the captions in the order and under the conditions used by getWeatherdayColumnWidths
	 * and the row builders: name, quantity, rate, optional AGP, IWC and markup, then total.
	 * Element 0 is left empty for the caller to fill.
	 */
	private String[] getWeatherdayColumnNames(CalculationGroup group) {
		List<String> columnNames = new ArrayList<String>();
		GridDefinition gridDefinition = new GridDefinition(group);
		ProjectSettings settings = GuiController.getProject()
				.getProjectSettings();
		PdfSettings pdfSettings = GuiController.getProject().getPdfSettings();
		boolean showMarkups = AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE
								&& !settings.isIncludeFees()
								&& pdfSettings.doPrintMarkups();
		columnNames.add(""); // Group name
		columnNames.add(Localization.getCaption("pdf."
				+ gridDefinition.getQuantityFieldCaptionKey()));

		columnNames.add(Localization.getCaption("pdf."
				+ gridDefinition.getRateFieldCaptionKey()));
		if (gridDefinition.hasAgp()) {
			columnNames.add(Localization.getCaption("agp"));
		}
		if (gridDefinition.hasIwc()) {
			columnNames.add(Localization.getCaption("lnk"));
		}
		if (showMarkups) {
			columnNames.add(Localization.getCaption("markup"));
		}
		columnNames.add(Localization.getCaption("total"));

		return columnNames.toArray(new String[0]);
	}

	private float[] getWeatherdayColumnWidths(CalculationGroup group) {
		// Produces relative widths that sum to 1, with the name column taking whatever the others
		// leave. Example: without percentage, AGP, IWC or markup the others are 0.045 + 0.1 + 0.1
		// = 0.245, so the name column gets 0.755.
		float captionWidth = 1f;
		float smallWidth = 0.045f;
		float largeWidth = 0.08f;
		float xLargeWidth = 0.1f;
		List<Float> columnWidths = new ArrayList<Float>();
		GridDefinition gridDefinition = new GridDefinition(group);
		ProjectSettings settings = GuiController.getProject()
				.getProjectSettings();
		PdfSettings pdfSettings = GuiController.getProject().getPdfSettings();
		boolean showMarkups = AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE
								&& !settings.isIncludeFees()
								&& pdfSettings.doPrintMarkups();
		// Element 0 starts at 0 and is replaced after the loop, so subtracting every element
		// removes only the other columns.
		columnWidths.add(0f);
		if (gridDefinition.hasPercentage()) {
			columnWidths.add(xLargeWidth);
		}
		else {
			columnWidths.add(smallWidth);
		}
		columnWidths.add(xLargeWidth);

		if (gridDefinition.hasAgp()) {
			columnWidths.add(largeWidth);
		}
		if (gridDefinition.hasIwc()) {
			columnWidths.add(largeWidth);
		}
		if (showMarkups) {
			columnWidths.add(largeWidth);
		}
		columnWidths.add(xLargeWidth);

		float[] widths = new float[columnWidths.size()];
		for (int i = columnWidths.size() - 1; i >= 0; i--) {
			widths[i] = columnWidths.get(i);
			captionWidth -= widths[i];
		}

		widths[0] = captionWidth;

		return widths;
	}

	
	private void addDetailsTable(Document document, CalculationGroup group,
			int dayField, String groupPath, boolean showPercentages,
			boolean forPreProduction, PrintContext context) throws DocumentException {
		// The domestic part is printed when the strategy includes the group's INTERN view, and the
		// abroad part likewise for EXTERN. Each part uses DetailsSection blocks above tabular
		// details mode and a ColumnDefinition table otherwise.
		if (context.getDetailStrategy().include(group.getView(Domesticity.INTERN))) {
			if (group.getProject().getPdfSettings().getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
				// The "path / domestic" caption appears only when the strategy includes the group
				// itself. In tabular mode, column 0 otherwise keeps the empty header it was
				// created with.
				if (context.getDetailStrategy().include(group)) {
					Paragraph para = new Paragraph(String
							.format("%1s / %2s", groupPath,
									Localization.getCaption("domestic")),
							PdfResourceController.getItalicFont());
					document.add(para);
				}
				String header = "";
				List<CalculationEntry> details = group
						.getInternalEntries();
				String footer = "";
				document
						.add(new DetailsSection(header, details, footer,
								project,
								DetailsSection.INTERNAL, forPreProduction,
								dayField,
								PdfResourceController.getDefaultFont(), context));
			} else {
				List<ColumnDefinition> columns = getColumnDefinitions(
						group, dayField, showPercentages, forPreProduction, false, context);
				if (context.getDetailStrategy().include(group)) {
					columns.get(0).setHeader(
						String.format("%1s / %2s", groupPath, Localization
								.getCaption("domestic")));
				}
				PdfPTable table = createTableHeader(columns);
				addInternalEntriesToDetailsTable(table, group, columns,
						dayField, forPreProduction, context);
				document.add(table);
			}
		}
		// The abroad caption is added with no group-level strategy check.
		if (context.getDetailStrategy().include(group.getView(Domesticity.EXTERN))) {
			if (group.getProject().getPdfSettings().getDetailsMode() > PdfSettings.DETAILS_MODE_TABULAR) {
				Paragraph para = new Paragraph(String.format("%1s / %2s",
						groupPath, Localization.getCaption("abroad")),
						PdfResourceController.getItalicFont());
				document.add(para);

				String header = "";
				List<CalculationEntry> details = group.getExternalEntries();
				String footer = "";
				document.add(new DetailsSection(header, details, footer,
								project,
								DetailsSection.EXTERNAL, forPreProduction,
								dayField,
								PdfResourceController.getDefaultFont(), context));

			} else {
				List<ColumnDefinition> columns = getColumnDefinitions(
						group, dayField, showPercentages, forPreProduction,
						true, context);
				columns.get(0).setHeader(
						String.format("%1s / %2s", groupPath, Localization
								.getCaption("abroad")));

				PdfPTable table = createTableHeader(columns);
				addExternalEntriesToDetailsTable(table, group, columns,
						dayField, forPreProduction, context);
				document.add(table);
			}
		}
	}

	private void addCarbonDetailsTable(Document document, CalculationGroup group,
			float[] widths, String[] headers, String groupPath) throws DocumentException {
		String language = Localization.getLanguage();
		// column GROUP NAME
		if (group.getInternalCarbonEmissionTotal().compareTo(BigDecimal.valueOf(0)) != 0 &&
				group.getExternalCarbonEmissionTotal().compareTo(BigDecimal.valueOf(0)) != 0) {
			// headers[1] gets the domestic suffix only when the group has both domestic and abroad
			// emissions. The change stays in the shared array for later calls.
			headers[1] = String.format("%1s / %2s", groupPath,
					Localization.getCaption("domestic"));
		} else {
			headers[1] = groupPath;
		}
		PdfPTable table;
		// Inland
		if (group.getInternalCarbonEmissionTotal().compareTo(BigDecimal.valueOf(0)) != 0) {
			table = createTableHeader(widths, headers);
			table.setHeaderRows(1);
			PdfPCell iconCell;
			// total sums only the printed entries, so the total row matches the listed rows.
			BigDecimal total = BigDecimal.ZERO;
			// fill the table 
			for (CalculationEntry entry : group.getInternalEntries()) {
				// Skip not applicable entries
				if (entry.getCarbonEmissionTotal() == null ||
					entry.getCarbonEmissionTotal().compareTo(BigDecimal.ZERO) == 0) {
					continue;
				}
				total = total.add(entry.getCarbonEmissionTotal());
				// If the icon cannot be loaded, an empty boxed cell takes its place, so each row
				// still has seven cells.
				if (entry.getIconResourceKey() != null) {
					try {
						URL iconUrl = group.getProject().getGenericSettings().getResourceRegistry().findResource(entry.getIconResourceKey());
						Image image = Image.getInstance(iconUrl);
						table.addCell(image);
					} catch (Exception e) {
						e.printStackTrace();
						iconCell = new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_CENTER);
						table.addCell(iconCell);
					}
				} else {
					iconCell = new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_CENTER);
					table.addCell(iconCell);
				}
				// Cells follow the seven header positions: icon, name, formula name, emission
				// rate, unit, formula text and emission total.
				table.addCell(new DefaultCell(entry.getName(language), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_LEFT));
				table.addCell(new DefaultCell(entry.getCarbonFormula().getName(language), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_LEFT));
				table.addCell(new DefaultCell(Localization.formatCurrency(entry.getEmissionRate()), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_RIGHT));
				table.addCell(new DefaultCell(entry.getCarbonFormula().getUnit(), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_CENTER));
				table.addCell(new DefaultCell(entry.getCarbonFormula().getFormulaText(language), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_CENTER));
				table.addCell(new DefaultCell(Localization.formatCurrency(entry.getCarbonEmissionTotal()), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_RIGHT));
			}
			// total line
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_CENTER));
			table.addCell(new DefaultCell(Localization.getCaption("total"), 
					PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell(Localization.formatCurrency(total), 
					PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_RIGHT));
			// add table to document
			document.add(table);
		}
		
		// Foreign 
		if (group.getExternalCarbonEmissionTotal().compareTo(BigDecimal.valueOf(0)) != 0) {
			//column GROUP NAME
			headers[1] = String.format("%1s / %2s", groupPath, Localization.getCaption("abroad"));
			// The abroad table reuses the shared header array after headers[1] has been rewritten
			// with the abroad suffix.
			table = createTableHeader(widths, headers);
			table.setHeaderRows(1);
			PdfPCell iconCell;
			BigDecimal total = BigDecimal.ZERO;
			// fill the table 
			for (CalculationEntry entry : group.getExternalEntries()) {
				// Skip not applicable entries
				if (entry.getCarbonEmissionTotal() == null ||
					entry.getCarbonEmissionTotal().compareTo(BigDecimal.ZERO) == 0) {
					continue;
				}
				total = total.add(entry.getCarbonEmissionTotal());
				if (entry.getIconResourceKey() != null) {
					try {
						URL iconUrl = group.getProject().getGenericSettings().getResourceRegistry().findResource(entry.getIconResourceKey());
						Image image = Image.getInstance(iconUrl);
						table.addCell(image);
					} catch (Exception e) {
						e.printStackTrace();
						iconCell = new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_CENTER);
						table.addCell(iconCell);
					}
				} 
				else {
					iconCell = new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_CENTER);
					table.addCell(iconCell);
				}
				table.addCell(new DefaultCell(entry.getName(language), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_LEFT));
				table.addCell(new DefaultCell(entry.getCarbonFormula().getName(language), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_LEFT));
				table.addCell(new DefaultCell(Localization.formatCurrency(entry.getEmissionRate()), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_RIGHT));
				table.addCell(new DefaultCell(entry.getCarbonFormula().getUnit(), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_CENTER));
				table.addCell(new DefaultCell(entry.getCarbonFormula().getFormulaText(language), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_CENTER));
				table.addCell(new DefaultCell(Localization.formatCurrency(entry.getCarbonEmissionTotal()), 
						PdfResourceController.getTableFont(), Rectangle.BOX, Element.ALIGN_RIGHT));
			}
			//total line
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_CENTER));
			table.addCell(new DefaultCell(Localization.getCaption("total"), 
					PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_LEFT));
			table.addCell(new DefaultCell(Localization.formatCurrency(total), 
					PdfResourceController.getTableSumFont(), Rectangle.BOX, Element.ALIGN_RIGHT));
			// add table to document
			document.add(table);
		}
	}

	
	private List<ColumnDefinition> getColumnDefinitions(
			final CalculationGroup group, int pswType, boolean showPercentages,
			final boolean forPreProduction, final boolean forAbroad, PrintContext context) {
		// Builds the ordered column list for one detail table. Each column holds a header, a
		// relative width and a ValueProvider that returns the text for each entry and for the
		// total row, where null gives a blank cell.
		List<ColumnDefinition> result = new ArrayList<ColumnDefinition>();
		float captionWidth = 1f;
		// Vertical markups narrow the small, extra-small and extra-large widths. Medium and large
		// are the same in both modes.
		float smallWidth    = verticalMarkups ? 0.043f : 0.055f;
		float xSmallWidth   = verticalMarkups ? 0.032f : 0.045f;
		float mediumWidth   = verticalMarkups ? 0.07f : 0.07f;
		float largeWidth    = verticalMarkups ? 0.09f : 0.09f;
		float xLargeWidth   = verticalMarkups ? 0.11f : 0.115f;
		final GridDefinition gridDefinition = new GridDefinition(group);
		ProjectSettings settings = GuiController.getProject()
				.getProjectSettings();
		PdfSettings pdfSettings = GuiController.getProject().getPdfSettings();
		boolean showMarkups = AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE
								&& !settings.isIncludeFees() 
								&& pdfSettings.doPrintMarkups();
		ColumnDefinition col;
		col = new ColumnDefinition();
		// The name column starts at width 0. Its real width is set at the end to whatever the
		// other columns leave.
		col.setHeader("");
		col.setAlignment(Element.ALIGN_LEFT);
		col.setWidth(0);
		col.setValueProvider(new ValueProvider() {
			public String getValue(CalculationEntry entry, int dayField) {
				String name = entry.getName(Localization.getLanguage());
				// A non-empty description is appended after a comma, for example "Camera, second
				// unit".
				if (!entry.getDescription().equals("")) {
					name = String.format("%1s, %2s", name, entry.getDescription());
				}
				return name;
			}

			public String getTotal(CalculationGroup group, int dayField) {
				return Localization.getCaption("total");
			}
		});
		result.add(col);

		// QUANTITY
		col = new ColumnDefinition();
		col.setHeader(Localization.getCaption("pdf."
				+ gridDefinition.getQuantityFieldCaptionKey()));
		col.setWidth(gridDefinition.hasPercentage() ? xLargeWidth : smallWidth);
		col.setValueProvider(new ValueProvider() {
			public String getValue(CalculationEntry entry, int dayField) {
				// For insurance groups, the quantity column shows the included quantity as a
				// domestic currency amount instead of a count.
				return entry.getParentGroup().getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE ? 
								Localization.formatCurrency(entry.getCurrency().getDomesticValue(entry.getQuantityIncl())) :
									Localization.formatQuantity(entry.getQuantity());
			}

			public String getTotal(CalculationGroup group, int dayField) {
				return null;
			}
		});
		col.setHideRightBorder(true);
		result.add(col);

		// DAY
		if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_STANDARD) {
			col = new ColumnDefinition();
			col.setHeader(Localization.getCaption("pdf."
					+ gridDefinition.getDayFieldCaptionKey()));
			String key = group.getDaysFieldCaptionKey();
			// A days caption key longer than five characters gets the extra-large width, and
			// shorter or missing keys get the small width.
			col.setWidth((key != null && key.length() > 5) ? xLargeWidth : smallWidth);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
					return Localization.formatDays(entry.getDays());
				}

				public String getTotal(CalculationGroup group, int dayField) {
					return null;
				}
			});
			col.setHideRightBorder(true);
			result.add(col);
		} else if (gridDefinition.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW) {
			col = new ColumnDefinition();
			col.setHeader(Localization.getCaption("prep"));
			col.setWidth(smallWidth);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
					return Localization.formatDays(entry.getPrep());
				}

				public String getTotal(CalculationGroup group, int dayField) {
					return null;
				}
			});
			result.add(col);

			if (!forPreProduction) {
				col = new ColumnDefinition();
				col.setHeader(Localization.getCaption("shoot"));
				col.setWidth(smallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatDays(entry.getShoot());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);

				col = new ColumnDefinition();
				col.setHeader(Localization.getCaption("wrap"));
				col.setWidth(smallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatDays(entry.getWrap());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			}
		}

		// RATE
		col = new ColumnDefinition();
		String rateCaptionKey = gridDefinition.getRateFieldCaptionKey(); 
		col.setHeader(Localization.getCaption("grid." +
				(rateCaptionKey != null ? rateCaptionKey : "rate")));
		col.setWidth(largeWidth);
		col.setValueProvider(new ValueProvider() {
			public String getValue(CalculationEntry entry, int dayField) {
				// For insurance groups, the rate column shows the premium as a percentage of the
				// insured base. Example: a total of 149.60 rounds to 150, times 100 is 15000, and
				// divided by a base of 5000 that gives 3.00. A missing or zero base or total shows
				// an empty cell.
				if (entry.getParentGroup().getGroupType() == CalculationGroup.GROUP_TYPE_INSURANCE) {
					BigDecimal base = entry.getCurrency().getDomesticValue(entry.getQuantityIncl());
					if (base == null || BigDecimal.ZERO.compareTo(base) == 0) {
						return "";
					}
					BigDecimal total = entry.getTotal();
					if (total == null || BigDecimal.ZERO.compareTo(total) == 0) {
						return "";
					}
					return Localization.formatDecimal(total.setScale(0, 
							RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100)).divide(base, 2, RoundingMode.HALF_UP));
					
				} else {
					BigDecimal rate = entry.getCurrency().getDomesticValue(entry.getRateValueIncl());
					return Localization.formatDecimal(rate);
				}
			}

			public String getTotal(CalculationGroup group, int dayField) {
				return null;
			}
		});
		// In vertical mode, with director or rates markup printed, the rate column becomes an
		// extra-row header. Its span is the number of columns before it, for example 3 for name,
		// quantity and days.
		if (verticalMarkups && context.includeMarkups() && showMarkups
				&& (gridDefinition.hasDirectorMarkup() || gridDefinition
						.hasRatesMarkup())) {
			col.setExtraRowHeader(true);
			col.setExtraRowHeaderSpan(result.size());
		}
		col.setHideRightBorder(true);
		result.add(col);

		// OVERTIME CASH
		if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_TOTAL
				&& gridDefinition.hasOvertimeCalculation()
				&& pswType == DAY_FIELD_DEFAULT && !forPreProduction) {
			// The overtime-cash column appears only for the default day field, so never for PSW,
			// and only outside pre-production.
			col = new ColumnDefinition();
			col.setHeader(Localization.getCaption("overtime"));
			col.setWidth(largeWidth);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
					return Localization.formatCurrency(entry.getOvertimeResult());
				}

				public String getTotal(CalculationGroup group, int dayField) {
					BigDecimal total = forAbroad ? group
							.getExternalOvertimeTotal() : group
							.getInternalOvertimeTotal();
					return Localization.formatCurrency(total);
				}
			});
			col.setHideRightBorder(true);
			result.add(col);
		}

		// TRAVEL
		if (gridDefinition.hasTravelFields()
				&& (pswType == DAY_FIELD_DEFAULT || gridDefinition
						.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW)
				&& !forPreProduction) {
			// Travel columns need travel fields, output outside pre-production, and either the
			// default day field or a PSW grid.
			col = new ColumnDefinition();
			col.setAlignment(Element.ALIGN_MIDDLE);
			col.setHeader(Localization.getCaption("travelDays"));
			col.setWidth(mediumWidth);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
					return Localization.formatDays(entry.getTravelDays());
				}

				public String getTotal(CalculationGroup group, int dayField) {
					return null;
				}
			});
			result.add(col);

			col = new ColumnDefinition();
			if (verticalMarkups) {
				col.setHeader(Localization.getCaption("travelRate"));
				col.setExtraRowHeader(true);
				col.setHideRightBorder(true);
			} else {
				col.setHeader(Localization.getCaption("travelRate"));
			}
			col.setWidth(largeWidth);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
						return entry.getTravelRateIncl() != null ? Localization
								.formatCurrency(entry.getCurrency()
										.getDomesticValue(
												entry.getTravelRateIncl()))
								: "";
				}

				public String getTotal(CalculationGroup group, int dayField) {
					return null;
				}
			});
			result.add(col);
		}

		// OVERTIME GRID
		if (gridDefinition.getOvertimeCalculationType() == GridDefinition.OVERTIME_CALCULATION_TYPE_FORMULA
				&& gridDefinition.hasOvertimeCalculation()
				&& (pswType == DAY_FIELD_DEFAULT || gridDefinition
						.getDayPresentationType() == GridDefinition.DAY_PRESENTATION_TYPE_PSW)
				&& !forPreProduction) {
			// Formula overtime uses the same day-field test as travel, while cash overtime above
			// is limited to the default day field.
			col = new ColumnDefinition();
			col.setHeader(Localization.getCaption("overtime"));
			col.setWidth(largeWidth);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
					return Localization.formatCurrency(entry.getOvertimeResult());
				}

				public String getTotal(CalculationGroup group, int dayField) {
					BigDecimal total = forAbroad ? group
							.getExternalOvertimeTotal() : group
							.getInternalOvertimeTotal();
					return Localization.formatCurrency(total);
				}
			});
			col.setHideRightBorder(true);
			result.add(col);
		}

		// AGP
		if (gridDefinition.hasAgp()) {
			col = new ColumnDefinition();
			col.setHeader(Localization.getCaption("agp"));
			col.setWidth(largeWidth);
			col.setHideRightBorder(true);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
					// AGP values follow the day field: the prep, shoot or wrap commission, or the
					// overall commission for the pre-production flag. Totals pick the external or
					// internal group sums according to forAbroad.
					switch (dayField) {
					case DAY_FIELD_PREP:
						return Localization.formatCurrency(entry
								.getPrepAgencyCommissionValue());
					case DAY_FIELD_SHOOT:
						return Localization.formatCurrency(entry
								.getShootAgencyCommissionValue());
					case DAY_FIELD_WRAP:
						return Localization.formatCurrency(entry
								.getWrapAgencyCommissionValue());
					default:
						return Localization.formatCurrency(entry
								.getAgencyCommissionValue(forPreProduction));
					}
				}

				public String getTotal(CalculationGroup group, int dayField) {
					if (forAbroad) {
						switch (dayField) {
						case DAY_FIELD_PREP:
							return Localization.formatCurrency(group
									.getExternalPrepAgencyCommissionTotal());
						case DAY_FIELD_SHOOT:
							return Localization.formatCurrency(group
									.getExternalShootAgencyCommissionTotal());
						case DAY_FIELD_WRAP:
							return Localization.formatCurrency(group
									.getExternalWrapAgencyCommissionTotal());
						default:
							return Localization.formatCurrency(group
									.getExternalAgencyCommissionTotal(forPreProduction));
						}
					} else {
						switch (dayField) {
						case DAY_FIELD_PREP:
							return Localization.formatCurrency(group
									.getInternalPrepAgencyCommissionTotal());
						case DAY_FIELD_SHOOT:
							return Localization.formatCurrency(group
									.getInternalShootAgencyCommissionTotal());
						case DAY_FIELD_WRAP:
							return Localization.formatCurrency(group
									.getInternalWrapAgencyCommissionTotal());
						default:
							return Localization.formatCurrency(group
									.getInternalAgencyCommissionTotal(forPreProduction));
						}
					}
				}
			});
			result.add(col);

			// Percentage sub-columns appear only when showPercentages is set. They use the small
			// font and the extra-small width.
			if (showPercentages) {
				col = new ColumnDefinition();
				col.setHeader("%");
				col.setWidth(xSmallWidth);
				col.setSmallFont(true);
				col.setHideRightBorder(true);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return entry.getAgencyCommissionInstance() != null ? Localization
								.formatDays(entry.getAgencyCommissionInstance()
										.getRate())
								: "";
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			}
		}

		// MARKUP
		if (context.includeMarkups() && showMarkups) {
			// At most one MU column is added. Director markup is checked first, then rates markup,
			// then general markup, and all three show getMarkupValue.
			if (gridDefinition.hasDirectorMarkup()) {
				col = new ColumnDefinition();
				col.setHeader("MU");
				col.setSmallHeaderFont(true);
				col.setSmallFont(true);
				col.setWidth(xSmallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatDays(entry.getMarkupValue());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			} else if (gridDefinition.hasRatesMarkup()) {
				col = new ColumnDefinition();
				col.setHeader("MU");
				col.setSmallHeaderFont(true);
				col.setSmallFont(true);
				col.setWidth(xSmallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatDays(entry.getMarkupValue());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			} else if (gridDefinition.hasGeneralMarkup()) {
				col = new ColumnDefinition();
				col.setHeader("MU");
				col.setSmallHeaderFont(true);
				col.setSmallFont(true);
				col.setWidth(xSmallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatDays(entry.getMarkupValue());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			}
		}

		// BUYOUT, placed before IWC for group type 7
		if (gridDefinition.hasBuyout() && !forPreProduction
				&& group.getGroupType() == CalculationGroup.GROUP_TYPE_SPEAKERS) {
			// This block runs only for speakers groups, so in horizontal mode the markup header
			// below is always "Markup".
			col = new ColumnDefinition();
			col.setHeader(Localization.getCaption("buyout"));
			col.setWidth(xLargeWidth);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
					return Localization.formatCurrency(entry.getBuyoutResult());
				}

				public String getTotal(CalculationGroup group, int dayField) {
					return null;
				}
			});
			result.add(col);

			if (showPercentages) {
				col = new ColumnDefinition();
				col.setHeader("%");
				col.setSmallFont(true);
				col.setWidth(xSmallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatQuantity(entry
								.getBuyoutPercentage());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			}

			// In vertical mode the buyout markup column is an extra-row header "MU" with a span of
			// 3.
			if (context.includeMarkups() && showMarkups && gridDefinition.hasBuyout()	&& !forPreProduction) {
				col = new ColumnDefinition();
				col.setSmallHeaderFont(true);
				col.setSmallFont(true);
				if (verticalMarkups) {
					col.setExtraRowHeader(true);
					col.setHeader("MU");
					col.setExtraRowHeaderSpan(3);
				} else {
					String header = group.getGroupType() == CalculationGroup.GROUP_TYPE_SPEAKERS ? "Markup"
							: "MU " + Localization.getCaption("pdf.markup.buyouts");
					col.setHeader(header);
				}
				col.setWidth(xSmallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatDays(entry
								.getBuyoutMarkupValue());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			}
		}

		// IWC
		if (gridDefinition.hasIwc()) {
			// IWC values and totals switch on the day field and forAbroad in the same way as AGP,
			// but with payroll cost figures.
			col = new ColumnDefinition();
			col.setHeader(Localization.getCaption("lnk"));
			col.setWidth(largeWidth);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
					switch (dayField) {
					case DAY_FIELD_PREP:
						return Localization.formatCurrency(entry.getPrepPayrollCostsValue());
					case DAY_FIELD_SHOOT:
						return Localization.formatCurrency(entry.getShootPayrollCostsValue());
					case DAY_FIELD_WRAP:
						return Localization.formatCurrency(entry.getWrapPayrollCostsValue());
					default:
						return Localization.formatCurrency(entry
								.getPayrollCostsValue(forPreProduction));
					}
				}

				public String getTotal(CalculationGroup group, int dayField) {
					if (forAbroad) {
						switch (dayField) {
						case DAY_FIELD_PREP:
							return Localization.formatCurrency(group
									.getExternalPrepPayrollCostsTotal());
						case DAY_FIELD_SHOOT:
							return Localization.formatCurrency(group
									.getExternalShootPayrollCostsTotal());
						case DAY_FIELD_WRAP:
							return Localization.formatCurrency(group
									.getExternalWrapPayrollCostsTotal());
						default:
							return Localization.formatCurrency(group
									.getExternalPayrollCostsTotal(forPreProduction));
						}
					} else {
						switch (dayField) {
						case DAY_FIELD_PREP:
							return Localization.formatCurrency(group
									.getInternalPrepPayrollCostsTotal());
						case DAY_FIELD_SHOOT:
							return Localization.formatCurrency(group
									.getInternalShootPayrollCostsTotal());
						case DAY_FIELD_WRAP:
							return Localization.formatCurrency(group
									.getInternalWrapPayrollCostsTotal());
						default:
							return Localization.formatCurrency(group
									.getInternalPayrollCostsTotal(forPreProduction));
						}
					}
				}
			});
			result.add(col);

			if (showPercentages && pdfSettings.doPrintIwc()) {
				col = new ColumnDefinition();
				col.setHeader("%");
				col.setWidth(xSmallWidth);
				col.setSmallFont(true);

				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return entry.getPayrollCategoryInstance() != null ? Localization
								.formatDays(entry.getPayrollCategoryInstance()
										.getRate())
								: "";
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			}

			if (context.includeMarkups() && showMarkups && gridDefinition.hasIwc() && pdfSettings.doPrintIwc()) {
				col = new ColumnDefinition();
				col.setSmallHeaderFont(true);
				col.setSmallFont(true);
				if (verticalMarkups) {
					col.setExtraRowHeader(true);
					col.setHeader("MU");
					col.setExtraRowHeaderSpan(3);
				} else {
					col.setHeader("MU"
							+ Localization.getCaption("pdf.markup.lnk"));
				}
				col.setWidth(xSmallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatDays(entry
								.getPayrollCostsMarkupValue());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			}
		}

		// BUYOUT
		if (gridDefinition.hasBuyout() && !forPreProduction
				&& group.getGroupType() != CalculationGroup.GROUP_TYPE_SPEAKERS) {
			// For all other group types the buyout, percentage and markup columns come after IWC,
			// built as in the speakers block.
			col = new ColumnDefinition();
			col.setHeader(Localization.getCaption("buyout"));
			col.setWidth(xLargeWidth);
			col.setValueProvider(new ValueProvider() {
				public String getValue(CalculationEntry entry, int dayField) {
					return Localization.formatCurrency(entry.getBuyoutResult());
				}

				public String getTotal(CalculationGroup group, int dayField) {
					return null;
				}
			});
			result.add(col);

			if (showPercentages) {
				col = new ColumnDefinition();
				col.setHeader("%");
				col.setSmallFont(true);
				col.setWidth(xSmallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatQuantity(entry
								.getBuyoutPercentage());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			}

			if (context.includeMarkups() && showMarkups && gridDefinition.hasBuyout() && !forPreProduction) {
				col = new ColumnDefinition();
				col.setSmallHeaderFont(true);
				col.setSmallFont(true);
				if (verticalMarkups) {
					col.setExtraRowHeader(true);
					col.setHeader("MU");
					col.setExtraRowHeaderSpan(3);
				} else {
					String header = group.getGroupType() == CalculationGroup.GROUP_TYPE_SPEAKERS ? "Markup"
							: "MU "
									+ Localization
											.getCaption("pdf.markup.buyouts");
					col.setHeader(header);
				}
				col.setWidth(xSmallWidth);
				col.setValueProvider(new ValueProvider() {
					public String getValue(CalculationEntry entry, int dayField) {
						return Localization.formatDays(entry
								.getBuyoutMarkupValue());
					}

					public String getTotal(CalculationGroup group, int dayField) {
						return null;
					}
				});
				result.add(col);
			}
		}

		// TOTAL
		col = new ColumnDefinition();
		// The total column is the last in the list. Its row text follows the day field, and its
		// total row picks external or internal sums by forAbroad.
		col.setHeader(Localization.getCaption("total"));
		col.setWidth(xLargeWidth);
		col.setValueProvider(new ValueProvider() {
			public String getValue(CalculationEntry entry, int dayField) {
				switch (dayField) {
				case DAY_FIELD_PREP:
					return Localization.formatCurrency(entry.getPrepTotal());
				case DAY_FIELD_SHOOT:
					return Localization.formatCurrency(entry.getShootTotal());
				case DAY_FIELD_WRAP:
					return Localization.formatCurrency(entry.getWrapTotal());
				default:
					return Localization.formatCurrency(entry
							.getTotal(forPreProduction));
				}
			}

			public String getTotal(CalculationGroup group, int dayField) {
				if (forAbroad) {
					switch (dayField) {
					case DAY_FIELD_PREP:
						return Localization.formatCurrency(group.getExternalPrepTotal());
					case DAY_FIELD_SHOOT:
						return Localization.formatCurrency(group.getExternalShootTotal());
					case DAY_FIELD_WRAP:
						return Localization.formatCurrency(group.getExternalWrapTotal());
					default:
						return Localization.formatCurrency(group.getExternalTotal(forPreProduction));
					}
				} else {
					switch (dayField) {
					case DAY_FIELD_PREP:
						return Localization.formatCurrency(group.getInternalPrepTotal());
					case DAY_FIELD_SHOOT:
						return Localization.formatCurrency(group.getInternalShootTotal());
					case DAY_FIELD_WRAP:
						return Localization.formatCurrency(group.getInternalWrapTotal());
					default:
						return Localization.formatCurrency(group.getInternalTotal(forPreProduction));
					}
				}
			}
		});
		
		result.add(col);
		// With more than 14 columns, each column wider than xSmallWidth is scaled by 0.8 in
		// vertical mode or 0.9 otherwise, and the name column, still at width 0, is left alone.
		// Example: non-vertical large 0.09 becomes 0.081.
		for (ColumnDefinition c : result) {
			float width = c.getWidth();
			if (result.size() > 14 && c.getWidth() > xSmallWidth) {
				float shrinkFactor = verticalMarkups ? 0.8f : 0.9f;
				width *= shrinkFactor;
				c.setWidth(width);
			}
			captionWidth -= width;
		}
		// The name column receives 1 minus the sum of all other widths, after any shrinking.
		result.get(0).setWidth(captionWidth);
		return result;
	}

	private void createDescriptionPage(Document document, PdfWriter writer)
			throws DocumentException {
		String description = project.getProjectSettings()
				.getDescriptionText();
		// Nothing is added, not even a new page, when the description is null or blank.
		if (description == null || description.trim().equals("")) {
			return;
		}

		document.newPage();
		skipHeader = false;

		// Remove CDATA tags
		if (description.startsWith("![CDATA[")) {
			// A value starting with the CDATA marker loses those first 8 characters and its last
			// 10 characters.
			description = description.substring(8, description.length() - 10);
		}

		// HTML or TEXT?
		if (description.indexOf("<html>") > -1) {
			// Text containing "<html>" is converted by HtmlHelper into elements gathered in one
			// paragraph with the default font and its size as leading. Any other text is printed
			// as one plain paragraph.
			List<Element> elements = HtmlHelper
					.getElementsFromHtml(description);
			Paragraph para = new Paragraph();
			Font font = PdfResourceController.getDefaultFont();
			para.setFont(font);
			para.setLeading(font.getSize());
			para.setIndentationLeft(2);
			for (Element el : elements) {
				para.add(el);
			}
			para.setSpacingBefore(5f);
			para.setSpacingAfter(5f);
			document.add(para);
		} else {
			Paragraph para = new Paragraph(description, PdfResourceController
					.getDefaultFont());
			para.setSpacingBefore(5f);
			para.setSpacingAfter(5f);
			document.add(para);
		}
	}

	/**
	 * creates the PBS page(s)
	 */
	private void createPbs(Document document, PdfWriter writer,
			PdfSettings pdfSettings) throws DocumentException {
		PdfPCell cell;
		// Column weights for each half of the time-effort table: name 0.76, days 0.12, hours 0.12.
		float[] effortTableWidths = { 0.76f, 0.12f, 0.12f };
		document.newPage();
		skipHeader = false;

		// first only if NOT "description first"
		if (!pdfSettings.putDescriptionsFirst()) {
			// When descriptions are not put first, the description opens the PBS page, followed by
			// a horizontal line. It gets the same CDATA and HTML handling as
			// createDescriptionPage.
			String description = project.getProjectSettings()
					.getDescriptionText();
			if (description != null && !description.trim().equals("")) {
				// Remove CDATA tags
				if (description.startsWith("![CDATA[")) {
					description = description.substring(8, description
							.length() - 10);
				}

				// HTML or TEXT?
				if (description.indexOf("<html>") > -1) {
					
					List<Element> elements = HtmlHelper.getElementsFromHtml(description);
					Font font = PdfResourceController.getDefaultFont();
					Paragraph para = new Paragraph("", font);
					para.setLeading(font.getSize());
					for (Element el : elements) {
						para.add(el);
					}
					para.setIndentationLeft(2);
					para.setSpacingBefore(5f);
					para.setSpacingAfter(5f);
					document.add(para);
				} else {
					Paragraph para = new Paragraph(description,
							PdfResourceController.getDefaultFont());
					para.setSpacingBefore(5f);
					para.setSpacingAfter(5f);
					document.add(para);
				}
				drawHorizontalLine(document, writer);
			}
		}

		// A non-null PBS footer text is printed centred above the heading.
		if (project.getPbsSettings().getFooterText() != null) {
			Paragraph standardInfo = new Paragraph(project.getPbsSettings()
					.getFooterText(), PdfResourceController.getTableFont());
			standardInfo.setAlignment(Element.ALIGN_CENTER);
			standardInfo.setSpacingBefore(5f);
			standardInfo.setSpacingAfter(5f);
			document.add(standardInfo);
		}

		Paragraph para = new Paragraph("Production Briefing Specification",
				PdfResourceController.getGroupHeadlineFont());
		document.add(para);

		// The PBS blocks are stacked as cells of a one-column master table. The order is
		// descriptions, services, buyouts, then the optional abroad currency, fee and
		// payment-terms blocks, and finally time effort.
		PdfPTable masterTable = new PdfPTable(1);
		masterTable.setWidthPercentage(100.0f);
		masterTable.setSpacingBefore(5.0f);

		Font font = PdfResourceController.getDefaultFont();
		font.setSize(10);

		PdfPCell topTable = null;

		// PBS layout 2 selects the four-equal-column description layout. Any other value selects
		// the standard layout.
		if (GuiController.getPbsLayout() == 2) {
			topTable = createPbsDescriptionsTableV2();
		} else {
			topTable = createPbsDescriptionsTableV1();
		}

		masterTable.addCell(topTable);

		PdfPCell checkEntryCell;
		PdfPTable checkEntryTable = createPbsServicesTable();
		checkEntryCell = new PdfPCell(checkEntryTable);
		checkEntryCell.setBorder(Rectangle.NO_BORDER);
		masterTable.addCell(checkEntryCell);

		PdfPCell buyoutTable = new PbsBuyoutTable(project);
		masterTable.addCell(buyoutTable);

		// let's calculate the abroad totals
		BigDecimal externalTotal = project.getAbroadGrandTotal();
		// The currency block appears only when the abroad grand total is non-zero and the PBS
		// settings ask for it.
		if (BigDecimal.ZERO.compareTo(externalTotal) != 0
				&& project.getPbsSettings().isShowAbroadCurrency()) {
			PdfPCell currencyTable = new PbsCurrencyTable(project);
			masterTable.addCell(currencyTable);
		}

		// fees of production and arrangement, if set up
		if (AppSettings.getConfiguration().getFeeLayout() != FeeLayout.NONE
				&& (project.getPbsSettings().isShowFees() || project
						.getPbsSettings().isShowCastFees())) {
			// Fees appear only when a fee layout is configured and either fee flag is on.
			// Individual markups add a centred info line below the fee table.
			PdfPCell feeTable = new PbsFeeTable(project);
			masterTable.addCell(feeTable);
			if (project.hasIndividualMarkups()) {
				Font infoFont = PdfResourceController.getTableFont();
				PdfPCell infoCell = new PdfPCell(new Paragraph(infoFont
						.getSize(), Localization
						.getCaption("markup.individualInfo"), infoFont));
				infoCell.setBorder(Rectangle.NO_BORDER);
				infoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				masterTable.addCell(infoCell);
			}

		}

		// custom payment terms
		if (project.getPbsSettings().getPaymentTermsOption() > 0) {
			// A payment-terms option above zero adds the payment-terms table.
			PdfPCell pmtTable = new PbsPaymentTermsTable(project);
			masterTable.addCell(pmtTable);
		}

		PdfPTable dayEntryTable = createPbsTimeEffortTable(effortTableWidths);
		cell = new PdfPCell(dayEntryTable);
		cell.setBorder(Rectangle.NO_BORDER);
		masterTable.addCell(cell);

		document.add(masterTable);

		// The summary box follows the master table as a separate table.
		PdfPTable summaryTable = createPbsSummary();
		document.add(summaryTable);

		// The memo gets the same CDATA and HTML handling with the table font. A plain memo uses
		// the table font size as its leading.
		String memoText = project.getPbsSettings().getMemo();
		if (memoText != null && !memoText.trim().equals("")) {
			
			// Remove CDATA tags
			if (memoText.startsWith("![CDATA[")) {
				memoText = memoText.substring(8, memoText.length() - 10);
			}

			// HTML or TEXT?
			if (memoText.indexOf("<html>") > -1) {
				List<Element> elements = HtmlHelper
						.getElementsFromHtml(memoText);
				Font memoFont = PdfResourceController.getTableFont();
				Paragraph memo = new Paragraph("", memoFont);
				// The HTML memo's leading comes from font, the default font whose size was set to
				// 10 above, not from memoFont.
				memo.setLeading(font.getSize());
				memo.setIndentationLeft(2);
				memo.setSpacingBefore(memoFont.getSize());
				for (Element el : elements) {
					memo.add(el);
				}
				document.add(memo);
			} else {
				Font memoFont = PdfResourceController.getTableFont();
				Paragraph memo = new Paragraph(memoFont.getSize(), memoText, memoFont);
				document.add(memo);
			}
		}

		if (project.getPbsSettings().addSignature()) {
			// Signatures
			PdfPTable signatureTable = new PdfPTable(new float[] { 40, 20, 40 });
			// Signature block in a 40/20/40 table with two signing rows. Each has bottom-bordered
			// 30-point line cells left and right with a gap between them, then captions below:
			// date and place on the left, client or consignee on the right.
			signatureTable.setSpacingBefore(30f);
			signatureTable.setWidthPercentage(100);
			Font signatureFont = PdfResourceController.getTableFont();

			PdfPCell cell00 = new PdfPCell();
			cell00.setBorder(Rectangle.BOTTOM);
			cell00.setFixedHeight(30f);
			signatureTable.addCell(cell00);
			PdfPCell cell01 = new PdfPCell();
			cell01.setBorder(Rectangle.NO_BORDER);
			cell01.setFixedHeight(30f);
			signatureTable.addCell(cell01);
			PdfPCell cell02 = new PdfPCell();
			cell02.setBorder(Rectangle.BOTTOM);
			cell02.setFixedHeight(30f);
			signatureTable.addCell(cell02);

			PdfPCell cell10 = new PdfPCell(new Paragraph(
					signatureFont.getSize(), Localization
							.getCaption("signature.dateAndPlace"),
					signatureFont));
			cell10.setBorder(Rectangle.NO_BORDER);
			signatureTable.addCell(cell10);
			PdfPCell cell11 = new PdfPCell();
			cell11.setBorder(Rectangle.NO_BORDER);
			signatureTable.addCell(cell11);
			PdfPCell cell12 = new PdfPCell(new Paragraph(
					signatureFont.getSize(), Localization
							.getCaption("signature.client"), signatureFont));
			cell12.setBorder(Rectangle.NO_BORDER);
			signatureTable.addCell(cell12);

			PdfPCell cell20 = new PdfPCell();
			cell20.setBorder(Rectangle.BOTTOM);
			cell20.setFixedHeight(30f);
			signatureTable.addCell(cell20);
			PdfPCell cell21 = new PdfPCell();
			cell21.setBorder(Rectangle.NO_BORDER);
			cell21.setFixedHeight(30f);
			signatureTable.addCell(cell21);
			PdfPCell cell22 = new PdfPCell();
			cell22.setBorder(Rectangle.BOTTOM);
			cell22.setFixedHeight(30f);
			signatureTable.addCell(cell22);
			PdfPCell cell30 = new PdfPCell(new Paragraph(
					signatureFont.getSize(), Localization
							.getCaption("signature.dateAndPlace"),
					signatureFont));
			cell30.setBorder(Rectangle.NO_BORDER);
			signatureTable.addCell(cell30);
			PdfPCell cell31 = new PdfPCell();
			cell31.setBorder(Rectangle.NO_BORDER);
			signatureTable.addCell(cell31);
			PdfPCell cell32 = new PdfPCell(new Paragraph(
					signatureFont.getSize(), Localization
							.getCaption("signature.consignee"), signatureFont));
			cell32.setBorder(Rectangle.NO_BORDER);
			signatureTable.addCell(cell32);

			document.add(signatureTable);
		}
		// Sets the inherited endOfPbsReached flag once the PBS blocks have been added.
		endOfPbsReached = true;
	}

	/**
	 * Creates a table that contains information on the product, the client and
	 * so on -- standard format.
	 */

	private PdfPCell createPbsDescriptionsTableV1() {
		float[] columnWidths = { 0.2f, 0.3f, 0.2f, 0.3f };
		PdfPTable table = new PdfPTable(columnWidths);
		String language = Localization.getLanguage();

		List<DescriptionItem> descriptions = new ArrayList<DescriptionItem>();
		// With editable description keys, descriptions without a value are left out.
		for (Description d : project.getProjectSettings().getDescriptions()) {
			if (AppSettings.getConfiguration().isEditDescriptionKeys() &&
				(d.getValue() == null || d.getValue().equals(""))) {
				continue;
			}
			descriptions.add(new DescriptionItem(d));
		}

		// Items fill two key/value column pairs: row i holds item i and item i + itemsPerColumn,
		// with itemsPerColumn being size / 2 rounded down. Example: 5 items give 2 rows (0|2 and
		// 1|3), and item 4 goes on a final row.
		int itemsPerColumn = descriptions.size() / 2;
		for (int i = 0; i < itemsPerColumn; i++) {
			DescriptionItem item = descriptions.get(i);
			addDescriptionToTable(item, table, language);
			item = (i + itemsPerColumn < descriptions.size()) ? descriptions
					.get(i + itemsPerColumn) : null;
			addDescriptionToTable(item, table, language);
		}
		// A leftover item from an odd count goes in the right pair of a final row, and the left
		// pair is filled with empty cells.
		if (descriptions.size() > (itemsPerColumn * 2)) {
			addDescriptionToTable((DescriptionItem) null, table, language);
			DescriptionItem item = descriptions.get(descriptions.size() -1);
			addDescriptionToTable(item, table, language);
		}
		PdfPCell subCell = new PdfPCell(table);
		subCell.setBorder(Rectangle.NO_BORDER);
		return subCell;
	}

	/**
	 * Creates a table that contains information on the product, the client and
	 * so on -- alternative format with four equal columns.
	 */
	private PdfPCell createPbsDescriptionsTableV2() {
		float[] columnWidths = { 0.25f, 0.25f, 0.25f, 0.25f };
		PdfPTable table = new PdfPTable(columnWidths);
		String language = Localization.getLanguage();

		List<Description> descriptions = new ArrayList<Description>();
		for (Description d : project.getProjectSettings().getDescriptions()) {
			// Skips descriptions that are not CMC ones. When empty descriptions are shown, the
			// version and production keys are also skipped. When empty descriptions are hidden,
			// any without a value is skipped.
			if (
				(
					!d.isCmc()
					||
					(
						!AppSettings.getConfiguration().doHideEmptyDescriptions() &&
						(d.getKey().equals("version")	|| d.getKey().equals("production"))
					)
					||
					(
						AppSettings.getConfiguration().doHideEmptyDescriptions() &&
						(d.getValue() == null || d.getValue().equals(""))
					)
				)) {
				continue;
			}
			descriptions.add(d);
		}

		// itemsPerColumn rounds up here. Example: 5 items give 3 rows, 0|3, 1|4 and 2 with an
		// empty right pair.
		int itemsPerColumn = (int) Math.ceil(descriptions.size() / 2.0);
		for (int i = 0; i < itemsPerColumn; i++) {
			Description item = descriptions.get(i);
			addDescriptionToTable(item, table, language);
			item = (i + itemsPerColumn < descriptions.size()) ? descriptions
					.get(i + itemsPerColumn) : null;
			addDescriptionToTable(item, table, language);
		}
		if (descriptions.size() > (itemsPerColumn * 2)) {
			addDescriptionToTable((Description) null, table, language);
			Description item = descriptions.get(descriptions.size() -1);
			addDescriptionToTable(item, table, language);
		}
		PdfPCell subCell = new PdfPCell(table);
		subCell.setBorder(Rectangle.NO_BORDER);
		subCell.setPaddingBottom(5.0f);
		return subCell;
	}

	/**
	 * Creates a table that contains information on the product, the client and
	 * so on.
	 * 
	 */
	private PdfPTable createProjectDescriptionsTable() {
		float[] columnWidths = { 0.2f, 0.3f, 0.2f, 0.3f };
		PdfPTable table = new PdfPTable(columnWidths);
		table.setWidthPercentage(100);
		String language = Localization.getLanguage();
		ProjectSettings settings = project.getProjectSettings();
		Description item;
		List<Description> descriptions = settings.getDescriptions();

		// Descriptions indexed by key. If a key appears twice, the later one wins.
		Map<String, Description> dMap = new HashMap<String, Description>();
		for (Description d : descriptions) {
			dMap.put(d.getKey(), d);
		}

		// Missing client, agency or job descriptions are created with localized names for every
		// supported language. They are appended to the list returned by getDescriptions().
		item = dMap.get("client");
		if (item == null) {
			item = new Description("client");
			for (String lng : Localization.getSupportedLanguages()) {
				item.setName(lng, Localization.getCaption("descriptions.client", lng));
			}
			descriptions.add(item);
		}
		// Cells come out as client and date on the first row, then agency and job on the second,
		// filling the four columns.
		addDescriptionToTable(item, table, language);

		item = dMap.get("ceDate");
		if (item == null) {
			item = new Description("ceDate");
			for (String lng : Localization.getSupportedLanguages()) {
				item.setName(lng, Localization.getCaption("descriptions.ceDate", lng));
			}
			descriptions.add(item);
		}
		else {
			// An existing ceDate is cloned before its value is replaced by the project date. A
			// newly created ceDate gets the date directly.
			item =  item.clone();
		}
		item.setValue(settings.getProjectDate());
		addDescriptionToTable(item, table, language);

		item = dMap.get("agency");
		if (item == null) {
			item = new Description("agency");
			for (String lng : Localization.getSupportedLanguages()) {
				item.setName(lng, Localization.getCaption("descriptions.agency", lng));
			}
			descriptions.add(item);
		}
		addDescriptionToTable(item, table, language);

		item = dMap.get("job");
		if (item == null) {
			item = new Description("job");
			for (String lng : Localization.getSupportedLanguages()) {
				item.setName(lng, Localization.getCaption("descriptions.job", lng));
			}
			descriptions.add(item);
		}
		addDescriptionToTable(item, table, language);

		return table;
	}

	private void addDescriptionToTable(DescriptionItem item, PdfPTable topTable, String language) {
		String name = "";
		String value = "";
		if (item != null) {
			// Editable keys use the item's own localized name, otherwise the caption
			// "descriptions." plus the key, followed by a colon. A null item gives an empty
			// key/value pair, used to pad rows.
			name = AppSettings.getConfiguration().isEditDescriptionKeys() ?
					item.getName(Localization.getLanguage()) + ":" : 
							Localization.getCaption("descriptions." + item.getKey()) + ":";

			value = item.getValue();
		}

		PdfPCell keyCell = new DefaultCell(name, PdfResourceController
				.getTableFont(), 0, Element.ALIGN_LEFT);
		PdfPCell valueCell = new DefaultCell(value, PdfResourceController
				.getTableFont(), 0, Element.ALIGN_LEFT);

		topTable.addCell(keyCell);
		topTable.addCell(valueCell);
	}

	private void addDescriptionToTable(Description item, PdfPTable topTable, String language) {
		String name = "";
		String value = "";

		// Works like the DescriptionItem overload, except that editable keys also switch to the
		// default font.
		Font font = AppSettings.getConfiguration().isEditDescriptionKeys() ? 
				PdfResourceController.getDefaultFont() : PdfResourceController.getTableFont();

		if (item != null) {
			name = AppSettings.getConfiguration().isEditDescriptionKeys() ?
					item.getName(Localization.getLanguage()) + ":" : 
							Localization.getCaption("descriptions." + item.getKey()) + ":";

			value = item.getValue();
		}

		PdfPCell keyCell = new DefaultCell(name, font, 0, 0);
		topTable.addCell(keyCell);
		PdfPCell valueCell = new DefaultCell(value, font, 0, Element.ALIGN_LEFT);
		topTable.addCell(valueCell);
	}

	/**
	 * Creates a service table for the PBS
	 * 
	 */
	private PdfPTable createPbsServicesTable() throws DocumentException {
		float[] widths = { 0.1f, 0.75f, 0.15f };
		String[] headers = {
				Localization.getCaption("pbs.checkEntryTable.columnHeadline1"),
				Localization.getCaption("pbs.checkEntryTable.columnHeadline2"),
				Localization.getCaption("pbs.checkEntryTable.columnHeadline3") };
		String language = Localization.getLanguage();

		PdfPTable leftTable = createCheckTableHeader(widths, headers);
		leftTable.setExtendLastRow(false);
		PdfPTable rightTable = createCheckTableHeader(widths, headers);
		rightTable.setExtendLastRow(false);
		List<PbsCheckEntry> checkEntries = project.getPbsSettings()
				.getPbsCheckEntries();

		// Fewer than 20 check entries use a one-column table. At 20 or more, the entries are split
		// into two side-by-side halves with the first ceil(n/2) on the left. Example: 25 entries
		// give 13 left and 12 right.
		boolean singleColumn = checkEntries.size() < 20;
		PdfPTable checkEntryTable = singleColumn ? new PdfPTable(
				new float[] { 100f }) : new PdfPTable(new float[] { 50f, 50f });

		checkEntryTable.setWidthPercentage(100.0f);
		checkEntryTable.setSpacingBefore(15.0f);
		checkEntryTable.setExtendLastRow(false);
		int half = (int) Math.ceil(checkEntries.size() / 2.0);
		int number = 1;

		for (int i = 0; i < checkEntries.size(); i++) {
			PbsCheckEntry entry = checkEntries.get(i);
			// An inclusive entry shows an X in the boxed check column. Sub-entries are indented by
			// four spaces.
			String info = entry.isInclusive() ? "X" : "";
			String subEntryTab = entry.isSubEntry() ? "    " : "";
			PdfPTable table = (i < half || singleColumn) ? leftTable
					: rightTable;
			// number runs on across both halves, so the right half starts at half + 1.
			table.addCell(new DefaultCell(String.valueOf(number),
					PdfResourceController.getTableFont(), Rectangle.BOTTOM,
					0));
			table.addCell(new DefaultCell(subEntryTab
					+ entry.getName(language), PdfResourceController
					.getTableFont(), Rectangle.BOTTOM, 0));
			table.addCell(new DefaultCell(info, PdfResourceController
					.getTableFont(), Rectangle.BOX, Element.ALIGN_CENTER));
			number++;
		}
		if (!singleColumn) {
			// here, we assume both half tables are the same length
			// adding the dummy cells to rightTable is enough
			while (number < (half * 2)) {
				rightTable.addCell(new DefaultCell("", PdfResourceController
						.getTableFont(), Rectangle.BOX, Element.ALIGN_CENTER));
				rightTable.addCell(new DefaultCell("", PdfResourceController
						.getTableFont(), Rectangle.BOX, Element.ALIGN_CENTER));
				rightTable.addCell(new DefaultCell("", PdfResourceController
						.getTableFont(), Rectangle.BOX, Element.ALIGN_CENTER));
				number++;
			}
		}

		// Each half is wrapped in a cell with a 1-point box border.
		PdfPCell leftCell = new PdfPCell(leftTable);
		leftCell.setBorder(Rectangle.BOX);
		leftCell.setBorderWidth(1);
		checkEntryTable.addCell(leftCell);
		if (!singleColumn) {
			PdfPCell rightCell = new PdfPCell(rightTable);
			rightCell.setBorder(Rectangle.BOX);
			rightCell.setBorderWidth(1);
			checkEntryTable.addCell(rightCell);
		}
		return checkEntryTable;
	}

	/**
	 * creates the "Time effort" of the PBS
	 * 
	 */
	private PdfPTable createPbsTimeEffortTable(float[] widths)
			throws DocumentException {
		String[] headers = {
				Localization.getCaption("pbs.dayEntryTable.columnHeadline1"),
				Localization.getCaption("pbs.dayEntryTable.columnHeadline2"),
				Localization.getCaption("pbs.dayEntryTable.columnHeadline3") };
		PdfPTable dayEntryTable = new PdfPTable(new float[] { 50f, 50f });
		dayEntryTable.setExtendLastRow(false);
		dayEntryTable.setWidthPercentage(100.0f);
		dayEntryTable.setSpacingBefore(15.0f);

		PdfPTable leftTable = createEffortTableHeader(widths, headers);
		leftTable.setExtendLastRow(false);
		PdfPTable rightTable = createEffortTableHeader(widths, headers);
		rightTable.setExtendLastRow(false);

		List<PbsDayEntry> dayEntries = project.getPbsSettings()
				.getPbsDayEntries();

		String language = Localization.getLanguage();
		// The left half takes the first (n + 1) / 2 day entries and the right half the rest.
		// Example: 5 entries put 0–2 on the left and 3–4 on the right.
		int half = (dayEntries.size() + 1) / 2;

		for (int i = 0; i < half; i++) {
			PbsDayEntry leftEntry = dayEntries.get(i);
			PbsDayEntry rightEntry = null;
			// Reading past the end of the list throws IndexOutOfBoundsException, which is caught
			// here to mean there is no right-hand entry for this row.
			try {
				rightEntry = dayEntries.get(i + half);
			} catch (IndexOutOfBoundsException e) {
				rightEntry = null;
			}
			leftTable.addCell(new DefaultCell(leftEntry.getName(language),
					PdfResourceController.getTableFont(), Rectangle.BOTTOM,
					Element.ALIGN_LEFT));
			leftTable.addCell(new DefaultCell(Localization.formatDays(leftEntry
					.getDays()) + "", PdfResourceController.getTableFont(),
					Rectangle.BOX, Element.ALIGN_RIGHT));
			leftTable.addCell(new DefaultCell(Localization
					.formatHours(leftEntry.getHours())
					+ "", PdfResourceController.getTableFont(),
					Rectangle.BOX, Element.ALIGN_RIGHT));
			if (rightEntry != null) {
				rightTable.addCell(new DefaultCell(rightEntry.getName(language),
						PdfResourceController.getTableFont(), Rectangle.BOTTOM,
						Element.ALIGN_LEFT));
				rightTable.addCell(new DefaultCell(Localization
						.formatDays(rightEntry.getDays())
						+ "", PdfResourceController.getTableFont(),
						Rectangle.BOX, Element.ALIGN_RIGHT));
				rightTable.addCell(new DefaultCell(Localization
						.formatHours(rightEntry.getHours())
						+ "", PdfResourceController.getTableFont(),
						Rectangle.BOX, Element.ALIGN_RIGHT));
			} else {
				rightTable.addCell(new DefaultCell("", PdfResourceController
						.getTableFont(), Rectangle.BOTTOM, Element.ALIGN_LEFT));
				rightTable.addCell(new DefaultCell("", PdfResourceController
						.getTableFont(), Rectangle.BOX, Element.ALIGN_RIGHT));
			}
		}
		PdfPCell leftCell = new PdfPCell(leftTable);
		leftCell.setBorder(Rectangle.BOX);
		leftCell.setBorderWidth(1);
		PdfPCell rightCell = new PdfPCell(rightTable);
		rightCell.setBorder(Rectangle.BOX);
		rightCell.setBorderWidth(1);
		dayEntryTable.addCell(leftCell);
		dayEntryTable.addCell(rightCell);

		return dayEntryTable;
	}

	/**
	 * creates the lower right box of the PBS with the total budget overview
	 * including subtotals
	 */
	private PdfPTable createPbsSummary() {
		PdfPCell cell;
		PdfPTable summaryTable = new PdfPTable(2);
		summaryTable.setExtendLastRow(false);
		summaryTable.setWidthPercentage(100.0f);
		summaryTable.setSpacingBefore(5.0f);

		List<String[]> values = new ArrayList<String[]>();
		boolean forPreProduction = project.getPdfSettings()
				.isPreProduction();
		// Total = grand total + handling fee + production fee, each at scale 6 with half-up
		// rounding. Unlike the summary footer, both fees are always added here, whatever the fee
		// settings.
		BigDecimal provision = project
				.getProductionFeeTotal(forPreProduction).setScale(6,
						BigDecimal.ROUND_HALF_UP);
		BigDecimal handlingFee = project.getHandlingFeeTotal(
				forPreProduction).setScale(6, BigDecimal.ROUND_HALF_UP);
		BigDecimal projectTotal = project.getGrandTotal(forPreProduction)
				.add(handlingFee).add(provision);
		projectTotal = projectTotal.setScale(6, BigDecimal.ROUND_HALF_UP);

		values.add(new String[] {
				Localization.getCaption("pbs.summaryCell1"),
				project.getDefaultCurrency(),
				Localization.formatCurrency(projectTotal) });
		values
				.add(new String[] {
						Localization.getCaption("pbs.summaryCell2"),
						project.getDefaultCurrency(),
						Localization.formatCurrency(project
								.getWeatherdayTotal()) });

		if (project.hasAdditionalCosts()) {
			for (AdditionalCosts costs : project.getAdditionalCosts()) {
				if (costs.getValue() == null
						|| (BigDecimal.ZERO.compareTo(costs.getValue()) == 0)) {
					continue;
				}
				values.add(new String[] { costs.getDescription(),
						project.getDefaultCurrency(),
						Localization.formatCurrency(costs.getValue()) });
			}
		}

		// An odd number of values is padded with a blank triple, so the two-column table ends on a
		// full row.
		if ((values.size() % 2) == 1) {
			values.add(new String[] { "", "", "" });
		}

		// Each value becomes a nested block: the caption on top, with the right-aligned currency
		// and the amount side by side below it.
		for (String[] value : values) {
			PdfPTable table1 = new PdfPTable(1);
			table1.addCell(new DefaultCell(value[0],
					PdfResourceController.getTableFont(),
					Rectangle.NO_BORDER, 0));

			PdfPTable table2 = new PdfPTable(2);
			cell = new DefaultCell(value[1], PdfResourceController
					.getTableFont(), Rectangle.NO_BORDER, Element.ALIGN_RIGHT, true);
			table2.addCell(cell);
			PdfPCell coloredCell = new DefaultCell(value[2],
					PdfResourceController.getTableFont(),
					Rectangle.NO_BORDER, 0);
			table2.addCell(coloredCell);
			cell = new PdfPCell(table2);
			cell.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell);
			PdfPCell mainCell = new PdfPCell(table1);

			// A block with an empty caption keeps a box border if it has a currency and gets no
			// border if it is the blank padding. Blocks with a caption keep PdfPCell's default
			// border.
			if ("".equals(value[0])) { // blank fields without caption text
				if (!"".equals(value[1])) {
					mainCell.setBorder(Rectangle.BOX); // show box
				}
				else {
					mainCell.setBorder(Rectangle.NO_BORDER); // completely
																// blank
				}
			}
			summaryTable.addCell(mainCell);
		}
		return summaryTable;
	}

	private void drawHorizontalLine(Document document, PdfWriter writer) {
		PdfContentByte cb = writer.getDirectContent();
		float y = writer.getVerticalPosition(true) - 5;
		cb.moveTo(document.left(), y);
		cb.lineTo(document.right(), y);
		cb.stroke();
	}

	/**
	 * Finds the last included subgroup index (needed for drawing bottom lines
	 * correctly)
	 * 
	 **/
	private int getLastSubgroupIndex(CalculationGroup group,
			InclusionStrategy inclusionStrategy, boolean doSplitBuyouts) {
		// Counts printed rows: one per included subgroup, two when a split buyout row follows, and
		// one for a whole keep-with-next chain. Returns count − 1, or 0 when nothing is included.
		// Example: A, B with split buyouts, and C give 4 rows and return 3.
		int result = 0;
		for (int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
			CalculationGroup subgroup = group.getSubGroups().get(iGroup);
			if (inclusionStrategy.include(subgroup)) {
				result++;
				if (doSplitBuyouts
						&& subgroup.doSplitBuyouts()
						&& inclusionStrategy.include(subgroup.getView(
								Domesticity.BOTH, CostAspect.BUYOUT))) {
					result++;
				} else {
					// Chain members are skipped without an inclusion check, matching
					// createSummary's merge loop.
					while (subgroup.isKeepWithNext()
							&& iGroup + 1 < group.getSubGroups().size()) {
						iGroup++;
						subgroup = group.getSubGroups().get(iGroup);
					}
				}
			}
		}
		if (result == 0) {
			return result;
		}
		return result - 1;
	}

	/**
	 * Determines if the current line is the last among included subgroups
	 * (needed for drawing bottom lines correctly)
	 * 
	 **/
	private boolean isLastLine(int currentLine, CalculationGroup group,
			InclusionStrategy inclusionStrategy, boolean doSplitBuyouts) {
		// Recomputes the last index on every call, walking all subgroups each time.
		if (currentLine == getLastSubgroupIndex(group, inclusionStrategy,
						doSplitBuyouts)) {
			return true;
		} else {
			return false;
		}
	}
	
}
