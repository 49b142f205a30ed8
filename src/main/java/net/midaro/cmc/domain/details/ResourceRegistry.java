/*
 * Maps a fixed set of keys to resource location strings and turns a location into a URL on demand,
 * either from the classpath or as an ordinary URL; an unknown key fails with
 * IllegalArgumentException.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ResourceRegistry implements Serializable {

	private static final long serialVersionUID = 3533930521326504533L;
	
	public static enum ResourceKey {
		CO2_SUMMARY_PREPRODUCTION,
		CO2_SUMMARY_PRODUCTION,
		CO2_SUMMARY_POSTPRODUCTION,
		CO2_DETAILS_AIRPLANE,
		CO2_DETAILS_CAR,
		CO2_DETAILS_HOTEL,
		CO2_DETAILS_STAB,
		CO2_DETAILS_TALENT,
		CO2_DETAILS_TAXI,
		CO2_DETAILS_TRAIN;
	}
	
	private final Map<ResourceKey, String> resources = new HashMap<ResourceKey, String>();
	
	public ResourceRegistry clone() {
		ResourceRegistry result = new ResourceRegistry();
		for (ResourceKey key : this.resources.keySet()) {
			result.resources.put(key, this.resources.get(key));
		}
		return result;
	}
	
	public URL findResource(final ResourceKey key) {
		if (!this.resources.containsKey(key))
			throw new IllegalArgumentException("Key " + key + " is not known.");
		String url = this.resources.get(key);
		try {
			// The prefix is stripped and the rest is resolved with Class.getResource, so
			// "classpath:/img/a.png" looks up "/img/a.png" and gives null if nothing is there; any
			// other string must parse as a URL, or IllegalArgumentException is thrown.
			if (url.startsWith("classpath:")) {
				return getClass().getResource(url.substring("classpath:".length()));
			}
			return new URL(url);
		} catch (final MalformedURLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
