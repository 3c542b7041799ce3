package com.app.devlib.models;

/**
 * System state, filled from the server or from the local Modbus read.
 */
public class SystemStateBean {
    public float temperature;
    public int humidity;
}
