/*
 * Declares setting the board time from a Calendar, from a Date or with no argument, each call
 * returning a Calendar.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;

import java.util.Calendar;
import java.util.Date;

public interface TimeFunctionsV1
{
   public Calendar setTime(Calendar c) throws LCBException;

   public Calendar setTime(Date d) throws LCBException;

   public Calendar setTime() throws LCBException;

}
