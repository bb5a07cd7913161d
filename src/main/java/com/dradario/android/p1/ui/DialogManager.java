/*
 * Declares an empty class with no fields or methods.
 */
package com.dradario.android.p1.ui;

public class DialogManager {
	
}
