/*
 * Holds one playlist entry decoded from JSON. Once prepareResources runs, it indexes the entry's
 * resources by height for Android and Chromecast playback. An entry may have child videos, and
 * several queries use the entry's own state first, otherwise recursing into the children, so
 * qualities, current resources and hashes combine across them. Call prepareResources before
 * reading qualities or choosing one, then set the current resource with
 * setCurrentResourcesByQuality or setLimitedResourcesAsCurrent.
 */
package com.selvoro.player.playlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Video {

	/**
	 * Marks a service id that the JSON did not give, so prepareResources can let children inherit
	 * the parent's.
	 */
	private static long unsetServiceId = -1;
	private List<Video> children;
	private Resource currentResource;
	private Resource limitedResource;
	/**
	 * Keyed by height, and a TreeMap keeps the qualities in ascending order. A later resource with
	 * the same height replaces the earlier one.
	 */
	private TreeMap<Integer, Resource> regularResources;
	private TreeMap<Integer, Resource> chromecastResources;
	private String affiliate;

    public boolean archived;
    public boolean geofencing;
	public String category;
	public long id;
	public String type;
	public String kind;
	@JsonProperty("program_id")
	public long programId;
	public String title;
	public String program;
	@JsonProperty("subscriber_only")
	public boolean subscriberOnly;
	public Resource subtitleResource;
	public String channel;
	@JsonProperty("provider_id")
	public String providerId;
	@JsonProperty("query_string_template")
	public String queryStringTemplate;
	@JsonProperty("service_id")
	public long serviceId;
	public int duration;
	public boolean isCasting;
	@JsonProperty("resources")
	public List<Resource> playlistResources;
	
	/**
	 * The empty lists keep hasChildren and the child loops from meeting null.
	 */
	public Video() {
		serviceId = unsetServiceId;
		playlistResources = new ArrayList<Resource>(0);
		children = new ArrayList<Video>(0);
	}
	
	public void clearCurrentResource() {
		if (hasChildren()) {
			for (Video child : children) {
				child.currentResource = null;
			}
		}
		
		currentResource = null;
	}

	public boolean currentResourceIsLimited() {
		boolean limited = false;

		if (currentResource != null) {
			limited = currentResource.isAndroidLimitedVideo();
		}
		else if (hasChildren()) {
			// Only the first child is consulted, as representative of the whole group.
			limited = children.get(0).currentResourceIsLimited();
		}

		return limited;
	}

	public String getAffiliate() {
		return (affiliate != null) ? affiliate : "";
	}

	public List<Video> getChildren() {
		return children;
	}

	public Resource getCurrentResource() {
		return currentResource;
	}
	
	/**
	 * With children, the ids are joined with '|', so children with ids a and b give "a|b". Every
	 * child then needs a current resource.
	 */
	public String getCurrentResourcesIds() {
		String resourcesIds = "";

		if (currentResource != null) {
			resourcesIds = currentResource.id;
		}
		else if (hasChildren()) {
			StringBuilder childrenResourcesIds = new StringBuilder();
			
			for (Video child : children) {
				childrenResourcesIds.append(child.currentResource.id).append('|');
			}

			// Drops the separator added after the last id.
			childrenResourcesIds.deleteCharAt(childrenResourcesIds.length() - 1);
			resourcesIds = childrenResourcesIds.toString();
		}

		return resourcesIds;
	}

	public Resource getLimitedResource() {
		return limitedResource;
	}

	public List<Integer> getQualities() {
		List<Integer> qualities = new ArrayList<Integer>();

		if (regularResources != null) {
			qualities.addAll(regularResources.keySet());
		}
		else if (hasChildren()) {
			// Children yield only the heights they all share. A first child with [360, 720] and a
			// second with [720, 1080] give [720].
			qualities.addAll(children.get(0).getQualities());

			for (Video child : children) {
				qualities.retainAll(child.getQualities());
			}
		}
		
		return qualities;
	}

	public Resource getSubtitleResource() {
		return subtitleResource;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public boolean hasCurrentResource() {
		return currentResource != null;
	}

	public boolean hasLimitedResource() {
		return limitedResource != null;
	}

	public boolean hasMultipleQualities() {
		return getQualities().size() > 1;
	}

	public boolean hasRegularResources() {
		return getQualities().size() > 0;
	}

	/**
	 * Unlike hasRegularResources, this checks only the entry's own map and ignores children.
	 */
	public boolean hasResources() {
		return regularResources != null && !regularResources.isEmpty();
	}

	public boolean hasSubtitleResource() {
		return subtitleResource != null;
	}

	public boolean isLive() {
		return "Live".equals(type);
	}


	/**
	 * Splits the JSON resource list into the subtitle, the limited resource and the two
	 * height-keyed maps, then prepares each child. A subtitle is kept out of every other role,
	 * while a resource listed for several players lands in each matching map. Returns false at the
	 * first failing child. Otherwise it returns true if there are children, own Android resources,
	 * or the entry is geofenced.
	 */
	public boolean prepareResources() {
		if (playlistResources != null && !playlistResources.isEmpty()) {
			regularResources = new TreeMap<Integer, Resource>();
			chromecastResources = new TreeMap<Integer, Resource>();

			for (Resource resource : playlistResources) {
				if (resource.isSubtitle()) {
					subtitleResource = resource;
					continue;
				}

				if (resource.isAndroidLimitedVideo()) {
					// If several resources are limited, the last one in the list wins.
					limitedResource = resource;
				}
				
				if (resource.isAndroidVideo()) {
					regularResources.put(resource.height, resource);
				}

				if (resource.isChromecastVideo()) {
					chromecastResources.put(resource.height, resource);
				}
			}
		}

		// The parent's service id is final by now, so children inherit the JSON value or -1.
		if (hasChildren()) {
			for (Video child : children) {
				// Children without their own service id inherit the parent's.
				if (child.serviceId == unsetServiceId) {
					child.serviceId = serviceId;
				}

				// Stops at the first failing child, and the children after it stay unprepared.
				if (!child.prepareResources()) {
					return false;
				}
			}
		}

		return hasChildren() || (regularResources != null && !regularResources.isEmpty()) || geofencing;
	}
	
	public void setAffiliate(String affiliate) {
		this.affiliate = affiliate;
	}

	public void setCurrentResource(Resource resource) {
		this.currentResource = resource;
	}

	/**
	 * Requires prepareResources to have run first; a video without its own resources gets a null
	 * current resource.
	 * An unknown quality sets the current resource to null.
	 */
	public void setCurrentResourcesByQuality(int quality) {
		if (hasChildren()) {
			for (Video child : children) {
				child.setCurrentResourcesByQuality(quality);
			}
		}

		// While casting, a Chromecast resource of that height is preferred. Otherwise the Android
		// map is used, which gives null for an unknown height.
		if (isCasting && chromecastResources != null && chromecastResources.containsKey(quality)) {
			currentResource = chromecastResources.get(quality);
		}
		else {
			currentResource = (regularResources != null) ? regularResources.get(quality) : null;
		}
	}

	/**
	 * Expects one hash per current resource in child order: index 0 for an entry with its own
	 * resource, index i for child i.
	 */
	public void setHashes(List<String> hashes) {
		if (currentResource != null) {
			currentResource.setHash(hashes.get(0));
		}
		else if (hasChildren()) {
			for (int i = 0; i < children.size(); i++) {
				children.get(i).getCurrentResource().setHash(hashes.get(i));
			}
		}
	}

	public void setLimitedResourcesAsCurrent() {
		// Each child takes its own limited resource, even when the parent's is null.
		currentResource = limitedResource;

		if (hasChildren()) {
			for (Video child : children) {
				child.setLimitedResourcesAsCurrent();
			}
		}
	}

}
