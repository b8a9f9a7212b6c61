/*
 * Tests CliSiTef against the JCliSiTefI stub. A scripted listener answers the stub's questions
 * from a queue and records every command it receives, so each test can check the return codes and
 * search the recorded messages and receipts. Because JUnit builds a new instance for every test
 * method, each test starts with an empty queue and a fresh stub (no NSUs, no pending
 * transactions), configured by the @BeforeEach method. PIN pad reads take their keys from
 * System.in, which keys() replaces, so the lines must be given in the order the reads happen.
 */
package br.com.jaldazo.sitef;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class CliSiTefTest {
	/**
	 * Sixteen digits, inside the 13 to 19 digits the stub's card-number step accepts.
	 */
	static final String CARD = "4111111111111111";
	/**
	 * Forty-four digits starting with 0, so the stub's barcode check treats it as a bank slip;
	 * digits 10 to 19 are "0000012345", which the stub reads as 12345 cents, R$ 123,45.
	 */
	static final String SLIP = "00191999900000123451234567890123456789012345";

	// Answers the questions (20, 21, 29..41) from a queue, null once it runs out; records all.
	static class Script implements ICliSiTefListener {
		/**
		 * Answers are used in order, one per question, across every transaction run in a test.
		 */
		final Deque<String> answers = new ArrayDeque<>();
		/**
		 * Each entry is "command/fieldId:input", for example "0/121:VIA CLIENTE…", which is why
		 * last() matches on prefixes such as "0/121:" or "3/".
		 */
		final List<String> received = new ArrayList<>();

		public String onData(int command, int fieldId, int minLength, int maxLength, String input) {
			received.add(command + "/" + fieldId + ":" + input);
			// poll() gives null once the queue is empty, and FuncoesInternas turns a null answer
			// into a continuation of -1, which makes the stub end with -2. Unlike Exemplo, every
			// command from 29 upward counts as a question here.
			return command == 20 || command == 21 || command >= 29 ? answers.poll() : "";
		}

		String last(String prefix) {
			// The search runs from newest to oldest, so after several transactions the most recent
			// match wins; it gives null when nothing matches.
			for (int i = received.size() - 1; i >= 0; i--)
				if (received.get(i).startsWith(prefix))
					return received.get(i);
			return null;
		}
	}

	final Script script = new Script();
	final CliSiTef cli = new CliSiTef(script);

	@BeforeEach
	void configure() {
		// The stub wants a non-blank IP, an 8-character store code and a terminal of two letters
		// followed by six digits.
		assertEquals(CliSiTef.CONFIG_OK, cli.configure("127.0.0.1", "00000000", "SE000001"));
	}

	Script answer(String... answers) {
		script.answers.addAll(Arrays.asList(answers));
		return script;
	}

	/**
	 * Every sale uses R$ 10,00 on 16122026. The stub keeps pending transactions under doc and that
	 * date, and the answers are queued before the transaction starts because the stub asks its
	 * questions during the call.
	 */
	int sale(int function, String doc, String... answers) throws Exception {
		answer(answers);
		return cli.startTransaction(function, "10,00", doc, "16122026", "120000", "op", null);
	}

	static void keys(String lines) {
		// The stub reads System.in byte by byte, so several lines given here feed several reads in
		// a row.
		System.setIn(new ByteArrayInputStream(lines.getBytes()));
	}

	@Test
	void configureChecksItsArguments() {
		assertEquals(CliSiTef.CONFIG_OK, cli.configure("127.0.0.1", "00000000", "SE000001", null));
		// "000001" lacks the two leading letters, so the stub returns 3.
		assertEquals(CliSiTef.CONFIG_ERROR_INVALID_TERMINAL_ID, cli.configure("127.0.0.1", "00000000", "000001"));
	}

	@Test
	void debitSaleHandsOutReceipts() throws Exception {
		// The answers are the card number, then "0" to the confirmation. The stub's confirm step
		// cancels only on "1", and a debit sale has no payment-form menu.
		assertEquals(CliSiTef.STATUS_OK, sale(CliSiTef.FUNCTION_DEBIT, "1", CARD, "0"));
		assertTrue(script.received.contains("30/512:Numero do cartao"));
		String receipt = script.last("0/121:");
		// The stub replaces each digit that still has four digits after it with '*', so CARD shows
		// as twelve stars and 1111.
		assertTrue(receipt.contains("DEBITO") && receipt.contains("R$ 10,00") && receipt.contains("************1111"));
		assertNotNull(script.last("0/122:"));
	}

	@Test
	void startTransactionRunsEveryFunction() throws Exception {
		// The undefined function opens the stub's menu. "2" picks credit, then come the card, "2"
		// for instalments, "3" instalments and "0" to confirm.
		assertEquals(0, sale(CliSiTef.FUNCTION_NOT_DEFINED, "1", "2", CARD, "2", "3", "0"));
		assertTrue(script.last("0/121:").contains("CREDITO") && script.last("0/121:").contains("Parcelas: 3"));
		// The original NSU "1" is the credit sale just made. The stub's NSU counter is shared by
		// all receipts, so this refund gets NSU 2.
		assertEquals(0, sale(CliSiTef.FUNCTION_REFUND, "2", "1", "16122026", "0"));
		assertTrue(script.last("0/122:").contains("CANCELAMENTO\nNSU original: 1"));
		// The stub stores the last receipt only when a transaction ends with 0, so this reprint
		// shows the refund, NSU 2.
		assertEquals(0, sale(CliSiTef.FUNCTION_REPRINT_LAST_RECEIPT, "3"));
		assertTrue(script.last("0/121:").contains("NSU: 2"));
		// The reprint menu lists the stored receipts by their NSU, and "1" picks NSU 1.
		assertEquals(0, sale(CliSiTef.FUNCTION_REPRINT_MENU, "3", "1"));
		assertTrue(script.last("0/121:").contains("NSU: 1"));
		answer();
		// The NSU to reprint, "2", goes in the last argument, which the stub looks up among its
		// stored receipts.
		assertEquals(0, cli.startTransaction(CliSiTef.FUNCTION_REPRINT_SPECIFIC_RECEIPT, "", "3", "16122026", "1", "op", "2"));
		assertTrue(script.last("0/121:").contains("NSU: 2"));
		// In the management menu "1" is the communication test, which only shows a message.
		assertEquals(0, sale(CliSiTef.FUNCTION_MANAGEMENT_MENU, "3", "1"));
		assertEquals(0, sale(CliSiTef.FUNCTION_COMMUNICATION_TEST, "3"));
		assertTrue(script.last("3/").contains("127.0.0.1"));
		assertEquals(0, sale(CliSiTef.FUNCTION_CPF_SEARCH, "3", "12345678901"));
		assertTrue(script.last("3/").contains("CPF 12345678901"));
		assertEquals(0, sale(CliSiTef.FUNCTION_PINPAD_INFORMATION, "3"));
		// The stub sends its PIN pad records as field ids 2450 to 2455, and 2455 is the last one
		// it sends.
		assertNotNull(script.last("0/2455:"));
		// The stub returns -3 for any function code it does not know.
		assertEquals(CliSiTef.STATUS_ERROR_INVALID_FUNCTION_CODE, sale(999, "3"));
	}

	@Test
	void nullAnswerStopsTheOperation() throws Exception {
		// No answers are queued, so the card-number question gets null and the sale ends as
		// aborted.
		assertEquals(CliSiTef.STATUS_ERROR_ABORTED_BY_OPERATOR, sale(CliSiTef.FUNCTION_DEBIT, "1"));
	}

	@Test
	void billPaymentReadsTheAmountFromTheBarcode() throws Exception {
		answer(SLIP, "0");
		assertEquals(0, cli.startBillPayment("1", "16122026", "120000", "op", null));
		// The amount comes from the barcode digits and not from any answer.
		assertTrue(script.last("0/121:").contains("R$ 123,45"));
	}

	@Test
	void selfServiceTransactionIsPending() throws Exception {
		// The answers are the card, "1" for à vista and "0" to confirm. Because the sale has a
		// document, the stub leaves it pending.
		answer(CARD, "1", "0");
		assertEquals(0, cli.startSelfServiceTransaction(CliSiTef.FUNCTION_CREDIT, "10,00", "1", "16122026", "120000", "op", null, null));
		assertEquals(1, cli.getQttPendingTransactions());
	}

	@Test
	void finishTransactionUndoesOrConfirms() throws Exception {
		sale(CliSiTef.FUNCTION_DEBIT, "1", CARD, "0");
		// Undoing makes the stub drop the pending entry and send one "Transacao desfeita" message
		// per NSU through the listener.
		assertEquals(0, cli.finishTransaction(false));
		assertNotNull(script.last("3/-1:Transacao desfeita: NSU 1"));
		sale(CliSiTef.FUNCTION_DEBIT, "2", CARD, "0");
		// Document "2" and its date are passed explicitly, and confirming only removes the pending
		// entry.
		assertEquals(0, cli.finishTransaction(true, "2", "16122026", "120000"));
		assertEquals(0, cli.getQttPendingTransactions());
	}

	@Test
	void pendingCountFollowsTheLastDocument() throws Exception {
		sale(CliSiTef.FUNCTION_DEBIT, "1", CARD, "0");
		assertEquals(1, cli.getQttPendingTransactions());
		cli.finishTransaction(true);
		assertEquals(0, cli.getQttPendingTransactions());
	}

	@Test
	void generalCalls() throws Exception {
		String[] version = cli.getVersion().split("/");
		// The stub's two version strings contain no slash, so exactly one slash is expected
		// between them.
		assertEquals(2, version.length);
		assertEquals(0, cli.submitPendingMessages());
		assertEquals(0, cli.getSettings(1, "Geral"));
		// A blank section makes the stub return -20.
		assertEquals(CliSiTef.STATUS_ERROR_INVALID_PARAMETER, cli.getSettings(1, ""));
	}

	@Test
	void loadTranslationFileNeedsTheFile() throws Exception {
		File file = File.createTempFile("tabela", ".tab");
		file.deleteOnExit();
		assertEquals(0, cli.loadTranslationFile(file.getAbsolutePath()));
		// The file is deleted so that the stub's read fails on the second call.
		Files.delete(file.toPath());
		assertThrows(Exception.class, () -> cli.loadTranslationFile(file.getAbsolutePath()));
	}

	@Test
	void interactiveCallsNeedAListener() throws Exception {
		// A CliSiTef with no listener: each interactive call below is expected to throw, while the
		// same calls work once a listener is set.
		CliSiTef bare = new CliSiTef();
		bare.configure("127.0.0.1", "00000000", "SE000001");
		List<Executable> calls = Arrays.asList(
				() -> bare.startTransaction(2, "1,00", "1", "16122026", "120000", "op", null),
				() -> bare.startBillPayment("1", "16122026", "120000", "op", null),
				() -> bare.startSelfServiceTransaction(2, "1,00", "1", "16122026", "120000", "op", null, null),
				() -> bare.pinpad.readCard("x"), () -> bare.pinpad.readEMVCard(10),
				() -> bare.pinpad.readTrack3("x"), () -> bare.pinpad.readPIN("x"),
				() -> bare.pinpad.getData("x", "", ""),
				() -> bare.socioTorcedor.verifyDiscount("1", 0, "", ""),
				() -> bare.socioTorcedor.registerDiscount("1", "1", "", "", "10", "x", 0),
				() -> bare.vidalink.verify("", "", "", "", "", ""),
				() -> bare.vidalink.sale("1,00", (short) 1, "", "", "", ""),
				() -> bare.vidalink.refund((short) 1, (short) 1, "1,00", "", "", "", "", "", "", ""));
		for (Executable call : calls)
			assertThrows(Exception.class, call);
		bare.setListener(answer(CARD, "0"));
		assertEquals(0, bare.startTransaction(2, "1,00", "1", "16122026", "120000", "op", null));
		// The stub's interactive card read takes one line of keys, which it then sends to the
		// listener.
		keys("card\n");
		assertEquals(0, bare.pinpad.readCard("x"));
	}

	@Test
	void lastTransactionIsNeededBeforeFinishing() {
		// No transaction has run yet, so there is no last document to confirm or count.
		assertThrows(Exception.class, () -> cli.finishTransaction(true));
		assertThrows(Exception.class, () -> cli.getQttPendingTransactions());
	}

	@Test
	void pinPadDeviceCalls() throws Exception {
		assertTrue(cli.pinpad.isPresent());
		assertEquals(0, cli.pinpad.open());
		assertEquals(0, cli.pinpad.setDisplayMessage("Bem|vindo"));
		assertEquals(0, cli.pinpad.setDisplayMessage("Caixa livre", true));
		StringBuffer info = new StringBuffer("old");
		assertEquals(0, cli.pinpad.getInformation(info));
		assertTrue(info.toString().startsWith("01"));
		assertEquals(0, cli.pinpad.close());
	}

	@Test
	void pinPadInteractiveReadsReachTheListener() throws Exception {
		// Five lines for the five interactive reads below, in call order. Each read line comes
		// back as a data command, 670, or 668 for the PIN.
		keys("trilha\nchip\ntrilha3\n1234\n5678\n");
		assertEquals(0, cli.pinpad.readCard("Passe o cartao"));
		assertNotNull(script.last("0/670:trilha"));
		assertEquals(0, cli.pinpad.readEMVCard(50));
		assertNotNull(script.last("0/670:chip"));
		assertEquals(0, cli.pinpad.readTrack3("Trilha 3"));
		assertNotNull(script.last("0/670:trilha3"));
		assertEquals(0, cli.pinpad.readPIN("Senha"));
		assertNotNull(script.last("0/668:1234"));
		assertEquals(0, cli.pinpad.getData("Celular", "", ""));
		assertNotNull(script.last("0/670:5678"));
		// The stub's chip read ignores its timeout, so the rejection of 49 is expected before the
		// stub is reached.
		assertEquals(CliSiTef.STATUS_ERROR_INVALID_PARAMETER, cli.pinpad.readEMVCard(49));
	}

	@Test
	void pinPadDirectReads() throws Exception {
		// The lines in order are: "s" for yes, two card tracks, the PIN, the data, the field, an
		// empty line (so the encrypted field takes its default), one digit and two digits.
		keys("s\n%B4111111111111111^NOME^2512\n4111111111111111=2512\n1234\n5678\nabc\n\n7\n42\n");
		assertEquals(1, cli.pinpad.readYesNo("Confirma?"));
		StringBuffer t1Type = new StringBuffer(), t1 = new StringBuffer(), t2Type = new StringBuffer(), t2 = new StringBuffer();
		assertEquals(0, cli.pinpad.readCard("Passe o cartao", (short) 1, t1Type, t1, t2Type, t2));
		// With a non-zero mask the stub finds the PAN (track 2 is searched first) and stars
		// everything between the first six and last four digits.
		assertEquals("411111******1111=2512", t2.toString());
		assertEquals("1", t1Type.toString());
		assertEquals("1234", cli.pinpad.readPIN("Senha", CARD, (short) 0));
		StringBuffer data = new StringBuffer();
		assertEquals(0, cli.pinpad.getData("Celular", "", "", data));
		assertEquals("5678", data.toString());
		assertEquals("abc", cli.pinpad.readField("Campo", (short) 4));
		assertEquals("padrao", cli.pinpad.readEncryptedField("Campo", "padrao", (short) 8, (short) 0));
		assertEquals(7, cli.pinpad.readDigit("Digito"));
		assertEquals(42, cli.pinpad.readTwoDigits("Digitos"));
		StringBuffer key = new StringBuffer();
		// The stub hands back a non-blank default key unchanged.
		assertEquals(0, cli.pinpad.getSecurityKey("chave", "ABC123", key));
		assertEquals("ABC123", key.toString());
	}

	@Test
	void pinPadDirectErrors() throws Exception {
		assertThrows(Exception.class, () -> cli.pinpad.getInformation(null));
		assertThrows(Exception.class, () -> cli.pinpad.readCard("x", (short) 0, null, null, null, null));
		assertThrows(Exception.class, () -> cli.pinpad.getData("x", "", "", null));
		assertThrows(Exception.class, () -> cli.pinpad.getSecurityKey("x", "", null));
		// The stub rejects any title containing "senha", in any case, with -21 before reading a
		// key.
		assertEquals(CliSiTef.STATUS_ERROR_PINPAD_FORBIDDEN_WORD, cli.pinpad.getData("Digite a senha", "", "", new StringBuffer()));
		// "12" is too short for the 4-to-12-digit PIN, "12345" exceeds the field size 4 and "123"
		// exceeds size 1, so each read gets -20, which is expected to appear in the exception
		// message.
		keys("12\n12345\n123\n");
		assertTrue(assertThrows(Exception.class, () -> cli.pinpad.readPIN("Senha", CARD, (short) 0)).getMessage().contains("-20"));
		assertTrue(assertThrows(Exception.class, () -> cli.pinpad.readField("Campo", (short) 4)).getMessage().contains("-20"));
		assertTrue(assertThrows(Exception.class, () -> cli.pinpad.readEncryptedField("Campo", "", (short) 1, (short) 0)).getMessage().contains("-20"));
	}

	@Test
	void barcodeAndSPTrans() {
		assertEquals(1, cli.barcode.validate(SLIP));
		// Fewer than 44 digits counts as incomplete, -1.
		assertEquals(-1, cli.barcode.validate("0019"));
		cli.pinpad.open();
		assertEquals(0, cli.sptrans.readerStatus());
		cli.pinpad.close();
		// In the stub the SPTrans reader answers only while the PIN pad is open; closed, it
		// returns -43.
		assertEquals(CliSiTef.STATUS_ERROR_PINPAD_DEVICE, cli.sptrans.readerStatus());
	}

	@Test
	void socioTorcedorDiscounts() throws Exception {
		// The stub allows four discounts per member, and none is used yet.
		assertEquals(0, cli.socioTorcedor.verifyDiscount("77", 0, "16122026", "120000"));
		assertTrue(script.last("3/").contains("4 desconto"));
		for (int i = 0; i < 4; i++)
			assertEquals(0, cli.socioTorcedor.registerDiscount("77", "" + i, "16122026", "120000", "10", "Camisa", 0));
		assertTrue(script.last("0/121:").contains("Socio: 77"));
		// The fifth registration finds all four used, so the stub ends with 1.
		assertEquals(1, cli.socioTorcedor.registerDiscount("77", "9", "16122026", "120000", "10", "Camisa", 0));
	}

	@Test
	void vidalinkVerifySaleAndRefund() throws Exception {
		// The answers are "12345" for the verify card, "6789" for the sale card and "0" to confirm
		// each of the sale and the refund; the refund asks for no card.
		answer("12345", "6789", "0", "0");
		assertEquals(0, cli.vidalink.verify("conv", "cnpj", "op", "g", "loja1", "pdv"));
		assertTrue(script.last("3/").contains("12345"));
		// Before prepareSale the product list is empty, so the stub returns -10.
		assertEquals(CliSiTef.STATUS_ERROR_MISSING_PARAMETER, cli.vidalink.sale("5,00", (short) 1, "op", "g", "l", "p"));
		assertEquals(0, cli.vidalink.prepareSale((short) 1, "Remedio", (short) 20, "5,00"));
		assertEquals(0, cli.vidalink.sale("5,00", (short) 1, "op", "g", "l", "p"));
		// The stub's receipt lists each product as code, description, percentage and amount.
		assertTrue(script.last("0/121:").contains("1 Remedio 20%"));
		assertEquals(0, cli.vidalink.prepareRefund((short) 1, "Remedio", (short) 20));
		assertEquals(0, cli.vidalink.refund((short) 1, (short) 1, "5,00", "op", "g", "l", "p", "15122026", "55", "l0"));
		assertTrue(script.last("0/122:").contains("cupom 55"));
	}
}
