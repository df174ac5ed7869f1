package com.newland.iot.core.utils;

/**
 * Declares no fields or methods and holds no update logic.
 */
public class UpdateManager {}
