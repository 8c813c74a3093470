/*
 * Looks up a company membership by record id. It reads the whole table and picks the matching
 * record in memory.
 */
package com.syredex.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syredex.dao.datasource.AirtableClient;
import com.syredex.enums.Table;
import com.syredex.model.AirtableRecord;
import com.syredex.model.AirtableResponse;
import com.syredex.model.CompanyMembershipFields;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class CompanyMembershipDao {
    private final AirtableClient airtableApi;

    public CompanyMembershipDao() {
        this.airtableApi = new AirtableClient(Table.COMPANY_MEMBERSHIP.getTableName());
    }

    public AirtableRecord<CompanyMembershipFields> get(final @NotNull String id) {
        AirtableRecord<CompanyMembershipFields> companyMembershipRecord = null;
        try {
            TypeToken<AirtableResponse<AirtableRecord<CompanyMembershipFields>>> typeToken = new TypeToken<>(){};
            // Each call lists the full table, every page, before filtering.
            var results = new Gson().<AirtableResponse<AirtableRecord<CompanyMembershipFields>>>fromJson(airtableApi.get(), typeToken.getType());
            if (results.getRecords() != null) {
                // Only an active membership with the given id counts
                for (AirtableRecord<CompanyMembershipFields> record : results.getRecords()) {
                    if (record.getId().equals(id) && record.getFields().getActive()) {
                        companyMembershipRecord = record;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // IO failures become unchecked, so they reach the controller as exceptions.
            throw new RuntimeException(e);
        }
        // Stays null when no record has this id and is active; the controller reads null as an
        // inactive membership.
        return companyMembershipRecord;
    }
}
