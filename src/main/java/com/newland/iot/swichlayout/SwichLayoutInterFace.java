/*
 * Declares enter and exit layout-switch hooks for implementing classes.
 */
package com.newland.iot.swichlayout;

public interface SwichLayoutInterFace {
     void setEnterSwichLayout();
     void setExitSwichLayout();
}
