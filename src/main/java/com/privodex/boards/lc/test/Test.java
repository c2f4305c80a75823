/*
 * Matches sample URL-like strings against one regex and, for each full match, prints the scheme,
 * host, port, path and query groups.
 */
package com.privodex.boards.lc.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {

	public static void main(String[] args) {
		// Group 2 is the scheme, 3 the host, 5 the port digits, 8 the path without its leading
		// slash and 10 the text after '?'.
		Pattern urlPattern=Pattern.compile("((http|https)://){0,1}([\\w\\.\\-_]+)(:([0-9]{1,5})){0,1}((/([\\w\\.\\-_/]+))(\\?(.+)){0,1}){0,1}");
		String[] strings={
				"google.it",
				"http://google.it",
				"http://google.it/index.html",
				"http://google.it/index.html?ciao=caro&ciaa=pene",
				"google.it/index.html",
				"google.it/index.html?ciao=caro&vite=berla",
				"google.it/index/pene.html?ciao=caro&vite=berla",
				"https://sample-board.example:8090/ciccio/scozza.html?ciao=caro&varo=varo"
		};
		for (String s:strings){
			Matcher m=urlPattern.matcher(s);
			if (m.matches()){
				System.out.println(s+" => matches");
				// Optional groups that took no part print as null, so "google.it" gives [null]
				// [google.it] [null] [null] [null].
				System.out.println("["+m.group(2)+"] ["+m.group(3)+"] ["+m.group(5)+"] ["+m.group(8)+"] ["+m.group(10)+"]");
			}
			else{
				System.out.println(s+" => does not match");
			}
		}
	}

}
