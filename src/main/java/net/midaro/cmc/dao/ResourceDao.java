package net.midaro.cmc.dao;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.midaro.cmc.dao.util.ResourceEntryConverter;

import org.apache.log4j.Logger;

/**
 * Dao class that loads and saves resources from the current resource xml files
 * <p>
 * This Dao handles maps of maps to represent the resources in format [resource_key] -> ([language_code] -> [resource_text])
 * 
 *
 */
public class ResourceDao {

    private Logger log = Logger.getLogger(ResourceDao.class);
    
    /**
     * Load resources from a file path
     * <p>
     * @param resourcefile path to xml resource file
     */
    public Map<String, Map<String, String>> loadResources(String resourcefile) {
        // Any failure, including a missing file or a disallowed type, is logged and yields null,
        // so callers must handle a null map.
        try {
            log.debug(String.format("loading resources from '%s'", resourcefile));
            XStream xstream = configureXStream();
            File file = new File(resourcefile);
            Object o = xstream.fromXML(file);
            return (Map<String, Map<String, String>>) o;
        } catch (Exception ex) {
            log.error("error loading resources", ex);
            return null;
        }
    }

    /**
     * Load resources from an URL
     * <p>
     * @param resourcefile path to xml resource file
     */
    public Map<String, Map<String, String>> loadResources(URL resourcefile) {
        try {
            log.debug(String.format("loading resources from '%s'", resourcefile));
            XStream xstream = configureXStream();
            // The stream is closed only on success; if fromXML throws, it stays open.
            InputStream is = resourcefile.openStream();
            Object o = xstream.fromXML(is);
            is.close();
            return (Map<String, Map<String, String>>) o;
        } catch (Exception ex) {
            log.error("error loading resources", ex);
            return null;
        }
    }

    /**
     * Saves resources to a file path
     * <p>
     * @param resourcefile path to xml resource file
     * @return false if the resources could not be saved
     */
    public boolean saveResources(String resourcefile, Map<String, Map<String, String>> resources) {
		try {
			log.debug(String.format("loading resources from '%s'", resourcefile));
		    XStream xstream = configureXStream();
		    // The output stream is never closed here, so the written data depends on the stream
		    // being released later.
		    OutputStream os = new FileOutputStream(resourcefile);
		    xstream.toXML(resources, os);
		    return true;
		} catch (Exception ex) {
		    log.error("error loading resources", ex);
		    return false;
		}
    }

    /**
     * configures xstream to read xml resources
     * 
     */
    private XStream configureXStream() {
        // init new xstream
        XStream xstream = new XStream(new DomDriver("utf-8"));
        // security framework, allow only the types used in resource files
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[] { String.class, Map.class, HashMap.class, LinkedHashMap.class, TreeMap.class });
        xstream.allowTypesByWildcard(new String[] { "net.midaro.cmc.**" });

        // configure a map converter to save the keyset in one xml attribute and the valueset in another
        Converter keysConverter = new ResourceEntryConverter();
        // Registered globally, so it handles every type it accepts, not just the root map.
        xstream.registerConverter(keysConverter);
        
        // alias for the root node
        xstream.alias("resources", Map.class);
        return xstream;
    }
}
