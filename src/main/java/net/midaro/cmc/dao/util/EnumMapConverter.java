package net.midaro.cmc.dao.util;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Converter for an xstream Enum map like this<br>
 * <map><br>&nbsp;&nbsp;<entry key="key1" value="value1" /&gt;<br>
 * &nbsp;&nbsp;&lt;entry key="key2" value="value2" /&gt;<br>
 * </map>
 * <p>
 * It uses the attributes "key" and "value" for the map key and map value<br>
 * <p>
 * however, it is possible to customize the names of element, key value and data value entries
 *
 */
public class EnumMapConverter<E extends Enum<E>> implements Converter {

    /**
     * The names default to entry, key and value when the one-argument constructor is used.
     */
    private final String elementName;
    private final String keyName;
    private final String valueName;

    private final Class<E> enumType;

    public EnumMapConverter(Class<E> enumType) {
        this(enumType, "entry", "key", "value");
    }

    public EnumMapConverter(Class<E> enumType, String elementName, String keyName,
            String valueName) {
        this.enumType = enumType;
        this.elementName = elementName;
        this.keyName = keyName;
        this.valueName = valueName;
    }

    
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Map<E, String> names = (Map<E, String>) source;
        // A null or empty map writes no child elements, and reading that back yields an empty
        // EnumMap, not null.
        if ((names != null) && (names.size() > 0)) {
            for (Map.Entry<E, String> name : names.entrySet()) {
                writer.startNode(elementName);
                // The key is written as the enum constant's name, even if toString is overridden; a
                // null value is written as the text "null".
                writer.addAttribute(keyName, name.getKey().name());
                writer.addAttribute(valueName, String.valueOf(name.getValue()));
                writer.endNode();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Map<E, String> result = new EnumMap<E, String>(this.enumType);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String key = reader.getAttribute(keyName);
            // Enum.valueOf throws if the key attribute is missing or does not match a constant
            // exactly, which aborts the whole unmarshal.
            E enumKey = Enum.valueOf(enumType, key); 
            String value = reader.getAttribute(valueName);
            result.put(enumKey, value);
            reader.moveUp();
        }
        return result;
    }
 
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public boolean canConvert(Class type) {
        return Map.class.isAssignableFrom(type);
    }
}
