/*
 * Builds an A4 PDF report that compares planned amounts with actuals for a calculation project,
 * writes it to a temporary file and hands it to the operating system's viewer. print renders an
 * overview followed by numbered detail sections for each group and subgroup, each with separate
 * domestic and abroad tables; printSummary renders only the overview. The detail helpers share the
 * pos counter, the project field set by the public entry points, and one header-caption array that
 * each section overwrites at index 1 before building a table. The column layout switches between
 * six and nine columns depending on the project's split-actuals setting.
 */
package net.midaro.cmc.controller.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.controller.pdf.components.DefaultCell;
import net.midaro.cmc.controller.pdf.components.ExtendedSummary;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.PdfSettings;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

public class ActualsPdfPrintController extends BasePdfController {
    /**
     * Running row number shown in the first column of every detail row. print resets it to zero
     * and each printed entry increments it, so numbering continues across all tables of one
     * document.
     */
    private int pos;
    private transient Logger log = Logger.getLogger(ActualsPdfPrintController.class);

    /**
     * Lets the user choose a target file in a save dialog and copies the PDF at source there;
     * nothing is copied when the dialog is cancelled or closed.
     */
    private void savePdf(String source) {
        String path = null;
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (!f.isDirectory()) {
                    if (!f.getName().toLowerCase().endsWith(".pdf")) {
                        return false;
                    }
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

                // The extension is appended only when missing, so "report" becomes "report.pdf"
                // while "Report.PDF" is kept as typed.
                if (!path.toLowerCase().endsWith(".pdf")) {
                    path += ".pdf";
                }

                copyFiles(source, path);

                break;
            // Cancel falls through to the default branch, which does nothing.
            case JFileChooser.CANCEL_OPTION:

            default:
                break;
        }
    }

    /**
     * Copies source to dest by mapping the whole source file read-only and writing that mapping to
     * the destination channel in one call. Failures are logged rather than thrown, so callers get
     * no signal whether the copy succeeded.
     */
    private void copyFiles(String source, String dest) {
        FileChannel in = null, out = null;
        try {
            try {
                in = new FileInputStream(source).getChannel();
                out = new FileOutputStream(dest).getChannel();

                long size = in.size();
                MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);

                out.write(buf);
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (FileNotFoundException e) {
            // This catch must come before the IOException one because FileNotFoundException is a
            // subclass of it; it covers a missing source or a destination that cannot be opened
            // for writing.
            log.error("Could not open PDF file, maybe it is already opened by another Program. Exception was: ", e);
        } catch (IOException e) {
            log.error("An Exception occured: ", e);
        }
    }

    /**
     * Opens path with the platform's default application: "open" on macOS, and the url.dll file
     * protocol handler through rundll32 on Windows. Any other system gets an
     * IllegalArgumentException, which the catch blocks in print and printSummary do not handle, so
     * it propagates out of those methods.
     */
    private void openPDF(String path) throws IOException {

        log.debug(String.format("openPDF: %s", path));

        Process proc;

        if (SystemUtils.IS_OS_MAC) {
            String[] cmds = {"open", path};
            proc = Runtime.getRuntime().exec(cmds);
            log.debug(String.format("MacOS: %s", proc.toString()));
        } else if (SystemUtils.IS_OS_WINDOWS) {
            String cmd = String.format("rundll32 url.dll,FileProtocolHandler \"%s\"", path);
            proc = Runtime.getRuntime().exec(cmd);
            log.debug(String.format("Windows: %s", proc.toString()));
        } else {
            throw new IllegalArgumentException("Unknown operating-system!");
        }
        // The child's error stream is drained line by line into the error log until it closes, and
        // only then is the exit code awaited; a process that keeps that stream open blocks the
        // caller here.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
        String line = null;
        while ((line = reader.readLine()) != null) {
            log.error(line);
        }

        // Stays 0 when the wait is interrupted, so the debug line below then reports 0 rather than
        // a real exit code.
        int retVal = 0;
        try {
            retVal = proc.waitFor();
        } catch (InterruptedException e) {
            log.error("Error while waiting for Process: ", e);
            e.printStackTrace();
        }

        log.debug(String.format("openPDF return value: %s", retVal));
    }

    /**
     * Writes only the overview section to a fresh temporary file with the prefix CMA and opens it.
     * The file is marked for deletion when the JVM exits. Unlike print, it leaves pos untouched
     * because no detail rows are written.
     */
    public void printSummary(CalculationProject project) {
        String path = "";
        pageNo = 1;
        File file = null;
        this.project = project;

        try {
            file = File.createTempFile("CMA", ".pdf");
            file.deleteOnExit();
            path = file.getAbsolutePath();

            float[] margins = getDocMargins();
            Document document = new Document(PageSize.A4, margins[0], margins[1], margins[2], margins[3]);
            // The writer is attached and this object registered as page-event handler before
            // document.open(), so that events for the first page already reach it.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
            writer.setPageEvent(this);
            document.open();

            {
                createExtendedSummary(document, writer);
            }

            // Closing finishes and flushes the PDF; the viewer is launched only afterwards so that
            // it reads a complete file.
            document.close();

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
     * Writes the full report, an overview page followed by detail pages, to a file in the system
     * temp folder named after the export filename, and opens it. pageNo, pos and project are reset
     * or replaced first so that a second call on the same instance starts numbering from scratch.
     */
    public void print(CalculationProject project) {
        String path = "";
        pageNo = 1;
        pos = 0;
        File file = null;
        this.project = project;

        try {
            PdfSettings pdfSettings = project.getPdfSettings();

            // The outline mode from the project's PDF settings decides the header and footer
            // dimensions, which are set before the margins are read and the document is created.
            boolean isScopeOutline = pdfSettings.getOutlineMode() == PdfSettings.OUTLINE_MODE_SCOPE;

            setHeaderFooterDimensions(isScopeOutline);

            // Unlike printSummary, the name comes from the export filename rather than being made
            // unique, so an earlier file with the same name in the temp folder is overwritten by
            // the FileOutputStream below.
            String tempFolder = System.getProperty("java.io.tmpdir");
            String filename = GuiController.getExportFilename("pdf", true);
            // characters not allowed in file names
            char[] invalidChars = "\\/:*?\"<>|".toCharArray();
            // Each forbidden character becomes an underscore, for example "Plan: A/B" turns into
            // "Plan_ A_B".
            for (char ch : invalidChars) {
                filename = filename.replace(ch, '_');
            }
            file = new File(tempFolder, filename);

            file.deleteOnExit();
            path = file.getAbsolutePath();

            float[] margins = getDocMargins();
            Document document = new Document(PageSize.A4, margins[0], margins[1], margins[2], margins[3]);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
            writer.setPageEvent(this);
            document.open();

            {
                createExtendedSummary(document, writer);
                // The detail pages start on a new page after the overview table; createDetailPages
                // calls newPage again, which iText ignores while the current page is still empty.
                document.newPage();
                createDetailPages(document, writer);
            }

            document.close();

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
     * Adds the overview heading preceded by an empty line, a line naming the project's internal
     * currency code, and the ExtendedSummary table built from the project.
     */
    private void createExtendedSummary(Document document, PdfWriter writer) throws DocumentException {
        skipHeader = false;

        Paragraph para = new Paragraph("\n" + Localization.getCaption("overview"),
                PdfResourceController.getGroupHeadlineFont());
        document.add(para);

        String defaultCurrency = project.getProjectSettings().getInternalCurrency().getCurrencyCode();
        document
                .add(new Paragraph(Localization.getCaption("internalCurrency") + ": " + defaultCurrency,
                        PdfResourceController.getDefaultFont()));

        PdfPTable summary = new ExtendedSummary(project);
        document.add(summary);
    }

    /**
     * Builds a full-width table with one header row from parallel arrays of relative column widths
     * and captions, with 15 points of space above and below. It returns null when the arrays
     * differ in length; every caller takes both arrays from getColumnWidths and getColumnNames,
     * which follow the same split-actuals setting and so give 9 and 9 or 6 and 6 entries.
     */
    private PdfPTable createTableHeader(float[] widths, String[] contents) {
        if (widths.length != contents.length) {
            return null;
        }

        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100f);
        table.setSpacingBefore(15);
        table.setSpacingAfter(15);

        int count = 0;
        for (String content : contents) {
            count++;
            // count is 1-based, so the second caption, the group-path column, is the one
            // left-aligned; every other header cell is centred.
            if (count == 2) {
                table.addCell(createFirstTableHeadlineCell(content));
            } else {
                table.addCell(createTableHeadlineCell(content));
            }
        }

        return table;
    }

    /**
     * Appends the total row of the domestic table, built from internal entries. Its cells follow
     * the column layout: blank, caption, plan, three split-actuals cells only when enabled,
     * actual, balance and a blank remarks cell, giving 6 or 9 cells. Balance is plan minus actual,
     * for example a domestic total of 1000 against internal actuals of 800 gives 200; a negative
     * value means the actuals exceed the plan.
     */
    private void addInternalTotalsToDetailsTable(PdfPTable table, CalculationGroup group, boolean showPercentages,
                                                 boolean forPreProduction) {
        String name = Localization.getCaption("total");
        table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), 15, 0, false));
        table.addCell(new DefaultCell(name, PdfResourceController.getTableSumFont(), 15, 0, false));


        String plan = Localization.formatCurrency(group.getDomesticTotal());
        String actual = Localization.formatCurrency(group.getInternalActualTotal());
        String balance = Localization.formatCurrency(group.getDomesticTotal().subtract(group.getInternalActualTotal()));

        table.addCell(new DefaultCell(plan, PdfResourceController.getTableSumFont(), 15, 2, false));
        if (project.getProjectSettings().doSplitActuals()) {
            table.addCell(new DefaultCell(Localization.formatCurrency(group.getPlannedExternalActualsTotal(CalculationGroup.DOMESTIC)), PdfResourceController.getTableSumFont(), 15, 2, false));
            table.addCell(new DefaultCell(Localization.formatCurrency(group.getInvoicedExternalActualsTotal(CalculationGroup.DOMESTIC)), PdfResourceController.getTableSumFont(), 15, 2, false));
            table.addCell(new DefaultCell(Localization.formatCurrency(group.getInternalActualsTotal(CalculationGroup.DOMESTIC)), PdfResourceController.getTableSumFont(), 15, 2, false));
        }
        table.addCell(new DefaultCell(actual, PdfResourceController.getTableSumFont(), 15, 2, false));
        table.addCell(new DefaultCell(balance, PdfResourceController.getTableSumFont(), 15, 2, false));
        table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), 15, 0, false));
    }

    /**
     * Same layout as the domestic total row, but taken from the group's abroad total and external
     * actual total, with the split cells queried for the ABROAD side.
     */
    private void addExternalTotalsToDetailsTable(PdfPTable table, CalculationGroup group, boolean showPercentages,
                                                 boolean forPreProduction) {
        String name = Localization.getCaption("total");
        table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), 15, 0, false));
        table.addCell(new DefaultCell(name, PdfResourceController.getTableSumFont(), 15, 0, false));

        String plan = Localization.formatCurrency(group.getAbroadTotal());
        String actual = Localization.formatCurrency(group.getExternalActualTotal());
        String balance = Localization.formatCurrency(group.getAbroadTotal().subtract(group.getExternalActualTotal()));

        table.addCell(new DefaultCell(plan, PdfResourceController.getTableSumFont(), 15, 2, false));
        if (project.getProjectSettings().doSplitActuals()) {
            table.addCell(new DefaultCell(Localization.formatCurrency(group.getPlannedExternalActualsTotal(CalculationGroup.ABROAD)), PdfResourceController.getTableSumFont(), 15, 2, false));
            table.addCell(new DefaultCell(Localization.formatCurrency(group.getInvoicedExternalActualsTotal(CalculationGroup.ABROAD)), PdfResourceController.getTableSumFont(), 15, 2, false));
            table.addCell(new DefaultCell(Localization.formatCurrency(group.getInternalActualsTotal(CalculationGroup.ABROAD)), PdfResourceController.getTableSumFont(), 15, 2, false));
        }
        table.addCell(new DefaultCell(actual, PdfResourceController.getTableSumFont(), 15, 2, false));
        table.addCell(new DefaultCell(balance, PdfResourceController.getTableSumFont(), 15, 2, false));
        table.addCell(new DefaultCell("", PdfResourceController.getTableSumFont(), 15, 0, false));
    }

    /**
     * Adds one row per external entry of the group, then the abroad total row. Entries whose plan
     * and actual are both zero, with null counted as zero, are skipped without using up a position
     * number.
     */
    private void addExternalEntriesToDetailsTable(PdfPTable table, CalculationGroup group, boolean showPercentages,
                                                  boolean forPreProduction) {
        for (CalculationEntry entry : group.getExternalEntries()) {
            BigDecimal total = entry.getTotal();
            BigDecimal actual = entry.getActualTotal();

            if (total == null) {
                total = BigDecimal.ZERO;
            }
            if (actual == null) {
                actual = BigDecimal.ZERO;
            }

            if ((total.compareTo(BigDecimal.ZERO) == 0) && (actual.compareTo(BigDecimal.ZERO) == 0)) {
                continue;
            }

            // Only the actual amount is converted to its domestic value through the entry's
            // currency before the balance is taken; the planned total is used as getTotal returns
            // it. The actual column therefore shows the converted value.
            actual = entry.getCurrency().getDomesticValue(actual);

            BigDecimal balance = total.subtract(actual);

            String name = entry.getName(Localization.getLanguage());
            // Pre-increment, so the first printed row shows 1; because pos is shared, the next
            // table continues from the last number used.
            String posText = String.format("%s", ++pos);

            table.addCell(new DefaultCell(posText, PdfResourceController.getTableFont(), 15, 2, false));
            table
                    .addCell(new DefaultCell(name, PdfResourceController.getTableFont(), 15, 0, false));
            table.addCell(new DefaultCell(Localization.formatCurrency(total), PdfResourceController.getTableFont(),
                    15, 2, false));
            if (project.getProjectSettings().doSplitActuals()) {
                table.addCell(new DefaultCell(Localization.formatCurrency(entry.getPlannedExternalTotal()), PdfResourceController.getTableFont(), 15, 2, false));
                table.addCell(new DefaultCell(Localization.formatCurrency(entry.getInvoicedExternalTotal()), PdfResourceController.getTableFont(), 15, 2, false));
                table.addCell(new DefaultCell(Localization.formatCurrency(entry.getInternalTotal()), PdfResourceController.getTableFont(), 15, 2, false));
            }
            table.addCell(new DefaultCell(Localization.formatCurrency(actual), PdfResourceController.getTableFont(),
                    15, 2, false));
            table.addCell(new DefaultCell(Localization.formatCurrency(balance), PdfResourceController.getTableFont(),
                    15, 2, false));
            table.addCell(new DefaultCell(entry.getBalanceRemarks(), PdfResourceController.getTableFont(),
                    15, 0, false));
        }
        addExternalTotalsToDetailsTable(table, group, showPercentages, forPreProduction);
    }

    /**
     * Mirror of the external version for internal entries, ending with the domestic total row;
     * here the actual amount is used without any currency conversion.
     */
    private void addInternalEntriesToDetailsTable(PdfPTable table, CalculationGroup group, boolean showPercentages,
                                                  boolean forPreProduction) {
        for (CalculationEntry entry : group.getInternalEntries()) {
            BigDecimal total = entry.getTotal();
            BigDecimal actual = entry.getActualTotal();

            if (total == null) {
                total = BigDecimal.ZERO;
            }
            if (actual == null) {
                actual = BigDecimal.ZERO;
            }

            if ((total.compareTo(BigDecimal.ZERO) == 0) && (actual.compareTo(BigDecimal.ZERO) == 0)) {
                continue;
            }

            BigDecimal balance = total.subtract(actual);

            String name = entry.getName(Localization.getLanguage());
            String posText = String.format("%s", ++pos);

            table.addCell(new DefaultCell(posText, PdfResourceController.getTableFont(), 15, 2, false));
            table
                    .addCell(new DefaultCell(name, PdfResourceController.getTableFont(), 15, 0, false));
            table.addCell(new DefaultCell(Localization.formatCurrency(total), PdfResourceController.getTableFont(),
                    15, 2, false));
            if (project.getProjectSettings().doSplitActuals()) {
                table.addCell(new DefaultCell(Localization.formatCurrency(entry.getPlannedExternalTotal()), PdfResourceController.getTableFont(), 15, 2, false));
                table.addCell(new DefaultCell(Localization.formatCurrency(entry.getInvoicedExternalTotal()), PdfResourceController.getTableFont(), 15, 2, false));
                table.addCell(new DefaultCell(Localization.formatCurrency(entry.getInternalTotal()), PdfResourceController.getTableFont(), 15, 2, false));
            }
            table.addCell(new DefaultCell(Localization.formatCurrency(actual), PdfResourceController.getTableFont(),
                    15, 2, false));
            table.addCell(new DefaultCell(Localization.formatCurrency(balance), PdfResourceController.getTableFont(),
                    15, 2, false));
            table.addCell(new DefaultCell(entry.getBalanceRemarks(), PdfResourceController.getTableFont(),
                    15, 0, false));
        }
        addInternalTotalsToDetailsTable(table, group, showPercentages, forPreProduction);
    }

    /**
     * Walks the project's top-level groups in order, numbering each non-zero group as j1 and its
     * non-zero subgroups as j1.j2, so the second shown subgroup of the third shown group is headed
     * "3.2". A group whose grand total is zero is left out entirely, including its subgroups, and
     * takes no number. forPreProduction stays false for every total queried here.
     */
    private void createDetailPages(Document document, PdfWriter writer) throws DocumentException {
        skipHeader = false;
        int j1 = 0, j2;

        boolean showPercentages = project.getPdfSettings().isDisplayPercentages();
        String language = Localization.getLanguage();
        boolean forPreProduction = false;

        document.newPage();
        Paragraph para;

        for (CalculationGroup group : project.getCalculationGroups()) {

            if (group.getGrandTotal(forPreProduction).compareTo((new BigDecimal(0))) != 0) {

                // getVerticalPosition measures from the bottom edge of the page, so a new page
                // starts when fewer than 160 points remain; the second check compares against four
                // bottom margins, for example 144 points with a 36-point margin, so a heading is
                // not left alone at the foot of a page.
                if (writer.getVerticalPosition(true) < 160) {
                    document.newPage();
                }
                String groupPath = group.getSummaryName(language);
                j1++;
                para = new Paragraph("\n" + j1 + ". " + group.getSummaryName(language),
                        PdfResourceController.getGroupHeadlineFont());

                if (writer.getVerticalPosition(false) < (document.bottomMargin() * 4)) {
                    document.newPage();
                }

                document.add(para);

                float[] widths = getColumnWidths();
                String[] tableHeaderFields = getColumnNames();

                // A group without direct entries gets only its heading here and then continues
                // with its subgroups.
                if ((group.getInternalEntries().size() > 0) || (group.getExternalEntries().size() > 0)) {
                    // Caption for the second header column: when both domestic and abroad totals
                    // are non-zero the domestic table is labelled "path / domestic", otherwise the
                    // bare path; the abroad table always gets "path / abroad". A group with only
                    // abroad costs therefore skips the domestic table and shows just the "/
                    // abroad" caption.
                    if ((group.getInternalTotal(forPreProduction).compareTo(BigDecimal.valueOf(0)) != 0)
                            && (group.getExternalTotal(forPreProduction)).compareTo(BigDecimal.valueOf(0)) != 0) {
                        // %1s and %2s are minimum field widths, not argument indexes, so the
                        // arguments are used in order; a one-character caption would gain a
                        // leading space.
                        tableHeaderFields[1] = String.format("%1s / %2s", groupPath, Localization.getCaption("domestic"));
                    } else {
                        tableHeaderFields[1] = groupPath;
                    }

                    if ((group.getInternalTotal(forPreProduction).compareTo(BigDecimal.valueOf(0)) != 0)) {
                        PdfPTable table = createTableHeader(widths, tableHeaderFields);
                        table.setHeaderRows(1);
                        addInternalEntriesToDetailsTable(table, group, showPercentages, forPreProduction);
                        document.add(table);
                    }
                    if ((group.getExternalTotal(forPreProduction)).compareTo(BigDecimal.valueOf(0)) != 0) {
                        tableHeaderFields[1] = String.format("%1s / %2s", groupPath, Localization.getCaption("abroad"));
                        PdfPTable table = createTableHeader(widths, tableHeaderFields);
                        table.setHeaderRows(1);
                        addExternalEntriesToDetailsTable(table, group, showPercentages, forPreProduction);
                        document.add(table);
                    }
                }

                // Subgroup numbers restart at 1 under each group.
                j2 = 0;
                for (int iGroup = 0; iGroup < group.getSubGroups().size(); iGroup++) {
                    CalculationGroup subGroup = group.getSubGroups().get(iGroup);

                    if (subGroup.getGrandTotal(forPreProduction).compareTo(BigDecimal.valueOf(0)) != 0) {

                        // Subgroups use lower page-break thresholds than groups: 130 points and
                        // three bottom margins.
                        if (writer.getVerticalPosition(true) < 130) {
                            document.newPage();
                        }

                        j2++;
                        String subGroupPath = String.format("%1s / %2s", groupPath, subGroup.getSummaryName(language));
                        para = new Paragraph("\n" + j1 + "." + j2 + " " + subGroup.getSummaryName(language),
                                PdfResourceController.getGroupHeadlineFont());

                        if (writer.getVerticalPosition(false) < (document.bottomMargin() * 3)) {
                            document.newPage();
                        }

                        document.add(para);

                        // At this point tableHeaderFields still holds the caption last written for
                        // the parent group or an earlier subgroup; addDetailsTable then overwrites
                        // index 1 again for the subgroup's own tables.
                        PdfPTable table = createTableHeader(widths, tableHeaderFields);
                        table.setHeaderRows(1);

                        addDetailsTable(document, subGroup, widths, tableHeaderFields, subGroupPath, showPercentages,
                                forPreProduction);

                        document.add(table);
                    }
                }
            }

        }
    }

    /**
     * Adds the domestic and abroad tables for one subgroup, choosing which to show by its domestic
     * and abroad totals rather than the internal and external totals used for top-level groups. It
     * overwrites index 1 of the caller's header array in place, so the caller afterwards sees the
     * last caption written here.
     */
    private void addDetailsTable(Document document, CalculationGroup estimationGroup, float[] widths,
                                 String[] tableHeaderFields, String groupPath, boolean showPercentages, boolean forPreProduction)
            throws DocumentException {

        if ((estimationGroup.getDomesticTotal().compareTo(BigDecimal.valueOf(0)) != 0)
                && (estimationGroup.getAbroadTotal().compareTo(BigDecimal.valueOf(0)) != 0)) {
            tableHeaderFields[1] = String.format("%1s / %2s", groupPath, Localization.getCaption("domestic"));
        } else {
            tableHeaderFields[1] = groupPath;
        }

        if (estimationGroup.getDomesticTotal().compareTo(BigDecimal.valueOf(0)) != 0) {
            PdfPTable table = createTableHeader(widths, tableHeaderFields);
            table.setHeaderRows(1);
            addInternalEntriesToDetailsTable(table, estimationGroup, showPercentages, forPreProduction);
            document.add(table);
        }

        if (estimationGroup.getAbroadTotal().compareTo(BigDecimal.valueOf(0)) != 0) {
            tableHeaderFields[1] = String.format("%1s / %2s", groupPath, Localization.getCaption("abroad"));
            PdfPTable table = createTableHeader(widths, tableHeaderFields);
            table.setHeaderRows(1);
            addExternalEntriesToDetailsTable(table, estimationGroup, showPercentages, forPreProduction);
            document.add(table);
        }

    }

    /**
     * Relative widths for the detail tables; each set sums to 1.00, with nine columns when actuals
     * are split and six otherwise, matching getColumnNames and the cell count of every row.
     */
    private float[] getColumnWidths() {
        float[] splitWidths = {0.04f, 0.24f, 0.10f, 0.1f, 0.1f, 0.1f, 0.1f, 0.10f, 0.12f};
        float[] defaultWidths = {0.05f, 0.30f, 0.15f, 0.15f, 0.15f, 0.20f};
        if (project.getProjectSettings().doSplitActuals()) {
            return splitWidths;
        }
        return defaultWidths;
    }

    /**
     * The first two captions are empty: the first column holds position numbers and the second is
     * filled with the group path by the caller. A new array is built on every call, so changes at
     * index 1 stay within one group's section.
     */
    private String[] getColumnNames() {
        String[] splitTableHeaderFields = new String[]{"", "", Localization.getCaption("summary.plan"), Localization.getCaption("grid.plannedExternal"), Localization.getCaption("grid.invoicedExternal"),
                Localization.getCaption("costType.internal"), Localization.getCaption("summary.actual"), Localization.getCaption("summary.balance"), Localization.getCaption("grid.remarks")};
        String[] tableHeaderFields = new String[]{"", "", Localization.getCaption("summary.plan"), Localization.getCaption("summary.actual"), Localization.getCaption("summary.balance"), Localization.getCaption("grid.remarks")};
        if (project.getProjectSettings().doSplitActuals()) {
            return splitTableHeaderFields;
        }
        return tableHeaderFields;
    }

    /**
     * Centred header cell on the headline background colour, used for every column except the
     * second.
     */
    private PdfPCell createTableHeadlineCell(String text) {
        Font font = new Font();
        font = PdfResourceController.getTableHeadlineFont();

        Paragraph paragraph = new Paragraph(text, font);

        PdfPCell cell = new PdfPCell(paragraph);

        cell.setBackgroundColor(PdfResourceController.getTableHeadlineBackgroundColor());
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);

        return cell;
    }

    /**
     * Left-aligned variant for the second column, which carries the group path caption.
     */
    private PdfPCell createFirstTableHeadlineCell(String text) {
        Font font = new Font();
        font = PdfResourceController.getTableHeadlineFont();

        Paragraph paragraph = new Paragraph(text, font);

        PdfPCell cell = new PdfPCell(paragraph);

        cell.setBackgroundColor(PdfResourceController.getTableHeadlineBackgroundColor());

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);

        return cell;
    }
}
