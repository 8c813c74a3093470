/*
 * Checks that the task's first company membership is an active record, then creates or updates the
 * task in Airtable, matching it on key plus parent key.
 */
package com.syredex.controller;

import com.syredex.dao.CompanyMembershipDao;
import com.syredex.dao.TaskDao;
import com.syredex.model.AirtableRecord;
import com.syredex.model.SearchCriteria;
import com.syredex.model.TaskFields;

public class TalentPoolController {

	public static void suggestProfessionals(TaskFields input) throws Exception {
		if (input.getCompanyMembership() == null || input.getCompanyMembership().length == 0) {
			throw new Exception("Company membership is required.");
		}

		// Only the first membership id is checked; any others in the array are ignored.
		var companyMembershipId = input.getCompanyMembership()[0];
		var companyMembershipDao = new CompanyMembershipDao();
		var companyMembership = companyMembershipDao.get(companyMembershipId);

		if (companyMembership == null) {
			throw new Exception("Company membership not active.");
		}

		// A task without both keys passes the membership check but is neither created nor updated,
		// and no error is raised.
		if (input.getKey() == null || input.getKey().isBlank() || input.getParentKey() == null || input.getParentKey().isBlank()) {
			return;
		}

		// Create the task if it does not exist yet, otherwise overwrite every matching record
		var taskDao = new TaskDao();
		var records = taskDao.searchByCriteria(new SearchCriteria<>(input));
		if (records.isEmpty()) {
			taskDao.create(input);
		} else {
			for (AirtableRecord<TaskFields> record : records) {
				// The record's fields are replaced wholesale by the input, so every matching
				// record gets the same values.
				record.setFields(input);
				taskDao.update(record);
			}
		}
	}
}
