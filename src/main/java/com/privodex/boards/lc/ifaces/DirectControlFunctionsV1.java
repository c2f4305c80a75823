/*
 * Declares direct control configuration per input: count the inputs that can be controlled, read
 * all configurations, and write either one by input index or all at once.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.DirectControlConfig;
import com.privodex.boards.lc.LCBException;

public interface DirectControlFunctionsV1
{
	public int getNumberOfDirectControllableInputs() throws LCBException;
	public DirectControlConfig[] getDirectControlConfigs() throws LCBException;
	public void setDirectControlConfig(int iinput, DirectControlConfig dcc) throws LCBException;
	public void setDirectControlConfigs(DirectControlConfig[] dccs) throws LCBException;

	
	

}
