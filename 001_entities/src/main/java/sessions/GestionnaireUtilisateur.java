/*
 * Manages bank users and their accounts through JPA: it creates, finds and deletes users, attaches
 * accounts to them, and builds paged, sorted and filtered queries for list views along with the
 * matching count queries. The listing and counting methods read utilisateurCourant, so
 * setUtilisateurCourant must run first; when that value is "admin", the user passed in as
 * userSelected is used instead. listerUtilisateurs and listerNbUtilisateurs share filtrer and
 * lierFiltres, so the WHERE text and the bound parameters line up. genererJeuTest seeds users only
 * into an empty table and then calls ajouterComptesTest to give each user random accounts.
 */
package sessions;

import entities.CompteBancaire;
import entities.CompteEpargne;
import entities.OperationBancaire;
import entities.Utilisateur;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.LocalBean;
import javax.ejb.Stateful;
import javax.enterprise.context.SessionScoped;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

// One instance per HTTP session: utilisateurCourant, set at log-in, is read by the later calls.
@Stateful
@SessionScoped
@LocalBean
public class GestionnaireUtilisateur {

	/**
	 * The container injects this entity manager for the named persistence unit, and every query
	 * and write in this bean goes through it.
	 */
	@PersistenceContext(unitName = "TP3Banque-ejbPU")
	private EntityManager em;

	/**
	 * Holds the logged-in username; it stays null until setUtilisateurCourant is called, and the
	 * admin checks below call equals on it.
	 */
	private String utilisateurCourant;

	public void setUtilisateurCourant(String utilisateurCourant) {
		this.utilisateurCourant = utilisateurCourant;
	}

	/**
	 * Persists a new user with the three values as given; nothing here lowercases the username or
	 * checks for duplicates.
	 */
	public void creerUtilisateur(String username, String password, String nom) {
		Utilisateur u = new Utilisateur(username, password, nom);
		em.persist(u);
	}

	public Utilisateur getUtilisateur(String username) {
		// The input is lowercased before binding, so a lookup of "Lennon" binds "lennon".
		Query query = em.createNamedQuery("Utilisateur.findUserByUName")
				.setParameter("username", username.toLowerCase());
		try {
			// getSingleResult throws when no row matches or when several rows match.
			return (Utilisateur) query.getSingleResult();
		}
		catch (Exception e) {
			// Any exception, including no row or more than one row, is turned into null, so
			// callers must check for null.
			return null;
		}
	}

	/**
	 * Adds cpt to the user's account collection, records a creation operation whose amount is the
	 * account's current balance, and then merges the user.
	 */
	public void ajouterCompte(Utilisateur u, CompteBancaire cpt) {
		// Ajout d'une operation en fonction du solde introduit lors de la creation
		// du compte
		Collection<CompteBancaire> comptes;
		// If reading the collection throws, an empty list is used instead, so the add below still
		// has a target.
		try {
			comptes = u.getComptes();
		}
		catch (Exception e) {
			comptes = new ArrayList<CompteBancaire>();
		}
		comptes.add(cpt);
		// Setting the collection back makes the fallback list the user's collection when the
		// getter failed.
		u.setComptes(comptes);
		Collection<OperationBancaire> operations;
		try {
			operations = cpt.getOperations();
		}
		catch (Exception e) {
			operations = new ArrayList<OperationBancaire>();
		}
		// The operation's amount is read from cpt.getSolde() at this moment, so an account opened
		// with 500 gets a 500 creation entry.
		OperationBancaire op = new OperationBancaire("Création du compte",
				cpt.getSolde());
		operations.add(op);
		// merge returns a managed copy and that copy is discarded here, so later changes made to u
		// itself are not tracked by the entity manager.
		em.merge(u);
	}

	public List<Utilisateur> getTousUtilisateurs() {
		Query query = em.createNamedQuery("Utilisateur.findAll");
		return query.getResultList();
	}

	public List<Utilisateur> getUtilisateursByUsername() {
		Query query = em.createNamedQuery("Utilisateur.findAllByUsername");
		return query.getResultList();
	}

	/**
	 * The username is bound as given, without lowercasing. JPQL COUNT yields a Long, hence the
	 * cast and intValue.
	 */
	public int getNbComptes(String username) {
		Query query = em.createNamedQuery("Utilisateur.getNbComptes")
				.setParameter("username", username);
		return ((Long) query.getSingleResult()).intValue();
	}

	/**
	 * Lists the accounts of utilisateurCourant through a named query, with no paging, sorting or
	 * admin substitution.
	 */
	public List<CompteBancaire> listerComptesUtilisateur() {
		Query query = em.createNamedQuery("Utilisateur.getComptes").setParameter(
				"username", this.utilisateurCourant);
		return query.getResultList();
	}

	/**
	 * Returns one page of one owner's accounts. first is the row offset and pageSize is the row
	 * count: first=20 and pageSize=10 give rows 21 to 30 of the sorted result. Each filters key
	 * serves both as a CompteBancaire attribute and as a parameter name.
	 */
	public List<CompteBancaire> listerComptesUtilisateur(int first, int pageSize,
			String sortField, boolean sortOrder, Map<String, String> filters,
			Utilisateur userSelected, String typeCompte) {
		String username;
		// C'est le compte de l'utilisateur selectionné que l'on doit afficher si
		// l'on est l'administrateur
		if (utilisateurCourant.equals("admin")) {
			// An administrator sees the selected user's accounts, so userSelected must be non-null
			// in that case. The "admin" comparison is exact and case-sensitive, and
			// utilisateurCourant must already be set.
			username = userSelected.getUsername().toLowerCase();
		}
		// C'est le compte de l'utilisateur courant qu'on doit afficher si l'on est
		// pas administrateur
		else {
			// Lowercasing matches the lower() applied to the owner's username in the query.
			username = utilisateurCourant.toLowerCase();
		}

		// Création de la requête avec ajout du filtre en fonction de l'objet passé
		// en paramètre
		String request = "SELECT c FROM CompteBancaire c WHERE lower(c.proprietaire.username)=:proprietaireUsername";
		// Ajout de filtre selon le type de compte si celui-ci n'est pas null
		if (typeCompte != null) {
			// Any non-null typeCompte adds this condition, including an empty string.
			request += " AND c.type = :typeCompte";
		}
		// This one key array is used both to build the clauses and to bind their values, so names
		// and values stay in the same order.
		Object[] liste = filters.keySet().toArray();
		for (int i = 0; i < liste.length; i++) {
			// A key "type" appends " and c.type = :type", so the key must be a valid attribute
			// name and a valid parameter name.
			request += " and c." + liste[i].toString() + " = :" + liste[i].toString();
		}
		// Ajout de la clause de tri si un champ de tri est fourni
		if (sortField != null) {
			request += " order by c." + sortField;
		}
		// Tri par défaut pour que la liste soit toujours triée correctement
		else {
			// Ordering by id when no field is given keeps the row order stable from one page to
			// the next, so pages neither overlap nor skip rows.
			request += " order by c.id";
		}
		// Ajout du sens du tri
		if (sortOrder == false) {
			// false means descending and true leaves the default ascending order.
			request += " DESC";
		}

		// Execution de la requête
		Query query = em.createQuery(request);

		query.setFirstResult(first);
		query.setMaxResults(pageSize);

		// Parameters are bound only after the query text is final, because a name that is bound
		// but absent from the query would not be accepted.
		query.setParameter("proprietaireUsername", username);
		if (typeCompte != null) {
			query.setParameter("typeCompte", typeCompte);
		}

		// Ajout des paramètres envoyés lors du filtrage de notre requête
		for (int i = 0; i < liste.length; i++) {
			// Each filter value is bound under the same key name used in the clause above.
			GestionnaireCompteBancaire.lierValeur(query, liste[i].toString(), filters.get(liste[i].toString()));
		}

		return query.getResultList();
	}

	/**
	 * Returns one page of users. The WHERE text comes from filtrer and the values from
	 * lierFiltres. Sorting falls back to username, and sortOrder works as in the account list.
	 */
	public List<Utilisateur> listerUtilisateurs(int first, int pageSize,
			String sortField, boolean sortOrder, Map<String, String> filters) {
		// Création de la requête avec ajout du filtre en fonction de l'objet passé
		// en paramètre
		String request = "SELECT u FROM Utilisateur u" + filtrer(filters);
		// Ajout de la clause de tri si un champ de tri est fourni
		if (sortField != null) {
			request += " order by u." + sortField;
		}
		// Tri par défaut pour que la liste soit toujours triée correctement
		else {
			// Username is the default order, which keeps paging stable when no sort field is
			// chosen.
			request += " order by u.username";
		}
		// Ajout du sens du tri
		if (sortOrder == false) {
			request += " DESC";
		}

		// Execution de la requête
		Query query = em.createQuery(request);

		query.setFirstResult(first);
		query.setMaxResults(pageSize);

		// Values are bound after setFirstResult and setMaxResults, which has no effect on the
		// query text.
		lierFiltres(query, filters);

		return query.getResultList();
	}

	/**
	 * Builds a WHERE clause with one case-insensitive LIKE per filter key and numbers the
	 * parameters by position. For {username:"Le", nom:"mar"} it gives " where lower(u.username)
	 * like :nom0 and lower(u.nom) like :nom1". An empty map gives "", so there is no WHERE.
	 */
	private String filtrer(Map<String, String> filters) {
		String request = "";
		Object[] liste = filters.keySet().toArray();

		// Ajout des paramètres du mots clé WHERE avec AND si l'on dispose de plusieurs
		// arguments. Si l'on en a un seul on n'ajoute pas de AND
		for (int i = 0; i < liste.length; i++) {
			// The first key opens with WHERE and every later key is joined with AND.
			if (i == 0) {
				request += " where lower(u." + liste[i].toString() + ") like :nom" + i;
			}
			else {
				request += " and lower(u." + liste[i].toString() + ") like :nom" + i;
			}
		}
		return request;
	}

	/**
	 * Binds nom0, nom1 and so on in the key order that filtrer used. It calls keySet().toArray()
	 * again, so the map must not change between the two calls or the values would land on the
	 * wrong columns.
	 */
	private void lierFiltres(Query query, Map<String, String> filters) {
		Object[] liste = filters.keySet().toArray();

		// Ajout des paramètres envoyés lors du filtrage de notre requête
		for (int i = 0; i < liste.length; i++) {
			// Each value is lowercased and wrapped in % for a substring match, so "Le" becomes
			// "%le%", which matches "lebalai" and "cole".
			query.setParameter("nom" + i, "%"
					+ filters.get(liste[i].toString()).toLowerCase() + "%");
		}
	}

	/**
	 * Counts the accounts of the owner chosen by the same admin rule as the paged list. Unlike the
	 * list, this count ignores the filters map.
	 */
	public int listerNbComptesUtilisateur(Utilisateur userSelected,
			String typeCompte) {
		String username;
		if (utilisateurCourant.equals("admin")) {
			username = userSelected.getUsername().toLowerCase();
		}
		else {
			username = utilisateurCourant.toLowerCase();
		}

		// A null type is turned into an empty string, so here both null and "" mean any type.
		if (typeCompte == null) {
			typeCompte = "";
		}

		// COUNT(cpt.id) returns a Long through getSingleResult; the owner comparison is
		// case-insensitive, as in the paged list.
		String request = "SELECT COUNT(cpt.id) FROM CompteBancaire cpt WHERE lower(cpt.proprietaire.username) = :proprietaireUsername";
		// Ajout de filtre selon le type de compte si celui-ci n'est pas vide
		if (typeCompte != null && !typeCompte.equals("")) {
			request += " AND cpt.type = :typeCompte";
		}
		Query query = em.createQuery(request);
		query.setParameter("proprietaireUsername", username);
		// Binding follows the same test used to build the query text, so :typeCompte is set only
		// when the query contains it.
		if (typeCompte != null && !typeCompte.equals("")) {
			query.setParameter("typeCompte", typeCompte);
		}
		return ((Long) query.getSingleResult()).intValue();
	}

	/**
	 * Counts the users that match the same LIKE filters as listerUtilisateurs, giving the total
	 * row count for paging.
	 */
	public int listerNbUtilisateurs(Map<String, String> filters) {
		// Reusing filtrer keeps this count consistent with the listed rows, and an empty map
		// counts all users.
		Query query = em.createQuery("SELECT COUNT(u) FROM Utilisateur u" + filtrer(filters));
		lierFiltres(query, filters);
		return ((Long) query.getSingleResult()).intValue();
	}

	public void supprimerUtilisateur(String username) {
		// The user is found with the same lowercased lookup as getUtilisateur, and whatever that
		// lookup returns is passed to remove.
		Utilisateur u = getUtilisateur(username);
		em.remove(u);
	}

	/* Methode permettant de generer le jeu de test */

	public void genererJeuTest() {
		// Test s'il n'y a pas d'uilisateurs avant la création du jeu de test
		if (aucunUtilisateur()) {
			// The seeding runs only when aucunUtilisateur reports an empty table, so repeated
			// calls do not duplicate the seeded users.
			creerUtilisateur("lennon", "lennon", "John Lennon");
			creerUtilisateur("martel", "martel", "Andre Martel");
			creerUtilisateur("cartney", "cartney", "Paul Mac Cartney");
			creerUtilisateur("ringo", "ringo", "Ringo Starr");
			creerUtilisateur("harrisson", "harrisson", "Georges Harrisson");
			creerUtilisateur("automne", "automne", "Michel Automne");
			creerUtilisateur("arnett", "arnett", "Josh Arnett");
			creerUtilisateur("riccola", "riccola", "Ricco La");
			creerUtilisateur("celio", "celio", "Jules Celio");
			creerUtilisateur("bub", "bubu", "Flo Bubu");
			creerUtilisateur("nocci", "nocci", "Yan nocci");
			creerUtilisateur("lebalai", "lebalai", "Tom Lebalai");
			creerUtilisateur("Prince", "Drake", "Phelan Martinez");
			creerUtilisateur("Salazar", "Maynard", "Dane Stark");
			creerUtilisateur("Mendez", "Snider", "Devin Taylor");
			creerUtilisateur("Cole", "Vance", "Zeph White");
			creerUtilisateur("Osborn", "Mcmillan", "Drake Raymond");
			creerUtilisateur("Hendrix", "Parker", "Brett Cole");
			creerUtilisateur("Murphy", "Roman", "Samuel Holland");
			creerUtilisateur("Rojas", "Witt", "Colby Leonard");
			creerUtilisateur("Delaney", "Wong", "Beck Barrera");
			creerUtilisateur("Manning", "Gould", "Travis Clay");
			creerUtilisateur("Crawford", "Conway", "Asher Hatfield");
			creerUtilisateur("Bullock", "Berg", "Fletcher Salas");
			creerUtilisateur("Nolan", "Neal", "Kasimir Bond");
			creerUtilisateur("Griffin", "Osborne", "David Atkins");
			creerUtilisateur("Joyner", "Buchanan", "Herrod Estrada");
			creerUtilisateur("Bradford", "Norman", "Ray Gardner");
			creerUtilisateur("Nash", "Tillman", "Fritz Daniel");
			creerUtilisateur("Duke", "Farrell", "George Irwin");
			creerUtilisateur("Johns", "Jacobs", "Solomon Mcfadden");
			creerUtilisateur("Chancellor", "Kay", "Mufutau Lang");
			creerUtilisateur("Armando", "Alisa", "Jack Dejesus");
			creerUtilisateur("September", "Aubrey", "Henry Conrad");
			creerUtilisateur("Kasimir", "Oliver", "Vladimir Mcdowell");
			creerUtilisateur("Thor", "Simone", "Rooney Ellison");
			creerUtilisateur("Honorato", "Connor", "Shad Cherry");
			creerUtilisateur("Linus", "Edan", "Amir Herring");
			creerUtilisateur("Quintessa", "Ryan", "Joseph Watson");
			creerUtilisateur("Gemma", "Dalton", "Hoyt Herman");
			creerUtilisateur("Dieter", "Wyatt", "Lucian Browning");
			creerUtilisateur("Allistair", "Beatrice", "Drew Madden");
			creerUtilisateur("Ruby", "Dawn", "Burton Pickett");
			creerUtilisateur("Blythe", "Xyla", "Zane Lara");
			creerUtilisateur("Cheryl", "Shana", "Mohammad Rose");
			creerUtilisateur("Brooke", "Paloma", "Clark Torres");
			creerUtilisateur("Kylee", "Penelope", "Sebastian Tucker");
			creerUtilisateur("Yuli", "Ferris", "Elijah Douglas");
			creerUtilisateur("Eagan", "Wynter", "Finn Fuentes");
			creerUtilisateur("Ann", "Meghan", "Stone Stewart");
			creerUtilisateur("Timothy", "Aladdin", "Laith Ashley");
			creerUtilisateur("Zeph", "Levi", "Joshua Cohen");
			creerUtilisateur("Isabelle", "Dakota", "Yasir Mayer");
			creerUtilisateur("Xerxes", "Cherokee", "Ignatius Lewis");
			creerUtilisateur("Violet", "Francesca", "Hayden Vaughn");
			creerUtilisateur("Martina", "Quail", "Cameron Vincent");
			creerUtilisateur("Olympia", "Keelie", "Cyrus Rodgers");
			creerUtilisateur("Chava", "Brenden", "Malik Brewer");
			creerUtilisateur("Burton", "Destiny", "Brady Calhoun");
			creerUtilisateur("Sigourney", "Megan", "Edward Foreman");
			creerUtilisateur("Tanisha", "Emma", "Stuart Spence");
			creerUtilisateur("Jonah", "Gil", "Giacomo Holden");
			creerUtilisateur("Morgan", "Serina", "Ferris Gates");
			creerUtilisateur("Logan", "Keane", "Dante Gay");
			creerUtilisateur("Anika", "Kai", "Bradley Dominguez");
			creerUtilisateur("Maggy", "Raja", "Ethan Richardson");
			creerUtilisateur("Amanda", "Jane", "Tiger Thornton");
			creerUtilisateur("Brent", "Connor", "Chase Alvarez");
			creerUtilisateur("Kasper", "August", "Tad Allison");
			creerUtilisateur("Ina", "Duncan", "Hayden Buck");
			creerUtilisateur("Brenna", "Reuben", "Hayes Pickett");
			creerUtilisateur("Fletcher", "Nigel", "Arden Hamilton");
			creerUtilisateur("Colette", "Celeste", "Leroy Sherman");
			creerUtilisateur("Whoopi", "Xandra", "Lane Yates");
			creerUtilisateur("Imogene", "Kalia", "Theodore Macdonald");
			creerUtilisateur("Ora", "Bell", "Keane Downs");
			creerUtilisateur("Catherine", "Ivan", "Dante Mckinney");
			creerUtilisateur("Oliver", "Nicole", "Neville Simon");
			creerUtilisateur("Julie", "Carissa", "Keegan Schwartz");
			creerUtilisateur("Sonia", "Malcolm", "Christian Blevins");
			creerUtilisateur("Roary", "Samantha", "Tyrone Rice");
			creerUtilisateur("Regina", "Keelie", "Paul Davenport");
			creerUtilisateur("Alyssa", "Maxine", "Preston Riddle");
			creerUtilisateur("Perry", "Gary", "Aidan Vaughn");
			creerUtilisateur("Rebecca", "Eaton", "Jesse Lancaster");
			creerUtilisateur("Zachery", "Daquan", "Flynn Keith");
			creerUtilisateur("Herrod", "Veronica", "Eaton Ellison");
			creerUtilisateur("Lael", "Kasper", "Ezekiel Hall");
			creerUtilisateur("Geoffrey", "Dillon", "Bruce Cardenas");
			creerUtilisateur("Reuben", "Tatum", "Francis Shaw");
			creerUtilisateur("Kirk", "Cadman", "Lamar Fox");
			creerUtilisateur("Jocelyn", "Maggie", "Colorado Everett");
			creerUtilisateur("Tiger", "Phelan", "Rahim Terrell");
			creerUtilisateur("Zenia", "Cameran", "Garrett Harrison");
			creerUtilisateur("Barclay", "Nevada", "Malik Murphy");
			creerUtilisateur("Constance", "Adam", "Alexander Massey");
			creerUtilisateur("Doris", "Cathleen", "Neil Bishop");
			creerUtilisateur("Athena", "August", "Tobias Mills");
			creerUtilisateur("Connor", "Karen", "Uriel Parrish");
			creerUtilisateur("Byron", "Cara", "Yasir Bates");
			creerUtilisateur("Tobias", "Quon", "Vincent Townsend");
			creerUtilisateur("Urielle", "Francesca", "Donovan Alston");
			creerUtilisateur("Alfreda", "Wing", "Marshall Downs");
			creerUtilisateur("Xander", "Neve", "Rigel Dillard");
			creerUtilisateur("Stone", "Keelie", "Dylan Watson");
			creerUtilisateur("Louis", "Conan", "Kelly Schwartz");
			creerUtilisateur("Orlando", "Kamal", "John Stevens");
			creerUtilisateur("Merritt", "Kameko", "Ulric Mccarthy");
			creerUtilisateur("Ebony", "Sophia", "Isaac Craft");
			creerUtilisateur("Chloe", "Rana", "Cody Davidson");
			creerUtilisateur("Pamela", "Tamara", "Ian Pate");
			creerUtilisateur("Leroy", "Elvis", "Wade Jackson");
			creerUtilisateur("Sacha", "Denise", "Griffith Holden");
			creerUtilisateur("Jermaine", "Zephr", "Dane Crawford");
			creerUtilisateur("Justine", "Reagan", "Barclay Clark");
			creerUtilisateur("Emmanuel", "Adara", "Palmer Mcclure");
			creerUtilisateur("Stewart", "Dante", "Rahim Bishop");
			creerUtilisateur("Alana", "Adena", "Donovan Rhodes");
			creerUtilisateur("Tatum", "Quyn", "Hoyt Keller");
			creerUtilisateur("Arsenio", "Hyacinth", "Warren Tanner");
			creerUtilisateur("Mikayla", "Hall", "Elliott Carter");
			creerUtilisateur("Hadassah", "Leah", "Flynn Stevenson");
			creerUtilisateur("Hadassah2", "Ivana", "Amos Nixon");
			creerUtilisateur("Jaden", "Rina", "Damian Garza");
			creerUtilisateur("Amena", "Amelia", "Gil Bernard");
			creerUtilisateur("Anika2", "Nelle", "Roth Weeks");
			creerUtilisateur("Jeanette", "Emi", "Hector Livingston");
			creerUtilisateur("Nolan2", "Hilel", "Harding Harmon");
			creerUtilisateur("Ralph", "Phillip", "Joseph Carroll");
			creerUtilisateur("Gabriel", "Teagan", "Aladdin Parsons");
			creerUtilisateur("Georgia", "Audrey", "Gage Russo");
			creerUtilisateur("Sydney", "Maisie", "Brian Villarreal");
			creerUtilisateur("Mira", "Kelsie", "Zeph Pollard");
			creerUtilisateur("Damian", "Sacha", "Merritt Parrish");
			creerUtilisateur("Brett", "Brooke", "Cullen Shelton");
			creerUtilisateur("Kelsey", "Michelle", "Colin Frost");
			creerUtilisateur("Illiana", "Quentin", "Hop Reynolds");
			creerUtilisateur("Meredith", "Jolene", "Hoyt Anthony");
			creerUtilisateur("Lacey", "Seth", "Rogan Houston");
			creerUtilisateur("Jenette", "William", "Gage Carroll");
			creerUtilisateur("Jonas", "Hadassah", "Tad Phillips");
			creerUtilisateur("Chloe2", "Lacey", "Harding Fulton");
			creerUtilisateur("Neil", "Michelle", "Cain Delacruz");
			creerUtilisateur("Gemma2", "Harper", "Julian Rios");
			creerUtilisateur("Callie", "Adena", "Jonah Santos");
			creerUtilisateur("Judith", "Abbot", "Russell Berg");
			creerUtilisateur("Shaeleigh", "May", "Jasper Fulton");
			creerUtilisateur("Luke", "Tamekah", "Hoyt Britt");
			creerUtilisateur("Derek", "George", "Roth Hughes");
			creerUtilisateur("Trevor", "Denton", "Preston Mcpherson");
			creerUtilisateur("Velma", "Venus", "Samson Farmer");
			creerUtilisateur("Fay", "Hayes", "Amos Ingram");
			creerUtilisateur("Hermione", "Lee", "Derek Tillman");
			creerUtilisateur("Leila", "Bree", "Wing Holden");
			creerUtilisateur("Quyn", "Jerry", "Owen Hanson");
			creerUtilisateur("Guy", "Conan", "Ishmael Miranda");
			creerUtilisateur("Lacy", "Felix", "Barclay Jones");
			creerUtilisateur("Latifah", "Simone", "Basil Knowles");
			creerUtilisateur("Regan", "Vera", "Rafael Bryant");
			creerUtilisateur("Fletcher2", "Sean", "Keith Phelps");
			creerUtilisateur("Ignatius", "Sigourney", "Lester Alexander");
			creerUtilisateur("Yasir", "Leroy", "Hasad Ramos");
			creerUtilisateur("Asher", "Chava", "Brett Hooper");
			creerUtilisateur("Holly", "Macy", "Arthur Williams");
			creerUtilisateur("Vielka", "Cameran", "Hilel Lancaster");
			creerUtilisateur("Aidan", "Kibo", "Aladdin Salazar");
			creerUtilisateur("Jessamine", "Ronan", "Tyler Russo");
			creerUtilisateur("Mary", "Jorden", "Joel Black");
			creerUtilisateur("Giacomo", "Cameron", "Axel Garrett");
			creerUtilisateur("Patrick", "Kasper", "Austin Santana");
			creerUtilisateur("Noah", "Clinton", "Damon Burgess");
			creerUtilisateur("Samson", "Flavia", "Baxter Richardson");
			creerUtilisateur("Jeremy", "Kim", "Derek Keller");
			creerUtilisateur("Bell", "Evan", "Dorian Mays");
			creerUtilisateur("Brenden", "Colton", "Gareth Riggs");
			creerUtilisateur("Noelle", "Tobias", "Samson Berg");
			creerUtilisateur("Aristotle", "Uriel", "Geoffrey Sampson");
			creerUtilisateur("Isadora", "Jeanette", "Lester Case");
			creerUtilisateur("Mollie", "Sybil", "Deacon Knight");
			creerUtilisateur("Clare", "Gray", "Declan Obrien");
			creerUtilisateur("Trevor2", "Kuame", "Camden Alford");
			creerUtilisateur("Sonia2", "Jayme", "Kermit Wood");
			creerUtilisateur("Myra", "Xanthus", "Palmer Hayes");
			creerUtilisateur("Susan", "Liberty", "Howard Warner");
			creerUtilisateur("Katelyn", "Simon", "Palmer Whitley");
			creerUtilisateur("Fredericka", "Hanna", "Brady Allen");
			creerUtilisateur("Denton", "Hayes", "Jeremy Hurst");
			creerUtilisateur("Phillip", "Regina", "Bruno Nicholson");
			creerUtilisateur("Giacomo2", "Ezra", "Matthew Dale");
			creerUtilisateur("Ramona", "Destiny", "Christian Jacobs");
			creerUtilisateur("Dakota", "Wing", "Steven Bryant");
			creerUtilisateur("Knox", "Gage", "Anthony Blankenship");
			creerUtilisateur("Chloe3", "Robert", "Amal Leach");
			creerUtilisateur("Chava2", "Carlos", "Jordan Howe");
			creerUtilisateur("Kirby", "Anjolie", "Trevor Franco");
			creerUtilisateur("Shea", "Anika", "Xanthus Cortez");
			creerUtilisateur("Griffin2", "Mary", "Hakeem Carr");
			creerUtilisateur("Troy", "Madison", "Lee Carney");
			creerUtilisateur("Lee", "Joan", "Dane Cannon");
			creerUtilisateur("Russell", "Ezra", "Coby Andrews");
			creerUtilisateur("Brennan", "Desirae", "Josiah Frederick");
			creerUtilisateur("Iliana", "Autumn", "Perry Williamson");
			creerUtilisateur("Buckminster", "Minerva", "Derek Woods");
			creerUtilisateur("Oprah", "Demetrius", "Chandler Brady");
			creerUtilisateur("Tiger2", "Lydia", "Cullen Schmidt");
			creerUtilisateur("Daniel", "Sigourney", "Wyatt Savage");
			creerUtilisateur("Gavin", "Cruz", "Wayne Chapman");
			creerUtilisateur("Kelsie", "Chadwick", "Castor Myers");
			creerUtilisateur("Ira", "Oliver", "Wylie Sparks");
			creerUtilisateur("Rinah", "Oren", "Salvador Ware");
			creerUtilisateur("Hillary", "Brent", "Uriel Calhoun");
			creerUtilisateur("Hanna", "Brent", "Colt Fischer");
			creerUtilisateur("Oscar", "Jelani", "Blake Wilkins");
			creerUtilisateur("Fredericka2", "Austin", "Raja Norris");
			creerUtilisateur("Erich", "Phelan", "Salvador Sheppard");
			creerUtilisateur("Vance", "Alden", "Jacob Gross");
			creerUtilisateur("Pearl", "Jason", "Colt Mack");
			creerUtilisateur("Christine", "Arthur", "Jacob Mcknight");
			creerUtilisateur("Cherokee", "Imogene", "Oliver Matthews");
			creerUtilisateur("Kirby2", "Xander", "Simon Fischer");
			creerUtilisateur("Iona", "Xerxes", "Dante Richmond");
			creerUtilisateur("Anastasia", "Angelica", "Hayden Gould");
			creerUtilisateur("Rinah2", "Echo", "Channing Potts");
			creerUtilisateur("Ethan", "Nayda", "Berk Bean");
			creerUtilisateur("Carlos", "Fritz", "Lance Greene");
			creerUtilisateur("Hermione2", "Blaine", "Wing Mcfadden");
			creerUtilisateur("Kelsie2", "Neve", "Caleb Boyd");
			creerUtilisateur("Meredith2", "Alexa", "Gage Brock");
			creerUtilisateur("Zia", "Margaret", "Stone Bates");
			creerUtilisateur("Natalie", "Fay", "Graham Kidd");
			creerUtilisateur("Lilah", "Lilah", "Conan Travis");
			// Accounts are added only after all users are persisted, because ajouterComptesTest
			// reads the users back with a query.
			ajouterComptesTest();
		}
	}

	/* Méthode permettant de créer les comptes du jeu de test */
	public void ajouterComptesTest() {
		int solde;
		double taux;

		// Reads every user, not just the ones seeded above, so any user present at this point gets
		// the random accounts.
		Query query = em.createNamedQuery("Utilisateur.findAll");
		Collection<Utilisateur> users = query.getResultList();
		Iterator<Utilisateur> i = users.iterator();
		// For each user, a new account list is built and replaces the old one, so accounts the
		// user had before are no longer in the collection.
		while (i.hasNext()) {
			Utilisateur user = i.next();

			// Il y a au moins un compte courant en jeu de test
			Collection<CompteBancaire> comptes = new ArrayList<CompteBancaire>();
			// Every user gets exactly one current account, with a balance from calculerSolde and a
			// creation operation for that same amount.
			solde = calculerSolde();
			CompteBancaire cpt = new CompteBancaire(solde, user, "Compte courant");
			OperationBancaire op = new OperationBancaire("Création du compte", solde);
			// The new account's operations collection is used directly here, whereas ajouterCompte
			// guards that getter with a try block.
			cpt.getOperations().add(op);
			comptes.add(cpt);

			// Probabilité de 1/3 de posseder un compte épargne sous condition de possèder
			// un compte courant
			int lower = 0;
			int higher = 3;
			// Math.random is below 1, so this yields 0, 1 or 2, and plus == 0 has a probability of
			// 1/3.
			int plus = (int) (Math.random() * (higher - lower)) + lower;
			// L'utilisateur a un compte épargne
			if (plus == 0) {
				// Calcul du solde associé au compte épargne
				solde = calculerSolde();
				// Each savings account gets its own random rate in [0.5, 8.1).
				taux = calculerTaux();
				cpt = new CompteEpargne(taux, solde, user, "Compte épargne");
				op = new OperationBancaire("Création du compte", solde);
				cpt.getOperations().add(op);
				comptes.add(cpt);
				// L'utilisateur a un second compte épargne
				plus = (int) (Math.random() * (higher - lower)) + lower;
				// The second draw is made only after a first savings account, so a user ends up
				// with two savings accounts with a probability of 1/3 × 1/3 = 1/9.
				if (plus == 0) {
					solde = calculerSolde();
					taux = calculerTaux();
					cpt = new CompteEpargne(taux, solde, user, "Compte épargne");
					op = new OperationBancaire("Création du compte", solde);
					cpt.getOperations().add(op);
					comptes.add(cpt);
				}
			}
			// Ajout de la collection au propriétaire
			user.setComptes(comptes);
			// Ajout des comptes dans la base de données

			em.merge(user);
		}

	}

	// Calcul un solde aléatoire compris entre 100 et 150000 afin qu'il n'y ait pas
	// de compte nul
	public int calculerSolde() {
		// The range runs from 100 up to 150000 inclusive.
		int lower = 100;
		int higher = 150001;
		// Math.random is in [0, 1), so the product is truncated into 0 to 149900 before 100 is
		// added. For example, 0.5 gives 74950, which becomes 75050.
		return (int) (Math.random() * (higher - lower)) + lower;
	}

	// Calcul un taux d'intérêt aléatoire compris entre 0.5 et 8.1
	public double calculerTaux() {
		double lower = 0.5;
		double higher = 8.1;
		// A result falls in [0.5, 8.1), and the upper bound is never reached. For example, 0.25 ×
		// 7.6 + 0.5 = 2.4.
		return Math.random() * (higher - lower) + lower;
	}

	// Renvoit vrai ou faux selon si la base contient ou non des utilisateurs
	public boolean aucunUtilisateur() {
		// The count query's result is read as a Number, so a Long from COUNT can be handled
		// without knowing its exact type.
		Query query = em.createNamedQuery("Utilisateur.getNbUsers");
		Number nbLignes = (Number) query.getSingleResult();
		// Any positive count means that users already exist, and seeding is skipped.
		if (nbLignes.intValue() > 0) {
			return false;
		}
		return true;
	}

}
