package br.com.jaldazo.sitef.modules;

import br.com.jaldazo.sitef.ICliSiTefListener;
import br.com.jaldazo.sitef.JCliSiTefI;

/**
 * <h1>FuncoesInternas</h1>
 * <p>Conduz o processo iterativo da CliSiTef, repassando cada comando ao listener.</p>
 */
public class FuncoesInternas {
	private JCliSiTefI jclisitefi;
	private ICliSiTefListener listener;

	/**
	 * Cria o condutor do processo iterativo.
	 * @param jclisitefi a CliSiTefI em uso
	 * @param listener quem receberá os comandos; pode ser null
	 */
	public FuncoesInternas(JCliSiTefI jclisitefi, ICliSiTefListener listener) {
		this.jclisitefi = jclisitefi;
		this.listener = listener;
	}

	/**
	 * Verifica se um listener foi definido.
	 * @return true se há um listener
	 */
	public boolean verificaListener() {
		return listener != null;
	}

	/**
	 * Executa o processo iterativo enquanto a CliSiTef pedir continuação (10000).
	 * @param returnValue retorno da função que iniciou a operação
	 * @return o primeiro retorno diferente de 10000 - ver constantes STATUS_*
	 */
	public int processoIterativo(int returnValue) {
		while (returnValue == 10000) {
			returnValue = jclisitefi.continuaFuncaoSiTefInterativo();
			if (returnValue == 10000) {
				String answer = listener.onData(jclisitefi.getProximoComando(),
						jclisitefi.getTipoCampo(), jclisitefi.getTamanhoMinimo(),
						jclisitefi.getTamanhoMaximo(), jclisitefi.getBuffer());
				// A null answer stops the operation at the next continuation.
				jclisitefi.setBuffer(answer == null ? "" : answer);
				jclisitefi.setContinuaNavegacao(answer == null ? -1 : 0);
			}
		}
		return returnValue;
	}
}
