/*
 * main loads each Language's gui properties resource into its own Properties object and then
 * writes them as one ';'-separated CSV to target/gui_properties.csv. loadExistingProperties must
 * run before exportToCSV, or every bundle is empty and only the header is written. Rows come from
 * the keys of the DE bundle only, so a key found only in other languages is not exported. Row
 * order follows the Properties key set, not the source file.
 */
package net.midaro.cmc.util;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;

import net.midaro.cmc.domain.Language;

/**
 * Creates a CSV-File of the gui-properties.
 * The first row is a header row for identifying language columns.
 * The first column is the key of the property.
 * The other columns "DE" to "ES" are the different language columns.
 * 
 */
public class ResourcePropertyExporter {
  private final String RESOURCE_BASENAME = "/net/midaro/cmc/resources/gui";
  private static final String TARGET_GUI_PROPERTIES_CSV = "target/gui_properties.csv";

  private final Map<Language, Properties> resourceBundles = new Hashtable<>();


  public static void main(String[] args) throws Exception {
    ResourcePropertyExporter exporter = new ResourcePropertyExporter();
    exporter.loadExistingProperties();
    exporter.exportToCSV();
  }

  /**
   * One empty Properties object per language, filled later by loadExistingProperties.
   */
  public ResourcePropertyExporter() throws IOException {
    for (Language language : Language.values()) {
      resourceBundles.put(language, new Properties());
    }
  }

  public void loadExistingProperties() throws IOException {
    for (Language language : Language.values()) {
      Properties properties = resourceBundles.get(language);
      // For DE this resolves to /net/midaro/cmc/resources/gui_de.properties, an absolute classpath
      // location.
      String resourceLocation = getResourceLocation(RESOURCE_BASENAME, language);
      InputStream inputStream = this.getClass().getResourceAsStream(resourceLocation);
      if (inputStream == null) {
        throw new IllegalArgumentException(resourceLocation);
      }
      properties.load(inputStream);
    }
  }

  public void exportToCSV() throws IOException {
    @SuppressWarnings("resource")
    FileOutputStream outputStream = new FileOutputStream(TARGET_GUI_PROPERTIES_CSV);
    // Written in the platform default charset, which ResourcePropertyImporter also uses when
    // reading.
    CSVWriter writer = new CSVWriter(new OutputStreamWriter(outputStream, Charset.defaultCharset()), ';');

    writer.writeNext(header());
    // Keys from DE only.
    List<String> keys = new ArrayList<>(resourceBundles.get(Language.DE).stringPropertyNames());

    for (String key : keys) {
      String[] row = propertyValues(key);
      writer.writeNext(row);
    }

    writer.close();
  }

  private String[] header() {
    // the first column above the keys stays empty
    int valueIndex = 1;
    // One column wider than the number of languages; index 0, above the keys, stays null.
    String[] values = new String[Language.values().length + 1];

    for (Language language : Language.values()) {
      // Columns follow Language declaration order, while ResourcePropertyImporter reads them by
      // the fixed indices DE=1 to ES=5, so both must agree.
      values[valueIndex++] = language.name();
    }
    return values;
  }

  private String getResourceLocation(String base, Language language) {
    return base + "_" + language.name().toLowerCase() + ".properties";
  }

  private String[] propertyValues(String key) {
    int valueIndex = 0;
    String[] values = new String[Language.values().length + 1];

    values[valueIndex++] = key;
    for (Language language : Language.values()) {
      try {
        // getProperty returns null for a key missing in that language, leaving the cell null.
        values[valueIndex++] = resourceBundles.get(language).getProperty(key);
      } catch (MissingResourceException e) {
        System.err.println(e.getMessage() + ", locale " + language.getLocale());
      }
    }
    return values;
  }
}
