/*
 * Callback that receives the list of maps a completed task produced.
 */
package com.velberio.mapsforcoc.listener;

import com.velberio.mapsforcoc.model.Map;

import java.util.List;

public interface OnTaskCompleteListener {
    void onTaskCompleted(List<Map> list);
}
