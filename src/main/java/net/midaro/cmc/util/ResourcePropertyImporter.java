/*
 * Loads the current gui properties of every Language, overlays them with the translations from a
 * ';'-separated CSV named by the first program argument, and writes each merged bundle to
 * target/gui_<language>.properties. main fixes the order: existing values load first, so keys
 * absent from the CSV survive and CSV values replace the others. Columns are read by the fixed
 * indices in columnIndexMapping, not by the header row.
 */
package net.midaro.cmc.util;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import net.midaro.cmc.domain.Language;

/**
 * Imports the CSV-File of the gui-properties.
 * The first row is a header row for identifying language columns.
 * The first column is the key of the property.
 * The other columns "DE" to "ES" are the different language columns.
 * 
 */
public class ResourcePropertyImporter {
  private final String RESOURCE_BASENAME = "/net/midaro/cmc/resources/gui";
  private final String RESOURCE_TARGET = "target/gui";

  private final Map<Language, Integer> columnIndexMapping;
  private final Map<Language, Properties> resourceBundles = new Hashtable<>();


  /**
   * Without an argument, args[0] throws ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) throws Exception {
    ResourcePropertyImporter importer = new ResourcePropertyImporter();
    importer.loadExistingProperties();
    importer.fillProperties(args[0]);
    importer.writePropertiesToFiles();
  }

  public ResourcePropertyImporter() {
    for (Language language : Language.values()) {
      resourceBundles.put(language, new Properties());
    }
    
    // Every Language constant needs an entry here, because fillProperties unboxes the index for
    // each one.
    columnIndexMapping = new EnumMap<>(Language.class);
    // index in csv row for every language
    columnIndexMapping.put(Language.DE, 1);
    columnIndexMapping.put(Language.EN, 2);
    columnIndexMapping.put(Language.FR, 3);
    columnIndexMapping.put(Language.PT, 4);
    columnIndexMapping.put(Language.ES, 5);
  }

  private String getResourceLocation(String base, Language language) {
    return base + "_" + language.name().toLowerCase() + ".properties";
  }

  public void loadExistingProperties() throws IOException {
    for (Language language : Language.values()) {
      Properties properties = resourceBundles.get(language);
      String resourceLocation = getResourceLocation(RESOURCE_BASENAME, language);
      InputStream inputStream = this.getClass().getResourceAsStream(resourceLocation);
      if (inputStream == null) {
        throw new IllegalArgumentException(resourceLocation);
      }
      properties.load(inputStream);
    }
  }

  public void fillProperties(String file) throws IOException {
    @SuppressWarnings("resource")
    FileInputStream inputStream = new FileInputStream(file);
    // Reads in the platform default charset, matching the exporter.
    CSVReader reader = new CSVReader(new InputStreamReader(inputStream, Charset.defaultCharset()), ';');

    String[] row;

    while ((row = reader.readNext()) != null) {
      String key = row[0];
      
      // Rows with an empty first cell are skipped, such as a header whose first cell is empty.
      if (key != null && !key.isEmpty()) {
        for (Language language : Language.values()) {
          // An empty cell overwrites the existing translation with an empty string, and a row
          // shorter than six fields throws ArrayIndexOutOfBoundsException.
          String value = row[columnIndexMapping.get(language)];
          resourceBundles.get(language).setProperty(key, value);
        }
      }
    }
    
    reader.close();
  }

  public void writePropertiesToFiles() throws IOException {
    for (Language language : Language.values()) {
      Properties properties = resourceBundles.get(language);
      // The target directory must already exist, or FileOutputStream throws FileNotFoundException.
      OutputStream outputStream = new FileOutputStream(getResourceLocation(RESOURCE_TARGET, language));
      properties.store(outputStream, null);
      outputStream.close();
    }
  }
}
