/*
 * Product section of a Gson-parsed search response; results stays null when absent.
 */
package com.torreria.android.piinternallibs.response;

import com.torreria.android.piinternallibs.data.Product;

import java.util.List;

public class ProductSearchResponse {
	private List<Product> results;

	public List<Product> getResults() {
		return results;
	}
}
