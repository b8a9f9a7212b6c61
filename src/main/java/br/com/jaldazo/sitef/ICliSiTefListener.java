package br.com.jaldazo.sitef;

/**
 * <h1>ICliSiTefListener</h1>
 * <p>Interface implementada pela aplicação para exibir as telas e coletar os dados pedidos
 * pela CliSiTef durante o processo iterativo.</p>
 */
public interface ICliSiTefListener {

	/**
	 * Recebe um comando do processo iterativo da CliSiTef.
	 * @param command o comando a executar (ver documentação da CliSiTef)
	 * @param fieldId o tipo do campo (TipoCampo)
	 * @param minLength tamanho mínimo do campo a coletar
	 * @param maxLength tamanho máximo do campo a coletar
	 * @param input o texto enviado pela CliSiTef: mensagem, menu, pergunta ou dados (ex.: cupom)
	 * @return a resposta: o campo digitado, o índice do menu, 0/1 para sim/não, ou "" quando nada
	 * é pedido; null interrompe a operação
	 */
	String onData(int command, int fieldId, int minLength, int maxLength, String input);
}
