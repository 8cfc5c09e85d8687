package banque;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlOption;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;

/**
 * Drives the application deployed by "./bank.sh start" with HtmlUnit, as a user does in a browser.
 */
class Navigateur implements AutoCloseable {

	/**
	 * Overridable with -Dbanque.url; the value must end with "/" since page names are appended.
	 */
	static final String URL = System.getProperty("banque.url", "http://localhost:8080/TP3Banque/");

	/**
	 * Each Navigateur has its own WebClient and so its own session; two users in one test need two
	 * instances.
	 */
	private final WebClient client = new WebClient();

	HtmlPage page() {
		return (HtmlPage) client.getCurrentWindow().getEnclosedPage();
	}

	String texte() {
		return page().asNormalizedText();
	}

	String texte(String id) {
		return page().getHtmlElementById(id).asNormalizedText();
	}

	Navigateur ouvrir(String page) throws Exception {
		client.getPage(URL + page);
		return this;
	}

	Navigateur connecter(String username, String password) throws Exception {
		return ouvrir("").saisir("login:username", username).saisir("login:password", password).cliquer("login:connexion");
	}

	Navigateur saisir(String id, String valeur) throws Exception {
		HtmlInput champ = page().getHtmlElementById(id);
		// Cleared first, since type appends to the current value.
		champ.setValue("");
		// type fires key events, so ajax filters and autocompletes react as they would for a user.
		champ.type(valeur);
		return attendre();
	}

	/** Chooses the option of a select whose text starts with debut. */
	Navigateur choisir(String id, String debut) throws Exception {
		HtmlSelect liste = page().getHtmlElementById(id);
		for (HtmlOption option : liste.getOptions()) {
			if (option.getText().startsWith(debut)) {
				liste.setSelectedAttribute(option, true);
				return attendre();
			}
		}
		// Failing here keeps a missing option from leaving the previous choice selected.
		throw new AssertionError("Pas d'option " + debut + " dans " + id);
	}

	Navigateur cliquer(String id) throws Exception {
		page().getHtmlElementById(id).click();
		return attendre();
	}

	Navigateur cliquerXPath(String xpath) throws Exception {
		HtmlElement element = page().getFirstByXPath(xpath);
		element.click();
		return attendre();
	}

	/** Clicks the row of a table whose first cell starts with the text. */
	Navigateur cliquerLigne(String table, String texte) throws Exception {
		// The text is placed between single quotes in the XPath, so it must not contain an
		// apostrophe.
		return cliquerXPath("//tbody[@id='" + table + "_data']/tr/td[1][starts-with(normalize-space(.), '" + texte + "')]");
	}

	private Navigateur attendre() {
		// Every action waits up to 10 seconds for ajax updates, so the next read sees the new page
		// state.
		client.waitForBackgroundJavaScript(10000);
		return this;
	}

	/** The cells of a table's column on the page shown. */
	List<String> colonne(String table, int colonne) {
		List<String> cellules = new ArrayList<>();
		// XPath counts cells from 1, hence colonne + 1.
		for (Object cellule : page().getByXPath("//tbody[@id='" + table + "_data']/tr/td[" + (colonne + 1) + "]")) {
			cellules.add(((HtmlElement) cellule).asNormalizedText());
		}
		return cellules;
	}

	/** The number before the word in the page's text, as in "12 comptes". */
	int nombre(String mot) {
		// mot is used as a regex as given; the first match in the page wins.
		Matcher m = Pattern.compile("(\\d+) " + mot).matcher(texte());
		if (!m.find()) {
			throw new AssertionError("Pas de \"" + mot + "\" dans : " + texte());
		}
		return Integer.parseInt(m.group(1));
	}

	/** Admin: the accounts page of the user whose username holds this text. */
	Navigateur comptesDe(String username) throws Exception {
		ouvrir("tousLesUtilisateurs.xhtml").saisir("utilisateurs:liste:username:filter", username);
		// After filtering, row 0 is the first user whose username contains the text.
		return cliquer("utilisateurs:liste:0:comptes");
	}

	/** Admin: the details of the first account of that user, after the queue's listener has run. */
	Navigateur compteDe(String username) throws Exception {
		// A fixed 2 second pause for the queue's listener; a shorter wait may read the balance
		// before the merge.
		Thread.sleep(2000);
		return comptesDe(username).cliquer("comptes:liste:0:details");
	}

	/** On the details page. */
	int solde() {
		// The balance must be shown as a bare integer, with no currency sign.
		return Integer.parseInt(texte("details:solde"));
	}

	/** On the details page: the operations shown, each as "description amount". */
	List<String> operations() {
		// Column 0 holds the description and column 2 the amount.
		List<String> descriptions = colonne("details:operations", 0), montants = colonne("details:operations", 2);
		List<String> operations = new ArrayList<>();
		for (int i = 0; i < descriptions.size(); i++) {
			operations.add(descriptions.get(i) + " " + montants.get(i));
		}
		return operations;
	}

	@Override
	public void close() {
		client.close();
	}
}
