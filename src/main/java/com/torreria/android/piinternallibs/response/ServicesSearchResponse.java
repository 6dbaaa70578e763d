/*
 * Services section of a Gson-parsed search response; results stays null when absent.
 */
package com.torreria.android.piinternallibs.response;

import com.torreria.android.piinternallibs.data.Service;

import java.util.List;

public class ServicesSearchResponse {
	private List<Service> results;

	public List<Service> getResults() {
		return results;
	}
}
