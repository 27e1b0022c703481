package com.zalsavel.mangarock.android.lib.tasks;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.Model;

/**
 * A task queued for BackgroundService. The row keeps the class name, so the queue hands back an
 * instance of the subclass that was stored.
 */
@DatabaseTable(tableName = "ScheduledTask")
public class ScheduledTask implements Model {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "task_class")
    private String taskClass;
    @DatabaseField(columnName = "created_at")
    private long createdAt;

    public ScheduledTask() {
        taskClass = getClass().getName();
        createdAt = System.currentTimeMillis();
    }

    public void run(Context context) throws Exception {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskClass() {
        return taskClass;
    }
}
