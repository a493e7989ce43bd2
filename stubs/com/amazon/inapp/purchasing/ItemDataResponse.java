// Stand-in for com.amazon.inapp.purchasing.ItemDataResponse: the answer to an item data request.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Keeps the map and set it is given without copying them, and lacks the request id of the SDK's
 * response.
 */
public class ItemDataResponse
{
	public enum ItemDataRequestStatus
	{
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	private final ItemDataRequestStatus status;
	private final Map<String, Item> itemData;
	private final Set<String> unavailableSkus;

	public ItemDataResponse(ItemDataRequestStatus status, Map<String, Item> itemData, Set<String> unavailableSkus)
	{
		this.status = status;
		this.itemData = itemData;
		this.unavailableSkus = unavailableSkus;
	}

	public ItemDataRequestStatus getItemDataRequestStatus()
	{
		return status;
	}

	public Map<String, Item> getItemData()
	{
		return itemData;
	}

	public Set<String> getUnavailableSkus()
	{
		return unavailableSkus;
	}
}
