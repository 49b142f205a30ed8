package net.midaro.cmc.dao.util;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Converter for an xstream local map like this<br>
 * <map><br>&nbsp;&nbsp;<entry lang="en" value="text" /&gt;<br>
 * &nbsp;&nbsp;&lt;entry lang="de" value="text" /&gt;<br>
 * </map>
 * <p>
 * It uses the attributes "lang" and "value" for the map key and map value<br>
 * <p>
 * however, it is possible to customize the names of element, key value and data value entries
 *
 */
public class LocalMapConverter implements Converter {

	/**
	 * Element, key and value names are all fixed at construction; the private no-argument
	 * constructor cannot be used from outside.
	 */
	private String elementName;
	private String keyName;
	private String valueName;
	
	private LocalMapConverter(){
		
	}
	
	public LocalMapConverter(String elementName, String keyName, String valueName){
		this.elementName = elementName;
		this.keyName = keyName;
		this.valueName = valueName;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Map<String, String> names = (Map<String, String>) source;
		// A null or empty map writes nothing, and reading that back yields an empty HashMap.
		if ((names != null) && (names.size() > 0))
		{
			for (Map.Entry<String, String> name : names.entrySet())
			{
				writer.startNode(elementName);
				writer.addAttribute(keyName, name.getKey());
				writer.addAttribute(valueName, name.getValue());
				writer.endNode();
			}
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Map<String, String> result = new HashMap<String, String>();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String language = reader.getAttribute(keyName);
			String name = reader.getAttribute(valueName);
			// A missing key attribute stores a null key, and a repeated key keeps only the last
			// value.
			result.put(language, name);
			reader.moveUp();
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		// Only the exact HashMap class matches, so subclasses and other Map implementations are
		// not handled by this converter.
		return HashMap.class.equals(type);
	}
}
