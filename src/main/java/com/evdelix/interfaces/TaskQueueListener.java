/*
 * Latches one JSON result for later callers. Both methods lock this object, so a task added while
 * result is running waits and then runs with the stored object; tasks run while the lock is held.
 */
package com.evdelix.interfaces;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务队列：result 之前加入的任务排队等待，result 时依次执行；之后加入的任务立即以该结果执行
 */
public class TaskQueueListener implements IUpdateApi.CommonListener<JSONObject> {
    private final List<IUpdateApi.CommonListener<JSONObject>> tasks = new ArrayList<>();
    private boolean hasResult = false;
    private JSONObject resultObject;

    public synchronized void addTask(IUpdateApi.CommonListener<JSONObject> task) {
        if (hasResult) {
            task.result(resultObject);
        } else {
            tasks.add(task);
        }
    }

    @Override
    public synchronized void result(JSONObject object) {
        // hasResult is set before the queued tasks run, so a task that calls addTask from its
        // callback runs at once instead of being added to the list being iterated.
        hasResult = true;
        resultObject = object;
        for (IUpdateApi.CommonListener<JSONObject> task : tasks) {
            task.result(object);
        }
        tasks.clear();
    }
}
