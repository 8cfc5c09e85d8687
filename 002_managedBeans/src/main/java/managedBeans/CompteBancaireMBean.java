package managedBeans;

import entities.CompteBancaire;
import entities.CompteEpargne;
import entities.OperationBancaire;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.enterprise.context.SessionScoped;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.inject.Named;

import org.primefaces.context.RequestContext;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

import sessions.GestionnaireCompteBancaire;

/**
 * Managed Bean CompteBancaireMBean
 * Lié à la vue de l'interface client ainsi qu'à la partie administrateur
 */
@Named("compteBancaireMBean")
@SessionScoped
public class CompteBancaireMBean implements Serializable {
    
    @EJB
    private GestionnaireCompteBancaire gestionnaireCompteBancaire;
    

    private CompteBancaire compte;
    private CompteEpargne compteEpargne;
    
    private CompteBancaire compteCreditSelectionne;
    private CompteBancaire compteDebitSelectionne;
    
    
    /**
     * Requete lazy permettant de récupérer le nombre total de compte bancaire
     */
    private LazyDataModel<CompteBancaire> lazyModel = new LazyDataModel<CompteBancaire>() {
        
        // Filtres de la dernière page chargée, que le nombre de comptes suit
        private Map<String,String> filtres = new HashMap<String,String>();
        
        @Override
        public int getRowCount() {
            // Counts with the filters of the latest load, so the paginator total matches the rows
            // shown. Before any load the map is empty and every account is counted.
            return gestionnaireCompteBancaire.listerNombreComptes(filtres);
        }
        
        @Override
        public List<CompteBancaire> load(int first, int pageSize, String sortField,
                                       SortOrder sortOrder, Map<String,String> filters) {
            filtres = filters;
            // Sorts ascending unless DESCENDING is asked for, so UNSORTED also sorts ascending.
            return gestionnaireCompteBancaire.listerComptes(first, pageSize, sortField, sortOrder != SortOrder.DESCENDING, filters);
        }
    };
    
    /**
     * Requete lazy permettant de récupérer le nombre total d'opérations bancaires
     */
    private LazyDataModel<OperationBancaire> lazyModelOperations = new LazyDataModel<OperationBancaire>() {
        
        @Override
        public int getRowCount() {
            // Count and rows both follow the current compte, so both change whenever setCompte or
            // getCompte(c) replaces it.
            return gestionnaireCompteBancaire.listerNombreOperations(compte);
        }
        
        @Override
        public List<OperationBancaire> load(int first, int pageSize, String sortField,
                                       SortOrder sortOrder, Map<String,String> filters) {
            return gestionnaireCompteBancaire.listerOperations(first, pageSize, sortField, sortOrder != SortOrder.DESCENDING, filters, compte);
        }
    };
    
   
    public CompteBancaireMBean() {}
    

    public List<CompteBancaire> getTousComptes() {
            return this.gestionnaireCompteBancaire.listerComptes();
    }
    
    public LazyDataModel<CompteBancaire> getListeComptes() {
        return this.lazyModel;
    }
    
    public LazyDataModel<OperationBancaire> getListeOperations() {
        return this.lazyModelOperations;
    }
    
    
    /**
     * Renvoie la liste de toutes les opérations du compte courant
     * @return 
     */
    public List<OperationBancaire> getOperations() {
        // Needs a current compte; with a null compte this throws NullPointerException.
        return this.gestionnaireCompteBancaire.getOperations(this.compte.getId());
    }
    
    /**
     * Renvoie une liste contenant tous les identifiants des comptes bancaires
     * @return 
     */
    public List<Long> getListeIdComptes() {
        return this.gestionnaireCompteBancaire.listerIdComptes();
    }
    
    /**
     * Lance webView de création d'un compte
     * @return 
     */
    public String dirigerNouveauCompte() {
        // faces-redirect makes the browser request the new view, so a refresh does not resubmit
        // the form.
        return "creationCompte?faces-redirect=true;includeViewParams=true";
    }
    
    /**
     * Renvoie la liste de tous les types de comptes
     * @return 
     */
    public List<String> getListeTypesComptes() {
        return this.gestionnaireCompteBancaire.getTypesComptes();
    }
    
    
    /**
     * Renvoie le compte selectionné lors du crédit dans la partie administrateur
     * @return 
     */
    public CompteBancaire getCompteCreditSelectionne() {
	return compteCreditSelectionne;
    }
    
    /**
     * Sauvegarde le compte courant en tant que compte où s'effectuera le crédit
     * @return 
     */
    public String adminSetCompteCredit() {
        // Copies whatever account is current now; later changes to compte do not move this
        // selection.
        this.compteCreditSelectionne = this.compte;
        return "credit?faces-redirect=true;includeViewParams=true";
    }
    
    /**
     * Sauvegarde le compte courant en tant que compte où s'effectuera le débit
     * @return 
     */
    public String adminSetCompteDebit() {
        
        this.compteDebitSelectionne = this.compte;
        
        return "debit?faces-redirect=true;includeViewParams=true";
    }
    
    /**
     * Permet de définir le compte crédité
     * @param c 
     */
    public void setCompteCreditSelectionne(CompteBancaire c) {
        this.compteCreditSelectionne = c;
    }

    public CompteBancaire getCompteDebitSelectionne() {
        return this.compteDebitSelectionne;
    }

    public void setCompteDebitSelectionne(CompteBancaire c) {
        this.compteDebitSelectionne = c;
    }
    
    public CompteBancaire getCompte() {
        return this.compte;
    }

    public void setCompte(CompteBancaire compte) {
        this.compte = compte;
    }
    
    public CompteEpargne getCompteEpargne() {
        return this.compteEpargne;
    }

    public void setCompteEpargne(CompteEpargne compteEpargne) {
        this.compteEpargne = compteEpargne;
    }
    
    /**
     * Permet de dirigier vers la vue compteBancaireDetails (vue utilisateur/admin)
     * @param c
     * @return
     */
    public String getCompte(CompteBancaire c) {
        // Not a plain getter. It sets the account that the details view, getDetails and the
        // operations model read, then navigates.
        this.compte = c;
        return "compteBancaireDetails?faces-redirect=true;includeViewParams=true";
    }
    
    /**
     * Transmet au client le compte sélectionné pour le crédit
     * (dans la partie administration), sous forme de texte : l'entité, liée à
     * son titulaire qui la liste, ne se traduit pas en JSON
     * @param event 
     */
    public void selectCompteCredit(SelectEvent event) {
        
        RequestContext context = RequestContext.getCurrentInstance();
        
        // Needs a selection; toString on a null compteCreditSelectionne throws
        // NullPointerException.
        context.addCallbackParam("compte", this.compteCreditSelectionne.toString());
    }
    
    /**
     * Transmet au client le compte sélectionné pour le débit
     * (dans la partie administration)
     * @param event 
     */
    public void selectCompteDebit(SelectEvent event) {
        
        RequestContext context = RequestContext.getCurrentInstance();
        
        // Like the credit case, this throws if no debit account is selected.
        context.addCallbackParam("compte", this.compteDebitSelectionne.toString());
    }
    
    public String backComptesUser() {
            return "comptesUtilisateur?faces-redirect=true;includeViewParams=true";
    }
    
    
    public CompteBancaire getDetails() {
        return this.compte;
    }
    
    /**
     * Permet d'effectuer un crédit dans la partie administrateur
     * @param montant 
     */
    public void crediter(String montant) {
        FacesMessage msg = null;
            
        // Every check runs even after one fails, so all error messages appear in the same
        // response.
        boolean bValide = true;
        
        long id = 0;
        int m = 0;
        
        // S'assurer que l'opération est légitime
        if (this.compteCreditSelectionne == null) {
            msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Absence de titulaire", "Veuillez sélectionner un utilisateur");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            bValide = false;
        } else {
            id = this.compteCreditSelectionne.getId();
        }
        
        /* On s'assure que l'utilisateur renseigne bien un montant et que celui-ci contienne 
            des données numériques */
        if (estUnEntier(montant)) {
            // estUnEntier has just accepted the text, so this parse cannot throw. A negative
            // amount passes and reaches the manager as is.
            m = Integer.parseInt(montant);
        } else {
            msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur", "Veuillez saisir un montant valide");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            bValide = false;
        }
        
        // Effectuer le crédit si l'opération est légitime
        if (bValide) {
            // The account returned by the manager becomes the current one, so the details show the
            // balance after the credit.
            this.compte = this.gestionnaireCompteBancaire.crediter(id, m);
            msg = new FacesMessage(FacesMessage.SEVERITY_INFO, "Opération effectuée", "Crédit de " + m + " €");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            // Cleared after success, so the next credit needs a fresh selection.
            this.compteCreditSelectionne = null;
        }
    }
     
    /**
     * Permet d'effectuer un débit dans la partie administrateur
     * @param montant 
     */
    public void debiter(String montant) {
        FacesMessage msg = null;
            
        boolean bValide = true;
        
        long id = 0;
        int m = 0;
        
        // S'assurer que l'opération est légitime
        if (this.compteDebitSelectionne == null) {
            msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Absence de titulaire", "Veuillez sélectionner un utilisateur");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            bValide = false;
        } else {
            id = this.compteDebitSelectionne.getId();
        }
        
        /* On s'assure que l'utilisateur renseigne bien un montant et que celui-ci contienne 
            des données numériques */
        if (estUnEntier(montant)) {
            m = Integer.parseInt(montant);
        } else {
            msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur", "Veuillez saisir un montant valide");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            bValide = false;
        }
        
        // Effectuer le débit si l'opération est légitime
        if (bValide) {
            // The returned account replaces the current one, as in crediter.
            this.compte = this.gestionnaireCompteBancaire.debiter(id, m);
            msg = new FacesMessage(FacesMessage.SEVERITY_INFO, "Opération effectuée", "Débit de " + m + " €");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            // Cleared so that the next debit needs a fresh selection.
            this.compteDebitSelectionne = null;
        }
    }
    
    /**
     * Permet d'effectuer un virement
     * @param source
     * @param dest
     * @param montant 
     */
    public void transferer(String source, String dest, String montant) {
        FacesMessage msg = null;
           
        boolean bValide = true;
        
        // Boxed so that null means no account was identified; the check for identical accounts is
        // skipped while either is null.
        Long idS = null;
        Long idD = null;
        
        int m = 0;
        
        // S'assurer que l'opération est légitime
        if (!(this.compteDebitSelectionne == null || this.compteCreditSelectionne == null) || (source.contains("°") && dest.contains("°"))) {
            
            // Si on vient de page de gestion des comptes
            if ((this.compteDebitSelectionne != null) && (this.compteCreditSelectionne != null)) {
                // When both selections exist, they take precedence over the typed text.
                idS = this.compteDebitSelectionne.getId();
                idD = this.compteCreditSelectionne.getId();
                
            } else { // Si on vient de la page virement
                // Takes the text between "°" and " -", so "Compte n°42 - Courant" gives 42.
                // Non-numeric text there throws NumberFormatException and adds no message.
                idS = Long.parseLong(source.split("°")[1].split(" -")[0]);
                idD = Long.parseLong(dest.split("°")[1].split(" -")[0]);
            }
        } else {
            msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Absence de compte", "Veuillez sélectionner un compte");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            bValide = false;
        }
        
        // on s'assure que les comptes sont différents
        if (idS != null && idD !=null && idS.compareTo(idD)==0) {
            msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur", "Les comptes doivent être différents");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            bValide = false;
        }
        
        /* On s'assure que l'utilisateur renseigne bien un montant et que celui-ci contienne 
            des données numériques */
        if (estUnEntier(montant)) {
            m = Integer.parseInt(montant);
        } else {
            msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur", "Veuillez saisir un montant valide");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            bValide = false;
        }
        
        // Effectuer le virement si l'opération est légitime
        if (bValide) {
            this.gestionnaireCompteBancaire.transferer(idS, idD, m);
            // Shows montant as typed, so "+50" keeps its sign while 50 is transferred.
            msg = new FacesMessage(FacesMessage.SEVERITY_INFO, "Opération effectuée", "Virement de " + montant + " €");
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
            // Both cleared, so the next transfer must select or type both accounts again.
            this.compteDebitSelectionne = null;
            this.compteCreditSelectionne = null;
        }
    }
    
    /**
     * Supprimer un compte bancaire
     * @param id 
     */
    public void supprimerCompte(long id) {
        this.gestionnaireCompteBancaire.supprimerCompte(id);
    }
    
    /**
     * On vérifie si le compte courant est un compte épargne
     * @return 
     */
    public boolean estCompteEpargne() {
        
        boolean epargne;
        
        try {
            // An account of another type throws ClassCastException and gives false. A null compte
            // casts without error, gives true and sets compteEpargne to null.
            this.compteEpargne = (CompteEpargne) this.compte;
            epargne = true;
        } catch (Exception e) {
            epargne = false;
        }
        
        return epargne;
    }
    
    /**
     * Permet d'afficher la valeur du taux d'intérêt dans une jsf
     * @return 
     */
    public String getTauxInteret() {
        // Reads compteEpargne, which only estCompteEpargne sets, so call that first for the
        // current account.
        double taux = this.compteEpargne.getTauxInteret();
        String masque = "#0.##";
        // "#0.##" keeps at least one integer digit and at most two decimals: 3.0 gives "3" and
        // 2.456 gives "2.46". The decimal separator follows the default locale.
        DecimalFormat form = new DecimalFormat(masque);
       
        return form.format(taux);
    }
    
    /**
     * Renvoie si la chaine passée en paramètre est un entier ou non
     * @param chaine
     * @return 
     */
    public boolean estUnEntier(String chaine) {    
        boolean entier;
        
        try {
            // Accepts an optional sign within int range only: "-5" passes, while "2147483648",
            // "12.5", "" and null all fail.
            Integer.parseInt(chaine);
            entier = true;
        } catch (NumberFormatException e) {
            entier = false;
        }
        return entier;
    }
}
