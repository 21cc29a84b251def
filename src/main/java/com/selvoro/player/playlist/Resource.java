/*
 * Describes one file of a playlist entry, read from JSON with unknown keys ignored. Resources
 * compare and sort by height, then by id. Their players list and URL tell whether they suit
 * Android, limited Android, Chromecast, HLS streaming or .srt subtitles.
 */
package com.selvoro.player.playlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Resource implements Comparable<Resource> {
	public boolean encrypted;
	public int height;
	public String type;
	public int duration;
	public String url;
	private String hash;
	@JsonProperty("players")
    private List<String> players;
	@JsonProperty("_id")
	public String id;
	@JsonProperty("query_string_template")
	public String queryStringTemplate;
	
	public Resource() {}

	@Override
	public int compareTo(Resource another) {
		// Height decides first, and equal heights fall back to the id string. For example, two 720
		// entries sort by id.
		if (height == another.height) return id.compareTo(another.id);
		else return (height > another.height) ? 1 : -1;
	}
	
	@Override
	public boolean equals(Object object) {
	    boolean sameHeightAndId = false;

	    if (object instanceof Resource) {
	    	Resource other = (Resource) object;
	        sameHeightAndId = (this.height == other.height && this.id.equals(other.id));
	    }

	    return sameHeightAndId;
	}
	
	public String getHash() {
		return hash;
	}
	
	public boolean hasHash() {
		return hash != null;
	}

	public boolean isAndroidLimitedVideo() {
		// A null players list means the resource suits no player.
		return players != null && players.contains("android_limited");
	}

	public boolean isAndroidVideo() {
		return players != null && players.contains("android");
	}

	public boolean isChromecastVideo() {
		return players != null && players.contains("chromecast");
	}
	
	public boolean isStreaming() {
		boolean isStreaming = false;
		
		try {
			URL u = new URL(url);
			// Only the URL path is checked, so a query string after .m3u8 still counts as
			// streaming. A malformed URL prints its trace and yields false.
			isStreaming = u.getPath().endsWith("m3u8");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return isStreaming;
	}

	public boolean isSubtitle() {
		return type != null && type.equals("subtitle") && url.endsWith(".srt"); // Only .srt subtitles are accepted.
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}

}
