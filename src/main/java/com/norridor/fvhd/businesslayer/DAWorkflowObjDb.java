/*
 * One workflow row read from the database: a fixed-length id and its description.
 */
package com.norridor.fvhd.businesslayer;

import com.norridor.fvhd.businesslayer.configparser.DAConfigConsts;

public class DAWorkflowObjDb {
	byte  []workflowID;
	String workflowDescription;
	public DAWorkflowObjDb() {
		workflowID = new byte[DAConfigConsts.WORKFLOW_ID_LEN_BYTES];
	}
	
	public String getWorkflowDescription() {
		return workflowDescription;
	}
	public void setWorkflowDescription(String workflowDescription) {
		this.workflowDescription = workflowDescription;
	}
	/**
	 * Returns the internal array itself, so changes by the caller change this object.
	 */
	public byte[] getWorkflowId() {
		return workflowID;
	}
	/**
	 * Copies exactly WORKFLOW_ID_LEN_BYTES bytes into the owned array: a longer source is cut
	 * short and a shorter one throws ArrayIndexOutOfBoundsException.
	 */
	public void setWorkflowId(byte[] workflowId) {
		System.arraycopy(workflowId, 0, workflowID, 0, DAConfigConsts.WORKFLOW_ID_LEN_BYTES);	
	}
}
