/*
 * Runs an ElementsStatusRequestExecutor on its own thread against the host in the first argument,
 * or a fixed default address. When the user presses return, it stops the executor, waits for the
 * thread to end and prints its statistics.
 */
package com.privodex.boards.lc.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LetocronoTest
{

	public static void main(String[] args)
	{
		ElementsStatusRequestExecutor executor = new ElementsStatusRequestExecutor(args.length > 0 ? args[0] : "192.168.10.195");
		Thread t = new Thread(executor);
		t.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("Premere invio per bloccare ...");
		try
		{
			in.readLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		executor.gracefulStop();
		System.out.println("In attesa che il thread si fermi");
		try
		{
			t.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		executor.printStats(System.out);

		
	}

}
