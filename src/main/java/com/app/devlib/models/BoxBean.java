/*
 * One entry of the boxs list; RoomFragment labels status 2 offline.
 */
package com.app.devlib.models;

public class BoxBean {
    public String deviceNo;
    public String name;
    public int status;
}
