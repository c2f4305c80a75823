/*
 * Declares PWM output control: the pin count, setting a float value per pin, enabling or disabling
 * a pin, and smoothing toward a value over a number of seconds where hasPWMSmoothing reports
 * support.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;

public interface PWMFunctionsV1
{
	public int getNumberOfPWMPins() throws LCBException;
	
	public void setPWMPinValue(int pin, float value) throws LCBException;
	
	public boolean hasPWMSmoothing() throws LCBException;
	
	public void setPWMSmoothing(int pin, float value, int timeInSecs) throws LCBException;
	
	public void setPWMPinEnable(int pin, boolean enable) throws LCBException;

}
