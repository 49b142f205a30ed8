package net.midaro.cmc.dao;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import net.midaro.cmc.dao.util.TextMapConverter;
import net.midaro.cmc.domain.details.scope.TextFragment;

import org.apache.log4j.Logger;

/**
 * Dao class that loads and saves scope and exclusion text fragments
 * <p>
 *
 */
public class TextFragmentDao {

    private Logger log = Logger.getLogger(TextFragmentDao.class);
    /**
     * Load text fragments from a file path
     * <p>
     * @param filename xml resource filename and path
     */
    public List<TextFragment> loadTextFragments(String filename) {
        try {
            log.debug(String.format("loading text fragments from '%s'", filename));
            File file = new File(filename);
            // A missing file is a normal case here and returns null without logging an error.
            if (!file.exists()) {
                log.debug("file does not exist");
                return null;
            }
            XStream xstream = configureXStream();
            Object o = xstream.fromXML(file);
            return (List<TextFragment>) o;
        } catch (Exception ex) {
            log.error("error loading resources", ex);
            return null;
        }
    }

    /**
     * Saves text fragments to a file path
     * <p>
     * @param filename xml resource filename and path
     * @param textFragments text fragments to save
     */
    public void saveTextFragments(String filename, List<TextFragment> textFragments) {
		try {
			log.debug(String.format("saving text fragments to '%s'", filename));
		    XStream xstream = configureXStream();
		    // As in ResourceDao, the stream is not closed after writing.
		    OutputStream os = new FileOutputStream(filename);
		    xstream.toXML(textFragments, os);
		} catch (Exception ex) {
		    log.error("error saving text fragments", ex);
		}
    }

    /**
     * configures xstream to read xml text fragments
     * 
     */
    private XStream configureXStream() {
        // init new xstream
        XStream xstream = new XStream(new DomDriver("utf-8"));
        // security framework, allow only the types used in text fragment files
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[] { String.class, List.class, ArrayList.class, LinkedList.class,
                HashMap.class, LinkedHashMap.class, TreeMap.class });
        xstream.allowTypesByWildcard(new String[] { "net.midaro.cmc.**" });

        // alias for the root node
        xstream.alias("textFragments", List.class);
        xstream.alias("textFragment", TextFragment.class);
        // Destination and scopeGroupId are written as attributes of each textFragment element
        // instead of child elements.
        xstream.useAttributeFor(TextFragment.class, "destination");
        xstream.useAttributeFor(TextFragment.class, "scopeGroupId");
        
        TextMapConverter textConverter = new TextMapConverter("content", "lang");
        // Only TextFragment.contents uses this converter, so other HashMaps are still handled by
        // the default XStream converters.
        xstream.registerLocalConverter(TextFragment.class, "contents", textConverter);
        return xstream;
    }
}
