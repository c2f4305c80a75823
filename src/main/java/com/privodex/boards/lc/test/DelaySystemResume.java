/*
 * A delayed task that, once its wait is over, lets a paused RequestExecutor resume its requests.
 */
package com.privodex.boards.lc.test;

class DelaySystemResume extends DelayedOperations
{
	private RequestExecutor myReqExecutor;

	public DelaySystemResume(RequestExecutor executor, long time)
	{
		super(time);
		myReqExecutor = executor;
	}

	@Override
	public void scheduledOperation()
	{
		myReqExecutor.restartRequests();
	}
}
