/*
 * Holds a keyed text value with two flags and turns the value marker =TODAY() into the current
 * date when it is read. The copy constructor and clone(boolean) both carry key, scope and cmc
 * across, while clone() leaves the value out.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Represents a general description field with a name and a value.
 */

public class Description extends NamedItem implements Serializable, CmcCloneable
{
	
	private static final long serialVersionUID = -8176674595687494755L;
	
	private String key;
	private String value;
	private boolean cmc;
	private boolean scope;
	private int scopeIndex;
	
	
	public Description()
	{
		
	}

	public Description(String key)
	{

		this.key = key;
	
	}

	public Description(String key, String value)
	{

		this.key = key;
		this.value = value;
	
	}
	

	/**
	 * Copies key, value, scope and cmc; scopeIndex and anything held by NamedItem are not copied.
	 */
	public Description(Description d)
	{

		key = d.key;
		value = d.value;
		scope = d.scope;
		cmc = d.cmc;
	
	}
	/* (non-Javadoc)
	 * @see net.midaro.cmc.domain.details.CmcCloneable#clone()
	 */
	@Override
	public Description clone() 
	{
		return clone(false);
	}
	
	/* (non-Javadoc)
	 * @see net.midaro.cmc.domain.details.CmcCloneable#clone(boolean)
	 */
	@Override
	public Description clone(boolean withValues)
	{
		// Names are handed over through CloneNames from NamedItem. The value follows only when
		// withValues is true, so clone() yields a null value that getValue reports as an empty
		// string.
		Description result = new Description();
		result.key = key;
		result.scope = scope;
		result.cmc = cmc;
		CloneNames(result);
		if (withValues)
			result.value = value;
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
			// The match ignores case, so =today() works too; the date is written as two-digit day,
			// two-digit month and four-digit year separated by dots, and is recomputed on each
			// call.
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

	public boolean isCmc()
	{
		return cmc;
	}

	public void setCmc(boolean cmc)
	{
		this.cmc = cmc;
	}

	public boolean isScope()
	{
		return scope;
	}

	public void setScope(boolean scope)
	{
		this.scope = scope;
	}

}
