/*
 * Integration tests that drive the administration pages of the deployed application through
 * Navigateur, as a browser user would. Each test opens its sessions in try-with-resources, so they
 * close even when an assertion fails. Tests that add data create a new username with nouveau, so
 * reruns do not collide with earlier users. The other tests depend on seeded users such as admin,
 * lennon, martel and celio.
 */
package banque;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The administration pages: users, new accounts and the list of all accounts. */
class AdministrationIT {

	/** A username that no earlier run has taken. */
	private static String nouveau() {
		// Base-36 text of System.nanoTime after a "u"; for example, a value of 1295 gives "uzz".
		return "u" + Long.toString(System.nanoTime(), 36);
	}

	/**
	 * Fills the four fields of the "nouvel" form and submits it. pwd2 is the confirmation, which
	 * the page compares with pwd (see "Mots de passe différents" below).
	 */
	private static Navigateur creerUtilisateur(Navigateur admin, String username, String nom, String pwd, String pwd2)
			throws Exception {
		return admin.ouvrir("tousLesUtilisateurs.xhtml").saisir("nouvel:username", username).saisir("nouvel:nom", nom)
				.saisir("nouvel:pwd", pwd).saisir("nouvel:pwd2", pwd2).cliquer("nouvel:creer");
	}

	/** The account form, reached from the accounts page of the holder, which it keeps selected. */
	private static Navigateur creerCompte(Navigateur admin, String username, String solde, String type, String taux)
			throws Exception {
		// comptesDe filters the users list and opens the first row's accounts, so the creation
		// form already has the holder chosen. An empty type leaves the autocomplete blank, which
		// yields a current account, and taux only matters for a savings account.
		return admin.comptesDe(username).cliquer("comptes:nouveau").saisir("creation:solde", solde)
				.saisir("creation:type_input", type).saisir("creation:taux", taux).cliquer("creation:creer");
	}

	@Test
	void listeDesUtilisateurs() throws Exception {
		try (Navigateur admin = new Navigateur()) {
			admin.connecter("admin", "admin");
			int tous = admin.nombre("utilisateurs");
			List<String> premiere = admin.colonne("utilisateurs:liste", 0);
			// The paginator shows 10 rows per page, so the data set needs more than 10 users for
			// the next page to differ.
			assertEquals(10, premiere.size());
			admin.cliquerXPath("//span[contains(@class, 'ui-paginator-next')]");
			assertNotEquals(premiere, admin.colonne("utilisateurs:liste", 0));

			// Clicking the header sorts by full name; the column is then compared with its own
			// copy in String order.
			admin.cliquer("utilisateurs:liste:nomComplet");
			List<String> noms = admin.colonne("utilisateurs:liste", 1);
			assertEquals(noms.stream().sorted().toList(), noms);

			// Filters ignore case and match part of a name, so "JOHN L" leaves only John Lennon.
			admin.saisir("utilisateurs:liste:nomComplet:filter", "JOHN L");
			assertEquals(1, admin.nombre("utilisateurs"));
			// The name filter is emptied first; otherwise both filters would apply together.
			admin.saisir("utilisateurs:liste:nomComplet:filter", "").saisir("utilisateurs:liste:username:filter", "ENNO");
			assertTrue(admin.nombre("utilisateurs") < tous);
			// (?s) lets .* cross line breaks; cells are tab-separated in the normalized text, and
			// the third cell, the account count, must be 1 to 3.
			assertTrue(admin.texte("utilisateurs:liste_data").matches("(?s).*lennon\tJohn Lennon\t[1-3]\t.*"));
		}
	}

	@Test
	void creationDunUtilisateur() throws Exception {
		String username = nouveau();
		// A second session logs in with the new credentials, leaving the admin session untouched.
		try (Navigateur admin = new Navigateur(); Navigateur client = new Navigateur()) {
			creerUtilisateur(admin.connecter("admin", "admin"), username, "Jean Dupont", "secret", "secret");
			assertTrue(admin.texte("nouvel:messages").contains("Création effectuée"));
			client.connecter(username, "secret");
			assertTrue(client.texte().contains("Connecté en tant que " + username));
		}
	}

	@Test
	void refusDuFormulaireUtilisateur() throws Exception {
		try (Navigateur admin = new Navigateur()) {
			// The count is taken before the invalid submissions and compared after a reload,
			// showing that none of them created a user.
			int tous = admin.connecter("admin", "admin").nombre("utilisateurs");
			creerUtilisateur(admin, "ab", "Bob", "abc", "abc");
			String messages = admin.texte("nouvel:messages");
			// The normalized text joins a message's summary and detail with no separator, hence
			// "invalideAu".
			assertTrue(messages.contains("Nom d'utilisateur invalideAu minimum 3 caractères"), messages);
			assertTrue(messages.contains("Nom complet invalideAu minimum 4 caractères"), messages);
			assertTrue(messages.contains("Mot de passe invalideAu minimum 4 caractères"), messages);
			// "lennon" is already taken, "Bobby" is a single word and "ab cd" holds a space, so
			// each field fails a different rule.
			creerUtilisateur(admin, "lennon", "Bobby", "ab cd", "ab cd");
			messages = admin.texte("nouvel:messages");
			assertTrue(messages.contains("Indisponible ou incorrect"), messages);
			assertTrue(messages.contains("Doit contenir un prénom ET un nom"), messages);
			assertTrue(messages.contains("Ne doit pas contenir d'espace"), messages);
			// "admin" is refused like a taken name, and the two passwords differ only in their
			// last character.
			creerUtilisateur(admin, "admin", "Bob Morane", "abcd", "abce");
			messages = admin.texte("nouvel:messages");
			assertTrue(messages.contains("Indisponible ou incorrect"), messages);
			assertTrue(messages.contains("Mots de passe différents"), messages);
			assertEquals(tous, admin.ouvrir("tousLesUtilisateurs.xhtml").nombre("utilisateurs"));
		}
	}

	@Test
	void suppressionDunUtilisateur() throws Exception {
		String username = nouveau();
		try (Navigateur admin = new Navigateur()) {
			creerUtilisateur(admin.connecter("admin", "admin"), username, "Test " + username, "secret", "secret");
			// The account makes the deletion show the cascade: filtering all accounts by the
			// holder's name must then find none.
			creerCompte(admin, username, "500", "", "");
			admin.ouvrir("tousLesUtilisateurs.xhtml").saisir("utilisateurs:liste:username:filter", username);
			// After filtering, row 0 is the only user left.
			admin.cliquer("utilisateurs:liste:0:supprimer");
			assertEquals(0, admin.nombre("utilisateurs"));
			admin.ouvrir("tousLesComptes.xhtml").saisir("comptes:liste:titulaire:filter", "Test " + username);
			assertEquals(0, admin.nombre("comptes"));
		}
	}

	@Test
	void creationDeComptes() throws Exception {
		String username = nouveau();
		try (Navigateur admin = new Navigateur()) {
			// Opened directly, the form has no holder chosen, so martel is chosen by clicking its
			// row in the holders table.
			admin.connecter("admin", "admin").ouvrir("creationCompte.xhtml").cliquerLigne("creation:titulaires", "martel");
			assertEquals("Andre Martel", admin.texte("creation:titulaire"));
			// Typing "ép" into the autocomplete opens a suggestion panel with the savings type.
			admin.saisir("creation:type_input", "ép");
			assertEquals("Compte épargne", admin.texte("creation:type_panel"));

			creerUtilisateur(admin, username, "Test " + username, "secret", "secret");
			creerCompte(admin, username, "1000", "Compte épargne", "2.5");
			assertTrue(admin.texte("creation:messages").contains("Compte épargne pour Test " + username));
			creerCompte(admin, username, "500", "", "");
			assertTrue(admin.texte("creation:messages").contains("Compte courant pour Test " + username));

			admin.comptesDe(username);
			assertEquals(2, admin.nombre("comptes"));
			// Rows follow creation order here, so row 0 is the savings account created first.
			admin.cliquer("comptes:liste:0:details");
			assertEquals("Compte épargne", admin.texte("details:type"));
			assertEquals("2.5", admin.texte("details:taux"));
			// The starting balance appears as the account's single operation, "Création du compte
			// 1000".
			assertEquals(List.of("Création du compte 1000"), admin.operations());
			admin.cliquer("details:retour").cliquer("comptes:liste:1:details");
			assertEquals("Compte courant", admin.texte("details:type"));
		}
	}

	@Test
	void refusDuFormulaireCompte() throws Exception {
		try (Navigateur admin = new Navigateur()) {
			// Submitting with only a balance and no holder chosen.
			admin.connecter("admin", "admin").ouvrir("creationCompte.xhtml").saisir("creation:solde", "100")
					.cliquer("creation:creer");
			assertTrue(admin.texte("creation:messages").contains("Veuillez sélectionner un utilisateur"));
			int comptes = admin.comptesDe("celio").nombre("comptes");
			// "douze" and the missing rate are both reported in one submission.
			creerCompte(admin, "celio", "douze", "Compte épargne", "");
			String messages = admin.texte("creation:messages");
			assertTrue(messages.contains("Absence de taux d'interet"), messages);
			assertTrue(messages.contains("\"douze\" n'est pas un montant valide"), messages);
			// After the refusal the holder stays chosen, so only the balance and the rate are
			// typed again.
			admin.saisir("creation:solde", "10").saisir("creation:taux", "deux").cliquer("creation:creer");
			assertTrue(admin.texte("creation:messages").contains("Taux d'interet invalide"));
			assertEquals(comptes, admin.comptesDe("celio").nombre("comptes"));
		}
	}

	@Test
	void listeDesComptes() throws Exception {
		try (Navigateur admin = new Navigateur()) {
			admin.connecter("admin", "admin").ouvrir("tousLesComptes.xhtml");
			int tous = admin.nombre("comptes");
			assertEquals(10, admin.colonne("comptes:liste", 0).size());
			// The first click sorts ascending, the second descending; the comparator b - a checks
			// the descending order.
			admin.cliquer("comptes:liste:id").cliquer("comptes:liste:id");
			List<Integer> ids = admin.colonne("comptes:liste", 0).stream().map(Integer::valueOf).toList();
			assertEquals(ids.stream().sorted((a, b) -> b - a).toList(), ids);
			admin.cliquer("comptes:liste:type");
			// Sorting ascending by type puts "Compte courant" before "Compte épargne".
			assertEquals("Compte courant", admin.colonne("comptes:liste", 1).get(0));
			admin.cliquer("comptes:liste:solde");
			List<Integer> soldes = admin.colonne("comptes:liste", 2).stream().map(Integer::valueOf).toList();
			assertEquals(soldes.stream().sorted().toList(), soldes);
			admin.cliquer("comptes:liste:titulaire");
			List<String> titulaires = admin.colonne("comptes:liste", 3);
			assertEquals(titulaires.stream().sorted().toList(), titulaires);

			// soldes is sorted ascending, so get(0) is the smallest balance; the filter must keep
			// only rows with exactly that balance.
			admin.saisir("comptes:liste:solde:filter", String.valueOf(soldes.get(0)));
			assertTrue(admin.nombre("comptes") < tous);
			assertTrue(admin.colonne("comptes:liste", 2).stream().allMatch(s -> s.equals(String.valueOf(soldes.get(0)))));
			admin.saisir("comptes:liste:solde:filter", "").saisir("comptes:liste:titulaire:filter", "jOhN l");
			assertEquals(List.of("John Lennon"), admin.colonne("comptes:liste", 3).stream().distinct().toList());
			// Row count equals the counter, so every matching account fits on one page.
			assertEquals(admin.colonne("comptes:liste", 3).size(), admin.nombre("comptes"));
		}
	}

	@Test
	void suppressionDunCompte() throws Exception {
		String username = nouveau();
		try (Navigateur admin = new Navigateur()) {
			creerUtilisateur(admin.connecter("admin", "admin"), username, "Test " + username, "secret", "secret");
			creerCompte(admin, username, "700", "", "");
			creerCompte(admin, username, "800", "", "");
			admin.ouvrir("tousLesComptes.xhtml").saisir("comptes:liste:titulaire:filter", "Test " + username);
			assertEquals(2, admin.nombre("comptes"));
			// Row 0 is the 700 account created first, which leaves the 800 one and an account
			// count of 1 for the user.
			admin.cliquer("comptes:liste:0:supprimer");
			assertEquals(1, admin.nombre("comptes"));
			assertTrue(admin.texte("comptes:liste_data").contains("\t800\t"));
			admin.ouvrir("tousLesUtilisateurs.xhtml").saisir("utilisateurs:liste:username:filter", username);
			assertTrue(admin.texte("utilisateurs:liste_data").startsWith(username + "\tTest " + username + "\t1\t"));
		}
	}
}
