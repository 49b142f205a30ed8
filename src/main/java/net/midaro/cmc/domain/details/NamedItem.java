package net.midaro.cmc.domain.details;

import java.util.HashMap;
import java.util.Map;

/**
 * Klasse, die lediglich die Namen eines Items je Sprache enthält und verwaltet.
 */
public class NamedItem{
	private Map<String,String> names;
	
	/**
	 * Gives the target its own copy of the name map through CloneTools.
	 */
	public void CloneNames(NamedItem target){
		target.names=CloneTools.clone(names);
	}

	public Map<String,String> getNames(){
		return names;
	}
	public void setNames(Map<String,String>names){
		this.names=names;
	}

	/**
	 * The language key is stored in uppercase, so "de" and "DE" refer to the same entry. A null
	 * language throws NullPointerException.
	 */
	public void setName(String language, String name){
		if (names==null) this.names=new HashMap<String,String>();
		names.put(language.toUpperCase(), name);
	}
	public String getName(String language){
		// Returns "" when no names are set, but null when the map exists and has neither the
		// requested language nor "DE".
		if(names==null) return "";
		String result=names.get(language.toUpperCase());	// language keys are stored in uppercase
		if(result==null) result=names.get("DE");	// if the requested name cannot be found , we use the German name as a default
		return result;
	}
}
