package com.dradario.android.p1.util;

/**
 * One item of the trip checklist: a row of the checklist table. Status 1 is ticked, 0 is not.
 */
public class Task {

	private String docid;

	private String taskName;

	private int status;

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Takes any int; nothing here limits it to 0 or 1.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
