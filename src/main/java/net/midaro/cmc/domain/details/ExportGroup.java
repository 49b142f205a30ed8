/*
 * Describes one export group: a number, an internal id, multilingual names, a buyout rule and
 * nested subgroups, any of which may mark a subtotal. Names are keyed by upper-cased language
 * code, and every constructor chains to the no-argument one so the name map exists before setName
 * runs. clone() copies the whole subgroup tree recursively.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Export Group for the GroupExport. It has a number and an internal group id.
 * Groups can also be nested to represent a sub total.
 */

public class ExportGroup implements Serializable, CmcCloneable
{

	private static final long serialVersionUID = 3038239453989422899L;

	/**
	 * Buyouts are included in this group.
	 */
	public final static int BUYOUTS_INCLUDED = 0;
	
	/**
	 * Buyouts are excluded from this group.
	 */
	public final static int BUYOUTS_EXCLUDED = 1;
	
	/**
	 * Only buyouts are considered for this group.
	 */
	public final static int BUYOUTS_ONLY = 2;
	
	private int groupId;
	
	private int groupNumber;
	
	private Map<String, String> names;
	
	/**
	 * One of BUYOUTS_INCLUDED, BUYOUTS_EXCLUDED or BUYOUTS_ONLY; left unset it is 0, which is
	 * BUYOUTS_INCLUDED.
	 */
	private int buyoutConstraints;
	
	private int buyoutGroupId;
	
	/**
	 * Starts as an empty list; setSubGroups may replace it with null, which clone tolerates.
	 */
	private List<ExportGroup> subGroups = new ArrayList<ExportGroup>();
	
	private boolean cast;
	
	private boolean subtotal;
	

	public boolean isSubtotal()
	{
		return subtotal;
	}

	public void setSubtotal(boolean subtotal)
	{
		this.subtotal = subtotal;
	}

	public ExportGroup()
	{
		names = new HashMap<String, String>();
	}
	
	/**
	 * The given name is stored under DE; groupId and buyoutConstraints keep their default 0.
	 */
	public ExportGroup(int groupNumber, String name)
	{
		this();

		this.groupNumber = groupNumber;
		setName("DE", name);
	}

	public ExportGroup(int groupNumber, int groupId, String name)
	{
		this();

		this.groupNumber = groupNumber;
		this.groupId = groupId;
		setName("DE", name);
	}

	public ExportGroup(int groupNumber, int groupId, String name, int buyoutConstraints)
	{
		this();

		this.groupNumber = groupNumber;
		this.groupId = groupId;
		setName("DE", name);
		this.buyoutConstraints = buyoutConstraints;
	}

	
	public int getGroupNumber()
	{
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber)
	{
		this.groupNumber = groupNumber;
	}
	
	
	public void setName(String language, String name)
	{
		names.put(language.toUpperCase(), name);
	}
	
	/**
	 * Unknown languages give "???" rather than null, with no fallback to DE.
	 */
	public String getName(String language)
	{
		String result = names.get(language.toUpperCase());
		if (result == null)
			result = "???";
		return result;
	}

	public List<ExportGroup> getSubGroups()
	{
		return subGroups;
	}

	public void setSubGroups(List<ExportGroup> subGroups)
	{
		this.subGroups = subGroups;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	public int getGroupId()
	{
		return groupId;
	}

	public void setBuyoutConstraints(int buyoutConstraints)
	{
		this.buyoutConstraints = buyoutConstraints;
	}

	public int getBuyoutConstraints()
	{
		return buyoutConstraints;
	}

	/**
	 * Adds 96 to the number to get a lower-case letter: 1 gives 'a', 2 gives 'b', 26 gives 'z'.
	 */
	public char getNumberChar()
	{
		return (char)(groupNumber + 96);
	}

	public void setCast(boolean cast)
	{
		this.cast = cast;
	}

	public boolean isCast()
	{
		return cast;
	}

	/**
	 * withValues is only passed down to subgroups, since no field here depends on it. Names are
	 * re-put through setName with keys that are already upper-cased, so the same entries result.
	 */
	public ExportGroup clone(boolean withValues)
	{
		ExportGroup clone = new ExportGroup();
		clone.cast = cast;
		clone.buyoutConstraints = buyoutConstraints;
		clone.buyoutGroupId = buyoutGroupId;
		clone.groupId = groupId;
		clone.groupNumber = groupNumber;
		clone.subtotal = subtotal;
		
		if (subGroups != null)
		{
			for (ExportGroup subgroup: subGroups)
			{
				clone.subGroups.add(subgroup.clone(withValues));
			}
		}
		
		for (String key : names.keySet())
		{
			clone.setName(key, getName(key));
		}
		
		return clone;
	}
	
	/**
	 * Unlike Description and DescriptionItem, the default clone here includes values.
	 */
	@Override
	public ExportGroup clone() 
	{
		return clone(true);
	}

	/**
	 * @return the buyoutGroupId
	 */
	public int getBuyoutGroupId() {
		return buyoutGroupId;
	}

	/**
	 * @param buyoutGroupId the buyoutGroupId to set
	 */
	public void setBuyoutGroupId(int buyoutGroupId) {
		this.buyoutGroupId = buyoutGroupId;
	}

	
	
}
