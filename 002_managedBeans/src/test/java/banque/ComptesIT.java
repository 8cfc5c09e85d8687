/*
 * Integration tests on the seeded data set and on account movements, run against the deployed
 * application. Admin sessions read a user's accounts, details and operations. Customer sessions
 * check that they see the same figures. Each movement test records the balance and operation
 * count, performs a credit, debit or transfer, then rereads both through compteDe and expects
 * exactly one new operation with the matching signed amount.
 */
package banque;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The data set, a user's accounts, their details and movements. Each movement is read again once
 * jms.MDBOperation has merged the queued account.
 */
class ComptesIT {

	private static int fois(String texte, String mot) {
		// The limit -1 keeps trailing empty pieces, so the count is pieces minus one. Example:
		// "a-b-" split on "-" gives 3 pieces, so 2. mot is treated as a regex.
		return texte.split(mot, -1).length - 1;
	}

	@Test
	void jeuDeTest() throws Exception {
		try (Navigateur admin = new Navigateur(); Navigateur hadassah = new Navigateur()) {
			admin.connecter("admin", "admin").ouvrir("tousLesUtilisateurs.xhtml")
					.saisir("utilisateurs:liste:username:filter", "lennon");
			assertEquals(1, fois(admin.texte("utilisateurs:liste_data"), "John Lennon"));
			// Every user of the data set has a username of his own, so each can log in.
			assertTrue(hadassah.connecter("Hadassah", "Leah").texte().contains("Connecté en tant que Hadassah"));
			for (String username : new String[] { "lennon", "martel" }) {
				String comptes = admin.comptesDe(username).texte("comptes:liste_data");
				assertEquals(1, fois(comptes, "Compte courant"));
				assertTrue(fois(comptes, "Compte épargne") <= 2);
				// nombre is read again on each pass because details:retour comes back to the
				// accounts page.
				for (int i = 0; i < admin.nombre("comptes"); i++) {
					admin.cliquer("comptes:liste:" + i + ":details");
					// Seeded balances lie between 100 and 150000, and each account holds exactly
					// one creation operation.
					assertTrue(admin.solde() >= 100 && admin.solde() <= 150000);
					assertEquals(1, admin.operations().stream().filter(o -> o.startsWith("Création du compte ")).count());
					admin.cliquer("details:retour");
				}
			}
		}
	}

	@Test
	void comptesDunClient() throws Exception {
		try (Navigateur lennon = new Navigateur(); Navigateur admin = new Navigateur(); Navigateur prince = new Navigateur()) {
			int comptes = lennon.connecter("lennon", "lennon").nombre("comptes");
			admin.connecter("admin", "admin").ouvrir("tousLesUtilisateurs.xhtml")
					.saisir("utilisateurs:liste:username:filter", "lennon");
			// The account count in the admin's user row equals the count on the customer's own
			// page.
			assertTrue(admin.texte("utilisateurs:liste_data").startsWith("lennon\tJohn Lennon\t" + comptes));
			admin.cliquer("utilisateurs:liste:0:comptes");
			assertTrue(admin.texte().contains("Comptes de John Lennon"));
			assertEquals(admin.texte("comptes:liste_data"), lennon.texte("comptes:liste_data"));

			// Choosing a type in the customer's filter leaves only the current account.
			lennon.choisir("comptes:type", "Compte courant");
			assertEquals(1, lennon.nombre("comptes"));
			assertFalse(lennon.texte("comptes:liste_data").contains("épargne"));

			// A username with a capital: the customer sees what the admin sees for him.
			String comptesPrince = admin.comptesDe("Prince").texte("comptes:liste_data");
			assertTrue(comptesPrince.contains("Compte courant"));
			// The customer logs in as "Prince" with the capital and must see the same rows and
			// count as the admin.
			assertEquals(comptesPrince, prince.connecter("Prince", "Drake").texte("comptes:liste_data"));
			assertEquals(admin.nombre("comptes"), prince.nombre("comptes"));
		}
	}

	@Test
	void detailsDunCompteEpargne() throws Exception {
		try (Navigateur admin = new Navigateur()) {
			admin.connecter("admin", "admin").ouvrir("tousLesComptes.xhtml");
			// Two clicks sort descending by type, putting a savings account in row 0.
			admin.cliquer("comptes:liste:type").cliquer("comptes:liste:type").cliquer("comptes:liste:0:details");
			assertEquals("Compte épargne", admin.texte("details:type"));
			// The rate is digits with an optional one or two decimals after "." or ",".
			assertTrue(admin.texte("details:taux").matches("\\d+([.,]\\d{1,2})?"), admin.texte("details:taux"));
			assertFalse(admin.texte("details:titulaire").isEmpty());
			assertTrue(admin.operations().get(0).startsWith("Création du compte "));
		}
	}

	@Test
	void credit() throws Exception {
		try (Navigateur admin = new Navigateur()) {
			// compteDe waits two seconds first, so earlier queued changes are merged before the
			// figures are read.
			admin.connecter("admin", "admin").compteDe("ringo");
			int solde = admin.solde(), operations = admin.nombre("opérations");
			// "N°<id> -" is the start of CompteBancaire.toString, which identifies the account in
			// option and row texts.
			String compte = "N°" + admin.texte("details:id") + " -";
			// Reached from the details page, the credit form already has this account chosen.
			admin.cliquer("details:crediter");
			assertTrue(admin.texte("credit:choisi").startsWith(compte));
			admin.saisir("credit:montant", "250").cliquer("credit:crediter");
			assertTrue(admin.texte("credit:messages").contains("Crédit de 250 €"));

			admin.compteDe("ringo");
			assertEquals(solde + 250, admin.solde());
			assertEquals(operations + 1, admin.nombre("opérations"));
			// The credit is listed with a positive amount.
			assertTrue(admin.operations().contains("Crédit 250"));
		}
	}

	@Test
	void debit() throws Exception {
		try (Navigateur admin = new Navigateur()) {
			admin.connecter("admin", "admin").compteDe("cartney");
			int solde = admin.solde(), operations = admin.nombre("opérations");
			String compte = "N°" + admin.texte("details:id") + " -";
			// The debit page is opened directly, so the account is picked by its row.
			admin.ouvrir("debit.xhtml").cliquerLigne("debit:comptes", compte);
			assertTrue(admin.texte("debit:choisi").startsWith(compte));
			admin.saisir("debit:montant", "250").cliquer("debit:debiter");
			assertTrue(admin.texte("debit:messages").contains("Débit de 250 €"));

			admin.compteDe("cartney");
			assertEquals(solde - 250, admin.solde());
			assertEquals(operations + 1, admin.nombre("opérations"));
			assertTrue(admin.operations().contains("Débit -250"));
		}
	}

	@Test
	void virement() throws Exception {
		try (Navigateur admin = new Navigateur(); Navigateur client = new Navigateur()) {
			String source = admin.connecter("admin", "admin").compteDe("harrisson").texte("details:id");
			int soldeSource = admin.solde(), operationsSource = admin.nombre("opérations");
			String dest = admin.compteDe("automne").texte("details:id");
			int soldeDest = admin.solde(), operationsDest = admin.nombre("opérations");

			// The owner makes the transfer from his own session, into an account of another user.
			client.connecter("harrisson", "harrisson").ouvrir("virement.xhtml").choisir("virement:source", "N°" + source + " -")
					.choisir("virement:dest", "N°" + dest + " -").saisir("virement:montant", "300").cliquer("virement:transferer");
			assertTrue(client.texte("virement:messages").contains("Virement de 300 €"));

			admin.compteDe("harrisson");
			assertEquals(soldeSource - 300, admin.solde());
			assertEquals(operationsSource + 1, admin.nombre("opérations"));
			// The source shows the amount negative with the destination's number; the destination
			// shows it positive with the source's number.
			assertTrue(admin.operations().contains("Transfert vers compte N°" + dest + " -300"));
			admin.compteDe("automne");
			assertEquals(soldeDest + 300, admin.solde());
			assertEquals(operationsDest + 1, admin.nombre("opérations"));
			assertTrue(admin.operations().contains("Transfert du compte N°" + source + " 300"));
		}
	}

	@Test
	void refus() throws Exception {
		try (Navigateur admin = new Navigateur()) {
			admin.connecter("admin", "admin").compteDe("riccola");
			int solde = admin.solde(), operations = admin.nombre("opérations");
			String compte = "N°" + admin.texte("details:id") + " -";

			// Three refused requests in a row: an amount that is not a number, a debit with no
			// account chosen and a transfer onto the same account.
			admin.cliquer("details:crediter").saisir("credit:montant", "dix").cliquer("credit:crediter");
			assertTrue(admin.texte("credit:messages").contains("Veuillez saisir un montant valide"));
			admin.ouvrir("debit.xhtml").saisir("debit:montant", "100").cliquer("debit:debiter");
			assertTrue(admin.texte("debit:messages").contains("Veuillez sélectionner"));
			admin.ouvrir("virement.xhtml").choisir("virement:source", compte).choisir("virement:dest", compte)
					.saisir("virement:montant", "100").cliquer("virement:transferer");
			assertTrue(admin.texte("virement:messages").contains("Les comptes doivent être différents"));

			admin.compteDe("riccola");
			// None of the refusals changed the balance or added an operation.
			assertEquals(solde, admin.solde());
			assertEquals(operations, admin.nombre("opérations"));
		}
	}
}
