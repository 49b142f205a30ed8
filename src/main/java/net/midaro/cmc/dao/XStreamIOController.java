/*
 * Reads and writes calculation projects, project summaries and summary bundles as XStream XML
 * stored in files. Each save, each load and getOutputXml builds a fresh XStream through
 * configureNewXStream, whose aliases, attribute mappings, converters and omitted fields define the
 * file format for both directions. Projects always go into a zip with one entry for the main
 * project and one per sub-project, and are read back in entry order. Summaries and bundles go
 * through createProjectOutputStream and createProjectInputStream, which zip only when the
 * compressed-project-file setting is on. Saves write a "~"-prefixed file beside the target and
 * rename it over the target, and caught errors become a false or null result instead of being
 * thrown.
 */
package net.midaro.cmc.dao;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DateConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.midaro.cmc.controller.AppSettings;
import net.midaro.cmc.dao.util.EnumMapConverter;
import net.midaro.cmc.dao.util.LocalMapConverter;
import net.midaro.cmc.dao.util.TextMapConverter;
import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.CarbonEmissionCluster;
import net.midaro.cmc.domain.GroupSummary;
import net.midaro.cmc.domain.Language;
import net.midaro.cmc.domain.ProjectSummary;
import net.midaro.cmc.domain.SummaryBundle;
import net.midaro.cmc.domain.details.AdditionalCosts;
import net.midaro.cmc.domain.details.AgencyCommission;
import net.midaro.cmc.domain.details.CarbonFormula;
import net.midaro.cmc.domain.details.Currency;
import net.midaro.cmc.domain.details.Description;
import net.midaro.cmc.domain.details.DescriptionItem;
import net.midaro.cmc.domain.details.ExportGroup;
import net.midaro.cmc.domain.details.FeeGroup;
import net.midaro.cmc.domain.details.FieldInfo;
import net.midaro.cmc.domain.details.GenericIdClass;
import net.midaro.cmc.domain.details.GenericIdRateClass;
import net.midaro.cmc.domain.details.GenericSettings;
import net.midaro.cmc.domain.details.GenericSettingsCollections;
import net.midaro.cmc.domain.details.Invoice;
import net.midaro.cmc.domain.details.NamedItem;
import net.midaro.cmc.domain.details.OvertimeCategory;
import net.midaro.cmc.domain.details.OvertimeSetting;
import net.midaro.cmc.domain.details.OvertimeSupplement;
import net.midaro.cmc.domain.details.PayrollCategory;
import net.midaro.cmc.domain.details.PdfSettings;
import net.midaro.cmc.domain.details.ProjectSettings;
import net.midaro.cmc.domain.details.ResourceRegistry;
import net.midaro.cmc.domain.details.pbs.BuyoutInfo;
import net.midaro.cmc.domain.details.pbs.PbsCheckEntry;
import net.midaro.cmc.domain.details.pbs.PbsDayEntry;
import net.midaro.cmc.domain.details.pbs.PbsSettings;
import net.midaro.cmc.domain.details.scope.AspectRatio;
import net.midaro.cmc.domain.details.scope.CalculationUnit;
import net.midaro.cmc.domain.details.scope.FormatInfo;
import net.midaro.cmc.domain.details.scope.Meeting;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.domain.details.scope.ScopeSettings;
import net.midaro.cmc.domain.details.scope.ScreenResolution;
import net.midaro.cmc.domain.details.scope.ShootLocation;
import net.midaro.cmc.domain.details.scope.SpotLanguage;
import net.midaro.cmc.domain.details.scope.TextFragment;
import net.midaro.cmc.domain.details.scope.Title;

import org.apache.log4j.Logger;

public class XStreamIOController {
	
    /**
     * Class-wide logger; every exception caught in this class is reported here, not rethrown.
     */
    private static final transient Logger _log = Logger.getLogger(XStreamIOController.class);
    
    /**
     * Holds no state, since each method builds its own XStream, so one instance can serve any
     * number of calls.
     */
    public XStreamIOController() {}
    
    /**
     * Delegates to loadProjectUsingXStream, so a project file is always opened as a zip, whatever
     * the compressed-project-file setting says.
     */
    public CalculationProject loadProject(String filename) throws CmcFileLockException {
    	return loadProjectUsingXStream(filename);
    }

    /**
     * Always writes a zip, independent of the compressed-project-file setting, because
     * loadProjectUsingXStream opens project files with ZipFile and expects the main project first
     * and sub-projects after it.
     */
    public boolean saveProject(CalculationProject project, String filename) {
        boolean result = true;
        XStream xstream = configureNewXStream();
        OutputStream os = null;
        File f = new File(filename);
        String path = f.getParent(); 
    	String name = f.getName(); 
    	// The temporary file sits beside the target with a "~" before the file name; for a target
    	// /work/a.cmc this gives /work/~a.cmc, so the final rename stays within one directory.
    	String tempFile = String.format("%s%s~%s", path, File.separator, name); 
        
        try {
        	// Writes to a temp file first, which is then renamed to the target file.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
            
            ZipOutputStream zip = new ZipOutputStream(out);
            // The loader treats the first entry as the main project by position, not by name, so
            // this entry must come before any sub-project entry.
            zip.putNextEntry(new ZipEntry("calculation-project.xml"));
            // Kept in os so the finally block can close the zip when an exception leaves the try
            // early.
            os = zip;

            // write main project
            xstream.toXML(project, os);
            
            // Sub-projects get their own entries because configureNewXStream omits the subProjects
            // field from the main XML; with three sub-projects the archive holds
            // calculation-project.xml, then sub-project-0.xml, sub-project-1.xml and
            // sub-project-2.xml.
            if (project.getSubProjects() != null) {
            	int index = 0;
            	for (CalculationProject sub : project.getSubProjects()) {
            		zip.putNextEntry(new ZipEntry("sub-project-" +
            				index + ".xml"));
            		// putNextEntry has already closed the previous entry, so this document lands
            		// alone in the new entry; the loader parses each entry as exactly one
            		// document.
            		xstream.toXML(sub, os);
            		++index;
            	}
            }
            
            // The stream must be closed before the old file is deleted. Closing writes the zip
            // directory and releases the temp file, and when it fails the old file stays.
            os.close(); // implicitly closes zip
            // File.renameTo is platform dependent and may refuse to replace an existing file, so
            // the old target is removed before the temporary file is renamed onto it.
            File f1 = new File(filename);
            if (f1.exists()) {
            	f1.delete();
            }
            
            File f2 = new File(tempFile);
            boolean renameHatGeklappt = f2.renameTo(f1);
            
            if(!renameHatGeklappt) {
            	_log.error("Rename File from '" + f2.getName()
        				+ "' to '" + filename
        				+ "' did not work out!");
            }
        }
        catch (FileNotFoundException e) {
            _log.error("Error while saving XML-Document " + filename + ": ", e);
            result = false;
        }
        catch (UnsupportedEncodingException uee) {
            _log.error("Error while saving XML-Document " + filename + ": ", uee);
            result = false;
        }
        catch (IOException ioe) {
            _log.error("Error while saving XML-Document " + filename + ": ", ioe);
            result = false;
        }
        catch (Exception ex) {
            _log.error("Error while saving XML-Document " + filename + ": ", ex);
            result = false;
        }

        finally {
            // Closes again for the path where an exception skipped the close inside try; closing a
            // ZipOutputStream that is already closed has no effect.
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e) {
                    _log.error("Error while closing stream to " + filename + ": ", e);
                }
            }
        }
        return result;
    }

    /**
     * Goes through saveObjectUsingXStream, so the file is zipped only when the
     * compressed-project-file setting is on, and loadProjectSummary must run under the same
     * setting to read it.
     */
    public boolean saveSummary(ProjectSummary summary, String filename) {
        return saveObjectUsingXStream(summary, filename);
    }

    /**
     * Same writing path as saveSummary; loadSummaryBundle reads the result back under the same
     * compressed-project-file setting.
     */
    public boolean saveSummaryBundle(SummaryBundle bundle, String filename) {
    	return saveObjectUsingXStream(bundle, filename);
    }
    
    /**
     * With the compressed setting on, wraps the file in a ZipInputStream positioned at its first
     * entry, so only that entry is read, and an archive without entries gives an empty stream. A
     * zipped file read with the setting off reaches XStream as raw zip bytes, so writer and reader
     * must use the same setting.
     */
    private InputStream createProjectInputStream(String filename) throws IOException {
    	InputStream in = new BufferedInputStream(new FileInputStream(filename));
    	if (AppSettings.getConfiguration().isCompressedProjectFile()) {
    		ZipInputStream zip = new ZipInputStream(in);
    		zip.getNextEntry();
    		in = zip;
    	}
    	return in;
    }

    /**
     * Counterpart of createProjectInputStream; summaries also go into an entry named
     * calculation-project.xml, and the caller must close the stream so the buffer is flushed and,
     * when zipped, the zip directory is written.
     */
    private OutputStream createProjectOutputStream(String filename) throws IOException {
    	OutputStream out = new BufferedOutputStream(new FileOutputStream(filename));
    	if (AppSettings.getConfiguration().isCompressedProjectFile()) {
    		ZipOutputStream zip = new ZipOutputStream(out);
    		zip.putNextEntry(new ZipEntry("calculation-project.xml"));
    		out = zip;
        }
    	return out;
    }
    
    /**
     * Mirrors saveProject: the first zip entry becomes the main project and each later entry, in
     * archive order, is attached through addSubProject. Returns null when a checked I/O error is
     * caught; unchecked failures such as an XStream conversion error, a wrong cast or an archive
     * without entries reach the caller.
     */
    public CalculationProject loadProjectUsingXStream(String filename) throws CmcFileLockException {
        CalculationProject result = null;
        XStream xstream = configureNewXStream();
        InputStream is = null;
        try {
        	// ZipFile reads the archive's central directory, whose entries follow the order
        	// saveProject wrote them.
        	ZipFile zip = new ZipFile(filename);
        	Enumeration<? extends ZipEntry> entries = zip.entries();
        	
        	// read main CalculationProject instance
    		ZipEntry entry = entries.nextElement();
    		is = zip.getInputStream(entry);
    		// The first entry must hold a CalculationProject; any other root type fails this cast.
    		result = (CalculationProject) xstream.fromXML(is);
            
    		// read sub CalculationProjects
    		while (entries.hasMoreElements()) {
	    		// Each reassignment of is leaves the earlier entry stream to be closed by
	    		// zip.close; the finally block only reaches the last one.
	    		entry = entries.nextElement();
	    		is = zip.getInputStream(entry);
	    		CalculationProject sub = (CalculationProject) xstream.fromXML(is);
	    		// Sub-projects are attached here because their field is omitted from the XML and
	    		// so comes back unset from fromXML.
	    		result.addSubProject(sub);
            }
    		
    		zip.close(); // closes all inputstreams of all ZipEntries 
        }
        catch (FileNotFoundException e) {
            _log.error("Error while loading XML-Document " + filename + ": ", e);
            result = null;
        }
        catch (UnsupportedEncodingException uee) {
            _log.error("Error while loading XML-Document " + filename + ": ", uee);
            result = null;
        }
        catch (IOException ioe) {
            _log.error("Error while loading XML-Document " + filename + ": ", ioe);
            result = null;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ioe) {
                    _log.error("Error while loading XML-Document " + filename + ": ", ioe);
                }
            }
        }
        return result;
    }
    
    /**
     * Serializes any object in the project format into memory and decodes the bytes as UTF-8,
     * matching the utf-8 encoding given to the DomDriver; any failure yields null, not an
     * exception.
     */
    public String getOutputXml(Object object) {
        try {
            XStream xstream = configureNewXStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            xstream.toXML(object, os);
            return new String(os.toByteArray(), "UTF-8");
        }
        catch (Exception ex) {
            _log.error("Error while getting output data.", ex);
            return null;
        }
    }
    
    /**
     * Same temporary-file-and-rename scheme as saveProject, but with a single XML document whose
     * compression depends on the compressed-project-file setting.
     */
    public boolean saveObjectUsingXStream(Object object, String filename) {
        boolean result = true;
        XStream xstream = configureNewXStream();
        OutputStream os = null;
        File f = new File(filename);
        String path = f.getParent(); 
    	String name = f.getName(); 
    	String tempFile = String.format("%s%s~%s", path, File.separator, name);
        
        try {
        	// Writes to a temp file first, which is then renamed to the target file.
            os = createProjectOutputStream(tempFile);
            xstream.toXML(object, os);
            // Closing flushes the buffer and, when zipped, writes the zip directory, so the file
            // has to be complete and released before it is renamed; the finally block repeats the
            // close only for the exception path.
            os.close();
            File f1 = new File(filename);
            if (f1.exists()) {
            	f1.delete();
            }
            File f2 = new File(tempFile);
            boolean renameHatGeklappt = f2.renameTo(f1);
            
            if(!renameHatGeklappt) {
            	_log.error("Rename File from '" + f2.getName()
        				+ "' to '" + filename
        				+ "' did not work out!");
            }
        }
        catch (FileNotFoundException e) {
            _log.error("Error while saving XML-Document " + filename + ": ", e);
            result = false;
        }
        catch (UnsupportedEncodingException uee) {
            _log.error("Error while saving XML-Document " + filename + ": ", uee);
            result = false;
        }
        catch (IOException ioe) {
            _log.error("Error while saving XML-Document " + filename + ": ", ioe);
            result = false;
        }
        catch (Exception ex) {
            _log.error("Error while saving XML-Document " + filename + ": ", ex);
            result = false;
        }

        finally {
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e) {
                    _log.error("Error while closing stream to " + filename + ": ", e);
                }
            }
        }
        return result;
    }

    /**
     * Builds a new XStream on every call, so no mapping state is shared between calls. Every
     * mapping below is part of the file format: changing an alias, an attribute mapping or an
     * omitted field changes how existing files are read.
     */
    private XStream configureNewXStream() {
        // The DomDriver parses each document into an in-memory DOM tree and writes with utf-8
        // encoding, which getOutputXml relies on when it decodes the bytes.
        XStream result = new XStream(new DomDriver("utf-8"));
        
        // Starts from XStream's default type permissions and then allows every type under
        // net.midaro.cmc. A type from another package is refused on reading unless the defaults
        // already permit it.
        XStream.setupDefaultSecurity(result);
        result.allowTypesByWildcard(new String[] { "net.midaro.cmc.**" });
        
        // One instance of each converter serves every field registered with it below, so any state
        // it keeps is shared across those fields.
        LocalMapConverter namesConverter = new LocalMapConverter("name", "lang", "value");
        TextMapConverter textConverter = new TextMapConverter("content", "lang");
        
        // Aliases replace fully qualified class names with these element names in both directions,
        // so renaming an alias makes files written under the old name unreadable unless the old
        // name stays registered too.
        result.alias("title", Title.class);
        result.alias("formatInfo", FormatInfo.class);
        result.alias("aspectRatio", AspectRatio.class);
        result.alias("screenResolution", ScreenResolution.class);
        result.alias("spotLanguage", SpotLanguage.class);
        result.alias("description", Description.class);
        result.alias("meeting", Meeting.class);
        result.alias("calculationProject", CalculationProject.class);
        result.alias("genericSettings", GenericSettings.class);
        result.alias("projectSettings", ProjectSettings.class);
        result.alias("pdfSettings", PdfSettings.class);
        result.alias("scopeSettings", ScopeSettings.class);
        result.alias("currency", Currency.class);
        result.alias("overtimeCategory", OvertimeCategory.class);
        result.alias("overtimeSupplement", OvertimeSupplement.class);
        result.alias("agencyCommission", AgencyCommission.class);
        result.alias("payrollCategory", PayrollCategory.class);
        result.alias("calculationGroup", CalculationGroup.class);
        result.alias("calculationEntry", CalculationEntry.class);
        result.alias("descriptionItem", DescriptionItem.class);
        result.alias("pbsCheckEntry", PbsCheckEntry.class);
        result.alias("pbsDayEntry", PbsDayEntry.class);
        // Both names map to GenericSettingsCollections, so either is accepted when reading; where
        // XStream has to name this class in output, it uses abroadCollections, the alias
        // registered last.
        result.alias("localCollections", GenericSettingsCollections.class);
        result.alias("abroadCollections", GenericSettingsCollections.class);
        result.alias("feeGroup", FeeGroup.class);
        result.alias("buyoutInfo", BuyoutInfo.class);
        result.alias("pbsSettings", PbsSettings.class);
        result.alias("projectSummary", ProjectSummary.class);
        result.alias("groupSummary", GroupSummary.class);
        result.alias("exportGroup", ExportGroup.class);
        result.alias("carbonFormula", CarbonFormula.class);
        result.alias("carbonEmissionCluster", CarbonEmissionCluster.class);
        result.alias("resourceRegistry", ResourceRegistry.class);
        result.alias("invoice", Invoice.class);
        result.alias("fieldInfo", FieldInfo.class);
        result.alias("scopeGroup", ScopeGroup.class);
        result.alias("textFragment", TextFragment.class);
        result.alias("additionalCostsEntry", AdditionalCosts.class);
        result.alias("calculationUnit", CalculationUnit.class);
        // These come before the short aliases below because XStream keeps the last alias per class
        // for writing: files are written with shootLocation and overtimeSetting while the earlier
        // names stay readable.
        result.alias("net.midaro.cmc.domain.details.ShootLocation", ShootLocation.class);      // old class name
        result.alias("net.midaro.cmc.domain.details.OvertimeSetting", OvertimeSetting.class);	// old class name
        result.alias("shootLocation", ShootLocation.class);
        result.alias("overtimeSetting", OvertimeSetting.class);
        
        // Renames technicalVersion to version in the XML; with the attribute mapping below it
        // appears as a version attribute on the calculationProject element.
        result.aliasField("version", CalculationProject.class, "technicalVersion");
        
        // Each supplement is written directly as an overtimeSupplement child of overtimeCategory
        // without a wrapping list element, and reading gathers those children back into the
        // overtimeSupplements field.
        result.addImplicitCollection(OvertimeCategory.class, "overtimeSupplements", OvertimeSupplement.class);

        // These fields become XML attributes instead of child elements; XStream only does this for
        // field types with a single-value converter, and moving a field back to an element changes
        // the format of existing files.
        result.useAttributeFor(Meeting.class, "date");
        result.useAttributeFor(Description.class, "key");
        result.useAttributeFor(Description.class, "value");
        result.useAttributeFor(Description.class, "cmc");
        result.useAttributeFor(Description.class, "scope");
        
        result.useAttributeFor(CalculationProject.class, "technicalVersion");
        
        result.useAttributeFor(GenericIdClass.class, "id");

        result.useAttributeFor(OvertimeSupplement.class, "hours");
        result.useAttributeFor(OvertimeSupplement.class, "percentage");

        result.useAttributeFor(ProjectSettings.class, "versionNumber");
        result.useAttributeFor(ProjectSettings.class, "versionDate");

        
        result.useAttributeFor(GenericIdRateClass.class, "rate");
        result.useAttributeFor(CalculationGroup.class, "id");
        result.useAttributeFor(CalculationEntry.class, "entryId");
        
        result.useAttributeFor(PbsCheckEntry.class, "number");
        result.useAttributeFor(PbsDayEntry.class, "number");
        result.useAttributeFor(PbsCheckEntry.class, "subEntry");
        result.useAttributeFor(PbsDayEntry.class, "subEntry");

        result.useAttributeFor(DescriptionItem.class, "key");
        result.useAttributeFor(DescriptionItem.class, "value");
        
        result.useAttributeFor(AgencyCommission.class, "id");
        result.useAttributeFor(AgencyCommission.class, "rate");
        
        result.useAttributeFor(PayrollCategory.class, "id");
        result.useAttributeFor(PayrollCategory.class, "rate");

        result.useAttributeFor(FeeGroup.class, "id");
        result.useAttributeFor(BuyoutInfo.class, "key");

        
        result.useAttributeFor(CarbonFormula.class, "key");
        
        result.useAttributeFor(ScopeGroup.class, "id");
        result.useAttributeFor(CalculationUnit.class, "key");
        
        result.useAttributeFor(Title.class, "name");
        result.useAttributeFor(SpotLanguage.class, "code");
        result.useAttributeFor(AspectRatio.class, "aspectX");
        result.useAttributeFor(AspectRatio.class, "aspectY");
        result.useAttributeFor(ScreenResolution.class, "name");
        result.useAttributeFor(TextFragment.class, "destination");
        
        // Replaces the default Date converter: dates are written as year-month-day separated by
        // dashes, and reading also accepts dotted year-first and dotted day-first forms as
        // fallbacks after that pattern.
        result.registerConverter(new DateConverter("yyyy-MM-dd", new String[] {"yyyy.MM.dd", "dd.MM.yyyy"}));

        // Local converters apply only to the named field of the named class and override the
        // converter XStream would pick from the field's type.
        result.registerLocalConverter(CalculationGroup.class, "names", namesConverter);
        result.registerLocalConverter(CalculationGroup.class, "summaryNames", namesConverter);
        result.registerLocalConverter(CalculationEntry.class, "names", namesConverter);
        result.registerLocalConverter(PbsCheckEntry.class, "names", namesConverter);
        result.registerLocalConverter(PbsDayEntry.class, "names", namesConverter);

        result.registerLocalConverter(DescriptionItem.class, "names", namesConverter);
        result.registerLocalConverter(ExportGroup.class, "names", namesConverter);
        result.registerLocalConverter(BuyoutInfo.class, "names", namesConverter);
        result.registerLocalConverter(CarbonFormula.class, "names", namesConverter);
        result.registerLocalConverter(Description.class, "names", namesConverter);
        result.registerLocalConverter(Meeting.class, "names", namesConverter);
        result.registerLocalConverter(NamedItem.class, "names", namesConverter);
        // This field uses an EnumMapConverter keyed by the Language enum instead of the shared
        // namesConverter.
        result.registerLocalConverter(CarbonEmissionCluster.class, "names", 
        		new EnumMapConverter(Language.class, "name", "lang", "value"));
        result.registerLocalConverter(ResourceRegistry.class, "resources", 
        		new EnumMapConverter(ResourceRegistry.ResourceKey.class));

        result.registerLocalConverter(ScopeGroup.class, "names", namesConverter);
        result.registerLocalConverter(ScopeGroup.class, "headers", namesConverter);
        result.registerLocalConverter(ScopeGroup.class, "footers", namesConverter);
        result.registerLocalConverter(CalculationUnit.class, "singularNames", namesConverter);
        result.registerLocalConverter(CalculationUnit.class, "pluralNames", namesConverter);
        result.registerLocalConverter(ProjectSettings.class, "descriptionTexts", namesConverter);
        result.registerLocalConverter(ProjectSettings.class, "formatSummaries", namesConverter);
        result.registerLocalConverter(ProjectSettings.class, "quoteInfos", namesConverter);
        result.registerLocalConverter(ProjectSettings.class, "quoteIntros", namesConverter);
        result.registerLocalConverter(ProjectSettings.class, "quoteOutros", namesConverter);
        result.registerLocalConverter(TextFragment.class, "contents", textConverter);

        
        // XStream skips omitted fields in both directions, so any value they need after loading
        // has to be set outside this method.
        result.omitField(Description.class, "scopeIndex");
        result.omitField(FormatInfo.class, "adaptions");
        result.omitField(CalculationProject.class, "groupMap");
        result.omitField(CalculationProject.class, "exportGroupNames");
        result.omitField(CalculationProject.class, "externalCommissions");
        result.omitField(CalculationProject.class, "internalCommissions");
        result.omitField(CalculationProject.class, "externalPayrollCategories");
        result.omitField(CalculationProject.class, "internalPayrollCategories");
        // Omitted because saveProject writes each sub-project as its own zip entry; keeping the
        // field would repeat every sub-project inside the main entry.
        result.omitField(CalculationProject.class, "subProjects");
        result.omitField(CalculationProject.class, "currentSubProject");
        result.omitField(CalculationProject.class, "parent");
        result.omitField(CalculationProject.class, "translator");
        result.omitField(ProjectSettings.class, "project");
        
        result.omitField(TextFragment.class, "scopeGroupId");
        result.omitField(TextFragment.class, "customFragment");

        
        // Omit back references
        result.omitField(CalculationGroup.class, "project"); // CIRCULAR
        result.omitField(CalculationGroup.class, "project"); // CIRCULAR
        result.omitField(CalculationGroup.class, "parentGroup"); // CIRCULAR
        result.omitField(CalculationEntry.class, "parentGroup"); // CIRCULAR
        result.omitField(PbsCheckEntry.class, "project"); // CIRCULAR
        result.omitField(PbsDayEntry.class, "project"); // CIRCULAR
        result.omitField(Invoice.class, "project"); // CIRCULAR

        return result;
    }

    /**
     * Reads a summary written by saveSummary, unzipping only when the compressed-project-file
     * setting is on, and records its source path. Returns null when a checked I/O error is caught;
     * a file holding another type fails the cast with an unchecked ClassCastException.
     */
    public ProjectSummary loadProjectSummary(String filename) throws CmcFileLockException {
        ProjectSummary result = null;
        XStream xstream = configureNewXStream();
        InputStream is = null;
        try {
            is = createProjectInputStream(filename);
        	result = (ProjectSummary) xstream.fromXML(is);
        	// The path is set only after a successful cast, so a null result carries no path.
        	result.setFilePath(filename);
        }
        catch (FileNotFoundException e) {
            _log.error("Error while loading XML-Document " + filename + ": ", e);
            result = null;
        }
        catch (UnsupportedEncodingException uee) {
            _log.error("Error while loading XML-Document " + filename + ": ", uee);
            result = null;
        }
        catch (IOException ioe) {
            _log.error("Error while loading XML-Document " + filename + ": ", ioe);
            result = null;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ioe) {
                    _log.error("Error while loading XML-Document " + filename + ": ", ioe);
                }
            }
        }
        return result;
    }

    /**
     * Same reading path as loadProjectSummary, for bundles written by saveSummaryBundle; no file
     * path is recorded on the result.
     */
    public SummaryBundle loadSummaryBundle(String filename) {
        SummaryBundle result = null;
        XStream xstream = configureNewXStream();
        InputStream is = null;
        try {
            is = createProjectInputStream(filename);
        	result = (SummaryBundle) xstream.fromXML(is);
        }
        catch (FileNotFoundException e) {
            _log.error("Error while loading XML-Document " + filename + ": ", e);
            result = null;
        }
        catch (UnsupportedEncodingException uee) {
            _log.error("Error while loading XML-Document " + filename + ": ", uee);
            result = null;
        }
        catch (IOException ioe) {
            _log.error("Error while loading XML-Document " + filename + ": ", ioe);
            result = null;
        }
        finally {
            // Closing the outermost stream also closes the zip and file streams it wraps, so one
            // close covers both setting cases.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ioe) {
                    _log.error("Error while loading XML-Document " + filename + ": ", ioe);
                }
            }
        }
        return result;
    }
}
