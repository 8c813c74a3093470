/*
 * Carries only the active flag of a membership record, read through getActive; Gson skips the
 * record's other fields by default.
 */
package com.syredex.model;

/**
 * Gson target for the fields of a CompanyMembership record. Airtable leaves an unchecked checkbox
 * out of the fields, so active stays false when the JSON has no active field.
 */
public class CompanyMembershipFields {
	boolean active;

	public boolean getActive() {
		return active;
	}

}
