/*
 * Groups arrays of temperature, ADC, relay, digital input and PWMVal readings. Each setter keeps
 * the array reference it is given, and each getter returns that same array, so a change made to an
 * array through one holder shows through every other.
 */
package com.privodex.boards.lc;

public class StatusData {
	private float[] temperatureData;
	private int[] adcValues;
	private int[] relayStatus;
	private int[] digitalInputs;
	private PWMVal[] pwm;
	
	public float[] getTemperatureData() {
		return temperatureData;
	}
	public void setTemperatureData(float[] temperatureData) {
		this.temperatureData = temperatureData;
	}
	public int[] getAdcValues() {
		return adcValues;
	}
	public void setAdcValues(int[] adcValues) {
		this.adcValues = adcValues;
	}
	public int[] getRelayStatus() {
		return relayStatus;
	}
	public void setRelayStatus(int[] relayStatus) {
		this.relayStatus = relayStatus;
	}
	public int[] getDigitalInputs() {
		return digitalInputs;
	}
	public void setDigitalInputs(int[] digitalInputs) {
		this.digitalInputs = digitalInputs;
	}

	public PWMVal[] getPWM() {
		return pwm;
	}

	public void setPWM(PWMVal[] pwm) {
		this.pwm = pwm;
	}
	
	
}
