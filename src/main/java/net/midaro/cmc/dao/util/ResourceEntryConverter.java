package net.midaro.cmc.dao.util;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Converter for the resource map [resource_key] -&gt; ([language_code] -&gt; [resource_text]) like this<br>
 * &lt;resources&gt;<br>&nbsp;&nbsp;&lt;resource key="newProject"&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;text lang="EN" value="New project %d" /&gt;<br>
 * &nbsp;&nbsp;&lt;/resource&gt;<br>
 * &lt;/resources&gt;
 * <p>
 * It uses the attribute "key" for the resource key and the attributes "lang" and "value" for the
 * texts of that resource, so both map levels are handled here
 *
 */
public class ResourceEntryConverter implements Converter {

	private static final String RESOURCE_NAME = "resource";
	private static final String KEY_NAME = "key";
	private static final String TEXT_NAME = "text";
	private static final String LANGUAGE_NAME = "lang";
	private static final String VALUE_NAME = "value";
	
	@SuppressWarnings("unchecked")
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		// An unchecked cast. The map must hold string keys mapping to maps of strings, or
		// iterating it throws a ClassCastException.
		Map<String, Map<String, String>> resources = (Map<String, Map<String, String>>) source;
		for (Map.Entry<String, Map<String, String>> resource : resources.entrySet())
		{
			writer.startNode(RESOURCE_NAME);
			writer.addAttribute(KEY_NAME, resource.getKey());
			// Each language becomes one text element. A resource with an empty map is written as a
			// resource element with no children.
			for (Map.Entry<String, String> text : resource.getValue().entrySet())
			{
				writer.startNode(TEXT_NAME);
				writer.addAttribute(LANGUAGE_NAME, text.getKey());
				writer.addAttribute(VALUE_NAME, text.getValue());
				writer.endNode();
			}
			writer.endNode();
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		// Child elements are read by position. Their names are not checked against "resource" and
		// "text".
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			Map<String, String> texts = new HashMap<String, String>();
			// A key that appears twice keeps only the texts of its last element. A missing key
			// attribute stores the texts under null.
			result.put(reader.getAttribute(KEY_NAME), texts);
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				// A language that appears twice within one resource keeps its last value.
				texts.put(reader.getAttribute(LANGUAGE_NAME), reader.getAttribute(VALUE_NAME));
				reader.moveUp();
			}
			reader.moveUp();
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		// Exact class match. A LinkedHashMap is not taken, and any HashMap the stream meets is
		// written in this resource format.
		return HashMap.class.equals(type);
	}
}
