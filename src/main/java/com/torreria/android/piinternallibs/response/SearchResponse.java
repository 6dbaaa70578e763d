package com.torreria.android.piinternallibs.response;

import com.torreria.android.piinternallibs.data.PointInsideItem;
import com.torreria.android.piinternallibs.data.location.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Top-level search result. Each section is null when it is absent from the JSON.
 */
public class SearchResponse {
	private boolean status;
	private String requestId;

	private ServicesSearchResponse service;
	private DepartmentSearchResponse department;
	private DealSearchResponse deal;
	private ProductSearchResponse product;

	public static SearchResponse parse(JSONObject jsonObject) {
		// Turns the org.json object into a string so Gson can bind it. A null jsonObject throws.
		return JSONUtils.GSON
				.fromJson(jsonObject.toString(), SearchResponse.class);
	}

	/**
	 * @return the status of the search.
	 */
	public boolean getStatus() {
		return status;
	}

	/**
	 * @return the request ID associated with this search.
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * @return the services portion of the SearchResponse.
	 */
	public ServicesSearchResponse getServiceResponse() {
		return service;
	}

	/**
	 * @return the department portion of the SearchResponse.
	 */
	public DepartmentSearchResponse getDepartmentResponse() {
		return department;
	}

	/**
	 * @return the deal portion of the SearchResponse.
	 */
	public DealSearchResponse getDealResponse() {
		return deal;
	}

	/**
	 * @return the product portion of the SearchResponse.
	 */
	public ProductSearchResponse getProductResponse() {
		return product;
	}

	/**
	 * @return all of the items returned in the SearchResponse categorized into
	 *         one list.
	 */
	public List<PointInsideItem> getAllItems() {
		// Always a new list, empty if every section or its results is missing. The order is
		// services, departments, deals, then products.
		List<PointInsideItem> itemList = new ArrayList<PointInsideItem>();
		if(service != null){
			if (service.getResults() != null) {
				itemList.addAll((service.getResults()));
			}
		}
		if(department != null){
			if (department.getResults() != null) {

				itemList.addAll((department.getResults()));
			}
		}
		if(deal != null){
			if (deal.getResults() != null) {
				itemList.addAll((deal.getResults()));
			}
		}
		if(product != null){
			if (product.getResults() != null) {
				itemList.addAll((product.getResults()));
			}
		}
		return itemList;
	}
}
