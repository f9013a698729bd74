/*
 * Wraps a preconfigured WebClient to call the security service's token endpoints, returning each
 * JSON body as a string-keyed map inside a ResponseEntity so callers also get status and headers.
 * No request is sent until the returned Mono is subscribed.
 */
package inc.yukawa.chain.security.client;

import inc.yukawa.chain.security.domain.Credentials;

import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

/*
 * WebClient de chain security
 *
 */
public class ChainSecurityClient {

	/**
	 * Captures the generic Map type for toEntity, which a plain Class literal cannot express.
	 */
	private static ParameterizedTypeReference<Map<String, Object>> MAP_TYPE = new ParameterizedTypeReference<Map<String, Object>>() {
	};

	protected final WebClient delegator;

	public ChainSecurityClient(WebClient chainSecurityClient) {
		this.delegator = chainSecurityClient;

	}

	public Mono<ResponseEntity<Map<String,Object>>> createToken(Credentials entity) {
		return delegator.post().uri("/auth/token").body(Mono.just(entity), Credentials.class).retrieve()
				.toEntity(MAP_TYPE);
	}

	public Mono<ResponseEntity<Map<String,Object>>> refreshToken() {
		return delegator.get().uri("/auth/refresh").retrieve().toEntity(MAP_TYPE);
	}

	public Mono<ResponseEntity<Map<String,Object>>> revokeToken() {
		// Uses the same path as refreshToken; only the DELETE method distinguishes revocation.
		return delegator.delete().uri("/auth/refresh").retrieve().toEntity(MAP_TYPE);
	}

}
