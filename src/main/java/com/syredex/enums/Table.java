/*
 * Maps each table the DAOs use to the Airtable table name given to AirtableClient.
 */
package com.syredex.enums;

public enum Table {
    TASK("Task"),
    COMPANY_MEMBERSHIP("CompanyMembership");

    private final String tableName;

    Table(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
