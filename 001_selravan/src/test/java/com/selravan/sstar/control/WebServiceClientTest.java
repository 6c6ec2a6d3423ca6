package com.selravan.sstar.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import standin.backend.BackendStandIn;

/** The error codes WebServiceClient gives for each way a call can end. */
public class WebServiceClientTest {
	private static final List<WebServiceFunctArg> COMMAND = Collections.singletonList(
			new WebServiceFunctArg("command", "{\"KEY_ACTIONID\":206,\"KEY_SUB_ACTION_ID\":0,\"KEY_TASK_REQUEST_PARAMTER\":{}}"));

	private static String call(String base, int expectedCode) {
		WebServiceClient client = new WebServiceClient(base, "SStarV2Service/services/sstarv2?WSDL");
		String result = client.getWebServiceInfo(WebServiceFunct.FUNC_EXECUTE, COMMAND);
		assertEquals(expectedCode, client.getErrorCode());
		return result;
	}

	/** A server that answers every request with the given status and body. */
	private static HttpServer answering(int status, String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static String base(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Test
	public void givesTheAnswerOrTheCodeOfTheFailure() throws Exception {
		BackendStandIn standIn = BackendStandIn.start(0);
		HttpServer fault = answering(500, "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>broken</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
		HttpServer notFound = answering(404, "not here");
		HttpServer notXml = answering(200, "{\"not\":\"xml\"}");
		try {
			assertEquals("{\"KEY_RESULT_ERRCODE\":0,\"KEY_RESULT\":{}}", call(standIn.baseUrl(), 0));
			assertEquals(1, standIn.machineInfos().size());
			assertNull(call(base(fault), 3));
			assertNull(call(base(notFound), 4));
			assertNull(call("http://127.0.0.1:1/", 5));
			assertNull(call(base(notXml), 6));
			assertNull(call(null, 2));
		} finally {
			standIn.stop();
			fault.stop(0);
			notFound.stop(0);
			notXml.stop(0);
		}
	}
}
