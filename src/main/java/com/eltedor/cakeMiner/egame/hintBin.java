/*
 * Holds one scheduled hint: its delay in minutes, title and text.
 */
package com.eltedor.cakeMiner.egame;

public class hintBin {
	int afterMin;
	String title;
	String content;
}
