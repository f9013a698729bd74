/*
 * Builds the security client bean from a clone of the shared WebClient.Builder, so its base URL,
 * JSON headers and filter do not leak into other clients built from that builder. The filter runs
 * for each request, reads the reactive security context of the subscriber and adds the caller's
 * credentials as a bearer Authorization header.
 */
package inc.yukawa.chain.security.client;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.ExchangeFilterFunction;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Configuration
public class ChainSecurityClientConfig {

	/**
	 * Defaults to the service host and port when chain.security.url is unset.
	 */
	@Value("${chain.security.url:http://security-service:3081}")
	public String securityBaseUrl;

	@Bean
	public ChainSecurityClient chainSecurityClient(WebClient.Builder builder) {
		WebClient cloneBuilder = builder.clone().baseUrl(securityBaseUrl)
				.defaultHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE)
				.defaultHeader(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE)
				.filter(ExchangeFilterFunction.ofRequestProcessor(ChainSecurityClientConfig::propagateJwt)).build();

		return new ChainSecurityClient(cloneBuilder);
	}

	public static Mono<ClientRequest> propagateJwt(ClientRequest request) {
		return ReactiveSecurityContextHolder.getContext().map(securityContext -> {
			if ((securityContext.getAuthentication() != null)
					&& securityContext.getAuthentication() instanceof AbstractAuthenticationToken) {
				// getCredentials() is string-concatenated, so the header carries its toString()
				// value.
				Object token = securityContext.getAuthentication().getCredentials();

				return ClientRequest.from(request).header("Authorization", "Bearer " + token).build();
			} else {
				// Any other authentication passes the request through unchanged, and
				// defaultIfEmpty does the same when no security context exists.
				return request;
			}
		}).defaultIfEmpty(request);
	}

}
