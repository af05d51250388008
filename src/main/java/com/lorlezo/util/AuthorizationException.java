/*
 * Checked, package-private exception carrying an optional message and nothing else.
 */
package com.lorlezo.util;

class AuthorizationException extends Exception{

	public AuthorizationException(){
		super();
	}
	
	public AuthorizationException(String msg){
		super(msg);
	}
	
	
}
