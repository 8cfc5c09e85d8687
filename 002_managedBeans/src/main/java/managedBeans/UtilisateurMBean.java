package managedBeans;

import entities.CompteBancaire;
import entities.CompteEpargne;
import entities.Utilisateur;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.SessionScoped;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

import sessions.GestionnaireUtilisateur;

@Named("utilisateurMBean")
@SessionScoped
public class UtilisateurMBean implements Serializable {

	@Inject
	private GestionnaireUtilisateur gestionnaireUtilisateur;
	private Utilisateur utilisateurSelectionne;
	private String typeCompte;

	/**
	 * Paged list of the selected user's accounts. It reads utilisateurSelectionne and typeCompte
	 * at every call, so changing either field changes the next page and row count.
	 */
	private LazyDataModel<CompteBancaire> lazyModel = new LazyDataModel<CompteBancaire>() {

		@Override
		public int getRowCount() {
			return gestionnaireUtilisateur.listerNbComptesUtilisateur(utilisateurSelectionne, typeCompte);
		}

		@Override
		public List<CompteBancaire> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, String> filters) {
			return gestionnaireUtilisateur.listerComptesUtilisateur(first, pageSize, sortField, sortOrder != SortOrder.DESCENDING, filters,
					utilisateurSelectionne, typeCompte);
		}
	};

	/**
	 * Paged list of all users, independent of the current selection.
	 */
	private LazyDataModel<Utilisateur> lazyModelUtilisateurs = new LazyDataModel<Utilisateur>() {

		// Filters of the last page loaded, which the row count follows
		private Map<String, String> filtres = new HashMap<String, String>();

		@Override
		public int getRowCount() {
			return gestionnaireUtilisateur.listerNbUtilisateurs(filtres);
		}

		@Override
		public List<Utilisateur> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, String> filters) {
			filtres = filters;
			return gestionnaireUtilisateur.listerUtilisateurs(first, pageSize, sortField, sortOrder != SortOrder.DESCENDING, filters);
		}
	};

	/*
	 * Permet d'obtenir le type de compte que le client veut afficher
	 */
	public String getTypeCompte() {
		return typeCompte;
	}

	/*
	 * Obtenir le nombre de comptes qu'un utilisateur est titulaire
	 */
	public int getNbComptes(String username) {
		// The username is lower-cased before the lookup, so the count ignores the case of the name
		// given.
		return gestionnaireUtilisateur.getNbComptes(username.toLowerCase());
	}

	/*
	 * Permet de définir le type de compte que le client veut afficher
	 */
	public void setTypeCompte(String typeCompte) {
		// "defaut" is stored as null, which is the value passed to the account queries when no
		// account type is chosen. A null argument throws here.
		if (typeCompte.equals("defaut")) {
			this.typeCompte = null;
		} else
			this.typeCompte = typeCompte;
	}

	/*
	 * Permet d'obtenir l'utilisateur sélectionné sur la liste des utilisateurs
	 */
	public Utilisateur getUtilisateurSelectionne() {
		return utilisateurSelectionne;
	}

	/*
	 * Permet de définir l'utilisateur sélectionné sur la liste des utilisateurs
	 */
	public void setUtilisateurSelectionne(Utilisateur utilisateurSelectionne) {
		this.utilisateurSelectionne = utilisateurSelectionne;
	}

	/*
	 * Redirige vers le formulaire de création de compte
	 */
	public String adminSetNouveauCompte() {
		// faces-redirect issues a client redirect, so the target page loads with a fresh request
		// while this session bean keeps its state.
		return "creationCompte?faces-redirect=true;includeViewParams=true";
	}

	/*
	 * Sélectionne l'utilisateur et redirige vers la page de ses comptes
	 */
	public String voirDetailsUtilisateur(Utilisateur u) {
		this.setUtilisateurSelectionne(u);
		return "comptesUtilisateur?faces-redirect=true;includeViewParams=true";
	}

	/*
	 * Liste des comptes de l'utilisateur sélectionné avec gestion de la pagination
	 */
	public LazyDataModel<CompteBancaire> getListeComptes() {
		return lazyModel;
	}

	/*
	 * Liste de tous les utilisateurs enregistrés dans la banque
	 */
	public List<Utilisateur> getUtilisateurs() {
		return gestionnaireUtilisateur.getTousUtilisateurs();
	}

	/*
	 * Liste des utilisateurs de la banque avec gestion de la pagination et des filtres
	 */
	public LazyDataModel<Utilisateur> getUtilisateursByUsername() {
		return lazyModelUtilisateurs;
	}

	/*
	 * Envoie au client l'utilisateur sélectionné sur la liste de tous les utilisateurs
	 */
	public void selectUser(SelectEvent event) {
		RequestContext context = RequestContext.getCurrentInstance();
		// The callback sends the full name of the currently stored selection, not the row in the
		// event: PrimeFaces would turn the entity into JSON by walking its getters, and the
		// user-accounts-user links never end. This relies on the table having already bound the
		// clicked row to utilisateurSelectionne.
		context.addCallbackParam("user", this.utilisateurSelectionne.getNomComplet());

	}

	/*
	 * Vérifie les champs du formulaire de création d'un nouvel utilisateur par un administrateur
	 * puis crée l'utilisateur si tout est valide
	 */
	public void checkUtilisateurForm(String username, String nom, String pwd, String pwd2) {
		// Every check runs even after an earlier failure, so all errors appear at once. Within
		// each field, only the first failing rule is reported.
		FacesMessage msg = null;
		boolean bValide = true;

		// nom utilisateur < 3 caractères
		if (username.length() < 3) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Nom d'utilisateur invalide", "Au minimum 3 caractères");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
			// si nom utilisateur est déjà pris (table utilisateurs)
		} else if (usernameEstLibre(username) == false || username.equals("admin")) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Nom d'utilisateur invalide", "Indisponible ou incorrect");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
		}

		// nom l'utilisateur invalide
		if (nom.length() < 4) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Nom complet invalide", "Au minimum 4 caractères");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
		// nom complet invalide si il ne contient pas de nom et de prénom
		} else if (!nom.contains(" ")) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Nom complet invalide", "Doit contenir un prénom ET un nom");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
		}

		// mot de passe invalide si < 4 caractères
		if (pwd.length() < 4) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Mot de passe invalide", "Au minimum 4 caractères");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
		// mot de passe invalide si il contient un espace
		} else if (pwd.contains(" ")) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Mot de passe invalide", "Ne doit pas contenir d'espace");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
		// si le mot de passe ne correspond pas à la confirmation
		} else if (!pwd.equals(pwd2)) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Confirmation invalide", "Mots de passe différents");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
		}

		// si tout est valide, créer l'utilisateur
		if (bValide) {
			// Username, password and full name are passed to creerUtilisateur as received, with no
			// trimming or case change.
			gestionnaireUtilisateur.creerUtilisateur(username, pwd, nom);
			msg = new FacesMessage(FacesMessage.SEVERITY_INFO, "Création effectuée", "Nouvel utilisateur \"" + username + "\"");
			FacesContext.getCurrentInstance().addMessage(null, msg);
		}
	}

	/*
	 * Vérifie si le nom d'utilisateur choisi n'est pas déjà pris dans la table utilisateurs (bdd)
	 */
	public boolean usernameEstLibre(String username) {
		// Availability depends only on getUtilisateur returning null for this exact string. No
		// case normalisation is done here, unlike in getNbComptes.
		Utilisateur u = gestionnaireUtilisateur.getUtilisateur(username);

		if (u == null) {
			return true;
		}
		return false;
	}

	/*
	 * Vérifie les champs du formulaire de création d'un nouveau compte bancaire
	 * par un administrateur
	 * Puis crée le compte si tous les champs sont valides
	 */
	public void checkCompteBancaireForm(String solde, String type, String taux) {
		FacesMessage msg = null;
		int iSolde = 0;
		boolean bValide = true;
		Utilisateur titulaire = null;
		double interet = 0;

		// si l'administrateur a oublié de sélectionner l'utilisateur titulaire
		if (utilisateurSelectionne == null) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Absence de titulaire", "Veuillez sélectionner un utilisateur");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
		} else {
			titulaire = utilisateurSelectionne;
		}

		// si la valeur dans taux est valide
		if (type != null && type.contains("épargne")) {
			if (taux != null && !taux.equals("")) {
				if (!estUnDouble(taux)) {
					msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Taux d'interet invalide", "Veuillez saisir un taux valide");
					FacesContext.getCurrentInstance().addMessage(null, msg);
					bValide = false;

				} else {
					interet = Double.parseDouble(taux);
				}
			} else {
					msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Absence de taux d'interet", "Veuillez saisir une valeur valide");
					FacesContext.getCurrentInstance().addMessage(null, msg);
					bValide = false;
			}
		}

		// si la valeur de solde est valide (si vide -> le solde sera 0)
		if (!solde.equals("") && !estUnEntier(solde)) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Solde invalide", "\"" + solde + "\" n'est pas un montant valide");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
		} else if (solde.equals("")) {
			iSolde = 0; 
		} else {
			iSolde = Integer.parseInt(solde);
		}

		// si la valeur de type est valide (si vide ou inconnue -> le type est un compte courant)
		if (type == null) {
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Type invalide", "Veuillez choisir un type de compte valide");
			FacesContext.getCurrentInstance().addMessage(null, msg);
			bValide = false;
		} else if (type.equals("") || !type.contains("Compte")) {
			type = "Compte courant";
		}

		// création du compte selon son type
		if (bValide) {
			// Only a type containing "épargne" builds a CompteEpargne with the parsed rate. Any
			// other type, including one defaulted to "Compte courant" above, builds a plain
			// CompteBancaire.
			if (type.contains("épargne")) {
				CompteEpargne ce = new CompteEpargne(interet, iSolde, titulaire, type);
				gestionnaireUtilisateur.ajouterCompte(titulaire, ce);
			} else {
				CompteBancaire cpt = new CompteBancaire(iSolde, titulaire, type);
				gestionnaireUtilisateur.ajouterCompte(titulaire, cpt);
			}
			msg = new FacesMessage(FacesMessage.SEVERITY_INFO, "Création compte effectuée", type + " pour " + titulaire.getNomComplet());
			FacesContext.getCurrentInstance().addMessage(null, msg);
			// Clearing the selection after a successful creation forces a new holder to be chosen
			// for the next account. It also changes what lazyModel lists, since that model filters
			// on this field.
			this.utilisateurSelectionne = null;
		}
	}

	/*
	 * essaie de transformer la chaine en entier
	 */
	public boolean estUnEntier(String chaine) {
		try {
			// The parsed value is thrown away; callers parse again when they need the number. A
			// null string also fails with NumberFormatException and yields false.
			Integer.parseInt(chaine);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/*
	 * essaie de transformer la chaine en double
	 */
	public boolean estUnDouble(String chaine) {
		try {
			// Double.parseDouble also accepts forms such as "NaN", "Infinity" and "1e3", so they
			// count as valid rates. A null input throws NullPointerException instead of returning
			// false.
			Double.parseDouble(chaine);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/*
	 * Supprimer un utilisateur
	 */
	public void supprimerUtilisateur(String username) {
		gestionnaireUtilisateur.supprimerUtilisateur(username);
		// The selection is cleared even if it was a different user from the one deleted.
		this.utilisateurSelectionne = null;
	}
	
	public String backTousUtilisateurs() {
		this.utilisateurSelectionne = null;
		return "tousLesUtilisateurs?faces-redirect=true;includeViewParams=true";
	}
	
	public String backComptesUtilisateurs() {
		return "comptesUtilisateur?faces-redirect=true;includeViewParams=true";
	}

}
