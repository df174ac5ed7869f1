/*
 * Holds a batch-list reply: success flag, message, and a response_body whose data list carries
 * Batch entries with id, name and a selection flag.
 */
package com.newland.iot.fiotje.model;

import java.io.Serializable;
import java.util.List;

public class BatchResponse implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Data and Batch are non-static inner classes, so each needs an enclosing BatchResponse
	 * instance to be created.
	 */
	public class Data implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public List<Batch> data;
	}

	public class Batch implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public String batch_id;
		public String name;
		
		public boolean isChecked=false;
	}
	
	public boolean success;
	public String message;
	public Data response_body;
	
}
