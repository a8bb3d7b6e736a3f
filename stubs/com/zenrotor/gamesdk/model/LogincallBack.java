// Stands for the ZenroTor SDK (an outside sign-in and payment SDK not available here).
package com.zenrotor.gamesdk.model;

public class LogincallBack {
    public String mem_id;
}
