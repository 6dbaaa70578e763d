/*
 * Department section of a Gson-parsed search response; results stays null if the JSON omits it.
 */
package com.torreria.android.piinternallibs.response;

import com.torreria.android.piinternallibs.data.Department;

import java.util.List;

public class DepartmentSearchResponse {
	private List<Department> results;

	public List<Department> getResults() {
		return results;
	}
}
