/*
 * Creates, patches and searches task records. A search reads the full table and keeps the records
 * whose key and parent key join to the requested pair.
 */
package com.syredex.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syredex.dao.datasource.AirtableClient;
import com.syredex.enums.Table;
import com.syredex.model.AirtableRecord;
import com.syredex.model.AirtableResponse;
import com.syredex.model.SearchCriteria;
import com.syredex.model.TaskFields;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TaskDao {
	private final AirtableClient airtableApi;

	public TaskDao() {
	    this.airtableApi = new AirtableClient(Table.TASK.getTableName());
	}

	public void create(final @NotNull TaskFields record) {
	    try {
            // toString wraps the fields as {"fields": ...}, the body shape Airtable expects for a
            // new record.
            airtableApi.post(record.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void update(final @NotNull AirtableRecord<TaskFields> record) {
        try {
            // Patches by record id with the fields wrapped the same way.
            airtableApi.patch(record.getId(), record.getFields().toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public List<AirtableRecord<TaskFields>> searchByCriteria(final @NotNull SearchCriteria<TaskFields> criteria) {
		var records = new ArrayList<AirtableRecord<TaskFields>>();
		try {
			// Tasks are matched on the concatenation of key and parent key
			String key = "";
			// The key stays empty unless both parts are non-blank; an empty key makes the loop
			// below add nothing.
			if (criteria.getEntity().getKey() != null && !criteria.getEntity().getKey().isBlank()
					&& criteria.getEntity().getParentKey() != null && !criteria.getEntity().getParentKey().isBlank()) {
				key = criteria.getEntity().getKey() + criteria.getEntity().getParentKey();
			}
			TypeToken<AirtableResponse<AirtableRecord<TaskFields>>> typeToken = new TypeToken<>(){};
			var results = new Gson().<AirtableResponse<AirtableRecord<TaskFields>>>fromJson(airtableApi.get(), typeToken.getType());
			if (results.getRecords() != null) {
				for (AirtableRecord<TaskFields> record : results.getRecords()) {
					TaskFields taskFields = record.getFields();
					if (!key.isBlank()) {
						// A null part is joined as the text "null", so key "A" with no parent key
						// gives "Anull" and matches no real pair.
						String taskKey = taskFields.getKey() + taskFields.getParentKey();
						if (taskKey.equals(key)) {
							records.add(record);
						}
					}
				}
			}
		} catch (IOException e) {
			// IO failures are wrapped as unchecked exceptions.
			throw new RuntimeException(e);
		}
		return records;
	}
}
