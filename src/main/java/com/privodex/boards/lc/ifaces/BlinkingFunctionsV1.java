/*
 * Declares reading every relay blinking configuration at once, replacing one by index, and asking
 * how many relays can blink.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.BlinkingConfiguration;
import com.privodex.boards.lc.LCBException;

public interface BlinkingFunctionsV1
{
   public BlinkingConfiguration[] getBlinkingConfiguration() throws LCBException;

   public void setBlinkingConfiguration(int index, BlinkingConfiguration conf) throws LCBException;

   public int getBlinkableRelays();
}
