/*
 * Checks the HTTP requests that ChainSecurityClient sends by pointing it at a MockWebServer and
 * then reading back the recorded request line, headers and body. JUnit builds a new instance for
 * each test, so each test gets its own server, queued response and client.
 */
package inc.yukawa.chain.security.client;

import inc.yukawa.chain.security.domain.Credentials;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.reactive.function.client.WebClient;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/*
 * Tests du client
 *
 */
public class ChainSecurityClientTest {

	/**
	 * As a JUnit rule, the server starts before each test and shuts down after it, so its URL is
	 * already usable in setUp.
	 */
	@Rule
	public MockWebServer server = new MockWebServer();

	private ChainSecurityClient client;

	@Before
	public void setUp() {
		// Only one response is queued, which covers the single call that each test makes.
		server.enqueue(new MockResponse().addHeader("Content-Type: application/json").setBody("{\"token\":\"t2\"}"));
		ChainSecurityClientConfig config = new ChainSecurityClientConfig();
		// The base URL ends in a slash, yet the recorded request lines show paths such as
		// /auth/token without a double slash.
		config.securityBaseUrl = server.url("/").toString();
		client = config.chainSecurityClient(WebClient.builder());
	}

	@Test
	public void createToken() throws Exception {
		assertEquals("t2", client.createToken(new Credentials("alice", "secret")).block().getBody().get("token"));
		RecordedRequest request = server.takeRequest();
		assertEquals("POST /auth/token HTTP/1.1", request.getRequestLine());
		assertEquals("application/json", request.getHeader("Accept"));
		// The Credentials record is sent as JSON with its component names as keys, in declaration
		// order.
		assertEquals("{\"username\":\"alice\",\"password\":\"secret\"}", request.getBody().readUtf8());
	}

	@Test
	public void refreshToken() throws Exception {
		// The bearer token comes from the credentials of the authentication in the Reactor
		// context, t1 here, and not from the t2 response body.
		client.refreshToken().contextWrite(ReactiveSecurityContextHolder
				.withAuthentication(new UsernamePasswordAuthenticationToken("alice", "t1"))).block();
		RecordedRequest request = server.takeRequest();
		assertEquals("GET /auth/refresh HTTP/1.1", request.getRequestLine());
		assertEquals("Bearer t1", request.getHeader("Authorization"));
	}

	@Test
	public void revokeToken() throws Exception {
		client.revokeToken().block();
		RecordedRequest request = server.takeRequest();
		// Revoking uses the same path as refresh but with DELETE.
		assertEquals("DELETE /auth/refresh HTTP/1.1", request.getRequestLine());
		// No authentication is written into the context, and the request is expected to carry no
		// Authorization header at all.
		assertNull(request.getHeader("Authorization"));
	}

}
