/*
 * Declares two setup hooks, initView and initData, for implementing classes.
 */
package com.newland.iot.core.interf;

public interface BaseViewInterface {
	
	public void initView();
	
    public void initData();
   
}
