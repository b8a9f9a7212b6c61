/*
 * Wraps the Vidalink query, sale and refund flows on the shared JCliSiTefI. verify, sale and
 * refund are interactive: they throw when FuncoesInternas reports no listener and hand a 10000
 * result to processoIterativo. prepareSale and prepareRefund are direct calls that only return the
 * native code and need no listener.
 */
package br.com.jaldazo.sitef.modules;

import br.com.jaldazo.sitef.JCliSiTefI;

public class Vidalink implements IVidalink {
	private JCliSiTefI jclisitefi;
	private FuncoesInternas funcInternas;

	public Vidalink(JCliSiTefI jclisitefi, FuncoesInternas funcInternas) {
		this.jclisitefi = jclisitefi;
		this.funcInternas = funcInternas;
	}

	public int verify (
			String affiliationId, String cnpj, String cashierName,
			String storeGroup, String store, String posId) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");

		int returnValue = jclisitefi.iniciaFuncaoSiTefInterativoConsultaVidalink(
				affiliationId, cnpj, cashierName, storeGroup, store, posId);  
		
		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}

	/**
	 * Direct call that returns the native code without the listener loop. sale passes only a
	 * productCode, while the description, percentage and value are given here.
	 */
	public int prepareSale (
			short productCode, String productDesc,
			short productPerc, String productValue) {
		return jclisitefi.informaProdutoVendaVidalink(productCode, productDesc, 
				productPerc, productValue);
	}
	
	public int sale (
			String amount, short productCode, String cashierName,
			String storeGroup, String store, String posId) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");

		int returnValue = jclisitefi.iniciaFuncaoSiTefInterativoVendaVidalink(
				amount, productCode, cashierName, storeGroup, store, posId);
		
		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}

	public int prepareRefund (
			short productCode, String productDesc,
			short productPerc) {
		return jclisitefi.informaProdutoCancelamentoVidalink(productCode,
				productDesc, productPerc);
	}
	
	/**
	 * The original sale is identified by the date, fiscal document and store passed here, whereas
	 * prepareRefund carries only product data. No fiscal data is kept in this class between calls.
	 */
	public int refund (
			short productCode, short description, String value,
			String cashierName, String storeGroup,
			String store, String posId,
			String originalTransactionDate, String originalFiscalDoc, 
			String originalStore) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");

		int returnValue = jclisitefi.iniciaFuncaoSiTefInterativoCancelamentoVidalink(
				productCode, description, value, cashierName, storeGroup, 
				store, posId, originalTransactionDate, originalFiscalDoc, originalStore);

		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}
}
