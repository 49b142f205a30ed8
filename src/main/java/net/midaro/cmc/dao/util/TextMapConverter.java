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
 * <map><br>&nbsp;&nbsp;&lt;content lang="en"&gt;text&lt;/content&gt;<br>
 * &nbsp;&nbsp;&lt;content lang="de"&gt;text&lt;/content&gt;<br>
 * </map>
 * <p>
 * It uses the attributes "lang" for the map key and element value for the value<br>
 * <p>
 * however, it is possible to customize the names of element and key attribute
 *
 */
public class TextMapConverter implements Converter {

	private String elementName;
	private String keyName;
	
	private TextMapConverter(){
		
	}
	
	public TextMapConverter(String elementName, String keyName){
		this.elementName = elementName;
		this.keyName = keyName;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		// Each entry becomes one element whose key is an attribute and whose value is the element
		// text, unlike LocalMapConverter.
		Map<String, String> names = (Map<String, String>) source;
		if ((names != null) && (names.size() > 0))
		{
			for (Map.Entry<String, String> name : names.entrySet())
			{
				writer.startNode(elementName);
				writer.addAttribute(keyName, name.getKey());
				writer.setValue(name.getValue());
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
			String name = reader.getValue();
			// A repeated lang attribute keeps only the last text.
			result.put(language, name);
			reader.moveUp();
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		// Matches only the exact HashMap class, like LocalMapConverter.
		return HashMap.class.equals(type);
	}
}
