package inc.yukawa.chain.security.domain;

/*
 * Identifiants de connexion
 *
 */
public record Credentials(String username, String password) {

}
