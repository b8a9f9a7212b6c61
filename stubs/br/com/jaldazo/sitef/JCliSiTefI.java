/*
 * STAND-IN for the native CliSiTefI library (the Java binding of CliSiTef), the SiTef server behind
 * it and the PIN pad, none of which can be had here. It connects to nothing, loads no native
 * library and writes no files. Interactive routines run from a small step queue; the PIN pad's
 * keys and card reader are standard input, one line a read, and its display is standard output.
 */
package br.com.jaldazo.sitef;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JCliSiTefI {
	// Maker, model, firmware, specification, application and serial of the stand-in PIN pad.
	private static final String[] PINPAD = {"Stand-in", "PP-STUB", "1.00", "2.00", "1.00", "0000000001"};

	// One step of an interactive routine and what is done with its answer once accepted.
	private static class Passo {
		final int comando, tipoCampo, minimo, maximo;
		final String texto;
		final Consumer<String> acao;

		Passo(int comando, int tipoCampo, int minimo, int maximo, String texto, Consumer<String> acao) {
			this.comando = comando;
			this.tipoCampo = tipoCampo;
			this.minimo = minimo;
			this.maximo = maximo;
			this.texto = texto;
			this.acao = acao;
		}
	}

	private String ip, loja, terminal;
	private final Deque<Passo> passos = new ArrayDeque<>();
	private final Map<Integer, String> campos = new HashMap<>();
	private final Map<String, List<String>> pendentes = new HashMap<>(); // "cupom/data" -> NSUs
	private final Map<String, String> comprovantes = new LinkedHashMap<>(); // NSU -> receipt
	private final Map<String, Integer> descontosUsados = new HashMap<>();
	private final List<String> produtosVenda = new ArrayList<>(), produtosCancelamento = new ArrayList<>();
	private String[] pendente; // {"cupom/data", NSU, receipt} of the running routine
	private String ultimoComprovante;
	private Passo atual;
	private boolean ativo, aberto;
	private int resultado, continua, nsu;
	private String buffer = "", lido = "", dadosSaida = "", campo = "", senha = "", chave = "";
	private String tipoTrilha1 = "", trilha1 = "", tipoTrilha2 = "", trilha2 = "";

	public int configuraIntSiTefInterativo(String ip, String loja, String terminal) {
		return configuraIntSiTefInterativoEx(ip, loja, terminal, "");
	}

	public int configuraIntSiTefInterativoEx(String ip, String loja, String terminal, String paramAdic) {
		if (vazio(ip))
			return 1;
		if (loja == null || loja.length() != 8)
			return 2;
		if (terminal == null || !terminal.matches("[A-Za-z]{2}\\d{6}"))
			return 3;
		if (!paramAdic.isEmpty() && !paramAdic.matches("\\[.*\\]"))
			return 11;
		this.ip = ip;
		this.loja = loja;
		this.terminal = terminal;
		return 0;
	}

	public int obtemVersao() {
		return 0;
	}

	public String getVersaoCliSiTef() {
		return "CliSiTef stand-in 1.0";
	}

	public String getVersaoCliSiTefI() {
		return "CliSiTefI stand-in 1.0";
	}

	public int descarregaMensagens() {
		return ip == null ? -1 : 0;
	}

	public int obtemParametrosSiTef(int id, String secao) {
		return ip == null ? -1 : vazio(secao) ? -20 : 0;
	}

	public int carregaArquivosTraducao(String arquivo, String arquivoSaida) {
		try {
			Files.readAllBytes(Paths.get(arquivo));
			return 0;
		} catch (IOException e) {
			throw new UnsatisfiedLinkError(arquivo);
		}
	}

	// ---- interactive routines ----

	public int iniciaFuncaoSiTefInterativo(int funcao, String valor, String cupom, String data,
			String hora, String operador, String paramAdic) {
		if (ip == null)
			return -1;
		int r = funcao(funcao, valor, cupom, data, paramAdic);
		return r == 0 ? inicia() : r;
	}

	@Deprecated
	public int iniciaFuncaoAASiTefInterativo(int funcao, String valor, String cupom, String data,
			String hora, String operador, String paramAdic, String areaAdic) {
		return iniciaFuncaoSiTefInterativo(funcao, valor, cupom, data, hora, operador, paramAdic);
	}

	// Queues the steps of a function code; 0 when it is known.
	private int funcao(int funcao, String valor, String cupom, String data, String paramAdic) {
		switch (funcao) {
		case 0:
		case 2:
		case 3:
			if (vazio(valor))
				return -11;
			if (funcao == 0)
				next(menu("1:Debito;2:Credito;", a -> funcao(a.equals("1") ? 2 : 3, valor, cupom, data, paramAdic)));
			else
				venda(funcao == 3, valor, cupom, data);
			return 0;
		case 200:
			next(new Passo(30, 516, 1, 9, "NSU da transacao original", null),
					new Passo(30, 515, 8, 8, "Data da transacao original (DDMMAAAA)", null),
					confirma("Confirma o cancelamento?", () -> comprovante("CANCELAMENTO\nNSU original: "
							+ campos.get(516) + "\nData original: " + campos.get(515), cupom, data)));
			return 0;
		case 110:
			next(menu("1:Teste de comunicacao;2:Reimpressao;3:Cancelamento;", a -> funcao(
					new int[] {111, 114, 200}[Integer.parseInt(a) - 1], valor, cupom, data, paramAdic)));
			return 0;
		case 111:
			next(msg(3, "Comunicacao OK com " + ip + ", loja " + loja + ", terminal " + terminal));
			return 0;
		case 112:
			StringBuilder opcoes = new StringBuilder();
			for (String n : comprovantes.keySet())
				opcoes.append(n).append(":NSU ").append(n).append(';');
			if (comprovantes.isEmpty())
				reimprime(null);
			else
				next(menu(opcoes.toString(), a -> reimprime(comprovantes.get(a))));
			return 0;
		case 113:
			reimprime(comprovantes.get(paramAdic));
			return 0;
		case 114:
			reimprime(ultimoComprovante);
			return 0;
		case 61:
			next(new Passo(30, -1, 11, 11, "CPF", a -> next(msg(3, "CPF " + a + " sem restricoes"))));
			return 0;
		case 775:
			for (int i = PINPAD.length - 1; i >= 0; i--)
				next(new Passo(0, 2450 + i, 0, 0, PINPAD[i], null));
			return 0;
		default:
			return -3;
		}
	}

	private void venda(boolean credito, String valor, String cupom, String data) {
		next(msg(3, "Insira ou passe o cartao"),
				new Passo(30, 512, 13, 19, "Numero do cartao", credito ? a -> next(msg(4, "Forma de pagamento"),
						menu("1:A vista;2:Parcelado;", b -> {
							if (b.equals("2"))
								next(new Passo(30, 505, 1, 2, "Numero de parcelas", null));
						})) : null),
				confirma("Confirma o pagamento de R$ " + valor + "?", () -> comprovante(
						(credito ? "CREDITO" : "DEBITO") + "\nValor: R$ " + valor
						+ "\nCartao: " + campos.get(512).replaceAll("\\d(?=\\d{4})", "*")
						+ "\nParcelas: " + campos.getOrDefault(505, "1"), cupom, data)));
	}

	public int correspondenteBancarioSiTefInterativo(String cupom, String data, String hora,
			String operador, String paramAdic) {
		if (ip == null)
			return -1;
		next(codigoDeBarras(cupom, data));
		return inicia();
	}

	private Passo codigoDeBarras(String cupom, String data) {
		return new Passo(35, -1, 44, 44, "Codigo de barras", a -> {
			int tipo = validaCampoCodigoEmBarras(a);
			if (tipo < 0) {
				next(msg(22, "Codigo invalido"), codigoDeBarras(cupom, data));
			} else {
				// The amount in cents: digits 10-19 of a bank slip, 5-15 of a utility bill.
				long centavos = Long.parseLong(tipo == 1 ? a.substring(9, 19) : a.substring(4, 15));
				String valor = String.format("%d,%02d", centavos / 100, centavos % 100);
				next(confirma("Confirma o pagamento de R$ " + valor + "?", () -> comprovante(
						"PAGAMENTO DE CONTA\nCodigo: " + a + "\nValor: R$ " + valor, cupom, data)));
			}
		});
	}

	@Deprecated
	public int finalizaFuncaoSiTefInterativo(short confirma, String cupom, String data, String hora,
			String paramAdic) {
		List<String> nsus = pendentes.remove(cupom + "/" + data);
		if (confirma != 0 || nsus == null)
			return 0;
		for (String n : nsus)
			passos.add(msg(3, "Transacao desfeita: NSU " + n));
		return inicia();
	}

	public int obtemQuantidadeTransacoesPendentes(String data, String cupom) {
		return pendentes.getOrDefault(cupom + "/" + data, Collections.emptyList()).size();
	}

	public int continuaFuncaoSiTefInterativo() {
		if (!ativo)
			return -9;
		if (atual != null) {
			if (continua == -1)
				return fim(-2);
			Passo p = atual;
			if (!aceita(p, buffer)) {
				next(p);
			} else {
				if (p.comando >= 29)
					campos.put(p.tipoCampo, buffer);
				if (p.acao != null)
					p.acao.accept(buffer);
			}
		}
		atual = passos.poll();
		if (atual == null)
			return fim(resultado);
		buffer = atual.texto;
		return 10000;
	}

	// A menu takes one of its indexes; a field (every one here is numeric) its length in digits.
	private boolean aceita(Passo p, String a) {
		if (p.comando == 21)
			return a.matches("\\d+") && (";" + p.texto).contains(";" + a + ":");
		return p.comando < 29 || a.length() >= p.minimo && a.length() <= p.maximo && a.matches("\\d*");
	}

	private int inicia() {
		ativo = true;
		return 10000;
	}

	// Ends the running routine; a payment that ends with 0 is pending and its receipt kept.
	private int fim(int r) {
		if (r == 0 && pendente != null) {
			pendentes.computeIfAbsent(pendente[0], k -> new ArrayList<>()).add(pendente[1]);
			comprovantes.put(pendente[1], ultimoComprovante = pendente[2]);
		}
		ativo = false;
		atual = null;
		pendente = null;
		resultado = 0;
		passos.clear();
		campos.clear();
		return r;
	}

	private void encerra(int r) {
		passos.clear();
		resultado = r;
	}

	// Puts the steps, in their order, before those already queued.
	private void next(Passo... p) {
		for (int i = p.length - 1; i >= 0; i--)
			passos.addFirst(p[i]);
	}

	private static Passo msg(int comando, String texto) {
		return new Passo(comando, -1, 0, 0, texto, null);
	}

	private static Passo menu(String opcoes, Consumer<String> acao) {
		return new Passo(21, -1, 1, 2, opcoes, acao);
	}

	private Passo confirma(String pergunta, Runnable seguir) {
		return new Passo(20, -1, 1, 1, pergunta, a -> {
			if (a.equals("1"))
				encerra(-2);
			else
				seguir.run();
		});
	}

	// Hands out both receipts; with a cupom the transaction becomes pending under (cupom, data).
	private void comprovante(String corpo, String cupom, String data) {
		String texto = corpo + "\nNSU: " + ++nsu + (cupom == null ? "" : "\nCupom: " + cupom + "\nData: " + data);
		if (cupom != null)
			pendente = new String[] {cupom + "/" + data, String.valueOf(nsu), texto};
		next(new Passo(0, 121, 0, 0, "VIA CLIENTE\n" + texto, null),
				new Passo(0, 122, 0, 0, "VIA ESTABELECIMENTO\n" + texto, null));
	}

	private void reimprime(String texto) {
		next(texto == null ? msg(22, "Nenhum comprovante") : new Passo(0, 121, 0, 0, texto, null));
	}

	public int getProximoComando() {
		return atual.comando;
	}

	public int getTipoCampo() {
		return atual.tipoCampo;
	}

	public int getTamanhoMinimo() {
		return atual.minimo;
	}

	public int getTamanhoMaximo() {
		return atual.maximo;
	}

	public String getBuffer() {
		return buffer;
	}

	public void setBuffer(String buffer) {
		this.buffer = buffer;
	}

	public void setContinuaNavegacao(int continua) {
		this.continua = continua;
	}

	// ---- Socio Torcedor: 4 discounts a member ----

	public int consultaQtdeDescontoSocioTorcedor(String id, int valorAdicional, String data, String hora) {
		if (ip == null)
			return -1;
		next(msg(3, "Socio " + id + ": " + (4 - descontosUsados.getOrDefault(id, 0)) + " desconto(s) disponivel(is)"));
		return inicia();
	}

	public int registraDescontoSocioTorcedorSequencial(String id, String cupom, String data, String hora,
			String perc, String descricao, int valorAdicional) {
		if (ip == null)
			return -1;
		int usados = descontosUsados.getOrDefault(id, 0);
		if (usados >= 4) {
			next(msg(22, "Sem desconto disponivel"));
			resultado = 1;
		} else {
			descontosUsados.put(id, usados + 1);
			comprovante("DESCONTO SOCIO TORCEDOR\nSocio: " + id + "\nDesconto: " + perc + "% " + descricao, cupom, data);
		}
		return inicia();
	}

	// ---- Vidalink ----

	public int iniciaFuncaoSiTefInterativoConsultaVidalink(String conveniado, String cnpj, String operador,
			String grupo, String loja, String pdv) {
		if (ip == null)
			return -1;
		next(new Passo(30, 512, 1, 19, "Numero do cartao", a -> next(msg(3,
				"Cartao " + a + ", conveniado " + conveniado + ", loja " + loja))));
		return inicia();
	}

	public int informaProdutoVendaVidalink(short codigo, String descricao, short perc, String valor) {
		return produto(produtosVenda, codigo + " " + descricao + " " + perc + "% R$ " + valor, descricao, perc);
	}

	public int informaProdutoCancelamentoVidalink(short codigo, String descricao, short perc) {
		return produto(produtosCancelamento, codigo + " " + descricao + " " + perc + "%", descricao, perc);
	}

	private int produto(List<String> lista, String linha, String descricao, short perc) {
		if (vazio(descricao) || perc < 0 || perc > 100)
			return -20;
		lista.add(linha);
		return 0;
	}

	public int iniciaFuncaoSiTefInterativoVendaVidalink(String valor, short codigo, String operador,
			String grupo, String loja, String pdv) {
		if (ip == null)
			return -1;
		if (produtosVenda.isEmpty())
			return -10;
		next(new Passo(30, 512, 1, 19, "Numero do cartao", null),
				vidalink(produtosVenda, "VENDA VIDALINK", valor, ""));
		return inicia();
	}

	public int iniciaFuncaoSiTefInterativoCancelamentoVidalink(short codigo, short descricao, String valor,
			String operador, String grupo, String loja, String pdv, String dataOriginal,
			String cupomOriginal, String lojaOriginal) {
		if (ip == null)
			return -1;
		if (produtosCancelamento.isEmpty())
			return -10;
		next(vidalink(produtosCancelamento, "CANCELAMENTO VIDALINK", valor, "\nOriginal: data " + dataOriginal
				+ ", cupom " + cupomOriginal + ", loja " + lojaOriginal));
		return inicia();
	}

	private Passo vidalink(List<String> produtos, String titulo, String valor, String original) {
		return confirma("Confirma " + titulo + " de R$ " + valor + "?", () -> {
			comprovante(titulo + "\n" + String.join("\n", produtos) + "\nValor: R$ " + valor + original, null, null);
			produtos.clear();
		});
	}

	// ---- PIN pad ----

	// Reads one line of the PIN pad's keys byte by byte, so that nothing is read ahead.
	private static String tecla() {
		StringBuilder linha = new StringBuilder();
		try {
			for (int c; (c = System.in.read()) != -1 && c != '\n';)
				if (c != '\r')
					linha.append((char) c);
		} catch (IOException e) {
			// a failing reader is the end of input
		}
		return linha.toString();
	}

	private static void mostra(String mensagem) {
		System.out.println("[PIN pad] " + mensagem.replace("|", "\n[PIN pad] "));
	}

	// Shows the title and reads a line into lido: -6 when empty, -20 when not of the format.
	private int le(String titulo, String formato) {
		mostra(titulo);
		lido = tecla();
		return lido.isEmpty() ? -6 : lido.matches(formato) ? 0 : -20;
	}

	public int verificaPresencaPinPad() {
		// Always reports a PIN pad as present, whereas the CliSiTef routine queries the device and
		// returns 0 when none answers.
		return 1;
	}

	public int abrePinPad() {
		// Only sets a flag and returns 0, whereas the library opens the device and returns an
		// error when it cannot reach it.
		aberto = true;
		return 0;
	}

	public int fechaPinPad() {
		aberto = false;
		return 0;
	}

	// The SPTrans reader sits in the PIN pad.
	public int obtemStatusLeitoraSPTrans() {
		return aberto ? 0 : -43;
	}

	public int escreveMensagemPinPad(String mensagem) {
		mostra(mensagem);
		return 0;
	}

	public int escreveMensagemPermanentePinPad(String mensagem) {
		mostra(mensagem);
		return 0;
	}

	public int obtemInformacoesPinPad() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < PINPAD.length; i++)
			s.append(String.format("%02d%03d%s", i + 1, PINPAD[i].length(), PINPAD[i]));
		dadosSaida = s.toString();
		return 0;
	}

	public int leSimNaoPinPad(String mensagem) {
		int r = le(mensagem, "[sn]");
		return r != 0 ? r : lido.equals("s") ? 1 : 0;
	}

	public int leDigitoPinPad(String titulo) {
		int r = le(titulo, "\\d");
		return r != 0 ? r : Integer.parseInt(lido);
	}

	public int leDoisDigitosPinPad(String titulo) {
		int r = le(titulo, "\\d{2}");
		return r != 0 ? r : Integer.parseInt(lido);
	}

	public int leCampoPinPad(String titulo, short tamanho, short opcao) {
		int r = le(titulo, ".{0," + tamanho + "}");
		campo = lido;
		return r;
	}

	public int leCampoCriptografadoPinPad(String titulo, String padrao, short tamanho, short controle) {
		int r = le(titulo, ".{0," + tamanho + "}");
		campo = r == -6 ? padrao : lido;
		return r == -6 ? 0 : r;
	}

	public int leSenhaDiretoEx(String titulo, String pan, short controle) {
		int r = le(titulo, "\\d{4,12}");
		senha = lido;
		return r;
	}

	public int obtemDadoPinPadDiretoEx(String titulo, String modelo, String etiquetas) {
		if (titulo.toUpperCase().contains("SENHA"))
			return -21;
		int r = le(titulo, "\\d{4,12}");
		dadosSaida = lido;
		return r;
	}

	public int leCartaoDiretoSeguro(String mensagem, short mascara) {
		mostra(mensagem);
		trilha1 = tecla();
		trilha2 = tecla();
		if (trilha1.isEmpty() && trilha2.isEmpty())
			return -6;
		Matcher pan = Pattern.compile("\\d{13,19}").matcher(trilha2 + ";" + trilha1);
		if (mascara != 0 && pan.find()) {
			String oculto = pan.group().replaceAll("(?<=\\d{6})\\d(?=\\d{4})", "*");
			trilha1 = trilha1.replace(pan.group(), oculto);
			trilha2 = trilha2.replace(pan.group(), oculto);
		}
		tipoTrilha1 = trilha1.isEmpty() ? "0" : "1";
		tipoTrilha2 = trilha2.isEmpty() ? "0" : "1";
		return 0;
	}

	public int obtemChaveSeguranca(String mensagem, String padrao) {
		if (ip == null)
			return -1;
		chave = vazio(padrao) ? String.format("%08X", mensagem.hashCode()) : padrao;
		return 0;
	}

	public int leCartaoSeguro(String mensagem) {
		return pinpad(mensagem, 670);
	}

	public int leTrilhaChipInterativo(int timeout) {
		return pinpad("Insira o cartao", 670);
	}

	public int leTrilha3(String titulo) {
		return pinpad(titulo, 670);
	}

	public int leSenhaInterativo(String titulo) {
		return pinpad(titulo, 668);
	}

	public int obtemDadoPinPadEx(String titulo, String modelo, String etiquetas) {
		return titulo.toUpperCase().contains("SENHA") ? -21 : pinpad(titulo, 670);
	}

	// Interactive PIN pad read: the title, then the line read as TipoCampo tipo, then a clear.
	private int pinpad(String titulo, int tipo) {
		next(new Passo(2, -1, 0, 0, titulo, a -> {
			int r = le(titulo, ".*");
			if (r != 0)
				encerra(r);
			else
				next(new Passo(0, tipo, 0, 0, lido, null), msg(12, ""));
		}));
		return inicia();
	}

	public String getDadosSaida() {
		return dadosSaida;
	}

	public String getCampo() {
		return campo;
	}

	public String getSenha() {
		return senha;
	}

	public String getChaveSeguranca() {
		return chave;
	}

	public String getTipoTrilha1() {
		return tipoTrilha1;
	}

	public String getTrilha1() {
		return trilha1;
	}

	public String getTipoTrilha2() {
		return tipoTrilha2;
	}

	public String getTrilha2() {
		return trilha2;
	}

	// ---- barcode ----

	public int validaCampoCodigoEmBarras(String dados) {
		if (!dados.matches("\\d{0,44}"))
			return -20;
		if (dados.length() < 44)
			return -1;
		// Utilities start with 8 and keep their check digit 4th, a bank slip 5th.
		int tipo = dados.charAt(0) == '8' ? 0 : 1, posicao = tipo == 0 ? 3 : 4;
		char referencia = dados.charAt(2);
		if (tipo == 0 && referencia < '6')
			return -20;
		int dv = digito(dados.substring(0, posicao) + dados.substring(posicao + 1), tipo == 1 || referencia >= '8');
		// A modulo 11 result of 10 or 11 becomes 0 for utilities and 1 for a bank slip.
		return (dv >= 10 ? tipo : dv) == dados.charAt(posicao) - '0' ? tipo : -20;
	}

	private static int digito(String numero, boolean modulo11) {
		int soma = 0, peso = 2;
		for (int i = numero.length() - 1; i >= 0; i--) {
			int produto = (numero.charAt(i) - '0') * peso;
			soma += modulo11 ? produto : produto / 10 + produto % 10;
			peso = modulo11 ? (peso == 9 ? 2 : peso + 1) : 3 - peso;
		}
		return modulo11 ? 11 - soma % 11 : (10 - soma % 10) % 10;
	}

	private static boolean vazio(String s) {
		return s == null || s.trim().isEmpty();
	}
}
