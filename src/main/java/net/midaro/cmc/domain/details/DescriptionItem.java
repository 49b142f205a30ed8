/*
 * Holds a keyed value with optional per-language names, stored under upper-cased language codes,
 * with lookups falling back to the DE entry. A stored =TODAY() value reads back as the current
 * date, and clone() copies names and key but not the value.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A general description field, indentified by a string. The field can be multilingual.
 */

public class DescriptionItem implements Serializable, CmcCloneable
{
	
	private static final long serialVersionUID = -3563297981087255451L;
	
	protected Map<String, String> names;
	
	protected String key;
	protected String value;

	public DescriptionItem()
	{
		
	}

	/**
	 * Takes the value through getValue, so a null becomes an empty string and =TODAY() is fixed to
	 * the date of construction; names stay null.
	 */
	public DescriptionItem(Description d)
	{
		key = d.getKey();
		value = d.getValue();
	
	}

	/* (non-Javadoc)
	 * @see net.midaro.cmc.domain.details.CmcCloneable#clone()
	 */

	@Override
	public DescriptionItem clone() 
	{
		return clone(false);
	}
	
	/* (non-Javadoc)
	 * @see net.midaro.cmc.domain.details.CmcCloneable#clone(boolean)
	 */
	@Override
	public DescriptionItem clone(boolean withValues)
	{
		DescriptionItem result = new DescriptionItem();
		result.names = CloneTools.clone(names);
		result.key = key;
		if (withValues)
			result.value = value;
		return result;
	}

	public Map<String, String> getNames()
	{
		return names;
	}

	public void setNames(Map<String, String> names)
	{
		this.names = names;
	}

	/**
	 * The map is created on first use, so items built without names can still take one.
	 */
	public void setName(String language, String name)
	{
		if (this.names == null)
			this.names = new HashMap<String, String>();
		names.put(language.toUpperCase(), name);
	}
	
	/**
	 * A missing map gives an empty string, but a map lacking both the language and DE gives null;
	 * e.g. "en" looks up EN, then DE.
	 */
	public String getName(String language)
	{
		if (names == null)
			return "";
		
		String result = names.get(language.toUpperCase());
		if (result == null)
			result = names.get("DE");
		return result;
	}

	public String getValue()
	{
		if (value == null)
		{
			return "";
		}
		else
		{
			if (value.toUpperCase().equals("=TODAY()"))
			{
				DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
				return format.format(new Date());
			}
			else
				return value;
		}
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}
	

}
