/*
 * A named item with a date string; clone hands the new object to the inherited CloneNames and then
 * copies the date.
 */
package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;

import net.midaro.cmc.domain.details.CmcCloneable;
import net.midaro.cmc.domain.details.NamedItem;

public class Meeting extends NamedItem implements Serializable, CmcCloneable {

	private static final long serialVersionUID = -4469921540148977041L;

	private String date;

	public Meeting clone(boolean withValues)
	{
		var result = new Meeting();
		CloneNames(result);
		result.date = date;
		return result;
	}

	/**
	 * Passes false, unlike the no-argument clones of the other types here.
	 */
	public Meeting clone()
	{
		return clone(false);
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
