/*
 * Starts a Spring Boot context without a web server and takes the ChainSecurityClient bean from
 * it. Requests a token with the username and password given as the first two arguments, which must
 * both be present. Then refreshes that token by placing it in the reactive security context as the
 * credentials of the authentication.
 */
package inc.yukawa.chain.security.client;

import inc.yukawa.chain.security.domain.Credentials;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;

/*
 * Exemple d'utilisation
 *
 */
@SpringBootApplication
public class ChainSecurityClientExample {

	public static void main(String[] args) {
		ChainSecurityClient client = new SpringApplicationBuilder(ChainSecurityClientExample.class)
				.web(WebApplicationType.NONE).run(args).getBean(ChainSecurityClient.class);
		// block() waits for the response, and get("token") reads the token field of its JSON body.
		Object token = client.createToken(new Credentials(args[0], args[1])).block().getBody().get("token");
		System.out.println(token);
		// contextWrite gives the refresh call the authentication that holds the token just
		// printed.
		System.out.println(client.refreshToken().contextWrite(ReactiveSecurityContextHolder
				.withAuthentication(new UsernamePasswordAuthenticationToken(args[0], token))).block().getBody());
	}

}
