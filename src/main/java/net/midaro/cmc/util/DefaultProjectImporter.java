/*
 * Rebuilds the default calculation project from a ';'-separated CSV file. It loads the template
 * project, takes its group tree apart into an ID index, then re-adds groups, subgroups and entries
 * in CSV order with names from the language columns. The result is saved to
 * target/new_default.xml, and CO2 rows that lack carbon settings are printed afterwards. process()
 * fixes the order: the index must exist before readCSV pulls groups and entries from it. Each
 * entry row needs an earlier GROUP or SUB_GROUP row to have set the current group.
 */
package net.midaro.cmc.util;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.controller.Environment;
import net.midaro.cmc.dao.CmcDao;
import net.midaro.cmc.dao.CmcXmlDao;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;

public class DefaultProjectImporter {

  /** stores the entries of CO2 rows which have no carbon settings yet */
  private final List<CalculationEntry> missingCarbonInformation = new ArrayList<>();

  /**
   * Exits with status 1 unless exactly one argument, the CSV path, is given.
   */
  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.out.println("Usage: [CSV FILE]");
      System.exit(1);
    }
    String csvImportFile = args[0];
    DefaultProjectImporter importer = new DefaultProjectImporter(csvImportFile);
    importer.process();
  }

  /** Maps the language key of every filled language column to its value. */
  private static Map<String, String> names(String[] row) {
    Map<String, String> names = new HashMap<>();
    for (Column column : Column.values()) {
      if (column.isLanguageColumn() && !column.value(row).isEmpty()) {
        names.put(column.getLanguageKey(), column.value(row));
      }
    }
    return names;
  }

  /**
   * Maps each CSV column to its position in a row; only the five name columns carry a language
   * key, and ID and TYPE return null from getLanguageKey.
   */
  public static enum Column {
    ID(0, null), // id of an entry
    TYPE(1, null), // type of an entry (GROUP, SUB_GROUP, ENTRY)
    DE(2, "DE"), // German
    EN(3, "EN"), // English
    FR(4, "FR"), // French
    PT(5, "PT"), // Portuguese
    ES(6, "ES"); // Spanish

    private final int index;
    private final String language;

    private Column(int index, String language) {
      this.index = index;
      this.language = language;
    }

    public String getLanguageKey() { return language; }
    public boolean isLanguageColumn() { return (language != null); }

    /**
     * Trims the cell at this column's index. A row shorter than index+1 fields throws
     * ArrayIndexOutOfBoundsException, and because names() reads every column, each row needs at
     * least seven fields.
     */
    public String value(String... values) {
      return values[index].trim();
    }
  }

  /**
   * parse tests the constants in declaration order and the first match wins, so EMPTY is checked
   * before ENTRY_NORMAL; both expect a blank type cell and differ only in whether the DE name is
   * blank.
   */
  public static enum RowType {
    EMPTY("") { // one of the rows without data
      @Override
      public boolean isRow(String... values) {
        // Matches the header row, whose ID cell is literally "ID", or any row with a blank type, a
        // digits-or-empty ID and an empty German name.
        return (Column.ID.value(values).equals(Column.ID.name()) || (super.isRow(values) && Column.DE.value(values).isEmpty()));
      }
    },

    GROUP("ORDNER"),
    SUB_GROUP("Unterordner"),

    ENTRY_NORMAL("") {
      @Override
      public boolean isRow(String... values) {
        return super.isRow(values) && !Column.DE.value(values).isEmpty();
      }
    },
    ENTRY_CO2("Co2 Berechnung");

    /**
     * Throws IllegalArgumentException with the row when no type matches, for example type "Ordner"
     * (the match is case-sensitive) or ID "12a".
     */
    public static RowType parse(String... values) {
      for (RowType rowType : RowType.values()) {
        if (rowType.isRow(values)) {
          return rowType;
        }
      }
      throw new IllegalArgumentException("Row is not recognized:\n" + Arrays.asList(values));
    }

    private final String value;

    private RowType(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    public boolean isRow(String... values) {
      // Base test: the trimmed type cell must equal this constant's value exactly, and the ID must
      // be zero or more digits, so an empty ID passes.
      return Column.TYPE.value(values).equals(value) && Column.ID.value(values).matches("\\d*");
    }
  }

  private CalculationProject calculationProject;
  /**
   * Group that receives the entries of the following entry rows; it stays null until the first
   * GROUP or SUB_GROUP row, so an entry row before that fails with a NullPointerException.
   */
  private CalculationGroup currentCalculationGroup;
  private final CSVReader csvReader;
  private CalculationDataIndex calculationDataIndex;

  public DefaultProjectImporter(String csvImportFile) throws IOException {
    Reader reader = new BufferedReader(new FileReader(new File(csvImportFile)));
    // Cells are split on ';' rather than comma.
    this.csvReader = new CSVReader(reader, ';');
  }

  /**
   * Order matters: the index takes the template's groups out of the project, readCSV puts them
   * back, and only then is the project saved.
   */
  public void process() throws Exception {
    calculationProject = loadDefaultProject();
    calculationDataIndex = CalculationDataIndex.buildIndex(calculationProject);
    readCSV();
    saveProject(calculationProject);
    printToDos();
  }

  public CalculationProject loadDefaultProject() throws Exception {
    CmcDao dao = new CmcXmlDao();
    String filename = String.format("templates/%s%s", AppSettings.getConfiguration().getDefaultTemplate(), AppSettings.getConfiguration().getFileExtension());
    String path = Environment.getAppFile(filename);
    CalculationProject project = dao.loadProject(path);
    // Seeds CalculationEntry's id counter with the template's largest entry id before readCSV
    // creates entries for rows without an ID.
    CalculationEntry.setNextId(project.getMaxEntryId());
    return project;
  }

  public void saveProject(CalculationProject project) {
    CmcDao dao = new CmcXmlDao();
    // Written relative to the working directory, not back to the template.
    dao.saveProject(project, "target/new_default.xml");
  }

  public void printToDos() {
    // The heading is printed only when at least one CO2 row lacked carbon settings.
    if (!missingCarbonInformation.isEmpty())
      System.out.println("Missing carbon information for:");
    for (CalculationEntry entry : missingCarbonInformation) {
      System.out.println(entry);
    }
  }

  public void readCSV() throws IOException {
    String[] row = null; // read the whole file
    while ((row = csvReader.readNext()) != null) {
      // parse the row as full entry or group
      RowType rowType = RowType.parse(row);
      String id = Column.ID.value(row);
      Map<String, String> names = names(row);
      CalculationEntry internalCalculationEntry, externalCalculationEntry; 
      
      switch (rowType) {
        case GROUP:
          // Groups can only come from the template index, so group rows must carry an ID.
          if (id.isEmpty())
            throw new IllegalStateException("Illegal row without ID:\n" + Arrays.asList(row));
          // removeGroup throws if the ID is unknown or was used by an earlier row. The group comes
          // back with its entries and subgroups already cleared by the index and gets only what
          // later rows add.
          this.currentCalculationGroup = calculationDataIndex.removeGroup(Long.valueOf(id));
          currentCalculationGroup.setNames(names);
          // The project's group list was cleared by buildIndex, so top-level groups reappear in
          // CSV order.
          calculationProject.addGroup(currentCalculationGroup);
          break;
        case SUB_GROUP:
          if (id.isEmpty())
            throw new IllegalStateException("Illegal row without ID:\n" + Arrays.asList(row));
          this.currentCalculationGroup = calculationDataIndex.removeGroup(Long.valueOf(id));
          currentCalculationGroup.setNames(names);
          // Attached to the project's last calculation group rather than to
          // currentCalculationGroup, which then points at the subgroup so that following entry
          // rows land in it.
          calculationProject.getLastCalculationGroup().addNode(currentCalculationGroup);
          break;
        case ENTRY_CO2:
        case ENTRY_NORMAL:
          // A row without ID gets a brand-new entry; a row with ID reuses the template entry, and
          // each ID may be used once.
          if (id.isEmpty()) {
            internalCalculationEntry = new CalculationEntry();
          } else {
            internalCalculationEntry = calculationDataIndex.removeEntry(Long.valueOf(id));
          }
          internalCalculationEntry.setNames(names);
          // CO2 rows whose entry has no carbon settings are recorded for printToDos; normal rows
          // that are carbon relevant get carbon behaviour and formula group reset to 0.
          if (rowType == RowType.ENTRY_CO2 && !internalCalculationEntry.isCarbonRelevant()) {
            missingCarbonInformation.add(internalCalculationEntry);
          } else if (rowType == RowType.ENTRY_NORMAL && internalCalculationEntry.isCarbonRelevant()) {
            internalCalculationEntry.setCarbonBehaviour(0);
            internalCalculationEntry.setCarbonFormulaGroup(0);
          }
          // Each row yields an internal entry and an external clone of it. The clone gets the
          // project's default abroad currency without recalculating, and the internal entry's
          // carbon settings are copied onto it again.
          externalCalculationEntry = internalCalculationEntry.clone();
          // get the correct default currency for external calculation entries
          externalCalculationEntry.setCurrencyWithoutRecalculation(calculationProject.getProjectSettings().getDefaultAbroadCurrency());
          // keep the carbon settings from the internal entries
          externalCalculationEntry.copyCarbonSettingsFrom(internalCalculationEntry);
          currentCalculationGroup.getInternalEntries().add(internalCalculationEntry);
          currentCalculationGroup.getExternalEntries().add(externalCalculationEntry);
          break;
        // EMPTY rows, such as the header, add nothing.
        default:
          break;
      }
    }
    
    // and now init the project
    this.calculationProject.init();
  }

  /**
   * Flattens the template's group tree into maps keyed by ID and hands out each group and each
   * entry ID at most once; groups and entries never requested are dropped from the rebuilt
   * project.
   */
  public static class CalculationDataIndex {
    public static CalculationDataIndex buildIndex(CalculationProject project) {
      CalculationDataIndex calculationDataIndex = new CalculationDataIndex();
      calculationDataIndex.indexGroups(project.getCalculationGroups());
      // Clearing the top-level list lets readCSV rebuild the project purely from the CSV.
      project.getCalculationGroups().clear();
      return calculationDataIndex;
    }

    private final Map<Long, CalculationGroup> groups = new Hashtable<>();
    private final Map<Long, CalculationEntry> entries = new Hashtable<>();
    private final Set<Long> usedGroupIDs = new HashSet<>();
    private final Set<Long> usedEntryIDs = new HashSet<>();

    private void indexEntries(List<CalculationEntry> entries) {
      for (CalculationEntry entry : entries) {
        indexEntry(entry);
      }
    }
    private void indexEntry(CalculationEntry entry) {
      // Internal and external entries share this one map, so any repeated entry ID across the
      // template throws an IllegalArgumentException without a message.
      if (entries.containsKey(entry.getEntryId()))
        throw new IllegalArgumentException();
      this.entries.put(entry.getEntryId(), entry);
    }

    private void indexGroup(CalculationGroup group) {
      if (groups.containsKey(group.getId()))
        throw new IllegalArgumentException();
      this.groups.put(group.getId(), group);
      // Children are indexed before the lists are cleared below, so their objects stay reachable
      // only through the maps.
      indexEntries(group.getInternalEntries());
      indexEntries(group.getExternalEntries());
      indexGroups(group.getSubGroups());

      group.getInternalEntries().clear();
      group.getExternalEntries().clear();
      group.getSubGroups().clear();
    }

    private void indexGroups(List<CalculationGroup> groups) {
      for (CalculationGroup group : groups) {
        indexGroup(group);
      }
    }

    /**
     * Leaves the map unchanged and only records the ID as used; calling removeEntry(5) twice
     * throws "ID is already used: 5" the second time.
     */
    public CalculationEntry removeEntry(long id) {
      if (usedEntryIDs.contains(id))
        throw new IllegalArgumentException("ID is already used: " + id);
      if (!entries.containsKey(id))
        throw new IllegalArgumentException("ID is unknown: " + id);
      usedEntryIDs.add(id);
      return entries.get(id);
    }
    /**
     * Same rules as removeEntry, tracked separately, so a group and an entry may share a numeric
     * ID.
     */
    public CalculationGroup removeGroup(long id) {
      if (usedGroupIDs.contains(id))
        throw new IllegalArgumentException("ID is already used: " + id);
      if (!groups.containsKey(id))
        throw new IllegalArgumentException("ID is unknown: " + id);
      usedGroupIDs.add(id);
      return groups.get(id);
    }
  }
}
