/*
 * Holds the deal section of a search response deserialized by Gson. It carries the deal list, a
 * total count, and three untyped maps read from the JSON keys dealTypesInResult,
 * dealBrandsInResult and dealCategoriesInResult.
 */
package com.torreria.android.piinternallibs.response;

import com.google.gson.annotations.SerializedName;
import com.torreria.android.piinternallibs.data.Deal;

import java.util.List;
import java.util.Map;

public class DealSearchResponse {
	private List<Deal> results;
	/**
	 * Read from its own JSON field, so it need not equal the size of results.
	 */
	private int totalResults;


    @SerializedName("dealTypesInResult")
    private Map dealTypes;
	
	@SerializedName("dealBrandsInResult")
	private Map dealBrands;
	
	@SerializedName("dealCategoriesInResult")
	private Map dealCategories;
	
	public Map getDealBrands(){
		return dealBrands;
	}
	public Map getDealCategories(){
		return dealCategories;
	}

    public Map getDealTypes() {
		return dealTypes;
	}
	
	public List<Deal> getResults(){
		return results;
	}
	
	public int getTotalResults(){
		return totalResults;
	}
}
