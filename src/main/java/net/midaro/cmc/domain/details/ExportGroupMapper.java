/*
 * Pairs a display name with an export group; toString returns the display name, so wherever the
 * mapper is turned into text, the name shows.
 */
package net.midaro.cmc.domain.details;

public class ExportGroupMapper
{
	private String displayName;

	
	private ExportGroup exportGroup;

	public ExportGroupMapper(String displayName, ExportGroup exportGroup)
	{
		this.displayName = displayName;
		this.exportGroup = exportGroup;
		
	}
	
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setExportGroup(ExportGroup exportGroup)
	{
		this.exportGroup = exportGroup;
	}

	public ExportGroup getExportGroup()
	{
		return exportGroup;
	}
	
	public String toString()
	{
		return getDisplayName();
	}

}
