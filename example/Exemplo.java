import br.com.jaldazo.sitef.CliSiTef;
import br.com.jaldazo.sitef.ICliSiTefListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <h1>Exemplo</h1>
 * <p>Uma transação pelo console: configura, executa a função pedida e confirma.</p>
 * Uso: java -cp target/classes example/Exemplo.java &lt;ip&gt; &lt;loja&gt; &lt;terminal&gt; &lt;funcao&gt; &lt;valor&gt;
 */
public class Exemplo implements ICliSiTefListener {
	private final StringBuilder comprovantes = new StringBuilder();

	public String onData(int command, int fieldId, int minLength, int maxLength, String input) {
		// Receipts are kept and printed once the transaction is over.
		if (command == 0 && (fieldId == 121 || fieldId == 122)) {
			comprovantes.append(input).append("\n\n");
			return "";
		}
		System.out.println(input);
		if (command == 22) {
			linha("[Enter]");
			return "";
		}
		if (command != 20 && command != 21 && (command < 29 || command > 41))
			return "";
		// An empty line stops the operation.
		String resposta = linha(command == 20 ? "0 = sim, 1 = nao" : command == 21 ? "opcao"
				: minLength + " a " + maxLength + " caracteres");
		return resposta.isEmpty() ? null : resposta;
	}

	// Reads a line byte by byte, leaving the rest of the input to the PIN pad.
	private static String linha(String prompt) {
		System.out.print(prompt + "> ");
		StringBuilder linha = new StringBuilder();
		try {
			for (int c; (c = System.in.read()) != -1 && c != '\n';)
				linha.append((char) c);
		} catch (IOException e) {
			// the end of input answers as an empty line
		}
		return linha.toString().trim();
	}

	public static void main(String[] args) throws Exception {
		Exemplo exemplo = new Exemplo();
		CliSiTef cli = new CliSiTef(exemplo);
		int rc = cli.configure(args[0], args[1], args[2]);
		if (rc != CliSiTef.CONFIG_OK) {
			System.out.println("Erro de configuracao: " + rc);
			return;
		}
		Date agora = new Date();
		String hora = new SimpleDateFormat("HHmmss").format(agora);
		rc = cli.startTransaction(Integer.parseInt(args[3]), args[4], hora,
				new SimpleDateFormat("ddMMyyyy").format(agora), hora, "operador", null);
		System.out.println("Resultado: " + rc);
		System.out.print(exemplo.comprovantes);
		if (rc == CliSiTef.STATUS_OK) {
			System.out.println("Confirmacao: " + cli.finishTransaction(true));
			System.out.println("Transacoes pendentes: " + cli.getQttPendingTransactions());
		}
	}
}
