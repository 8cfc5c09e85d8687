/*
 * Integration tests of logging in and out. They check where each kind of user lands, what the
 * header says after login, what the login page shows after logout, and the messages for a wrong
 * password or an empty field.
 */
package banque;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Log in and log out. */
class ConnexionIT {

	@Test
	void adminEtClientEntrent() throws Exception {
		try (Navigateur admin = new Navigateur(); Navigateur lennon = new Navigateur()) {
			admin.connecter("admin", "admin");
			// The admin lands on the users list, while a customer lands on his own accounts page.
			assertTrue(admin.page().getUrl().toString().endsWith("tousLesUtilisateurs.xhtml"));
			assertTrue(admin.texte().contains("Connecté en tant qu'administrateur du site"));

			lennon.connecter("lennon", "lennon");
			assertTrue(lennon.page().getUrl().toString().endsWith("comptesUtilisateur.xhtml"));
			assertTrue(lennon.texte().contains("Connecté en tant que lennon"));
			assertTrue(lennon.texte().contains("Compte courant"));
		}
	}

	@Test
	void deconnexion() throws Exception {
		try (Navigateur lennon = new Navigateur()) {
			lennon.connecter("lennon", "lennon").cliquer("menu:deconnexion");
			// Logging out returns to the login page, whose title and prompt are checked.
			assertEquals("Banque - Connexion", lennon.page().getTitleText());
			assertEquals("Veuillez vous identifier", lennon.texte("login:message"));
		}
	}

	@Test
	void refus() throws Exception {
		try (Navigateur nav = new Navigateur()) {
			// Each connecter reopens the login page, so the three attempts are independent of one
			// another.
			nav.connecter("lennon", "mauvais");
			assertTrue(nav.texte("login:messages").contains("Erreur de connexion"));
			nav.connecter("", "lennon");
			assertTrue(nav.texte("login:messages").contains("Veuillez saisir un nom d'utilisateur"));
			nav.connecter("lennon", "");
			assertTrue(nav.texte("login:messages").contains("Veuillez saisir un mot de passe"));
			// After the failed attempts the browser is still on the application's root, the login
			// page.
			assertTrue(nav.page().getUrl().toString().endsWith("/TP3Banque/"));
		}
	}
}
