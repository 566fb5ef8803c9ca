/*
 * Holds one string constant, the key name for a level value.
 */
package com.tormero.flash.alerts.on.call.sms.util;

public class Param {
    public static final String LEVEL = "level";
}
