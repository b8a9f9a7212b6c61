/*
 * Reports the SPTrans reader status by returning the JCliSiTefI code as it is.
 */
package br.com.jaldazo.sitef.modules;

import br.com.jaldazo.sitef.JCliSiTefI;

public class SPTrans implements ISPTrans {
	private JCliSiTefI jclisitefi;

	public SPTrans(JCliSiTefI jclisitefi) {
		this.jclisitefi = jclisitefi;
	}
	
	public int readerStatus() {
		return jclisitefi.obtemStatusLeitoraSPTrans();
	}
}
