/*
 * Names a table and the columns that BackupHelper.isDatabaseValid requires before a backup
 * database is restored.
 */
package com.privenex.taflib.helpers;

public final class TableSpec {
    public final String tableName;
    public final String[] columnNames;

    public TableSpec(String tableName, String[] columnNames) {
        this.tableName = tableName;
        this.columnNames = columnNames;
    }
}
