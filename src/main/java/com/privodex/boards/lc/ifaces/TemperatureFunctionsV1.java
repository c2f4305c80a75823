/*
 * An empty interface with no methods, so implementing it adds no obligations.
 */
package com.privodex.boards.lc.ifaces;

public interface TemperatureFunctionsV1
{

}
