package com.privodex.boards.lc.tools;

/**
 * Interface that developer can implement to receive feedback about ongoing search
 */
public interface ProgressIndicationAndControlInterface {
	
	/**
	 * Return current progress. Communication is such that 1.0 means
	 * complete process.
	 * @param p
	 */
	public void updateProgressList(float p);
	
	/**
	 * local stop search method
	 * if this method returns true, the scan session will be stopped
	 */
	public boolean stopSearch();
	
	/**
	 * Called once per device that answered and parsed, right after it is added to the results.
	 */
	public void notifyNewHardware(LCHWDescriptor h);
}
