/*
 * Carries a task's data both ways: Jackson builds it from requests through the annotated
 * constructor, and Gson reads the fields directly, both for parsing Airtable records and for
 * toString payloads. Field names double as JSON keys for both libraries.
 */
package com.syredex.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;

public class TaskFields {
    /**
     * Only the first element is used, as the membership id checked by the controller.
     */
    String[] companyMembership;
    String parentSummary;
    String[] requiredSkills;
    String key;
    String summary;
    String description;
    String status;
    String parentKey;
    /**
     * Boxed, so an absent effort stays null instead of 0.0.
     */
    Double estimatedEffort;
    String[] requiredLanguages;
    String[] requiredExpertise;
    String[] requiredSoftSkill;

    /**
     * Parameters follow a different order from the fields: parentSummary is declared second but
     * passed eighth, after parentKey.
     */
    @JsonCreator
    public TaskFields(
            @JsonProperty("companyMembership") String[] companyMembership,
            @JsonProperty("requiredSkills") String[] requiredSkills,
            @JsonProperty("key") String key,
            @JsonProperty("summary") String summary,
            @JsonProperty("description") String description,
            @JsonProperty("status") String status,
            @JsonProperty("parentKey") String parentKey,
            @JsonProperty("parentSummary") String parentSummary,
            @JsonProperty("estimatedEffort") Double estimatedEffort,
            @JsonProperty("requiredLanguages") String[] requiredLanguages,
            @JsonProperty("requiredExpertise") String[] requiredExpertise,
            @JsonProperty("requiredSoftSkill") String[] requiredSoftSkill
    ) {
        this.companyMembership = companyMembership;
        this.requiredSkills = requiredSkills;
        this.key = key;
        this.summary = summary;
        this.description = description;
        this.status = status;
        this.parentKey = parentKey;
        this.parentSummary = parentSummary;
        this.estimatedEffort = estimatedEffort;
        this.requiredLanguages = requiredLanguages;
        this.requiredExpertise = requiredExpertise;
        this.requiredSoftSkill = requiredSoftSkill;
    }

    public String[] getCompanyMembership() {
        return companyMembership;
    }

    public String getKey() {
        return key;
    }

    public String getParentKey() {
        return parentKey;
    }

    // Wraps the fields in the Airtable record payload shape
    @Override
    public String toString() {
        // Gson leaves out null fields by default, so a task with only key set gives {"fields":
        // {"key":...}}, and a patch then leaves the other Airtable fields unchanged.
        var gson = new Gson().toJson(this);
        return "{ \"fields\": " + gson + "}";
    }
}
