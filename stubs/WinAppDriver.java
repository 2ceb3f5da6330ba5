// Stand-in, not the real program: WinAppDriver running MoteTestConfig.exe with its dev board of emulators,
// which these machines lack. It answers the JSON wire protocol of Selenium's RemoteWebDriver on 127.0.0.1:4725,
// holds the window as an XML document in WinAppDriver's page-source form and prints a line for each erase,
// reset and programming of an emulator, with the values it wrote.
// Run: java stubs/WinAppDriver.java [serial,serial... [datafile,datafile...]]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WinAppDriver {

	static String serials = "682961337,682961338", files = "20935,20936", session, emulator, dataFile;
	static Document window;
	static Element ok;
	static List<Element> elements = new ArrayList<>();
	static SecureRandom random = new SecureRandom();

	static class Answer extends Exception {
		final int status;

		Answer(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 0)
			serials = args[0];
		if (args.length > 1)
			files = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 4725), 0);
		server.createContext("/", WinAppDriver::answer);
		server.start();
		System.out.println("WinAppDriver listening on 127.0.0.1:4725, emulators " + serials + ", data files " + files);
	}

	static synchronized void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String[] path = exchange.getRequestURI().getPath().split("/");
		int status = 0;
		String value;
		try {
			value = command(exchange.getRequestMethod(), path, body);
		} catch (Exception e) {
			status = e instanceof Answer ? ((Answer) e).status : 13;
			value = "{\"message\":" + quote(String.valueOf(e)) + "}";
		}
		byte[] out = ("{\"sessionId\":" + quote(session) + ",\"status\":" + status + ",\"value\":" + value + "}")
				.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status == 0 ? 200 : 500, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	// path: "", "session", session id, command...
	static String command(String method, String[] path, String body) throws Exception {
		// A new session ignores the requested capabilities and launches nothing, whereas
		// WinAppDriver starts the app the capabilities name.
		if (path.length == 2) {
			open();
			return "{}";
		}
		if (path.length == 4 && path[3].equals("window") && method.equals("DELETE")) {
			window = null;
			return "null";
		}
		if (window == null)
			throw new Answer(23, "no such window");
		if (path.length == 4 && path[3].startsWith("element"))
			return find(field(body, "using"), field(body, "value"), path[3].equals("elements"));
		if (path.length == 6 && path[3].equals("element")) {
			Element element = elements.get(Integer.parseInt(path[4]));
			switch (path[5]) {
			case "click":
				click(element);
				break;
			case "displayed":
				// Always reports displayed, unlike WinAppDriver, which reports whether the element
				// is actually on screen.
				return "true";
			case "text":
				return quote(element.getTagName().equals("Edit") ? element.getTextContent() : element.getAttribute("Name"));
			}
		}
		// Commands not handled above, including many WinAppDriver implements, succeed here with a
		// null value.
		return "null";
	}

	// The window opens afresh: nothing selected, empty boxes, no message up
	static void open() throws Exception {
		session = UUID.randomUUID().toString();
		window = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element main = add(window, "Window", "MetroWindow", "MoteTestConfig");
		Element combo = add(main, "ComboBox", "ComboBox", "Emulator"), list = add(main, "List", "ListBox", "Data file");
		for (String serial : serials.split(","))
			add(combo, "ListItem", "ComboBoxItem", serial);
		for (String file : files.split(","))
			add(list, "ListItem", "ListBoxItem", file);
		for (String button : "RANDOM,PROGRAM,ERASE,RESET".split(","))
			add(main, "Button", "Button", button);
		for (String box : "AD id,Serial number,Data file,Firmware,Status,Passkey".split(","))
			add(main, "Edit", "TextBox", box);
		ok = (Element) main.removeChild(add(main, "Button", "Button", "OK"));
		elements.clear();
		emulator = dataFile = null;
	}

	static Element add(Node parent, String type, String className, String name) {
		Element element = window.createElement(type);
		element.setAttribute("ClassName", className);
		element.setAttribute("Name", name);
		parent.appendChild(element);
		return element;
	}

	static String find(String using, String value, boolean many) throws Exception {
		// Only name and class name become attribute matches. Any other strategy, accessibility id
		// included, is taken as an XPath, whereas WinAppDriver matches accessibility id against
		// AutomationId.
		String xpath = using.equals("name") ? "//*[@Name='" + value + "']"
				: using.equals("class name") ? "//*[@ClassName='" + value + "']" : value;
		NodeList found = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, window, XPathConstants.NODESET);
		StringJoiner ids = new StringJoiner(",", "[", "]");
		for (int i = 0; i < found.getLength(); i++) {
			if (!elements.contains(found.item(i)))
				elements.add((Element) found.item(i));
			ids.add("{\"ELEMENT\":\"" + elements.indexOf(found.item(i)) + "\"}");
		}
		if (many)
			return ids.toString();
		if (found.getLength() == 0)
			throw new Answer(7, "no such element: " + xpath);
		return "{\"ELEMENT\":\"" + elements.indexOf(found.item(0)) + "\"}";
	}

	static void click(Element element) {
		String name = element.getAttribute("Name");
		NodeList boxes = window.getElementsByTagName("Edit");
		switch (element.getAttribute("ClassName").equals("Button") ? name : element.getAttribute("ClassName")) {
		case "ComboBoxItem":
			emulator = name;
			break;
		case "ListBoxItem":
			dataFile = name;
			break;
		case "OK":
			ok.getParentNode().removeChild(ok);
			break;
		case "RANDOM":
			boxes.item(5).setTextContent(passkey());
			break;
		case "ERASE":
		case "RESET":
			if (emulator != null) {
				System.out.println((name.equals("ERASE") ? "erased " : "reset ") + emulator);
				window.getDocumentElement().appendChild(ok);
			}
			break;
		case "PROGRAM":
			if (emulator != null && dataFile != null) {
				boxes.item(0).setTextContent(String.format("%012X", new BigInteger(48, random)));
				boxes.item(5).setTextContent(passkey());
				add(window.getDocumentElement(), "Text", "TextBlock", "Loading complete");
				System.out.println("programmed " + emulator + " with " + dataFile + ": AD id "
						+ boxes.item(0).getTextContent() + ", passkey " + boxes.item(5).getTextContent());
				window.getDocumentElement().appendChild(ok);
			}
		}
	}

	// shown as the program shows it, like AB12-CD34 EF56-7890
	static String passkey() {
		return String.format("%016X", new BigInteger(64, random)).replaceAll("(....)(....)(....)(....)", "$1-$2 $3-$4");
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((\\\\.|[^\"\\\\])*)\"").matcher(json);
		if (!m.find())
			return "";
		return Pattern.compile("\\\\u(\\p{XDigit}{4})|\\\\(.)").matcher(m.group(1)).replaceAll(e -> Matcher
				.quoteReplacement(e.group(1) != null ? "" + (char) Integer.parseInt(e.group(1), 16) : e.group(2)));
	}

	static String quote(String text) {
		return text == null ? "null"
				: "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("\\s", " ") + "\"";
	}
}
