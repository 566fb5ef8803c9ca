/*
 * Declares an empty class with no members or behavior.
 */
package com.tormero.flash.alerts.on.call.sms.free.fragment;

public class StartTimePickerFragment      {
}
