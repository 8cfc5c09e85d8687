package sessions;

import entities.CompteBancaire;
import entities.OperationBancaire;
import entities.Utilisateur;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.ManagedType;
import javax.persistence.metamodel.SingularAttribute;

/**
 * Session Bean implementation class GestionnaireCompteBancaire
 */
@Stateless
@LocalBean
public class GestionnaireCompteBancaire {
	@Resource(mappedName = "jms/operationMessages")
	private Queue operationMessages;
	@Resource(mappedName = "jms/operationMessagesFactory")
	private ConnectionFactory operationMessagesFactory;

	@PersistenceContext(unitName = "TP3Banque-ejbPU")
	private EntityManager em;

	

	/**
	 * Default constructor.
	 */
	public GestionnaireCompteBancaire() {

	}

	/**
	 * Récupère tous les comptes de la base de données
	 * 
	 * @return La Collection des comptes
	 */
	public List<CompteBancaire> listerComptes() {
		Query query = em.createNamedQuery("CompteBancaire.findAll");

		return query.getResultList();
	}

	/**
	 * Récupère une page de comptes, filtrée et triée
	 */
	public List<CompteBancaire> listerComptes(int first, int pageSize, String sortField, boolean sortOrder,
			Map<String, String> filters) {
		String request = "SELECT cpt FROM CompteBancaire cpt" + filtrer(filters);

		// An unknown or null sort field falls back to ordering by id, so paging stays
		// deterministic.
		if (sortField != null && estAttributCompte(sortField)) {
			request += " order by cpt." + sortField;
		} else {
			request += " order by cpt.id";
		}
		// sortOrder true means ascending, false appends DESC.
		if (!sortOrder) {
			request += " DESC";
		}

		Query query = em.createQuery(request);
		query.setFirstResult(first);
		query.setMaxResults(pageSize);
		lierFiltres(query, filters);

		return query.getResultList();
	}

	/**
	 * Construit la clause WHERE des filtres d'une liste de comptes
	 */
	private String filtrer(Map<String, String> filters) {
		String request = "";

		// Filter keys are checked against the metamodel before being pasted into the query text,
		// because only values are bound as parameters.
		Object[] liste = filters.keySet().toArray();

		for (int i = 0; i < liste.length; i++) {
			if (!estAttributCompte(liste[i].toString())) {
				throw new IllegalArgumentException("Champ de filtre inconnu : " + liste[i]);
			}
		}

		for (int i = 0; i < liste.length; i++) {
			// An owner-name filter becomes a case-insensitive prefix match: "Dup" binds as "dup%".
			if (liste[i].toString().equals("proprietaire.nomComplet")) {
				if (i == 0)
					request += " where lower(cpt." + liste[i].toString() + ") like :nom";
				else
					request += " and lower(cpt." + liste[i].toString() + ") like :nom";
			} else {
				// The first filter opens the WHERE clause and later ones are joined with AND.
				if (i == 0)
					request += " where cpt." + liste[i].toString() + " = :" + liste[i].toString();
				else
					request += " and cpt." + liste[i].toString() + " = :" + liste[i].toString();
			}
		}
		return request;
	}

	/**
	 * Donne aux paramètres de la clause de filtrer() les valeurs des filtres
	 */
	private void lierFiltres(Query query, Map<String, String> filters) {
		Object[] liste = filters.keySet().toArray();

		for (int i = 0; i < liste.length; i++) {
			if (liste[i].toString().equals("proprietaire.nomComplet")) {
				query.setParameter("nom", filters.get(liste[i].toString()).toLowerCase() + "%");
			} else {
				lierValeur(query, liste[i].toString(), filters.get(liste[i].toString()));
			}
		}
	}

	/**
	 * Donne au paramètre nom d'un filtre sa valeur : un attribut texte, tel que type, est comparé
	 * au texte même, un attribut numérique au nombre lu (un texte non numérique lève
	 * NumberFormatException)
	 */
	static void lierValeur(Query query, String nom, String valeur) {
		if (query.getParameter(nom).getParameterType() == String.class) {
			query.setParameter(nom, valeur);
		} else {
			query.setParameter(nom, Double.parseDouble(valeur));
		}
	}

	/**
	 * Vérifie qu'un chemin (ex. "solde" ou "proprietaire.nomComplet") désigne
	 * bien un attribut de l'entité CompteBancaire selon le métamodèle JPA
	 */
	private boolean estAttributCompte(String chemin) {
		ManagedType<?> type = em.getMetamodel().managedType(CompteBancaire.class);
		// A limit of -1 keeps empty segments, so "proprietaire." or "a..b" fails lookup instead of
		// being silently accepted.
		String[] parties = chemin.split("\\.", -1);
		for (int i = 0; i < parties.length; i++) {
			Attribute<?, ?> attribut;
			try {
				attribut = type.getAttribute(parties[i]);
			} catch (IllegalArgumentException e) {
				return false;
			}
			// Every segment except the last must be a single-valued link to a managed type, so the
			// walk can descend; collections stop it.
			if (i < parties.length - 1) {
				if (attribut instanceof SingularAttribute
						&& ((SingularAttribute<?, ?>) attribut).getType() instanceof ManagedType) {
					type = (ManagedType<?>) ((SingularAttribute<?, ?>) attribut).getType();
				} else {
					return false;
				}
			}
		}
		return true;
	}

	public int listerNombreComptes(Map<String, String> filters) {
		Query query = em.createQuery("SELECT COUNT(cpt) FROM CompteBancaire cpt" + filtrer(filters));
		lierFiltres(query, filters);
		// COUNT returns a Long; the narrowing to int assumes fewer than about 2.1 billion rows.
		return ((Long) query.getSingleResult()).intValue();
	}

	public List<OperationBancaire> listerOperations(int first, int pageSize, String sortField, boolean sortOrder,
			Map<String, String> filters, CompteBancaire compte) {
		// The filter, sort and order arguments are not used; only the account id and paging affect
		// the result.
		String request = "SELECT cpt.operations FROM CompteBancaire cpt WHERE cpt.id='" + compte.getId() + "'";

		Query query = em.createQuery(request);
		query.setFirstResult(first);
		query.setMaxResults(pageSize);

		return query.getResultList();
	}

	public int listerNombreOperations(CompteBancaire c) {
		Query query = em.createQuery("SELECT COUNT(c.operations) FROM CompteBancaire c WHERE c.id='" + c.getId() + "'");
		return ((Long) query.getSingleResult()).intValue();
	}

	/**
	 * Récupère tous les comptes (start et nombreDeComptes ne sont pas utilisés)
	 * 
	 * @param start          La position de départ
	 * @param nombreDeComptes Le nombre de comptes
	 * @return La Collection des comptes
	 */
	public List<CompteBancaire> getComptes(int start, int nombreDeComptes) {
		Query query = em.createNamedQuery("CompteBancaire.findAll");

		return query.getResultList();
	}

	/**
	 * Récupère les opérations du compte numéro idP
	 * 
	 * @return La Collection des opérations
	 */
	public List<OperationBancaire> getOperations(long idP) {
		CompteBancaire c = getCompte(idP);

		// Raw cast of the mapped collection; its concrete type comes from the persistence
		// provider.
		return (List) c.getOperations();
	}

	/**
	 * Récupère l'id' de tous les comptes de la base de données
	 * 
	 * @return La liste des id
	 */
	public List<Long> listerIdComptes() {
		Query query = em.createNamedQuery("CompteBancaire.findAllId");

		return query.getResultList();
	}

	/**
	 * Renvoie un compte bancaire
	 * 
	 * @param id L'id recherché
	 * @return Le compte bancaire associé
	 */
	public CompteBancaire getCompte(long id) {
		Query query = em.createNamedQuery("CompteBancaire.findCompte").setParameter("id", id);

		// getSingleResult throws NoResultException when no account has this id.
		return (CompteBancaire) query.getSingleResult();
	}

	/**
	 * Renvoie l'ensemble des types de compte existants
	 * 
	 * @return La Liste des types de compte
	 */
	public List<String> getTypesComptes() {
		Query query = em.createNamedQuery("CompteBancaire.getTypes");

		return query.getResultList();
	}

	public List<String> getTypesComptes(String txt) {
		Query query = em
				.createQuery("SELECT DISTINCT(cpt.type) FROM CompteBancaire cpt WHERE lower(cpt.type) LIKE :txt");
		// Matches the text anywhere in the type, ignoring case: "ep" finds "Compte épargne".
		query.setParameter("txt", "%" + txt.toLowerCase() + "%");

		return query.getResultList();
	}

	/**
	 * Crédite un compte d'un montant
	 * 
	 * @param id      L'id du compte à créditer
	 * @param montant Le montant à créditer
	 */
	public CompteBancaire crediter(long id, int montant) {
		CompteBancaire c = getCompte(id);

		// The entity computes the new balance; it is then stored explicitly with setSolde.
		int solde = c.crediter(montant);
		c.setSolde(solde);

		// Crée l'opération et l'ajoute à la liste des opérations
		OperationBancaire op = new OperationBancaire("Crédit", montant);
		c.getOperations().add(op);

		try {
			// The updated account is also sent to the queue, where the listener merges it; a send
			// failure is only logged and the change is still returned.
			sendJMSMessageToOperationMessages(c);
		} catch (JMSException ex) {
			Logger.getLogger(GestionnaireCompteBancaire.class.getName()).log(Level.SEVERE, null, ex);
		}

		return c;
	}

	/**
	 * Débite un compte d'un montant
	 * 
	 * @param id      L'id du compte à débiter
	 * @param montant Le montant à débiter
	 */
	public CompteBancaire debiter(long id, int montant) {
		CompteBancaire c = getCompte(id);

		int solde = c.debiter(montant);
		c.setSolde(solde);

		// Crée l'opération et l'ajoute à la liste des opérations
		OperationBancaire op = new OperationBancaire("Débit", -montant);
		c.getOperations().add(op);

		try {
			sendJMSMessageToOperationMessages(c);
		} catch (JMSException ex) {
			Logger.getLogger(GestionnaireCompteBancaire.class.getName()).log(Level.SEVERE, null, ex);
		}
		return c;
	}

	/**
	 * Effectue un virement d'un compte source vers un compte de destination
	 * 
	 * @param source  Le compte d'où provient le virement
	 * @param dest    Le compte vers lequel le virement doit être envoyé
	 * @param montant Le montant à transférer
	 */
	public void transferer(long source, long dest, int montant) {
		CompteBancaire cpt1 = getCompte(source);
		CompteBancaire cpt2 = getCompte(dest);

		// Both balances change in memory before any message is sent; a failure on the second send
		// leaves only the first account queued.
		int solde1 = cpt1.debiter(montant);
		cpt1.setSolde(solde1);
		String lib1 = "Transfert vers compte N°" + dest;

		OperationBancaire op1 = new OperationBancaire(lib1, -montant);
		cpt1.getOperations().add(op1);

		int solde2 = cpt2.crediter(montant);
		cpt2.setSolde(solde2);
		String lib2 = "Transfert du compte N°" + source;

		OperationBancaire op2 = new OperationBancaire(lib2, montant);
		cpt2.getOperations().add(op2);

		try {
			sendJMSMessageToOperationMessages(cpt1);
		} catch (JMSException ex) {
			Logger.getLogger(GestionnaireCompteBancaire.class.getName()).log(Level.SEVERE, null, ex);
		}
		try {
			sendJMSMessageToOperationMessages(cpt2);
		} catch (JMSException ex) {
			Logger.getLogger(GestionnaireCompteBancaire.class.getName()).log(Level.SEVERE, null, ex);
		}

	}

	public void supprimerCompte(long id) {
		CompteBancaire c = getCompte(id);

		// The account is taken out of its owner's collection first, so the merged owner no longer
		// refers to the removed entity.
		supprimerCompteUtilisateur(c);
		em.remove(c);
	}

	public void supprimerCompteUtilisateur(CompteBancaire cpt) {
		Utilisateur titulaire = cpt.getProprietaire();
		Collection<CompteBancaire> comptes = titulaire.getComptes();

		comptes.remove(cpt);
		titulaire.setComptes(comptes);
		em.merge(titulaire);
	}

	private Message createJMSMessageForjmsOperationMessages(Session session, Object messageData) throws JMSException {
		ObjectMessage om = session.createObjectMessage();
		// The payload must be a CompteBancaire; any other object throws ClassCastException before
		// sending.
		om.setObject((CompteBancaire) messageData);
		return om;
	}

	private void sendJMSMessageToOperationMessages(Object messageData) throws JMSException {
		// The new operations get their ids before the account is copied into the message, so that
		// the listener's merge finds them instead of inserting them a second time.
		em.flush();
		Connection connection = null;
		Session session = null;
		try {
			connection = operationMessagesFactory.createConnection();
			// Inside the caller's JTA transaction the container ignores these arguments: the send
			// joins the transaction, so the message is delivered at its commit and not at a rollback.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer messageProducer = session.createProducer(operationMessages);
			messageProducer.send(createJMSMessageForjmsOperationMessages(session, messageData));
		} finally {
			// The session is closed before the connection, and a session close failure is logged
			// so the connection is still closed.
			if (session != null) {
				try {
					session.close();
				} catch (JMSException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Cannot close session", e);
				}
			}
			if (connection != null) {
				connection.close();
			}
		}
	}

}
