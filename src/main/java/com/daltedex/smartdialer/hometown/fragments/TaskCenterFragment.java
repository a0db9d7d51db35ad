/*
 * Shows the task center as rows inflated into a LinearLayout, one per TaskBean. Each row has a
 * title, description, reward and a state label that is disabled for finished tasks. The task data
 * lives in the arguments bundle. bindData rewrites it there and redraws when the view exists, so
 * onCreateView always binds the latest data.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterAllTasksBean;
import com.tordabex.matrix_sleep.R;

/** The task center's list: each task with its description, reward and whether it is done. */
public class TaskCenterFragment extends BaseFragment {
    private static final String ARG_TASKS = "tasks";
    private LinearLayout mList;

    public static TaskCenterFragment newInstance(TaskCenterAllTasksBean tasks) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TASKS, tasks);
        TaskCenterFragment fragment = new TaskCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_task_center, container, false);
        mList = view.findViewById(R.id.task_center_list);
        bindData((TaskCenterAllTasksBean) getArguments().getSerializable(ARG_TASKS));
        return view;
    }

    public void bindData(TaskCenterAllTasksBean tasks) {
        // Storing the data first means a call made before the view exists is not lost, because
        // onCreateView later binds from the arguments.
        getArguments().putSerializable(ARG_TASKS, tasks);
        if (mList == null) {
            return;
        }
        // Clearing first keeps rows from piling up when bindData runs again.
        mList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mList.getContext());
        for (TaskBean task : tasks.allTasks) {
            View row = inflater.inflate(R.layout.item_task_center, mList, false);
            ((TextView) row.findViewById(R.id.task_title)).setText(task.title);
            ((TextView) row.findViewById(R.id.task_desc)).setText(task.desc);
            ((TextView) row.findViewById(R.id.task_reward)).setText(task.reward);
            TextView state = row.findViewById(R.id.task_state);
            state.setText(task.finished ? "已完成" : "去完成");
            // A finished task's state label is drawn in its disabled state.
            state.setEnabled(!task.finished);
            mList.addView(row);
        }
    }
}
