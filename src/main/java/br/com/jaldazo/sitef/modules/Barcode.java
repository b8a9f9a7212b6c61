/*
 * Validates a barcode number by passing it to the shared JCliSiTefI and returning its code
 * unchanged.
 */
package br.com.jaldazo.sitef.modules;

import br.com.jaldazo.sitef.JCliSiTefI;

public class Barcode implements IBarcode {
	private JCliSiTefI jclisitefi;

	public Barcode(JCliSiTefI jclisitefi) {
		this.jclisitefi = jclisitefi;
	}
	
	public int validate(String number) {
		return jclisitefi.validaCampoCodigoEmBarras(number);
	}
}
