/*
 * Holds a single shared integer constant, MAX_COUNT, set to seven.
 */
package com.zaldanex.allclass.lib_livechat.config;

/**
 * consts
 */
public class Constants {

    public static final int MAX_COUNT = 7;
}
