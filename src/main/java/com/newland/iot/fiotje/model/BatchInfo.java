/*
 * Serializable holder for one batch's id and display name; the batch list adapter shows getName,
 * and toString prints both fields.
 */
package com.newland.iot.fiotje.model;

import java.io.Serializable;

/**
 * 批次信息（batch_id、name）
 */
public class BatchInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String batchId;
	private String name;

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "BatchInfo [batchId=" + batchId + ", name=" + name + "]";
	}
}
